/*
 * Runs the game on the headless desktop backend and drives the game screen's difficulty, sound and
 * music buttons, the save-me offer, the game-over panel and the back key by pressing actors and
 * sending touches. The desktop request handler is subclassed only to record submitScore. Each test
 * calls game() and then start(), which fills gs, and tearDown disposes the game unless a test has
 * already done so. Widgets are found on the stage by type and, for buttons and labels, by their
 * localized text.
 */
package com.lorriro.scribbler.screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.HeadlessGame;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.screens.widgets.ExitDialog;
import com.lorriro.scribbler.screens.widgets.GadgetsButton;
import com.lorriro.scribbler.screens.widgets.NeedMoreCoinsDialog;
import com.lorriro.scribbler.screens.widgets.SaveMeCoinsButton;
import com.lorriro.scribbler.screens.widgets.SaveMeDialog;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;
import com.lorriro.scribbler.screens.transition.TransitionScreen;

import org.junit.After;
import org.junit.Test;

import java.text.DecimalFormat;

/** The game screen's own controls, the save-me and game-over panels, from the desktop start. */
public class GameScreenJobsTest {
    private HeadlessGame g;
    private GameScreen gs;
    /**
     * Holds the last submitScore call as "gsId count gcId".
     */
    private String submitted;

    private HeadlessGame game() {
        return g = new HeadlessGame(new DesktopActivityRequestHandler() {
            @Override public void submitScore(String gsId, long count, String gcId) {
                submitted = gsId + " " + count + " " + gcId;
            }
        });
    }

    private void start() {
        g.start();
        gs = g.game.mGameScreen;
    }

    @After
    public void tearDown() {
        // A test that disposes the game itself sets g to null, so it is not disposed twice.
        if (g != null) g.dispose();
    }

    @Test
    public void difficultyStoresTheModeAndSetsStartSpeedAndScoreKey() {
        game();
        start();
        g.press(button("easy"));
        assertEquals(GameScreen.MODE_EASY, settings().getInteger("difficultymode", -1));
        float easy = this.<Float>field("mStartSpeedFactor");
        g.press(button("hard"));
        assertEquals(GameScreen.MODE_HARD, settings().getInteger("difficultymode", -1));
        // Hard starts 10/3 times as fast as easy: an easy factor of 0.3 gives 1.0.
        assertEquals(10 / 3f * easy, this.<Float>field("mStartSpeedFactor"), 1e-4f);
        assertEquals("leaderboard_classic_hard", gs.getCurrentGPLeaderboardId());
    }

    @Test
    public void crashOffersSaveMeAndCoinsResumeAtTheMarker() {
        game();
        start();
        Shop.getInstance().addCoins(150);
        run();
        crash();
        SaveMeDialog saveMe = find(SaveMeDialog.class, null);
        assertTrue(saveMe.isActive());

        g.press(find(SaveMeCoinsButton.class, null));
        // The 150 coins become 50, so this first save cost 100.
        assertEquals(50, Shop.getInstance().getCoins());
        assertEquals(2, gs.mSaveMeCounter);
        g.seconds(1);
        int points = this.<Integer>field("mPoints");
        // The run resumes only after the resume marker is touched, so mPoints grows only after
        // this touch.
        touchResumeMarker();
        g.seconds(1);
        assertFalse(gs.getGameOver());
        assertTrue(this.<Integer>field("mPoints") > points);
    }

