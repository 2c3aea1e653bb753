/*
 * One-time notice for a promotional build. The constructor builds a dialog with a single OK button
 * and opens the "SETTINGS" preferences. maybeShow shows the dialog only when the promotion flag is
 * set and the shown flag is not. Pressing the button stores the shown flag. Cancelling or ticking
 * a checkbox stores nothing, so the dialog can appear again on a later maybeShow.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;

public class AppTurboDialog implements SimpleDialog.SimpleDialogCallback {
	
	private IRequestHandler mRequestHandler;
	private Game mGame;
	private SimpleDialog mDialog;
	
	private Preferences mPreferences;
	
	public AppTurboDialog(Stage stage, Skin skin, AssetManager assetManager, IRequestHandler requestHandler, Game game) {
		mRequestHandler = requestHandler;
		mGame = game;
		
		//Create dialog
		mDialog = new SimpleDialog("Thanks to App of the Day!", 
								   "Thanks to App of the Day, Scribble Racer now comes without ads and you have 3 additional levels for free.\n\n" + 
								   "Warning: if you later decide to uninstall the app, to reset your phone or delete the data from this application, you will no longer have free access to the additional levels.", 
								   this, 
								   stage, skin, assetManager);
		mDialog.addButton(LanguagesManager.getInstance().getString("Ok"));
		
		//Open preferences
		mPreferences = Gdx.app.getPreferences("SETTINGS");
	}
	
	public void maybeShow() {
		//Get configuration values
		boolean alreadyShowed = mPreferences.getBoolean("showedAppTurboDialog", false);
		boolean isAppTurboPromotion = mPreferences.getBoolean("appturbo", false);
		
		mPreferences.flush();
		
		//Show dialog, if it was never showed and if it is a promotion version
		if(!alreadyShowed && isAppTurboPromotion)
			mDialog.show();
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		// The button index is ignored; any button marks the dialog as seen, and the flag is
		// flushed at once.
		mPreferences.putBoolean("showedAppTurboDialog", true);
		mPreferences.flush();
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int index,
			boolean checked) {
		
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog) {
		
	}

	/**
	 * Returns whatever the dialog's own cancel reports.
	 */
	public boolean cancel() {
		return mDialog.cancel();
	}
}
