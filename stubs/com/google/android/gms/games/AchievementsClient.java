// Stand-in for Play Games Services v2's AchievementsClient: keeps unlocked achievements and the
// steps of incremental ones; its "screen" is an Intent listing them, for an activity the app does not have.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private final ArrayList<String> unlocked = new ArrayList<String>();
    private final Map<String, Integer> steps = new HashMap<String, Integer>();

    AchievementsClient() {
    }

    public synchronized void unlock(String achievementId) {
        if (!unlocked.contains(achievementId)) unlocked.add(achievementId);
    }

    public synchronized void increment(String achievementId, int numSteps) {
        Integer s = steps.get(achievementId);
        steps.put(achievementId, (s == null ? 0 : s) + numSteps);
    }

    public synchronized Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
        for (Map.Entry<String, Integer> e : steps.entrySet()) intent.putExtra(e.getKey(), e.getValue().intValue());
        return Tasks.forResult(intent);
    }
}
