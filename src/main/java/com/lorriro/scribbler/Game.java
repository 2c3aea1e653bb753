/*
 * Acts as the libGDX application root. create builds the screens, fonts, transitions and the ad
 * and purchase managers, and queues sound and music on the shared AssetManager. It then hands
 * drawing to ScreenManager, starting with the splash screen. Each render frame advances loading,
 * and the first frame on which loading finishes runs init once, which wraps the music, starts the
 * native ad and purchase handlers, records the first launch and applies the notification setting.
 * Platform services come in through setters and must be set before create and init use them. Back
 * keys become screen navigation.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;
import com.lorriro.scribbler.audio.MusicManager;
import com.lorriro.scribbler.audio.MusicWrapper;
import com.lorriro.scribbler.audio.SoundManager;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.crosspromo.CrossPromoManager;
import com.lorriro.scribbler.fonts.FontManager;
import com.lorriro.scribbler.handlers.ActivityRequestHandler;
import com.lorriro.scribbler.handlers.AdmobInterface;
import com.lorriro.scribbler.handlers.ConsentLauncherInterface;
import com.lorriro.scribbler.handlers.FIRCloudMessagingInterface;
import com.lorriro.scribbler.handlers.GoogleAnalyticsInterface;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.handlers.InAppPurchasesInterface;
import com.lorriro.scribbler.handlers.InstallCheckerInterface;
import com.lorriro.scribbler.handlers.InterstitialManagerInterface;
import com.lorriro.scribbler.handlers.RateMeManagerInterface;
import com.lorriro.scribbler.handlers.VideoAdManagerInterface;
import com.lorriro.scribbler.purchases.GamePurchasesManager;
import com.lorriro.scribbler.purchases.PurchasesManager;
import com.lorriro.scribbler.screens.CoinsMenuScreen;
import com.lorriro.scribbler.screens.GadgetsMenuScreen;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.screens.HelpMenuScreen;
import com.lorriro.scribbler.screens.MainMenuScreen;
import com.lorriro.scribbler.screens.ScreenManager;
import com.lorriro.scribbler.screens.SplashScreen;
import com.lorriro.scribbler.screens.transition.FadeInOutTransitionEffect;
import com.lorriro.scribbler.screens.transition.TransitionEffect;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;
import com.lorriro.scribbler.screens.widgets.PushedNewsDialog;
import com.lorriro.scribbler.social.FacebookInterface;
import com.lorriro.scribbler.social.GameCenterInterface;
import com.lorriro.scribbler.social.GoogleGameServicesInterface;
import com.lorriro.scribbler.social.LeaderboardsAchievementsManagerInterface;

import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

/**
 * Registered as the first processor of the multiplexer, so it sees input before any processor that
 * screens add later; only back keys are consumed, and every other event returns false and passes
 * on.
 */
public class Game extends com.badlogic.gdx.Game implements InputProcessor {

    /**
     * Key in the "SETTINGS" preferences that isAdActive reads; a stored true means ads are off.
     */
    public static String adsKey = "adsremoved";
    public static String consentRequiredKey = "consentRequired";

    private SpriteBatch spriteBatch;
    private Random random = new Random();
    private PurchasesManager purchasesManager;
    private boolean samsungVersion = false;

    public SplashScreen mSplashScreen;
    public MainMenuScreen mMainMenuScreen;
    public GadgetsMenuScreen mGadgetsMenuScreen;
    public CoinsMenuScreen mCoinsMenuScreen;
    public HelpMenuScreen mHelpMenuScreen;
    public GameScreen mGameScreen;
    public AssetManager mAssetManager = new AssetManager();

    private MusicWrapper mMusicMenu, mMusicLevel00, mMusicLevel01, mMusicLevel02, mMusicLevel03, mMusicLevel04;

    private SoundWrapper buttonSound;


    private Stack<TransitionableScreen> mScreenStack = new Stack<TransitionableScreen>();

    private FadeInOutTransitionEffect mFadeOutTransitionEffect;
    private FadeInOutTransitionEffect mFadeInTransitionEffect;

    /**
     * Holds the fade-out effect first and the fade-in effect second.
     */
    private ArrayList<TransitionEffect> mFadeInFadeOutEffects = new ArrayList<TransitionEffect>();
    private boolean mTransitionActive = false;
    /**
     * Split evenly between the two fades in create, so 1.0 gives 0.5 for each half.
     */
    private float mTransitionDuration = 1.f;

    private InputMultiplexer mInputMultiplexer;

    /**
     * Set by init so it runs only once, even though render keeps seeing a finished AssetManager on
     * later frames.
     */
    private boolean mInit = false;

