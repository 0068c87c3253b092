package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows and dismisses dialogs only while their activity is alive, sizes a dialog's window, and
 * builds the network dialogs of the editor (through {@link NetworkHelper}).
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";
    private static final DialogUtils INSTANCE = new DialogUtils();

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Shows the dialog unless it is already showing or the activity is going away. */
    public static void showDialog(Dialog dialog, Activity activity) {
        if (dialog == null || dialog.isShowing() || !isAlive(activity)) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Logger.error(TAG, "showDialog: " + e);
        }
    }

    public static void show(Dialog dialog, Activity activity) {
        showDialog(dialog, activity);
    }

    public static void safeShow(Dialog dialog, Activity activity) {
        showDialog(dialog, activity);
    }

    /** Dismisses a showing dialog while its activity's window is still there. */
    public static void dismissDialog(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing() || activity == null || activity.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            Logger.error(TAG, "dismissDialog: " + e);
        }
    }

    public static void dismiss(Dialog dialog, Activity activity) {
        dismissDialog(dialog, activity);
    }

    /** The dialog's window fills its parent. */
    public static void applyFullParent(Dialog dialog, Activity activity) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** The dialog's window wraps its content again. */
    public static void applyDefault(Dialog dialog, Activity activity) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The title view of an alert dialog that has been shown, or null. */
    public static TextView findTitleView(AlertDialog dialog) {
        int id = Resources.getSystem().getIdentifier("alertTitle", "id", "android");
        if (dialog == null || id == 0 || dialog.getWindow() == null) {
            return null;
        }
        return dialog.getWindow().findViewById(id);
    }

    /** The network access permission dialog; an earlier one passed in is reused. */
    public Dialog createSecondaryDialog(Activity activity, Dialog dialog, DialogInterface.OnClickListener agreeListener) {
        AlertDialog previous = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        return NetworkHelper.getInstance().createNetworkPermissionDialog(activity, previous, agreeListener);
    }

    /** The "no network" dialog that leads to the settings; an earlier one passed in is reused. */
    public Dialog createNetDisconnectDialog(Activity activity, Dialog dialog) {
        AlertDialog previous = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        return NetworkHelper.getInstance().createNoNetworkDialog(activity, previous);
    }
}
