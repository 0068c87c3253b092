/*
 * Runs a batch note export as a foreground service with a progress notification. onStartCommand
 * takes the notes from ExportSelection.selectedNotes and the file type from the intent, then
 * starts an ExportTask. It relays the task's progress and finish callbacks to a listener set
 * through the binder and updates the notifications as it goes. A cancel can come from the
 * notification action broadcast, the binder or the task. Cancel and finish both end in
 * releaseAndStop, which clears the task, resets DisplayUtils.EXPORT_TASK_RUNNING, unregisters the
 * cancel receiver and stops the service. That shared flag makes late task callbacks return early.
 */
package com.android.notes.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import listener.ExportListener;

import com.android.notes.R;
import com.android.notes.share.FileType;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.StatisticsUtils;

import java.io.File;
import java.util.ArrayList;

import theme.ThemeColorManager;

public class ExportService extends Service {

    private static final String TAG = "ExportService";
    /**
     * NOTIFICATION_ID1 carries the ongoing progress and NOTIFICATION_ID2 the finished result, so
     * the two can be shown and cancelled separately.
     */
    public static final int NOTIFICATION_ID1 = 1;
    public static final int NOTIFICATION_ID2 = 3;

    private final ExportBinder binder = new ExportBinder();

    protected static final String EXPORT_SERVICE_CANCEL = "com.android.notes.export.EXPORT_SERVICE_CANCEL";

    public static final String EXPORT_SERVICE_FINISH = "com.android.notes.export.EXPORT_SERVICE_FINISH";

    private ExportTask exportTask;

    private int progress;

    private int totalCount;

    /**
     * Listener from the bound client. It may be null, in which case the callbacks are only logged.
     */
    private ExportListener exportListener;

    /**
     * Values of the from extra: FROM_FINISH marks the open action, FROM_SUCCESS marks the content
     * tap, and FROM_PROGRESS is the receiver's default.
     */
    public static final int FROM_PROGRESS = 0;

    public static final int FROM_FINISH = 1;

