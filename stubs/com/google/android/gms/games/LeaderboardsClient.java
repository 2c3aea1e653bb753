// Stand-in for Play Games Services v2's LeaderboardsClient: keeps the best submitted score of each
// leaderboard; its "screens" are Intents carrying those scores, for an activity the app does not have.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private final Map<String, Long> bestScores = new HashMap<String, Long>();

    LeaderboardsClient() {
    }

    public synchronized void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) bestScores.put(leaderboardId, score);
    }

    public synchronized Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        for (Map.Entry<String, Long> e : bestScores.entrySet()) intent.putExtra(e.getKey(), e.getValue().longValue());
        return Tasks.forResult(intent);
    }

    public synchronized Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        Long best = bestScores.get(leaderboardId);
        if (best != null) intent.putExtra(leaderboardId, best.longValue());
        return Tasks.forResult(intent);
    }
}
