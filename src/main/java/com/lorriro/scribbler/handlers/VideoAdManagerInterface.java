/*
 * Platform hook for video ads, either plain or rewarded through a VideoAdRewardCallback.
 */
package com.lorriro.scribbler.handlers;

public interface VideoAdManagerInterface {
    boolean isAvailable();
    boolean showVideo();
    boolean showV4VC(VideoAdRewardCallback callBack);
    boolean onBackPressed();
    void init();
}
