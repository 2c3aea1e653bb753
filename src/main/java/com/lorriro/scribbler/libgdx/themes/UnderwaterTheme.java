/*
 * Runs an underwater game mode on top of the base theme: a countdown that ends the game at zero,
 * rising bubbles that add time when touched, and at most one treasure worth coins, which an active
 * magnet can pull in. update drives the clock, places the treasure, spawns bubbles and moves them;
 * draw and drawUI render them, and checkPowerupCollision handles touches. mTreasureActive is
 * shared by all of these and holds the sector index of the treasure, or -1 when there is none. The
 * sounds are queued in load and fetched with get later, so load must finish before update,
 * checkPowerupCollision or gameOver run.
 */
package com.lorriro.scribbler.libgdx.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.ScoreString;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.screens.GameScreen;
import com.lorriro.scribbler.libgdx.screens.widgets.SimpleDialog;

public class UnderwaterTheme extends Theme {
	
	
	/* Treasure */
	private int mTreasureActive = -1;
	private final int TREASURE_VALUE = 25;
	private BitmapFont mTimeText;
	private float mTimeTextHeight;
	private Sprite mTreasureSprite;
	private float mTreasureWidth;
	private float mTreasureHeight;
	private float mTreasurePosX;
	private float mTreasurePosY;
	/**
	 * Label for the pickup animation; it is a literal, so it does not follow TREASURE_VALUE if
	 * that changes.
	 */
	private String mTreasureText = "+25";
	
	/* state of the treasure if it will be attracted by the magnet */
	private boolean mTreasureMagnetized = false;
	private float mTreasureMagnetizedSpeed = 0.0f;
	private Vector2 mTempVec = new Vector2();
	
	
	/* Time */
	private final float INITIAL_TIME = 29.0f;
	private final float TIME_PER_BUBBLE = 3.0f;
	private final float PLAY_ALARM_TIME = 5.0f;
	/* time left in seconds */
	private float mTimeLeft = 0.0f;
	private Color mTimeAlarmColor = new Color(1.0f, 0.31f, 0.31f, 1.0f);
	private ScoreString mTimeString = new ScoreString(4);
	/**
	 * Keeps the looping alarm from starting again every frame; it is cleared when a bubble lifts
	 * the time back above PLAY_ALARM_TIME.
	 */
	private boolean mAlarmPlayed = false;
	
	
	/* Bubbles */
	final int MAX_BUBBLE_COUNT = 10; /* max number of bubbles */
	final float BUBBLE_TIME_BIAS = 0.2f; /* min seconds between bubbles */
	final float MAX_BUBBLE_TIME_GAP = 2.0f; /* max random seconds between bubbles */
	final float BUBBLE_SPEED = 300.0f; /* speed of the bubbles in pixels per second */
	final float BUBBLE_AMPLITUDE = 15.0f; /* amplitude in pixels for the sinus wave */
	final float BUBBLE_SIN_SPEED_FACTOR = 0.02f; /* the sin function is multiplied by this factor to determine the speed of the wave */
	final float BUBBLE_BURST_TIME = 0.3f;
	int mBubbleCount = 0;
	/**
	 * Starts at zero, so the first bubble spawns on the first update.
	 */
	float mNextBubbleTimer = 0.0f;
	/**
	 * Parallel arrays indexed by bubble slot; mBubbleActive marks slots in use, and a slot is
	 * reused once its bubble leaves the top or is popped.
	 */
	private Sprite[] mBubbleSprite = new Sprite[MAX_BUBBLE_COUNT];
	private float[] mBubblePosX = new float[MAX_BUBBLE_COUNT];
	private float mBubbleWidth;
	private float mBubbleHeight;
	/**
	 * Base X plus the sine offset; this is the X that is drawn and hit-tested.
	 */
	private float[] mBubblePosXWithSin = new float[MAX_BUBBLE_COUNT];
	private float[] mBubblePosY = new float[MAX_BUBBLE_COUNT];
	private boolean[] mBubbleActive = new boolean[MAX_BUBBLE_COUNT];
	private Sprite mBubbleBurstSprite;
	private float mBubbleBurstPosX;
	private float mBubbleBurstPosY;
	/**
	 * Counts down from BUBBLE_BURST_TIME; there is a single burst, so popping another bubble
	 * restarts it at the new spot.
	 */
	private float mBubbleBurstTimer = 0.0f;

