/*
 * Plays background music with fades on its own worker thread, as a lazily created singleton.
 * Callers enqueue a command code and a MusicWrapper as a pair; run blocks on the music queue, then
 * polls the matching command and either stops the track or fades out the current one before fading
 * the new one in. Fades are tweens on a shared TweenManager that the render loop must advance
 * through update. Without update calls, volumes never change and the next track never starts after
 * a fade-out. The SETTINGS preference musicenabled gates playback.
 */
package com.lorriro.libgdxcommon;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MusicManager extends Thread {

	public static final int START = 0;
	public static final int START_LOOP = 1;
	public static final int STOP = 2;

	private static MusicManager mInstance = null;

	private Preferences mPrefs;

	private boolean stop;

	/**
	 * Tracks to act on, paired by position with mCommands.
	 */
	private BlockingQueue<MusicWrapper> mMusicToPlay = new LinkedBlockingQueue<MusicWrapper>();

	private Queue<Integer> mCommands = new ConcurrentLinkedQueue<Integer>();

	private MusicWrapper mCurrentMusic;
	/**
	 * Track being faded in; it is set before the fade-out begins and keeps pointing at the last
	 * track started.
	 */
	private MusicWrapper mNextMusic;

	private TweenManager mTweenManager;

	public static MusicManager getInstance() {
		if (mInstance!=null) {
			return mInstance;
		}
		initMusic();
		return mInstance;
	}
	
	public static void initMusic() {
		mInstance = new MusicManager();
		MusicManager.getInstance().mTweenManager = new TweenManager();
		Tween.registerAccessor(MusicWrapper.class, new MusicTweenAccessor());
		MusicManager.getInstance().mPrefs = Gdx.app.getPreferences("SETTINGS");
		MusicManager.getInstance().stop = false;
		MusicManager.getInstance().start();
	}

	public void playLoopMusic(MusicWrapper music) {
		// When music is disabled or the track is null, it is still recorded as current so
		// enableMusic(true) can start it later; nothing is queued.
		if (!mPrefs.getBoolean("musicenabled", true) || music == null) {
			mCurrentMusic = music;
			return;
		}
		// Queues only when the track is not already waiting and is not mNextMusic. Because
		// mNextMusic still holds the last track started, asking again for the playing track does
		// nothing.
		if ((mCurrentMusic==null && !mMusicToPlay.contains(music) && music != mNextMusic) || 
			(!mMusicToPlay.contains(music) && music != mNextMusic)) {
			// The command goes in before the music because run blocks on the music queue and then
			// polls the command queue, so the command is always present when its track arrives.
			mCommands.add(START_LOOP);
			mMusicToPlay.add(music);
		}
	}

	/**
	 * Unlike playLoopMusic, this ignores the musicenabled preference.
	 */
	public void stopSound(MusicWrapper music) {
		mCommands.add(STOP);
		mMusicToPlay.add(music);
	}

	@Override
	public void run() {
		while(!stop) {
			try {
				final MusicWrapper music = mMusicToPlay.take();
				// poll is unboxed to int here, which relies on the paired command having been
				// queued first.
				final int command = mCommands.poll();
				switch (command) {
				case START:
					music.getMusic().setLooping(false);
					fadeOutCurrentAndPlay(music);
					break;
				case START_LOOP:
					music.getMusic().setLooping(true);
					fadeOutCurrentAndPlay(music);
					break;
				case STOP:
					music.stop();
					break;
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}
	
	private void fadeOutCurrentAndPlay(final MusicWrapper music) {
		// Set before the fade so that start, when the fade-out completes, fades in this track.
		mNextMusic = music;
		// This runs on the worker thread while update() advances the same tween manager on the
		// render thread, so both take its lock.
		synchronized (mTweenManager) {
		if (mCurrentMusic != null) {
			// Killing any running tween on the current track stops two tweens from fighting over
			// its volume.
			mTweenManager.killTarget(mCurrentMusic);
			Tween.to(mCurrentMusic, MusicTweenAccessor.VOLUME, mCurrentMusic.getFadeOutDuration())
			.target(0)
			.setCallbackTriggers(TweenCallback.ANY)
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// The callback fires on any event, but only COMPLETE stops the old track and
					// starts the new one; this happens inside update, on the render thread, under
					// the lock.
					if ((type & TweenCallback.COMPLETE) != 0 ) {
						mCurrentMusic.stop();
						start(music);
					}
				}
			}).start(mTweenManager);
		} else {
			start(music);
		}
		}
	}
	
	public void update(float delta) {
		synchronized (mTweenManager) {
			mTweenManager.update(delta);
		}
	}

	/**
	 * Makes the track current, starts it at volume 0 and tweens it to 1 over its fade-in duration.
	 * It is always reached with the tween manager locked.
	 */
	private void start(final MusicWrapper music) {
		mCurrentMusic = music;
		mNextMusic.setVolume(0);
		music.play();
		mTweenManager.killTarget(mNextMusic);
		Tween.to(mNextMusic, MusicTweenAccessor.VOLUME, mNextMusic.getFadeInDuration())
		.target(1)
		.start(mTweenManager);
	}

	/**
	 * run checks stop only between items, so the thread exits after its next dequeued item; a
	 * later getInstance builds a fresh manager and thread.
	 */
	public void release() {
		mCurrentMusic = null;
		mNextMusic = null;
		stop=true;
		mInstance = null;
	}
	
	public void enableMusic(boolean enable) {
		// Clearing current and next lets playLoopMusic's duplicate check queue the remembered
		// track again. The preference must already read enabled, or playLoopMusic only records the
		// track.
		if (enable && mCurrentMusic != null) {
			MusicWrapper currentMusic = mCurrentMusic;
			mCurrentMusic = null;
			mNextMusic = null;
			playLoopMusic(currentMusic);
		} else if (mCurrentMusic != null){
			synchronized (mTweenManager) {
			mTweenManager.killTarget(mCurrentMusic);
			Tween.to(mCurrentMusic, MusicTweenAccessor.VOLUME, mCurrentMusic.getFadeOutDuration())
			.target(0)
			.setCallbackTriggers(TweenCallback.ANY)
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					if ((type & TweenCallback.COMPLETE) != 0 ) {
						mCurrentMusic.stop();
					}
				}
			}).start(mTweenManager);
			}
		}
		
	}
	
}
