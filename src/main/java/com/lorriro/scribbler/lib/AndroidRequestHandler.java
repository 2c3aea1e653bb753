/*
 * Connects the libGDX game side to the Android activity through the IRequestHandler interface and
 * the score-submit observer. Requests that touch Android UI, purchases, analytics or the score
 * service become Message objects sent to mUIHandler, whose handleMessage picks a branch by
 * message.what. Requests aimed at Shop, Game or the game screen go to MainActivity.postRunnable as
 * prebuilt or fresh Runnables. init must run before any request, because both paths dereference
 * mMainActivity and the runnables dereference mGame. Score sharing is split across the handler,
 * the onScoreSubmit callback and showShareDialog, which coordinate through mScoresSubmitted,
 * mRequestShareDialog, mScore and mDifficulty.
 */
package com.lorriro.scribbler.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.lorriro.common.MoreAppsActivity;
import com.lorriro.common.Utils;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.scribbler.libgdx.AchievementsChecker;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.Shop;

import java.io.OutputStream;

/** AndroidRequestHandler class.
 * 
 * This class is a delegate for the communication between the libGDX part of the application and the Android part. */
public class AndroidRequestHandler implements IRequestHandler, OnScoreSubmitObserver {

	// ------------------------------------------------
	// --- classes
	// ------------------------------------------------

	/** Runnables for communication with Shop and Game classes */
	class BuyThemePackRunnable implements Runnable {
		@Override
		public void run() {
			// id is written by buyThemePack just before this instance is posted, so run reads the
			// value of the call that posted it.
			Shop.getInstance().buyThemePack( id );
		}

		int id;
	}

	class BuyCoinDoubleMachineRunnable implements Runnable {
		@Override
		public void run() {
			Shop.getInstance().buyCoinDoubleMachine();
		}
	}

	class AddCoinsRunnable implements Runnable {
		@Override
		public void run() {
			// sku is filled in by addCoins(String) before posting; the int overload uses
			// AddCoinsRunnableInt instead.
			Shop.getInstance().addCoins( sku );
		}

		String sku;
	}

	class SetFacebookFan implements Runnable {
		@Override
		public void run() {
			// Coins are granted before the fan flag is stored, and the extra argument true is
			// passed through to Shop.addCoins unchanged.
			Shop.getInstance().addCoins( Shop.FACEBOOK_VALUE, true );
			Shop.getInstance().setFacebookFan();
		}
	}

	class AddCoinsRunnableInt implements Runnable {
		@Override
		public void run() {
			Shop.getInstance().addCoins( value );
		}

		int value;
	}

	class UpdateCoinsRunnable implements Runnable {
		@Override
		public void run() {
			mGame.updateCoins();
		}
	}

	class UpdateThemesRunnable implements Runnable {
		@Override
		public void run() {
			mGame.updateThemes();
		}
	}

	class ShowFacebookLikePromptRunnable implements Runnable {
		@Override
		public void run() {
			mGame.showFacebookLikePrompt();
		}
	}

	/** Runnables for communication with Game and GameScreen classes */
	class RemoveAdsRunnable implements Runnable {
		@Override
		public void run() {
			mGame.removeAds();
		}
	}

	class SetPositionRunnable implements Runnable {
		@Override
		public void run() {
			// Reads the coordinates that setPosition wrote into this instance; mGame.mGameScreen
			// is dereferenced here, so it must exist by the time the runnable runs.
			mGame.mGameScreen.setPosition( x, y );
		}

		float x;
		float y;
	}

	class SetPenDownRunnable implements Runnable {
		@Override
		public void run() {
			mGame.mGameScreen.setPenDown( penDown );
		}

		boolean penDown;
	}

	class SetPenSupportedModelRunnable implements Runnable {
		@Override
		public void run() {
			mGame.mGameScreen.setPenSupportedModel( penSupported );
		}

		boolean penSupported;
	}

	/** Runnables for communication with AchievementsChecker class */
	class SetAchievementsAchievedRunnable implements Runnable {
		/**
		 * The stored Object is cast back to AchievementsChecker, so anything else handed to
		 * setAchievementsAchieved fails here with a ClassCastException.
		 */
		@Override
		public void run() {
			( (AchievementsChecker)achievementsChecker ).achievementsAchievedCallback( achievementAchieved );
		}

		Object achievementsChecker;
		boolean[] achievementAchieved;
	}

