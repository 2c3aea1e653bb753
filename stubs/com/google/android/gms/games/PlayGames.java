// Stand-in for Play Games Services v2's PlayGames: hands out the sign-in, leaderboards and
// achievements clients, which share one process-wide state.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private static final AchievementsClient achievementsClient = new AchievementsClient();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboardsClient;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return achievementsClient;
    }
}
