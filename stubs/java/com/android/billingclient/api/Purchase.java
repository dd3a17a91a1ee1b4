// Stand-in for Google Play Billing's purchase (com.android.billingclient.api.Purchase). The app's
// copy of the library was obfuscated: a() is getOrderId and h() isAcknowledged.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return orderId;
    }

    public boolean h() {
        return acknowledged;
    }

    /**
     * The library's Purchase is fixed once made; here acknowledging marks the very objects an
     * earlier query returned.
     */
    void setAcknowledged() {
        acknowledged = true;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
