package whitelist;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import java.util.function.BooleanSupplier;

/**
 * Whether the app may still wake the device for its reminders. Type 1 is the exact-alarm
 * permission.
 */
public class AlarmWhiteListUtils {
    private static final String TAG = "AlarmWhiteListUtils";

    public static boolean isInWhiteList(Context context, int type) {
        if (type != 1) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    /** Runs the check off the main thread and logs its result. */
    public static void checkAsync(int type, BooleanSupplier check) {
        ThreadUtils.runAsync(() -> {
            boolean result = check.getAsBoolean();
            LogUtils2.info(TAG, "checkAsync type=" + type + ", inWhiteList=" + result);
        });
    }
}
