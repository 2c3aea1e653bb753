/*
 * Builds one shop entry for a gadget: icon, title, price with coin, description, an optional
 * remaining-count label and a single action button. The button has three modes (buy, equip and
 * unequip), and update reads the Shop singleton to pick the mode, text, style and which labels
 * show. Clicks are dispatched on the current mode and forwarded to the gadgets menu screen, which
 * is handed this widget so it can equip or unequip it. The constructor ends with update, so the
 * entry matches the stored purchase state from the start.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GadgetsMenuScreen;

import java.text.DecimalFormat;

public class GadgetWidget extends Table {

	private int mGadgetId;
	
	private Image mIcon;
	private Label mTitle;
	private Label mDescription;
	private Label mPrice;
	private Image mCoin;
	private Label mCounter = null;
	private TextButton mButton;

	private Table mContent;
	
	private AssetManager mAssetManager;
	private GadgetsMenuScreen mGadgetsMenuScreen;
	private Skin mSkin;
	
	private TextButton.TextButtonStyle btnStyle;
	private TextButton.TextButtonStyle unequipBtnStyle;
	
	private Game mGame;

	/**
	 * Button modes stored in mButtonMode; each maps to one branch of the click listener.
	 */
	private static final int BUY = 0;
	private static final int EQUIP = 1;
	private static final int UNEQUIP = 2;
	
	private int mButtonMode = BUY;
	
	/**
	 * Default-locale number format, so with an English locale a price of 12500 shows as 12,500.
	 */
	private DecimalFormat mNf = new DecimalFormat();

	public GadgetWidget(final GadgetsMenuScreen iGadgetsMenuScreen,
						final int iGadgetId,
						final Drawable iGadgetImage,
						final String iGadgetTitle,
						final String iGadgetDescription,
						final int iGadgetPrice,
						final boolean iShowCounter,
						AssetManager iAssetManager,
						Skin iSkin,
						TextButton.TextButtonStyle iBtnStyle,
						TextButton.TextButtonStyle iunequipBtnStyle,
						Game iGame) {

		mGadgetId = iGadgetId;
		mGame = iGame;
		btnStyle = iBtnStyle;
		unequipBtnStyle = iunequipBtnStyle;
		mAssetManager = iAssetManager;
		mGadgetsMenuScreen = iGadgetsMenuScreen;
		mSkin = iSkin;
		
		Label.LabelStyle styleTitle = new Label.LabelStyle();
		styleTitle.font = iAssetManager.get("cabinsketch64.fnt");

		Label.LabelStyle styleDescription = new Label.LabelStyle();
		styleDescription.font = iAssetManager.get("cabinsketch.fnt");
		styleDescription.fontColor = new Color(0, 0, 0, 1);
		

		mIcon = new Image();
		
		mIcon.setDrawable(iGadgetImage);
		
		mTitle = new Label(iGadgetTitle, styleTitle);

		mTitle.setWrap(true);
		
		mDescription = new Label(iGadgetDescription, styleDescription);
		mDescription.setWrap(true);

		mPrice = new Label(mNf.format(iGadgetPrice), styleDescription);
		mPrice.setAlignment(Align.right);
		
		mCoin = new Image();
		mCoin.setDrawable(mSkin.getDrawable("coin40"));

		
		// The placeholder text is replaced by update at the end of the constructor.
		mButton = new TextButton("Unequip", btnStyle);
		
		mContent = new Table();
		mContent.setBackground(mSkin.getDrawable("framewhite"));
		
		
		
		Table layout = new Table();
		layout.add(mIcon).left().top().padTop(10);
		layout.add(mTitle).left().fillX().left().expandX().spaceLeft(10);
		layout.add(mPrice).right().top().spaceRight(10).spaceLeft(10);
		layout.add(mCoin).right().top().padTop(10);
		
		
		mContent.add(layout).expandX().fillX().padLeft(10).padRight(10);
		mContent.row();
		
		Table layout2 = new Table();
		layout2.add(mDescription).fillX().left().expandX();
		

		Table layout_btn = new Table();
		
		// The count label exists only when requested, which is why update checks it for null
		// before using it.
		if(iShowCounter) {
			mCounter = new Label("left", styleTitle);
			layout_btn.add(mCounter).right();
			layout_btn.row();
		}
		
		layout_btn.add(mButton);
		layout2.add(layout_btn).right().bottom().spaceLeft(10);
		
		mContent.add(layout2).expand().fill().padBottom(10).padLeft(10).padRight(10);

		
		
		
		add(mContent).expandX().fillX();
		
		mButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor iActor) {

				// The mode is read at click time, so it reflects the last update call rather than
				// the state when the widget was built.
				switch(mButtonMode) {
				case BUY:
					// Only a successful purchase equips the gadget at once and refreshes the coin
					// display. coinSound is read here at click time, which is why assigning it
					// after the listener is set up still works.
					if (Shop.getInstance().buyGadget(iGadgetId)) {
						mGame.buttonClicked("buy_gadget_" + iGadgetId);
						
						iGadgetsMenuScreen.equip(GadgetWidget.this);
						iGadgetsMenuScreen.updateCoins();
						
						mGame.getSoundManager().playSound(coinSound);
					} else {
						mGame.buttonClicked("notenoughcoins_gadget_" + iGadgetId);
						
						iGadgetsMenuScreen.notEnoughCoins();
						
					}
					break;
					
				case EQUIP:
					mGame.buttonClicked("equip_gadget_" + iGadgetId);
					iGadgetsMenuScreen.equip(GadgetWidget.this);
					break;
					
				case UNEQUIP:
					mGame.buttonClicked("unequip_gadget_" + iGadgetId);
					iGadgetsMenuScreen.unequip(GadgetWidget.this);
					break;
					
				}

			}
		});
		
		coinSound = new SoundWrapper(mAssetManager.get("sounds/coin.wav", Sound.class));
		
		update();
		
	}
	
	private SoundWrapper coinSound;
	
	public int getGadgetId() {
		return mGadgetId;
	}
	
	
	/**
	 * Rotates the whole entry around the centre of its content's preferred size; for example, a
	 * 600 by 200 content turns around (300, 100). Transform has to be enabled for a Table's
	 * rotation to be applied when drawing.
	 */
	public void setAngle(float iAngle) {
		

		setOrigin(mContent.getPrefWidth() * 0.5f, mContent.getPrefHeight() *0.5f);
		setTransform(true);
		setRotation(iAngle);
		
	}
	
	public void update() {
		
		// Reset to the normal style first, since only the unequip branch sets another style and a
		// widget leaving unequip mode would otherwise keep it.
		mButton.setStyle(btnStyle);
		
		if(Shop.getInstance().isGadgetBought(mGadgetId)) {
			mPrice.setVisible(false);
			if(mCounter != null) {
				mCounter.setText(Shop.getInstance().getCount(mGadgetId) +
								mGame.getLanguagesManager().getString("left"));
				mCounter.setVisible(true);
			}
			if(Shop.getInstance().isGadgetEquiped(mGadgetId)) {
				mButtonMode = UNEQUIP;
				mCoin.setVisible(true);
				// The coin image is reused as a check mark while equipped and is switched back to
				// the coin drawable in the buy branch.
				mCoin.setDrawable(mSkin.getDrawable("check"));
				mButton.setStyle(unequipBtnStyle);
				mButton.setText(mGame.getLanguagesManager().getString("unequip"));
			} else {
				mButtonMode = EQUIP;
				mCoin.setVisible(false);
				mButton.setText(mGame.getLanguagesManager().getString("equip"));
			}
		} else {
			mButtonMode = BUY;
			if(mCounter != null) {
				mCounter.setVisible(false);
			}
			mPrice.setVisible(true);
			mCoin.setVisible(true);
			mCoin.setDrawable(mSkin.getDrawable("coin40"));
			mButton.setText(mGame.getLanguagesManager().getString("buy"));
		}
		
	}
	
}
