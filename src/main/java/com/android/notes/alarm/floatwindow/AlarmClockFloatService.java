/*
 * Shows the alarm float window. Each start command enters the foreground through AlarmAlertHelper,
 * passes the "alarm_list" extra to the FloatWindowManager singleton, and then drops the foreground
 * state. The service is unbound and returns START_NOT_STICKY.
 */
package com.android.notes.alarm.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.android.notes.alarm.AlarmAlertHelper;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.utils.Logger;

import java.util.ArrayList;

/**
 * 闹钟浮窗后台服务
 */
public class AlarmClockFloatService extends Service {
    private static final String TAG = "AlarmClockFloatService";

    private FloatWindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmAlertHelper.startForegroundNotification(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.debug(TAG, "service onStartCommand");
        // Called on every start, because onCreate runs once per instance and stopForeground below
        // drops the notification after each command.
        AlarmAlertHelper.startForegroundNotification(this);
        if (intent == null) {
            Logger.debug(TAG, "onStartCommand,intent is null");
            stopSelf();
            return START_NOT_STICKY;
        }
        windowManager = FloatWindowManager.getInstance(this);
        if (windowManager != null) {
            ArrayList<AlarmInfo> alarmList = intent.getParcelableArrayListExtra("alarm_list");
            windowManager.show(alarmList);
        }
        stopForeground(true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
