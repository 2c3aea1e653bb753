/*
 * Space theme that keeps at most one black hole, on a single track at a time. When a sector
 * arrives and no hole is active, it tries up to three random spots. A spot is kept only if
 * GameScreen reports that its centre is on the track and that an obstacle there is fair. The
 * static hole sprite is drawn once into that sector's frame buffer through drawFrameBuffer,
 * guarded by mDrawBlackHole, which init and onResume raise again while a hole is active. The
 * rotating vortex sprite is drawn every frame and follows the track's scroll offset.
 * isPositionOnTrack treats a circle around the hole as off-track and records the hit for
 * getCrashSound. getResumeAreaOffsetY moves the resume area above the hole when they overlap.
 */
package com.lorriro.scribbler.libgdx.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.libgdx.screens.GameScreen;

public class SpaceTheme extends Theme {
	private Sprite mBlackHoleSprite;
	private Sprite mBlackHoleVortexSprite;
	private FrameBuffer mFrameBufferToDrawBlackHole;
	private float mBlackHolePosX, mBlackHolePosY;
	/**
	 * -1 means no hole; otherwise the index of the track that holds it.
	 */
	private int mBlackHoleActive = -1;
	private final int BLACKHOLEWIDTH = 100;
	private final int BLACKHOLEHEIGHT = 110;
	private final int BLACKHOLERADIUS = 35;
	/**
	 * Hold the unscaled sizes until init multiplies them by the scale factor.
	 */
	private float mBlackHoleWidth = BLACKHOLEWIDTH;
	private float mBlackHoleHeight = BLACKHOLEHEIGHT;
	private float mBlackHoleRadius = BLACKHOLERADIUS;
	private float mBlackHoleVortexRotationSpeed = 300;
	private boolean mDrawBlackHole = false;
	private boolean mHitBlackHole = false;
	
