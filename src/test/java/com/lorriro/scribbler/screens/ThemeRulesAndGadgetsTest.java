/*
 * Tests the Underwater and Super Circle theme rules, gadgets worn in a run, and the daily gift.
 * Each scenario builds a headless game, stores theme and difficulty, buys the theme pack, then
 * starts. They steer the held pen by reading the screen's private fields, pickup sprites and the
 * first track mask. game() must run before start(), because start() caches the screen that every
 * helper reads. endRun closes a run the same way in each test and returns its coins, so shop
 * balances and slots can be checked afterwards.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.lorriro.scribbler.HeadlessGame;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.screens.widgets.SaveMeDialog;
import com.lorriro.scribbler.themes.Theme;
import com.lorriro.scribbler.themes.UnderwaterTheme;
import com.lorriro.scribbler.themes.supercircle.MovingCircle;
import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** The Underwater and Super Circle rules, equipped gadgets in a run and the daily gift's coins and gadget, from the desktop start. */
public class ThemeRulesAndGadgetsTest {
    /**
     * Null until game() builds it. tearDown assumes it was set.
     */
    private HeadlessGame g;
    /**
     * Set by start(). penTo, height, onBand and the pickup helpers all read it.
     */
    private GameScreen screen;

    @After
    public void tearDown() {
        g.dispose();
    }

    /** A game on the hard difficulty (the track scrolls fast), with the theme pack bought and the given theme stored. */
    private Shop game(String theme) {
        // Lets one test build several games in a row, as the gift test's loop does, with no
        // earlier game left running.
        if (g != null) g.dispose();
        g = new HeadlessGame();
        // Written after the game is built and before start(), so the stored theme and difficulty
        // apply to the run.
        Gdx.app.getPreferences("SETTINGS").putString("themeId", theme).putInteger("difficultymode", GameScreen.MODE_HARD).flush();
        Shop.getInstance().buyThemePack(0);
        return Shop.getInstance();
    }

    private void start() {
        g.start();
        screen = g.game.mGameScreen;
    }

    @Test
    public void underwaterOxygenRunsWhileScrollingBubblesAddTimeTreasurePaysAndTimeOutEndsTheRun() {
        game("03");
        start();
        UnderwaterTheme theme = (UnderwaterTheme) screen.getTheme();
        // The theme's hint is open at start. The back key below closes it.
        assertTrue(theme.isHintOpen());
        g.key(Input.Keys.BACKSPACE);
        g.seconds(1);
        assertEquals(29f, this.<Float>get(theme, "mTimeLeft"), 0);
        g.drawFromStart(1);
        float left = get(theme, "mTimeLeft"); // a bubble may have been caught on the way
        // Drawing for a second has changed the oxygen time.
        assertNotEquals(29f, left, 0);
        // Lifting the pen pauses. The unchanged time over the next second shows the clock stops
        // while paused.
        g.input().touchUp(0, 0, 0, 0); // pause
        g.seconds(1);
        assertEquals(left, this.<Float>get(theme, "mTimeLeft"), 0);
        // Touches the start area at offset (123, 174). x goes through px, and y is scaled from
        // virtual height to the input height.
        g.input().touchDown(HeadlessGame.px(this.<Float>get(screen, "mStartAreaOffsetX") + 123),
                (int) ((this.<Float>get(screen, "mStartAreaOffsetY") + 174) * HeadlessGame.HEIGHT / GameScreen.VIRTUAL_HEIGHT), 0, 0);
        g.seconds(1);
        assertNotEquals(left, this.<Float>get(theme, "mTimeLeft"), 0);

        SaveMeDialog saveMe = get(screen, "mSaveMeDialog");
        Sprite treasure = get(theme, "mTreasureSprite");
        float[] bubbleX = get(theme, "mBubblePosXWithSin"), bubbleY = get(theme, "mBubblePosY");
        boolean[] bubbles = get(theme, "mBubbleActive");
        float bubbleW = get(theme, "mBubbleWidth"), bubbleH = get(theme, "mBubbleHeight");
        boolean bubbled = false, treasured = false;
        // At most 3600 frames, 60 s at 60 fps, or until the oxygen runs out.
        for (int i = 0; i < 60 * 60 && this.<Float>get(theme, "mTimeLeft") > 0; i++) {
            float time = get(theme, "mTimeLeft");
            int coins = get(screen, "mCoins");
            // Default target: the band's centre, a third of the way up the screen.
            float[] target = {bandX(), height() / 3f};
            // The treasure is chased first, while it is active and not yet caught.
            if (!treasured && this.<Integer>get(theme, "mTreasureActive") != -1) {
                target = new float[] {treasure.getX() + this.<Float>get(theme, "mTreasureWidth") / 2, treasure.getY() + this.<Float>get(theme, "mTreasureHeight") / 2};
            } else if (!bubbled) {
                // Among active bubbles on the band with positive y, the last one found becomes the
                // target.
                for (int b = 0; b < bubbles.length; b++) {
                    if (bubbles[b] && onBand(bubbleX[b] + bubbleW / 2) && bubbleY[b] > 0) target = new float[] {bubbleX[b] + bubbleW / 2, bubbleY[b] + bubbleH / 2};
                }
            }
            // Steers only when the target is within the screen's height.
            if (target[1] > 0 && target[1] < height()) penTo(target[0], target[1]);
            g.frames(1);
            // A bubble counts as caught when the time rises by more than 2.9 s in one frame.
            bubbled |= this.<Float>get(theme, "mTimeLeft") > time + 2.9f;
            // The treasure counts as caught when coins rise by at least 25 in one frame.
            treasured |= this.<Integer>get(screen, "mCoins") >= coins + 25;
        }
        assertTrue(bubbled);
        assertTrue(treasured);
        assertTrue(screen.getGameOver()); // in the frame the time ran out
        // Running out of time ends the run without a save-me offer.
        assertFalse(saveMe.isActive());
    }

