/*
 * Drives a single download-status notification from progress values and event codes.
 * sendNotifyMessage filters each code and posts it to a handler on the main looper. NotifyHandler
 * then applies it on the main thread, switching the enabled flag and calling the matching handle
 * method. Those methods ask the NotifyDealer (a DefaultNotifyDealer unless one is set) for
 * Notification objects, and post or cancel them under id 10000000. Along the way they track
 * whether the notification is showing and a coarse NOTIFICATIONSTATE. After the first progress
 * post, redraws go through updateNotification, which does nothing until code 1000 sets enabled. On
 * isVivoRom3Plus the handler also re-posts the latest progress every 60 seconds while the
 * notification shows.
 */
package com.vivo.upgradelibrary.notify;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.utils.VivoRomUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.upmode.notifymode.NotifyDealer;

import java.lang.reflect.InvocationTargetException;

public final class NotifyManager implements INotification
{
    /**
     * Coarse stage for callers: DOWNLOADING, CHECKING, INSTALL, a failure state, or NONE once the
     * notification is hidden.
     */
    private INotification.NOTIFICATIONSTATE state = INotification.NOTIFICATIONSTATE.NONE;
    private long remainingTime;
    private NotifyDealer dealer;
    /**
     * Last progress actually posted; the throttle in sendNotifyMessage compares against it, and
     * cancel, over, disable and failure reset it to 0.
     */
    private int notifiedProgress = 0;
    private boolean notificationShowing = false;
    /**
     * Written only on the handler thread and in cancelNotification; while false,
     * updateNotification posts nothing.
     */
    private boolean enabled = false;
    /**
     * Bound to the main looper, so events sent from any thread are handled one at a time on the
     * main thread.
     */
    private final Handler handler;
    private NotificationManager notificationManager = null;
    /**
     * Latest progress passed to sendNotifyMessage, even when its update was skipped; enabling and
     * the 60 second repost both show this value.
     */
    private int currentProgress = 0;
    /**
     * elapsedRealtime of the last progress post, read by the isVivoRom3Plus throttle exception.
     */
    private long lastUpdateTime;

    public NotifyManager(Context context)
    {
        // A null context is only logged; the dealer is still created with it.
        if (context == null) {
            Logger.info("NotifyManager", "context is null");
        }
        this.handler = new NotifyHandler(Looper.getMainLooper());
        this.dealer = new DefaultNotifyDealer(context);
    }

    @Override
    public final void cancelNotification(Context context)
    {
        if (context == null) {
            return;
        }
        // Drops queued progress messages, including a pending 60 second repost, so none can post
        // the notification again after the cancel.
        this.handler.removeMessages(0);
        this.enabled = false;
        NotificationManager manager = (NotificationManager)context.getSystemService("notification");
        if (manager != null) {
            // Cancels through the caller's context rather than the cached manager, so it works
            // even if no progress has been shown yet.
            manager.cancel(10000000);
        }
        setNotificationState(false);
    }

    @Override
    public final void setNotifyDealer(NotifyDealer notifyDealer)
    {
        // A null dealer is ignored and the current one is kept; a manager already cached from the
        // old dealer stays in use.
        if (notifyDealer != null) {
            this.dealer = notifyDealer;
        }
    }

