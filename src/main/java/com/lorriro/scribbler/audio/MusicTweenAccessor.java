/*
 * Lets the tween engine read and set a MusicWrapper's volume as a single float, the only tweenable
 * value; MusicManager registers it in init().
 */
package com.lorriro.scribbler.audio;

import aurelienribon.tweenengine.TweenAccessor;

public class MusicTweenAccessor implements TweenAccessor<MusicWrapper> {


  public static final int VOLUME = 0;

  @Override
  public int getValues(MusicWrapper target, int tweenType, float[] returnValues) {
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
  public void setValues(MusicWrapper target, int tweenType, float[] newValues) {
    switch (tweenType) {
      case VOLUME:
        // Other tween types are ignored, so they change nothing.
        target.setVolume(newValues[0]);
        break;
    }
  }
}
