package alarmformat;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.android.notes.R;

/**
 * Reminder text of the reminder screens: the date and time, followed by the repeat rule.
 * Repeat modes: 0 none, 4 every day, 5 every week, 6 every month, 7 every year, 8 workdays.
 */
public class AlarmTimeFormatter {

    /** An int extra that may also arrive as a number of another type or as text. */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getRepeatText(Context context, int repeatMode) {
        switch (repeatMode) {
            case 4:
                return context.getString(R.string.alarm_repeat_daily);
            case 5:
                return context.getString(R.string.alarm_repeat_weekly);
            case 6:
                return context.getString(R.string.alarm_repeat_monthly);
            case 7:
                return context.getString(R.string.alarm_repeat_yearly);
            case 8:
                return context.getString(R.string.alarm_repeat_workday);
            default:
                return null;
        }
    }

    public static String formatAlarmTime(Context context, long alarmTime, int repeatMode) {
        String text = DateUtils.formatDateTime(context, alarmTime,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
        String repeat = getRepeatText(context, repeatMode);
        return repeat == null ? text : text + " " + repeat;
    }
}
