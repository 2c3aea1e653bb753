/*
 * Plays sound effects on their own worker thread, as a lazily created singleton. Callers enqueue a
 * command code and a Sound as a pair; run blocks until a sound arrives, then polls the matching
 * command and plays, loops or stops that sound. The SETTINGS preference soundenabled gates play
 * and loop requests but not stop.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundManager extends Thread {

	public static final int START = 0;
	public static final int START_LOOP = 1;
	public static final int STOP = 2;

	private static SoundManager mInstance = null;

	private Preferences mPrefs;

	private boolean stop;

	private BlockingQueue<Sound> mSoundsToPlay = new LinkedBlockingQueue<Sound>();

	private Queue<Integer> mCommands = new ConcurrentLinkedQueue<Integer>();

	public static SoundManager getInstance() {
		if (mInstance!=null) {
			return mInstance;
		}
		initSounds();
		return mInstance;
	}

	public static void initSounds() {
		mInstance = new SoundManager();
		SoundManager.getInstance().mPrefs = Gdx.app.getPreferences("SETTINGS");
		SoundManager.getInstance().stop = false;
		SoundManager.getInstance().start();
	}

	public void playSound(Sound sound) {
		if (!mPrefs.getBoolean("soundenabled", true) || sound == null) {
			return;
		}
		// The command is queued before the sound so it is already waiting when run's take returns.
		mCommands.add(START);
		mSoundsToPlay.add(sound);
	}

	public void playLoopSound(Sound sound) {
		if (!mPrefs.getBoolean("soundenabled", true) || sound == null) {
			return;
		}
		mCommands.add(START_LOOP);
		mSoundsToPlay.add(sound);
	}

	public void stopSound(Sound sound) {
		mCommands.add(STOP);
		mSoundsToPlay.add(sound);
	}

	@Override
	public void run() {
		while(!stop) {
			try {
				// take blocks until a sound is queued; pairs stay matched only while every caller
				// adds the command first.
				final Sound sound = mSoundsToPlay.take();
				final int command = mCommands.poll();
				switch (command) {
				case START:
					// The instance id from play and loop is discarded, so a later stop acts on the
					// whole Sound, not one instance.
					sound.play();
					break;
				case START_LOOP:
					sound.loop();
					break;
				case STOP:
					sound.stop();
					break;
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * stop is checked only between takes, so the thread exits after its next dequeued sound;
	 * getInstance afterwards builds a new manager.
	 */
	public void release() {
		stop=true;
		mInstance = null;
	}

}
