/*
 * A compact, single-row coin-pack button that reports to a NeedMoreCoinsDialog. It shows an icon,
 * a wrapped title and a right-aligned price on a green frame that turns a darker green while
 * pressed or hovered. The whole widget acts as the button, and a press branches on the sku:
 * "facebook" goes to the dialog's becomeFacebookFan, "adcolony" requests a rewarded video worth
 * Shop.ADCOLONY_VALUE coins, and anything else goes to the purchases manager. When no video is
 * available, that is reported back to the dialog.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.AdColonyFailedInterface;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.handlers.VideoAdRewardCallback;

public class CompactCoinPackWidget extends Button implements AdColonyFailedInterface {
    private NeedMoreCoinsDialog dialog;

    public CompactCoinPackWidget(Drawable icon, String title, String price, final String sku, final IRequestHandler requestHandler, AssetManager aManager, Skin skin, final Game game, final NeedMoreCoinsDialog dialog) {
        this.dialog = dialog;

        // Each instance builds its own style, and the down and over states share the darker frame.
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = skin.getDrawable("framegreen");
        style.down = skin.getDrawable("framegreener");
        style.over = skin.getDrawable("framegreener");

        setStyle(style);

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = aManager.get("cabinsketch.fnt");
        titleStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        Label.LabelStyle priceStyle = new Label.LabelStyle();
        priceStyle.font = aManager.get("cabinsketch.fnt");
        priceStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        Image mIcon = new Image();
        mIcon.setDrawable(icon);
        Label mTitle = new Label(title, titleStyle);
        mTitle.setWrap(true);
        Label mPrice = new Label(price, priceStyle);
        mPrice.setAlignment(Align.right);


        addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Presses are logged as "buyFromDialog_" plus the sku, for example
                // "buyFromDialog_adcolony", which keeps them apart from the "buy_" presses in the
                // full shop row.
                game.buttonClicked("buyFromDialog_" + sku);
                if (sku.equals("facebook")) {
                    dialog.becomeFacebookFan();
                } else if(sku.equals("adcolony")) {
                    // The video request is deferred to the application's render thread through
                    // postRunnable.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            boolean available = game.getVideoAdManager().showV4VC(new VideoAdRewardCallback() {
                                @Override
                                public void onVideoReward() {
                                    Shop.getInstance().addCoins(Shop.ADCOLONY_VALUE, true);
                                }

                                @Override
                                public void onVideoClosed() {

                                }
                            });
                            // A false result from showV4VC means no video could be shown, so the
                            // dialog is told through noAdColonyAvailable.
                            if(!available) {
                                noAdColonyAvailable();
                            }
                        }
                    });
                } else {
                    game.getPurchasesManager().buy(sku);
                }
            }
        });

        // Cells are added straight onto the button; the title cell expands to push the price to
        // the right edge.
        add(mIcon).left().top().padTop(10);
        add(mTitle).left().fillX().left().expandX().spaceLeft(10);
        add(mPrice).right().top().spaceRight(10).spaceLeft(10);

    }

    @Override
    public void noAdColonyAvailable() {
        dialog.noAdColonyAvailable();
    }
}
