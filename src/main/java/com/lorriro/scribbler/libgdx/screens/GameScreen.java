/*
 * Runs the game of steering a pen or finger along scrolling tracks. Touch callbacks only store the
 * pointer position and the last action; each render call passes them through update, which runs
 * the ready-set-go countdown and resume, scrolls in fixed time steps, recycles track slots, places
 * and moves powerups, and tests the pen against per-track pixel masks. Two off-screen frame
 * buffers, mHeight apart, hold the visible track images plus the drawn trail. The Theme given by
 * setTheme must be set before load, and load must queue assets before init builds sprites, masks,
 * buffers and widgets. A run ends through gameOver, which may first offer the save-me dialog.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.MutableFloat;
import com.lorriro.libgdxcommon.ScoreString;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.libgdxcommon.TransitionableScreen;
import com.lorriro.scribbler.libgdx.AchievementsChecker;
import com.lorriro.scribbler.libgdx.BitmapFontFromAtlas;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.Offroad;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.StarProtection;
import com.lorriro.scribbler.libgdx.screens.widgets.CountdownWidget;
import com.lorriro.scribbler.libgdx.screens.widgets.DifficultyWidget;
import com.lorriro.scribbler.libgdx.screens.widgets.GadgetsButton;
import com.lorriro.scribbler.libgdx.screens.widgets.GameOverWidget;
import com.lorriro.scribbler.libgdx.screens.widgets.SaveMeDialog;
import com.lorriro.scribbler.libgdx.themes.Theme;

/**
 * GameScreen Input Handling, Game Loop, Rendering and Logic
 */
public class GameScreen extends TransitionableScreen implements InputProcessor {
	/**
	 * Start-area mask read by isPositionOnStartArea; its pixels map to 800x1280 reference units
	 * through mMaskScale.
	 */
	Pixmap mBitmapStartMask;
	/**
	 * One mask per track sprite, indexed like mTrackSprites through mActiveTracks; a black or gray
	 * pixel marks a position off the track, and any other value is on it.
	 */
	Pixmap[] mBitmapBGMask;
	/**
	 * Per track slot, the black or gray mask value met by the latest off-track lookup, or 0 after
	 * a lookup outside the mask; isObstacleFair compares these values.
	 */
	int[] mLastTrackMaskColor = new int[3];
	/**
	 * Set through setIsPen; when true, a collected star refills slow-mode energy before it raises
	 * the multiplier.
	 */
	private boolean mIsPen;
	/**
	 * Converts reference units into start-mask pixels; findAreaToResume divides by it, so a mask
	 * 39 pixels wide covers 39 / 0.0975 = 400 reference units.
	 */
	private float mMaskScale = 0.0975f;
	private long mLastTime;
	private Stage mStage;
	private Skin mSkin;
	private TextureAtlas mTextureAtlas;
	private TextureAtlas mTextureAtlasFiltered;
	private TextureAtlas mTextureAtlasTheme;

	/**
	 * Track images from the theme atlas; their count mTrackCount also sizes mBitmapBGMask, so mask
	 * i belongs to sprite i.
	 */
	Array<Sprite> mTrackSprites;
	private int mTrackCount;
	Sprite mStartHereSprite;
	Sprite mResumeHereSprite;
	Sprite mPutPenHereSprite;
	Sprite mPutFingerHereSprite;
	
	private Sprite mMagnetFieldSprite;
	private Sprite mMagnetField2Sprite;
	private float mDeltaY;

	/**
	 * Chooses between the pen hint and the finger hint drawn before the first start.
	 */
	private boolean mPenSupportedModel;
	public int mMotionAction;
	/**
	 * Written by the touch callbacks and read once per frame by handleStartResume; ACTION_UP is 0,
	 * the default int value, so before any touch the pen counts as lifted.
	 */
	private int mLastTouchAction;
	private final int ACTION_UP = 0;
	private final int ACTION_DOWN = 1;
	private final int ACTION_MOVED = 2;
	private boolean mGameOverSequenceVisible;
	private boolean mInitializationFinished;

	/**
	 * Overwritten by resize with the real screen size; most positions are scaled from an 800 by
	 * 1280 reference layout.
	 */
	int mWidth = 800;
	int mHeight = 1280;

	private DifficultyWidget mDifficultyWidget;
	private GameOverWidget mGameOverWidget;
	private SaveMeDialog mSaveMeDialog;
	private GadgetsButton mGadgetsButton;
	private Table mGadgetsTable;

	private CountdownWidget mReadyWidget;
	private CountdownWidget mSetWidget;
	private CountdownWidget mGoWidget;
	
	private Vector2 mGadgetsTableOutsidePosition = new Vector2();
	private Vector2 mGadgetsTableInsidePosition = new Vector2();
	private boolean mGadgetsTableVisible = false;
	
	private Theme mTheme;

	/**
	 * Start-area position in reference units; reset takes the theme's values, and findAreaToResume
	 * replaces them before a resume.
	 */
	private final float STARTAREAOFFSETX = 277;
	private final float STARTAREAOFFSETY = 962;
	private float mStartAreaOffsetX = STARTAREAOFFSETX;
	private float mStartAreaOffsetY = STARTAREAOFFSETY;

	/**
	 * While true, the fixed steps raise mResumeSpeedFactor by mResumeAcceleration instead of
	 * applying mAcceleration, until it reaches mResumeTargetSpeedFactor.
	 */
	private boolean mInResumePhase = false;
	private float mResumeSpeedFactor;
	private float mResumeTargetSpeedFactor;
	private float mResumeAcceleration;
	/**
	 * Seconds left before a touch can end a pause; handleStartResume counts it down and never lets
	 * it go below 0.
	 */
	private float mWaitToResumeTime = 0;

	// DEBUG
	float frameCounter;
	float accumulatedTime;

	private BitmapFont mPointsText;
	private BitmapFont mCoinsText;
	private ScoreString mScoreString = new ScoreString();

	private float mAccumulatedDt = 0;
	private float mAccumulatedDtA = 0;
	/**
	 * Length in seconds of one logic step, so 625 steps make one second of play however long each
	 * rendered frame is.
	 */
	private float mFixedTimeStep = 0.0016f;

	private float mPosX = 0;
	private float mPosY = 0;

	/**
	 * Per track slot, mOffsetYCur is the offset after the latest fixed step and mOffsetYPref the
	 * one before it. mOffsetY is the value interpolated between them and is used for drawing and
	 * hit tests. Slot 1 starts mHeight above slot 0.
	 */
	private float mOffsetY[] = new float[2];
	private float mOffsetYPref[] = new float[2];
	private float mOffsetYCur[] = new float[2];
	private boolean mMotionEventDown[] = new boolean[2];

	/**
	 * Scroll speed applied as a tenth per fixed step; setDifficultyMode sets the start speed and
	 * acceleration for each mode, scaled by mSpeedResolutionFactor.
	 */
	private float mSpeedFactor = 6;
	private float mStartSpeedFactor = 6;
	private float mAcceleration = 0.0015f;
	private float mSpeedResolutionFactor = 1;
	private float mSlowModeFactor = 1;
	/**
	 * Width and height of the screen divided by the 800 and 1280 reference sizes; set in resize.
	 */
	private float mScaleFactor = 1;
	private float mScaleFactorY = 1;

	private OrthographicCamera mCamera;
	SpriteBatch mSpriteBatch;
	SpriteBatch mSpriteBatch2 = new SpriteBatch();
	/**
	 * Index into mTrackSprites and mBitmapBGMask for each of the two slots.
	 */
	private int[] mActiveTracks = new int[2];

	/**
	 * Per slot, the track image plus the trail drawn onto it; one pixel taller than the screen to
	 * match the track sprites' scale.
	 */
	private FrameBuffer mTrackFrameBuffer[] = new FrameBuffer[2];

	private ShapeRenderer mShapeRenderer = new ShapeRenderer();

	private int mPoints;
	private float mPointsF;
	private float mPointsFactor = 1;
	private boolean mGameOver = false;
	private boolean mStarted = false;
	private boolean mPaused = false;
	private boolean mResume = false;
	
	private int mAnimationPowerupWidth;
	private int mAnimationPowerupHeight;
	
	/**
	 * Number of powerup kinds; each kind k uses sprite slots 2k and 2k+1, except kind 7, which
	 * only gets slot 14 inside the 15 entries.
	 */
	private final int mNumPowerups = 8;

	/**
	 * Powerup slots: 0-1 stars, 2-11 point items paired by value, 12-13 coins, 14 magnet.
	 */
	private Sprite[] mPowerup = new Sprite[15];
	private Sprite mCoinsSprite;

	private String mThemeId = "01";

	/**
	 * Per powerup slot: -1 means free and 0 or 1 the track slot it sits on. The magnet holds -2
	 * while a magnet is active, which keeps it from being placed or drawn.
	 */
	private int mPowerupInUse[] = new int[15];
	/**
	 * Position of each powerup relative to its track slot's offset, in bottom-up screen units;
	 * magnetized powerups hold absolute screen positions here instead.
	 */
	private float mPowerupOffsetX[] = new float[15];
	private float mPowerupOffsetY[] = new float[15];
	private float mPowerupWidth;
	private float mPowerupHeight;
	private BitmapFont mPowerupText;
	/**
	 * Points awarded per slot; only slots 2 to 11 are set.
	 */
	private int mPowerupValue[] = new int[12];
	private Array<MutableFloat> mPowerupTextAlpha = new Array<MutableFloat>();
	private Array<MutableFloat> mPowerupTextX = new Array<MutableFloat>();
	private Array<MutableFloat> mPowerupTextY = new Array<MutableFloat>();
	private Array<String> mPowerupTextString = new Array<String>();
	private Array<String> mMultiplierString = new Array<String>();
	/**
	 * Floating labels indexed by powerup kind: "" for stars and the magnet, the point values for
	 * point items and "+1" for coins.
	 */
	private Array<String> mPowerupStrings = new Array<String>();

	/**
	 * Preallocated floats for floating labels; a value of Float.MAX_VALUE marks an entry as free.
	 */
	private final int MUTABLE_FLOAT_POOL_SIZE = 30;
	private Array<MutableFloat> mMutableFloatPool = new Array<MutableFloat>();
	private BitmapFont mMultiplierText;
	String mMultiplierTextString = "";
	boolean mMultiplierVisible = false;
	private Sprite mStarMultiplierSprite;

	/**
	 * Next effect pool to warm up; drawPowerups handles one pool per frame until all 8 are done
	 * and then sets mInitDrawParticlesReady.
	 */
	private int mInitDrawParticles;
	private boolean mInitDrawParticlesReady;
	
	/**
	 * One effect pool per powerup kind, indexed by slot / 2.
	 */
	ParticleEffectPool[] mEffectPool = new ParticleEffectPool[8];
	Array<ParticleEffectPool.PooledEffect> mEffects = new Array<ParticleEffectPool.PooledEffect>();
	
	private StarProtection mStarProtection;

	private int mStarMultiplier = 1;
	/**
	 * Gadget identifiers as returned by the shop slots; they also serve as indexes into
	 * mGadgetUsed.
	 */
	public static final int EMPTY = -1;
	public static final int ANANAS = 0;
	public static final int MAGNET = 1;
	public static final int STAR_PROTECTOR = 2;
	public static final int OFFROAD = 3;
	public static final int MEGA_STAR_PROTECTOR = 4;
	public static final int MEGA_OFFROAD = 5;
	private int[] mEquipedGadgets = new int[2];
	/**
	 * Magnetized powerups stop scrolling and are pulled toward the pen with a speed that grows
	 * each step.
	 */
	private boolean mPowerupMagnetized[] = new boolean[15];
	private float mPowerupMagnetizedSpeed[] = new float[15];
	private float mMagnetActiveTime = 0f;
	private boolean mPlayedMagnetEndSound = false;
	