	@Override
	public String getId() {
		// Same suffix as the dialog string keys used in init.
		return "03";
	}
	
	public void load(AssetManager assetManager) {
		super.load(assetManager);
		
        mAssetManager.load("sounds/treasure.wav", Sound.class);
        mAssetManager.load("sounds/bubble.wav", Sound.class);
        mAssetManager.load("sounds/timeoutalert.mp3", Sound.class);
	}
	
	public void unload() {
		super.unload();
		
        mAssetManager.unload("sounds/treasure.wav");
        mAssetManager.unload("sounds/bubble.wav");
        mAssetManager.unload("sounds/timeoutalert.mp3");
	}
	
	public void init(GameScreen gameScreen, TextureAtlas atlas, Stage stage, Skin skin, int trackWidth, int trackHeight, float scaleFactor) {
		super.init(gameScreen, atlas, stage, skin, trackWidth, trackHeight, scaleFactor);
		
		mTimeText = (BitmapFont) mAssetManager.get("cabinsketch96.fnt");
		mTimeString.setLeftAlignement();
		mTimeTextHeight = mTimeText.getBounds("30").height;
		
		mTreasureSprite = atlas.createSprite("treasure");
		// Origin at the bottom-left corner makes the scaled sprite grow from its position, so
		// position plus the scaled size below gives the hit box.
		mTreasureSprite.setScale(mScaleFactor);
		mTreasureSprite.setOrigin(0.0f, 0.0f);
		mTreasureWidth = mTreasureSprite.getWidth() * mScaleFactor;
		mTreasureHeight = mTreasureSprite.getHeight() * mScaleFactor;
		
		for (int i=0; i<MAX_BUBBLE_COUNT; i++) {
			mBubbleSprite[i] = atlas.createSprite("bubble");
			mBubbleSprite[i].setScale(mScaleFactor);
			mBubbleSprite[i].setOrigin(0.0f, 0.0f);
		}
		// Every slot uses the same region, so slot 0's size stands for all bubbles.
		mBubbleWidth = mBubbleSprite[0].getWidth() * mScaleFactor;
		mBubbleHeight = mBubbleSprite[0].getHeight() * mScaleFactor;
		
		mBubbleBurstSprite = atlas.createSprite("bubbleburst");
		
        mLineColor.set(0.59f, 0.82f, 0.98f, 1.0f);
        mTextColor.set(0.59f, 0.82f, 0.98f, 1.0f);
        mStartAreaColor.set(0.59f, 0.82f, 0.98f, 1.0f);
        
        mHintDialog = new SimpleDialog(
				LanguagesManager.getInstance().getString("theme_dialog_title_03"),
				LanguagesManager.getInstance().getString("theme_dialog_message_03"),
				this,
				mStage,
				mSkin,
				mAssetManager);
        mHintDialog.addCheckBox(LanguagesManager.getInstance().getString("theme_dialog_dontshowagain"), false);
        mHintDialog.addButton(LanguagesManager.getInstance().getString("theme_dialog_ok"), true);
	}
	
	public void reset() {
		super.reset();
		
		mAlarmPlayed = false;
		// Restores the full clock and rearms the alarm for a new run.
		mTimeLeft = INITIAL_TIME;
	}
	
	public float getStartAreaOffsetX() {
		return 250;
	}
	
	public void newTrackSector(int trackIndex, int sectorIndex, FrameBuffer trackBuffer, float trackOffsetY) {
		super.newTrackSector(trackIndex, sectorIndex, trackBuffer, trackOffsetY);
		
		
		// A new sector gets a treasure only when none is active; if the random spot misses the
		// track, this sector gets none.
		if (mTreasureActive == -1) {
			addTreasure(trackIndex);
		}
	}

