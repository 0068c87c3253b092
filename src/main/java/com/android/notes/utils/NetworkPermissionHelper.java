package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The network access permission dialog and the FAQ page's identifiers under this name: each call
 * goes to {@link NetworkHelper}.
 */
public class NetworkPermissionHelper {
    private static final NetworkPermissionHelper INSTANCE = new NetworkPermissionHelper();

    private NetworkPermissionHelper() {
    }

    public static NetworkPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The dialog asking to allow network access (the one passed in, if already built). */
    public AlertDialog createPermissionDialog(Activity activity, AlertDialog dialog,
            DialogInterface.OnClickListener agreeListener) {
        return NetworkHelper.getInstance().createNetworkPermissionDialog(activity, dialog, agreeListener);
    }

    public void addFaqExtras(Bundle bundle) {
        NetworkHelper.getInstance().fillReportBundle(bundle);
    }
}
