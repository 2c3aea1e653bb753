package com.lorriro.scribbler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lorriro.scribbler.android.MainActivity;
import com.lorriro.scribbler.android.gdpr.GdprActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: the Android start under Robolectric. Consent is settled, GdprActivity opens
 * MainActivity, and the test plays the GL thread (a GL stand-in, frames on the test thread).
 */
public class AndroidGame {
    public GdprActivity gdpr;
    public MainActivity activity;
    public Game game;
    private AndroidGraphics graphics;
    private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, m, args) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);

    public static void settleConsent() {
        String vendors = String.format("%755s", "1").replace(' ', '0');
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(UserMessagingPlatform.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED)
                .putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", vendors)
                .commit();
    }

    /** Launches GdprActivity with consent settled and opens the MainActivity it starts. */
    public AndroidGame launch() {
        settleConsent();
        gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        Intent started = shadowOf(gdpr).getNextStartedActivity();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        game = (Game) Gdx.app.getApplicationListener();
        HeadlessGame.renewShop(); // before the game's create()
        graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(HeadlessGame.glStub());
        graphics.onSurfaceChanged(gl10, HeadlessGame.WIDTH, HeadlessGame.HEIGHT);
        return this;
    }

    /** Launches unless launched, then renders until the splash has given way to the game screen. */
    public AndroidGame start() throws InterruptedException {
        if (game == null) launch();
        for (int i = 0; i < 3000 && game.getScreen() != game.mGameScreen; i++) {
            frames(1);
            if (game.getAssetManager().getProgress() < 1) Thread.sleep(5); // assets load on another thread
        }
        frames(60);
        return this;
    }

    /** Clicks a button of the dialog that shows last, and lets the main looper run. */
    public static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (!dialog.isShowing()) throw new AssertionError("no dialog shows");
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames of 16 ms, with Robolectric's clock and main looper moving along. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            graphics.onDrawFrame(gl10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
