/*
 * Plain JUnit tests that drive the desktop-built game through HeadlessGame, with a fresh run in
 * each test whose preferences folder tearDown deletes. One test stores a theme id before create()
 * and checks that the splash comes first and that the game screen then carries that theme. The
 * other plays a drag from the start marker, lifts the pen, and checks that scoring stops until a
 * drag at the resume marker continues it.
 */
package com.lorriro.scribbler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.lorriro.scribbler.screens.GameScreen;

import org.junit.After;
import org.junit.Test;

/** The desktop start: splash, game screen with the stored theme, and a run played with the mouse. */
public class DesktopStartTest {
    /**
     * Each test assigns this field, so tearDown disposes the run that the test made.
     */
    private HeadlessGame run;

    @After
    public void tearDown() {
        run.dispose();
    }

    @Test
    public void splashGivesWayToTheGameScreenWithTheStoredTheme() {
        run = new HeadlessGame();
        // HeadlessGame's constructor already set Gdx.app to its own headless app, so this write
        // lands in the run's private folder and is in place before create() reads it.
        Gdx.app.getPreferences("SETTINGS").putString("themeId", "04").flush();
        run.game.create();
        run.game.resize(HeadlessGame.WIDTH, HeadlessGame.HEIGHT);
        // Allows up to 300 frames for any screen to be set, pausing 5 ms each frame while assets
        // are still loading.
        for (int i = 0; i < 300 && run.game.getScreen() == null; i++) {
            run.frames(1);
            run.loadingPause();
        }
        assertSame(run.game.mSplashScreen, run.game.getScreen());

        run.start();
        assertSame(run.game.mGameScreen, run.game.getScreen());
        // The stored id "04" shows up in the screen name as game04.
        assertEquals("game04", run.game.mGameScreen.getName());
    }

    @Test
    public void aDragFromTheStartMarkerPlaysUntilLiftedAndResumesAtTheMarker() {
        run = new HeadlessGame().start();
        GameScreen screen = run.game.mGameScreen;
        run.drawFromStart(2);
        // Two seconds of holding means 120 drag frames, which must score more than 100 points.
        int points = HeadlessGame.get(screen, "mPoints");
        assertTrue("scored " + points, points > 100);
        assertTrue(HeadlessGame.<Boolean>get(screen, "mStarted"));

        run.input().touchUp(0, 0, 0, 0);
        run.seconds(1);
        assertTrue(HeadlessGame.<Boolean>get(screen, "mResume"));
        // After the lift, the points may still drift by a tenth at most. For example, 150 points
        // allows 135 to 165.
        assertEquals(points, (int) HeadlessGame.<Integer>get(screen, "mPoints"), points / 10);
        int paused = HeadlessGame.get(screen, "mPoints");
        run.seconds(1);
        assertEquals(paused, (int) HeadlessGame.<Integer>get(screen, "mPoints"));

        // the resume marker
        float rx = HeadlessGame.<Float>get(screen, "mStartAreaOffsetX") + 100;
        float ry = HeadlessGame.<Float>get(screen, "mStartAreaOffsetY") + 150;
        // px scales virtual units to the 450-pixel-wide screen, with both axes using the same
        // factor.
        run.input().touchDown(HeadlessGame.px(rx), HeadlessGame.px(ry), 0, 0);
        // 120 frames, that is two seconds, of holding still at the resume marker.
        for (int i = 0; i < 120; i++) {
            run.input().touchDragged(HeadlessGame.px(rx), HeadlessGame.px(ry), 0);
            run.frames(1);
        }
        assertFalse(HeadlessGame.<Boolean>get(screen, "mResume"));
        assertTrue((int) HeadlessGame.<Integer>get(screen, "mPoints") > paused);
    }
}
