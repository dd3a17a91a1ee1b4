// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served): the callback of a
// banner ad that the AdView stand-in reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
