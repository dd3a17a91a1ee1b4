/*
 * Checks TimeFormatter's two renderings of a moment. formatRelative names the part of today, the
 * day back or the date, and formatTimeAgo counts back in the largest fitting unit. Expected
 * strings are built with SimpleDateFormat in Locale.US, so weekday names are English.
 */
package com.cloud.constellation.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {
    private static final long SECOND = 1000L;
    private static final long DAY = 24 * 3600 * SECOND;

    /**
     * Today's date with hour and minute set; seconds and milliseconds stay those of now.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    @Test
    public void formatRelativeNamesTheDayPartTheDayBackOrTheDate() {
        // Times of today get a day-part prefix before HH:mm, chosen by the hour.
        assertEquals("Early morning 03:05", TimeFormatter.formatRelative(today(3, 5)));
        assertEquals("Morning 09:30", TimeFormatter.formatRelative(today(9, 30)));
        assertEquals("Noon 12:10", TimeFormatter.formatRelative(today(12, 10)));
        assertEquals("Afternoon 15:00", TimeFormatter.formatRelative(today(15, 0)));
        assertEquals("Evening 20:45", TimeFormatter.formatRelative(today(20, 45)));

        Calendar now = Calendar.getInstance();
        String[] daysBack = {null, "Yesterday", "Day before yesterday"};
        // The expected form depends on the run's date. On the 3rd, for example, n = 1 and 2 show
        // the day-back name, while n = 3 falls in the previous month and shows the date.
        for (int n = 1; n <= 6; n++) {
            long then = now.getTimeInMillis() - n * DAY;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(then);
            String expected;
            if (c.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
                // days back across a month's start show the date
                expected = format("yyyy/M/d", then);
            } else if (n <= 2) {
                expected = daysBack[n] + " " + format("HH:mm", then);
            } else {
                expected = format("EEEE HH:mm", then);
            }
            assertEquals("days back: " + n, expected, TimeFormatter.formatRelative(then));
        }
        // Both 10 days back and 400 days back show only the date.
        long older = now.getTimeInMillis() - 10 * DAY;
        assertEquals(format("yyyy/M/d", older), TimeFormatter.formatRelative(older));
        long lastYear = now.getTimeInMillis() - 400 * DAY;
        assertEquals(format("yyyy/M/d", lastYear), TimeFormatter.formatRelative(lastYear));
    }

    @Test
    public void formatTimeAgoPicksTheLargestUnit() {
        long now = System.currentTimeMillis();
        // A moment 5 s in the future gives the first text rather than a negative count.
        assertEquals("刚刚", TimeFormatter.formatTimeAgo(now + 5 * SECOND));
        assertEquals("30秒前", TimeFormatter.formatTimeAgo(now - 30 * SECOND));
        assertEquals("5分钟前", TimeFormatter.formatTimeAgo(now - 5 * 60 * SECOND));
        assertEquals("3小时前", TimeFormatter.formatTimeAgo(now - 3 * 3600 * SECOND));
        // 90000 s is 25 hours, so it reads as one day. 65 days reads as two months, and 400 days
        // as one year.
        assertEquals("1天前", TimeFormatter.formatTimeAgo(now - 90000 * SECOND));
        assertEquals("2月前", TimeFormatter.formatTimeAgo(now - 65 * DAY));
        assertEquals("1年前", TimeFormatter.formatTimeAgo(now - 400 * DAY));
    }
}
