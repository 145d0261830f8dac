package com.bralatia.junio.adapters;

import android.content.Context;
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
 * Grid rows of the groups (NodoCategoria) of a W3U list: name and image.
 */
public class AdapterNodoCategoria extends RecyclerView.Adapter<AdapterNodoCategoria.ViewHolder> {

    private final Context context;
    private final List<NodoLista.NodoCategoria> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoCategoria obj, int position);
    }

    public AdapterNodoCategoria(Context context, List<NodoLista.NodoCategoria> items) {
        this.context = context;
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
        final NodoLista.NodoCategoria obj = items.get(position);
        holder.name.setText(obj.name);
        Picasso.with(context).load(obj.image).placeholder(R.drawable.ic_thumbnail).into(holder.image);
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

    /** Replaces the rows with the given groups. */
    public void setListData(List<NodoLista.NodoCategoria> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
