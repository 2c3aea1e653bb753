/*
 * Decides at startup whether ads may be shown under GDPR, and reports the outcome to the
 * GdprActivity as onGdprOk, onGdprNotOk or onGdprInternetError. start() skips all checks when
 * SETTINGS says ads were bought. Otherwise it asks Google's User Messaging Platform for the
 * consent status, refreshes that status over the network when it is not settled, and loads and
 * shows the consent form while consent is still required. Once the status is settled, checkConsent
 * tests the IAB TCF purpose and vendor strings found in default shared preferences. On success,
 * the ad SDKs are told whether personalized ads are allowed. consentInformation is assigned in
 * start(), so the status and ad checks need start() to have run first.
 */
package com.lorriro.scribbler.android.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.metadata.MetaData;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.android.handlers.InAppPurchases;

import java.util.ArrayList;
import java.util.List;

public class GDPRManager {

    private boolean debugReset = false;
    /**
     * When true, start() clears the stored consent before reading the status, so the user is asked
     * again.
     */
    private boolean resetStatus;
    /**
     * Assigned in start() and read by every status check.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private GdprActivity gdprActivity;
    private InAppPurchases inAppPurchases;
    /**
     * Default shared preferences, fetched again on each canShowAds and canShowPersonalizedAds
     * call.
     */
    private SharedPreferences prefs;

    /**
     * Package-private. Purchases are wired up here, in the constructor, before start() is ever
     * called.
     */
    GDPRManager(GdprActivity gdprActivity, boolean resetStatus) {
        this.gdprActivity = gdprActivity;
        this.resetStatus = resetStatus;
        initPurchase();
    }

    /**
     * The GDPRPurchasesManager created here is not kept; buy() goes through the inAppPurchases
     * instance created on the line before it.
     */
    private void initPurchase() {
        inAppPurchases = new InAppPurchases(gdprActivity);
        new GDPRPurchasesManager(inAppPurchases, gdprActivity);
    }

    public void reset() {
        consentInformation.reset();
    }

