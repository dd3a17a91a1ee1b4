/*
 * Gives a view that is not laid out yet a measured size, using its layout params' fixed pixel
 * sizes and letting it pick its own size otherwise.
 */
package com.welnozo.openim.android.foundation.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Measures a view that is not laid out yet, so getMeasuredWidth/Height give its wanted size.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Only a positive size counts as fixed; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
        // the unspecified spec, so a width of 120 gives EXACTLY 120.
        if (params != null && params.width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        }
        if (params != null && params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }
}
