/*
 * Converts dp to pixels with the display density, rounding half up: 10 dp at density 2.75 gives
 * 27.5 + 0.5, which truncates to 28.
 */
package com.welnozo.openim.android.foundation.util;

import android.content.Context;

import com.welnozo.openim.android.foundation.AppContextHolder;

public class DensityUtil {

    public static int dp2px(float dp) {
        return dp2px(dp, AppContextHolder.getInstance().getContext());
    }

    public static int dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
