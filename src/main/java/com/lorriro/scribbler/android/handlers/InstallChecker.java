/*
 * Android queries about other apps: whether a package is installed, launching it by name, and
 * reading the device's ANDROID_ID setting.
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lorriro.scribbler.handlers.InstallCheckerInterface;

import java.util.List;

public class InstallChecker implements InstallCheckerInterface {

    private Activity activity;

    public InstallChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isInstalled(String packageName) {

        // Case-insensitive scan of every package from getInstalledPackages with no flags; false
        // when none match.
        PackageManager pMan = activity.getPackageManager();
        List<PackageInfo> packageList = pMan.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageList) {

            if(packageInfo.packageName.equalsIgnoreCase(packageName))
                return true;
        }

        return false;
    }

    @Override
    public String getDeviceId() {
        return android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean startPackage(String packageName) {

        // True means only that a launch intent exists; the activity starts later on the UI thread,
        // so it does not confirm the launch.
        final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(launchIntent);
                }
            });

            return true;
        } else {
            return false;
        }

    }
}
