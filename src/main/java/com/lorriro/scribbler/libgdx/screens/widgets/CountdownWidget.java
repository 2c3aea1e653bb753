/*
 * Shows a count label in a coloured frame that fills the stage. The widget slides in from the
 * right edge, waits, and slides out past the left edge. The three positions are computed once in
 * the constructor from the laid-out table, and show or stop always start again from the right.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class CountdownWidget extends Table {
	
	Vector2 mOutsidePosition0 = new Vector2();
	Vector2 mInsidePosition = new Vector2();
	Vector2 mOutsidePosition1 = new Vector2();
	
	public CountdownWidget(Stage stage, int step, String count, Skin skin, AssetManager assetManager) {
		
		super();
		
		setFillParent(true);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = (BitmapFont)assetManager.get("cabinsketch80.fnt");
		
		// Steps 0, 1 and 2 choose red, yellow and green frames. Any other step leaves the label
		// without a background.
		switch(step) {
			case 0:	
				labelStyle.background = skin.getDrawable("framered");
				break;
			case 1:
				labelStyle.background = skin.getDrawable("frameyellow");
				break;
			case 2:
				labelStyle.background = skin.getDrawable("framegreen");
				break;
		}
		
		Label label = new Label(count, labelStyle);
		add(label).center();

		// Added to the stage before validate, so fill-parent can size the table to the stage
		// before the positions are read.
		stage.addActor(this);
		
		validate();
		
		// Start just past the right edge, rest at the laid-out place, and leave to x = -width,
		// fully off the left side.
		mOutsidePosition0.set(stage.getWidth(), getY());
		mInsidePosition.set(getX(), getY());
		mOutsidePosition1.set(-getWidth(), getY());
		setPosition(mOutsidePosition0.x, mOutsidePosition0.y);
	}
	
	/**
	 * Timeline: delay, then 0.5 s in, then wait, then 0.5 s out. For example, show(1, 0.5) ends
	 * after 2.5 s. Earlier actions are cleared first, so calling again restarts the sequence.
	 */
	public void show(float delay, float wait) {
		clearActions();
		setPosition(mOutsidePosition0.x, mOutsidePosition0.y);
		addAction( Actions.sequence(Actions.delay(delay),
									Actions.moveTo(mInsidePosition.x, mInsidePosition.y, 0.5f, Interpolation.circleOut),
									Actions.delay(wait),
									Actions.moveTo(mOutsidePosition1.x, mOutsidePosition1.y, 0.5f, Interpolation.circleIn)));
	}
	
	/**
	 * Cancels any running slide and parks the widget off the right edge.
	 */
	public void stop() {
		clearActions();
		setPosition(mOutsidePosition0.x, mOutsidePosition0.y);
	}
}
