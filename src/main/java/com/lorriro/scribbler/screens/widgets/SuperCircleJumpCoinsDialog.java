/*
 * Grants a one-time reward of 300 coins when the install checker reports a particular companion
 * app as installed, and shows a one-button SimpleDialog to announce it. The grant is recorded in
 * the "SETTINGS" preferences, so later calls to maybeShow do nothing. cancel and isActive pass
 * through to the wrapped dialog.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;

public class SuperCircleJumpCoinsDialog implements SimpleDialog.SimpleDialogCallback {

	private SimpleDialog mDialog;
	private Game mGame;
	private Preferences mPreferences;
	
	public SuperCircleJumpCoinsDialog(Stage stage, Skin skin, AssetManager assetManager, Game game) {
		mGame = game;
		
		mDialog = new SimpleDialog(game,
				game.getLanguagesManager().getString("superCircleJumpTitle"),
				game.getLanguagesManager().getString("superCircleJumpCoinsMsg"),
				this, stage, skin, assetManager);
		
		mDialog.addButton(game.getLanguagesManager().getString("superCircleJumpCoinsBtn"));
		
		mPreferences = Gdx.app.getPreferences("SETTINGS");
	}

	public void maybeShow() {
		// The stored flag turns the grant into a one-time event, even if the app stays installed.
		if(mGame.getInstallChecker().isInstalled("com.lorriro.supercirclejump") && !mPreferences.getBoolean("gotSuperCircleJumpCoins", false)) {
			mDialog.show();
			// The coins are granted when the dialog appears, not when its button is pressed.
			Shop.getInstance().addCoins(300, true);
			
			// The flag is flushed right after the grant, so the reward is not given again on a
			// later call.
			mPreferences.putBoolean("gotSuperCircleJumpCoins", true);
			mPreferences.flush();
		}
	}
	
	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int buttonIndex) {
		mPreferences.putBoolean("showedAppTurboDialog", true);
		mPreferences.flush();
	}
	
	@Override
	public void dialogCanceled(SimpleDialog dialog) {
		
	}
	
	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int buttonIndex, boolean checked) {
		
	}

	public boolean cancel() {
		return mDialog.cancel();
	}

	public boolean isActive() {
		return mDialog.isActive();
	}
}
