/*
 * Tracks one transition step as a fraction of mDuration and starts the screens' animations on the
 * first render. An enter effect unloads the current screen once, then waits until the asset
 * manager has loaded everything before it shows the next screen and lets time advance. Subclasses
 * call super.render first and then draw over it.
 */
package com.lorriro.scribbler.libgdx.screens.transition;

import com.badlogic.gdx.assets.AssetManager;
import com.lorriro.libgdxcommon.TransitionableScreen;

public abstract class TransitionEffect {

	private float mAccDelta;
	private boolean mAnimationStarted = false;
	private boolean mCurrentUnloaded = false;
	protected float mDuration;
	protected float mLinearT;

	protected AssetManager mAssetManager;

	TransitionEffect(AssetManager assetManager) {
		mAssetManager = assetManager;
	}

	protected float getT() {
		return mLinearT;
	}

	/**
	 * For an enter effect, time advances only while update reports that loading is finished. With
	 * mDuration 0.5 and five deltas of 0.1, t reaches 1.0 and the effect finishes. Call
	 * setDuration before the first update.
	 */
	void update(float delta) {
		if(!isEnterEffect() || mAssetManager.update()) {
			mAccDelta += delta;
			mLinearT = mAccDelta / mDuration;
		}
	}

	void render(TransitionableScreen current, TransitionableScreen next, float delta) {
		if(!mAnimationStarted) {

			// mCurrentUnloaded keeps unload to a single call while render is repeated during
			// loading.
			if(isEnterEffect()) {
				if(!mCurrentUnloaded) {
					mCurrentUnloaded = true;
					current.unload();
				}

				if (mAssetManager.update()) {
					next.showFromTransition();
					next.showEnterAnimation();

					mAnimationStarted = true;
				}
			} else {
				// A leave effect starts the current screen's leave animation on its first render,
				// with no wait for loading.
				current.showLeaveAnimation();
				mAnimationStarted = true;
			}
		}
	}

	/**
	 * Finished once the fraction reaches 1 or more.
	 */
	public boolean isFinished() {
		return mLinearT >= 1;
	}

	public boolean isEnterEffect() {
		return false;
	}

	public void setDuration(float duration) {
		mDuration = duration;
	}

	/**
	 * Clears all progress and flags, so the same instance can run again.
	 */
	public void reset() {
		mAccDelta = 0;
		mLinearT = 0;
		mAnimationStarted = false;
		mCurrentUnloaded = false;
	}
}
