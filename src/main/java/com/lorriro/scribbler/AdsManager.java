/*
 * Decides when ads appear, using the time since startup, the time since the last ad and a call
 * counter. It then chooses between the rewarded-video dialog on the game screen and an
 * interstitial. Video and premium counters and daily impressions are read from the "ADS"
 * preferences in the constructor and written back only by dispose. resumeGame resets the session
 * count after five idle minutes and the day count after 24 hours.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;
import com.lorriro.scribbler.screens.GameScreen;

public class AdsManager {

	private Game game;
	
	private boolean optedIn = false;
	
	private final int VIDEO_AD_INTERVAL = 3;

	
	private int countSinceLastVideo = 0;
	
	private int INITIAL_PREMIUM_AD_INTERVAL = 0;
	private int PREMIUM_AD_INTERVAL_INCREMENT = 3;
	private int PREMIUM_AD_INTERVAL = 2;
	private int countSinceLastPremium = 0;
	private int premiumShowCount = 0;
	
	private GameScreen gameScreen;
	
	private long startupTime = 0; 	
	private long lastTime = 0;
	
	private final int firstAfterSeconds = 60;
	private final int secondsBetween = 60;
	private final int maxImpressionsPerSession = 9999;
	private final int maxImpressionsPerDay = 9999;
	/**
	 * Number of showAd calls that lets an ad through even before the time gates pass.
	 */
	private final int frequency = 3;
	private int counter = 0;
	private int sessionImpressionsCount = 0;
	private int dayImpressionsCount = 0;
	private long lastDayImpressionReset;
	private boolean noAdAtFirstRun = true;
	

	
	public AdsManager(Game game) {
		this.game = game;
		
		Preferences pref = Gdx.app.getPreferences("ADS");
		// The default equals the interval, so on a fresh install the first video request raises it
		// to 4 and qualifies for video.
		countSinceLastVideo = pref.getInteger("countSinceLastVideo", VIDEO_AD_INTERVAL);
		
		countSinceLastPremium = pref.getInteger("countSinceLastPremium", 0);
		PREMIUM_AD_INTERVAL = pref.getInteger("premiumAdInterval", INITIAL_PREMIUM_AD_INTERVAL);
		premiumShowCount = pref.getInteger("premiumShowCount",0);

		lastDayImpressionReset = pref.getLong("lastDayImpressionReset", TimeUtils.millis());
		dayImpressionsCount = pref.getInteger("dayImpressionsCount", 0);
		
		startupTime = TimeUtils.millis();
	}
	
	
	
	private long getSecondsSinceStartup() {
		return (TimeUtils.millis() - startupTime) / 1000; 
	}
	
	private long getSecondsSinceLast() {
		return (TimeUtils.millis() - lastTime) / 1000;
	}
	
	private long getSecondsSinceLastDayImpressionReset() {
		return (TimeUtils.millis() - lastDayImpressionReset) / 1000;
	}
	
	/**
	 * Resets the call counter and stamps lastTime. In this class only the video-dialog path calls
	 * it, so interstitial paths leave counter and lastTime unchanged.
	 */
	public void showedAd() {
		
		lastTime = TimeUtils.millis();

		sessionImpressionsCount++;
		dayImpressionsCount++;
		counter = 0;
		
	}

	
	public void showAd(boolean video,boolean premium) {
		if(game.isAdActive()==true) {
			counter++;
		
			// Each clause passes on time (over 60 s) or on counter reaching 3. At 20 s after
			// startup, the third call passes both clauses. With lastTime still 0, the second
			// clause passes on time.
			if (  (getSecondsSinceStartup()>secondsBetween || counter>=frequency) && (getSecondsSinceLast()>secondsBetween || counter>=frequency) ) {	
				if(video==true) {
					countSinceLastVideo++;
					// When video is due but unavailable, an interstitial is tried instead, and
					// countSinceLastVideo keeps growing.
					if(countSinceLastVideo >= VIDEO_AD_INTERVAL) {
						if(game.getVideoAdManager().isAvailable()) {
							if (gameScreen!=null) {
								gameScreen.showAdsDialog();
								showedAd();
							}
						} else {
							game.getInterstitialManager().maybeShowInterstitial(null);
						}
					} else {
						// Show interstitial instead
						game.getInterstitialManager().maybeShowInterstitial(null);
					}
				} else {
					if(premium==true) {
						countSinceLastPremium++;
						game.getInterstitialManager().maybeShowInterstitial(null);
					} else {
						game.getInterstitialManager().maybeShowInterstitial(null);
					}
				}
			}
		}
	}
	
	public void setGameScreen(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
	}
	
	
	
	/**
	 * countSinceLastVideo resets only if showVideo reports success; otherwise an interstitial is
	 * tried.
	 */
	public void continueWithAds() {
		if(game.getVideoAdManager().showVideo()) {
			countSinceLastVideo = 0;
		} else {
			game.getInterstitialManager().maybeShowInterstitial(null);
		}
	}
	
	public void dispose() {
		Preferences pref = Gdx.app.getPreferences("ADS");
		pref.putInteger("countSinceLastVideo", countSinceLastVideo);
		pref.putInteger("countSinceLastPremium", countSinceLastPremium);
		pref.putInteger("premiumAdInterval", PREMIUM_AD_INTERVAL);
		pref.putInteger("premiumShowCount", premiumShowCount);
		pref.putLong("lastDayImpressionReset", lastDayImpressionReset);
		pref.putInteger("dayImpressionsCount", dayImpressionsCount);
		pref.flush();
	}
	
	public void resumeGame() {
		Gdx.app.log("Debug", "AdsManager resumeGame");
		// A session counts as new when lastTime is unset or more than 300 s old. The day check
		// runs only inside that branch.
		if(lastTime ==0 || getSecondsSinceLast() > 300) {
			// New session started
			sessionImpressionsCount = 0;
			
			if(getSecondsSinceLastDayImpressionReset() > 60 * 60 * 24) {
				// New day started
				dayImpressionsCount = 0;
				lastDayImpressionReset = TimeUtils.millis();
			}
		}
		
		// Stamping now makes the next resume measure idle time from this point.
		lastTime = TimeUtils.millis();
	}
}
