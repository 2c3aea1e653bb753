/*
 * Shows a spinning, shrinking "offroad" sprite and plays a looping sound while the player is off
 * the road, for a limited active period. init must run before draw or setOffroad, and nothing
 * shows until activate is called. setOffroad and setOnroad toggle mOffroad, which draw reads each
 * frame to count down mActiveTime and to fade the sprite in or out.
 */
package com.lorriro.scribbler.libgdx;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.libgdxcommon.SoundManager;

public class Offroad 
{

	private final float ACTIVE_TIME = 1.0f;
	private final float FADE_TIME = 0.2f;
	
	private IRequestHandler mRequestHandler;
	private AssetManager mAssetManager;
	
	private float mFadeOutTimer;
	private Sprite mSprite;
	private float mActiveTime;
	private float mAlpha = 0.0f;
	
	private boolean mActive = false;
	
	private boolean mOffroad = false;
	private float mScaleFactor = 1.0f;
	private boolean mSoundEnabled = true;
	private boolean mSoundPlaying = false;
	
	public Offroad() 
	{	
	}
	
	public void init(float scaleFactor, IRequestHandler requestHandler, TextureAtlas textureAtlas, AssetManager assetManager)
	{
		this.mRequestHandler = requestHandler;
		this.mAssetManager = assetManager;
		
		// Draws at twice the caller's scale; draw shrinks the sprite from this size toward zero as
		// mActiveTime runs out.
		this.mScaleFactor = 2.0f * scaleFactor;
		mSprite = textureAtlas.createSprite("offroad");
		mSprite.setScale(mScaleFactor);
		mSprite.setOrigin(mSprite.getWidth() * 0.5f, mSprite.getHeight() * 0.5f);
	}
	
	public void reset()
	{
		mActiveTime = ACTIVE_TIME;
		mOffroad = false;
		mSoundPlaying = false;
	}
	
	public void draw(SpriteBatch spriteBatch, float dt, float x, float y)
	{		
		if(mActive && mActiveTime > 0 && mOffroad)
		{
			if(mAlpha < 1)
			{
				// With dt 0.05, alpha rises by 0.25 per frame, so the sprite is opaque after four
				// frames.
				mAlpha = Math.min(1, mAlpha + (dt / FADE_TIME));
				mSprite.setColor(1,1,1, mAlpha);
			}
			
			// Turns 720 degrees per second of remaining time, so two full turns over the
			// one-second period. With scaleFactor 1 and half the time left, rotation is -360 and
			// scale is 1.
			mSprite.setRotation(-mActiveTime * 720.0f);
			mSprite.setScale( (mScaleFactor * mActiveTime) / ACTIVE_TIME);
			mSprite.setPosition(x - mSprite.getWidth() * 0.5f, y - mSprite.getHeight() * 0.5f);
			
			mSprite.draw(spriteBatch);
			
			mActiveTime-= dt;
			mFadeOutTimer = mActiveTime;
		}
		else if(mAlpha > 0 && mActive)
		{
			mAlpha = Math.max(0.0f, mAlpha - (dt / FADE_TIME));
			mSprite.setColor(1,1,1, mAlpha);
			
			mSprite.setRotation(-mFadeOutTimer * 720.0f);
			// Clamped at zero because mActiveTime can drop below zero on the last active frame.
			mSprite.setScale( (mScaleFactor * Math.max(0.0f, mActiveTime)) / ACTIVE_TIME);
			mSprite.setPosition(x - mSprite.getWidth() * 0.5f, y - mSprite.getHeight() * 0.5f);
			
			mSprite.draw(spriteBatch);
			
			mFadeOutTimer -= dt;
		}		
	}
	
	public boolean setOffroad()
	{
		// The mSoundPlaying flag makes the loop sound start only once per off-road stretch.
		if(mActive && mActiveTime > 0)
		{
			if(!mSoundPlaying && mSoundEnabled)
			{
				mSoundPlaying = true;
				SoundManager.getInstance().playLoopSound(mAssetManager.get("sounds/offroad.mp3", Sound.class));
			}
			mOffroad = true;
			return true;
		}
		else
		{
			// Once the time is used up, the sound stops and false is returned, but mOffroad stays
			// set, so draw switches to its fade-out branch.
			if(mActive)
			{
				mSoundPlaying = false;
				SoundManager.getInstance().stopSound(mAssetManager.get("sounds/offroad.mp3", Sound.class));
			}
			return false;
		}
	}
	
	public void setSoundEnabled(boolean enabled)
	{
		mSoundEnabled = enabled;
	}
	
	public void setOnroad()
	{
		if(mActive)
		{
			mOffroad = false;
			mSoundPlaying = false;
			SoundManager.getInstance().stopSound(mAssetManager.get("sounds/offroad.mp3", Sound.class));
		}
	}
	
	public void activate() 
	{
		mActive = true;		
	}
	
	public void deactivate()
	{
		// Must run before mActive is cleared, because setOnroad does nothing while inactive.
		setOnroad();
		mActive = false;
	}
	
	public void dispose()
	{
		
	}
	
	public void playSound(Sound sound)
	{
		if(mSoundEnabled)
		{
			sound.loop();
		}
	}
}
