/*
 * Space theme that keeps at most one black hole across all tracks. When a new sector arrives and
 * no hole is active, addBlackHole tries random spots and keeps the first one the game screen
 * reports as on track and fair. It then flags the hole to be stamped into that sector's frame
 * buffer on the next drawFrameBuffer. The vortex sprite rotates and follows the track offset in
 * update and is drawn every frame. A point inside the scaled radius around the hole's centre
 * counts as off track and selects the black hole crash sound. The resume area is moved out of the
 * hole's band.
 */
package com.lorriro.scribbler.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;

public class SpaceTheme extends Theme {
    private SoundWrapper blackHoleCrashSound;

    private Sprite mBlackHoleSprite;
    private Sprite mBlackHoleVortexSprite;
    /**
     * Track index that holds the hole, or -1 for none; only one hole exists at a time.
     */
    private int mBlackHoleActive = -1;
    private float mBlackHolePosX;
    private float mBlackHolePosY;
    /**
     * Unscaled sizes. Sprites scale about their centre, so a scaled image sits (unscaled - scaled)
     * / 2 inside its position; at scale 0.5 that is (100 - 50) * 0.5 = 25 horizontally.
     */
    private final int BLACKHOLEWIDTH = 100;
    private final int BLACKHOLEHEIGHT = 110;
    private final int BLACKHOLERADIUS = 35;
    private float mBlackHoleWidth = BLACKHOLEWIDTH;
    private float mBlackHoleHeight = BLACKHOLEHEIGHT;
    private float mBlackHoleRadius = BLACKHOLERADIUS;
    /**
     * Degrees per second: about 4.8 degrees per frame at 60 fps.
     */
    private float mBlackHoleVortexRotationSpeed = 300f;
    /**
     * Buffer of the sector the hole was placed in; drawFrameBuffer stamps the hole into it.
     */
    private FrameBuffer mFrameBufferToDrawBlackHole;
    /**
     * Pending-stamp flag, set when a hole is placed, re-initialised or resumed.
     */
    private boolean mDrawBlackHole;
    private boolean mHitBlackHole;

    public SpaceTheme(Game g) {
        super(g);
        mDrawBlackHole = false;
        mHitBlackHole = false;
    }

    @Override
    public void init(GameScreen gameScreen, TextureAtlas textureAtlas, Stage stage, Skin skin, int trackWidth, int trackHeight, float scaleFactor) {
        super.init(gameScreen, textureAtlas, stage, skin, trackWidth, trackHeight, scaleFactor);

        mBlackHoleSprite = textureAtlas.createSprite("blackhole");
        mBlackHoleSprite.setScale(mScaleFactor);

        mBlackHoleVortexSprite = textureAtlas.createSprite("blackholevortex");
        mBlackHoleVortexSprite.setScale(mScaleFactor);

        mBlackHoleWidth = BLACKHOLEWIDTH * mScaleFactor;
        mBlackHoleHeight = BLACKHOLEHEIGHT * mScaleFactor;
        mBlackHoleRadius = BLACKHOLERADIUS * mScaleFactor;

        mLineColor.set(0.93f, 0.93f, 0.78f, 1);
        mTextColor.set(0.93f, 0.93f, 0.78f, 1);
        mStartAreaColor.set(0.93f, 0.93f, 0.78f, 1);

        // A hole that survived an earlier init is stamped again.
        if (mBlackHoleActive != -1) {
            mDrawBlackHole = true;
        }
        blackHoleCrashSound = new SoundWrapper(mAssetManager.get("sounds/blackholecrash.wav", Sound.class));
    }

    @Override
    public void load(AssetManager assetManager) {
        super.load(assetManager);
        mAssetManager.load("sounds/blackholecrash.wav", Sound.class);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetManager.unload("sounds/blackholecrash.wav");
    }

    @Override
    public void newTrackSector(int newTrack, int sector, FrameBuffer bufferToCopyInto, float sectorOffsetY) {
        // Only this track's arrival can add a hole, and only while none is active.
        if (mBlackHoleActive == -1) {
            addBlackHole(newTrack, bufferToCopyInto);
        }
    }

