/*
 * Gives the player up to three armor points, each shown by its own particle effect. init loads the
 * effects and must run before draw. activate grants three points, and attack removes one per hit.
 * Effect i is drawn while more than i points remain and restarts whenever it completes. reset
 * frees any running effects and clears the armor.
 */
package com.lorriro.scribbler.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class StarProtection 
{
	
		
	private int mArmor;
	private boolean mActive;
	
	private ParticleEffect[] mStarProtectionEffect = new ParticleEffect[3];
	private ParticleEffectPool[] mStarProtectionEffectPool = new ParticleEffectPool[3];
	private ParticleEffectPool.PooledEffect[] mPooledEffect = new ParticleEffectPool.PooledEffect[3];
	private boolean[] mStarted = new boolean[3];
	
	public StarProtection()
	{
		
	}
	
	public void init(TextureAtlas textureAtlas)
	{
		for(int i = 0; i < 3; ++i)
		{
			mStarProtectionEffect[i] = new ParticleEffect();
			mStarProtectionEffect[i].load(Gdx.files.internal("starprotection" + (i+1) + ".p"), textureAtlas);
			// Each pool holds one effect, enough for a single instance per armor point.
			mStarProtectionEffectPool[i] = new ParticleEffectPool(mStarProtectionEffect[i], 1, 1);
			mStarted[i] = false;
		}
		
		reset();
	}

	public void reset()
	{	
		mArmor = 0;
		mActive = false;
		
		for(int i = 0; i < 3; ++i)
		{
			// Frees only the effects that were obtained, so reset never frees one twice.
			if(mStarted[i])
			{
				mPooledEffect[i].free();
				mStarted[i] = false;
			}
		}
	}
	
	public boolean attack() 
	{
		// Going from 3 to 2 returns true. At 0 the armor drops to -1 and false is returned,
		// meaning the hit was not absorbed.
		mArmor--;

		if (mArmor < 0) 
		{
			return false;
		} else 
		{
			return true;
		}
	}
	
	public void draw(SpriteBatch spriteBatch, float dt, float x, float y)
	{
		if(!mActive) return;
		
		for(int i = 0; i < 3; ++i)
		{
			// With 2 points left, effects 0 and 1 are drawn. Effect 2 stops being drawn but stays
			// obtained until reset.
			if(mArmor > i)
			{
				if(!mStarted[i])
				{
					createEffect(i, x, y);					
					mStarProtectionEffect[i].start();
					mStarted[i] = true;
				}
					
				mPooledEffect[i].draw(spriteBatch, dt);
								
				if(mPooledEffect[i].isComplete()) 
				{
					mPooledEffect[i].free();
					mStarted[i] = false;					
				}
			}
		}
	}
	
	private void createEffect(int index, float x, float y)
	{
		mPooledEffect[index] = mStarProtectionEffectPool[index].obtain();
		mPooledEffect[index].setPosition(x,y);
	}
	
	public void activate()
	{
		// Gives full armor only when not already active, so calling it again does not refill the
		// points.
		if(!mActive)
		{		
			mArmor = 3;
		}
		
		mActive = true;
	}
}
