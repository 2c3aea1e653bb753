/*
 * Platform hook that may show a rating prompt, optionally for a stage.
 */
package com.lorriro.scribbler.handlers;

public interface RateMeManagerInterface {
    boolean maybeShow(int stage);
    boolean maybeShow();
}
