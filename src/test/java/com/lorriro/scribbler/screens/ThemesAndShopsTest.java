/*
 * Drives the headless game through its own menus and game screen, as a player would, and checks
 * the results in preferences, in the Shop singleton and in private screen fields read through
 * HeadlessGame.get. Each test builds its game with game(), which records every product key sent to
 * buy in bought, so store requests can be asserted without any store. Tests that need coins, a
 * gadget or a theme write the SHOP or SETTINGS preferences between game() and start(), so the
 * values are in place when the game starts. Buttons are found by label text and tapped through the
 * input processor, and until steps frames while screens change.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.HeadlessGame;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.screens.widgets.CoinPackWidget;
import com.lorriro.scribbler.screens.widgets.GadgetWidget;
import com.lorriro.scribbler.screens.widgets.NeedMoreCoinsDialog;
import com.lorriro.scribbler.screens.widgets.SaveMeDialog;
import com.lorriro.scribbler.themes.SuperCircleTheme;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** Theme chooser, the themes' own rules, gadget shop, coin shop and daily gift, from the desktop start. */
public class ThemesAndShopsTest {
    /**
     * Product keys the game asked the store for, in call order; JUnit 4 makes a new instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> bought = new ArrayList<>();
    /**
     * Every test must assign this before tearDown runs, because tearDown disposes it without a
     * null check.
     */
    private HeadlessGame g;

    /**
     * Returns a game that is not started yet, so a caller can write preferences before calling
     * start().
     */
    private HeadlessGame game() {
        return new HeadlessGame(new DesktopActivityRequestHandler() {
            @Override public void buy(String key) { bought.add(key); }
        });
    }

    @After
    public void tearDown() {
        g.dispose();
    }

    @Test
    public void themeChooserSwitchesThemeAndOffersThePack() {
        g = game().start();
        press("Levels");
        press("Theme pack"); // off centre: scrolls to it
        g.seconds(1);
        // The first tap only centred the pack item, so no purchase may have been requested yet.
        assertTrue(bought.isEmpty());
        press("Theme pack");
        assertEquals(List.of("themepack0"), bought);
        // Same two-step pattern: the first tap centres Super Circle and the second, a second
        // later, picks it.
        press("Super Circle");
        g.seconds(1);
        press("Super Circle");
        until(() -> g.game.getScreen() == g.game.mGameScreen);
        // The pick is persisted as "04" in SETTINGS and applied to the running screen and its
        // theme object.
        assertEquals("04", Gdx.app.getPreferences("SETTINGS").getString("themeId"));
        assertEquals("04", g.game.mGameScreen.getThemeId());
        assertTrue(g.game.mGameScreen.getTheme() instanceof SuperCircleTheme);
        // reopened on Super Circle, the chooser centres it, so a tap at the centre only closes it
        press("Levels");
        // The centre tap lands on the already-centred Super Circle, so it must not add a second
        // pack request.
        g.tap(HeadlessGame.WIDTH / 2f, HeadlessGame.HEIGHT / 2f);
        assertEquals(List.of("themepack0"), bought);
    }

    @Test
    public void spaceJungleAndSuperCircleObstaclesEndTheRun() {
        for (String theme : new String[] {"01", "02", "04"}) {
            // A new game for each theme; the previous loop's game is disposed here and the last
            // one by tearDown.
            if (g != null) g.dispose();
            g = game();
            Gdx.app.getPreferences("SHOP").putBoolean("THEMEPACK_0", true).flush();
            Gdx.app.getPreferences("SETTINGS").putString("themeId", theme).flush();
            g.start();
            GameScreen screen = g.game.mGameScreen;
            assertEquals(theme, screen.getThemeId());
            g.drawFromStart(1);
            SaveMeDialog crashed = HeadlessGame.get(screen, "mSaveMeDialog");
            // No crash yet, so a crash seen later comes from the dragged-to obstacle.
            assertFalse(crashed.isActive());
            // on the track band, onto a point only the theme's obstacle takes off the track
            for (int i = 0; i < 3600 && !crashed.isActive(); i++) { // obstacles are placed at random
                float[] target = obstacleOnTrack(screen);
                // With no target this frame the pen stays put while the canvases scroll new
                // obstacles into view.
                if (target != null) g.input().touchDragged((int) target[0], (int) target[1], 0);
                g.frames(1);
            }
            // The theme id is the failure message, so a failure names the theme.
            assertTrue(theme, crashed.isActive());
        }
    }

