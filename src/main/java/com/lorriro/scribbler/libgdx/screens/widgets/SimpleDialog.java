/*
 * A reusable modal overlay: a full-screen tinted table holding a framed box with a title, a
 * wrapped message, and a row area that buttons and checkboxes are added to after construction.
 * Buttons and checkboxes are numbered by separate counters, starting at 0 in the order they are
 * added, and each reports its number to the SimpleDialogCallback. A button press notifies the
 * callback, plays the click sound and hides the dialog. A checkbox change notifies the callback
 * and plays the sound but leaves the dialog open. show and hide fade the alpha over 0.25 s and
 * switch touchability.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.libgdxcommon.SoundManager;

public class SimpleDialog extends Table
{
	/**
	 * Changes the moment show or hide is called, while the fade is still running, and it decides
	 * what cancel and isActive report.
	 */
	private boolean mActive = false;

	/**
	 * Built at the end of the constructor and shared by every button or checkbox added later.
	 */
	TextButton.TextButtonStyle mTextBtnStyle;
	CheckBox.CheckBoxStyle mCheckboxStyle;

	private Table mBtnTable;
	/**
	 * Separate counters, so the first button and the first checkbox are both number 0.
	 */
	private int mBtnIndex = 0;
	private int mCheckboxIndex = 0;
	private AssetManager mAssetManager;

	public SimpleDialog(String title, String message, SimpleDialogCallback callback, final Stage stage, Skin skin, AssetManager assetManager)
	{
		setBackground(skin.getDrawable("greyalpha"));

		setFillParent(true);
		mAssetManager = assetManager;

		mCallback = callback;
		// Invisible and untouchable until show is called.
		setTouchable(Touchable.disabled);
		setColor(1.0f,1.0f,1.0f,0.0f);

		Table dialog = new Table();
		dialog.setBackground(skin.getDrawable("frameblue"));

		Label.LabelStyle headerStyle = new Label.LabelStyle();
		headerStyle.font = (BitmapFont) assetManager.get("cabinsketch64.fnt");

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0,0,0,1);

		Label header = new Label(title,headerStyle);
		header.setAlignment(1); // centered
		dialog.add(header).pad(10).center();
		dialog.row();

		Label text = new Label(message,labelStyle);
		// Wrapping works because the cell fills the box's width, so long messages break at the
		// dialog width.
		text.setWrap(true);
		text.setAlignment(1); // centered
		dialog.add(text).fillX().expandX().pad(10).center();
		dialog.row();

		mBtnTable = new Table();
		dialog.add(mBtnTable).fillX().expandX().pad(10);

		add(dialog).pad(10);

		// Added to the stage here, so the dialog is drawn above actors that were added earlier.
		stage.addActor(this);

		mTextBtnStyle = new TextButton.TextButtonStyle();
		mTextBtnStyle.up = skin.getDrawable("frame");
		mTextBtnStyle.down = skin.getDrawable("framegreen");
		mTextBtnStyle.over = skin.getDrawable("framegreen");
		mTextBtnStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		mTextBtnStyle.fontColor = new Color(0,0,0,1);

		mCheckboxStyle = new CheckBox.CheckBoxStyle();
		mCheckboxStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		mCheckboxStyle.fontColor = new Color(0,0,0,1);
		mCheckboxStyle.checkboxOff = skin.getDrawable("checkboxoff");
		mCheckboxStyle.checkboxOn = skin.getDrawable("checkboxon");
		mCheckboxStyle.checkboxOver = skin.getDrawable("checkboxover");
	}

	/**
	 * Every button, checkbox and cancel path calls this directly, so it must not be null.
	 */
	private SimpleDialogCallback mCallback;

	public void addCheckBox(String title, boolean checked){
		addCheckBox(title,checked,false);
	}

	public void addCheckBox(String title, boolean checked, boolean newRow){
		// The number is copied before the counter increments, so each listener keeps its own
		// value; for example, the third checkbox reports 2.
		final int index = mCheckboxIndex;
		CheckBox checkbox = new CheckBox(title,mCheckboxStyle);
		// The initial state is set before the listener is attached, so it does not trigger a
		// callback.
		checkbox.setChecked(checked);
		final CheckBox finalCheckbox = checkbox;
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Passes the box's new checked state, read after the change.
				mCallback.dialogCheckboxClicked(SimpleDialog.this,index, finalCheckbox.isChecked());
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/button.wav", Sound.class));
			}
		});
		// newRow starts a new line in the button area before this entry; with the default false,
		// entries sit side by side.
		if(newRow) mBtnTable.row();
		mBtnTable.add(checkbox).expandX().pad(10);
		mCheckboxIndex++;
	}

	public void addButton(String title){
		addButton(title, false);
	}

	public void addButton(String title, boolean newRow){
		final int index = mBtnIndex;
		TextButton btn = new TextButton(title,mTextBtnStyle);
		btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The callback runs before hide, so isActive is still true while it runs.
				mCallback.dialogButtonClicked(SimpleDialog.this,index);
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/button.wav", Sound.class));
				hide();
			}
		});
		if(newRow) mBtnTable.row();
		mBtnTable.add(btn).expandX().pad(10);
		mBtnIndex++;
	}

	public void show()
	{
		mActive = true;
		addAction(Actions.alpha(1.0f, 0.25f));
		setTouchable(Touchable.enabled);
	}

	public void hide()
	{
		mActive = false;
		addAction(Actions.alpha(0.0f, 0.25f));
		setTouchable(Touchable.disabled);
	}

	/**
	 * Returns false when the dialog is already hidden, so a back press can fall through to other
	 * handlers.
	 */
	public boolean cancel()
	{
		boolean consumed = false;
		if (mActive)
		{
			hide();
			SoundManager.getInstance().playSound(mAssetManager.get("sounds/button.wav", Sound.class));
			// The callback runs after hide, when isActive already returns false.
			mCallback.dialogCanceled(this);
			consumed = true;
		}
		return consumed;
	}

	public boolean isActive(){
		return mActive;
	}
	public interface SimpleDialogCallback
	{
		void dialogButtonClicked(SimpleDialog dialog, int button);
		void dialogCheckboxClicked(SimpleDialog dialog, int checkbox, boolean checked);
		void dialogCanceled(SimpleDialog dialog);
	}
}
