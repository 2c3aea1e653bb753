/*
 * Holds one player's id, display name, avatar URI, per-leaderboard scores and avatar texture. When
 * createTexture is set, the constructor asks the game service to download the avatar and passes
 * itself as the listener. The texture then arrives later through onTextureDownloaded, and
 * getTexture returns null until that happens.
 */
package com.lorriro.scribbler.social;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public class PlayingEntity implements ImageDownloadFinishedListener {
    private String id = null;
    private String name = null;
    private String imageUri = null;
    private HashMap<String, Integer> scores = new HashMap<String, Integer>();
    private Texture imageTexture;

    /**
     * ggs is used only when createTexture is true.
     */
    public PlayingEntity(String id, String name, String imageUri, GoogleGameServicesInterface ggs, boolean createTexture) {
        this.id = id;
        this.name = name;
        this.imageUri = imageUri;
        if (createTexture) {
            ggs.asyncDownloadTexture(imageUri, this);
        }
    }

    public String getName() {
        return name;
    }

    public void setImageTexture(Texture texture) {
        imageTexture = texture;
    }

    @Override
    public void onTextureDownloaded(Texture imageTexture) {
        setImageTexture(imageTexture);
    }

    public Texture getTexture() {
        return imageTexture;
    }

    /**
     * A leaderboard with no stored score reads as 0, so getScore cannot tell "no score" apart from
     * a real zero.
     */
    public int getScore(String leaderboardId) {
        Integer s = scores.get(leaderboardId);
        if (s != null) {
            return s.intValue();
        } else {
            return 0;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Overwrites any earlier score for the same leaderboard.
     */
    public void setScore(String leaderboardId, int score) {
        scores.put(leaderboardId, score);
    }
}
