// Stand-in for the AdMob SDK (not available here): the ad callbacks; the stand-in never fills, so
// only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or interstitial; every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