	public void clearTrackSector(int trackSectorIndex, int oldSectorIndex) {
		if (trackSectorIndex == mTreasureActive) {
			mTreasureActive = -1;
			mTreasureMagnetized = false;
		}
	}

	private void addTreasure(int trackSectorIndex) {
		// Y is measured from the bottom, but the track test uses top-down Y, hence mTrackHeight -
		// posY; e.g. height 800, posY 100 gives 700.
		mTreasurePosX = (float)(Math.random() * (mTrackWidth - mTreasureWidth));
		mTreasurePosY = (float)(Math.random() * (mTrackHeight - mTreasureHeight));
		
		if (isTreasureOnTrack(trackSectorIndex, mTreasurePosX, mTrackHeight - mTreasurePosY)) {
			mTreasureActive = trackSectorIndex;
		}
	}
	
	private boolean isTreasureOnTrack(int trackIndex, float posX, float posY) {
		// Tests the treasure's centre: half the width to the right, and half the height down in
		// top-down Y.
		return mGameScreen.isPositionOnTrack(trackIndex, posX + mTreasureWidth * 0.5f, posY - mTreasureHeight * 0.5f);		
	}
	
	public void update(float delta, boolean scrolling, float[] trackOffsetY, float deltaY) {
		super.update(delta, scrolling, trackOffsetY, deltaY);
		
		if (scrolling) {
			mTimeLeft -= delta;
		}
		
		// Rounds the display up; 4.2 s shows 5, -0.5 s gives (int)0.5 = 0, and lower values clamp
		// to 0.
		mTimeString.setScore(Math.max(0, (int)(mTimeLeft + 1.0f)));
		
		if (mTimeLeft <= PLAY_ALARM_TIME && !mAlarmPlayed) {
			mAlarmPlayed = true;
			SoundManager.getInstance().playLoopSound(mAssetManager.get("sounds/timeoutalert.mp3", Sound.class));
		}
		
		// The getGameOver check stops gameOver from being called on every frame after time runs
		// out.
		if (mTimeLeft <= 0.0f && !mGameScreen.getGameOver()) {
			mGameScreen.gameOver(false);
		}
		
		if (mTreasureActive != -1) {
			if (mTreasureMagnetized) {
				mTreasureSprite.setPosition(mTreasurePosX, mTreasurePosY);
			} else {
				mTreasureSprite.setPosition(mTreasurePosX, mTreasurePosY + trackOffsetY[mTreasureActive]);
			}
		}
		
		mNextBubbleTimer -= delta;
		mBubbleBurstTimer -= delta;
		// With all slots full, addBubble returns false and the timer stays at or below zero, so a
		// spawn is retried each frame; otherwise the next gap is 0.2 to 2.2 s.
		if (mNextBubbleTimer <= 0.0f) {
			if (addBubble()) {
				mNextBubbleTimer = BUBBLE_TIME_BIAS + (float)(Math.random() * MAX_BUBBLE_TIME_GAP);
			}
		}
		
		transformBubbles(delta, deltaY);
	}
	