    @Test
    public void superCircleCirclesMoveBetweenTheirPointsAndTheBarsLightWithItsMusic() {
        game("04");
        start();
        Theme theme = screen.getTheme();
        // The first circle of the first group.
        MovingCircle circle = this.<List<MovingCircle[]>>get(theme, "circles").get(0)[0];
        // These vectors are read once. The loop sees movement only because x is read from the same
        // Vector2 each frame.
        Vector2 from = get(circle, "position1"), to = get(circle, "position2"), at = get(circle, "position");
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        // 360 frames is 6 s, longer than one period of about 5.71 s, so both ends are reached.
        for (int i = 0; i < 6 * 60; i++) { // a period is 2 pi / 1.1 s
            g.frames(1);
            min = Math.min(min, at.x);
            max = Math.max(max, at.x);
        }
        // The extremes are the end points shifted left by half the sprite width, within 1 pixel.
        float half = this.<Sprite>get(circle, "sprite").getWidth() / 2;
        assertEquals(from.x - half, min, 1);
        assertEquals(to.x - half, max, 1);

        Object bars = get(theme, "spectrumManager");
        assertFalse(lit(bars));
        g.drawFromStart(0.1f);
        // Polls up to 600 frames with 2 ms sleeps until any bar lights up.
        for (int i = 0; i < 600 && !lit(bars); i++) {
            g.frames(1);
            sleep();
        }
        assertTrue(lit(bars));
    }

    @Test
    public void ananasAppearsAndStarProtectionAbsorbsAMissThenTheUsedProtectorIsGone() {
        Shop shop = game("00");
        // Exactly enough coins for both gadgets.
        shop.addCoins(Shop.ANANAS_COSTS + Shop.STAR_PROTECTOR_COSTS);
        for (int gadget : new int[] {Shop.ANANAS, Shop.STAR_PROTECTOR}) {
            assertTrue(shop.buyGadget(gadget) && shop.equip(gadget));
        }
        start();
        g.drawFromStart(0.5f);
        Sprite[] pickups = get(screen, "mPowerup");
        int[] inUse = get(screen, "mPowerupInUse");
        Object protection = get(screen, "mStarProtection");
        boolean ananas = false, kept = false;
        int armour = 0;
        // At most 3600 frames, until the armour reads 2 and the pineapple's bonus has been seen.
        for (int i = 0; i < 60 * 60 && (armour != 2 || !ananas); i++) {
            int points = get(screen, "mPoints");
            // Star slots 0 and 1 are chased only while the multiplier is still 1. Fruit slots 10
            // and 11 are chased until the pineapple has paid.
            int star = this.<Integer>get(screen, "mStarMultiplier") == 1 ? visible(pickups, inUse, 0, 1) : -1;
            int fruit = ananas ? -1 : visible(pickups, inUse, 10, 11);
            float x = bandX(), y = height() / 3f;
            if (star != -1 || fruit != -1) {
                Sprite s = pickups[star != -1 ? star : fruit];
                x = s.getX() + pickupSize() / 2;
                y = s.getY() + pickupSize() / 2;
            } else {
                // When a star lies within two pickup sizes of the pen's height, the pen goes to
                // the opposite band edge, 4 pixels inside it.
                for (int s = 0; s < 2; s++) { // away from the stars, to the other side of the band
                    if (inUse[s] != -1 && Math.abs(pickups[s].getY() + pickupSize() / 2 - y) < pickupSize() * 2) {
                        x = pickups[s].getX() + pickupSize() / 2 < bandX() ? bandX() + bandHalf() - 4 : bandX() - bandHalf() + 4;
                    }
                }
            }
            penTo(x, y);
            g.frames(1);
            // A gain of at least 10000 points in one frame marks the pineapple.
            ananas |= this.<Integer>get(screen, "mPoints") >= points + 10000;
            if (armour != 2) { // the first miss after a star: one armour point spent, the multiplier kept
                armour = get(protection, "mArmor");
                kept = this.<Integer>get(screen, "mStarMultiplier") > 1;
            }
        }
        assertTrue(ananas);
        assertEquals(2, armour);
        assertTrue(kept);
        endRun();
        // The used star protector is no longer owned, and its slot 1 is empty.
        assertFalse(shop.isGadgetBought(Shop.STAR_PROTECTOR));
        assertEquals(Shop.EMPTY, shop.getGadgetInSlot(1)); // (a gift caught on the way may still lend it for the day)
        assertTrue(shop.isGadgetBought(Shop.ANANAS));
        assertEquals(Shop.ANANAS, shop.getGadgetInSlot(0));
    }