    /**
     * In-memory flag set by removeAds; isAdActive reads the stored preference instead.
     */
    public boolean mAdsRemoved = false;

    private boolean exiting = false;

    /**
     * Starts true and is replaced in init by the stored value.
     */
    private boolean firstRun = true;

    private ActivityRequestHandler mActivityRequestHandler;

    private String language;

    private AdsManager adsManager;
    private LeaderboardsAchievementsManagerInterface leaderboardsAchievementsManager;
    private GoogleGameServicesInterface googleGameServices;
    private GameCenterInterface gameCenter;

    private FacebookInterface facebook;
    private VideoAdManagerInterface videoAdManager;
    private AdmobInterface admob;
    private InterstitialManagerInterface interstitialManager;
    private InAppPurchasesInterface inAppPurchases;

    private InstallCheckerInterface installChecker;
    private FIRCloudMessagingInterface firCloudMessaging;

    private CrossPromoManager crossPromoManager;

    private LanguagesManager languagesManager;

    private GoogleAnalyticsInterface googleAnalytics;

    private MusicManager musicManager;
    private SoundManager soundManager;

    private ScreenManager screenManager;

    private FontManager fontManager;

    private boolean paused = false;

    private ConsentLauncherInterface consentLauncher;
    private RateMeManagerInterface rateMeManager;

    public Game(IRequestHandler requestHandler, String language) {
        // Any handler that is not an ActivityRequestHandler throws ClassCastException here.
        mActivityRequestHandler = (ActivityRequestHandler)requestHandler;
        this.language = language;
    }

    @Override
    public void create() {

        adsManager = new AdsManager(this);

        // Uses the interstitial manager before init, so setInterstitialManager must have been
        // called before create; a null manager throws here.
        getInterstitialManager().cacheInterstitial();
        Shop.getInstance().setGame(this);

        spriteBatch = new SpriteBatch();

        languagesManager = new LanguagesManager(language);

        // Takes whatever in-app purchases handler is set at this point.
        purchasesManager = new GamePurchasesManager(getInAppPurchases(), this);

        // Must be registered before any BitmapFontFromAtlas is queued, because the AssetManager
        // has no loader for that type otherwise.
        mAssetManager.setLoader(BitmapFontFromAtlas.class, new BitmapFontFromAtlasLoader(new InternalFileHandleResolver()));

        fontManager = new FontManager(this);
        fontManager.load();

        PushedNewsDialog.maybeDownloadImage();

        mSplashScreen = new SplashScreen(this, (IRequestHandler) mActivityRequestHandler);
        mGameScreen = new GameScreen(this, (IRequestHandler) mActivityRequestHandler);
        mMainMenuScreen = new MainMenuScreen(this, (IRequestHandler) mActivityRequestHandler);
        mGadgetsMenuScreen = new GadgetsMenuScreen(this, (IRequestHandler) mActivityRequestHandler);
        mCoinsMenuScreen = new CoinsMenuScreen(this, (IRequestHandler) mActivityRequestHandler);
        mHelpMenuScreen = new HelpMenuScreen(this);

        mFadeOutTransitionEffect = new FadeInOutTransitionEffect(this, false);
        mFadeInTransitionEffect = new FadeInOutTransitionEffect(this, true);
        mFadeOutTransitionEffect.setDuration(mTransitionDuration * 0.5f);
        mFadeInTransitionEffect.setDuration(mTransitionDuration * 0.5f);

        mFadeInFadeOutEffects.add(mFadeOutTransitionEffect);
        mFadeInFadeOutEffects.add(mFadeInTransitionEffect);

        // Sends the Android back key to keyUp instead of letting the system close the app.
        Gdx.input.setCatchBackKey(true);

        mInputMultiplexer = new InputMultiplexer();
        mInputMultiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(mInputMultiplexer);

        crossPromoManager = new CrossPromoManager(this);
        crossPromoManager.refresh();

        // load sounds
        mAssetManager.load("sounds/button.wav", Sound.class);

        // load music
        mAssetManager.load("music/menu.mp3", Music.class);
        // These are only queued; render finishes loading them over later frames, and init fetches
        // them, so none can be used before init.
        mAssetManager.load("music/level00.mp3", Music.class);
        mAssetManager.load("music/level01.mp3", Music.class);
        mAssetManager.load("music/level02.mp3", Music.class);
        mAssetManager.load("music/level03.mp3", Music.class);
        mAssetManager.load("music/level04.mp3", Music.class);

        soundManager = new SoundManager(this);
        musicManager = new MusicManager();

        screenManager = new ScreenManager(this);
        screenManager.showScreen(mSplashScreen, false);
    }

