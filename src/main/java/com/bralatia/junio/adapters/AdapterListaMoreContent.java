/*
 * Binds one lista per row and passes taps to the listener set by the caller. setListData swaps the
 * backing list for the one given and redraws, and resetListData then clears that same list object.
 */
package com.bralatia.junio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.models.ListaMoreContent;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid rows of the Home screen: one per lista, with its image, name and title.
 */
public class AdapterListaMoreContent extends RecyclerView.Adapter<AdapterListaMoreContent.ViewHolder> {

    private Context context;
    private List<ListaMoreContent> items;
    /**
     * Taps are dropped while this is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ListaMoreContent obj, int position);
    }

    public AdapterListaMoreContent(Context context, RecyclerView view, List<ListaMoreContent> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView title;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.lista_image);
            name = v.findViewById(R.id.lista_name);
            title = v.findViewById(R.id.lista_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ListaMoreContent lista = items.get(position);
        holder.name.setText(lista.nombre);
        holder.title.setText(lista.titulo);
        // The placeholder shows until Picasso has loaded url_image.
        Picasso.with(context).load(lista.url_image).placeholder(R.drawable.ic_thumbnail).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // position is the one the row was bound at.
                    onItemClickListener.onItemClick(view, lista, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, so it follows whichever list setListData last set.
        return items.size();
    }

    /**
     * Replaces the rows with the given list.
     */
    public void setListData(List<ListaMoreContent> items) {
        // The adapter keeps the given list itself, so changes the caller makes to it later show up
        // on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    public void resetListData() {
        // This clears the list passed to the constructor or to the last setListData, which is the
        // caller's own object.
        this.items.clear();
        notifyDataSetChanged();
    }
}
