/*
 * Shows a one-time news dialog whose title, message, button text, button link and image link are
 * read from the NEWS preferences, and opens the link when the second button is pressed. The static
 * maybeDownloadImage starts the image download into a field shared by every instance. It must run
 * before maybeShow, because maybeShow clears the newsAvailable flag that both of them read. update
 * is then polled to attach the image once both the download and the dialog exist.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.TextureDownload;

public class PushedNewsDialog implements SimpleDialog.SimpleDialogCallback{
	public static final String NEWS_PREFS = "NEWS";
	public static final String NEWS_AVAILABLE_KEY = "newsAvailable";
	public static final String NEWS_TITLE_KEY = "newsTitle";
	public static final String NEWS_MESSAGE_KEY = "newsMessage";
	public static final String NEWS_IMAGE_URL_KEY = "newsImageUrl";
	public static final String NEWS_BUTTON_TEXT_KEY = "newsButtonText";
	public static final String NEWS_BUTTON_URL_KEY = "newsButtonUrl";
	
	private Game game;
	private Skin skin;
	private Stage stage;
	private SimpleDialog dialog;
	private Preferences prefs;
	private String url = "";
	
	/**
	 * Static so that a download started before any dialog exists can be picked up by a later
	 * instance.
	 */
	private static TextureDownload textureDownload;
	private boolean imageSet = false;
	
	public static void maybeDownloadImage(){
		Preferences prefs = Gdx.app.getPreferences(NEWS_PREFS);
		if(prefs.getBoolean(NEWS_AVAILABLE_KEY)){
			textureDownload = new TextureDownload(prefs.getString(NEWS_IMAGE_URL_KEY));
		}
	}
	
	public PushedNewsDialog(Game game, Stage stage, Skin skin){
		this.game = game;
		this.stage = stage;
		this.skin = skin;
		
		prefs = Gdx.app.getPreferences(NEWS_PREFS);
	}
	
	public void maybeShow(){
		if(prefs.getBoolean(NEWS_AVAILABLE_KEY)){
			dialog = new SimpleDialog(game, prefs.getString(NEWS_TITLE_KEY), prefs.getString(NEWS_MESSAGE_KEY), this, stage, skin, game.getAssetManager());
			dialog.setMinWidth(700);
			dialog.addButton(game.getLanguagesManager().getString("newgameout_dialog_close"));
			// Second button, which is index 1 in dialogButtonClicked; the close button added above
			// is index 0.
			dialog.addButton(prefs.getString(NEWS_BUTTON_TEXT_KEY), false, true, true);
			url = prefs.getString(NEWS_BUTTON_URL_KEY);
			dialog.show();
			
			// Cleared after showing so the same news appears once; a later push has to set the
			// flag again.
			prefs.putBoolean(NEWS_AVAILABLE_KEY, false).flush();
		}
	}
	
	public void update(){
		//wait for texturedownload, then set image
		if(!imageSet && textureDownload != null && dialog != null){
			// Polled until the drawable arrives; imageSet then stops setImage from running again
			// on later frames.
			if(textureDownload.getDrawable() != null){
				dialog.setImage(textureDownload.getDrawable());
				imageSet = true;
			}
		}
	}
	
	public boolean cancel(){
		// Returns false when maybeShow never built a dialog.
		if(dialog != null)
			return dialog.cancel();
		else
			return false;
	}
	
	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		switch(button){
		case 1:
			// Opens the link captured in maybeShow; other button indices fall through with nothing
			// done here.
			Gdx.net.openURI(url);
			break;
		}
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog) {
		
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int button, boolean checked) {
		
	}
	
	public boolean isActive(){
		if(dialog != null){
			return dialog.isActive();
		}else{
			return false;
		}
	}

}
