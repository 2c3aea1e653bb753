package com.lorriro.scribbler.handlers;

/**
 * Checks and starts other installed packages by url and returns a device id.
 */
public interface InstallCheckerInterface {
    boolean isInstalled(String url);
    boolean startPackage(String url);
    String getDeviceId();
}
