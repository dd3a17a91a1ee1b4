package com.welnozo.openim.android.foundation.pay;

/**
 * A billing call that Google Play answered with an error: its response code and debug message.
 */
public class BillingResultException extends Exception {
    private final int responseCode;

    public BillingResultException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