    public void addInputProcessor(InputProcessor inputProcessor) {
        mInputMultiplexer.addProcessor(inputProcessor);
    }

    public void removeInputProcessor(InputProcessor inputProcessor) {
        mInputMultiplexer.removeProcessor(inputProcessor);
    }

    @Override
    public void render() {

        // Draws the screen set through setScreen, which is null after exit.
        super.render();
        
        // After exit the screen is null, so the frame is cleared to black instead.
        if(exiting) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        // update loads one step and returns true once every queued asset is ready; init runs on
        // the first such frame.
        if(mAssetManager.update()) {
            if(!mInit)
                init();
        }

        screenManager.render();

        soundManager.update();
        musicManager.update();
    }

    private void init() {
        // Set first so a later frame cannot enter init again.
        mInit = true;
        initMusic();

        initNativeHandlers();

        Preferences preferences = Gdx.app.getPreferences("SETTINGS");

        // Defaults to true on a fresh install; the false written below makes later launches read
        // false, so isFirstRun is true only during the first launch.
        firstRun = preferences.getBoolean("firstrun", true);

        if(firstRun) {
            preferences.putBoolean("firstrun", false).flush();
        }

        // buttonSound stays null until this runs, so buttonClicked relies on init having finished.
        buttonSound = new SoundWrapper(mAssetManager.get("sounds/button.wav", Sound.class));

        // Messaging is optional and skipped when not set; notifications default to on, so topics
        // are subscribed unless the user stored false.
        if(getFIRCloudMessaging() != null) {
            Preferences preferencesNotifications = Gdx.app.getPreferences("NOTIFICATIONS");

            if(preferencesNotifications.getBoolean("showNotifications", true)) {
                getFIRCloudMessaging().subscribeTopics();
            }
            else {
                getFIRCloudMessaging().unsubscribeTopics();
            }
        }
    }

    /**
     * Each of these four handlers must be set before loading finishes, since a null one throws
     * here.
     */
    private void initNativeHandlers() {
        getVideoAdManager().init();
        getInterstitialManager().init();
        getAdmob().init();
        getInAppPurchases().init();
    }

    @Override
    public void resume() {
        super.resume();

        paused = false;

        // The ads manager is null until create runs.
        if(getAdsManager() != null) {
            getAdsManager().resumeGame();
        }

        // Before returning, resume keeps calling update until every queued asset is loaded again,
        // which blocks the calling thread for as long as loading takes.
        soundManager.resumedGame();
        musicManager.resumedGame();

        // block until all queued assets are loaded again
        while (!mAssetManager.update()) {
        }
    }

    @Override
    public void dispose() {
        // Fonts and native handlers are released first, then the music wrappers and both audio
        // managers, then the AssetManager that owns the loaded files, then the base class, and the
        // sprite batch last.
        fontManager.dispose();

        getAdmob().dispose();
        getAdsManager().dispose();
        getInAppPurchases().dispose();

        // The wrappers exist only after init, so they are null if loading never finished.
        if(mMusicMenu != null) mMusicMenu.dispose();
        if(mMusicLevel00 != null) mMusicLevel00.dispose();
        if(mMusicLevel01 != null) mMusicLevel01.dispose();
        if(mMusicLevel02 != null) mMusicLevel02.dispose();
        if(mMusicLevel03 != null) mMusicLevel03.dispose();
        if(mMusicLevel04 != null) mMusicLevel04.dispose();

        musicManager.release();
        soundManager.release();

        mAssetManager.dispose();


        super.dispose();

        spriteBatch.dispose();
    }

    public void exit() {
        // Hides the current screen; the exiting flag then makes render clear to black until the
        // app closes.
        setScreen(null);
        exiting = true;
        Gdx.app.exit();
    }

    public void clearBackStack() {
        mScreenStack.clear();
    }

    public void updateCoins() {
        // Screens are compared by identity, and only the one on display is refreshed; the others
        // are not updated here.
        if(getScreenManager().getCurrentScreen() == mMainMenuScreen) {
            mMainMenuScreen.updateCoins();
        }

        if(getScreenManager().getCurrentScreen() == mGadgetsMenuScreen) {
            mGadgetsMenuScreen.updateCoins();
        }

        if(getScreenManager().getCurrentScreen() == mCoinsMenuScreen) {
            mCoinsMenuScreen.updateCoins();
        }

        if(getScreenManager().getCurrentScreen() == mGameScreen) {
            mGameScreen.updateCoins();
        }
    }

    public void updateThemes() {
        // Only the game screen reacts, and only while it is on display.
        if(getScreenManager().getCurrentScreen() == mGameScreen) {
            mGameScreen.updateThemes();
        }
    }

