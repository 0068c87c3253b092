package com.android.notes.templet.shorthand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time text of shorthand items: a time within the recent window shows only the clock time (the
 * pattern), an older one shows its date before it.
 */
public class TimeFormatUtils {

    private static final String DATE_PATTERN = "yyyy/MM/dd";

    /**
     * @param time   the time in ms
     * @param window how far back (ms) a time shows as clock time only
     * @param timePattern the pattern of the clock time, e.g. HH:mm
     */
    public static String format(long time, long window, String timePattern) {
        long now = System.currentTimeMillis();
        if (now - time >= 0 && now - time < window && isSameDay(now, time)) {
            return new SimpleDateFormat(timePattern, Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat(DATE_PATTERN + " " + timePattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time, long window, String timePattern) {
        return format(time, window, timePattern);
    }

    private static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