    public static final int FROM_SUCCESS = 2;

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug(TAG, "batch export broadcast action = " + action);
            if (EXPORT_SERVICE_CANCEL.equals(action)) {
                StatisticsUtils.reportEvent("040|97|1|10", true);
                cancelExport();
            }
        }
    };

    /**
     * Removes the progress notification, tells the client, cancels the running task with
     * interruption, then tears the service down. The listener and task steps are skipped when
     * those are null.
     */
    private void cancelExport() {
        stopForeground(true);
        getNotificationManager().cancel(NOTIFICATION_ID1);
        if (exportListener != null) {
            exportListener.onCancel();
        }
        if (exportTask != null) {
            exportTask.cancel(true);
        }
        releaseAndStop();
    }

    class ExportBinder extends Binder {

        /**
         * Only stores the listener; onStartCommand starts the export itself.
         */
        public void startExport(ExportListener listener) {
            LogUtils2.debug(TAG, "startExport");
            exportListener = listener;
        }

        public void cancel2() {
            cancelExport();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.debug(TAG, "onStartCommand");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ExportService.EXPORT_SERVICE_CANCEL);
        // Registered on every start. releaseAndStop unregisters it and tolerates it not being
        // registered.
        ReceiverRegistrar.registerReceiver(this, cancelReceiver, intentFilter, true);

        // Set before the task exists so that the callbacks below run; releaseAndStop clears it.
        DisplayUtils.EXPORT_TASK_RUNNING = true;
        try {
            ArrayList list = ExportSelection.selectedNotes;
            FileType fileType = (FileType) BundleUtils.getSerializable(intent, "file_type", null);
            totalCount = list.size();
            // A second start while a task is running creates no new task. An empty selection with
            // no task stops the service at once.
            if (exportTask == null && totalCount > 0) {
                exportTask = new ExportTask(list, fileType);
                exportTask.setExportListener(new ExportListener() {
                    @Override
                    public void onFinish(String filepath) {
                        // Callbacks that arrive after a cancel or finish has cleared the flag are
                        // dropped.
                        if (!DisplayUtils.EXPORT_TASK_RUNNING) {
                            return;
                        }
                        LogUtils2.debug(TAG, "batch export onFinish filepath = " + filepath);
                        if (exportListener != null) {
                            exportListener.onFinish(filepath);
                        } else {
                            LogUtils2.debug(TAG, "batch export finish mExportListener is null");
                        }

                        // Leaves the foreground without removing the notification. It then posts
                        // the finished notification, stops the service and finally removes the
                        // progress notification.
                        stopForeground(false);

                        getNotificationManager().notify(NOTIFICATION_ID2, getNotification(getString(R.string.exporting_finish_msg), -1, filepath));
                        releaseAndStop();
                        getNotificationManager().cancel(NOTIFICATION_ID1);
                    }

                    @Override
                    public void onProgress(int newProgress) {
                        if (!DisplayUtils.EXPORT_TASK_RUNNING) {
                            return;
                        }
                        progress = newProgress;
                        if (exportListener != null) {
                            exportListener.onProgress(progress);
                        } else {
                            LogUtils2.debug(TAG, "batch export onProgress mExportListener is null");
                        }
                        getNotificationManager().notify(NOTIFICATION_ID1, getNotification(getString(R.string.exporting_progress_msg), progress, null));
                    }

                    @Override
                    public void onCancel() {
                        cancelExport();
                    }
                });
                exportTask.execute();
                // A finished notification left from an earlier export is cleared when a new export
                // begins.
                getNotificationManager().cancel(NOTIFICATION_ID2);

                // Android 14 and later require the foreground service type to be passed, here data
                // sync.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { //高版本需特殊处理
                    startForeground(NOTIFICATION_ID1, getNotification(getString(R.string.exporting_progress_msg), 0, null), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(NOTIFICATION_ID1, getNotification(getString(R.string.exporting_progress_msg), 0, null));
                }
            } else if (exportTask == null) {
                releaseAndStop();
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "batch export error " + e);
            // If the failure happened before a task was created, the service cancels and stops. A
            // task that is already running is left alone.
            if (exportTask == null) {
                cancelExport();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a low-importance channel whose id and name are the same string resource. The
     * platform allows an existing channel to be created again.
     */
    private String ensureNotificationChannel() {
        String channelId = getString(R.string.system_task_channel_name);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * A progress of 0 or more builds the ongoing progress notification with a cancel action. A
     * progress of -1 builds the finished notification, which uses filepath.
     */
    private Notification getNotification(String title, int progress, String filepath) {
        LogUtils2.debug(TAG, "getNotification progress = " + progress + " filepath = " + filepath);
        //有文件路径时，点击通知打开文件管理
        Intent intent = new Intent();
        if (filepath != null) {
            intent = new Intent("com.android.filemanager.FILE_OPEN");
            intent.putExtra("FilePathToBeOpenAfterScan", new File(filepath).getParent());
            intent.putExtra("directBack", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //通知摘要图标
        Bundle extras = new Bundle();
        if (!ThemeColorManager.getInstance().shouldSkipSummaryIcon()) {
            extras.putInt("vivo.summaryIconRes", R.drawable.ic_export_note_badge);
        }

        String channelId = ensureNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        //ac_notify状态栏小图标
        builder.setSmallIcon(R.drawable.ac_notify_notification_e);
        builder.setExtras(extras);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setShowWhen(true);//显示时间
        builder.setAutoCancel(true);
        if (progress >= 0) {
            Intent actionIntent = new Intent(EXPORT_SERVICE_CANCEL);
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(0, getString(R.string.cancel), actionPendingIntent);
            builder.setContentText(getString(R.string.exporting_progress_msg_progress, progress, totalCount));
            // The bar runs from 0 to 100; a progress of 3 with a totalCount of 12 shows 25.
            // totalCount is above 0 whenever a task was started.
            builder.setProgress(100, 100 * progress / totalCount, false);
            builder.setOngoing(true); //滑动不可消除
        } else {
            // Both finished actions are EXPORT_SERVICE_FINISH broadcasts limited to this package.
            // They are told apart by the from extra and by distinct request codes, so
            // FLAG_UPDATE_CURRENT does not merge them.
            intent = new Intent(EXPORT_SERVICE_FINISH);
            intent.setPackage(getPackageName());
            intent.putExtra("filepath", filepath);
            intent.putExtra("from", ExportService.FROM_FINISH);
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ExportService.FROM_FINISH, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent successIntent = new Intent(EXPORT_SERVICE_FINISH);
            successIntent.setPackage(getPackageName());
            successIntent.putExtra("filepath", filepath);
            successIntent.putExtra("from", ExportService.FROM_SUCCESS);
            PendingIntent successPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ExportService.FROM_SUCCESS, successIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(0, getString(R.string.open), pendingIntent);
            builder.setContentIntent(successPendingIntent);
            builder.setContentText(getString(R.string.exporting_finish_msg_text));
        }
        return builder.build();
    }


    private void releaseAndStop() {
        // Clearing the task and the flag makes later callbacks return early and lets a new start
        // create a fresh task.
        exportTask = null;
        DisplayUtils.EXPORT_TASK_RUNNING = false;
        try {
            unregisterReceiver(cancelReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils2.debug(TAG, "cancelReceiver not registered");
        }
        stopSelf(); // 停止Service
    }

    @Override
    public void onCreate() {
        LogUtils2.debug(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils2.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.debug(TAG, "onBind");
        // Every bind returns the same binder instance, so all clients share the one listener slot.
        return binder;
    }
}
