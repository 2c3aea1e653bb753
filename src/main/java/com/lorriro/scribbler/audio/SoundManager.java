/*
 * Plays sound effects from its own worker thread, started by the constructor. Public calls append
 * a sound and one of three shared CommandObject markers to parallel lists under the soundsToPlay
 * lock and notify; run() waits on that lock, handles every pending pair in order, then clears both
 * lists. Looping sounds are kept in activeLoopingSounds so stopAll and pausedGame can stop them,
 * and pausedGame saves them for resumedGame. update() calls update() on each sound registered
 * through addSoundToFade.
 */
package com.lorriro.scribbler.audio;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lorriro.scribbler.Game;

import java.util.ArrayList;

public class SoundManager extends Thread {

  public static final String TAG = SoundManager.class.getName();
  private boolean soundEnabled;
  private Preferences mPrefs;
  private boolean stop;
  private boolean initStandardSounds = false;
  private ArrayList<SoundWrapper> soundsToFade;
  private ArrayList<SoundWrapper> activeLoopingSounds;
  private ArrayList<SoundWrapper> soundsToContinue;

  private ArrayList<SoundWrapper> soundsToPlay;
  /**
   * Parallel to soundsToPlay: index i in both lists forms one request.
   */
  private ArrayList<CommandObject> commands;

  /**
   * run() tells these markers apart by identity, not by their command field.
   */
  private CommandObject START;
  private CommandObject START_LOOP;

  private CommandObject STOP;
  private boolean stoppingAll;
  private Game game;

  public SoundManager(Game game) {
    soundsToFade = new ArrayList<SoundWrapper>(10);
    soundsToPlay = new ArrayList<SoundWrapper>();
    activeLoopingSounds = new ArrayList<SoundWrapper>();
    soundsToContinue = new ArrayList<SoundWrapper>();
    commands = new ArrayList<CommandObject>();
    this.game = game;
    stoppingAll = false;
    START = new CommandObject();
    START_LOOP = new CommandObject();
    STOP = new CommandObject();
    initSounds();
    START.command = 0;
    START_LOOP.command = 1;
    STOP.command = 2;
  }

  public void update() {
    // soundsToPlay is the single lock for every list here, so fading, queuing and the worker never
    // touch the lists at once.
    synchronized (soundsToPlay) {
      for (int i = 0; i < soundsToFade.size(); i++) {
        soundsToFade.get(i).update();
      }
    }
  }

  private void initSounds() {
    mPrefs = Gdx.app.getPreferences("SETTINGS");
    soundEnabled = mPrefs.getBoolean("soundenabled", true);
    stop = false;

    Tween.registerAccessor(SoundWrapper.class, new SoundTweenAccessor());
    start();
  }


  public void playSound(SoundWrapper sound) {
    if (soundEnabled && sound != null) {
      addSoundCommand(sound, START);
    }
  }

  public void playLoopSound(SoundWrapper sound) {
    if (soundEnabled && sound != null) {
      addSoundCommand(sound, START_LOOP);
    }
  }

  public void stopSound(SoundWrapper sound) {
    if (sound != null) {
      addSoundCommand(sound, STOP);
    }
  }

  public void stopAll() {
    synchronized (soundsToPlay) {
      stoppingAll = true;
      for (int i = 0; i < activeLoopingSounds.size(); i++) {
        addSoundCommand(activeLoopingSounds.get(i), STOP);
      }
      // The looping list is cleared at once, while the queued STOPs still reach each sound on the
      // worker.
      activeLoopingSounds.clear();
      stoppingAll = false;
    }
  }


  private void addSoundCommand(SoundWrapper wrapper, CommandObject commandObject) {
    synchronized (soundsToPlay) {
      commands.add(commandObject);
      soundsToPlay.add(wrapper);
      // The worker holds this lock except inside wait(), so a producer only gets here while it
      // waits and notify() wakes it; requests made before the worker first reaches wait() stay
      // queued until the next notify.
      soundsToPlay.notify();
    }
  }


  public void enableSound(boolean enable) {
    mPrefs.putBoolean("soundenabled", enable);
    mPrefs.flush();
    // Disabling blocks only new play and loop requests; stopSound still works and sounds already
    // playing are left alone.
    soundEnabled = enable;
  }

  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  @Override
  public void run() {
    try {
      synchronized (soundsToPlay) {
        while (!stop) {
          // wait() releases the lock until notified, then the whole batch is handled in arrival
          // order.
          soundsToPlay.wait();
          for (int i = 0; i < soundsToPlay.size(); i++) {
            SoundWrapper sound = soundsToPlay.get(i);
            CommandObject commandObject = commands.get(i);
            if (commandObject == START) {
              if (!stoppingAll) {
                sound.play(this);
              }
            } else if (commandObject == START_LOOP) {
              if (!stoppingAll) {
                sound.loop(this);
                // The check keeps a sound listed once even when looped twice.
                if (!activeLoopingSounds.contains(sound)) {
                  activeLoopingSounds.add(sound);
                }
              }
            } else if (commandObject == STOP) {
              // A STOP always reaches the sound, even while stoppingAll is set.
              sound.stop(this);
              if (!stoppingAll) {
                activeLoopingSounds.remove(sound);
              }
            }
          }
          // Both lists are cleared together so indexes stay paired for the next batch.
          soundsToPlay.clear();
          commands.clear();
        }
      }
    } catch (InterruptedException e) {
    }
  }

  public void addSoundToFade(SoundWrapper sound) {
    synchronized (soundsToPlay) {
      if (!soundsToFade.contains(sound)) {
        soundsToFade.add(sound);
      }
    }
  }

  public void removeSoundToFade(SoundWrapper sound) {
    synchronized (soundsToPlay) {
      soundsToFade.remove(sound);
    }
  }

  public void release() {
    // The interrupt wakes the waiting worker, so it ends now.
    stop = true;
    interrupt();
  }

  public void pausedGame() {
    synchronized (soundsToPlay) {
      // Uses stopImmediately on the caller's thread rather than queued STOPs, so the loops go
      // silent at once.
      soundsToContinue.clear();
      for (int i = 0; i < activeLoopingSounds.size(); i++) {
        soundsToContinue.add(activeLoopingSounds.get(i));
        activeLoopingSounds.get(i).stopImmediately();
      }
      activeLoopingSounds.clear();
    }
  }

  public void resumedGame() {
    // Goes through playLoopSound, so nothing restarts if sound was disabled meanwhile; the saved
    // list is cleared either way.
    for (int i = 0; i < soundsToContinue.size(); i++) {
      playLoopSound(soundsToContinue.get(i));
    }
    soundsToContinue.clear();
  }

  private class CommandObject {
    public int command;
  }

  public enum StandardSounds {
    Click, SlideIn, SlideOut
  }
}
