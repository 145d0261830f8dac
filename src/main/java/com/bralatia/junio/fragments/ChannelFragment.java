/*
 * Shows channels from a paged REST API in a two-column grid, with pull-to-refresh, load-more and
 * an interstitial ad on item taps. loadPage sets the spinner or the footer loading state, then
 * after 250 ms enqueues a request for 15 posts. Its ChannelCallback writes total_count, lastPage
 * and the adapter data back through package-private fields. Load-more asks for the next page only
 * while total_count exceeds the items shown. Refresh and onDestroy cancel the in-flight call and
 * any delayed load that has not started yet.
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
import com.bralatia.junio.R;
import com.bralatia.junio.activities.ActivityDetailChannel;
import com.bralatia.junio.adapters.AdapterChannel;
import com.bralatia.junio.callbacks.CallbackChannel;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.rests.RestAdapter;
import com.bralatia.junio.utils.GDPR;
import com.bralatia.junio.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;

public final class ChannelFragment extends Fragment {
    View rootView;
    View contentView;
    private RecyclerView recyclerView;
    AdapterChannel adapter;
    private SwipeRefreshLayout swipeRefresh;
    private InterstitialAd interstitialAd;
    /**
     * Holds only the latest request; each delayed load replaces it, so earlier calls can no longer
     * be cancelled from here.
     */
    private Call<CallbackChannel> callbackCall = null;
    /**
     * Created on the thread that builds the fragment, so the delayed loads run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Total posts reported by the server. While it is still 0, the load-more check fails, so no
     * extra page is requested before the first success.
     */
    int total_count = 0;
    /**
     * Page that the retry button reloads; ChannelCallback sets it whenever a load fails.
     */
    int lastPage = 0;
    /**
     * Starts at 1 and is set back to 1 after each show, so every tap made while an ad is loaded
     * shows it.
     */
    int clickCount = 1;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        // The request carries the consent extras bundle from GDPR.getBundleAd for the AdMob
        // adapter.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(getActivity())).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new ChannelAdListener(this));

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        recyclerView = rootView.findViewById(R.id.recyclerViewHome);
        // Two columns, the same span count that is passed to SpacesItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 6, true));
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterChannel(getActivity(), recyclerView, new ArrayList<Channel>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterChannel.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Channel obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailChannel.class);
                // The key string must match the one the detail screen reads the Channel from.
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);

                // The detail screen is started before the ad is shown, so the ad appears on top of
                // it.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (clickCount == 1) {
                        interstitialAd.show();
                        clickCount = 1;
                    } else {
                        clickCount = clickCount + 1;
                    }
                } else {
                    Log.d("AdMob", "Interstitial Ad is Disabled");
                }
            }
        });

        adapter.setOnLoadMoreListener(new AdapterChannel.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Example: with total_count 40, 30 items shown and current_page 2, page 3 is
                // loaded. With 40 items shown, or with total_count still 0, only the loading state
                // is cleared.
                if (total_count > adapter.getItemCount() && current_page != 0) {
                    loadPage(current_page + 1);
                } else {
                    adapter.setLoaded();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The in-flight call, and a load still waiting to start, are cancelled so neither
                // can append to the list that is about to be reset.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                // Reset happens before loadPage(1), so page 1 goes into an empty list rather than
                // being appended.
                adapter.resetListData();
                loadPage(1);
            }
        });

        // The first load runs from onCreateView, so rootView and the adapter exist before any
        // callback reaches them.
        loadPage(1);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the spinner even when a load is still under way.
        setRefreshing(false);
        // Cancelling here, with any load still waiting to start, keeps a pending callback from
        // touching views after the fragment is destroyed; ChannelCallback ignores cancelled failures.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Page 1 uses the pull-to-refresh spinner and later pages use the adapter's footer loading
     * state. Both overlays are hidden first, so the grid is visible while loading.
     */
    private void loadPage(final int page) {
        showErrorState(false, "");
        showEmptyState(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            adapter.setLoading();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The call is created inside the delayed runnable, so during the 250 ms wait
                // callbackCall still holds the previous call. Only removing the handler callbacks
                // stops a load in that window.
                callbackCall = RestAdapter.createAPI().getPostByPage(page, 15);
                callbackCall.enqueue(new ChannelCallback(ChannelFragment.this, page));
            }
        }, 250L);
    }

    /**
     * Swaps the grid for the no-item layout, or back again. The message is reset to the no-posts
     * text on every call.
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
     * The retry listener is attached again on every call. It reads lastPage only when clicked, so
     * it reloads whichever page failed last.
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
                loadPage(lastPage);
            }
        });
    }

    /**
     * Turning the spinner on is posted to the layout's message queue, so it takes effect even when
     * called before the first layout pass, as on the first load. Turning it off applies at once.
     * The null checks cover calls made before onCreateView.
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
