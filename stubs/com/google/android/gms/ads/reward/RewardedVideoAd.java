// Stand-in for the AdMob SDK (not available here): never fills; a load ends in
// onRewardedVideoAdFailedToLoad on the main looper.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad, got from {@code MobileAds.getRewardedVideoAdInstance(context)}.
 */
public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest adRequest);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    void show();
}
