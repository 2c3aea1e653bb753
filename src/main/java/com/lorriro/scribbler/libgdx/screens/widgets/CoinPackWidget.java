/*
 * Builds one row of the coin store as a framed table. The first line holds an icon, a wrapping
 * title, a hidden check mark and the price. The second line holds a wrapping description and a buy
 * button. Clicking the button reports the click to the game and then either starts a purchase for
 * the sku or, for the "facebook" sku, asks the screen to handle becoming a fan. setBought switches
 * the row to its owned look.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.screens.CoinsMenuScreen;

public class CoinPackWidget extends Table {
	
	private Skin mSkin;
	private Image mIcon;
	private Label mTitle;
	private Label mDescription;
	private Label mPrice;
	private Image mCheck;
	private TextButton mButton;
	private Table mContent;
	
	private String mSku;
	
	private Game mGame;
	private CoinsMenuScreen mScreen;

	public CoinPackWidget(Drawable icon, 
						  String title,
					 	  String description, 
					 	  String price,
					 	  String sku,
					 	  final IRequestHandler requestHandler, 
					 	  AssetManager assetManager, 
					 	  Skin skin, 
					 	  TextButton.TextButtonStyle textButtonStyle, 
					 	  Game game, 
					 	  CoinsMenuScreen screen) {
		// Shortcut constructor for a pack that is not yet bought.
		this(icon, title, description, price, sku, false, requestHandler, assetManager, skin, textButtonStyle, game, screen);		
	}
	
	public CoinPackWidget(Drawable icon, 
						  String title,
					 	  String description, 
					 	  String price,
					 	  String sku,
					 	  boolean bought,
					 	  final IRequestHandler requestHandler, 
					 	  AssetManager assetManager, 
					 	  Skin skin, 
					 	  TextButton.TextButtonStyle textButtonStyle, 
					 	  Game game, 
					 	  CoinsMenuScreen screen) {
		
		mSkin = skin;
		mSku = sku;
		
		mGame = game;
		mScreen = screen;
		
		//Styles
		Label.LabelStyle titleStyle = new Label.LabelStyle();
		// The fonts are fetched with get, so they must already be loaded in the asset manager,
		// which throws for unloaded assets.
		titleStyle.font = (BitmapFont)assetManager.get("cabinsketch64.fnt");
		
		Label.LabelStyle textStyle = new Label.LabelStyle();
		textStyle.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
		textStyle.fontColor = new Color(0, 0, 0, 1);
		
		//Icon
		mIcon = new Image();
		mIcon.setDrawable(icon);
		
		//Title
		mTitle = new Label(title, titleStyle);
		mTitle.setWrap(true);
		
		//Description
		mDescription = new Label(description, textStyle);
		mDescription.setWrap(true);
		
		//Price
		mPrice = new Label(price, titleStyle);
		
		//Check
		mCheck = new Image();
		mCheck.setDrawable(mSkin.getDrawable("check"));
		
		//Buy Button
		mButton = new TextButton(LanguagesManager.getInstance().getString("buy"), textButtonStyle);
		// The click is reported as "buy_" plus the sku, for example "buy_coins1" for sku "coins1".
		// The sku is compared with equals, so a null sku would throw here.
		mButton.addListener( new ChangeListener() {
			public void changed( ChangeEvent event, Actor actor ) {
				mGame.buttonClicked("buy_" + mSku);
				
				//If is facebook, just become a fan
				if(!mSku.equals("facebook")) {
					//Not facebook. Buy coins
					requestHandler.buy(mSku);
				} else {
					//Facebook. Become a fan
					mScreen.becomeFacebookFan();
				}
			}	
		});
		
		//Content
		mContent = new Table();
		mContent.setBackground(mSkin.getDrawable("frame"));

		// Title line order is icon, title, check, price. Only the title expands, so it takes the
		// spare width, and the check stays hidden until setBought.
		Table titleLine = new Table();
		titleLine.add(mIcon).left().top().padTop(10);
		titleLine.add(mTitle).left().fillX().left().expandX().spaceLeft(10);
		titleLine.add(mCheck).right().top().spaceRight(10).spaceLeft(10);
		titleLine.add(mPrice).right().top().spaceRight(10).spaceLeft(10);
		mCheck.setVisible(false);

		mContent.add(titleLine).expandX().fillX().padLeft(10).padRight(10);
		mContent.row();

		// The description expands beside the button, which sits at the bottom right.
		Table descriptionLine = new Table();
		descriptionLine.add(mDescription).fillX().left().expandX();
		descriptionLine.add(mButton).right().bottom().spaceLeft(10);

		mContent.add(descriptionLine).expand().fill().padBottom(10).padLeft(10).padRight(10);

		add(mContent).expandX().fillX();
		
		if(bought) {
			setBought();
		}
	}
	
	/**
	 * Centres the origin on the content's preferred size, so the row turns about its middle.
	 * Transform is enabled so children draw rotated. rotate adds to the current angle, so two
	 * calls with 5 give 10 degrees.
	 */
	public void setAngle(float angle) {
		setOrigin(mContent.getPrefWidth() * 0.5f, mContent.getPrefHeight() * 0.5f);
		setTransform(true);
		rotate(angle);
	}

	public void setButtonText(String text) {
		mButton.setText(text);
	}
	
	/**
	 * Shows the check and hides the price and buy button. The price text is also cleared. Nothing
	 * in this class reverses this.
	 */
	public void setBought() {
		mCheck.setVisible(true);
		mPrice.setText("");
		mPrice.setVisible(false);
		mButton.setVisible(false);
	}
}