	private void transformBubbles(float delta, float deltaY) {
		for (int i=0; i<MAX_BUBBLE_COUNT; i++) {
			if (mBubbleActive[i]) {
				// The sine phase uses the unscaled Y, so the wave keeps the same shape at any
				// scale (period 2π/0.02 ≈ 314 unscaled px), while the amplitude is scaled.
				mBubblePosY[i] += BUBBLE_SPEED * delta * mScaleFactor;
				mBubblePosXWithSin[i] = mBubblePosX[i] + mScaleFactor * BUBBLE_AMPLITUDE * (float)Math.sin(BUBBLE_SIN_SPEED_FACTOR * mBubblePosY[i] / mScaleFactor);
				mBubbleSprite[i].setPosition(mBubblePosXWithSin[i], mBubblePosY[i]);
				// A bubble is freed once its bottom edge passes the top of the track.
				if (mBubblePosY[i] > mTrackHeight) {
					mBubbleActive[i] = false;
				}
			}
		}
		if (mBubbleBurstTimer > 0.0f) {
			// Unlike the bubbles, the burst scrolls with the track by deltaY.
			mBubbleBurstPosY -= deltaY;
			mBubbleBurstSprite.setPosition(mBubbleBurstPosX, mBubbleBurstPosY);
			// Scale grows linearly from 0 to 3×mScaleFactor, and alpha stays at 1 for the first
			// half and then falls to 0; at timer 0.15 the scale is 1.5×mScaleFactor and the alpha
			// is 1, and at 0 the alpha is 0.
			mBubbleBurstSprite.setScale(3.0f * (BUBBLE_BURST_TIME - mBubbleBurstTimer) / BUBBLE_BURST_TIME * mScaleFactor);
			mBubbleBurstSprite.setColor(1.0f, 1.0f, 1.0f, Math.min(1.0f, 2.0f - 2.0f * (BUBBLE_BURST_TIME - mBubbleBurstTimer) / BUBBLE_BURST_TIME));
		}
	}
	
	private boolean addBubble() {
		boolean added = true;
		int freeBubbleIndex = -1;
		// Takes the lowest free slot and stops looking at the first one found.
		for (int i=0; i<MAX_BUBBLE_COUNT && freeBubbleIndex == -1; i++) {
			if (!mBubbleActive[i]) {
				freeBubbleIndex = i;
			}
		}
		
		if (freeBubbleIndex != -1) {
			mBubbleActive[freeBubbleIndex] = true;
			// X falls in [-bubbleWidth, trackWidth - bubbleWidth), and the bubble starts just
			// below the bottom edge.
			mBubblePosX[freeBubbleIndex] = mBubbleWidth + (float)(Math.random() * mTrackWidth) - 2.0f * mBubbleWidth;
			mBubblePosY[freeBubbleIndex] = -mBubbleHeight;
		} else {
			added = false;
		}
		
		return added;
	}

	public void draw(SpriteBatch spriteBatch) {
		super.draw(spriteBatch);
		
		// The treasure is drawn first, so bubbles overlap it.
		if (mTreasureActive != -1) mTreasureSprite.draw(spriteBatch);
		for (int i=0; i<MAX_BUBBLE_COUNT; i++) {
			if (mBubbleActive[i]) {
				mBubbleSprite[i].draw(spriteBatch);
			}
		}
		if (mBubbleBurstTimer > 0.0f) {
			mBubbleBurstSprite.draw(spriteBatch);
		}
	}
	
	public void drawUI(SpriteBatch spriteBatch) {
		super.drawUI(spriteBatch);
		
		// Under the alarm threshold the text turns red while sin is positive, a cycle of 2π/12.56
		// ≈ 0.5 s.
		if (mTimeLeft <= PLAY_ALARM_TIME && Math.sin(12.56f * mTimeLeft) > 0) {
			mTimeText.setColor(mTimeAlarmColor);
		} else {
			mTimeText.setColor(getTextColor());
		}
		
		mTimeText.draw(spriteBatch, mTimeString, 10, mTrackHeight - 10);
	}
	
