/*
 * Tracks one run's score, mode, powerup pickups and misses, and lifetime pickup counts kept in
 * Preferences, and turns them into 41 achievements that slide down as a bar at the top of the
 * screen. init must run first: it loads the font and bar sprite, asks the request handler which
 * achievements are already earned, loads the stored lifetime counts and clears the run. The earned
 * flags come back through achievementsAchievedCallback, which builds the achievement table. During
 * play the game feeds setPoints, setMode, powerupCollected and powerupMissed, calls check each
 * frame to test one achievement and draw to animate any unlocked bars, and calls gameOver to save
 * lifetime counts and report progress.
 */
package com.lorriro.scribbler.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.libgdxcommon.SoundManager;

public class AchievementsChecker {

	/**
	 * Stored by setSoundEnabled.
	 */
	private boolean mSoundEnabled;

	/**
	 * Size of the bar after horizontal scaling, computed once in createBar and used to centre the
	 * icon and title.
	 */
	private float mBarWidth;
	private float mBarHeight;
	/**
	 * Horizontal scale that stretches the background sprite to the screen width; the vertical
	 * scale stays 1.
	 */
	private float mScale;

	private BitmapFont mAchievedText;
	private Sprite mBackground;

	private Preferences mAchievementPrefs;
	private AssetManager mAssetManager;
	private IRequestHandler mRequestHandler;

	private TextureAtlas mTextureAtlas;

	/**
	 * Score and mode of the current run, compared against each achievement's required points and
	 * mode in check.
	 */
	private int mPoints;
	private int mMode;

	/**
	 * Powerup type ids, each one an index into the three 8-slot counter arrays below.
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
	 * Per-run pickup counts, zeroed by reset.
	 */
	private int[] mPowerupsCollected = new int[8];
	/**
	 * Per-run missed counts, zeroed by reset; only powerupMissed increments them.
	 */
	private int[] mPowerupsMissed = new int[8];
	/**
	 * Lifetime pickup counts, loaded from and saved to Preferences under "collected_0" to
	 * "collected_7"; reset leaves them alone.
	 */
	private int[] mAccumulatedPowerups = new int[8];

	/**
	 * Slots stay null until achievementsAchievedCallback fills them, which is why the loops below
	 * test for null.
	 */
	private Achievement[] mAchievements = new Achievement[41];

	/**
	 * Mode ids compared with the value passed to setMode; Normal is 0, so a mode never set counts
	 * as Normal.
	 */
	private final int MODE_EASY = 1;
	private final int MODE_NORMAL = 0;
	private final int MODE_HARD = 2;

	/**
	 * Seconds left before the next queued bar may start its animation; check counts it down and
	 * adds 3.4 per unlock.
	 */
	private float mDelay = 0f;

	/**
	 * Round-robin cursor: check tests only this one achievement per call, then advances it.
	 */
	private int mIndexToCheck = 0;

	/**
	 * Pixel gap between the icon and the title inside the bar.
	 */
	private float mIconTextGap = 10;
	/**
	 * Stays false until createAchievements has filled every slot; check does nothing while it is
	 * false.
	 */
	private boolean mAchievementsCreated;

	public AchievementsChecker() {
		mAchievementsCreated = false;
	}

	/**
	 * Order matters here: createBar must run before the achievements are built, because
	 * createAchievements hands mAchievedText to every title.
	 */
	public void init(IRequestHandler requestHandler, TextureAtlas textureAtlas, AssetManager assetManager) {
		mRequestHandler = requestHandler;
		mAssetManager = assetManager;
		mTextureAtlas = textureAtlas;
		createBar();
		// Cleared before the request so check stays idle until the earned flags arrive and the
		// table is rebuilt.
		mAchievementsCreated = false;
		// Passes the slot count (41) so the handler can answer with one flag per achievement
		// through achievementsAchievedCallback.
		mRequestHandler.requestAchievementsAchieved(this, mAchievements.length);
		initAccumulatedPowerupCount();
		reset();
	}
	
