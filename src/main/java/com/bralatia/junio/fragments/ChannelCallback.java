/*
 * Retrofit callback that applies one page of channel results to ChannelFragment through its
 * package-private fields and methods. An "ok" body records the total count, appends the posts and
 * stops the spinner. Any other body, or a failure, records the page for the retry button, clears
 * the adapter's loading state and shows the error layout. The error text depends on whether the
 * device is online.
 */
package com.bralatia.junio.fragments;

import com.bralatia.junio.R;
import com.bralatia.junio.callbacks.CallbackChannel;
import com.bralatia.junio.utils.NetworkCheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ChannelCallback implements Callback<CallbackChannel> {
    final ChannelFragment fragment;
    final int pageIndex;

    ChannelCallback(ChannelFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    public final void onFailure(Call<CallbackChannel> call, Throwable t) {
        // Cancelled calls come from the fragment's refresh or onDestroy, and they are ignored so
        // no view is touched after a reset or teardown.
        if (!call.isCanceled()) {
            fragment.lastPage = pageIndex;
            fragment.adapter.setLoaded();
            fragment.setRefreshing(false);
            fragment.showErrorState(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
        }
    }

    public final void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
        CallbackChannel resp = response.body();
        // A null body, as Retrofit gives for a non-2xx response, or any status other than "ok",
        // falls through to the error path below.
        if (resp != null && resp.status.equals("ok")) {
            fragment.total_count = resp.count_total;
            fragment.adapter.insertData(resp.posts);
            fragment.setRefreshing(false);
            // An empty page shows the no-item layout, which hides the grid.
            if (resp.posts.size() == 0) {
                fragment.showEmptyState(true);
            }
            return;
        }
        fragment.lastPage = pageIndex;
        fragment.adapter.setLoaded();
        fragment.setRefreshing(false);
        fragment.showErrorState(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
    }
}
