/*
 * Reads strings and drawables from the app's resources through the context AppContextHolder
 * returns, so no activity has to be passed in; format arguments fill the string's format
 * specifiers.
 */
package com.welnozo.openim.android.foundation.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.welnozo.openim.android.foundation.AppContextHolder;

/**
 * Reads the app's resources through the application context.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return AppContextHolder.getInstance().getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return AppContextHolder.getInstance().getContext().getString(resId, formatArgs);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppContextHolder.getInstance().getContext(), resId);
    }
}
