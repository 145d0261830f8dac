/*
 * Banner ad listener for UpdateFragment; it shows the AdView when an ad loads and hides it when
 * loading fails, and its other callbacks do nothing.
 */
package com.bralatia.junio.fragments;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

final class UpdateAdListener extends AdListener {
    final UpdateFragment fragment;
    final AdView adView;

    UpdateAdListener(UpdateFragment fragment, AdView adView) {
        this.fragment = fragment;
        this.adView = adView;
    }

    public final void onAdClosed() {
    }

    public final void onAdFailedToLoad(int errorCode) {
        // The error code is ignored; any failure hides the banner so that it takes no space in the
        // layout.
        adView.setVisibility(View.GONE);
    }

    public final void onAdLeftApplication() {
    }

    public final void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    public final void onAdOpened() {
    }
}