	/** GAEvent class */
	class GAEvent {
		/**
		 * Holder that lets sendGAEvent carry three strings in the single message.obj slot; the
		 * SEND_GA_EVENT branch unpacks it.
		 */
		String category;
		String action;
		String label;
	}


	// ------------------------------------------------
	// --- members
	// ------------------------------------------------

    private String mDifficulty;
    /**
     * mScore and mDifficulty are written by the SHARE_SCORE branch and read later by
     * showShareDialog, possibly from the onScoreSubmit callback, so they live in fields rather
     * than locals.
     */
    private Double mScore;
	/**
	 * Set by init; null until then, and every handler branch and posted runnable dereferences it.
	 */
	MainActivity mMainActivity;
    
	/** Reference to game */
	Game mGame = null;

	/** Scores are submitted */
	private boolean mScoresSubmitted = false;

	/** UI handler */
	final Handler mUIHandler;

	/**
	 * Codes stored in message.what; they must stay distinct, since handleMessage compares
	 * message.what against them one at a time.
	 */
	final int SET_SLOWMODE_BUTTON_UP = 0;
	final int SET_SLOWMODE_VALUE = 1;
	final int SAVE_ACCUMULATED_POWERUP_COUNT = 2;
	final int REQUEST_ACHIEVEMENTS_ACHIEVED = 3;
	final int SET_ACHIEVEMENT_ACHIEVED = 4;
	final int SET_ACHIEVEMENT_VALUE = 5;
	final int PLAY_SOUND = 6;
	final int PLAY_LOOP_SOUND = 7;
	final int STOP_SOUND = 8;
	final int SHOW_MORE_APPS = 9;
	final int SHOW_LEADERBOARD = 10;
	final int SHOW_ACHIEVEMENTS = 11;
	final int BUY = 12;
	final int SUBMIT_SCORE = 13;
	final int SHARE_SCORE = 14;
	final int SHOW_AD = 15;
	final int HIDE_AD = 16;
	final int SHOW_FACEBOOK_FANPAGE = 17;
	final int RATE_ME = 18;
	final int SEND_GA_EVENT = 19;
	final int SEND_GA_VIEW = 20;

	/**
	 * Set when a share has to submit the score first, so that onScoreSubmit opens the share dialog
	 * once the service reports back; showShareDialog clears it again.
	 */
	private boolean mRequestShareDialog = false;
	
	/**
	 * Each of these is created once in the constructor and reused for every post; the public
	 * setters write an instance's fields right before posting it.
	 */
	BuyCoinDoubleMachineRunnable mBuyCoinDoubleMachineRunnable;
	BuyThemePackRunnable mBuyThemePackRunnable;
	AddCoinsRunnable  mAddCoinsRunnable;
	AddCoinsRunnableInt  mAddCoinsRunnableInt;
	SetFacebookFan mSetFacebookFan;
	UpdateCoinsRunnable mUpdateCoinsRunnable;
	UpdateThemesRunnable mUpdateThemesRunnable;
	ShowFacebookLikePromptRunnable mShowFacebookLikePromptRunnable;
	RemoveAdsRunnable mRemoveAdsRunnable;
	SetPositionRunnable mSetPositionRunnable;
	SetPenDownRunnable mSetPenDownRunnable;
	SetPenSupportedModelRunnable mSetPenSupportedModelRunnable;
	SetAchievementsAchievedRunnable mSetAchievementsAchievedRunnable;


	// ------------------------------------------------
	// --- methods
	// ------------------------------------------------