    public float getTransitionDuration() {
        return mTransitionDuration;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Both the Android back key and desktop backspace go to the screen manager and are
        // consumed, so later processors do not see them.
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSPACE) {
            screenManager.handleBackButton();
            return true;
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch is handled like a release.
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void buttonClicked(String buttonName) {
        buttonClicked(buttonName, true);
    }

    /**
     * Passing false plays no click sound.
     */
    public void buttonClicked(String buttonName, boolean playClickSound) {
        if(playClickSound) {
            getSoundManager().playSound(buttonSound);
        }
    }

    /**
     * Starts at 0, so the first call measures from the nanoTime origin rather than from a real
     * earlier mark.
     */
    private long mLastTimeStamp;
    public void debugPrintElapsedTime(String debugMessage) {
        long nowTimeStamp = TimeUtils.nanoTime();

        // Nanoseconds are divided by 1,000,000 to give milliseconds: 2,500,000 ns logs 2.5.
        Gdx.app.log("Debug", "Elapsed Time (ms) - " + debugMessage + ": ," + ((nowTimeStamp - mLastTimeStamp) / 1000000.f));

        mLastTimeStamp = nowTimeStamp;
    }

    /**
     * Fetches the six tracks queued in create; each wrapper fades out over 0.25.
     */
    private void initMusic() {
        mMusicMenu = new MusicWrapper();
        mMusicMenu.setMusic(mAssetManager.get("music/menu.mp3", Music.class));
        mMusicMenu.setFadeOutDuration(0.25f);

        mMusicLevel00 = new MusicWrapper();
        mMusicLevel00.setMusic(mAssetManager.get("music/level00.mp3", Music.class));
        mMusicLevel00.setFadeOutDuration(0.25f);

        mMusicLevel01 = new MusicWrapper();
        mMusicLevel01.setMusic(mAssetManager.get("music/level01.mp3", Music.class));
        mMusicLevel01.setFadeOutDuration(0.25f);

        mMusicLevel02 = new MusicWrapper();
        mMusicLevel02.setMusic(mAssetManager.get("music/level02.mp3", Music.class));
        mMusicLevel02.setFadeOutDuration(0.25f);

        mMusicLevel03 = new MusicWrapper();
        mMusicLevel03.setMusic(mAssetManager.get("music/level03.mp3", Music.class));
        mMusicLevel03.setFadeOutDuration(0.25f);

        mMusicLevel04 = new MusicWrapper();
        mMusicLevel04.setMusic(mAssetManager.get("music/level04.mp3", Music.class));
        mMusicLevel04.setFadeOutDuration(0.25f);
    }

    /**
     * Indices accepted by getMusic and playMusic.
     */
    public static final int MUSIC_MENU = 0;
    public static final int MUSIC_LEVEL00 = 1;
    public static final int MUSIC_LEVEL01 = 2;
    public static final int MUSIC_LEVEL02 = 3;
    public static final int MUSIC_LEVEL03 = 4;
    public static final int MUSIC_LEVEL04 = 5;

    public void playMusic(int index) {
        musicManager.playLoopMusic(getMusic(index));
    }

    /**
     * An index outside 0 to 5 matches no case and returns null, which playMusic passes on to
     * playLoopMusic.
     */
    public MusicWrapper getMusic(int index) {
        MusicWrapper music = null;

        switch (index) {
            case MUSIC_MENU: music = mMusicMenu; break;
            case MUSIC_LEVEL00: music = mMusicLevel00; break;
            case MUSIC_LEVEL01: music = mMusicLevel01; break;
            case MUSIC_LEVEL02: music = mMusicLevel02; break;
            case MUSIC_LEVEL03: music = mMusicLevel03; break;
            case MUSIC_LEVEL04: music = mMusicLevel04; break;
        }

        return music;
    }

    public void removeAds() {
        // Updates the in-memory flag, hides the banner and tells the game screen; the stored
        // adsKey that isAdActive reads is not written here.
        mAdsRemoved = true;

        getAdmob().hide();

        if(mGameScreen != null) mGameScreen.removeAds();
    }

    public void setLeaderboardsAchievementsManager(LeaderboardsAchievementsManagerInterface leaderboardsAchievementsManager) {
        this.leaderboardsAchievementsManager = leaderboardsAchievementsManager;
    }

    public LeaderboardsAchievementsManagerInterface getLeaderboardsAchievementsManager() {
        return leaderboardsAchievementsManager;
    }

    public void setGoogleGameServices(GoogleGameServicesInterface googleGameServices) {
        this.googleGameServices = googleGameServices;
    }

    public GoogleGameServicesInterface getGoogleGameServices() {
        return googleGameServices;
    }

    public void setGameCenter(GameCenterInterface gameCenter) {
        this.gameCenter = gameCenter;
    }

    public GameCenterInterface getGameCenter() {
        return gameCenter;
    }

    public void setGoogleAnalytics(GoogleAnalyticsInterface googleAnalytics) {
        this.googleAnalytics = googleAnalytics;
    }

    public GoogleAnalyticsInterface getGoogleAnalytics() {
        return googleAnalytics;
    }

    public void setFacebook(FacebookInterface facebook) {
        this.facebook = facebook;
    }

    public FacebookInterface getFacebook() {
        return facebook;
    }

    public void setVideoAdManager(VideoAdManagerInterface videoAdManager) {
        this.videoAdManager = videoAdManager;
    }

    public VideoAdManagerInterface getVideoAdManager() {
        return videoAdManager;
    }

    public void setAdmob(AdmobInterface admob) {
        this.admob = admob;
    }

    public AdmobInterface getAdmob() {
        return admob;
    }

    public void setInterstitialManager(InterstitialManagerInterface interstitialManager) {
        this.interstitialManager = interstitialManager;
    }

    public InterstitialManagerInterface getInterstitialManager() {
        return interstitialManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public PurchasesManager getPurchasesManager() {
        return purchasesManager;
    }

    public void setInAppPurchases(InAppPurchasesInterface inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public InAppPurchasesInterface getInAppPurchases() {
        return inAppPurchases;
    }

    public void setFIRCloudMessaging(FIRCloudMessagingInterface firCloudMessaging) {
        this.firCloudMessaging = firCloudMessaging;
    }

    public FIRCloudMessagingInterface getFIRCloudMessaging() {
        return firCloudMessaging;
    }

    public int getBannerHeight() {
        // Returns 0 when ads are off, so layouts leave no room for a banner.
        if(isAdActive()) {
            return getAdmob().getBannerHeight();
        }

        return 0;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isAdActive() {
        // Reads the stored setting on every call rather than caching it, so it is true unless
        // adsKey holds true.
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");

        return !prefs.getBoolean(Game.adsKey, false);
    }

    @Override
    public void pause() {
        // The managers may not exist yet if pause arrives before create has made them.
        if(soundManager != null) {
            soundManager.pausedGame();
        }

        if(musicManager != null) {
            musicManager.pausedGame();
        }

        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSamsungVersion(boolean samsungVersion) {
        this.samsungVersion = samsungVersion;
    }

    public boolean isSamsungVersion() {
        return this.samsungVersion;
    }

    public void setGotSamsungGift() {
        // The flag is flushed at once so it persists across launches; isGotSamsungGift reads it
        // with a default of false.
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        prefs.putBoolean("gotSamsungGift", true);
        prefs.flush();
    }

    public boolean isGotSamsungGift() {
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        return prefs.getBoolean("gotSamsungGift", false);
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    public SpriteBatch getSpriteBatch() {
        return spriteBatch;
    }

    public LanguagesManager getLanguagesManager() {
        return languagesManager;
    }

    public ActivityRequestHandler getActivityRequestHandler() {
        return mActivityRequestHandler;
    }

    public void setInstallChecker(InstallCheckerInterface installChecker) {
        this.installChecker = installChecker;
    }

    public InstallCheckerInterface getInstallChecker() {
        return this.installChecker;
    }

    public CrossPromoManager getCrossPromoManager() {
        return crossPromoManager;
    }

    public Random getRandom() {
        return random;
    }

    public void unloadAsset(String asset) {
        // Only loaded assets are unloaded; an asset still queued and not finished is left alone.
        if(getAssetManager().isLoaded(asset)) {
            getAssetManager().unload(asset);
        }
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public void setConsentLauncher(ConsentLauncherInterface consentLauncher) {
        this.consentLauncher = consentLauncher;
    }

    public ConsentLauncherInterface getConsentLauncher() {
        return consentLauncher;
    }

    public void setRateMeManager(RateMeManagerInterface rateMeManager) {
        this.rateMeManager = rateMeManager;
    }

    public RateMeManagerInterface getRateMeManager() {
        return rateMeManager;
    }

    public String getModeName(int mode) {
        // A mode outside the three known constants returns the empty string.
        String modeName = "";

        switch (mode) {
            case GameScreen.MODE_EASY: modeName = "easy"; break;
            case GameScreen.MODE_NORMAL: modeName = "normal"; break;
            case GameScreen.MODE_HARD: modeName = "hard"; break;
        }

        return modeName;
    }
}