	/**
	 * mMagnetActiveTime counts down from 8 seconds after pickup; the off sound plays once it drops
	 * below 6, that is 2 seconds after pickup.
	 */
	private final float MAGNET_ACTIVE_TIME = 8f;
	private final float MAGNET_PLAY_DEACTIVE_SOUND = 6f;
	private final float MAGNET_FADE_IN_TIME 	= 0.2f;
	private final float MAGNET_FADE_OUT_TIME 	= 0.2f;
	/**
	 * Pull radius in reference units, multiplied by mScaleFactor; the pull speed grows by
	 * MAGNET_ACCELERATION per fixed step.
	 */
	public final float MAGNET_RADIUS	 	= 250f;
	public final float MAGNET_ACCELERATION 	= 0.01f;
	/**
	 * The field's pulse angle grows by 3 radians per second of magnet time.
	 */
	private final float MAGNETFIELD_FREQUENCE = 3f;
	private final float MAGNETFIELD_AMPLITUDE = 0.1f;
	private boolean mPenDown = false;
	private Offroad mOffroad = new Offroad();
	private Vector2 tempVec = new Vector2();
	/**
	 * Previous pen point per slot in that slot's buffer coordinates; it is the start of the next
	 * trail segment.
	 */
	private float[] mLastPenPosX = new float[2];
	private float[] mLastPenPosY = new float[2];
	/**
	 * Segment to draw into each slot's buffer on the next render.
	 */
	private boolean mDrawLine[] = new boolean[2];
	private Vector2[] mDrawLineFrom = new Vector2[2];
	private Vector2[] mDrawLineTo = new Vector2[2];
	public static final int MODE_EASY = 0;
	public static final int MODE_NORMAL = 1;
	public static final int MODE_HARD = 2;

	private int mMode = MODE_NORMAL;
	/**
	 * The displayed energy eases toward mSlowModeTargetEnergy in drawUI while
	 * mUpdateSlowModeEnergy is true.
	 */
	private float mSlowModeEnergy;
	private float mSlowModeTargetEnergy;
	private float mSlowModeChangeSpeed;
	private boolean mUpdateSlowModeEnergy;
	private float mSlowModeAnimationTime;
	/**
	 * True while the run scrolls and scores; start sets it and stop clears it.
	 */
	private boolean mScroll = false;
	private boolean mOnStartPosition = false;
	private boolean mShowButtonHint = true;

	public AchievementsChecker mAchievementsChecker = new AchievementsChecker();

	private int mCoins = 0;

	private boolean mSoundEnabled = true;

	/**
	 * Position and size of the multiplier star; after initUI, mUIStarY holds a top-down
	 * coordinate, unlike the sprite's own y.
	 */
	private float mUIStarX;
	private float mUIStarY;
	private int mUIStarWidth;
	private int mUIStarHeight;

	/**
	 * gameOver offers the save-me dialog only while mSaveMeCounter is at most this value.
	 */
	private static int MAX_SAVEME = 5;
	
	Game mGame;
	private IRequestHandler mRequestHandler;

	
	/**
	 * Keeps the game and the platform request handler; assets and widgets are created later in
	 * load and init.
	 */
	public GameScreen(Game g, IRequestHandler requestHandler) {
		super();
		
		mGame = g;
		mRequestHandler = requestHandler;
	}
	
	@Override
	public void dispose() {
	}

	/**
	 * The libGDX pause callback forwards to onPause, which stops scrolling and records the resume
	 * speed.
	 */
	@Override
	public void pause() {
        onPause();
	}
	

	/**
	 * True when either of the two equipped gadget slots holds the given identifier.
	 */
	private boolean isGadgetEquiped(int gadget){
		return mEquipedGadgets[0] == gadget || mEquipedGadgets[1] == gadget;
	} 

	
	/**
	 * Skips the first 60 frames, then logs the average frame rate since then, computed as
	 * accumulatedTime / (frameCounter - 60), together with the current one.
	 */
	private void findBottleNeck(float dt){

		// DEBUG
		++frameCounter;
		if (frameCounter > 60) {
			accumulatedTime += dt;
			float averageTime = accumulatedTime / (frameCounter - 60);
			Gdx.app.log("Debug", "average fps: " + (1 / averageTime) + ", fps: " + (1/dt) + "dt: " + dt);
		}
	}

