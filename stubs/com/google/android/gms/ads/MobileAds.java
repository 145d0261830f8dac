// Stand-in for the AdMob SDK (not available here): the entry point the app uses for rewarded
// video ads. Its ads never fill; a load ends in onRewardedVideoAdFailedToLoad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Hands out rewarded video ads.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new EmptyRewardedVideoAd();
    }

    /**
     * A rewarded video ad that never loads.
     */
    private static final class EmptyRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        /**
         * The failure is posted, and the listener is read when it runs, so a listener set right
         * after this call still hears it.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }
    }
}
