package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Network error tips: the network state is read before a request and kept (for the log), a tip
 * is shown as a toast, and the network access dialog comes from {@link NetworkHelper}.
 */
public class ErrorTipHelper {
    private static final String TAG = "ErrorTipHelper";
    private static final ErrorTipHelper INSTANCE = new ErrorTipHelper();

    private static volatile int lastNetworkType = NetworkUtils.TYPE_NONE;

    private ErrorTipHelper() {
    }

    public static ErrorTipHelper getInstance() {
        return INSTANCE;
    }

    public static void init() {
        refreshNetworkTip();
    }

    public static void checkErrorTip() {
        refreshNetworkTip();
    }

    /** Reads the network state again; a change is logged. */
    public static void refreshNetworkTip() {
        int type = NetworkUtils.getNetworkType();
        if (type != lastNetworkType) {
            Logger.debug(TAG, "network type " + lastNetworkType + " -> " + type);
            lastNetworkType = type;
        }
    }

    public void showTip(Activity activity, String tip) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    public Dialog createInternetPermissionDialog(Activity activity, Dialog dialog,
            DialogInterface.OnClickListener agreeListener) {
        AlertDialog previous = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        return NetworkHelper.getInstance().createNetworkPermissionDialog(activity, previous, agreeListener);
    }
}