	private void initAccumulatedPowerupCount() {
		// The same Preferences object is kept in mAchievementPrefs and written back by gameOver.
		mAchievementPrefs = Gdx.app.getPreferences("ACHIEVEMENTS");
		for (int i=0; i<8; i++) {
			// A missing key reads as 0, so a first launch starts every lifetime count at zero.
			setAccumulatedPowerupCount(i, mAchievementPrefs.getInteger("collected_"+i, 0));
		}
	}

	private void createBar() {
		mAchievedText = mAssetManager.get("cabinsketch.fnt");
		mAchievedText.setColor(0f, 0f, 0f, 1f);
		mBackground = mTextureAtlas.createSprite("achievementsbg");
		// Fits the bar to the screen width; for example a 1280 pixel wide screen and a 640 pixel
		// wide sprite give a scale of 2 and a bar width of 1280.
		mScale = Gdx.graphics.getWidth() / mBackground.getWidth();
		// Scaling about the lower left corner keeps setPosition(0, y) at the left screen edge
		// after stretching.
		mBackground.setOrigin(0f, 0f);
		mBackground.setScale(mScale, 1f);
		// Height is unscaled (scale Y is 1), so mBarHeight equals the sprite's own height.
		mBarHeight = mBackground.getHeight() * mBackground.getScaleY();
		mBarWidth = mBackground.getWidth() * mBackground.getScaleX();
	}

	/**
	 * Entry point for the request handler; achvAchieved must hold at least 41 entries or the loop
	 * in createAchievements throws.
	 */
	public void achievementsAchievedCallback(boolean[] achvAchieved) {
		createAchievements(achvAchieved);
	}

