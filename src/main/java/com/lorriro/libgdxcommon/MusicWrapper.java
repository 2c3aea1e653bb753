/*
 * Wraps a libGDX Music with a remembered volume and per-track fade durations, 0.5 s in and 1 s out
 * by default, and forwards play, stop and volume to it when one is set.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.audio.Music;

public class MusicWrapper {

	/**
	 * Kept even when no Music is attached, so getVolume returns the last value set, which tweens
	 * read as their starting point.
	 */
	private float mVolume = 1.0f;

	private Music mMusic = null;
	private float mFadeInDuration = 0.5f;
	private float mFadeOutDuration = 1.0f;
	
	public void setMusic(Music music) {
		mMusic = music;
	}
	
	public Music getMusic() {
		return mMusic;
	}

	public void setVolume(float volume) {
		mVolume = volume; 
		if (mMusic!=null) {
			// Backend exceptions are swallowed here, as in stop and play, so they never reach the
			// caller or the music thread.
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
		if (mMusic!=null) {
			try {
				mMusic.stop();
			} catch (Exception e) {
			}
		}
	}
	
	public void play() {
		if (mMusic!=null) {
			try {
				mMusic.play();
			} catch (Exception e) {
			}
		}
	}
	
	public void dispose() {
		if (mMusic!=null) {
			// Unlike the other forwarding calls, dispose lets exceptions propagate.
			mMusic.dispose();
		}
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
	
}
