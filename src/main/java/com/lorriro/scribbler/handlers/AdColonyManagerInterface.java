/*
 * Platform hook to show an AdColony V4VC video with a reward flag and failure callback.
 */
package com.lorriro.scribbler.handlers;

public interface AdColonyManagerInterface {
    boolean showV4VC(final boolean reward_coins, AdColonyFailedInterface failed);
    boolean isAvailable();
}
