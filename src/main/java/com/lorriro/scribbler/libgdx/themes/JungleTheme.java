/*
 * Jungle theme that puts a swinging monkey obstacle on each of two tracks and uses brown line,
 * text and start-area colours. newTrackSector activates a track's monkey at a fixed scaled anchor
 * for sectors 0 and 2, and clearTrackSector deactivates it for those sectors. Each update advances
 * the active monkeys and copies their anchors into mMonkeyAnchorPos. init recreates the Monkey
 * objects, so the next update puts them back from those stored anchors. isPositionOnTrack records
 * whether a monkey was hit, and getCrashSound reads that flag, so it reflects the latest collision
 * check.
 */
package com.lorriro.scribbler.libgdx.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.libgdx.screens.GameScreen;
import com.lorriro.scribbler.libgdx.themes.jungle.Monkey;

public class JungleTheme extends Theme {
	/**
	 * All three arrays are indexed by track index, 0 or 1.
	 */
	private Monkey mMonkey[] = new Monkey[2];
	private Vector2 mMonkeyAnchorPos[] = new Vector2[2];
	private boolean mMonkeyActive[] = new boolean[2];
	/**
	 * Raised by init and consumed by the first update after it.
	 */
	private boolean mInitMonkey = true;
	private boolean mHitMonkey = false;
	
	public JungleTheme() {
		mMonkeyAnchorPos[0] = new Vector2();
		mMonkeyAnchorPos[1] = new Vector2();		
	}
	
	@Override
	public String getId() {
		return "02";
	}
	
	@Override
	public void init(GameScreen gameScreen, TextureAtlas textureAtlas, Stage stage, Skin skin, int trackWidth, int trackHeight, float scaleFactor) {
		super.init(gameScreen, textureAtlas, stage, skin, trackWidth, trackHeight, scaleFactor);
		// The monkeys are rebuilt on every init; mAssetManager comes from load, so load must run
		// before init.
		mMonkey[0] = new Monkey(textureAtlas, scaleFactor, trackHeight, mAssetManager);
		mMonkey[1] = new Monkey(textureAtlas, scaleFactor, trackHeight, mAssetManager);		
		mLineColor.set(0.5f, 0.3f, 0.1f, 1);
		mTextColor.set(0.5f, 0.12f, 0, 1);
		mStartAreaColor.set(0.5f, 0.12f, 0, 1);		
		mInitMonkey = true;		
	}
	
	@Override
	public void load(AssetManager assetManager) {
		super.load(assetManager);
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
		// Puts monkey 0 at the sector-0 anchor with zero track offset and activates it; monkey 1
		// is left untouched.
		mMonkey[0].setAnchorPosition(642 * mScaleFactor, 1123 * mScaleFactor, 0);
		mMonkeyActive[0] = true;
	}
	
	@Override
	public void update(float dt, boolean scrolling, float[] trackOffsetY, float deltaY) {
		super.update(dt, scrolling, trackOffsetY, deltaY);
		// after (re)initialisation, restore the monkeys at their stored anchor positions
		if (mInitMonkey) {
			mInitMonkey = false;
			for (int i = 0; i < 2; i++) {
				// An anchor with a zero x or y is treated as never stored and is not restored.
				if (mMonkeyActive[i] && 
					mMonkeyAnchorPos[i].x != 0 && 
					mMonkeyAnchorPos[i].y != 0)
					mMonkey[i].setAnchorPosition(mMonkeyAnchorPos[i].x, mMonkeyAnchorPos[i].y, trackOffsetY[i]);
			}
		}
		for (int i = 0; i < 2; i++) {
			if (mMonkeyActive[i]) {
				mMonkey[i].update(dt, deltaY);
				// Mirrors the live anchor every frame so it survives the monkeys being recreated
				// by init.
				mMonkeyAnchorPos[i].set(mMonkey[i].getAnchorPos());
			}
		}
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch) {
		super.draw(spriteBatch);
		for (int i = 0; i < 2; i++)
			if (mMonkeyActive[i])
				mMonkey[i].draw(spriteBatch);
	}
	
	@Override
	public void newTrackSector(int trackIndex, int sectorIndex, FrameBuffer trackBuffer, float trackOffsetY) {
		super.newTrackSector(trackIndex, sectorIndex, trackBuffer, trackOffsetY);
		
		// Sector 0 anchors at (642, 1123) and sector 2 at (365, 1070), both scaled; e.g. a scale
		// of 0.5 puts sector 0 at (321, 561.5).
		if (sectorIndex == 0 || sectorIndex == 2) {
			if (sectorIndex == 0)
				mMonkey[trackIndex].setAnchorPosition(642 * mScaleFactor, 1123 * mScaleFactor, trackOffsetY);			
			if (sectorIndex == 2)
				mMonkey[trackIndex].setAnchorPosition(365 * mScaleFactor, 1070 * mScaleFactor, trackOffsetY);			
			
			mMonkeyActive[trackIndex] = true;
		}
	}
	
	@Override
	public void clearTrackSector(int trackIndex, int sectorIndex) {
		super.clearTrackSector(trackIndex, sectorIndex);
		
		if (sectorIndex == 0 || sectorIndex == 2)
			mMonkeyActive[trackIndex] = false;
	}

	@Override
	public boolean isPositionOnTrack(int trackIndex, float xPos, float yPos, boolean isPowerupCheck) {
		// Reset on every call so an earlier monkey hit cannot select the monkey crash sound later.
		mHitMonkey = false; 
		if (mMonkeyActive[trackIndex]) {
			mHitMonkey = mMonkey[trackIndex].isPositionOnMonkey(xPos, yPos);
			return (!mHitMonkey);
		}
		// With no active monkey on this track nothing blocks the position.
		return true;
	}
	
	@Override
	public Sound getCrashSound() {
		// Uses the flag left by the most recent isPositionOnTrack call.
		if (mHitMonkey)
			return mAssetManager.get("sounds/monkeycrash.wav", Sound.class);
		else
			return super.getCrashSound();
	}
	
	@Override
	public float getStartAreaOffsetX() {
		return 120;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		mMonkey[0].dispose();
		mMonkey[1].dispose();
	}
}
