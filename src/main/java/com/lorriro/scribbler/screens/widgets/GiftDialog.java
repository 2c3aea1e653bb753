/*
 * Shows a one-off gift from the shop's gift manager in a SimpleDialog and acts on its button 1.
 * The gift manager reports -1 for gift kinds it does not hold; show checks level, gadget, coins
 * and cross-promo in that order and displays only the first one present, or nothing at all.
 * dialogButtonClicked reads the manager again on the click, so its state must not change between
 * show and that click.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.themes.JungleTheme;
import com.lorriro.scribbler.themes.SpaceTheme;
import com.lorriro.scribbler.themes.Theme;
import com.lorriro.scribbler.themes.UnderwaterTheme;

public class GiftDialog implements com.lorriro.scribbler.screens.widgets.SimpleDialog.SimpleDialogCallback {

    private Skin skin;
    private Game mGame;
    private SimpleDialog dialog;

    public GiftDialog(Stage stage, Skin skin, AssetManager manager, Game game) {
        this.skin = skin;
        this.mGame = game;

        // The message is empty here; show fills it in for the gift actually on offer.
        dialog = new SimpleDialog(mGame, mGame.getLanguagesManager().getString("gift_dialog_title"), "", this, stage, skin, manager);
        dialog.setMinWidth(550);
        dialog.addButton(mGame.getLanguagesManager().getString("gift_dialog_ok"));
        // Button 1 is this play-it action; show reveals it only for level and cross-promo gifts,
        // the two kinds dialogButtonClicked acts on.
        dialog.addButton(mGame.getLanguagesManager().getString("gift_dialog_playit"));
    }

    public void show() {
        int levelId = Shop.getInstance().getGiftManager().getLevel();
        int gadgetId = Shop.getInstance().getGiftManager().getGadget();
        int coins = Shop.getInstance().getGiftManager().getCoins();
        int crossPromoId = Shop.getInstance().getGiftManager().getCrossPromo();

        if (levelId != -1) {
            dialog.setMessage(mGame.getLanguagesManager().getString("gift_dialog_message_lvl" + levelId));
            dialog.setImage(skin.getDrawable("gift_lvl" + levelId));
            dialog.showButton(1);
        } else if (gadgetId != -1) {
            dialog.setImage(skin.getDrawable("gift_gadget" + gadgetId));
            dialog.setMessage(mGame.getLanguagesManager().getString("gift_dialog_message_gadget" + gadgetId));
            dialog.hideButton(1);
        } else if (coins != -1) {
            // Coins are credited when the dialog is shown, not when it is confirmed, so each call
            // to show adds them while the manager still reports them.
            Shop.getInstance().addCoins(coins);
            dialog.setImage(skin.getDrawable("gift_coins"));
            dialog.setMessage(mGame.getLanguagesManager().getString("gift_dialog_message_coins" + coins));
            dialog.hideButton(1);
        } else if (crossPromoId != -1) {
            dialog.setImage(skin.getDrawable("gift_crosspromo" + crossPromoId));
            dialog.setMessage(mGame.getLanguagesManager().getString("gift_dialog_message_crosspromo" + crossPromoId));
            dialog.showButton(1);
        } else
            return;

        // Reached only when one gift kind was found; with none the method has already returned and
        // the dialog stays hidden.
        dialog.show();
    }

    public boolean cancel() {
        return dialog.cancel();
    }

    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int id) {
        if (id == 1) {
            int levelId = Shop.getInstance().getGiftManager().getLevel();
            int crossPromoId = Shop.getInstance().getGiftManager().getCrossPromo();
            if (levelId != -1) {
                // Theme ids are stored zero-padded, e.g. level 2 becomes "02".
                String idName = "0" + levelId;
                Theme t = null;
                switch (levelId) {
                    case 1:
                        t = new SpaceTheme(mGame);
                        break;
                    case 2:
                        t = new JungleTheme(mGame);
                        break;
                    case 3:
                        t = new UnderwaterTheme(mGame);
                        break;
                }
                // Level ids other than 1 to 3 have no theme, and the click then does nothing.
                if (t != null) {
                    Preferences prefs;
                    prefs = Gdx.app.getPreferences("SETTINGS");
                    // Saving under SETTINGS and flushing writes the gifted theme to storage as the
                    // selected one before the game screen opens with it.
                    prefs.putString("themeId", idName);
                    prefs.flush();

                    mGame.buttonClicked("choosetheme_" + idName);
                    mGame.mGameScreen.setTheme(t);
                    mGame.getScreenManager().showScreen(mGame.mGameScreen, true);
                }
            } else if (crossPromoId != -1) {
                // A cross-promo gift opens the gift manager's link through the platform's handler.
                Gdx.net.openURI(Shop.getInstance().getGiftManager().getGiftCrossPromoUri());
            }
        }
    }

    @Override
    public void dialogCanceled(SimpleDialog dialog) {
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int id, boolean isChecked) {
    }
}