	/**
	 * Builds all 41 achievements in a fixed order; the array index is the id sent to the request
	 * handler, so reordering entries changes which achievement each id reports.
	 */
	private void createAchievements(boolean[] achvAchieved) {
		// create achievements and initialize icons
		for (int i=0; i<mAchievements.length; i++) {
			// The earned flag for slot i comes from the handler's answer, so already earned
			// achievements are created as achieved.
			mAchievements[i] = new Achievement(i, 1f, achvAchieved[i]);
			// Icons are the atlas regions named "achievement" with index i, so icon order in the
			// atlas must match the slot order here.
			mAchievements[i].setIcon(mTextureAtlas.createSprite("achievement", i));
		}

		// EASY MODE
		mAchievements[0].setTitle("Greenhorn", mAchievedText);
		mAchievements[0].setDescription("Reach 20,000 points in Easy mode");
		mAchievements[0].setRequiredMode(MODE_EASY);
		mAchievements[0].setRequiredPoints(20000);

		mAchievements[1].setTitle("Explorer", mAchievedText);
		mAchievements[1].setDescription("Reach 50,000 points in Easy mode");
		mAchievements[1].setRequiredMode(MODE_EASY);
		mAchievements[1].setRequiredPoints(50000);

		// NORMAL MODE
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

		// HARD MODE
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

		// POWERUPS - LONG TIME

		mAchievements[11].setTitle("Apple Fan", mAchievedText);
		mAchievements[11].setDescription("Collect 500 apples");
		// The count form of addPowerupRule is only used for the lifetime pickup achievements,
		// slots 11 to 25; gameOver reports their progress through getLongTimeValue.
		mAchievements[11].addPowerupRule(APPLE, 500, true);

		mAchievements[12].setTitle("Big Apple", mAchievedText);
		mAchievements[12].setDescription("Collect 5,000 apples");
		mAchievements[12].addPowerupRule(APPLE, 5000, true);

		mAchievements[13].setTitle("Apple King", mAchievedText);
		mAchievements[13].setDescription("Collect 50,000 apples");
		mAchievements[13].addPowerupRule(APPLE, 50000, true);

		// candys
		mAchievements[14].setTitle("Sweety", mAchievedText);
		mAchievements[14].setDescription("Collect 500 candys");
		mAchievements[14].addPowerupRule(BONBON, 500, true);

		mAchievements[15].setTitle("Sweet Tooth", mAchievedText);
		mAchievements[15].setDescription("Collect 5,000 candys");
		mAchievements[15].addPowerupRule(BONBON, 5000, true);

		mAchievements[16].setTitle("Candy King", mAchievedText);
		mAchievements[16].setDescription("Collect 50,000 candys");
		mAchievements[16].addPowerupRule(BONBON, 50000, true);

		// bananas
		mAchievements[17].setTitle("Banana Fan", mAchievedText);
		mAchievements[17].setDescription("Collect 500 bananas");
		mAchievements[17].addPowerupRule(BANANA, 500, true);

		mAchievements[18].setTitle("Monkey", mAchievedText);
		mAchievements[18].setDescription("Collect 5,000 bananas");
		mAchievements[18].addPowerupRule(BANANA, 5000, true);

		mAchievements[19].setTitle("Banana King", mAchievedText);
		mAchievements[19].setDescription("Collect 50,000 bananas");
		mAchievements[19].addPowerupRule(BANANA, 50000, true);

		// cherries
		mAchievements[20].setTitle("Cherry Fan", mAchievedText);
		mAchievements[20].setDescription("Collect 500 cherries");
		mAchievements[20].addPowerupRule(CHERRY, 500, true);

		mAchievements[21].setTitle("Wild Cherry", mAchievedText);
		mAchievements[21].setDescription("Collect 5,000 cherries");
		mAchievements[21].addPowerupRule(CHERRY, 5000, true);

		mAchievements[22].setTitle("Cherry King", mAchievedText);
		mAchievements[22].setDescription("Collect 50,000 cherries");
		mAchievements[22].addPowerupRule(CHERRY, 50000, true);

		// stars
		mAchievements[23].setTitle("Starlet", mAchievedText);
		mAchievements[23].setDescription("Collect 500 stars");
		mAchievements[23].addPowerupRule(STAR, 500, true);

		mAchievements[24].setTitle("Superstar", mAchievedText);
		mAchievements[24].setDescription("Collect 5,000 stars");
		mAchievements[24].addPowerupRule(STAR, 5000, true);

		mAchievements[25].setTitle("Megastar", mAchievedText);
		mAchievements[25].setDescription("Collect 50,000 stars");
		mAchievements[25].addPowerupRule(STAR, 50000, true);

		// POWERUPS
		mAchievements[26].setTitle("Dentist", mAchievedText);
		mAchievements[26].setDescription("Reach 100,000 points in Normal mode, avoid ALL candys");
		mAchievements[26].setRequiredMode(MODE_NORMAL);
		mAchievements[26].setRequiredPoints(100000);
		// This form of addPowerupRule takes two flags; across the table, the type a goal asks to
		// collect is passed (type, true, false) and each type it forbids is passed (type, false,
		// true).
		mAchievements[26].addPowerupRule(BONBON, false, true);

		mAchievements[27].setTitle("Fruit Salad", mAchievedText);
		mAchievements[27].setDescription("Reach 40,000 points in Normal mode, collect ALL fruits but nothing else");
		mAchievements[27].setRequiredMode(MODE_NORMAL);
		mAchievements[27].setRequiredPoints(40000);
		mAchievements[27].addPowerupRule(STAR, false, true);
		mAchievements[27].addPowerupRule(BONBON, false, true);
		mAchievements[27].addPowerupRule(MAGNET, false, true);
		mAchievements[27].addPowerupRule(COIN, false, true);
		mAchievements[27].addPowerupRule(APPLE, true, false);
		mAchievements[27].addPowerupRule(BANANA, true, false);
		mAchievements[27].addPowerupRule(CHERRY, true, false);
		// ANANAS is listed here with the other fruits, although no lifetime achievement counts it.
		mAchievements[27].addPowerupRule(ANANAS, true, false);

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
		// Slots 28 to 30 forbid all eight types and differ only in required points: 10,000, 25,000
		// and 60,000.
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
		// Slots 31 to 40 follow one pattern: the named type is passed (type, true, false), the
		// other seven are passed (type, false, true), and only the points differ.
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

		// Set last, so check never sees a partly built table.
		mAchievementsCreated = true;
	}

