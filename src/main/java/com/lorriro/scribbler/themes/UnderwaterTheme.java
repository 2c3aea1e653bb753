/*
 * Runs an underwater level. A countdown drains only while motion is detected and ends the game at
 * zero. Rising bubbles add time when touched, and one treasure per track sector pays coins and can
 * be pulled toward a point by a magnet. The game screen calls load and unload for assets, init
 * once they are loaded, reset per round, then update followed by draw and drawUI each frame, with
 * checkPowerupCollision and manageMagnet fed touch positions. mTreasureActive, the sector index of
 * the live treasure or -1, is shared by the sector, update, collision, magnet and track-check
 * code; bubbles live in fixed parallel arrays of ten slots.
 */
package com.lorriro.scribbler.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.ScoreString;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;

public class UnderwaterTheme extends Theme {

    /**
     * Sector index that owns the live treasure, or -1 when there is none, so at most one treasure
     * exists at a time.
     */
    private int mTreasureActive = -1;
    private Sprite mTreasureSprite;
    final private int TREASURE_VALUE = 25;
    private String mTreasureText = "+" + TREASURE_VALUE;
    private float mTreasurePosX;
    private float mTreasurePosY;
    private float mTreasureWidth;
    private float mTreasureHeight;

    private float mTimeTextHeight;

    /**
     * While true, mTreasurePosY is an absolute position that already includes the sector offset,
     * so update no longer adds sectorOffsets to it.
     */
    private boolean mTreasureMagnetized = false;
    private float mTreasureMagnetizedSpeed = 0.0f;
    private Vector2 mTempVec = new Vector2();
    private SoundWrapper treasureSound;

    // time
    final private float INITIAL_TIME = 29f;
    final private float TIME_PER_BUBBLE = 3f;
    final private float PLAY_ALARM_TIME = 5f;
    /**
     * Seconds left in the round; reset sets it to INITIAL_TIME and bubbles can raise it again.
     */
    private float mTimeLeft = 0;
    private Color mTimeAlarmColor = new Color(1.0f, 0.31f, 0.31f, 1f);
    private ScoreString mTimeString = new ScoreString(4);
    private BitmapFont mTimeText;
    private boolean mAlarmPlayed = false;
    private SoundWrapper timeOutAlertSound;

    // bubbles
    final int MAX_BUBBLE_COUNT = 10;
    /**
     * The delay before the next bubble is a random value from BUBBLE_TIME_BIAS up to
     * BUBBLE_TIME_BIAS + MAX_BUBBLE_TIME_GAP, which is 0.2 to 2.2 seconds.
     */
    final float BUBBLE_TIME_BIAS = 0.2f;
    final float MAX_BUBBLE_TIME_GAP = 2.0f;
    final float BUBBLE_SPEED = 300f;
    final float BUBBLE_AMPLITUDE = 15;
    final float BUBBLE_SIN_SPEED_FACTOR = 0.02f;
    final float BUBBLE_BURST_TIME = 0.3f;
    int mBubbleCount = 0;
    float mBubbleWidth;
    float mBubbleHeight;
    float mNextBubbleTimer = 0;
    private Sprite[] mBubbleSprite = new Sprite[MAX_BUBBLE_COUNT];
    private float[] mBubblePosX = new float[MAX_BUBBLE_COUNT];
    /**
     * Holds x after the sine sway; the hit test in checkPowerupCollision uses it so the touchable
     * box matches the drawn bubble.
     */
    private float[] mBubblePosXWithSin = new float[MAX_BUBBLE_COUNT];   // for quicker rendering
    private float[] mBubblePosY = new float[MAX_BUBBLE_COUNT];
    private boolean[] mBubbleActive = new boolean[MAX_BUBBLE_COUNT];
    private Sprite mBubbleBurstSprite;
    /**
     * Counts down from BUBBLE_BURST_TIME; there is a single burst sprite, so a new pop restarts
     * the animation at the latest bubble.
     */
    private float mBubbleBurstTimer = 0;
    private float mBubbleBurstPosX;
    private float mBubbleBurstPosY;
    private SoundWrapper bubbleSound;