    @Test
    public void gadgetShopBuysEquipsSwapsAndAsksForCoins() {
        g = game();
        Gdx.app.getPreferences("SHOP").putInteger("COINS", 1000).flush();
        g.start();
        Shop shop = Shop.getInstance();
        press("Gadgets");
        until(() -> g.game.getScreen() == g.game.mGadgetsMenuScreen);
        press(gadget(Shop.OFFROAD), "Buy");
        press(gadget(Shop.STAR_PROTECTOR), "Buy");
        // Each buy takes its price from the 1000 seeded coins, and the first two gadgets fill
        // slots 0 and 1 in buying order.
        assertEquals(1000 - Shop.OFFROAD_COSTS - Shop.STAR_PROTECTOR_COSTS, shop.getCoins());
        assertEquals(Shop.OFFROAD, shop.getGadgetInSlot(0));
        assertEquals(Shop.STAR_PROTECTOR, shop.getGadgetInSlot(1));
        // both slots full: the bought ananas waits for a slot, the tapped one gives it up
        press(gadget(Shop.ANANAS), "Buy");
        assertTrue(shop.isGadgetBought(Shop.ANANAS));
        assertEquals(Shop.OFFROAD, shop.getGadgetInSlot(0));
        // While the bought ananas waits for a slot, tapping slot 0 equips it there and unequips
        // offroad, which stays bought.
        g.press(HeadlessGame.<Table[]>get(g.game.mGadgetsMenuScreen, "mSlots")[0]);
        assertEquals(Shop.ANANAS, shop.getGadgetInSlot(0));
        assertFalse(shop.isGadgetEquiped(Shop.OFFROAD));
        press(gadget(Shop.STAR_PROTECTOR), "Unequip");
        assertEquals(Shop.EMPTY, shop.getGadgetInSlot(1));
        // Unequipping the star protector freed slot 1, so offroad goes there, not back into slot
        // 0.
        press(gadget(Shop.OFFROAD), "Equip");
        assertEquals(Shop.OFFROAD, shop.getGadgetInSlot(1));
        // 570 coins left, the magnet costs 700
        NeedMoreCoinsDialog needCoins = HeadlessGame.get(g.game.mGadgetsMenuScreen, "mNeedMoreCoinsDialog");
        assertFalse(needCoins.isActive());
        press(gadget(Shop.MAGNET), "Buy");
        assertTrue(needCoins.isActive());
        assertFalse(shop.isGadgetBought(Shop.MAGNET));
        // Asking for coins leaves the balance exactly where it was after the ananas.
        assertEquals(1000 - Shop.OFFROAD_COSTS - Shop.STAR_PROTECTOR_COSTS - Shop.ANANAS_COSTS, shop.getCoins());
    }

    @Test
    public void coinShopListsThePacksAndSendsPurchasesToTheStore() {
        g = game().start();
        press("Gadgets");
        until(() -> g.game.getScreen() == g.game.mGadgetsMenuScreen);
        press("Get coins");
        until(() -> g.game.getScreen() == g.game.mCoinsMenuScreen);
        List<String> texts = new ArrayList<>();
        // Collects every label in the stage tree, hidden ones included, since all does not check
        // visibility.
        for (Actor a : all(g.stage().getRoot(), new ArrayList<>())) {
            if (a instanceof Label) texts.add(((Label) a).getText().toString());
        }
        // The collected texts are the failure message, showing what was found.
        assertTrue(texts.toString(), texts.containsAll(List.of("Coin booster", "$0.99", "Super coins", "$2.99",
                "Mega coins", "$4.99", "Ultimate coins", "$14.99")));
        // Searching only inside the Super coins widget picks its Buy button, not the Buy of
        // another pack.
        press(packWith("Super coins"), "Buy");
        assertEquals(List.of("coin_super_v2"), bought);
        g.seconds(1);
        // Coins still 0 a second later: the recorded request alone credits nothing.
        assertEquals(0, Shop.getInstance().getCoins());
    }

