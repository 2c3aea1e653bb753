/*
 * A button that offers a paid save for a short window, showing a title, an n/5 counter, a coin
 * cost and a bar that drains over three seconds. The caller drives update each frame, and when the
 * time runs out update cancels the linked save-me dialog. reset refills the time without
 * rebuilding the layout.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.libgdxcommon.LanguagesManager;

public class SaveMeButton extends Button {

	/**
	 * Window length in seconds; update counts mLifeTime down from it, and reset restores it.
	 */
	private final float LIFETIME = 3.0f;
	private float mLifeTime = LIFETIME;
	private Skin mSkin;
	private AssetManager mAssetManager;
	private SaveMeDialog mDialog;
	private Label mCoinsValue;
	private Image mBar;
	private Label mCounterLabel;

	public SaveMeButton(Skin skin, AssetManager assetManager,
			SaveMeDialog saveMeDialog) {
		super(new ButtonStyle());
		mSkin = skin;
		mAssetManager = assetManager;
		mDialog = saveMeDialog;

		createLayout();
	}

	private void createLayout() {
		// Removes any existing children so the rows below are the only content; the style edited
		// here is the one passed to super.
		clear();
		ButtonStyle btnStyle = getStyle();
		btnStyle.up = mSkin.getDrawable("frameblue");
		btnStyle.down = mSkin.getDrawable("framegreen");

		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = (BitmapFont) mAssetManager
				.get("cabinsketch.fnt");
		titleStyle.fontColor = new Color(0, 0, 0, 1);

		Label title = new Label(LanguagesManager.getInstance().getString(
				"saveme"), titleStyle);
		add(title).padTop(10f);
		row();
		
		Label.LabelStyle counterStyle = new Label.LabelStyle();
		counterStyle.font = (BitmapFont) mAssetManager
				.get("cabinsketch20.fnt");
		mCounterLabel = new Label("1/5",  counterStyle);
		add(mCounterLabel).padBottom(10f);

		Table coinsTable = new Table();
		Label.LabelStyle coinsStyle = new Label.LabelStyle();
		coinsStyle.font = (BitmapFont) mAssetManager
				.get("cabinsketch32.fnt");
		mCoinsValue = new Label("100", coinsStyle);
		coinsTable.add(mCoinsValue).spaceRight(10);
		Image coinsImg = new Image();
		coinsImg.setDrawable(mSkin.getDrawable("coin"));
		coinsTable.add(coinsImg);
		row();
		add(coinsTable);

		Table barContainer = new Table();
		barContainer.setBackground(mSkin.getDrawable("bargrey"));
		mBar = new Image();
		mBar.setDrawable(mSkin.getDrawable("bargreen"));
		barContainer.add(mBar);
		row();
		add(barContainer).pad(20f);
	}

	public void update(float dt) {
		mLifeTime -= dt;
		if (mLifeTime <= 0f) {
			mDialog.cancel(false);
			mLifeTime = 0;
		}
		// Bar width follows the remaining time: 1.5 s left gives scale 0.5, and the clamp at 0
		// keeps the scale from going negative. The scale grows from the image's origin, which is
		// the left edge by default.
		mBar.setScaleX((1f / LIFETIME) * mLifeTime);
	}

	public void setCosts(int costs) {
		mCoinsValue.setText(Integer.toString(costs));
	}

	public void setCounter(int count) {
		// The denominator is fixed, so 2 shows as "2/5".
		mCounterLabel.setText(Integer.toString(count)+"/5");
	}
	
	/**
	 * This replaces Table.reset() without calling super. It only restarts the countdown and keeps
	 * the layout.
	 */
	@Override
	public void reset() {
		mLifeTime = LIFETIME;
	}
}
