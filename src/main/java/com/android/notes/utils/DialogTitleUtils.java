package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.torviria.widget.dialog.VDialog;

/**
 * Showing and dismissing a dialog only while its activity is alive, and its title view.
 */
public class DialogTitleUtils {
    private static final String TAG = "DialogTitleUtils";

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showDialog(Dialog dialog, Activity activity) {
        if (dialog == null || dialog.isShowing() || !isAlive(activity)) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "showDialog failed: " + e);
        }
    }

    public static void dismissDialog(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing() || activity == null || activity.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "dismissDialog failed: " + e);
        }
    }

    /** The title text view of an alert dialog; null before the dialog is shown. */
    public static TextView getTitleView(AlertDialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return null;
        }
        int id = Resources.getSystem().getIdentifier("alertTitle", "id", "android");
        return id == 0 ? null : dialog.getWindow().findViewById(id);
    }

    /** A long title wraps onto a second line instead of being cut. */
    public static void adjustDialogTitle(Dialog dialog, Activity activity) {
        if (!(dialog instanceof VDialog) || !dialog.isShowing() || !isAlive(activity)) {
            return;
        }
        TextView title = ((VDialog) dialog).getTitleView();
        if (title != null) {
            title.setSingleLine(false);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
