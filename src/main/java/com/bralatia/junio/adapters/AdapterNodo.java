/*
 * Shared base for grids of W3U nodes: it inflates item_nodo, binds the name and image through the
 * subclass's name and image, and routes each tap to the subclass's onItemClick. Subclasses supply
 * only these three methods; the list and context are fixed at construction.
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
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid rows of the nodes of a W3U list (its groups or a group's stations): name and image; a tap
 * goes to onItemClick.
 */
abstract class AdapterNodo<T> extends RecyclerView.Adapter<AdapterNodo.ViewHolder> {

    final Context context;
    /**
     * The list passed in is the one shown; the base has no method to change it.
     */
    final List<T> items;

    AdapterNodo(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String name(T obj);

    abstract String image(T obj);

    abstract void onItemClick(View view, T obj, int position);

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
        final T obj = items.get(position);
        holder.name.setText(name(obj));
        // Picasso shows ic_thumbnail until the subclass's image url loads.
        Picasso.with(context).load(image(obj)).placeholder(R.drawable.ic_thumbnail).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other adapters there is no listener check: every tap reaches the
                // subclass.
                onItemClick(v, obj, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
