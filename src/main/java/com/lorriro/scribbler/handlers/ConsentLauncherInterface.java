/*
 * Platform hook with one method that opens a consent dialog.
 */
package com.lorriro.scribbler.handlers;

public interface ConsentLauncherInterface {
    void launchConsentDialog();
}
