// Stand-in for the AdMob SDK (not available here): never fills; a load ends in onAdFailedToLoad
// on the main looper, and the ad is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Callers ask {@code isLoaded()} before {@code show()}.
 */
public final class InterstitialAd {
    // Its requests go the way of a banner's.
    private final AdView request;

    public InterstitialAd(Context context) {
        request = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        request.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        request.loadAd(adRequest);
    }

    /**
     * Never loaded, so there is nothing to show.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
