package com.bralatia.junio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.models.NodoLista;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid rows of the stations (NodoHoja) of one category: name and image.
 */
public class AdapterNodoHoja extends RecyclerView.Adapter<AdapterNodoHoja.ViewHolder> {

    private final Activity activity;
    private final List<NodoLista.NodoHoja> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoHoja obj, int position);
    }

    public AdapterNodoHoja(Activity activity, RecyclerView view, NodoLista.NodoCategoria category, List<NodoLista.NodoHoja> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nodo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NodoLista.NodoHoja obj = items.get(position);
        holder.name.setText(obj.name);
        Picasso.with(activity).load(obj.image).placeholder(R.drawable.ic_thumbnail).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, obj, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void insertData(List<NodoLista.NodoHoja> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void resetListData() {
        items.clear();
        notifyDataSetChanged();
    }
}
