/*
 * Draws a star shield of up to three armor points as up to three particle effects, one per
 * remaining point. init must run before draw, since it loads the effect files and builds one
 * single-object pool per effect. activate grants three points, attack spends one per hit, and draw
 * starts or frees pooled effects so the number shown follows the remaining armor. reset clears
 * armor and active state and returns any running effects to their pools.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class StarProtection {

	private ParticleEffect[] mStarProtectionEffect = new ParticleEffect[3];
	private ParticleEffectPool[] mStarProtectionEffectPool = new ParticleEffectPool[3];
	private PooledEffect[] mPooledEffect = new PooledEffect[3];
	private boolean[] mStarted = new boolean[3];
	private int mArmor;
	private boolean mActive;

	private float scaleFactor;

	public StarProtection() {
	}

	/**
	 * Loads starprotection1.p to starprotection3.p with the atlas, scales each one and gives each
	 * its own pool of size 1.
	 */
	public void init(TextureAtlas atlas, float scaleFactor) {
		this.scaleFactor = scaleFactor;
		for (int i = 0; i < 3; i++) {
			mStarProtectionEffect[i] = new ParticleEffect();
			mStarProtectionEffect[i].load(Gdx.files.internal("starprotection"
					+ (i + 1) + ".p"), atlas);
			scaleEffect(mStarProtectionEffect[i]);
			mStarProtectionEffectPool[i] = new ParticleEffectPool(
					mStarProtectionEffect[i], 1, 1);
			mStarted[i] = false;
		}
		reset();
	}

	/**
	 * Only the first emitter is scaled. The Y scale is set from the X scale's values, so both axes
	 * share one size; with a factor of 0.5, an X high max of 40 sets both X and Y high to 20.
	 * Velocity and spawn area are scaled by the same factor.
	 */
	private void scaleEffect(ParticleEffect effect) {
		// An effect with one particle emitter
		ParticleEmitter emitter = effect.getEmitters().first();
		// Apply scale factor to particle effect
		float h;
		h = emitter.getXScale().getHighMax();
		emitter.getXScale().setHigh(h * scaleFactor);
		emitter.getYScale().setHigh(h * scaleFactor);
		h = emitter.getXScale().getLowMax();
		emitter.getXScale().setLow(h * scaleFactor);
		emitter.getYScale().setLow(h * scaleFactor);
		h = emitter.getVelocity().getHighMax();
		emitter.getVelocity().setHighMax(h * scaleFactor);
		h = emitter.getVelocity().getHighMin();
		emitter.getVelocity().setHighMin(h * scaleFactor);
		h = emitter.getVelocity().getLowMax();
		emitter.getVelocity().setLowMax(h * scaleFactor);
		h = emitter.getVelocity().getLowMin();
		emitter.getVelocity().setLowMin(h * scaleFactor);

		h = emitter.getSpawnWidth().getHighMax();
		emitter.getSpawnWidth().setHigh(h * scaleFactor);
		h = emitter.getSpawnWidth().getLowMax();
		emitter.getSpawnWidth().setLow(h * scaleFactor);
		h = emitter.getSpawnHeight().getHighMax();
		emitter.getSpawnHeight().setHigh(h * scaleFactor);
		h = emitter.getSpawnHeight().getLowMax();
		emitter.getSpawnHeight().setLow(h * scaleFactor);
	}

	public void reset() {
		mArmor = 0;
		mActive = false;
		for (int i = 0; i < 3; i++) {
			if (mStarted[i]) {
				mPooledEffect[i].free();
				mStarted[i] = false;
			}
		}
	}

	/**
	 * After activate sets 3, the first three calls leave 2, 1 and 0 and return true, and the
	 * fourth gives -1 and returns false. Armor keeps falling on further calls.
	 */
	public boolean attack() {
		mArmor--;
		// star protection absorbs up to 3 hits
		if (mArmor < 0)
			return false;
		return true;
	}

	/**
	 * Effect i shows while armor is above i, so armor 2 draws effects 0 and 1. The position is
	 * applied only when an effect is obtained; an effect that completes is freed and obtained
	 * again on the next frame at the new ox and oy.
	 */
	public void draw(SpriteBatch batch, float deltaTime, float ox, float oy) {
		// one effect per remaining armor point
		if (mActive) {
			for (int i = 0; i < 3; i++) {
				if (mArmor > i) {
					if (!mStarted[i]) {
						createEffect(i, ox, oy);
						mStarProtectionEffect[i].start();
						mStarted[i] = true;
					}
					mPooledEffect[i].draw(batch, deltaTime);
					// free after circle
					if (mPooledEffect[i].isComplete()) {
						mPooledEffect[i].free();
						mStarted[i] = false;
					}
				}
			}
		}

	}

	private void createEffect(int i, float ox, float oy) {
		mPooledEffect[i] = mStarProtectionEffectPool[i].obtain();
		mPooledEffect[i].setPosition(ox, oy);
	}

	/**
	 * Armor is refilled only when the shield is inactive, so activating again while active does
	 * not restore lost points.
	 */
	public void activate() {
		if (!mActive)
			mArmor = 3;
		mActive = true;
	}

}
