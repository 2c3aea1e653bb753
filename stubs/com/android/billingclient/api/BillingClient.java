// Stand-in for Google Play Billing's BillingClient (the real service cannot be reached here).
// It answers unpaid: a purchase flow ends in USER_CANCELED with no purchases. Only a test may set
// purchasesSucceedForTests, which makes a flow end in a purchase of the asked-for product, and call
// forgetPurchasesForTests, so that what one test bought is not owned in the next.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** Set by tests only; nothing in the app sets it. */
    public static boolean purchasesSucceedForTests = false;

    // purchases not consumed yet, kept for the life of the process
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());

    /** Called by tests only; nothing in the app calls it. */
    public static void forgetPurchasesForTests() {
        owned.clear();
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Every asked-for id comes back as a product, whereas Play Billing returns only products set
     * up in the store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product p : params.products) details.add(new ProductDetails(p.productId));
        final BillingResult r = result();
        handler.post(new Runnable() {
            public void run() {
                l.onProductDetailsResponse(r, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult r = result();
        if (r.getResponseCode() != BillingResponseCode.OK) return r;
        final List<Purchase> bought = new ArrayList<Purchase>();
        if (purchasesSucceedForTests) {
            Purchase p = new Purchase(params.productDetails.getProductId(), UUID.randomUUID().toString());
            owned.add(p);
            bought.add(p);
        }
        handler.post(new Runnable() {
            public void run() {
                if (bought.isEmpty()) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                else listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
            }
        });
        return r;
    }

    private Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        Purchase p = find(params.purchaseToken);
        final BillingResult r = p == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED) : result();
        if (p != null && r.getResponseCode() == BillingResponseCode.OK) owned.remove(p);
        handler.post(new Runnable() {
            public void run() {
                l.onConsumeResponse(r, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.purchaseToken);
        final BillingResult r = p == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED) : result();
        if (p != null && r.getResponseCode() == BillingResponseCode.OK) p.acknowledged = true;
        handler.post(new Runnable() {
            public void run() {
                l.onAcknowledgePurchaseResponse(r);
            }
        });
    }

    /**
     * productType is ignored and every unconsumed purchase is listed, while Play Billing lists
     * only purchases of the given type.
     */
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener l) {
        final BillingResult r = result();
        final List<Purchase> list = new ArrayList<Purchase>(owned);
        handler.post(new Runnable() {
            public void run() {
                l.onQueryPurchasesResponse(r, list);
            }
        });
    }
}
