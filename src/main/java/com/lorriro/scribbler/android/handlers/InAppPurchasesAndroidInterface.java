/*
 * Adds a billing setup check and an activity-result hook to the shared in-app purchase interface
 * for Android.
 */
package com.lorriro.scribbler.android.handlers;

import android.content.Intent;

import com.lorriro.scribbler.handlers.InAppPurchasesInterface;

public interface InAppPurchasesAndroidInterface extends InAppPurchasesInterface {
    boolean isInAppSetupSuccessful();
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
