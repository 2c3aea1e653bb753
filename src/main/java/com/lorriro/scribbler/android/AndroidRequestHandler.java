/*
 * Forwards the game's requests to the Android side in two ways: some are encoded as Messages (a
 * what code from the constants below plus arg1, arg2 and obj) and sent to mUIHandler, and others
 * are stored in one reusable Runnable per request kind and handed to mMainActivity.postRunnable.
 * init must run before any request, because every forwarding path dereferences mMainActivity or
 * mGame. Runnables read their parameter fields when they run, not when they are posted. mUIHandler
 * is bound to the Looper of the thread that constructs this object.
 */
package com.lorriro.scribbler.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.lorriro.scribbler.AchievementsChecker;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.R;
import com.lorriro.scribbler.SharePack;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.android.common.Utils;
import com.lorriro.scribbler.handlers.IRequestHandler;

import java.io.OutputStream;

public class AndroidRequestHandler implements IRequestHandler {

	/**
	 * Set by init and null before it; each postRunnable call and each UI-side branch dereferences
	 * it.
	 */
	MainActivity mMainActivity;
	/**
	 * Null until init; setIsPen checks for that null, and the runnables and mUIHandler branches do
	 * not.
	 */
	Game mGame = null;
	
	private Double mScore;
	private String mDifficulty;
	private boolean mScoresSubmitted = false;
	
    /**
     * Request codes stored in Message.what and matched only inside mUIHandler.handleMessage, so
     * each value must stay distinct.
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

    private boolean mRequestShareDialog = false;
    
    /**
     * One instance per request kind, created once in the constructor and reused for every call;
     * arguments are written into the instance's fields just before it is posted.
     */
    BuyCoinDoubleMachineRunnable mBuyCoinDoubleMachineRunnable;
    BuyThemePackRunnable mBuyThemePackRunnable;
    AddCoinsRunnable mAddCoinsRunnable;
    AddCoinsRunnableInt mAddCoinsRunnableInt;
    UpdateCoinsRunnable mUpdateCoinsRunnable;
    UpdateThemesRunnable mUpdateThemesRunnable;
    RemoveAdsRunnable mRemoveAdsRunnable; 
    SetPositionRunnable mSetPositionRunnable;
    SetPenDownRunnable mSetPenDownRunnable;
    SetPenSupportedModelRunnable mSetPenSupportedModelRunnable;
    HandleBackButtonRunnable mHandleBackButtonRunnable;
    SetAchievementsAchievedRunnable mSetAchievementsAchievedRunnable;

    /**
     * Field initializers, including mUIHandler, run as part of this constructor, so the
     * no-argument Handler binds to the calling thread's Looper and throws if that thread has none.
     */
    public AndroidRequestHandler() {
        mBuyCoinDoubleMachineRunnable = new BuyCoinDoubleMachineRunnable();
        mBuyThemePackRunnable = new BuyThemePackRunnable();
        mAddCoinsRunnable = new AddCoinsRunnable();
        mAddCoinsRunnableInt = new AddCoinsRunnableInt();
        mUpdateCoinsRunnable = new UpdateCoinsRunnable();
        mUpdateThemesRunnable = new UpdateThemesRunnable();
        mRemoveAdsRunnable = new RemoveAdsRunnable();
        mSetPositionRunnable = new SetPositionRunnable();
        mSetPenDownRunnable = new SetPenDownRunnable();
        mSetPenSupportedModelRunnable = new SetPenSupportedModelRunnable();
        mHandleBackButtonRunnable = new HandleBackButtonRunnable();
        mSetAchievementsAchievedRunnable = new SetAchievementsAchievedRunnable();

    }

    /**
     * Must be called before any request method, since those dereference mMainActivity and mGame
     * without checks.
     */
    public void init(MainActivity activity, Game game) {
    	mMainActivity = activity;
        mGame = game;
    }

    @Override
    public void initialize() {
    }

