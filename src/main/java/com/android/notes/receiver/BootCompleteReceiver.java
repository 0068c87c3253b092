/*
 * Handles boot broadcasts for the notes app and switches its own component on or off depending on
 * whether any to-do or note reminder is still pending. A locked boot runs two alarm-initialisation
 * tasks in the background. A full boot holds the broadcast open with goAsync, cancels a
 * notification, re-initialises boot tasks and releases the broadcast. It then checks for scheduled
 * alarms and reminders and kills the process when none of the listed activities is on top.
 * AlarmStateChecker is a singleton that watches the notes, to-do and alarm URIs, and each change
 * leads to a throttled database check that enables or disables this receiver.
 */
package com.android.notes.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.DbQueryUtils;
import com.android.notes.utils.DeviceVersionUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;

import alarm.AlarmTimeFormatter;
import appstate.AppStateUtils;
import whitelist.AlarmWhiteListUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String ACTION_LOCKED_BOOT_COMPLETED = "android.intent.action.LOCKED_BOOT_COMPLETED";
    private static final String TAG = "BootCompleteReceiver";
    private Context appContext;
    /**
     * Set by goAsync in cancelFbeNotificationAsync and cleared once finished, so the broadcast
     * stays open only for the first background step.
     */
    private BroadcastReceiver.PendingResult pendingResult = null;

    public static final class AlarmStateChecker {
        private static final String TAG = "BootCompleteReceiver";
        /**
         * Minimum spacing in milliseconds between two database checks.
         */
        private static final long THROTTLE_INTERVAL = 500;
        private ContentObserver alarmObserver;
        private Runnable checkRunnable;
        private Context context;
        private Handler handler;
        /**
         * Uptime of the last check that started. It starts at 0, so the first call normally runs
         * at once.
         */
        private long lastCheckTime;
        /**
         * Created eagerly when the nested class is first loaded, which also registers the content
         * observers.
         */
        private static final AlarmStateChecker sInstance = new AlarmStateChecker();

        private AlarmStateChecker() {
            this.handler = new Handler(Looper.getMainLooper());
            // The delayed retry re-enters scheduleCheck, so it passes through the throttle test
            // again before querying.
            this.checkRunnable = this::scheduleCheck;
            this.alarmObserver = new ContentObserver(this.handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    LogUtils2.info("BootCompleteReceiver", "onChange: uri = " + uri);
                    // Every notification funnels into scheduleCheck, so a burst of database
                    // changes collapses into at most one check per interval plus one delayed
                    // retry.
                    AlarmStateChecker.this.scheduleCheck();
                }
            };
            this.context = NotesBaseApplication.getInstance();
            // notifyForDescendants is true, so changes to any row URI under these bases also
            // trigger a check.
            this.context.getContentResolver().registerContentObserver(VivoNotesContract.NOTES_URI, true, this.alarmObserver);
            this.context.getContentResolver().registerContentObserver(VivoNotesContract.TODO_URI, true, this.alarmObserver);
            this.context.getContentResolver().registerContentObserver(VivoNotesContract.ALARM_URI, true, this.alarmObserver);
        }

        private void disableReceiver() {
            ComponentName componentName = new ComponentName(NotesBaseApplication.getInstance(), BootCompleteReceiver.class);
            PackageManager packageManager = NotesBaseApplication.getInstance().getPackageManager();
            int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
            LogUtils2.info("BootCompleteReceiver", "disabled: current state = " + componentEnabledSetting);
            // PackageManager state 2 is COMPONENT_ENABLED_STATE_DISABLED and flag 1 is
            // DONT_KILL_APP. The write happens only when the state differs, so the default state 0
            // is also replaced.
            if (componentEnabledSetting != 2) {
                LogUtils2.info("BootCompleteReceiver", "disabled: ");
                packageManager.setComponentEnabledSetting(componentName, 2, 1);
            }
        }

        private void enableReceiver() {
            ComponentName componentName = new ComponentName(NotesBaseApplication.getInstance(), BootCompleteReceiver.class);
            PackageManager packageManager = NotesBaseApplication.getInstance().getPackageManager();
            int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
            LogUtils2.info("BootCompleteReceiver", "enabled: current state  = " + componentEnabledSetting);
            // State 1 is COMPONENT_ENABLED_STATE_ENABLED. The default state 0 also counts as
            // different here, so the first enable writes an explicit state.
            if (componentEnabledSetting != 1) {
                LogUtils2.info("BootCompleteReceiver", "enabled: ");
                packageManager.setComponentEnabledSetting(componentName, 1, 1);
            }
        }

        public static AlarmStateChecker getInstance() {
            return sInstance;
        }

        public void scheduleCheck() {
            long uptimeMillis = SystemClock.uptimeMillis();
            // 间隔不足 500ms 时延后到间隔满再检查
            if (uptimeMillis - this.lastCheckTime < THROTTLE_INTERVAL) {
                // For example, with the last check at 10,000 ms and a call at 10,200 ms, any
                // pending retry is removed and a new one is posted 300 ms later. At 10,500 ms the
                // interval has passed and the check runs.
                LogUtils2.debug(TAG, "startCheckHasAlarm() throttle mLastCheckTime = [ " + this.lastCheckTime + " ] currentTime = [ " + uptimeMillis + " ] ");
                this.handler.removeCallbacks(this.checkRunnable);
                this.handler.postDelayed(this.checkRunnable, THROTTLE_INTERVAL - (uptimeMillis - this.lastCheckTime));
                return;
            }
            // The timestamp is updated before the async work starts, so spacing is measured
            // between check starts, not completions.
            this.lastCheckTime = uptimeMillis;
            LogUtils2.info("BootCompleteReceiver", "startCheckHasAlarm: ");
            // The queries run off the main thread, because the observers deliver on the
            // main-looper handler.
            ThreadUtils.runAsync(() -> checkHasAlarm());
        }

        private void checkHasAlarm() {
            // Selection arguments for the to-do query: the current wall-clock time and 0. Pending
            // to-dos are checked first, and finding any skips the note query.
            String[] strArr = {String.valueOf(System.currentTimeMillis()), String.valueOf(0)};
            if (DbQueryUtils.queryCount(this.context, VivoNotesContract.ToDo.CONTENT_URI, ToDoConstants.alarmNoticeWhereClause + NoteTaskUtils.getTodoSelection(), strArr) > 0) {
                LogUtils2.info("BootCompleteReceiver", "startCheckHasAlarm: stop query, todo has alarm");
                enableReceiver();
                return;
            }
            // Runs only when no to-do alarm matched. The receiver stays enabled if either table
            // has a pending alarm and is disabled only when both are empty.
            if (DbQueryUtils.queryCount(this.context, VivoNotesContract.Note.CONTENT_URI, NoteTaskUtils.NOTE_ALARM_WHERE, new String[]{String.valueOf(System.currentTimeMillis())}) > 0) {
                LogUtils2.info("BootCompleteReceiver", "startCheckHasAlarm: notes has alarm");
                enableReceiver();
            } else {
                LogUtils2.info("BootCompleteReceiver", "startCheckHasAlarm: no alarm");
                disableReceiver();
            }
        }
    }

    private void cancelFbeNotificationAsync(final Intent intent) {
        LogUtils2.debug(TAG, "cancel FBE notification");
        // goAsync keeps the broadcast alive after onReceive returns, until
        // cancelNotificationAndCheck calls finish on the pending result.
        this.pendingResult = goAsync();
        ThreadUtils.runAsync(() -> cancelNotificationAndCheck());
    }

    private void handleLockedBootComplete() {
        // The locked-boot path does not call goAsync, so these tasks run without holding the
        // broadcast open.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // Both tasks run in order on the same background task: the locked-boot
                // initialisation first, then the full boot initialisation.
                BootCompleteReceiver.this.runLockedBootTaskOne();
                BootCompleteReceiver.this.runLockedBootTaskTwo();
            }
        });
    }

    private void killSelfIfNotActive() {
        // The process is killed only when none of these four activity names is on top.
        boolean isActivityTop = StaticUtils.isActivityTop(NotesBaseApplication.getInstance(), new String[]{"Notes", "EditNote", "EditWidget", "AlarmAlertFullScreen"});
        LogUtils2.debug(TAG, "<killSelf> isActivityTop = " + isActivityTop);
        if (!isActivityTop) {
            int myPid = Process.myPid();
            LogUtils2.debug(TAG, "kill self after BOOT_COMPLETED, pid=" + myPid);
            Process.killProcess(myPid);
        }
    }

    private boolean checkAlarmPermission() {
        // Checks whitelist type 1, the same type passed to checkAsync in
        // cancelNotificationAndCheck.
        return AlarmWhiteListUtils.isInWhiteList(this.appContext.getApplicationContext(), 1);
    }

    private void checkAlarmWhiteList() {
        // Alarm checks run on API 33 and up, or when DeviceVersionUtils reports support. The
        // receiver is disabled only if neither an alarm nor a reminder is scheduled, and
        // killSelfIfNotActive runs in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || DeviceVersionUtils.isVersionSupported()) {
            LogUtils2.debug(TAG, "cancel FBE notification isInAlarmWhiteList");
            ContentResolver contentResolver = this.appContext.getContentResolver();
            boolean hasScheduledAlarm = ReceiverUtils.hasScheduledAlarm(contentResolver);
            boolean hasScheduledReminder = ReceiverUtils.hasScheduledReminder(contentResolver, this.appContext);
            // 没有待响应的提醒时禁用开机广播接收器
            if (!hasScheduledAlarm && !hasScheduledReminder) {
                AlarmStateChecker.getInstance().disableReceiver();
            }
        }
        killSelfIfNotActive();
    }

    private void cancelNotificationAndCheck() {
        try {
            // The whitelist check is skipped when AppStateUtils says so. Otherwise it runs
            // asynchronously with checkAlarmPermission as its callback.
            if (!AppStateUtils.shouldSkipWhiteListCheck()) {
                AlarmWhiteListUtils.checkAsync(1, () -> checkAlarmPermission());
            }
            ((NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000001);
            AlarmTimeFormatter.initBootTask();
        } finally {
            // The pending result is finished even if a step above throws, so the broadcast is
            // never left open. An exception still propagates after this block, and then the final
            // check below is not scheduled.
            try {
                if (this.pendingResult != null) {
                    this.pendingResult.finish();
                    this.pendingResult = null;
                }
            } catch (Exception e) {
                LogUtils2.debug(TAG, "---finishAsyncResult FAILED!!---" + e);
            }
        }
        // Scheduled only after the broadcast has been finished, so the alarm queries and a
        // possible process kill happen outside the broadcast window.
        ThreadUtils.runAsync(() -> checkAlarmWhiteList());
    }

    private void runLockedBootTaskOne() {
        AlarmTimeFormatter.initLockedBootTask();
    }

    private void runLockedBootTaskTwo() {
        AlarmTimeFormatter.initBootTask();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept because it is used later on background threads after
        // onReceive returns.
        this.appContext = context.getApplicationContext();
        String action = intent.getAction();
        LogUtils2.debug(TAG, "action = " + action);
        // Intents that name an explicit package are ignored, and only package-less boot broadcasts
        // proceed.
        if (intent.getPackage() != null) {
            LogUtils2.debug(TAG, "handleBootComplete, getPackage isn't null, return.");
            return;
        }
        // Actions other than these two boot actions are ignored.
        if (ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            handleLockedBootComplete();
        } else if (ACTION_BOOT_COMPLETED.equals(action)) {
            cancelFbeNotificationAsync(intent);
        }
    }
}
