package com.android.notes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes an alarm screen when the system closes its dialogs for the home key.
 */
public class CloseDialogsReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseDialogsReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            activity.finish();
        }
    }
}
