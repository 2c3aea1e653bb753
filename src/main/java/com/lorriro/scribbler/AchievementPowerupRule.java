/*
 * Tests one condition on a single powerup index. A flag rule requires that powerup to be unused
 * (all) or unheld (none). A count rule requires a per-game or accumulated count to reach a target.
 */
package com.lorriro.scribbler;

public class AchievementPowerupRule {
	private int mPowerupIndex;
	private boolean mAll = false;
	private boolean mNone = false;
	private int mCount = -1;
	private boolean mLongTimeAccumulated;
	
	/**
	 * mCount of -1 switches off the count test for flag rules.
	 */
	AchievementPowerupRule(int powerupIndex,boolean all,boolean none) {
		mCount = -1;
		mPowerupIndex = powerupIndex;
		mAll = all;
		mNone = none;
	}
	
	AchievementPowerupRule(int powerupIndex,int count,boolean longTimeAccumulated) {
		mPowerupIndex = powerupIndex;
		mLongTimeAccumulated = longTimeAccumulated;
		mCount = count;
	}
	
	public boolean isLongTimeRule() {
		return mLongTimeAccumulated;
	}
	
	public int getPowerupIndex() {
		return mPowerupIndex;
	}
	
	/**
	 * The enabled tests are ANDed. For a non-long-time count of 5, powerups[i]=3 fails, while 5 or
	 * more passes.
	 */
	public boolean check(int points,int mode,int powerups[],int usedPowerups[],int powerupLongTimeCount[]) {
		boolean result = true;
		
		if(mAll==true && usedPowerups[mPowerupIndex]==0) {
			result = true;
		} else {
			if(mAll==true) {
				result = false;
			}
		}
		if(mNone==true) {
			if(powerups[mPowerupIndex]==0) {
				result = result && true;
			} else {
				result = false;
			}
		}
		if(mCount != -1) {
			if(mLongTimeAccumulated == true && powerupLongTimeCount[mPowerupIndex]<mCount) {
				result = false;
			}
			if(mLongTimeAccumulated == false && powerups[mPowerupIndex]<mCount) {
				result = false;
			}
		}
		
		return result;
	}

	public int getRequiredCount() {
		return mCount;
	}
}