	@Override
	public String getId() {
		return "01";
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
		// A hole that existed before re-init must be baked into the buffer again.
		if (mBlackHoleActive != -1)
			mDrawBlackHole = true;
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
	public void newTrackSector(int trackIndex, int sectorIndex, FrameBuffer trackBuffer, float trackOffsetY) {
		if (mBlackHoleActive == -1)
			addBlackHole(trackIndex, trackBuffer);
	}
	
	private void addBlackHole(int trackIndex, FrameBuffer trackBuffer) {
		// At most three attempts, stopping at the first accepted spot; if all fail there is no
		// hole for this sector, and the next sector tries again.
		for (int k = 0; k < 3 && mBlackHoleActive == -1; k++) {
			// Scaled sprites shrink about their centre, so the visible left edge sits
			// (BLACKHOLEWIDTH - width)/2 right of the sprite position. The subtraction keeps that
			// edge within [0, trackWidth - width); e.g. at scale 0.5 the width is 50 and the shift
			// is 25.
			mBlackHolePosX = (float)(Math.random() * (mTrackWidth - mBlackHoleWidth) - (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f);
			mBlackHolePosY = (float)(Math.random() * (mTrackHeight - mBlackHoleHeight));
		
			// The on-track check takes y measured from the other edge, hence mTrackHeight minus
			// the stored y.
			if (isBlackHoleOnTrack(trackIndex, mBlackHolePosX, mTrackHeight - mBlackHolePosY))
				mBlackHoleActive = trackIndex;
		}
		
		if (mBlackHoleActive != -1) {
			mDrawBlackHole = true;
			// Remembers the buffer of the sector that received the hole, for drawFrameBuffer to
			// draw into.
			mFrameBufferToDrawBlackHole = trackBuffer;
		}		
	}
	
	@Override
	public void update(float dt, boolean scrolling, float[] trackOffsetY, float deltaY) {
		if (mBlackHoleActive != -1) {
			// Negative angle, 300 degrees per second of dt.
			mBlackHoleVortexSprite.rotate(-mBlackHoleVortexRotationSpeed * dt);
			mBlackHoleVortexSprite.setPosition(mBlackHolePosX, mBlackHolePosY + trackOffsetY[mBlackHoleActive] - (BLACKHOLEHEIGHT - mBlackHoleHeight) * 0.5f);
		}
	}

	@Override
	public void drawFrameBuffer(SpriteBatch spriteBatch)
	{
		if (mDrawBlackHole) {
			// Cleared first, so the static sprite is drawn into the buffer only once per request.
			mDrawBlackHole = false;
			mFrameBufferToDrawBlackHole.begin();
			spriteBatch.begin();
			mBlackHoleSprite.setPosition(mBlackHolePosX, mTrackHeight - mBlackHolePosY - mBlackHoleHeight - (BLACKHOLEHEIGHT - mBlackHoleHeight) * 0.5f);
			mBlackHoleSprite.draw(spriteBatch);
			spriteBatch.end();
			mFrameBufferToDrawBlackHole.end();
		}		
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch) {
		if (mBlackHoleActive != -1)
			mBlackHoleVortexSprite.draw(spriteBatch);
	}
	
	@Override
	public void clearTrackSector(int trackIndex, int sectorIndex) {
		// Clearing any sector of the hole's track removes the hole, whatever sectorIndex is.
		if (trackIndex == mBlackHoleActive)
			mBlackHoleActive = -1;
	}
	
	private boolean isBlackHoleOnTrack(int trackIndex, float xPos, float yPos) {
		// The point tested is the visible centre, e.g. at scale 0.5 it is xPos + 25 + 25. The
		// fairness radius is 2.5 times the hole radius, 87.5 at scale 1.
		if (mGameScreen.isPositionOnTrack(trackIndex, xPos + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth * 0.5f, yPos - mBlackHoleHeight * 0.5f) &&
			mGameScreen.isObstacleFair(trackIndex, xPos + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth * 0.5f, yPos - mBlackHoleHeight * 0.5f, 2.5f * mBlackHoleRadius))
			return true;
		else
			return false;
	}

	@Override
	public boolean isPositionOnTrack(int trackIndex, float xPos, float yPos, boolean isPowerupCheck) {
		float radius = mBlackHoleRadius;
		mHitBlackHole = false;
		if (isPowerupCheck)
			radius *= 2;
		if (mBlackHoleActive == trackIndex &&
			Math.sqrt(Math.pow(mBlackHolePosX + (BLACKHOLEWIDTH - mBlackHoleWidth) * 0.5f + mBlackHoleWidth * 0.5 - xPos, 2) + Math.pow(mBlackHolePosY + mBlackHoleHeight * 0.5 - yPos, 2)) < radius) {
			mHitBlackHole = true;
			return false;
		}
		return true;
	}
	
	@Override
	public Sound getCrashSound() {
		if (mHitBlackHole) 
			return mAssetManager.get("sounds/blackholecrash.wav", Sound.class);
		else
			return super.getCrashSound();
	}
	
	@Override
	public void onResume() {
		if (mBlackHoleActive != -1)
			mDrawBlackHole = true;
	}
	
	@Override
	public float getStartAreaOffsetX() {
		return 250;
	}
	
	@Override
	public float getResumeAreaOffsetY(float[] trackOffsetY, float resumeAreaHeight, float startAreaOffsetY) {
		float result = super.getResumeAreaOffsetY(trackOffsetY, resumeAreaHeight, startAreaOffsetY);
		// if the black hole overlaps the resume area, move the resume area above it
		if (mBlackHoleActive == -1)
			return result;
		else {
			// The base result is in unscaled units and is scaled here to compare with track
			// coordinates.
			float resumeAreaTop = result * mScaleFactor;
			float resumeAreaBottom = resumeAreaTop + resumeAreaHeight;
			float blackHoleBottom = mTrackHeight - (mBlackHolePosY + trackOffsetY[mBlackHoleActive]);
			float blackHoleTop = blackHoleBottom - mBlackHoleHeight;
			// Interval overlap test. E.g. at scale 1 the resume area spans 640 to 740 and a hole
			// spans 700 to 810, so they overlap; result becomes 700 - 100 = 600, then 600 / 1.
			if (resumeAreaBottom > blackHoleTop && resumeAreaTop < blackHoleBottom) {
				result = blackHoleTop - resumeAreaHeight;
				// convert back to unscaled units
				result /= mScaleFactor;
			}
			return result;
		}
	}

}
