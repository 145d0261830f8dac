// Stand-in for the AdMob SDK (not available here): the AdMob network adapter, used only as the
// key of an ad request's network extras.
package com.google.ads.mediation.admob;

/**
 * Names the AdMob network in {@code AdRequest.Builder.addNetworkExtrasBundle}.
 */
public final class AdMobAdapter {
}