    @Test
    public void magnetPullsPickupsAndTheMegaOffroadLosesOneCharge() {
        Shop shop = game("00");
        shop.addCoins(Shop.MAGNET_COSTS + Shop.MEGA_OFFROAD_COSTS);
        for (int gadget : new int[] {Shop.MAGNET, Shop.MEGA_OFFROAD}) {
            assertTrue(shop.buyGadget(gadget) && shop.equip(gadget));
        }
        start();
        g.drawFromStart(0.5f);
        Sprite[] pickups = get(screen, "mPowerup");
        int[] inUse = get(screen, "mPowerupInUse");
        boolean[] pulled = get(screen, "mPowerupMagnetized");
        int magnetised = -1;
        for (int i = 0; i < 60 * 60 && magnetised == -1; i++) {
            // Slot 14 holds the magnet. It is chased only while no magnet is active.
            int magnet = this.<Float>get(screen, "mMagnetActiveTime") > 0 ? -1 : visible(pickups, inUse, 14, 14);
            if (magnet != -1) {
                penTo(pickups[magnet].getX() + pickupSize() / 2, pickups[magnet].getY() + pickupSize() / 2);
            } else {
                penTo(bandX(), height() / 3f);
            }
            g.frames(1);
            // Records the last of slots 0 to 13 marked as pulled.
            for (int p = 0; p < 14; p++) if (pulled[p]) magnetised = p;
        }
        assertNotEquals(-1, magnetised);
        // Up to 2 s for the pulled pickup to reach the pen and be freed.
        for (int i = 0; i < 120 && inUse[magnetised] != -1; i++) g.frames(1);
        assertEquals(-1, inUse[magnetised]); // pulled onto the standing pen

        SaveMeDialog saveMe = get(screen, "mSaveMeDialog");
        // Ten frames off the track. With the mega offroad worn, no save-me appears.
        for (int i = 0; i < 10; i++) { // off the track for a moment
            penTo(0, height() / 3f);
            g.frames(1);
        }
        penTo(bandX(), height() / 3f);
        g.frames(10);
        assertFalse(saveMe.isActive());
        endRun();
        // That moment off the track used exactly one charge.
        assertEquals(Shop.MEGA_OFFROAD_COUNT - 1, shop.getCount(Shop.MEGA_OFFROAD));
        assertTrue(shop.isGadgetBought(Shop.MAGNET) && shop.isGadgetBought(Shop.MEGA_OFFROAD));
        assertEquals(Shop.MAGNET, shop.getGadgetInSlot(0));
        assertEquals(Shop.MEGA_OFFROAD, shop.getGadgetInSlot(1));
    }

