package com.lorriro.scribbler.handlers;

/**
 * Checks and starts other installed packages by package name and returns a device id.
 */
public interface InstallCheckerInterface {
    boolean isInstalled(String packageName);
    boolean startPackage(String packageName);
    String getDeviceId();
}
