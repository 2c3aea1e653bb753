/*
 * Platform store hook. PurchasesManager registers itself through initPurchaseManager and forwards
 * buy and restore here.
 */
package com.lorriro.scribbler.handlers;

import com.lorriro.scribbler.purchases.PurchasesManager;

public interface InAppPurchasesInterface {
    void init();
    void restore();
    void buy(String key);
    void dispose();
    void initPurchaseManager(PurchasesManager pm);
    boolean isUnlockedThroughScribbleRacer();
}
