/*
 * Creates and drives one AdMob banner at the bottom centre of the activity. init builds the view
 * only when ads are active. show, hide, setPosY and dispose then act on it through UI-thread
 * runnables and skip it while it is null. The showing flag is set at once on the calling thread,
 * so isShowing answers immediately, and a show before init still applies when the view is made.
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorriro.scribbler.APISettings;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.AdmobInterface;
import com.lorriro.scribbler.screens.GameScreen;

/**
 * The AdMob banner, laid over the bottom of the game view. The game calls it from its own thread,
 * so every view change is run on the UI thread. The scaled height is in the game's virtual units.
 */
public class AdmobBanner implements AdmobInterface {

    private Activity activity;
    private Game game;
    private AdView adView;
    /**
     * Set by the ad listener once a banner has loaded; read by isAdAvailable.
     */
    private boolean loaded = false;
    private boolean showing = false;

    public AdmobBanner(Game game, Activity activity) {
        this.game = game;
        this.activity = activity;
    }

    @Override
    public void init() {
        // With ads off no view is created, so every later view call finds adView null and skips
        // it.
        if (!game.isAdActive()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(APISettings.ANDROID_ADMOB_BANNER_UNIT_ID);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        loaded = true;
                    }
                });
                // Applies any show or hide that was requested before the view existed.
                adView.setVisibility(showing ? View.VISIBLE : View.GONE);
                activity.addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void setShowing(final boolean show) {
        showing = show;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) adView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void show() {
        // Shows only while ads are active; otherwise the call hides the banner.
        setShowing(game.isAdActive());
    }

    @Override
    public void hide() {
        setShowing(false);
    }

    @Override
    public void dispose() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) adView.destroy();
            }
        });
    }

    @Override
    public boolean isAdAvailable() {
        return loaded;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public int getBannerHeight() {
        return AdSize.BANNER.getHeightInPixels(activity);
    }

    @Override
    public int getScaledBannerHeight() {
        // Gives 0 while ads are off, so the game keeps no space for a banner.
        if (!game.isAdActive()) return 0;
        // Converts pixels to virtual units. A 150 px banner on a 1920 px screen with a virtual
        // height of 800 gives 150 * 800 / 1920 = 62.5, truncated to 62.
        return (int) (getBannerHeight() * GameScreen.VIRTUAL_HEIGHT / getScreenHeight());
    }

    @Override
    public void setPosY(final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative translation lifts the banner y pixels up from the bottom edge.
                if (adView != null) adView.setTranslationY(-y);
            }
        });
    }

    @Override
    public float getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
