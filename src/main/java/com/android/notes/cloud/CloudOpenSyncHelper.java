/*
 * Connects the notes app to a separate cloud service over AIDL so it can turn the notes sync
 * switch on or off, start a manual sync and report progress back to the UI. startSync chooses a
 * route from the service's manifest meta-data and a global setting. It may check the network type
 * and scan for encrypted notes first, then calls openCloudServiceByInterface, which either calls
 * the bound interface or binds and lets onServiceConnected resume the request from syncState. The
 * class is its own ISyncCallback, so service callbacks arrive on binder threads and are forwarded
 * as numbered messages to a main-looper Handler that calls OpenSyncListener. syncState, syncing
 * and cloudInterface are shared by every route, and the three disconnect methods reset the first
 * two, unbind and post a reset message.
 */
package com.android.notes.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.setting.CloudSyncSettingActivity;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;

/**
 * An instance is passed to the service in startSyncByManual, so the service calls this object's
 * onStart, onProgress, onSuccess and onFail while a manual sync runs.
 */
public class CloudOpenSyncHelper extends ISyncCallback.Stub {
    private static final String TAG = "CloudOpenSyncHelper";

    private Activity activity;
    private OpenSyncListener listener;

    /**
     * Non-null only between onServiceConnected and an unbind. A null value makes
     * openCloudServiceByInterface, closeCloudSyncSwitch and the network-type methods bind first
     * and finish their work later in onServiceConnected.
     */
    private IBBKCloudOpenSyncInterface cloudInterface;
    /**
     * Each dialog is built on first use, kept and reused on later calls; release2 dismisses any
     * that are showing.
     */
    private AlertDialog dataNetworkDialog;
    private AlertDialog upgradeDialog;
    private AlertDialog closeDialog;
    private AlertDialog loginDialog;
    private AlertDialog releaseDialog;
    private AlertDialog encryptDialog;
    /**
     * Built once in the constructor and used as the encrypted-notes dialog message.
     */
    private SpannableString encryptTips;
    /**
     * When true, the encrypted-notes scan is skipped. It is read from preferences at construction
     * and set by enableEncryptSync.
     */
    private boolean allowSyncEncrypt = false;
    /**
     * True from startSync until a disconnect method or release2 runs. onServiceDisconnected posts
     * message 5 only while this is set.
     */
    private boolean syncing = false;
    private int retryCount = 0;

