/*
 * Wraps Google Play Billing subscriptions behind one shared instance that turns each asynchronous
 * billing call into a Task. startConnection has to come first: it builds the client on the
 * application context with this object as the purchase listener, and until then every call fails
 * with SERVICE_DISCONNECTED. Each public method waits on the task from connect, runs its Play call
 * in that task's main-thread callback and passes a connection error straight to its own task.
 * purchase stores its task in purchaseTask, and onPurchasesUpdated takes it back and ends it with
 * the flow's outcome.
 */
package com.welnozo.openim.android.foundation.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welnozo.openim.android.foundation.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscriptions through Google Play Billing. startConnection runs once at the app's start; each
 * call waits for the connection and connects again when the last attempt failed. Errors come as
 * BillingResultException; a purchase flow the user backs out of ends cancelled.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private static final BillingManager instance = new BillingManager();

    private BillingClient billingClient;
    /**
     * The current connection attempt, shared by every caller while it is pending; it is replaced
     * only when it is null or has faulted.
     */
    private Task<Void> connection;
    /**
     * The task of the purchase flow now open, or null; set by purchase and taken by
     * onPurchasesUpdated.
     */
    private Task<List<Purchase>> purchaseTask;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public void startConnection(Context context) {
        // The client is built only once, so a second startConnection just calls connect, which
        // starts a new attempt only when the last one faulted.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).build();
        }
        connect();
    }

    private Task<Void> connect() {
        // With no client yet, an already faulted task is returned and nothing is asked of Play.
        if (billingClient == null) {
            return Task.forError(new BillingResultException(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    "Billing is not started"));
        }
        // A pending or succeeded attempt is reused, so calls made during setup all wait on the
        // same task instead of each opening a connection; a faulted one is retried here.
        if (connection == null || connection.isFaulted()) {
            final Task<Void> task = new Task<>();
            // Stored before startConnection is called, so that any call made before setup finishes
            // finds and waits on this attempt.
            connection = task;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        task.setResult(null);
                    } else {
                        task.setError(toException(billingResult));
                    }
                }
            });
        }
        return connection;
    }

    /**
     * The owned subscriptions, by product id.
     */
    public Task<Map<String, List<Purchase>>> queryPurchases() {
        final Task<Map<String, List<Purchase>>> task = new Task<>();
        connect().continueWith(new Task.Callback<Void>() {
            @Override
            public void onComplete(Task<Void> connected) {
                if (connected.isFaulted()) {
                    task.setError(connected.getError());
                    return;
                }
                // The Play answer comes back directly from this call rather than through a
                // listener.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    task.setError(toException(result.getBillingResult()));
                    return;
                }
                Map<String, List<Purchase>> purchases = new HashMap<>();
                // Purchases are grouped by product id. Two purchases of one id share a list, and
                // having no purchases gives an empty map rather than an error.
                for (Purchase purchase : result.getPurchasesList()) {
                    List<Purchase> list = purchases.get(purchase.getSku());
                    if (list == null) {
                        list = new ArrayList<>();
                        purchases.put(purchase.getSku(), list);
                    }
                    list.add(purchase);
                }
                task.setResult(purchases);
            }
        });
        return task;
    }

    public Task<SkuDetails> querySkuDetails(final String sku) {
        final Task<SkuDetails> task = new Task<>();
        connect().continueWith(new Task.Callback<Void>() {
            @Override
            public void onComplete(Task<Void> connected) {
                if (connected.isFaulted()) {
                    task.setError(connected.getError());
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                // Exactly one id is asked for, so only the first entry of the answer is used; an
                // empty or null list becomes ITEM_UNAVAILABLE.
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            task.setError(toException(billingResult));
                        } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            task.setError(new BillingResultException(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                    "Product not found: " + sku));
                        } else {
                            task.setResult(skuDetailsList.get(0));
                        }
                    }
                });
            }
        });
        return task;
    }

    /**
     * Opens Google Play's purchase flow. oldSku is the subscription it replaces, or null. A flow
     * started while another is open cancels the earlier task.
     */
    public Task<List<Purchase>> purchase(final Activity activity, final SkuDetails skuDetails, final String oldSku) {
        final Task<List<Purchase>> task = new Task<>();
        connect().continueWith(new Task.Callback<Void>() {
            @Override
            public void onComplete(Task<Void> connected) {
                if (connected.isFaulted()) {
                    task.setError(connected.getError());
                    return;
                }
                // Only one flow is tracked, so an earlier unfinished task ends cancelled and its
                // caller is not left waiting.
                if (purchaseTask != null) {
                    purchaseTask.setCancelled();
                }
                // Set before the flow is launched, so the outcome reported to onPurchasesUpdated
                // finds this task.
                purchaseTask = task;
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setOldSku(oldSku)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // The slot is cleared so that a later update is not taken as this flow's
                    // answer, and the error is given at once.
                    purchaseTask = null;
                    task.setError(toException(billingResult));
                }
            }
        });
        return task;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The slot is cleared before the task ends because a callback may run inline on the main
        // thread and start a new purchase, whose task must not be cleared here.
        Task<List<Purchase>> task = purchaseTask;
        purchaseTask = null;
        // Updates that arrive with no flow open from here are ignored.
        if (task == null) {
            return;
        }
        // A result comes only from OK with a non-null list. USER_CANCELED ends the task cancelled,
        // and any other outcome faults it with the response code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            task.setResult(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            task.setCancelled();
        } else {
            task.setError(toException(billingResult));
        }
    }

    /**
     * Acknowledges a purchase, as Google Play asks within three days of it.
     */
    public void handlePurchase(final Purchase purchase, final String developerPayload) {
        // Nothing is returned to the caller; a failed connection or acknowledgement is only
        // logged, with the purchase's a() value and the response code.
        connect().continueWith(new Task.Callback<Void>() {
            @Override
            public void onComplete(Task<Void> connected) {
                if (connected.isFaulted()) {
                    Log.w(TAG, "acknowledge " + purchase.a() + " failed: " + connected.getError().getMessage());
                    return;
                }
                // The purchase is named to Play by its token, and the developer payload is passed
                // through as given.
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(developerPayload)
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "acknowledge " + purchase.a() + " failed: " + billingResult.getResponseCode()
                                    + " " + billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps Play's response code and debug message so callers can branch on getResponseCode.
     */
    private static BillingResultException toException(BillingResult billingResult) {
        return new BillingResultException(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
