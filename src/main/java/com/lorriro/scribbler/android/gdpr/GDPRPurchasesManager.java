package com.lorriro.scribbler.android.gdpr;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.InAppPurchasesInterface;
import com.lorriro.scribbler.purchases.PurchasesManager;

/**
 * Purchase handler used on the consent screen, so buying ad removal can end the consent flow.
 */
public class GDPRPurchasesManager extends PurchasesManager{

    private GdprActivity gdprActivity;
    public GDPRPurchasesManager(InAppPurchasesInterface inAppPurchases, GdprActivity gdprActivity) {
        super(inAppPurchases);
        this.gdprActivity = gdprActivity;
    }

    @Override
    public void purchased(String productId) {

        // Before the game has run in this process there is no Gdx.app for the base class; ad
        // removal then goes straight into the same SETTINGS file.
        if (Gdx.app != null) {
            super.purchased(productId);
        } else if (productId.equals("remove_ads")) {
            gdprActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putBoolean(Game.adsKey, true).commit();
        }

        // onGdprOk is called only when the Game.adsKey flag reads true after the base class has
        // handled the purchase.
        if (gdprActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(Game.adsKey, false)) {
            gdprActivity.onGdprOk();
        }

    }

}
