/*
 * A scene2d table that wraps one framed button for a theme or theme pack. The button shows the
 * theme's localized title and image, and for a pack a purchase label. It can be topped by a yellow
 * "daily gift" banner. The constructor stores its inputs, styles the button, builds the layout and
 * then wires a change listener. A click on a pack goes to touchOnThemePack with the sku, and a
 * click on anything else goes to touchOnTheme. The table is transformable with its origin at its
 * centre, so setFocus scales it about the middle.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.themes.Theme;

public class ThemeChooserButton extends Table {
    protected Game mGame;
    protected Button mButton;
    protected AssetManager mAssetManager;
    protected Skin mSkin;
    private int mIndex;
    private Theme mTheme;
    private String mThemeId;
    private ThemeChooser mChooser;
    /**
     * Scale at focus 0; setFocus adds up to 0.3 on top of it, so full focus gives 1.0.
     */
    private final float OUT_OF_FOCUS_SCALE = 0.7F;
    /**
     * Minimum width given to the button's cell in this table.
     */
    private int THEME_WIDTH = 350;
    private boolean mIsPack;
    private boolean dailyGift;

    /**
     * sku does two jobs: it is the theme id when theme is null, and it is the key passed to
     * touchOnThemePack for packs.
     */
    public ThemeChooserButton(Game game, final ThemeChooser chooser, Theme theme, Skin skin, AssetManager assetManager, final int index, boolean dailyGift, boolean isPack, final String sku) {
        mGame = game;
        mButton = new Button(new Button.ButtonStyle());
        this.dailyGift = dailyGift;
        // Scene2d applies a group's scale only when transform is on, so setFocus would have no
        // visible effect without this.
        setTransform(true);
        this.mIsPack = isPack;
        if (theme != null) {
            // The id feeds the localization and drawable keys built in addContent.
            mThemeId = theme.getId();
        } else {
            mThemeId = sku;
        }
        mChooser = chooser;
        mTheme = theme;
        mIndex = index;
        mAssetManager = assetManager;
        mSkin = skin;
        // This is the same style object the button was built with, so setting its drawables
        // restyles the button.
        Button.ButtonStyle style = mButton.getStyle();
        style.up = mSkin.getDrawable("frameblue");
        style.down = mSkin.getDrawable("framegreen");
        style.over = mSkin.getDrawable("framegreen");
        mButton.pad(15);
        // createLayout reads mThemeId, mSkin, mAssetManager and dailyGift, so it must run after
        // they are all assigned.
        createLayout();

        mButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (mIsPack) {
                    chooser.touchOnThemePack(index, sku);
                } else {
                    chooser.touchOnTheme(index, mThemeId, mTheme);
                }
            }
        });
        // The size is taken from the preferred size after the button is added, so the origin below
        // matches the laid-out content.
        add(mButton).minWidth(THEME_WIDTH);
        setWidth(getPrefWidth());
        setHeight(getPrefHeight());

        // Centred origin keeps the button centred while setFocus scales it.
        setOrigin(getPrefWidth() * 0.5f, getPrefHeight() * 0.5f);
    }

    /**
     * Non-pack shortcut: sku is null, so the id comes only from theme.
     */
    public ThemeChooserButton(Game game, final ThemeChooser chooser, Theme theme, Skin skin, AssetManager assetManager, final int index, boolean dailyGift) {
        this(game, chooser, theme, skin, assetManager, index, dailyGift, false, null);
    }

    /**
     * The optional banner goes in its own full-width row above the theme content.
     */
    private void createLayout() {
        if (dailyGift) {
            Table dailyGiftButtonContainer = new Table();
            dailyGiftButtonContainer.setBackground(mSkin.getDrawable("frameyellow"));
            Label.LabelStyle style = new Label.LabelStyle();
            // The font must already be loaded in the asset manager when the layout is built.
            style.font = mAssetManager.get("cabinsketch.fnt");
            style.fontColor = new Color(0, 0, 0, 1);
            style.background = null;
            Label dailyTitle = new Label(mGame.getLanguagesManager().getString("daily_gift"), style);
            dailyGiftButtonContainer.add(dailyTitle);
            mButton.add(dailyGiftButtonContainer).expandX().fillX();
            mButton.row();
        }
        addContent();
    }

    /**
     * Rows are the title, then the image, then the purchase label for packs only. Keys come from
     * the id: id "02" gives "theme_title_02" and drawable "theme_image02".
     */
    protected void addContent() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = mAssetManager.get("cabinsketch.fnt");
        style.fontColor = new Color(0, 0, 0, 1);

        Label titleLabel = new Label(mGame.getLanguagesManager().getString("theme_title_" + mThemeId), style);
        mButton.add(titleLabel).expandX().left().padLeft(10);
        mButton.row();

        Image image = new Image(mSkin.getDrawable("theme_image" + mThemeId));
        mButton.add(image).pad(10);

        if (mIsPack) {
            mButton.row();

            Label.LabelStyle priceStyle = new Label.LabelStyle();
            priceStyle.font = mAssetManager.get("cabinsketch.fnt");
            priceStyle.fontColor = new Color(0, 0, 0, 1);

            Label purchaseLabel = new Label(mGame.getLanguagesManager().getString("purchasepack"), style);
            mButton.add(purchaseLabel).expandX().left().padLeft(10);
        }
    }

    /**
     * Linear in v: 0 gives 0.7, 0.5 gives 0.85, and 1 gives 1.0.
     */
    public void setFocus(float v) {
        setScale(OUT_OF_FOCUS_SCALE + 0.3f * v);
    }
}
