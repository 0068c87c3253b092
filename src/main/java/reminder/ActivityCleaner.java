package reminder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.remind.ReminderActivity;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.AlarmEditListener;

import java.util.function.BiConsumer;

/**
 * Opens the reminder screen for a new to-do row or a stored to-do and hands its result back:
 * the edited AlarmInfo to the screen's callback, and confirm, delete or cancel to the
 * AlarmEditListener. While a permission is asked for, the AlarmInfo, to-do and listener are
 * kept here until the answer comes.
 */
public class ActivityCleaner {

    private static AlarmInfo sStashedAlarmInfo;
    private static AlarmEditListener sStashedListener;
    private static ToDoBean sStashedTodo;
    private static int sStashedPosition;
    private static AlarmEditListener sCurrentListener;
    private static AlarmInfo sCurrentAlarmInfo;

    public static void startAlarmSetting(Activity activity, AlarmInfo alarmInfo, ActivityResultLauncher launcher,
                                         AlarmEditListener listener) {
        sCurrentListener = listener;
        sCurrentAlarmInfo = alarmInfo;
        Intent intent = new Intent(activity, ReminderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm_info", alarmInfo);
        bundle.putLong("alarm_time", alarmInfo.getAlarmTime());
        bundle.putInt("repeat_mode", alarmInfo.getRepeatMode());
        bundle.putInt("alarm_mode", alarmInfo.getAlarmMode());
        bundle.putInt("come_form", 1);
        intent.putExtras(bundle);
        launcher.launch(intent);
    }

    public static void startTodoAlarmSetting(Activity activity, ToDoBean bean, ActivityResultLauncher launcher,
                                             AlarmEditListener listener) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setGuid(bean.todoGuid);
        alarmInfo.updateAlarm(bean.reminderTime, (int) bean.reminderType, bean.repeatMode);
        startAlarmSetting(activity, alarmInfo, launcher, listener);
    }

    /**
     * The result handler of the screen's launcher: the returned AlarmInfo (or the one that was
     * edited) goes to the callback; then the listener hears delete, confirm or cancel.
     */
    public static ActivityResultCallback<ActivityResult> wrapResultCallback(BiConsumer<ActivityResult, AlarmInfo> callback) {
        return result -> {
            Intent data = result.getData();
            Bundle extras = data == null ? null : data.getExtras();
            AlarmInfo alarmInfo = extras == null ? null : extras.getParcelable("alarm_info");
            if (alarmInfo == null) {
                alarmInfo = sCurrentAlarmInfo;
            }
            AlarmEditListener listener = sCurrentListener;
            sCurrentListener = null;
            sCurrentAlarmInfo = null;
            if (result.getResultCode() == Activity.RESULT_OK) {
                callback.accept(result, alarmInfo);
                if (listener != null) {
                    if (extras != null && extras.getBoolean("is_delete", false)) {
                        listener.onDelete();
                    } else {
                        listener.onConfirm();
                    }
                }
            } else if (listener != null) {
                listener.onCancel();
            }
        };
    }

    public static void stashAlarmInfo(AlarmInfo alarmInfo) {
        sStashedAlarmInfo = alarmInfo;
    }

    public static AlarmInfo popStashedAlarmInfo() {
        AlarmInfo alarmInfo = sStashedAlarmInfo;
        sStashedAlarmInfo = null;
        return alarmInfo;
    }

    public static void stashListener(AlarmEditListener listener) {
        sStashedListener = listener;
    }

    public static AlarmEditListener getStashedListener() {
        return sStashedListener;
    }

    public static void stashTodo(ToDoBean bean, int position) {
        sStashedTodo = bean;
        sStashedPosition = position;
    }

    public static Pair<ToDoBean, Integer> popStashedTodo() {
        if (sStashedTodo == null) {
            return null;
        }
        Pair<ToDoBean, Integer> pair = new Pair<>(sStashedTodo, sStashedPosition);
        sStashedTodo = null;
        return pair;
    }

    /**
     * How long to wait before reopening the reminder screen after the permission answer: none
     * when it was granted, long enough for the permission dialog to close otherwise.
     */
    public static long getPermissionDelay(Activity activity, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return 300L;
            }
        }
        return 0L;
    }
}
