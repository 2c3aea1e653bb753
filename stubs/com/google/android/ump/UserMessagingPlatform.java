// Stand-in for Google's User Messaging Platform. Like the real one it keeps its state in the app's
// default SharedPreferences: the consent status under STATUS_KEY and the IAB TCF strings
// (IABTCF_...) the answer gives. Every user counts as one whose consent is required; the form is a
// plain dialog with "consent" / "no consent". Only a test may set requestsFailForTests, which makes
// a consent request fail as without a network.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {
    public static final String STATUS_KEY = "UMP_consentStatus";
    /** Set by tests only; nothing in the app sets it. */
    public static boolean requestsFailForTests = false;
    // the TCF vendor id whose bit the consent answer sets
    private static final int VENDOR_ID = 755;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static ConsentInformation getConsentInformation(final Context context) {
        return new ConsentInformation() {
            public int getConsentStatus() {
                return prefs(context).getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
            }

            public boolean isConsentFormAvailable() {
                // Always true here; the real platform reports whether a form is set up for the
                // app.
                return true;
            }

            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 final OnConsentInfoUpdateSuccessListener onSuccess, final OnConsentInfoUpdateFailureListener onFailure) {
                if (requestsFailForTests) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            onFailure.onConsentInfoUpdateFailure(new FormError(2, "no network"));
                        }
                    });
                    return;
                }
                if (getConsentStatus() == ConsentStatus.UNKNOWN) prefs(context).edit().putInt(STATUS_KEY, ConsentStatus.REQUIRED).commit();
                mainHandler.post(new Runnable() {
                    public void run() {
                        onSuccess.onConsentInfoUpdateSuccess();
                    }
                });
            }

            public void reset() {
                prefs(context).edit().remove(STATUS_KEY).remove("IABTCF_PurposeConsents").remove("IABTCF_PurposeLegitimateInterests")
                        .remove("IABTCF_VendorConsents").remove("IABTCF_VendorLegitimateInterests").commit();
            }
        };
    }

    /**
     * This stub never calls onFailure; the real loader reports a FormError when no form can be
     * loaded.
     */
    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        mainHandler.post(new Runnable() {
            public void run() {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm() {
                    public void show(final Activity activity, final OnConsentFormDismissedListener listener) {
                        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                store(activity, which == DialogInterface.BUTTON_POSITIVE);
                                listener.onConsentFormDismissed(null);
                            }
                        };
                        new AlertDialog.Builder(activity)
                                .setTitle("Privacy")
                                .setMessage("May this app and its ad partners use your data to show you ads?")
                                .setPositiveButton("Consent", answer)
                                .setNegativeButton("Do not consent", answer)
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        });
    }

    private static void store(Context context, boolean consent) {
        StringBuilder vendors = new StringBuilder();
        // Only the bit of VENDOR_ID is set: consent gives 754 zeros then a '1', refusal gives 755
        // zeros, whereas the real form records every vendor's answer.
        for (int i = 1; i <= VENDOR_ID; i++) vendors.append(consent && i == VENDOR_ID ? '1' : '0');
        String purposes = consent ? "1111111111" : "0000000000";
        // Only the status and these four TCF keys are written; the real platform also stores
        // IABTCF_TCString, IABTCF_gdprApplies and more.
        prefs(context).edit().putInt(STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED)
                .putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_PurposeLegitimateInterests", purposes)
                .putString("IABTCF_VendorConsents", vendors.toString()).putString("IABTCF_VendorLegitimateInterests", vendors.toString())
                .commit();
    }
}
