/*
 * Shows a translucent overlay with one label in its top-right corner, fading it in and out over
 * 0.25 s. It covers the stage from the bottom edge up to 130 units below the top. The widget adds
 * itself to the stage when constructed, and draw is not gated, so while hidden it stays on the
 * stage at alpha 0.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.scribbler.Game;

public class SwapGadgetWidget extends Table {

	private boolean mActive = false; 
	
	public SwapGadgetWidget(Game game, Stage stage, Skin skin, AssetManager assetManager){
		setBackground(skin.getDrawable("greyalpha"));

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.background = skin.getDrawable("swapgadgetbg");
		labelStyle.font = assetManager.get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0,0,0,1);
		// The label is pushed to the top-right corner of its expanded cell, 100 units in from the
		// right edge.
		add(new Label(game.getLanguagesManager().getString("swap_gadget"), labelStyle)).expand().right().top().padRight(100);
		
		setColor(1, 1, 1, 0);
		mActive = false;
		
		setPosition(0, 0);
		// The stage's y axis points up, so starting at (0, 0) leaves the top 130 units of the
		// stage uncovered.
		setSize(stage.getWidth(), stage.getHeight() - 130);
		
		stage.addActor(this);
	}
	
	public void show() {
		addAction(Actions.alpha(1, 0.25f));
		mActive = true;
	}
	
	public void hide() {
		addAction(Actions.alpha(0, 0.25f));
		// isActive turns false at once, while the fade-out is still running.
		mActive = false;
	}
	
	public boolean isActive() {
		return mActive;
	}
}