	/**
	 * Starts a new run; lifetime counts, mDelay and the check cursor are kept across runs.
	 */
	public void reset() {
		mPoints = 0;
		for (int i=0; i<mPowerupsCollected.length; i++) {
			mPowerupsCollected[i] = 0;
		}

		for (int i=0; i<mPowerupsMissed.length; i++) {
			mPowerupsMissed[i] = 0;
		}
	}

	public void setPoints(int points) {
		mPoints = points;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * index must be 0 to 7 (STAR to COIN), otherwise the array access throws; each pickup
	 * increments both the run count and the lifetime count.
	 */
	public void powerupCollected(int index) {
		mPowerupsCollected[index] = mPowerupsCollected[index] + 1;
		mAccumulatedPowerups[index] = mAccumulatedPowerups[index] + 1;
	}

	/**
	 * Only the per-run array counts misses; misses are not stored across runs.
	 */
	public void powerupMissed(int index) {
		mPowerupsMissed[index] = mPowerupsMissed[index] + 1;
	}

	/**
	 * Meant to be called each frame; with 41 achievements the cursor covers the whole table every
	 * 41 calls, so an unlock shows up to 41 frames after its condition is met.
	 */
	public void check(float delta) {
		if (mAchievementsCreated) {
			// Counts the queue delay down by the frame time, floored at zero so a long idle period
			// cannot make bars start early.
			mDelay -= delta;
			if (mDelay < 0f) {
				mDelay = 0f;
			}

			if (mAchievements[mIndexToCheck] != null) {
				// The achievement's own check decides from score, mode, per-run counts and
				// lifetime counts; a true result starts its bar and reports it.
				if (mAchievements[mIndexToCheck].check(mPoints, mMode, mPowerupsCollected, mPowerupsMissed, mAccumulatedPowerups)) {
					// The current delay becomes this bar's start offset, so bars unlocked close
					// together play one after another instead of overlapping.
					mAchievements[mIndexToCheck].show(mDelay);
					// queue the next bar after this one has been shown completely
					mDelay += 3.4f;
					mRequestHandler.setAchievementAchieved(mIndexToCheck);
				}
			}
			mIndexToCheck++;
			if (mIndexToCheck >= mAchievements.length) {
				mIndexToCheck = 0;
			}
		}
	}

	/**
	 * Call at the end of a run so that stored lifetime counts include its pickups.
	 */
	public void gameOver() {

		// save accumulated powerups to persistent storage
		for (int i=0; i<mAccumulatedPowerups.length; i++) {
			// Keys match the ones read by initAccumulatedPowerupCount, so the counts survive a
			// restart.
			mAchievementPrefs.putInteger("collected_"+i, mAccumulatedPowerups[i]);
		}
		// Preferences changes are only written to storage on flush.
		mAchievementPrefs.flush();

		// check for long time achievements
		for (int i=0; i<mAchievements.length; i++) {
			if (mAchievements[i] != null) {
				// Only lifetime achievements not yet earned report a progress value, taken from
				// the lifetime counts.
				if (mAchievements[i].isLongTimeAchievement() && !mAchievements[i].isAchieved()) {
					mRequestHandler.setAchievementValue(i, mAchievements[i].getLongTimeValue(mAccumulatedPowerups));
				}
			}
		}
	}

	/**
	 * Every achievement is updated each frame, visible or not, so queued bars can advance their
	 * timers while waiting.
	 */
	public void draw(float delta, SpriteBatch batch) {
		for (int i=0; i<mAchievements.length; i++) {
			if (mAchievements[i] != null) {
				mAchievements[i].update(delta);
				if (mAchievements[i].isVisible()) {
					drawAchievementBar(i, batch);
				}
			}
		}
	}

	/**
	 * Draws one bar whose y value "height" is the bar's top edge; the timeline is 0.2 s sliding
	 * down, 3.0 s held, 0.2 s sliding up, 3.4 s in total.
	 */
	private void drawAchievementBar(int index, SpriteBatch batch) {
		float accumulated = mAchievements[index].getAccumulatedVisibleTime();
		float height = 0;

		// Nothing is drawn while the accumulated time is zero or less.
		if (accumulated > 0f) {
			// The per-achievement flag makes the sound play once, on the first frame the bar is
			// drawn.
			if (!mAchievements[index].getSoundPlayed()) {
				SoundManager.getInstance().playSound(mAssetManager.get("sounds/achievement.wav", Sound.class));
				mAchievements[index].setSoundPlayed(true);
			}

			// Slide in: the top edge moves from one bar height above the screen down to the screen
			// top. Example: screen 720, bar 80, accumulated 0.1 gives 720 + 80 - 40 = 760.
			if (accumulated < 0.2f) {
				// from above edge to top screen
				height = Gdx.graphics.getHeight() + mBarHeight - (mBarHeight * accumulated / 0.2f);
			} else
				if (accumulated < 3.2f) {
					// full view
					height = Gdx.graphics.getHeight();
				} else
					if (accumulated < 3.4f) {
						// back to the top
						height = Gdx.graphics.getHeight() + mBarHeight - (mBarHeight * (1.0f-(accumulated-0.2f-3.0f) / 0.2f));
					} else {
						// done...
						mAchievements[index].setVisible(false);
					}

			// centered text
			BitmapFont.TextBounds bounds = mAchievements[index].getTextBounds();
			// Bounds come from the achievement and give the title's width and height for centring.
			String title = mAchievements[index].getTitle();
			Sprite icon = mAchievements[index].getIcon();
			// Icon, gap and title are centred as one group. Example: bar 1280, title 300, icon 64,
			// gap 10 gives x = (1280 - 300 - 64 - 10) / 2 = 453, and the title starts at 527.
			float x = (mBarWidth - bounds.width - icon.getWidth() - mIconTextGap) * .5f;
			// The sprite's unscaled height equals mBarHeight, so this puts its top edge at
			// "height".
			mBackground.setPosition(0, height-mBackground.getHeight());
			mBackground.draw(batch);
			// The text y is moved down by half the spare bar height so the title sits in the
			// vertical middle of the bar.
			mAchievedText.draw(batch, title, x + icon.getWidth() + mIconTextGap, height - (mBarHeight-bounds.height) * .5f);
			// Same vertical centring for the icon, measured from the bar's top edge down to the
			// icon's bottom.
			icon.setPosition(x, height - icon.getHeight() - ((mBarHeight-icon.getHeight()) * .5f));
			icon.draw(batch);
		}
	}

	/**
	 * id must be 0 to 7; init uses this to load stored counts, and a caller can overwrite a
	 * lifetime count directly.
	 */
	public void setAccumulatedPowerupCount(int id, int count) {
		mAccumulatedPowerups[id] = count;
	}

	/**
	 * Releases each built achievement and the title font; slots never filled are skipped.
	 */
	public void dispose() {
		for (int i=0; i<mAchievements.length; i++) {
			if (mAchievements[i] != null) {
				mAchievements[i].dispose();
			}
		}
		mAchievedText.dispose();
	}

	/**
	 * Only stores the flag; the sound call in drawAchievementBar does not read it.
	 */
	public void setSoundEnabled(boolean b) {
		mSoundEnabled = b;
	}
}
