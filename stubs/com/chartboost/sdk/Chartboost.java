// Stand-in for the Chartboost SDK (the real ad network cannot be reached here): no more-apps page
// can be fetched, so it never shows one and never takes the back key; the data-use consent is kept.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Privacy.model.GDPR;

public final class Chartboost {
    private static GDPR dataUseConsent;

    private Chartboost() {
    }

    public static void showMoreApps(String location) {
        Log.d("Chartboost", "no more-apps page to show for " + location);
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
        dataUseConsent = consent;
    }
}
