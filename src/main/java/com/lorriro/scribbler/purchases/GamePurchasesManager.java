/*
 * Adds game refreshes to purchase handling. The base class records the purchase first, so its
 * bookkeeping is done before the game is told to refresh. remove_ads removes ads, themepack0
 * refreshes themes, and coin_double_machine and every other key refresh coins.
 */
package com.lorriro.scribbler.purchases;

import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.InAppPurchasesInterface;

public class GamePurchasesManager extends PurchasesManager {
    private Game game;

    public GamePurchasesManager(InAppPurchasesInterface iapi, Game game0) {
        super(iapi);
        game = game0;
    }

    public void purchased(String key) {
        super.purchased(key);

        if (key.equals("remove_ads")) {
            game.removeAds();
        } else if (key.equals("coin_double_machine")) {
            game.updateCoins();
        } else if (key.equals("themepack0")) {
            game.updateThemes();
        } else {
            game.updateCoins();
        }
    }
}
