package com.lorriro.scribbler.screens.transition;

import com.badlogic.gdx.Gdx;
import com.lorriro.scribbler.Game;

import java.util.Map;

/**
 * TransitionableScreen which lets interact with the screen transition. For a simple transitionable screen extend this one and override all needed methods.
 * To support runtime info about the current screen the getName method has to be overridden.
 * 
 */
public abstract class TransitionableScreen implements UpdateableScreen {

	/**
	 * init() runs lazily, once per load, on the first of show, showFromTransition, the
	 * show-animation calls or render. unload() clears the flag so the next show runs init again.
	 * Overrides of init must call super.init() or it repeats every frame.
	 */
	public static final String TAG = TransitionableScreen.class.getName();

	protected Game game;

	protected boolean loaded;
	
	/**
	 * Parameters which comes from the previous screen - which can be accessed and casted when the screen is loaded
	 */
	protected Map<String, Object> parameters;
	
	private boolean init = false;

	/**
	 * Constructor of the class
	 * 
	 */
	public TransitionableScreen(Game game) {
        // game stays null until load(Game) is called; the constructor argument is not kept.
        loaded = false;
	}

	/**
	 * Will be called when the current screen shows the enter screen animation. It would be a good
	 * time to start some loading operations.
	 */
	public void showEnterAnimation() {
		// override me
		if (!init) {
			init();
		}
	}

	/**
	 * Will be called when the current screen shows the leave screen animation. When no
	 * animation is used then it will be the last method before showEnterAnimation is called.
	 * It would be a good time to show some dialogs asking for confirm or after confirmation a
	 * great time to stop some loading operations.
	 */
	public void showLeaveAnimation() {
		if (!init) {
			init();
		}
	}
	
	/**
	 * Stores the game and marks the screen as loaded; subclasses queue their resources here
	 */
	public void load(Game game) {
		this.game = game;
		// Set as soon as load is called, before the AssetManager finishes, so isLoaded means
		// queued rather than ready.
		this.loaded = true;
	}
	
	/**
	 * Unload all resources and set all variables to null
	 */
	public void unload() {
		loaded = false;
		// Clearing init makes the screen initialise again after it is reloaded.
		this.init = false;
	}
	
	/**
	 * Called instead of load when the screen to show is already loaded
	 */
	public void reInit() {
	}
	
	/**
	 * Called when the leave transition of this screen has finished
	 */
	public void release() {
	}
	
	
    /**
     * 
     * @return the unique screen name which can be tracked by google analytics
     */
    public abstract String getName();

    public boolean isLoaded() {
        return loaded;
    }
	
	@Override
	public void show() {
		if (!init) {
			init();
		}
	}

	public void showFromTransition() {
		if (!init) {
			init();
		}
		// Applies the current window size, since the screen may have missed resize events while
		// hidden.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Init the screen with all values and prepare it to render correctly
	 */
	protected void init() {
		// override me
		init = true;
	}
	
	@Override
	public void render(float delta) {
		if (!init) {
			init();
		}
		// update runs at the start of each frame, before any drawing a subclass does after
		// super.render.
		update();
	}

	/**
	 * Returns all flagged parameters which are available for the appearance of that screen.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Sets all flagged parameters
	 */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
	
	
	/**
	 * Handle back button: true == back button handled by the screen, false == go back to the previous screen
	 * 
	 * @return boolean -> back button handled?
	 */
	public boolean handleBackButton() {
		return false;
	}
}
