/*
 * Handles taps on the export-finished notification. It dismisses that notification, records which
 * part was tapped, collapses the status bar and opens the file manager at the folder holding the
 * exported file. Any other action is only logged.
 */
package com.android.notes.export;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import java.io.File;
import java.lang.reflect.Method;

public class ExportBroadcastReceiver extends BroadcastReceiver {

    /**
     * Calls collapsePanels by reflection on the status bar service. Any failure, including a
     * missing service or method, is only logged.
     */
    private void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            LogUtils2.error("ExportBroadcastReceiver", "collapse statusbar error " + e);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) NotesBaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.debug("ExportBroadcastReceiver", "batch export broadcast action = " + action);
        if (ExportService.EXPORT_SERVICE_FINISH.equals(action)) {
            //点击后自动取消
            getNotificationManager().cancel(ExportService.NOTIFICATION_ID2);
            // A missing filepath extra becomes an empty string.
            String filepath = BundleUtils.getString(intent, "filepath", "");
            LogUtils2.debug("ExportBroadcastReceiver", "batch export finish broadcast filepath = " + filepath);
            // When the extra is absent this defaults to FROM_PROGRESS, which takes the else branch
            // below.
            int from = BundleUtils.getInt(intent, "from", ExportService.FROM_PROGRESS);
            LogUtils2.debug("ExportBroadcastReceiver", "batch export finish broadcast from = " + from);

            // FROM_FINISH comes from the notification's open action and is reported as 2. The
            // content tap sends FROM_SUCCESS and is reported as 3.
            if (from == ExportService.FROM_FINISH) {
                StatisticsUtils.reportEvent("040|67|14|10", true, "click_pos", "2");
            } else {
                StatisticsUtils.reportEvent("040|67|14|10", true, "click_pos", "3");
            }
            //关闭通知栏
            collapseStatusBar(NotesBaseApplication.getInstance());
            try {
                Intent fileManagerIntent = new Intent("com.android.filemanager.FILE_OPEN");
                // The file manager is pointed at the file's parent directory, not at the file
                // itself.
                fileManagerIntent.putExtra("FilePathToBeOpenAfterScan", new File(filepath).getParent());
                fileManagerIntent.putExtra("directBack", true);
                // NEW_TASK is needed to start an activity from the application context.
                fileManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotesBaseApplication.getInstance().startActivity(fileManagerIntent);
            } catch (Exception e) {
                LogUtils2.error("ExportBroadcastReceiver", "startActivity error " + e);
            }
        }
    }
}
