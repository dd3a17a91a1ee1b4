package com.welnozo.openim.android.foundation.util;

public class TimeUtils {

    /**
     * A duration given as text in milliseconds ("600000"), 0 when the text holds no number.
     */
    public static long toMillis(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
