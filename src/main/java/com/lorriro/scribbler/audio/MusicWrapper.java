/*
 * Wraps a libGDX Music with its own volume, play flag, fade durations and a position counter.
 * Calls into Music are skipped when none is set and their exceptions are swallowed. The position
 * is an estimate built up by update() from frame time while playing and reset by stop(); it is not
 * read from the player.
 */
package com.lorriro.scribbler.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicWrapper {

  /**
   * Kept separately, so getVolume works for tweens even with no Music set.
   */
  private float mVolume;
  private Music mMusic;
  private float mFadeInDuration = 0.5f;
  private float mFadeOutDuration = 1.0f;

  private float position;
  private boolean playing;

  public MusicWrapper() {
    mVolume = 1f;
    mMusic = null;
    playing = false;
    position = 0;
  }

  public void setMusic(Music music) {
    mMusic = music;
  }

  public Music getMusic() {
    return mMusic;
  }

  public void setVolume(float volume) {
    mVolume = volume;
    if (mMusic != null) {
      try {
        mMusic.setVolume(volume);
      } catch (Exception e) {
      }
    }
  }

  public float getVolume() {
    return mVolume;
  }

  public void stop() {
    if (mMusic != null) {
      try {
        mMusic.stop();
        position = 0;
      } catch (Exception e) {
      }
    }
    // Playing becomes false even when no Music is set or stop() threw.
    playing = false;
  }

  public void play() {
    if (mMusic != null) {
      try {
        mMusic.play();
        // Set only when play() returns without throwing.
        playing = true;
      } catch (Exception e) {
      }
    }
  }

  public void dispose() {
    // Has no null check, so setMusic must have been called first.
    mMusic.dispose();
  }

  public float getFadeInDuration() {
    return mFadeInDuration;
  }

  public void setFadeInDuration(float duration) {
    mFadeInDuration = duration;
  }

  public float getFadeOutDuration() {
    return mFadeOutDuration;
  }

  public void setFadeOutDuration(float duration) {
    mFadeOutDuration = duration;
  }

  public float getPosition() {
    if (mMusic != null) {
      // Seconds of estimated play; at 60 fps each update adds about 0.0167, so one second of calls
      // gives about 1.0.
      return position;
    } else {
      return 0f;
    }
  }

  public boolean isPlaying() {
    return playing;
  }

  public void update() {
    if (isPlaying()) {
      position += Gdx.graphics.getDeltaTime();
    }
  }
}