    public UnderwaterTheme(Game game) {
        super(game);
    }

    @Override
    public void load(AssetManager assetManager) {
        super.load(assetManager);

        mAssetManager.load("sounds/treasure.wav", Sound.class);
        mAssetManager.load("sounds/bubble.wav", Sound.class);
        mAssetManager.load("sounds/timeoutalert.mp3", Sound.class);
    }

    @Override
    public void unload() {
        super.unload();

        mAssetManager.unload("sounds/treasure.wav");
        mAssetManager.unload("sounds/bubble.wav");
        mAssetManager.unload("sounds/timeoutalert.mp3");
    }

    @Override
    public void init(GameScreen gameScreen, TextureAtlas textureAtlas, Stage stage, Skin skin,
                     int trackWidth, int trackHeight, float scaleFactor) {
        super.init(gameScreen, textureAtlas, stage, skin, trackWidth, trackHeight, scaleFactor);

        // The font is not queued in load here, and get requires the asset to be loaded already, as
        // do the three sounds fetched at the end of init.
        mTimeText = mAssetManager.get("cabinsketch96.fnt");
        mTimeString.setLeftAlignement();
        GlyphLayout layout = new GlyphLayout();
        layout.setText(mTimeText, "30");
        mTimeTextHeight = layout.height;

        mTreasureSprite = textureAtlas.createSprite("treasure");
        // The origin is set to the bottom-left corner so scaling grows from there and the sprite
        // position stays its bottom-left corner; the sprite's own size is unscaled, hence the
        // multiplication for the on-screen size.
        mTreasureSprite.setScale(mScaleFactor);
        mTreasureSprite.setOrigin(0,0);
        mTreasureWidth = mTreasureSprite.getWidth() * mScaleFactor;
        mTreasureHeight = mTreasureSprite.getHeight() * mScaleFactor;

        for (int i = 0; i < MAX_BUBBLE_COUNT; i++) {
            mBubbleSprite[i] = textureAtlas.createSprite("bubble");
            mBubbleSprite[i].setScale(mScaleFactor);
            mBubbleSprite[i].setOrigin(0,0);
        }
        // Every bubble uses the same atlas region, so slot 0's size stands for all slots.
        mBubbleWidth = mBubbleSprite[0].getWidth() * mScaleFactor;
        mBubbleHeight = mBubbleSprite[0].getHeight() * mScaleFactor;

        // The burst sprite gets no fixed scale here because transformBubbles sets its scale each
        // frame.
        mBubbleBurstSprite = textureAtlas.createSprite("bubbleburst");

        mLineColor.set(0.59f, 0.82f, 0.98f, 1f);
        mTextColor.set(0.59f, 0.82f, 0.98f, 1f);
        mStartAreaColor.set(0.59f, 0.82f, 0.98f, 1f);

        mHintDialog = new SimpleDialog(game,
                game.getLanguagesManager().getString("theme_dialog_title_03"),
                game.getLanguagesManager().getString("theme_dialog_message_03"),
                this, mStage, mSkin, mAssetManager);
        mHintDialog.addCheckBox(game.getLanguagesManager().getString("theme_dialog_dontshowagain"), false);
        mHintDialog.addButton(game.getLanguagesManager().getString("theme_dialog_ok"), true);

        timeOutAlertSound = new SoundWrapper(mAssetManager.get("sounds/timeoutalert.mp3", Sound.class));
        treasureSound = new SoundWrapper(mAssetManager.get("sounds/treasure.wav", Sound.class));
        bubbleSound = new SoundWrapper(mAssetManager.get("sounds/bubble.wav", Sound.class));
    }

    @Override
    public void reset() {
        super.reset();

        mAlarmPlayed = false;
        // Only the clock and the alarm flag are rearmed; bubbles and the treasure keep their
        // state.
        mTimeLeft = INITIAL_TIME;
    }

    @Override
    public void newTrackSector(int currentSector, int realSector, FrameBuffer trackBuffer, float sectorOffsetY) {
        super.newTrackSector(currentSector, realSector, trackBuffer, sectorOffsetY);

        // check to add a new power-up
        if (mTreasureActive == -1) {
            addTreasure(currentSector);
        }
    }

