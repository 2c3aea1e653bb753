/*
 * Single notification that no AdColony ad is available, passed to showV4VC.
 */
package com.lorriro.scribbler.handlers;

public interface AdColonyFailedInterface {
    void noAdColonyAvailable();
}
