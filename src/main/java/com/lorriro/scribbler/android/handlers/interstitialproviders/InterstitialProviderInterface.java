/*
 * Interstitial ad source: load one ahead, check readiness, then show it.
 */
package com.lorriro.scribbler.android.handlers.interstitialproviders;

public interface InterstitialProviderInterface {
    void cacheInterstitial();
    boolean hasInterstitial();
    void showInterstitial();
}