    @Override
    public void clearTrackSector(int currentSector, int realSector) {
        // Dropping the treasure together with its sector keeps mTreasureActive from pointing at a
        // sector that has been cleared.
        if (currentSector == mTreasureActive) {
            mTreasureActive = -1;
            mTreasureMagnetized = false;
        }
    }

    private void addTreasure(int sector) {
        // place the treasure at a random position, keep it only if it lies on the track
        mTreasurePosX = (float)(Math.random() * (mTrackWidth - mTreasureWidth));
        mTreasurePosY = (float)(Math.random() * (mTrackHeight - mTreasureHeight));
        if (isTreasureOnTrack(sector, mTreasurePosX, mTrackHeight - mTreasurePosY)) {
            mTreasureActive = sector;
        }
    }

    private boolean isTreasureOnTrack(int sector, float posX, float posY) {
        // Tests the treasure's centre; the y passed in is already flipped, so half the height is
        // subtracted instead of added.
        return mGameScreen.isPositionOnTrack(sector, posX + mTreasureWidth * 0.5f, posY - mTreasureHeight * 0.5f);
    }

    @Override
    public void update(float delta, boolean motionDetected, float[] sectorOffsets, float[] scrollingOffsets) {
        super.update(delta, motionDetected, sectorOffsets, scrollingOffsets);

        // time update
        if (motionDetected) {
            mTimeLeft -= delta;
        }
        // Adding 1 before truncating rounds the display up: 4.3 s shows 5, 0.2 s shows 1, and once
        // the time is below -1 the clamp keeps it at 0.
        mTimeString.setScore((int)Math.max(0, mTimeLeft + 1));

        // The flag keeps the looping alarm from restarting every frame; checkPowerupCollision
        // clears it when bubbles lift the time back above PLAY_ALARM_TIME.
        if (mTimeLeft <= PLAY_ALARM_TIME && !mAlarmPlayed) {
            mAlarmPlayed = true;
            game.getSoundManager().playLoopSound(timeOutAlertSound);
        }

        // The getGameOver guard makes the timeout call gameOver once instead of every later frame.
        if (mTimeLeft <= 0.0f && !mGameScreen.getGameOver()) {
            mGameScreen.gameOver(false, "underwater timeout");
        }

        // treasure active update
        if (mTreasureActive != -1) {
            if (mTreasureMagnetized) {
                mTreasureSprite.setPosition(mTreasurePosX, mTreasurePosY);
            } else {
                mTreasureSprite.setPosition(mTreasurePosX, mTreasurePosY + sectorOffsets[mTreasureActive]);
            }
        }

        mNextBubbleTimer -= delta;
        mBubbleBurstTimer -= delta;

        // When all ten slots are busy, the timer stays at or below zero and addBubble is retried
        // every frame until a slot frees.
        if (mNextBubbleTimer <= 0) {
            if (addBubble()) {
                mNextBubbleTimer = (float)(Math.random() * MAX_BUBBLE_TIME_GAP) + BUBBLE_TIME_BIAS;
            }
        }

        transformBubbles(delta, scrollingOffsets);
    }

