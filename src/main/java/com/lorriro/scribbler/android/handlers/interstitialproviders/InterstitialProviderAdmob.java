package com.lorriro.scribbler.android.handlers.interstitialproviders;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorriro.scribbler.APISettings;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.android.handlers.InterstitialManager;

/**
 * Holds at most one loaded interstitial. hasInterstitial() is true from a successful load until
 * the next cacheInterstitial() call or a failed show.
 */
public class InterstitialProviderAdmob implements InterstitialProviderInterface {
    private com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialAd;
    private Activity activity;
    private Game game;
    private InterstitialManager interstitialManager;

    public InterstitialProviderAdmob(Game game, final InterstitialManager interstitialManager, Activity activity) {
        this.game = game;
        this.activity = activity;
        this.interstitialManager = interstitialManager;
    }

    @Override
    public void cacheInterstitial() {
        Gdx.app.log("Debug", "admob: cacheInterstitial");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Cleared before the request so hasInterstitial() reports false while a new ad is loading.
        admobInterstitialAd = null;

        InterstitialAd.load(activity,APISettings.ANDROID_ADMOB_INTERSTITIAL_UNIT_ID, adRequest,new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Gdx.app.log("Debug", "admob: onAdLoaded");
                // The admobInterstitialAd reference stays null until
                // an ad is loaded.
                admobInterstitialAd = interstitialAd;
                // Callbacks are attached to each newly loaded ad, so every load rewires them.
                admobInterstitialAd.setImmersiveMode(true);

                admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();
                        Gdx.app.log("Debug", "ad: onAdClicked");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                            super.onAdDismissedFullScreenContent();
                            Gdx.app.log("Debug", "ad: onAdDismissedFullScreenContent");
                            // A dismissed ad is used up, so the manager is asked to cache a
                            // replacement before the ad is marked hidden.
                            interstitialManager.cacheInterstitial();
                            interstitialManager.setVisible(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                            Gdx.app.log("Debug", "ad: onAdFailedToShowFullScreenContent");
                            admobInterstitialAd = null;
                            interstitialManager.cacheInterstitial();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression();
                            Gdx.app.log("Debug", "ad: onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        super.onAdShowedFullScreenContent();
                        Gdx.app.log("Debug", "ad: onAdShowedFullScreenContent");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The reference stays null after a failed load. The manager is told which provider
                // failed.
                admobInterstitialAd = null;
                interstitialManager.failedToCacheInterstitial(InterstitialProviderAdmob.this);
            }
        });
    }

    @Override
    public boolean hasInterstitial() {
        return admobInterstitialAd != null;
    }

    @Override
    public void showInterstitial() {
        // show() does not clear the reference, so hasInterstitial() stays true until the next
        // cacheInterstitial() or a failed show. The analytics event is sent only when an ad was shown.
        if (admobInterstitialAd != null) {
            admobInterstitialAd.show(activity);
                game.getGoogleAnalytics().sendEvent("fullads_show");
        }
    }
}
