/*
 * Lets the tween engine read and write a MusicWrapper's volume as one tweened value, which is how
 * MusicManager animates its fades.
 */
package com.lorriro.libgdxcommon;

import aurelienribon.tweenengine.TweenAccessor;

public class MusicTweenAccessor implements TweenAccessor<MusicWrapper> {

	public static final int VOLUME = 0;

	@Override
	public int getValues(MusicWrapper target, int tweenType, float[] returnValues) {
		// Returns how many values were written: 1 for VOLUME, 0 for any other type.
		int returnValue = 0;
		switch (tweenType) {
		case VOLUME: returnValues[returnValue++] = target.getVolume(); break;
		default: 
			break;
		}
		return returnValue;
	}

	@Override
	public void setValues(MusicWrapper target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case VOLUME: target.setVolume(newValues[0]); break;
		default: 
			break;
		}
	}

}