    private boolean autoStartFlag = false;
    private boolean pendingFlag = false;
    private int syncState = 0; //同步类型 0，未同步； 1,打开同步；2,立即同步；3，关闭同步；
    private boolean networkPermitted = false;
    private static final String CLOUD_SYNC_PREFERENCES = "sync_preferences";
    public static final String ALLOW_SYNC_ENCYPTED_CONTENT = "allow_sync_encrypt_content";
    private boolean manualSync = false; // 云笔记开关状态下的立即同步
    private int entryType = 0; // 0：首页，1：云笔记设置
    /**
     * Bound to the main looper, so listener calls and dialogs run on the UI thread whichever
     * thread posted. Codes are 1 fail, 2 success, 3 progress, 4 start, 5 service lost, 6 switch
     * opened and 7 reset. Codes 1 and 2 end the session through disconnectService, which posts 7,
     * so onSyncFailed or onSyncSucceeded is always followed by onSyncReset.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1://handle fail message
                    int errorCode = msg.arg1;
                    if (listener != null) {
                        listener.onSyncFailed(msg.arg1, (String) msg.obj);
                    }
                    // Only error 10041 gets a dialog, and it is shown before the unbind. Every
                    // other code reaches the listener alone.
                    switch (errorCode) {
                        case 10041:
                            showInsufficientSpaceDialog();
                            break;
                        default:
                            break;
                    }

                    disconnectService();
                    break;
                case 2://handle success message
                    if (listener != null) {
                        listener.onSyncSucceeded();
                    }
                    disconnectService();
                    break;
                case 3://handle progress message
                    if (listener != null) {
                        listener.onSyncProgress(msg.arg1);
                    }
                    break;
                case 4://handle start message
                    if (listener != null) {
                        listener.onSyncStarted();
                    }
                    break;
                case 5://serviceDisconnected
                    if (listener != null) {
                        listener.onServiceDisconnected2();
                    }
                    break;
                case 6://云笔记开关已打开
                    if (listener != null) {
                        listener.onSwitchOpened();
                    }
                    break;
                case 7://重置同步开始、同步中的UI状态
                    if (listener != null) {
                        listener.onSyncReset();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //得到cloud服务的binder接口，回调
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Resumes whatever request caused the bind, reading it from syncState. Values 1 to 3 skip
        // the two network-type blocks and go straight to the switch or sync call.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            NoteLog.d(TAG, "onServiceConnected mState:" + syncState);
            cloudInterface = IBBKCloudOpenSyncInterface.Stub.asInterface(service);

            // When no request is pending, for example after modifySyncNetworkType or
            // getSyncNetworkType had to bind, the connection is used to push the locally saved
            // network type to the service.
            if (cloudInterface != null && syncState == 0) {
                try {
                    //设置网络类型：获取选择好的网络类型，设置到aidl
                    int type = NotesUtils.getSyncNetworkType(activity);
                    cloudInterface.openNetWorkSync(type);
                    syncState = 0;
                } catch (RemoteException e) {
                    NoteLog.e(TAG, "---openNetWorkSync Exception !---", e);
                    // On a remote failure the service is unbound and the interface cleared, so the
                    // blocks below, which test cloudInterface, do nothing.
                    if (activity != null && cloudInterface != null) {
                        try {
                            activity.unbindService(serviceConnection);
                            NoteLog.d(TAG, "unbindService");
                        } catch (Exception e2) {
                            NoteLog.i(TAG, e2.toString());
                        }
                        cloudInterface = null;
                    }
                }
            }

            // Reads the type back from the service and stores it locally, so the local copy
            // matches what the service holds.
            if (cloudInterface != null && syncState == 0) {
                try {
                    int networkType = cloudInterface.getNetWorkSyncType();
                    NotesUtils.saveSyncNetworkType(activity, networkType);
                    syncState = 0;
                    NoteLog.d(TAG, "getNetWorkSyncType = " + networkType);
                } catch (RemoteException e) {
                    NoteLog.e(TAG, "---getNetWorkSyncType  Exception !---", e);
                    if (activity != null && cloudInterface != null) {
                        try {
                            activity.unbindService(serviceConnection);
                            NoteLog.d(TAG, "unbindService");
                        } catch (Exception e2) {
                            NoteLog.i(TAG, e2.toString());
                        }
                        cloudInterface = null;
                    }
                }
            }

            if (cloudInterface != null) {
                //连接服务成功
                try {
                    if (syncState == 3) {
                        //关云笔记开关
                        cloudInterface.openSingleSync(8, false, false); //sourceId
                    } else if (syncState == 1) {
                        //打开同步
                        boolean notesIsOpen = cloudInterface.openSingleSync(8, true, !isSupportManualSync()); //sourceId
                        if (!notesIsOpen) {
                            jumpToCloudAccountSettings();
                            disconnectService();
                        } else {
                            // Re-enters startSync now that the interface is set, so
                            // openCloudServiceByInterface takes its connected branch instead of
                            // binding again. If the global switch now reads as on, a manual
                            // request goes through checkNetworkType and ends in startSyncByManual.
                            startSync(manualSync);
                        }
                    } else if (syncState == 2) {
                        //立即同步
                        cloudInterface.startSyncByManual(8, CloudOpenSyncHelper.this); //sourceId
                        if (listener != null) {
                            listener.onSyncStarted();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    disconnectService();
                    NoteLog.d(TAG, "onServiceConnected" + e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            NoteLog.d(TAG, "onServiceDisconnected");
            // disconnectService unbinds the service and clears cloudInterface. The listener hears
            // of the loss only while a sync is running.
            if (syncing) {
                Message message = Message.obtain();
                message.what = 5;
                handler.sendMessage(message);
            }
            // disconnectService also posts message 7, so the listener gets onSyncReset whether or
            // not a sync was running.
            disconnectService();
            cloudInterface = null;
        }
    };

    /**
     * The constructor loads preferences at once, and buildEncryptTips reads resources through the
     * activity, so the activity must be non-null here. entryType decides where the encrypted-notes
     * dialog's verify button goes. The activity is cast to Notes for 0 and to
     * CloudSyncSettingActivity for 1, so it must be of the matching class.
     */
    public CloudOpenSyncHelper(Activity context, int entryType, OpenSyncListener listener) {
        this.activity = context;
        this.listener = listener;
        this.entryType = entryType;
        loadPreferences();
    }

