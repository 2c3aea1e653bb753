/*
 * Clickable panel with a "gadgets" heading, one image box for each of the two equipment slots, and
 * the player's coin balance. The constructor picks frame drawables by overlay mode, builds the
 * layout and then sizes the button to its preferred size. updateCoins() and updateEquiped() pull
 * current values from Shop. The constructor calls neither, so callers must invoke them to show
 * shop state.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.Shop;

import java.text.DecimalFormat;

public class GadgetsButton extends Button {
	private Label mCoinsValue;
	/**
	 * Index i holds the image for Shop slot i, as read in updateEquiped().
	 */
	private Image[] mSlots = new Image[2];
	private DecimalFormat mNf = new DecimalFormat();

	private AssetManager mAssetManager;
	private Skin mSkin;

	public GadgetsButton(Skin skin, AssetManager assets, boolean isOverlayButton) {
		super(new ButtonStyle());

		this.mAssetManager = assets;
		this.mSkin = skin;

		// The drawables are set on the style object this button holds, which super received empty.
		ButtonStyle style = getStyle();
		if (isOverlayButton) {
			style.up = mSkin.getDrawable("frameblue");
		} else {
			style.up = mSkin.getDrawable("frame");
		}
		// Pressing and hovering use the same green frame.
		style.down = mSkin.getDrawable("framegreen");
		style.over = mSkin.getDrawable("framegreen");

		pad(15);

		createLayout(isOverlayButton);

		// set width and height to prefered
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}

	public GadgetsButton(Skin skin, AssetManager assets) {
		this(skin, assets, false);
	}

	private void createLayout(boolean isOverlayButton) {
		// Drops any existing children so the layout is built from scratch; the heading spans both
		// slot columns.
		clear();

		LabelStyle title = new LabelStyle();
		title.background = mSkin.getDrawable("gadgetsbg");
		title.font = mAssetManager.get("cabinsketch.fnt", BitmapFont.class);
		title.fontColor = new Color(0, 0, 0, 1);
		Label text = new Label(LanguagesManager.getInstance().getString("gadgets"), title);
		add(text).colspan(2);
		row();

		Table box = new Table();
		if (isOverlayButton) {
			box.setBackground(mSkin.getDrawable("nogadget2"));
		} else {
			box.setBackground(mSkin.getDrawable("nogadget"));
		}
		mSlots[0] = new Image();
		box.add(mSlots[0]);
		// expandX on each box makes the two slots share the width evenly.
		add(box).expandX();

		box = new Table();
		if (isOverlayButton) {
			box.setBackground(mSkin.getDrawable("nogadget2"));
		} else {
			box.setBackground(mSkin.getDrawable("nogadget"));
		}
		mSlots[1] = new Image();
		box.add(mSlots[1]);
		add(box).expandX();

		row();

		Table bottom = new Table();
		LabelStyle coinsStyle = new LabelStyle();
		coinsStyle.font = mAssetManager.get("cabinsketch32.fnt", BitmapFont.class);

		// The button is sized to its preferred size right after layout, so that width is based on
		// this seven-character text.
		mCoinsValue = new Label("9999999", coinsStyle);
		bottom.add(mCoinsValue).spaceRight(10);
		Image coin = new Image();
		coin.setDrawable(mSkin.getDrawable("coin"));
		bottom.add(coin);

		add(bottom).colspan(2).right();
	}

	public void updateCoins() {
		// A default DecimalFormat groups digits by locale, e.g. 12345 shows as "12,345" under US
		// settings.
		mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
	}

	/**
	 * Slot value -1 clears the image, and ids 0 to 5 each map to a skin drawable. Any other value
	 * leaves the image unchanged.
	 */
	public void updateEquiped() {
		for (int i = 0; i < 2; i++) {
			int gadgetId = Shop.getInstance().getGadgetInSlot(i);
			switch (gadgetId) {
			case -1:
				mSlots[i].setDrawable(null);
				break;
			case 0:
				mSlots[i].setDrawable(mSkin.getDrawable("ananas"));
				break;
			case 1:
				mSlots[i].setDrawable(mSkin.getDrawable("magnet"));
				break;
			case 2:
				mSlots[i].setDrawable(mSkin.getDrawable("star"));
				break;
			case 3:
				mSlots[i].setDrawable(mSkin.getDrawable("offroad64"));
				break;
			case 4:
				mSlots[i].setDrawable(mSkin.getDrawable("mega_star"));
				break;
			case 5:
				mSlots[i].setDrawable(mSkin.getDrawable("mega_offroad"));
				break;
			}
		}

	}
}
