/*
 * A green button that shows a coin price next to a coin icon, used by the save-me panel; setCosts
 * replaces the placeholder 100 with the real price.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class SaveMeCoinsButton extends Button {
	private Label mCoinsValue;
	private Skin mSkin;
	private AssetManager mAssetManager;

	public SaveMeCoinsButton(Skin skin, AssetManager assetManager) {
		// A fresh style is passed here and filled in by createLayout, so changing its drawables
		// affects only this button.
		super(new ButtonStyle());
		
		mSkin = skin;
		mAssetManager = assetManager;
		createLayout();
	}

    private void createLayout() {
        ButtonStyle style = getStyle();
        style.up = mSkin.getDrawable("framegreen");
        // The pressed and hover states share the darker frame, which gives feedback both on touch
        // and on mouse hover.
        style.down = mSkin.getDrawable("framegreener");
        style.over = mSkin.getDrawable("framegreener");
        
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont) mAssetManager.get("cabinsketch.fnt");
        labelStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1);

        mCoinsValue = new Label("100", labelStyle);
        // The padding keeps the number apart from the coin icon added to its right.
        add(mCoinsValue).padRight(10);

        Image coinsImage = new Image();
        coinsImage.setDrawable(mSkin.getDrawable("coin"));
        add(coinsImage);
	}

	public void setCosts(int costs) {
		mCoinsValue.setText(Integer.toString(costs));
	}
}