    /**
     * True from startSync until the session is ended by a disconnect method, a handler success or
     * failure, or release2.
     */
    public boolean isSyncing() {
        return syncing;
    }

    /**
     *  * 断开服务
     */
    private void disconnectService() {
        // The flags are cleared even when nothing is bound. The unbind runs only while both
        // activity and cloudInterface are set, and a throwing unbind is logged and ignored.
        // Message 7 is always posted, so the listener resets its UI even when no bind ever
        // happened.
        syncing = false;
        syncState = 0;
        if (activity != null && cloudInterface != null) {
            try {
                activity.unbindService(serviceConnection);
                NoteLog.d(TAG, "unbindService");
            } catch (Exception e) {
                NoteLog.i(TAG, e.toString());
            }
            cloudInterface = null;
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Same steps as disconnectService. Used when the user cancels a dialog or a remote call fails
     * while opening.
     */
    private void cancelSyncAndDisconnect() {
        syncing = false;
        syncState = 0;
        if (activity != null && cloudInterface != null) {
            try {
                activity.unbindService(serviceConnection);
                NoteLog.d(TAG, "unbindService");
            } catch (Exception e) {
                NoteLog.i(TAG, e.toString());
            }
            cloudInterface = null;
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Public form of the same reset and unbind, for callers that want to abandon a session.
     */
    public void stopSync() {
        syncing = false;
        syncState = 0;
        if (activity != null && cloudInterface != null) {
            try {
                activity.unbindService(serviceConnection);
                NoteLog.d(TAG, "unbindService");
            } catch (Exception e) {
                NoteLog.i(TAG, e.toString());
            }
            cloudInterface = null;
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Writes the consent to preferences and updates the field. Later checks in this instance, and
     * loadPreferences in new instances, then skip the encrypted-notes scan.
     */
    public void enableEncryptSync() {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(activity, CLOUD_SYNC_PREFERENCES).edit();
        editor.putBoolean(ALLOW_SYNC_ENCYPTED_CONTENT, true);
        editor.apply();
        allowSyncEncrypt = true;
    }

    private void loadPreferences() {
        SharedPreferences prefs = NotesUtils.getPreferences(activity, CLOUD_SYNC_PREFERENCES);
        allowSyncEncrypt = prefs.getBoolean(ALLOW_SYNC_ENCYPTED_CONTENT, false);
        // Defaults to false when the notes preference is absent.
        networkPermitted = (Boolean) PreferenceUtils.getNotePreference(activity, "cloud_service_network_permission", Boolean.valueOf(false));
        buildEncryptTips();
    }

    /**
     * Step 0:开始同步
     */
    public void startSync(boolean manual) {
        // syncing is set before any check, so a service loss during the checks is still reported.
        // A trace event is reported on every call.
        syncing = true;
        manualSync = manual;
        VivoDataReporter.reportTraceImmediateEvent(activity, "002|001|01|040", VivoDataReporter.priorityHigh, null, null, false);

        // The service must declare bbkcloud_support_boot of at least 2. Otherwise the user is sent
        // to its account settings, and the session ends there and again in the next line.
        if (isCloudSupportOpenSync()) {
            if (!isNoteAutoOpen()) {
                //设置同步类型为打开同步
                syncState = 1;

                // syncState was just set to 1, so both branches open the switch rather than start
                // a manual sync. When a bind is needed, onServiceConnected opens the switch and
                // calls startSync again, and that second pass starts the manual sync.
                if (manualSync) { //manualSync为true立即同步；否则打开同步
                    if (!allowSyncEncrypt) {
                        new EncryptedNotesCheckTask().execute();
                    } else {
                        openCloudServiceByInterface(syncState == 2);
                    }
                } else {
                    openCloudServiceByInterface(false);
                }
            } else { //备忘录开关已打开
                // A service without manual sync support has nothing more to do once the switch is
                // already on, so a toast is shown and the session ends.
                if (!isSupportManualSync()) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.cloud_service_already_open_sync_hint), Toast.LENGTH_SHORT).show();
                    disconnectService();
                } else {
                    if (manualSync) {
                        // Must be set before checkNetworkType, because its continuations pass
                        // syncState == 2 as the manual flag.
                        syncState = 2;
                        checkNetworkType();
                    } else {
                        syncState = 1;
                        openCloudServiceByInterface(false);
                    }
                }
            }
        } else {//云服务不支持开关同步
            jumpToCloudAccountSettings(); // 若未开启某开关，提示去云服务某开关页面
            disconnectService();
        }
    }

    /**
     * syncState is set first so that, if a bind is needed, onServiceConnected closes the switch
     * when the connection arrives. On the direct path syncState stays 3 and the binding stays in
     * place, and a remote failure is only logged.
     */
    public void closeCloudSyncSwitch() {
        //设置同步类型为关闭同步
        syncState = 3;

        if (cloudInterface != null) {
            try {
                //关云笔记开关
                cloudInterface.openSingleSync(8, false, false); //sourceId
            } catch (RemoteException e) {
                NoteLog.e(TAG, "---closeCloudSyncSwitch Exception !---", e);
            }
        } else {
            bindCloudService();
        }

    }

    /**
     * For activity teardown: dismisses showing dialogs, unbinds and drops the activity reference.
     * Unlike the disconnect methods it does not reset syncState or post message 7. Afterwards the
     * three show-dialog methods return early, because they test activity for null.
     */
    public void release2() {
        NoteLog.d(TAG, "release()");
        if (releaseDialog != null && releaseDialog.isShowing()) {
            releaseDialog.dismiss();
        }
        if (closeDialog != null && closeDialog.isShowing()) {
            closeDialog.dismiss();
        }
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (dataNetworkDialog != null && dataNetworkDialog.isShowing()) {
            dataNetworkDialog.dismiss();
        }
        if (encryptDialog != null && encryptDialog.isShowing()) {
            encryptDialog.dismiss();
        }
        if (activity != null && cloudInterface != null) {
            try {
                activity.unbindService(serviceConnection);
                NoteLog.d(TAG, "unbindService");
            } catch (Exception e) {
                NoteLog.i(TAG, e.getMessage());
            }
            cloudInterface = null;
        }
        activity = null;
        syncing = false;
    }

    /**
     * content1 ends in two newlines, so lastIndexOf finds the second one unless content2 has its
     * own. Example: content1 "Verify" becomes "Verify\n\n" (length 8, last newline at 7). With
     * content2 "Details" (length 7) the total is 15, so both spans cover 7 to 15: the newline and
     * all of content2, shown at 80% size in the given colour.
     */
    private void buildEncryptTips() {
        String content1 = activity.getResources().getString(R.string.need_verify_password) + "\n\n";
        String content2 = activity.getResources().getString(R.string.additional_cloud_service_check_encrypt_data_content);
        String totalTips = content1 + content2;
        encryptTips = new SpannableString(totalTips);
        encryptTips.setSpan(new RelativeSizeSpan(0.80f), encryptTips.toString().lastIndexOf("\n"), encryptTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        encryptTips.setSpan(new ForegroundColorSpan(0xFF818181), encryptTips.toString().lastIndexOf("\n"), encryptTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 提示用户是否去验证
     */
    private void showEncryptedNotesDialog() {
        // Returns early without an activity. The dialog is shown only while the activity is not
        // finishing. The verify button opens the lock page and leaves syncing and syncState as
        // they are. The cancel button ends the session.
        if (activity == null) {
            return;
        }
        int dialogStyle;
        // The dialog style depends on the OS version helper, and the result is fixed once the
        // dialog is cached.
        if (encryptDialog == null) {
            if (StaticUtils.isFtOs12OrLater()) {
                dialogStyle = StaticUtils.getAlertDialogStyle(true);
            } else {
                dialogStyle = R.style.NoteAlertDialog;
            }
            encryptDialog = new AlertDialog.Builder(activity, dialogStyle)
                    .setTitle(activity.getString(R.string.sync_content_has_encrypted_notes))
                    .setMessage(encryptTips)
                    .setPositiveButton(activity.getString(R.string.go_to_verify), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (entryType == 0) {
                                ((Notes) activity).getNotesFragment().showPage(2002);
                            } else if (entryType == 1) {
                                ((CloudSyncSettingActivity) activity).launchSecretLockSettings();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(activity.getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelSyncAndDisconnect();
                            dialog.dismiss();
                        }
                    }).create();

        }
        if (activity != null && (!activity.isFinishing())) {
            encryptDialog.show();
        }
    }

    /**
     * 与云服务通信，打开同步
     */
    private void openCloudServiceByInterface(boolean manual) {
        // When not bound, it only binds, and onServiceConnected continues from syncState. A false
        // bindService result, such as a missing service or a null activity, sends the user to the
        // account settings. When bound, manual starts a sync with this object as callback.
        // Otherwise the switch is opened: true posts message 6 for onSwitchOpened, and false goes
        // to the settings page, which also ends the session.
        NoteLog.d(TAG, "openCloudServiceByInterface manual：" + manual);
        if (cloudInterface == null) {
            if (!bindCloudService()) {
                jumpToCloudAccountSettings();
                disconnectService();
            }

        } else {
            if (manual) { //马上同步
                try {
                    cloudInterface.startSyncByManual(8, this);
                    if (listener != null) {
                        listener.onSyncStarted();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    cancelSyncAndDisconnect();
                }
            } else {
                try {
                    boolean opened = cloudInterface.openSingleSync(8, true, false); //sourceId
                    if (!opened) {//由于各种原因未开启同步
                        jumpToCloudAccountSettings();
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    cancelSyncAndDisconnect();
                }
            }
        }
    }

    /**
     * 当前云服务是否支持开关同步
     * 注意！若meta-data中未配置bbkcloud_support_boot,或valueInt < 2, 均不支持
     *
     * @return false 不能用开关方式同步，true 能用开关方式同步
     */
    public static boolean isCloudSupportOpenSync() {
        // Static and based on the application context, so it works without an instance or
        // activity. A missing package or null metaData throws inside the try and yields false. A
        // missing key makes getInt return 0, which is also false.
        Bundle meta = null;
        int valueInt = -1;
        boolean isSupport = false;
        try {
            PackageManager manager = NotesApplication.getInstance().getPackageManager();
            ApplicationInfo appinfo = manager.getApplicationInfo("com.evmerel.cloud", PackageManager.GET_META_DATA);
            meta = appinfo.metaData;
            valueInt = meta.getInt("bbkcloud_support_boot");
            isSupport = (valueInt >= 2);
            NoteLog.d(TAG, "isCloudSupportOpenSync valueInt:" + valueInt);
        } catch (Exception e) { // 取不到meta-data时视为不支持
        }
        NoteLog.d(TAG, "isCloudSupportOpenSync isSupport:" + isSupport);
        return isSupport;
    }

    /**
     * 检查版本是是否支持马上同步的能力
     * <p>
     * manual_sync：大于等于1为支持，其它为不支持
     */
    private boolean isSupportManualSync() {
        // Uses the activity's package manager, so a null activity throws inside the try and also
        // yields false. Example: manual_sync 0 or absent gives false, and 1 or more gives true.
        Bundle meta = null;
        int valueInt = -1;
        boolean isSupportManualSync = false;
        try {
            PackageManager manager = activity.getPackageManager();
            ApplicationInfo appinfo = manager.getApplicationInfo("com.evmerel.cloud", PackageManager.GET_META_DATA);
            meta = appinfo.metaData;
            valueInt = meta.getInt("manual_sync");
            isSupportManualSync = valueInt >= 1 ? true : false;

            NoteLog.d(TAG, "isSupportManualSync valueInt:" + valueInt);
        } catch (Exception e) {
            NoteLog.d(TAG, "isSupportManualSync " + e);
        }
        NoteLog.d(TAG, "isSupportManualSync isSupportManualSync:" + isSupportManualSync);
        return isSupportManualSync;
    }

    /**
     * 备忘录开关是否打开
     *
     * @return boolean
     */
    private boolean isNoteAutoOpen() {

        // Only the exact value 1 counts as open. An absent setting reads as the default 0, which
        // means off.
        int stateValue = 0;
        boolean isNotesOpen = false;
        ContentResolver resolver = NotesApplication.getInstance().getContentResolver();
        stateValue = Settings.Global.getInt(resolver, "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 0);
        isNotesOpen = (stateValue == 1);
        NoteLog.d(TAG, "isNoteAutoOpen: " + isNotesOpen);
        return isNotesOpen;
    }

    /**
     * 绑定cloud服务
     */
    private boolean bindCloudService() {
        // The explicit package lets Android bind the service by action. A true result means only
        // that the bind was started; the interface arrives later in onServiceConnected.
        NoteLog.d(TAG, "bind2CloudService");
        Intent intent = new Intent();
        intent.setAction("com.evmerel.cloud.services.BackgroundBackUpService");
        intent.setPackage("com.evmerel.cloud");
        if (activity != null) {
            return activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return false;

    }

    /**
     * Runs on the background thread of EncryptedNotesCheckTask. A database property "is_encrypt"
     * of "true" answers at once. Otherwise any note row with isEncrypted 1 and dirty below 2 makes
     * the result true. Only the query is inside the try, so a failed query is logged and gives
     * false, and the cursor is always closed.
     */
    private boolean hasEncryptedNotes() {
        boolean isEncrypted = "true".equals(PropertyUtils.getProperty(BillDbHelper.getInstance(activity).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false"));
        if (isEncrypted) {
            return true;
        }

        boolean hasEncryptedNotes = false;
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                    "dirty<? AND isEncrypted =?",
                    new String[]{String.valueOf(2), String.valueOf(1)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasEncryptedNotes = true;
                }
            }
            return hasEncryptedNotes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasEncryptedNotes;
    }

    /**
     * ISyncCallback.Stub, cloud-sdk 回调接口,非ui线程
     *
     * @throws RemoteException
     */
    @Override
    public void onStart() throws RemoteException {
        // Binder-thread callback handed to the handler as message 4, which calls onSyncStarted on
        // the main thread.
        NoteLog.d(TAG, "onStart");
        Message message = Message.obtain();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * ISyncCallback.Stub, cloud-sdk 回调接口,非ui线程
     *
     * @throws RemoteException
     */
    @Override
    public void onSuccess() throws RemoteException {
        // Message 2 calls onSyncSucceeded and then ends the session on the main thread.
        NoteLog.d(TAG, "onSuccess");
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * ISyncCallback.Stub, cloud-sdk 回调接口,非ui线程
     *
     * @throws RemoteException
     */
    @Override
    public void onFail(int errorCode, String msg) throws RemoteException {
        // The error code travels in arg1 and the text in obj. The handler shows the space dialog
        // for code 10041 and then ends the session.
        NoteLog.d(TAG, "onFail: " + errorCode + msg);
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = errorCode;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * ISyncCallback.Stub, cloud-sdk 回调接口,非ui线程
     *
     * @throws RemoteException
     */
    @Override
    public void onProgress(int percent) throws RemoteException {
        // The percentage travels in arg1. Message 3 only updates the listener and does not end the
        // session.
        NoteLog.d(TAG, "onProgress");
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = percent;
        handler.sendMessage(message);
    }

    /**
     * Type -1 means no connection: a toast is shown and the session ends. Type 2 waits for the
     * user in the mobile-data dialog. Any other type continues at once with the same
     * consent-or-scan step that the dialog's continue button runs, so both routes end the same
     * way.
     */
    private void checkNetworkType() {
        NoteLog.d(TAG, "<checkNetworkType>");

        int type = NetworkHelper.getInstance().getNetworkType();
        if (type == -1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.unconnected_network_try_again), Toast.LENGTH_SHORT).show();
            disconnectService();
        } else if (NetworkHelper.getInstance().getNetworkType() == 2) {
            // If mobile data
            showDataNetworkDialog();
        } else if (allowSyncEncrypt) {
            // Reached from startSync's manual branch, where syncState is 2, so a manual sync is
            // started here.
            openCloudServiceByInterface(syncState == 2);
        } else {
            // check encrypted notes
            new EncryptedNotesCheckTask().execute();
        }
    }

    /**
     * The dialog is built once, and a second call while it is showing does nothing. Dismissing it
     * by touching outside cancels the request, as the negative button does.
     */
    private void showDataNetworkDialog() {
        NoteLog.d(TAG, "showDataNetworkDialog");
        int dialogStyle;
        if (dataNetworkDialog != null && dataNetworkDialog.isShowing()) {
            return;
        }
        if (dataNetworkDialog == null) {
            if (StaticUtils.isFtOs12OrLater()) {
                dialogStyle = StaticUtils.getAlertDialogStyle(false);
            } else {
                dialogStyle = R.style.NoteAlertDialog;
            }
            dataNetworkDialog = new AlertDialog.Builder(activity, dialogStyle)
                    .setMessage(activity.getString(R.string.data_network_tips))
                    .setPositiveButton(activity.getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continues exactly as checkNetworkType does when no confirmation is
                            // needed.
                            if (allowSyncEncrypt) {
                                openCloudServiceByInterface(syncState == 2);
                            } else {
                                // check encrypted notes
                                new EncryptedNotesCheckTask().execute();
                            }
                            dataNetworkDialog.dismiss();
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelSyncAndDisconnect();
                            dataNetworkDialog.dismiss();
                        }
                    }).create();
            dataNetworkDialog.setCanceledOnTouchOutside(true);
            dataNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelSyncAndDisconnect();
                }
            });
        }
        if (!activity.isFinishing()) {
            dataNetworkDialog.show();
        }
    }

    /**
     * 引导用户去云服务升级
     */
    public void showInsufficientSpaceDialog() {
        // Called from the handler for error 10041, which then disconnects right away. The cancel
        // button runs disconnectService again, repeating the reset and posting message 7. The
        // upgrade button opens the payment page through jumpToCloudVip, which also disconnects.
        if (activity == null) {
            return;
        }

        int dialogStyle;
        if (upgradeDialog == null) {
            if (StaticUtils.isFtOs12OrLater()) {
                dialogStyle = StaticUtils.getAlertDialogStyle(true);
            } else {
                dialogStyle = R.style.NoteAlertDialog;
            }
            upgradeDialog = new AlertDialog.Builder(activity, dialogStyle)
                    .setTitle(activity.getResources().getString(R.string.tips))
                    .setMessage(activity.getResources().getString(R.string.insufficient_cloud_space_fail))
                    .setPositiveButton(activity.getResources().getString(R.string.cloud_space_fail_upgrade), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToCloudVip();
                            upgradeDialog.dismiss();
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.dialog_del_cancle), new DialogInterface.OnClickListener() {//whatever click negative we stop progress and unbindService
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnectService();
                            upgradeDialog.dismiss();
                        }
                    }).create();
        }
        if (activity != null && (!activity.isFinishing())) {
            upgradeDialog.show();
        }
    }

    /**
     * 若未开启某开关，提示去云服务某开关页面
     */
    private void jumpToCloudAccountSettings() {
        // disconnectService runs in finally, so the session ends whether the launch works or
        // throws. A failed launch is also reported through FfpmReporter with its stack trace.
        // Callers that follow with disconnectService reset a second time and post message 7 again.
        Intent intent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", 8);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
            StaticUtils.overrideTaskOpenAnim(activity);
        } catch (Exception e) {
            FfpmReporter.reportEventDetailed("10065_6", 2, 1, "10065_6_4",
                    "com.evmerel.cloud",
                    4, "Start Cloud Fail! " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.d(TAG, "---jump to BBKCloud FAILED---" + e);
            e.printStackTrace();
        } finally {
            disconnectService();
        }
    }

    /**
     * 建议用户去云服务的云会员扩容
     */
    private void jumpToCloudVip() {
        // Same action as the account settings page but with different extras. The session ends in
        // finally, and a failure is only logged.
        Intent intent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", 124);
        bundle.putInt("JUMPPAY_MSG", 20); //通知跳转到云付费页面
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
            StaticUtils.overrideTaskOpenAnim(activity);
        } catch (Exception e) {
            NoteLog.d(TAG, "---jump to BBKCloudVip FAILED---" + e);
            e.printStackTrace();
        } finally {
            disconnectService();
        }
    }

    /**
     * When bound, the saved type is pushed now. Otherwise a bind starts, and onServiceConnected,
     * with syncState 0, pushes the type and reads it back. On that path the log still shows a null
     * interface, because the connection arrives later.
     */
    public void modifySyncNetworkType() {
        int type = NotesUtils.getSyncNetworkType(activity);
        if (cloudInterface != null) {
            try {
                cloudInterface.openNetWorkSync(type);
            } catch (RemoteException e) {
                NoteLog.e(TAG, "---openNetWorkSync Exception !---", e);
            }
        } else {
            bindCloudService();
        }
        NoteLog.d(TAG, "<modifySyncNetworkStype> = " + type + cloudInterface);
    }

    /**
     * When bound, the service's type is read and stored. Otherwise the same read happens in
     * onServiceConnected after the bind. The local networkType stays 0 unless the call succeeds,
     * and the method returns nothing.
     */
    public void getSyncNetworkType() {
        int networkType = 0;
        //查询网络同步设置
        if (cloudInterface != null) {
            try {
                networkType = cloudInterface.getNetWorkSyncType();
                NotesUtils.saveSyncNetworkType(activity, networkType);
                NoteLog.d(TAG, "<getSyncNetworkStype> = " + networkType);
            } catch (RemoteException e) {
                NoteLog.e(TAG, "---openNetWorkSync Exception !---", e);
            }
        } else {
            bindCloudService();
        }
    }

    /**
     * 多设备登录提示框，引导用户去云服务的云笔记开关页面
     */
    public void showMultiDeviceLoginDialog() {
        // Neither button touches syncing or syncState. Cancel only dismisses, and the other button
        // opens the notes switch page.
        if (activity == null) {
            return;
        }
        int dialogStyle;
        if (loginDialog == null) {
            if (StaticUtils.isFtOs12OrLater()) {
                dialogStyle = StaticUtils.getAlertDialogStyle(true);
            } else {
                dialogStyle = R.style.NoteAlertDialog;
            }
            loginDialog = new AlertDialog.Builder(activity, dialogStyle)
                    .setTitle(activity.getResources().getString(R.string.cloud_multi_device_login_tips))
                    .setMessage(activity.getResources().getString(R.string.close_syncing_tip))
                    .setPositiveButton(activity.getResources().getString(R.string.jump_cloud_sync_switch), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToCloudNotesSwitch();
                            loginDialog.dismiss();
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.dialog_del_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginDialog.dismiss();
                        }
                    }).create();
        }
        if (activity != null && (!activity.isFinishing())) {
            loginDialog.show();
        }
    }

    /**
     * 若未开启某开关，提示去云服务某开关页面
     */
    private void jumpToCloudNotesSwitch() {
        // Unlike jumpToCloudAccountSettings, it has no open animation, no failure report and no
        // disconnect; it is called only from the multi-device login dialog.
        Intent intent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", 8);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            NoteLog.e(TAG, "---jumpToBBKCloudNotesSwitch FAILED---", e);
        }
    }

    /**
     * Moves the database work of hasEncryptedNotes off the main thread. onPostExecute runs on the
     * main thread, where dialogs and binding may happen. As an inner class it keeps a reference to
     * this helper until it finishes.
     */
    class EncryptedNotesCheckTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            return hasEncryptedNotes();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onEncryptCheckResult(result);
        }


        protected void onEncryptCheckResult(Boolean result) {
            // When encrypted notes exist, message 7 resets the listener's syncing UI while the
            // dialog waits, though syncing and syncState stay set. Otherwise opening continues,
            // with the manual flag taken from syncState.
            if (result) {
                handler.sendEmptyMessage(7);
                showEncryptedNotesDialog();
            } else {
                openCloudServiceByInterface(syncState == 2);
            }
        }
    }

    /**
     * Every method is called on the main thread through the handler. onServiceDisconnected2 comes
     * only while a sync is running, and onSyncReset follows every disconnect method, including
     * after a success or failure.
     */
    public interface OpenSyncListener {
        void onSyncStarted();

        void onSyncProgress(int percent);

        void onSyncFailed(int errorCode, String msg);

        void onSyncSucceeded();

        void onServiceDisconnected2();

        void onSyncReset();

        void onSwitchOpened();
    }

}
