/*
 * Builds a tappable card for one theme or for a purchasable theme pack. The card is a Button that
 * shows a localized title and a preview image, both looked up by the theme id, or by the sku when
 * no theme is given; packs also get a "purchase" label. A change event reports back to the
 * chooser, with the index and the sku for packs or the index, id and theme otherwise. setFocus
 * scales the whole card about its centre.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.themes.Theme;

public class ThemeChooserButton extends Table {
	private AssetManager mAssetManager;
	private Button mButton;
	private Theme mTheme;
	private int mIndex;
	private ThemeChooser mChooser;
	private String mThemeId;
	/**
	 * Scale used at zero focus; setFocus interpolates from this up to 1.
	 */
	private final float OUT_OF_FOCUS_SCALE = 0.7f;
	private Skin mSkin;
	private boolean mIsPack;
	
	public ThemeChooserButton(ThemeChooser chooser, Theme theme, Skin skin, AssetManager assetManager, int index) {
		this(chooser, theme, skin, assetManager, index, false, null);
	}
	
	public ThemeChooserButton(final ThemeChooser chooser, Theme theme, Skin skin, AssetManager assetManager, final int index, boolean isPack, final String sku) {
		mButton = new Button(new Button.ButtonStyle());
		// Table turns transform off by default, and without it the scale from setFocus would not
		// be applied to the children when drawing.
		setTransform(true);
		mIsPack = isPack;
		// For packs with no Theme, the sku takes the role of the id in all resource and string
		// keys.
		if (theme != null)
			mThemeId = theme.getId();
		else
			mThemeId = sku;
		mChooser = chooser;
		mTheme = theme;
		mIndex = index;
		mAssetManager = assetManager;
		mSkin = skin;

		Button.ButtonStyle btnStyle = mButton.getStyle();
		btnStyle.up = mSkin.getDrawable("frameblue");
		btnStyle.down = mSkin.getDrawable("framegreen");
		btnStyle.over = mSkin.getDrawable("framegreen");
		mButton.pad(15);
		
		// Must run after mThemeId, mAssetManager and mSkin are assigned, since the layout reads
		// all three.
		createLayout();
		
		mButton.addListener(new ChangeListener() {
			public void changed (ChangeEvent event, Actor actor) {
				if (mIsPack)
					chooser.touchOnThemePack(index, sku);
				else
					chooser.touchOnTheme(index, mThemeId, mTheme);	
			}
		});		
		add(mButton);
		// Sizing to the preferred size and putting the origin at the centre makes scaling shrink
		// the card toward its middle rather than its corner.
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
		setOrigin(getPrefWidth() * 0.5f, getPrefHeight() * 0.5f);
	}
	
	private void createLayout() {
		// Clears earlier children so a repeated call rebuilds the layout instead of appending a
		// second copy.
		mButton.clear();
		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = mAssetManager.get("cabinsketch.fnt", BitmapFont.class);
		titleStyle.fontColor = new Color(0, 0, 0, 1);
		
		// String key is the id appended to "theme_title_", e.g. id "02" gives "theme_title_02".
		Label title = new Label(LanguagesManager.getInstance().getString("theme_title_"+ mThemeId), titleStyle);
		mButton.add(title).expandX().left().padLeft(10);
		mButton.row();

		// Drawable name has no separator, e.g. id "01" gives "theme_image01".
		Image image = new Image(mSkin.getDrawable("theme_image" + mThemeId));
		mButton.add(image).pad(10);
		
		if (mIsPack) {
			mButton.row();

			Label.LabelStyle purchaseStyle = new Label.LabelStyle();
			purchaseStyle.font = mAssetManager.get("cabinsketch.fnt", BitmapFont.class);
			purchaseStyle.fontColor = new Color(0, 0, 0, 1);
			
			Label purchase = new Label(LanguagesManager.getInstance().getString("purchasepack"), titleStyle);
			mButton.add(purchase).expandX().left().padLeft(10);
		}
	}
	
	public void setFocus(float focusValue) {
		// Linear between 0.7 and 1: focus 0 gives 0.7, 0.5 gives 0.85, 1 gives 1.0.
		setScale(OUT_OF_FOCUS_SCALE + focusValue * (1 - OUT_OF_FOCUS_SCALE));
	}
}
