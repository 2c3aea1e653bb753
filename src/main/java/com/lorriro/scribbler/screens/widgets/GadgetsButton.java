/*
 * Builds a clickable summary panel with a heading, two slots showing the equipped gadgets, an
 * optional daily-gift row and the current coin total. The panel is refreshed from the Shop
 * singleton through updateGift, updateCoins and updateEquiped, and getGadgetImage maps shop gadget
 * constants to skin drawables for both the slots and the gift. The overlay variant only swaps the
 * up frame and the slot backgrounds.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;

import java.text.DecimalFormat;

public class GadgetsButton extends Button {

	private AssetManager mAssetManager;
	private Label mCoinsValue;
	private Skin mSkin;

	/**
	 * Two entries, matching the two slot cells built in createLayout and the fixed loop in
	 * updateEquiped.
	 */
	private Image[] mSlots = new Image[2];
	
	private Table giftTable, giftContent;
	
	private Image giftImage;

	private DecimalFormat mNf = new DecimalFormat();
	
	private Game game;
	
	
	public GadgetsButton(Game game, Skin skin, AssetManager assetManager) {
		this(game, skin, assetManager, false);
	}
	
	public GadgetsButton(Game game, Skin skin, AssetManager assetManager, boolean isOverlayButton) {
		super(new ButtonStyle());
		
		this.game = game;
		
		this.mAssetManager = assetManager;
		this.mSkin = skin;

		ButtonStyle style = getStyle();
		
		if(isOverlayButton) {
			style.up = mSkin.getDrawable("frameblue");
		} else {
			style.up = mSkin.getDrawable("frame");
		}
		
		style.down = mSkin.getDrawable("framegreen");
		style.over = mSkin.getDrawable("framegreen");

		this.pad(15);

		createLayout(isOverlayButton);

		// Size is fixed here from the preferred size at construction, so it reflects the
		// seven-digit placeholder coin text and whether a gift was present at that moment.
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
		
		
		
		
	}

	

	private void createLayout(boolean isOverlayButton) {

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.background = mSkin.getDrawable("gadgetsbg");
		labelStyle.font = mAssetManager.get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0, 0, 0, 1);

		add(new Label(game.getLanguagesManager().getString("gadgets"), labelStyle)).colspan(2);
		row();

		Table t1 = new Table();
		if(isOverlayButton) {
			t1.setBackground(mSkin.getDrawable("nogadget2"));
		} else {
			t1.setBackground(mSkin.getDrawable("nogadget"));
		}
		mSlots[0] = new Image();
		t1.add(mSlots[0]);
		add(t1).expandX();

		Table t2 = new Table();
		if(isOverlayButton) {
			t2.setBackground(mSkin.getDrawable("nogadget2"));
		} else {
			t2.setBackground(mSkin.getDrawable("nogadget"));
		}
		mSlots[1] = new Image();
		t2.add(mSlots[1]);
		add(t2).expandX();
		
		row();
		
		// giftTable always occupies its row; giftContent is built once and only placed inside it
		// by updateGift.
		giftTable = new Table();
		giftContent = new Table();
		giftContent.setBackground(mSkin.getDrawable("frameyellow"));
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.background = mSkin.getDrawable("gadgetsbg");
		labelStyle2.font = mAssetManager.get("cabinsketch.fnt");
		labelStyle2.fontColor = new Color(0, 0, 0, 1);
		labelStyle2.background = null;
		giftContent.add(new Label(game.getLanguagesManager().getString("daily_gift"), labelStyle2));
		giftContent.row();
		
		giftImage = new Image();
		giftContent.add(giftImage);
		
		add(giftTable).colspan(2);
		
		updateGift();
		
		row();
		
		
		
		Table coinsRow = new Table();
		
		Label.LabelStyle style = new Label.LabelStyle();

		style.font = mAssetManager.get("cabinsketch32.fnt");

		// Placeholder text until updateCoins is called.
		mCoinsValue = new Label("9999999", style);
		coinsRow.add(mCoinsValue).spaceRight(10);
		Image coins = new Image();
		coins.setDrawable(mSkin.getDrawable("coin"));
		coinsRow.add(coins);
		
		add(coinsRow).colspan(2).right();

	}
	
	public void updateGift() {
		
		// Cleared on each call so giftContent is never added twice; with no gift the table stays
		// empty and the row takes no space.
		giftTable.clear();
		
		// A value of -1 leaves the row empty; any other id shows the gift box with that gadget's
		// image.
		if(Shop.getInstance().getGiftManager().getGadget() != -1) {
			giftImage.setDrawable(getGadgetImage(Shop.getInstance().getGiftManager().getGadget()));
			giftTable.add(giftContent).padTop(10);
		}
		
	}

	public void updateCoins() {
		mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
	}
	
	
	public void updateEquiped() {
		
		for (int i = 0; i < 2; i++) {
			// Any id not handled by getGadgetImage gives a null drawable, so that slot shows only
			// its background.
			int g = Shop.getInstance().getGadgetInSlot(i);
			mSlots[i].setDrawable(getGadgetImage(g));
		}
		
	}
	
	private Drawable getGadgetImage(int g) {
		
		switch (g) {
		case Shop.MAGNET:
			return mSkin.getDrawable("magnet");
		case Shop.STAR_PROTECTOR:
			return mSkin.getDrawable("star");
		case Shop.MEGA_STAR_PROTECTOR:
			return mSkin.getDrawable("mega_star");
		case Shop.OFFROAD:
			return mSkin.getDrawable("offroad64");
		case Shop.MEGA_OFFROAD:
			return mSkin.getDrawable("mega_offroad");
		case Shop.ANANAS:
			return mSkin.getDrawable("ananas"); 	
		}
		
		// Reached for any id that matches none of the six cases.
		return null;
		
	}

	
}
