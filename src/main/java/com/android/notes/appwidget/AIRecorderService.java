/*
 * A foreground service that keeps a microphone-type notification up while recording. The static
 * startRecording creates a notification channel, builds the notification into static fields, and
 * starts the service with startForegroundService. onCreate then promotes the service to the
 * foreground using those fields, so startRecording must set them first. The static stopRecording
 * sends action_type 2, and onStartCommand answers it by going foreground and stopping itself. Both
 * static entry points return at once unless AppSettingsUtils.isExportProject() is true. The
 * channel, the channel-aware builder and startForegroundService are all reached through
 * reflection, and failures are only logged.
 */
package com.android.notes.appwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.IntentExtras;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AIRecorderService extends Service {

    /**
     * These static fields are shared between the static starters and the service instance that
     * onCreate and onStartCommand run in.
     */
    private static Notification notification;
    private static NotificationManager notificationManager;
    private static int notificationId = 0;

    public static void createNotificationChannel() {
        // Fetched once from the application context and cached for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) NotesBaseApplication.getInstance()
                    .getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
        }
        // Any reflective failure, such as a missing NotificationChannel class before API 26, is
        // caught and logged, and no channel is created.
        try {
            Class<?> notificationClass = Class.forName("android.app.NotificationManager");
            Field lowField = notificationClass.getDeclaredField("IMPORTANCE_LOW");
            lowField.setAccessible(true);
            // IMPORTANCE_LOW is a static field, so the argument to get is ignored.
            int importanceLow = (int) lowField.get(notificationClass);

            Class<?> channelClass = Class.forName("android.app.NotificationChannel");
            Constructor<?> channelConstructor = channelClass.getConstructor(String.class,
                    CharSequence.class, int.class);
            // The id "com.android.notes.record" must match the channel id passed to the builder in
            // getNotificationBuilder.
            Object channelE = channelConstructor.newInstance("com.android.notes.record", NotesBaseApplication.getInstance().getApplicationContext().getString(2131757231), importanceLow);

            Method descMethod = channelClass.getDeclaredMethod("setDescription", String.class);
            descMethod.setAccessible(true);
            descMethod.invoke(channelE, "Notes-Notification");

            Method lightMethod = channelClass.getDeclaredMethod("enableLights", boolean.class);
            lightMethod.setAccessible(true);
            lightMethod.invoke(channelE, true);

            Method lightSetMethod = channelClass.getDeclaredMethod("setLightColor", int.class);
            lightSetMethod.setAccessible(true);
            lightSetMethod.invoke(channelE, Color.RED);

            Method vibMethod = channelClass.getDeclaredMethod("enableVibration", boolean.class);
            vibMethod.setAccessible(true);
            vibMethod.invoke(channelE, true);

            Method vibSetMethod = channelClass.getDeclaredMethod("setVibrationPattern", long[].class);
            vibSetMethod.setAccessible(true);

            Method notiChnlMethod = notificationClass.getDeclaredMethod("createNotificationChannel", channelClass);
            notiChnlMethod.setAccessible(true);
            notiChnlMethod.invoke(notificationManager, channelE);

        } catch (Exception e) {
            LogUtils2.error("AIRecorderService", "creat" + "Channels" + ",exception:" + e);
        }

    }

    public static Notification.Builder getNotificationBuilder() {
        Notification.Builder builder;
        try {
            // The Builder(Context, String) constructor exists from API 26. If it cannot be found,
            // the single-argument constructor is used, which has no channel.
            Class<?> channelBuilderClass = Class.forName("android.app.Notification$Builder");
            Constructor<?> builderConstructor = channelBuilderClass.getConstructor(Context.class,
                    String.class);
            builder = (Notification.Builder) builderConstructor.newInstance(NotesBaseApplication.getInstance()
                    .getApplicationContext(), "com.android.notes.record");
        } catch (Exception e) {
            builder = new Notification.Builder(NotesBaseApplication.getInstance()
                    .getApplicationContext());
            LogUtils2.error("AIRecorderService", "get" + "Builder" + ",exception:" + e);
        }
        return builder;
    }


    private void startForegroundCompat(int notificationId, Notification notification) {
        // API 34 and later require the foreground service type, here microphone. Older releases
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LogUtils2.debug("AIRecorderService", "---localStartForeground--34-");
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            LogUtils2.debug("AIRecorderService", "---localStartForeground--26-");
            startForeground(notificationId, notification);
        }
    }

    public static void startRecording() {
        if (!AppSettingsUtils.isExportProject()) {
            return;
        }
        createNotificationChannel();
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", 2131231400);
        Notification.Builder builder = getNotificationBuilder();
        // The extras bundle carries a summary icon resource id under a platform-specific key.
        builder.setAutoCancel(true)
                .setOngoing(true)
                .setExtras(bundle);
        //设置StatusBarIcon
        builder.setSmallIcon(2131233087);
        notification = builder.build();//ForegroundService

        notification = notification;
        // Id 11001 is read by onCreate and by the stop path in onStartCommand.
        notificationId = 11001;
        LogUtils2.debug("AIRecorderService", "startRecording," + "RecorderService");
        Intent intent = new Intent(NotesBaseApplication.getInstance().getApplicationContext(), AIRecorderService.class);
        startForegroundServiceSafely(NotesBaseApplication.getInstance().getApplicationContext(), intent);
    }

    /**
     * Context.startForegroundService is looked up reflectively, and invoke dispatches to the real
     * context's implementation. Null arguments return silently, and a lookup failure is logged
     * without starting anything.
     */
    private static void startForegroundServiceSafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            Class<Context> cls = Context.class;
            Method method = cls.getDeclaredMethod("startForegroundService", Intent.class);
            method.invoke(context, intent);
        } catch (Exception e) {
            LogUtils2.error("AIRecorderService", "startService, e: " + e);
        }
    }

    public static void stopRecording() {
        if (!AppSettingsUtils.isExportProject()) {
            return;
        }
        Intent intent = new Intent(NotesBaseApplication.getInstance()
                .getApplicationContext(), AIRecorderService.class);
        intent.putExtra("action_type", 2);
        // The stop request also uses startForegroundService. That is why case 2 in onStartCommand
        // must call startForeground before stopping.
        startForegroundServiceSafely(NotesBaseApplication.getInstance()
                .getApplicationContext(), intent);
    }

    public void stopRecordingSelf() {
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.debug("AIRecorderService", "onBind");
        // Returning null means clients cannot bind. The service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.debug("AIRecorderService", "onCreate");
        startForegroundCompat(notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.debug("AIRecorderService", "onStartCommand");
        // The system can pass a null intent when it restarts a sticky service. That case falls
        // through to the default handling.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null && bundle.containsKey("action_type")) {
            LogUtils2.debug("AIRecorderService", "---onStartCommand---action:" + IntentExtras.getInt(bundle, "action_type", 0));
            // Only action 2 acts. It satisfies the startForegroundService contract by going
            // foreground, then stops the service. Other values are ignored.
            switch (IntentExtras.getInt(bundle, "action_type", 0)) {
                case 2:
                    startForegroundCompat(notificationId, notification);
                    this.stopRecordingSelf();
                    break;
                default:
                    break;
            }
            // START_STICKY is returned only when action_type is present. Otherwise the superclass
            // result applies.
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
