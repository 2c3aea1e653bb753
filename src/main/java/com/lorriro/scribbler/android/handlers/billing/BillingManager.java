/*
 * Connects to Play Billing in the constructor and offers purchase, query, consume and acknowledge
 * calls to the game's purchase code. Each call is wrapped in a Runnable and passed to
 * executeWhenConnected, which runs it at once or queues it until setup succeeds. The billing
 * responses are then handed to the listener through deliver. Product details fetched by
 * querySkuDetailsAsync are cached in productDetailsMap, which initiatePurchaseFlow needs before it
 * can launch a purchase.
 */
package com.lorriro.scribbler.android.handlers.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lorriro.scribbler.purchases.PurchaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Play Billing client. Requests made before the client is connected wait and run once
 * it is. Results reach the listener on the game's thread when the activity runs the game, because
 * they change game state; elsewhere (the consent screen) on the UI thread. Where the game runs,
 * owned purchases are queried once right after setup, so purchases made elsewhere are delivered too.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, BillingResult result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onQueryProductDetailsFinished(List<ProductDetails> productDetails);
    }

    private Activity activity;
    private BillingUpdatesListener billingUpdatesListener;
    private BillingClient billingClient;
    private boolean serviceConnected = false;
    /**
     * Requests made while not connected; once setup succeeds they run in order under the manager's
     * lock.
     */
    private List<Runnable> pendingRequests = new ArrayList<>();
    /**
     * SKUs to query, set by setPurchaseItems; querySkuDetailsAsync reads only its keys.
     */
    private Map<String, PurchaseItem> purchaseItems = new HashMap<>();
    /**
     * Filled by successful detail queries and keyed by product id; a purchase for a SKU missing
     * here is dropped.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = billingUpdatesListener;
        // The manager itself is the PurchasesUpdatedListener, so finished purchase flows arrive in
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On failure the flag stays false, so queued and later requests keep waiting, and
                // the listener is not told.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d("Debug", "billing setup failed: " + result.getResponseCode());
                    return;
                }
                // On the game's thread this notice runs later, so queued requests may already have
                // been sent when it arrives.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        BillingManager.this.billingUpdatesListener.onBillingClientSetupFinished();
                    }
                });
                // The flag is set and the queue flushed under the same lock that
                // executeWhenConnected takes, so no request can be queued after the flush and then
                // left behind.
                synchronized (BillingManager.this) {
                    serviceConnected = true;
                    for (Runnable request : pendingRequests) {
                        request.run();
                    }
                    pendingRequests.clear();
                }
                // Only the game's own query, so the consent screen (no game yet) consumes no coins
                if (activity instanceof AndroidApplication) queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, new requests are queued again.
                serviceConnected = false;
            }
        });
    }

    /**
     * When connected, requests run on the calling thread; otherwise they run later, on the thread
     * that delivers the setup result.
     */
    private synchronized void executeWhenConnected(Runnable request) {
        if (serviceConnected) {
            request.run();
        } else {
            pendingRequests.add(request);
        }
    }

    private void deliver(Runnable result) {
        // The main activity is an AndroidApplication, so results reach the libGDX thread through
        // postRunnable. Any other activity gets them on the billing callback's thread.
        if (activity instanceof AndroidApplication) {
            ((AndroidApplication) activity).postRunnable(result);
        } else {
            result.run();
        }
    }

    public void destroy() {
        // Cleared first, so requests made after destroy are queued rather than sent to an ended
        // client.
        serviceConnected = false;
        billingClient.endConnection();
    }

    public void initiatePurchaseFlow(final String sku) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                // A detail query for this SKU must have finished first; otherwise the request is
                // logged and dropped.
                ProductDetails productDetails = productDetailsMap.get(sku);
                if (productDetails == null) {
                    Log.d("Debug", "no product details for " + sku);
                    return;
                }
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetails(productDetails).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
        // Only a successful flow with a list reaches the listener; cancellations and errors are
        // only logged.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    billingUpdatesListener.onPurchasesUpdated(purchases);
                }
            });
        } else {
            Log.d("Debug", "purchase flow ended: " + result.getResponseCode());
        }
    }

    public void queryPurchases() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, final List<Purchase> purchases) {
                        // A failed query is ignored, and the listener is not told.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                // Owned purchases go through the same listener method as new ones,
                                // so the listener handles both alike; the list may be empty.
                                billingUpdatesListener.onPurchasesUpdated(purchases);
                            }
                        });
                    }
                });
            }
        });
    }

    public void setPurchaseItems(HashMap<String, PurchaseItem> purchaseItems) {
        // Replaces the map. It must be set before querySkuDetailsAsync, which reads the keys at
        // call time.
        this.purchaseItems = purchaseItems;
    }

    public Map getPurchaseItems() {
        return purchaseItems;
    }

    public void querySkuDetailsAsync(final BillingUpdatesListener listener) {
        // The product list is built now, on the calling thread, even if the query itself waits for
        // the connection.
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : purchaseItems.keySet()) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, final List<ProductDetails> productDetailsList) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        for (ProductDetails productDetails : productDetailsList) {
                            // Details are cached before the listener hears of them, so a purchase
                            // started from that callback finds them.
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                // Answers the listener passed in, not the one given to the
                                // constructor.
                                listener.onQueryProductDetailsFinished(productDetailsList);
                            }
                        });
                    }
                });
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(final BillingResult result, final String token) {
                        // The result is delivered with its token whatever the response code, so
                        // the listener has to check it.
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                billingUpdatesListener.onConsumeFinished(token, result);
                            }
                        });
                    }
                });
            }
        });
    }

    public void acknowledgePurchase(final Purchase purchase) {
        // Purchases already acknowledged are skipped; the answer to an acknowledgement is only
        // logged.
        if (purchase.isAcknowledged()) return;
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        Log.d("Debug", "acknowledged " + purchase.getProducts() + ": " + result.getResponseCode());
                    }
                });
            }
        });
    }
}
