/*
 * Holds the AdMob unit IDs for banner, interstitial and video mediation ads as mutable public
 * static strings.
 */
package com.lorriro.scribbler;

public class APISettings {
	
		 public static String ANDROID_ADMOB_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
		 public static String ANDROID_ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
		 public static String ANDROID_ADMOB_VIDEO_MEDIATION_UNIT_ID = "YOUR_ADMOB_VIDEO_MEDIATION_UNIT_ID";
}
