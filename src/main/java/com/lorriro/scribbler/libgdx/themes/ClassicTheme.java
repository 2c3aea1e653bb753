/*
 * Classic theme with id "00"; it remaps leaderboard mode 0 to 1, keeps 2, and sends every other
 * mode to 0.
 */
package com.lorriro.scribbler.libgdx.themes;

public class ClassicTheme extends Theme {
	@Override
	public String getId() {
		return "00";
	}
	
	@Override
	public int getLeaderboardMode(int mode) {
		switch (mode) {
			case 0:
				return 1;
			case 2:
				return 2;
			default:
				return 0;
		}
	}
}
