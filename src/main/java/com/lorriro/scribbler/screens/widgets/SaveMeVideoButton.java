/*
 * Builds a green-framed button holding a video icon followed by the localized "savemevideo" label
 * in the cabinsketch font, drawn in black.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;

public class SaveMeVideoButton extends Button {

    private Image mBar;

    private Game game;
    private Skin mSkin;
    private AssetManager mAssetManager;

    public SaveMeVideoButton(Game game, Skin skin, AssetManager assetManager) {
        // An empty style is passed to super and filled in by createLayout afterwards, because the
        // skin and asset fields are only assigned after the super call.
        super(new ButtonStyle());
        this.game = game;
        this.mSkin = skin;
        this.mAssetManager = assetManager;

        createLayout();
    }

    private void createLayout() {
        // getStyle returns the same instance handed to super, so setting its drawables here
        // changes this button's look directly.
        Button.ButtonStyle styleNormal = getStyle();
        styleNormal.up = mSkin.getDrawable("framegreen");
        styleNormal.down = mSkin.getDrawable("framegreener");
        styleNormal.over = mSkin.getDrawable("framegreener");


        Image v = new Image();
        v.setDrawable(mSkin.getDrawable("video"));
        add(v).padRight(10);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont)mAssetManager.get("cabinsketch.fnt");
        labelStyle.fontColor = new Color(0, 0, 0, 1);

        add(new Label(game.getLanguagesManager().getString("savemevideo"), labelStyle));
    }
}
