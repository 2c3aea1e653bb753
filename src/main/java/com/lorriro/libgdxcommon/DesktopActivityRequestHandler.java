/*
 * Implements twelve platform-service interfaces in one class, so a single object can be passed
 * wherever any of them is expected. Its queries answer as though no feature were present.
 * Availability, visibility, install and sign-in checks return false, and banner and screen heights
 * return 0. The device id is an empty string, and player and friend lookups return null.
 */
package com.lorriro.libgdxcommon;

import com.lorriro.scribbler.AchievementsChecker;
import com.lorriro.scribbler.SharePack;
import com.lorriro.scribbler.handlers.ActivityRequestHandler;
import com.lorriro.scribbler.handlers.AdmobInterface;
import com.lorriro.scribbler.handlers.ConsentLauncherInterface;
import com.lorriro.scribbler.handlers.GoogleAnalyticsInterface;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.handlers.InAppPurchasesInterface;
import com.lorriro.scribbler.handlers.InstallCheckerInterface;
import com.lorriro.scribbler.handlers.InterstitialManagerInterface;
import com.lorriro.scribbler.handlers.VideoAdManagerInterface;
import com.lorriro.scribbler.handlers.VideoAdRewardCallback;
import com.lorriro.scribbler.purchases.PurchasesManager;
import com.lorriro.scribbler.social.FacebookInterface;
import com.lorriro.scribbler.social.GoogleGameServicesInterface;
import com.lorriro.scribbler.social.ImageDownloadFinishedListener;
import com.lorriro.scribbler.social.LeaderboardsAchievementsManagerInterface;
import com.lorriro.scribbler.social.PlayingEntity;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Desktop implementation: every request does nothing, and savePNG writes nothing to out.
 * It is the desktop's stand-in for the platform services: no ads, a store that answers unpaid
 * (nothing is bought), no sign-in, nothing installed.
 */
