/*
 * Base for menu screens drawn with a scene2d Stage. load queues two texture atlases and a font on
 * the game's AssetManager, and unload releases them. init then creates the stage, or reuses it,
 * and fills it with a full-screen table that has a tiled paper background and three button styles
 * built from those assets. init depends on those assets having finished loading, because initSkin
 * fetches them with get. show and hide add the stage to the game's input handling and remove it
 * again, and render draws the stage each frame.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;

public abstract class CommonMenuScreen extends TransitionableScreen {
    protected Stage mStage;
    protected TextureAtlas mTextureAtlas, mTextureAtlasFiltered;
    protected Skin mSkin;
    protected BitmapFont mButtonFont;
    protected TextButton.TextButtonStyle mTextBtnStyle, mGreenTextBtnStyle, mYellowTextBtnStyle;
    protected Table mMainTable;
    protected Game mGame;
    /**
     * mAdsSpaceBottom starts at 100, but the constructor replaces it with the scaled ad banner
     * height.
     */
    protected float mBorderPadding = 20, mAdsSpaceBottom = 100;
    protected boolean mDebugTable = false;

    CommonMenuScreen(Game game) {
        super(game);
        mGame = game;
        mAdsSpaceBottom = game.getAdmob().getScaledBannerHeight();
        Gdx.app.log("Debug", "mAdsSpaceBottom: " + mAdsSpaceBottom);
    }

    @Override
    public void load(Game game) {
        super.load(game);
        AssetManager am = game.getAssetManager();

        am.load("packfiltered.atlas", TextureAtlas.class);
        am.load("pack.atlas", TextureAtlas.class);
        am.load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
    }

    @Override
    public void unload() {
        super.unload();
        AssetManager am = game.getAssetManager();
        am.unload("packfiltered.atlas");
        am.unload("pack.atlas");
        am.unload("cabinsketch64.fnt");
    }

    @Override
    public void show() {
        super.show();

        mGame.addInputProcessor(mStage);
    }

    @Override
    public void init() {
        super.init();

        // The stage is created once and kept across repeated init calls; clear removes the
        // previous table so a second init does not stack a second layout on top.
        if (mStage == null) {
            mStage = new Stage();
        }
        mStage.clear();
        mStage.setViewport(new ExtendViewport(800.0f, 1424.0f));
        // This applies the new viewport to the current window size at once, instead of waiting for
        // the next resize callback.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        /*
        Main container table
         */
        mMainTable = new Table();
        mMainTable.setFillParent(true);
        mMainTable.top();

        if (mDebugTable) {
            mMainTable.debug();
        }

        mStage.addActor(mMainTable);

        initSkin();
        initBG();

        // Padding is applied last, after the background; it keeps the layout mBorderPadding away
        // from every screen edge.
        mMainTable.pad(mBorderPadding);
    }

    protected void initSkin() {
        mSkin = new Skin();

        mTextureAtlasFiltered = game.getAssetManager().get("packfiltered.atlas");
        mTextureAtlas = game.getAssetManager().get("pack.atlas");

        TiledDrawable tiledDrawable = new TiledDrawable();
        // The "bg" drawable tiles the "squaredpaper" region rather than stretching it.
        tiledDrawable.setRegion(mTextureAtlasFiltered.findRegion("squaredpaper"));
        mSkin.add("bg", tiledDrawable);

        // Both atlases are merged into one skin, so the button drawables below can come from
        // either atlas.
        mSkin.addRegions(mTextureAtlasFiltered);
        mSkin.addRegions(mTextureAtlas);

        mButtonFont = game.getAssetManager().get("cabinsketch64.fnt");

        mTextBtnStyle = new TextButton.TextButtonStyle();
        // Every drawable name used here must exist as a region in one of the atlases, otherwise
        // the skin lookup throws.
        mTextBtnStyle.up = mSkin.getDrawable("frame");
        mTextBtnStyle.down = mSkin.getDrawable("framegreen");
        mTextBtnStyle.over = mSkin.getDrawable("framegreen");
        mTextBtnStyle.font = mButtonFont;

        mGreenTextBtnStyle = new TextButton.TextButtonStyle();
        mGreenTextBtnStyle.up = mSkin.getDrawable("framegreen");
        mGreenTextBtnStyle.down = mSkin.getDrawable("framegreener");
        mGreenTextBtnStyle.over = mSkin.getDrawable("framegreener");
        mGreenTextBtnStyle.font = mButtonFont;

        mYellowTextBtnStyle = new TextButton.TextButtonStyle();
        mYellowTextBtnStyle.up = mSkin.getDrawable("frameyellow");
        mYellowTextBtnStyle.down = mSkin.getDrawable("frameyellower");
        mYellowTextBtnStyle.over = mSkin.getDrawable("frameyellower");
        mYellowTextBtnStyle.font = mButtonFont;
    }

    protected float getAnimationDuration() {
        // Menu animations take half the transition time; for example, a 1.0 s transition gives 0.5
        // s.
        return mGame.getTransitionDuration() * 0.5f;
    }

    private void initBG() {
        mMainTable.setBackground(mSkin.getTiledDrawable("bg"));
    }

    @Override
    public void dispose() {
        // Only the stage and skin are disposed here; the atlases and font belong to the
        // AssetManager and are released in unload.
        mStage.dispose();
        mSkin.dispose();
    }

    @Override
    public void hide() {
        mGame.removeInputProcessor(mStage);
    }

    @Override
    public void showEnterAnimation() {
        super.showEnterAnimation();
    }

    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The colour buffer is cleared first so the stage does not draw over the previous frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.act(delta);
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The null check is needed because resize can arrive before init has created the stage.
        if (mStage != null) {
            // Passing true centres the camera on the viewport's world area.
            mStage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

}
