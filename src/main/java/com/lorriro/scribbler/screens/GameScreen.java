/*
 * Runs the main drawing game. Three off-screen canvases, each holding a track picture, scroll
 * downward and are recycled to the top. The touch position draws a line into whichever canvas lies
 * under it, and that point is tested against the theme and a per-track mask pixmap to detect
 * leaving the track. load queues the atlases, fonts and sounds; init, called once they are loaded,
 * builds the skin, theme, powerups, canvases and UI in a fixed order. render then drives each
 * frame: update does fixed-step scrolling, scoring, recycling and collisions, and the canvases,
 * sprites, scene2d stage and letterbox border are composited. Powerups, a gift and popup texts
 * live in arrays indexed by slot, and a run ends in gameOver, which either offers a save-me dialog
 * or settles score, coins, gadgets and leaderboards.
 */
package com.lorriro.scribbler.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer.FrameBufferBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.lorriro.scribbler.AchievementsChecker;
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Configuration;
import com.lorriro.scribbler.Game;
import org.apache.commons.lang3.mutable.MutableFloat;
import com.lorriro.scribbler.Offroad;
import com.lorriro.scribbler.ScoreString;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.StarProtection;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;
import com.lorriro.scribbler.screens.widgets.AlertWidget;
import com.lorriro.scribbler.screens.widgets.DifficultyWidget;
import com.lorriro.scribbler.screens.widgets.ExitDialog;
import com.lorriro.scribbler.screens.widgets.GadgetsButton;
import com.lorriro.scribbler.screens.widgets.GameOverWidget;
import com.lorriro.scribbler.screens.widgets.GiftDialog;
import com.lorriro.scribbler.screens.widgets.MoreGamesDialog;
import com.lorriro.scribbler.screens.widgets.NewLevelAlertWidget;
import com.lorriro.scribbler.screens.widgets.PushedNewsDialog;
import com.lorriro.scribbler.screens.widgets.RateMe;
import com.lorriro.scribbler.screens.widgets.SamsungGiftAlertWidget;
import com.lorriro.scribbler.screens.widgets.SaveMeDialog;
import com.lorriro.scribbler.screens.widgets.ShareChooserDialog;
import com.lorriro.scribbler.screens.widgets.SuperCircleJumpCoinsDialog;
import com.lorriro.scribbler.screens.widgets.ThemeChooser;
import com.lorriro.scribbler.social.PlayingEntity;
import com.lorriro.scribbler.themes.Theme;

/**
 * Is both the screen and its own InputProcessor: show registers it beside the stage, and the touch
 * callbacks only record mPosX, mPosY and mLastTouchAction, which the game loop turns into actions
 * every frame.
 */
public class GameScreen extends TransitionableScreen implements InputProcessor {

	/**
	 * Number of stacked canvases. Each is a full-height frame buffer; update shifts all of them
	 * down together and, once one is completely below the screen (offset at or below -mHeight),
	 * moves it up by CANVAS_COUNT * mHeight so it sits above the other two with a fresh track.
	 */
	public final static int CANVAS_COUNT = 3;

	/**
	 * Per-canvas distance scrolled during the last update, handed to the theme each frame. All
	 * three get canvas 0's value, except that a canvas recycled in that frame is set to 0.
	 */
	private float[] mDeltaY = new float[CANVAS_COUNT];

	/**
	 * Set by onResume so that the next render call clears every canvas, draws the resume area and
	 * lets the theme re-initialize, before any other drawing of that frame.
	 */
	private boolean prepareForResume = false;

	/**
	 * Gadget ids in shop slots 0 and 1, copied by equipGadgets; isGadgetEquiped checks these and
	 * the gift gadget.
	 */
	private int[] mEquipedGadgets = new int[2];

	private Stage mStage;

	private SaveMeDialog mSaveMeDialog;

	/**
	 * Values used as gadget ids: isPowerupEnabled passes ANANAS and MAGNET to isGadgetEquiped to
	 * decide whether powerup slots 10–11 and 14 may appear.
	 */
	public final static int EMPTY = -1;
	public final static int ANANAS = 0;
	public final static int MAGNET = 1;

	/**
	 * Save-me round counter. init charges mSaveMeCounter * Shop.SAVEME_COSTS coins, so at counter
	 * 2 the price is doubled, and gameOver only offers the save-me dialog while the counter is at
	 * most MAX_SAVEME.
	 */
	public int mSaveMeCounter = 1;

	/**
	 * When true at init, the screen skips reset and continues the end of the interrupted run
	 * instead: buttons are hidden, powerups repositioned, then save-me or game over follows. init
	 * clears it again.
	 */
	public boolean mGetCoins = false;

	/**
	 * Per powerup slot: whether the magnet has captured it and how fast it is being pulled. A
	 * captured slot stores screen coordinates instead of canvas-relative ones; see manageMagnet.
	 */
	private boolean[] mPowerupMagnetized = new boolean[15];
	private float[] mPowerupMagnetizedSpeed = new float[15];
	/**
	 * Seconds of magnet left. Set to MAGNET_ACTIVE_TIME on pickup and counted down in fixed steps
	 * by manageMagnet; any value above 0 means the magnet is active.
	 */
	private float mMagnetActiveTime = 0;
	private boolean mPlayedMagnetEndSound = false;
	private final float MAGNET_ACTIVE_TIME = 8f;
	/**
	 * The switch-off sound plays once when the remaining time drops below this, i.e. two seconds
	 * after pickup with an 8 s magnet; mPlayedMagnetEndSound keeps it from repeating.
	 */
	private final float MAGNET_PLAY_DEACTIVE_SOUND = 6f;
	private final float MAGNET_FADE_IN_TIME = 0.2f;
	private final float MAGNET_FADE_OUT_TIME = 0.2f;
	/**
	 * Capture radius in design units, multiplied by mScaleFactor before comparing with pixel
	 * distances; MAGNET_ACCELERATION is added to a captured item's pull speed on every fixed step.
	 */
	public final float MAGNET_RADIUS = 250;
	public final float MAGNET_ACCELERATION = 0.01f;
	/**
	 * Angular speed (radians per second of magnet time) and relative size swing of the pulsing
	 * field sprites in drawMagnetField; with amplitude 0.1 the outer ring scales between 0.9 and
	 * 1.0 of its base size.
	 */
	private final float MAGNETFIELD_FREQUENCE = 3f;
	private final float MAGNETFIELD_AMPLITUDE = 0.1f;

	private Offroad mOffroad = new Offroad();

	/**
	 * Scratch vector shared by updateCoins and manageMagnet so they allocate nothing per call;
	 * neither relies on a value left in it by an earlier call.
	 */
	private Vector2 tempVec = new Vector2();

	/**
	 * Last touch event kind written by the touch callbacks; handleStartResume reads it every frame
	 * to decide start, pen-down and pause-on-release.
	 */
	private int mLastTouchAction = 0;
	private final int ACTION_UP = 0;
	private final int ACTION_DOWN = 1;
	private final int ACTION_MOVED = 2;

	/**
	 * Width of the border sprite's inner shadow that is allowed to overlap the play area;
	 * drawBorder shifts each border sprite so that only this strip reaches inside.
	 */
	private final int BORDER_SHADOW_WIDTH = 26;

	/**
	 * Milliseconds spent scrolling. update adds the time since lastTime; start and the resume path
	 * reset lastTime so paused time is not counted, and only a fresh start clears playTime.
	 */
	private long playTime = 0;
	private long lastTime;

	/**
	 * Registers itself with the ads manager at construction; everything else is built later by
	 * load and init.
	 */
	public GameScreen(Game game, IRequestHandler requestHandler) {
		super(game);
		mGame = game;
		mRequestHandler = requestHandler;
		mGame.getAdsManager().setGameScreen(this);
	}

	/**
	 * Design resolution. Layout constants are in these units and are converted with mScaleFactor
	 * and mScaleFactorY to the fitted pixel size.
	 */
	public final static int VIRTUAL_WIDTH = 801;
	public final static int VIRTUAL_HEIGHT = 1424;
	
	/**
	 * Difficulty modes; setDifficultyMode maps them to starting speed and acceleration and stores
	 * the choice in preferences.
	 */
	public final static int MODE_EASY = 0;
	public final static int MODE_NORMAL = 1;
	public final static int MODE_HARD = 2;


	/**
	 * Camera spanning the whole window in design units, used only by drawBorder; resize rebuilds
	 * it together with mBorderCamWidth and mBorderCamHeight.
	 */
	private OrthographicCamera mBorderCamera;

	int mBorderCamWidth;
	int mBorderCamHeight;

	/**
	 * Set to 2 by startLevelMusic and lowered by dt in every update; render keeps drawing the
	 * stage while it is above -2, i.e. for about four seconds after a start.
	 */
	private float mStartDelay = 0;

	private boolean mPlayedReadySound = false;
	private boolean mPlayedSetSound = false;
	private boolean mPlayedGoSound = false;

	/**
	 * True when the window is relatively wider than the design aspect, so the fitted area has bars
	 * to its left and right; drawBorder then tiles the border down both sides instead of along top
	 * and bottom.
	 */
	private boolean horizontalBorders = false;

	/**
	 * Theme preselected by showThemeChooser when the new-level badge shows a nonzero count.
	 */
	private String newThemeId = "04";

	/**
	 * Lifecycle pause maps straight to onPause, which does nothing while the save-me dialog is
	 * open.
	 */
	@Override
	public void pause() {
		onPause();
	}

