/*
 * Draws a full-screen rectangle in the effect colour over a screen, with its alpha following the
 * effect's progress. The fade-out variant renders the screen being left, with alpha rising from 0
 * to 1. The fade-in variant renders the next screen, with alpha falling from 1 to 0. The shape
 * camera maps one unit to one pixel and is rebuilt whenever the window size changes.
 */
package com.lorriro.scribbler.screens.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.lorriro.scribbler.Game;

public class FadeInOutTransitionEffect extends TransitionEffect {

	public static final String TAG = FadeInOutTransitionEffect.class.getName();


	private ShapeRenderer shapeRenderer;

	private boolean fadeIn;
	
	private int width;
	private int height;

	public FadeInOutTransitionEffect(Game game, boolean fadeIn) {
		super(game);
		// Create Shape renderer
		shapeRenderer = new ShapeRenderer();
		updateCamera();
		// This default tint is replaced by TransitionScreen.setShowBar.
		setColor(0.21484375f, 0.1875f, 0.265625f);
		this.fadeIn = fadeIn;
	}
	
	private void updateCamera() {
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();
		OrthographicCamera camera = new OrthographicCamera(
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(Gdx.graphics.getWidth() * 0.5f,
				Gdx.graphics.getHeight() * 0.5f, 0f);
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);
	}

	@Override
	void render(TransitionableScreen current, TransitionableScreen next, float delta) {
		super.render(current, next, delta);

		// getT can pass 1 on the last frame, hence the clamps. For example, 0.1 s into a 0.25 s
		// fade t is 0.4, giving alpha 0.4 going out and 0.6 coming in.
		if (fadeIn) {
			// start alpha = 1
			// end alpha = 0
			color.a = Math.max(0f, 1f - getT());
			// The next screen is drawn only after TransitionScreen starts this effect, so while
			// loading runs the overlay shows alone at full alpha.
			if (isAnimationStarted()) {
				next.render(delta);
			}
		} else {
			// start alpha = 0
			// end alpha = 1
			color.a = Math.min(1f, getT());
            if (current != null) {
                current.render(delta);
            }
		}
		
		if (Gdx.graphics.getWidth() != width
				|| Gdx.graphics.getHeight() != height) {
			updateCamera();
		}
		// Blending must be on for the alpha to let the screen below show through.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(color);
		shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		shapeRenderer.end();
	}

	@Override
	public boolean isEnterEffect() {
		return fadeIn;
	}

}
