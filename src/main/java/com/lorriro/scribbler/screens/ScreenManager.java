/*
 * Coordinates which screen the game shows, running each switch through a shared TransitionScreen
 * that plays a fade-out and then a fade-in, and keeping a back stack for the hardware back button.
 * showScreen prepares a switch and starts loading the next screen. render is called every frame
 * and swaps in the screen that TransitionScreen hands back through setNextScreenToShow, once asset
 * loading reports done. mTransitionActive blocks new showScreen and back-button requests from the
 * start of a transition until that swap. Screens left without being unloaded are tracked in
 * previouslyKeptScreens so a later call can unload them in one pass.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.transition.FadeInOutTransitionEffect;
import com.lorriro.scribbler.screens.transition.TransitionEffect;
import com.lorriro.scribbler.screens.transition.TransitionScreen;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;

import java.util.ArrayList;
import java.util.Stack;

public class ScreenManager {

	public static final String TAG = ScreenManager.class.getName();

	/**
	 * Total length of a switch; each of the two fades gets half of it, 0.25 seconds.
	 */
	private static final float TRANSITION_DURATION = 0.5f;

    private SoundWrapper buttonSound;
	private TransitionableScreen currentScreen = null;
	private TransitionableScreen nextScreenToShow;

	private Stack<TransitionableScreen> screenStack = new Stack<TransitionableScreen>();

	/**
	 * Screens that were replaced but not unloaded. They stay loaded until a showScreen call with
	 * removePreviouslyKeptScreens clears them, or the back button returns to one.
	 */
	private ArrayList<TransitionableScreen> previouslyKeptScreens = new ArrayList<TransitionableScreen>();

    /**
     * Order matters: TransitionScreen plays index 0, the fade-out of the old screen, first, and
     * starts index 1, the fade-in, itself once loading finishes.
     */
    private ArrayList<TransitionEffect> fadeInFadeOutEffects = new ArrayList<TransitionEffect>();

    private boolean mTransitionActive = false;

	private boolean startAnimation = false;
	private Game game;
    private FadeInOutTransitionEffect fadeOutTransitionEffect;
    private FadeInOutTransitionEffect fadeInTransitionEffect;
    private TransitionScreen transitionScreen;

	public ScreenManager(Game game) {
        this.game = game;

        fadeOutTransitionEffect = new FadeInOutTransitionEffect(game, false);
        fadeInTransitionEffect = new FadeInOutTransitionEffect(game, true);

        fadeOutTransitionEffect.setDuration(TRANSITION_DURATION/2);
        fadeInTransitionEffect.setDuration(TRANSITION_DURATION/2);

        fadeInFadeOutEffects.add(fadeOutTransitionEffect);
        fadeInFadeOutEffects.add(fadeInTransitionEffect);

        transitionScreen = new TransitionScreen(game);
	}


    /**
     * Shorthand for a switch with no loading bar that unloads the screen being left and leaves
     * previously kept screens loaded.
     */
    public void showScreen(TransitionableScreen screen, boolean addCurrentScreenToBackStack) {
        showScreen(screen, false, addCurrentScreenToBackStack, true, false, false);
    }

    /**
     * Pushes without any transition; handleBackButton pops the most recent push first.
     */
    public void addScreenToBackStack(TransitionableScreen screen) {
		screenStack.push(screen);
	}

    /**
     * Transitions from the currently displayed screen into the given screen.
     * The current screen is unloaded after the transition if unloadPreviousScreen is set,
     * otherwise it is kept.
     */
    public void showScreen(TransitionableScreen nextScreen, boolean showLoadingBar,
                           boolean addCurrentScreenToBackStack, boolean unloadPreviousScreen,
                           boolean removePreviouslyKeptScreens, boolean forceScreenUpdate) {
        // Requests that arrive while a transition is running are dropped, not queued.
        if (!mTransitionActive) {
            if(removePreviouslyKeptScreens) {
				// The loop walks backwards so remove(i) does not shift entries not yet visited. A
				// screen is unloaded only if it is not the current one and no copy of it remains
				// earlier in the list, so a screen listed twice is unloaded once, when its last
				// entry goes.
				for(int i =  this.previouslyKeptScreens.size() -1; i>=0; i--) {
					TransitionableScreen keptScreen = this.previouslyKeptScreens.remove(i);
					if (keptScreen != currentScreen && !this.previouslyKeptScreens.contains(keptScreen)) {
						keptScreen.unload();
					}
				}
			}

            // transfer the current screen to the back stack
            if (currentScreen != null) {
                if (addCurrentScreenToBackStack) {
                    addScreenToBackStack(currentScreen);
                }
                if(!unloadPreviousScreen) {
                    this.previouslyKeptScreens.add(currentScreen);
                }
            }

            // The same two effect objects serve every transition, so both restart here at t = 0
            // and not started.
            fadeOutTransitionEffect.reset();
            fadeInTransitionEffect.reset();

            // Drops back-stack entries of the target's class, including the screen just pushed.
            // For example, with stack [Menu, Options], current Game and next Menu, pushing Game
            // gives [Menu, Options, Game], and this loop leaves [Options, Game].
            for(int i =  this.screenStack.size() -1; i>=0; i--) {
                if(this.screenStack.get(i).getClass().equals(nextScreen.getClass())) {
                    this.screenStack.remove(i);
                }
            }

            // With nothing on display there is nothing to fade out, so the target waits in
            // nextScreenToShow for render to show it directly once assets load.
            if (currentScreen != null) {
                mTransitionActive = true;
                transitionScreen.init(currentScreen, nextScreen, fadeInFadeOutEffects, unloadPreviousScreen);
                transitionScreen.setShowBar(showLoadingBar);
                game.setScreen(transitionScreen);
            } else {
                nextScreenToShow = nextScreen;
            }

            // An already loaded screen only gets reInit, but showing the current screen again goes
            // through load. Loading queued here is finished by the asset manager updates in
            // TransitionScreen.render or in render below.
            if (nextScreen.isLoaded() && nextScreen != currentScreen) {
                nextScreen.reInit();
            } else {
                nextScreen.load(game);
            }

            game.getGoogleAnalytics().reportNewScreen(nextScreen.getName());

        }
    }


    public void update() {
    }

	public void render() {
		// AssetManager.update returns true only when every queued asset is loaded, so the swap
		// waits for loading, and nextScreenToShow is cleared once loading is done.
		if (game.getAssetManager().update()) {
			if (nextScreenToShow != null) {
                game.setScreen(nextScreenToShow);
                currentScreen = nextScreenToShow;
                mTransitionActive = false;
			}
            nextScreenToShow = null;
		}
	}

	/**
	 * Handles the HARDWARE BACK BUTTON event
	 */
	public void handleBackButton() {
		if (!mTransitionActive) {
			// pressing the back button should change to the previous screen
			// when an dialog is currently shown the dialog will handle the back button
			if (currentScreen != null && !currentScreen.handleBackButton()) {
                // The click sound is looked up on first use and expects sounds/button.wav to be
                // loaded already in the asset manager.
                if(buttonSound == null) {
                    buttonSound = new SoundWrapper(game.getAssetManager().get("sounds/button.wav", Sound.class));
                }
                game.getSoundManager().playSound(buttonSound);
				// An empty back stack means there is nowhere left to go back to, so the app exits.
				if (!screenStack.isEmpty()) {
					TransitionableScreen previousScreen = screenStack.pop();
					// The popped screen is about to become current, so it is removed from the kept
					// list to stop a later cleanup pass from unloading it.
					for (int i = previouslyKeptScreens.size() - 1; i >= 0; i--) {
						if (previouslyKeptScreens.get(i).equals(previousScreen)) {
							previouslyKeptScreens.remove(i);
						}
					}
					// Going back pushes nothing onto the stack and unloads the screen being left.
					showScreen(previousScreen, false, false, true, false, false);
				} else {
                    Gdx.app.exit();
				}
			}			
		}
	}

	public void pause() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
	}

	public void resume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
	}

    public void resize(int width, int height) {
		if (currentScreen != null) {
            currentScreen.resize(width, height);
		}
	}

	public TransitionableScreen getNextScreenToShow() {
		return nextScreenToShow;
	}

	public void setNextScreenToShow(TransitionableScreen screen) {
		nextScreenToShow = screen;
	}

	/**
	 * Unloads and disposes every non-null back-stack entry and then the current screen.
	 */
	public void dispose() {
		for (int i = 0; i < screenStack.size(); i++) {
			if (screenStack.get(i) != null) {
				screenStack.get(i).unload();
				screenStack.get(i).dispose();
			}
		}
		screenStack.clear();

        if (currentScreen != null) {
            currentScreen.unload();
            currentScreen.dispose();
        }
	}

	public TransitionableScreen getCurrentScreen() {
		return currentScreen;
	}
}
