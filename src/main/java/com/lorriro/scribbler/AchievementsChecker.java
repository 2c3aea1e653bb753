/*
 * Tracks one run's points, difficulty mode and per-type powerup counts (collected and missed),
 * plus lifetime collected totals stored in the "ACHIEVEMENTS" preferences. It tests 41
 * achievements against these values and slides a bar in from the top of the screen for each one
 * newly met. init must run first: it builds the scaled bar, loads the lifetime totals, builds the
 * achievements and reports stored progress to the game's leaderboards/achievements manager. During
 * play the owner feeds setPoints, setMode and the powerup callbacks, calls check each frame to
 * test one achievement, and calls draw to animate visible bars. gameOver writes the totals and
 * achieved flags back to preferences.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.GameScreen;

public class AchievementsChecker {	
	private Game game;
	private GameScreen gameScreen;
	private SoundWrapper achievementSound;
	private IRequestHandler mRequestHandler;
	private TextureAtlas mTextureAtlas;
	private AssetManager mAssetManager;
	
	private Sprite mBackground;
	private BitmapFont mAchievedText;
	
	/**
	 * Holds two key families, "achieved_<index>" per achievement and "collected_<type>" per
	 * powerup type; achievementsAchievedCallback also sets a "cleaned" flag here.
	 */
	private Preferences prefs;
	
	/**
	 * Passed to every Achievement.check along with the points; setMode stores one of the MODE_
	 * values below.
	 */
	private int mMode;
	
	/**
	 * The bar's size in screen pixels after scaling, set in createBar; the height drives the slide
	 * distance and the width drives horizontal centring.
	 */
	private float mBarHeight;
	private float mBarWidth;
	
	/**
	 * Screen pixels per background pixel, chosen so the bar spans the width of the fitted virtual
	 * screen; it also scales the icon, the text gap and the font while drawing.
	 */
	private float mScale;
	
	private int mPoints;
	
	/**
	 * Powerup type indices into the three count arrays below. Callers of powerupCollected and
	 * powerupMissed pass these values, and any type outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int STAR = 0;
	private final int APPLE = 1;
	private final int BONBON = 2;
	private final int BANANA = 3;
	private final int CHERRY = 4;
	private final int ANANAS = 5;	
	private final int MAGNET = 6;
	private final int COIN = 7;	
	
	/**
	 * Counts for the current run only; reset zeroes this array and the missed array below.
	 */
	private int[] mPowerupsCollected = new int[8];
	private int[] mPowerupsMissed = new int[8];
	/**
	 * Lifetime collected totals, loaded from "collected_<type>" in init and saved in gameOver;
	 * reset leaves them untouched.
	 */
	private int[] mAccumulatedPowerups = new int[8];
	
	/**
	 * The index of each entry is also its preference key suffix and the index of its atlas icon
	 * region, so entries must not be reordered.
	 */
	private Achievement[] mAchievements = new Achievement[41];
	
	private final int MODE_EASY = 0;
	private final int MODE_NORMAL = 1;
	private final int MODE_HARD = 2;
	
	/**
	 * Seconds until every bar already scheduled has finished its fade in, hold and fade out; a
	 * newly met achievement is shown after this delay so bars queue up instead of overlapping.
	 */
	private float mDelay = 0.0f;
	/**
	 * Round-robin cursor: check tests only this one entry per call, so a full pass over 41 entries
	 * takes 41 calls.
	 */
	private int mIndexToCheck = 0;
	
	/**
	 * Given in background pixels; createBar multiplies it by mScale once.
	 */
	private float mIconTextGap = 10.0f;
	
	/**
	 * Lets check run only after createAchievements has configured every entry.
	 */
	private boolean mAchievementsCreated = false;
	
	
	public AchievementsChecker() {
	}
	
	/**
	 * Order matters here. createBar must precede createAchievements because it sets mScale and
	 * mAchievedText, which every Achievement and title receives. prefs must be loaded before the
	 * lifetime counts and achieved flags are read. The counts must be in place before
	 * syncAchievements reports progress from them. "sounds/achievement.wav" must already be loaded
	 * in the AssetManager, or get throws.
	 */
	public void init(IRequestHandler RequestHandler, TextureAtlas ta, AssetManager am, Game g, GameScreen scr) {
		game = g;
		gameScreen = scr;
		mRequestHandler = RequestHandler;
		mAssetManager = am;
		mTextureAtlas = ta;
		createBar();
		prefs = Gdx.app.getPreferences("ACHIEVEMENTS");
		
		mAchievementsCreated = false;
		
		initAccumulatedPowerupCount();
		
		createAchievements();	
		
		syncAchievements();
		
		reset();
		
		achievementSound = new SoundWrapper(mAssetManager.get("sounds/achievement.wav", Sound.class));
	}
	
	/**
	 * A type with no stored key, as on a first run, starts at 0.
	 */
	private void initAccumulatedPowerupCount() {
		for(int i = 0; i < 8; i++) {
			setAccumulatedPowerupCount(i, prefs.getInteger("collected_" + i, 0));
		}
	}
	
	/**
	 * Loads the shared font and sizes the background sprite. It needs mAssetManager and
	 * mTextureAtlas, so init assigns them first.
	 */
	private void createBar() {
		mAchievedText = (BitmapFont) mAssetManager.get("cabinsketch.fnt");
		mAchievedText.setColor(0, 0, 0, 1);
		
		// Fits the virtual resolution inside the real screen while keeping its aspect ratio. For
		// example, a 480x800 virtual area on a 1080x1920 screen scales by min(2.25, 2.4) = 2.25,
		// giving 1080x1800.
		Vector2 sizeFit = Scaling.fit.apply(GameScreen.VIRTUAL_WIDTH, GameScreen.VIRTUAL_HEIGHT, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		mBackground = mTextureAtlas.createSprite("achievementsbg");
		// Continuing that example, a background 480 pixels wide gives mScale 2.25, so the bar is
		// 1080 pixels wide.
		mScale = (sizeFit.x / mBackground.getWidth());
		mIconTextGap *= mScale;
		// With the origin at the bottom-left, scaling grows the sprite up and right, so
		// setPosition in drawAchievementBar places its bottom-left corner.
		mBackground.setOrigin(0.0f, 0.0f);
		mBackground.setScale(mScale);
		
		mBarHeight = mBackground.getHeight() * mBackground.getScaleY();
		mBarWidth = mBackground.getWidth() * mBackground.getScaleX();
	}	

			
	/**
	 * Replaces the stored achieved flags with externally supplied ones, writing element i to
	 * "achieved_i". An array shorter than 41 leaves the higher keys as they were. After flushing,
	 * it rebuilds every Achievement so each picks up its new flag, then reports them again.
	 */
	public void achievementsAchievedCallback(boolean[] achieved) {
		for(int i = 0; i < achieved.length; i++) {
			prefs.putBoolean("achieved_" + i, achieved[i]);
		}
		prefs.putBoolean("cleaned", true);
		prefs.flush();
		
		createAchievements();
		syncAchievements();
	}	
	
	/**
	 * Builds all 41 Achievement objects, replacing any previous ones. Each starts achieved or not
	 * from its stored "achieved_i" flag and takes atlas region "achievement" with index i as its
	 * icon. Entries 0 to 10 need only a mode and a points threshold. Entries 11 to 25 use the
	 * count overload of addPowerupRule, with targets the descriptions give as totals such as 500
	 * apples.
	 */
	private void createAchievements() {		
		for(int i = 0; i < mAchievements.length; i++) {
			mAchievements[i] = new Achievement(game, i, mScale, prefs.getBoolean("achieved_" + i, false));
			mAchievements[i].setIcon(mTextureAtlas.createSprite("achievement", i));
		}
		
		mAchievements[0].setTitle("Greenhorn", mAchievedText);
		mAchievements[0].setDescription("Reach 20,000 points in Easy mode");
		mAchievements[0].setRequiredMode(MODE_EASY);
		mAchievements[0].setRequiredPoints(20000);
		
		mAchievements[1].setTitle("Explorer", mAchievedText);
		mAchievements[1].setDescription("Reach 50,000 points in Easy mode");
		mAchievements[1].setRequiredMode(MODE_EASY);
		mAchievements[1].setRequiredPoints(50000);
		
		mAchievements[2].setTitle("Amateur", mAchievedText);
		mAchievements[2].setDescription("Reach 50,000 points in Normal mode");
		mAchievements[2].setRequiredMode(MODE_NORMAL);
		mAchievements[2].setRequiredPoints(50000);
		
		mAchievements[3].setTitle("Advanced", mAchievedText);
		mAchievements[3].setDescription("Reach 100,000 points in Normal mode");
		mAchievements[3].setRequiredMode(MODE_NORMAL);
		mAchievements[3].setRequiredPoints(100000);
		
		mAchievements[4].setTitle("Specialist", mAchievedText);
		mAchievements[4].setDescription("Reach 200,000 points in Normal mode");
		mAchievements[4].setRequiredMode(MODE_NORMAL);
		mAchievements[4].setRequiredPoints(200000);
		
		mAchievements[5].setTitle("Master", mAchievedText);
		mAchievements[5].setDescription("Reach 500,000 points in Normal mode");
		mAchievements[5].setRequiredMode(MODE_NORMAL);
		mAchievements[5].setRequiredPoints(500000);
		
		mAchievements[6].setTitle("Hero", mAchievedText);
		mAchievements[6].setDescription("Reach 1,000,000 points in Normal mode");
		mAchievements[6].setRequiredMode(MODE_NORMAL);
		mAchievements[6].setRequiredPoints(1000000);
		
		mAchievements[7].setTitle("Veteran", mAchievedText);
		mAchievements[7].setDescription("Reach 100,000 points in Hard mode");
		mAchievements[7].setRequiredMode(MODE_HARD);
		mAchievements[7].setRequiredPoints(100000);
		
		mAchievements[8].setTitle("Legend", mAchievedText);
		mAchievements[8].setDescription("Reach 200,000 points in Hard mode");
		mAchievements[8].setRequiredMode(MODE_HARD);
		mAchievements[8].setRequiredPoints(200000);
		
		mAchievements[9].setTitle("Awesome", mAchievedText);
		mAchievements[9].setDescription("Reach 500,000 points in Hard mode");
		mAchievements[9].setRequiredMode(MODE_HARD);
		mAchievements[9].setRequiredPoints(500000);
		
		mAchievements[10].setTitle("Wizard", mAchievedText);
		mAchievements[10].setDescription("Reach 1,000,000 points in Hard mode");
		mAchievements[10].setRequiredMode(MODE_HARD);
		mAchievements[10].setRequiredPoints(1000000);
		
		mAchievements[11].setTitle("Apple Fan", mAchievedText);
		mAchievements[11].setDescription("Collect 500 apples");
		mAchievements[11].addPowerupRule(APPLE, 500, true);
		
		mAchievements[12].setTitle("Big Apple", mAchievedText);
		mAchievements[12].setDescription("Collect 5,000 apples");
		mAchievements[12].addPowerupRule(APPLE, 5000, true);
		
		mAchievements[13].setTitle("Apple King", mAchievedText);
		mAchievements[13].setDescription("Collect 50,000 apples");
		mAchievements[13].addPowerupRule(APPLE, 50000, true);
		
		mAchievements[14].setTitle("Sweety", mAchievedText);
		mAchievements[14].setDescription("Collect 500 candys");
		mAchievements[14].addPowerupRule(BONBON, 500, true);
		
		mAchievements[15].setTitle("Sweet Tooth", mAchievedText);
		mAchievements[15].setDescription("Collect 5,000 candys");
		mAchievements[15].addPowerupRule(BONBON, 5000, true);
		
		mAchievements[16].setTitle("Candy King", mAchievedText);
		mAchievements[16].setDescription("Collect 50,000 candys");
		mAchievements[16].addPowerupRule(BONBON, 50000, true);
		
		mAchievements[17].setTitle("Banana Fan", mAchievedText);
		mAchievements[17].setDescription("Collect 500 bananas");
		mAchievements[17].addPowerupRule(BANANA, 500, true);
		
		mAchievements[18].setTitle("Monkey", mAchievedText);
		mAchievements[18].setDescription("Collect 5,000 bananas");
		mAchievements[18].addPowerupRule(BANANA, 5000, true);
		
		mAchievements[19].setTitle("Banana King", mAchievedText);
		mAchievements[19].setDescription("Collect 50,000 bananas");
		mAchievements[19].addPowerupRule(BANANA, 50000, true);
		
		mAchievements[20].setTitle("Cherry Fan", mAchievedText);
		mAchievements[20].setDescription("Collect 500 cherries");
		mAchievements[20].addPowerupRule(CHERRY, 500, true);
		
		mAchievements[21].setTitle("Wild Cherry", mAchievedText);
		mAchievements[21].setDescription("Collect 5,000 cherries");
		mAchievements[21].addPowerupRule(CHERRY, 5000, true);
		
		mAchievements[22].setTitle("Cherry King", mAchievedText);
		mAchievements[22].setDescription("Collect 50,000 cherries");
		mAchievements[22].addPowerupRule(CHERRY, 50000, true);
		
		mAchievements[23].setTitle("Starlet", mAchievedText);
		mAchievements[23].setDescription("Collect 500 stars");
		mAchievements[23].addPowerupRule(STAR, 500, true);
		
		mAchievements[24].setTitle("Superstar", mAchievedText);
		mAchievements[24].setDescription("Collect 5,000 stars");
		mAchievements[24].addPowerupRule(STAR, 5000, true);
		
		mAchievements[25].setTitle("Megastar", mAchievedText);
		mAchievements[25].setDescription("Collect 50,000 stars");
		mAchievements[25].addPowerupRule(STAR, 50000, true);
		
		// From here on, each entry combines a mode, a points threshold and per-type (boolean,
		// boolean) rules. A type given no rule is not passed to addPowerupRule.
		mAchievements[26].setTitle("Dentist", mAchievedText);
		mAchievements[26].setDescription("Reach 100,000 points in Normal mode, avoid ALL candys");
		mAchievements[26].setRequiredMode(MODE_NORMAL);
		mAchievements[26].setRequiredPoints(100000);
		mAchievements[26].addPowerupRule(BONBON, false, true);
		
		mAchievements[27].setTitle("Fruit Salad", mAchievedText);
		mAchievements[27].setDescription("Reach 40,000 points in Normal mode, collect ALL fruits but nothing else");
		mAchievements[27].setRequiredMode(MODE_NORMAL);
		mAchievements[27].setRequiredPoints(40000);
		mAchievements[27].addPowerupRule(STAR, false, true);
		mAchievements[27].addPowerupRule(BONBON, false, true);
		mAchievements[27].addPowerupRule(MAGNET, false, true);
		mAchievements[27].addPowerupRule(COIN, false, true);
		// The four fruit types get the (true, false) pair, the reverse of the four other types
		// above, in line with the description "collect ALL fruits but nothing else".
		mAchievements[27].addPowerupRule(APPLE, true, false);
		mAchievements[27].addPowerupRule(BANANA, true, false);
		mAchievements[27].addPowerupRule(CHERRY, true, false);
		mAchievements[27].addPowerupRule(ANANAS, true, false);

		// Entries 28 to 30 give all eight types the same (false, true) pair and differ only in
		// their points threshold: 10,000, 25,000 and 60,000.
		mAchievements[28].setTitle("Modest", mAchievedText);
		mAchievements[28].setDescription("Reach 10,000 points in Normal mode without collecting anything");
		mAchievements[28].setRequiredMode(MODE_NORMAL);
		mAchievements[28].setRequiredPoints(10000);
		mAchievements[28].addPowerupRule(STAR, false, true);
		mAchievements[28].addPowerupRule(BONBON, false, true);
		mAchievements[28].addPowerupRule(APPLE, false, true);
		mAchievements[28].addPowerupRule(BANANA, false, true);
		mAchievements[28].addPowerupRule(CHERRY, false, true);
		mAchievements[28].addPowerupRule(ANANAS, false, true);
		mAchievements[28].addPowerupRule(MAGNET, false, true);
		mAchievements[28].addPowerupRule(COIN, false, true);
		
		mAchievements[29].setTitle("Decidedly Modest", mAchievedText);
		mAchievements[29].setDescription("Reach 25,000 points in Normal mode without collecting anything");
		mAchievements[29].setRequiredMode(MODE_NORMAL);
		mAchievements[29].setRequiredPoints(25000);
		mAchievements[29].addPowerupRule(STAR, false, true);
		mAchievements[29].addPowerupRule(BONBON, false, true);
		mAchievements[29].addPowerupRule(APPLE, false, true);
		mAchievements[29].addPowerupRule(BANANA, false, true);
		mAchievements[29].addPowerupRule(CHERRY, false, true);
		mAchievements[29].addPowerupRule(ANANAS, false, true);
		mAchievements[29].addPowerupRule(MAGNET, false, true);
		mAchievements[29].addPowerupRule(COIN, false, true);
		
		mAchievements[30].setTitle("Supermodest", mAchievedText);
		mAchievements[30].setDescription("Reach 60,000 points in Normal mode without collecting anything");
		mAchievements[30].setRequiredMode(MODE_NORMAL);
		mAchievements[30].setRequiredPoints(60000);
		mAchievements[30].addPowerupRule(STAR, false, true);
		mAchievements[30].addPowerupRule(BONBON, false, true);
		mAchievements[30].addPowerupRule(APPLE, false, true);
		mAchievements[30].addPowerupRule(BANANA, false, true);
		mAchievements[30].addPowerupRule(CHERRY, false, true);
		mAchievements[30].addPowerupRule(ANANAS, false, true);
		mAchievements[30].addPowerupRule(MAGNET, false, true);
		mAchievements[30].addPowerupRule(COIN, false, true);
		
		// Entries 31 to 40 each switch one type to (true, false) while the other seven keep
		// (false, true). Entries with the same type differ only in threshold; for apples, entry 31
		// needs 20,000 and entry 36 needs 40,000.
		mAchievements[31].setTitle("Apple Tree", mAchievedText);
		mAchievements[31].setDescription("Reach 20,000 points in Normal mode without collecting anything except ALL apples");
		mAchievements[31].setRequiredMode(MODE_NORMAL);
		mAchievements[31].setRequiredPoints(20000);
		mAchievements[31].addPowerupRule(STAR, false, true);
		mAchievements[31].addPowerupRule(BONBON, false, true);
		mAchievements[31].addPowerupRule(APPLE, true, false);
		mAchievements[31].addPowerupRule(BANANA, false, true);
		mAchievements[31].addPowerupRule(CHERRY, false, true);
		mAchievements[31].addPowerupRule(ANANAS, false, true);
		mAchievements[31].addPowerupRule(MAGNET, false, true);
		mAchievements[31].addPowerupRule(COIN, false, true);
		
		mAchievements[32].setTitle("Candy Store", mAchievedText);
		mAchievements[32].setDescription("Reach 25,000 points in Normal mode without collecting anything except ALL candys");
		mAchievements[32].setRequiredMode(MODE_NORMAL);
		mAchievements[32].setRequiredPoints(25000);
		mAchievements[32].addPowerupRule(STAR, false, true);
		mAchievements[32].addPowerupRule(BONBON, true, false);
		mAchievements[32].addPowerupRule(APPLE, false, true);
		mAchievements[32].addPowerupRule(BANANA, false, true);
		mAchievements[32].addPowerupRule(CHERRY, false, true);
		mAchievements[32].addPowerupRule(ANANAS, false, true);
		mAchievements[32].addPowerupRule(MAGNET, false, true);
		mAchievements[32].addPowerupRule(COIN, false, true);
		
		mAchievements[33].setTitle("Bananarama", mAchievedText);
		mAchievements[33].setDescription("Reach 30,000 points in Normal mode without collecting anything except ALL bananas");
		mAchievements[33].setRequiredMode(MODE_NORMAL);
		mAchievements[33].setRequiredPoints(30000);
		mAchievements[33].addPowerupRule(STAR, false, true);
		mAchievements[33].addPowerupRule(BONBON, false, true);
		mAchievements[33].addPowerupRule(APPLE, false, true);
		mAchievements[33].addPowerupRule(BANANA, true, false);
		mAchievements[33].addPowerupRule(CHERRY, false, true);
		mAchievements[33].addPowerupRule(ANANAS, false, true);
		mAchievements[33].addPowerupRule(MAGNET, false, true);
		mAchievements[33].addPowerupRule(COIN, false, true);
		
		mAchievements[34].setTitle("Cherry Party", mAchievedText);
		mAchievements[34].setDescription("Reach 35,000 points in Normal mode without collecting anything except ALL cherries");
		mAchievements[34].setRequiredMode(MODE_NORMAL);
		mAchievements[34].setRequiredPoints(35000);
		mAchievements[34].addPowerupRule(STAR, false, true);
		mAchievements[34].addPowerupRule(BONBON, false, true);
		mAchievements[34].addPowerupRule(APPLE, false, true);
		mAchievements[34].addPowerupRule(BANANA, false, true);
		mAchievements[34].addPowerupRule(CHERRY, true, false);
		mAchievements[34].addPowerupRule(ANANAS, false, true);
		mAchievements[34].addPowerupRule(MAGNET, false, true);
		mAchievements[34].addPowerupRule(COIN, false, true);
		
		mAchievements[35].setTitle("Crazy for Stars", mAchievedText);
		mAchievements[35].setDescription("Reach 50,000 points in Normal mode without collecting anything except ALL stars");
		mAchievements[35].setRequiredMode(MODE_NORMAL);
		mAchievements[35].setRequiredPoints(50000);
		mAchievements[35].addPowerupRule(STAR, true, false);
		mAchievements[35].addPowerupRule(BONBON, false, true);
		mAchievements[35].addPowerupRule(APPLE, false, true);
		mAchievements[35].addPowerupRule(BANANA, false, true);
		mAchievements[35].addPowerupRule(CHERRY, false, true);
		mAchievements[35].addPowerupRule(ANANAS, false, true);
		mAchievements[35].addPowerupRule(MAGNET, false, true);
		mAchievements[35].addPowerupRule(COIN, false, true);
		
		mAchievements[36].setTitle("Apple Mania", mAchievedText);
		mAchievements[36].setDescription("Reach 40,000 points in Normal mode without collecting anything except ALL apples");
		mAchievements[36].setRequiredMode(MODE_NORMAL);
		mAchievements[36].setRequiredPoints(40000);
		mAchievements[36].addPowerupRule(STAR, false, true);
		mAchievements[36].addPowerupRule(BONBON, false, true);
		mAchievements[36].addPowerupRule(APPLE, true, false);
		mAchievements[36].addPowerupRule(BANANA, false, true);
		mAchievements[36].addPowerupRule(CHERRY, false, true);
		mAchievements[36].addPowerupRule(ANANAS, false, true);
		mAchievements[36].addPowerupRule(MAGNET, false, true);
		mAchievements[36].addPowerupRule(COIN, false, true);
		
		mAchievements[37].setTitle("Candy Land", mAchievedText);
		mAchievements[37].setDescription("Reach 50,000 points in Normal mode without collecting anything except ALL candys");
		mAchievements[37].setRequiredMode(MODE_NORMAL);
		mAchievements[37].setRequiredPoints(50000);
		mAchievements[37].addPowerupRule(STAR, false, true);
		mAchievements[37].addPowerupRule(BONBON, true, false);
		mAchievements[37].addPowerupRule(APPLE, false, true);
		mAchievements[37].addPowerupRule(BANANA, false, true);
		mAchievements[37].addPowerupRule(CHERRY, false, true);
		mAchievements[37].addPowerupRule(ANANAS, false, true);
		mAchievements[37].addPowerupRule(MAGNET, false, true);
		mAchievements[37].addPowerupRule(COIN, false, true);
		
		mAchievements[38].setTitle("Super Monkey", mAchievedText);
		mAchievements[38].setDescription("Reach 60,000 points in Normal mode without collecting anything except ALL bananas");
		mAchievements[38].setRequiredMode(MODE_NORMAL);
		mAchievements[38].setRequiredPoints(60000);
		mAchievements[38].addPowerupRule(STAR, false, true);
		mAchievements[38].addPowerupRule(BONBON, false, true);
		mAchievements[38].addPowerupRule(APPLE, false, true);
		mAchievements[38].addPowerupRule(BANANA, true, false);
		mAchievements[38].addPowerupRule(CHERRY, false, true);
		mAchievements[38].addPowerupRule(ANANAS, false, true);
		mAchievements[38].addPowerupRule(MAGNET, false, true);
		mAchievements[38].addPowerupRule(COIN, false, true);
		
		mAchievements[39].setTitle("Super crazy for Cherries", mAchievedText);
		mAchievements[39].setDescription("Reach 70,000 points in Normal mode without collecting anything except ALL cherries");
		mAchievements[39].setRequiredMode(MODE_NORMAL);
		mAchievements[39].setRequiredPoints(70000);
		mAchievements[39].addPowerupRule(STAR, false, true);
		mAchievements[39].addPowerupRule(BONBON, false, true);
		mAchievements[39].addPowerupRule(APPLE, false, true);
		mAchievements[39].addPowerupRule(BANANA, false, true);
		mAchievements[39].addPowerupRule(CHERRY, true, false);
		mAchievements[39].addPowerupRule(ANANAS, false, true);
		mAchievements[39].addPowerupRule(MAGNET, false, true);
		mAchievements[39].addPowerupRule(COIN, false, true);
		
		mAchievements[40].setTitle("Galaxy", mAchievedText);
		mAchievements[40].setDescription("Reach 100,000 points in Normal mode without collecting anything except ALL stars");
		mAchievements[40].setRequiredMode(MODE_NORMAL);
		mAchievements[40].setRequiredPoints(100000);
		mAchievements[40].addPowerupRule(STAR, true, false);
		mAchievements[40].addPowerupRule(BONBON, false, true);
		mAchievements[40].addPowerupRule(APPLE, false, true);
		mAchievements[40].addPowerupRule(BANANA, false, true);
		mAchievements[40].addPowerupRule(CHERRY, false, true);
		mAchievements[40].addPowerupRule(ANANAS, false, true);
		mAchievements[40].addPowerupRule(MAGNET, false, true);
		mAchievements[40].addPowerupRule(COIN, false, true);
		
		// Set only after every entry is configured, so check never tests a partly built entry.
		mAchievementsCreated = true;
	}	
	
	/**
	 * Starts a new run: zeroes points and both per-run count arrays. Lifetime totals, the mode and
	 * achieved flags are kept. init ends by calling it.
	 */
	public void reset() {
	    mPoints = 0;
	    
	    for(int i = 0; i < mPowerupsCollected.length; i++)
	        mPowerupsCollected[i] = 0;
        
	    for(int i = 0; i < mPowerupsMissed.length; i++)
		    mPowerupsMissed[i] = 0;
	}
	
	public void setPoints(int points) {
	    mPoints = points;
	}
	
	public void setMode(int mode) {
	    mMode = mode;
	}
	
	/**
	 * Counts toward both the current run and the lifetime total. The lifetime total reaches
	 * preferences only when gameOver runs.
	 */
	public void powerupCollected(int type) {
	    mPowerupsCollected[type]++;
	    mAccumulatedPowerups[type]++;
	}
	
	public void powerupMissed(int type) {
	    mPowerupsMissed[type]++;
	}
	
	/**
	 * Meant to be called once per frame with the frame time in seconds. Each call ages the display
	 * queue and tests a single entry.
	 */
	public void check(float delta) {
	    if(mAchievementsCreated) {
	    	// Clamped at zero, so after a quiet period the next bar shows at once instead of
	    	// carrying a negative delay.
	    	mDelay = Math.max(mDelay - delta, 0.0f);
			if(mAchievements[mIndexToCheck] != null) {
			    // When the entry reports success, its bar is scheduled after the current queue.
			    // For example, if two entries succeed on consecutive frames, the first shows with
			    // delay 0 and mDelay becomes the full bar duration T. On the next frame mDelay
			    // drops to T minus delta, so the second bar starts as the first leaves.
			    if(mAchievements[mIndexToCheck].check(mPoints, mMode, mPowerupsCollected, mPowerupsMissed, mAccumulatedPowerups)) {
					mAchievements[mIndexToCheck].show(mDelay);
					mDelay += Achievement.FADE_IN_TIME + Achievement.HOLD_TIME + Achievement.FADE_OUT_TIME;
					game.getLeaderboardsAchievementsManager().unlockAchievement(mAchievements[mIndexToCheck].getGoogleGameServicesId(), mAchievements[mIndexToCheck].getName());
			    }
			}
			
			// Wraps to 0 after the last entry, so testing cycles through all entries continuously.
			mIndexToCheck++;
			if(mIndexToCheck >= mAchievements.length)
			    mIndexToCheck = 0;
	    }
	}
	
	/**
	 * Saves the lifetime totals and reports lifetime progress for the entries that track it. It
	 * also writes each entry's current achieved flag, then flushes everything in one write.
	 * Per-run counters are not cleared here; reset does that.
	 */
	public void gameOver() {
		for(int i = 0; i < mAccumulatedPowerups.length; i++) {
			prefs.putInteger("collected_" + i, mAccumulatedPowerups[i]);
		}
		for(int i = 0; i < mAchievements.length; i++) {
			if(mAchievements[i] != null) {
				if(mAchievements[i].isLongTimeAchievement()) {
                    game.getLeaderboardsAchievementsManager().setAchievementValue(mAchievements[i].getGoogleGameServicesId(), mAchievements[i].getLongTimeValue(mAccumulatedPowerups), mAchievements[i].getRequiredLongTimeValue(), mAchievements[i].getName());
				}
				prefs.putBoolean("achieved_" + i, mAchievements[i].isAchieved());
			}
		}
		
		prefs.flush();
	}
		
	/**
	 * Advances every achievement's timers by delta before drawing, so hidden entries still
	 * progress toward their scheduled show time. Every visible bar is drawn at the same screen
	 * position.
	 */
	public void draw(float delta, SpriteBatch batch) {
		for(int i = 0; i < mAchievements.length; i++) {
			if(mAchievements[i] != null) {
				mAchievements[i].update(delta);
				
				if(mAchievements[i].isVisible())
					drawAchievementBar(i, batch);
			}
		}
	}
	
	/**
	 * Draws one bar only once its accumulated visible time is positive. The value start is the y
	 * of the bar's top edge; the background is placed with its bottom at start minus the bar
	 * height.
	 */
	private void drawAchievementBar(int index, SpriteBatch batch) {
		float accumulatedVisibleTime = mAchievements[index].getAccumulatedVisibleTime();
		if(accumulatedVisibleTime > 0) {
			
			// The per-achievement flag makes the sound play once per showing, not once per frame.
			if(!mAchievements[index].getSoundPlayed()) {
                game.getSoundManager().playSound(achievementSound);
				mAchievements[index].setSoundPlayed(true);
			}

			// the bar slides in from the top, stays, then slides back out
			float start = 0.0f;
			// During fade in, start moves linearly from one bar height above the screen top down
			// to the top. For example, with screen height 800 and bar height 100, halfway through,
			// start = 900 - 50 = 850. The bar then covers 750 to 850, so half of it is on screen.
			if(accumulatedVisibleTime < Achievement.FADE_IN_TIME) {
				start = gameScreen.getHeight() + mBarHeight;
				start -= mBarHeight * accumulatedVisibleTime / Achievement.FADE_IN_TIME;
			} else
			if(accumulatedVisibleTime < Achievement.FADE_IN_TIME + Achievement.HOLD_TIME) {
				start = gameScreen.getHeight();
			} else
			if(accumulatedVisibleTime < Achievement.FADE_IN_TIME + Achievement.HOLD_TIME + Achievement.FADE_OUT_TIME) {
				start = gameScreen.getHeight() + mBarHeight;
				start -= mBarHeight * (1.0f - (accumulatedVisibleTime - Achievement.FADE_IN_TIME - Achievement.HOLD_TIME) / Achievement.FADE_OUT_TIME);
			} else {
				mAchievements[index].setVisible(false);
				start = 0.0f;
			}
			
			GlyphLayout textBounds = mAchievements[index].getTextBounds();
			String text = mAchievements[index].getTitle();
			Sprite icon = mAchievements[index].getIcon();
			
			// Centres the icon, gap and title as one group across the bar. For example, with bar
			// width 1000, text width 400, a scaled icon of 64 and a gap of 10, startX = (1000 -
			// 474) / 2 = 263.
			float startX = (mBarWidth - textBounds.width - icon.getWidth() * mScale - mIconTextGap) * 0.5f;
			
			mBackground.setPosition(0, start - mBackground.getHeight() * mScale);
			mBackground.draw(batch);
			
			mAchievedText.getData().setScale(mScale);
			mAchievedText.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			// The title starts after the icon and gap. Its y leaves half of the unused bar height
			// above the text, centring it vertically.
			mAchievedText.draw(batch, text, startX + icon.getWidth() * mScale + mIconTextGap, start - (mBarHeight - textBounds.height) * 0.5f);
			// Restoring scale 1 keeps the shared font, which every setTitle call also receives,
			// unscaled outside this method.
			mAchievedText.getData().setScale(1.0f);
			
			if(icon != null) {
				// The icon's top sits half the spare bar height below the bar's top edge, centring
				// the scaled icon vertically.
				icon.setPosition(startX, start - icon.getHeight() * mScale - (mBarHeight - icon.getHeight() * mScale) * 0.5f);
				icon.draw(batch);
			}
		}
	}
	
	/**
	 * Overwrites the lifetime total for one type; init uses it to load stored counts. The type
	 * must be 0 to 7.
	 */
	public void setAccumulatedPowerupCount(int type, int count) {
		mAccumulatedPowerups[type] = count;
	}
	
	/**
	 * Disposes every achievement, then the shared font.
	 */
	public void dispose() {
		for(int i = 0; i < mAchievements.length; i++)
			if(mAchievements[i] != null)
				mAchievements[i].dispose();
		
		mAchievedText.dispose();
	}
	
	/**
	 * Reports lifetime progress for entries that track it, and unlocks every entry already marked
	 * achieved with the leaderboards/achievements manager. It reads every slot without a null
	 * check, so it must run only after createAchievements has filled the array.
	 */
	private void syncAchievements() {
		for(int i = 0; i < mAchievements.length; i++) {
			if(mAchievements[i].isLongTimeAchievement()) {
                game.getLeaderboardsAchievementsManager().setAchievementValue(mAchievements[i].getGoogleGameServicesId(), mAchievements[i].getLongTimeValue(mAccumulatedPowerups), mAchievements[i].getRequiredLongTimeValue(), mAchievements[i].getName());
			}
			
			if(mAchievements[i].isAchieved()) {
                game.getLeaderboardsAchievementsManager().unlockAchievement(mAchievements[i].getGoogleGameServicesId(), mAchievements[i].getName());
			}
		}
	}
}