    // Tries up to three random positions on the new track
    private void addBlackHole(int newTrack, FrameBuffer bufferToCopyInto) {
        // Up to three random tries; the loop ends early once a spot is accepted, and after three
        // misses this sector gets no hole.
        for (int t = 0; (t < 3) && (mBlackHoleActive == -1); t++) {
            // x is drawn from [0, trackWidth - scaled width) and then shifted left by half the
            // size difference. With width 720 at scale 0.5, that gives 0..670 minus 25.
            mBlackHolePosX = (float)(Math.random() * (mTrackWidth - mBlackHoleWidth) - (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f);
            mBlackHolePosY = (float)(Math.random() * (mTrackHeight - mBlackHoleHeight));

            // Y is flipped before the check because the game screen measures from the other edge.
            if (isBlackHoleOnTrack(newTrack, mBlackHolePosX, mTrackHeight - mBlackHolePosY)) {
                mBlackHoleActive = newTrack;
            }
        }
        if (mBlackHoleActive != -1) {
            mDrawBlackHole = true;
            mFrameBufferToDrawBlackHole = bufferToCopyInto;
        }
    }

    @Override
    public void update(float deltaTime, boolean scrolling, float trackOffset[], float trackSpeed[]) {
        if (mBlackHoleActive != -1) {
            // The negative angle turns the vortex clockwise.
            mBlackHoleVortexSprite.rotate(-mBlackHoleVortexRotationSpeed * deltaTime);
            // Adding the track offset keeps the vortex moving with its scrolling track.
            mBlackHoleVortexSprite.setPosition(mBlackHolePosX, mBlackHolePosY + trackOffset[mBlackHoleActive] - (BLACKHOLEHEIGHT - mBlackHoleHeight) * 0.5f);

        }
    }

    @Override
    public void drawFrameBuffer(SpriteBatch batch) {
        // The flag is cleared first so each request stamps once. The batch is begun and ended
        // here, so this must be called outside any open batch.
        if (mDrawBlackHole) {
            mDrawBlackHole = false;
            mFrameBufferToDrawBlackHole.begin();
            batch.begin();
            // Flipped y so the stamped hole lines up with the vortex position used in update.
            mBlackHoleSprite.setPosition(mBlackHolePosX, mTrackHeight - mBlackHolePosY - mBlackHoleHeight - (BLACKHOLEHEIGHT - mBlackHoleHeight) * 0.5f);
            mBlackHoleSprite.draw(batch);
            batch.end();
            mFrameBufferToDrawBlackHole.end();
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        if (mBlackHoleActive != -1) {
            mBlackHoleVortexSprite.draw(batch);
        }
    }

    @Override
    public void clearTrackSector(int track, int sectorToClear) {
        // Clearing any sector of the hole's track removes the hole and stops the vortex.
        if (track == mBlackHoleActive) {
            mBlackHoleActive = -1;
        }
    }

    private boolean isBlackHoleOnTrack(int index, float xPos, float yPos) {
        // The test point is the hole's centre: at scale 1, xPos + 50 and yPos - 55.
        if (this.mGameScreen.isPositionOnTrack(index, xPos + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth / 2, yPos - mBlackHoleHeight / 2)) {
            // Fairness is checked with 2.5 times the hole radius, for example 87.5 at scale 1.
            if (this.mGameScreen.isObstacleFair(index, xPos + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth / 2, yPos - mBlackHoleHeight / 2, mBlackHoleRadius * 2.5f)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isPositionOnTrack(int pTrack, float pX, float pY, boolean ignoreFingerPosition) {
        // ignoreFingerPosition doubles the hit radius, for example from 35 to 70 at scale 1.
        float blackHoleRadius = mBlackHoleRadius;
        mHitBlackHole = false;
        if (ignoreFingerPosition) {
            blackHoleRadius *= 2;
        }
        if (mBlackHoleActive == pTrack) {
            // Euclidean distance from the hole's centre, using the same half-size shift as the
            // sprite.
            if (Math.sqrt(Math.pow(mBlackHolePosX + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth * 0.5 - pX, 2) + Math.pow(mBlackHolePosY + mBlackHoleHeight * 0.5 - pY, 2)) < blackHoleRadius) {
                mHitBlackHole = true;
                return false;
            }
        }
        return true;
    }

    @Override
    public SoundWrapper getCrashSound() {
        if (mHitBlackHole) {
            return blackHoleCrashSound;
        }
        return super.getCrashSound();
    }

    @Override
    public void onResume() {
        // Requests another stamp of the active hole into the stored buffer.
        if (mBlackHoleActive != -1) {
            mDrawBlackHole = true;
        }
    }

    @Override
    public float getResumeAreaOffsetY(float[] trackOffset, float resumeAreaHeight, float retAreaScreenOffsetY) {
        float retAreaOffsetY = super.getResumeAreaOffsetY(trackOffset, resumeAreaHeight, retAreaScreenOffsetY);
        if (mBlackHoleActive != -1) {
            // If the resume area overlaps the band of one hole height below blackHoleYPos, its top
            // edge is moved to the band's lower edge. The offset is scaled for the comparison. E.g.
            // band 400..455 with area height 100 at 380 becomes 300, then divided by the scale
            // factor.
            float blackHoleYPos = mTrackHeight - (mBlackHolePosY + trackOffset[mBlackHoleActive]);
            float allowedYPos = blackHoleYPos - mBlackHoleHeight;
            if ((retAreaOffsetY * mScaleFactor + resumeAreaHeight > allowedYPos) &&
                    ((retAreaOffsetY * mScaleFactor < blackHoleYPos))) {
                retAreaOffsetY = (float)((allowedYPos - resumeAreaHeight) / mScaleFactor);
            }
        }
        return retAreaOffsetY;
    }

    @Override
    public String getId() {
        // Id used in this theme's localization and drawable keys.
        return "01";
    }

    @Override
    public String getLeaderboardName() {
        return "space";
    }

    @Override
    public float getStartAreaOffsetX() {
        // Horizontal offset of the start area for this theme.
        return 250f;
    }
}
