/*
 * Drives the Android build under Robolectric through its platform services: Play Games
 * leaderboards and achievements, push-message topics and stored news, the banner and interstitial
 * ads, in-app purchase of ad removal, rewarded video, the rate-me store link, the cross-promotion
 * gift and the install checker. Each test builds an AndroidGame, writes preferences between
 * launch() and start() when the started game must see them, then plays through real input. playRun
 * and finishRun give a run that ends on the game-over panel. tap and key send events through
 * Gdx.input's processor and render frames so the effects land. The tests then read the activity
 * intents the shadow activity recorded, the log tags and widget fields, which are looked up by
 * name through HeadlessGame.get.
 */
package com.lorriro.scribbler.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lorriro.scribbler.AndroidGame;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.android.handlers.firebaseCloudMessaging.FireBMessagingService;
import com.lorriro.scribbler.handlers.ActivityRequestHandler;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;

import com.lorriro.scribbler.HeadlessGame;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The platform services from the Android start: Play Games, push messages, ads, rating, install checker. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    @Test
    public void playGamesSignsInOnTheButtonsAndReceivesScoresAndAchievements() throws Exception {
        // Clears the private signedIn flag by reflection, so the assertFalse on isSignedIn below
        // holds whatever an earlier test in the same process did.
        java.lang.reflect.Field signedIn = Class.forName("com.google.android.gms.games.GamesSignInClient").getDeclaredField("signedIn");
        signedIn.setAccessible(true);
        signedIn.set(PlayGames.getGamesSignInClient(null), false); // the stand-in lives as long as the process
        AndroidGame android = new AndroidGame().launch();
        // The best stored under "supercircle_hard" must reach the leaderboard intent as the extra
        // "leaderboard_supercircle_hard", so 1234 here is checked against 1234 there.
        Gdx.app.getPreferences("HIGHSCORE").putInteger("supercircle_hard", 1234).flush();
        Gdx.app.getPreferences("ACHIEVEMENTS").putInteger("collected_1", 500).flush(); // apples: "Apple Fan" is due
        android.start();
        GameScreen screen = android.game.mGameScreen;
        assertFalse(android.game.getGoogleGameServices().isSignedIn());

        tap(android, (Actor) HeadlessGame.get(screen, "mLeaderboardButton")); // signs in, submits the stored best, shows
        // getNextStartedActivityForResult takes the oldest recorded intent off the queue, so each
        // later call sees only what the newer tap started.
        Intent leaderboards = shadowOf(android.activity).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, leaderboards.getAction());
        assertEquals(1234, leaderboards.getLongExtra("leaderboard_supercircle_hard", 0));

        playRun(android);
        finishRun(android);
        // The finished run is played in the default classic normal mode, so its points must turn
        // up under "leaderboard_classic_normal" on the next leaderboard tap.
        int points = (Integer) HeadlessGame.get(screen, "mPoints");
        assertTrue(points > 0);
        tap(android, (Actor) HeadlessGame.get(screen, "mLeaderboardButton"));
        assertEquals(points, shadowOf(android.activity).getNextStartedActivityForResult().intent.getLongExtra("leaderboard_classic_normal", 0));
        tap(android, (Actor) HeadlessGame.get(screen, "mAchievementsButton"));
        Intent achievements = shadowOf(android.activity).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.getAction());
        assertTrue(achievements.getStringArrayListExtra("unlocked").contains("achievement_applefan"));
        ((IRequestHandler) HeadlessGame.get(android.game, "mActivityRequestHandler")).showAchievements();
        // One frame is rendered before the check, so a request that is acted on in the render loop
        // has also started its activity.
        android.frames(1);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(android.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void notificationSettingSetsTheTopicsAndPushedNewsShowsAtTheNextReset() throws Exception {
        // With Gdx.app null, the service must keep the message by itself; the news dialog checked
        // after start() shows that it survived until the game came up.
        Gdx.app = null; // the message arrives while the game is not running
        Robolectric.setupService(FireBMessagingService.class).onMessageReceived(new RemoteMessage(Map.of("news", "1",
                "title", "Hello", "message", "World", "buttonText", "Open", "buttonUrl", "https://example.com/")));
        // Subscribing beforehand makes the assertion after start() meaningful: with
        // showNotifications stored as false, start must drop this topic.
        FirebaseMessaging.getInstance().subscribeToTopic("newsGooglePlay");
        AndroidGame android = new AndroidGame().launch();
        Gdx.app.getPreferences("NOTIFICATIONS").putBoolean("showNotifications", false).flush();
        android.start();
        assertFalse(topics().contains("newsGooglePlay"));
        Object news = HeadlessGame.get(android.game.mGameScreen, "pushedNewsDialog");
        // isActive is called by reflection on whatever class the pushedNewsDialog field holds.
        assertTrue((Boolean) news.getClass().getMethod("isActive").invoke(news));

        // find returns the first CheckBox in a depth-first walk of the stage, so a CheckBox added
        // earlier in the tree would be picked instead.
        CheckBox notifications = find(android.game.mGameScreen, CheckBox.class); // on the credits tile
        notifications.toggle();
        // Switching on subscribes both topics and stores the setting as true; switching off again
        // removes the news topic.
        assertTrue(topics().containsAll(List.of("newsGooglePlay", "sr2notinstalled")));
        assertTrue(Gdx.app.getPreferences("NOTIFICATIONS").getBoolean("showNotifications"));
        notifications.toggle();
        assertFalse(topics().contains("newsGooglePlay"));
    }

    @Test
    public void bannerHidesDuringRunsAndAfterRemoveAdsAndAnInterstitialFollowsRuns() throws Exception {
        AndroidGame android = new AndroidGame().launch();
        Gdx.app.getPreferences("HIGHSCORE").putInteger("classic_normal", 1000000).flush(); // a high score has no ad
        android.start();
        GameScreen screen = android.game.mGameScreen;
        // The banner is found by a depth-first search of the window's view tree, from the decor
        // view down.
        AdView banner = findView((ViewGroup) android.activity.getWindow().getDecorView(), AdView.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The log is cleared once and not per run, so anyMatch stays false for runs 0 and 1 and
        // turns true only at run 2, when the third run has finished.
        ShadowLog.clear();
        for (int run = 0; run < 3; run++) { // the ads manager lets every third finished run have one
            playRun(android);
            assertEquals(View.GONE, banner.getVisibility());
            finishRun(android);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Forty frames give the interstitial time to be logged before the check.
            android.frames(40);
            assertEquals(run == 2, ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("fullads_show")));
            tap(android, (Actor) HeadlessGame.get(HeadlessGame.get(screen, "mGameOverWidget"), "mPlayAgainBtn"));
        }

        // The static purchase flags are reset in finally even if the tap throws, because later
        // tests share the same BillingClient state.
        BillingClient.purchasesSucceedForTests = true;
        try {
            tap(android, (Actor) HeadlessGame.get(screen, "mRemoveAdsButton"));
            android.frames(5);
        } finally {
            BillingClient.purchasesSucceedForTests = false;
            BillingClient.forgetPurchasesForTests(); // the store account outlives the test
        }
        // Once ads are removed the banner stays gone even across a new run and its game-over
        // panel, unlike the loop above.
        assertEquals(View.GONE, banner.getVisibility());
        playRun(android);
        finishRun(android);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rewardedVideoGivesCoinsInTheShopAndContinuesTheRun() throws Exception {
        // start() is called straight away here, because this test needs no preferences written
        // before the game starts.
        AndroidGame android = new AndroidGame().start();
        GameScreen screen = android.game.mGameScreen;
        playRun(android);
        Object saveMeButton = HeadlessGame.get(HeadlessGame.get(screen, "mSaveMeDialog"), "mSaveMeButton");
        // The video button sits inside the save-me button widget, so two name lookups reach it
        // from the dialog.
        tap(android, (Actor) HeadlessGame.get(saveMeButton, "mSaveMeVideoButton"));
        android.frames(60);
        // A counter of 2 is the same value GameScreenJobsTest reads after one save bought with
        // coins, so the video counted as one save.
        assertEquals(2, screen.mSaveMeCounter);
        assertFalse((Boolean) HeadlessGame.get(screen, "mGameOverSequenceVisible"));

        // Sixty frames let the screen transition finish before the widget on the coins screen is
        // tapped.
        android.game.getScreenManager().showScreen(android.game.mCoinsMenuScreen, true);
        android.frames(60);
        int coins = Shop.getInstance().getCoins();
        tap(android, (Actor) HeadlessGame.get(HeadlessGame.get(android.game.mCoinsMenuScreen, "mAdColonyWidget"), "mButton"));
        android.frames(5);
        assertEquals(coins + Shop.ADCOLONY_VALUE, Shop.getInstance().getCoins());
    }

    @Test
    public void rateMeYesOpensTheStoreAndMoreAppsGoesToChartboost() throws Exception {
        AndroidGame android = new AndroidGame().start();
        // Gdx.net is replaced by a dynamic proxy: sendHttpRequest calls the listener (its second
        // argument) at once with a null response, and every other method gets false or null.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, m, args) -> {
            if (m.getName().equals("sendHttpRequest")) ((Net.HttpResponseListener) args[1]).handleHttpResponse(null);
            return m.getReturnType() == boolean.class ? false : null; // the connectivity check answers at once
        });
        assertEquals("market://details?id=com.lorriro.scribbler", rateYes(android).getDataString());
        // With setSamsungVersion(true) the same yes press builds a samsungapps link instead of the
        // market link.
        android.game.setSamsungVersion(true);
        assertEquals("samsungapps://ProductDetail/com.lorriro.scribbler", rateYes(android).getDataString());
        // With checkActivities(true) Robolectric refuses to start an intent that no installed
        // activity resolves, so no store opens and the game shows the toast checked below.
        shadowOf(android.activity.getApplication()).checkActivities(true); // no store app at all
        assertNull(rateYes(android));
        assertEquals(android.activity.getString(com.lorriro.scribbler.R.string.couldnt_launch_galaxyapps), ShadowToast.getTextOfLatestToast());

        ((ActivityRequestHandler) HeadlessGame.get(android.game, "mActivityRequestHandler")).showMoreApps();
        android.frames(1);
        // showMoreApps is judged only by having logged something under that tag after one frame.
        assertFalse(ShadowLog.getLogsForTag("Chartboost").isEmpty());
    }

    /** Lets the rate-me prompt show and presses its yes; returns the activity started, if any. */
    @SuppressWarnings("unchecked")
    private static Intent rateYes(AndroidGame android) throws Exception {
        // neverAgain and accumDays are reset on every call, so maybeShow can return true again
        // each of the three times this helper runs in one test.
        Gdx.app.getPreferences("RATEME").putBoolean("neverAgain", false).putInteger("accumDays", 3).flush();
        assertTrue(android.game.getRateMeManager().maybeShow(80000));
        // Thirty frames let the dialog come in before its first button, the yes, is tapped.
        android.frames(30);
        SimpleDialog dialog = (SimpleDialog) HeadlessGame.get(android.game.getRateMeManager(), "mDialog");
        tap(android, ((List<Actor>) HeadlessGame.get(dialog, "buttons")).get(0));
        // getNextStartedActivity returns null when nothing was started, which is what the no-store
        // case asserts.
        return shadowOf(android.activity).getNextStartedActivity();
    }

    /** While the promoted game is not installed, a gift can be that game; its store link carries the referrer hash. */
    @Test
    @SuppressWarnings("unchecked")
    public void aGiftCanBeThePromotedGameWithItsReferrer() throws Exception {
        AndroidGame android = new AndroidGame().launch();
        // With the theme pack owned and every gadget from ANANAS to MEGA_OFFROAD, both ends
        // included, already given once, the gift has to come from the cross promotion.
        Gdx.app.getPreferences("SHOP").putBoolean("THEMEPACK_0", true).flush(); // no theme gifts
        Preferences gifts = Gdx.app.getPreferences("GIFTS");
        for (int gadget = Shop.ANANAS; gadget <= Shop.MEGA_OFFROAD; gadget++) {
            gifts.putInteger("gadget" + gadget, 1); // each gadget was a gift once
        }
        gifts.flush();
        android.start();
        GameScreen screen = android.game.mGameScreen;
        playRun(android);
        // mGiftCollected is set by reflection after the run starts and before it ends, so the
        // game-over step treats a gift as collected.
        java.lang.reflect.Field collected = GameScreen.class.getDeclaredField("mGiftCollected");
        collected.setAccessible(true);
        collected.set(screen, true); // a gift is picked up at random; ThemesAndShopsTest takes one
        finishRun(android);
        assertEquals(2, Shop.getInstance().getGiftManager().getCrossPromo());
        SimpleDialog dialog = (SimpleDialog) HeadlessGame.get(HeadlessGame.get(screen, "giftDialog"), "dialog");
        tap(android, ((List<Actor>) HeadlessGame.get(dialog, "buttons")).get(1)); // "Play it"
        String store = shadowOf(android.activity).getNextStartedActivity().getDataString();
        // The pattern asks for the promoted package's market link with a referrer that ends in
        // "%3D", the URL-encoded "=", followed by exactly 32 lowercase hex digits. The link itself
        // is the failure message.
        assertTrue(store, store.matches("market://details\\?id=com\\.lorriro\\.supercirclejump&referrer=.*%3D[0-9a-f]{32}"));
    }

    @Test
    public void installCheckerStartsThePromotedAppAndGivesTheJumpCoinsOnce() throws Exception {
        AndroidGame android = new AndroidGame().launch();
        // The promoted app is installed before start(), so the first start grants the 300 coins
        // asserted below.
        install(android, "com.lorriro.supercirclejump");
        int coins = Shop.getInstance().getCoins();
        android.start();
        assertEquals(coins + 300, Shop.getInstance().getCoins());
        android.game.getScreenManager().showScreen(android.game.mCoinsMenuScreen, true); // the game screen is unloaded
        android.frames(60);
        // Back leaves the coins screen, and the second start() rebuilds the game screen; the
        // unchanged balance shows the reward was not granted twice.
        key(Input.Keys.BACK);
        android.start(); // and built again
        assertEquals(coins + 300, Shop.getInstance().getCoins());

        GameScreen screen = android.game.mGameScreen;
        // The promo actor is read before the run and tapped after it, so the same widget object is
        // expected to be reused.
        Actor promo = (Actor) HeadlessGame.get(HeadlessGame.get(screen, "mGameOverWidget"), "crossPromoAd");
        playRun(android);
        finishRun(android);
        assertTrue(promo.isVisible());
        tap(android, promo);
        android.frames(1);
        Intent store = shadowOf(android.activity).getNextStartedActivity();
        // While the advertised app is missing, the tap opens its store page.
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.moregames"));

        // After the advertised app is installed with a launcher activity, the same tap starts that
        // app instead of its store page.
        install(android, "com.example.moregames");
        tap(android, (Actor) HeadlessGame.get(HeadlessGame.get(screen, "mGameOverWidget"), "mPlayAgainBtn"));
        playRun(android);
        finishRun(android);
        tap(android, promo);
        android.frames(1);
        Intent launch = shadowOf(android.activity).getNextStartedActivity();
        assertEquals("com.example.moregames", launch.getComponent().getPackageName());
    }

    /** Installs an app with a launcher activity. */
    private static void install(AndroidGame android, String packageName) throws Exception {
        // Installing the package alone gives no launch intent, so a ".Main" activity with a MAIN
        // and LAUNCHER filter is also registered for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(android.activity.getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Touches the start marker, draws upwards until the run is under way, then off the track: the save-me dialog opens. */
    private static void playRun(AndroidGame android) {
        // Screen y grows downwards, so the first loop drags up from 620 to 591 (i = 59 gives 620 -
        // 29), one pixel every second frame.
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(167, 620, 0, 0);
        for (int i = 0; i < 60; i++) {
            in.touchDragged(167, 620 - i / 2, 0);
            android.frames(1);
        }
        // The second loop moves left at y 590 from x 167 to 22 (167 - 29 * 5), off the track, and
        // twenty frames after the release let the save-me dialog open.
        for (int i = 0; i < 30; i++) {
            in.touchDragged(167 - i * 5, 590, 0);
            android.frames(1);
        }
        in.touchUp(20, 590, 0, 0);
        android.frames(20);
    }

    /** Skips the save-me dialog with the back key: the game over panel. */
    private static void finishRun(AndroidGame android) {
        // Sixty frames after back let the game-over panel finish coming in.
        key(Input.Keys.BACK);
        android.frames(60);
    }

    private static void key(int keycode) {
        // Down and up are sent with no frame between them.
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // The subscribed topics are read from the private "topics" field of the messaging
        // instance.
        return (Set<String>) HeadlessGame.get(FirebaseMessaging.getInstance(), "topics");
    }

    /**
     * Depth-first: each child is checked before its own children, the first match in child order
     * wins, and null means no match.
     */
    private static <T extends View> T findView(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            T t = v instanceof ViewGroup ? findView((ViewGroup) v, type) : null;
            if (t != null) return t;
        }
        return null;
    }

    private static <T extends Actor> T find(GameScreen screen, Class<T> type) throws Exception {
        // Starts from the root of the screen's mStage and walks it like findView.
        return find(((Stage) HeadlessGame.get(screen, "mStage")).getRoot(), type);
    }

    private static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
            T t = a instanceof Group ? find((Group) a, type) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Presses a scene2d actor through the game's input processor, at its centre in screen pixels. */
    private static void tap(AndroidGame android, Actor actor) {
        // Local centre, then stage, then screen pixels: a 100 x 40 actor is pressed at its local
        // (50, 20). Coordinates are cut to ints. One frame between down and up and five after it
        // let the click and what it starts run.
        Vector2 p = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        android.frames(1);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
        android.frames(5);
    }
}
