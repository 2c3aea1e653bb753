/*
 * Plays background music on its own thread, which starts from the constructor. Callers queue a
 * command code in mCommands and a MusicWrapper in mMusicToPlay as a pair, and run() blocks on
 * take() and matches each track with the oldest command. Starting a track while another is current
 * fades the current volume to zero through the tween manager; the fade's completion callback
 * queues STOP_CURRENT_PLAY_NEXT_NOW with mNextMusic, so the swap happens on the worker. update()
 * must be called every frame, or fades never finish.
 */
package com.lorriro.scribbler.audio;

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
  public static final int STOP_CURRENT_PLAY_NEXT_NOW = 3;
  /**
   * Blocking queue, so the worker sleeps in take() until work arrives; entries line up one to one
   * with mCommands.
   */
  private BlockingQueue<MusicWrapper> mMusicToPlay = new LinkedBlockingQueue<MusicWrapper>();
  private Queue<Integer> mCommands = new ConcurrentLinkedQueue<Integer>();
  private MusicWrapper mCurrentMusic;
  /**
   * Track waiting for the current fade to end, read by the fade's completion callback, so the
   * latest request made during one fade is the one that starts.
   */
  private MusicWrapper mNextMusic;

  private boolean stop;
  private TweenManager mTweenManager;
  private Preferences mPrefs;
  private boolean musicEnabled;
  public static final String TAG = MusicManager.class.getName();

  public MusicManager() {
    init();
  }

  /**
   * Calls Thread.start(), so it must run only once per instance; a second call throws
   * IllegalThreadStateException.
   */
  public void init() {
    mTweenManager = new TweenManager();
    Tween.registerAccessor(MusicWrapper.class, new MusicTweenAccessor());

    mPrefs = Gdx.app.getPreferences("SETTINGS");
    musicEnabled = mPrefs.getBoolean("musicenabled", true);

    stop = false;

    start();
  }

  public void playLoopMusic(MusicWrapper music) {

    // When music is off or null, the track is only remembered as current, so enableMusic(true) can
    // start it later.
    if (!musicEnabled || music == null) {
      mCurrentMusic = music;
      return;
    }

    // Asking again for the track already playing does nothing; the check compares the underlying
    // Music, so two wrappers around one Music count as the same.
    if (mCurrentMusic != null && mCurrentMusic.getMusic().isPlaying() && music.getMusic() == mCurrentMusic.getMusic()) {
      return;
    }

    // Both halves share the last two tests, so this reduces to queuing only when the track is
    // neither already queued nor the one a fade is about to start.
    if ((mCurrentMusic == null && !mMusicToPlay.contains(music) && music != mNextMusic) || (!mMusicToPlay.contains(music) && music != mNextMusic)) {
      // The command goes in before the track, so when take() returns the track, poll() finds its
      // command instead of null, which would fail when unboxed for the switch.
      mCommands.add(START_LOOP);
      mMusicToPlay.add(music);
    }
  }

  public void stopMusic(MusicWrapper music) {
    // The stop is queued rather than done at once, so it runs after earlier requests, on the
    // worker.
    mCommands.add(STOP);
    mMusicToPlay.add(music);
  }

  @Override
  public void run() {
    MusicWrapper music;
    while (!stop) {
      try {
        // release() interrupts this wait; the exception is swallowed and the loop then sees stop.
        music = mMusicToPlay.take();
        switch (mCommands.poll()) {
          case MusicManager.START_LOOP:
            music.getMusic().setLooping(true);
            fadeOutCurrentAndPlay(music);
            break;
          case MusicManager.START:
            music.getMusic().setLooping(false);
            fadeOutCurrentAndPlay(music);
            break;
          case MusicManager.STOP:
            // Stops only that wrapper; mCurrentMusic is kept, so resumeMusic can restart it.
            music.stop();
            break;
          case MusicManager.STOP_CURRENT_PLAY_NEXT_NOW:
            start(music);
            break;
          default:
            break;
        }
      } catch (InterruptedException e) {
      }
    }
  }

  private void fadeOutCurrentAndPlay(MusicWrapper music) {
    mNextMusic = music;
    if (mCurrentMusic != null) {
      // Locked because the worker creates tweens here while update() advances the same manager on
      // the caller's thread.
      synchronized (mTweenManager) {
      // Cancels an earlier fade on this track, so two fades don't fight and the old one's callback
      // never fires.
      mTweenManager.killTarget(mCurrentMusic);
      Tween.to(mCurrentMusic, MusicTweenAccessor.VOLUME, mCurrentMusic.getFadeOutDuration()).target(0).setCallbackTriggers(TweenCallback.ANY).setCallback(new TweenCallback() {
        @Override
        public void onEvent(int pType, BaseTween<?> pSource) {
          // With ANY triggers every event arrives here; the bit test keeps completion only. With
          // the default 1.0 s fade-out, the next track starts once update() has summed about one
          // second of raw delta time.
          if ((pType & COMPLETE) != 0) {
            mCommands.add(STOP_CURRENT_PLAY_NEXT_NOW);
            mMusicToPlay.add(mNextMusic);
          }
        }
      }).start(mTweenManager);
      }
    } else {
      // With nothing current there is nothing to fade, so the track starts at once on the worker.
      start(music);
    }
  }

  public void update() {
    if (mCurrentMusic != null) {
      mCurrentMusic.update();
    }
    synchronized (mTweenManager) {
      mTweenManager.update(Gdx.graphics.getRawDeltaTime());
    }
  }

  /**
   * Plays the argument at volume 1 and makes it mCurrentMusic.
   */
  private void start(MusicWrapper music) {
    if (mCurrentMusic != null) {
      mCurrentMusic.stop();
    }
    mCurrentMusic = music;
    // Volume is reset to 1 because an earlier fade may have left this wrapper at 0.
    music.setVolume(1);
    music.play();
  }

  public void release() {
    mCurrentMusic = null;
    mNextMusic = null;
    // The interrupt wakes take(), so the loop sees stop and the thread ends now.
    stop = true;
    interrupt();
  }

  public void enableMusic(boolean musicEnabled) {
    this.musicEnabled = musicEnabled;
    // Clearing current and next keeps playLoopMusic's checks from skipping the same track; with
    // mCurrentMusic null, the worker then starts it without a fade.
    if (musicEnabled && mCurrentMusic != null) {
      MusicWrapper exTemp = mCurrentMusic;
      mCurrentMusic = null;
      mNextMusic = null;
      playLoopMusic(exTemp);
    } else {
      // Disabling fades the current track to silence and then stops it, but keeps it as
      // mCurrentMusic so enabling again can restart it.
      if (mCurrentMusic != null) {
        synchronized (mTweenManager) {
        mTweenManager.killTarget(mCurrentMusic);
        Tween.to(mCurrentMusic, MusicTweenAccessor.VOLUME, mCurrentMusic.getFadeOutDuration()).target(0).setCallbackTriggers(TweenCallback.ANY).setCallback(new TweenCallback() {
          @Override
          public void onEvent(int pType, BaseTween<?> pSource) {
            if ((pType & COMPLETE) != 0) {
              mCurrentMusic.stop();
            }
          }
        }).start(mTweenManager);
        }
      }
    }

    // Saved under the key init reads, so the choice holds across restarts.
    mPrefs.putBoolean("musicenabled", musicEnabled);
    mPrefs.flush();
  }

  public boolean isMusicEnabled() {
    return musicEnabled;
  }

  public void pausedGame() {
    pauseMusic();
  }

  public void resumedGame() {
    resumeMusic();
  }

  /**
   * Pausing queues a plain STOP with no fade and leaves the track current.
   */
  public void pauseMusic() {
    if (mCurrentMusic != null) {
      stopMusic(mCurrentMusic);
    }
  }

  public void resumeMusic() {
    Preferences prefs = Gdx.app.getPreferences("SETTINGS");
    // Reads the saved setting instead of the field; enableMusic writes both. start() stops the
    // track before playing it, so it restarts from the beginning at volume 1.
    if (prefs.getBoolean("musicenabled", true) && mCurrentMusic != null) {
      mCommands.add(STOP_CURRENT_PLAY_NEXT_NOW);
      mMusicToPlay.add(mCurrentMusic);
    }
  }


}