	/** Constructor. */
	public AndroidRequestHandler() {
		mBuyCoinDoubleMachineRunnable = new BuyCoinDoubleMachineRunnable();
		mBuyThemePackRunnable = new BuyThemePackRunnable();
		mAddCoinsRunnable = new AddCoinsRunnable();
		mAddCoinsRunnableInt = new AddCoinsRunnableInt();
		mSetFacebookFan = new SetFacebookFan();
		mUpdateCoinsRunnable = new UpdateCoinsRunnable();
		mUpdateThemesRunnable = new UpdateThemesRunnable();
		mShowFacebookLikePromptRunnable = new ShowFacebookLikePromptRunnable();
		mRemoveAdsRunnable = new RemoveAdsRunnable();
		mSetPositionRunnable = new SetPositionRunnable();
		mSetPenDownRunnable = new SetPenDownRunnable();
		mSetPenSupportedModelRunnable = new SetPenSupportedModelRunnable();
		mSetAchievementsAchievedRunnable = new SetAchievementsAchievedRunnable();
		// Handler() with no Looper argument binds to the Looper of the thread running this
		// constructor, so handleMessage runs on that thread; constructing it on a thread without a
		// Looper throws.
		mUIHandler = new Handler() {
            @Override
            public void handleMessage( Message message ) {
                // list of callbacks
            	if( message.what == BUY) mMainActivity.mInAppPurchases.buy( (String)message.obj );
            	// The checker object and count come unchanged from requestAchievementsAchieved, in
            	// obj and arg1.
            	if( message.what == REQUEST_ACHIEVEMENTS_ACHIEVED ) mMainActivity.requestAchievementsAchieved( message.obj, message.arg1 );
            	if( message.what == SET_ACHIEVEMENT_ACHIEVED) mMainActivity.setAchievementAchieved( message.arg1 );
            	if( message.what == SET_ACHIEVEMENT_VALUE) mMainActivity.setAchievementValue( message.arg1, message.arg2 );
            	if( message.what == SHOW_MORE_APPS) Utils.startActivity( mMainActivity, MoreAppsActivity.class );
            	if( message.what == SHOW_AD ) mMainActivity.showAd();
            	if( message.what == HIDE_AD ) mMainActivity.hideAd();
            	if( message.what == SHOW_FACEBOOK_FANPAGE ) mMainActivity.showFacebookFanpage();
            	if( message.what == RATE_ME ) Utils.startRateIt( mMainActivity );
            	if( message.what == SEND_GA_EVENT ) { 
            		// Cast back to the holder built in sendGAEvent.
            		GAEvent gaEvent = (GAEvent)message.obj;
            		mMainActivity.sendGAEvent( gaEvent.category, gaEvent.action, gaEvent.label );
            	}
            	if( message.what == SEND_GA_VIEW ) mMainActivity.sendGAView( (String)message.obj );
            		
            	
            	if( message.what == SHOW_LEADERBOARD ) {
            		// Copied into a final local so the anonymous Continuation can still read it
            		// when the terms answer arrives, after handleMessage has returned.
            		final int mode = message.arg1;
            		// Prompting for the terms of service is switched on here, whereas SUBMIT_SCORE
            		// switches it off before submitting.
            		ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService( true );
            		ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService( mMainActivity, new Continuation<Boolean>() {
    
    					@Override
    					public void withValue(Boolean value, Exception e) {
    						// The null check must come first because value == true unboxes the
    						// Boolean; a null answer, false, or one arriving with an exception all
    						// end in the toast.
    						if( value != null && value == true ) {
    							// Local scores are pushed before the leaderboard opens, and the
    							// requested mode reaches that screen as the "mode" extra.
    							ScoreloopManagerSingleton.get().submitLocalScores(null);
    							Intent intent = new Intent( mMainActivity, LeaderboardsScreenActivity.class);
    							intent.putExtra("mode", mode );
    							mMainActivity.startActivity( intent );
    						} else {
    							Toast.makeText(mMainActivity, R.string.no_leaderboard, Toast.LENGTH_SHORT).show();
    						}
    					}
    					
            		});
            	}
            	if( message.what == SHOW_ACHIEVEMENTS ) {
            		ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService( true );
            		ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService( mMainActivity, new Continuation<Boolean>() {
						@Override
						public void withValue(Boolean value, Exception e) {
							// Only an accepted answer opens the achievements screen; any other
							// answer does nothing, without a toast.
							if( value != null && value == true ) mMainActivity.startActivity( new Intent( mMainActivity, AchievementsScreenActivity.class) );
						}
            		});
            	}
            	if( message.what == SUBMIT_SCORE ) {
            		// Cleared before each submission so a later share can tell whether this
            		// submission has succeeded yet; onScoreSubmit sets it again on status 1 or 3.
            		mScoresSubmitted = false;
            		final int mode = message.arg1;
            		final Double score = (Double)message.obj;
            	    // Prompting is switched off so this submission does not ask for the terms of
            	    // service.
            	    ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService( false );
            	    // The mode is boxed to Integer for the score service; the outcome arrives
            	    // through onScoreSubmit, registered as observer in init.
            	    ScoreloopManagerSingleton.get().onGamePlayEnded( score, Integer.valueOf( mode ) );
            	}
            	if( message.what == SHARE_SCORE ) {
            		Utils.log( "Debug", "share" );
            		final int mode = message.arg1;
            		// mode 0 = easy, 1 = normal, 2 = hard
            		switch( mode ) {
	            		case 0:
	            			// Example: mode 2 yields " (" plus the localized "hard" string plus
	            			// ")", later appended after "points" in the share text; a mode outside
	            			// 0 to 2 yields an empty suffix.
	            			mDifficulty = " (" + LanguagesManager.getInstance().getString("easy") + ")";
	            			break;
	            		case 1:
	            			mDifficulty = " (" + LanguagesManager.getInstance().getString("normal") + ")";
	            			break;
	            		case 2:
	            			mDifficulty = " (" + LanguagesManager.getInstance().getString("hard") + ")";
	            			break;
	            		default: 
	            			mDifficulty = ""; break;	
            		}
            		// Kept in a field because showShareDialog may read it later from onScoreSubmit
            		// rather than from this branch.
            		mScore = (Double)message.obj;
            		ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService( true );
            		ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService( mMainActivity, new Continuation<Boolean>() {
						@Override
						public void withValue(Boolean value, Exception e) {
							if( value != null && value == true ) {
			            		// If the latest submission already succeeded the dialog opens at
			            		// once; otherwise the score is submitted here and the dialog waits
			            		// for onScoreSubmit via mRequestShareDialog.
			            		if( !mScoresSubmitted ) {
				            	    ScoreloopManagerSingleton.get().onGamePlayEnded( mScore, Integer.valueOf( mode ) );
				            	    Utils.log( "Debug", "submit score from share" );
				            	    mRequestShareDialog = true;
			            		} else showShareDialog();
							}
						}
            		});
            	}

            }
        };
	}

