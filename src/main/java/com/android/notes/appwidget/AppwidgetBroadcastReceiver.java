/*
 * Receives broadcasts and, only for the VCD_WITH_PARAM action, forwards a statistics event
 * described by the intent's "event" bundle to StatisticsUtils.reportEvent.
 */
package com.android.notes.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.IntentExtras;

public class AppwidgetBroadcastReceiver extends BroadcastReceiver {

    public static void handleVcdEvent(Intent intent) {
        // The id, is_delay and args entries are read with defaults of an empty string, false and
        // an empty array.
        Bundle event = IntentExtras.getBundleExtra(intent, "event", null);
        StatisticsUtils.reportEvent(IntentExtras.getString(event, "id", ""),
                IntentExtras.getBoolean(event, "is_delay", false),
                IntentExtras.getStringArray(event, "args", new String[0]));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.debug("AppwidgetBroadcastReceiver", "action = " + action);
        if ("com.android.notes.appwidgets.VCD_WITH_PARAM".equals(action)) {
            handleVcdEvent(intent);
        }
    }

}
