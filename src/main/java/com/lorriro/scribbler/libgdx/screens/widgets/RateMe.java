/*
 * Asks the player to rate the game once they have used it on enough separate days, and only after
 * a network request gets a response. A "RATEME" preferences file keeps the never-again flag, a day
 * counter and the time a day was last counted. maybeShow updates these values and may open the
 * dialog, and dialogButtonClicked reacts to the player's choice.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;

public class RateMe implements SimpleDialog.SimpleDialogCallback {

	private SimpleDialog mDialog;
	private IRequestHandler mRequestHandler;
	private Game mGame;
	private Preferences mPreferences;

	public RateMe(Stage stage, Skin skin, AssetManager assetManager,
			IRequestHandler requestHandler, Game game) {
		mRequestHandler = requestHandler;
		mGame = game;

		mDialog = new SimpleDialog(LanguagesManager.getInstance().getString(
				"rateme_title"), LanguagesManager.getInstance().getString(
				"rateme_message"), this, stage, skin, assetManager);
		mDialog.addButton(LanguagesManager.getInstance().getString(
				"rateme_yes"));
		mDialog.addButton(
				LanguagesManager.getInstance().getString("rateme_later"), true);
		mDialog.addButton(LanguagesManager.getInstance().getString("rateme_no"),
				true);
		mPreferences = Gdx.app.getPreferences("RATEME");
	}

	public void maybeShow() {
		boolean neverAgain = mPreferences.getBoolean("neverAgain", false);
		int accumDays = mPreferences.getInteger("accumDays", 0);

		long curTime = TimeUtils.millis();
		// With no stored time the default is now, so the first call stores it and counts no day.
		long lastTime = mPreferences.getLong("lastTime", curTime);

		if (curTime == lastTime) {
			mPreferences.putLong("lastTime", curTime);
		}

		// More than 86,400,000 ms since the last counted day adds one day and restarts the clock,
		// so a gap of five days still adds only one.
		if (curTime - lastTime > 24 * 60 * 60 * 1000) {
			accumDays++;
			mPreferences.putInteger("accumDays", accumDays);
			mPreferences.putLong("lastTime", curTime);
			
		}
		mPreferences.flush();
		if (!neverAgain) {
			// Any response, whatever its status, shows the dialog and restarts the day count at 0;
			// on failure nothing changes, so a later call tries again.
			if (accumDays >= 3) {				
                // check for internet connection and only show the dialog if there is
                Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
                httpGet.setUrl("http://www.google.com");
                Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    	// The response comes on the network thread; the stage and the preferences
                    	// are the render thread's.
                    	Gdx.app.postRunnable(new Runnable() {
                    		@Override
                    		public void run() {
                    			mDialog.show();
                    			mPreferences.putInteger("accumDays", 0);
                    			mPreferences.flush();
                    		}
                    	});
                    }

                    @Override
                    public void failed(Throwable t) {
                    }
                });			
			}
		}
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		// Index 0 is handled as yes, 1 as later and 2 as no, matching the order the constructor
		// adds the buttons. Later sets no flag, so the dialog comes back after three more counted
		// days.
		switch (button) {
		case 0:
			mGame.buttonClicked("rateme_yes", false);
			mRequestHandler.rateMe();
			neverAgain();
			break;
		case 1:
			mGame.buttonClicked("rateme_later", false);
			break;
		case 2:
			mGame.buttonClicked("rateme_no", false);
			neverAgain();
			break;
		}
	}

	private void neverAgain() {
		mPreferences.putBoolean("neverAgain", true);
		mPreferences.flush();
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog) {

	}

	public boolean cancel() {
		return mDialog.cancel();
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int index,
			boolean state) {

	}
	
}
