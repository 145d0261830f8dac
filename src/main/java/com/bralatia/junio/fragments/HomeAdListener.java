/*
 * Interstitial ad listener for HomeFragment; its close callback does nothing, so closing an ad
 * changes no state.
 */
package com.bralatia.junio.fragments;

import com.google.android.gms.ads.AdListener;

final class HomeAdListener extends AdListener {
    final HomeFragment fragment;

    HomeAdListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public final void onAdClosed() {
    }
}
