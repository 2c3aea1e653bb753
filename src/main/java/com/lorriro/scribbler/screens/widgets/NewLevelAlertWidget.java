/*
 * Shows a clickable yellow frame holding a number, with a red arrow beside it, that rocks left and
 * right on a loop to draw attention. Clicking it reports the click to the game and opens the theme
 * chooser on the game screen. The frame is a transform-enabled button wrapped in this table, and
 * its rotation origin is re-centred both after construction and whenever setText resizes it.
 * Nothing is drawn while the stored count is zero or negative, so callers make it appear by
 * passing a positive value to setCount.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.screens.GameScreen;

public class NewLevelAlertWidget extends Table {
	/**
	 * Inner button that holds the label and is the actor that gets rotated; the outer table itself
	 * stays still.
	 */
	private Button shakeTable;
	private Label label;
	private int count = 0;
	
	public NewLevelAlertWidget(Skin skin, final Game game, final GameScreen gameScreen) {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1);
		label = new Label("0", labelStyle);
		label.setAlignment(Align.center);
		
		shakeTable = new Button();
		// Transform must be on for the rotation actions below to change how the button and its
		// children are drawn.
		shakeTable.setTransform(true);
		shakeTable.add(label);
		shakeTable.setStyle(new Button.ButtonStyle(skin.getDrawable("frameyellow"), skin.getDrawable("frameyellow"), null));
		
		// The size is taken from the frame drawable's minimum size, so the rotation origin
		// computed next lies at the frame's centre.
		shakeTable.setWidth(shakeTable.getBackground().getMinWidth());
		shakeTable.setHeight(shakeTable.getBackground().getMinHeight());
		shakeTable.setOrigin(shakeTable.getWidth() * 0.5f, shakeTable.getHeight() * 0.5f);
		
		add(shakeTable);
		
		shakeTable.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.buttonClicked("newlevelalert");
				gameScreen.showThemeChooser();
			}
		});
		
		Image arrow = new Image(skin.getDrawable("redarrow"));
		addActor(arrow);
		// Added as a free actor rather than a cell, so the table layout does not move it; the
		// coordinates are relative to this table.
		arrow.setPosition(-65, 60);
		
		setPosition(200, 200);
		
		startShakeAction();
	}
	
	private void startShakeAction() {
		shakeTable.clearActions();
		
		RotateToAction shakeLeft = Actions.rotateTo(-5, 0.1f);
		RotateToAction shakeRight = Actions.rotateTo(5, 0.1f);
		RotateToAction shakeBack = Actions.rotateTo(0, 0.1f, Interpolation.circleOut);
		DelayAction delay = Actions.delay(1.5f);
		
		// One cycle is three left-right swings (0.6 s), a 0.1 s ease back to upright, then 1.5 s
		// still, 2.2 s in all, repeated forever.
		shakeTable.addAction(Actions.forever(Actions.sequence(
				Actions.repeat(3, Actions.sequence(shakeLeft, shakeRight)), shakeBack, delay)));
	}
	
	public void setCount(int i){
		count = i;
		label.setText(Integer.toString(i));
	}
	
	public void setText(String text){
		label.setText(text);
		// Measures the text in the label's font to size the frame, adding 30 px each way; e.g. a
		// 120×40 layout gives a 150×70 frame with origin (75, 35).
		GlyphLayout layout = new GlyphLayout(label.getStyle().font, text);
		
		setSize(layout.width + 30, layout.height + 30);
		shakeTable.setSize(layout.width + 30, layout.height + 30);
		shakeTable.setOrigin(shakeTable.getWidth() * 0.5f, shakeTable.getHeight() * 0.5f);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// A count of zero or less hides the widget; setCount is the only place count changes.
		if(count > 0)
			super.draw(batch, parentAlpha);
	}
	
	public int getCount(){
		return count;
	}
}
