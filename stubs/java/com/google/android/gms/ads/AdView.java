// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (not served): a plain banner view; once
// an ad is loaded, a tap on it counts as the ad opened and then closed, reported to the AdListener as closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements View.OnClickListener {
    private AdListener adListener;
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }

    @Override
    public void onClick(View v) {
        if (request != null && adListener != null) {
            adListener.onAdClosed();
        }
    }
}
