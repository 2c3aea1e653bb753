/*
 * Connects the game's purchase calls to Google Play Billing through BillingManager. The manager is
 * built on the UI thread from the constructor, so buy, restore and initPurchaseManager return
 * quietly until it exists, and purchases are processed only after onBillingClientSetupFinished.
 * Purchase updates arrive in onPurchasesUpdated: consumables are consumed first and granted to
 * PurchasesManager once consumption reports OK, matched by purchase token, while non-consumables
 * are granted at once and acknowledged.
 */
package com.lorriro.scribbler.android.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lorriro.scribbler.android.handlers.billing.BillingManager;
import com.lorriro.scribbler.purchases.PurchaseItem;
import com.lorriro.scribbler.purchases.PurchasesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InAppPurchases implements InAppPurchasesAndroidInterface, BillingManager.BillingUpdatesListener{

    private boolean mInAppSetupSuccess = false;
    private Activity activity;
    private com.lorriro.scribbler.android.handlers.billing.BillingManager billingManager;
    private PurchasesManager purchasesManager;
    /**
     * Maps purchase token to SKU between consumeAsync and onConsumeFinished; an entry is removed
     * on success and stays after a failed consume.
     */
    private Map<String, String> scheduledConsumptionsTokenSkuMap = new HashMap<>();

    public InAppPurchases(Activity activity) {
        this.activity = activity;

        initInAppBilling();
    }

    private void initInAppBilling(){

        // runOnUiThread posts the work unless already on the UI thread, so billingManager can
        // still be null when the constructor returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingManager = new com.lorriro.scribbler.android.handlers.billing.BillingManager(activity, InAppPurchases.this);
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
        // Nulling the field makes every later call return early.
        if(billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    @Override
    public void buy(final String sku) {
        if(billingManager == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingManager.initiatePurchaseFlow(sku);
            }
        });

    }

    /**
     * Builds 20 random lowercase letters and stores them as "devpayload<n>", with
     * "devpayloadcount" holding the next index. Example: count 2 stores the payload as devpayload2
     * and sets the count to 3.
     */
    private String generateAndStoreRandomPayLoad(){

        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        String payload = sb.toString();

        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        int payloadCount = prefs.getInteger("devpayloadcount", 0);
        prefs.putString("devpayload"+payloadCount, payload);
        prefs.putInteger("devpayloadcount", payloadCount + 1);
        prefs.flush();

        return payload;
    }

    /**
     * Scans stored payloads 0 through count - 1; returns false when none are stored.
     */
    private boolean checkPayload(String payload){
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        int payloadCount = prefs.getInteger("devpayloadcount", 0);

        if(payloadCount > 0){
            for (int i = 0; i < payloadCount; i++) {
                if(payload.equals(prefs.getString("devpayload"+i, ""))){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void restore() {

        if(billingManager == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingManager.queryPurchases();
            }
        });

    }

    /**
     * Items and the detail query reach the billing manager only if it already exists; otherwise
     * only the reference is kept.
     */
    @Override
    public void initPurchaseManager(PurchasesManager purchasesManager) {
        this.purchasesManager = purchasesManager;
        if(billingManager == null) return;
        billingManager.setPurchaseItems(purchasesManager.getPurchaseItems());
        billingManager.querySkuDetailsAsync(this);
    }

    private void consumePurchase(Purchase purchase){
        if(billingManager == null) return;
        if(!isInAppSetupSuccessful()) return;
        try {
            // Only the first product of a purchase is used to look up its item.
            String sku = purchase.getProducts().get(0);
            if(((PurchaseItem)billingManager.getPurchaseItems().get(sku)).isConsumable()){
                scheduledConsumptionsTokenSkuMap.put(purchase.getPurchaseToken(), sku);
                billingManager.consumeAsync(purchase.getPurchaseToken());
            }else{
                purchasesManager.purchased(sku);
                billingManager.acknowledgePurchase(purchase);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {

        // A non-OK result leaves the token mapped and the item not granted.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            String sku = scheduledConsumptionsTokenSkuMap.get(token);
            if (sku != null) {
                purchasesManager.purchased(sku);
                scheduledConsumptionsTokenSkuMap.remove(token);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean isInAppSetupSuccessful() {
        return mInAppSetupSuccess;
    }

    @Override
    public void onBillingClientSetupFinished() {
        mInAppSetupSuccess = true;
    }

    @Override
    public void onQueryProductDetailsFinished(List<ProductDetails> skuDetails) {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d("Debug", "onPurchasesUpdate:"+ purchases.size());
        for (int i = 0; i < purchases.size(); i++) {
           // Only PURCHASED entries are processed; pending ones are skipped.
           if(purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED){
               consumePurchase(purchases.get(i));
           }
        }
    }

    @Override
    public boolean isUnlockedThroughScribbleRacer() {
        Preferences prefsSettings = Gdx.app.getPreferences("SETTINGS");
        if(prefsSettings.getInteger("scribbleracergift", 0) == 1){
            prefsSettings.putInteger("scribbleracergift", 2);
            prefsSettings.flush();
            return true;
        }
        return false;
    }
}