    @Test
    public void equippedOffroadCarriesTheRunOffTrackOnceAndIsUsedUp() {
        g = game();
        // Seeds offroad as bought and equipped in slot 0 through the raw preference keys.
        Gdx.app.getPreferences("SHOP").putBoolean("GADGET_BOUGHT_" + Shop.OFFROAD, true).putInteger("SLOT_0", Shop.OFFROAD).flush();
        g.start();
        g.drawFromStart(1);
        SaveMeDialog crashed = HeadlessGame.get(g.game.mGameScreen, "mSaveMeDialog");
        // HeadlessGame.px converts both values; x of 20 is near the left edge, off the track.
        int offTrack = HeadlessGame.px(20), y = HeadlessGame.px(1070 + 150);
        for (int i = 0; i < 30; i++) { // half a second off the track
            g.input().touchDragged(offTrack, y, 0);
            g.frames(1);
        }
        // Half a second off the track is covered by offroad, so no crash yet.
        assertFalse(crashed.isActive());
        g.seconds(1); // the one-second budget is spent
        // Another second exceeds the one-second budget, so the run crashes.
        assertTrue(crashed.isActive());
        g.input().touchUp(offTrack, y, 0, 0);
        press("Skip");
        assertTrue(g.game.mGameScreen.getGameOver());
        // Offroad is used up: no longer bought and its slot is empty.
        assertFalse(Shop.getInstance().isGadgetBought(Shop.OFFROAD));
        assertEquals(Shop.EMPTY, Shop.getInstance().getGadgetInSlot(0));
    }

    @Test
    public void aCollectedGiftIsChosenAtGameOver() {
        g = game();
        Gdx.app.getPreferences("SETTINGS").putInteger("difficultymode", GameScreen.MODE_HARD).flush();
        g.start();
        GameScreen screen = g.game.mGameScreen;
        g.drawFromStart(1);
        // a gift tries a random place on each recycled canvas and lands on the track about once in three tries
        for (int i = 0; i < 3 * 60 * 60 && HeadlessGame.<Integer>get(screen, "mGiftActive") == -1; i++) {
            g.frames(1);
        }
        assertNotEquals("no gift came", -1, (int) HeadlessGame.<Integer>get(screen, "mGiftActive"));
        // The gift came only after the run passed 1000 points.
        assertTrue(HeadlessGame.<Integer>get(screen, "mPoints") > 1000);
        // onto the gift
        Sprite gift = HeadlessGame.get(screen, "mGiftSprite");
        int h = HeadlessGame.get(screen, "mHeight");
        for (int i = 0; i < 600 && !HeadlessGame.<Boolean>get(screen, "mGiftCollected"); i++) {
            // Centre of the scaled gift sprite; y is flipped from the sprite's bottom-up
            // coordinate to a top-down screen row.
            float x = gift.getX() + gift.getWidth() * gift.getScaleX() / 2, y = h - gift.getY() - gift.getHeight() * gift.getScaleY() / 2;
            // Drags only while that centre is on screen; the point is scaled from screen units to
            // the input size HeadlessGame.WIDTH by HEIGHT.
            if (y > 0 && y < h) {
                g.input().touchDragged((int) (x * HeadlessGame.WIDTH / screen.getWidth()), (int) (y * HeadlessGame.HEIGHT / h), 0);
            }
            g.frames(1);
        }
        assertTrue(HeadlessGame.<Boolean>get(screen, "mGiftCollected"));
        // x = 0 is off the track, so the run crashes and the save-me dialog offers Skip.
        g.input().touchDragged(0, HeadlessGame.HEIGHT / 2, 0); // off the track: crash
        g.frames(2);
        g.input().touchUp(0, HeadlessGame.HEIGHT / 2, 0, 0);
        press("Skip");
        assertTrue(screen.getGameOver());
        // the first gift is a theme for the day while the pack is unbought
        int level = Shop.getInstance().getGiftManager().getLevel();
        // The gift level after game over must be 1, 2 or 3.
        assertTrue("level " + level, level >= 1 && level <= 3);
        assertNotNull(find(g.stage().getRoot(), "Play it"));
    }

