/*
 * Shows a full-screen horizontal carousel of theme buttons in a scroll pane. Index 0 is the
 * credits button and index 1 is the classic theme. Space, Jungle and Underwater follow when the
 * pack is bought or the gift level matches, then a pack purchase button if the pack is not bought,
 * and SuperCircle always comes last. Each frame, draw snaps the pane to the nearest button once a
 * fling or pan ends, and sets each button's focus by its distance from the center. mCenterTheme is
 * shared by show, the snapping and the touch handlers. The first tap on an off-center button
 * scrolls to it, and a tap on the centered button applies the theme or starts the purchase.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.themes.ClassicTheme;
import com.lorriro.scribbler.themes.JungleTheme;
import com.lorriro.scribbler.themes.SpaceTheme;
import com.lorriro.scribbler.themes.SuperCircleTheme;
import com.lorriro.scribbler.themes.Theme;
import com.lorriro.scribbler.themes.UnderwaterTheme;

public class ThemeChooser extends Table  {

	private boolean mActive = false;
	
	private ScrollPane mScrollPane;
	private Table mContent;
	
	/**
	 * Set while the user is flinging or panning, so the snap happens once, on the first frame
	 * after the motion stops.
	 */
	private boolean mScrollToTarget;

	/**
	 * One button step is THEME_WIDTH + GAP = 350. Both end paddings are (800 - 350) / 2 = 225, so
	 * a scroll x of index * 350 centers that button. For example, index 2 gives 700.
	 */
	private int THEME_WIDTH = 350;
	private int GAP = 0;
	private int SCREEN_WIDTH = 800;
	
	/**
	 * The index of the button currently centered. The touch handlers compare a tapped button's
	 * index against it.
	 */
	private int mCenterTheme = 0;
	
	private Array<ThemeChooserButton> mThemeChooserButtons = new Array<ThemeChooserButton>();

	/**
	 * Lets the first draw happen before any show(), while the widget is still transparent.
	 */
	private boolean initDraw = true;
	private Game mGame;
	private IRequestHandler mRequestHandler;
	private AssetManager mAssetManager;
	private Skin mSkin;
	private GameScreen gameScreen;
	private SoundWrapper buttonSound;

	public ThemeChooser(Skin skin, AssetManager assetManager, Game game, IRequestHandler requestHandler, GameScreen gameScreen) {
		
		this.gameScreen = gameScreen;
		mGame = game;
		mRequestHandler = requestHandler;
		mAssetManager = assetManager;
		mSkin = skin;
		
		setBackground(skin.getDrawable("greyalpha"));
		setFillParent(true);
		
		setTouchable(Touchable.disabled);
		setColor(1, 1, 1, 0);
		
		addThemesAndPacks();
		
		buttonSound = new SoundWrapper(mAssetManager.get("sounds/button.wav",
				Sound.class));
	}

	private void addThemesAndPacks() {
		mContent = new Table();

		// Clearing the list lets updateThemes rebuild it without keeping the old buttons.
		mThemeChooserButtons.clear();
		
		// Credits button
		mThemeChooserButtons.add(new CreditsThemeChooserButton(mGame, this, mSkin, mAssetManager, 0, gameScreen));
		// The left padding of 225 makes scroll x = 0 center the credits button.
		mContent.add(mThemeChooserButtons.peek()).padLeft((SCREEN_WIDTH - THEME_WIDTH) * 0.5f);
		
		int buttonIndex = 1;
		mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, new ClassicTheme(mGame), mSkin, mAssetManager, buttonIndex++, false));
		mContent.add(mThemeChooserButtons.peek()).space(GAP);
		
		// Each of these three themes appears when the pack is bought or the gift level matches (1,
		// 2 or 3). The last argument is true only when the gift level matches.
		if(Shop.getInstance().isThemePackBought(0) || Shop.getInstance().getGiftManager().getLevel() == 1) {
			mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, new SpaceTheme(mGame), mSkin, mAssetManager, buttonIndex++, Shop.getInstance().getGiftManager().getLevel() == 1));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}
		
		if(Shop.getInstance().isThemePackBought(0) || Shop.getInstance().getGiftManager().getLevel() == 2) {
			mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, new JungleTheme(mGame), mSkin, mAssetManager, buttonIndex++, Shop.getInstance().getGiftManager().getLevel() == 2));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}
		
		if(Shop.getInstance().isThemePackBought(0) || Shop.getInstance().getGiftManager().getLevel() == 3) {
			mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, new UnderwaterTheme(mGame), mSkin, mAssetManager, buttonIndex++, Shop.getInstance().getGiftManager().getLevel() == 3));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}
									
		if(!Shop.getInstance().isThemePackBought(0)) {
			// The purchase button has a null theme and the pack key "themepack0". It appears only
			// while the pack is not bought.
			mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, null, mSkin, mAssetManager, buttonIndex++, false, true, "themepack0"));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}
		
		mThemeChooserButtons.add(new ThemeChooserButton(mGame, this, new SuperCircleTheme(mGame), mSkin, mAssetManager, buttonIndex++, false));
		// The right padding lets the last button scroll all the way to the center.
		mContent.add(mThemeChooserButtons.peek()).space(GAP).padRight((SCREEN_WIDTH - THEME_WIDTH) * 0.5f);

		mScrollPane = new ScrollPane(mContent);
		// Only horizontal scrolling is allowed.
		mScrollPane.setScrollingDisabled(false, true);
		mScrollPane.setFlickScrollTapSquareSize(75);
		
		add(mScrollPane).fillY().expandY();
	}

	/**
	 * themeKey must not be null. An unmatched key leaves mCenterTheme at its previous value.
	 */
	public void show(String themeKey) {
		if(themeKey.equals("00")) {
			mCenterTheme = 1;
		}
		else if(themeKey.equals("01")) {
			mCenterTheme = 2;
		}
		else if(themeKey.equals("02")) {
			mCenterTheme = 3;
		}
		else if(themeKey.equals("03")) {
			mCenterTheme = 4;
		}
		else if(themeKey.equals("04")) {
			mCenterTheme = 5;
		}
		
		// Without the pack, fewer buttons come before SuperCircle (the pack button is among them),
		// so its index drops by 1 or 2. Keys for Jungle and Underwater fall back to index 2.
		if(!Shop.getInstance().isThemePackBought(0)) {
			if(mCenterTheme == 3 || mCenterTheme == 4) {
				mCenterTheme = 2;
			}
			// super circle theme
			else if(mCenterTheme == 5) {
				// Example without the pack: at gift level 1 the buttons are credits, classic,
				// space, pack, supercircle, so 5 - 1 = 4. At level -1 there is no gift theme, so 5
				// - 2 = 3.
				if(Shop.getInstance().getGiftManager().getLevel() > -1) { 
					mCenterTheme -= 1;
				}
				else {
					mCenterTheme -= 2;
				}
			}
		}
		
		mActive = true;
		// A fade-out still running from hide() would clear mActive after this show.
		clearActions();
		
		// The pane jumps to the button with no animation before the fade-in starts.
		forceScrollToIndex(mCenterTheme);
		
		addAction(Actions.alpha(1, 0.25f));
		setTouchable(Touchable.enabled);
		
		Gdx.app.log("Debug", "show themeChooser: " + themeKey + ", centerTheme = " + mCenterTheme);
	}
	
	public void hide() {
		addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
			public void run() {
				mActive = false;
		}})));
		setTouchable(Touchable.disabled);
	}
	
	public boolean cancel() {
		if(mActive) {
			hide();
			
			mGame.getSoundManager().playSound(buttonSound);
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if(mActive || initDraw) {
			super.draw(batch, parentAlpha);
			
			initDraw = false;
		}
		
		// The snap is deferred until the pane stops moving, so it does not fight the user's drag.
		if(mScrollPane.isFlinging() || mScrollPane.isPanning()) {
			mScrollToTarget = true;
		}
		else if(mScrollToTarget) {
			mScrollToTarget = false;
			// Rounds to the nearest button. For example, a scroll x of 600 gives 600 / 350 + 0.5 =
			// 2.21, which becomes index 2.
			mCenterTheme = (int)((mScrollPane.getScrollX() / (THEME_WIDTH + GAP)) + 0.5f);
			
			scrollToIndex(mCenterTheme);
		}
		
		// Focus is 1 at the center and falls linearly to 0 one button-width away. Example: a
		// visual scroll of 525 gives index 1.5, so buttons 1 and 2 each get 0.5.
		float visualIndex = mScrollPane.getVisualScrollX() / (THEME_WIDTH + GAP);
		
		for(int i=0; i<mThemeChooserButtons.size; i++) {
			float dist = Math.abs(i - visualIndex);
			
			float focus = Math.max(0, 1- dist);
			
			mThemeChooserButtons.get(i).setFocus(focus);
		}
	}
	
	private void forceScrollToIndex(int targetIndex) {
		// updateVisualScroll makes the visible position jump at once, so the focus values computed
		// in draw match on the first frame.
		mScrollPane.setScrollX(targetIndex * (THEME_WIDTH + GAP));
		mScrollPane.updateVisualScroll();
		
		mCenterTheme = targetIndex;
	}
	
	private void scrollToIndex(int targetIndex) {
		// Asks for the 800-wide span starting at index * 350 to be visible, which targets the same
		// scroll x as forceScrollToIndex. Visual scroll is not forced here, so the visible
		// position catches up over later frames.
		mScrollPane.scrollTo(targetIndex * (THEME_WIDTH + GAP), 0,
				   SCREEN_WIDTH,
				   0);
		
		mCenterTheme = targetIndex;
	}

	/**
	 * A tap on an off-center button only scrolls to it. A tap on the centered button with a null
	 * theme does nothing, and a tap on the theme already in use just closes the chooser.
	 */
	public void touchOnTheme(int index, String themeKey, Theme theme) {
		if(mCenterTheme == index) {
			if(theme != null) {
				if(mGame.mGameScreen.getThemeId().equals(themeKey)) {
					cancel();
				}
				else {
					// The chosen theme id is saved and flushed before the game screen switches to
					// it.
					Preferences prefs = Gdx.app.getPreferences("SETTINGS");
					prefs.putString("themeId", themeKey);
					prefs.flush();
					
					mGame.buttonClicked("choosetheme_" + themeKey);
					mGame.mGameScreen.setTheme(theme);
					mGame.getScreenManager().showScreen(mGame.mGameScreen, true);
				}
			}
		}
		else {
			mGame.buttonClicked("swipeto_" + themeKey);
			
			scrollToIndex(index);
		}
		
		
	}
	
	/**
	 * As with themes, the first tap centers the pack button and a tap on the centered button
	 * starts the purchase of packKey.
	 */
	public void touchOnThemePack(int index, String packKey) {
		if(mCenterTheme == index) {
			if(packKey != null) {
				mGame.buttonClicked("buy_" + packKey);
				
				mGame.getPurchasesManager().buy(packKey);
			}
		}
		else {
			mGame.buttonClicked("swipeto_" + packKey);
			
			scrollToIndex(index);
		}
	}

	/**
	 * Rebuilds all buttons, for example after a purchase. The new scroll pane starts at the first
	 * entry, so mCenterTheme is reset to match.
	 */
	public void updateThemes() {
		// clear() removes the old scroll pane; addThemesAndPacks then builds a new one and adds
		// it.
		clear();
		
		addThemesAndPacks();
		mCenterTheme = 0;
	}
	
}
