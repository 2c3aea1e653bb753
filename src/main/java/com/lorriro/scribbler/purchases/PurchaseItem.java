/*
 * Describes one store product: its display title, SKU, a price string that setPrice can replace,
 * and whether it is consumable or a subscription. The three-argument constructor makes an item
 * that is neither consumable nor a subscription.
 */
package com.lorriro.scribbler.purchases;

public class PurchaseItem {
    private String title;
    private String sku;
    /**
     * Kept as display text such as "$0.99", not as a number.
     */
    private String price;
    private boolean consumable;
    private boolean subscription;

    public PurchaseItem(String t, String s, String p){
        this(t, s, p, false, false);
    }

    public PurchaseItem(String t, String s, String p, boolean c, boolean subs){
        title = t;
        sku = s;
        price = p;
        consumable = c;
        subscription = subs;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void purchased() {

    }

}
