/*
 * Game-service bridge for connection lifecycle, score and achievement reporting, player and friend
 * lookup, sign-in state and sharing. Reports are keyed by an id plus a gcId. asyncDownloadTexture
 * delivers its result later through ImageDownloadFinishedListener, which PlayingEntity implements.
 */
package com.lorriro.scribbler.social;

import java.util.List;

public interface GoogleGameServicesInterface {
    void onStart();

    void asyncDownloadTexture(String imageUri, ImageDownloadFinishedListener listener);

    void connectOnResume();

    void connectOnStart();

    /**
     * Sets whether connectOnStart should attempt a connection.
     */
    void setConnectOnStart(boolean connect);

    void setAchievementValue(String achievementId, int score, String gcId);
    void submitScore(String leaderboardId, long score, String gcId);
    void unlockAchievement(String achievementId, String gcId);

    void showAchievements(boolean viewAllAchievements);
    void showLeaderboard(String leaderboardId, boolean tabForTimeSpan);

    PlayingEntity getPlayer();
    List<PlayingEntity> getPlayingFriends();
    List<PlayingEntity> getSortedPlayingFriends(String leaderboardId, int collection);

    boolean isSignedIn();

    void share(String caption, String description);
}
