/*
 * Score, achievement and player queries against a game service. Each report carries both a store
 * id and a separate gcId.
 */
package com.lorriro.scribbler.social;

import java.util.List;

public interface GameCenterInterface {
    void setAchievementValue(String playstoreId, int score, int maxScore, String gcId);
    void submitScore(String playstoreId, long score, String gcId);
    void unlockAchievement(String playstoreId, String gcId);

    void showAchievements();
    void showLeaderboard(String playstoreId);

    PlayingEntity getPlayer();
    List<PlayingEntity> getPlayingFriends();
    /**
     * Returns friends ordered by their score on the given leaderboard and collection.
     */
    List<PlayingEntity> getSortedPlayingFriends(String leaderboardId, int collection);

    boolean isSignedIn();
}