	/** Init function. */
	public void init( MainActivity mainActivity, Game game ) {
		// Must run before any request is sent or posted, since until then mMainActivity and mGame
		// are null.
		mMainActivity = mainActivity;
		mGame = game;

		// set onScoreSubmitObserver now
		// From here on every score submission reports back through onScoreSubmit on this object.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver( this );
	}

	// ------------------------------------------------
	// --- IRequestHandler methods
	// ------------------------------------------------

	/** IRequestHandler, see IRequestHandler.startActivity(). */
	@Override
	public void startActivity( int mode ) {}

	/** IRequestHandler, see IRequestHandler.savePNG(). */
	@Override
	public void savePNG( int[] pixels, int width, int height, OutputStream outputStream ) {}

	/** IRequestHandler, see IRequestHandler.playSound(). */
	@Override
	public void playSound(int soundIndex) {
		// obtainMessage takes a pooled Message already targeted at mUIHandler; sendMessage only
		// queues it, so the caller returns before the request is handled.
		final Message message = mUIHandler.obtainMessage();
		message.what = PLAY_SOUND;
		message.arg1 = soundIndex;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.playLoopSound(). */
	@Override
	public void playLoopSound( int soundIndex ) {
		final Message message = mUIHandler.obtainMessage();
		message.what = PLAY_LOOP_SOUND;
		message.arg1 = soundIndex;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.stopSound(). */
	@Override
	public void stopSound(int soundIndex) {
		final Message message = mUIHandler.obtainMessage();
		message.what = STOP_SOUND;
		message.arg1 = soundIndex;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.buy(). */
	@Override
	public void buy(String sku) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = BUY;
		// The sku travels in obj and is handed to mInAppPurchases.buy when the handler processes
		// BUY.
		message.obj = sku;
		mUIHandler.sendMessage( message );
	}

	/** Buys the coin double machine. */
	public void buyCoinDoubleMachine() {
		// no UI Handler needed
		mMainActivity.postRunnable( mBuyCoinDoubleMachineRunnable );
	}
	
	/** Buys a theme pack. */
	public void buyThemePack( int id ) {
		// no UI Handler needed
		mBuyThemePackRunnable.id = id;
		// The id goes into the shared instance before posting so its run method can read it.
		mMainActivity.postRunnable( mBuyThemePackRunnable );
	}
	
	/** Adds coins for a sku. */
	public void addCoins(String sku) {
		// no UI Handler needed
		mAddCoinsRunnable.sku = sku;
		// Same pattern: the sku is stored on the reused instance and then posted.
		mMainActivity.postRunnable( mAddCoinsRunnable );
	}
	
	/** Adds a number of coins. */
	public void addCoins( int value ) {
		// no UI Handler needed
		mAddCoinsRunnableInt.value = value;
		mMainActivity.postRunnable( mAddCoinsRunnableInt );
	}

	/** Marks the user as facebook fan. */
	public void setFacebookFan() {
		mMainActivity.postRunnable( mSetFacebookFan );
	}
	
	/** Updates the coins in the game. */
	public void updateCoins() {
		// no UI Handler needed
		mMainActivity.postRunnable( mUpdateCoinsRunnable );
	}
		
	/** Updates the themes in the game. */
	public void updateThemes() {
		// no UI Handler needed
		mMainActivity.postRunnable( mUpdateThemesRunnable );
	}

	/** Shows the facebook like prompt in the game. */
	public void showFacebookLikePrompt() {
		// no UI Handler needed
		mMainActivity.postRunnable( mShowFacebookLikePromptRunnable );
	}

	/** Removes the ads in the game. */
	public void removeAds() {
		// no UI Handler needed
		mMainActivity.postRunnable( mRemoveAdsRunnable );
	}

	/** IRequestHandler, see IRequestHandler.setSlowModeButtonUp(). */
	@Override
	public void setSlowModeButtonUp() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SET_SLOWMODE_BUTTON_UP;
		mUIHandler.sendMessage( message );
	}

	/**
	 * IRequestHandler, see IRequestHandler.requestAchievementsAchieved().
	 */
	@Override
	public void requestAchievementsAchieved( AchievementsChecker achievementsChecker, int achievementCount ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		// The checker rides in obj and the count in arg1, matching what the
		// REQUEST_ACHIEVEMENTS_ACHIEVED branch reads.
		message.what = REQUEST_ACHIEVEMENTS_ACHIEVED;
		message.obj = achievementsChecker;
		message.arg1 = achievementCount;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.setAchievementAchieved(). */
	@Override
	public void setAchievementAchieved( int achievementIndex ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SET_ACHIEVEMENT_ACHIEVED;
		message.arg1 = achievementIndex;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.setAchievementValue(). */
	@Override
	public void setAchievementValue( int achievementIndex, int achievementValue ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SET_ACHIEVEMENT_VALUE;
		message.arg1 = achievementIndex;
		// Index and value both fit in arg1 and arg2, so no extra object is allocated for this
		// request.
		message.arg2 = achievementValue;
		mUIHandler.sendMessage( message );
	}

	/** Passes the pen position to the game screen. */
	public void setPosition( float x, float y ) {
		// no UI Handler needed
		mSetPositionRunnable.x = x;
		mSetPositionRunnable.y = y;
		// Both coordinates are written before the single post, so run sees the pair from this
		// call.
		mMainActivity.postRunnable( mSetPositionRunnable );
	}

	/** Passes the down state of a motion event to the game screen. */
	public void setMotionEventDown( final int index, final boolean down ) {
		// no UI Handler needed
		mMainActivity.postRunnable( new Runnable() {
			@Override
			public void run() {
				// A new Runnable is built per call and captures index and down, so each posted
				// call keeps its own values instead of sharing one instance.
				mGame.mGameScreen.setMotionEventDown( index, down );
			}
		} );
	}

	/** Passes the pen down state to the game screen. */
	public void setPenDown( boolean penDown ) {
		// no UI handler needed
		mSetPenDownRunnable.penDown = penDown;
		mMainActivity.postRunnable( mSetPenDownRunnable );
	}

	/** Tells the game screen whether the device supports a pen. */
	public void setPenSupportedModel( boolean penSupported ) {
		// no UI handler needed
		mSetPenSupportedModelRunnable.penSupported = penSupported;
		mMainActivity.postRunnable( mSetPenSupportedModelRunnable );
	}

	/** Passes an accumulated powerup count to the achievements checker. */
	public void setAccumulatedPowerupCount( final int powerupIndex, final int powerupCount ) {
		// no UI handler needed
		mMainActivity.postRunnable( new Runnable() {
			@Override
			public void run() {
				// Same per-call capture as setMotionEventDown;
				// mGame.mGameScreen.mAchievementsChecker is dereferenced only when the runnable
				// runs.
				mGame.mGameScreen.mAchievementsChecker.setAccumulatedPowerupCount( powerupIndex, powerupCount );
			}
		} );
	}

	/** Passes the achieved achievements to the achievements checker. */
	public void setAchievementsAchieved( Object achievementsChecker, boolean[] achievementAchieved ) {
		// no UI Handler needed
		mSetAchievementsAchievedRunnable.achievementsChecker = achievementsChecker;
		// Both fields are set before posting, since run reads them together.
		mSetAchievementsAchievedRunnable.achievementAchieved = achievementAchieved;
		mMainActivity.postRunnable( mSetAchievementsAchievedRunnable );
	}

	public void setIsPen( boolean isPen ) {
		// Applied directly on the calling thread rather than posted; the null checks make calls
		// before init, or before a game screen exists, do nothing.
		if( ( mGame != null ) && ( mGame.mGameScreen != null ) ) mGame.mGameScreen.setIsPen( isPen );
	}


	/** IRequestHandler, see IRequestHandler.showMoreApps(). */
	@Override
	public void showMoreApps() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHOW_MORE_APPS;
		mUIHandler.sendMessage( message );
	}
	
	/** IRequestHandler, see IRequestHandler.showLeaderboard(). */
	@Override
	public void showLeaderboard( int mode ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHOW_LEADERBOARD;
		// The mode reaches the leaderboard screen as the "mode" extra after the terms prompt.
		message.arg1 = mode;
		mUIHandler.sendMessage( message );
	}
	
	/** IRequestHandler, see IRequestHandler.showAchievements(). */
	@Override
	public void showAchievements() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHOW_ACHIEVEMENTS;
		mUIHandler.sendMessage( message );		
	}

	/** IRequestHandler, see IRequestHandler.submitScore(). */
	@Override
	public void submitScore( Double score, int mode ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SUBMIT_SCORE;
		message.arg1 = mode;
		// Score as a Double in obj and mode in arg1; the SUBMIT_SCORE branch reads them back in
		// that form.
		message.obj = score;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.shareScore(). */
	@Override
	public void shareScore( Double score, int mode ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHARE_SCORE;
		message.arg1 = mode;
		// Packed like submitScore; the SHARE_SCORE branch also uses the mode to choose the
		// difficulty suffix.
		message.obj = score;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.hideAd(). */
	@Override
	public void hideAd() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = HIDE_AD;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.showAd(). */
	@Override
	public void showAd() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHOW_AD;
		mUIHandler.sendMessage( message );
	}
	
	/** IRequestHandler, see IRequestHandler.showFacebookFanpage(). */
	@Override
	public void showFacebookFanpage() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SHOW_FACEBOOK_FANPAGE;
		mUIHandler.sendMessage( message );
	}
	
	/** IRequestHandler, see IRequestHandler.rateMe(). */
	@Override
	public void rateMe() {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = RATE_ME;
		mUIHandler.sendMessage( message );
	}
	
	/** IRequestHandler, see IRequestHandler.sendGAEvent(). */
	@Override
	public void sendGAEvent( String category, String action, String label ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		// A fresh holder per event, because the message may be handled after this method returns
		// and further events are sent.
		final GAEvent gaEvent = new GAEvent();
		gaEvent.category = category;
		gaEvent.action = action;
		gaEvent.label = label;
		message.what = SEND_GA_EVENT;
		message.obj = gaEvent;
		mUIHandler.sendMessage( message );
	}

	/** IRequestHandler, see IRequestHandler.sendGAView(). */
	@Override
	public void sendGAView( String name ) {
		// UI Handler
		final Message message = mUIHandler.obtainMessage();
		message.what = SEND_GA_VIEW;
		message.obj = name;
		mUIHandler.sendMessage( message );
	}

    
    @Override
    public void onScoreSubmit( final int status, final Exception e ) {
        // Status 1 or 3 counts as success; any other status leaves mScoresSubmitted as it was,
        // which is false right after a SUBMIT_SCORE.
        final boolean success = ( status == 1 ) || ( status == 3 );
        if( success ) mScoresSubmitted = true;
        // The dialog opens whenever a share asked for it, whether or not this submission
        // succeeded.
        if( mRequestShareDialog ) showShareDialog();
    }
    
    private void showShareDialog() {
		// Cleared first so a further onScoreSubmit does not open the dialog again.
		mRequestShareDialog = false;
		final Bundle extra = new Bundle();
		extra.putString( "noneditabletext", "I just scored " + mScore.intValue() + " points" + mDifficulty + " " );
		Utils.log( "Debug", "start share dialog" );
		// The text goes under the "noneditabletext" key in the extras Bundle passed to the score
		// overlay activity.
		Utils.startActivity( mMainActivity, PostScoreOverlayActivity.class, extra );
    }
    

}
