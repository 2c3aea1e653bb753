package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.HeadlessGame;
import com.lorriro.scribbler.themes.SuperCircleTheme;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** Theme chooser, the themes' own rules, gadget shop, coin shop and daily gift, from the desktop start. */
public class ThemesAndShopsTest {
    private final List<String> bought = new ArrayList<>();
    private final HeadlessGame g = new HeadlessGame(new DesktopActivityRequestHandler() {
        @Override public void buy(String key) { bought.add(key); }
    });

    @After
    public void tearDown() {
        g.dispose();
    }

    @Test
    public void themeChooserSwitchesThemeAndOffersThePack() {
        g.start();
        press("Levels");
        press("Theme pack"); // off centre: scrolls to it
        g.seconds(1);
        assertTrue(bought.isEmpty());
        press("Theme pack");
        assertEquals(List.of("themepack0"), bought);
        press("Super Circle");
        g.seconds(1);
        press("Super Circle");
        until(() -> g.game.getScreen() == g.game.mGameScreen);
        assertEquals("04", Gdx.app.getPreferences("SETTINGS").getString("themeId"));
        assertEquals("04", g.game.mGameScreen.getThemeId());
        assertTrue(g.game.mGameScreen.getTheme() instanceof SuperCircleTheme);
        // reopened on Super Circle, the chooser centres it, so a tap at the centre only closes it
        press("Levels");
        g.tap(HeadlessGame.WIDTH / 2f, HeadlessGame.HEIGHT / 2f);
        assertEquals(List.of("themepack0"), bought);
    }

    private void until(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            g.frames(1);
            g.loadingPause();
        }
        g.frames(10);
        assertTrue(condition.getAsBoolean());
    }

    private Stage stage() {
        for (InputProcessor p : ((InputMultiplexer) g.input()).getProcessors()) {
            if (p instanceof Stage) return (Stage) p;
        }
        throw new AssertionError("no stage");
    }

    /** Taps, through the input processor, the centre of the touchable button labelled with text. */
    private void press(String text) {
        Actor button = find(stage().getRoot(), text);
        assertNotNull(text, button);
        Vector2 p = stage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        g.tap(p.x, p.y);
    }

    private static Actor find(Actor actor, String text) {
        if (!actor.isVisible() || actor.getTouchable() == Touchable.disabled) return null;
        if (actor instanceof Label && ((Label) actor).textEquals(text)) {
            while (actor != null && !(actor instanceof Button)) actor = actor.getParent();
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
