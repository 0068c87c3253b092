package com.android.notes.easyshare.touchshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.android.notes.R;
import com.android.notes.easyshare.RecoveryInProgressActivity;
import com.android.notes.easyshare.utils.VCDAssistantUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import broadcast.BroadcastSender;

import factory.NoteInfoFactory;

/**
 * One run of notes received by touch or nearby share: copies the shared files in, builds the note
 * (text, then attachments), splits it where it is too long, saves it, and shows a notification
 * that opens the note. Runs on its own thread; a cancel stops it between steps.
 */
public class TouchShareProcessor {
    private static final String TAG = "TouchShare-TouchShareProcessor";
    private static final String CHANNEL_ID = "touch_share";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0x7500);
    private static int sRunning;

    /** True while a run is between its start and its end. */
    public static volatile boolean inProgress;

    private final int mFromType;
    private final int mNotificationId;
    private volatile boolean mCancel;

    public TouchShareProcessor(int fromType) {
        mFromType = fromType;
        mNotificationId = NEXT_ID.incrementAndGet();
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    public void process(final HashMap<String, List<Uri>> dir) {
        synchronized (TouchShareProcessor.class) {
            sRunning++;
            inProgress = true;
        }
        final Context context = ApplicationUtils.getApplication();
        showProgress(context);
        new Thread(() -> run(context, dir), TAG).start();
    }

    private void run(Context context, HashMap<String, List<Uri>> dir) {
        long startTime = System.currentTimeMillis();
        int result = 0;
        int number = 0;
        NoteInfo noteInfo = null;
        boolean noteSaved = false;
        try {
            HashMap<String, List<String>> paths = copyIn(context, dir);
            VCDAssistantUtils.reportTouchShareFileInfo(dir, paths, mFromType);
            noteInfo = NoteInfoFactory.createNoteInfo();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            result = new ContentProcessor(mFromType).process(sb, noteInfo, paths);
            if (!mCancel) {
                result |= new AttachmentProcessor(mFromType).process(context, sb, paths);
            }
            if (!mCancel) {
                LinkedHashMap<NoteInfo, SpannableStringBuilder> notes =
                        new ContentSplitProcessor().process(sb, noteInfo, "");
                number = notes.size();
                if (!notes.isEmpty()) {
                    noteInfo = notes.keySet().iterator().next();
                }
                int saved = new DBProcessor().process(notes);
                noteSaved = saved == 0;
                if (saved != 0) {
                    result = saved;
                }
            }
        } catch (Exception e) {
            LogUtils2.errorWithThrowable(TAG, "run error", e);
            VCDAssistantUtils.reportTouchShareError("", e, "TouchShareProcessor.run", "", mFromType);
            result = 4;
        } finally {
            synchronized (TouchShareProcessor.class) {
                inProgress = --sRunning > 0;
            }
            ProcessorManager.getInstance().remove(mNotificationId);
        }
        VCDAssistantUtils.afterTouchShare(startTime, result == 0, result, number, mFromType);
        if (mCancel) {
            cancelNotification(context);
            return;
        }
        Intent status = new Intent(RecoveryInProgressActivity.TOUCH_SHARE_ACTION_RECOVERY_STATUS);
        // A note that was not saved is not offered: the waiting screen still closes, without it.
        status.putExtra("note_Info", noteSaved ? noteInfo : null);
        BroadcastSender.getInstance(context).sendBroadcast(status);
        if (noteSaved) {
            showDone(context, noteInfo);
        } else {
            cancelNotification(context);
        }
    }

    /** Copies each shared URI into the app's cache; the lists keep the keys of the share. */
    private HashMap<String, List<String>> copyIn(Context context, HashMap<String, List<Uri>> dir) {
        HashMap<String, List<String>> paths = new HashMap<>();
        File folder = new File(context.getCacheDir(), "touchshare/" + mNotificationId);
        folder.mkdirs();
        int index = 0;
        for (Map.Entry<String, List<Uri>> entry : dir.entrySet()) {
            List<String> list = new ArrayList<>();
            for (Uri uri : entry.getValue()) {
                if (mCancel) {
                    break;
                }
                String name = uri.getLastPathSegment();
                File target = new File(folder, (index++) + "_" + (name == null ? "file" : new File(name).getName()));
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (in != null && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    list.add(target.getPath());
                } catch (Exception e) {
                    VCDAssistantUtils.reportTouchShareError("copy failed", e, "TouchShareProcessor.copyIn",
                            target.getName(), mFromType);
                }
            }
            paths.put(entry.getKey(), list);
        }
        return paths;
    }

    private NotificationManager manager(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private void showProgress(Context context) {
        Intent cancel = new Intent(TouchShareBroadcastReceiver.ACTION_CANCEL_SHARE)
                .setPackage(context.getPackageName())
                .putExtra(TouchShareBroadcastReceiver.EXTRA_NOTIFICATION_ID, mNotificationId);
        Intent open = new Intent(context, RecoveryInProgressActivity.class)
                .putExtra("action", "com.vivo.easyshare.ACTION_RECOVERING");
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.app_name))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, mNotificationId, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, context.getString(android.R.string.cancel),
                        PendingIntent.getBroadcast(context, mNotificationId, cancel,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager manager = manager(context);
        if (manager != null) {
            manager.notify(mNotificationId, notification);
        }
    }

    private void showDone(Context context, NoteInfo noteInfo) {
        Intent open = new Intent(context, RecoveryInProgressActivity.class)
                .putExtra("action", "com.vivo.easyshare.ACTION_SUCCESS")
                .putExtra("note_Info", noteInfo)
                .putExtra(TouchShareBroadcastReceiver.EXTRA_NOTIFICATION_ID, mNotificationId);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(noteInfo == null ? context.getString(R.string.app_name) : noteInfo.getTitle())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, mNotificationId, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager manager = manager(context);
        if (manager != null) {
            manager.notify(mNotificationId, notification);
        }
    }

    private void cancelNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(mNotificationId);
        }
    }
}
