/*
 * Covers the screen with a rectangle in one colour, black by default, whose alpha follows the base
 * class's progress value. An enter effect fades from the colour into the next screen. A leave
 * effect fades the current screen into the colour.
 */
package com.lorriro.scribbler.libgdx.screens.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.lorriro.libgdxcommon.TransitionableScreen;

public class FadeInOutTransitionEffect extends TransitionEffect {

	private boolean mFadeIn;
	private Color mColor = new Color();
	private ShapeRenderer mShapeRenderer = new ShapeRenderer();
	
	public FadeInOutTransitionEffect(AssetManager assetManager, boolean fadeIn) {
		super(assetManager);

		setColor(0, 0, 0);
		
		mFadeIn = fadeIn;
	}

	public void setColor(float r, float g, float b) {
		mColor.set(r, g, b, 1);
	}

	@Override
	void render(TransitionableScreen current, TransitionableScreen next, float delta) {
		super.render(current, next, delta);

		// Fade in: alpha is 1 - t, so t = 0.25 gives 0.75. The next screen is drawn only once the
		// asset manager reports that all assets are loaded.
		if(mFadeIn) {
			mColor.a = 1 - getT();

			if (mAssetManager.update()) {
				next.render(delta);
			}
		} else {
			mColor.a = getT();
        	current.render(delta);
		}
		// The progress value can pass 1 on the final frame when the summed delta overshoots the
		// duration, so alpha is clamped to 0..1.
		mColor.a = Math.min(1, Math.max(0, mColor.a));
        
        //Draw fade color
		Gdx.gl.glEnable(GL20.GL_BLEND);
		mShapeRenderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
        mShapeRenderer.setColor(mColor);	
        mShapeRenderer.filledRect(
        								0, 0, 
	        								Gdx.graphics.getWidth(), 
	        								Gdx.graphics.getHeight());
        mShapeRenderer.end();
	}

	@Override
	public boolean isEnterEffect() {
		return mFadeIn;
	}
	
}
