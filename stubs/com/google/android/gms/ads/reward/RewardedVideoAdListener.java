// Stand-in for the AdMob SDK (not available here): the rewarded video callbacks; the stand-in
// never fills, so only onRewardedVideoAdFailedToLoad is ever called.
package com.google.android.gms.ads.reward;

/**
 * Callbacks of a {@link RewardedVideoAd}.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
