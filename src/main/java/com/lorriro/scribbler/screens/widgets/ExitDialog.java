/*
 * Wraps a SimpleDialog that asks whether to quit, with an exit button and a play-on button, and
 * acts as its callback. The first button ends the game through Game.exit, and any other button
 * closes the dialog.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.IRequestHandler;

public class ExitDialog implements SimpleDialog.SimpleDialogCallback {

	private SimpleDialog mDialog;

	private Game mGame;

	private IRequestHandler mRequestHandler;

	private Preferences mPreferences;

	public ExitDialog(Stage iStage, Skin iSkin, AssetManager iAssetmanger,
			IRequestHandler iRequestHandler, Game iGame) {


	

		mRequestHandler = iRequestHandler;
		
		mGame = iGame;

		mDialog = new SimpleDialog(mGame, mGame.getLanguagesManager().getString("exit_dialog_exit"), mGame.getLanguagesManager().getString("exit_dialog_msg"), this, iStage,
				iSkin, iAssetmanger);

		mDialog.setMinWidth(500);

		// Added first, so it gets index 0, which dialogButtonClicked treats as the exit choice.
		mDialog.addButton(mGame.getLanguagesManager().getString("exit_dialog_exit"), false, false, false);
		mDialog.addButton(mGame.getLanguagesManager().getString("exit_dialog_playon"));

	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void dialogButtonClicked(SimpleDialog iDialog, int iButtonIndex) {

		if (iButtonIndex == 0) {
			mGame.exit();
		} else {
			mDialog.cancel();
		}
	}

	public boolean cancel() {
		return mDialog.cancel();
	}

	public boolean isActive() {
		return mDialog.isActive();
	}

	/**
	 * Nothing extra happens on cancel; the cancel and checkbox callbacks are left empty.
	 */
	@Override
	public void dialogCanceled(SimpleDialog iDialog) {

	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog iDialog, int iButtonIndex,
			boolean iChecked) {

	}
}
