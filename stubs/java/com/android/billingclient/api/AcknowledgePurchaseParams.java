// Stand-in for Google Play Billing's acknowledge parameters
// (com.android.billingclient.api.AcknowledgePurchaseParams): the purchase token and a payload.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * The library's build() rejects an unset token and returns a new object; this returns the
         * builder's own object unchecked.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