    @Override
    public final boolean areNotificationsEnabled(Context context)
    {
        if (context == null) {
            return false;
        }
        // Fetched lazily from the dealer, which also sets up the channel; if the dealer returns
        // null, the answer is false.
        if (this.notificationManager == null)
        {
            this.notificationManager = this.dealer.getNotificationManager();
            if (this.notificationManager == null) {
                return false;
            }
        }
        int sdkInt = Build.VERSION.SDK_INT;
        boolean notificationsEnabled = true;
        // API 24 and later use the public check; API 19 to 23 query AppOps; below 19 the result is
        // assumed true.
        if (sdkInt >= 24)
        {
            notificationsEnabled = this.notificationManager.areNotificationsEnabled();
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService("appops");
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            try
            {
                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Integer opPostNotification = (Integer)appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                Object mode = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                        .invoke(appOpsManager, Integer.valueOf(opPostNotification.intValue()), Integer.valueOf(uid), packageName);
                // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as disabled, and a
                // reflection failure leaves the result true.
                if (((Integer)mode).intValue() != 0) {
                    notificationsEnabled = false;
                }
            }
            catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ignored)
            {
            }
        }
        Logger.debug("NotifyManager", "areNotificationsEnabled is " + notificationsEnabled);
        return notificationsEnabled;
    }

    @Override
    public final boolean isNotificationShowing()
    {
        return this.notificationShowing;
    }

    @Override
    public final void sendNotifyMessage(int what)
    {
        if (this.handler == null) {
            return;
        }
        // Event codes are queued in arrival order, except 2000, which goes to the front so it is
        // handled before queued progress messages. Progress values are not in this switch; the
        // range check below handles them.
        switch (what)
        {
        case -1000:
        case -2:
        case -1:
        case 1000:
        case 1500:
        case 2100:
        case 2200:
        case 3000:
            this.handler.obtainMessage(what).sendToTarget();
            break;
        case 2000:
            Message message = this.handler.obtainMessage(2000);
            this.handler.sendMessageAtFrontOfQueue(message);
            break;
        default:
            break;
        }
        // Progress travels as message what 0 with the value in arg1; values outside 0 to 100 are
        // dropped.
        if ((what >= 0) && (what <= 100))
        {
            this.currentProgress = what;
            // skip the update while the progress step is small, unless a vivo ROM 3 notification is older than a minute
            boolean skip = this.notificationShowing
                    && what < this.notifiedProgress + this.dealer.getNotifyProgressGap()
                    && (!VivoRomUtils.isVivoRom3Plus || SystemClock.elapsedRealtime() - this.lastUpdateTime < 60000L);
            if (!skip) {
                this.handler.obtainMessage(0, what, 0).sendToTarget();
            }
        }
    }

    @Override
    public final INotification.NOTIFICATIONSTATE getNotificationState()
    {
        return this.state;
    }

    @Override
    public final void setRemainingTime(long remainingTime)
    {
        this.remainingTime = remainingTime;
    }

    private void updateNotification(int progress)
    {
        Logger.info("NotifyManager", "updateNotification " + progress);
        // Disabled means no redraw; every event except 1000 and progress clears enabled, so
        // progress that arrives after such an event leaves the notification as it is.
        if (!this.enabled) {
            return;
        }
        NotificationManager manager = this.notificationManager;
        Notification notification = this.dealer.createUpdateNotification(progress, this.remainingTime);
        showNotification(manager, notification);
        // Records what was shown and when, for the throttle in sendNotifyMessage.
        this.notifiedProgress = progress;
        this.lastUpdateTime = SystemClock.elapsedRealtime();
        setDetailState(INotification.NOTIFICATIONSTATE.DOWNLOADING);
        Logger.info("NotifyManager", "updateNotification:  notify, progress = " + progress);
    }

    private void showNotification(NotificationManager manager, Notification notification)
    {
        // A null manager or notification leaves the showing flag unchanged.
        if ((manager == null) || (notification == null)) {
            return;
        }
        setNotificationState(true);
        manager.notify(10000000, notification);
    }

    private void setNotificationState(boolean showing)
    {
        Logger.info("NotifyManager", "setNotificationState: " + showing);
        this.notificationShowing = showing;
        // Hiding resets state to NONE; showing leaves state to the caller.
        if (!this.notificationShowing) {
            setDetailState(INotification.NOTIFICATIONSTATE.NONE);
        }
    }

    private void setDetailState(INotification.NOTIFICATIONSTATE detailState)
    {
        Logger.info("NotifyManager", "setNotificationDetailState: " + detailState);
        // A null state is ignored, so the previous stage is kept.
        if (detailState != null) {
            this.state = detailState;
        }
    }

    private void removeNotification()
    {
        NotificationManager manager = this.notificationManager;
        if (manager == null) {
            return;
        }
        // Uses only the cached manager; if none was fetched yet, nothing is cancelled and the
        // showing flag stays as it was.
        manager.cancel(10000000);
        setNotificationState(false);
    }

    private void showFailedNotification(int failedType)
    {
        // Reset before the manager check, so the next progress post is not throttled even when
        // nothing is shown.
        this.notifiedProgress = 0;
        if (this.notificationManager == null) {
            return;
        }
        // While the upgrade dialog is active, no failure notification is posted and any current
        // one is removed.
        if (VivoUpgradeActivityDialog.isActive())
        {
            removeNotification();
            return;
        }
        NotificationManager manager = this.notificationManager;
        Notification notification = this.dealer.createFailedNotification(failedType);
        showNotification(manager, notification);
        Logger.info("NotifyManager", "failed tip: " + failedType);
    }

    private void handleEnableNotification()
    {
        Logger.info("NotifyManager", "handleEnableNotification");
        // If no manager has been fetched yet, nothing is posted, but the state still becomes
        // DOWNLOADING.
        updateNotification(this.currentProgress);
        setDetailState(INotification.NOTIFICATIONSTATE.DOWNLOADING);
    }

    private void handleUpdateNotification(int progress)
    {
        Logger.info("NotifyManager", "handleUpdateNotification " + progress);
        if ((progress < 0) || (progress > 100)) {
            return;
        }
        // The first progress message fetches the manager and posts the initial notification, then
        // falls through to updateNotification, which redraws only if enabled.
        if (this.notificationManager == null)
        {
            long time = this.remainingTime;
            this.notificationManager = this.dealer.getNotificationManager();
            NotificationManager manager = this.notificationManager;
            if (manager == null) {
                Logger.error("NotifyManager", "mNotificationManager is null please return a NotificationManager!!!");
            } else {
                showNotification(manager, this.dealer.createNotification(progress, time));
                this.notifiedProgress = progress;
            }
            if (this.notificationManager == null) {
                Logger.error("NotifyManager", "mNotificationManager is null please return a NotificationManager!!!");
                return;
            }
        }
        updateNotification(progress);
    }

    private void handleDownloadCanceled()
    {
        Logger.info("NotifyManager", "handleDownloadCanceled");
        removeNotification();
        this.notifiedProgress = 0;
    }

    private void handleDownloadOver()
    {
        // The notification stays in place and only the state moves to CHECKING; the handler has
        // already cleared enabled.
        setDetailState(INotification.NOTIFICATIONSTATE.CHECKING);
        this.notifiedProgress = 0;
    }

    private void handleNotifyDisabled()
    {
        this.notifiedProgress = 0;
        removeNotification();
    }

    private void handleNetFailed()
    {
        setDetailState(INotification.NOTIFICATIONSTATE.DOWNLOAD_FAILED);
        // Failure types 1, 2 and 3 select the net, disk and check texts in DefaultNotifyDealer.
        showFailedNotification(1);
    }

    private void handleDiskFailed()
    {
        setDetailState(INotification.NOTIFICATIONSTATE.DOWNLOAD_FAILED);
        showFailedNotification(2);
    }

    private void handleCheckFailed()
    {
        setDetailState(INotification.NOTIFICATIONSTATE.CHECK_FAILED);
        showFailedNotification(3);
    }

    private void handleCheckSuccess()
    {
        // Only the state changes; the notification itself is left as it is.
        setDetailState(INotification.NOTIFICATIONSTATE.INSTALL);
    }

    final class NotifyHandler extends Handler
    {
        public NotifyHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message)
        {
            // Every event except 1000 and progress clears enabled before its handler runs, so
            // later progress posts nothing until 1000 arrives again.
            switch (message.what)
            {
            case -1000:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleNotifyDisabled();
                break;
            case 1000:
                Logger.info("NotifyManager", "NOTIFY_ENABLED ");
                NotifyManager.this.enabled = true;
                NotifyManager.this.handleEnableNotification();
                break;
            case 1500:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleDownloadCanceled();
                break;
            case 2000:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleDownloadOver();
                break;
            case 2100:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleCheckFailed();
                break;
            case 2200:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleCheckSuccess();
                break;
            case 3000:
                NotifyManager.this.enabled = false;
                NotifyManager.this.removeNotification();
                break;
            case -2:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleDiskFailed();
                break;
            case -1:
                NotifyManager.this.enabled = false;
                NotifyManager.this.handleNetFailed();
                break;
            case 0:
                NotifyManager.this.handleUpdateNotification(message.arg1);
                // removeMessages drops any other pending progress, so only one delayed repost
                // exists at a time. It repeats every 60 seconds with currentProgress until the
                // notification stops showing or cancelNotification clears the queue.
                if (VivoRomUtils.isVivoRom3Plus && NotifyManager.this.isNotificationShowing())
                {
                    Logger.info("NotifyManager", "send delay update notification message.");
                    removeMessages(0);
                    sendMessageDelayed(obtainMessage(0, NotifyManager.this.currentProgress, 0), 60000L);
                }
                break;
            default:
                break;
            }
            // Only event codes are logged by name; any code without a name logs as null.
            if (message.what != 0)
            {
                String name;
                switch (message.what)
                {
                case -1000:
                    name = "NOTIFY_DISABLED";
                    break;
                case 1000:
                    name = "NOTIFY_ENABLED";
                    break;
                case 1500:
                    name = "NOTIFY_CANCELED";
                    break;
                case 2000:
                    name = "NOTIFY_OVER";
                    break;
                case 2100:
                    name = "NOTIFY_CHECK_FAILED";
                    break;
                case 2200:
                    name = "NOTIFY_CHECK_SUCCESS";
                    break;
                case 3000:
                    name = "NOTIFY_INSTALL";
                    break;
                case -2:
                    name = "NOTIFY_DISK_FAILED";
                    break;
                case -1:
                    name = "NOTIFY_NET_FAILED";
                    break;
                default:
                    name = null;
                    break;
                }
                Logger.info("NotifyManager", " handleMessage: " + name + " Notification Enabled: " + NotifyManager.this.enabled);
            }
        }
    }
}