    @Test
    public void saveMeEndsTheRunWhenShortOfCoinsSkippedTimedOutOrUsedUp() {
        game();
        start();
        run();
        crash();
        // With no coins added the coins button opens the need-more-coins dialog instead of saving.
        g.press(find(SaveMeCoinsButton.class, null));
        assertTrue(find(NeedMoreCoinsDialog.class, null).isActive());
        g.key(Input.Keys.BACKSPACE); // closes the coins dialog, the save-me offer stays
        g.seconds(0.5f);
        assertFalse(find(NeedMoreCoinsDialog.class, null).isActive());
        assertTrue(find(SaveMeDialog.class, null).isActive());
        g.press(button("skip"));
        assertTrue(gs.getGameOver());
        assertFalse(find(SaveMeDialog.class, null).isActive());

        playAgain();
        run();
        crash();
        assertTrue(find(SaveMeDialog.class, null).isActive());
        // Left alone for 3.5 s, the offer runs out and ends the run.
        g.seconds(3.5f);
        assertTrue(gs.getGameOver());

        Shop.getInstance().addCoins(1500);
        playAgain();
        run();
        // Each pass crashes, buys a save, waits and resumes on the marker. After five saves the
        // 1500 coins are down to 0, and the sixth crash ends the run with no offer.
        for (int save = 1; save <= 5; save++) {
            crash();
            g.press(find(SaveMeCoinsButton.class, null));
            g.seconds(1);
            touchResumeMarker();
            g.seconds(1);
        }
        assertEquals(0, Shop.getInstance().getCoins());
        crash();
        assertTrue(gs.getGameOver());
        assertFalse(find(SaveMeDialog.class, null).isActive());
    }

    @Test
    public void gameOverShowsAndStoresTheBestBanksDoubledCoinsAndSubmits() {
        game();
        // The mode is stored before start(), so the run counts as hard and its best goes under
        // "classic_hard".
        Gdx.app.getPreferences("SETTINGS").putInteger("difficultymode", GameScreen.MODE_HARD).flush();
        start();
        Shop.getInstance().buyCoinDoubleMachine();
        run();
        gs.addCoins(3);
        crash();
        g.press(button("skip"));

        int points = Gdx.app.getPreferences("HIGHSCORE").getInteger("classic_hard", 0);
        assertTrue(points > 0);
        assertEquals("leaderboard_classic_hard " + points + " classic_hard", submitted);
        // With the coin doubler, the 3 coins picked up are banked as 6.
        assertEquals(6, Shop.getInstance().getCoins());
        // DecimalFormat uses the default locale's grouping, so a score of 1234 reads "1,234" in an
        // English locale.
        String score = new DecimalFormat().format(points);
        assertNotNull(label(score));
        assertNotNull(label(g.game.getLanguagesManager().getString("personalbest") + score));

        playAgain();
        assertFalse(gs.getGameOver());
        assertEquals(0, (int) this.<Integer>field("mPoints"));
        run();
        assertTrue(this.<Integer>field("mPoints") > 0);
    }

    @Test
    public void soundAndMusicButtonsStoreTheSettingAndSilenceOrRestore() {
        game();
        start();
        g.press(this.<Actor>field("mSoundButton"));
        g.press(this.<Actor>field("mMusicButton"));
        assertFalse(settings().getBoolean("soundenabled", true));
        assertFalse(settings().getBoolean("musicenabled", true));
        assertFalse(g.game.getSoundManager().isSoundEnabled());
        assertFalse(g.game.getMusicManager().isMusicEnabled());

        g.press(this.<Actor>field("mSoundButton"));
        g.press(this.<Actor>field("mMusicButton"));
        assertTrue(settings().getBoolean("soundenabled", false));
        assertTrue(settings().getBoolean("musicenabled", false));
        assertTrue(g.game.getSoundManager().isSoundEnabled());
        assertTrue(g.game.getMusicManager().isMusicEnabled());
    }

