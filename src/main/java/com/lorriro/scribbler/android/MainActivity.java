/*
 * Hosts the game on Android. onCreate builds the Game around an AndroidRequestHandler, hands it
 * each platform handler, starts libGDX, then adds Google game services. The activity itself
 * answers the game's analytics, Facebook and consent calls. Later Android callbacks (resume, back
 * key, activity results) go to the handlers kept in the fields before the default handling runs.
 */
package com.lorriro.scribbler.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.R;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.android.common.Utils;
import com.lorriro.scribbler.android.gdpr.GdprActivity;
import com.lorriro.scribbler.android.handlers.AdmobBanner;
import com.lorriro.scribbler.android.handlers.GoogleGameServices;
import com.lorriro.scribbler.android.handlers.InAppPurchases;
import com.lorriro.scribbler.android.handlers.InstallChecker;
import com.lorriro.scribbler.android.handlers.InterstitialManager;
import com.lorriro.scribbler.android.handlers.VideoAdManager;
import com.lorriro.scribbler.handlers.ConsentLauncherInterface;
import com.lorriro.scribbler.handlers.GoogleAnalyticsInterface;
import com.lorriro.scribbler.social.FacebookInterface;

import java.util.HashMap;
import java.util.Locale;

/**
 * Runs the game. Every platform handler the game uses while it is created is handed over before
 * initialize; Google game services needs Gdx.files for its strings, so it follows initialize.
 * Analytics events are only logged, as no analytics service is built in.
 */
public class MainActivity extends AndroidApplication implements GoogleAnalyticsInterface, FacebookInterface, ConsentLauncherInterface {

    /**
     * Created once in onCreate and shared with every handler; the fields below keep the handlers
     * that later lifecycle callbacks must reach again.
     */
    private Game mGame;
    private AndroidRequestHandler mRequestHandler;
    private InterstitialManager mInterstitialManager;
    private VideoAdManager mVideoAdManager;
    private InAppPurchases mInAppPurchases;
    private GoogleGameServices mGoogleGameServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request handler and the game need each other, so the handler is built empty, passed
        // to the Game constructor, and only then given the game through init.
        mRequestHandler = new AndroidRequestHandler();
        mGame = new Game(mRequestHandler, Locale.getDefault().toString());
        mRequestHandler.init(this, mGame);
        mGame.setSamsungVersion(getResources().getBoolean(R.bool.samsung_version));

        mInterstitialManager = new InterstitialManager(mGame, this);
        mGame.setInterstitialManager(mInterstitialManager);
        mInAppPurchases = new InAppPurchases(this);
        mGame.setInAppPurchases(mInAppPurchases);
        mGame.setAdmob(new AdmobBanner(mGame, this));
        // The activity serves as the analytics, Facebook and consent handler itself, through the
        // methods below.
        mGame.setGoogleAnalytics(this);
        mVideoAdManager = new VideoAdManager(this);
        mGame.setVideoAdManager(mVideoAdManager);
        mGame.setInstallChecker(new InstallChecker(this));
        mGame.setFacebook(this);
        mGame.setConsentLauncher(this);
        mGame.setFIRCloudMessaging(new FIRCloudMessaging(this, mGame));

        initialize(mGame, new AndroidApplicationConfiguration());

        // Built with both the activity and the application context; the same object then serves as
        // game services and as the leaderboard and achievements manager.
        mGoogleGameServices = new GoogleGameServices(this, getApplicationContext(), mGame);
        mGoogleGameServices.onCreate();
        mGame.setGoogleGameServices(mGoogleGameServices);
        mGame.setLeaderboardsAchievementsManager(mGoogleGameServices);
    }

    /** Ads removed on the consent screen are only stored there; the running game hears of it when it comes back. */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when ads are off but the game's mAdsRemoved flag is still false, so removeAds
        // is not repeated on every resume.
        if (!mGame.isAdActive() && !mGame.mAdsRemoved) mRequestHandler.removeAds();
    }

    @Override
    public void onBackPressed() {
        // The interstitial manager is asked first, the video manager only if it did not take the
        // key, and the default back handling only if neither did.
        if (mInterstitialManager.onBackPressed() || mVideoAdManager.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that belong to a purchase flow stop here; any other request code goes on to the
        // libGDX base class.
        if (mInAppPurchases.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendEvent(String event) {
        // Events only reach the libGDX log under the tag Analytics.
        Gdx.app.log("Analytics", event);
    }

    @Override
    public void sendEvent(String event, HashMap<String, String> values) {
        // The map is appended through its toString, for example level_end {score=10}.
        Gdx.app.log("Analytics", event + " " + values);
    }

    @Override
    public void reportNewScreen(String screenName) {
        Gdx.app.log("Analytics", "screen " + screenName);
    }

    /**
     * Opening the fan page earns the fan reward once; the coin screens hide their fan offer after it.
     */
    @Override
    public void showFacebookFanpage() {
        Utils.openUrl(getString(R.string.facebook_fanpage_url), this);
        // postRunnable runs the reward on the game's thread, where Shop state and the coin display
        // are changed.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (Shop.getInstance().isFacebookFan()) return;
                Shop.getInstance().addCoins(Shop.FACEBOOK_VALUE, true);
                Shop.getInstance().setFacebookFan();
                // Refreshes the coin display with the new balance.
                mGame.updateCoins();
            }
        });
    }

    @Override
    public void share(String caption, String description) {
        // Caption and description are joined by one space; the chooser title is the localized
        // share_title string.
        Utils.send(caption + " " + description, mGame.getLanguagesManager().getString("share_title"), this);
    }

    @Override
    public void launchConsentDialog() {
        Intent intent = new Intent(this, GdprActivity.class);
        // The reset extra makes GdprActivity start its GDPRManager in reset mode. Once consent is
        // settled, it returns to this running activity through CLEAR_TOP and SINGLE_TOP instead of
        // starting a new one.
        intent.putExtra(GdprActivity.EXTRA_RESET, true);
        startActivity(intent);
    }
}
