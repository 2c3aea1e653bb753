/*
 * Maps the VOLUME tween type onto a SoundWrapper's getVolume and setVolume so sounds can be faded;
 * SoundManager registers it for SoundWrapper when it starts.
 */
package com.lorriro.scribbler.audio;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween Accessor implementation for a sound's volume.
 */
public class SoundTweenAccessor implements TweenAccessor<SoundWrapper> {

	/** The value code for volume tweens. */
	public static final int VOLUME 	= 0;

    public static final String TAG = SoundTweenAccessor.class.getName();

	@Override
	public int getValues(SoundWrapper target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case VOLUME:
			returnValues[0] = target.getVolume();
			// Returns the number of values written: 1 for VOLUME and 0 for any other type.
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public void setValues(SoundWrapper target, int tweenType, float[] newValues) {
		switch (tweenType) {
        case VOLUME:
            // Other tween types are ignored, so a tween of an unknown type changes nothing.
            target.setVolume(newValues[0]);
            break;
		}
	}
}
