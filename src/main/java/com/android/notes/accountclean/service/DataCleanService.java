/*
 * A foreground service that runs a clean through DataCleanManager and shows its progress in a
 * notification. onCreate posts notification 10000 at 0% and registers the service as a
 * ProgressListener. onStartCommand passes ACTION_START_CLEAN or ACTION_RETRY_TASK to the manager
 * unless a run is already going. Progress callbacks update the percentage, onFinished shows the
 * result and stops the service, and onDestroy unregisters the listener.
 */
package com.android.notes.accountclean.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import listener.ProgressListener;

import manager.CleanNotificationHelper;
import manager.DataCleanManager;

/**
 * 执行数据清理的前台服务，并通过通知显示清理进度。
 */
public class DataCleanService extends Service implements ProgressListener {

    private final IBinder binder = new LocalBinder();
    private Context appContext;
    private CleanNotificationHelper notifier;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * An empty binder: clients can bind but get no methods through it.
     */
    public class LocalBinder extends Binder {}

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        notifier = CleanNotificationHelper.getInstance(appContext);
        LogUtils2.debug("DataCleanService", "onCreate");

        // 创建通知显示进度。
        notifier.updateProgress(0);
        // Becomes a foreground service at once, as a service launched through
        // startForegroundService must.
        startForeground(10000, notifier.buildNotification(appContext.getString(R.string.data_clean), 0));

        DataCleanManager.getInstance(appContext).addListener(this);
    }

    @Override
    public void start() {
        // When a run begins, this cancels notification 10001, which is separate from foreground
        // notification 10000.
        notifier.cancelNotification(10001);
    }

    @Override
    public void onProgress(double progress) {
        // The fraction is truncated to a percent, so 0.375 shows as 37.
        int percent = (int) (progress * 100);
        notifier.updateProgress(percent);
    }


    @Override
    public void onFinished(boolean success, String message) {
        notifier.showResult(success);
        // stopSelf leads to onDestroy, which removes this listener from the manager.
        stopSelf();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销 ProgressListener
        DataCleanManager.getInstance(appContext).removeListener(this);
        LogUtils2.debug("DataCleanService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.debug("DataCleanService", "onStartCommand: " + ((intent != null) ? intent.getAction() : "null"));

        // With START_STICKY the system may restart the service with a null intent; it stays only
        // if the manager is still running.
        if (intent == null) {
            if (!DataCleanManager.getInstance(appContext).isRunning()) {
                stopSelf();
            }
            return START_STICKY;
        }


        String action = intent.getAction();
        if (action == null) {
            if (!DataCleanManager.getInstance(appContext).isRunning()) {
                stopSelf();
            }
            return START_STICKY;
        }
        // A new command during a run is ignored, so a second start never begins a second clean.
        if (DataCleanManager.getInstance(appContext).isRunning()) {
            return START_STICKY;
        }

        boolean started = false;
        if (action.equals("ACTION_START_CLEAN")) {
            started = DataCleanManager.getInstance(appContext).startClean();
        } else if (action.equals("ACTION_RETRY_TASK")) {
            started = DataCleanManager.getInstance(appContext).retryTask();
        }
        // An unknown action, or a start or retry the manager turns down, stops the service at
        // once.
        if (!started) {
            stopSelf();
        }

        return START_STICKY;
    }

}
