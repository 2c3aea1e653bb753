/*
 * Shows a clickable gift icon with a mirrored red arrow that shakes on a loop. When clicked, it
 * reports the click and switches to the gadgets menu screen. It is built like the level alert: a
 * transform-enabled button, centred for rotation, wrapped in this table. While the count is zero
 * or less it is neither drawn nor hit-testable, so it cannot be clicked while hidden.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.screens.GameScreen;

public class SamsungGiftAlertWidget extends Table {
	private Button shakeTable;
	private int count = 0;
	
	public SamsungGiftAlertWidget(Skin skin, final Game game, GameScreen screen) {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		
		shakeTable = new Button();
		shakeTable.setTransform(true);
		shakeTable.setStyle(new Button.ButtonStyle(skin.getDrawable("samsunggift"), skin.getDrawable("samsunggift") , null));
		
		// The size comes from the icon drawable, so the origin set next is the icon's centre and
		// the shake pivots there.
		shakeTable.setWidth(shakeTable.getBackground().getMinWidth());
		shakeTable.setHeight(shakeTable.getBackground().getMinHeight());
		shakeTable.setOrigin(shakeTable.getWidth() * 0.5f, shakeTable.getHeight() * 0.5f);
		
		add(shakeTable);
		
		shakeTable.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.buttonClicked("samsunggiftalert");
				game.getScreenManager().showScreen(game.mGadgetsMenuScreen, true);
			}
		});
		
		Image arrow = new Image(skin.getDrawable("redarrow"));
		addActor(arrow);
		arrow.setPosition(130, -15);
		// A negative X scale flips the arrow horizontally so it points the other way.
		arrow.setScaleX(-1);
		
		setPosition(520, 230);
		
		startShakeAction();
	}
	
	private void startShakeAction() {
		shakeTable.clearActions();
		
		RotateToAction shakeLeft = Actions.rotateTo(-5, 0.1f);
		RotateToAction shakeRight = Actions.rotateTo(5, 0.1f);
		RotateToAction shakeBack = Actions.rotateTo(0, 0.1f, Interpolation.circleOut);
		DelayAction delay = Actions.delay(1.5f);
		
		// The delay comes first, so each cycle starts with 1.5 s of rest before the three swings
		// and the return to upright.
		shakeTable.addAction(Actions.forever(Actions.sequence(
				delay, Actions.repeat(3, Actions.sequence(shakeLeft, shakeRight)), shakeBack)));
	}
	
	public void setCount(int i){
		// There is no label here; the count only controls visibility.
		count = i;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(count > 0)
			super.draw(batch, parentAlpha);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returning null makes the hidden widget ignore touches, which the draw override alone
		// does not do.
		if(count <= 0)
			return null;
		return super.hit(x, y, touchable);
	}
	
	public int getCount(){
		return count;
	}
}
