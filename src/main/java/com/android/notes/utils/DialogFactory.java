package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The privacy (network access) dialog under this name; it is built by {@link NetworkHelper}.
 */
public class DialogFactory {
    private static final DialogFactory INSTANCE = new DialogFactory();

    private DialogFactory() {
    }

    public static DialogFactory getInstance() {
        return INSTANCE;
    }

    /** The dialog asking to agree to network access; an earlier one passed in is reused. */
    public Dialog createPrivacyDialog(Activity activity, Dialog dialog, DialogInterface.OnClickListener agreeListener) {
        AlertDialog previous = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        return NetworkHelper.getInstance().createNetworkPermissionDialog(activity, previous, agreeListener);
    }
}