    public void start() {
        Log.d("Debug", "start GDPRManager");
        // A true Game.adsKey in SETTINGS means ads were removed by purchase, so no consent check
        // runs and the activity is told to continue at once.
        if (gdprActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(Game.adsKey, false)) {
            Log.d("Debug", "GDPRManager, paid");
            gdprActivity.onGdprOk();
            return;
        }
        // Create a ConsentRequestParameters object.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(gdprActivity)
                .addTestDeviceHashedId("BD0C4DAF960EC2C416F978CEE0C5E98F")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(gdprActivity);
        // The reset must happen before the status is read, so that a stale stored status is not
        // used.
        if (resetStatus) reset();

        Log.d("Debug", "GDPRManager: status before request: " + consentInformation.getConsentStatus());

        // Stores the flag from the cached status before any network call; the success callback
        // stores it again with the fresh status.
        updateConsentRequired();
        Log.d("Debug", "set consentRequired: " + (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED));

        // A cached NOT_REQUIRED or OBTAINED status goes straight to the local check without a
        // network round trip. Any other status requests an update.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

            checkConsent();

        } else {

            consentInformation.requestConsentInfoUpdate(
                    gdprActivity,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // The consent information state was updated.
                            // You are now ready to check if a form is available.
                            Log.d("Debug", "GDPRManager: onConsentInfoUpdateSuccess, status = " + consentInformation.getConsentStatus());
                            updateConsentRequired();

                            // A settled status goes to checkConsent. Otherwise, a form is loaded
                            // only if one is available; with neither, nothing further happens in
                            // this callback.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                                    || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                                checkConsent();

                            } else if (consentInformation.isConsentFormAvailable()) {

                                loadForm();

                            }

                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {

                            // Network or request failures reach the activity as an internet error.
                            onError();
                            Log.d("Debug", "GDPRManager: onConsentInfoUpdateFailure: " + formError.getMessage() + ", " + formError.getErrorCode());

                        }
                    });

        }

    }

    /**
     * Writes true for every status except NOT_REQUIRED, so UNKNOWN also counts as required.
     * apply() saves the value in the background.
     */
    private void updateConsentRequired() {

        SharedPreferences sharedPref = gdprActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(Game.consentRequiredKey, consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED);
        editor.apply();

    }

    /**
     * Each load checks the status again. While it is REQUIRED the form is shown, and once it is
     * NOT_REQUIRED or OBTAINED the local check runs instead. Any other status does nothing.
     */
    public void loadForm() {

        Log.d("Debug", "GDPRManager: loadForm");
        UserMessagingPlatform.loadConsentForm(
                gdprActivity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentFormDownload) {
                        Log.d("Debug", "GDPRManager: onConsentFormLoadSuccess");
                        consentForm = consentFormDownload;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            Log.d("Debug", "GDPRManager: show consentForm");
                            consentFormDownload.show(
                                    gdprActivity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    }
                            );
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                                || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                            checkConsent();

                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A load failure is reported to the activity as an error.
                        Log.d("Debug", "GDPRManager: onConsentFormLoadFailure");
                        onError();
                    }
                }
        );

    }

    /**
     * A settled status is not enough on its own: canShowAds must also pass, or else the activity
     * receives onGdprNotOk.
     */
    private void checkConsent() {

        if (canShowAds(gdprActivity)) {
            onGdprOk();
        } else {
            Log.d("Debug", "GDPR oh no, we have to tell the user to pay");
            gdprActivity.onGdprNotOk();
        }
    }

    private void onError() {
        gdprActivity.onGdprInternetError();
    }

    /**
     * Provider flags are set before the activity is told to continue, so the ad SDKs already hold
     * them when the activity goes on.
     */
    private void onGdprOk() {

        Log.d("Debug", "GDPR: user consent not required or obtained: " + consentInformation.getConsentStatus());
        Log.d("Debug", "canShowAds: " + canShowAds(gdprActivity));
        Log.d("Debug", "canShowPersonalizedAds: " + canShowPersonalizedAds(gdprActivity));

        setPersonalizedAdsForAdProviders(canShowPersonalizedAds(gdprActivity));

        gdprActivity.onGdprOk();
    }

    private void setPersonalizedAdsForAdProviders(boolean canShowPersonalizedAds) {
        // True only when the status is OBTAINED, so with NOT_REQUIRED AdColony is told the GDPR
        // framework is not required.
        boolean consentRequired = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;

        // AdColony takes consent as the string 1 or 0.
        String privacyConsent = canShowPersonalizedAds ? "1" : "0";

        // Both branches send the same choice to three SDKs: AdColony's options, Chartboost's
        // behavioral or non-behavioral data use, and Unity Ads' gdpr.consent metadata as true or
        // false.
        if (canShowPersonalizedAds){
            com.adcolony.sdk.AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
            appOptions.setPrivacyFrameworkRequired(com.adcolony.sdk.AdColonyAppOptions.GDPR, consentRequired);
            appOptions.setPrivacyConsentString(com.adcolony.sdk.AdColonyAppOptions.GDPR, privacyConsent);

            GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
            Chartboost.addDataUseConsent(gdprActivity, gdpr);
            MetaData gdpr_mediationmetadata = new MetaData(gdprActivity);
            gdpr_mediationmetadata.set("gdpr.consent", true);
            gdpr_mediationmetadata.commit();
        } else {
            com.adcolony.sdk.AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
            appOptions.setPrivacyFrameworkRequired(com.adcolony.sdk.AdColonyAppOptions.GDPR, consentRequired);
            appOptions.setPrivacyConsentString(com.adcolony.sdk.AdColonyAppOptions.GDPR, privacyConsent);

            GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
            Chartboost.addDataUseConsent(gdprActivity, gdpr);
            MetaData gdpr_mediationmetadata = new MetaData(gdprActivity);
            gdpr_mediationmetadata.set("gdpr.consent", false);
            gdpr_mediationmetadata.commit();
        }

    }

    /**
     * Each TCF string holds 1 at position n when item n is allowed. Ads need purpose 1 by consent,
     * plus vendor consent for vendor 755. Each of purposes 2, 7, 9 and 10 needs either consent
     * with vendor consent, or legitimate interest with vendor legitimate interest.
     */
    public boolean canShowAds(Context context) {

        // When GDPR does not apply, ads are allowed without reading any TCF strings.
        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
            return true;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing string reads as empty, and an empty string fails every position test.
        String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // Google's vendor id in the IAB vendor list
        int googleId = 755;

        boolean vendorConsentGoogle = hasAttribute(vendorConsent, googleId);
        boolean vendorLIGoogle = hasAttribute(vendorLI, googleId);

        List<Integer> requiredPurposeConsents = new ArrayList<Integer>();
        requiredPurposeConsents.add(1);

        List<Integer> requiredPurposeLIs = new ArrayList<Integer>();
        requiredPurposeLIs.add(2);
        requiredPurposeLIs.add(7);
        requiredPurposeLIs.add(9);
        requiredPurposeLIs.add(10);

        return hasConsentFor(requiredPurposeConsents, purposeConsent, vendorConsentGoogle)
                && hasConsentOrLegitimateInterestFor(requiredPurposeLIs, purposeConsent, purposeLI, vendorConsentGoogle, vendorLIGoogle);

    }

    /**
     * Runs the same test as canShowAds, but adds purposes 3 and 4 to the consent-only list. A true
     * result here therefore also means canShowAds would return true.
     */
    public boolean canShowPersonalizedAds(Context context) {

        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
            return true;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // Google's vendor id in the IAB vendor list
        int googleId = 755;

        boolean vendorConsentGoogle = hasAttribute(vendorConsent, googleId);
        boolean vendorLIGoogle = hasAttribute(vendorLI, googleId);
        List<Integer> requiredPurposeConsents = new ArrayList<Integer>();
        requiredPurposeConsents.add(1);
        requiredPurposeConsents.add(3);
        requiredPurposeConsents.add(4);

        List<Integer> requiredPurposeLIs = new ArrayList<Integer>();
        requiredPurposeLIs.add(2);
        requiredPurposeLIs.add(7);
        requiredPurposeLIs.add(9);
        requiredPurposeLIs.add(10);

        return hasConsentFor(requiredPurposeConsents, purposeConsent, vendorConsentGoogle)
                && hasConsentOrLegitimateInterestFor(requiredPurposeLIs, purposeConsent, purposeLI, vendorConsentGoogle, vendorLIGoogle);

    }

    /**
     * Tests a 1-based position. For input 0110, index 2 gives true, while index 5 gives false
     * because the string is only 4 characters long. A null input gives false.
     */
    private boolean hasAttribute(String input, int index) {

        if (input == null){
            return false;
        }
        return input.length() >= index && input.charAt(index - 1) == '1';

    }

    /**
     * Every listed purpose must be set in purposeConsent, and the first one missing is logged and
     * fails the check. Only when all are set does vendorConsent decide the result.
     */
    private boolean hasConsentFor(List<Integer> requiredPurposes, String purposeConsent, boolean vendorConsent) {

        for (Integer p : requiredPurposes) {

            if (!hasAttribute(purposeConsent, p)) {
                Log.e("Debug", "hasConsentFor: denied for purpose #" + p);
                return false;
            }

        }

        return vendorConsent;

    }

    /**
     * A purpose passes through legitimate interest (its LI bit plus vendorLI) or through consent
     * (its consent bit plus vendorConsent). For example, purpose 7 with its LI bit set but
     * vendorLI false still passes if its consent bit and vendorConsent are both true. An empty
     * list gives true.
     */
    private boolean hasConsentOrLegitimateInterestFor(List<Integer> purposes, String purposeConsent, String purposeLI, boolean vendorConsent, boolean vendorLI) {

        for (Integer p : purposes) {

            boolean purposeGranted = hasAttribute(purposeLI, p) && vendorLI;
            boolean purposeConsented = hasAttribute(purposeConsent, p) && vendorConsent;
            boolean allowed = purposeGranted || purposeConsented;

            if (!allowed) {
                Log.e("Debug", "hasConsentOrLegitimateInterestFor: denied for #" + p);
                return false;
            }
        }

        return true;

    }

    /**
     * remove_ads is also the product id that GDPRPurchasesManager.purchased checks when it writes
     * the ads-removed flag.
     */
    public void buy() {
        inAppPurchases.buy("remove_ads");
    }

}
