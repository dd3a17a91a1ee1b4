package com.welnozo.openim.android.foundation.util;

import android.content.res.Resources;

import java.util.Locale;

public class SystemUtils {

    /**
     * The language code of the current locale, e.g. "en" or "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The height of the status bar in pixels, 0 when the system does not tell it.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
