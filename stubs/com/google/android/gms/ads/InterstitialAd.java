// Stand-in for the AdMob SDK (not available here): never fills; a load ends in onAdFailedToLoad
// on the main looper, and the ad in field a is never loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Callers ask {@code a.isLoaded()} before {@code a.show()}.
 */
public final class InterstitialAd {
    public final Slot a = new Slot();
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The failure is posted, and the listener is read when it runs, so a listener set right
     * after this call still hears it.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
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
