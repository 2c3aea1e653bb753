package com.lorriro.scribbler.screens.transition;

import com.badlogic.gdx.graphics.Color;
import com.lorriro.scribbler.Game;

/**
 * Progress is linear: t = elapsed / duration, and the effect is finished at t >= 1. The same
 * instances are reused, so reset() must run before each transition.
 */
public abstract class TransitionEffect {

	public static final String TAG = TransitionEffect.class.getName();

	private float accDelta;
	protected float duration;
	protected float linearT;

	private boolean animationStarted = false;

    protected Color color = new Color();
	Game game;

	TransitionEffect(Game game) {
		this.game = game;
	}

	/**
	 * Method which has to return the current step according to this effect
	 */
	public float getT() {
		return linearT;
	}

	/**
	 * Method which is called to update the state of this effect
	 */
	void update(float delta) {
		// An exit effect advances on every update, but an enter effect advances only after
		// setAnimationStarted(true). For example, a duration of 0.25 with a delta of 0.1 gives t =
		// 0.4. A zero duration with a positive delta gives infinity, which counts as finished.
		if (!isEnterEffect() || animationStarted) {
			accDelta += delta;
			linearT = accDelta / duration;
		}
	}

	/**
	 * 
	 * @return true if the effect is switched off, meaning all states reached
	 */
	public boolean isFinished() {
		// t keeps growing past 1 while updates continue; renderers clamp it themselves.
		return linearT >= 1;
	}

	/**
	 * Sets the duration for this effect
	 */
	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * Resets this effect
	 */
	public void reset() {
		accDelta = 0;
		linearT = 0;
		animationStarted = false;
	}
	
	/**
	 * 
	 * @return true if the animation was started
	 */
	public boolean isAnimationStarted() {
		return animationStarted;
	}
	
	/**
	 * Sets the state, if the animation was already started
	 */
	public void setAnimationStarted(boolean animationStarted) {
		this.animationStarted = animationStarted;
	}
	
	/**
	 * Sets the color for the current theme to any color you like to tweak your effect
	 */
	public void setColor(float r, float g, float b) {
		this.color.set(r, g, b, 1);

	}
	
	/**
	 * 
	 * @return true if this effect is used to enter a new screen
	 */
	public boolean isEnterEffect() {
		return false;
	}
	
	/**
	 * Issues the rendering of the current effect step
	 */
	void render(TransitionableScreen current, TransitionableScreen next, float delta) {
		// override me
	}
}
