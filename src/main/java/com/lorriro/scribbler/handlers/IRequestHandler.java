/*
 * Adds the game's platform requests to the activity handler: achievements addressed by integer id,
 * scores submitted per scoreboard, leaderboards, rating, score sharing, sounds played, looped and
 * stopped by id, a slow-mode button reset, and restoring in-app purchases.
 */
package com.lorriro.scribbler.handlers;

import com.lorriro.scribbler.AchievementsChecker;
import com.lorriro.scribbler.SharePack;

public interface IRequestHandler extends ActivityRequestHandler {
    public void initialize();
    public void setAchievementAchieved(int achievement);
    public void setAchievementValue(int achievement, int value);
    public void requestAchievementsAchieved(final AchievementsChecker support, int achievement);
    public void showAchievements();
    public void submitScore(Double score, int scoreBoard);
    public void showLeaderboard(final int scoreBoard);
    public void rateMe();
    public void shareScore(SharePack pack);

    public void playSound(int id);
    public void stopSound(int id);

    public void playLoopSound(int id);
    public void setSlowModeButtonUp();
    public void restoreIAPs();

}
