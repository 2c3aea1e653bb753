/*
 * Loads and shows AdMob rewarded videos for the game. cacheVideo requests an ad on the UI thread
 * and keeps it in rewardedAd, or null on failure. showV4VC takes that ad, clears the field and
 * shows it, and the dismiss handler loads a replacement. Reward and close notices are posted to
 * the libGDX thread.
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorriro.scribbler.APISettings;
import com.lorriro.scribbler.handlers.VideoAdManagerInterface;
import com.lorriro.scribbler.handlers.VideoAdRewardCallback;

/**
 * Rewarded video through AdMob mediation. Keeps one loaded video; showing it uses it up and loads
 * the next once it is closed. The reward and close callbacks run on the game's thread.
 */
public class VideoAdManager implements VideoAdManagerInterface {

    private Activity activity;
    /**
     * Null while no video is loaded, after a failed load, and from the moment one is taken for
     * showing until the next load finishes.
     */
    private RewardedAd rewardedAd;

    public VideoAdManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {
        cacheVideo();
    }

    private void cacheVideo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(activity, APISettings.ANDROID_ADMOB_VIDEO_MEDIATION_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                    }
                });
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // True only after a load has succeeded and before showV4VC takes the ad.
        return rewardedAd != null;
    }

    @Override
    public boolean showVideo() {
        // Shows without a callback, so the game is told of neither the reward nor the close.
        return showV4VC(null);
    }

    @Override
    public boolean showV4VC(final VideoAdRewardCallback callBack) {
        final RewardedAd ad = rewardedAd;
        if (ad == null) return false;
        // Cleared before showing, so a second call returns false rather than showing the same ad
        // twice.
        rewardedAd = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The next video is requested as soon as this one closes.
                        cacheVideo();
                        if (callBack != null) Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onVideoClosed();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show is handled like a close, so a new video is loaded and the
                        // caller still gets onVideoClosed.
                        onAdDismissedFullScreenContent();
                    }
                });
                ad.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (callBack != null) Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onVideoReward();
                            }
                        });
                    }
                });
            }
        });
        // true means only that the show was scheduled on the UI thread, not that it ran or paid a
        // reward.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // the video ad's own screen takes the back key while it shows
        return false;
    }
}
