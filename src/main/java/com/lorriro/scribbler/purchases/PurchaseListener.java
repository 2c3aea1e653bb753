/*
 * Callback that receives the PurchaseItem that was bought.
 */
package com.lorriro.scribbler.purchases;

public interface PurchaseListener {
    public void onPurchase(PurchaseItem what);
}
