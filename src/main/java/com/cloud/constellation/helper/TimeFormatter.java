/*
 * Turns epoch milliseconds into display strings: a relative label, a coarse time-ago label, and
 * fixed-pattern dates. formatRelative picks a branch by comparing calendar fields of now and of
 * the given time in the default time zone, then hands the text to the SimpleDateFormat helpers
 * below. Each helper builds a fresh SimpleDateFormat per call, so no formatter is shared between
 * threads. Localized labels are read once into static constants when the class first loads, so
 * later resource changes are not reflected.
 */
package com.cloud.constellation.helper;

import com.cloud.constellation.R;
import com.welnozo.openim.android.foundation.util.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so position 0 must hold Sunday's label and
     * position 6 Saturday's.
     */
    private static final String[] WEEKDAY_NAMES = {ResourceUtils.getString(R.string.time_007),
            ResourceUtils.getString(R.string.time_008),
            ResourceUtils.getString(R.string.time_009), ResourceUtils.getString(R.string.time_010),
            ResourceUtils.getString(R.string.time_011), ResourceUtils.getString(R.string.time_012),
            ResourceUtils.getString(R.string.time_013)};

    private static final String EARLY_MORNING = ResourceUtils.getString(R.string.time_014);
    private static final String MORNING = ResourceUtils.getString(R.string.time_015);
    private static final String NOON = ResourceUtils.getString(R.string.time_016);
    private static final String AFTERNOON = ResourceUtils.getString(R.string.time_017);
    private static final String EVENING = ResourceUtils.getString(R.string.time_018);
    private static final String YESTERDAY = ResourceUtils.getString(R.string.time_019);
    private static final String DAY_BEFORE_YESTERDAY = ResourceUtils.getString(R.string.time_020);

    public static String formatRelative(long timeInMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeInMillis);

        String dateStr;
        String prefix = "";
        // The hour of the target time picks the period prefix, though only the same-day case uses
        // it. 12:00 to 12:59 counts as noon, and from 13:00 until 18:00 counts as afternoon.
        int timeOfDay = then.get(Calendar.HOUR_OF_DAY);
        if (timeOfDay >= 0 && timeOfDay < 6) {
            prefix = EARLY_MORNING + " ";
        } else if (timeOfDay >= 6 && timeOfDay < 12) {
            prefix = MORNING + " ";
        } else if (timeOfDay == 12) {
            prefix = NOON + " ";
        } else if (timeOfDay > 12 && timeOfDay < 18) {
            prefix = AFTERNOON + " ";
        } else if (timeOfDay >= 18) {
            prefix = EVENING + " ";
        }

        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (!sameYear) {
            dateStr = formatMillisWithPattern(timeInMillis, "yyyy/M/d");
        } else {
            boolean sameMonth = now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
            if (sameMonth) {
                // The day-of-month difference is used only within the same month, so across a
                // month boundary the result is always the full date: now 1 April and then 31 March
                // gives yyyy/M/d, not yesterday. A future time gives a negative difference and
                // also falls to default.
                int daysDiff = now.get(Calendar.DAY_OF_MONTH) - then.get(Calendar.DAY_OF_MONTH);
                switch (daysDiff) {
                    case 0:
                        dateStr = prefix + formatPattern("HH:mm", timeInMillis);
                        break;
                    case 1:
                        dateStr = YESTERDAY + " " + formatMillis(timeInMillis, "HH:mm");
                        break;
                    case 2:
                        dateStr = DAY_BEFORE_YESTERDAY + " " + formatMillis(timeInMillis, "HH:mm");
                        break;
                    // Three to six days back shows the weekday name. For example, now on Thursday
                    // and then on Monday at 09:30 gives a difference of 3, index 1, so the Monday
                    // label plus 09:30.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        dateStr = WEEKDAY_NAMES[then.get(Calendar.DAY_OF_WEEK) - 1] + " " +
                                formatMillis(timeInMillis, "HH:mm");
                        break;
                    default:
                        dateStr = formatMillis(timeInMillis, "yyyy/M/d");
                }
            } else {
                dateStr = formatMillis(timeInMillis, "yyyy/M/d");
            }
        }

        return dateStr;
    }

    public static String formatTimeAgo(long timeInMillis) {
        long nowInMillis = System.currentTimeMillis();
        // Elapsed whole seconds, truncated to int. A time now or in the future gives zero or less
        // and so the just-now label.
        int timeAgo = (int) ((nowInMillis - timeInMillis) / 1000);
        String prefix;
        if (timeAgo <= 0) {
            prefix = "刚刚";
        } else if (timeAgo > 0 && timeAgo < 60) {
            prefix = timeAgo + "秒前";
        } else if (timeAgo >= 60 && timeAgo < 60 * 60) {
            prefix = Math.max((timeAgo / 60), 1) + "分钟前";
        } else if (timeAgo >= 60 * 60 && timeAgo < 60 * 60 * 24) {
            prefix = (timeAgo / (60 * 60)) + "小时前";
        } else if (timeAgo >= 60 * 60 * 24 && timeAgo < 60 * 60 * 24 * 30) {
            prefix = (timeAgo / (60 * 60 * 24)) + "天前";
        } else if (timeAgo >= 60 * 60 * 24 * 30 && timeAgo < 60 * 60 * 24 * 30 * 12) {
            prefix = (timeAgo / (60 * 60 * 24 * 30)) + "月前";
        } else {
            prefix = (timeAgo / (60 * 60 * 24 * 30 * 12)) + "年前";
        }
        return prefix;
    }

    public static String formatCompactDate(long timeInMillis) {
        // Digits only, zero-padded year, month and day, so these strings sort in date order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatPattern(String pattern, long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatMillis(long timeInMillis, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return formatPatternMillis("yyyy MM-dd HH:mm", millis);
    }

    public static String formatShortDateTime(long millis) {
        return formatPatternMillis("MM-dd HH:mm", millis);
    }

    /**
     * DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
     * passed without wrapping it in a Date.
     */
    public static String formatPatternMillis(String pattern, long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(millis);
    }
}
