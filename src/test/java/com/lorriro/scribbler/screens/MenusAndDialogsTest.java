/*
 * Tests that start a headless game, drive it through real taps, drags, key presses and frames, and
 * check its menus, dialogs, achievements, cross-promo, news and rate-me flow. A recording
 * DesktopActivityRequestHandler and a proxied Gdx.net write each outward request into calls as a
 * string, and the tests compare calls to exact strings. setUp builds a fresh game before each
 * test, so a test stores its preferences and then calls run.start(). tearDown disposes the game.
 * play steers the held pen onto pickups, and crash ends the run.
 */
package com.lorriro.scribbler.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.HeadlessGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Menus and dialogs from the desktop start: achievements, more games, cross-promo, credits, news, rate-me, help. */
public class MenusAndDialogsTest {
    /**
     * Ordered log of outward requests such as "unlock <id>", "rateMe", "consent", "start
     * <package>" and "open <uri>". The assertions match these exact formats.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The answer isInstalled gives for every package. It stays false until a test sets it, so a
     * cross-promo tap opens the store page first.
     */
    private boolean installed;
    private HeadlessGame run;

    /**
     * Records instead of acting. unlockAchievement logs only the second id, and startPackage
     * always reports success.
     */
    private final DesktopActivityRequestHandler handler = new DesktopActivityRequestHandler() {
        @Override public void unlockAchievement(String gsId, String gcId) { calls.add("unlock " + gcId); }
        @Override public void rateMe() { calls.add("rateMe"); }
        @Override public void launchConsentDialog() { calls.add("consent"); }
        @Override public boolean isInstalled(String packageName) { return installed; }
        @Override public boolean startPackage(String packageName) { calls.add("start " + packageName); return true; }
    };

