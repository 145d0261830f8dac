/*
 * Shows a grid of items read once from the Firebase Realtime Database node "listas", with
 * pull-to-refresh, retry and an interstitial ad on item taps. loadData hides the overlays, starts
 * the spinner and, after 250 ms, registers a HomeDataListener. That listener replaces the adapter
 * data or shows the error or empty state through the package-private methods. There is no paging
 * and no handle to stop a read that has started; HomeDataListener instead ignores answers once the
 * fragment is no longer added.
 */
package com.bralatia.junio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;
import com.bralatia.junio.R;
import com.bralatia.junio.activities.ActivityDetailListaMoreContent;
import com.bralatia.junio.adapters.AdapterListaMoreContent;
import com.bralatia.junio.models.ListaMoreContent;
import com.bralatia.junio.utils.GDPR;
import com.bralatia.junio.utils.SpacesItemDecoration;

import java.util.ArrayList;

public final class HomeFragment extends Fragment {
    private View rootView;
    private View contentView;
    private RecyclerView recyclerView;
    /**
     * Package-private so that HomeDataListener can replace its data.
     */
    AdapterListaMoreContent adapter;
    private SwipeRefreshLayout swipeRefresh;
    private InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    /**
     * Starts at 1 and is set back to 1 after each show, so the ad is shown on every tap while it
     * is loaded.
     */
    int clickCount = 1;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        // The request carries the consent extras bundle from GDPR.getBundleAd.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(getActivity())).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new HomeAdListener(this));

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        recyclerView = rootView.findViewById(R.id.recyclerViewHome);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 6, true));
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterListaMoreContent(getActivity(), recyclerView, new ArrayList<ListaMoreContent>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterListaMoreContent.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, ListaMoreContent obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailListaMoreContent.class);
                // The key string must match the one the detail screen reads the item from.
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (clickCount == 1) {
                        interstitialAd.show();
                        clickCount = 1;
                    } else {
                        clickCount++;
                    }
                } else {
                    Log.d("AdMob", "Interstitial Ad is Disabled");
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                // Clears the grid right away; HomeDataListener fills it again with the full list
                // when the read answers.
                adapter.resetListData();
                loadData();
            }
        });

        // The first read runs only after rootView and the adapter are set up, because
        // HomeDataListener uses both.
        loadData();

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the spinner, and a query still waiting to start, when the fragment goes away.
        setRefreshing(false);
        handler.removeCallbacksAndMessages(null);
    }

    private void loadData() {
        showErrorState(false, "");
        setRefreshing(true);
        showEmptyState(false);

        // The 250 ms delay lets the spinner show before the query starts; the Handler is bound to
        // the thread that created the fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The database URL comes from a string resource. A single-value listener fires
                // once and is then removed, so later changes on the server do not update the grid.
                FirebaseDatabase.getInstance(getResources().getString(R.string.firebase_database_url)).getReference("listas")
                        .orderByChild("nombre").addListenerForSingleValueEvent(new HomeDataListener(HomeFragment.this));
            }
        }, 250L);
    }

    /**
     * Swaps the grid for the no-item layout, or back again. The message text is set on every call.
     */
    final void showEmptyState(boolean show) {
        View lytNoItem = rootView.findViewById(R.id.lyt_no_item_home);
        TextView no_item_message = rootView.findViewById(R.id.no_item_message);
        no_item_message.setText(R.string.no_post_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytNoItem.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytNoItem.setVisibility(View.GONE);
        }
    }

    /**
     * Re-attaches the retry listener on every call. Retry reruns the whole read, because there are
     * no pages.
     */
    final void showErrorState(boolean show, String message) {
        View lytFailed = rootView.findViewById(R.id.lyt_failed_home);
        TextView failed_message = rootView.findViewById(R.id.failed_message);
        Button failed_retry = rootView.findViewById(R.id.failed_retry);

        failed_message.setText(message);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytFailed.setVisibility(View.GONE);
        }
        failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Turning the spinner on is posted so that it works before the first layout; turning it off
     * applies at once. Null checks cover calls made before the view exists.
     */
    final void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            if (swipeRefresh != null) {
                swipeRefresh.post(new Runnable() {
                    public final void run() {
                        swipeRefresh.setRefreshing(refreshing);
                    }
                });
            }
        } else if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
    }
}
