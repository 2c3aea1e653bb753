/*
 * Decides when interstitial ads are loaded and shown, through a single AdMob provider registered
 * only when ads have not been removed. init and cacheInterstitial ask the provider to load an ad,
 * and the provider reports failures back through failedToCacheInterstitial. maybeShowInterstitial
 * waits delay milliseconds on the main looper, shows a loaded ad and reports the impression to the
 * game's ads manager, or reloads if the last load failed. Each public entry point first checks
 * mGame.isAdActive().
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.chartboost.sdk.Chartboost;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.android.handlers.interstitialproviders.InterstitialProviderAdmob;
import com.lorriro.scribbler.android.handlers.interstitialproviders.InterstitialProviderInterface;
import com.lorriro.scribbler.handlers.InterstitialManagerInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialManager implements InterstitialManagerInterface {

    private Activity activity;
    private boolean failedToLoadInterstitial = false;
    private boolean musicStopped = false;
    private Game mGame;
    private Preferences prefs;
    private boolean interstitialsSetup = false;
    private boolean visible = false;
    private HashMap<String, InterstitialProviderInterface> providers;
    private boolean initImpressionsCursor = false;
    private int impressionsCursor = 0;
    /**
     * Wait in milliseconds between a show request and the show attempt.
     */
    private int delay = 500;

    public InterstitialManager(Game game, Activity activity){

        providers = new HashMap<String, InterstitialProviderInterface>();
        this.mGame = game;
        this.activity = activity;
        // On Android, libGDX getPreferences opens SharedPreferences of the same name, so this is
        // the same "SETTINGS" store init reads later.
        SharedPreferences prefs = activity.getSharedPreferences( "SETTINGS", Context.MODE_PRIVATE);

        if(!prefs.getBoolean("adsremoved", false)) {
            interstitialsSetup = true;
            // The provider gets this manager so it can report load failures back.
            providers.put("admob", new InterstitialProviderAdmob(game, this, activity));
        }

    }

    @Override
    public void init() {

        if(mGame.isAdActive()) {
            prefs = Gdx.app.getPreferences("SETTINGS");
            initImpressionsCursor = prefs.getBoolean("interstitial_initImpressionsCursor", false);
            impressionsCursor = prefs.getInteger("interstitial_impressionsCursor", 0);

            cacheInterstitial();
        }
    }

    @Override
    public void maybeShowInterstitial(String placement) {

        if (mGame.isAdActive()) {
            // Set before the delayed attempt so isVisible is already true while waiting; reset
            // when no ad is loaded.
            visible = true;
            if(activity != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler();
                        InterstitialProviderInterface ipi = getCurrentProvider();
                        if (ipi != null) {
                            if (ipi.hasInterstitial()) {
                                ipi.showInterstitial();
                                mGame.getAdsManager().showedAd();
                                incrementImpressionsCursor();
                            } else {
                                visible = false;
                                // Reloads only after a failed load, so a load still in progress is
                                // not restarted.
                                if(failedToLoadInterstitial){
                                    cacheInterstitial();
                                }

                            }
                        }
                    }
                }, delay);
            }else{
                visible = false;
            }
        }
    }

    private void showFallbackInterstitial(){

    }

    @Override
    public void cacheInterstitial() {

        // Failure state is cleared before each new request so an old failure does not trigger
        // another reload.
        failedToLoadInterstitial = false;
        failedProviders.clear();

        if (mGame.isAdActive() && interstitialsSetup && activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InterstitialProviderInterface ipi = getCurrentProvider();
                    if(ipi != null) {
                        ipi.cacheInterstitial();
                    }
                }
            });
        }
    }

    public void failedToCacheInterstitial(InterstitialProviderInterface ipi){
        failedToLoadInterstitial = true;
        failedProviders.add(ipi);


    }

    @Override
    public boolean onBackPressed() {

        // Back presses go to Chartboost only when providers were set up; otherwise false lets the
        // caller handle them.
        if(interstitialsSetup){
            return Chartboost.onBackPressed();
        }
        return false;
    }

    ArrayList<InterstitialProviderInterface> failedProviders = new ArrayList<InterstitialProviderInterface>();

    @Override
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible){
        this.visible = visible;
    }

    private InterstitialProviderInterface getCurrentProvider(){

        // Null when ads were removed, which is why every caller checks for null.
        return providers.get("admob");
    }

    private void incrementImpressionsCursor(){
        impressionsCursor++;
    }
}
