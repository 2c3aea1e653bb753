/*
 * Holds one achievement's unlock conditions and its on-screen display state. The conditions are an
 * optional game mode, an optional minimum score and a list of powerup rules, all of which must
 * pass. The display state is a visibility timer, a sound flag, and an icon and title layout scaled
 * by the same factor. check flips the achieved flag once, so callers learn only about the moment
 * of unlocking. Long-time rules let callers compare accumulated counters against their summed
 * targets to show progress.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.Vector;

public class Achievement {
	public static final float FADE_IN_TIME = 0.2f;
	public static final float HOLD_TIME = 3;
	public static final float FADE_OUT_TIME = 0.2f;
	
	private String mTitle;
	private String mDescription;
	private Sprite mIcon;
	private GlyphLayout mTextBounds;
	private Vector<AchievementPowerupRule> mPowerupRules = new Vector<AchievementPowerupRule>();
	/**
	 * -1 here and in mRequiredPoints means the condition is not applied.
	 */
	private int mRequiredMode = -1;
	private int mRequiredPoints = -1;
	private boolean mVisible = false;
	private float mAccumulatedVisibleTime = 0;
	private boolean mSoundPlayed = false;
	
	private float mScale;
	
	private final int MODE_EASY = 0;
	private final int MODE_NORMAL = 1;
	private final int MODE_HARD = 2;
	
	private boolean mAchieved;
	private Game game;
	
	/**
	 * Each call to the count form of addPowerupRule overwrites this flag, so the last such call
	 * decides it.
	 */
	private boolean mLongTimeAchievement = false;
	
	Achievement(Game game,int title, float scale, boolean achieved) {
		this.game = game;
		mAchieved = achieved;	
		mScale = scale;
	}
	
	public void setRequiredMode(int mode) {
		mRequiredMode = mode;
	}
	
	public void setRequiredPoints(int points) {
		mRequiredPoints = points;
	}
	
	public void addPowerupRule(int powerupIndex, boolean all, boolean none) {
		mPowerupRules.add(new AchievementPowerupRule(powerupIndex, all, none));
		
	}
	
	public void addPowerupRule(int powerupIndex,int requiredCount,boolean longTimeAchievement) {
		mPowerupRules.add(new AchievementPowerupRule(powerupIndex, requiredCount, longTimeAchievement));
		mLongTimeAchievement = longTimeAchievement;
	}
	
	public boolean isLongTimeAchievement() {
		return mLongTimeAchievement;
	}
	
	/**
	 * Sums the stored counters only for long-time rules. For example, rules on indices 1 and 3
	 * with powerupCount {0,4,9,2} give 4+2=6.
	 */
	public int getLongTimeValue(int powerupCount[]) {
		int result = 0;
		for(int i=0;i<mPowerupRules.size();i++) {
			if(mPowerupRules.get(i).isLongTimeRule()) {
				result += powerupCount[mPowerupRules.get(i).getPowerupIndex()];
			}
		}
		return result;
	}
	
	public int getRequiredLongTimeValue() {
		int result = 0;
		for(int i=0;i<mPowerupRules.size();i++) {
			if(mPowerupRules.get(i).isLongTimeRule()) {
				result += mPowerupRules.get(i).getRequiredCount();
			}
		}
		return result;
	}
	
	/**
	 * Returns true only on the call that first meets every condition; once achieved it returns
	 * false. A mode mismatch or a score below mRequiredPoints resets the flag and returns early.
	 * For example, required 500 with points 400 gives false. The rule loop stops at the first
	 * failing rule.
	 */
	public boolean check(int points,int mode,int powerups[],int usedPowerups[],int powerupLongTimeCount[]) {
		if(mAchieved == false) {
			mAchieved = true;
			if( (mRequiredMode!=mode) && (mRequiredMode!=-1)) {
				mAchieved = false;
				return false;
			}
			if( (mRequiredPoints>points) && (mRequiredPoints!=-1)) {
				mAchieved = false;
				return false;
			}
			
			for(int i=0;i<mPowerupRules.size();i++) {
				if(mPowerupRules.get(i).check(points,mode,powerups,usedPowerups,powerupLongTimeCount)==false) {
					mAchieved = false;
					break;
				}
			}
			return mAchieved;
		} else {
			return false;
		}
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * The font is scaled to mScale only while the layout is measured, then set to 1, not to its
	 * earlier scale.
	 */
	public void setTitle(String title,BitmapFont font) {
		mTitle = title;
		font.getData().setScale(mScale);
		mTextBounds = new GlyphLayout();
		mTextBounds.setText(font,mTitle);
		font.getData().setScale(1);
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public void setIcon(Sprite sprite) {
		mIcon = sprite;
		mIcon.setOrigin(0, 0);
		mIcon.setScale(mScale);
	}
	
	public Sprite getIcon() {
		return mIcon;
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	public void setVisible(boolean visible) {
		mVisible = visible;
	}
	
	public float getAccumulatedVisibleTime() {
		return mAccumulatedVisibleTime;
	}
	
	public boolean getSoundPlayed() {
		return mSoundPlayed;
	}
	
	public void setSoundPlayed(boolean played) {
		mSoundPlayed = played;
	}
	
	public GlyphLayout getTextBounds() {
		return mTextBounds;
	}
	
	/**
	 * Time accumulates only while the achievement is visible.
	 */
	public void update(float deltaTime) {
		if(mVisible) {
			mAccumulatedVisibleTime+=deltaTime;
		}
	}
	
	/**
	 * Starting the timer at minus accumulatedTime delays it. show(2) gives -2, which reaches 0
	 * after two seconds of update calls.
	 */
	public void show(float accumulatedTime) {
		mVisible = true;
		mAccumulatedVisibleTime = -accumulatedTime;
	}
	
	public void setAchieved(boolean value) {
		mAchieved = value;
	}

	public void dispose() {
	}
	
	public boolean isAchieved() {
		return mAchieved;
	}

	/**
	 * Strips all whitespace from the title, so "First Blood" becomes "FirstBlood". setTitle must
	 * have run first.
	 */
	public String getName() {
		return mTitle.replaceAll("\\s","");
	}
        
        public String getGoogleGameServicesId() {
		return game.getLanguagesManager().getString(getName()+"_gs_achievement");
	}
}
