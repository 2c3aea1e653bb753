/*
 * Wraps one libGDX Sound and the id of its latest playing instance, adding optional fade-in,
 * fade-out, random pitch and a clamped target volume. play or loop starts an instance and either
 * sets the target volume at once or starts a volume tween toward it. stop either halts the
 * instance or tweens the volume to zero and halts it when that tween ends. Tweens live in a
 * private TweenManager that advances only when update() is called. The SoundManager passed to
 * play, loop or stop is told when a fade starts and, through the two callbacks, when it ends.
 */
package com.lorriro.scribbler.audio;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import java.util.Random;

public class SoundWrapper
{
	public static final String TAG = SoundWrapper.class.getName();

    private Sound mSound;
    /**
     * Last volume passed to setVolume; play and loop reapply it to each new instance once its
     * handle exists.
     */
    private float mVolume = 1f;
    private float mFadeInDuration = 0f;
    private float mFadeOutDuration = 0f;
    /**
     * Instance id used by every per-instance Sound call; it keeps this initial value until play or
     * loop stores the id they return.
     */
    private long handle = 0x8000000000000000L;
    private float minPitch = 1f;
    private float maxPitch = 1f;
    private float pitch = 1f;
    private Random random = new Random();
    private TweenManager mTweenManager;
    private SoundManager soundManager;
    /**
     * Volume that play and loop set directly or fade in toward; setTargetVolume keeps it in 0..1.
     */
    private float targetVolume = 1f;
    /**
     * True while a loop started by loop() is treated as running, so repeated loop calls reuse that
     * handle instead of starting another instance.
     */
    private boolean looping = false;

    private TweenCallback stopCallback = new TweenCallback()
    {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween)
        {
            // Acts only when the event flags include END, so the instance is stopped once the
            // fade-out has finished and not at any other tween event.
            if ((i & TweenCallback.END) != 0)
            {
            	mSound.stop(handle);
                looping = false;
                soundManager.removeSoundToFade(SoundWrapper.this);
            }
        }
    };

    private TweenCallback playCallback = new TweenCallback()
    {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween)
        {
            if ((i & TweenCallback.END) != 0)
            {
                // Fade-in finished: the volume stays where the tween left it, so only the manager
                // registration is undone.
                soundManager.removeSoundToFade(SoundWrapper.this);
            }
        }
    };

    public SoundWrapper(Sound sound)
    {
        mSound = sound;
        mTweenManager = new TweenManager();
    }

    public void setSound(Sound sound)
    {
        mSound = sound;
    }

    public Sound getSound()
    {
        return mSound;
    }

    public void update()
    {
        // Raw delta time is real elapsed seconds, so fade durations are in seconds; no tween moves
        // unless this is called every frame.
        mTweenManager.update(Gdx.graphics.getRawDeltaTime());
    }

    public void setVolume(float volume)
    {
        mVolume = volume;

        if (mSound != null)
        {
            try
            {
                mSound.setVolume(handle, volume);
            } catch (Exception e)
            {
            }
        }
    }

    public void setTargetVolume(float targetVolume)
    {
        // Clamps to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        this.targetVolume = Math.max(0, Math.min(1, targetVolume));
    }

    public void setRandomPitch(float minPitch, float maxPitch)
    {
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
    }

    public float getVolume()
    {
        return mVolume;
    }

    public void stopImmediately()
    {
        mSound.stop(handle);
        looping = false;
    }

    public void stop(SoundManager soundManager)
    {
        this.soundManager = soundManager;

        if (mSound != null)
        {
            try
            {
                if (mFadeOutDuration > 0)
                {
                    // Cancels a fade-in still running on this wrapper so two tweens do not drive
                    // the volume at once.
                    mTweenManager.killTarget(this);
                    Tween
                            .to(this, SoundTweenAccessor.VOLUME, mFadeOutDuration)
                            .target(0f)
                            .setCallback(stopCallback)
                            .start(mTweenManager);

                    soundManager.addSoundToFade(this);
                } else
                {
                    mTweenManager.killTarget(this);
                    mSound.stop(handle);
                    looping = false;
                }
            } catch (Exception e)
            {
            }
        }
    }

    public void play(SoundManager soundManager)
    {
        this.soundManager = soundManager;

        if (mSound != null)
        {
            try
            {
                if (mFadeInDuration > 0)
                {
                	// Starts from silence; this call still reaches the previous handle because the
                	// new instance does not exist yet.
                	setVolume(0);
                    mTweenManager.killTarget(this);
                    Tween
                            .to(this, SoundTweenAccessor.VOLUME, mFadeInDuration)
                            .target(targetVolume)
                            .setCallback(playCallback)
                            .start(mTweenManager);

                    soundManager.addSoundToFade(this);
                } else
                {
                    mTweenManager.killTarget(this);
                    setVolume(targetVolume);
                }
                
                setPitch();
                
                // Each play starts a new instance and overwrites handle, so later stop or
                // setVolume calls reach only the newest one.
                handle = mSound.play();
                if (pitch != 1f)
                {
                    mSound.setPitch(handle, pitch);
                }
                
                // Reapplies the stored volume, 0 when fading in and the target otherwise, to the
                // new instance, since the earlier setVolume went to the old handle.
                mSound.setVolume(handle, getVolume());
            } catch (Exception e)
            {
            }
        }
    }

    public void loop(SoundManager soundManager)
    {
        this.soundManager = soundManager;

        if (mSound != null)
        {
            try
            {
                if (mFadeInDuration > 0)
                {
                	setVolume(0);
                    mTweenManager.killTarget(this);
                    Tween
                            .to(this, SoundTweenAccessor.VOLUME, mFadeInDuration)
                            .target(targetVolume)
                            .setCallback(playCallback)
                            .start(mTweenManager);

                    soundManager.addSoundToFade(this);
                } else
                {
                    mTweenManager.killTarget(this);
                    setVolume(targetVolume);
                }
                
                setPitch();
                
                // A loop already running keeps its handle; only its fade, pitch and volume are
                // refreshed.
                if (!looping)
                {
                    handle = mSound.loop();
                    looping = true;
                }

                if (pitch != 1f)
                {
                    mSound.setPitch(handle, pitch);
                }
                
                mSound.setVolume(handle, getVolume());
            } catch (Exception e)
            {
            }
        }
    }

    private void setPitch()
    {
        pitch = 1f;

        if (minPitch != 1f || maxPitch != 1f)
        {
            // Uniform draw in [minPitch, maxPitch): with 0.9 and 1.1 and nextFloat 0.25, pitch =
            // 0.9 + 0.25 * 0.2 = 0.95. When both bounds are 1 the pitch stays 1 and play and loop
            // skip setPitch.
            pitch = minPitch + (random.nextFloat() * (maxPitch - minPitch));
        }
    }

    public void dispose()
    {
        mSound.dispose();
    }

    public float getFadeInDuration()
    {
        return mFadeInDuration;
    }

    public void setFadeInDuration(float fadeInDuration)
    {
        mFadeInDuration = fadeInDuration;
    }

    public float getFadeOutDuration()
    {
        return mFadeOutDuration;
    }

    public void setFadeOutDuration(float fadeOutDuration)
    {
        mFadeOutDuration = fadeOutDuration;
    }
}
