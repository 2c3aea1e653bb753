/*
 * Platform hook for an AdMob banner: lifecycle, visibility, availability, banner and screen
 * heights, and vertical position.
 */
package com.lorriro.scribbler.handlers;

public interface AdmobInterface {
    void init();
    void show();
    void hide();
    void dispose();
    boolean isAdAvailable();
    boolean isShowing();
    int getBannerHeight();
    int getScaledBannerHeight();
    void setPosY(int y);
    float getScreenHeight();
}
