package todoutils;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.todo.entity.ToDoBean;

import java.util.Calendar;
import java.util.Map;

import alarmformat.AlarmTimeFormatter;
import theme.ThemeColorManager;

/**
 * The to-do list's colours by colour key ({@link colorkey.ColorKeyAllocator}), its reminder text
 * and colour (an overdue reminder of an open to-do is drawn in the warning colour), and the next
 * occurrence of a repeating to-do (repeat modes: 4 daily, 5 weekly, 6 monthly, 7 yearly,
 * 8 workdays).
 */
public class ColorKeyAllocator extends colorkey.ColorKeyAllocator {

    public static int resolveColor(Map colorResIds, String colorKey) {
        return getColorByKey(colorResIds, colorKey);
    }

    /** The secondary colour (the reminder row's) of the key in the reminder colour map. */
    public static int getSecondaryColorByKey(Map colorResIds, String colorKey) {
        return getColorByKey(colorResIds, colorKey);
    }

    public static boolean isSymbolSuffixEnabled() {
        return isSymbolEnabled();
    }

    public static String formatReminder(Context context, long reminderTime, int repeatMode) {
        return AlarmTimeFormatter.formatAlarmTime(context, reminderTime, repeatMode);
    }

    public static String formatReminderTime(Context context, long reminderTime, int repeatMode) {
        return AlarmTimeFormatter.formatAlarmTime(context, reminderTime, repeatMode);
    }

    /** An open to-do whose reminder time has passed. */
    private static boolean isOverdue(ToDoBean bean) {
        return bean.type != 1 && bean.reminderTime > 0 && bean.reminderTime < System.currentTimeMillis();
    }

    public static void updateDateTextColor(Context context, TextView dateText, ToDoBean bean) {
        if (context == null || dateText == null || bean == null) {
            return;
        }
        dateText.setTextColor(isOverdue(bean)
                ? context.getColor(R.color.appwidget_exhibition_content_list_alarm_color_expired)
                : ThemeColorManager.getInstance().getAccentColor(context));
    }

    /**
     * Shows the reminder of the to-do (hidden without one); with needDefaultColor the text keeps
     * its own colour instead of the reminder's.
     */
    public static void bindDate(Context context, ToDoBean bean, TextView dateText, boolean needDefaultColor, boolean projection) {
        if (dateText == null || bean == null) {
            return;
        }
        if (bean.reminderTime <= 0) {
            dateText.setText("");
            dateText.setVisibility(View.GONE);
            return;
        }
        dateText.setText(formatReminderTime(context, bean.reminderTime, bean.repeatMode));
        dateText.setVisibility(View.VISIBLE);
        if (!needDefaultColor) {
            updateDateTextColor(context, dateText, bean);
        }
    }

    public static void updateReminderText(Context context, ToDoBean bean, TextView dateText, boolean projection, boolean needDefaultColor) {
        bindDate(context, bean, dateText, needDefaultColor, projection);
    }

    /** A copy of the to-do with every field (a parcel round trip). */
    public static ToDoBean copyBean(ToDoBean bean) {
        if (bean == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            bean.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return ToDoBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static ToDoBean createNextRepeat(ToDoBean bean) {
        return createNextRepeatBean(bean);
    }

    /**
     * The open to-do of the next occurrence of a repeating one: the same text, colour and rule, its
     * reminder moved to the first occurrence after now; it is a new row (no id, guid or alarm yet).
     */
    public static ToDoBean createNextRepeatBean(ToDoBean bean) {
        ToDoBean next = copyBean(bean);
        if (next == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        long time = bean.reminderTime > 0 ? bean.reminderTime : now;
        long start = time;
        int steps = 0;
        do {
            long advanced = bean.repeatMode == 6
                    ? addMonths(start, ++steps) : nextOccurrence(time, bean.repeatMode);
            if (advanced <= time) {
                break;
            }
            time = advanced;
        } while (time <= now);
        next.id = -1;
        next.todoGuid = null;
        next.type = 0;
        next.reminderTime = time;
        next.oldAlarmTime = -1;
        next.realAlarmTime = -1;
        next.alarmPendingId = -1;
        next.createTime = now;
        next.modifiedTime = now;
        next.isMultiSelect = false;
        return next;
    }

    private static long addMonths(long time, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    private static long nextOccurrence(long time, int repeatMode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        switch (repeatMode) {
            case 4:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case 5:
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case 7:
                calendar.add(Calendar.YEAR, 1);
                break;
            case 8:
                do {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
                break;
            default:
                return time;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The colour key of a new to-do put at the head of the list: the palette's key after the one
     * of the current head (the first key for an empty list), so neighbours differ. With cycle the
     * last key is followed by the first, else the last key repeats.
     */
    public static String nextColorKey(java.util.List<ToDoBean> list, boolean cycle, boolean isEmpty) {
        String[] keys = com.android.notes.todo.ToDoConstants.colorKeys;
        if (isEmpty || list == null || list.isEmpty()) {
            return keys[0];
        }
        int index = java.util.Arrays.asList(keys).indexOf(list.get(0).colorKey);
        int next = index + 1;
        if (next >= keys.length) {
            next = cycle ? 0 : keys.length - 1;
        }
        return keys[next];
    }
}
