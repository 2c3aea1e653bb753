package com.lorriro.scribbler.social;

import java.util.List;

/**
 * The generic interface defining the methods to be used in the game
 */
public interface LeaderboardsAchievementsManagerInterface {
    /**
     * Each call carries both gsId and gcId, so the same call fits either service.
     */
    void setAchievementValue(String gsId, int score, int maxScore, String gcId);
    void submitScore(String gsId, long count, String gcId);
    void unlockAchievement(String gsId, String gcId);
    void showAchievements();
    void showLeaderboard(String gsId);
    PlayingEntity getPlayer();
    List<PlayingEntity> getPlayingFriends();
    /**
     * Same shape as the matching methods in GameCenterInterface and GoogleGameServicesInterface.
     */
    List<PlayingEntity> getSortedPlayingFriends(String leaderboardId, int collection);
    boolean isSignedIn();
}