	/**
	 * Posts the game-services reconnect to run at the start of the next frame, then resumes the
	 * game state immediately.
	 */
	@Override
	public void resume() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mGame.getGoogleGameServices().connectOnResume();
			}
		});
		onResume();
	}

	/**
	 * Queues, without waiting, every asset init will fetch. The theme atlas name comes from the
	 * stored themeId preference, and mThemeId read here also selects the mask files in initCanvas
	 * and the name from getName. mThemeToSetOnShow must already be set via setTheme, because its
	 * own assets are queued at the end.
	 */
	@Override
	public void load(Game game) {
		super.load(game);

		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		mThemeId = prefs.getString("themeId");

		game.getAssetManager().load("packtrack" + mThemeId + ".atlas",
				TextureAtlas.class);
		game.getAssetManager().load("pack.atlas", TextureAtlas.class);
		game.getAssetManager().load("packfiltered.atlas", TextureAtlas.class);
		game.getAssetManager().load("cabinsketch.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch20.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch20white.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch32.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch55.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch64.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch80.fnt",
				BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch96.fnt",
				BitmapFontFromAtlas.class);

		game.getAssetManager()
				.load("sounds/achievement.wav", Sound.class);
		game.getAssetManager().load("sounds/button.wav", Sound.class);
		game.getAssetManager().load("sounds/coin.wav", Sound.class);
		game.getAssetManager().load("sounds/hitwall.wav", Sound.class);
		game.getAssetManager().load("sounds/gameover.mp3", Sound.class);
		game.getAssetManager().load("sounds/go.wav", Sound.class);
		game.getAssetManager().load("sounds/highscore.mp3", Sound.class);
		game.getAssetManager().load("sounds/magnet.wav", Sound.class);
		game.getAssetManager().load("sounds/magnetoff.wav", Sound.class);
		game.getAssetManager().load("sounds/missedstar.mp3", Sound.class);
		game.getAssetManager().load("sounds/offroad.mp3", Sound.class);
		game.getAssetManager().load("sounds/readyset.wav", Sound.class);
		game.getAssetManager().load("sounds/select.wav", Sound.class);
		game.getAssetManager().load("sounds/star.mp3", Sound.class);
		game.getAssetManager().load("sounds/gift.wav", Sound.class);
		game.getAssetManager().load("sounds/error.wav", Sound.class);

		mThemeToSetOnShow.load(game.getAssetManager());

	}

	/**
	 * Undoes load and initCanvas. The theme atlas is released through themeIdToUnload, which init
	 * set to the id that was actually loaded; mInitializationFinished is cleared first so render
	 * returns early instead of using released assets.
	 */
	@Override
	public void unload() {
		super.unload();
		mInitializationFinished = false;

		game.getAssetManager().unload("pack.atlas");
		game.getAssetManager().unload("packfiltered.atlas");
		game.getAssetManager().unload("cabinsketch.fnt");
		game.getAssetManager().unload("cabinsketch20.fnt");
		game.getAssetManager().unload("cabinsketch20white.fnt");
		game.getAssetManager().unload("cabinsketch32.fnt");
		game.getAssetManager().unload("cabinsketch55.fnt");
		game.getAssetManager().unload("cabinsketch64.fnt");
		game.getAssetManager().unload("cabinsketch80.fnt");
		game.getAssetManager().unload("cabinsketch96.fnt");

		game.getAssetManager().unload("sounds/achievement.wav");
		game.getAssetManager().unload("sounds/button.wav");
		game.getAssetManager().unload("sounds/coin.wav");
		game.getAssetManager().unload("sounds/hitwall.wav");
		game.getAssetManager().unload("sounds/gameover.mp3");
		game.getAssetManager().unload("sounds/go.wav");
		game.getAssetManager().unload("sounds/highscore.mp3");
		game.getAssetManager().unload("sounds/magnet.wav");
		game.getAssetManager().unload("sounds/magnetoff.wav");
		game.getAssetManager().unload("sounds/missedstar.mp3");
		game.getAssetManager().unload("sounds/offroad.mp3");
		game.getAssetManager().unload("sounds/readyset.wav");
		game.getAssetManager().unload("sounds/select.wav");
		game.getAssetManager().unload("sounds/star.mp3");
		game.getAssetManager().unload("sounds/gift.wav");
		game.getAssetManager().unload("sounds/error.wav");

		mTheme.dispose();
		mTheme.unload();

		if (themeIdToUnload != null) {
			game.getAssetManager()
					.unload("packtrack" + themeIdToUnload + ".atlas");
		}

		// Pixmaps and frame buffers are not owned by the asset manager, so they are disposed here
		// by hand.
		for (int i = 0; i < mBitmapBGMask.length; i++) {
			mBitmapBGMask[i].dispose();
		}
		mBitmapStartMask.dispose();
		for (int i = 0; i < CANVAS_COUNT; i++) {
			mTrackFrameBuffer[i].dispose();
		}

		mAchievementsChecker.dispose();

		// Walks backwards and returns each live particle effect to its pool before the list is
		// cleared.
		for (int i = mEffects.size - 1; i >= 0; i--) {
			PooledEffect effect = mEffects.get(i);
			effect.free();
		}
		mEffects.clear();
	}

	/**
	 * Builds the screen once its assets are loaded. The order matters: the skin must exist before
	 * initTheme adds the theme regions; the theme atlas before initPowerups and mTheme.init;
	 * initCanvas computes cameraHeight, which setCameraHeight and initUI need; initUI creates the
	 * dialogs that reset and the mGetCoins path use. mInitializationFinished stays false until the
	 * end so render draws nothing meanwhile.
	 */
	@Override
	public void init() {
		super.init();

		Shop.getInstance().setAssetManager(game.getAssetManager());

		// The atlas loaded under the current id must be unloaded later, and the pending theme
		// becomes the active one.
		themeIdToUnload = mThemeId;
		mTheme = mThemeToSetOnShow;

		// The stage survives between inits; clearing it drops the actors of the previous init
		// before new ones are added.
		if (mStage == null)
			mStage = new Stage();
		mStage.clear();
		
		mStage.setViewport(new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT));

		// Runs the resize math now so mWidth, mHeight and the scale factors are known before
		// anything is sized; those values are only recomputed on the first resize after setTheme.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		mInitializationFinished = false;
		initSkin();
		initTheme();
		initMutableFloatPool();
		initPowerups();
		mTheme.init(this, mTextureAtlasTheme, mStage, mSkin, mWidth, mHeight,
				mScaleFactor);
		initCanvas();
		mTheme.setCameraHeight(cameraHeight);
		initUI();
		initAchievementsChecker();
		giftDialog = new GiftDialog(mStage, mSkin, game.getAssetManager(),
				mGame);
		pushedNewsDialog = new PushedNewsDialog(game, mStage, mSkin);
		initTrackLines();
		mInitializationFinished = true;

		// With mGetCoins set, an ended run is continued instead of starting a new one: the next
		// save-me is offered only if coins >= mSaveMeCounter * SAVEME_COSTS, otherwise the ending
		// is handed to gameOver.
		if (mGetCoins) {
			mGetCoins = false;
			forceHideButtons();
			for (int i = 0; i < CANVAS_COUNT; i++) {
				translatePowerups(i);
			}
			if (Shop.getInstance().getCoins() >= mSaveMeCounter * Shop.SAVEME_COSTS) {
				mSaveMeDialog.saveMe(true);
			} else {
				gameOver(true, "gameScreen init getCoins");
			}

		} else {
			reset();
			mTheme.showHint();
		}

		// Notice shown by noAdColonyAvailable; it starts hidden and is faded in and out by
		// actions.
		LabelStyle noAdColonyAvibableLabelStyle = new LabelStyle();
		noAdColonyAvibableLabelStyle.font = (BitmapFont) game.getAssetManager().get(
				"cabinsketch.fnt");
		noAdColonyAvibableLabelStyle.fontColor = new Color(0, 0, 0, 1);
		noAdColonyAvibableLabelStyle.background = mSkin
				.getDrawable("framered");
		noAdColonyAvailable = new Label(
				game.getLanguagesManager().getString("No videos available.\nTry again later!"),
				noAdColonyAvibableLabelStyle);
		noAdColonyAvailable.setWrap(true);
		noAdColonyAvailable.setAlignment(Align.center);
		noAdColonyAvailableTable = new Table();
		noAdColonyAvailableTable.add(noAdColonyAvailable).fillX().bottom()
				.expandX().expandY().pad(50).padBottom(200);
		noAdColonyAvailableTable.setFillParent(true);
		noAdColonyAvailableTable.setVisible(false);
		mStage.addActor(noAdColonyAvailableTable);

		initSoundEffects();
		
		// The coins dialog is offered only after the whole UI, including the stage actors added
		// above, exists.
		superCircleJumpCoinsDialog.maybeShow();
	}

	/**
	 * Wrappers around sounds fetched in initSoundEffects; they are only playable after init has
	 * run.
	 */
	private SoundWrapper magnetOffSound;
	private SoundWrapper missedStarSound;
	private SoundWrapper selectSound;
	private SoundWrapper starSound;
	private SoundWrapper errorSound;
	private SoundWrapper buttonSound;
	private SoundWrapper coinSound;
	private SoundWrapper magnetSound;
	private SoundWrapper giftSound;

	/**
	 * Sets the colour and GL line width for the pen lines: 5 design pixels scaled, but never below
	 * 1, e.g. 2.5 at mScaleFactor 0.5. Also allocates the per-canvas segment endpoints read by
	 * drawLinesOnTracks.
	 */
	private void initTrackLines() {
		GL20 gl = Gdx.graphics.getGL20();
		mShapeRenderer.setColor(mTheme.getLineColor());
		
		gl.glLineWidth(Math.max(1, 5f * mScaleFactor));
		mShapeRenderer.end();

		for (int i = 0; i < CANVAS_COUNT; i++) {
			mDrawLineFrom[i] = new Vector2();
			mDrawLineTo[i] = new Vector2();
		}

	}

	/**
	 * AssetManager.get throws for assets that have not finished loading, so this only works after
	 * load has completed.
	 */
	private void initSoundEffects() {
		magnetOffSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/magnetoff.wav", Sound.class));
		missedStarSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/missedstar.mp3", Sound.class));
		starSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/star.mp3", Sound.class));
		errorSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/error.wav", Sound.class));
		buttonSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/button.wav", Sound.class));
		coinSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/coin.wav", Sound.class));
		magnetSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/magnet.wav", Sound.class));
		selectSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/select.wav", Sound.class));
		giftSound = new SoundWrapper(game.getAssetManager().get(
				"sounds/gift.wav", Sound.class));
	}

	/**
	 * A new skin per init holding the regions of both UI atlases; initTheme later adds the theme
	 * atlas to the same skin.
	 */
	private void initSkin() {
		mSkin = new Skin();
		// atlas for ui icons
		mTextureAtlas = game.getAssetManager().get("pack.atlas",
				TextureAtlas.class);
		mTextureAtlasFiltered = game.getAssetManager().get("packfiltered.atlas",
				TextureAtlas.class);
		mSkin.addRegions(mTextureAtlas);
		mSkin.addRegions(mTextureAtlasFiltered);
	}

	private void initTheme() {
		mTextureAtlasTheme = game.getAssetManager().get(
				"packtrack" + mThemeId + ".atlas", TextureAtlas.class);
		mSkin.addRegions(mTextureAtlasTheme);
	}

	/**
	 * One particle pool per effect kind, indexed by powerup slot / 2 (stars 0–1 use pool 0, coins
	 * 12–13 pool 6, the magnet 14 pool 7). Live effects stay in mEffects until complete.
	 */
	ParticleEffectPool[] mEffectPool = new ParticleEffectPool[8];
	Array<PooledEffect> mEffects = new Array<PooledEffect>();
	private Theme mTheme;
	private Theme mThemeToSetOnShow;

	/**
	 * Applies stored sound, music and difficulty settings to the buttons and speeds, then
	 * refreshes equipped gadgets and the coin displays. Called from showFromTransition, after
	 * initUI has created the buttons.
	 */
	private void loadSettings() {
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		mSoundEnabled = prefs.getBoolean("soundenabled", true);
		mMusicEnabled = prefs.getBoolean("musicenabled", true);
		mSoundButton.setChecked(mSoundEnabled);
		mMusicButton.setChecked(mMusicEnabled);
		setDifficultyMode(prefs.getInteger("difficultymode", MODE_NORMAL));

		equipGadgets();
		updateCoins();
	}

	
	/**
	 * Validating the table relayouts it and would snap the gadget button back to its cell; saving
	 * and restoring its position keeps it where an enter or leave animation put it.
	 */
	public void updateCoins() {
		// keep the gadget button position across the relayout
		tempVec.set(mGadgetsButton.getX(), mGadgetsButton.getY());
		mGadgetsButton.updateCoins();
		mSaveMeDialog.updateCoins();
		rightSideButtonsTable.validate();
		mGadgetsButton.setPosition(tempVec.x, tempVec.y);
	}

	/**
	 * Recyclable floats for the popup texts. A slot counts as free while its value is
	 * Float.MAX_VALUE; getMutableFloatFromPool claims it by setting 0 and drawParticles frees it
	 * by setting MAX_VALUE again.
	 */
	private final int MUTABLE_FLOAT_POOL_SIZE = 30;
	private Array<MutableFloat> mMutableFloatPool = new Array<MutableFloat>();

	private void initMutableFloatPool() {
		for (int i = 0; i < MUTABLE_FLOAT_POOL_SIZE; i++) {
			MutableFloat poolFloat = new MutableFloat();
			poolFloat.setValue(Float.MAX_VALUE);
			mMutableFloatPool.add(poolFloat);
		}
	}

	private void initAchievementsChecker() {
		mAchievementsChecker.init(mRequestHandler, mTextureAtlas,
				game.getAssetManager(), mGame, this);
	}

	private ShareChooserDialog shareChooserDialog;

	/**
	 * Sets up HUD fonts, sprites and widgets. The points, coins and powerup texts share the
	 * cabinsketch.fnt instance, so its scale is set to mScaleFactor only around each measurement
	 * or draw and put back to 1 afterwards.
	 */
	private void initUI() {
		mPointsText = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");
		mPointsText.getData().setScale(mScaleFactor);
		mCoinsText = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");
		mCoinsSprite = mTextureAtlas.createSprite("ui_coin");
		mCoinsSprite.setOrigin(0, 0);
		mCoinsSprite.setScale(mScaleFactor);
		// Measuring "0" gives the height of one score line, so the coin icon is placed right under
		// the score at the top right, below cameraHeight by 20 scaled units plus that height.
		pointsBounds.setText(mPointsText, "0");
		mCoinsSprite.setPosition(
				mWidth - mCoinsSprite.getWidth() * mScaleFactor
						- 10 * mScaleFactor, cameraHeight - 20 * mScaleFactor
						- pointsBounds.height - mCoinsSprite.getHeight()
						* mScaleFactor);
		// Measures the widest expected score so the star icon is positioned below the score rows;
		// drawUI re-measures the real score every frame.
		pointsBounds.setText(mPointsText, "9999999999");

		mMultiplierText = (BitmapFont) game.getAssetManager().get("cabinsketch20.fnt");
		mMultiplierText.getData().setScale(mScaleFactor);

		mStarMultiplierSprite = mTextureAtlas.createSprite("ui_star");
		mStarMultiplierSprite.setOrigin(0, 0);
		mStarMultiplierSprite.setScale(mScaleFactor);
		// The star sprite is placed in bottom-origin coordinates, after which mUIStarY is turned
		// into its distance from the top, e.g. cameraHeight 1424 and y 1300 give 124; drawUI and
		// translatePowerups convert it back.
		mUIStarX = mWidth - 10 * mScaleFactor
				- mStarMultiplierSprite.getWidth() * mScaleFactor;
		mUIStarY = cameraHeight - 2 * pointsBounds.height - 30 * mScaleFactor
				- mStarMultiplierSprite.getHeight() * mScaleFactor;
		mUIStarWidth = (int) (mStarMultiplierSprite.getWidth() * mScaleFactor);
		mUIStarHeight = (int) (mStarMultiplierSprite.getHeight() * mScaleFactor);
		mStarMultiplierSprite.setPosition(mUIStarX, mUIStarY);
		mUIStarY = cameraHeight - mUIStarY;

		// Rings drawn around the pen while the magnet runs; their base scale is twice mScaleFactor
		// and drawMagnetField overrides it every frame.
		mMagnetFieldSprite = mTextureAtlasTheme.createSprite("magnetfield");
		mMagnetFieldSprite.setScale(mScaleFactor * 2);
		mMagnetField2Sprite = mTextureAtlasTheme.createSprite("magnetfield2");
		mMagnetField2Sprite.setScale(mScaleFactor * 2);

		mPointsText.getData().setScale(1);
		mMultiplierText.getData().setScale(1);

		// Widgets are created after the fonts; computeAnimationPositions runs only once both
		// button tables and the theme's UI exist, because it reads their laid-out positions.
		mDifficultyWidget = new DifficultyWidget(mStage, mSkin,
				game.getAssetManager(), this, mMode, mGame);
		mSaveMeDialog = new SaveMeDialog(mStage, mSkin,
				game.getAssetManager(), this, mGame, mRequestHandler);
		addRightSideButtons();
		addLeftSideButtons();
		mGameOverWidget = new GameOverWidget(mStage, mSkin,
				game.getAssetManager(), this, mGame);
		if(game.isSamsungVersion()) {
			mSamsungGiftAlert = new SamsungGiftAlertWidget(mSkin, mGame, this);
			mStage.addActor(mSamsungGiftAlert);
			updateSamsungGiftAlert();
		}
		mTheme.initUI(mStage, mSkin);
		computeAnimationPositions();
		initButtonFunctionality();
		mThemeChooser = new ThemeChooser(mSkin, game.getAssetManager(), mGame,
				mRequestHandler, this);
		mStage.addActor(mThemeChooser);

		exitDialog = new ExitDialog(mStage, mSkin, game.getAssetManager(),
				mRequestHandler, mGame);

		moreGamesDialog = new MoreGamesDialog(mStage, mSkin, game.getAssetManager(), mGame);
		
		superCircleJumpCoinsDialog = new SuperCircleJumpCoinsDialog(mStage, mSkin, game.getAssetManager(), mGame);

		shareChooserDialog = new ShareChooserDialog(mStage, mSkin, game.getAssetManager(), mGame);

		mGame.setRateMeManager(new RateMe(mStage, mSkin, game.getAssetManager(), mRequestHandler, mGame));
	}

	/**
	 * Builds the right column: gadgets, leaderboard and achievements buttons in tilted containers
	 * and, only while ads are active, a remove-ads button pushed to the bottom. Bottom padding
	 * equals the scaled banner height so that button stays above the banner.
	 */
	private void addRightSideButtons() {
		Table nativeAdPlaceholderTable = new Table();

		rightSideButtonsTable = new Table();
		rightSideButtonsTable.setFillParent(true);
		rightSideButtonsTable.align(Align.right | Align.top);
		rightSideButtonsTable.padBottom(mGame.getAdmob().getScaledBannerHeight());

		mStage.addActor(rightSideButtonsTable);
		mGadgetsButton = new GadgetsButton(game, mSkin,
				game.getAssetManager(), true);
		Table gadgetsButtonContainer = new Table();
		gadgetsButtonContainer.add(mGadgetsButton);
		// Transform must be enabled for the container's rotation to apply; the origin at the
		// button's centre makes it tilt in place.
		gadgetsButtonContainer.setTransform(true);
		gadgetsButtonContainer.setOrigin(mGadgetsButton.getWidth() * 0.5f,
				mGadgetsButton.getHeight() * 0.5f);
		gadgetsButtonContainer.setRotation(-20);
		rightSideButtonsTable.add(gadgetsButtonContainer).top().right();
		rightSideButtonsTable.row();
		ImageButtonStyle leaderboardButtonStyle = new ImageButtonStyle();
		leaderboardButtonStyle.up = mSkin.getDrawable("frameblue");
		leaderboardButtonStyle.down = mSkin.getDrawable("framegreen");
		leaderboardButtonStyle.over = mSkin.getDrawable("framegreen");
		leaderboardButtonStyle.imageUp = mSkin.getDrawable("leaderboard");
		mLeaderboardButton = new ImageButton(leaderboardButtonStyle);
		Table leaderboardButtonContainer = new Table();
		leaderboardButtonContainer.add(mLeaderboardButton);
		leaderboardButtonContainer.setTransform(true);
		leaderboardButtonContainer.setOrigin(mLeaderboardButton.getWidth()
				* 0.5f, mLeaderboardButton.getHeight() * 0.5f);
		leaderboardButtonContainer.setRotation(15);
		rightSideButtonsTable.add(leaderboardButtonContainer).top().space(30)
				.padRight(10).right();

		rightSideButtonsTable.row();

		ImageButtonStyle achievementsButtonStyle = new ImageButtonStyle();
		achievementsButtonStyle.up = mSkin.getDrawable("frameblue");
		achievementsButtonStyle.down = mSkin.getDrawable("framegreen");
		achievementsButtonStyle.over = mSkin.getDrawable("framegreen");
		achievementsButtonStyle.imageUp = mSkin.getDrawable("achievements");
		mAchievementsButton = new ImageButton(achievementsButtonStyle);
		Table achievementsButtonContainer = new Table();
		achievementsButtonContainer.add(mAchievementsButton);
		achievementsButtonContainer.setTransform(true);
		achievementsButtonContainer.setOrigin(
				mAchievementsButton.getWidth() * 0.5f,
				mAchievementsButton.getHeight() * 0.5f);
		achievementsButtonContainer.setRotation(-5);
		rightSideButtonsTable.add(achievementsButtonContainer).top().right();

		if (mGame.isAdActive()) {

			TextButtonStyle removeAdsStyle = new TextButtonStyle();
			removeAdsStyle.up = mSkin.getDrawable("frameblue");
			removeAdsStyle.down = mSkin.getDrawable("framegreen");
			removeAdsStyle.over = mSkin.getDrawable("framegreen");
			removeAdsStyle.font = (BitmapFont) game.getAssetManager().get(
					"cabinsketch.fnt");
			removeAdsStyle.fontColor = new Color(0, 0, 0, 1);
			mRemoveAdsButton = new TextButton(
					game.getLanguagesManager().getString("removeads"),
					removeAdsStyle);
			Table removeAdsButtonContainer = new Table();
			removeAdsButtonContainer.add(mRemoveAdsButton);
			rightSideButtonsTable.row();
			rightSideButtonsTable.add(removeAdsButtonContainer).expandY()
					.bottom().right();
		}

	}

	/**
	 * Builds the left column: levels and more-games buttons at the top, music and sound toggles at
	 * the bottom, with the alert badges added as separate stage actors that render repositions
	 * every frame.
	 */
	public void addLeftSideButtons() {

		Table nativeAdPlaceholderTable = new Table();
		leftSideButtonsTable = new Table();
		leftSideButtonsTable.setFillParent(true);
		leftSideButtonsTable.align(Align.left);
		leftSideButtonsTable.padTop(10);
		leftSideButtonsTable.padBottom(mGame.getAdmob().getScaledBannerHeight());

		mStage.addActor(leftSideButtonsTable);
		ImageButtonStyle levelsButtonStyle = new ImageButtonStyle();
		levelsButtonStyle.up = mSkin.getDrawable("frameblue");
		levelsButtonStyle.down = mSkin.getDrawable("framegreen");
		levelsButtonStyle.over = mSkin.getDrawable("framegreen");
		levelsButtonStyle.imageUp = mSkin.getDrawable("switch_level");
		mLevelsButton = new ImageButton(levelsButtonStyle);

		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");

		Label label = new Label(game.getLanguagesManager().getString("levels"),
				labelStyle);
		label.setColor(0, 0, 0, 1);

		// An empty cell after the button image, then a new row, places the localized label beneath
		// the image.
		mLevelsButton.add(new Table());
		mLevelsButton.row();
		mLevelsButton.add(label).padLeft(10).padRight(10);

		mNewFreeLevelAlert = new NewLevelAlertWidget(mSkin, mGame, this);
		mStage.addActor(mNewFreeLevelAlert);
		updateNewFreeLevelAlert();
		
		Table levelsButtonContainer = new Table();
		levelsButtonContainer.add(mLevelsButton);
		levelsButtonContainer.setTransform(true);
		levelsButtonContainer.setOrigin(mLevelsButton.getWidth() * 0.5f,
				mLevelsButton.getHeight() * 0.5f);
		levelsButtonContainer.setRotation(15);
		leftSideButtonsTable.add(levelsButtonContainer).top().left()
				.padLeft(10).padRight(10).colspan(2);

		leftSideButtonsTable.row();

		// The instance initializer of an anonymous style subclass fills the drawables in place.
		mMoreGamesButton = new ImageButton(
				new ImageButtonStyle() {
					{
						up = mSkin.getDrawable("frameblue");
						down = mSkin.getDrawable("framegreen");
						over = mSkin.getDrawable("framegreen");
						imageUp = mSkin.getDrawable("star");
					}
				});
		mMoreGamesAlert = new AlertWidget(mSkin, mGame);
		mStage.addActor(mMoreGamesAlert);

		updateMoreGamesAlert();

		Table moreGamesButtonContainer = new Table();
		moreGamesButtonContainer.add(mMoreGamesButton);
		moreGamesButtonContainer.setTransform(true);
		moreGamesButtonContainer.setOrigin(mMoreGamesButton.getWidth() * 0.5f,
				mMoreGamesButton.getHeight() * 0.5f);
		moreGamesButtonContainer.setRotation(-10);
		leftSideButtonsTable
				.add(moreGamesButtonContainer)
				.space(30)
				.expandY()
				.top()
				.left()
				.padLeft(10)
				.padRight(10)
				.colspan(2);

		leftSideButtonsTable.row();

		// Toggle buttons: the unchecked image shows the muted state and the checked image the
		// enabled one; loadSettings sets the checked state from preferences.
		ImageButtonStyle musicButtonStyle = new ImageButtonStyle();
		musicButtonStyle.up = mSkin.getDrawable("frameblue");
		musicButtonStyle.down = mSkin.getDrawable("framegreen");
		musicButtonStyle.over = mSkin.getDrawable("framegreen");
		musicButtonStyle.imageUp = mSkin.getDrawable("nomusic");
		musicButtonStyle.imageChecked = mSkin.getDrawable("music");

		mMusicButton = new ImageButton(musicButtonStyle);

		leftSideButtonsTable.add(mMusicButton).expandY().bottom().left()
				.padRight(10);

		ImageButtonStyle soundButtonStyle = new ImageButtonStyle();
		soundButtonStyle.up = mSkin.getDrawable("frameblue");
		soundButtonStyle.down = mSkin.getDrawable("framegreen");
		soundButtonStyle.over = mSkin.getDrawable("framegreen");
		soundButtonStyle.imageUp = mSkin.getDrawable("nosound");
		soundButtonStyle.imageChecked = mSkin.getDrawable("sound");
		mSoundButton = new ImageButton(soundButtonStyle);

		leftSideButtonsTable.add(mSoundButton).expandY().bottom().left();
	}

	/**
	 * Sets the badge count to 0 and refreshes its localized text.
	 */
	private void updateNewFreeLevelAlert() {
		Gdx.app.getPreferences("SETTINGS");
		mNewFreeLevelAlert.setCount(0);
		mNewFreeLevelAlert.setText(game.getLanguagesManager().getString("newFreeLevel"));
	}

	/**
	 * Writes the settings preferences to storage, then refreshes the badge.
	 */
	private void setSeenNewFreeLevel() {
		Gdx.app.getPreferences("SETTINGS").flush();
		updateNewFreeLevelAlert();
	}

	/**
	 * One pending item until the gift has been received, then 0.
	 */
	private void updateSamsungGiftAlert() {
		mSamsungGiftAlert.setCount(game.isGotSamsungGift() ? 0 : 1);
	}

	private Button mMoreGamesButton;
	private AlertWidget mMoreGamesAlert;
	private NewLevelAlertWidget mNewFreeLevelAlert;
	private SamsungGiftAlertWidget mSamsungGiftAlert;
	private GadgetsButton mGadgetsButton;
	private ImageButton mLeaderboardButton;
	private ImageButton mAchievementsButton;
	private Button mSoundButton;
	private Button mMusicButton;
	private Table leftSideButtonsTable;
	private Table rightSideButtonsTable;
	private DifficultyWidget mDifficultyWidget;
	private GameOverWidget mGameOverWidget;

	private Button mLevelsButton;
	private TextButton mRemoveAdsButton;
	private ThemeChooser mThemeChooser;
	private ExitDialog exitDialog;
	private MoreGamesDialog moreGamesDialog;
	private SuperCircleJumpCoinsDialog superCircleJumpCoinsDialog;
	private GiftDialog giftDialog;
	private PushedNewsDialog pushedNewsDialog;

	/**
	 * Inside positions are where layout put each button; outside positions are off-screen targets.
	 * Both are relative to each button's parent container and are filled by
	 * computeAnimationPositions.
	 */
	Vector2 mLevelsButtonInsidePosition = new Vector2();
	Vector2 mLevelsButtonOutsidePosition = new Vector2();
	Vector2 mMoreGamesButtonInsidePosition = new Vector2();
	Vector2 mMoreGamesButtonOutsidePosition = new Vector2();
	Vector2 mGadgetsButtonInsidePosition = new Vector2();
	Vector2 mGadgetsButtonOutsidePosition = new Vector2();
	Vector2 mLeaderboardButtonInsidePosition = new Vector2();
	Vector2 mLeaderboardButtonOutsidePosition = new Vector2();
	Vector2 mAchievementsButtonInsidePosition = new Vector2();
	Vector2 mAchievementsButtonOutsidePosition = new Vector2();
	Vector2 mSoundButtonInsidePosition = new Vector2();
	Vector2 mSoundButtonOutsidePosition = new Vector2();
	Vector2 mMusicButtonInsidePosition = new Vector2();
	Vector2 mMusicButtonOutsidePosition = new Vector2();
	Vector2 mRemoveAdsButtonInsidePosition = new Vector2();
	Vector2 mRemoveAdsButtonOutsidePosition = new Vector2();

	/**
	 * mButtonsVisible keeps showButtons and hideButtons from restarting animations already heading
	 * the same way; mGameOverSequenceVisible makes gameOver settle a run only once until reset.
	 */
	private boolean mButtonsVisible = false;
	private boolean mGameOverSequenceVisible = false;
	private boolean mInitializationFinished = false;

	/**
	 * Indexed by gadget id (0–5); usedGadget marks one as spent during this run and consumeGadgets
	 * removes only those from the shop.
	 */
	private boolean[] mGadgetUsed = new boolean[6];

	/**
	 * Default start-area offset in design units; reset replaces it with the theme's values and
	 * findAreaToResume with a computed spot.
	 */
	private final float STARTAREAOFFSETX = 277;
	private final float STARTAREAOFFSETY = 962;
	private float mStartAreaOffsetX = STARTAREAOFFSETX;
	private float mStartAreaOffsetY = STARTAREAOFFSETY;

	/**
	 * Ramp state: while mInStartResumePhase is set, update raises the speed from
	 * mStartAccelerationSpeedFactor toward mStartResumeTargetSpeedFactor by
	 * mStartResumeAcceleration instead of the normal acceleration.
	 */
	private boolean mInStartResumePhase = false;
	private float mStartResumeAcceleration;
	private float mStartResumeTargetSpeedFactor;

	/**
	 * validate forces layout so the getX/getY values read next are the real cell positions.
	 */
	private void computeAnimationPositions() {
		leftSideButtonsTable.validate();
		rightSideButtonsTable.validate();
		computeDesiredWidgetInsidePositions();
		computeDesiredWidgetOutsidePositions();
	}

	private void computeDesiredWidgetInsidePositions() {
		if (mRemoveAdsButton != null)
			mRemoveAdsButtonInsidePosition.set(mRemoveAdsButton.getX(),
					mRemoveAdsButton.getY());
		mLevelsButtonInsidePosition.set(mLevelsButton.getX(),
				mLevelsButton.getY());
		mMoreGamesButtonInsidePosition.set(mMoreGamesButton.getX(),
				mMoreGamesButton.getY());
		mGadgetsButtonInsidePosition
				.set(mGadgetsButton.getX(), mGadgetsButton.getY());
		mLeaderboardButtonInsidePosition.set(mLeaderboardButton.getX(),
				mLeaderboardButton.getY());
		mAchievementsButtonInsidePosition.set(mAchievementsButton.getX(),
				mAchievementsButton.getY());
		mSoundButtonInsidePosition.set(mSoundButton.getX(), mSoundButton.getY());
		mMusicButtonInsidePosition.set(mMusicButton.getX(), mMusicButton.getY());
	}

	/**
	 * Left-hand buttons go past the left edge by their width plus a margin. Right-hand ones move
	 * to their container's x plus width plus 80, e.g. a container at 650 and a width of 150 give
	 * 880, beyond the 801-wide design area.
	 */
	private void computeDesiredWidgetOutsidePositions() {
		if (mRemoveAdsButton != null)
			mRemoveAdsButtonOutsidePosition.set(mRemoveAdsButton.getX()
					+ mRemoveAdsButton.getWidth() + 20,
					mRemoveAdsButton.getY());
		mLevelsButtonOutsidePosition.set(-mLevelsButton.getWidth()
				- 220, mLevelsButton.getY());
		mMoreGamesButtonOutsidePosition.set(-mMoreGamesButton.getWidth() - 80,
				mMoreGamesButton.getY());
		mGadgetsButtonOutsidePosition.set(mGadgetsButton.getParent().getX() + mGadgetsButton.getWidth() + 80,
				mGadgetsButton.getY());
		mLeaderboardButtonOutsidePosition.set(mLeaderboardButton.getParent().getX() + mLeaderboardButton.getWidth() + 80,
				mLeaderboardButton.getY());
		mAchievementsButtonOutsidePosition.set(mAchievementsButton.getParent().getX() + mAchievementsButton.getWidth() + 80,
				mAchievementsButton.getY());
		mSoundButtonOutsidePosition.set(-mSoundButton.getWidth() - 20,
				mSoundButton.getY());
		mMusicButtonOutsidePosition.set(-mMusicButton.getWidth() - 20,
				mMusicButton.getY());
	}

	/**
	 * Slides the buttons in with staggered delays of 0 to 0.2 s, then lets the theme show its own.
	 */
	public void showButtons() {

		if (!mButtonsVisible) {
			mButtonsVisible = true;
			
			addActorEnterAnimation(mLevelsButton, mLevelsButtonInsidePosition,
					0f);
			addActorEnterAnimation(mMoreGamesButton,
					mMoreGamesButtonInsidePosition, 0f);
			addActorEnterAnimation(mGadgetsButton, mGadgetsButtonInsidePosition,
					0f);
			addActorEnterAnimation(mLeaderboardButton,
					mLeaderboardButtonInsidePosition, 0.05f);
			addActorEnterAnimation(mAchievementsButton,
					mAchievementsButtonInsidePosition, 0.1f);
			addActorEnterAnimation(mRemoveAdsButton,
					mRemoveAdsButtonInsidePosition, 0.15f);
			addActorEnterAnimation(mSoundButton, mSoundButtonInsidePosition,
					0.15f);
			addActorEnterAnimation(mMusicButton, mMusicButtonInsidePosition,
					0.2f);
			mTheme.showButtons();
		}
	}

	/**
	 * Mirror of showButtons with a different stagger; null buttons, such as a removed remove-ads
	 * button, are skipped by the animation helpers.
	 */
	public void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;
			addActorLeaveAnimation(mLevelsButton,
					mLevelsButtonOutsidePosition, 0.05f);
			addActorLeaveAnimation(mMoreGamesButton,
					mMoreGamesButtonOutsidePosition, 0.1f);
			addActorLeaveAnimation(mGadgetsButton,
					mGadgetsButtonOutsidePosition, 0.2f);
			addActorLeaveAnimation(mLeaderboardButton,
					mLeaderboardButtonOutsidePosition, 0.15f);
			addActorLeaveAnimation(mAchievementsButton,
					mAchievementsButtonOutsidePosition, 0.05f);
			addActorLeaveAnimation(mRemoveAdsButton,
					mRemoveAdsButtonOutsidePosition, 0f);
			addActorLeaveAnimation(mSoundButton,
					mSoundButtonOutsidePosition, 0.05f);
			addActorLeaveAnimation(mMusicButton,
					mMusicButtonOutsidePosition, 0f);
			mTheme.hideButtons();
		}
	}

	/**
	 * Moves every button off-screen at once, without animation, and does not change
	 * mButtonsVisible.
	 */
	private void forceHideButtons() {

		forceHideActor(mLevelsButton, mLevelsButtonOutsidePosition);
		forceHideActor(mMoreGamesButton, mMoreGamesButtonOutsidePosition);
		forceHideActor(mGadgetsButton, mGadgetsButtonOutsidePosition);
		forceHideActor(mLeaderboardButton, mLeaderboardButtonOutsidePosition);
		forceHideActor(mAchievementsButton,
				mAchievementsButtonOutsidePosition);
		forceHideActor(mRemoveAdsButton, mRemoveAdsButtonOutsidePosition);
		forceHideActor(mSoundButton, mSoundButtonOutsidePosition);
		forceHideActor(mMusicButton, mMusicButtonOutsidePosition);
		mDifficultyWidget.setOutside();
		mTheme.forceHideButtons();		
	}

	/**
	 * clearActions stops a running leave animation before the enter move starts; circleOut makes
	 * the 0.25 s slide decelerate into place. A null actor is ignored.
	 */
	private void addActorEnterAnimation(Actor actor, Vector2 insidePosition,
			float delay) {
		if (actor != null) {
			actor.clearActions();
			actor.addAction(Actions.sequence(Actions.delay(delay), Actions
					.moveTo(insidePosition.x, insidePosition.y, 0.25f,
							Interpolation.circleOut)));
		}
	}

	/**
	 * Same as the enter animation but with circleIn, so the button accelerates out.
	 */
	private void addActorLeaveAnimation(Actor actor, Vector2 outsidePosition,
			float delay) {
		if (actor != null) {
			actor.clearActions();
			actor.addAction(Actions.sequence(Actions.delay(delay), Actions
					.moveTo(outsidePosition.x, outsidePosition.y, 0.25f,
							Interpolation.circleIn)));
		}
	}

	private void forceHideActor(Actor actor, Vector2 outsidePosition) {
		if (actor != null) {
			actor.setPosition(outsidePosition.x, outsidePosition.y);
		}
	}

	/**
	 * Freezes a running game unless the save-me dialog is active. The resume ramp will restart
	 * from three times the resolution speed factor and aim for the larger of the stored target and
	 * the current speed, so play returns to the speed reached before. Pen segment flags are
	 * cleared so the first touch after resuming starts a new line instead of joining the old
	 * point.
	 */
	public void onPause() {
		if (!mSaveMeDialog.isActive()) {
			mPaused = true;
			mResume = false;
			mOnStartPosition = false;
			mStartAccelerationSpeedFactor = mSpeedResolutionFactor * 3;

			mStartResumeTargetSpeedFactor = Math.max(mStartResumeTargetSpeedFactor, mSpeedFactor);

			mMotionEventDown[0] = false;
			mMotionEventDown[1] = false;
			mMotionEventDown[2] = false;

			stop();
		}
	}

	/**
	 * Only a started, unfinished run enters the resume state: the speed ramp is prepared, a resume
	 * spot on the track is chosen and the canvases are redrawn on the next render.
	 */
	public void onResume() {
		if (!mSaveMeDialog.isActive()) {
			mPaused = false;
			mResume = true;
			if (mStarted && !getGameOver()) {
				mInStartResumePhase = true;
				calcStartResumeAcceleration();
				findAreaToResume();
				prepareForResume = true;
			}
		}
	}

	/**
	 * One hit mask per track picture plus the start-area mask. mMaskScale converts design units to
	 * start-mask pixels, e.g. 100 units past the start offset is pixel 9.75; dividing by it gives
	 * the mask's size in design units.
	 */
	Pixmap[] mBitmapBGMask;
	Pixmap mBitmapStartMask;
	private float mMaskScale = 0.0975f;
	/**
	 * Delay set by setWaitToResumeTime; handleStartResume counts it down and ignores resume
	 * touches until it reaches 0.
	 */
	private float mWaitToResumeTime = 0;
	private TextureAtlas mTextureAtlas;
	private TextureAtlas mTextureAtlasFiltered;
	private TextureAtlas mTextureAtlasTheme;
	private BitmapFont mMultiplierText;
	private Sprite mCoinsSprite;
	private BitmapFont mCoinsText;
	private Sprite mStarMultiplierSprite;
	private float mUIStarX;
	private float mUIStarY;
	private int mUIStarWidth;
	private int mUIStarHeight;
	private Sprite mMagnetFieldSprite;
	private Sprite mMagnetField2Sprite;
	private Sprite mGiftSprite;
	private float mGiftWidth;
	private float mGiftHeight;
	private int mAnimationPowerupWidth;
	private int mAnimationPowerupHeight;

	/**
	 * Spreads the ramp so update's 0.1-per-step increments need 600 fixed steps of 0.0016 s, about
	 * 0.96 s, from the start speed to the target.
	 */
	private void calcStartResumeAcceleration() {
		mStartResumeAcceleration = (mStartResumeTargetSpeedFactor - mStartAccelerationSpeedFactor) / 60f;
	}

	/**
	 * Draws the resume marker into each canvas at the start-area position shifted by that canvas's
	 * current offset. It does not set the batch projection: render calls clearTrack on every
	 * canvas first, which leaves the frame-buffer camera in place.
	 */
	private void drawResumeHere() {
		float x = mStartHereSprite.getX();
		float y = mStartHereSprite.getY();

		for (int i = 0; i < CANVAS_COUNT; i++) {
			mResumeHereSprite.setPosition(x, mOffsetY[i] + y);
			mTrackFrameBuffer[i].begin();
			game.getSpriteBatch().begin();
			mResumeHereSprite.draw(game.getSpriteBatch());
			game.getSpriteBatch().end();
			mTrackFrameBuffer[i].end();
		}
	}

	/**
	 * Picks the horizontal resume position by brute force. The vertical offset comes from the
	 * theme; then for every x from 0 to VIRTUAL_WIDTH - 1 the start mask's extent is sampled on a
	 * 20-unit grid (columns from 31) and each sample lying on the track of any canvas is counted.
	 * The x with the highest count wins, the first one on ties; if no sample is ever on a track
	 * the offset stays 0.
	 */
	private void findAreaToResume() {
		int maskWidth = (int) (mBitmapStartMask.getWidth() / mMaskScale);
		int maskHeight = (int) (mBitmapStartMask.getHeight() / mMaskScale);
		final int STEP = 20;

		mStartAreaOffsetX = 0;
		// The resume sprite has a negative Y scale, so negating it yields a positive height, which
		// also bounds the theme's offset to VIRTUAL_HEIGHT minus that height.
		float spriteHeigth = mResumeHereSprite.getHeight()
				* -mResumeHereSprite.getScaleY();
		mStartAreaOffsetY = mTheme.getResumeAreaOffsetY(mOffsetY, spriteHeigth, VIRTUAL_HEIGHT - spriteHeigth);

		int startHereScreenCoveredMax = 0; 

		// search hole start area offsetx
		for (int offsetScreenX = 0; offsetScreenX < VIRTUAL_WIDTH; offsetScreenX++) {

			int startHereScreenCovered = 0;
			// foreach possible mask pixel
			for (int startHerePixelX = 31; startHerePixelX < maskWidth; startHerePixelX += STEP) {
				for (int startHerePixelY = 0; startHerePixelY < maskHeight; startHerePixelY += STEP) {
					// is on track
					if (isPositionOnTrack(
							0,
							mScaleFactor * (offsetScreenX + startHerePixelX),
							mOffsetY[0] + ((mStartAreaOffsetY + startHerePixelY) * mScaleFactorY))
							|| isPositionOnTrack(
									1,
									mScaleFactor
											* (offsetScreenX + startHerePixelX),
									mOffsetY[1]
											+ ((mStartAreaOffsetY + startHerePixelY) * mScaleFactorY))
							|| isPositionOnTrack(
									2,
									mScaleFactor
											* (offsetScreenX + startHerePixelX),
									mOffsetY[2]
											+ ((mStartAreaOffsetY + startHerePixelY) * mScaleFactorY))) {
						startHereScreenCovered++;
					}
				}
			}

			if (startHereScreenCovered > startHereScreenCoveredMax) {
				startHereScreenCoveredMax = startHereScreenCovered;
				mStartAreaOffsetX = offsetScreenX;
			}
		}

		setStartHerePosition();
	}

	/**
	 * Powerup size in scaled pixels; initPowerups keeps the last sprite's size and all hit tests
	 * treat every powerup as this size.
	 */
	private float mPowerupWidth;
	private float mPowerupHeight;
	private boolean mInitDrawParticlesReady;
	private int mInitDrawParticles;
	private StarProtection mStarProtection;
	/**
	 * Eight atlas regions each feed two slots, capped at 15 slots: 0–1 stars, 2–11 point items
	 * worth 100, 500, 1000, 1500 and 10000 per pair, 12–13 coins and 14 the magnet, the only slot
	 * using region 7.
	 */
	private final int mNumPowerups = 8;
	private Sprite[] mPowerup = new Sprite[15];
	private String mThemeId = "01";
	private String themeIdToUnload = null;

	/**
	 * Builds gift and powerup sprites, the score value per slot pair, the popup texts and the
	 * particle pools. mPowerupStrings is filled in pool order: "" for stars, then the five point
	 * values, then "+1" for coins.
	 */
	private void initPowerups() {

		mGiftSprite = mTextureAtlasTheme.createSprite("gift");
		mGiftSprite.setScale(mScaleFactor);
		mGiftSprite.setOrigin(0, 0);
		mGiftWidth = mGiftSprite.getWidth() * mScaleFactor;
		mGiftHeight = mGiftSprite.getHeight() * mScaleFactor;

		mPowerupStrings.add("");
		// Only slots 2–11 get a value; checkPowerupCollision adds it for slots outside the star,
		// coin and magnet cases.
		mPowerupValue[2] = mPowerupValue[3] = 100;
		mPowerupStrings.add("100");
		mPowerupValue[4] = mPowerupValue[5] = 500;
		mPowerupStrings.add("500");
		mPowerupValue[6] = mPowerupValue[7] = 1000;
		mPowerupStrings.add("1000");
		mPowerupValue[8] = mPowerupValue[9] = 1500;
		mPowerupStrings.add("1500");
		mPowerupValue[10] = mPowerupValue[11] = 10000;
		mPowerupStrings.add("10000");
		mPowerupStrings.add("+1");

		mPowerupText = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");

		for (int i = 0; i < mNumPowerups; i++) {
			for (int o = 0; o < 2; o++) {
				// Guards index 15, which region 7's second slot would need.
				if (i * 2 + o < 15) {
					mPowerup[i * 2 + o] = mTextureAtlasTheme.createSprite(
							"powerup", i);
					mPowerup[i * 2 + o].setOrigin(0, 0);
					mPowerup[i * 2 + o].setScale(mScaleFactor);
				}
			}
		}

		for (int i = 0; i < 15; i++) {
			mPowerupWidth = mPowerup[i].getWidth() * mScaleFactor;
			mPowerupHeight = mPowerup[i].getHeight() * mScaleFactor;
		}

		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("stareffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		// Each pool starts with two copies and keeps at most two freed ones; obtain creates more
		// when it is empty.
		mEffectPool[0] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("appleeffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[1] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("bonboneffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[2] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("bananaeffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[3] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("cherryeffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[4] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("ananaseffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[5] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("coineffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[6] = new ParticleEffectPool(effect, 2, 2);

		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("magneteffect.p"), mTextureAtlasTheme);
		scaleEffect(effect);
		mEffectPool[7] = new ParticleEffectPool(effect, 2, 2);

		// Warm-up counter: drawPowerups obtains two effects from one more pool per frame, parks
		// them at -5000 and drawParticles steps them at a fixed 0.016 s until all eight pools are
		// done.
		mInitDrawParticles = 0;
		mInitDrawParticlesReady = false;

		mStarProtection = new StarProtection();
		mStarProtection.init(mTextureAtlas, mScaleFactor);

	}

	/**
	 * Scales the first emitter's size and speed by mScaleFactor. setHigh and setLow set both ends
	 * of their range, so e.g. a high max of 40 at scale 0.5 becomes a high range of exactly 20,
	 * and the X values are used for Y too. Other emitters keep their file values.
	 */
	private void scaleEffect(ParticleEffect effect) {
		// only the first emitter is scaled
		ParticleEmitter emitter = effect.getEmitters().first();
		float scale = emitter.getXScale().getHighMax();

		emitter.getXScale().setHigh(scale * mScaleFactor);
		emitter.getYScale().setHigh(scale * mScaleFactor);
		scale = emitter.getXScale().getLowMax();

		emitter.getXScale().setLow(scale * mScaleFactor);
		emitter.getYScale().setLow(scale * mScaleFactor);

		float highMax = emitter.getVelocity().getHighMax();
		emitter.getVelocity().setHighMax(highMax * mScaleFactor);

		float highMin = emitter.getVelocity().getHighMin();
		emitter.getVelocity().setHighMin(highMin * mScaleFactor);

		float lowMax = emitter.getVelocity().getLowMax();
		emitter.getVelocity().setLowMax(lowMax * mScaleFactor);

		float lowMin = emitter.getVelocity().getLowMin();
		emitter.getVelocity().setLowMin(lowMin * mScaleFactor);
	}

	/**
	 * The off-screen position keeps the warm-up effects invisible while drawParticles runs them to
	 * completion and frees them back to the pool.
	 */
	private void initDrawParticle(int effectNumber, int number) {
		for (int i = 0; i < number; i++) {
			PooledEffect effect = mEffectPool[effectNumber].obtain();
			effect.setPosition(-5000, -5000);
			mEffects.add(effect);
		}
	}

	/**
	 * mActiveTracks maps each canvas to the track picture it shows, starting as 0, 1, 0;
	 * addRandomTrack changes it when a canvas is recycled.
	 */
	Array<Sprite> mTrackSprites;
	Sprite mStartHereSprite;
	Sprite mResumeHereSprite;
	Sprite mPutPenHereSprite;
	private int[] mActiveTracks = new int[CANVAS_COUNT];
	Sprite mBorderSprite;
	private int mTrackCount;
	Sprite mPutFingerHereSprite;

	/**
	 * Blink state for the hint finger: render flips its alpha every 0.5 s.
	 */
	private float fingerBlinkTimer = 0;
	private float fingerBlinkSpeed = 1.5f;
	Sprite mFingerSprite;
	private float mFingerOffsetX = 110;
	private float mFingerOffsetY = 50;

	/**
	 * Creates the track sprites, start/resume/hint sprites, cameras, the three frame buffers and
	 * the mask pixmaps. Track sprites are scaled to the full width and to mHeight + 1 in height
	 * with a negative Y scale, and clearTrack draws them from y = mHeight, so each covers its
	 * buffer downward; the buffers are likewise mHeight + 1 tall.
	 */
	private void initCanvas() {

		mTrackSprites = mTextureAtlasTheme.createSprites("track");
		mTrackCount = mTrackSprites.size;
		mBitmapBGMask = new Pixmap[mTrackCount];
		for (int i = 0; i < mTrackCount; i++) {
			mTrackSprites.get(i).setOrigin(0, 0);
			mTrackSprites
					.get(i)
					.setScale(
							mWidth / mTrackSprites.get(i).getWidth(),
							-(mHeight + 1) / mTrackSprites.get(i).getHeight());
		}

		mStartHereSprite = mTextureAtlasFiltered.createSprite("starthere");
		mStartHereSprite.setColor(mTheme.getStartAreaColor());

		mStartHereSprite.setOrigin(0, 0);
		mStartHereSprite.setScale(
				mWidth / mTrackSprites.get(0).getWidth(),
				-mHeight / mTrackSprites.get(0).getHeight());
		mResumeHereSprite = mTextureAtlasFiltered.createSprite("resumehere");
		mResumeHereSprite.setColor(mTheme.getStartAreaColor());
		mResumeHereSprite.setOrigin(0, 0);

		mResumeHereSprite.setScale(
				 mWidth / mTrackSprites.get(0).getWidth(),
				-mHeight / mTrackSprites.get(0).getHeight());

		mPutPenHereSprite = mTextureAtlasFiltered
				.createSprite("putpenontrack");
		mPutPenHereSprite.setColor(mTheme.getStartAreaColor());
		mPutPenHereSprite.setOrigin(0, 0);

		mPutPenHereSprite.setScale(
				 mWidth / mTrackSprites.get(0).getWidth(),
				 mHeight / mTrackSprites.get(0).getHeight());
		
		mPutFingerHereSprite = mTextureAtlasFiltered
				.createSprite("putfingerontrack");
		mPutFingerHereSprite.setColor(mTheme.getStartAreaColor());
		mPutFingerHereSprite.setOrigin(0, 0);

		mPutFingerHereSprite.setScale(
				 mWidth / mTrackSprites.get(0).getWidth(),
				 mHeight / mTrackSprites.get(0).getHeight());

		mFingerSprite = mTextureAtlasFiltered.createSprite("finger");
		mFingerSprite.setColor(mTheme.getFingerColor());
		mFingerSprite.setOrigin(0, 0);

		mFingerSprite.setScale(mScaleFactor);

		mBorderSprite = mTextureAtlasTheme.createSprite("border");

		mFBOCamera = new OrthographicCamera(mWidth, mHeight);
		mFBOCamera.position.set(mWidth * 0.5f, mHeight * 0.5f, 0);
		mFBOCamera.update();
		
		// Height of the drawn view in pixels. The cast applies to FULL_GAME_HEIGHT alone and the
		// rest is integer arithmetic, e.g. FULL_GAME_HEIGHT 1735 with mHeight 1920 gives 1735 *
		// 1920 / 1424 = 2339.
		cameraHeight = (int) Configuration.FULL_GAME_HEIGHT * mHeight / VIRTUAL_HEIGHT;
		mCamera = new OrthographicCamera(mWidth, cameraHeight);
		mCamera.position.set(mWidth * 0.5f, cameraHeight * 0.5f, 0);
		mCamera.update();
		// The shape renderer keeps the frame-buffer projection; it only draws into the canvases.
		mShapeRenderer.setProjectionMatrix(mFBOCamera.combined);

		FrameBufferBuilder frameBufferBuilder = new FrameBufferBuilder(mWidth,
				mHeight + 1);
		frameBufferBuilder
				.addBasicColorTextureAttachment(Pixmap.Format.RGBA8888);

		
		for (int i = 0; i < CANVAS_COUNT; i++) {

			mTrackFrameBuffer[i] = frameBufferBuilder.build();
			// Nearest filtering samples canvas pixels without blending neighbours when the
			// canvases are drawn to the screen.
			mTrackFrameBuffer[i].getColorBufferTexture().setFilter(
					TextureFilter.Nearest, TextureFilter.Nearest);
		}

		for (int i = 0; i < mTrackCount; i++) {
			mBitmapBGMask[i] = new Pixmap(Gdx.files.internal("mask"
					+ mThemeId + "_" + i + ".png"));
		}

		mBitmapStartMask = new Pixmap(Gdx.files.internal("startmask.png"));

		// Initial layout: the first two canvases show tracks 0 and 1, the third track 0 again;
		// reset restores the same pattern.
		mActiveTracks[0] = 0;
		mActiveTracks[1] = 1;
		mActiveTracks[2] = 0;

		for (int i = 0; i < CANVAS_COUNT; i++) {
			clearTrack(i);
			mMotionEventDown[i] = false;
		}
	}

	private void clearTrack(int trackIndex) {
		clearTrack(trackIndex, false);
	}

	/**
	 * Repaints one canvas: transparent clear, its current track picture and, if asked, the start
	 * area (only canvas 0 ever gets it). It leaves the batch projection set to the frame-buffer
	 * camera, and a gift on this canvas is dropped.
	 */
	private void clearTrack(int trackIndex, boolean enableStartHere) {
		mTrackFrameBuffer[trackIndex].begin();
		GL20 gl = Gdx.graphics.getGL20();
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		game.getSpriteBatch().setProjectionMatrix(mFBOCamera.combined);
		game.getSpriteBatch().begin();

		mTrackSprites.get(mActiveTracks[trackIndex]).setPosition(0, mHeight);
		mTrackSprites.get(mActiveTracks[trackIndex]).draw(
				game.getSpriteBatch());

		if (enableStartHere && trackIndex == 0) {
			mStartHereSprite.draw(game.getSpriteBatch());
		}

		game.getSpriteBatch().end();

		mTrackFrameBuffer[trackIndex].end();
		
		if(trackIndex == mGiftActive) {
			mGiftActive = -1;
		}
	}
	
	float frameCounter = 0;
	float accumulatedTime = 0;


	
	private void  findBottleNeck(float delta) {
		frameCounter++;
		if(frameCounter > 60)
		{
			accumulatedTime += delta;
			float currentAverage = accumulatedTime / (frameCounter - 60);
			Gdx.app.log("Debug", "average fps: " + (1f /currentAverage) + ", fps: " + (1f /  delta) + "dt: " + delta);
		}
	}

	/**
	 * Per frame: apply a pending resume redraw, then update the game, let the theme update, paint
	 * new pen segments into the canvases, composite the three canvases at their offsets with the
	 * main camera, draw hints, theme, magnet field, powerups, HUD and achievements in one batch,
	 * then act and draw the stage and finally the border.
	 */
	@Override
	public void render(float dt) {

		// The resume redraw comes first so the pen lines of the paused run are wiped before this
		// frame composites the canvases.
		if (prepareForResume) {
			prepareForResume = false;
			// clear
			for (int i = 0; i < CANVAS_COUNT; i++) {
				clearTrack(i);
			}
			// draw resume area
			drawResumeHere();

			// re-initialize loaded theme
			mTheme.onResume();
		}

		GL20 gl = Gdx.graphics.getGL20();

		// Nothing is updated or drawn until init has finished, since the fields used below are
		// still being built.
		if (!mInitializationFinished) {
			return;
		}

		update(gl, dt);
		mTheme.update(dt, mScroll, mOffsetY, mDeltaY);
		pushedNewsDialog.update();

		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The frame-buffer camera must be active while segments are drawn into the canvases and
		// the theme draws its own buffers; the main camera is set afterwards for compositing.
		game.getSpriteBatch().setProjectionMatrix(mFBOCamera.combined);

		drawLinesOnTracks();

		mTheme.drawFrameBuffer(game.getSpriteBatch());
		
		game.getSpriteBatch().setProjectionMatrix(mCamera.combined);

		mStage.getViewport().apply();
		game.getSpriteBatch().begin();
		for (int i = 0; i < CANVAS_COUNT; i++) {
			game.getSpriteBatch().draw(
					mTrackFrameBuffer[i].getColorBufferTexture(), 0, mOffsetY[i], mWidth, mHeight);
		}

		// The blinking finger is shown before a run starts, or while a run waits to be resumed,
		// until the pen is on the start area. Each time the timer reaches 0.5 s the alpha toggles
		// between 0 and 1 and 0.5 s is taken off, e.g. 0.52 leaves 0.02.
		if ((!mStarted || (mResume && !getGameOver())) && !mOnStartPosition) {
			fingerBlinkTimer += dt;
			float alpha = mFingerSprite.getColor().a;
			if(fingerBlinkTimer >= 0.5f) {
				alpha = alpha > 0.5f ? 0 : 1;
				fingerBlinkTimer = fingerBlinkTimer - 0.5f;
				fingerBlinkTimer %= 1;
			}
			
			mFingerSprite.setColor(mTheme.getFingerColor().r, mTheme.getFingerColor().g, mTheme.getFingerColor().b, alpha);
			mFingerSprite.draw(game.getSpriteBatch());
		}
		
		mTheme.draw(game.getSpriteBatch());

		drawMagnetField(dt);

		drawPowerups(dt);
		drawUI(dt);

		mAchievementsChecker.draw(dt, game.getSpriteBatch());

		game.getSpriteBatch().end();

		mStage.act(dt);
		// Badges are separate stage actors, so they are moved after act to follow their buttons as
		// those slide in and out.
		mMoreGamesAlert
		.setPosition(
				mMoreGamesButton.getParent().getX() + mMoreGamesButton.getX() + 60,
				mMoreGamesButton.getParent().getY() + mMoreGamesButton.getY() - 15);
		
		mNewFreeLevelAlert
				.setPosition(
						mLevelsButton.getParent().getX() + mLevelsButton.getX() + 170,
						mLevelsButton.getParent().getY() + mLevelsButton.getY() - 70);
		if(mSamsungGiftAlert != null)
		{
			mSamsungGiftAlert
			.setPosition(
					mGadgetsButton.getParent().getX() + mGadgetsButton.getX() - 70,
					mGadgetsButton.getParent().getY() + mGadgetsButton.getY() - 0);
		}
		
		// The stage stays drawn when not scrolling, for the first 4 s after a level start
		// (mStartDelay runs from 2 down to -2), and while the exit dialog is open. Otherwise,
		// while scrolling, it is skipped.
		if(!mScroll || mStartDelay > -2 || exitDialog.isActive()) {
			mStage.draw();
		}
		drawBorder();
	}

	/**
	 * Draws the border strips over the letterbox area. The GL viewport is reset to the whole
	 * window because the border camera spans it, and the stage viewport is applied again at the
	 * end for later drawing.
	 */
	private void drawBorder() {

		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		game.getSpriteBatch().setProjectionMatrix(mBorderCamera.combined);

		game.getSpriteBatch().begin();
		if (horizontalBorders) {
			// Side bars: the left sprite is pushed left so only BORDER_SHADOW_WIDTH of it overlaps
			// the play area, which starts at (mBorderCamWidth - VIRTUAL_WIDTH) / 2, e.g. 99.5 for
			// a border camera 1000 wide; the right one is rotated 180 degrees and starts that
			// shadow width inside the right edge.
			for (float y = 0; y < VIRTUAL_HEIGHT; y += mBorderSprite
					.getHeight()) {
				mBorderSprite.setRotation(0);
				mBorderSprite.setPosition((mBorderCamWidth - VIRTUAL_WIDTH)
						* 0.5f
						- (mBorderSprite.getWidth() - BORDER_SHADOW_WIDTH), y);
				mBorderSprite.draw(game.getSpriteBatch());

				mBorderSprite.setRotation(180);
				mBorderSprite.setPosition((mBorderCamWidth - VIRTUAL_WIDTH)
						* 0.5f + VIRTUAL_WIDTH - BORDER_SHADOW_WIDTH, y);
				mBorderSprite.draw(game.getSpriteBatch());

			}
		} else {
			// Top and bottom bars use the sprite rotated by 90 and 270 degrees. The sprite turns
			// about its centre, so offset, half the difference between width and height, moves the
			// rotated sprite back onto the intended row and column.
			float offset = (mBorderSprite.getWidth() - mBorderSprite
					.getHeight()) * 0.5f;
			for (float x = 0; x < VIRTUAL_WIDTH; x += mBorderSprite.getHeight()) {
				mBorderSprite.setRotation(90);
				mBorderSprite.setPosition(x - offset, (mBorderCamHeight - VIRTUAL_HEIGHT)
						* 0.5f + offset - (mBorderSprite.getWidth() - BORDER_SHADOW_WIDTH));
				mBorderSprite.draw(game.getSpriteBatch());

				mBorderSprite.setRotation(270);
				mBorderSprite.setPosition(x - offset, (mBorderCamHeight - VIRTUAL_HEIGHT)
						* 0.5f + offset + VIRTUAL_HEIGHT - BORDER_SHADOW_WIDTH);
				mBorderSprite.draw(game.getSpriteBatch());

			}
		}

		game.getSpriteBatch().end();

		mStage.getViewport().apply();
	}

	/**
	 * Draws this frame's segment into each canvas whose flag update set. While not scrolling,
	 * update sets every flag with a segment from (0,0) to (1,1), so that short segment is drawn
	 * into each canvas every frame.
	 */
	private void drawLinesOnTracks() {
		for (int i = 0; i < CANVAS_COUNT; i++) {

			if (mDrawLine[i]) {
				mTrackFrameBuffer[i].begin();
				mShapeRenderer.begin(ShapeType.Line);
				mShapeRenderer.line(mDrawLineFrom[i].x, mDrawLineFrom[i].y,
						mDrawLineTo[i].x, mDrawLineTo[i].y);
				mShapeRenderer.end();

				mTrackFrameBuffer[i].end();
			}
		}
		mStage.getViewport().apply();

	}

	/**
	 * Draws the pulsing field around the pen while the magnet runs, except while resuming; after
	 * game over the sprites keep their last scale and position because the setters are skipped.
	 * Since mMagnetActiveTime counts down from 8, the first alpha branch covers the last 0.2 s
	 * (alpha falls to 0 as time reaches 0) and the second the first 0.2 s after pickup (0 at 8, 1
	 * at 7.8).
	 */
	private void drawMagnetField(float dt) {
		float fieldSine = 0;
		if ((mMagnetActiveTime > 0) && !mResume) {
			float alpha = 1;
			float angle = 0;
			if (!mGameOver) {
				// fade-in
				if (mMagnetActiveTime < MAGNET_FADE_IN_TIME) {
					alpha = mMagnetActiveTime / MAGNET_FADE_IN_TIME;
				}
				// fade-out
				else if (mMagnetActiveTime > MAGNET_ACTIVE_TIME
						- MAGNET_FADE_OUT_TIME) {
					alpha = 1 - ((mMagnetActiveTime - (MAGNET_ACTIVE_TIME - MAGNET_FADE_OUT_TIME)) / MAGNET_FADE_OUT_TIME);
				}

				// The phase advances 3 radians per second; sin is mapped from [-1,1] to [0,1], and
				// after wrapping the angle into [0, 2π] the half from π/2 to 3π/2 is mirrored, so
				// fieldSine grows from 0 to 1 in each half period and then drops back.
				angle = mMagnetActiveTime * MAGNETFIELD_FREQUENCE;
				float sine = (float) Math.sin(angle);
				sine = 0.5f * (sine + 1);
				// 0-360
				while (angle > 2f * Math.PI) {
					angle = (float) (angle - 2f * Math.PI);
				}
				// bottom to top
				if (angle > (Math.PI / 2) && angle < (1.5f * Math.PI)) {
					fieldSine = 1 - sine;
				} else {
					fieldSine = sine;
				}
				
				// Outer ring scale is base * (0.9 + 0.1 * sine) * alpha, centred on the pen, whose
				// top-origin Y is flipped with mHeight - mPosY.
				mMagnetFieldSprite.setScale(
						mScaleFactor * (sine * MAGNETFIELD_AMPLITUDE + (1 - MAGNETFIELD_AMPLITUDE)) * alpha * 2);
				mMagnetFieldSprite.setPosition(
						mPosX - mMagnetFieldSprite.getWidth() * 0.5f, mHeight
								- mPosY - mMagnetFieldSprite.getHeight() * 0.5f);
			}
			mMagnetFieldSprite.draw(game.getSpriteBatch());
			
			// The inner ring is drawn twice: once with fieldSine and once with a phase a quarter
			// turn later, each fading by an alpha of 1 - scale * value * alpha as it grows.
			if (!mGameOver) {
				mMagnetField2Sprite.setScale(mScaleFactor * fieldSine * alpha * 2);
				mMagnetField2Sprite.setPosition(mPosX
						- mMagnetField2Sprite.getWidth() * 0.5f, mHeight
						- mPosY - mMagnetField2Sprite.getHeight() * 0.5f);
				mMagnetField2Sprite.setColor(1, 1, 1, 1f - mScaleFactor * fieldSine * alpha);
			}
			mMagnetField2Sprite.draw(game.getSpriteBatch());

			if (!mGameOver) {
				float innerRingAngle = (float) (angle + (Math.PI / 2));
				// 0-360
				while (innerRingAngle > 2 * Math.PI) {
					innerRingAngle = (float) (innerRingAngle - 2 * Math.PI);
				}

				float sine = 0;
				// bottom to top
				if ((innerRingAngle) > (Math.PI / 2)
						&& (innerRingAngle) < (4.5f / 3f * Math.PI)) {

					sine = (float) Math.sin(innerRingAngle);
					sine = 1 - (0.5f * (sine + 1));
				} else {
					sine = (float) Math.sin(innerRingAngle);
					sine = 0.5f * (sine + 1);
				}

				mMagnetField2Sprite.setScale(mScaleFactor * sine * alpha * 2);
				mMagnetField2Sprite.setPosition(mPosX
						- mMagnetField2Sprite.getWidth() * 0.5f, mHeight
						- mPosY - mMagnetField2Sprite.getHeight() * 0.5f);
				mMagnetField2Sprite.setColor(1, 1, 1, 1f - mScaleFactor * sine * alpha);
			}
			mMagnetField2Sprite.draw(game.getSpriteBatch());
		}
	}

	private BitmapFont mPointsText;

	/**
	 * Draws the HUD: score right-aligned at the top with a 10-unit margin, coin count left of the
	 * coin icon one score line lower, the multiplier label centred on the star icon while visible,
	 * the star-protection and offroad effects, and the theme's HUD.
	 */
	private void drawUI(float dt) {
		mPointsText.getData().setScale(mScaleFactor);
		mMultiplierText.getData().setScale(mScaleFactor);

		mScoreString.setScore(mPoints);

		pointsBounds.setText(mPointsText, mScoreString);

		mPointsText.setColor(mTheme.getTextColor());

		mPointsText.draw(game.getSpriteBatch(), mScoreString, mWidth
				- pointsBounds.width - 10 * mScaleFactor,
				cameraHeight - 10 * mScaleFactor);

		coinBounds.setText(mCoinsText, Integer.toString(mCoins));
		mCoinsText.setColor(mTheme.getTextColor());

		mCoinsText.draw(game.getSpriteBatch(), Integer.toString(mCoins), mWidth
				- coinBounds.width - 20 * mScaleFactor
				- mCoinsSprite.getWidth() * mScaleFactor, cameraHeight - 20
				* mScaleFactor - pointsBounds.height);
		mCoinsSprite.draw(game.getSpriteBatch());

		if (mMultiplierVisible) {
			multiplierbounds.setText(mMultiplierText, mMultiplierTextString);

			mStarMultiplierSprite.draw(game.getSpriteBatch());

			mMultiplierText.draw(game.getSpriteBatch(),
					mMultiplierTextString, mStarMultiplierSprite.getX()
							+ (mStarMultiplierSprite.getWidth() * mScaleFactor - multiplierbounds.width)
							* 0.5f, mStarMultiplierSprite.getY()
							+ (mStarMultiplierSprite.getHeight() * mScaleFactor + multiplierbounds.height)
							* 0.5f);

		}

		mPointsText.getData().setScale(1);
		mMultiplierText.getData().setScale(1);

		mStarProtection.draw(game.getSpriteBatch(), dt, mUIStarX
				+ mUIStarWidth / 2f, cameraHeight - mUIStarY + mUIStarHeight
				/ 2f);

		// The offroad effect follows the pen, with its Y flipped from top-origin.
		mOffroad.draw(game.getSpriteBatch(), dt, mPosX, mHeight - mPosY);

		// Eases the slow-mode energy toward its target by changeSpeed * dt / 0.016 of the gap per
		// frame, e.g. from 0 toward 1 at speed 0.5 and 16 ms frames it goes 0.5, 0.75, and so on;
		// once the gap before this step is under 0.01 it snaps to the target and easing stops.
		if (mUpdateSlowModeEnergy) {
			float v = 0;
			v = mSlowModeEnergy
					+ ((mSlowModeTargetEnergy - mSlowModeEnergy)
							* mSlowModeChangeSpeed * dt / 0.016f);
			if (Math.abs(mSlowModeTargetEnergy - mSlowModeEnergy) < 0.01f) {
				cancelSmoothBar();
				v = mSlowModeTargetEnergy;
			}
			mSlowModeEnergy = v;
		}

		mTheme.drawUI(game.getSpriteBatch());

		// The save-me dialog is updated from here, so it only advances while render reaches the
		// HUD step.
		mSaveMeDialog.update(dt);

	}

	/**
	 * Computes the fitted game size and the border camera. Scaling.fit keeps the 801:1424 aspect;
	 * e.g. a 1080x2340 window gives 1080x1920, which is shorter than the window, so bars go top
	 * and bottom and the border camera is 801 wide and 2340 * 801 / 1080 = 1735 units tall. The
	 * Configuration sizes are published for other code.
	 */
	@Override
	public void resize(int width, int height) {

		Vector2 target = Scaling.fit.apply(VIRTUAL_WIDTH, VIRTUAL_HEIGHT,
				width, height);

		mResizedWidth = (int) target.x;
		mResizedHeight = (int) target.y;

		if (Math.round(target.y) < height) {

			horizontalBorders = false;
			mBorderCamWidth = VIRTUAL_WIDTH;
			mBorderCamHeight = (int) (height * (VIRTUAL_WIDTH / (float) width));
		} else {

			horizontalBorders = true;
			mBorderCamWidth = (int) (width * (VIRTUAL_HEIGHT / (float) height));
			mBorderCamHeight = VIRTUAL_HEIGHT;
		}
		
		mBorderCamera = new OrthographicCamera(mBorderCamWidth, mBorderCamHeight);
		mBorderCamera.position.set(mBorderCamWidth * 0.5f, mBorderCamHeight * 0.5f, 0);

		mBorderCamera.update();
		
		Configuration.GAME_WIDTH = mBorderCamWidth;
		Configuration.GAME_HEIGHT = VIRTUAL_HEIGHT;
		Configuration.FULL_GAME_HEIGHT = mBorderCamHeight;


		// Sizes, scale factors and the speed factor are fixed only on the first resize after
		// setTheme, so later window changes leave the canvases and track geometry alone.
		// mSpeedResolutionFactor scales speed with the fitted height, e.g. 1920 / 1424 * 1.1125 ≈
		// 1.5.
		if (!calledResize) {
			mWidth = (int) target.x;
			mHeight = (int) target.y;
			mScaleFactor = mWidth / (float) VIRTUAL_WIDTH;
			mScaleFactorY = mHeight / (float) VIRTUAL_HEIGHT;
			mRealScreenWidth = width;
			mRealScreenHeight = height;
			mRealScreenScaleFactorY = mRealScreenHeight / (float) VIRTUAL_HEIGHT;
			mSpeedResolutionFactor = mHeight / (float) VIRTUAL_HEIGHT * 1.1125f;
			if (mStage != null) {
				// Only on this first resize is the stage refitted to the full game height;
				// otherwise the viewport set by init is kept, and the update below runs on every
				// call.
				mStage.setViewport(new FitViewport(VIRTUAL_WIDTH, Configuration.FULL_GAME_HEIGHT));
			}

			calledResize = true;
		}

		if (mStage != null)
			mStage.getViewport().update(width, height, true);

	}

	/**
	 * One score text object reused by drawUI for every frame's score.
	 */
	private ScoreString mScoreString = new ScoreString();
	private float mAccumulatedDt;
	private float mAccumulatedDtA;
	/**
	 * Simulation step of 1.6 ms: a 16 ms frame runs 10 steps, and all speeds and increments in
	 * update are per step.
	 */
	private float mFixedTimeStep = 0.0016f;

	private float mPosX;
	private float mPosY;
	/**
	 * mOffsetYCur is each canvas's offset after the newest step and mOffsetYPref after the one
	 * before; mOffsetY, used for drawing and hit tests, is interpolated between them by the
	 * leftover time.
	 */
	private float[] mOffsetY = new float[CANVAS_COUNT];
	private float[] mOffsetYPref = new float[CANVAS_COUNT];
	private float[] mOffsetYCur = new float[CANVAS_COUNT];

	/**
	 * Advances the game. handleStartResume first turns touches into start, pause and resume; then,
	 * while scrolling, the accumulated time is spent in fixed steps that raise speed, add score
	 * and move the canvases down. Afterwards canvases that left the screen are recycled, powerups
	 * follow their canvas, and the pen draws and is tested for collisions.
	 */
	public void update(GL20 gl, float dt) {
		handleStartResume(dt);

		if (mScroll) {

			mAccumulatedDt += dt;
			mAccumulatedDtA = mAccumulatedDt;

			float currentOffsetLast = mOffsetY[0];
			while (mAccumulatedDt >= mFixedTimeStep) {

				// Normal play raises speed by 0.1 * mAcceleration per step; during a start or
				// resume ramp the speed is the ramp value instead, clamped to the target, and the
				// ramp ends when it is reached.
				if (!mInStartResumePhase) {
					mSpeedFactor += mAcceleration * 0.1f;
				} else {
					mStartAccelerationSpeedFactor += mStartResumeAcceleration * 0.1f;

					if (mStartAccelerationSpeedFactor >= mStartResumeTargetSpeedFactor) {
						mStartAccelerationSpeedFactor = mStartResumeTargetSpeedFactor;
						mInStartResumePhase = false;
					}
					mSpeedFactor = mStartAccelerationSpeedFactor;

				}

				if (!mGameOver) {
					// Score grows by speed / resolution factor * star multiplier * 0.1 per step
					// and the fraction carries over in mPointsF, e.g. speed 6 at resolution 1 and
					// multiplier 1 adds 0.6 per step, 6 points per 16 ms frame.
					mPointsF += mSpeedFactor / mSpeedResolutionFactor * mPointsFactor
							* mStarMultiplier * 0.1f;
					mPoints += (int) mPointsF;
					mPointsF = mPointsF - ((int) mPointsF);
				}

				for (int i = 0; i < CANVAS_COUNT; i++) {
					if (mTrackSprites.get(mActiveTracks[i]) != null) {
						mOffsetYPref[i] = mOffsetYCur[i];
						// Each step moves the canvases down by speed * slow-mode factor * 0.1,
						// e.g. 0.6 px per step at speed 6.
						mOffsetYCur[i] -= mSpeedFactor * 1 * mSlowModeFactor * 0.1f;
					}
				}

				mAccumulatedDt -= mFixedTimeStep;

				// The magnet runs inside the step loop so its pull and timer use the same fixed
				// step.
				manageMagnet(mFixedTimeStep);
			}

			// lerp is the fraction of a step left over, e.g. 0.0008 s left gives 0.5.
			float lerp = mAccumulatedDt / mFixedTimeStep;

			for (int i = 0; i < CANVAS_COUNT; i++) {
				mOffsetY[i] = lerp * mOffsetYCur[i] + (1.0f - lerp)
						* mOffsetYPref[i];
			}

			// Only canvas 0 is measured; all canvases move by the same amount, so its value is
			// copied to the others.
			mDeltaY[0] = currentOffsetLast - mOffsetY[0];
			mDeltaY[1] = mDeltaY[0];
			mDeltaY[2] = mDeltaY[0];

			if (!mGameOver) {
				mAchievementsChecker.setPoints(mPoints);
			}

			for (int i = 0; i < CANVAS_COUNT; i++) {
				if (mTrackSprites.get(mActiveTracks[i]) != null) {

					// Recycles a canvas that has scrolled fully below the screen: the theme is
					// told, a random track is chosen and painted, pen state is reset, and all
					// three offsets move up by three heights, e.g. -1425 becomes 2847 with mHeight
					// 1424, putting it above the other two. A gift may be placed once the score
					// passes 1000, and its powerups not held by the magnet are replaced.
					if (mOffsetY[i] <= -mHeight) {

						mTheme.clearTrackSector(i, mActiveTracks[i]);
						addRandomTrack(i);
						clearTrack(i);
						mMotionEventDown[i] = false;
						mOffsetY[i] += mHeight * (CANVAS_COUNT + 0);
						mOffsetYCur[i] += mHeight * (CANVAS_COUNT + 0);
						mOffsetYPref[i] += mHeight * (CANVAS_COUNT + 0);
						mTheme.newTrackSector(i, mActiveTracks[i],
								mTrackFrameBuffer[i], mOffsetY[i]);

						mDeltaY[i] = 0;

						if (mPoints > 1000 && showGift) {
							addGift(i);
						}

						clearPowerups(i);
						addRandomPowerups(i);

					}

					translatePowerups(i);

					
					// While the pen is down, powerups are tested against it and, if the pen lies
					// over this canvas, a segment is drawn from the previous pen point on it to
					// the current one and the new point is checked against the track.
					if (mPenDown) {
						mTheme.checkPowerupCollision(mPosX, mHeight - mPosY);
						checkPowerupCollision(mPosX, mPosY);
						// Pen Y in this canvas's coordinates: the pen position plus the canvas
						// offset.
						float currentPenPosY = mPosY + mOffsetY[i];

						// draw line from lastPen to currentPen on trackFramebuffer
						mDrawLine[i] = false;
						if (currentPenPosY >= 0
								&& currentPenPosY < mHeight) {

							// The first point on a canvas after touching down or entering it
							// starts the segment at itself, so no line joins it to an older point.
							if (!mMotionEventDown[i]) {

								mLastPenPosX[i] = mPosX;
								mLastPenPosY[i] = currentPenPosY;

								mMotionEventDown[i] = true;
							} 

							mDrawLine[i] = true;
							mDrawLineFrom[i].x = mLastPenPosX[i];
							mDrawLineFrom[i].y = mLastPenPosY[i];
							mDrawLineTo[i].x = mPosX;
							mDrawLineTo[i].y = currentPenPosY;

							mLastPenPosX[i] = mPosX;
							mLastPenPosY[i] = currentPenPosY;

							checkForCollision(i, mPosX, currentPenPosY);

						} else {
							// Leaving the canvas clears the flag so a later re-entry starts a
							// fresh segment.
							if (mMotionEventDown[i]) {
								
								mMotionEventDown[i] = false;
							}
						}
					}
				}
			}

			mAchievementsChecker.check(dt);

			// Adds wall-clock time since the last scrolling frame.
			playTime += (System.currentTimeMillis() - lastTime);
			lastTime = System.currentTimeMillis();

		} else {
			// While not scrolling, the offroad effect is reset and nothing moves.
			mOffroad.setOnroad();
			for (int i = 0; i < CANVAS_COUNT; i++) {
				mDeltaY[i] = 0;
				mDrawLine[i] = true;
				mDrawLineFrom[i].x = 0;
				mDrawLineFrom[i].y = 0;
				mDrawLineTo[i].x = 1;
				mDrawLineTo[i].y = 1;
			}
		}
	}

	/**
	 * Turns the recorded touch into state changes once per frame. While the run is not over, a
	 * touch that is not a release may start the run or, once mWaitToResumeTime has elapsed, resume
	 * it via checkForResumeAndStart. Lifting the finger during play pauses and immediately enters
	 * the resume state, so the player must return to the resume spot; before a run, a release only
	 * clears the game-over flag. In every other case the pen counts as down.
	 */
	private void handleStartResume(float dt) {
		mStartDelay -= dt;
		mWaitToResumeTime = Math.max(0, mWaitToResumeTime - dt);

		if ((!mStarted || (mResume && mWaitToResumeTime <= 0))
				&& mLastTouchAction != ACTION_UP && !mGameOver) {

			if (!mStarted) {
				setResume(false);
			}
			checkForResumeAndStart();
		}

		if (mLastTouchAction == ACTION_UP && !mGameOver && !mPaused && !mResume) {
			setPenDown(false);
			if (mStarted) {
				if (!mSaveMeDialog.isActive() && !getGameOver()) {
					onPause();
					onResume();
				}
			} else {
				setGameOver(false);
			}
		} else {
			setPenDown(true);
		}
	}

	/**
	 * Ends or interrupts a run. With saveMe set and mSaveMeCounter at most MAX_SAVEME, or while
	 * the dialog is already open, the run is only stopped and the save-me dialog shown, with the
	 * resume ramp prepared as in onPause. Otherwise the run is settled once: gadgets consumed,
	 * bests stored, result shown, gift, rate-me or an ad offered, coins banked and score
	 * submitted. calledFrom only goes to the log.
	 */
	public void gameOver(boolean saveMe, String calledFrom) {
		Gdx.app.log("Debug", "GameOver from: " + calledFrom);
		stop();
		if ((saveMe && mSaveMeCounter <= MAX_SAVEME) || mSaveMeDialog.isActive()) {

			// The crash sound plays only when the dialog is not already up.
			if (!mSaveMeDialog.isActive()) {
				game.getSoundManager().playSound(mTheme.getCrashSound());

			}
			mSaveMeDialog.show();
			mStartAccelerationSpeedFactor = mSpeedResolutionFactor * 3;
			mStartResumeTargetSpeedFactor = Math.max(mStartResumeTargetSpeedFactor, mSpeedFactor);

		} else {
			mTheme.gameOver();
			mSaveMeDialog.reset();
			setGameOver(true);
			mGame.playMusic(Game.MUSIC_MENU);

			// Guarded so repeated game-over calls do not bank coins or submit the score twice
			// before reset.
			if (!mGameOverSequenceVisible) {
				mGameOverSequenceVisible = true;
				consumeGadgets();
				updatePersonalBest();
				updateWeeklyBest();
				boolean rateMeWasShown = mGameOverWidget.setResult(mPoints, mCoins, mMode, mTheme);
				mGameOverWidget.show();

				if (mGiftCollected) {
					Shop.getInstance().getGiftManager().chooseGift();

					giftDialog.show();
					equipGadgets();
					updateThemes();
					moreGamesDialog.setupLayout();
					mGadgetsButton.updateGift();
					// With a gift gadget, the gadget button's return position moves 30 units left.
					if (Shop.getInstance().getGiftManager().getGadget() != -1) {
						mGadgetsButtonInsidePosition.x -= 30;
					}
				}
				else if (!rateMeWasShown && !game.getRateMeManager().maybeShow(mPoints)) {
					// Reached only when no gift was collected and neither the result widget nor
					// the rate-me manager showed a prompt; the ad request is posted to the next
					// frame.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							mGame.getAdsManager().showAd(false, true);
						}
					});
				}

				// The coin doubler doubles the run's coins before they are banked, e.g. 7 becomes
				// 14.
				if(Shop.getInstance().isCoinDoubleMachineBought() && mCoins > 0) {
					mCoins *= 2;
				}
				
				Shop.getInstance().addCoins(mCoins);

				updateCoins();

				mGame.getLeaderboardsAchievementsManager().submitScore(
						game.getLanguagesManager().getString(mTheme.getLeaderboardName()+"_"+mGame.getModeName(mMode)+"_gs_leaderboard"),
						mPoints, mTheme.getLeaderboardName()+"_"+mGame.getModeName(mMode));

				mGame.getAdmob().show();
			}

			// Buttons come back on every final game-over call, even when the settling above was
			// skipped.
			showButtons();

		}
	}

	/**
	 * Raises the signed-in player's cached leaderboard score when beaten; does nothing when no
	 * player is available.
	 */
	private void updateWeeklyBest() {
		PlayingEntity player = mGame.getLeaderboardsAchievementsManager().getPlayer();
		if(player != null)
		{
			int weeklyHighscore = player.getScore(getCurrentGPLeaderboardId());
			if (mPoints > weeklyHighscore) {
				player.setScore(getCurrentGPLeaderboardId(), mPoints);
			}
			
		}
	}

	/**
	 * Stores the best score per theme and mode in the HIGHSCORE preferences, keyed by leaderboard
	 * name and mode name; a missing key counts as 0.
	 */
	private void updatePersonalBest() {
		Preferences prefs = Gdx.app.getPreferences("HIGHSCORE");
		String modeName = mTheme.getLeaderboardName()+"_"+mGame.getModeName(mMode);
		int highscore = prefs.getInteger(modeName, 0);
		if (mPoints > highscore) {
			prefs.putInteger(modeName, mPoints);
			prefs.flush();
		}
	}

	/**
	 * Consumes only protector and offroad gadgets that were both equipped and actually used this
	 * run, then re-reads the slots.
	 */
	private void consumeGadgets() {
		if (Shop.getInstance().isGadgetEquiped(STAR_PROTECTOR)
				&& mGadgetUsed[STAR_PROTECTOR]) {
			Shop.getInstance().consumeGadget(STAR_PROTECTOR);
		}
		if (Shop.getInstance().isGadgetEquiped(OFFROAD)
				&& mGadgetUsed[OFFROAD]) {
			Shop.getInstance().consumeGadget(OFFROAD);
		}
		if (Shop.getInstance().isGadgetEquiped(MEGA_STAR_PROTECTOR)
				&& mGadgetUsed[MEGA_STAR_PROTECTOR]) {
			Shop.getInstance().consumeGadget(MEGA_STAR_PROTECTOR);
		}
		if (Shop.getInstance().isGadgetEquiped(MEGA_OFFROAD)
				&& mGadgetUsed[MEGA_OFFROAD]) {
			Shop.getInstance().consumeGadget(MEGA_OFFROAD);
		}
		equipGadgets();
	}

	/**
	 * Re-reads the shop slots and gift gadget. Used flags are reset only for slot gadgets, before
	 * the slots are copied. Offroad support is initialised and activated when either offroad
	 * gadget is equipped, otherwise deactivated.
	 */
	private void equipGadgets() {
		if (Shop.getInstance().getGadgetInSlot(0) != Shop.EMPTY) {
			mGadgetUsed[Shop.getInstance().getGadgetInSlot(0)] = false;
		}
		if (Shop.getInstance().getGadgetInSlot(1) != Shop.EMPTY) {
			mGadgetUsed[Shop.getInstance().getGadgetInSlot(1)] = false;
		}
		mEquipedGadgets[0] = Shop.getInstance().getGadgetInSlot(0);
		mEquipedGadgets[1] = Shop.getInstance().getGadgetInSlot(1);
		giftGadget = Shop.getInstance().getGiftManager().getGadget();
		if (isGadgetEquiped(OFFROAD)
				|| isGadgetEquiped(MEGA_OFFROAD)) {
			mOffroad.init(game, mScaleFactor, mRequestHandler,
					mTextureAtlasTheme);
			mOffroad.activate();
		} else {
			mOffroad.deactivate();
		}
		mGadgetsButton.updateEquiped();
	}

	public void usedGadget(int gadget) {
		mGadgetUsed[gadget] = true;
	}

	/**
	 * The gift gadget counts as equipped alongside the two slots.
	 */
	private boolean isGadgetEquiped(int gadget) {
		return mEquipedGadgets[0] == gadget || mEquipedGadgets[1] == gadget
				|| giftGadget == gadget;
	}

	/**
	 * Runs once per fixed step. While the magnet is active, slot 14 is marked -2, which keeps the
	 * magnet itself from being placed or drawn again until the time runs out. Powerups and the
	 * gift within MAGNET_RADIUS of the pen are captured and pulled toward it; capture converts
	 * their stored Y to screen coordinates by adding the canvas offset.
	 */
	private void manageMagnet(float deltaSeconds) {
		if (mMagnetActiveTime > 0) {
			mMagnetActiveTime -= deltaSeconds;
			mPowerupInUse[14] = -2;
			if ((mMagnetActiveTime < MAGNET_PLAY_DEACTIVE_SOUND)
					&& !mPlayedMagnetEndSound) {
				mPlayedMagnetEndSound = true;
				game.getSoundManager().playSound(magnetOffSound);
			}
		} else {
			if (mPowerupInUse[14] == -2) {
				mPowerupInUse[14] = -1;
			}
		}

		mTheme.manageMagnet(deltaSeconds, mMagnetActiveTime, mPosX, mPosY, mOffsetY);

		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] > -1) {
				if (!mPowerupMagnetized[i]) {
					if (mMagnetActiveTime > 0) {
						// Distance from the item's centre to the pen, with the pen's Y flipped to
						// bottom-origin to match sprite coordinates.
						tempVec.set(mPowerupOffsetX[i] + mPowerupWidth * 0.5f
								- mPosX, mPowerupOffsetY[i]
								+ mOffsetY[mPowerupInUse[i]]
								+ mPowerupHeight * 0.5f
								- (mHeight - mPosY));
						if (tempVec.len() < mScaleFactor * MAGNET_RADIUS) {
							mPowerupMagnetized[i] = true;
							mPowerupOffsetY[i] += mOffsetY[mPowerupInUse[i]];
							mPowerupMagnetizedSpeed[i] = 0;
						}
					}
				}

				// A captured item keeps being pulled, also after the magnet time ends. Its speed
				// grows by 0.01 per step, so after 100 steps it closes 1 unit per step; the
				// remaining distance is clamped at 0 so it stops on the pen's centre instead of
				// overshooting.
				if (mPowerupMagnetized[i]) {
					tempVec.set(mPowerupOffsetX[i] + mPowerupWidth * 0.5f - mPosX,
							mPowerupOffsetY[i] + mPowerupHeight * 0.5f
							- (mHeight - mPosY));
					mPowerupMagnetizedSpeed[i] += MAGNET_ACCELERATION;
					float length = tempVec.len() - mPowerupMagnetizedSpeed[i];
					length = Math.max(length, 0);
					tempVec.nor().scl(length);

					mPowerupOffsetX[i] = mPosX + tempVec.x
							- (mPowerupWidth * 0.5f);
					mPowerupOffsetY[i] = (mHeight - mPosY) + tempVec.y
							- (mPowerupHeight * 0.5f);
				}

			}
		}
		if (mGiftActive != -1) {
			if (!mGiftMagnetized) {
				if (mMagnetActiveTime > 0) {

					tempVec.set(mGiftPosX + mGiftWidth * 0.5f - mPosX,
							mGiftPosY + mOffsetY[mGiftActive]
									+ mGiftHeight * 0.5f
									- (mHeight - mPosY));
					if (tempVec.len() < mScaleFactor * MAGNET_RADIUS) {
						mGiftMagnetized = true;
						mGiftPosY += mOffsetY[mGiftActive];
						mGiftMagnetizedSpeed = 0;
					}
				}
			}

			if (mGiftMagnetized) {
				tempVec.set(mGiftPosX + mGiftWidth * 0.5f - mPosX, mGiftPosY
						+ mGiftHeight * 0.5f - (mHeight - mPosY));
				mGiftMagnetizedSpeed += MAGNET_ACCELERATION;
				float length = tempVec.len() - mGiftMagnetizedSpeed;
				length = Math.max(length, 0);
				tempVec.nor().scl(length);

				mGiftPosX = mPosX + tempVec.x - (mGiftWidth * 0.5f);
				mGiftPosY = (mHeight - mPosY) + tempVec.y
						- (mGiftHeight * 0.5f);

			}
		}
	}

	/**
	 * Slot state: -1 free, -2 blocked (the magnet while active), otherwise the canvas holding it.
	 * Offsets are canvas-relative bottom-origin positions until the magnet captures the item, then
	 * screen positions.
	 */
	private int[] mPowerupInUse = new int[15];
	private float[] mPowerupOffsetX = new float[15];
	private float[] mPowerupOffsetY = new float[15];
	private int[] mPowerupValue = new int[6 * 2];

	/**
	 * Math.random() is below 1, so the index is 0 to mTrackCount - 1, e.g. 0–3 for four tracks,
	 * and min only guards the upper edge.
	 */
	private void addRandomTrack(int trackPosition) {
		mActiveTracks[trackPosition] = (int) Math.min((Math.random() * mTrackCount), mTrackCount - 1);
	}

	/**
	 * Gives every free, enabled slot two chances at a uniformly random spot on this canvas; a spot
	 * is kept only if isPowerupOnTrack accepts it, and a slot placed on the first try is skipped
	 * on the second. Y is passed top-origin as the track test expects.
	 */
	private void addRandomPowerups(int trackPosition) {
		for (int i = 0; i < 15; i++) {
			for (int o = 0; o < 2; o++) {
				if (isPowerupEnabled(i)) {

					if (mPowerupInUse[i] != -1) {
						continue;
					}

					mPowerupOffsetX[i] = (float) (Math.random() * mWidth);
					mPowerupOffsetY[i] = (float) (Math.random() * mHeight);
					if (isPowerupOnTrack(trackPosition, mPowerupOffsetX[i],
							mHeight - mPowerupOffsetY[i])) {
						mPowerup[i].setPosition(mPowerupOffsetX[i],
								mPowerupOffsetY[i]);

						mPowerupInUse[i] = trackPosition;
					}

				}
			}
		}
	}

	private float mGiftPosX;
	private float mGiftPosY;
	private final int GIFT_POSITION = 1000;
	private int mGiftActive = -1;
	private boolean mGiftCollected = false;
	private boolean mGiftMagnetized = false;
	private float mGiftMagnetizedSpeed = 0;
	private boolean showGift;

	/**
	 * One random attempt per recycled canvas; on success showGift is cleared so at most one gift
	 * appears per run, otherwise the next recycled canvas tries again.
	 */
	private void addGift(int trackPosition) {
		mGiftPosX = (float) (Math.random() * (mWidth - mGiftWidth));
		mGiftPosY = (float) (Math.random() * (mHeight - mGiftHeight));
		if (isGiftOnTrack(trackPosition, mGiftPosX, mHeight - mGiftPosY)) {
			showGift = false;
			mGiftActive = trackPosition;
		}
	}

	/**
	 * Tests the gift's centre point; the vertical half-offset uses the width as well.
	 */
	private boolean isGiftOnTrack(int trackNumber, float x, float y) {

		return isPositionOnTrack(trackNumber, x + 0.5f * mGiftWidth, y - 0.5f
				* mGiftWidth);
	}

	/**
	 * Slots 10–11 need the ANANAS gadget and slot 14 the MAGNET gadget; all other slots are always
	 * enabled.
	 */
	private boolean isPowerupEnabled(int index) {
		return !((index == 10 || index == 11) && !isGadgetEquiped(ANANAS))
				&& !(index == 14 && !isGadgetEquiped(MAGNET));
	}

	/**
	 * Positions this canvas's powerup sprites: captured ones at their stored screen position,
	 * others at their canvas position plus the canvas offset. A star whose position falls below
	 * the bottom edge is missed: it is freed, the loss is shown when a multiplier was active, and
	 * starFailed runs. Other slots stay until their canvas is cleared.
	 */
	private void translatePowerups(int trackPosition) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] != trackPosition) {
				continue;
			}

			if (mPowerupMagnetized[i]) {
				mPowerup[i].setPosition(mPowerupOffsetX[i], mPowerupOffsetY[i]);
			} else {
				mPowerup[i].setPosition(mPowerupOffsetX[i], mPowerupOffsetY[i]
						+ mOffsetY[trackPosition]);

				if (mPowerupInUse[i] != -1
						&& mPowerupOffsetY[i] + mOffsetY[trackPosition] < 0) {

					mAchievementsChecker.powerupMissed(getMappedPowerupIndex((i)));
					if(i < 2)
					{
						mPowerupInUse[i] = -1;
						if(mStarMultiplier > 1)
						{
							game.getSoundManager().playSound(missedStarSound);
							showPowerupParticleAnimation(0,
								mUIStarX + mUIStarWidth / 2f, mUIStarY - mUIStarHeight
										/ 2f);
						}
						starFailed();
					}

				}

			}
		}

		// The gift follows the same rule as the powerups.
		if (mGiftActive != -1) {
			if (mGiftMagnetized) {
				mGiftSprite.setPosition(mGiftPosX, mGiftPosY);
			} else {
				mGiftSprite.setPosition(mGiftPosX, mGiftPosY
						+ mOffsetY[mGiftActive]);
			}
		}

	}

	/**
	 * Gift first, then powerups from slot 14 down so lower slots draw on top, then particles;
	 * afterwards one more pool is warmed up per frame until all eight are done.
	 */
	private void drawPowerups(float deltaTime) {

		if (mGiftActive != -1) {
			mGiftSprite.draw(game.getSpriteBatch());
		}

		for (int i = 14; i >= 0; i--) {
			if (mPowerupInUse[i] > -1) {
				mPowerup[i].draw(game.getSpriteBatch());
			}
		}

		drawParticles(deltaTime);

		if (mInitDrawParticles < mEffectPool.length) {
			initDrawParticle(mInitDrawParticles, 2);
			mInitDrawParticles++;
		} else {
			mInitDrawParticlesReady = true;
		}
	}

	/**
	 * Runs effects back to front so removeIndex does not skip entries; during warm-up a fixed
	 * 0.016 s step is used. Popup texts rise 200 scaled units per second and fade by 1 per second,
	 * so each lives one second; when faded, its alpha and Y floats go back to the pool and all
	 * four list entries are removed at the same index.
	 */
	private void drawParticles(float deltaTime) {
		for (int i = mEffects.size - 1; i >= 0; i--) {
			PooledEffect effect = mEffects.get(i);
			if (!mInitDrawParticlesReady) {
				deltaTime = 0.016f;
			}
			effect.draw(game.getSpriteBatch(), deltaTime);
			if (effect.isComplete()) {
				effect.free();
				mEffects.removeIndex(i);
			}
		}

		for (int i = mPowerupTextAlpha.size - 1; i >= 0; i--) {

			MutableFloat alphaFloat = mPowerupTextAlpha.get(i);
			MutableFloat yFloat = mPowerupTextY.get(i);

			Color c = mTheme.getTextColor();
			mPowerupText.setColor(c.r, c.g, c.b,
					alphaFloat.floatValue());
			mPowerupText.getData().setScale(mScaleFactor);
			mPowerupText.draw(game.getSpriteBatch(),
					mPowerupTextString.get(i),
					mPowerupTextX.get(i).floatValue(), yFloat.floatValue());
			mPowerupText.getData().setScale(1);
			yFloat.add(200f * deltaTime * mScaleFactor);
			alphaFloat.subtract(1f * deltaTime);

			if (alphaFloat.floatValue() > 0) {
				mPowerupTextAlpha.set(i, alphaFloat);
				mPowerupTextY.set(i, yFloat);
			} else {
				alphaFloat.setValue(Float.MAX_VALUE);
				yFloat.setValue(Float.MAX_VALUE);

				mPowerupTextAlpha.removeIndex(i);
				mPowerupTextX.removeIndex(i);
				mPowerupTextY.removeIndex(i);
				mPowerupTextString.removeIndex(i);
			}
		}

	}

	/**
	 * Capture flags are cleared first so clearPowerups frees every slot; each canvas is repainted
	 * with the start area allowed.
	 */
	private void resetPowerups() {
		for (int i = 0; i < 15; i++) {
			mPowerupMagnetized[i] = false;
			mPowerupMagnetizedSpeed[i] = 0;
		}

		for (int i = 0; i < CANVAS_COUNT; i++) {
			clearTrack(i, true);
			mMotionEventDown[i] = false;
			clearPowerups(i);
		}
	}

	/**
	 * Frees this canvas's slots except those the magnet has captured, which keep being pulled
	 * toward the pen.
	 */
	private void clearPowerups(int trackPosition) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] == trackPosition) {
				if (!mPowerupMagnetized[i]) {
					mPowerupInUse[i] = -1;
				}
			}
		}
	}

	/**
	 * True once the pen has reached the start or resume area; it hides the finger hint and is
	 * cleared by pause, reset and leaving the area.
	 */
	private boolean mOnStartPosition = false;

	/**
	 * A spot is accepted when at least three of the four corners are on the track and the centre
	 * passes the strict test, which also rejects red border pixels, the gift area and points
	 * closer than one powerup width to another powerup on this canvas. The slot being placed is
	 * still -1, so it does not block itself.
	 */
	private boolean isPowerupOnTrack(int trackNumber, float x, float y) {
		int powerupPointsOnTrack = 0;
		if (isPositionOnTrack(trackNumber, x, y)) {
			powerupPointsOnTrack++;
		}
		if (isPositionOnTrack(trackNumber, x + mPowerupWidth, y)) {
			powerupPointsOnTrack++;
		}
		if (isPositionOnTrack(trackNumber, x, y - mPowerupHeight)) {
			powerupPointsOnTrack++;
		}
		if (isPositionOnTrack(trackNumber, x + mPowerupWidth, y
				- mPowerupHeight)) {
			powerupPointsOnTrack++;
		}

		return isPositionOnTrack(trackNumber, x + mPowerupWidth / 2, y
				- mPowerupHeight / 2, true) && (powerupPointsOnTrack >= 3);
	}

	/**
	 * Mask colour that made the last mask test of each canvas fail, or 0 when the point was
	 * outside the mask. Only the mask checks write it; other rejections leave the previous value.
	 */
	int mLastTrackMaskColor[] = new int[CANVAS_COUNT];

	public boolean isPositionOnTrack(int trackNumber, float x, float y) {
		return isPositionOnTrack(trackNumber, x, y, false);
	}

	public int getLastTrackMaskColor(int trackNumber) {
		return mLastTrackMaskColor[trackNumber];
	}

	/**
	 * Samples the circle every π/8 radians and treats an obstacle as unfair when off-track samples
	 * hit two different non-zero mask colours, e.g. one black and one gray; samples reporting 0
	 * are ignored.
	 */
	public boolean isObstacleFair(int trackNumber, float centerX, float centerY, float radius) {
		int lastColor = 0;
		
		for (float angle = 0; angle < (2 * Math.PI); angle += (float) (0.5 * Math.PI / 4)) {
			if(!isPositionOnTrack(trackNumber, centerX + (float)Math.sin(angle) * radius, centerY + (float)Math.cos(angle) * radius)) {
				int color = getLastTrackMaskColor(trackNumber);
				
				if(color != 0) {
					if(lastColor == 0) {
						lastColor = color;
					}
					else {
						if(color != lastColor) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Track test in top-origin coordinates: the theme gets the bottom-origin Y first. The point is
	 * then mapped to the mask, e.g. x 400.5 of 801 on a 200-wide mask is column 100; black and
	 * gray pixels, and in strict mode red ones, mean off track, and any exception from the lookup
	 * also counts as off track. Strict mode further rejects points inside the gift and near
	 * enabled powerups on this canvas.
	 */
	private boolean isPositionOnTrack(int trackNumber, float x, float y,
			boolean strict) {

		if (!mTheme.isPositionOnTrack(trackNumber,x, mHeight - y, strict)) {
			return false;
		}

		if (strict && mGiftActive == trackNumber) {
			if (x > mGiftPosX && x < mGiftPosX + mGiftWidth) {
				if (y > mGiftPosY && y < mGiftPosY + mGiftHeight) {
					return false;
				}
			}
		}

		float maskX = x / mWidth * mBitmapBGMask[mActiveTracks[trackNumber]].getWidth();
		float maskY = y / mHeight * mBitmapBGMask[mActiveTracks[trackNumber]].getHeight();

		// The bounds test lets maskX equal the width; such a lookup is handled by the try block
		// below.
		if (maskX < 0 || maskX > mBitmapBGMask[mActiveTracks[trackNumber]].getWidth()
				|| maskY < 0
				|| maskY > mBitmapBGMask[mActiveTracks[trackNumber]].getHeight()) {
			mLastTrackMaskColor[trackNumber] = 0;
			return false;
		}

		try {
			int pixel = mBitmapBGMask[mActiveTracks[trackNumber]]
					.getPixel((int) maskX, (int) maskY);
			if (pixel == Color.rgba8888(Color.BLACK)
					|| pixel == Color.rgba8888(Color.GRAY)
					|| (strict && pixel == Color.rgba8888(Color.RED))) { // borderline
																					// mask
				mLastTrackMaskColor[trackNumber] = pixel;
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		if (!strict) {
			return true;
		}

		for (int i = 0; i < 15; i++) {
			if (isPowerupEnabled(i) && mPowerupInUse[i] == trackNumber) {
				double a = Math.pow((mPowerupOffsetX[i] + mPowerupWidth * 0.5f)
						- x, 2);
				double b = Math.pow(
						(mHeight - mPowerupOffsetY[i] - mPowerupHeight * 0.5f)
								- y, 2);
				double c = Math.sqrt(a + b);

				if (c < mPowerupWidth) {
					return false;
				}

			}
		}

		return true;

	}

	/**
	 * Maps a top-origin pen position to start-mask pixels: divide by the scale factors to get
	 * design units, subtract the start offset and multiply by mMaskScale, e.g. x 377 with offset
	 * 277 at scale 1 gives 9.75, truncated to pixel 9. Outside the mask, or on black or gray, is
	 * not the start area.
	 */
	private boolean isPositionOnStartArea(float x, float y) {

		x = x / mScaleFactor;
		y = y / mScaleFactorY;

		x = (x - mStartAreaOffsetX) * mMaskScale;
		y = (y - mStartAreaOffsetY) * mMaskScale;

		if (x < 0 || x > mBitmapStartMask.getWidth() || y < 0
				|| y > mBitmapStartMask.getHeight()) {
			return false;
		}

		try {
			int pixel = mBitmapStartMask.getPixel((int) x, (int) y);
			if (pixel == Color.rgba8888(Color.BLACK)
					|| pixel == Color.rgba8888(Color.GRAY)) { // borderline mask
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Leaving the track ends the run unless the offroad gadget absorbs it, in which case each
	 * equipped offroad gadget is marked used. Being on the track, or any test after game over,
	 * returns the offroad effect to onroad.
	 */
	private void checkForCollision(int trackNumber, float x, float y) {
		if (!isPositionOnTrack(trackNumber, x, y) && !mGameOver) {
			if (!mOffroad.setOffroad()) {
				gameOver(true, "checkForCollision");

			} else {
				if (isGadgetEquiped(OFFROAD)) {
					usedGadget(OFFROAD);
				}
				if (isGadgetEquiped(MEGA_OFFROAD)) {
					usedGadget(MEGA_OFFROAD);
				}
			}
		} else {
			mOffroad.setOnroad();
		}
	}

	/**
	 * Point-in-box test in top-origin coordinates: the sprite's bottom-origin Y becomes its top
	 * edge via mHeight - getY. A hit frees the slot and, by slot, counts a star, adds a coin,
	 * restarts the magnet with its end sound re-armed, or adds the slot's score value; the
	 * particle, popup text and achievement follow.
	 */
	private void checkPowerupCollision(float x, float y) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] > -1) {
				float px = mPowerup[i].getX();
				float py = mHeight - mPowerup[i].getY();
				if (x > px && x < px + mPowerupWidth && y < py
						&& y > py - mPowerupHeight) {
					mPowerupInUse[i] = -1;
					 if(i < 2) {
						 starCollected();
							game.getSoundManager().playSound(starSound);
					 }
					 else if (i == 12 || i == 13) { // coin
						 mCoins++;
						 game.getSoundManager().playSound(coinSound);
					 }
					 else if (i == 14) { // magnet
						 mPlayedMagnetEndSound = false;
						 mMagnetActiveTime = MAGNET_ACTIVE_TIME;
						 game.getSoundManager().playSound(magnetSound);
					 }
					 else {
						 game.getSoundManager().playSound(selectSound);
						 mPoints += mPowerupValue[i];
					 }

					mPowerupMagnetized[i] = false;
					showPowerupParticleAnimation(i, x, y);
					mAchievementsChecker.powerupCollected(getMappedPowerupIndex((i)));
				}
			}

		}

		// Collecting the gift only sets mGiftCollected; the gift itself is chosen and shown at
		// game over.
		if (mGiftActive != -1) {
			float px = mGiftSprite.getX();
			float py = mHeight - mGiftSprite.getY();
			if (x > px && x < px + mGiftWidth && y < py && y > py - mGiftHeight) {
				mGiftCollected = true;
				mGiftActive = -1;
				showPowerupParticleAnimation(0, x, y, "");
				game.getSoundManager().playSound(giftSound);
				mGiftMagnetized = false;
			}
		}

	}

	private int mPoints;
	private int mCoins;
	private int mStarMultiplier = 1;
	private float mPointsF;

	public void addCoins(int coins) {
		mCoins += coins;
	}

	private BitmapFont mPowerupText;

	/**
	 * Parallel lists for popup texts; an entry lives at the same index in all four, so they must
	 * always be added and removed together.
	 */
	private Array<MutableFloat> mPowerupTextAlpha = new Array<MutableFloat>();
	private Array<MutableFloat> mPowerupTextX = new Array<MutableFloat>();
	private Array<MutableFloat> mPowerupTextY = new Array<MutableFloat>();
	private Array<String> mPowerupTextString = new Array<String>();
	/**
	 * Lazily built cache of multiplier labels, with "x1" at index 0.
	 */
	private Array<String> mMultiplierString = new Array<String>();
	private Array<String> mPowerupStrings = new Array<String>();
	GlyphLayout pointsBounds = new GlyphLayout();
	GlyphLayout coinBounds = new GlyphLayout();
	GlyphLayout multiplierbounds = new GlyphLayout();
	GlyphLayout bounds = new GlyphLayout();
	String mMultiplierTextString = "";
	boolean mMultiplierVisible = false;

	/**
	 * With the pen and slow-mode energy below full, a star refills energy smoothly and restores
	 * normal speed instead of raising the multiplier. Otherwise the multiplier goes up by one, its
	 * label is shown and an equipped star protector is armed.
	 */
	public void starCollected() {
		if ((mSlowModeEnergy < 1)  && mIsPen) {
			cancelSmoothBar();
			setSlowModeFactor(1);

			setSlowModeEnergy(1, true, 0.5f);
		} else {
			mMultiplierTextString = getMultiplierString(++mStarMultiplier);
			mMultiplierVisible = true;
			if (isGadgetEquiped(STAR_PROTECTOR) || isGadgetEquiped(MEGA_STAR_PROTECTOR)) {
				mStarProtection.activate();
			}
		}
	}

	/**
	 * Extends the cache up to the requested power and returns its label, e.g. power 3 returns
	 * "x3"; power must be at least 1.
	 */
	private String getMultiplierString(int power) {
			while (mMultiplierString.size < power) {
				int multiplier = mMultiplierString.size + 1;
				mMultiplierString.add("x" + multiplier);
			}
		return mMultiplierString.get(power - 1);
	}

	/**
	 * A missed star resets the multiplier unless star protection absorbs the hit, in which case
	 * each equipped protector gadget is marked used.
	 */
	public void starFailed() {

		if (!mStarProtection.attack()) {
			mStarMultiplier = 1;
			mMultiplierVisible = false;

		} else {
			if (isGadgetEquiped(STAR_PROTECTOR)) {
				usedGadget(STAR_PROTECTOR);
			}
			if (isGadgetEquiped(MEGA_STAR_PROTECTOR)) {
				usedGadget(MEGA_STAR_PROTECTOR);
			}
		}

	}

	public void showPowerupParticleAnimation(int index, float x, float y) {
		showPowerupParticleAnimation(index, x, y, null);
	}

	/**
	 * Shows a particle burst and a popup text at a top-origin point. index is a slot number,
	 * halved to pick the pool and string, e.g. slot 13 → 6 → "+1". Stars show the multiplier label
	 * when above 1; the magnet and unknown indices fall back to entry 0. A non-null string
	 * replaces the lookup, which the gift uses with slot 0. Width is measured at scaled size to
	 * centre the text on x.
	 */
	public void showPowerupParticleAnimation(int index, float x, float y,
			String string) {
		index = index / 2;
		PooledEffect effect = mEffectPool[index].obtain();
		effect.setPosition(x, mHeight - y);
		mEffects.add(effect);

		MutableFloat alphaFloat = getMutableFloatFromPool();
		alphaFloat.setValue(1f);
		mPowerupTextAlpha.add(alphaFloat);

		mPowerupText.getData().setScale(mScaleFactor);
		bounds.setText(mPowerupText, mPowerupStrings.get(0));
		if (string == null) {
			if (index == 0) {
				if (mStarMultiplier > 1) {
					mPowerupTextString.add(getMultiplierString(mStarMultiplier));
				} else {
					mPowerupTextString.add(mPowerupStrings.get(0));
				}
			} else if (index == 1) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else if (index == 2) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else if (index == 3) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else if (index == 4) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else if (index == 5) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else if (index == 6) {
				mPowerupTextString.add(mPowerupStrings.get(index));
				bounds.setText(mPowerupText, mPowerupStrings.get(index));
			} else {
				mPowerupTextString.add(mPowerupStrings.get(0));
			}
		} else {
			mPowerupTextString.add(string);
			bounds.setText(mPowerupText, string);
		}

		MutableFloat xFloat = getMutableFloatFromPool();
		xFloat.setValue(x - bounds.width / 2);
		mPowerupTextX.add(xFloat);

		MutableFloat yFloat = getMutableFloatFromPool();
		yFloat.setValue(mHeight - y);
		mPowerupTextY.add(yFloat);

		mPowerupText.getData().setScale(1);
	}

	/**
	 * Linear scan for a free pooled float; if all are busy, a new one is returned that is not
	 * added to the pool.
	 */
	private MutableFloat getMutableFloatFromPool() {
		for (int i = 0; i < mMutableFloatPool.size; i++) {
			MutableFloat f = mMutableFloatPool.get(i);
			if (f.getValue() == Float.MAX_VALUE) {
				f.setValue(0f);
				return f;
			}
		}

		return new MutableFloat();
	}

	/**
	 * Gadget ids, also used as indexes into mGadgetUsed.
	 */
	public static final int STAR_PROTECTOR = 2;
	public static final int MEGA_STAR_PROTECTOR = 4;
	public static final int MEGA_OFFROAD = 5;
	public static final int OFFROAD = 3;

	/**
	 * Prepares a new run on the start screen, with the banner shown and menu music playing. The
	 * theme is told to clear the old sectors before mActiveTracks returns to 0, 1, 0, and
	 * resetPowerups then repaints all canvases with the new tracks and the start area. Canvases
	 * are stacked at 0, mHeight and 2 * mHeight, score, coins and magnet are zeroed, scrolling
	 * stops and the menu UI returns.
	 */
	public void reset() {
		
		mGame.getAdmob().show();
		mGame.playMusic(Game.MUSIC_MENU);

		mOnStartPosition = false;
		mInStartResumePhase = false;
		mStartResumeTargetSpeedFactor = mStartSpeedFactor;

		mSaveMeDialog.reset();

		mStartAreaOffsetX = mTheme.getStartAreaOffsetX();
		mStartAreaOffsetY = mTheme.getStartAreaOffsetY();
		setStartHerePosition();
		mGameOverWidget.hide();
		mGameOverSequenceVisible = false;
		for (int i = 0; i < CANVAS_COUNT; i++) {
			mTheme.clearTrackSector(i, mActiveTracks[i]);
			clearTrack(i, true);
			mMotionEventDown[i] = false;
		}
		mActiveTracks[0] = 0;
		mActiveTracks[1] = 1;
		mActiveTracks[2] = 0;

		resetPowerups();

		for (int i = 0; i < CANVAS_COUNT; i++) {
			mOffsetY[i] = mHeight * i;
			mOffsetYCur[i] = mOffsetY[i];
			mOffsetYPref[i] = mOffsetY[i];
		}

		setStarted(false);
		setGameOver(false);
		mPoints = 0;
		mPointsF = 0;
		mSlowModeEnergy = 0;
		// Speed restarts at the value setDifficultyMode chose for the current mode.
		mSpeedFactor = mStartSpeedFactor;
		mAccumulatedDt = 0f;

		mMultiplierVisible = false;
		mCoins = 0;
		mMagnetActiveTime = 0;
		stop();

		mAchievementsChecker.reset();
		mStarProtection.reset();

		mOffroad.reset();

		mDifficultyWidget.show();

		showButtons();
		setStarMultiplier(1);
		
		mTheme.reset();
		
		fingerBlinkTimer = 0;
		
		pushedNewsDialog.maybeShow();
	}

	/**
	 * Places start, resume and hint sprites from the start-area offset. The start and resume
	 * sprites are flipped and drawn into the canvases, so they use the computed height directly;
	 * the pen and finger hints are unflipped and use mHeight minus the same value. The finger sits
	 * 110 by 50 scaled design units from the hint.
	 */
	private void setStartHerePosition() {
		mStartHereSprite.setPosition(mStartAreaOffsetX * mScaleFactor,
				mStartHereSprite.getHeight() * mHeight
						/ mTrackSprites.get(mActiveTracks[0]).getHeight()
						+ mStartAreaOffsetY * mScaleFactorY);
		
		mResumeHereSprite.setPosition(mStartAreaOffsetX * mScaleFactor,
				mStartHereSprite.getHeight() * mHeight
						/ mTrackSprites.get(mActiveTracks[0]).getHeight()
						+ mStartAreaOffsetY * mScaleFactorY);
		
		// put pen here
		mPutPenHereSprite.setPosition(mStartAreaOffsetX * mScaleFactor,
				mHeight - mStartHereSprite.getHeight() * mHeight
				/ mTrackSprites.get(mActiveTracks[0]).getHeight()
				- mStartAreaOffsetY * mScaleFactorY);
		
		mPutFingerHereSprite.setPosition(mStartAreaOffsetX * mScaleFactor,
				mHeight - mStartHereSprite.getHeight() * mHeight
				/ mTrackSprites.get(mActiveTracks[0]).getHeight()
				- mStartAreaOffsetY * mScaleFactorY);
			mFingerSprite.setPosition((mStartAreaOffsetX * mScaleFactor) + mFingerOffsetX * mScaleFactor, mHeight - mStartHereSprite.getHeight() * mHeight
					/ mTrackSprites.get(mActiveTracks[0]).getHeight()
					- mStartAreaOffsetY * mScaleFactorY + mFingerOffsetY * mScaleFactor);
	}

	/**
	 * Begins or continues scrolling through a ramp from three times the resolution speed factor to
	 * the stored target speed; playTime is cleared only on a fresh start.
	 */
	public void start() {
		if (!mStarted) {
			playTime = 0;
			lastTime = System.currentTimeMillis();
		}
		setPaused(false);
		setStarted(true);
		setSlowModeFactor(1f);
		mScroll = true;
		mStartAccelerationSpeedFactor = mSpeedResolutionFactor * 3;
		calcStartResumeAcceleration();
		mInStartResumePhase = true;
	}

	public void stop() {
		mScroll = false;
	}

	public void setStarMultiplier(int mult) {
		mStarMultiplier = mult;
	}

	private float mSlowModeEnergy;
	private float mSlowModeFactor = 1f;
	private boolean mGameOver = false;
	private boolean mStarted = false;
	private boolean mPaused = false;
	private boolean mResume = false;
	private boolean mScroll = false;
	private ShapeRenderer mShapeRenderer = new ShapeRenderer();

	private Vector2[] mDrawLineFrom = new Vector2[CANVAS_COUNT];
	private Vector2[] mDrawLineTo = new Vector2[CANVAS_COUNT];

	private boolean mPenDown = false;
	private float[] mLastPenPosX = new float[CANVAS_COUNT];
	private float[] mLastPenPosY = new float[CANVAS_COUNT];
	private boolean[] mDrawLine = new boolean[CANVAS_COUNT];

	private boolean mIsPen;
	private FrameBuffer[] mTrackFrameBuffer = new FrameBuffer[CANVAS_COUNT];
	/**
	 * Fitted game size in pixels, also the canvas size; the design size until the first resize.
	 */
	int mWidth = VIRTUAL_WIDTH;
	int mHeight = VIRTUAL_HEIGHT;
	/**
	 * Height of the drawn view, set by initCanvas and used for HUD placement and getHeight.
	 */
	int cameraHeight;

	public float getSlowModeFactor() {
		return mSlowModeFactor;
	}

	public void setSlowModeFactor(float factor) {
		mSlowModeFactor = factor;
	}

	/**
	 * Setting true also tells the achievements checker the run ended.
	 */
	public void setGameOver(boolean gameOver) {
		mGameOver = gameOver;
		if(gameOver) {
			mAchievementsChecker.gameOver();
		}
	}

	public boolean getGameOver() {
		return mGameOver;
	}

	public void setStarted(boolean started) {
		mStarted = started;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
	}

	public void setResume(boolean resume) {
		mResume = resume;
	}

	/**
	 * Converts window pixels to the fitted game area with top-origin Y: X drops half the
	 * horizontal margin, Y drops the whole vertical margin. E.g. a 1080x2340 window fitted to
	 * 1080x1920 maps y 420 to 0 and y 2340 to 1920 when mHeight is 1920.
	 */
	public void setPosition(float x, float y) {

		x = (x - ((Gdx.graphics.getWidth() - mResizedWidth) * 0.5f))
				* mWidth / mResizedWidth;
		y = (y - (Gdx.graphics.getHeight() - mResizedHeight))
				* mHeight / mResizedHeight;

		mPosX = x;
		mPosY = y;
	}

	private boolean[] mMotionEventDown = new boolean[CANVAS_COUNT];

	public void setMotionEventDown(int trackPosition, boolean touched) {
		mMotionEventDown[trackPosition] = touched;
	}

	/**
	 * For each canvas covering the pen's row, checks whether the pen is on the start area with no
	 * dialog or overlay open. On it, a paused run resumes, with lastTime reset so the pause is not
	 * counted, and a new run starts if the pen is down; off it, the menu music is requested before
	 * a start and the on-start flag is cleared.
	 */
	public void checkForResumeAndStart() {
		if (!mPaused && !mTheme.isHintOpen()) {
			for (int i = 0; i < CANVAS_COUNT; i++) {
				float py = mPosY + mOffsetY[i];
				if (py >= 0 && py < cameraHeight) {

					if (isPositionOnStartArea(mPosX, mPosY)
							&& !exitDialog.isActive()
							&& !moreGamesDialog.isActive()
							&& !mTheme.isUIOverlayActive()
							&& !superCircleJumpCoinsDialog.isActive()
							&& !pushedNewsDialog.isActive()) {

						if (mStarted && mResume) {
							lastTime = System.currentTimeMillis();
							
							setResume(false);
							onStartPosition();
							start();

						} else if (mPenDown) {
							startFromBeginning();
							onStartPosition();
						}
					} else {
						if (!mStarted) {
							mGame.playMusic(Game.MUSIC_MENU);
						}
						mOnStartPosition = false;
					}
				}
			}
		}
	}

	/**
	 * Starts a fresh run: banner hidden, ramp target reset to the mode's start speed, level music
	 * on, menus hidden, and whether a gift may appear is decided once for the run.
	 */
	private void startFromBeginning() {
		mGame.getAdmob().hide();
		
		mStartResumeTargetSpeedFactor = mStartSpeedFactor;

		startLevelMusic();

		mDifficultyWidget.hide();

		hideButtons();

		showGift = Shop.getInstance().getGiftManager().shouldGiftAppear();

		mGiftCollected = false;

		start();
	}

	/**
	 * Theme ids 00 to 04 each select their own level music; other ids leave the current music
	 * playing. Also starts the 2 s countdown that keeps the stage drawn after a start.
	 */
	private void startLevelMusic() {

		if (mTheme.getId().equals("00")) {
			mGame.playMusic(Game.MUSIC_LEVEL00);
		}
		if (mTheme.getId().equals("01")) {
			mGame.playMusic(Game.MUSIC_LEVEL01);
		}
		if (mTheme.getId().equals("02")) {
			mGame.playMusic(Game.MUSIC_LEVEL02);
		}
		if (mTheme.getId().equals("03")) {
			mGame.playMusic(Game.MUSIC_LEVEL03);
		}
		if (mTheme.getId().equals("04")) {
			mGame.playMusic(Game.MUSIC_LEVEL04);
		}

		mStartDelay = 2f;

	}

	public void setPenDown(boolean down) {
		mPenDown = down;
	}
	
	/**
	 * Defaults until setDifficultyMode applies the stored mode.
	 */
	private float mSpeedFactor = 6;
	private float mStartSpeedFactor = 6;
	private float mStartAccelerationSpeedFactor;

	private float mAcceleration = 0.0015f;
	private boolean mSoundEnabled = true;
	private boolean mMusicEnabled = true;

	private float mSlowModeChangeSpeed;

	private boolean mUpdateSlowModeEnergy;

	private float mSlowModeTargetEnergy;

	private float mSlowModeAnimationTime;

	private Skin mSkin;

	private boolean mPenSupportedModel;

	/**
	 * Multiplies every speed, so canvases scroll the same fraction of the screen per second at any
	 * fitted height.
	 */
	private float mSpeedResolutionFactor = 1f;

	private float mScaleFactor = 1f;

	private float mScaleFactorY = 1f;

	int mRealScreenWidth;

	int mRealScreenHeight;

	int mResizedWidth = VIRTUAL_WIDTH;

	int mResizedHeight = VIRTUAL_HEIGHT;

	/**
	 * Cleared by setTheme so the next resize recomputes sizes.
	 */
	boolean calledResize = false;

	float mRealScreenScaleFactorY;

	public int mMotionAction;

	private int mMode = MODE_NORMAL;

	private float mPointsFactor = 1f;

	public AchievementsChecker mAchievementsChecker = new AchievementsChecker();

	private int giftGadget;

	private Label noAdColonyAvailable;

	private Table noAdColonyAvailableTable;

	@Override
	public void update() {

	}

	/**
	 * Sets the slow-mode energy target; with smooth the HUD eases toward it at changeSpeed,
	 * otherwise it jumps there at once.
	 */
	public void setSlowModeEnergy(float energy, boolean smooth, float changeSpeed) {
		mSlowModeTargetEnergy = energy;
		if (smooth) {
			mUpdateSlowModeEnergy = true;
		} else {
			mSlowModeEnergy = energy;
			mUpdateSlowModeEnergy = false;
		}
		mSlowModeChangeSpeed = changeSpeed;
	}

	public void cancelSmoothBar() {
		mUpdateSlowModeEnergy = false;
	}

	public void setPenSupportedModel(boolean penSupportedModel) {
		mPenSupportedModel = penSupportedModel;
	}

	public void onStartPosition() {
		mOnStartPosition = true;
	}
	
	public void setIsPen(boolean isPen) {
		mIsPen = isPen;
	}

	@Override
	public void showEnterAnimation() {
		super.showEnterAnimation();
	}

	@Override
	public void showLeaveAnimation() {
		super.showLeaveAnimation();
		hideButtons();
		mGameOverWidget.hide();
		mDifficultyWidget.hide();
	}

	@Override
	public void show() {
		super.show();

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mGame.getGoogleGameServices().connectOnStart();
			}
		});

		// The stage is registered before this screen.
		mGame.addInputProcessor(mStage);
		mGame.addInputProcessor(this);
	}

	/**
	 * Applies stored settings once the transition has finished; the buttons created by initUI must
	 * exist by then.
	 */
	@Override
	public void showFromTransition() {
		super.showFromTransition();
		loadSettings();

		System.gc();
	}

	/**
	 * Unregisters both input receivers added in show.
	 */
	@Override
	public void hide() {
		mGame.removeInputProcessor(mStage);
		mGame.removeInputProcessor(this);
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {

		return false;
	}

	/**
	 * Highest save-me counter at which gameOver still offers the dialog.
	 */
	private static int MAX_SAVEME = 5;

	/**
	 * Any pointer moves the pen; the event is consumed.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		setPosition(x, y);
		mLastTouchAction = ACTION_DOWN;
		return true;
	}

	/**
	 * A release ends every canvas's segment so the next touch starts new lines; the pen position
	 * is left unchanged.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		for (int i = 0; i < CANVAS_COUNT; i++) {
			setMotionEventDown(i, false);
		}
		mLastTouchAction = ACTION_UP;
		return true;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer,
			int button) {
		return touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		setPosition(screenX, screenY);
		mLastTouchAction = ACTION_MOVED;
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	private OrthographicCamera mFBOCamera;

	private OrthographicCamera mCamera;

	/**
	 * Stores the mode, informs the achievements checker and sets speeds scaled by resolution, e.g.
	 * easy at factor 1.5 gives start speed 4.5 and acceleration 0.00075. Calling it also resets
	 * the current speed.
	 */
	public void setDifficultyMode(int mode) {
		mMode = mode;
		mAchievementsChecker.setMode(mMode);
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		prefs.putInteger("difficultymode", mMode);
		prefs.flush();
		mDifficultyWidget.setMode(mMode);

		switch (mMode) {
		case MODE_EASY:
			mSpeedFactor = 3 * mSpeedResolutionFactor;
			mStartSpeedFactor = 3 * mSpeedResolutionFactor;
			mAcceleration = 0.0005f * mSpeedResolutionFactor;
			break;
		case MODE_NORMAL:
			mSpeedFactor = 6 * mSpeedResolutionFactor;
			mStartSpeedFactor = 6 * mSpeedResolutionFactor;
			mAcceleration = 0.0015f * mSpeedResolutionFactor;
			break;
		case MODE_HARD:
			mSpeedFactor = 10 * mSpeedResolutionFactor;
			mStartSpeedFactor = 10 * mSpeedResolutionFactor;
			mAcceleration = 0.0025f * mSpeedResolutionFactor;
			break;
		}
	}

	/**
	 * Opens the leaderboard of the current theme and mode.
	 */
	public void showLeaderBoard() {
		mGame.getLeaderboardsAchievementsManager().showLeaderboard(getCurrentGPLeaderboardId());
	}

	/**
	 * Shares the current score labelled with the theme's display name and mode.
	 */
	public void shareScore() {
		shareChooserDialog.show(mPoints, mTheme.getDisplayName() + " (" + mGame.getModeName(mMode) + ")");
	}

	/**
	 * Offers the back key to each dialog in priority order, and the first that cancels consumes
	 * it. If none did, a click sound is attempted with any failure ignored, and the exit dialog
	 * opens. Always returns true.
	 */
	@Override
	public boolean handleBackButton() {

		if (mSaveMeDialog != null && mSaveMeDialog.cancel()) {
			return true;
		}

		if (shareChooserDialog != null && shareChooserDialog.cancel()) {
			return true;
		}
		
		if (giftDialog != null && giftDialog.cancel()) {
			return true;
		}
		
		if (pushedNewsDialog != null && pushedNewsDialog.cancel()) {
			return true;
		}

		if(mTheme.handleBack()) {
			return true;
		}

		if (exitDialog != null && exitDialog.cancel()) {
			return true;
		}

		if (moreGamesDialog != null && moreGamesDialog.cancel()) {
			return true;
		}
		
		if (superCircleJumpCoinsDialog != null && superCircleJumpCoinsDialog.cancel()) {
			return true;
		}

		if (mThemeChooser != null && mThemeChooser.cancel()) {
			return true;
		}

		try {
			game.getSoundManager().playSound(buttonSound);
		} catch (Exception e) {

		}

		exitDialog.show();

		return true;
	}

	/**
	 * Screen name includes the theme id read in load.
	 */
	@Override
	public String getName() {
		return "game" + mThemeId;
	}

	Game mGame;
	private IRequestHandler mRequestHandler;

	/**
	 * Stores the theme to activate at the next init and clears calledResize so the following
	 * resize recomputes sizes for it.
	 */
	public void setTheme(Theme theme) {
		mThemeToSetOnShow = theme;
		calledResize = false;
	}

	public void setWaitToResumeTime(float time) {
		mWaitToResumeTime = time;
	}

	/**
	 * Opens the theme chooser on the current theme, or on newThemeId when the new-level badge is
	 * nonzero, then marks the new level seen.
	 */
	public void showThemeChooser() {
		if (mNewFreeLevelAlert.getCount() == 0) {
			mThemeChooser.show(mThemeId);
		} else {
			mThemeChooser.show(newThemeId);
		}
		setSeenNewFreeLevel();
	}

	/**
	 * Wires button actions. Leaderboard and achievements calls are posted to the next frame; music
	 * and sound toggles read the button's checked state, persist it and apply it to the managers.
	 */
	private void initButtonFunctionality() {
		mLevelsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("levels");
				showThemeChooser();
			}
		});

		mMoreGamesButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("moreGames");
				showMoreGames();
			}
		});

		mGadgetsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("gadgets");
				mGame.getScreenManager().showScreen(mGame.mGadgetsMenuScreen,
						true);
			}
		});

		mMusicButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				mMusicEnabled = mMusicButton.isChecked();
				Preferences prefs = Gdx.app.getPreferences("SETTINGS");
				prefs.putBoolean("musicenabled", mMusicEnabled);
				prefs.flush();
				game.getMusicManager().enableMusic(mMusicEnabled);
				mGame.buttonClicked("music");
			}
		});

		mSoundButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				mSoundEnabled = mSoundButton.isChecked();
				Preferences prefs = Gdx.app.getPreferences("SETTINGS");
				prefs.putBoolean("soundenabled", mSoundEnabled);
				prefs.flush();
				game.getSoundManager().enableSound(mSoundEnabled);
				mGame.buttonClicked("sound");
			}
		});

		mLeaderboardButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("leaderboard");
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mGame.getLeaderboardsAchievementsManager()
								.showLeaderboard(null);
					}
				});
			}
		});

		mAchievementsButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("achievements");
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mGame.getLeaderboardsAchievementsManager()
								.showAchievements();
					}
				});
			}
		});

		if (mRemoveAdsButton != null) {
			mRemoveAdsButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					mGame.buttonClicked("removeads");
					mGame.getPurchasesManager().buy("remove_ads");
				}
			});
		}

	}
	
	/**
	 * Marks all more-games entries seen in preferences and refreshes the badge.
	 */
	private void setSeenMoreGames()
	{
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		for(int i = 0 ; i < moreGamesCount ; i++)
		{
			prefs.putBoolean("seenMoreGames"+i, true);
		}
		prefs.flush();
		
		updateMoreGamesAlert();
	}

	/**
	 * Badge count is the number of the moreGamesCount entries not yet marked seen, e.g. 2 when
	 * only entries 0 and 1 are seen.
	 */
	private void updateMoreGamesAlert() {
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		int count = 0;
		for(int i = 0 ; i < moreGamesCount ; i++)
		{
			if(!prefs.getBoolean("seenMoreGames"+i, false))
			{
				count++;
			}
		}
		
		mMoreGamesAlert.setCount(count);
	}
	
	final int moreGamesCount = 4;
	final int newFreeLevelCount = 0;

	public void showMoreGames() {
		setSeenMoreGames();
		moreGamesDialog.show();
	}

	/**
	 * Removes the button from its table and nulls it; the helpers that animate or position buttons
	 * skip null.
	 */
	public void removeAds() {
		if (mRemoveAdsButton != null)
			mRemoveAdsButton.remove();
		mRemoveAdsButton = null;
	}

	public void updateThemes() {
		if (mThemeChooser != null) {
			mThemeChooser.updateThemes();
		}
	}

	public String getThemeId() {
		return mThemeId;
	}

	public Theme getTheme() {
		return mTheme;
	}

	/**
	 * Localized string looked up from the theme's leaderboard name, the mode name and a fixed
	 * suffix.
	 */
	public String getCurrentGPLeaderboardId() {
		return game.getLanguagesManager().getString(mTheme.getLeaderboardName()+"_"+mGame.getModeName(mMode)+"_gs_leaderboard");

	}

	/**
	 * Fades the notice in for 0.25 s, holds it 1 s and fades it out; a call while it is visible
	 * adds no new fade, but the error sound plays on every call.
	 */
	public void noAdColonyAvailable() {
		if (!noAdColonyAvailableTable.isVisible()) {
			noAdColonyAvailableTable.addAction(sequence(alpha(0f), visible(true),
					fadeIn(0.25f), delay(1f), fadeOut(0.25f), visible(false)));
		}

		game.getSoundManager().playSound(errorSound);
	}

	public void showFacebookLikePrompt() {
		if (mSaveMeDialog != null) {
			mSaveMeDialog.showFacebookLikePrompt();
		}
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	/**
	 * Returns cameraHeight, the drawn view height, not mHeight.
	 */
	public int getHeight() {
		return cameraHeight;
	}
	
	/**
	 * Maps a slot to its item index for achievements: each pair of slots shares one index, e.g. 9
	 * → 4 and 14 → 7, while stars and any other value give 0.
	 */
	private int getMappedPowerupIndex(int itemIndex) {
		switch (itemIndex) {
		case 2: 
		case 3: return 1;
		case 4: 
		case 5: return 2;
		case 6: 
		case 7: return 3;
		case 8:
		case 9: return 4;
		case 10: 
		case 11: return 5;
		case 12: 
		case 13: return 6;
		case 14: return 7;
		}
		
		return 0;
	}

	public void showAdsDialog() {

	}
}
