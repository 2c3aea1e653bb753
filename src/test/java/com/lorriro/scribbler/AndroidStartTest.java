/*
 * Robolectric tests of the Android start. When consent is already stored, AndroidGame launches
 * GdprActivity, which hands over to MainActivity and finishes, and the game reaches its game
 * screen with its handlers set. When no consent is stored, the consent screen stays open until a
 * purchase of ad removal succeeds.
 */
package com.lorriro.scribbler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.android.billingclient.api.BillingClient;
import com.lorriro.scribbler.android.MainActivity;
import com.lorriro.scribbler.android.gdpr.GdprActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Android start: GdprActivity settles consent, opens MainActivity, whose game reaches its game screen. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void settledConsentOpensTheGameWithEveryHandler() throws Exception {
        // launch() stores consent before it builds GdprActivity, so no form shows, and the intent
        // it passes on is the one for MainActivity.
        AndroidGame android = new AndroidGame().launch();
        assertEquals(MainActivity.class.getName(), android.activity.getIntent().getComponent().getClassName());
        assertTrue(android.gdpr.isFinishing());

        android.start();
        Game game = android.game;
        // start() renders for at most 3000 frames while the splash gives way, then 60 more.
        assertSame(game.mGameScreen, game.getScreen());

        // Besides the ten services DesktopLauncher sets, this also checks cloud messaging and the
        // rate-me manager.
        assertNotNull(game.getInterstitialManager());
        assertNotNull(game.getInAppPurchases());
        assertNotNull(game.getAdmob());
        assertNotNull(game.getVideoAdManager());
        assertNotNull(game.getGoogleAnalytics());
        assertNotNull(game.getInstallChecker());
        assertNotNull(game.getFacebook());
        assertNotNull(game.getConsentLauncher());
        assertNotNull(game.getFIRCloudMessaging());
        assertNotNull(game.getGoogleGameServices());
        assertNotNull(game.getLeaderboardsAchievementsManager());
        assertNotNull(game.getRateMeManager());
    }

    /** No consent keeps the game closed, as does an unpaid removal of ads; a bought one on the consent screen opens it. */
    @Test
    public void withoutConsentOnlyTheAdRemovalOpensTheGame() {
        Gdx.app = null; // a fresh process: no game has run yet
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // the consent form: no consent
        shadowOf(Looper.getMainLooper()).idle();
        AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // remove ads, unpaid: nothing changes
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been started and the activity is not finishing, so the consent screen stays
        // in front.
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        assertFalse(gdpr.isFinishing());

        // While this flag is set, the BillingClient test double reports success. The finally block
        // clears it and forgets the purchase, so the bought item does not carry into later tests
        // in the same JVM.
        BillingClient.purchasesSucceedForTests = true;
        try {
            AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // remove ads
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BillingClient.purchasesSucceedForTests = false;
            BillingClient.forgetPurchasesForTests();
        }
        // The purchase stores the ad key as true in the SETTINGS preferences, and that stored key
        // is what lets the game open.
        assertTrue(gdpr.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(Game.adsKey, false));
        assertEquals(MainActivity.class.getName(), shadowOf(gdpr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gdpr.isFinishing());
    }
}
