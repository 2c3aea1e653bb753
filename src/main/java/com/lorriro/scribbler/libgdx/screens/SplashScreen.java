/*
 * Shows a splash image centred on a white background for a fixed time, then asks the game to
 * switch to the main menu screen. The texture is queued in load, fetched in init to build the
 * sprite, and placed again on each resize. render advances the timer, requests the switch once,
 * and keeps drawing the splash in the meantime.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.lorriro.libgdxcommon.TransitionableScreen;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;

public class SplashScreen extends TransitionableScreen {
	
	/**
	 * Seconds the splash stays up before the main menu is requested.
	 */
	private final float	SPLASH_VISIBLE_TIME = 2.0f;
	
	private Game mGame;
	private SpriteBatch mSpriteBatch;
	Sprite mSplashSprite = null;
	
	private int mWidth;
	private int mHeight;
	
	private float mSplashWidth;
	private float mSplashHeight;
	private float mScaleFactor;
	
	/**
	 * Latch so that showScreen is requested only once, because render keeps being called after the
	 * switch is asked for.
	 */
	boolean mMainStarted = false;
	float mSplashVisibleTime = 0.0f;
	
	public SplashScreen(Game game, IRequestHandler requestHandler) {
		mGame = game;
		
		//Avoid showing ads on splashscreen
		requestHandler.hideAd();
	}
		
	@Override
	public String getName() {
		return "splash";
	}

	@Override
	public void update() {}

	
	@Override
	public void load(AssetManager assetManager) {
		super.load(assetManager);
		
		// Only queues the texture; init fetches it with get, so loading must finish before init
		// runs.
		mAssetManager.load("splash.png", Texture.class);
	}
	
	public void unload() {
		super.unload();
		
		mAssetManager.unload("splash.png");
		
	}
	
	@Override
	protected void init() {
		super.init();
		
		mSpriteBatch = new SpriteBatch();
				
		// The sprite takes its size from the texture, and that unscaled size is kept for the
		// centring maths.
		mSplashSprite = new Sprite(mAssetManager.get("splash.png", Texture.class));
		mSplashWidth = mSplashSprite.getWidth();
		mSplashHeight = mSplashSprite.getHeight();
		
		// Origin at the bottom-left corner, so scaling grows from the corner and the position
		// formula in computeSplashPosition stays exact.
		mSplashSprite.setOrigin(0, 0);
		computeSplashPosition();
	}
	
	/**
	 * Does nothing until init has built the sprite, so an early resize only stores the size. The
	 * scale only shrinks the image, never enlarges it: with width 480 and splash width 960 the
	 * scale is 0.5, the drawn width is 480 and x is 0. The same scale is used for height, so the
	 * aspect ratio is kept.
	 */
	private void computeSplashPosition() {
		if(mSplashSprite != null) {
			//Reposition and scale
			mScaleFactor = Math.min(1, mWidth / mSplashWidth);
			mSplashSprite.setScale(mScaleFactor);
			mSplashSprite.setPosition(
					(mWidth - mSplashWidth * mScaleFactor) * 0.5f, 
					(mHeight - mSplashHeight * mScaleFactor) * 0.5f);
		}
	}
	
    @Override
	public void render(float delta) {
    	super.render(delta);
    	
    	mSplashVisibleTime += delta;
    	
    	//Time is over. Go for main menu
    	if(mSplashVisibleTime > SPLASH_VISIBLE_TIME && !mMainStarted) {
    		mMainStarted = true;
    		mGame.showScreen(mGame.mMainMenuScreen, false);
    	}
    	
        // The splash is still drawn after the switch is requested, until the game stops rendering
        // this screen.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        mSpriteBatch.begin();
        mSplashSprite.draw(mSpriteBatch);
        mSpriteBatch.end();        
    }

    @Override
	public void dispose() {
		if(mSpriteBatch != null) {
			mSpriteBatch.dispose();
			mSpriteBatch = null;
		}
	}

    @Override
	public void hide() {}

    @Override
	public void pause() {}

    @Override
	public void resize(int width, int height) {
		// mWidth and mHeight stay 0 until the first resize, and the sprite position depends on
		// them.
		mWidth = width;
		mHeight = height;
		
		computeSplashPosition();
	}

    @Override
	public void resume() {}
	
	public void draw() {
		
	}
}
