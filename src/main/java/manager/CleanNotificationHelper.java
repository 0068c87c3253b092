/*
 * One instance, bound to the application context, posts the clean's notifications on one
 * low-importance channel. updateProgress keeps the last posted percent so it can skip repeats.
 * showResult removes the progress notification, resets that percent and posts the result, so a
 * later run reposts from zero.
 */
package manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.android.notes.R;
import com.android.notes.accountclean.receiver.AccountBroadcastReceiver;

/**
 * The notifications of the data clean: the ongoing progress (id 10000, the service's foreground
 * notification) and the result (id 10001), which offers a retry when the clean failed.
 */
public class CleanNotificationHelper {
    private static final int PROGRESS_ID = 10000;
    private static final int RESULT_ID = 10001;

    /**
     * The field is volatile and getInstance uses a double-checked lock, so other threads see a
     * fully built instance. Only the first caller's context is kept, as its application context.
     */
    private static volatile CleanNotificationHelper sInstance;
    private final Context context;
    private final NotificationManager manager;
    private int progress;

    public static CleanNotificationHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CleanNotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new CleanNotificationHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private CleanNotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String ensureChannel() {
        // The same string serves as the channel's id and its visible name. This runs before every
        // build, and creating a channel whose id already exists does not add a second one.
        String channelId = context.getString(R.string.system_task_channel_name);
        manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        return channelId;
    }

    public Notification buildNotification(String title, int progress) {
        // The percent is shown out of 100, both as the bar and as text; for example, 35 shows
        // "35%". The notification is ongoing and alerts only once, so the user cannot swipe it
        // away and updates make no new sound.
        return new NotificationCompat.Builder(context, ensureChannel())
                .setSmallIcon(R.drawable.ac_notify_notification_e)
                .setContentTitle(title)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /** Shows the percent on the progress notification; a value that did not change is not posted again. */
    public void updateProgress(int percent) {
        // For example, 40 after 40 is skipped, but 0 after 0 is posted again, so a start at zero
        // always shows.
        if (percent == progress && percent != 0) {
            return;
        }
        progress = percent;
        manager.notify(PROGRESS_ID, buildNotification(context.getString(R.string.data_clean), percent));
    }

    public void cancelNotification(int id) {
        manager.cancel(id);
    }

    /** Ends the progress notification and posts the result; a failure carries the retry action. */
    public void showResult(boolean success) {
        manager.cancel(PROGRESS_ID);
        progress = 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ensureChannel())
                .setSmallIcon(R.drawable.ac_notify_notification_e)
                .setContentTitle(context.getString(R.string.data_clean))
                .setAutoCancel(true);
        if (!success) {
            Intent retry = new Intent("com.android.notes.RETRY_DATA_CLEAN");
            retry.setClass(context, AccountBroadcastReceiver.class);
            // This is an explicit broadcast to AccountBroadcastReceiver. FLAG_UPDATE_CURRENT makes
            // repeated failures reuse one pending intent with request code 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, retry,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, context.getString(R.string.try_again), pendingIntent);
        }
        // The result goes under its own id, so it stays after the progress notification is gone,
        // and auto-cancel dismisses it when tapped.
        manager.notify(RESULT_ID, builder.build());
    }
}
