/*
 * A bound service that relays synergy actions between the shared NoteSynergyHelper and whichever
 * client has bound to it. In onCreate it registers its own callback with the helper. Each incoming
 * action goes to the bound view callback if one is set, otherwise to the helper's "not ready"
 * callback, otherwise to a built-in fallback that saves, deletes, re-pins, disconnects or resets.
 * SynergyBinder lets the client install the view callback and push notes, screen state and
 * selection through to the helper. A disconnect action stops the service, unbinding drops the view
 * callback, and onDestroy clears the helper callback.
 */
package com.android.notes.synergy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;

public class SynergyService extends Service {
    public static final String TAG = SynergyConstants.MARK;
    /**
     * Created once in onCreate and returned by every onBind, so all clients share one binder.
     */
    private SynergyBinder mBinder;
    /**
     * Written in pushNoteInfo and zeroed in onUnbind; within this class it is read only for
     * logging.
     */
    private long mCurrentNoteId;
    /**
     * A single fixed instance, so the same object is registered in onCreate; it simply routes each
     * action into handleActionCallback.
     */
    private final IActionCustomer<NoteInfo, Integer> mSynergyReceiveCallback = (bean, action) -> {
        handleActionCallback(bean, action);
    };
    private NoteSynergyHelper mSynergyHelper;
    /**
     * Set through the binder and cleared in onUnbind; when set, it takes priority over every other
     * handler.
     */
    private IActionCustomer<NoteInfo, Integer> mViewSynergyReceiveCallback;

    public SynergyService() {
    }

    private void foreground() {
        LogUtils2.log(TAG, "SynergyService <foreground> ");
        Application context = NotesBaseApplication.getInstance();
        // The channel id and the channel name are both this one string.
        final String channelId = context.getString(R.string.notes_channel_name);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing; later calls reuse it with its lights,
        // sound, vibration and badge already turned off.
        if (manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_notes).build();
        // On API 34 and newer, the data-sync foreground type is passed explicitly; older releases
        // use the two-argument call. Both use notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }
    }

    private void handleActionCallback(NoteInfo noteInfo, Integer action) {
        LogUtils2.log(TAG, "SynergyService <handleActionCallback> action is " + action);
        // Exactly one handler runs, chosen in priority order. For example, with no client bound
        // and no "not ready" callback, ON_NOTE_RECEIVE (6) falls through to
        // handleActionCallbackSelf.
        if (mViewSynergyReceiveCallback != null) {
            mViewSynergyReceiveCallback.onAction(noteInfo, action);
        } else if (mSynergyHelper.getCallbackBinderNoReady() != null) {
            LogUtils2.log(TAG, "<handleActionCallback> CallbackBinderNoReady");
            mSynergyHelper.getCallbackBinderNoReady().onAction(noteInfo, action);
        } else {
            handleActionCallbackSelf(noteInfo, action);
        }
        // Runs after whichever handler took the action, so a disconnect always stops the service,
        // even when a client handled it.
        if (action == SynergyConstants.Action.ON_DEVICE_DISCONNECT) {
            stopSelf();
        }
    }

    private void handleActionCallbackSelf(NoteInfo noteInfo, Integer action) {
        LogUtils2.log(TAG, "SynergyService <handleActionCallbackSelf>Action " + action);
        // action must be non-null, because it is unboxed here before the switch.
        int saveAction = action;
        switch (saveAction) {
            case SynergyConstants.Action.ON_NOTE_RECEIVE:
                // The save is posted through ThreadUtils rather than run inline. The null check
                // happens inside the posted task, and once doSaveRemote calls back, the notes
                // content URI is notified so its observers reload.
                ThreadUtils.post(() -> {
                    if (noteInfo != null) {
                        SynergyNoteUtils.doSaveRemote(noteInfo, (bean, action1) -> {
                            getContentResolver().notifyChange(VivoNotesContract.NOTES_CONTENT_URI, null);
                        });
                    }
                });
                break;
            case SynergyConstants.Action.ON_DELETE_NOTE:
                // noteInfo is passed on as given, without the null check the other cases make.
                SynergyNoteUtils.deleteNote(noteInfo);
                break;
            case SynergyConstants.Action.STICK_TOP_STATUS_CHANGED:
                if (noteInfo != null) {
                    SynergyNoteUtils.updateStickTop(noteInfo);
                }
                break;
            // With nobody bound to handle them, a new connection or a restore request is answered
            // by disconnecting the device.
            case SynergyConstants.Action.ON_DEVICE_CONNECTED:
            case SynergyConstants.Action.RESTORE_TRANSFER_NOTE:
                NoteSynergyHelper.getInstance().disconnectDevice();
                break;

            // Resets the helper's state; handleActionCallback then also stops the service for this
            // action.
            case SynergyConstants.Action.ON_DEVICE_DISCONNECT:
                NoteSynergyHelper.getInstance().resetState();
                break;
            case SynergyConstants.Action.ON_DEVICE_SCREEN_OFF:
            case SynergyConstants.Action.ON_DEVICE_SCREEN_ON:
            case SynergyConstants.Action.ON_NOTE_SAVING:
            case SynergyConstants.Action.ON_NOTE_SAVED:
            case SynergyConstants.Action.ON_RECEIVE_FILE:
            case SynergyConstants.Action.TARGET_NOTE_ELDER:
            case SynergyConstants.Action.ON_STATE_EDIT:
            case SynergyConstants.Action.ON_STATE_VIEW:
            case SynergyConstants.Action.ON_STATE_ADD:
            case SynergyConstants.Action.UPDATE_SELECTION:
            case SynergyConstants.Action.STOP_TRANSFER_NOTE:
            case SynergyConstants.Action.DISCONNECT_BY_ERROR:
            case SynergyConstants.Action.TRANSFER_ERROR_MORE:
            case SynergyConstants.Action.SYNERGY_HAND_OFF_SUCCESS:
            case SynergyConstants.Action.SYNERGY_HAND_OFF_VERSION_ERROR:
            case SynergyConstants.Action.SYNERGY_HAND_OFF_INIT_SUCCESS:
            case SynergyConstants.Action.SYNERGY_HAND_OFF_INIT_FAIL:
            case SynergyConstants.Action.SYNERGY_LIST_BEAN_CHANGED:
            // The listed actions, and any unknown code, are only logged.
            default:
                LogUtils2.log(TAG, "SynergyService <handleActionCallbackSelf> Ignore Action " + action);
                break;
        }
    }