    private void transformBubbles(float delta, float[] scrollingOffsets) {

        for (int i = 0; i < MAX_BUBBLE_COUNT; ++i) {
            if (mBubbleActive[i]) {
                // y grows upward at 300 units per second times the scale factor, and a bubble is
                // retired once it passes cameraHeight.
                mBubblePosY[i] += BUBBLE_SPEED * delta * mScaleFactor;
                // Sways by up to 15 scaled units on either side; the phase follows height, so one
                // full sway spans about 314 scaled units of rise.
                mBubblePosXWithSin[i] = mBubblePosX[i] + mScaleFactor * BUBBLE_AMPLITUDE * (float)Math.sin(mBubblePosY[i] * BUBBLE_SIN_SPEED_FACTOR / mScaleFactor);
                mBubbleSprite[i].setPosition(mBubblePosXWithSin[i], mBubblePosY[i]);

                if (mBubblePosY[i] > cameraHeight) {
                    mBubbleActive[i] = false;
                }
            }
        }

        if (mBubbleBurstTimer > 0) {
            // The burst moves with the larger of the two scrolling offsets so it stays with the
            // scrolled scene.
            mBubbleBurstPosY -= Math.max(scrollingOffsets[0], scrollingOffsets[1]);
            mBubbleBurstSprite.setPosition(mBubbleBurstPosX, mBubbleBurstPosY);
            // With elapsed time e = 0.3 - timer, scale grows from 0 to 3 times the scale factor
            // and alpha stays 1 until e = 0.15, then fades to 0 at e = 0.3.
            mBubbleBurstSprite.setScale((BUBBLE_BURST_TIME - mBubbleBurstTimer) * 3 / BUBBLE_BURST_TIME * mScaleFactor);
            mBubbleBurstSprite.setColor(1, 1, 1, Math.min(1, 2 - (BUBBLE_BURST_TIME - mBubbleBurstTimer) * 2 / BUBBLE_BURST_TIME));
        }
    }

    private boolean addBubble() {
        int bubbleIndex = -1;
        // The loop stops at the first free slot because bubbleIndex is no longer -1.
        for (int i = 0; i < MAX_BUBBLE_COUNT && bubbleIndex == -1; ++i) {
            if (!mBubbleActive[i]) {
                bubbleIndex = i;
            }
        }

        if (bubbleIndex != -1) {
            mBubbleActive[bubbleIndex] = true;
            // This simplifies to random * trackWidth - bubbleWidth, so x ranges from -bubbleWidth
            // up to trackWidth - bubbleWidth.
            mBubblePosX[bubbleIndex] = (mBubbleWidth + (float)(Math.random() * mTrackWidth)) - mBubbleWidth * 2;
            // Starts one bubble height below the bottom edge so it rises into view.
            mBubblePosY[bubbleIndex] = -mBubbleHeight;
            return true;
        }
        return false;
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        super.draw(spriteBatch);

        if (mTreasureActive != -1) {
            mTreasureSprite.draw(spriteBatch);
        }

        for (int i = 0; i < MAX_BUBBLE_COUNT; i++) {
            if (mBubbleActive[i]) {
                mBubbleSprite[i].draw(spriteBatch);
            }
        }

        if (mBubbleBurstTimer > 0) {
            mBubbleBurstSprite.draw(spriteBatch);
        }
    }

    @Override
    public void drawUI(SpriteBatch spriteBatch) {
        super.drawUI(spriteBatch);

        // timer
        if (mTimeLeft <= PLAY_ALARM_TIME && Math.sin(mTimeLeft * 4.0f * 3.14f) > 0.0) {
            mTimeText.setColor(mTimeAlarmColor);
        } else {
            mTimeText.setColor(getTextColor());
        }
        // Drawn 10 units in from the left and top edges.
        mTimeText.draw(spriteBatch, mTimeString, 10, cameraHeight - 10);
    }


    @Override
    public void checkPowerupCollision(float x, float y) {
        super.checkPowerupCollision(x, y);

        if (mTreasureActive != -1) {
            // The sprite position is used here because it already includes the sector offset
            // applied in update.
            float treasurePosX = mTreasureSprite.getX();
            float treasurePosY = mTreasureSprite.getY();
            // Strict comparisons mean a touch exactly on an edge does not count.
            if (x > treasurePosX &&
                    x < treasurePosX + mTreasureWidth &&
                    y > treasurePosY &&
                    y < treasurePosY + mTreasureHeight) {
                mGameScreen.addCoins(TREASURE_VALUE);
                mTreasureActive = -1;
                // y is flipped back to the track's top-down frame for the particle effect.
                mGameScreen.showPowerupParticleAnimation(12, x, mTrackHeight - y, mTreasureText);
                game.getSoundManager().playSound(treasureSound);
                mTreasureMagnetized = false;
            }
        }

        for (int i = 0; i < MAX_BUBBLE_COUNT; i++) {
            if (mBubbleActive[i]) {
                // There is no early exit, so one point over several overlapping bubbles pops them
                // all, each adding TIME_PER_BUBBLE seconds.
                if (x > mBubblePosXWithSin[i] && x < mBubblePosXWithSin[i] + mBubbleWidth &&
                        y > mBubblePosY[i] && y < mBubblePosY[i] + mBubbleHeight) {
                    game.getSoundManager().playSound(bubbleSound);
                    mBubbleActive[i] = false;
                    mBubbleBurstTimer = BUBBLE_BURST_TIME;
                    mBubbleBurstPosX = mBubblePosXWithSin[i];
                    mBubbleBurstPosY = mBubblePosY[i];

                    mTimeLeft += TIME_PER_BUBBLE;
                    // The alarm stops only if the new time clears the threshold: 3.5 + 3 = 6.5
                    // stops it and rearms it, while 1 + 3 = 4 leaves it looping.
                    if (mTimeLeft > PLAY_ALARM_TIME) {
                        game.getSoundManager().stopSound(timeOutAlertSound);
                        mAlarmPlayed = false;
                    }
                }
            }
        }
    }

