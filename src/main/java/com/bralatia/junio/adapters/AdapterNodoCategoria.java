/*
 * Supplies the rows of a grid of groups by overriding AdapterNodo's name, image and onItemClick
 * hooks, which read a group's name and image fields and pass a click on to whichever listener the
 * screen has set. setListData swaps in a new set of groups and redraws.
 */
package com.bralatia.junio.adapters;

import android.content.Context;
import android.view.View;

import com.bralatia.junio.models.NodoLista;

import java.util.List;

/**
 * Grid rows of the groups (NodoCategoria) of a W3U list: name and image.
 */
public class AdapterNodoCategoria extends AdapterNodo<NodoLista.NodoCategoria> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoCategoria obj, int position);
    }

    public AdapterNodoCategoria(Context context, List<NodoLista.NodoCategoria> items) {
        super(context, items);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    String name(NodoLista.NodoCategoria obj) {
        return obj.name;
    }

    @Override
    String image(NodoLista.NodoCategoria obj) {
        return obj.image;
    }

    @Override
    void onItemClick(View view, NodoLista.NodoCategoria obj, int position) {
        // A click that arrives before any listener is set, or after it is set to null, is dropped.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, obj, position);
        }
    }

    /** Replaces the rows with the given groups. */
    public void setListData(List<NodoLista.NodoCategoria> list) {
        // Clears and refills the inherited items list in place. Passing that same list object
        // would empty it before the copy, which leaves the grid empty.
        items.clear();
        items.addAll(list);
        // A full refresh, because the old and new row counts can differ.
        notifyDataSetChanged();
    }
}
