// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient): the calls
// BillingManager makes. There is no Play Store behind it, so it answers UNPAID: it owns no purchase
// and every purchase flow ends without payment. Only a test's own call to recordPurchase(sku) adds
// an owned purchase (no app code calls it); clearPurchases() empties the store again. Answers come
// on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    /** Every product is offered at 4.99 USD. */
    private static final long PRICE_MICROS = 4990000L;
    private static final String CURRENCY = "USD";

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, and build() accepts a null listener, whereas the library's build()
     * throws IllegalArgumentException without a context or listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: records an owned, not yet acknowledged purchase of the product. */
    public static synchronized Purchase recordPurchase(String sku) {
        orderCount++;
        Purchase purchase = new Purchase("GPA.0000-" + orderCount, sku, "token-" + orderCount);
        ownedPurchases.add(purchase);
        return purchase;
    }

    /** Test hook: forgets every recorded purchase. */
    public static synchronized void clearPurchases() {
        ownedPurchases.clear();
    }

    /**
     * Setup here always answers OK, one main-looper pass later; the library can report a failed
     * setup.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        synchronized (BillingClient.class) {
            Log.i(TAG, "query purchases: " + ownedPurchases.size() + " owned");
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                    new ArrayList<>(ownedPurchases));
        }
    }

    /**
     * Every requested id gets details at the fixed price, even unknown ones; the library returns
     * only products that exist.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku, PRICE_MICROS, CURRENCY));
                }
                Log.i(TAG, "query sku details: " + params.getSkuType() + " " + params.getSkusList());
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /** The flow opens, and ends without payment: the listener gets an error and no purchase. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown.
        if (!ready) {
            return disconnected();
        }
        Log.i(TAG, "purchase flow: " + params.getSkuDetails().b() + " replacing " + params.getOldSku());
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR,
                        "The purchase ended without payment"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * There is no ready check here, unlike the library, which answers SERVICE_DISCONNECTED before
     * setup finishes.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        Log.i(TAG, "acknowledge: " + params.getPurchaseToken() + " payload " + params.getDeveloperPayload());
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (BillingClient.class) {
                    for (Purchase purchase : ownedPurchases) {
                        if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                            purchase.setAcknowledged();
                            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                            return;
                        }
                    }
                }
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                        "The purchase is not owned"));
            }
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
