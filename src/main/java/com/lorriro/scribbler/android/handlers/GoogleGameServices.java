/*
 * Bridges the game's leaderboard, achievement and friend-ranking calls to Google Play Games
 * Services on Android. A GameHelper, created by getGameHelper or onCreate, tracks sign-in and
 * calls back onSignInSucceeded or onSignInFailed, so one of those must run before any method that
 * reads mHelper. Scores, unlocks and achievement progress are sent only while signed in, and
 * libGDX preferences record what was sent so later passes can skip it. A leaderboard or
 * achievements screen asked for while signed out sets a pending flag and starts sign-in, and the
 * success callback replays it. Remote images are loaded through ImageManager and handed back as
 * libGDX textures on the render thread.
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.LanguagesManager;
import com.lorriro.scribbler.android.handlers.GameHelper.GameHelper;
import com.lorriro.scribbler.social.GoogleGameServicesInterface;
import com.lorriro.scribbler.social.LeaderboardsAchievementsManagerInterface;
import com.lorriro.scribbler.social.ImageDownloadFinishedListener;
import com.lorriro.scribbler.social.PlayingEntity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GoogleGameServices implements GoogleGameServicesInterface, LeaderboardsAchievementsManagerInterface, GameHelper.GameHelperListener{
    private static final String TAG = "GoogleGameServices";
    protected boolean mDebugLog = false;

    static final int GOOGLE_SHARE_REQUESTCODE = 5;
    /**
     * Pending-screen state, set by the show methods while signed out and consumed by
     * onSignInSucceeded; the stored id may be null, which means the all-leaderboards screen.
     */
    private boolean showLeaderboardOnSignInSuccess = false;
    private String showLeaderboardOnSignInSuccessId;
    private boolean showAchievementsOnSignInSuccess = false;
    private Context appContext;
    private Activity activity;
    private Game game;
    private PlayingEntity player;
    private Preferences prefsHighscore;
    private Preferences prefsAchievements;
    private SharedPreferences prefsWeekly;
    private Handler mainHandler;
    /**
     * getPlayingFriends returns this same list instance, while getSortedPlayingFriends works on a
     * copy and leaves it unchanged.
     */
    private List<PlayingEntity> playingFriends = new ArrayList<>();
    private ImageManager imageManager;
    private boolean loadProfileImages = true;
    private int loadedWeeklyFriendsLeaderboardCount = 0;
    private int loadedWeeklyPlayerLeaderboardCount = 0;
    private LanguagesManager languagesManager;

    public interface LoadedFriendsListener
    {
        public void onFriendsLoaded();
    }

    public interface LoadedPlayerListener
    {
        public void onPlayerLoaded();
    }


    /**
     * Builds the helper on first call with this object as its listener; later calls return that
     * same instance.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(activity, this);
        }
        return mHelper;
    }


    protected GameHelper mHelper;

    protected GoogleGameServices(Activity activity, int clientsToUse) {
        // A no-argument Handler binds to the looper of the thread running the constructor;
        // asyncDownloadTexture posts its image loads there.
        mainHandler = new Handler();
        this.activity=activity;
        imageManager = ImageManager.create(activity.getApplicationContext());
    }

    public GoogleGameServices(Activity activity, Context context, Game game)
    {
        appContext = context;
        this.activity = activity;
        this.game = game;
        mainHandler = new Handler();
        imageManager = ImageManager.create(context);
        languagesManager = new LanguagesManager(Locale.getDefault().toString());
    }

    public void onCreate() {
        if (null == mHelper) getGameHelper();
    }

    public void onCreate(GameHelper.GameHelperListener listener) {
        if (null == mHelper) getGameHelper();
    }

    @Override
    public void onStart() {
    }

    public void onStop() {
    }


    /**
     * Needs mHelper to exist, so onCreate or getGameHelper must have run first; otherwise this
     * throws NullPointerException.
     */
    @Override
    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    @Deprecated
    @Override
    public void onSignInFailed() {
        // Clearing both flags drops any pending screen, so a later sign-in does not open it.
        showLeaderboardOnSignInSuccess = false;
        showAchievementsOnSignInSuccess = false;
    }

    @Override
    public void onSignInSucceeded() {
        // First resends stored highscores not yet marked as submitted, then replays at most one
        // pending screen; a pending leaderboard wins, and if both were pending the achievements
        // flag stays set for the next sign-in.
        submitHighscores();

        if (showLeaderboardOnSignInSuccess) {
            showLeaderboardOnSignInSuccess = false;
            // Passing false keeps a dropped connection from starting another sign-in loop.
            showLeaderboard(showLeaderboardOnSignInSuccessId, false);
        } else if (showAchievementsOnSignInSuccess) {
            showAchievementsOnSignInSuccess = false;
            showAchievements(false);
        }
    }

    @Override
    public void setConnectOnStart(boolean connectOnStart) {

    }

    @Override
    public void showLeaderboard(String leaderboardId, boolean signInIfNeeded) {
        if (mHelper.isSignedIn()) {
            Gdx.app.log("Debug", "show loeaderboard: " + leaderboardId + ", is signed in");
            // A null id opens the overview of every leaderboard instead of one board.
            if(leaderboardId == null) {
                PlayGames.getLeaderboardsClient(activity)
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Gdx.app.log("Debug", "show leaderboard on success");
                                // Request code 2 marks leaderboard screens and 3 achievement
                                // screens; results are not handled in this class.
                                activity.startActivityForResult(intent, 2);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Gdx.app.log("Debug", "failed to show leaderboard: " + e.toString());
                            }
                        });
            }else{

                PlayGames.getLeaderboardsClient(activity)
                        .getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, 2);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Gdx.app.log("Debug", "failed to show leaderboard: " + e.toString());
                            }
                        });

            }
        } else if (signInIfNeeded) {
            // When signed out and signInIfNeeded is false, the call does nothing at all.
            showLeaderboardOnSignInSuccess = true;
            this.showLeaderboardOnSignInSuccessId = leaderboardId;
            // signIn is posted to the UI thread because these methods can be reached from the
            // libGDX render thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHelper.signIn();
                }});
        }
    }

    @Override
    public void showLeaderboard(String leaderboardId) {
        // The one-argument forms default to starting sign-in when needed.
        showLeaderboard(leaderboardId, true);
    }

    @Override
    public void showAchievements() {
        showAchievements(true);
    }

    @Override
    public void showAchievements(boolean signInIfNeeded) {
        if (mHelper.isSignedIn()) {
            PlayGames.getAchievementsClient(activity)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 3);
                        }
                    });
        } else if (signInIfNeeded) {
            showAchievementsOnSignInSuccess = true;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mHelper.signIn();
                }});
        }
    }

    @Override
    public void connectOnStart() {
        mHelper.connectOnStart();
    }

    @Override
    public void connectOnResume() {
        mHelper.signIn();
    }



    @Override
    public void submitScore(String googlePlayLeaderboardId, long score, String gameDifficultyThemePairDbKey) {
        // A signed-out call stores nothing, so the unsent score is picked up again by
        // submitHighscores after the next sign-in.
        if (mHelper.isSignedIn()){
            PlayGames.getLeaderboardsClient(activity).submitScore(googlePlayLeaderboardId, score);
            // Records the sent value under "<key>_gs_submitted", narrowed from long to int to fit
            // an integer preference, and flushes at once.
            getHighscorePreferences().putInteger(gameDifficultyThemePairDbKey+"_gs_submitted", (int)score);
            getHighscorePreferences().flush();
        }
    }

    /**
     * Fixed set of fifteen keys, five themes times three difficulties, each checked against its
     * submitted marker.
     */
    private void submitHighscores()
    {
        submitHighscore("classic_easy");
        submitHighscore("classic_normal");
        submitHighscore("classic_hard");
        submitHighscore("space_easy");
        submitHighscore("space_normal");
        submitHighscore("space_hard");
        submitHighscore("jungle_easy");
        submitHighscore("jungle_normal");
        submitHighscore("jungle_hard");
        submitHighscore("underwater_easy");
        submitHighscore("underwater_normal");
        submitHighscore("underwater_hard");
        submitHighscore("supercircle_easy");
        submitHighscore("supercircle_normal");
        submitHighscore("supercircle_hard");
    }

    private void submitHighscore(String gameDifficultyThemePairDbKey)
    {
        // The leaderboard id is the localized string "<key>_gs_leaderboard"; a missing stored
        // highscore reads as 0.
        if(!isScoreSubmitted(gameDifficultyThemePairDbKey, getHighscorePreferences().getInteger(gameDifficultyThemePairDbKey, 0)))
            submitScore(languagesManager.getString(gameDifficultyThemePairDbKey + "_gs_leaderboard"), getHighscorePreferences().getInteger(gameDifficultyThemePairDbKey, 0), gameDifficultyThemePairDbKey);
    }

    private boolean isScoreSubmitted(String gameDifficultyThemePairDbKey, int score)
    {
        // A missing marker reads as 0, so a score of 0 counts as submitted. Example: highscore
        // 120, marker 80 gives 80 >= 120 false, so 120 is sent and the marker becomes 120.
        return getHighscorePreferences().getInteger(gameDifficultyThemePairDbKey+"_gs_submitted") >= score;

    }

    /**
     * Preference stores are opened on first use and cached in their fields.
     */
    private Preferences getHighscorePreferences()
    {
        if(prefsHighscore == null)
            prefsHighscore = Gdx.app.getPreferences("HIGHSCORE");

        return prefsHighscore;
    }

    private Preferences getAchievementsPreferences()
    {
        if(prefsAchievements == null)
            prefsAchievements = Gdx.app.getPreferences("ACHIEVEMENTS");

        return prefsAchievements;
    }

    /**
     * Uses Android SharedPreferences in private mode through appContext, not libGDX preferences.
     */
    private SharedPreferences getWeeklyLeaderboardPreferences()
    {
        if(prefsWeekly == null)
            prefsWeekly = appContext.getSharedPreferences("WEEKLY_LEADERBOARDS", Context.MODE_PRIVATE);

        return prefsWeekly;
    }

    @Override
    public void share(String title, String message) {

    }

    @Override
    public void unlockAchievement(String googlePlayAchievementId, String gameDifficultyThemePairDbKey) {

        // Unlocks each key at most once; the "<key>_gs_unlocked" flag is set only after a
        // signed-in unlock, so signed-out calls are retried later.
        if (mHelper.isSignedIn() && !getAchievementsPreferences().getBoolean(gameDifficultyThemePairDbKey+"_gs_unlocked", false)){
            PlayGames.getAchievementsClient(activity).unlock(googlePlayAchievementId);
            getAchievementsPreferences().putBoolean(gameDifficultyThemePairDbKey+"_gs_unlocked", true);
            getAchievementsPreferences().flush();
        }
    }

    @Override
    public void setAchievementValue(String googlePlayAchievementId, int score, int scoreTotal, String gameDifficultyThemePairDbKey) {
        setAchievementValue(googlePlayAchievementId, score, gameDifficultyThemePairDbKey);
    }

    @Override
    public void setAchievementValue(String googlePlayAchievementId, int score, String gameDifficultyThemePairDbKey) {
        if (mHelper.isSignedIn()) {
            // Progress moves in steps of five: the increment is the difference in whole fives
            // between the new score and the last recorded one. Example: recorded 12, score 23
            // gives 4 - 2 = 2 steps and records 23; a score of 14 gives 0 and keeps 12.
            int addIterator = (score/5) - (getAchievementsPreferences().getInteger(gameDifficultyThemePairDbKey + "_gs_value", 0) / 5);
            if(addIterator > 0) {
                PlayGames.getAchievementsClient(activity).increment(googlePlayAchievementId, addIterator);
                getAchievementsPreferences().putInteger(gameDifficultyThemePairDbKey + "_gs_value", score);
                getAchievementsPreferences().flush();
            }

        }
    }


    @Override
    public List<PlayingEntity> getPlayingFriends() {
        return playingFriends;
    }


    /**
     * Returns friends in descending score order for the key, or null when none are loaded. Scores
     * are sorted ascending and read from the top; each pass moves the first remaining friend with
     * that score, so ties work. Example: 30, 10, 30 sorts to 10, 30, 30, yielding the first 30,
     * the second 30, then 10.
     */
    @Override
    public List<PlayingEntity> getSortedPlayingFriends(String gameDifficutlyTheme, int heightsToReturn) {
        if(playingFriends.size() > 0){
            List<PlayingEntity> list = new ArrayList<PlayingEntity>(playingFriends);
            List<PlayingEntity> sortedList = new ArrayList<PlayingEntity>();
            int[] sortArray = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                sortArray[i]=list.get(i).getScore(gameDifficutlyTheme);
            }

            Arrays.sort(sortArray);
            int counter = list.size()-1;

            while (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getScore(gameDifficutlyTheme) == sortArray[counter]) {
                        sortedList.add(list.get(i));
                        list.remove(i);
                        counter--;
                        break;
                    }
                }
            }
            return sortedList;
        }


        return null;
    }

    /**
     * True when there are no friends or the player's score is strictly above the best friend's; a
     * tie returns false. getPlayer must be non-null when friends exist.
     */
    public boolean isPlayerFirst(String gameDifficultyThemePairDbKey){
        List<PlayingEntity> highscoreList = getSortedPlayingFriends(gameDifficultyThemePairDbKey, 1);
        if(highscoreList != null && highscoreList.size() > 0){
            if(highscoreList.get(0).getScore(gameDifficultyThemePairDbKey) < getPlayer().getScore(gameDifficultyThemePairDbKey)){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    public PlayingEntity getPlayer() {
        return player;
    }

    /**
     * The listener is called only when an image arrives; a null or empty url or a null drawable
     * means it is never called.
     */
    @Override
    public void asyncDownloadTexture(final String url, final ImageDownloadFinishedListener listener) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadTextureOnMainThread(url, listener);
            }
        });

    }

    /**
     * Runs on the thread of mainHandler, where ImageManager.loadImage is called.
     */
    private void loadTextureOnMainThread(final String url, final ImageDownloadFinishedListener listener) {

        if(url != null && !url.isEmpty()){
            Uri pictureUri = Uri.parse(url);
            imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                    if(drawable != null){
                        Bitmap image = drawableToBitmap(drawable);
                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded to PNG because a libGDX Pixmap is built from
                        // encoded image bytes; PNG ignores the quality value.
                        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        final Pixmap pixmap = new Pixmap(byteArray, 0, byteArray.length);
                        // A Texture needs the GL context, so it is built on the libGDX render
                        // thread; the pixmap is disposed once its data is uploaded.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                Texture picture = new Texture(pixmap);
                                pixmap.dispose();
                                listener.onTextureDownloaded(picture);
                            }
                        });
                    }

                }
            }, pictureUri);
        }

    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }


        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public void setLoadProfileImages(boolean load) {
        loadProfileImages = load;

    }
}