    	@Override
    	public void playSound (int sound) {
        // obtainMessage takes a pooled Message already targeted at mUIHandler; the sound id
        // travels in arg1.
        Message msg = mUIHandler.obtainMessage();
        msg.what = PLAY_SOUND;
        msg.arg1 = sound;
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void savePNG(int[] pngData, int w, int h, OutputStream os) {
    }

    @Override
    public void startActivity(int id) {
    }

    		@Override
		public void playLoopSound (int sound) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = PLAY_LOOP_SOUND;
            msg.arg1 = sound;
            mUIHandler.sendMessage(msg);
		}

	    @Override
	    public void stopSound (int sound) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = STOP_SOUND;
            msg.arg1 = sound;
            mUIHandler.sendMessage(msg);
	    }
	    
	    @Override
	    public void restoreIAPs() {
	    }
	    
	    public void buyCoinDoubleMachine(){
            // Returns at once; the Shop purchase happens only when the posted runnable runs.
            mMainActivity.postRunnable(mBuyCoinDoubleMachineRunnable);
	    }

    	class BuyCoinDoubleMachineRunnable implements Runnable{
    		@Override
    		public void run() {
    	    	Shop.getInstance().buyCoinDoubleMachine();
    		}
    	}

	    public void buyThemePack(int index){
            // The index is read when the runnable runs, so if buyThemePack is called twice before
            // the first post runs, both runs use the second index.
            mBuyThemePackRunnable.id = index;
            mMainActivity.postRunnable(mBuyThemePackRunnable);	    	
	    }

    	class BuyThemePackRunnable implements Runnable{
    		int id;
    		@Override
    		public void run() {

    	    	Shop.getInstance().buyThemePack(id);
    		}
    	}

	    public void addCoins(String sku){
            // Same sharing as buyThemePack: a later call before the run replaces the sku the
            // earlier post will use.
            mAddCoinsRunnable.sku = sku;
            mMainActivity.postRunnable(mAddCoinsRunnable);	    	
	    }

    	class AddCoinsRunnable implements Runnable{
    		String sku;
    		@Override
    		public void run() {

    	    	Shop.getInstance().addCoins(sku);
    		}
    	}

	    public void addCoins(int number){
            // Uses a separate runnable from the String overload, so a pending sku request and a
            // pending count request do not overwrite each other.
            mAddCoinsRunnableInt.value = number;
            mMainActivity.postRunnable(mAddCoinsRunnableInt);	    	
	    }

    	class AddCoinsRunnableInt implements Runnable{
    		int value;
    		@Override
    		public void run() {

    	    	Shop.getInstance().addCoins(value);
    		}
    	}

    	public void updateCoins(){
            mMainActivity.postRunnable(mUpdateCoinsRunnable);	    		    	
    	}

    	class UpdateCoinsRunnable implements Runnable{
    		@Override
    		public void run() {
    			// mGame is read at run time, so init must have happened before this runs, not
    			// merely before the post.
    			mGame.updateCoins();	    		
    		}
    	}

    	public void updateThemes(){
            mMainActivity.postRunnable(mUpdateThemesRunnable);	    		    	
    	}

    	class UpdateThemesRunnable implements Runnable{
    		@Override
    		public void run() {
    			mGame.updateThemes();	    		
    		}
    	}

    	public void removeAds(){
            mMainActivity.postRunnable(mRemoveAdsRunnable);	    		    	
    	}

    	class RemoveAdsRunnable implements Runnable{
    		@Override
    		public void run() {
    			mGame.removeAds();	    		
    		}
    	}
    	
    	
    	@Override
    	public void setSlowModeButtonUp() {
            Message msg = mUIHandler.obtainMessage();
            msg.what = SET_SLOWMODE_BUTTON_UP;
            mUIHandler.sendMessage(msg);    
    	}

    	@Override
    	public void requestAchievementsAchieved(AchievementsChecker achievementsChecker, int levelNumber){
            Message msg = mUIHandler.obtainMessage();
            msg.what = REQUEST_ACHIEVEMENTS_ACHIEVED;
            // The checker goes in obj because arg1 and arg2 hold only ints; arg1 carries the level
            // number.
            msg.obj = achievementsChecker;
            msg.arg1 = levelNumber;
            mUIHandler.sendMessage(msg);    
    	}

    	@Override
    	public void setAchievementAchieved(int achievement){
            Message msg = mUIHandler.obtainMessage();
            msg.what = SET_ACHIEVEMENT_ACHIEVED;
            msg.arg1 = achievement;
            mUIHandler.sendMessage(msg);    
    		
    	}

    	@Override
    	public void setAchievementValue(int achievement, int value){
            Message msg = mUIHandler.obtainMessage();
            msg.what = SET_ACHIEVEMENT_VALUE;
            msg.arg1 = achievement;
            // arg1 is the achievement id and arg2 its new value.
            msg.arg2 = value;
            mUIHandler.sendMessage(msg);    
    	}

    	public void setPosition(float x, float y) {
    		// Both coordinates live on one shared runnable; calls that arrive before the pending
    		// run executes leave only the last x and y to be applied.
    		mSetPositionRunnable.x = x;
    		mSetPositionRunnable.y = y;
    			
            mMainActivity.postRunnable(mSetPositionRunnable);	    				
    	}

    	class SetPositionRunnable implements Runnable{
    		float x;
    		float y;

    		@Override
    		public void run() {
    			mGame.mGameScreen.setPosition(x, y);	    		
    		}
    	}

    	public void setMotionEventDown(final int index, final boolean down) {
            
            // Unlike the shared runnables, a new anonymous runnable per call captures index and
            // down, so every queued pair is delivered separately.
            mMainActivity.postRunnable(new Runnable() {
    			
    			@Override
    			public void run() {
    				mGame.mGameScreen.setMotionEventDown(index, down);
    			}
    		});
    	}

    	public void setPenDown(boolean down) {
    		mSetPenDownRunnable.penDown = down;
    			
            mMainActivity.postRunnable(mSetPenDownRunnable);	    				
    	}

    	class SetPenDownRunnable implements Runnable{
    		boolean penDown;

    		@Override
    		public void run() {
    			mGame.mGameScreen.setPenDown(penDown);	    		
    		}
    	}

    	public void setPenSupportedModel(boolean isPenSupported) {
    		mSetPenSupportedModelRunnable.penSupported = isPenSupported;
    			
            mMainActivity.postRunnable(mSetPenSupportedModelRunnable);	    				
    	}

    	class SetPenSupportedModelRunnable implements Runnable{
    		boolean penSupported;

    		@Override
    		public void run() {
    			mGame.mGameScreen.setPenSupportedModel(penSupported);	    		
    		}
    	}

    	public void handleBackButton() {
            mMainActivity.postRunnable(mHandleBackButtonRunnable);	    				
    	}

    	class HandleBackButtonRunnable implements Runnable{
    		@Override
    		public void run() {
    			mGame.getScreenManager().handleBackButton();	    		
    		}
    	}
    	
    	public void setAccumulatedPowerupCount(final int powerupIndex, final int count) {
            // A fresh runnable per call, so each powerup index and count pair survives even when
            // several calls are queued.
            mMainActivity.postRunnable(new Runnable() {
    			
    			@Override
    			public void run() {
    				mGame.mGameScreen.mAchievementsChecker.setAccumulatedPowerupCount(powerupIndex, count);
    			}
    		});
    	}


    	/**
    	 * The checker arrives as Object and is cast in run; anything other than an
    	 * AchievementsChecker raises ClassCastException on the posting target, not here.
    	 */
    	public void setAchievementsAchieved(Object achievementsChecker, boolean[] achievementAchieved) {
    		mSetAchievementsAchievedRunnable.achievementsChecker = achievementsChecker;
    		mSetAchievementsAchievedRunnable.achievementAchieved = achievementAchieved;
    			
            mMainActivity.postRunnable(mSetAchievementsAchievedRunnable);	    				
    	}

    	
    	class SetAchievementsAchievedRunnable implements Runnable{
    		Object achievementsChecker;
    		boolean[] achievementAchieved;

    		@Override
    		public void run() {
    	    	((AchievementsChecker) achievementsChecker).achievementsAchievedCallback(achievementAchieved);
    		}
    	}

    	public void setIsPen(boolean isPen) {
    		// Applied directly on the calling thread, not posted; calls made before init or before
    		// the game screen exists are silently dropped.
    		if(mGame != null && mGame.mGameScreen != null) mGame.mGameScreen.setIsPen(isPen);
    	}

	    @Override
	    public void showMoreApps() {
	        Message msg = mUIHandler.obtainMessage();
	        msg.what = SHOW_MORE_APPS;
	        mUIHandler.sendMessage(msg);
	    }
    	
	    @Override
	    public void showLeaderboard(int level) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = SHOW_LEADERBOARD;
            msg.arg1 = level;
            mUIHandler.sendMessage(msg);
	    }

	    @Override
	    public void showAchievements() {
            Message msg = mUIHandler.obtainMessage();
            msg.what = SHOW_ACHIEVEMENTS;
            mUIHandler.sendMessage(msg);
	    }

	    @Override
	    public void submitScore(Double score, int level) {
	        Message msg = mUIHandler.obtainMessage();
	        msg.what = SUBMIT_SCORE;
	        msg.arg1 = level;
	        // The score is a boxed Double and rides in obj, since Message arguments are ints; the
	        // level goes in arg1.
	        msg.obj = score;
	        mUIHandler.sendMessage(msg);
	    }

	    @Override
	    public void shareScore(SharePack shareData) {
	        Message msg = mUIHandler.obtainMessage();
	        msg.what = SHARE_SCORE;
	        // The SharePack object is passed by reference in obj and read later when mUIHandler
	        // runs.
	        msg.obj = shareData;
	        mUIHandler.sendMessage(msg);
	    }

        @Override
        public void rateMe() {
            Message msg = mUIHandler.obtainMessage();
            msg.what = RATE_ME;
            mUIHandler.sendMessage(msg);
        }
        
	    @Override
	    public void sendGAView(String screen) {
	    }

	    @Override
	    public void sendGAEvent(String category, String action, String label) {
	    }

    // Runs the UI-side requests (more apps, rating, sharing) on the thread that created this handler
    final Handler mUIHandler = new Handler() {
        // The checks are separate ifs on msg.what; codes other than SHOW_MORE_APPS,
        // SHOW_ACHIEVEMENTS, RATE_ME and SHARE_SCORE match none of them and have no effect.
        @Override
        public void handleMessage (Message msg){
        	if(msg.what == SHOW_MORE_APPS){
                // Shows the Chartboost more-apps page for the location named "Default".
                Chartboost.showMoreApps("Default");
        	}

        	if(msg.what == SHOW_ACHIEVEMENTS){
                mGame.getLeaderboardsAchievementsManager().showAchievements();
        	}
        	
        	if(msg.what == RATE_ME){
                // The Samsung build opens a store deep link built from this app's package name; if
                // no activity can handle it, a long toast is shown instead of letting the
                // exception escape.
                if(mGame.isSamsungVersion()){
                    Uri uri = Uri.parse("samsungapps://ProductDetail/" + mMainActivity.getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mMainActivity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                         Toast.makeText(mMainActivity, R.string.couldnt_launch_galaxyapps, Toast.LENGTH_LONG).show();
                    }
                }else{
                    // The non-Samsung build delegates the rating prompt to Utils.startRateIt with
                    // the activity as context.
                    Utils.startRateIt(mMainActivity);               	
                }
            	
            }

            if(msg.what == SHARE_SCORE) {
            	// Builds the text as share_msg_1 + points + share_msg_2 + level + share_msg_3, so
            	// points 120 and level 3 give the three localized pieces with 120 and 3 between
            	// them; share_title is passed as the chooser title.
            	SharePack shareData = (SharePack) msg.obj;
                Utils.send(mGame.getLanguagesManager().getString("share_msg_1") + shareData.points + mGame.getLanguagesManager().getString("share_msg_2") + shareData.level + mGame.getLanguagesManager().getString("share_msg_3"), mGame.getLanguagesManager().getString("share_title"), mMainActivity);            	
            }
        }
    };
}
