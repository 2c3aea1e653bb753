/*
 * Builds a full-screen overlay with a framed row of three difficulty buttons and slides it between
 * an on-screen and an off-screen position. Clicking a button highlights it through setMode and
 * passes the same mode constant to the game screen, so the highlight and the screen's setting
 * change together. The two positions are measured once at the end of the constructor, after the
 * widget has been added to the stage and laid out. show and hide then animate between them,
 * guarded by a visibility flag.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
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
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.screens.GameScreen;

public class DifficultyWidget extends Table {
	
	/**
	 * Starts false even though the widget is built at its inside position. show and hide only act
	 * when this flag differs from the requested state, so repeated calls don't restart the
	 * animation.
	 */
	private boolean mVisible = false;
	
	Vector2 mOutsidePosition = new Vector2();
	Vector2 mInsidePosition = new Vector2();
	
	/**
	 * Holds one of the GameScreen mode constants; a value matching none of them leaves every
	 * button in the plain style.
	 */
	private int mMode = 0;
	private TextButton.TextButtonStyle mTextBtnStyle;
	private TextButton.TextButtonStyle mTextBtnStyleSelected;
	
	private TextButton mBtnEasy;
	private TextButton mBtnNormal;
	private TextButton mBtnHard;
	
	private Game mGame;

	public DifficultyWidget(Stage stage,
							Skin skin,
							AssetManager assetManager,
							final GameScreen gameScreen,
							int mode,
							Game game) {
		super();
		
		// With fill parent the widget takes the stage's size once it is added and validated, and
		// the position capture at the end of the constructor depends on that.
		setFillParent(true);

		mGame = game;
		
		Table table = new Table();
		table.setBackground(skin.getDrawable("frameblue"));
		

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = assetManager.get("cabinsketch64.fnt");
		
		// Created but never added to the layout
		Label descDifficulty = new Label(mGame.getLanguagesManager().getString("difficulty2"), style);

		mTextBtnStyle = new TextButton.TextButtonStyle();
		mTextBtnStyle.up = skin.getDrawable("frame");
		mTextBtnStyle.down = skin.getDrawable("framegreen");
		mTextBtnStyle.over = skin.getDrawable("framegreen");
		
		mTextBtnStyle.font = assetManager.get("cabinsketch32.fnt");
		mTextBtnStyle.fontColor = new Color(0, 0, 0, 1);
		

		mTextBtnStyleSelected = new TextButton.TextButtonStyle();
		mTextBtnStyleSelected.up = skin.getDrawable("framegreen");
		mTextBtnStyleSelected.down = skin.getDrawable("framegreen");
		mTextBtnStyleSelected.over = skin.getDrawable("framegreen");

		mTextBtnStyleSelected.font = assetManager.get("cabinsketch32.fnt");
		mTextBtnStyleSelected.fontColor = new Color(0, 0, 0, 1);
		
		
		mBtnEasy = new TextButton(mGame.getLanguagesManager().getString("easy"), mTextBtnStyle);
		
		mBtnEasy.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("easy");
				DifficultyWidget.this.setMode(GameScreen.MODE_EASY);
				gameScreen.setDifficultyMode(GameScreen.MODE_EASY);
				
			}
		});
		
		table.add(mBtnEasy);
		
		mBtnNormal = new TextButton(mGame.getLanguagesManager().getString("normal"), mTextBtnStyle);
		
		mBtnNormal.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("normal");
				DifficultyWidget.this.setMode(GameScreen.MODE_NORMAL);
				gameScreen.setDifficultyMode(GameScreen.MODE_NORMAL);
				
			}
		});
		
		table.add(mBtnNormal);
		
		mBtnHard = new TextButton(mGame.getLanguagesManager().getString("hard"), mTextBtnStyle);
		
		mBtnHard.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("hard");
				DifficultyWidget.this.setMode(GameScreen.MODE_HARD);
				gameScreen.setDifficultyMode(GameScreen.MODE_HARD);
				
			}
		});
		
		table.add(mBtnHard);
		
		add(table).expandY().top();
		
	
		
		
		// Must come before validate, so that fill parent has a stage to size against.
		stage.addActor(this);

		setMode(mode);
		
		validate();
		mInsidePosition.set(getX(), getY());
		// The outside y equals the widget's own height, so a full-stage widget of height 720 sits
		// at y 720, entirely above the visible area. x stays the same, so the slide is vertical.
		mOutsidePosition.set(getX(), getHeight());
		
	}
	
	/**
	 * Jumps without animation. Since the constructor leaves the widget at its inside position,
	 * this is what places it off-screen so a first show can slide it in.
	 */
	public void setOutside() {
		setPosition(mOutsidePosition.x, mOutsidePosition.y);
	}
	
	public void setMode(int mode) {
		
		mMode = mode;
		
		// All three are reset first so the previously selected button loses its highlight before
		// the new one gets it.
		mBtnEasy.setStyle(mTextBtnStyle);;
		mBtnNormal.setStyle(mTextBtnStyle);;
		mBtnHard.setStyle(mTextBtnStyle);;
		
		switch(mMode) {
		case GameScreen.MODE_EASY:
			mBtnEasy.setStyle(mTextBtnStyleSelected);;
			break;
		case GameScreen.MODE_NORMAL:
			mBtnNormal.setStyle(mTextBtnStyleSelected);;
			break;
		case GameScreen.MODE_HARD:
			mBtnHard.setStyle(mTextBtnStyleSelected);;
			break;
		}
		
	}
	
	public void show() {
		
		if(!mVisible) {
			mVisible = true;
			
			// Clearing pending actions cancels a hide that is still running, so the slide-in
			// starts from wherever the widget currently is.
			clearActions();
			addAction(Actions.sequence(
					Actions.delay(0.25f),
					Actions.moveTo(mInsidePosition.x, mInsidePosition.y, 0.25f, Interpolation.circleOut)));
			
		}
		
	}
	
	public void hide() {
		if(mVisible) {
			mVisible = false;
			
			clearActions();
			// No delay here, unlike show, so hiding starts at once and takes 0.25 seconds.
			addAction(Actions.moveTo(mOutsidePosition.x, mOutsidePosition.y, 0.25f, Interpolation.circleIn));
			
		}
	}

}
