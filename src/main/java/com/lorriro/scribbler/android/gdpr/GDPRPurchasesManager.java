package com.lorriro.scribbler.android.gdpr;

import android.content.Context;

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

        super.purchased(productId);

        // onGdprOk is called only when the Game.adsKey flag reads true after the base class has
        // handled the purchase.
        if (gdprActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(Game.adsKey, false)) {
            gdprActivity.onGdprOk();
        }

    }

}
