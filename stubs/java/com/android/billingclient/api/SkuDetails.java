// Stand-in for Google Play Billing's product details (com.android.billingclient.api.SkuDetails).
// The app's copy of the library was obfuscated: b() is getSku, e() getPriceAmountMicros and f()
// getPriceCurrencyCode.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String b() {
        return sku;
    }

    public long e() {
        return priceAmountMicros;
    }

    public String f() {
        return priceCurrencyCode;
    }
}
