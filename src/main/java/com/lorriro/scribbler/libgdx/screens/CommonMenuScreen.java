/*
 * Base for the menu screens: it queues two texture atlases and a button font with the asset
 * manager, then on init builds a Stage holding a full-screen, top-aligned Table with a tiled paper
 * background and a shared button style. Subclasses add their widgets to mMainTable after calling
 * super.init, which needs the assets queued in load to have finished loading. show and hide attach
 * and detach the stage as an input processor, and render clears the screen, then steps and draws
 * the stage. dispose frees the stage and skin, while the atlases and font are released only by
 * unload.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.lorriro.libgdxcommon.TransitionableScreen;
import com.lorriro.scribbler.libgdx.BitmapFontFromAtlas;
import com.lorriro.scribbler.libgdx.Game;

public abstract class CommonMenuScreen extends TransitionableScreen {
    protected Game mGame;

    protected Stage mStage;
    protected Skin mSkin;
    protected TextureAtlas mTextureAtlas;
    protected TextureAtlas mTextureAtlasFiltered;
    protected BitmapFont mButtonFont;
    protected TextButton.TextButtonStyle mTextBtnStyle;

    protected Table mMainTable;

    /**
     * Padding in stage units, applied on every side of mMainTable at the end of init.
     */
    protected float mBorderPadding = 20;
    /**
     * Space kept free at the bottom for ads; subclasses add it as padding below their content.
     */
    protected float mAdsSpaceBottom = 100;

    /**
     * When true, init turns on table debug lines and render draws them after the stage.
     */
    protected boolean mDebugTable = false;

    CommonMenuScreen(Game game) {
        mGame = game;
    }

    @Override
    public void load(AssetManager assetManager) {
        super.load(assetManager);
        mAssetManager.load("packfiltered.atlas", TextureAtlas.class);
        mAssetManager.load("pack.atlas", TextureAtlas.class);
        mAssetManager.load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetManager.unload("packfiltered.atlas");
        mAssetManager.unload("pack.atlas");
        mAssetManager.unload("cabinsketch64.fnt");
    }

    @Override
    public void show() {
        super.show();
        mGame.addInputProcessor(mStage);
    }

    @Override
    public void init() {
        super.init();
        // The stage is kept across repeated init calls; clear drops the actors of the earlier
        // build so widgets are not added twice.
        if (mStage == null) {
            mStage = new Stage();
        }
        mStage.clear();
        // Virtual 800 by 1280 units with the aspect ratio kept, so layout numbers stay the same on
        // any screen size.
        mStage.setViewport(800, 1280, true);

        mMainTable = new Table();
        mMainTable.setFillParent(true);
        mMainTable.top();
        if (mDebugTable) {
            mMainTable.debug();
        }

        mStage.addActor(mMainTable);

        // initBG reads the "bg" drawable that initSkin registers, so this order is required.
        initSkin();
        initBG();

        mMainTable.pad(mBorderPadding);
    }

    protected void initSkin() {
        mSkin = new Skin();

        // AssetManager.get throws if the asset has not finished loading, so init must come after
        // everything queued in load is loaded.
        mTextureAtlasFiltered = mAssetManager.get("packfiltered.atlas");
        mTextureAtlas = mAssetManager.get("pack.atlas");

        // The paper region is repeated to cover the whole table rather than stretched.
        TiledDrawable bg = new TiledDrawable();
        bg.setRegion(mTextureAtlasFiltered.findRegion("squaredpaper"));
        mSkin.add("bg", bg);

        mSkin.addRegions(mTextureAtlasFiltered);
        mSkin.addRegions(mTextureAtlas);

        mButtonFont = mAssetManager.get("cabinsketch64.fnt");

        mTextBtnStyle = new TextButton.TextButtonStyle();
        mTextBtnStyle.up = mSkin.getDrawable("frame");
        mTextBtnStyle.down = mSkin.getDrawable("framegreen");
        mTextBtnStyle.over = mSkin.getDrawable("framegreen");
        mTextBtnStyle.font = mButtonFont;
    }

    protected float getAnimationDuration() {
        // With a 1 second transition this gives 0.5 seconds.
        return mGame.getTransitionDuration() * 0.5f;
    }

    private void initBG() {
        mMainTable.setBackground(mSkin.getDrawable("bg"));
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        mStage.dispose();
        mSkin.dispose();
    }

    @Override
    public void hide() {
        mGame.removeInputProcessor(mStage);
    }

    @Override
    public void resume() {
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
    public void render(float dt) {
        super.render(dt);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        mStage.act(dt);
        mStage.draw();

        if (mDebugTable) {
            Table.drawDebug(mStage);
        }
    }

}