    private void notifyScreenState(boolean screenOn) {
        LogUtils2.log(TAG, "SynergyService <notifyScreenState> screenOn is " + screenOn);
        mSynergyHelper.notifyScreenState(screenOn);
    }

    private void pushNoteInfo(NoteInfo noteInfo) {
        // A null note is ignored; otherwise its id is recorded before the note is forwarded to the
        // helper.
        if (noteInfo != null) {
            mCurrentNoteId = noteInfo.getNoteId();
            LogUtils2.log(TAG, "SynergyService <pushNoteInfo> mCurrentNoteId is " + mCurrentNoteId);
            mSynergyHelper.pushNoteInfo(noteInfo);
        }
    }

    private void updateSelection(int selectionStart, int selectionEnd) {
        LogUtils2.log(TAG, "SynergyService <updateSelection> selectionStart is " + selectionStart + " selectionEnd is " + selectionEnd);
        mSynergyHelper.updateSelection(selectionStart, selectionEnd);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.log(TAG, "SynergyService <onBind> ");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.log(TAG, "SynergyService <onCreate> ");
        // Registers the fixed callback with the process-wide helper before creating the binder, so
        // actions can arrive even before any client binds.
        mSynergyHelper = NoteSynergyHelper.getInstance();
        mSynergyHelper.addOnSynergyReceiveCallback(mSynergyReceiveCallback);
        mBinder = new SynergyBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.log(TAG, "SynergyService <onDestroy> ");
        // The helper outlives this service: it must stop handing the link's actions to it.
        mSynergyHelper.addOnSynergyReceiveCallback(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.log(TAG, "SynergyService <onStartCommand> ");
        foreground();
        // Enters the foreground and leaves it at once, removing the notification (true); the
        // service stays started until stopSelf is called.
        stopForeground(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.log(TAG, "SynergyService <onUnbind> ");
        // After unbinding, actions fall back to the "not ready" callback or the built-in handling;
        // the super call returns false, so onRebind is not requested.
        mViewSynergyReceiveCallback = null;
        mCurrentNoteId = 0;
        return super.onUnbind(intent);
    }

    /**
     * A plain Binder subclass whose methods call the outer service directly, so a client has to
     * cast the IBinder it receives in onServiceConnected.
     */
    public class SynergyBinder extends Binder {
        public SynergyBinder() {
        }

        /**
         * Replaces any earlier view callback; passing null brings back the fallback chain.
         */
        public void addOnSynergyReceiveCallback(IActionCustomer<NoteInfo, Integer> callback) {
            LogUtils2.log(TAG, "SynergyBinder <addOnSynergyReceiveCallback> ");
            mViewSynergyReceiveCallback = callback;
        }

        public void notifyScreenState(boolean screenOn) {
            SynergyService.this.notifyScreenState(screenOn);
        }

        public void pushNoteInfo(NoteInfo noteInfo) {
            LogUtils2.log(TAG, "SynergyBinder <pushNoteInfo> ");
            SynergyService.this.pushNoteInfo(noteInfo);
        }

        /**
         * Lets the bound client stop the service; the helper callback is cleared only later, in
         * onDestroy.
         */
        public void stopSelf() {
            SynergyService.this.stopSelf();
        }

        public void updateSelection(int selectionStart, int selectionEnd) {
            SynergyService.this.updateSelection(selectionStart, selectionEnd);
        }
    }
}
