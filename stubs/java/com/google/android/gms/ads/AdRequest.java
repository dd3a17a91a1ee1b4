// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served): an ad request, built
// with AdRequest.Builder().build(); it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
