/*
 * Keeps the fixed catalogue of store items and connects it to the platform store. buy and restore
 * only forward to the store. purchased then applies a result: remove_ads sets a flag in settings,
 * coin_double_machine and themepack0 go to the Shop, and any other key is treated as a coin pack.
 */
package com.lorriro.scribbler.purchases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.InAppPurchasesInterface;

import java.util.HashMap;

public class PurchasesManager {
    private HashMap<String, PurchaseItem> purchaseItems = new HashMap<String, PurchaseItem>();
    private InAppPurchasesInterface inAppPurchases;

    public PurchasesManager(InAppPurchasesInterface iapi){
        inAppPurchases = iapi;
        // The catalogue is filled before the manager is handed to the store, so the map is
        // complete when the store first receives it.
        initPurchaseItems();
        iapi.initPurchaseManager(this);
    }

    private void initPurchaseItems(){
        purchaseItems.put("remove_ads", new PurchaseItem("remove_ads", "remove_ads", "$0.99"));
        purchaseItems.put("coin_double_machine", new PurchaseItem("coin_double_machine", "coin_double_machine", "$0.99"));
        // Only the coin packs are marked consumable; the others use the three-argument
        // constructor.
        purchaseItems.put("coin_booster", new PurchaseItem("coin_booster", "coin_booster", "$0.99", true, false));
        purchaseItems.put("coin_super_v2", new PurchaseItem("coin_super_v2", "coin_super_v2", "$2.99", true, false));
        purchaseItems.put("coin_mega_v2", new PurchaseItem("coin_mega_v2", "coin_mega_v2", "$4.99", true, false));
        purchaseItems.put("coin_ultimate_v2", new PurchaseItem("coin_ultimate_v2", "coin_ultimate_v2", "$14.99", true, false));

        purchaseItems.put("themepack0", new PurchaseItem("themepack0", "themepack0", "$0.99"));
    }

    public void buy(String key){
        inAppPurchases.buy(key);
    }

    public void restore() {
        inAppPurchases.restore();
    }

    public void purchased(String key) {
        // Sets "adsremoved" in the SETTINGS preferences and flushes it right away so the flag is
        // written to storage.
        if (key.equals("remove_ads")) {
            Preferences s = Gdx.app.getPreferences("SETTINGS");
            s.putBoolean("adsremoved", true);
            s.flush();
        } else if (key.equals("coin_double_machine")) {
            Shop.getInstance().buyCoinDoubleMachine();
        } else if (key.equals("themepack0")) {
            Shop.getInstance().buyThemePack(0);
        } else {
            // Any key not matched above, including unknown ones, is passed to addCoins unchanged.
            Shop.getInstance().addCoins(key);
        }
    }

    public PurchaseItem getPurchaseItem(String key){
        return purchaseItems.get(key);
    }

    public HashMap<String, PurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }
}
