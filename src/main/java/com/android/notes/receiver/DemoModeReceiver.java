/*
 * Dispatches two demo-mode broadcast actions to DemoModeHelper. One clears the demo data and the
 * other copies it, and any other action is only logged.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.DemoModeHelper;
import com.android.notes.utils.LogUtils2;

/**
 * 用来处理清空数据接口触发的数据拷贝行为和清空数据行为。
 */
public class DemoModeReceiver extends BroadcastReceiver {
    private static final String TAG = "DemoModeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.debug(TAG, "action = " + action);
        // Both helpers run synchronously on the receiver's thread, because no goAsync or
        // background dispatch is used here.
        if ("com.vivo.notes.action.ACTION_DEMO_MODE_CLEAR_DATA".equals(action)) {
            DemoModeHelper.clearDemoData();
        } else if ("com.vivo.notes.action.ACTION_DEMO_MODE_COPY".equals(action)) {
            DemoModeHelper.copyDemoData();
        }
    }
}