	public void checkPowerupCollision(float x, float y) {
		super.checkPowerupCollision(x, y);
				
		if (mTreasureActive != -1) {
			final float posx = mTreasureSprite.getX();
			final float posy = mTreasureSprite.getY();
			// Uses the sprite position, which includes the sector offset or magnet position that
			// update applied.
			if (x > posx &&
					x < posx + mTreasureWidth &&
					y > posy &&
					y < posy + mTreasureHeight) {
				mGameScreen.addCoins(TREASURE_VALUE);
				mTreasureActive = -1;
				// The particle animation takes a top-down Y, so the touch Y is flipped.
				mGameScreen.showPowerupParticleAnimation(12, x, mTrackHeight - y, mTreasureText);
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/treasure.wav", Sound.class));
				
				mTreasureMagnetized = false;
			}
		}
		for (int i=0; i<MAX_BUBBLE_COUNT; i++) {
			if (mBubbleActive[i]) {
				// Tests against the wave-displaced X, so the hit box matches what is drawn.
				if (		x > mBubblePosXWithSin[i] &&
							x < mBubblePosXWithSin[i] + mBubbleWidth &&
							y > mBubblePosY[i] &&
							y < mBubblePosY[i] + mBubbleHeight) {
					SoundManager.getInstance().playSound(mAssetManager.get("sounds/bubble.wav", Sound.class));
					mBubbleActive[i] = false;
					mBubbleBurstTimer = BUBBLE_BURST_TIME;
					mBubbleBurstPosX = mBubblePosXWithSin[i];
					mBubbleBurstPosY = mBubblePosY[i];
					
					mTimeLeft += TIME_PER_BUBBLE;
					// Each pop adds 3 s, and the alarm stops and is rearmed only above 5 s; 1.5 s
					// + 3 gives 4.5, and the alarm keeps looping.
					if (mTimeLeft > PLAY_ALARM_TIME) {
						SoundManager.getInstance().stopSound(mAssetManager.get("sounds/timeoutalert.mp3", Sound.class));
						mAlarmPlayed = false;
					}
				}
			}
		}
	}
	
	public void manageMagnet(float delta, float deactivateMagnetTimer, float tippingPointX, float tippingPointY, float[] trackOffsetY) {
		super.manageMagnet(delta, deactivateMagnetTimer, tippingPointX, tippingPointY, trackOffsetY);
		
		if (mTreasureActive != -1) {
			// Capture happens only while the magnet runs and the treasure centre is within 250
			// scaled px of the tipping point, whose Y is flipped to bottom-up; on capture the
			// sector offset is folded into mTreasurePosY once.
			if (!mTreasureMagnetized && deactivateMagnetTimer > 0) {
				mTempVec.set(mTreasurePosX + mTreasureWidth * 0.5f - tippingPointX, mTreasurePosY + trackOffsetY[mTreasureActive] + mTreasureHeight * 0.5f - (mTrackHeight - tippingPointY));
				if (mTempVec.len() < 250.0f * mScaleFactor) {
					mTreasureMagnetized = true;
					mTreasurePosY += trackOffsetY[mTreasureActive];
					mTreasureMagnetizedSpeed = 0.0f;
				}
			}
			
			if (mTreasureMagnetized) {
				
				mTempVec.set(mTreasurePosX + mTreasureWidth * 0.5f - tippingPointX, mTreasurePosY + mTreasureHeight * 0.5f - (mTrackHeight - tippingPointY));
				
				// Speed grows by 0.01 per call, not per second, and the distance shrinks by it
				// each call; e.g. after three calls 0.06 px total. The clamp at zero parks the
				// treasure at the tipping point.
				mTreasureMagnetizedSpeed += 0.01f;
				float len = mTempVec.len();
				
				len = Math.max(len - mTreasureMagnetizedSpeed, 0.0f);
				mTempVec.nor().mul(len);
				
				// Converts the shortened offset back into a bottom-left position.
				mTreasurePosX = mTempVec.x + tippingPointX - mTreasureWidth * 0.5f;
				mTreasurePosY = mTrackHeight - tippingPointY + mTempVec.y - mTreasureHeight * 0.5f;
			}
		}
	}
	
	public boolean isPositionOnTrack(int trackIndex, float x, float y, boolean positionForPowerups) {
		// Returns false only when a powerup spot lies inside the active treasure's rectangle in
		// its own sector, so powerups avoid it; every other query gets true.
		return !(positionForPowerups &&
				mTreasureActive == trackIndex &&
				x > mTreasurePosX &&
				x < mTreasurePosX + mTreasureWidth &&
				y > mTreasurePosY &&
				y < mTreasurePosY + mTreasureHeight);
	}
	
	public void gameOver() {
		super.gameOver();
		
		// Stops the looping alarm in case it is still playing.
		SoundManager.getInstance().stopSound(mAssetManager.get("sounds/timeoutalert.mp3", Sound.class));
	}
}
