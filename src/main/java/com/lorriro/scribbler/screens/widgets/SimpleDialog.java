/*
 * Shows a modal message box: a full-screen translucent backdrop holding a framed inner table with
 * a title, an optional image, a wrapped message and a row of buttons and checkboxes. The
 * constructor adds it to the stage at once, but it stays invisible and ignores touches until
 * show() fades it in. Buttons and checkboxes each get their own zero-based index, which is passed
 * to the SimpleDialogCallback when clicked. hide() fades it out and then reports dialogCanceled.
 * While mActive is false, draw and act are skipped entirely.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;

import java.util.ArrayList;

public class SimpleDialog extends Table {
	
	private Table content;
	
	/**
	 * Set true by show() and cleared only when hide's fade finishes; it gates both draw and act.
	 */
	private boolean mActive = false;
	
	protected Game game;
	
	private AssetManager mAssetManager;
	protected Label titleLabel;
	protected Image image;
	protected Label messageLabel;
	protected Table mBtnTable;
	
	/**
	 * Buttons and checkboxes are counted separately, so the first button and the first checkbox
	 * both get index 0. Indices are never reused, even after hideButton.
	 */
	private int mBtnIndex = 0;
	private int mCheckboxIndex = 0;
	/**
	 * Only buttons, indexed by button index; showButton and hideButton look up entries here.
	 */
	private ArrayList<TextButton> buttons = new ArrayList<TextButton>();
	/**
	 * Buttons and checkboxes together, in the order added; the button table is rebuilt from this
	 * list.
	 */
	private ArrayList<Actor> mBtnTableActors = new ArrayList<Actor>();
	
	TextButtonStyle mTextBtnStyle;
	TextButtonStyle mGreenTextBtnStyle;
	CheckBoxStyle mCheckboxStyle;
	private SoundWrapper buttonSound;
	
	private SimpleDialogCallback mCallback;
	
	public interface SimpleDialogCallback {
		void dialogCanceled(SimpleDialog dialog);
		void dialogButtonClicked(SimpleDialog dialog, int buttonIndex);
		void dialogCheckboxClicked(SimpleDialog dialog, int checkboxIndex, boolean checked);
	}
	
	/**
	 * The fonts, the sound and the skin drawables must already be loaded, because AssetManager.get
	 * throws for an asset that is not loaded.
	 */
	public SimpleDialog(Game game, String title, String message, SimpleDialogCallback callback, Stage stage, Skin skin, AssetManager assetManager) {
		
		this.game = game;
		
		
		setBackground(skin.getDrawable("greyalpha"));
		setFillParent(true);
		
		mAssetManager = assetManager;
		
		mCallback = callback;
		
		// Starts transparent and untouchable, so the dialog added to the stage below has no effect
		// until show().
		setTouchable(Touchable.disabled);
		setColor(1, 1, 1, 0);
		
		content = new Table();
		content.setBackground(skin.getDrawable("frameblue"));
		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = assetManager.get("cabinsketch64.fnt");
		
		Label.LabelStyle messageStyle = new Label.LabelStyle();
		messageStyle.font = assetManager.get("cabinsketch.fnt");
		messageStyle.fontColor = new Color(0, 0, 0, 1);
		
		titleLabel = new Label(title, titleStyle);
		titleLabel.setAlignment(Align.center);
		content.add(titleLabel).pad(10).center();
		
		content.row();
		content.add(image = new Image()).center();
		
		content.row();
		messageLabel = new Label(message, messageStyle);
	    messageLabel.setWrap(true);
	    messageLabel.setAlignment(Align.center);
	    content.add(messageLabel).fillX().expandX().pad(10).center();
	    
	    content.row();
	    content.add(mBtnTable = new Table()).fillX().expandX().pad(10);
	    // The inner table is centered inside the backdrop; any click on the backdrop lands on this
	    // table, not on the actors behind it.
	    add(content).pad(10);
	    
	    stage.addActor(this);
	    
	    mTextBtnStyle = new TextButtonStyle();
		mTextBtnStyle.up = skin.getDrawable("frame");
		mTextBtnStyle.down = skin.getDrawable("framegreen");
		mTextBtnStyle.over = skin.getDrawable("framegreen");
		mTextBtnStyle.font = assetManager.get("cabinsketch.fnt");
		mTextBtnStyle.fontColor = new Color(0, 0, 0, 1);
		
		mGreenTextBtnStyle = new TextButtonStyle();
		mGreenTextBtnStyle = new TextButtonStyle();
		mGreenTextBtnStyle.up = skin.getDrawable("framegreen");
		mGreenTextBtnStyle.down = skin.getDrawable("framegreener");
		mGreenTextBtnStyle.over = skin.getDrawable("framegreener");
		mGreenTextBtnStyle.font = assetManager.get("cabinsketch.fnt");
		mGreenTextBtnStyle.fontColor = new Color(0, 0, 0, 1);
		
		mCheckboxStyle = new CheckBoxStyle();
		mCheckboxStyle.font = assetManager.get("cabinsketch.fnt");
		mCheckboxStyle.fontColor = new Color(0, 0, 0, 1);
		mCheckboxStyle.checkboxOff = skin.getDrawable("checkboxoff");
		mCheckboxStyle.checkboxOn = skin.getDrawable("checkboxon");
		mCheckboxStyle.checkboxOver = skin.getDrawable("checkboxover");
		
		// The same sound is played by checkbox changes, button clicks and cancel().
		buttonSound = new SoundWrapper(mAssetManager.get("sounds/button.wav",
				Sound.class));
		
	}
	
	public void addCheckBox(final String text, boolean checked) {
		addCheckBox(text, checked, false);
	}
	
	public void addCheckBox(final String text, boolean checked, boolean newRow) {
		// The index is captured before the increment, so each listener reports the index of its
		// own checkbox.
		final int index = mCheckboxIndex;
		final CheckBox checkbox;
		checkbox = new CheckBox(text, mCheckboxStyle);
		checkbox.setChecked(checked);
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// The callback receives the new checked state, for example false after unticking a
				// box that started checked.
				mCallback.dialogCheckboxClicked(SimpleDialog.this, index, checkbox.isChecked());
				
				game.getSoundManager().playSound(buttonSound);
			}
		});
		// The row break only holds until showButton or hideButton rebuilds the table, which places
		// every visible actor on one row.
		if(newRow) {
			mBtnTable.row();
		}
		
		mBtnTable.add(checkbox).expandX().pad(10);
		mBtnTableActors.add(checkbox);
		
		mCheckboxIndex++;
	}
	
	public void addButton(final String text) {
		addButton(text, false);
	}
	
	public void addButton(final String text, boolean newRow) {
		addButton(text, newRow, true, false);
	}
	
	/**
	 * The green flag picks the green style. When hideOnClick is true, the dialog hides itself
	 * after the callback has run.
	 */
	public void addButton(final String text, boolean newRow, final boolean hideOnClick, boolean green) {
		
		final int index = mBtnIndex;
		
		TextButton btn;
		if(green) {
			btn = new TextButton(text, mGreenTextBtnStyle);
		}
		else {
			btn = new TextButton(text, mTextBtnStyle);
		}
		btn.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// The callback runs first, while the dialog is still active. With hideOnClick,
				// dialogCanceled follows about 0.25 s later, when the fade ends.
				mCallback.dialogButtonClicked(SimpleDialog.this, index);
				
				// A failure to play the sound is swallowed, so hide() still runs.
				try {
					game.getSoundManager().playSound(buttonSound);
				}
				catch(Exception e) {
					
				}
				
				if(hideOnClick) {
					hide();
				}
			}
		});
		
		if(newRow) {
			mBtnTable.row();
		}
		mBtnTable.add(btn).expandX().pad(10);
		
		buttons.add(btn);
		mBtnTableActors.add(btn);
		
		mBtnIndex++;
	}
	
	/**
	 * An index of buttons.size() or more only skips the visibility change. The table is still
	 * rebuilt from the visible buttons and checkboxes, in the order added, on one row.
	 */
	public void showButton(int index) {
		if(index < buttons.size()) {
			buttons.get(index).setVisible(true);
		}
		
		mBtnTable.clear();
		for(int i = 0; i< mBtnTableActors.size(); i++) {
			if(mBtnTableActors.get(i).isVisible()) {
				mBtnTable.add(mBtnTableActors.get(i)).expandX().pad(10);
			}
		}
	}
	
	/**
	 * This mirrors showButton: it only hides the button at that index, then rebuilds every visible
	 * actor onto one row.
	 */
	public void hideButton(int index) {
		if(index < buttons.size()) {
			buttons.get(index).setVisible(false);
		}
		
		mBtnTable.clear();
		for(int i = 0; i< mBtnTableActors.size(); i++) {
			if(mBtnTableActors.get(i).isVisible()) {
				mBtnTable.add(mBtnTableActors.get(i)).expandX().pad(10);
			}
		}
	}
	
	public void setMinWidth(float minWidth) {
		
	}
	
	public void show() {
		mActive = true;
		// A fade-out still running from hide() would clear mActive after this show.
		clearActions();
		// Fades from the current alpha to 1 over 0.25 s. mActive is set first, because act only
		// runs actions while it is true.
		addAction(Actions.alpha(1, 0.25f));
		setTouchable(Touchable.enabled);
	}
	
	/**
	 * Touches are turned off at once, so clicks are blocked during the fade. mActive stays true
	 * until the fade ends, so draw/act keep running it. dialogCanceled fires after every hide,
	 * including hides caused by a button click, unless show() comes before the fade ends.
	 */
	public void hide() {
		addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
			public void run() {
				mActive = false;
				mCallback.dialogCanceled(SimpleDialog.this);
		}})));
		setTouchable(Touchable.disabled);
	}
	
	/**
	 * Returns true only when this call started a hide, so a false result tells the caller the
	 * dialog was not open. The sound plays here, and dialogCanceled arrives later, when the fade
	 * ends.
	 */
	public boolean cancel() {
		if(mActive) {
			hide();
			
			game.getSoundManager().playSound(buttonSound);
			
			return true;
		}
		return false;
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public void setMessage(String text) {
		messageLabel.setText(text);
	}
	
	public void setTitle(String text) {
		titleLabel.setText(text);
	}
	
	public void setImage(Drawable drawable) {
		image.setDrawable(drawable);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// A dialog that has finished hiding is not drawn at all, even though it is still on the
		// stage.
		if(mActive) {
			super.draw(batch, parentAlpha);
		}
	}
	
	@Override 
	public void act(float delta) {
		// Actions run only while active, so a fade added while the dialog is inactive waits until
		// show().
		if(mActive) {
			super.act(delta);
		}
	}
	
	public Table getContent() {
		return content;
	}
	
	
}
