/*
 * Base libGDX screen that runs init lazily the first time any entry point is hit (show,
 * showFromTransition, either animation hook, or render), then calls update before draw on each
 * frame. unload clears the flag, so the next entry runs init again. A subclass overriding init
 * must call super.init, or init repeats on every frame.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;

public abstract class TransitionableScreen implements Screen {

	private boolean mInit = false;
	
	protected AssetManager mAssetManager;
	
	public TransitionableScreen() {
		
	}
	
	public void showEnterAnimation() {
		if (!mInit) {
			init();
		}
	}
	
	public void showLeaveAnimation() {
		if (!mInit) {
			init();
		}
	}
	
	/**
	 * Only stores the manager; actually loading assets is left to subclasses.
	 */
	public void load(AssetManager assetManager) {
		mAssetManager = assetManager;
	}

	public void unload() {
		mInit = false;
	}

	public abstract String getName();

	@Override
	public void show() {
		if (!mInit) {
			init();
		}
	}

	public void showFromTransition() {
		if (!mInit) {
			init();
		}
	}

	protected void init() {
		mInit = true;
	}

	@Override
	public void render(float delta) {
		if (!mInit) {
			init();
		}
		update();
		draw();
	}

	public abstract void update();
	public abstract void draw();

	/**
	 * Returns false by default, leaving the back press unhandled.
	 */
	public boolean handleBackButton() {
		return false;
	}
}
