/*
 * Launches the full-screen alarm activity after trying to capture a lock-screen bitmap into
 * BlurBitmapHolder. onHandleIntent runs on the IntentService worker thread: it goes foreground,
 * stores the intent, posts a 1.5 s fallback message to ServiceHandler, then loads the bitmap and
 * launches itself. Whichever reaches startAlarmActivity first, the direct call or the delayed
 * message, does the launch. The synchronized method and the activityStarted flag limit each intent
 * to one launch.
 */
package com.android.notes.alarm.floatwindow;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.notes.alarm.AlarmAlertHelper;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;

import java.lang.ref.WeakReference;

public class LockScreenBitmapIntentService extends IntentService {
    private static final String TAG = LockScreenBitmapIntentService.class.getSimpleName();
    private Handler handler = new ServiceHandler(LockScreenBitmapIntentService.this);
    /**
     * Written by the worker thread and read from the handler's thread, and reset for each intent.
     */
    private volatile boolean activityStarted = false;

    private Intent intent;

    public LockScreenBitmapIntentService(String name) {
        super(name);
    }

    public LockScreenBitmapIntentService() {
        this(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NoteLog.debug(TAG, "LockScreenService onHandleIntent");
        AlarmAlertHelper.startForegroundNotification(this);
        activityStarted = false;
        this.intent = intent;
        Message message = Message.obtain();
        message.what = 1001;
        // If loading the bitmap takes longer than 1.5 s, this message launches the activity
        // without waiting for it.
        handler.sendMessageDelayed(message, 1500); // 1.5s timeout
        loadBlurBackground();
        startAlarmActivity();
    }

    /**
     * Forwards the alarm_list extra to AlarmAlertFullScreen. NEW_TASK is required because the
     * launch goes through the application context, and the foreground notification is removed
     * afterwards.
     */
    public synchronized void startAlarmActivity() {
        if (activityStarted) {
            return;
        }
        if (intent == null) {
            NoteLog.error(TAG, "intent null");
            return;
        }
        NoteLog.debug(TAG, "startActivity");
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmAlertFullScreen.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        alarmIntent.putExtra("alarm_list", intent.getParcelableArrayListExtra("alarm_list"));
        getApplicationContext().startActivity(alarmIntent);
        stopForeground(true);
        activityStarted = true;
    }

    public void loadBlurBackground() {
        Bitmap blurBitmap = DisplayHelper.getInstance().getLockScreenBitmap(getApplicationContext());
        // A null capture leaves any earlier bitmap in the holder untouched.
        if (blurBitmap != null) {
            NoteLog.debug(TAG, "the blurBitmap is " + blurBitmap.getWidth() + "--" + blurBitmap.getHeight());
            BlurBitmapHolder.getInstance().setBitmap(blurBitmap);
        }
    }

    /**
     * A pending timeout message holds the service only weakly; if the reference has been cleared,
     * the message is dropped.
     */
    private static class ServiceHandler extends Handler {
        WeakReference<LockScreenBitmapIntentService> serviceRef;

        ServiceHandler(LockScreenBitmapIntentService service) {
            serviceRef = new WeakReference<LockScreenBitmapIntentService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LockScreenBitmapIntentService service = serviceRef.get();
            if (service != null) {
                service.startAlarmActivity();
            }
        }
    }

}
