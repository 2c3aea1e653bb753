/*
 * Decides when to ask the player to rate the game and handles the answer. maybeShow counts days of
 * use in the RATEME preferences. Once at least three days have passed and the score beats the
 * threshold, it probes the network and shows the dialog only if a response comes back. The three
 * buttons map to indices 0, 1 and 2 in dialogButtonClicked. Yes and no set a neverAgain flag that
 * blocks all later prompts, while later leaves the day counter at the zero it was reset to when
 * the dialog opened.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.handlers.RateMeManagerInterface;

public class RateMe implements SimpleDialog.SimpleDialogCallback, RateMeManagerInterface{

	private Game mGame;
	private SimpleDialog mDialog;
	private Preferences mPreferences;
	private IRequestHandler mRequestHandler;
	
	/**
	 * The score must be strictly greater, so 75000 itself does not qualify.
	 */
	private int pointsThreshold = 75000;
	
	public RateMe(Stage stage, Skin skin, AssetManager assetManager, IRequestHandler requestHandler, Game game){
		mRequestHandler = requestHandler;
		mGame = game;
		
		mDialog = new SimpleDialog(mGame, mGame.getLanguagesManager().getString("rateme_title"), mGame.getLanguagesManager().getString("rateme_message"), this, stage, skin, assetManager);
		mDialog.addButton(mGame.getLanguagesManager().getString("rateme_yes"));
		mDialog.addButton(mGame.getLanguagesManager().getString("rateme_later"), true);
		mDialog.addButton(mGame.getLanguagesManager().getString("rateme_no"), true);
		
		mPreferences = Gdx.app.getPreferences("RATEME");
	}
	
	public boolean maybeShow(){
		// With 0 points the prompt can never show, but the day counter is still advanced.
		return maybeShow(0);
	}
	
	public boolean maybeShow(int points){
		boolean neverAgain = mPreferences.getBoolean("neverAgain", false);
		
		int accumDays = mPreferences.getInteger("accumDays", 0);
		
		long now = TimeUtils.millis();
		// Defaults to now, so on the very first call the check below sees equality and stores the
		// start time.
		long lastTime = mPreferences.getLong("lastTime", now);
		
		//1. remember when we start first time
		if(now == lastTime)
			mPreferences.putLong("lastTime", now);
		
		//2. if a day has passed -> accumulate
		if(now - lastTime > (1000 * 60 * 60 * 24)){
			// A day counts once more than 86,400,000 ms have passed since lastTime, and lastTime
			// then moves to now. E.g. calls at 0 h, 25 h and 30 h give one increment, and the next
			// one needs a call after 49 h.
			++ accumDays;
			
			mPreferences.putInteger("accumDays", accumDays);
			mPreferences.putLong("lastTime", now);
		}
		mPreferences.flush();
		
		//3. if 3 days  && not disabled -> show (just for points)
		if(!neverAgain && accumDays >= 3 && points > pointsThreshold){			
			// A plain GET used only as a reachability probe: any response, whatever its status,
			// shows the dialog, while failure or cancellation shows nothing.
			Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
			request.setUrl("https://www.google.com");
			Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener(){
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					// The response comes on the network thread; the stage and the preferences are
					// the render thread's.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							mDialog.show();
							
							//reset day counter
							mPreferences.putInteger("accumDays", 0);
							mPreferences.flush();
						}
					});
				}
				@Override
				public void failed(Throwable t) {//fail silently
				}
				@Override
				public void cancelled() {
				}
			});
			// True means a probe was sent, not that the dialog appeared; the day counter is not
			// reset until a response arrives.
			return true;
		}
		return false;
	}
	
	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		switch(button){
		case 0:
			//YAY! go to store
			mGame.buttonClicked("rateme_yes", false);
			mRequestHandler.rateMe();
			// Yes and no both stop all future prompts; later (index 1) only logs the click.
			neverAgain();
			break;
		case 1:
			mGame.buttonClicked("rateme_later", false);
			break;
		case 2:
			//we can live with that :)
			mGame.buttonClicked("rateme_no", false);
			neverAgain();
			break;
		}
	}
	
	private void neverAgain(){
		mPreferences.putBoolean("neverAgain", true);
		mPreferences.flush();
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog) {
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int button, boolean checked) {		
	}
	
	public boolean cancel(){
		// Delegates to the dialog built in the constructor, which therefore always exists here.
		return mDialog.cancel();
	}

}
