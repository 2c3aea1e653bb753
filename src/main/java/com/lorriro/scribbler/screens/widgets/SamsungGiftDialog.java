/*
 * Wraps a SimpleDialog that shows a localized gift title and message, a gadgets image and one
 * button. The callbacks are empty, so a button press triggers nothing here beyond the dialog's own
 * behaviour. show, isActive and cancel delegate to the dialog built once in the constructor.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;

public class SamsungGiftDialog implements SimpleDialog.SimpleDialogCallback{
	
	private Game mGame;
	private SimpleDialog mDialog;
	
	public SamsungGiftDialog(Stage stage, Skin skin, AssetManager assetManager, Game game){
		mGame = game;
		// Built once here, so repeated show calls reuse the same dialog and its image.
		mDialog = new SimpleDialog(mGame, mGame.getLanguagesManager().getString("samsungGiftTitle"), mGame.getLanguagesManager().getString("samsungGiftMsg"), this, stage, skin, assetManager);
		mDialog.setImage(skin.getDrawable("samsunggiftgadgets"));
		mDialog.addButton(mGame.getLanguagesManager().getString("superCircleJumpCoinsBtn"));
	}
	
	public void show(){
		mDialog.show();
	}
	
	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int index){}
	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int index, boolean checked) {}
	@Override
	public void dialogCanceled(SimpleDialog dialog) {}
	
	public boolean isActive(){
		return mDialog.isActive();
	}
	public boolean cancel(){
		return mDialog.cancel();
	}
}
