/*
 * Fixes the rating bar's height to the pixel height of the filled-star image, which is decoded
 * once at construction, so the bar is measured neither taller nor shorter than that image.
 */
package com.cloud.constellation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

import com.cloud.constellation.R;

/**
 * 全局评论控件, 功能:
 *        限制评论大小
 */
public class AppRatingBar extends AppCompatRatingBar {

    public AppRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AppRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppRatingBar(Context context) {
        super(context);
        init();
    }

    /**
     * Zero means the image could not be read, and measuring then falls back to the normal rating
     * bar behaviour.
     */
    int mHeight = 0;

    private void init() {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.rating_bar_on);
            mHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mHeight > 0) {
            // EXACTLY overrides whatever height the parent offered; the width spec is passed on
            // unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
