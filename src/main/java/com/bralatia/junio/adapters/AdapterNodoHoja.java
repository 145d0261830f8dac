/*
 * Supplies the rows of a grid of stations through AdapterNodo's name, image and onItemClick hooks,
 * and forwards clicks to an optional listener. Rows grow in batches through insertData, which
 * notifies only the added range, and resetListData drops them all.
 */
package com.bralatia.junio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralatia.junio.models.NodoLista;

import java.util.List;

/**
 * Grid rows of the stations (NodoHoja) of one category: name and image.
 */
public class AdapterNodoHoja extends AdapterNodo<NodoLista.NodoHoja> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoHoja obj, int position);
    }

    public AdapterNodoHoja(Activity activity, RecyclerView view, NodoLista.NodoCategoria category, List<NodoLista.NodoHoja> items) {
        super(activity, items);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    String name(NodoLista.NodoHoja obj) {
        return obj.name;
    }

    @Override
    String image(NodoLista.NodoHoja obj) {
        return obj.image;
    }

    @Override
    void onItemClick(View view, NodoLista.NodoHoja obj, int position) {
        // A click with no listener set is ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, obj, position);
        }
    }

    public void insertData(List<NodoLista.NodoHoja> list) {
        // The size is read before adding, so it is the index of the first new row. For example, 12
        // rows plus 6 new ones notify positions 12 to 17. An empty list notifies a range of length
        // zero.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void resetListData() {
        // Unlike the group adapter, nothing is refilled here, so the grid stays empty until
        // insertData adds rows.
        items.clear();
        notifyDataSetChanged();
    }
}
