/*
 * Builds one shop card for a single gadget: an icon, a title, a price with a coin, a description,
 * an optional count label and one action button. Shop state decides what the button does. update()
 * reads that state, shows or hides the price, coin and count, and sets the button's text and
 * mButtonMode. The click listener switches on mButtonMode, calls Shop and the owning
 * GadgetsMenuScreen, and leaves refreshing the card to them. The constructor calls update() last,
 * so the card matches the shop before its first click.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.screens.GadgetsMenuScreen;

import java.text.DecimalFormat;

public class GadgetWidget extends Table {

	/**
	 * Button modes: only update() assigns them, and the click listener dispatches on them.
	 */
	private static final int BUY = 0;
	private static final int EQUIP = 1;
	private static final int UNEQUIP = 2;

	/**
	 * Stays null unless the constructor got counter as true, so every use checks for null first.
	 */
	private Label mCounter = null;
	private int mButtonMode = BUY;
	private int mGadgetId;
	private AssetManager mAssetManager;
	private Skin mSkin;

	private Image mIcon;
	private Label mTitle;
	private Label mDescription;
	private Label mPrice;
	private Image mCoin;
	private TextButton mButton;
	private Table mContent;
	private GadgetsMenuScreen mGadgetsMenuScreen;
	private Game mGame;

	private DecimalFormat mNf = new DecimalFormat();

	public GadgetWidget(GadgetsMenuScreen gadgetsMenuScreen, int id, Drawable iconDrawable, String title, String description, int price, boolean counter, AssetManager assets, Skin skin, TextButtonStyle buyButtonStyle, Game game) {
		mGadgetId = id;
		mGame = game;
		mAssetManager = assets;
		mGadgetsMenuScreen = gadgetsMenuScreen;
		mSkin = skin;

		// styles
		LabelStyle titlebig = new LabelStyle();
		titlebig.font = assets.get("cabinsketch64.fnt", BitmapFont.class);

		LabelStyle descriptions = new LabelStyle();
		descriptions.font = assets.get("cabinsketch.fnt", BitmapFont.class);
		descriptions.fontColor = new Color(0, 0, 0, 1);

		// Assets
		mIcon = new Image();
		mIcon.setDrawable(iconDrawable);
		mTitle = new Label(title, titlebig);
		mTitle.setWrap(true);
		mDescription = new Label(description, descriptions);
		mDescription.setWrap(true);
		mPrice = new Label(mNf.format(price), titlebig);
		// right-aligned
		mPrice.setAlignment(16);
		mCoin = new Image();
		mCoin.setDrawable(mSkin.getDrawable("coin64"));
		mButton = new TextButton("Unequip", buyButtonStyle);

		// Layout
		mContent = new Table();
		mContent.setBackground(mSkin.getDrawable("frame"));

		Table topRow = new Table();
		topRow.add(mIcon).left().top().padTop(10);
		topRow.add(mTitle).left().fillX().left().expandX().spaceLeft(10);
		topRow.add(mPrice).right().top().spaceRight(10).spaceLeft(10);
		topRow.add(mCoin).right().top().padTop(10);
		mContent.add(topRow).expandX().fillX().padLeft(10).padRight(10);
		mContent.row();

		Table bottomRow = new Table();
		bottomRow.add(mDescription).fillX().left().expandX();
		Table miniRow = new Table();
		// With a counter, the count label sits in its own row above the button in the same
		// right-hand column.
		if (counter) {
			mCounter = new Label("left", titlebig);
			miniRow.add(mCounter).right();
			miniRow.row();
		}
		miniRow.add(mButton);

		bottomRow.add(miniRow).right().bottom().spaceLeft(10);
		mContent.add(bottomRow).expand().fill().padBottom(10).padLeft(10).padRight(10);

		add(mContent).expandX().fillX();

		// Listeners
		mButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				switch (mButtonMode) {
				case BUY:
					// buyGadget reports success. A successful buy equips the gadget at once
					// through the screen, refreshes the coin display and plays the coin sound. A
					// failed buy leaves the reaction to the screen. The tracked event names
					// include the id, e.g. "buy_gadget_3".
					if (Shop.getInstance().buyGadget(mGadgetId)) {
						mGame.buttonClicked("buy_gadget_" + mGadgetId);
						mGadgetsMenuScreen.equip(GadgetWidget.this);
						mGadgetsMenuScreen.updateCoins();
						SoundManager.getInstance().playSound(mAssetManager.get("sounds/coin.wav", Sound.class));
					} else {
						mGame.buttonClicked("notenoughcoins_gadget_" + mGadgetId);
						mGadgetsMenuScreen.notEnoughCoins();
					}
					break;
				case EQUIP:
					mGame.buttonClicked("equip_gadget_" + mGadgetId);
					mGadgetsMenuScreen.equip(GadgetWidget.this);
					break;
				case UNEQUIP:
					mGame.buttonClicked("unequip_gadget_" + mGadgetId);
					mGadgetsMenuScreen.unequip(GadgetWidget.this);
					break;
				}
			}
		});

		// Without this call, the labels would keep their initial text and mButtonMode its default.
		update();
	}

	public int getGadgetId() {
		return mGadgetId;
	}

	/**
	 * Pivots on the centre of the content's preferred size. Transform must be on before a Table
	 * draws rotated. rotate() adds to the current rotation, so two calls with 5 give 10 degrees.
	 */
	public void setAngle(float angle) {
		setOrigin(mContent.getPrefWidth() * 0.5f, mContent.getPrefHeight() * 0.5f);
		setTransform(true);
		rotate(angle);
	}

	/**
	 * There are three states. Not bought shows the price and coin and sets BUY. Bought and
	 * equipped hides the price, swaps the coin for a check mark and sets UNEQUIP. Bought but not
	 * equipped hides both the price and the coin and sets EQUIP.
	 */
	public void update() {
		if (Shop.getInstance().isGadgetBought(mGadgetId)) {
			mPrice.setVisible(false);
			if (mCounter != null) {
				// The count is joined directly to the localized "left" string, with no separator
				// added here.
				mCounter.setText(Shop.getInstance().getCount(mGadgetId) + LanguagesManager.getInstance().getString("left"));
				mCounter.setVisible(true);
			}
			if (Shop.getInstance().isGadgetEquiped(mGadgetId)) {
				mCoin.setVisible(true);
				mCoin.setDrawable(mSkin.getDrawable("check"));
				mButton.setText(LanguagesManager.getInstance().getString("unequip"));
				mButtonMode = UNEQUIP;
			} else {
				mCoin.setVisible(false);
				mButton.setText(LanguagesManager.getInstance().getString("equip"));
				mButtonMode = EQUIP;
			}
		} else {
			if (mCounter != null) {
				mCounter.setVisible(false);
			}
			mPrice.setVisible(true);
			mCoin.setVisible(true);
			// The equipped branch may have swapped this image to the check mark, so the coin
			// drawable is set again.
			mCoin.setDrawable(mSkin.getDrawable("coin64"));
			mButton.setText(LanguagesManager.getInstance().getString("buy"));
			mButtonMode = BUY;
		}
	}
}
