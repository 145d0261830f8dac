// Stand-in for the AdMob SDK (not available here): the reward of a rewarded video. No video is
// ever watched, so no reward is ever made.
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video gives.
 */
public interface RewardItem {
}
