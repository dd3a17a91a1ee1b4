/*
 * Gives the screen width in pixels from the display metrics of the application context's
 * resources.
 */
package com.welnozo.openim.android.foundation.util;

import com.welnozo.openim.android.foundation.AppContextHolder;

public class ScreenUtil {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        return AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