    @Test
    public void theGiftGivesAGadgetForTheDayOrCoinsWhenEveryGadgetIsOwned() {
        // First pass with no gadget owned, second with these four bought.
        for (boolean allOwned : new boolean[] {false, true}) {
            Shop shop = game("00");
            if (allOwned) {
                shop.addCoins(Shop.ANANAS_COSTS + Shop.MAGNET_COSTS + Shop.STAR_PROTECTOR_COSTS + Shop.OFFROAD_COSTS);
                for (int gadget : new int[] {Shop.ANANAS, Shop.MAGNET, Shop.STAR_PROTECTOR, Shop.OFFROAD}) assertTrue(shop.buyGadget(gadget));
            }
            start();
            g.drawFromStart(0.5f);
            Sprite gift = get(screen, "mGiftSprite");
            // At most 10800 frames, three minutes.
            for (int i = 0; i < 3 * 60 * 60 && !this.<Boolean>get(screen, "mGiftCollected"); i++) { // about one gift try in three lands
                float x = gift.getX() + gift.getWidth() * gift.getScaleX() / 2, y = gift.getY() + gift.getHeight() * gift.getScaleY() / 2;
                // Back to the band's centre each frame. When the gift is active and on screen, a
                // second drag moves to it, and the last drag wins.
                penTo(bandX(), height() / 3f);
                if (this.<Integer>get(screen, "mGiftActive") != -1 && y > 0 && y < height()) penTo(x, y);
                g.frames(1);
            }
            assertTrue(this.<Boolean>get(screen, "mGiftCollected"));
            int runCoins = endRun();
            int gadget = shop.getGiftManager().getGadget(), coins = shop.getGiftManager().getCoins();
            if (allOwned) {
                // With every gadget owned, the gift pays 100, 300 or 500 coins on top of the run's
                // coins.
                assertTrue("" + coins, coins == 100 || coins == 300 || coins == 500);
                assertEquals(runCoins + coins, shop.getCoins());
            } else {
                assertTrue("" + gadget, gadget >= Shop.ANANAS && gadget <= Shop.OFFROAD);
                // The lent gadget is equipped for the day while slot 0 stays empty, and the run's
                // coins are unchanged.
                assertEquals(Shop.EMPTY, shop.getGadgetInSlot(0));
                assertTrue(shop.isGadgetEquiped(gadget));
                assertEquals(gadget, (int) this.<Integer>get(screen, "giftGadget"));
                assertEquals(runCoins, shop.getCoins());
            }
        }
    }

    /** Drags off the track, lifts, and skips the save-me with the back key: the run is over. Returns the run's coins. */
    private int endRun() {
        // Off the track for 2 s, then the pen is lifted.
        penTo(0, height() / 3f);
        g.seconds(2);
        g.input().touchUp(0, 0, 0, 0);
        // Coins are read before the back key skips the save-me and ends the run.
        int coins = get(screen, "mCoins");
        g.key(Input.Keys.BACKSPACE);
        assertTrue(screen.getGameOver());
        return coins;
    }

    /** The index among the pickups first..last that sits wholly on screen, or -1. */
    private int visible(Sprite[] pickups, int[] inUse, int first, int last) {
        for (int i = first; i <= last; i++) {
            // The sprite's bottom must be above 0 and its top below the screen height.
            if (inUse[i] > -1 && pickups[i].getY() > 0 && pickups[i].getY() + pickupSize() < height()) return i;
        }
        return -1;
    }

    private float pickupSize() {
        return get(screen, "mPowerupWidth");
    }

    private static boolean lit(Object spectrum) {
        for (String bar : new String[] {"leftBar", "rightBar"}) {
            for (Object item : HeadlessGame.<Object[]>get(HeadlessGame.get(spectrum, bar), "items")) {
                // The bars count as lit when any item in either bar has any visible flag set.
                for (boolean on : HeadlessGame.<boolean[]>get(item, "visible")) if (on) return true;
            }
        }
        return false;
    }

    /** Moves the held pen to x, y in game pixels (y up). */
    private void penTo(float x, float y) {
        // x is scaled from game width to input width, and y is flipped. For example, y = height()
        // maps to input row 0, the top.
        g.input().touchDragged(Math.round(x * HeadlessGame.WIDTH / screen.getWidth()), Math.round((height() - y) * HeadlessGame.HEIGHT / height()), 0);
    }

    private int height() {
        return get(screen, "mHeight");
    }

    /** The track band of the placeholder masks: one white column band, the same on every row and track of a theme. */
    private boolean onBand(float x) {
        // Only the first mask's middle row is sampled.
        Pixmap mask = HeadlessGame.<Pixmap[]>get(screen, "mBitmapBGMask")[0];
        // Scales game x to mask columns.
        int mx = (int) (x / screen.getWidth() * mask.getWidth());
        // Both pixels 2 columns left and right must be white. The margin of 2 keeps both reads
        // inside the mask.
        return mx > 2 && mx < mask.getWidth() - 2 && mask.getPixel(mx - 2, mask.getHeight() / 2) == Color.rgba8888(Color.WHITE)
                && mask.getPixel(mx + 2, mask.getHeight() / 2) == Color.rgba8888(Color.WHITE);
    }

    private float bandX() {
        float from = -1, to = -1;
        // Scans every whole x and returns the midpoint of the first and last band columns. With no
        // band column the result is (-1 + -1) / 2 = -1.
        for (int x = 0; x < screen.getWidth(); x++) {
            if (onBand(x)) {
                if (from < 0) from = x;
                to = x;
            }
        }
        return (from + to) / 2;
    }

    private float bandHalf() {
        float c = bandX(), h = 0;
        while (onBand(c + h + 1)) h++;
        return h;
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // Rethrows as unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private <T> T get(Object owner, String name) {
        // The type comes from the caller. Where it cannot be inferred, callers write
        // this.<Float>get.
        return HeadlessGame.get(owner, name);
    }
}