    @Test
    public void backClosesTheDialogOpensTheExitDialogAndLeavesTheShop() throws InterruptedException {
        game();
        start();
        // The dialog is the third ancestor of its "play on" button.
        SimpleDialog exit = (SimpleDialog) button("exit_dialog_playon").getParent().getParent().getParent();
        // BACKSPACE acts as the back key in these tests; a second press closes the dialog, and 0.5
        // s lets it finish hiding.
        g.key(Input.Keys.BACKSPACE);
        assertTrue(exit.isActive());
        g.key(Input.Keys.BACKSPACE);
        g.seconds(0.5f);
        assertFalse(exit.isActive());

        g.key(Input.Keys.BACKSPACE);
        g.press(button("exit_dialog_playon"));
        g.seconds(0.5f);
        assertFalse(exit.isActive());

        g.press(find(GadgetsButton.class, null));
        assertSame(g.game.mGadgetsMenuScreen, shown());
        g.key(Input.Keys.BACKSPACE);
        assertSame(gs, shown());

        // Back during a run, past its first 4 s: the exit dialog is drawn, and Exit works once the pen is lifted
        boolean[] drawn = {false};
        g.stage().addActor(new Actor() {
            @Override public void draw(Batch batch, float parentAlpha) { drawn[0] = true; }
        });
        run();
        g.seconds(5);
        drawn[0] = false;
        g.frames(2);
        // Two frames after five seconds of the run draw nothing on the stage; the back key makes
        // it draw again along with the exit dialog.
        assertFalse(drawn[0]);
        g.key(Input.Keys.BACKSPACE);
        assertTrue(this.<ExitDialog>field("exitDialog").isActive() && drawn[0]);
        // The pen is lifted first, because Exit only works once the pen is up.
        g.input().touchUp(225, 697, 0, 0);
        g.press(button("exit_dialog_exit"));
        assertNull(g.game.getScreen());
        g.dispose(); // what the backend does once the app has exited: the sound and music workers end
        // The sound and music managers are threads; each gets up to 2 s to end after dispose.
        g.game.getSoundManager().join(2000);
        g.game.getMusicManager().join(2000);
        assertFalse(g.game.getSoundManager().isAlive() || g.game.getMusicManager().isAlive());
        // Cleared so that tearDown does not dispose the game again.
        g = null;
    }

    /** Renders until the transition has ended (the screens load their assets on the AssetManager's thread). */
    private Object shown() {
        // At most 3000 frames, with loadingPause after each, then one more second so the new
        // screen settles.
        for (int i = 0; i < 3000 && g.game.getScreen() instanceof TransitionScreen; i++) {
            g.frames(1);
            g.loadingPause();
        }
        g.seconds(1);
        return g.game.getScreen();
    }

    /** Waits for the game-over panel to slide in, then presses "play again". */
    private void playAgain() {
        g.seconds(1);
        g.press(button("playagain"));
    }

    /** Touches the start marker and holds the pen there for a second: the run starts. */
    private void run() {
        // Touches the start marker at (225, 697) and holds it for one second.
        g.input().touchDown(225, 697, 0, 0);
        g.seconds(1);
    }

    /** Touches the middle of the resume marker (the start mask, 246 x 349 virtual units). */
    private void touchResumeMarker() {
        // Half of 246 is 123 and half of 349 rounds down to 174; px turns the virtual units into
        // screen pixels.
        g.input().touchDown(HeadlessGame.px(this.<Float>field("mStartAreaOffsetX") + 123), HeadlessGame.px(this.<Float>field("mStartAreaOffsetY") + 174), 0, 0);
    }

    /** Drags the pen sideways off the track. */
    private void crash() {
        // x goes 225, 205 and so on down to 5, twelve drags one frame apart, and five more frames
        // let the crash register.
        for (int x = 225; x > 0; x -= 20) {
            g.input().touchDragged(x, 697, 0);
            g.frames(1);
        }
        g.frames(5);
    }

    private Preferences settings() {
        return Gdx.app.getPreferences("SETTINGS");
    }

    private <T> T field(String name) {
        return HeadlessGame.get(gs, name);
    }

    private TextButton button(String key) {
        return find(TextButton.class, g.game.getLanguagesManager().getString(key));
    }

    private Label label(String text) {
        return find(Label.class, text);
    }

    private <T extends Actor> T find(Class<T> type, String text) {
        // A null text matches any actor of the type; the first match on the stage is returned.
        return HeadlessGame.find(g.stage().getRoot(), type, a -> text == null || text.equals(text(a)));
    }

    private static String text(Actor a) {
        // Only TextButton and Label have text here; any other actor gives null and so only matches
        // a null text.
        if (a instanceof TextButton) return ((TextButton) a).getText().toString();
        if (a instanceof Label) return ((Label) a).getText().toString();
        return null;
    }
}