    @Override
    public void manageMagnet(float deltaTime, float magnetActiveTime, float x, float y, float[] trackOffsetY) {
        super.manageMagnet(deltaTime, magnetActiveTime, x, y, trackOffsetY);

        if (mTreasureActive != -1) {
            if (!mTreasureMagnetized && magnetActiveTime > 0) {
                // Vector from the touch point to the treasure centre. The sector offset is added
                // because the treasure is not yet magnetized, and y is flipped to match the
                // treasure's frame.
                mTempVec.set(mTreasurePosX + mTreasureWidth * 0.5f - x, mTreasurePosY + trackOffsetY[mTreasureActive] + mTreasureHeight * 0.5f - (mTrackHeight - y));

                // Capture radius is 250 scaled units. The offset is folded into mTreasurePosY
                // once, switching the treasure to absolute coordinates.
                if (mTempVec.len() < mScaleFactor * 250.0f) {
                    mTreasureMagnetized = true;
                    mTreasurePosY += trackOffsetY[mTreasureActive];
                    mTreasureMagnetizedSpeed = 0;
                }
            }

            // if already magnetized, just set the new pos (and move the sprite) based on actual positions
            if (mTreasureMagnetized) {
                mTempVec.set(mTreasurePosX + mTreasureWidth * 0.5f - x, mTreasurePosY + mTreasureHeight * 0.5f - (mTrackHeight - y));
                // Pull speed grows by 0.01 per call regardless of deltaTime, so the pull
                // accelerates; the distance is clamped at 0 so the treasure never passes the
                // point.
                mTreasureMagnetizedSpeed += 0.01f;
                float distance = Math.max(mTempVec.len() - mTreasureMagnetizedSpeed, 0);
                mTempVec.nor().scl(distance);
                // Rebuilds the top-left position from the shortened vector around the flipped
                // touch point.
                mTreasurePosX = x + mTempVec.x - mTreasureWidth * 0.5f;
                mTreasurePosY = mTrackHeight - y + mTempVec.y - mTreasureHeight * 0.5f;
            }
        }
    }

    @Override
    public boolean isPositionOnTrack(int sector, float posX, float posY, boolean checkForPowerups) {
        // Uses mTreasurePos directly with the sector match rather than the sprite position, so it
        // compares in the treasure's own coordinates.
        if (checkForPowerups) {
            if (mTreasureActive == sector &&
                    posX > mTreasurePosX &&
                    posX < mTreasurePosX + mTreasureWidth &&
                    posY > mTreasurePosY &&
                    posY < mTreasurePosY + mTreasureHeight) {
                // the position is on the treasure
                return false;
            }
        }
        // Any position not covering the treasure is reported as on the track.
        return true;
    }

    @Override
    public void gameOver() {
        super.gameOver();

        // The looping alarm has to be stopped explicitly or it keeps playing after the round ends.
        game.getSoundManager().stopSound(timeOutAlertSound);
    }

    @Override
    public String getId() { return "03"; }

    @Override
    public String getLeaderboardName() { return "underwater"; }

    @Override
    public float getStartAreaOffsetX() { return 250.0f; }
}