	/**
	 * Returns at once until init has finished. The order is fixed: update runs first. The trail
	 * segments are then drawn into the frame buffers outside the sprite batch. One batch then
	 * draws the background, track buffers, hints, theme, magnet field, powerups, particles and UI,
	 * and the stage comes last.
	 */
	@Override
	public void render(float dt) {

		GL20 gl = Gdx.graphics.getGL20();
		
		if(!mInitializationFinished){
			return;
		}

		// main loop
		update(gl, dt);

		mTheme.update(dt, mScroll, mOffsetY, mDeltaY);

		// clear screen
		gl.glClearColor(1, 1, 1, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // draw lines
		drawLinesOnTracks();
		
		// draw background
		mTheme.drawFrameBuffer(mSpriteBatch);

		mSpriteBatch.begin();

		// draw tracks
		for (int i = 0; i < 2; i++) {
			// Each buffer is placed at its slot offset, so slot 1 continues the road mHeight above
			// slot 0 until update recycles one of them.
			mSpriteBatch.draw(mTrackFrameBuffer[i].getColorBufferTexture(), 0, mOffsetY[i]);
		}

		// draw startSprites on first Run
		if (!mStarted && !mOnStartPosition) {
			// The pen or finger hint shows until the run has started or the pen rests on the start
			// area.
			if (mPenSupportedModel) {
				mPutPenHereSprite.draw(mSpriteBatch);
			} else {
				mPutFingerHereSprite.draw(mSpriteBatch);
			}
		}
		
		mTheme.draw(mSpriteBatch);

		// draw magnet field
		drawMagnetField(dt);
		
		// draw powerups
		drawPowerups(dt);
		
		// ui
		drawUI(dt);	
		mAchievementsChecker.draw(dt, mSpriteBatch);
		
		mSpriteBatch.end();
		
		mStage.act(dt);
		
		// mStartDelay keeps falling after the countdown, so while scrolling the stage is no longer
		// drawn from 2 seconds after go, when mStartDelay <= -2; the stage still acts above.
		if(mScroll && !(mStartDelay > -2)){
			return;
		}
	
		// gui
		mStage.draw();
	}

	/**
	 * Draws each pending segment into its slot's buffer, so the trail scrolls with the track and
	 * stays until clearTrack redraws that buffer.
	 */
	private void drawLinesOnTracks() {
		for (int i = 0; i < 2; i++) {
			if (mDrawLine[i]) {
				mTrackFrameBuffer[i].begin();

				mShapeRenderer.begin(ShapeRenderer.ShapeType.Line);
				mShapeRenderer.line(mDrawLineFrom[i].x, mDrawLineFrom[i].y, mDrawLineTo[i].x, mDrawLineTo[i].y);
				mShapeRenderer.end();

				mTrackFrameBuffer[i].end();
			}
		}
	}

	/**
	 * Draws a pulsing field and a ring sprite, drawn twice, centred on the pen while a magnet is
	 * active and no resume is pending. Since mMagnetActiveTime counts down from 8, the second
	 * branch ramps fadeFactor from 0 to 1 during the first 0.2 seconds after pickup. The first
	 * branch ramps it back to 0 during the last 0.2 seconds. After game over, the sprites keep
	 * their last scale and position.
	 */
	private void drawMagnetField(float dt) {
		if (mMagnetActiveTime > 0 && !mResume) {

  		float angle = 0;
  		float fadeFactor = 1;
  		float wave2 = 0;
      if(!mGameOver){
    		// fade in
    		if(mMagnetActiveTime < MAGNET_FADE_IN_TIME){
    			fadeFactor = mMagnetActiveTime / MAGNET_FADE_IN_TIME;
    		} else
    		// fade out
    		if(mMagnetActiveTime > MAGNET_ACTIVE_TIME - MAGNET_FADE_OUT_TIME){
    			fadeFactor = 1f - (mMagnetActiveTime - (MAGNET_ACTIVE_TIME - MAGNET_FADE_OUT_TIME)) / MAGNET_FADE_OUT_TIME;
    		}
    
    		// sin
    		angle = mMagnetActiveTime * MAGNETFIELD_FREQUENCE;
    		// wave lies in 0..1. wave2 equals wave while sin rises and 1 - wave while it falls, so
    		// it climbs from 0 to 1 twice per cycle and then jumps back; at angle pi/4 wave2 is
    		// about 0.85, and at 3pi/4 about 0.15.
    		float wave = (float) (1 + Math.sin(angle)) * 0.5f;
    		while(angle > 2*Math.PI){
    			angle -= 2*Math.PI;
    		}
    		if(angle > 0.5f * Math.PI && angle < 1.5f * Math.PI){
    			wave2 = 1 - wave;
    		}else{
    			wave2 = wave;
    		}
  		
  			mMagnetFieldSprite.setScale(mScaleFactor * (0.9f + wave * MAGNETFIELD_AMPLITUDE) * fadeFactor * 2f);
  			// Touch y is top-down, so mHeight - mPosY converts it for the bottom-up batch.
  			mMagnetFieldSprite.setPosition(mPosX - mMagnetFieldSprite.getWidth() * 0.5f, mHeight - mPosY - mMagnetFieldSprite.getHeight() * 0.5f);
  		}
      mMagnetFieldSprite.draw(mSpriteBatch);
      if(!mGameOver){
    		mMagnetField2Sprite.setScale(mScaleFactor * wave2 * fadeFactor * 2f);
    		mMagnetField2Sprite.setPosition(mPosX - mMagnetField2Sprite.getWidth() * 0.5f, mHeight - mPosY- mMagnetField2Sprite.getHeight() * 0.5f);
    		// The ring fades as it grows, because its alpha is 1 minus its scale term.
    		mMagnetField2Sprite.setColor(1, 1, 1, 1f - mScaleFactor * wave2 * fadeFactor);
      }
      mMagnetField2Sprite.draw(mSpriteBatch);


      // The second pass shifts the angle by pi/2, half of the ring's repeat, so this ring grows
      // while the first one is halfway through.
      if(!mGameOver){
    		// sin
    		angle += 0.5f * Math.PI;
    		while(angle > 2*Math.PI){
    			angle -= 2*Math.PI;
    		}
    		if(angle > 0.5f * Math.PI && angle < 1.5f * Math.PI){
    			wave2 = 1 - (float) (1 + Math.sin(angle)) * 0.5f;
    		}else{
    			wave2 = (float) (1 + Math.sin(angle)) * 0.5f;
    		}
  		
    		mMagnetField2Sprite.setScale(mScaleFactor * wave2 * fadeFactor * 2f);
    		mMagnetField2Sprite.setPosition(mPosX - mMagnetField2Sprite.getWidth() * 0.5f, mHeight - mPosY- mMagnetField2Sprite.getHeight() * 0.5f);
    		mMagnetField2Sprite.setColor(1, 1, 1, 1f - mScaleFactor * wave2 * fadeFactor);
      }
	    mMagnetField2Sprite.draw(mSpriteBatch);
		}
	}

	/**
	 * Draws score and coins right-aligned at the top, the multiplier star when it is above 1, the
	 * star protection at the star and the offroad indicator at the pen. It also eases the
	 * slow-mode energy and updates the save-me dialog.
	 */
	private void drawUI(float dt) {
		mScoreString.setScore(mPoints);
		BitmapFont.TextBounds pointsBounds = mPointsText.getBounds(mScoreString);
		mPointsText.setColor(mTheme.getTextColor());
		mPointsText.draw(mSpriteBatch, mScoreString, mWidth - pointsBounds.width - 10, mHeight - 10);
		BitmapFont.TextBounds coinBounds = mCoinsText.getBounds(Integer.toString(mCoins));
		mCoinsText.setColor(mTheme.getTextColor());
		mCoinsText.draw(mSpriteBatch, Integer.toString(mCoins), mWidth - coinBounds.width - 20 - mCoinsSprite.getWidth(), mHeight - 20 - pointsBounds.height);
		mCoinsSprite.draw(mSpriteBatch);
		
		if(mMultiplierVisible){
			BitmapFont.TextBounds multiplierbounds = mMultiplierText.getBounds(mMultiplierTextString);
			mStarMultiplierSprite.draw(mSpriteBatch);
			mMultiplierText.draw(mSpriteBatch, mMultiplierTextString, mStarMultiplierSprite.getX() + (mStarMultiplierSprite.getWidth() - multiplierbounds.width) * 0.5f, mStarMultiplierSprite.getY()+ (mStarMultiplierSprite.getHeight() + multiplierbounds.height) * 0.5f);
		}
		
		mStarProtection.draw(mSpriteBatch, dt, mUIStarX + mUIStarWidth/2f, mHeight - mUIStarY + mUIStarHeight/2f);
		mOffroad.draw(mSpriteBatch, dt, mPosX, mHeight - mPosY);
		
		// updating slow motion smooth bar
		if(mUpdateSlowModeEnergy){
			// Moves a share of the gap, scaled to a 0.016 s frame: with speed 0.5 and dt 0.016,
			// energy 0.2 heading for 1 becomes 0.6. Within 0.01 of the target it snaps to the
			// target and stops.
			float newValue = mSlowModeEnergy + (mSlowModeTargetEnergy - mSlowModeEnergy) *  mSlowModeChangeSpeed * dt / 0.016f;
			if(Math.abs(mSlowModeTargetEnergy - mSlowModeEnergy) < 0.01f){
				cancelSmoothBar();
				newValue = mSlowModeTargetEnergy;
			}
			mSlowModeEnergy = newValue;
		}
		
		mTheme.drawUI(mSpriteBatch);
		mSaveMeDialog.update(dt);
	}

	/**
	 * Scale factors relate the screen to the 800x1280 reference; a 480x800 screen gives 0.6
	 * horizontally and 0.625 vertically. mSpeedResolutionFactor uses the height, so scrolling
	 * crosses the screen at the same rate on every height.
	 */
	@Override
	public void resize(int width, int height) {
		mWidth = width;
		mHeight = height;
		mScaleFactor = (mWidth / 800f);
		mScaleFactorY = (mHeight / 1280f);
		mSpeedResolutionFactor = (mHeight / 1280f);
		mCamera = new OrthographicCamera(mWidth, mHeight);
		mCamera.position.set(0.1f, 0, 0);
		mCamera.update();
		Gdx.gl.glViewport(0, 0, width, height);
	}

	@Override
	public void resume() {
		onResume();
	}
	


	/**
	 * Queues every asset that init reads. The theme id comes from the SETTINGS preferences and
	 * picks the track atlas; unload removes the atlas by the same id.
	 */
	@Override
	public void load(AssetManager assetManager) {
		super.load(assetManager);
		mThemeId = Gdx.app.getPreferences("SETTINGS").getString("themeId");
		
		// textures
		mAssetManager.load("packtrack" + mThemeId + ".atlas", TextureAtlas.class);
		mAssetManager.load("pack.atlas", TextureAtlas.class);
		mAssetManager.load("packfiltered.atlas", TextureAtlas.class);
		
		// fonts
		mAssetManager.load("cabinsketch.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch20.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch32.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch55.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch80.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch96.fnt", BitmapFontFromAtlas.class);
		
		// sounds
		mAssetManager.load("sounds/achievement.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/button.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/coin.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/hitwall.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/gameover.mp3", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/go.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/highscore.mp3", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/magnet.ogg", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/magnetoff.ogg", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/missedstar.mp3", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/offroad.mp3", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/readyset.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/select.wav", com.badlogic.gdx.audio.Sound.class);
		mAssetManager.load("sounds/star.mp3", com.badlogic.gdx.audio.Sound.class);

		// theme assets
		mTheme.load(assetManager);
	}
	
	/**
	 * Clears mInitializationFinished first so render returns early. It then releases the queued
	 * assets, theme, masks, frame buffers and active particle effects, freeing each effect back to
	 * its pool.
	 */
	@Override
	public void unload() {
		super.unload();
		mInitializationFinished = false;
		mAssetManager.unload("pack.atlas");
		mAssetManager.unload("packfiltered.atlas");
		
		mAssetManager.unload("cabinsketch.fnt");
		mAssetManager.unload("cabinsketch20.fnt");
		mAssetManager.unload("cabinsketch32.fnt");
		mAssetManager.unload("cabinsketch55.fnt");
		mAssetManager.unload("cabinsketch64.fnt");
		mAssetManager.unload("cabinsketch80.fnt");
		mAssetManager.unload("cabinsketch96.fnt");
		
		// sounds
		mAssetManager.unload("sounds/achievement.wav");
		mAssetManager.unload("sounds/button.wav");
		mAssetManager.unload("sounds/coin.wav");
		mAssetManager.unload("sounds/hitwall.wav");
		mAssetManager.unload("sounds/gameover.mp3");
		mAssetManager.unload("sounds/go.wav");
		mAssetManager.unload("sounds/highscore.mp3");
		mAssetManager.unload("sounds/magnet.ogg");
		mAssetManager.unload("sounds/magnetoff.ogg");
		mAssetManager.unload("sounds/missedstar.mp3");
		mAssetManager.unload("sounds/offroad.mp3");
		mAssetManager.unload("sounds/readyset.wav");
		mAssetManager.unload("sounds/select.wav");
		mAssetManager.unload("sounds/star.mp3");
		
		mTheme.dispose();
		mTheme.unload();
		mAssetManager.unload("packtrack" + mThemeId + ".atlas");
		for(int i = 0; i < mBitmapBGMask.length; i++){
			mBitmapBGMask[i].dispose();
		}
		mBitmapStartMask.dispose();
		mTrackFrameBuffer[0].dispose();
		mTrackFrameBuffer[1].dispose();
		
		mAchievementsChecker.dispose();
		
		for (int i = mEffects.size - 1; i >= 0; i--) {
			mEffects.get(i).free();
		}
		mEffects.clear();
	}

	/**
	 * resize runs first because every sprite, buffer and mask position depends on mWidth, mHeight
	 * and the scale factors; the theme is initialised after the stage exists and before the
	 * canvas. When mGetCoins is set, the run is kept instead of reset: widgets move out, powerups
	 * are repositioned, and the save-me dialog is offered again if the shop holds at least
	 * mSaveMeCounter * 100 coins, for example 200 for a counter of 2.
	 */
	@Override
	public void init() {
		super.init();
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		mInitializationFinished = false;
		initSkin();
		initTheme();
		initMutableFloatPool();
		initSoundEffects();
		initPowerups();
		initUI();
		mTheme.init(this, mTextureAtlasTheme, mStage, mSkin, mWidth, mHeight, mScaleFactor);
		initCanvas();
		initReadySetGo();
		initAchievementsChecker();
		initTrackLines();
		mInitializationFinished = true;
		
		if(mGetCoins){
			mGetCoins = false;
			mGadgetsTable.setPosition(mGadgetsTableOutsidePosition.x, mGadgetsTableOutsidePosition.y);
			
			mDifficultyWidget.setOutside();
			
			for(int i = 0; i < 2; i++){
				translatePowerups(i);
			}
			
			if(Shop.getInstance().getCoins() >= mSaveMeCounter * 100){
				mSaveMeDialog.saveMe();
			}
		}else{
			reset();
		
			mTheme.showHint();
		}
	}

	/**
	 * Sets the trail colour and a 5-pixel GL line width, and allocates the segment endpoints that
	 * update and drawLinesOnTracks reuse every frame.
	 */
	private void initTrackLines() {
		GL20 gl = Gdx.graphics.getGL20();
		
		// initialize mshaperenderer
		mShapeRenderer.setColor(mTheme.getLineColor());
		gl.glLineWidth(5);
		mShapeRenderer.end();
		
		mDrawLineFrom[0] = new Vector2();
		mDrawLineFrom[1] = new Vector2();
		mDrawLineTo[0] = new Vector2();
		mDrawLineTo[1] = new Vector2();
	}

	/**
	 * Both base atlases go into one skin, so widgets can find regions by name.
	 */
	private void initSkin() {
		mSkin = new Skin();

		mTextureAtlas = mAssetManager.get("pack.atlas", TextureAtlas.class);
		mTextureAtlasFiltered = mAssetManager.get("packfiltered.atlas", TextureAtlas.class);

		mSkin.addRegions(mTextureAtlas);
		mSkin.addRegions(mTextureAtlasFiltered);
	}

	private void initTheme() {
		mTextureAtlasTheme = mAssetManager.get("packtrack" + mThemeId + ".atlas", TextureAtlas.class);
		mSkin.addRegions(mTextureAtlasTheme);
	}

	/**
	 * Runs on every showFromTransition. setDifficultyMode also writes the mode back to preferences
	 * and sets the speeds, and equipGadgets reads the shop's current slots.
	 */
	private void loadSettings() {
	    // load preferences
	    Preferences prefs = Gdx.app.getPreferences("SETTINGS"); 
	    mSoundEnabled = prefs.getBoolean("soundenabled", true);
	    mShowButtonHint = prefs.getBoolean("showbuttonhint", true);
	    
	    setDifficultyMode(prefs.getInteger("difficultymode", MODE_EASY));
	   	    
	    equipGadgets();
	    
	    updateCoins();
	}
	

	public void updateCoins(){
		mGadgetsButton.updateCoins();
	}

	/**
	 * Widget indexes 0, 1 and 2 order the three countdown labels.
	 */
	private void initReadySetGo(){
		mReadyWidget = new CountdownWidget(mStage, 0, LanguagesManager.getInstance().getString("ready"), mSkin, mAssetManager);
		mSetWidget = new CountdownWidget(mStage, 1, LanguagesManager.getInstance().getString("set"), mSkin, mAssetManager);
		mGoWidget = new CountdownWidget(mStage, 2, LanguagesManager.getInstance().getString("go"), mSkin, mAssetManager);
	}
	
	private void initMutableFloatPool() {
		for (int i = 0; i < MUTABLE_FLOAT_POOL_SIZE; i++) {
			MutableFloat mf = new MutableFloat();
			mf.setValue(Float.MAX_VALUE);
			mMutableFloatPool.add(mf);
		}
	}

	private void initSoundEffects() {
	}

	private void initAchievementsChecker(){
		mAchievementsChecker.init(mRequestHandler, mTextureAtlas, mAssetManager);
	}	
	
	/**
	 * The coin icon sits below the score, measured by the height of "0". The star sits two score
	 * heights plus 30 below the top, measured with a wide sample score. The stage uses a fixed
	 * 800x1280 viewport, so widget positions are in reference units. The gadgets button sits in a
	 * table tilted 5 degrees; its inside position is the top left corner and its outside position
	 * lies above the stage.
	 */
	private void initUI() {
		mPointsText = (BitmapFont) mAssetManager.get("cabinsketch.fnt");

		mCoinsText = (BitmapFont) mAssetManager.get("cabinsketch.fnt");
		mCoinsSprite = mTextureAtlas.createSprite("ui_coin");
		BitmapFont.TextBounds pointsBounds = mPointsText.getBounds("0");
		mCoinsSprite.setPosition(mWidth - mCoinsSprite.getWidth() - 10, mHeight - 20 - pointsBounds.height - mCoinsSprite.getHeight());
		
		pointsBounds = mPointsText.getBounds("9999999999");
		mMultiplierText = (BitmapFont) mAssetManager.get("cabinsketch20.fnt");
		mStarMultiplierSprite = mTextureAtlas.createSprite("ui_star");
		mStarMultiplierSprite.setOrigin(0f, 0f);
		mUIStarX = mWidth - 10 - mStarMultiplierSprite.getWidth();
		mUIStarY = mHeight - pointsBounds.height * 2 - 30 - mStarMultiplierSprite.getHeight();
		mUIStarWidth = (int) mStarMultiplierSprite.getWidth();
		mUIStarHeight = (int) mStarMultiplierSprite.getHeight();

		mStarMultiplierSprite.setPosition(mUIStarX, mUIStarY);
		// Flipped to top-down after the sprite is placed, to match the touch coordinates used by
		// the particle and protection calls.
		mUIStarY = mHeight - mUIStarY; 
		
		
		mMagnetFieldSprite = mTextureAtlasTheme.createSprite("magnetfield");
		mMagnetFieldSprite.setScale(mScaleFactor * 2f);
		
		mMagnetField2Sprite = mTextureAtlasTheme.createSprite("magnetfield2");
		mMagnetField2Sprite.setScale(mScaleFactor * 2f);

		if (mStage == null) {
			mStage = new Stage();
		}

		mStage.clear();
		mStage.setViewport(800, 1280, true);
		mDifficultyWidget = new DifficultyWidget(mStage, mSkin, mAssetManager, this, mMode, mGame);
		mGameOverWidget = new GameOverWidget(mStage, mSkin, mAssetManager, this, mGame);
		mSaveMeDialog = new SaveMeDialog(mStage, mSkin, mAssetManager, this, mGame);

		
		mGadgetsButton = new GadgetsButton(mSkin, mAssetManager, true);
		mGadgetsTable = new Table();
		mGadgetsTable.add(mGadgetsButton);
		mGadgetsTable.setTransform(true);
		mGadgetsTable.setOrigin(mGadgetsButton.getWidth() * 0.5f, mGadgetsButton.getHeight() * 0.5f);
		mGadgetsTable.rotate(5);
		mGadgetsTable.setPosition(mGadgetsButton.getWidth() * 0.5f  + 20,
				(mStage.getHeight() - mGadgetsButton.getHeight() * 0.5f - 20));
		mGadgetsTableInsidePosition.set(mGadgetsTable.getX(), mGadgetsTable.getY());
		mGadgetsTableOutsidePosition.set(mGadgetsTable.getX(), mStage.getHeight() + mGadgetsButton.getHeight() + 20);
		mGadgetsTableVisible = false;
		
		// Tapping the gadgets button opens the gadgets menu screen.
		mGadgetsButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mGame.buttonClicked("gadgets_ingame");
				mGame.showScreen(mGame.mGadgetsMenuScreen);
			}
		});
		
		mStage.addActor(mGadgetsTable);
	}

	/**
	 * The flag keeps repeated calls from restarting the slide, and clearActions drops a slide
	 * still running in the other direction.
	 */
	public void showGadgets() {
		if(!mGadgetsTableVisible){
			mGadgetsTableVisible = true;
			mGadgetsTable.clearActions();
			mGadgetsTable.addAction(Actions.sequence(Actions.delay(0.15f),
					Actions.moveTo(mGadgetsTableInsidePosition.x, mGadgetsTableInsidePosition.y, 0.25f, Interpolation.swingOut)));
		}
	}

	public void hideGadgets() {
		if(mGadgetsTableVisible){
			mGadgetsTableVisible = false;
			mGadgetsTable.clearActions();
			mGadgetsTable.addAction(Actions.sequence(
					Actions.moveTo(mGadgetsTableOutsidePosition.x, mGadgetsTableOutsidePosition.y, 0.25f, Interpolation.circleIn)));
		}
	}


	
	/**
	 * Stops scrolling and records the speed to return to. The resume ramp starts at the start
	 * speed and climbs to the fastest speed reached so far, since the target only grows until
	 * reset clears it.
	 */
	public void onPause() {
		mPaused = true;
		mResume = false;
		mResumeSpeedFactor = mStartSpeedFactor;
		mResumeTargetSpeedFactor = Math.max(mResumeTargetSpeedFactor, mSpeedFactor); 
		mMotionEventDown[0] = false;
		mMotionEventDown[1] = false;
		stop();
	}

	/**
	 * Only a started run needs a resume phase. The trail is cleared from both tracks, the start
	 * area with the most track under it is chosen and marked in the buffers, and the run continues
	 * once the pen touches that area.
	 */
	public void onResume() {
		mPaused = false;
		mResume = true;
		// set resume acceleration
		if(mStarted){
			mInResumePhase = true;
			calcResumeAcceleration();
			findAreaToResume();
			
			// clear track
	        for(int i = 0; i < 2; i++){
	    		clearTrack(i);
	        }
			
			// draw resumehere
			drawResumeHere();
			
			mTheme.onResume();
		}
	}

	/**
	 * Spreads the climb over 180 increments, each applied at a tenth per step. From speed 6 to 9,
	 * each fixed step adds 3 / 180 * 0.1, so the ramp takes 1800 steps, about 2.9 seconds.
	 */
	private void calcResumeAcceleration() {
		mResumeAcceleration = (mResumeTargetSpeedFactor - mResumeSpeedFactor) / (3f * 60f);
	}
	
	/**
	 * Draws the resume marker into both buffers at the start-area position, shifted by each slot's
	 * offset.
	 */
	private void drawResumeHere() {
		float x = mStartHereSprite.getX();
		float y = mStartHereSprite.getY();

		for(int i = 0; i < 2; i++){
			mResumeHereSprite.setPosition(x, mOffsetY[i] + y);

			// draw to framebuffer
			mTrackFrameBuffer[i].begin();
			mSpriteBatch.begin();
			mResumeHereSprite.draw(mSpriteBatch);
			mSpriteBatch.end();
			mTrackFrameBuffer[i].end();
		}
	}
	
	/**
	 * Takes the vertical position from the theme, then tries every x from 0 to 799 in reference
	 * units. For each x it counts grid samples 20 units apart that lie on either track. The x with
	 * the highest count wins, and ties keep the leftmost. If no sample is on a track, x stays 0.
	 */
	private void findAreaToResume() {
		final int areaWidth = (int) (mBitmapStartMask.getWidth() / mMaskScale);
		final int areaHeight = (int) (mBitmapStartMask.getHeight() / mMaskScale);

		// pick the x offset whose area overlaps the tracks the most
		int result = -1;
		int maxresult = 0;

		mStartAreaOffsetX = 0;
		// The marker has a negative y scale, so negating it gives a positive height.
		float resumeHeight = mResumeHereSprite.getHeight() * -mResumeHereSprite.getScaleY();
		mStartAreaOffsetY = mTheme.getResumeAreaOffsetY(mOffsetY, resumeHeight, 1280f - resumeHeight);
		
		for (int x = 0; x < (800); x++) {
			result = 0;
			for (int i = 31; i < areaWidth; i += 20) {
				for (int j = 0; j < areaHeight; j += 20) {
					if (isPositionOnTrack(0, (x + i) * mScaleFactor, (mStartAreaOffsetY + j) * mScaleFactorY + mOffsetY[0])
							|| isPositionOnTrack(1, (x + i) * mScaleFactor, (mStartAreaOffsetY + j) * mScaleFactorY + mOffsetY[1])) {
						++result;
					}
				}
			}
			if (result > maxresult) {
				mStartAreaOffsetX = x;
				maxresult = result;
			}
		}

		setStartHerePosition();
	}

	/**
	 * mPowerupStrings is filled in kind order, so the label for kind k is entry k; sprites 2k and
	 * 2k+1 share region k of "powerup".
	 */
	private void initPowerups() {
		mPowerupStrings.add("");
		mPowerupValue[2] = 100;
		mPowerupValue[3] = 100;
		mPowerupStrings.add("100");
		mPowerupValue[4] = 500;
		mPowerupValue[5] = 500;
		mPowerupStrings.add("500");
		mPowerupValue[6] = 1000;
		mPowerupValue[7] = 1000;
		mPowerupStrings.add("1000");
		mPowerupValue[8] = 1500;
		mPowerupValue[9] = 1500;
		mPowerupStrings.add("1500");
		mPowerupValue[10] = 10000;
		mPowerupValue[11] = 10000;
		mPowerupStrings.add("10000");
		mPowerupStrings.add("+1");

		mPowerupText = (BitmapFont) mAssetManager.get("cabinsketch.fnt");
		
		for (int i = 0; i < mNumPowerups; i++) {
			for (int j = 0; j < 2; j++) {
				if (i * 2 + j < 15) {
					mPowerup[i * 2 + j] = mTextureAtlasTheme.createSprite("powerup", i);
					mPowerup[i * 2 + j].setOrigin(0f, 0f);
					mPowerup[i * 2 + j].setScale(mScaleFactor);
				}
			}
		}
		
		// Keeps the size of the last sprite; all placement and hit tests use this single size.
		for (int i = 0; i < 15; i++) {
			mPowerupWidth = mPowerup[i].getWidth() * mScaleFactor;
			mPowerupHeight = mPowerup[i].getHeight() * mScaleFactor;
		}

		// Particle effect pools
		ParticleEffect starEffect = new ParticleEffect();
		starEffect.load(Gdx.files.internal("stareffect.p"), mTextureAtlasTheme);
		// Each kind gets a pool with an initial capacity of 2 and a maximum of 2.
		mEffectPool[0] = new ParticleEffectPool(starEffect, 2, 2);
		ParticleEffect appleEffect = new ParticleEffect();
		appleEffect.load(Gdx.files.internal("appleeffect.p"), mTextureAtlasTheme);
		mEffectPool[1] = new ParticleEffectPool(appleEffect, 2, 2);
		ParticleEffect bonbonEffect = new ParticleEffect();
		bonbonEffect.load(Gdx.files.internal("bonboneffect.p"), mTextureAtlasTheme);
		mEffectPool[2] = new ParticleEffectPool(bonbonEffect, 2, 2);
		ParticleEffect bananaEffect = new ParticleEffect();
		bananaEffect.load(Gdx.files.internal("bananaeffect.p"), mTextureAtlasTheme);
		mEffectPool[3] = new ParticleEffectPool(bananaEffect, 2, 2);
		ParticleEffect cherryEffect = new ParticleEffect();
		cherryEffect.load(Gdx.files.internal("cherryeffect.p"), mTextureAtlasTheme);
		mEffectPool[4] = new ParticleEffectPool(cherryEffect, 2, 2);
		ParticleEffect ananasEffect = new ParticleEffect();
		ananasEffect.load(Gdx.files.internal("ananaseffect.p"), mTextureAtlasTheme);
		mEffectPool[5] = new ParticleEffectPool(ananasEffect, 2, 2);
		ParticleEffect coinEffect = new ParticleEffect();
		coinEffect.load(Gdx.files.internal("coineffect.p"), mTextureAtlasTheme);
		mEffectPool[6] = new ParticleEffectPool(coinEffect, 2, 2);
		ParticleEffect magnetEffect = new ParticleEffect();
		magnetEffect.load(Gdx.files.internal("magneteffect.p"), mTextureAtlasTheme);
		mEffectPool[7] = new ParticleEffectPool(magnetEffect, 2, 2);
		mInitDrawParticles = 0;
		mInitDrawParticlesReady = false;

		mStarProtection = new StarProtection();
		mStarProtection.init(mTextureAtlas);
		
	}

	/**
	 * Obtains count effects and parks them at (-5000, -5000), so each kind is drawn once off
	 * screen; drawParticles frees them when they complete.
	 */
	private void initDrawParticle(int index, int count) {
		for (int i = 0; i < count; i++) {
			ParticleEffectPool.PooledEffect effect = mEffectPool[index].obtain();
			effect.setPosition(-5000, -5000);
			mEffects.add(effect);
		}
	}

	/**
	 * Track, start and resume sprites fill the buffer width and a height of mHeight + 1 or mHeight
	 * with a negative y scale. They are drawn upside down into buffers that appear flipped on
	 * screen, and the trail uses top-down touch y in those same buffers. The hint sprites are
	 * drawn on screen and keep a positive scale. Mask files are named by theme id and track index,
	 * matching the sprite order.
	 */
	private void initCanvas() {
		if (mSpriteBatch != null) {
			mSpriteBatch.dispose();
		}
		mSpriteBatch = new SpriteBatch();
		if (mSpriteBatch2 != null) {
			mSpriteBatch2.dispose();
		}
		mSpriteBatch2 = new SpriteBatch();
		mTrackSprites = mTextureAtlasTheme.createSprites("track");
		mTrackCount = mTrackSprites.size;
		mBitmapBGMask = new Pixmap[mTrackCount];
		
		for (int i = 0; i < mTrackCount; i++) {
			mTrackSprites.get(i).setOrigin(0f, 0f);
			mTrackSprites.get(i).setScale(mWidth/mTrackSprites.get(i).getWidth(), -(mHeight+1)/mTrackSprites.get(i).getHeight());
		}
	
		mStartHereSprite = mTextureAtlasFiltered.createSprite("starthere");
		mStartHereSprite.setColor(mTheme.getStartAreaColor());
		mStartHereSprite.setOrigin(0f, 0f);
		mStartHereSprite.setScale(mWidth/mTrackSprites.get(0).getWidth(), -(mHeight)/mTrackSprites.get(0).getHeight());
	
		mResumeHereSprite = mTextureAtlasFiltered.createSprite("resumehere");
		mResumeHereSprite.setColor(mTheme.getStartAreaColor());
		mResumeHereSprite.setOrigin(0f, 0f);
		mResumeHereSprite.setScale(mWidth/mTrackSprites.get(0).getWidth(), -(mHeight)/mTrackSprites.get(0).getHeight());
		
		mPutPenHereSprite = mTextureAtlasFiltered.createSprite("putpenontrack");
		mPutPenHereSprite.setColor(mTheme.getStartAreaColor());
		mPutPenHereSprite.setOrigin(0f, 0f);
		mPutPenHereSprite.setScale(mWidth/mTrackSprites.get(0).getWidth(), (mHeight)/mTrackSprites.get(0).getHeight());
		
		mPutFingerHereSprite = mTextureAtlasFiltered.createSprite("putfingerontrack");
		mPutFingerHereSprite.setColor(mTheme.getStartAreaColor());
		mPutFingerHereSprite.setOrigin(0f, 0f);
		mPutFingerHereSprite.setScale(mWidth/mTrackSprites.get(0).getWidth(), (mHeight)/mTrackSprites.get(0).getHeight());
		
		mTrackFrameBuffer[0] = new FrameBuffer(Pixmap.Format.RGBA8888, mWidth, mHeight + 1, false);
		mTrackFrameBuffer[1] = new FrameBuffer(Pixmap.Format.RGBA8888, mWidth, mHeight + 1, false);
		mTrackFrameBuffer[0].getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		mTrackFrameBuffer[1].getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		
		for(int i = 0; i< mTrackCount; i++){
			mBitmapBGMask[i] = new Pixmap(Gdx.files.internal("mask" + mThemeId + "_" + i + ".png"));
		}
		mBitmapStartMask = new Pixmap(Gdx.files.internal("startmask.png"));
	
		
		// Slots start with the first two tracks, as after reset.
		mActiveTracks[0] = 0;
		mActiveTracks[1] = 1;
		
		for (int i = 0; i < 2; i++) {
			clearTrack(i);
			mMotionEventDown[i] = false;
		}
	}

	private void clearTrack(int i) {
		clearTrack(i, false);
	}
	
	/**
	 * Wipes a slot's buffer to transparent, erasing the trail, and redraws its active track; with
	 * fromreset, slot 0 also gets the start marker.
	 */
	private void clearTrack(int i, boolean fromreset) {
		// draw track to framebuffer

		mTrackFrameBuffer[i].begin();
		GL20 gl = Gdx.graphics.getGL20();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mSpriteBatch.begin();
		mTrackSprites.get(mActiveTracks[i]).setPosition(0, mHeight);
		mTrackSprites.get(mActiveTracks[i]).draw(mSpriteBatch);
		if(fromreset && i == 0){
			mStartHereSprite.draw(mSpriteBatch);
		}
		mSpriteBatch.end();
		mTrackFrameBuffer[i].end();
	}
	
	/**
	 * Steps the game in fixed 0.0016-second steps. Leftover time carries to the next frame, and
	 * the drawn offset is interpolated between the last two steps. At speed 6, slow factor 1 and a
	 * 1280-pixel screen, each step moves the tracks 0.6 pixels and adds 0.6 points, so 375 of each
	 * per second. After the steps, slots that left the screen are recycled, and the pen is drawn
	 * and tested in the slot whose buffer covers it.
	 */
	public void update(GL20 gl, float dt) {
	
		handleStartResume(dt);
		
		if (mScroll) {
			mAccumulatedDt += dt;
			mAccumulatedDtA = mAccumulatedDt;

			int steps = 0;
			
			float offsetBefore = mOffsetY[0];
			
			while (mAccumulatedDt >= mFixedTimeStep) {
				// accelerate
				if(!mInResumePhase){
					mSpeedFactor += mAcceleration * 0.1f;
				}else{					
					mResumeSpeedFactor += mResumeAcceleration * 0.1f;
					if(mResumeSpeedFactor >= mResumeTargetSpeedFactor){
						mResumeSpeedFactor = mResumeTargetSpeedFactor;
						mInResumePhase = false;
					}
					mSpeedFactor = mResumeSpeedFactor;
				}
				
				// update game logic
				if(!mGameOver){
					// Fractional points carry over in mPointsF; dividing by mSpeedResolutionFactor
					// keeps the score independent of screen height.
					mPointsF += ((mSpeedFactor / mSpeedResolutionFactor * mPointsFactor * mStarMultiplier) * 0.1f); 
					mPoints +=(int) mPointsF;
					mPointsF -= (int) mPointsF;
				}
				
				// UPDATE DISPLAY
				for (int i = 0; i < 2; i++) {
					if (mTrackSprites.get(mActiveTracks[i]) != null) {
						mOffsetYPref[i] = mOffsetYCur[i];
						mOffsetYCur[i] -= (1f) * mSpeedFactor * mSlowModeFactor * 0.1f;
					}
				}

				manageMagnet(mFixedTimeStep);
	
				mAccumulatedDt -= mFixedTimeStep;
				steps++;
			}

			// interpolation
			float alpha = mAccumulatedDt / mFixedTimeStep;
			for (int i = 0; i < 2; i++) {
				// An alpha of 0.25 puts the offset a quarter of the way from the previous step
				// toward the current one.
				mOffsetY[i] = mOffsetYCur[i] * alpha + mOffsetYPref[i] * (1 - alpha);
			}
			
			// drawing deltaY calc for Theme
			mDeltaY = offsetBefore - mOffsetY[0];
			
			if(!mGameOver){
				mAchievementsChecker.setPoints(mPoints);
			}

			for (int i = 0; i < 2; i++) {
				if (mTrackSprites.get(mActiveTracks[i]) != null) {
					// add new track
					if (mOffsetY[i] <= -mHeight) {
						// Once its offset reaches -mHeight, a slot has scrolled off the bottom. It
						// moves 2 * mHeight up, above the other slot, with a new random track. All
						// three offsets move together so interpolation stays continuous. Its
						// unmagnetized powerups are cleared and new ones placed.
						mTheme.clearTrackSector(i, mActiveTracks[i]);
						
						addRandomTrack(i);
						// draw track to framebuffer
						clearTrack(i);
						mMotionEventDown[i] = false;
						mOffsetY[i] += mHeight * 2;
						mOffsetYCur[i] += mHeight * 2;
						mOffsetYPref[i] += mHeight * 2;
						
						
						// theme
						mTheme.newTrackSector(i, mActiveTracks[i], mTrackFrameBuffer[i], mOffsetY[i]);
					
						
						// powerups
						clearPowerups(i);
						addRandomPowerups(i);
					}

					// move current powerups
					translatePowerups(i);

					if(mPenDown){	
						// theme
						mTheme.checkPowerupCollision(mPosX, mHeight - mPosY);
						// The theme receives bottom-up y, while this class's checks use top-down
						// touch y. This runs once per slot pass, and a collected powerup is
						// already marked free when the second pass reaches it.
						checkPowerupCollision(mPosX, mPosY);
						// Pen y in this slot's buffer coordinates; only a slot whose buffer spans
						// it draws and tests.
						float y = mPosY + mOffsetY[i]; 
						mDrawLine[i] = false;
						if(y >= 0 && y < mHeight){
							// On first entry into a slot, the segment starts at the pen itself, so
							// no line joins it to a point from an earlier pass.
							if (!mMotionEventDown[i]) {
								mLastPenPosX[i] = mPosX;
								mLastPenPosY[i] = y;
								mMotionEventDown[i] = true;	
							}
							mDrawLine[i] = true;
							mDrawLineFrom[i].x = mLastPenPosX[i];
							mDrawLineFrom[i].y = mLastPenPosY[i];
							mDrawLineTo[i].x   = mPosX;
							mDrawLineTo[i].y   = y;
							
							mLastPenPosX[i] = mPosX;
							mLastPenPosY[i] = y;
		
							checkForCollision(i, mPosX, y);
						}else{
							if(mMotionEventDown[i]){
								mMotionEventDown[i] = false;
							}
						}
					}
				}
			}
			
			mAchievementsChecker.check(dt);
			
		}else{
			// When not scrolling, the pen is treated as on the road, and each slot gets a fixed
			// segment from (0,0) to (1,1).
			mDeltaY = 0;
	    	mOffroad.setOnroad();

	          for (int i = 0; i < 2; i++) {
	        	  mDrawLine[i] = true;
        		  mDrawLineFrom[i].x = 0;
        		  mDrawLineFrom[i].y = 0;
        		  mDrawLineTo[i].x = 1;
        		  mDrawLineTo[i].y = 1;
	          }
		}
	}

	/**
	 * Runs first in every update. The countdown that showReadySetGo starts from 2 seconds plays a
	 * sound at 2 and another at 1, then the go sound and start at 0. While not started, or when
	 * resuming after the wait, a touch is checked against the start area. A lifted pen ends a
	 * started run through gameOver, or before the start resets a running countdown; every other
	 * state marks the pen down, pauses included.
	 */
	private void handleStartResume(float dt) {
		// do ready set go 
		mStartDelay -= dt;
		
		if(mReadySetGoRunning){
			if (mStartDelay <= 2 && !mPlayedReadySound) {
				mPlayedReadySound = true;
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/readyset.wav", com.badlogic.gdx.audio.Sound.class));
			}
	
			if (mStartDelay <= 1  && !mPlayedSetSound) {
				mPlayedSetSound = true;
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/readyset.wav", com.badlogic.gdx.audio.Sound.class));
			}
	
			if (mStartDelay <= 0) {
				start();
	
				mReadySetGoRunning = false;
				if (!mPlayedGoSound) {
					mPlayedGoSound = true;
					SoundManager.getInstance().playSound(mAssetManager.get("sounds/go.wav", com.badlogic.gdx.audio.Sound.class));
				}
			}
		}
		
		// wait to resume timer run down
		mWaitToResumeTime = Math.max(0, mWaitToResumeTime - dt);
		
		// check for resume on pen down
		if (((!mStarted) || (mResume && mWaitToResumeTime <= 0f)) 
				&& mLastTouchAction != ACTION_UP && !mGameOver) {
			if (!mStarted) {
				// A run that has not started cannot be resuming, so the flag is cleared before the
				// start check.
				setResume(false);
			}

			checkForResumeAndStart();
		}
	
		// check for controller up or down
		if (mLastTouchAction == ACTION_UP && !mGameOver && !mPaused && !mResume) {
			setPenDown(false);
			if (mStarted) {
				gameOver(true);
			} else {
				setGameOver(false);
				if (mReadySetGoRunning) {
					reset();
				}
			}
		} else{
			setPenDown(true);
		}
	}

	
	/**
	 * With showSaveMe and mSaveMeCounter up to MAX_SAVEME, or while the dialog is open, the dialog
	 * is shown and the resume speeds are recorded as in onPause. Otherwise the run ends. The
	 * reward block runs once per run, guarded by mGameOverSequenceVisible, which reset clears.
	 */
	public void gameOver(boolean showSaveMe) {
		stop();
		stopReadySetGo();

		if (!(showSaveMe && mSaveMeCounter <= MAX_SAVEME) && !mSaveMeDialog.isActive()) {
			mTheme.gameOver();
			
			mSaveMeDialog.reset();
			setGameOver(true);
			showGadgets();
			mGame.playMusic(0);
			
			if(!mGameOverSequenceVisible){
				mGameOverSequenceVisible = true;
				consumeGadgets();
				updatePersonalBest();
				mGameOverWidget.setResult(mPoints, mCoins, mMode, mTheme);
				mGameOverWidget.show();
				// A bought coin doubler doubles a positive coin count before the coins are added
				// to the shop.
				if(Shop.getInstance().isCoinDoubleMachineBought()){
					if(mCoins > 0){
						mCoins *= 2;
					}
				}
				Shop.getInstance().addCoins(mCoins);
				updateCoins();
	
				mRequestHandler.submitScore((double) mPoints, mTheme.getLeaderboardMode(mMode));
				mRequestHandler.showAd();
			}
		} else {
			if(!mSaveMeDialog.isActive()){
				// The crash sound plays only while the dialog is still closed.
				SoundManager.getInstance().playSound(mTheme.getCrashSound());
			}
			mSaveMeDialog.show();
			mResumeSpeedFactor = mStartSpeedFactor;
			mResumeTargetSpeedFactor = Math.max(mResumeTargetSpeedFactor, mSpeedFactor); 
			
		}
	}

	/**
	 * Only raises the stored best. Theme "00" uses the key "highscore", and other themes use
	 * "highscore_" plus their id, in one preferences file per leaderboard mode.
	 */
	private void updatePersonalBest() {
		Preferences prefs = Gdx.app.getPreferences("HIGHSCORE_" + mTheme.getLeaderboardMode(mMode));
		int highscore = 0;
		if(mThemeId.equals("00")){
			highscore = prefs.getInteger("highscore", 0);
			if(mPoints > highscore){
				prefs.putInteger("highscore", mPoints);
				prefs.flush();
			}
		}else{
			highscore = prefs.getInteger("highscore_" + mThemeId, 0);
			if(mPoints > highscore){
				prefs.putInteger("highscore_" + mThemeId, mPoints);
				prefs.flush();
			}
		}
	}

	/**
	 * Indexed by gadget identifier, 0 to 5; usedGadget sets entries during a run and equipGadgets
	 * clears them.
	 */
	private boolean mGadgetUsed[] = new boolean[6];
	
	/**
	 * Spends only the protection and offroad gadgets, and only those used this run; it then
	 * re-reads the slots, which also clears their used flags.
	 */
	private void consumeGadgets() {
		if(Shop.getInstance().isGadgetEquiped(STAR_PROTECTOR) && mGadgetUsed[STAR_PROTECTOR]){
			Shop.getInstance().consumeGadget(STAR_PROTECTOR);
		}
		if(Shop.getInstance().isGadgetEquiped(OFFROAD) && mGadgetUsed[OFFROAD]){
			Shop.getInstance().consumeGadget(OFFROAD);
		}
		if(Shop.getInstance().isGadgetEquiped(MEGA_STAR_PROTECTOR) && mGadgetUsed[MEGA_STAR_PROTECTOR]){
			Shop.getInstance().consumeGadget(MEGA_STAR_PROTECTOR);
		}
		if(Shop.getInstance().isGadgetEquiped(MEGA_OFFROAD) && mGadgetUsed[MEGA_OFFROAD]){
			Shop.getInstance().consumeGadget(MEGA_OFFROAD);
		}
		equipGadgets();
	}

	/**
	 * EMPTY is -1, so it is checked before indexing mGadgetUsed; offroad is initialised and
	 * activated when either offroad gadget is equipped.
	 */
	private void equipGadgets() {
		if(Shop.getInstance().getGadgetInSlot(0) != EMPTY){
			mGadgetUsed[Shop.getInstance().getGadgetInSlot(0)] = false;
		}
		if(Shop.getInstance().getGadgetInSlot(1) != EMPTY){
			mGadgetUsed[Shop.getInstance().getGadgetInSlot(1)] = false;
		}
		mEquipedGadgets[0] = Shop.getInstance().getGadgetInSlot(0);
		mEquipedGadgets[1] = Shop.getInstance().getGadgetInSlot(1);

		if(isGadgetEquiped(OFFROAD) || isGadgetEquiped(MEGA_OFFROAD)){
			mOffroad.init(mScaleFactor, mRequestHandler, mTextureAtlasTheme, mAssetManager);
			mOffroad.activate();
		}else{
			mOffroad.deactivate();
		}
		
		mGadgetsButton.updateEquiped();
	}

	public void usedGadget(int gadget){
		mGadgetUsed[gadget] = true;
	}


	/**
	 * Runs once per fixed step. Slot 14 is held at -2 while the magnet is active and returned to
	 * -1 afterwards. A placed powerup within the radius becomes magnetized: the slot offset is
	 * added to its y, so it no longer scrolls. It then moves toward the pen at a speed that grows
	 * 0.01 per step without overshooting; after 100 steps it covers 1 unit per step. The pull
	 * continues until the powerup is collected or reset, even after the magnet time ends.
	 */
	private void manageMagnet(float dt) {
		
		if(mMagnetActiveTime > 0){
			mMagnetActiveTime -= dt;
			mPowerupInUse[14] = -2;	
						
			if(mMagnetActiveTime < MAGNET_PLAY_DEACTIVE_SOUND && !mPlayedMagnetEndSound){
				mPlayedMagnetEndSound = true;
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/magnetoff.ogg", com.badlogic.gdx.audio.Sound.class));
			}
		}else if(mPowerupInUse[14] == -2){
			mPowerupInUse[14] = -1;
		}
		
		mTheme.manageMagnet(dt, mMagnetActiveTime, mPosX, mPosY, mOffsetY);
		
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] > -1) {
				
				// powerup -> pen	
				if(!mPowerupMagnetized[i] && mMagnetActiveTime > 0){
					
					// Vector from the pen to the powerup centre, both in bottom-up screen units.
					tempVec.set(mPowerupOffsetX[i] + mPowerupWidth * 0.5f - mPosX, mPowerupOffsetY[i] + mOffsetY[mPowerupInUse[i]] + mPowerupHeight * 0.5f - (mHeight - mPosY));
					if(tempVec.len() < MAGNET_RADIUS * mScaleFactor){
						mPowerupMagnetized[i] = true;
						mPowerupOffsetY[i] = mPowerupOffsetY[i] + mOffsetY[mPowerupInUse[i]];
						mPowerupMagnetizedSpeed[i] = 0;
					}
				}
				
				// pen -> powerup
				if(mPowerupMagnetized[i]){
					tempVec.set(mPowerupOffsetX[i] + mPowerupWidth * 0.5f - mPosX, mPowerupOffsetY[i] + mPowerupHeight * 0.5f - (mHeight - mPosY));
					mPowerupMagnetizedSpeed[i] += MAGNET_ACCELERATION;
					float dist = tempVec.len();
					float newDist = Math.max(dist - mPowerupMagnetizedSpeed[i], 0);
					tempVec.nor().mul(newDist);
					mPowerupOffsetX[i] = mPosX + tempVec.x - mPowerupWidth * 0.5f;
					mPowerupOffsetY[i] = (mHeight - mPosY) + tempVec.y - mPowerupHeight * 0.5f;
				}
			}
		}
	}

	private void addRandomTrack(int i) {
		// Math.min keeps the index at most mTrackCount - 1.
		mActiveTracks[i] = Math.min((int) (Math.random() * mTrackCount), mTrackCount - 1);
	}

	/**
	 * Each enabled, free powerup gets up to two random positions on the given slot. A placed one
	 * skips the second try, and one that fails both stays free until the slot is recycled again.
	 */
	private void addRandomPowerups(int trackIndex) {
		// Try to place powerup on current track 
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 2; j++) {
				if (isPowerupEnabled(i) && mPowerupInUse[i] == -1) {
					mPowerupOffsetX[i] = (float) (Math.random() * mWidth);
					mPowerupOffsetY[i] = (float) (Math.random() * mHeight);
					// The placement test takes top-down y, so the bottom-up offset is flipped.
					if (isPowerupOnTrack(trackIndex, mPowerupOffsetX[i], mHeight - mPowerupOffsetY[i])) {
						mPowerup[i].setPosition(mPowerupOffsetX[i], mPowerupOffsetY[i]);
						mPowerupInUse[i] = trackIndex;
					}
				}
			}
		}
	}

	
	/**
	 * Slots 10 and 11 need the ANANAS gadget and slot 14 the MAGNET gadget; all other slots are
	 * always enabled.
	 */
	private boolean isPowerupEnabled(int i) {
		return (!(i == 10 || i == 11) || isGadgetEquiped(ANANAS)) && (i != 14 || isGadgetEquiped(MAGNET));
	}

	/**
	 * Places each powerup of the slot at its offset plus the slot offset, or at its absolute
	 * position when magnetized. A scrolling powerup whose bottom edge drops below the screen
	 * counts as missed. Only stars are freed here: they play the missed sound and burst at the
	 * star icon when the multiplier was above 1, then call starFailed. Other kinds stay marked
	 * until their slot is cleared.
	 */
	private void translatePowerups(int trackIndex) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] == trackIndex) {

				// Add offset when magnetized
				if(mPowerupMagnetized[i]){				
					mPowerup[i].setPosition(mPowerupOffsetX[i], mPowerupOffsetY[i]);
				}else{
					mPowerup[i].setPosition(mPowerupOffsetX[i], mPowerupOffsetY[i] + mOffsetY[trackIndex]);
					
					// remove powerup when offscreen
					if (mPowerupInUse[i] != -1) {
						if (mPowerupOffsetY[i] + mOffsetY[trackIndex] < 0) {
							mAchievementsChecker.powerupMissed(getMappedPowerupIndex(i));
							
							if(i < 2){
								mPowerupInUse[i] = -1;
								
								// star passed offscreen
								if (mStarMultiplier > 1) {
									SoundManager.getInstance().playSound(mAssetManager.get("sounds/missedstar.mp3", com.badlogic.gdx.audio.Sound.class));
									showPowerupParticleAnimation(0, mUIStarX + mUIStarWidth/2f, mUIStarY - mUIStarHeight/2f);
								}
								
								starFailed();
							}
						}
					}
				}
			}
		}
	}

	private void drawPowerups(float dt) {
		// Drawn from the last slot down, so the stars in slots 0 and 1 end up on top.
		for (int i = 14; i >= 0 ; i--) {
			if (mPowerupInUse[i] > -1) {
				mPowerup[i].draw(mSpriteBatch);
			}
		}
		
		drawParticles(dt);

		// Particle initialization
		if (mInitDrawParticles < mEffectPool.length) {
			// One pool is warmed per frame, so mInitDrawParticlesReady is set after 8 frames.
			initDrawParticle(mInitDrawParticles, 2);
			++mInitDrawParticles;
		} else {
			mInitDrawParticlesReady = true;
		}
	}

	private void drawParticles(float dt) {
		for (int i = mEffects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = mEffects.get(i);

			// Until every pool is warmed, all effects advance by a fixed 0.016 s.
			if (!mInitDrawParticlesReady) {
				dt = 0.016f;
			}
			effect.draw(mSpriteBatch, dt);
			if (effect.isComplete()) {
				effect.free();
				mEffects.removeIndex(i);
			}
		}
		
		
		for (int i = mPowerupTextAlpha.size - 1; i >= 0; i--) {
			MutableFloat alpha = mPowerupTextAlpha.get(i);
			MutableFloat y = mPowerupTextY.get(i);
			

			Color color = mTheme.getTextColor();
			mPowerupText.setColor(color.r, color.g, color.b, alpha.floatValue());
			mPowerupText.draw(mSpriteBatch, mPowerupTextString.get(i), mPowerupTextX.get(i).floatValue(), y.floatValue());

			// Labels rise 200 units per second and lose 1 alpha per second, so each lives about
			// one second; on expiry, the alpha and y floats get the free marker back.
			y.add(200 * dt);
			alpha.subtract(1 * dt);
			if (alpha.floatValue() > 0) {
				mPowerupTextAlpha.set(i, alpha);
				mPowerupTextY.set(i, y);
			} else {
				alpha.setValue(Float.MAX_VALUE);
				y.setValue(Float.MAX_VALUE);
				mPowerupTextAlpha.removeIndex(i);
				mPowerupTextX.removeIndex(i);
				mPowerupTextY.removeIndex(i);
				mPowerupTextString.removeIndex(i);
			}
		}
	}

	/**
	 * Unmagnetizes every slot first so clearPowerups frees all of them, and redraws both buffers
	 * with the start marker.
	 */
	private void resetPowerups() {

		// reset magnet magnetization
		for(int i = 0; i < 15; i++){
			mPowerupMagnetized[i] = false;
			mPowerupMagnetizedSpeed[i] = 0;
		}
		
		for (int i = 0; i < 2; i++) {
			clearTrack(i, true);
			mMotionEventDown[i] = false;
			clearPowerups(i);
		}
	}

	/**
	 * Magnetized powerups hold screen positions and are kept when their slot is recycled.
	 */
	private void clearPowerups(int trackIndex) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] == trackIndex && !mPowerupMagnetized[i]) {
				mPowerupInUse[i] = -1;
			}
		}
	}
	
	/**
	 * x, y is the sprite's bottom-left corner with top-down y. At least 3 of the 4 corners must be
	 * on the track. The centre must also be on it and at least one width away from every other
	 * placed powerup of the slot. The candidate is still marked -1 during this test, so its own
	 * old position is ignored.
	 */
	private boolean isPowerupOnTrack(int trackIndex, float x, float y) {
		boolean result = true;
		int onTrack = 0;
		if (isPositionOnTrack(trackIndex, x, y)) {
			++onTrack;
		}
		if (isPositionOnTrack(trackIndex, (mPowerupWidth) +  x, y)) {
			++onTrack;
		}
		if (isPositionOnTrack(trackIndex, x, y - (mPowerupHeight))) {
			++onTrack;
		}
		if (isPositionOnTrack(trackIndex, (mPowerupWidth) + x, y - (mPowerupHeight))) {
			++onTrack;
		}

		if (!isPositionOnTrack(trackIndex, mPowerupWidth / 2f + x, y - mPowerupHeight / 2f, true) || onTrack < 3) {
			result = false;
		}

		return result;
	}

	public boolean isPositionOnTrack(int trackIndex, float x, float y) {
		return isPositionOnTrack(trackIndex, x, y, false);
	}
	
	public int getLastTrackMaskColor(int trackIndex){
		return mLastTrackMaskColor[trackIndex];
	}
	
	/**
	 * Samples the circle in steps of pi/8 and returns false as soon as off-track samples report
	 * two different non-zero mask values, such as one black and one gray; otherwise it returns
	 * true.
	 */
	public boolean isObstacleFair(int trackIndex, float x, float y, float radius){
		float step = (float) (Math.PI / 8f);
		
		boolean bothSidesNear = false;
		int offroadColor = 0;
		for(float i = 0; i < 2 * Math.PI && !bothSidesNear; i += step){
			float dx = (float) Math.sin(i);
			float dy = (float) Math.cos(i);
			if(!isPositionOnTrack(trackIndex, x + dx * radius, y + dy * radius)){
				int color = getLastTrackMaskColor(trackIndex);
				if(color != 0){
					if(offroadColor == 0){
						offroadColor = color;
					} else {
						if(color != offroadColor){
							return false;
						}
					}
				}
			}
		}
		
		
		return true;
	}

	/**
	 * The theme can veto first, taking bottom-up y. The screen point is then scaled to mask
	 * pixels: x 240, y 400 on a 480x800 screen with a 200x320 mask gives pixel (100, 160). Points
	 * outside the mask, and any lookup that throws, count as off the track.
	 */
	private boolean isPositionOnTrack(int trackIndex, float x, float y, boolean avoidPowerups) {
		boolean onTrack = false;
		
		if(!mTheme.isPositionOnTrack(trackIndex, x, mHeight - y, avoidPowerups)){
			return false;
		}

		float mask_x = x / mWidth * mBitmapBGMask[mActiveTracks[trackIndex]].getWidth();
		float mask_y = y / mHeight * mBitmapBGMask[mActiveTracks[trackIndex]].getHeight();

		if (mask_x < 0 || mask_x > mBitmapBGMask[mActiveTracks[trackIndex]].getWidth() || mask_y < 0 || mask_y > mBitmapBGMask[mActiveTracks[trackIndex]].getHeight()) {
			mLastTrackMaskColor[trackIndex] = 0;
			return false;
		}
		try {
			int maskColor = mBitmapBGMask[mActiveTracks[trackIndex]].getPixel((int) mask_x, (int) mask_y);
			// Black and gray pixels are off the track and are remembered for isObstacleFair; every
			// other value counts as on the track.
			if (maskColor != Color.rgba8888(Color.BLACK) && maskColor != Color.rgba8888(Color.GRAY)) {
				onTrack = true;
			} else {
				mLastTrackMaskColor[trackIndex] = maskColor;
			}
		} catch (Exception e) {
			return false;
		}
		
		// With avoidPowerups, an enabled powerup on the slot whose centre lies closer than one
		// powerup width also rejects the point.
		if(avoidPowerups){
			for (int i = 0; i < 15; i++) {
				if (isPowerupEnabled(i) && mPowerupInUse[i] == trackIndex) {
					if(Math.sqrt(Math.pow(mPowerupOffsetX[i] + mPowerupWidth * 0.5f - x, 2) + Math.pow(mHeight - mPowerupOffsetY[i] - mPowerupHeight * 0.5f - y, 2)) < mPowerupWidth){
						return false;
					}
				}
			}
		}

		return onTrack;
	}

	/**
	 * Converts the touch to reference units, subtracts the area offset and scales into mask
	 * pixels. With the default offset 277, x 300 in reference units becomes (300 - 277) * 0.0975 =
	 * 2.24, which is pixel 2. A black or gray pixel, a point outside the mask or a failed lookup
	 * means the touch is off the area.
	 */
	private boolean isPositionOnStartArea(float x, float y) {
		boolean result = false;

		float mask_x = (x / mScaleFactor - mStartAreaOffsetX) * mMaskScale;
		float mask_y = (y / mScaleFactorY - mStartAreaOffsetY) * mMaskScale;

		if (mask_x < 0 || mask_x > mBitmapStartMask.getWidth() || mask_y < 0 || mask_y > mBitmapStartMask.getHeight()) {
			return false;
		}

		try {
			int maskColor = mBitmapStartMask.getPixel((int) mask_x, (int) mask_y);
			if (maskColor != Color.rgba8888(Color.BLACK) && maskColor != Color.rgba8888(Color.GRAY)) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Leaving the track ends the run with a save-me offer unless mOffroad.setOffroad accepts it;
	 * in that case the equipped offroad gadget is marked used.
	 */
	private void checkForCollision(int trackIndex, float x, float y) {
		if (!isPositionOnTrack(trackIndex, x, y) && !mGameOver) {
			if(!mOffroad.setOffroad()){
				gameOver(true);
			} else{
				if(isGadgetEquiped(OFFROAD)){
					usedGadget(OFFROAD);
				}
				if(isGadgetEquiped(MEGA_OFFROAD)){
					usedGadget(MEGA_OFFROAD);
				}
			}
		}else{
			mOffroad.setOnroad();
		}
	}

	/**
	 * x and y are top-down touch coordinates. Each placed sprite's box spans its width and its
	 * height upward from its bottom edge, and the edges themselves do not count. A hit frees the
	 * slot, applies its effect, unmagnetizes it and starts the burst at the pen.
	 */
	private void checkPowerupCollision(float x, float y) {
		for (int i = 0; i < 15; i++) {
			if (mPowerupInUse[i] > -1) {
				float posx = mPowerup[i].getX();
				float posy = mHeight - mPowerup[i].getY();

				if (x > posx && x < (posx + mPowerupWidth)) {
					if (y < posy && y > (posy - mPowerupHeight)) {
						mPowerupInUse[i] = -1;
						
						if(i < 2){								
							starCollected();
							SoundManager.getInstance().playSound(mAssetManager.get("sounds/star.mp3", com.badlogic.gdx.audio.Sound.class));
						} else if(i == 12 || i == 13){
							++mCoins;
							SoundManager.getInstance().playSound(mAssetManager.get("sounds/coin.wav", com.badlogic.gdx.audio.Sound.class));
						} else if(i == 14){
							mPlayedMagnetEndSound = false;
							mMagnetActiveTime = MAGNET_ACTIVE_TIME;
							SoundManager.getInstance().playSound(mAssetManager.get("sounds/magnet.ogg", com.badlogic.gdx.audio.Sound.class));
						}else{
							SoundManager.getInstance().playSound(mAssetManager.get("sounds/select.wav", com.badlogic.gdx.audio.Sound.class));
							mPoints += mPowerupValue[i];
						}

						mPowerupMagnetized[i] = false;
						
						showPowerupParticleAnimation(i, x, y);
						
						mAchievementsChecker.powerupCollected(getMappedPowerupIndex(i));
					}
				}
			}
		}
	}

	public void addCoins(int coins) {
		mCoins += coins;
	}

	/**
	 * When a pen is in use and slow-mode energy is below full, a star refills it smoothly and
	 * resets the slow factor instead of raising the multiplier. Otherwise the multiplier grows,
	 * and star protection is activated if a protector gadget is equipped.
	 */
	public void starCollected() {
		if(mSlowModeEnergy < 1 && mIsPen){
			cancelSmoothBar();
			setSlowModeFactor(1);
			setSlowModeEnergy(1, true, 0.5f);
		}else{
			
			mStarMultiplier++;
			mMultiplierTextString = getMultiplierString(mStarMultiplier);
			mMultiplierVisible = true;
			
			if(isGadgetEquiped(STAR_PROTECTOR) || isGadgetEquiped(MEGA_STAR_PROTECTOR)){
				mStarProtection.activate();
			}
		}
	}

	/**
	 * Builds the labels "x1", "x2", ... once on demand and returns entry multiplier - 1, so 3
	 * gives "x3".
	 */
	private String getMultiplierString(int multiplier){
		for(int i = 1; mMultiplierString.size < multiplier; i++){
			mMultiplierString.add("x" + (mMultiplierString.size + 1));
		}
		
		return mMultiplierString.get(multiplier - 1);
	}
	
	/**
	 * Star protection can absorb a miss, which marks the protector gadget used; otherwise the
	 * multiplier drops to 1 and its icon hides.
	 */
	public void starFailed() {
		if (!mStarProtection.attack()) {
			mStarMultiplier = 1;
			mMultiplierVisible = false;
		} else {
			if(isGadgetEquiped(STAR_PROTECTOR)){
				usedGadget(STAR_PROTECTOR);
			}
			if(isGadgetEquiped(MEGA_STAR_PROTECTOR)){
				usedGadget(MEGA_STAR_PROTECTOR);
			}
		}
	}

	public void showPowerupParticleAnimation(int powerupIndex, float x, float y) {
		showPowerupParticleAnimation(powerupIndex, x, y, null);
	}
	
	/**
	 * Starts the burst for the powerup's kind, flips y for the bottom-up batch and queues a label
	 * with its own alpha, x and y floats from the pool. Stars show the multiplier only when it is
	 * above 1, and text replaces the kind label. x is shifted left by half of the measured label
	 * width.
	 */
	public void showPowerupParticleAnimation(int powerupIndex, float x, float y, String text) {		
		ParticleEffectPool.PooledEffect effect = mEffectPool[powerupIndex / 2].obtain();
		effect.setPosition(x, mHeight - y);
		mEffects.add(effect);

		MutableFloat mf = getMutableFloatFromPool();
		mf.setValue(1);
		mPowerupTextAlpha.add(mf);
		
		BitmapFont.TextBounds bounds = mPowerupText.getBounds(mPowerupStrings.get(0));
		
		if(text == null){				
			int txtIndex = (powerupIndex / 2);
			if (txtIndex == 0) {
				// star text
				if (mStarMultiplier > 1) {
					mPowerupTextString.add(getMultiplierString(mStarMultiplier));
				} else {
					mPowerupTextString.add(mPowerupStrings.get(0));
				}
			} else if (txtIndex == 1) {
				// apple text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
					bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else if (txtIndex == 2) {
				// bonbon text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
				bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else if (txtIndex == 3) {
				// banana text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
				bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else if (txtIndex == 4) {
				// cherry text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
				bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else if (txtIndex == 5) {
				// ananas text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
				bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else if (txtIndex == 6) {
				// coin text
				mPowerupTextString.add(mPowerupStrings.get((txtIndex)));
				bounds = mPowerupText.getBounds(mPowerupStrings.get(txtIndex));
			} else {
				mPowerupTextString.add(mPowerupStrings.get(0));
			}
		}else{
			mPowerupTextString.add(text);
			bounds = mPowerupText.getBounds(text);
		}
		
		MutableFloat mf2 = getMutableFloatFromPool();
		mf2.setValue(x - bounds.width / 2f);
		mPowerupTextX.add(mf2);
		MutableFloat mf3 = getMutableFloatFromPool();
		mf3.setValue(mHeight - y);
		mPowerupTextY.add(mf3);
	}

	/**
	 * Returns the first free pooled float, set to 0; when all are taken, it returns a new float
	 * that is not added to the pool.
	 */
	private MutableFloat getMutableFloatFromPool() {
		MutableFloat mf=null;
		for(int i = 0; i < mMutableFloatPool.size; i++){
			mf = mMutableFloatPool.get(i);
			if(mf.getValue() == Float.MAX_VALUE){
				mf.setValue(0);
				return mf;
			}
		}
		mf = new MutableFloat();
		return mf;
	}

	/**
	 * Countdown state: mStartDelay counts down from 2 during ready-set-go and keeps falling
	 * afterwards, and each flag makes its sound play once per countdown.
	 */
	private boolean mReadySetGoRunning = false;
	private float mStartDelay = 0;
	private boolean mPlayedReadySound = false;
	private boolean mPlayedSetSound = false;
	private boolean mPlayedGoSound = false;
	/**
	 * mSaveMeCounter is compared with MAX_SAVEME and scales the coin threshold in init; mGetCoins
	 * tells init to keep the run.
	 */
	public int mSaveMeCounter = 1;
	public boolean mGetCoins = false;
	
	/**
	 * Returns to the state before the start. Theme sectors are cleared for the tracks in use
	 * before the slots go back to tracks 0 and 1, and resetPowerups redraws both buffers with
	 * those tracks and the start marker. Slot 1 is placed mHeight above slot 0. Score, coins,
	 * speed, magnet, multiplier, star protection and offroad all start over.
	 */
	public void reset() {
		mGame.playMusic(0);

		mOnStartPosition = false;
		mInResumePhase = false;
		mResumeTargetSpeedFactor = 0;
		
		mSaveMeDialog.reset();

		stopReadySetGo();

		mStartAreaOffsetX = mTheme.getStartAreaOffsetX();
		mStartAreaOffsetY = mTheme.getStartAreaOffsetY();

		setStartHerePosition();
		
		mGameOverWidget.hide();
		
		mGameOverSequenceVisible = false;
		
		for (int i = 0; i < 2; i++) {
			mTheme.clearTrackSector(i, mActiveTracks[i]);
			
			clearTrack(i, true);
			mMotionEventDown[i] = false;
		}

		mActiveTracks[0] = 0;
		mActiveTracks[1] = 1;

		// reset powerups
		resetPowerups();

		mOffsetY[0] = 0;
		mOffsetYCur[0] = mOffsetY[0];
		mOffsetYPref[0] = mOffsetY[0];
		mOffsetY[1] = mHeight;
		mOffsetYCur[1] = mOffsetY[1];
		mOffsetYPref[1] = mOffsetY[1];

		setStarted(false);
		setGameOver(false);
		mPoints = 0;
		mPointsF = 0;
		mSlowModeEnergy = 0;
		mSpeedFactor = mStartSpeedFactor;
		mAccumulatedDt = 0;
		mMultiplierVisible = false;
		mCoins = 0;
		
		mMagnetActiveTime = 0;
		
		stop();
		
		mAchievementsChecker.reset();
		
		mStarProtection.reset();
		mOffroad.reset();
		
		mDifficultyWidget.show();
		
		showGadgets();
		
		setStarMultiplier(1);
		
		mTheme.reset();
		
		mRequestHandler.hideAd();
	}

	/**
	 * mHeight * height / track height is the marker's scaled height, since its y scale is -mHeight
	 * / track height. The flipped markers in the buffers and the upright hints on screen are
	 * therefore positioned from the same top-down offset, mStartAreaOffsetY * mScaleFactorY, which
	 * isPositionOnStartArea tests.
	 */
	private void setStartHerePosition() {
		mStartHereSprite.setPosition(mScaleFactor * mStartAreaOffsetX, mHeight * mStartHereSprite.getHeight() / mTrackSprites.get(mActiveTracks[0]).getHeight() + mStartAreaOffsetY * mScaleFactorY);
		mResumeHereSprite.setPosition(mScaleFactor * mStartAreaOffsetX, mHeight * mStartHereSprite.getHeight() / mTrackSprites.get(mActiveTracks[0]).getHeight() + mStartAreaOffsetY * mScaleFactorY);
		mPutFingerHereSprite.setPosition(mScaleFactor * mStartAreaOffsetX, mHeight - mHeight * mStartHereSprite.getHeight() / mTrackSprites.get(mActiveTracks[0]).getHeight() - mStartAreaOffsetY * mScaleFactorY);
		mPutPenHereSprite.setPosition(mScaleFactor * mStartAreaOffsetX, mHeight - mHeight * mStartHereSprite.getHeight() / mTrackSprites.get(mActiveTracks[0]).getHeight() - mStartAreaOffsetY * mScaleFactorY);
	}

	/**
	 * Begins scrolling with the normal slow factor; the speed itself stays as reset or the resume
	 * ramp left it.
	 */
	public void start() {
		setPaused(false);
		setStarted(true);
		
		// set slow mode to standard factor
		setSlowModeFactor(1);
		
		mScroll = true;
	}

	public void stop() {
		mScroll = false;
	}
	
	public void setStarMultiplier(int starMultiplier) {
		mStarMultiplier = starMultiplier;
	}

	public void setSlowModeFactor(float factor) {
		mSlowModeFactor = factor;
	}

	public float getSlowModeFactor() {
		return mSlowModeFactor;
	}

	/**
	 * Only a true value notifies the achievements checker.
	 */
	public void setGameOver(boolean gameOver) {
		mGameOver = gameOver;
		if(mGameOver){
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

	public void setPosition(float x, float y) {
		mPosX = x;
		mPosY = y;
	}

	public void setMotionEventDown(int index, boolean down) {
		mMotionEventDown[index] = down;
	}

	/**
	 * Does nothing while paused or while the theme hint is open. For a slot whose buffer covers
	 * the pen, touching the start area resumes a paused run or, with the pen down, starts the
	 * countdown. Touching elsewhere cancels the countdown and, before the start, switches back to
	 * music 0.
	 */
	public void checkForResumeAndStart() {
		if (mPaused || mTheme.isHintOpen()) {
			return;
		}

		for (int i = 0; i < 2; i++) {
			float y = mPosY + mOffsetY[i];
			if(y >= 0 && y < mHeight){		// only when the pen lies within this track
				if (isPositionOnStartArea(mPosX, mPosY)) {
					if (mStarted && mResume) {
						// resume from pause
						setResume(false);
						
						start();
					}else if(mPenDown){
						showReadySetGo();
						
						onStartPosition();
					}
				} else {
					if(!mStarted){
						mGame.playMusic(0);
					}
					mOnStartPosition = false;
					stopReadySetGo();
				}
			}
		}
	}

	/**
	 * Ignored while a countdown runs, so holding the pen on the area does not restart it. Picks
	 * the run music by theme id, hides the widgets shown before the run, re-arms the three sounds
	 * and shows the three labels.
	 */
	private void showReadySetGo() {
		if (!mReadySetGoRunning) {
			
			if(mTheme.getId().equals("00")){
				mGame.playMusic(1);
			}
			if(mTheme.getId().equals("01")){
				mGame.playMusic(2);
			}
			if(mTheme.getId().equals("02")){
				mGame.playMusic(3);
			}
			if(mTheme.getId().equals("03")){
				mGame.playMusic(4);
			}
			
			mDifficultyWidget.hide();
			
			hideGadgets();
			
			mPlayedReadySound = false;
			mPlayedSetSound = false;
			mPlayedGoSound = false;

			mReadySetGoRunning = true;
			mReadyWidget.show(0, 0.5f);
			mSetWidget.show(1, 0.5f);
			mGoWidget.show(2, 0.5f);
			mStartDelay = 2;
		}
	}
	
	private void stopReadySetGo() {
		mReadyWidget.stop();
		mSetWidget.stop();
		mGoWidget.stop();
		mReadySetGoRunning = false;
	}

	public void setPenDown(boolean penDown) {
		mPenDown = penDown;
	}

	/**
	 * Saves the mode and its leaderboard mode, then sets the start speed and acceleration for the
	 * mode, scaled by screen height: on a 640-pixel screen, normal mode starts at 3 instead of 6.
	 * resize must have run first.
	 */
	public void setDifficultyMode(int mode) {
		mMode = mode;
		mAchievementsChecker.setMode(mMode);
	    Preferences prefs = Gdx.app.getPreferences("SETTINGS");
    	prefs.putInteger("difficultymode", mMode);
    	prefs.putInteger("leaderboardmode", mTheme.getLeaderboardMode(mMode));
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
	 * With smoothBar, drawUI eases the energy toward value at smoothSpeed; without it, the energy
	 * jumps there at once.
	 */
	public void setSlowModeEnergy(float value, boolean smoothBar, float smoothSpeed) {
		mSlowModeTargetEnergy = value;
		
		if(smoothBar){
			mUpdateSlowModeEnergy = true;
		}else{
			mSlowModeEnergy = value;
			mUpdateSlowModeEnergy = false; 
		}
		
		mSlowModeChangeSpeed = smoothSpeed;
	}
	
	public void cancelSmoothBar() {
		mUpdateSlowModeEnergy = false;
	}
	
	public void setPenSupportedModel(boolean penSupported) {
		mPenSupportedModel = penSupported;
	}
	
	public void onStartPosition() {
		mOnStartPosition = true;
		
	}
	
	/**
	 * Maps a powerup slot to its kind, the slot divided by 2: slots 8 and 9 give 4, and slot 14
	 * gives 7.
	 */
	private int getMappedPowerupIndex(int i) {
		int result = 0;
		
		switch (i) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			result = 1;
			break;
		case 3:
			result = 1;
			break;
		case 4:
			result = 2;
			break;
		case 5:
			result = 2;
			break;
		case 6:
			result = 3;
			break;
		case 7:
			result = 3;
			break;
		case 8:
			result = 4;
			break;
		case 9:
			result = 4;
			break;
		case 10:
			result = 5;
			break;
		case 11:
			result = 5;
			break;
		case 12:
			result = 6;
			break;
		case 13:
			result = 6;
			break;
		case 14:
			result = 7;
			break;
		}
		
		return result;
	}
	
	/**
	 * Stored here and forwarded to the achievements checker and the offroad helper.
	 */
	public void setSoundEnabled(boolean enabled) {
		mSoundEnabled  = enabled;
		mAchievementsChecker.setSoundEnabled(enabled);
		mOffroad.setSoundEnabled(enabled);
	}

	public void setIsPen(boolean isPen) {
		mIsPen = isPen;
	}
	
	public void setShowButtonHint(boolean showButtonHint){
		mShowButtonHint = showButtonHint;
	}
	
	@Override
	public void showEnterAnimation() {
		super.showEnterAnimation();
	}
	
	/**
	 * Leaving also slides the gadgets, result and difficulty widgets away.
	 */
	@Override
	public void showLeaveAnimation() {
		super.showLeaveAnimation();
		
		hideGadgets();
		mGameOverWidget.hide();
		mDifficultyWidget.hide();
	}
	
	@Override
	public void update() {
		
	}

	@Override
	public void draw() {
	
	}
	
	/**
	 * Both the stage and this screen receive input while shown; hide removes both.
	 */
	@Override
	public void show() {
		super.show();
		
		mGame.addInputProcessor(mStage);
		mGame.addInputProcessor(this);
	}
	
	/**
	 * Re-reads settings each time the screen appears and requests a garbage collection.
	 */
	@Override
	public void showFromTransition() {
		super.showFromTransition();
		
		loadSettings();
		System.gc();
	}
	
	@Override
	public void hide() {
		mGame.removeInputProcessor(mStage);
		mGame.removeInputProcessor(this);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Touch callbacks only record the position and action for the next update; the pointer index
	 * is ignored, so any finger moves the pen.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		setPosition(x, y);
		mLastTouchAction = ACTION_DOWN;
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		setPosition(x, y);
		mLastTouchAction = ACTION_MOVED;
		return true;
	}

	/**
	 * Ending a touch also ends both slots' segments, so the next touch starts a fresh line.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < 2; i++) {
			setMotionEventDown(i, false);
		}
		mLastTouchAction = ACTION_UP;
		return true;
	}
	
	/**
	 * An open save-me dialog or the theme handles Back first; only when neither does is an ad
	 * requested and the default back handling run.
	 */
	@Override
	public boolean handleBackButton() {
		if (!(mSaveMeDialog != null && mSaveMeDialog.cancel()) && !mTheme.handleBack()){
			mRequestHandler.showAd();
			return super.handleBackButton();
		}
		
		return true;
	}

	
	public void backToMenu(){
		mGame.clearBackStack();
		mGame.showScreen(mGame.mMainMenuScreen, false);
	}


	public void showLeaderBoard(){
		mRequestHandler.showLeaderboard(mTheme.getLeaderboardMode(mMode));
	}
	
	public void shareScore() {
		mRequestHandler.shareScore((double) mPoints, mTheme.getLeaderboardMode(mMode));
	}
	
	
	@Override
	public String getName(){
		return "game";
	}

	public void setTheme(Theme theme) {
		mTheme = theme;
	}

	/**
	 * Delay in seconds before a touch on the start area can end a pause.
	 */
	public void setWaitToResumeTime(float time) {
		mWaitToResumeTime = time;
		
	}

}
