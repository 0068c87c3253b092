package reminder;

import android.content.Context;

import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.todo.entity.ToDoBean;

import alarmformat.AlarmTimeFormatter;

/**
 * A to-do's reminder: its text in the list (time and repeat rule) and the AlarmInfo the reminder
 * screen edits.
 */
public class ReminderUtils {
    public static String formatReminderText(Context context, long reminderTime, int repeatMode) {
        return AlarmTimeFormatter.formatAlarmTime(context, reminderTime, repeatMode);
    }

    public static AlarmInfo toAlarmInfo(ToDoBean bean) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setGuid(bean.todoGuid);
        alarmInfo.updateAlarm(bean.reminderTime, (int) bean.reminderType, bean.repeatMode);
        return alarmInfo;
    }
}