public class DesktopActivityRequestHandler implements
		ActivityRequestHandler, IRequestHandler, AdmobInterface, InAppPurchasesInterface,
		InterstitialManagerInterface, VideoAdManagerInterface, InstallCheckerInterface,
		GoogleAnalyticsInterface, ConsentLauncherInterface, LeaderboardsAchievementsManagerInterface,
		GoogleGameServicesInterface, FacebookInterface {

	/**
	 * No activity is started, whatever the id.
	 */
	@Override
	public void startActivity(int activityID) {
	}

	@Override
	public void showMoreApps() {
	}

	@Override
	public void sendGAEvent(String category, String action, String label) {
	}

	@Override
	public void sendGAView(String view) {
	}

	@Override
	public void savePNG(int[] pixels, int width, int height, OutputStream out) {
	}

	// IRequestHandler

	@Override
	public void initialize() {
	}

	/**
	 * Achievement progress is not recorded anywhere.
	 */
	@Override
	public void setAchievementAchieved(int achievement) {
	}

	@Override
	public void setAchievementValue(int achievement, int value) {
	}

	/**
	 * The checker passed in is never called back, so code waiting on it gets no answer.
	 */
	@Override
	public void requestAchievementsAchieved(AchievementsChecker support, int achievement) {
	}

	@Override
	public void showAchievements() {
	}

	/**
	 * The score is dropped without being read, so a null score is accepted.
	 */
	@Override
	public void submitScore(Double score, int scoreBoard) {
	}

	@Override
	public void showLeaderboard(int scoreBoard) {
	}

	@Override
	public void rateMe() {
	}

	@Override
	public void shareScore(SharePack pack) {
	}

	/**
	 * The sound id is ignored; nothing plays, stops or loops.
	 */
	@Override
	public void playSound(int id) {
	}

	@Override
	public void stopSound(int id) {
	}

	@Override
	public void playLoopSound(int id) {
	}

	@Override
	public void setSlowModeButtonUp() {
	}

	@Override
	public void restoreIAPs() {
	}

	// banner, interstitial and video ads: none

	@Override
	public void init() {
	}

	/**
	 * show and hide change no state, so isShowing and isVisible stay false after show.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isAdAvailable() {
		return false;
	}

	@Override
	public boolean isShowing() {
		return false;
	}

	/**
	 * Returns 0 both here and for the scaled height, since no banner exists.
	 */
	@Override
	public int getBannerHeight() {
		return 0;
	}

	@Override
	public int getScaledBannerHeight() {
		return 0;
	}

	@Override
	public void setPosY(int y) {
	}

	/**
	 * Returns 0, not the real window height.
	 */
	@Override
	public float getScreenHeight() {
		return 0;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void maybeShowInterstitial(String trigger) {
	}

	/**
	 * Returns false, so the back press is not reported as handled here.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void cacheInterstitial() {
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	/**
	 * No video plays, and false reports that.
	 */
	@Override
	public boolean showVideo() {
		return false;
	}

	/**
	 * The reward callback is never invoked, so no reward is granted along this path.
	 */
	@Override
	public boolean showV4VC(VideoAdRewardCallback callBack) {
		return false;
	}

	// store: nothing is bought

	@Override
	public void restore() {
	}

	@Override
	public void buy(String key) {
	}

	/**
	 * The manager is not kept, so no purchase result ever reaches it.
	 */
	@Override
	public void initPurchaseManager(PurchasesManager pm) {
	}

	@Override
	public boolean isUnlockedThroughScribbleRacer() {
		return false;
	}

	// install checker: nothing is installed

	@Override
	public boolean isInstalled(String packageName) {
		return false;
	}

	/**
	 * Nothing is launched, and false reports that.
	 */
	@Override
	public boolean startPackage(String packageName) {
		return false;
	}

	/**
	 * Returns an empty string rather than null.
	 */
	@Override
	public String getDeviceId() {
		return "";
	}

	// analytics, consent

	@Override
	public void sendEvent(String event) {
	}

	/**
	 * The event and its values are discarded.
	 */
	@Override
	public void sendEvent(String event, HashMap<String, String> values) {
	}

	@Override
	public void reportNewScreen(String screenName) {
	}

	@Override
	public void launchConsentDialog() {
	}

	// leaderboards, achievements, game services: not signed in

	@Override
	public void setAchievementValue(String gsId, int score, int maxScore, String gcId) {
	}

	@Override
	public void submitScore(String gsId, long count, String gcId) {
	}

	@Override
	public void unlockAchievement(String gsId, String gcId) {
	}

	@Override
	public void showLeaderboard(String gsId) {
	}

	/**
	 * Returns null, not a placeholder player, so callers must check before use.
	 */
	@Override
	public PlayingEntity getPlayer() {
		return null;
	}

	/**
	 * Returns null rather than an empty list; the same holds for the sorted variant.
	 */
	@Override
	public List<PlayingEntity> getPlayingFriends() {
		return null;
	}

	@Override
	public List<PlayingEntity> getSortedPlayingFriends(String leaderboardId, int collection) {
		return null;
	}

	@Override
	public boolean isSignedIn() {
		return false;
	}

	@Override
	public void onStart() {
	}

	/**
	 * The listener is never called, so no texture download ever completes.
	 */
	@Override
	public void asyncDownloadTexture(String imageUri, ImageDownloadFinishedListener listener) {
	}

	@Override
	public void connectOnResume() {
	}

	@Override
	public void connectOnStart() {
	}

	/**
	 * The flag is not stored; connectOnStart and connectOnResume stay no-ops.
	 */
	@Override
	public void setConnectOnStart(boolean connect) {
	}

	@Override
	public void setAchievementValue(String achievementId, int score, String gcId) {
	}

	@Override
	public void showAchievements(boolean viewAllAchievements) {
	}

	@Override
	public void showLeaderboard(String leaderboardId, boolean tabForTimeSpan) {
	}

	// sharing

	@Override
	public void showFacebookFanpage() {
	}

	/**
	 * The caption and description are discarded; nothing is posted.
	 */
	@Override
	public void share(String caption, String description) {
	}

}
