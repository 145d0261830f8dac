/*
 * Binds channels into a grid and runs paging off the scroll position. lastItemViewDetector, run
 * from the constructor, makes null rows span the full width. It also fires onLoadMore when the
 * last row comes into view and no load is running. setLoading adds a null progress row, and
 * insertData or setLoaded removes it and clears the loading flag, so the caller is expected to
 * answer each onLoadMore with one of these.
 */
package com.bralatia.junio.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.models.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Channel grid with load-more: scrolling to the last row asks for the next page, and a progress
 * row (a null item spanning the whole width) shows while it loads.
 */
public class AdapterChannel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 0;
    /**
     * Used only to turn the item count into a page number for onLoadMore.
     */
    private static final int PAGE_SIZE = 15;

    private Context context;
    private List<Channel> items;
    /**
     * True from the moment a load is asked for until setLoaded; while true, scrolling asks for
     * nothing.
     */
    private boolean loading;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Channel obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public AdapterChannel(Context context, RecyclerView view, List<Channel> items) {
        this.context = context;
        this.items = items;
        // The RecyclerView must already hold a GridLayoutManager, as the detector casts it.
        lastItemViewDetector(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView category;

        ChannelViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.channel_image);
            name = v.findViewById(R.id.channel_name);
            category = v.findViewById(R.id.channel_category);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM) {
            return new ChannelViewHolder(inflater.inflate(R.layout.item_channel, parent, false));
        }
        return new ProgressViewHolder(inflater.inflate(R.layout.item_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ChannelViewHolder)) {
            return;
        }
        // Only channel rows reach this line; the progress row's null is skipped above.
        final Channel channel = items.get(position);
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        vh.name.setText(channel.channel_name);
        vh.category.setText(channel.category_name);
        // The same image rule as ActivityDetailChannel: a YouTube channel shows its video's
        // thumbnail, the others their image under the upload path.
        String image = "YOUTUBE".equals(channel.channel_type)
                ? "https://img.youtube.com/vi/" + channel.video_id + "/mqdefault.jpg"
                : "https://media.example//upload/" + channel.channel_image;
        Picasso.with(context).load(image).placeholder(R.drawable.ic_thumbnail).into(vh.image);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is the one from binding; later inserts or removals do not
                    // change it until the row is bound again.
                    onItemClickListener.onItemClick(view, channel, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends a page, taking the progress row away first.
     */
    public void insertData(List<Channel> newItems) {
        // setLoaded runs first so the progress row leaves before start is read; with 15 channels
        // and a progress row, start is 15 and the new page lands at 15 onward.
        setLoaded();
        int start = getItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void setLoaded() {
        loading = false;
        // Only the first null is removed; the other rows keep their order.
        int progress = items.indexOf(null);
        if (progress != -1) {
            items.remove(progress);
            notifyItemRemoved(progress);
        }
    }

    public void setLoading() {
        loading = true;
        items.add(null);
        // The progress row goes at the end, after the loaded channels.
        notifyItemInserted(items.size() - 1);
    }

    public void resetListData() {
        // Clears every row including a progress row, but leaves loading as it was.
        items.clear();
        notifyDataSetChanged();
    }

    private void lastItemViewDetector(RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The progress row takes all spans, so it fills a full line of the grid; channels
                // take one span each.
                return getItemViewType(position) == VIEW_PROG ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPos = layoutManager.findLastVisibleItemPosition();
                // Fires when the very last adapter position is visible; with 30 channels that is
                // position 29, and the page passed is 30 / 15 = 2.
                if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                    // Set first: the listener may answer at once with setLoaded().
                    loading = true;
                    onLoadMoreListener.onLoadMore(getItemCount() / PAGE_SIZE);
                }
            }
        });
    }
}
