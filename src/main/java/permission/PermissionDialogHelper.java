package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.notes.R;
import com.android.notes.utils.AlarmPermissionChecker;

/**
 * Explains a permission a feature needs before it is asked for. Type 5 is the exact-alarm
 * permission of reminders: while the app may not set exact alarms, a dialog explains why; going on
 * opens the system's setting and then the feature (positive).
 */
public final class PermissionDialogHelper {
    public static final int TYPE_ALARM = 5;
    private static final PermissionDialogHelper INSTANCE = new PermissionDialogHelper();

    private PermissionDialogHelper() {
    }

    public static PermissionDialogHelper getInstance() {
        return INSTANCE;
    }

    /** Shows the explanation when the permission is missing; false when nothing needed showing. */
    public boolean showIfNeeded(Activity activity, DialogInterface.OnClickListener positive,
                                DialogInterface.OnClickListener negative, int type) {
        if (type != TYPE_ALARM || activity == null || AlarmPermissionChecker.canScheduleAlarm(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.todo_alarm_permission_hint)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    AlarmPermissionChecker.requestPermission(activity);
                    if (positive != null) {
                        positive.onClick(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, negative)
                .show();
        return true;
    }
}
