/*
 * Turns a data-usage-excess broadcast into a debug log line and a report event that carries the
 * type, threshold and current usage. Other actions are ignored.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReportUtils;

/**
 * 通过 i 管家传递的广播，接收其中的流量使用超限情况，进行打点上报
 */
public class IManagerReceiver extends BroadcastReceiver {
    private static final String TAG="IManagerReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.iqoo.secure.action.DATA_USAGE_EXCESS".equals(action)) {
            // Extras that are missing default to 0.
            long curUsage = BundleUtils.getLong(intent,"cur_usage", 0L);
            long threshold = BundleUtils.getLong(intent, "threshold", 0L);
            int type = BundleUtils.getInt(intent, "type", 0);
            StringBuilder sb = new StringBuilder();
            // Type 0 prints as "common" and any other value as "mutation". For example, type 1,
            // threshold 100 and usage 150 give "mutation threshold = 100 cur_usage = 150".
            sb.append(type == 0 ? "common" : "mutation")
                    .append(" threshold = ").append(threshold)
                    .append(" cur_usage = ").append(curUsage);
            LogUtils2.debug(TAG, sb.toString());
            ReportUtils.report("10065_29", 2,
                    0, "com.iqoo.secure", 1, sb.toString());
        }
    }
}
