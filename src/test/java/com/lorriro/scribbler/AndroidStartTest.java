package com.lorriro.scribbler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lorriro.scribbler.android.MainActivity;
import com.lorriro.scribbler.android.gdpr.GdprActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Android start: GdprActivity settles consent, opens MainActivity, whose game reaches its game screen. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void settledConsentOpensTheGameWithEveryHandler() throws Exception {
        String vendors = String.format("%755s", "1").replace(' ', '0');
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(UserMessagingPlatform.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED)
                .putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", vendors)
                .commit();

        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        Intent started = shadowOf(gdpr).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(gdpr.isFinishing());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildActivity(MainActivity.class, started).setup();
        Game game = (Game) Gdx.app.getApplicationListener();

        // the test plays the GL thread: a GL stand-in, then frames until the game screen shows
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(HeadlessGame.glStub());
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, m, args) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
        graphics.onSurfaceChanged(gl10, 450, 800);
        for (int i = 0; i < 3000 && game.getScreen() != game.mGameScreen; i++) {
            graphics.onDrawFrame(gl10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // Robolectric's clock: the frame time
            if (game.getAssetManager().getProgress() < 1) Thread.sleep(5); // assets load on another thread
        }
        assertSame(game.mGameScreen, game.getScreen());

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

    /** No consent keeps the game closed; buying the removal of ads on the consent screen opens it. */
    @Test
    public void withoutConsentOnlyTheAdRemovalOpensTheGame() {
        Gdx.app = null; // a fresh process: no game has run yet
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_NEGATIVE); // the consent form: no consent
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        assertFalse(gdpr.isFinishing());

        BillingClient.purchasesSucceedForTests = true;
        try {
            click(DialogInterface.BUTTON_NEGATIVE); // remove ads
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BillingClient.purchasesSucceedForTests = false;
        }
        assertTrue(gdpr.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(Game.adsKey, false));
        assertEquals(MainActivity.class.getName(), shadowOf(gdpr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gdpr.isFinishing());
    }

    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
