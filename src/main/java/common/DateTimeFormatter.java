package common;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * A reminder's time as the editor shows it: date and time in the device's format.
 */
public final class DateTimeFormatter {
    private DateTimeFormatter() {
    }

    public static String format(long millis, Context context) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }
}
