/*
 * A shop row for one coin pack. The top line holds an icon, a wrapped title, a check mark and a
 * right-aligned price, and the line below holds a description and a buy button, all inside a white
 * frame. The buy button branches on the sku: "facebook" goes to the screen's becomeFacebookFan,
 * "adcolony" requests a rewarded video worth Shop.ADCOLONY_VALUE coins, and any other sku is
 * passed to the purchases manager. setBought switches the row to its owned look, and a missing
 * video is reported to the owning CoinsMenuScreen through noAdColonyAvailable.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.AdColonyFailedInterface;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.handlers.VideoAdRewardCallback;
import com.lorriro.scribbler.screens.CoinsMenuScreen;

public class CoinPackWidget extends Table implements AdColonyFailedInterface {
    private Skin mSkin;
    private String mSku;
    private Image mIcon, mCheck;
    private Label mTitle, mDescription, mPrice;
    private Table mContent;
    private TextButton mButton;
    private Game mGame;
    private CoinsMenuScreen mScreen;

    /**
     * Delegates with bought set to false, so the row starts out purchasable.
     */
    public CoinPackWidget(Drawable icon, String title, String description, String price, final String sku, final IRequestHandler requestHandler, AssetManager aManager, Skin skin, TextButton.TextButtonStyle buttonStyle, Game aGame, final CoinsMenuScreen screen) {
        this(icon, title, description, price, sku, false, requestHandler, aManager, skin, buttonStyle, aGame, screen);
    }

    public CoinPackWidget(Drawable icon, String title, String description, String price, final String sku, boolean bought, final IRequestHandler requestHandler, AssetManager aManager, Skin skin, TextButton.TextButtonStyle buttonStyle, Game aGame, final CoinsMenuScreen screen) {
        mSkin = skin;
        mSku = sku;
        mGame = aGame;
        mScreen = screen;

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = aManager.get("cabinsketch64.fnt");
        Label.LabelStyle descriptionStyle = new Label.LabelStyle();
        descriptionStyle.font = aManager.get("cabinsketch.fnt");
        descriptionStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        mIcon = new Image();
        mIcon.setDrawable(icon);
        mTitle = new Label(title, titleStyle);
        mTitle.setWrap(true);
        mDescription = new Label(description, descriptionStyle);
        mDescription.setWrap(true);
        // The price shares the description style, so both render in black with the same font.
        mPrice = new Label(price, descriptionStyle);
        mPrice.setAlignment(Align.right);

        mCheck = new Image();
        mCheck.setDrawable(mSkin.getDrawable("check"));


        mButton = new TextButton(mGame.getLanguagesManager().getString("buy"), buttonStyle);
        mButton.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {

                // Every press is logged first as "buy_" plus the sku, for example "buy_facebook",
                // whichever branch follows.
                mGame.buttonClicked("buy_" + mSku);
                if (mSku.equals("facebook")) {
                    mScreen.becomeFacebookFan();
                } else if(mSku.equals("adcolony")) {
                    // The video request is posted to run on the application's render thread
                    // instead of directly inside the click handler.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // showV4VC reports whether a video could be shown; a reward adds
                            // Shop.ADCOLONY_VALUE coins with the flag true, while closing the
                            // video does nothing here.
                            boolean available = mGame.getVideoAdManager().showV4VC(new VideoAdRewardCallback() {
                                @Override
                                public void onVideoReward() {
                                    Shop.getInstance().addCoins(Shop.ADCOLONY_VALUE, true);
                                }

                                @Override
                                public void onVideoClosed() {

                                }
                            });
                            // With no video available, the screen is informed through this
                            // widget's noAdColonyAvailable.
                            if(!available) {
                                noAdColonyAvailable();
                            }
                        }
                    });
                } else {
                    mGame.getPurchasesManager().buy(mSku);
                }
            }
        });

        mContent = new Table();
        mContent.setBackground(mSkin.getDrawable("framewhite"));
        Table cellTable = new Table();
        cellTable.add(mIcon).left().top().padTop(10);
        // The title cell expands and fills horizontally, pushing the check mark and the price to
        // the right edge.
        cellTable.add(mTitle).left().fillX().left().expandX().spaceLeft(10);
        cellTable.add(mCheck).right().top().spaceRight(10).spaceLeft(10);
        cellTable.add(mPrice).right().top().spaceRight(10).spaceLeft(10);
        // The check mark still takes up its cell while hidden, so the layout does not shift when
        // setBought shows it.
        mCheck.setVisible(false);
        mContent.add(cellTable).expandX().fillX().padLeft(10).padRight(10);


        mContent.row();

        cellTable = new Table();
        cellTable.add(mDescription).fillX().left().expandX();
        cellTable.add(mButton).right().bottom().spaceLeft(10);
        mContent.add(cellTable).expand().fill().padBottom(10).padLeft(10).padRight(10);


        add(mContent).expandX().fillX();

        // setBought runs only after every cell is built, so the price and button it hides already
        // exist.
        if(bought) {
            setBought();
        }
    }

    /**
     * Rotates the whole row about the centre of its content's preferred size; for example, content
     * of 400 by 120 turns about (200, 60). Transform must be enabled for the rotation to apply to
     * the children.
     */
    public void setAngle(float angle) {
        setOrigin(mContent.getPrefWidth() * 0.5f, mContent.getPrefHeight() * 0.5f);
        setTransform(true);
        setRotation(angle);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    /**
     * The price is cleared and hidden together with the button, and a hidden button receives no
     * touches, so this row can no longer start a purchase.
     */
    public void setBought() {
        mCheck.setVisible(true);
        mPrice.setText("");
        mPrice.setVisible(false);
        mButton.setVisible(false);
    }

    @Override
    public void noAdColonyAvailable() {
        mScreen.noAdColonyAvailable();
    }
}
