// Stand-in for Google Mobile Ads' InterstitialAd: every load is filled; a shown ad closes again at
// once (shown, impression, then dismissed on the main thread).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        mainHandler.post(new Runnable() {
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    /**
     * Empty here; the real method sets immersive mode.
     */
    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback c = callback;
        // With no callback set, this stub shows nothing; Google Mobile Ads still shows the ad.
        if (c == null) return;
        c.onAdShowedFullScreenContent();
        c.onAdImpression();
        mainHandler.post(new Runnable() {
            public void run() {
                c.onAdDismissedFullScreenContent();
            }
        });
    }
}