    /**
     * Finds the first coin-pack widget whose subtree has a label equal to title; the
     * AssertionError fails the test with that title.
     */
    private Actor packWith(String title) {
        for (Actor a : all(g.stage().getRoot(), new ArrayList<>())) {
            if (a instanceof CoinPackWidget && all(a, new ArrayList<>()).stream().anyMatch(l -> l instanceof Label && ((Label) l).textEquals(title))) return a;
        }
        throw new AssertionError("no pack " + title);
    }

    /**
     * Finds a gadget widget by its gadget id, not by its text.
     */
    private Actor gadget(int id) {
        for (Actor a : all(g.stage().getRoot(), new ArrayList<>())) {
            if (a instanceof GadgetWidget && ((GadgetWidget) a).getGadgetId() == id) return a;
        }
        throw new AssertionError("no gadget " + id);
    }

    /**
     * Depth-first, root first, visiting hidden and untouchable actors too; into is filled and
     * returned.
     */
    private static List<Actor> all(Actor actor, List<Actor> into) {
        into.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) all(child, into);
        return into;
    }

    /** A screen point where the track mask is white but the theme reports the point off the track, or null. */
    private static float[] obstacleOnTrack(GameScreen screen) {
        float[] offsets = HeadlessGame.get(screen, "mOffsetY");
        Pixmap[] masks = HeadlessGame.get(screen, "mBitmapBGMask");
        int[] tracks = HeadlessGame.get(screen, "mActiveTracks");
        int w = screen.getWidth(), h = HeadlessGame.get(screen, "mHeight");
        // Scans the input surface on a 4-pixel grid, row by row from the top, and returns the
        // first hit.
        for (int sy = 0; sy < HeadlessGame.HEIGHT; sy += 4) {
            for (int sx = 0; sx < HeadlessGame.WIDTH; sx += 4) {
                // Converts the grid point from input pixels to screen units, for example sy * h /
                // HEIGHT for the row.
                float x = sx * w / (float) HeadlessGame.WIDTH, y = sy * h / (float) HeadlessGame.HEIGHT;
                for (int c = 0; c < GameScreen.CANVAS_COUNT; c++) {
                    // Moves the point into canvas c's own coordinates; canvases that do not cover
                    // this row are skipped.
                    float cy = y + offsets[c];
                    if (cy < 0 || cy >= h) continue;
                    // Each canvas is tested against the mask of the track it currently shows.
                    Pixmap mask = masks[tracks[c]];
                    // A white mask pixel marks the track; isPositionOnTrack gets h - cy, a
                    // bottom-up y.
                    if (mask.getPixel((int) (x / w * mask.getWidth()), (int) (cy / h * mask.getHeight())) == Color.rgba8888(Color.WHITE)
                            && !screen.getTheme().isPositionOnTrack(c, x, h - cy, false)) {
                        // the canvas moves on by the last step before the pen is checked
                        return new float[] {sx, sy + HeadlessGame.<float[]>get(screen, "mDeltaY")[c] * HeadlessGame.HEIGHT / h};
                    }
                }
            }
        }
        // No such point this frame; the caller just lets the game run.
        return null;
    }

    private void until(BooleanSupplier condition) {
        // At most 600 frames; loadingPause is called after each one.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            g.frames(1);
            g.loadingPause();
        }
        // Ten more frames run even once the condition holds, and it must still hold afterwards.
        g.frames(10);
        assertTrue(condition.getAsBoolean());
    }

    /** Taps, through the input processor, the centre of the touchable button labelled with text. */
    private void press(String text) {
        press(g.stage().getRoot(), text);
    }

    private void press(Actor within, String text) {
        // Searches only within the given actor, so a duplicated label can be pinned to one widget.
        Actor button = find(within, text);
        assertNotNull(text, button);
        g.press(button);
    }

    private static Actor find(Actor actor, String text) {
        // A hidden or untouchable actor is skipped along with its whole subtree.
        if (!actor.isVisible() || actor.getTouchable() == Touchable.disabled) return null;
        // A matching label with no Button ancestor returns null here, and the caller's loop then
        // keeps searching later siblings.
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
