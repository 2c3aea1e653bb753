/*
 * Base class for track themes. It stores the asset manager from load and the screen, track size,
 * scale factor, stage and skin from init, and it holds the default colours. Its hooks for sectors,
 * updates, drawing and game events do nothing here, and subclasses override them. By default every
 * position is on the track and a crash plays the wall-hit sound. An optional hint dialog is shown
 * unless a per-theme preference, written when the dialog's checkbox is clicked, turns it off.
 */
package com.lorriro.scribbler.libgdx.themes;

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
import com.lorriro.scribbler.libgdx.screens.GameScreen;
import com.lorriro.scribbler.libgdx.screens.widgets.SimpleDialog;

public abstract class Theme implements SimpleDialog.SimpleDialogCallback { 
	protected AssetManager mAssetManager;
	protected GameScreen mGameScreen;
	protected int mTrackWidth, mTrackHeight;
	protected Stage mStage;
	protected float mScaleFactor;
	protected Skin mSkin;
	protected Color mLineColor = new Color(0, 0, 0, 1);
	protected Color mTextColor = new Color(0, 0, 0, 1);
	protected Color mStartAreaColor = new Color(0.98f, 0, 0, 1);
	protected SimpleDialog mHintDialog = null;
	
	public abstract String getId();
	
	public void load(AssetManager assetManager) {
		mAssetManager = assetManager;
	}
	
	public void unload() {
		
	}
	
	public int getLeaderboardMode(int mode) {
		// Each theme gets three consecutive slots; e.g. id "02" with mode 1 gives 7. getId must
		// return an integer string.
		return Integer.parseInt(getId())*3 + mode;
	}
	
	public void init(GameScreen gameScreen, TextureAtlas textureAtlas, Stage stage, Skin skin, int trackWidth, int trackHeight, float scaleFactor) {
		mGameScreen = gameScreen;
		mTrackWidth = trackWidth;
		mTrackHeight = trackHeight;
		mScaleFactor = scaleFactor;
		mStage = stage;
		mSkin = skin;
	}
	
	public void newTrackSector(int trackIndex, int sectorIndex, FrameBuffer trackBuffer, float trackOffsetY) {
	}
	
	public void update(float dt, boolean scrolling, float[] trackOffsetY, float deltaY) {
		
	}
	
	public void drawFrameBuffer(SpriteBatch spriteBatch) {
		
	}
	
	public void draw(SpriteBatch spriteBatch) {
		
	}
	
	public void clearTrackSector(int trackIndex, int sectorIndex) {
		
	}
	
	public Color getLineColor() {
		return mLineColor;
	}	

	public Color getTextColor() {
		return mTextColor;
	}	
	
	public boolean isPositionOnTrack(int trackIndex, float xPos, float yPos, boolean isPowerupCheck) {
		return true;
	}
	
	public void onResume() {
		
	}
	
	public Color getStartAreaColor() {
		return mStartAreaColor;
	}
	
	public float getStartAreaOffsetX() {
		return 277;
	}
	
	public float getStartAreaOffsetY() {
		return 962;
	}
	
	public float getResumeAreaOffsetY(float[] trackOffsetY, float resumeAreaHeight, float startAreaOffsetY) {
		// Default ignores its arguments and always returns 640.
		return 640;
	}
	
	public void checkPowerupCollision(float xPos, float yPos) {
		
	}
	
	public void manageMagnet(float dt, float remainingMagnetTime, float penX, float penY, float[] trackOffsetY) {
		
	}
	
	public void drawUI(SpriteBatch spriteBatch) {
		
	}
	
	public void reset() {

	}
	
	public void showHint() {
		if (mHintDialog != null) {
			Preferences prefs = Gdx.app.getPreferences("SETTINGS");
			// Key is built from the id, e.g. "theme01_show_hint"; it defaults to true, so the hint
			// shows until the checkbox turns it off.
			if (prefs.getBoolean("theme"+getId()+"_show_hint", true)) {
				mHintDialog.show();
			}
		}
	}
	
	public boolean isHintOpen() {
		return (mHintDialog != null && mHintDialog.isActive());
	}
	
	public boolean handleBack() {
		// True only when a dialog exists and its cancel returns true.
		return (mHintDialog != null && mHintDialog.cancel());
	}
	
	public void gameOver() {
		
	}
	
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		
	}
	
	public void dialogCanceled(SimpleDialog dialog) {
		
	}
	
	public void dialogCheckboxClicked(SimpleDialog dialog, int checkbox, boolean checked) {
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		// A checked box means the hint should stop showing, so the stored value is inverted; flush
		// writes it to storage.
		prefs.putBoolean("theme"+getId()+"_show_hint", !checked);
		prefs.flush();			
	}
	
	public void dispose() {
		
	}

    public Sound getCrashSound() {
        // mAssetManager is set only in load, so load must have run before this is called.
        return mAssetManager.get("sounds/hitwall.wav", Sound.class);
    }

}
