/*
 * Platform hook for interstitial ads: init, caching, showing per trigger string, visibility and
 * back presses.
 */
package com.lorriro.scribbler.handlers;

public interface InterstitialManagerInterface {
    void init();
    boolean isVisible();
    void maybeShowInterstitial(String trigger);
    boolean onBackPressed();
    void cacheInterstitial();
}
