/*
 * Shows the splash image on a white background for two seconds, then picks the saved theme, hands
 * it to the game screen and switches there. The image is centred and scaled down to fit the screen
 * width, and its position is recomputed on each resize. load only queues the texture and init
 * fetches it, so init needs the asset manager to have finished loading it. A stored theme choice
 * is kept only while that theme is still available; otherwise the classic theme is saved back.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;
import com.lorriro.scribbler.themes.ClassicTheme;
import com.lorriro.scribbler.themes.JungleTheme;
import com.lorriro.scribbler.themes.SpaceTheme;
import com.lorriro.scribbler.themes.SuperCircleTheme;
import com.lorriro.scribbler.themes.Theme;
import com.lorriro.scribbler.themes.UnderwaterTheme;

public class SplashScreen extends TransitionableScreen {

	/**
	 * Seconds of accumulated render time before the switch to the game screen starts.
	 */
	private final float SPLASH_VISIBLE_TIME = 2f;
	
	private SpriteBatch		mSpriteBatch;
	private Sprite			mSplashSprite;
	private float			mSplashWidth;
	private float			mSplashHeight;
	private float			mScaleFactor;
	private int				mWidth;
	private int				mHeight;
	private Game mGame;
	/**
	 * Set once the switch starts, so later frames, which keep drawing while the fade-out runs, do
	 * not start it again.
	 */
	private boolean mMainStarted;
	private float mSplashVisibleTime;

	public SplashScreen(Game game, IRequestHandler requestHandler) {
		super(game);
		
		this.mSplashSprite = null;
		this.mMainStarted = false;
		this.mSplashVisibleTime = 0;
		this.mGame = game;
		
		game.getAdmob().hide();
		
		Shop.getInstance().getGiftManager().refresh();
		Shop.getInstance().getCoins4ShareManager().refresh();
	}



	@Override
	public void load(Game game) {
		super.load(game);
        
		game.getAssetManager().load("splash.png", Texture.class);
		
	}

	@Override
	public void unload() {
		super.unload();
        
		game.getAssetManager().unload("splash.png");
	}
	
	@Override
	protected void init() {
		super.init();
		this.mSpriteBatch = new SpriteBatch();
        // Because load only queues splash.png, this get works only after the asset manager has
        // finished loading it.
        this.mSplashSprite = new Sprite(game.getAssetManager().get("splash.png", Texture.class));
		this.mSplashWidth = this.mSplashSprite.getWidth();
		this.mSplashHeight = this.mSplashSprite.getHeight();
		
		// With the origin at the bottom-left corner, setScale grows from the same corner that
		// setPosition places, so the centring math below holds.
		this.mSplashSprite.setOrigin(0, 0);
		computeSplashPosition();
	}
	
	private void computeSplashPosition() {
		if (this.mSplashSprite != null) {
			// The scale depends on width only and never enlarges. A 540-pixel-wide screen with a
			// 1080-wide image gives a factor of 0.5 and x = 0, while a 2160 screen gives a factor
			// of 1 and x = 540. Until resize stores a size, mWidth is 0, which gives a factor of
			// 0.
			this.mScaleFactor = Math.min(1.0f, this.mWidth / this.mSplashWidth);
			this.mSplashSprite.setScale(this.mScaleFactor);
			this.mSplashSprite.setPosition(
					(this.mWidth - this.mSplashWidth * this.mScaleFactor) * 0.5f, 
					(this.mHeight - this.mSplashHeight * this.mScaleFactor) * 0.5f);
		}
	}

	public void render(float delta) {
		super.render(delta);
		
		this.mSplashVisibleTime += delta;
		if (this.mSplashVisibleTime > SPLASH_VISIBLE_TIME && !this.mMainStarted) {
			// start main game
			this.mMainStarted = true;
			
			Preferences prefs = Gdx.app.getPreferences("SETTINGS");
			// Ids 01 to 03 need the theme to be available, 00 and 04 are accepted as they are, and
			// anything else falls back to classic with 00 written back. For example, a stored 02
			// with no pack bought and gift level 1 yields the classic theme and saves 00.
			String themeIdAsString = prefs.getString("themeId", "00");
			Theme theme;
			if(themeIdAsString.equals("00")) {
				theme = new ClassicTheme(game);
			} else if(themeIdAsString.equals("01") && isThemeAvailable(1)) {
				theme = new SpaceTheme(game);
			} else if(themeIdAsString.equals("02") && isThemeAvailable(2)) {
				theme = new JungleTheme(game);
			} else if(themeIdAsString.equals("03") && isThemeAvailable(3)) {
				theme = new UnderwaterTheme(game);
			} else if(themeIdAsString.equals("04")) {
				theme = new SuperCircleTheme(game);
			} else {
				theme = new ClassicTheme(game);
				themeIdAsString = "00";
			}
			prefs.putString("themeId", themeIdAsString);
			prefs.flush();
			mGame.mGameScreen.setTheme(theme);
			
			// Passing false keeps the splash off the back stack, and this overload unloads it once
			// the fade-out ends.
			mGame.getScreenManager().showScreen(mGame.mGameScreen, false);
		}
		
		// Drawing continues after the switch starts, because the fade-out renders this screen
		// underneath its overlay.
		Gdx.gl.glClearColor(1, 1, 1, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    this.mSpriteBatch.begin();
	    this.mSplashSprite.draw(this.mSpriteBatch);
	    this.mSpriteBatch.end();
	}

    private boolean isThemeAvailable(int themeId) {
        // A theme counts as available if theme pack 0 is bought or the gift manager's level equals
        // the theme id.
        return Shop.getInstance().isThemePackBought(0) || Shop.getInstance().getGiftManager().getLevel() == themeId;
    }

    public void resize(int w, int h) {
		this.mWidth = w;
		this.mHeight = h;
		computeSplashPosition();
	}

	/**
	 * Nulling the batch turns a second dispose call into a no-op.
	 */
	public void dispose() {
		if (this.mSpriteBatch != null) {
			this.mSpriteBatch.dispose();
			this.mSpriteBatch = null;
		}
	}

    @Override
    public void update() {

    }

    public String getName() {
        return "splash";
    }

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
}
