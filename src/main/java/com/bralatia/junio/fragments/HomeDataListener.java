/*
 * Receives the one-time read of the Firebase "listas" node for HomeFragment and turns each child
 * map into a ListaMoreContent. A readable map replaces the adapter data and stops the spinner, and
 * the empty state is shown if there are no entries. A missing value, or a cancelled read, shows
 * the error layout, with the text chosen by connectivity.
 */
package com.bralatia.junio.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.bralatia.junio.R;
import com.bralatia.junio.models.ListaMoreContent;
import com.bralatia.junio.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class HomeDataListener implements ValueEventListener {
    final HomeFragment fragment;

    HomeDataListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCancelled(DatabaseError databaseError) {
        if (!fragment.isAdded()) return; // the screen was left before the read answered
        fragment.setRefreshing(false);
        fragment.showErrorState(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
    }

    public final void onDataChange(DataSnapshot snapshot) {
        if (!fragment.isAdded()) return;
        // The snapshot value is cast to a HashMap of child maps, so item order follows HashMap
        // iteration, not the orderByChild query.
        if (snapshot.getValue() != null && ((HashMap) snapshot.getValue()).values() != null) {
            List<ListaMoreContent> items = new ArrayList<>();
            // A missing field becomes a null string. The last two constructor arguments are always
            // true and null.
            for (HashMap value : (Collection<HashMap>) ((HashMap) snapshot.getValue()).values()) {
                // Constructor order is nombre, titulo, url, url_image.
                items.add(new ListaMoreContent((String) value.get("nombre"), (String) value.get("titulo"),
                        (String) value.get("url"), (String) value.get("url_image"), true, null));
            }
            // Replaces rather than appends, so a retry or refresh never duplicates items.
            fragment.adapter.setListData(items);
            fragment.setRefreshing(false);
            if (items.size() == 0) {
                fragment.showEmptyState(true);
            }
        } else {
            fragment.setRefreshing(false);
            fragment.showErrorState(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
        }
    }
}
