/*
 * A horizontally scrolling carousel of theme entries that snaps to the nearest entry and scales
 * each entry's focus by its distance from the centre. addThemesAndPacks builds the list: Classic
 * always comes first. If pack 0 is bought, Space, Jungle and Underwater follow; otherwise a single
 * purchase entry for "themepack0" does. Each frame, draw snaps the pane after a drag ends and
 * updates focus. Entries call touchOnTheme or touchOnThemePack: a touch on the centred entry
 * selects or buys it, and a touch on any other entry scrolls it to the centre. mCenterTheme is
 * shared between these paths.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.themes.ClassicTheme;
import com.lorriro.scribbler.libgdx.themes.JungleTheme;
import com.lorriro.scribbler.libgdx.themes.SpaceTheme;
import com.lorriro.scribbler.libgdx.themes.Theme;
import com.lorriro.scribbler.libgdx.themes.UnderwaterTheme;

public class ThemeChooser extends Table
{
	private boolean mActive = false;

	/**
	 * THEME_WIDTH + GAP is the distance between entries, used to convert a scroll offset into an
	 * entry index.
	 */
	private int THEME_WIDTH = 350;
	private int GAP = 0;
	private int SCREEN_WIDTH = 800;

	private ScrollPane mScrollPane;
	private boolean mScrollToTarget;
	/**
	 * Index of the entry treated as centred; a touch acts on an entry only when its index matches
	 * this.
	 */
	private int mCenterTheme = 0;

	private Array<ThemeChooserButton> mThemeChooserButtons = new Array<ThemeChooserButton>();
	private Table mContent;
	private Game mGame;
	private AssetManager mAssetManager;
	private IRequestHandler mRequestHandler;
	private Skin mSkin;

	public ThemeChooser(Skin skin, AssetManager assetManager, Game game, IRequestHandler requestHandler){
		mGame = game;
		mRequestHandler = requestHandler;
		mAssetManager = assetManager;
		mSkin = skin;

		setBackground(skin.getDrawable("greyalpha"));
		setFillParent(true);
		setTouchable(Touchable.disabled);
		setColor(1.0f,1.0f,1.0f,0.0f);

		addThemesAndPacks();
	}

	private void addThemesAndPacks(){
		mContent = new Table();
		// Cleared so that a rebuild does not keep entries from the previous list.
		mThemeChooserButtons.clear();
		int i = 0;

		mThemeChooserButtons.add(new ThemeChooserButton(this,new ClassicTheme(),mSkin,mAssetManager,i++));
		// A left pad of (800 - 350) / 2 = 225 centres entry 0 at scroll offset 0; themeCell tracks
		// the last cell added.
		Cell themeCell = mContent.add(mThemeChooserButtons.peek()).padLeft((SCREEN_WIDTH-THEME_WIDTH)*0.5f);

		if(Shop.getInstance().isThemePackBought(0)){
			mThemeChooserButtons.add(new ThemeChooserButton(this,new SpaceTheme(),mSkin,mAssetManager,i++));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
			mThemeChooserButtons.add(new ThemeChooserButton(this,new JungleTheme(),mSkin,mAssetManager,i++));
			mContent.add(mThemeChooserButtons.peek()).space(GAP);
			mThemeChooserButtons.add(new ThemeChooserButton(this,new UnderwaterTheme(),mSkin,mAssetManager,i++));
			themeCell = mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}

		// Exactly one of the two pack blocks runs, so the list ends either with Underwater or with
		// the purchase entry.
		if(!Shop.getInstance().isThemePackBought(0)){
			mThemeChooserButtons.add(new ThemeChooserButton(this,null,mSkin,mAssetManager,i++,true,"themepack0"));
			themeCell = mContent.add(mThemeChooserButtons.peek()).space(GAP);
		}

		// A matching right pad on the last cell lets the last entry reach the centre too.
		themeCell.padRight((SCREEN_WIDTH-THEME_WIDTH)*0.5f);

		mScrollPane = new ScrollPane(mContent);
		// Scrolls horizontally only.
		mScrollPane.setScrollingDisabled(false, true);
		add(mScrollPane).fillY().expandY();
	}

	public void show()
	{
		mActive = true;
		addAction(Actions.alpha(1.0f, 0.25f));
		setTouchable(Touchable.enabled);
	}

	public void hide()
	{
		mActive = false;
		addAction(Actions.alpha(0.0f, 0.25f));
		setTouchable(Touchable.disabled);
	}

	public boolean cancel()
	{
		boolean consumed = false;

		if (mActive)
		{
			hide();
			SoundManager.getInstance().playSound(mAssetManager.get("sounds/button.wav", Sound.class));
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Remembers that the user dragged or flung, so a snap follows once the motion stops.
		if(mScrollPane.isFlinging() || mScrollPane.isPanning()){
			mScrollToTarget = true;
		}

		if(mScrollToTarget && !mScrollPane.isFlinging() && !mScrollPane.isPanning()){
			mScrollToTarget=false;
			// Rounds to the nearest entry; for example, a scroll offset of 600 gives 600 / 350 +
			// 0.5 = 2.21, which becomes entry 2.
			mCenterTheme = (int)(mScrollPane.getScrollX()/(THEME_WIDTH+GAP)+0.5f);
			scrollToIndex(mCenterTheme);
		}

		// The visual offset follows the scroll animation, so focus changes smoothly while the pane
		// moves.
		float x = mScrollPane.getVisualScrollX()/(THEME_WIDTH+GAP);

		for(int t = 0;t<mThemeChooserButtons.size;t++){
			// Focus falls off linearly and is clamped at zero; for example, at x = 1.4, entry 1
			// gets 0.6, entry 2 gets 0.4, and the rest get 0.
			float focus = Math.max(0,1.0f-Math.abs(t-x));
			mThemeChooserButtons.get(t).setFocus(focus);
		}
	}

	private void scrollToIndex(int i){
		// The 800-wide rectangle starting at i × 350 has entry i at its centre, because that entry
		// begins 225 units further right in the padded content.
		mScrollPane.scrollTo(i*(THEME_WIDTH+GAP),0,SCREEN_WIDTH,0);
		// Updated at once, so a second touch on the same entry selects it even before the
		// animation finishes.
		mCenterTheme = i;
	}

	public void touchOnTheme(int i, String name, Theme theme) {
		if(mCenterTheme == i){
			// Stores the chosen theme's name under "themeId" in the "SETTINGS" preferences; flush
			// writes it out.
			Preferences prefs = Gdx.app.getPreferences("SETTINGS");
			prefs.putString("themeId", name);
			prefs.flush();

			mGame.buttonClicked("choosetheme_"+name);
			mGame.mGameScreen.setTheme(theme);
			mGame.showScreen(mGame.mGameScreen);
		}
		else{
			mGame.buttonClicked("swipeto_"+name);
			scrollToIndex(i);
		}
	}

	public void touchOnThemePack(int i, String sku) {
		if(mCenterTheme == i){
			mGame.buttonClicked("buy_"+sku);
			// Only starts the purchase here; the list shows the pack's themes after updateThemes
			// rebuilds it.
			mRequestHandler.buy(sku);
		}
		else{
			mGame.buttonClicked("swipeto_"+sku);
			scrollToIndex(i);
		}
	}

	public void updateThemes(){
		// Rebuilds every entry, for example after a pack is bought. The new scroll pane starts
		// at the first entry, so mCenterTheme is reset to match.
		clear();
		addThemesAndPacks();
		mCenterTheme = 0;
	}
}
