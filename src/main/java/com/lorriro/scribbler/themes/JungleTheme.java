/*
 * Jungle theme that adds a swinging monkey obstacle per track canvas on top of the base theme.
 * Monkeys are built in init and anchored when sector 0 or 2 of a track is generated, and they are
 * switched off when that sector is cleared. Only active monkeys are updated, drawn and hit-tested.
 * Each update saves every active monkey's anchor, so the first update after a re-init can restore
 * it with the current track offset. Touching a monkey makes isPositionOnTrack return false and
 * switches getCrashSound to the monkey crash sound until the next check.
 */
package com.lorriro.scribbler.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.themes.jungle.Monkey;

public class JungleTheme extends Theme {
    private SoundWrapper monkeyCrashSound;


    /**
     * All three arrays are indexed by track, one slot per canvas.
     */
    private Monkey[] mMonkey = new Monkey[GameScreen.CANVAS_COUNT];
    private Vector2[] mMonkeyAnchorPos = new Vector2[GameScreen.CANVAS_COUNT];
    private boolean[] mMonkeyActive = new boolean[GameScreen.CANVAS_COUNT];
    /**
     * Set by the constructor and by init, and consumed by the next update to re-place monkeys from
     * their saved anchors.
     */
    private boolean mInitMonkey;
    private boolean mHitMonkey;

    public JungleTheme(Game g) {
        super(g);
        mInitMonkey = true;
        mHitMonkey = false;
        for (int i=0; i < GameScreen.CANVAS_COUNT; i++) {
            mMonkeyAnchorPos[i] = new Vector2();
        }
    }

    @Override
    public void init(GameScreen gameScreen, TextureAtlas textureAtlas, Stage stage, Skin skin, int trackWidth, int trackHeight, float scaleFactor) {
        super.init(gameScreen, textureAtlas, stage, skin, trackWidth, trackHeight, scaleFactor);

        for (int i = 0; i < GameScreen.CANVAS_COUNT; i++) {
            // Monkeys exist only after init, so reset, update, draw and newTrackSector rely on
            // init having run.
            mMonkey[i] = new Monkey(game, textureAtlas, scaleFactor, trackHeight, mAssetManager);
        }

        mLineColor.set(0.5f, 0.3f, 0.1f, 1);
        mTextColor.set(0.5f, 0.12f, 0.0f, 1);
        mStartAreaColor.set(0.5f, 0.12f, 0.0f, 1);

        mInitMonkey = true;
        // The sound must have finished loading through load before init, since AssetManager.get
        // fails for unloaded assets.
        monkeyCrashSound = new SoundWrapper(mAssetManager.get("sounds/monkeycrash.wav", Sound.class));
    }

    @Override
    public void load(AssetManager assetManager) {
        super.load(assetManager);
        // These paths must match the ones removed in unload.
        mAssetManager.load("sounds/monkeyswing.wav", Sound.class);
        mAssetManager.load("sounds/monkeycrash.wav", Sound.class);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetManager.unload("sounds/monkeyswing.wav");
        mAssetManager.unload("sounds/monkeycrash.wav");
    }

    @Override
    public void reset() {
        super.reset();
        // Only track 0's monkey is re-anchored here, at the sector-0 spot with zero offset.
        mMonkey[0].setAnchorPosition(642 * mScaleFactor, 1123 * mScaleFactor, 0);
        mMonkeyActive[0] = true;
    }

    @Override
    public void update(float deltaTime, boolean scrolling, float trackOffset[], float trackSpeed[]) {
        super.update(deltaTime, scrolling, trackOffset, trackSpeed);

        if (mInitMonkey) {
            mInitMonkey = false;
            for (int i = 0; i < GameScreen.CANVAS_COUNT; i++) {
                if (mMonkeyActive[i]) {
                    // A zero x or y means no anchor has been saved yet, because Vector2 starts at
                    // (0,0). Those monkeys are left where they are.
                    if (mMonkeyAnchorPos[i].x != 0 && mMonkeyAnchorPos[i].y != 0) {
                        mMonkey[i].setAnchorPosition(mMonkeyAnchorPos[i].x, mMonkeyAnchorPos[i].y, trackOffset[i]);
                    }
                }
            }
        }
        for (int t = 0; t < GameScreen.CANVAS_COUNT; t++) {
            if (mMonkeyActive[t]) {
                mMonkey[t].update(deltaTime, trackSpeed[t]);
                // Saving the anchor every frame lets the mInitMonkey pass restore it after a
                // re-init.
                mMonkeyAnchorPos[t].set(mMonkey[t].getAnchorPos());
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);

        for (int t=0; t < GameScreen.CANVAS_COUNT; t++) {
            if (mMonkeyActive[t]) {
                mMonkey[t].draw(batch);
            }
        }
    }

    @Override
    public void newTrackSector(int track, int sector, FrameBuffer bufferToCopyInto, float sectorOffsetY) {
        super.newTrackSector(track, sector, bufferToCopyInto, sectorOffsetY);
        // Only sectors 0 and 2 have a monkey. At scale 0.5, sector 0 anchors at (321, 561.5) and
        // sector 2 at (182.5, 535), both shifted by the sector's offset.
        if (sector == 0 || sector == 2) {
            if (sector == 0) {
                mMonkey[track].setAnchorPosition(642 * mScaleFactor, 1123 * mScaleFactor, sectorOffsetY);
            }
            if (sector == 2) {
                mMonkey[track].setAnchorPosition(365 * mScaleFactor, 1070 * mScaleFactor, sectorOffsetY);
            }
            mMonkeyActive[track] = true;
        }
    }

    @Override
    public void clearTrackSector(int track, int sectorToClear) {
        super.clearTrackSector(track, sectorToClear);
        // Clearing one of the monkey sectors disables the monkey for the whole track.
        if (sectorToClear == 0 || sectorToClear == 2) {
            mMonkeyActive[track] = false;
        }
    }

    @Override
    public boolean isPositionOnTrack(int pTrack, float pX, float pY, boolean ignoreFingerPosition) {
        // Reset on every query so getCrashSound reflects only the latest check;
        // ignoreFingerPosition is not used here.
        mHitMonkey = false;
        // On an active track a monkey hit counts as off track. Otherwise the position is treated
        // as on track.
        if (mMonkeyActive[pTrack]) {
            mHitMonkey = mMonkey[pTrack].isPositionOnMonkey(pX, pY);
            return !mHitMonkey;
        }
        return true;
    }

    @Override
    public SoundWrapper getCrashSound() {
        // Depends on the most recent isPositionOnTrack call, so it must be asked after that check.
        if (mHitMonkey) {
            return monkeyCrashSound;
        }
        return super.getCrashSound();
    }

    @Override
    public void dispose() {
        super.dispose();
        for (int t=0; t < GameScreen.CANVAS_COUNT; t++) {
            mMonkey[t].dispose();
        }
    }

    @Override
    public String getId() {
        return "02";
    }

    @Override
    public String getLeaderboardName() {
        return "jungle";
    }

    @Override
    public float getStartAreaOffsetX() {
        return 120f;
    }

}
