// Stand-in for the AdMob SDK (not available here): never fills; a load ends in onAdFailedToLoad
// on the main looper, and the ad in field a is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Callers ask {@code a.isLoaded()} before {@code a.show()}.
 */
public final class InterstitialAd {
    public final Slot a = new Slot();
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
     * The ad itself: never loaded, so there is nothing to show.
     */
    public static final class Slot {
        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }
    }
}
