/*
 * Callback pair notified of a video reward and of the video closing.
 */
package com.lorriro.scribbler.handlers;

public interface VideoAdRewardCallback {
    public void onVideoReward();
    public void onVideoClosed();
}
