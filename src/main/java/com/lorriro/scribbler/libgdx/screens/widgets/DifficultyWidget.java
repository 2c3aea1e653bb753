/*
 * Panel with three difficulty buttons for modes 0, 1 and 2 that slides down from above the stage.
 * A click highlights the chosen button, reports it to the game and to the GameScreen, and hides
 * the panel. mVisible makes repeated show or hide calls do nothing, so a running slide is not
 * restarted. After construction the panel sits at its laid-out place; setOutside moves it up out
 * of view with no animation and leaves mVisible unchanged.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.screens.GameScreen;

public class DifficultyWidget extends Table {

	private int mMode;
	private boolean mVisible = false;
	
	Vector2 mOutsidePosition = new Vector2();
	Vector2 mInsidePosition = new Vector2();
	
	private TextButton.TextButtonStyle mTextBtnStyle;
	private TextButton.TextButtonStyle mTextBtnStyleSelected;
	private TextButton mBtnEasy;
	private TextButton mBtnNormal;
	private TextButton mBtnHard;
	
	private Game mGame;
	
	public DifficultyWidget(Stage stage, Skin skin, AssetManager assetManager, final GameScreen gameScreen, int mode, Game game) {
		super();

		// Only a starting value; setMode(mode) later in the constructor replaces it.
		mMode = 0;
		
		setFillParent(true);
		
		mGame = game;
		
		Table content = new Table();
		// The heading spans all three button columns in the row below it.
		content.setBackground(skin.getDrawable("frameblue"));
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = (BitmapFont)assetManager.get("cabinsketch64.fnt");
		
		Label head = new Label(LanguagesManager.getInstance().getString("difficulty2"), labelStyle);
		content.add(head).colspan(3);
		content.row();
		
		//Normal text button style
		mTextBtnStyle = new TextButton.TextButtonStyle();
		mTextBtnStyle.up = skin.getDrawable("frame");
		mTextBtnStyle.down = skin.getDrawable("framegreen");
		mTextBtnStyle.over = skin.getDrawable("framegreen");
		mTextBtnStyle.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
		mTextBtnStyle.fontColor = new Color(0, 0, 0, 1);
		
		//Selected text button style
		mTextBtnStyleSelected = new TextButton.TextButtonStyle();
		mTextBtnStyleSelected.up = skin.getDrawable("framegreen");
		mTextBtnStyleSelected.down = skin.getDrawable("framegreen");
		mTextBtnStyleSelected.over = skin.getDrawable("framegreen");
		mTextBtnStyleSelected.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
		mTextBtnStyleSelected.fontColor = new Color(0, 0, 0, 1);
		
		//Create buttons
		mBtnEasy = new TextButton(LanguagesManager.getInstance().getString("easy"), mTextBtnStyle);
		mBtnEasy.addListener( new ChangeListener() {
			// Listener order: highlight the button, pass the mode to the game screen, then slide
			// the panel out.
			public void changed( ChangeEvent event, Actor actor ) {
				mGame.buttonClicked("easy");
				
				setMode(0);
				gameScreen.setDifficultyMode(0);
				
				hide();
			}	
		});		
		content.add(mBtnEasy);

		
		mBtnNormal = new TextButton(LanguagesManager.getInstance().getString("normal"), mTextBtnStyle);
		mBtnNormal.addListener( new ChangeListener() {
			public void changed( ChangeEvent event, Actor actor ) {
				mGame.buttonClicked("normal");
				
				setMode(1);
				gameScreen.setDifficultyMode(1);
				
				hide();
			}	
		});		
		content.add(mBtnNormal);

		
		mBtnHard = new TextButton(LanguagesManager.getInstance().getString("hard"), mTextBtnStyle);
		mBtnHard.addListener( new ChangeListener() {
			public void changed( ChangeEvent event, Actor actor ) {
				mGame.buttonClicked("hard");
				
				setMode(2);
				gameScreen.setDifficultyMode(2);
				
				hide();
			}	
		});		
		content.add(mBtnHard);

		add(content);
		
		stage.addActor(this);
		
		// Sets the highlight before validate, so the layout uses the final styles.
		setMode(mode);
		
		validate();
		
		mInsidePosition.set(getX(), getY());
		// With fill-parent the height equals the stage height. Setting y to the height puts the
		// bottom edge at the top of the stage, just out of view.
		mOutsidePosition.set(getX(), getHeight());
	}
	
	public void setOutside() {
		setPosition(mOutsidePosition.x, mOutsidePosition.y);
	}
	
	/**
	 * All buttons are first reset to the normal style, then the chosen one is highlighted. A mode
	 * outside 0..2 is still stored but leaves no button highlighted.
	 */
	public void setMode(int mode) {
		mMode = mode;

		mBtnEasy.setStyle(mTextBtnStyle);
		mBtnNormal.setStyle(mTextBtnStyle);
		mBtnHard.setStyle(mTextBtnStyle);
		
		switch(mode) {
			case 0:
				mBtnEasy.setStyle(mTextBtnStyleSelected);
				break;
			case 1:
				mBtnNormal.setStyle(mTextBtnStyleSelected);
				break;
			case 2:
				mBtnHard.setStyle(mTextBtnStyleSelected);
				break;
		}
	}
	
	/**
	 * Waits 0.25 s and then slides in over 0.25 s, 0.5 s in total. Clearing actions cancels a hide
	 * that is still running.
	 */
	public void show() {
		if(!mVisible) {
			mVisible = true;
			clearActions();
			addAction( Actions.sequence(Actions.delay(0.25f), Actions.moveTo(mInsidePosition.x, mInsidePosition.y, 0.25f, Interpolation.circleOut)));
		}
	}
	
	/**
	 * Slides out over 0.25 s with no delay.
	 */
	public void hide() {
		if(mVisible) {
			mVisible = false;
			clearActions();
			addAction( Actions.moveTo(mOutsidePosition.x, mOutsidePosition.y, 0.25f, Interpolation.circleIn));
		}
	}
}
