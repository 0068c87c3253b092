package com.android.notes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes an alarm screen when the phone leaves the normal state: the cover (hall sensor) locks,
 * super power saving starts, or the visitor mode is turned on.
 */
public class PowerStateReceiver extends BroadcastReceiver {
    private final Activity activity;

    public PowerStateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        activity.finish();
    }
}
