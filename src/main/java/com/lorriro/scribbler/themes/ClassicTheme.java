/*
 * Base theme with no extra obstacles, identified as "00" and leaderboard "classic".
 */
package com.lorriro.scribbler.themes;

import com.lorriro.scribbler.Game;

public class ClassicTheme extends Theme {

    public ClassicTheme(Game game) {
        super(game);
    }

    @Override
    public String getId() {
        return "00";
    }

    @Override
    public String getLeaderboardName() {
        return "classic";
    }
}
