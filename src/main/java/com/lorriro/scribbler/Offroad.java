/*
 * Shows a spinning, shrinking sprite at the player's position and loops a sound while the player
 * is offroad. This lasts for at most ACTIVE_TIME seconds of offroad driving per reset. init must
 * run before use, and nothing happens until activate. draw is called each frame with the frame
 * time and fades the sprite in, then out over FADE_TIME once the time runs out or the player is
 * back on the road. setOffroad reports whether the effect still has time left.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;

public class Offroad {
	private final float ACTIVE_TIME = 1.0f;
	private final float FADE_TIME = 0.2f;
	
	private Game game;
	
	private IRequestHandler mRequestHandler;
	
	private float mActiveTime;
	private float mFadeOutTimer;
	private float mAlpha = 0.0f;
	
	private boolean mActive = false;
	private boolean mOffroad = false;
	
	private Sprite mSprite;
	private float mScaleFactor = 1.0f;
	
	private boolean mSoundPlaying = false;
	private SoundWrapper offroadSound;
	
	public Offroad() {}
	
	public void init(Game game, float initalScaleFactor, IRequestHandler requestHandler, TextureAtlas atlas) {
		this.game = game;
		mRequestHandler = requestHandler;
		
		mScaleFactor = initalScaleFactor * 2.f;
		
		mSprite = atlas.createSprite("offroad");
		mSprite.setScale(mScaleFactor);
		// Centering the origin makes rotation and scaling happen around the sprite's middle.
		mSprite.setOrigin(mSprite.getWidth() * 0.5f, mSprite.getHeight() * 0.5f);
		
		this.offroadSound = new SoundWrapper(game.getAssetManager().get("sounds/offroad.mp3", Sound.class));
	}
	
	public void reset() {
		mActiveTime = ACTIVE_TIME;
		mOffroad = false;
		mSoundPlaying = false;
	}
	
	public void draw(SpriteBatch batch, float dt, float playerPosX, float playerPosY) {
		if(mActive && mActiveTime > 0.0f && mOffroad) {
			if(mAlpha < 1.0f) {
				// The alpha climbs by dt/FADE_TIME, e.g. 0.25 per 0.05 s frame, reaching full in
				// 0.2 s.
				mAlpha = Math.min(1.0f, mAlpha + dt / FADE_TIME);
				mSprite.setColor(1.f, 1.f, 1.f, mAlpha);
			}
			
			// At 720 degrees per second, the full second of active time gives two turns.
			mSprite.setRotation(-mActiveTime * 720.0f);
			// The scale shrinks linearly with the remaining time, e.g. half size at 0.5 s left.
			mSprite.setScale(mScaleFactor * mActiveTime / ACTIVE_TIME);
			mSprite.setPosition(playerPosX - mSprite.getWidth() * 0.5f, playerPosY - mSprite.getHeight() * 0.5f);
			mSprite.draw(batch);
			
			mActiveTime -= dt;
			// Saving the remaining time lets the fade-out branch continue the rotation from the
			// last angle.
			mFadeOutTimer = mActiveTime;
		} else if(mAlpha > 0.0f && mActive) {
			mAlpha = Math.max(0.0f, mAlpha - dt / FADE_TIME);
			mSprite.setColor(1.f, 1.f, 1.f, mAlpha);
			mSprite.setRotation(-mFadeOutTimer * 720.0f);
			// The time left can drop below zero by one frame's dt, so it is clamped to keep the
			// scale from going negative.
			mSprite.setScale(mScaleFactor * Math.max(0.0f, mActiveTime) / ACTIVE_TIME);
			mSprite.setPosition(playerPosX - mSprite.getWidth() * 0.5f, playerPosY - mSprite.getHeight() * 0.5f);
			mSprite.draw(batch);
			mFadeOutTimer -= dt;
		}
	}
	
	public boolean setOffroad() {
		if(mActive && mActiveTime > 0.0f) {
			// The guard starts the looping sound only once instead of every frame.
			if(!mSoundPlaying) {
				mSoundPlaying = true;
				game.getSoundManager().playLoopSound(offroadSound);
			}
			
			mOffroad = true;
			return true;
		}
		else if(mActive) {
			mSoundPlaying = false;
			game.getSoundManager().stopSound(offroadSound);
		}
		
		return false;
	}
	
	public void setOnroad() {
		if(mActive) {
			mOffroad = false;
			mSoundPlaying = false;
			game.getSoundManager().stopSound(offroadSound);
		}
	}
	
	public void activate() {
		mActive = true;
	}
	
	public void deactivate() {
		// setOnroad only acts while mActive is true, so it must run before the flag is cleared.
		setOnroad();
		mActive = false;
	}
	
	public void dispose() {
	}
}