    @Before
    public void setUp() {
        // Gdx.net is assigned after this construction, so the proxy replaces any Net the game set
        // up.
        run = new HeadlessGame(handler);
        // no request leaves the machine: links are recorded, every HTTP request is answered at once
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, m, args) -> {
            // Methods are matched by name only. openURI reports success without opening anything.
            if (m.getName().equals("openURI")) {
                calls.add("open " + args[0]);
                return true;
            }
            if (m.getName().equals("sendHttpRequest")) {
                ((Net.HttpResponseListener) args[1]).handleHttpResponse(null);
            }
            // Every other method returns null, including sendHttpRequest once its listener has
            // been called.
            return null;
        });
    }

    @After
    public void tearDown() {
        // Each test gets its own game, so it must be disposed before the next one is built.
        run.dispose();
    }

    private GameScreen screen() {
        return run.game.mGameScreen;
    }

    private Stage stage() {
        return HeadlessGame.get(screen(), "mStage");
    }

    private static TextButton button(Stage stage, String text) {
        // Returns the first button whose text matches exactly. Untouchable buttons with the same
        // text are skipped.
        return HeadlessGame.find(stage.getRoot(), TextButton.class, b -> b.getText().toString().equals(text) && b.isTouchable());
    }

    /** A real tap at the actor's centre, through the game's input processor. */
    private void tap(Actor actor) {
        run.press(actor);
        // 30 frames at 60 fps is 0.5 s, enough for the tap's reaction to settle.
        run.frames(30);
    }

    /**
     * Holds the pen down from the start marker and steers it sideways (the track is a vertical band)
     * under the next star or fruit, until the condition holds or maxSeconds have passed.
     */
    private void play(Predicate<GameScreen> until, float maxSeconds) {
        // Start point: the marker's virtual position (277, 1070) plus (100, 150), converted to
        // screen pixels.
        int x = HeadlessGame.px(277 + 100), y = HeadlessGame.px(1070 + 150);
        run.input().touchDown(x, y, 0, 0);
        // The condition is checked before each frame. For example, maxSeconds 40 allows at most
        // 2400 frames.
        for (int frame = 0; frame < maxSeconds * 60 && !until.test(screen()); frame++) {
            Sprite[] pickups = HeadlessGame.get(screen(), "mPowerup");
            int[] inUse = HeadlessGame.get(screen(), "mPowerupInUse");
            float size = HeadlessGame.get(screen(), "mPowerupWidth");
            float nearest = Float.MAX_VALUE;
            // Only the first 10 pickup slots are considered.
            for (int i = 0; i < 10; i++) {
                // The sprite's y-up position is turned into screen y. A positive value means the
                // pickup is still above the pen on screen, so the closest one still in use (inUse
                // >= 0) sets x. When none qualifies, x stays as it was.
                float below = y - (HeadlessGame.HEIGHT - pickups[i].getY() - 2 * size);
                if (inUse[i] >= 0 && below > 0 && below < nearest) {
                    nearest = below;
                    x = Math.round(pickups[i].getX() + size / 2);
                }
            }
            // The drag is sent every frame, even when x is unchanged.
            run.input().touchDragged(x, y, 0);
            run.frames(1);
        }
    }

    /** Leaves the track, lets the save-me offer run out and waits for the game-over panel. */
    private void crash() {
        int y = HeadlessGame.px(1070 + 150);
        // x = 2 lies off the band, so the pen leaves the track.
        run.input().touchDragged(2, y, 0);
        run.frames(10);
        run.input().touchUp(2, y, 0, 0);
        // Five seconds let the save-me offer lapse before game over is checked.
        run.seconds(5);
        assertTrue(HeadlessGame.<Boolean>get(screen(), "mGameOver"));
    }

    @Test
    public void anAchievementCrossedInARunShowsItsBarIsStoredAndReported() {
        // one short of the first lifetime threshold for stars and every fruit
        for (int type = 0; type < 5; type++) {
            // Keys collected_0 to collected_4, one for stars and one for each fruit.
            Gdx.app.getPreferences("ACHIEVEMENTS").putInteger("collected_" + type, 499);
        }
        // Flushed before start so the game reads the counts when it loads.
        Gdx.app.getPreferences("ACHIEVEMENTS").flush();
        run.start();
        // Plays until the handler records anything, for at most 40 s.
        play(s -> !calls.isEmpty(), 40);

        // Exactly one unlock, so a single pickup crossed a single threshold.
        assertEquals(1, calls.size());
        Object checker = HeadlessGame.get(screen(), "mAchievementsChecker");
        com.lorriro.scribbler.Achievement[] all = HeadlessGame.get(checker, "mAchievements");
        int index = -1;
        for (int i = 0; i < all.length; i++) {
            // Maps the reported id back to an achievement index by name. The last match wins.
            if (calls.get(0).equals("unlock " + all[i].getName())) index = i;
        }
        // The failure message shows the recorded call.
        assertTrue(calls.get(0), index >= 11 && index <= 23);
        run.frames(30);
        assertTrue(all[index].isVisible());

        crash();
        // Checked after the run has ended.
        assertTrue(Gdx.app.getPreferences("ACHIEVEMENTS").getBoolean("achieved_" + index));
    }

    @Test
    public void theMoreGamesButtonOpensTheDialogWithItsEntries() {
        run.start();
        tap(HeadlessGame.<Actor>get(screen(), "mMoreGamesButton"));

        com.lorriro.scribbler.screens.widgets.MoreGamesDialog dialog = HeadlessGame.get(screen(), "moreGamesDialog");
        assertTrue(dialog.isActive());
        StringBuilder titles = new StringBuilder();
        // The predicate never matches, so the search walks every Label and appends each text
        // followed by "|".
        HeadlessGame.find(dialog, Label.class, l -> {
            titles.append(l.getText()).append('|');
            return false;
        });
        // The titles must appear in the order Game 4, Game 3, Game 1, Game 2. Other text may lie
        // between them.
        assertTrue(titles.toString(), titles.toString().matches(".*Game 4\\|.*Game 3\\|.*Game 1\\|.*Game 2\\|.*"));
        assertTrue(Gdx.app.getPreferences("SETTINGS").getBoolean("seenMoreGames0"));
    }

    @Test
    public void theThemeChooserAndMoreGamesReopenedWhileFadingOutStayShown() {
        run.start();
        // Each pair is the field of the button that opens a panel and the field of that panel.
        for (String[] names : new String[][] {{"mLevelsButton", "mThemeChooser"}, {"mMoreGamesButton", "moreGamesDialog"}}) {
            Actor button = HeadlessGame.get(screen(), names[0]);
            tap(button);
            // The back key closes the panel and starts its fade-out.
            run.key(Input.Keys.BACKSPACE);
            run.press(button); // before the 0.25 s fade-out ends
            run.seconds(1);
            Actor dialog = HeadlessGame.get(screen(), names[1]);
            assertTrue(names[1], HeadlessGame.<Boolean>get(dialog, "mActive"));
            // Alpha returns to exactly 1, fully opaque, after a second.
            assertEquals(1, dialog.getColor().a, 0);
            // Closed again so the next pair starts with no panel open.
            run.key(Input.Keys.BACKSPACE);
            run.seconds(1);
        }
    }

    @Test
    public void theCrossPromoAdPlaysAtGameOverAndATapOpensTheAppOrItsStorePage() {
        run.start();
        // Two seconds of steering without a stop condition, then a crash.
        play(s -> false, 2);
        crash();

        com.lorriro.scribbler.crosspromo.CrossPromoAd ad = HeadlessGame.find(stage().getRoot(), com.lorriro.scribbler.crosspromo.CrossPromoAd.class, a -> true);
        assertTrue(ad.isVisible());
        Actor gif = HeadlessGame.find(ad, com.lorriro.scribbler.crosspromo.AnimatedImage.class, a -> true);
        float time = HeadlessGame.get(gif, "stateTime");
        run.frames(30);
        // 30 frames add 30 × 1/60 = 0.5 s to the animation time, within 0.01.
        assertEquals(time + 0.5f, HeadlessGame.<Float>get(gif, "stateTime"), 0.01f);

        tap(ad);
        // With the app not installed, the first tap opens the store URI with its referrer.
        assertEquals("open market://details?id=com.example.moregames&referrer=utm_source%3Dscribbleracer2"
                + "%26utm_medium%3Dcrosspromogif%26utm_campaign%3Dcrosspromo%26utm_content=placeholder", calls.get(0));
        installed = true;
        tap(ad);
        // Once installed, the same tap starts the package. Two calls in all means each tap made
        // exactly one request.
        assertEquals("start com.example.moregames", calls.get(1));
        assertEquals(2, calls.size());
    }

    @Test
    public void theCreditsTileOpensTheConsentDialogAndMoreGames() {
        run.start();
        // The levels button opens the theme chooser, where the credits tile lives.
        tap(HeadlessGame.<Actor>get(screen(), "mLevelsButton"));
        Group credits = HeadlessGame.find(stage().getRoot(), com.lorriro.scribbler.screens.widgets.CreditsThemeChooserButton.class, c -> true);
        tap(credits); // an off-centre tile scrolls to the centre
        // Waits for the scroll to the centre to finish before tapping inside the tile.
        run.seconds(1);

        tap(HeadlessGame.<Actor>get(credits, "mConsentButton"));
        assertEquals("[consent]", calls.toString());

        // The first TextButton inside the credits tile opens More Games.
        tap(HeadlessGame.find(credits, TextButton.class, b -> true));
        assertTrue(HeadlessGame.<com.lorriro.scribbler.screens.widgets.MoreGamesDialog>get(screen(), "moreGamesDialog").isActive());
    }

    @Test
    public void storedNewsShowsItsDialogAtTheNextResetWithTheDownloadedImage() throws Exception {
        // the image comes from a server on this machine's loopback address
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 300×200 PNG held in memory. Its width is checked once it is loaded.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which the image URL reads back from
        // getAddress().
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news.png", exchange -> {
            // The exact body length is declared before the bytes are written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // Flushed before start so the news is found at startup. The image URL points at the
            // local server's port.
            Gdx.app.getPreferences("NEWS").putBoolean("newsAvailable", true).putString("newsTitle", "Big news")
                    .putString("newsMessage", "A new theme").putString("newsButtonText", "Look")
                    .putString("newsButtonUrl", "https://news.example/look")
                    .putString("newsImageUrl", "http://localhost:" + server.getAddress().getPort() + "/news.png").flush();
            run.start();

            // The news widget holds its SimpleDialog in the field "dialog".
            com.lorriro.scribbler.screens.widgets.SimpleDialog dialog = HeadlessGame.get(HeadlessGame.get(screen(), "pushedNewsDialog"), "dialog");
            assertTrue(dialog.isActive());
            assertNotNull(HeadlessGame.find(dialog, Label.class, l -> l.getText().toString().equals("Big news")));
            com.badlogic.gdx.scenes.scene2d.ui.Image image = HeadlessGame.get(dialog, "image");
            // Gives the download up to 300 frames, sleeping 5 ms between them.
            for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
                run.frames(1);
                Thread.sleep(5);
            }
            // Minimum width 300 matches the served image, so the downloaded picture is in place.
            assertEquals(300, image.getDrawable().getMinWidth(), 0);
            // The stored news is cleared once it has been shown.
            assertFalse(Gdx.app.getPreferences("NEWS").getBoolean("newsAvailable"));

            // The button carries newsButtonText, and its URL goes through openURI.
            tap(button(stage(), "Look"));
            assertEquals("[open https://news.example/look]", calls.toString());
        } finally {
            // The server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void afterARunAboveTheThresholdOnTheThirdDayRateMeAsksAndYesRates() {
        // Three accumulated days, last counted now.
        Gdx.app.getPreferences("RATEME").putInteger("accumDays", 3).putLong("lastTime", System.currentTimeMillis()).flush();
        Gdx.app.getPreferences("HIGHSCORE").putInteger("classic_normal", 10000000).flush(); // not a new best
        Gdx.app.getPreferences("GIFTS").putInteger("resetYear", 9999).putInteger("gadget", -1) // today's gift is given
                .putInteger("level", -1).putInteger("crosspromo", -1).flush();
        run.start();
        // Plays until the score passes 75000, for at most 120 s.
        play(s -> HeadlessGame.<Integer>get(s, "mPoints") > 75000, 120);
        // The run must still be going when the score is reached, so the crash below is what ends
        // it.
        assertFalse(HeadlessGame.<Boolean>get(screen(), "mGameOver"));
        crash();

        com.lorriro.scribbler.screens.widgets.SimpleDialog dialog = HeadlessGame.get(run.game.getRateMeManager(), "mDialog");
        assertTrue(dialog.isActive());
        // The day count resets when the dialog asks.
        assertEquals(0, Gdx.app.getPreferences("RATEME").getInteger("accumDays"));
        // Drops earlier calls, such as achievement unlocks from the run, so only the button's
        // request is compared.
        calls.clear();
        tap(button(stage(), "Rate now"));
        assertEquals("[rateMe]", calls.toString());
        // After "Rate now" the dialog is marked never to ask again.
        assertTrue(Gdx.app.getPreferences("RATEME").getBoolean("neverAgain"));
    }

    @Test
    public void theMainMenusHelpButtonOpensTheHelpScreenWithItsTexts() {
        run.start();
        run.game.getScreenManager().showScreen(run.game.mMainMenuScreen, false); // no route in the game leads here
        // Polls up to 300 frames for the screen change, calling loadingPause each frame.
        for (int i = 0; i < 300 && run.current() != run.game.mMainMenuScreen; i++) {
            run.frames(1);
            run.loadingPause();
        }
        run.seconds(2);
        tap(HeadlessGame.<Actor>get(run.game.mMainMenuScreen, "mHelpButton"));
        for (int i = 0; i < 300 && run.current() != run.game.mHelpMenuScreen; i++) {
            run.frames(1);
            run.loadingPause();
        }
        assertSame(run.game.mHelpMenuScreen, run.game.getScreen());
        Stage help = HeadlessGame.get(run.game.mHelpMenuScreen, "mStage");
        // The expected text comes from the languages manager, so it follows whatever language is
        // loaded.
        String rules = run.game.getLanguagesManager().getString("txt_rules");
        assertNotNull(HeadlessGame.find(help.getRoot(), Label.class, l -> l.getText().toString().equals(rules)));
    }
}
