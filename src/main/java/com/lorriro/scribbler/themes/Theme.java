/*
 * Serves as the base class for game themes, holding the screen, stage, skin, track sizes, colours
 * and a default crash sound. The lifecycle runs as follows: load stores the asset manager, init
 * copies the layout values and fetches "sounds/hitwall.wav", and the remaining hooks do nothing
 * unless a subclass overrides them. Subclasses must call super.load and super.init, since both set
 * fields that later calls use. The optional hint dialog is shown only while a per-theme preference
 * flag is true, and ticking the dialog's checkbox writes that flag.
 */
package com.lorriro.scribbler.themes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;

public abstract class Theme implements SimpleDialog.SimpleDialogCallback {

    protected Game game;
    protected GameScreen mGameScreen;
    protected Stage mStage;
    protected Skin mSkin;
    protected AssetManager mAssetManager;
    /**
     * cameraHeight is set only through setCameraHeight.
     */
    protected int mTrackWidth, mTrackHeight, cameraHeight;
    protected float mScaleFactor;

    /**
     * The getters hand out these same mutable instances, so subclasses change them in place with
     * set() rather than replacing them.
     */
    protected Color mLineColor = new Color(0f, 0f, 0f, 1f); // scribble color
    protected Color mTextColor = new Color(0f, 0f, 0f, 1f);
    protected Color mStartAreaColor = new Color(0.98f, 0f, 0f, 1f);
    protected Color mFingerColor = new Color(1.0f, 0.87f, 0.73f, 1f);

    private SoundWrapper crashSound;
    /**
     * Stays null unless a subclass assigns it; while it is null, showHint does nothing and
     * isHintOpen and handleBack return false.
     */
    protected SimpleDialog mHintDialog = null;

    public Theme(Game game) {
        this.game = game;
    }

    public String getDisplayName() {
        // With id "04" this looks up "theme_title_04".
        return game.getLanguagesManager().getString("theme_title_" + getId());
    }

    public abstract String getId();

    public abstract String getLeaderboardName();

    public void load(AssetManager manager) {
        mAssetManager = manager;
    }

    public void onResume() {
    }

    public void init(GameScreen gameScreen, TextureAtlas atlas, Stage stage, Skin skin,
                     int trackWidth, int trackHeight, float scaleFactor) {
        mGameScreen = gameScreen;
        mTrackWidth = trackWidth;
        mTrackHeight = trackHeight;
        mScaleFactor = scaleFactor;
        mStage = stage;
        mSkin = skin;

        // mAssetManager is the one stored by load, so load must run before init, and the sound
        // must already be loaded there.
        crashSound = new SoundWrapper(mAssetManager.get("sounds/hitwall.wav", Sound.class));
    }

    public void initUI(Stage stage, Skin skin) {
    }

    public void newTrackSector(int track, int trackSegment, FrameBuffer frameBuffer, float offsetY) {
    }

    public void reset() {
    }

    public float getStartAreaOffsetY() {
        return 1070f;
    }

    /**
     * The base version ignores all three arguments.
     */
    public float getResumeAreaOffsetY(float[] trackOffsetY, float resumeAreaHeight, float maxResumeAreaOffsetY) {
        return 712f;
    }

    public float getStartAreaOffsetX() {
        return 277f;
    }

    /**
     * @return false if the given position is an invalid landing position.
     */
    public boolean isPositionOnTrack(int track, float x, float y, boolean ignoreFingerPosition) {
        // By default every position counts as a valid landing.
        return true;
    }

    public void drawUI(SpriteBatch spriteBatch) {
    }

    public void drawFrameBuffer(SpriteBatch spriteBatch) {
    }

    public void manageMagnet(float deltaTime, float magnetActiveTime, float x, float y, float[] trackOffsetY) {
    }

    public void update(float delta, boolean scrolling, float[] trackOffsetY, float[] trackDeltaY) {
    }

    public void draw(SpriteBatch spriteBatch) {
    }

    public Color getLineColor() {
        return mLineColor;
    }

    public Color getTextColor() {
        return mTextColor;
    }

    public Color getStartAreaColor() {
        return mStartAreaColor;
    }

    public Color getFingerColor() {
        return mFingerColor;
    }

    public void clearTrackSector(int track, int trackSegment) {
    }

    public void dispose() {
    }

    public void unload() {
    }

    public void setCameraHeight(int height) {
        cameraHeight = height;
    }

    public void showButtons() {
    }

    public void hideButtons() {
    }

    public void forceHideButtons() {
    }

    // Power Ups /////////////////////////////////////////////////////////////////////

    public void checkPowerupCollision(float x, float y) {
    }

    // Events ////////////////////////////////////////////////////////////////////////

    public void gameOver() {
    }

    public boolean isUIOverlayActive() {
        return false;
    }

    public void showHint() {
        if (mHintDialog != null) {
            // The flag defaults to true, so the hint keeps appearing until the user ticks the
            // checkbox.
            Preferences prefs = Gdx.app.getPreferences("SETTINGS");
            if(prefs.getBoolean("theme" + getId() + "_show_hint", true)) {
                mHintDialog.show();
            }
        }
    }

    public boolean isHintOpen() {
        if(mHintDialog != null) {
            return mHintDialog.isActive();
        }
        return false;
    }

    public boolean handleBack() {
        if(mHintDialog != null) {
            // Passes back whatever cancel reports about handling the press.
            return mHintDialog.cancel();
        }
        return false;
    }

    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int buttonIndex) {
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int checkboxIndex, boolean isChecked) {
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        // Stores the inverse of the checkbox, so a ticked box for theme "04" writes
        // theme04_show_hint = false. flush writes the value out straight away.
        prefs.putBoolean("theme" + getId() + "_show_hint", !isChecked);
        prefs.flush();
    }

    @Override
    public void dialogCanceled(SimpleDialog dialog) {
    }

    public SoundWrapper getCrashSound() {
        // This field is private, so a subclass with its own sound overrides this getter rather
        // than replacing the field.
        return crashSound;
    }

}
