/*
 * Bound service for audio file conversion: every bind returns a new AudioFileToTextBinder, and the
 * other lifecycle callbacks only log. Started commands are START_NOT_STICKY, so the system does
 * not recreate the service after killing it.
 */
package com.android.notes.recorder.voicetotext.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.notes.utils.LogUtils2;

import audioconvert.AudioFileToTextBinder;

/**
 * 对于文件转写进行相关的绑定与解绑
 */
public class AudioFileToTextService  extends Service {
    private static final String TAG = "CONVERT_" +
            AudioFileToTextService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on each bind, so different binds get separate binder objects.
        return new AudioFileToTextBinder();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.debug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils2.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.debug(TAG, "onStartCommand");
        return Service.START_NOT_STICKY;
    }
}
