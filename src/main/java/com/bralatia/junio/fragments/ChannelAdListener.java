/*
 * Interstitial ad listener for ChannelFragment; its close callback does nothing, so closing an ad
 * changes no screen state.
 */
package com.bralatia.junio.fragments;

import com.google.android.gms.ads.AdListener;

final class ChannelAdListener extends AdListener {
    final ChannelFragment fragment;

    ChannelAdListener(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    public final void onAdClosed() {
    }
}
