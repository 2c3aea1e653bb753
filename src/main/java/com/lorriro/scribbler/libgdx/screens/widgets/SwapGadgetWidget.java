/*
 * A translucent hint overlay showing one localized label near the top right. It covers the stage
 * from the bottom edge up to 130 units below the top. show and hide fade the alpha over 0.25 s and
 * track mActive. Unlike the other overlays, it never changes its touchability.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.libgdxcommon.LanguagesManager;

public class SwapGadgetWidget extends Table
{
	private boolean mActive = false;

	public SwapGadgetWidget(Stage stage, Skin skin, AssetManager assetManager)
	{
		setBackground(skin.getDrawable("greyalpha"));

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.background = skin.getDrawable("swapgadgetbg");
		labelStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0,0,0,1);

		Label label = new Label(LanguagesManager.getInstance().getString("swap_gadget"),labelStyle);

		// expand lets the single cell take the whole table, and padRight keeps the label 100 units
		// from the right edge.
		add(label).expand().right().top().padRight(100);

		setColor(1.0f, 1.0f, 1.0f, 0.0f);
		mActive = false;

		setPosition(0,0);
		// Sized once from the stage at construction; a later stage resize is not picked up here.
		setSize(stage.getWidth(), stage.getHeight()-130);

		stage.addActor(this);
	}

	public void show()
	{
		addAction(Actions.alpha(1.0f, 0.25f));
		mActive = true;
	}

	public void hide()
	{
		addAction(Actions.alpha(0.0f, 0.25f));
		mActive = false;
	}

	public boolean isActive(){
		return mActive;
	}
}
