/*
 * Follows a lifecycle owner and, while it is started, connects to the PC-suite SDK service and
 * tells it which note the phone is showing. ON_START registers a connect listener and a network
 * callback, then calls tryConnectService. If the note qualifies, a worker thread asks the connect
 * controller. When the answer is 1, the SDK service is bound or reused, and its success callback
 * registers the message dispatcher and sends a ViewNoteInfoMsg. ON_STOP sends a LeaveNoteInfoMsg
 * and then undoes every registration. The static connectState is shared by all instances: -2 after
 * failure or when not needed, -1 after unbinding, 1 while connecting, 2 once connected.
 */
package com.android.notes.pcsuite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.notes.NoteConstants;
import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.utils.GsonUtils;
import com.android.notes.utils.DebugLogger;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.ErrorTipHelper;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ModalStateMonitor;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThreadUtils;
import com.evmerel.account.base.BBKAccountManager;

import pcsuitecore.PcSuiteConnectController;
import pcsuitecore.PcSuiteMessageDispatcher;
import pcsuitecore.PcSuiteMessageListener;
import pcsuitecore.PcSuiteNotifyMsgHelper;

import pcsuitemessage.LeaveNoteInfoMsg;
import pcsuitemessage.PcInfoBean;
import pcsuitemessage.ViewNoteInfoMsg;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import pcsuite.PcSuiteSdkManager;

import pcsuiteapi.PcSuiteServiceCallback;

import note.NoteGuidFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import sync.NoteSyncManager;

import notetext.NoteTextUtils;

public class PcSuiteManager implements LifecycleEventObserver {
    private static final String TAG = "PcSuiteManager";
    /**
     * Cached support version, where -1 means it has not been read yet. Because it is static, the
     * package lookup runs once per process.
     */
    private static int sdkVersion = -1;

    private Context context;
    private PcInfoBean pcInfoBean;

    private PcSuiteConnectController connectController;
    private PcSuiteMessageDispatcher msgDispatcher;
    private PcSuiteNotifyMsgHelper notifyMsgHelper;

    private PcSuiteServiceCallback serviceCallback;
    /**
     * Written from worker threads and SDK callbacks, hence volatile. Static, so another instance's
     * state also governs whether this one connects or unbinds.
     */
    private static volatile int connectState;

    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Keeps register and unregister balanced, since onStart and onStop can run more than once, for
     * example on modal restarts.
     */
    private boolean networkCallbackRegistered;

    private ModalStateMonitor modalStateMonitor = new ModalStateMonitor();
    /**
     * -1 means no modal report has arrived yet, so the first report never triggers a restart.
     */
    private int showModal = -1; // 0不是模态，1是模态

    public PcSuiteManager(Context context, PcInfoBean bean, PcSuiteNotifyMsgHelper helper) {
        // The application context is kept so the manager does not hold the activity.
        this.context = context.getApplicationContext();
        this.pcInfoBean = bean;
        msgDispatcher = new PcSuiteMessageDispatcher();
        // The callback holds this manager only weakly.
        networkCallback = new PcSuiteNetworkCallback(this);
        connectController = new PcSuiteConnectController();
        notifyMsgHelper = helper;
        modalStateMonitor.addListener(isModal -> onShowModalChange(isModal));
    }

    /**
     * 是否开启手机连架服务
     */
    public static boolean supportPcSuite() {
        // A cached version skips the PackageManager query. Support needs version 3 or higher.
        if (sdkVersion != -1) {
            LogUtils2.i(TAG, "supportPcSuite: mPcSuiteSdkVersion = " + sdkVersion);
            return sdkVersion >= 3;
        }
        int version = 0;
        try {
            PackageManager pm = NotesBaseApplication.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.vivo.pcsuite", PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // A missing package or missing meta-data leaves the version at 0. That 0 is
                    // cached too, so support stays false for the rest of the process.
                    version = metaData.getInt("com.vivo.pcsuite.support.version", 0);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.w(TAG, "supportPcSuite: ", e);
        }
        sdkVersion = version;
        LogUtils2.i(TAG, "supportPcSuite: version = " + version);
        return version >= 3;
    }

    private void stopBindService() {
        LogUtils2.i(TAG, "stopBindService: mSDKServiceBindState = " + connectState);
        // Skipped when the state is -2. Otherwise the state becomes -1, so a later
        // tryConnectService can connect again.
        if (connectState != -2) {
            connectState = -1;
            try {
                LogUtils2.i(TAG, "stopBindService: unInitService");
                // The service is uninitialized only if the SDK still holds this instance's
                // callback. This way a binding that another manager installed later is not torn
                // down.
                if (PcSuiteSdkManager.getInstance().getServiceCallback() == serviceCallback) {
                    LogUtils2.i(TAG, "stopBindService: unInitService");
                    PcSuiteSdkManager.getInstance().unInitService(1002);
                } else {
                    LogUtils2.i(TAG, "stopBindService: no need unInitService");
                }
                serviceCallback = null;
            } catch (Exception e) {
                LogUtils2.e(TAG, "unInitService exception is " + e.toString());
                reportException("unInitService error", e);
            }
        }
    }

    private void unRegisterNoteSyncListener() {
        // Mirrors registerNoteSyncListener and needs the same non-empty guid. Without one, nothing
        // was registered.
        if (pcInfoBean != null && pcInfoBean.noteInfo != null && !TextUtils.isEmpty(pcInfoBean.noteInfo.getGuid())) {
            LogUtils2.i(TAG, "unRegisterNoteSyncResultListener: unregister");
            NoteSyncManager.getInstance().unregisterSyncResultListener(pcInfoBean.noteInfo.getGuid());
        }
    }

    private void registerPcSuiteCallback() {
        LogUtils2.i(TAG, "registerPcSuiteCallback: ");
        // Routes requests that arrive from the service to the dispatcher, whose listeners come
        // from addMessageListener.
        PcSuiteSdkManager.getInstance().registerRequestCallback(msgDispatcher, 2, 1002);
    }

    private void dispatchInfo(Object info) {
        // Serializes the message with Gson, sends it to the service, and reports it as an outgoing
        // (type 0) message.
        String json = GsonUtils.toJson(info);
        DebugLogger.i(TAG, "dispatchInfo: , json = " + json);
        PcSuiteSdkManager.getInstance().sendData(json, 1002);
        reportVcdMessage(0, json);
    }

    public static void reportException(String message, Throwable t) {
        // Sends the stack trace and a short description as a statistics event.
        HashMap<String, String> params = new HashMap<>();
        String stackTrace = StatisticsUtils.getStackTrace(t);
        params.put("content", stackTrace);
        params.put("describe", message);
        StatisticsUtils.reportEvent("040|10041", true, params);
    }

    public static void reportVcdMessage(int type, String message) {
        HashMap<String, String> params = new HashMap<>();
        String msgId = "error";
        String messageContent = "error";
        try {
            // The title, showTitle and notebookName fields are removed before reporting. If the
            // text is not valid JSON, both the id and the content are reported as "error".
            JSONObject json = new JSONObject(message);
            json.remove("title");
            json.remove("showTitle");
            json.remove("notebookName");
            messageContent = json.toString();
            msgId = json.optString("messageId");
        } catch (JSONException e) {
            LogUtils2.i(TAG, "reportVCD: msg error" + e);
        }
        params.put("message_id", msgId);
        params.put("message_content", messageContent);
        // Type 0 selects the event for sent messages; any other type selects the second event.
        StatisticsUtils.reportEvent(type == 0 ? "040|10039" : "040|10040", true, params);
    }

    private void tryConnectService() {
        // The state is set to 1 on the calling thread before the work is posted. This way the
        // network callback, the controller listener and onStart cannot start overlapping attempts.
        // When no connection is needed, an idle state is marked -2.
        if (needConnect() && connectState <= -1) {
            connectState = 1;
            ThreadUtils.runOnWorkThread(() -> handleConnectResult());
        } else if (connectState <= -1) {
            connectState = -2;
        }
    }

    private void initPcSuiteSdk() {
        // A new callback is made on each attempt. Disconnect, failure and binder death each set
        // -2, which lets the next tryConnectService retry.
        serviceCallback = new PcSuiteServiceCallback() {
            @Override
            public void onDisconnect() {
                LogUtils2.i(TAG, "initService disconnect");
                connectState = -2;
            }

            @Override
            public void onFail() {
                connectState = -2;
                LogUtils2.i(TAG, "initService: onFailed");
            }

            @Override
            public void onLinkToDeath() {
                LogUtils2.i(TAG, "initService linkToDeath");
                connectState = -2;
            }

            @Override
            public void onSuccess() {
                // Success work runs on a worker thread. This also happens when onSuccess is called
                // directly on an already-connected service.
                ThreadUtils.runOnWorkThread(() -> handleSuccess());
            }

            private void handleSuccess() {
                connectState = 2;
                LogUtils2.i(TAG, "initService: onSuccess");
                registerPcSuiteCallback();
                sendViewNoteInfoMsg();
            }
        };
        // An existing SDK connection is reused by installing this callback and acting as if
        // binding had just succeeded.
        if (PcSuiteSdkManager.getInstance().isServiceConnected()) {
            LogUtils2.i(TAG, "initPCSuiteSDK: hasConnect");
            PcSuiteSdkManager.getInstance().setServiceCallback(serviceCallback);
            serviceCallback.onSuccess();
        } else {
            LogUtils2.i(TAG, "initPCSuiteSDK: not connect");
            PcSuiteSdkManager.getInstance().initService(serviceCallback, context);
        }
    }

    private boolean needConnect() {
        // Notes in the recycle bin are never announced.
        if (pcInfoBean != null && pcInfoBean.noteInfo != null && pcInfoBean.noteInfo.isInRecycleBin()) {
            LogUtils2.i(TAG, "needConnect: has recycle");
            return false;
        }

        // A new note has no content and no server guid. A sync listener is registered instead, so
        // a connection is attempted after the note first syncs.
        if (pcInfoBean != null && pcInfoBean.noteInfo != null && TextUtils.isEmpty(pcInfoBean.noteInfo.getContent())
                && TextUtils.isEmpty(pcInfoBean.noteInfo.getServerGuid())) {
            registerNoteSyncListener();
            LogUtils2.i(TAG, "needConnect: new note");
            return false;
        }

        // Connecting also needs cloud sync on, full privacy mode, a signed-in account, and a
        // network type other than -1.
        boolean enable = NotesUtils.isCloudSyncOpen(context)
                && PrivacyUtils.isFullMode(context)
                && BBKAccountManager.getInstance().isLogin();
        ErrorTipHelper.checkErrorTip();
        int type = NetworkUtils.getNetworkType();
        LogUtils2.i(TAG, "needConnect: isCloudSyncOpen = " + enable + ", type = " + type);
        return enable && type != -1;
    }

    private void registerNoteSyncListener() {
        if (pcInfoBean == null || pcInfoBean.noteInfo == null || TextUtils.isEmpty(pcInfoBean.noteInfo.getGuid())) {
            LogUtils2.i(TAG, "registerNoteSyncResultListener: "
                    + (pcInfoBean == null ? "mPcInfoBean = null" : "mPcInfoBean.noteInfo = " + (pcInfoBean.noteInfo == null)));
            return;
        }
        LogUtils2.i(TAG, "registerNoteSyncResultListener: guid =" + pcInfoBean.noteInfo.getGuid());
        // The listener is keyed by the note's local guid, and unRegisterNoteSyncListener removes
        // it with the same key.
        NoteSyncManager.getInstance().registerSyncResultListener(pcInfoBean.noteInfo.getGuid(), () -> onSyncSuccess());
    }

    private void unregisterNetworkListener() {
        if (!networkCallbackRegistered) {
            return;
        }
        ConnectivityManager connectService = (ConnectivityManager) NotesBaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectService != null) {
            connectService.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
        }
    }

    /**
     * Expects bean.noteInfo to be non-null, which the caller checks. The in-memory guid wins.
     * Otherwise the guid column is looked up by row id, and a negative id or any query error
     * returns null.
     */
    private String getNoteGuid(PcInfoBean bean) {
        LogUtils2.i(TAG, "getNoteGuid: mNoteId = " + bean.noteId);
        if (!TextUtils.isEmpty(bean.noteInfo.getGuid())) {
            LogUtils2.i(TAG, "getNoteGuid: is not empty");
            return bean.noteInfo.getGuid();
        }
        if (bean.noteId < 0) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"guid"}, "_id=?", new String[]{String.valueOf(bean.noteId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int guidColumn = cursor.getColumnIndexOrThrow("guid");
                return cursor.getString(guidColumn);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "getNoteGuid: e " + e.getMessage());
        }
        return null;
    }

    /**
     * An explicit title is kept. Otherwise the plain content is used, cut to MAX_TITLE_LENGTH
     * characters. If both are empty, a title is taken from the rich content. Newlines are removed
     * in every case.
     */
    private String getNoteTitle(String noteContent, String content, String title, long noteId) {
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(noteContent)) {
            if (noteContent.length() > NoteConstants.MAX_TITLE_LENGTH) {
                noteContent = noteContent.substring(0, NoteConstants.MAX_TITLE_LENGTH);
            }
            title = noteContent;
        } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(noteContent)) {
            String extractTitle = NoteTextUtils.extractTitle(content);
            title = StaticUtils.getSpecificNoteTitle(NotesBaseApplication.getInstance(), extractTitle, noteId > 0);
        }
        return title.replace("\n", "");
    }

    private void sendViewNoteInfoMsg() {
        LogUtils2.i(TAG, "sendViewNoteInfoMsg: mNotifyMsgHelper.isGetFocusOnFoldDevice() = " + (notifyMsgHelper != null && !notifyMsgHelper.isFocusOnFoldDevice()));
        // When there is no helper, or it reports no focus on the fold device, nothing is sent.
        if (pcInfoBean == null || pcInfoBean.noteInfo == null || (notifyMsgHelper == null || !notifyMsgHelper.isFocusOnFoldDevice())) {
            return;
        }

        String noteGuid = getNoteGuid(pcInfoBean);
        LogUtils2.i(TAG, "sendViewNoteInfoMsg: noteGuid = " + noteGuid);
        // Without a guid the service cannot identify the note, so nothing is sent.
        if (TextUtils.isEmpty(noteGuid)) {
            return;
        }

        String showTime = NoteGuidFormatter.getInstance().formatDate(pcInfoBean.noteInfo.getLastModified());
        ViewNoteInfoMsg msg = new ViewNoteInfoMsg();
        msg.setNoteGuid(noteGuid);
        msg.setNoteType(pcInfoBean.noteInfo.noteType);
        msg.setNoteId(pcInfoBean.noteInfo.noteId);
        msg.setGuid(pcInfoBean.noteInfo.guid);
        msg.setFormattedTime(showTime);
        // The title comes from the helper's current editor values, not from the stored note.
        String title = getNoteTitle(notifyMsgHelper.getContent(), notifyMsgHelper.getHtmlContent(), notifyMsgHelper.getTitle(), notifyMsgHelper.getNoteId());
        msg.setNoteTitle(title);
        msg.setMessageId(GuidGenerator.generate());
        LogUtils2.i(TAG, "sendViewNoteInfoMsg, foldId is: " + pcInfoBean.folderId + ", guid = " + pcInfoBean.noteInfo.getGuid());
        // The folder id is only included when it is positive.
        if (pcInfoBean.folderId > 0) {
            msg.setFolderId(String.valueOf(pcInfoBean.folderId));
        }
        dispatchInfo(msg);
    }

    private void sendLeaveNoteInfoMsg() {
        LogUtils2.i(TAG, "sendLeaveNoteInfoMsg: mConnectState = " + connectState);
        // Not sent after a failure (-2). In any other state an attempt is made, even if the
        // service was never bound.
        if (pcInfoBean == null || pcInfoBean.noteInfo == null
                || connectState == -2) {
            return;
        }
        LeaveNoteInfoMsg msg = new LeaveNoteInfoMsg();
        msg.setNoteGuid(pcInfoBean.noteInfo.getGuid());
        msg.setMessageId(GuidGenerator.generate());
        dispatchInfo(msg);
    }

    private void onStart() {
        LogUtils2.i(TAG, "onStart: ");
        // The controller listener is registered before the first attempt, so later changes it
        // reports also retrigger the connection.
        connectController.registerListener(() -> tryConnectService());
        registerNetworkListener();
        tryConnectService();
    }

    private void onStop() {
        LogUtils2.i(TAG, "onStop: ");
        // The leave message goes out first, while the service is still bound. stopBindService runs
        // afterward.
        sendLeaveNoteInfoMsg();
        connectController.release();
        unregisterNetworkListener();
        unRegisterNoteSyncListener();
        stopBindService();
        releaseMessageHelper();
    }

    private void onSyncSuccess() {
        // Runs once the new note has synced and now has a server guid, so needConnect no longer
        // treats it as new. The listener is one-shot and removed before connecting.
        LogUtils2.i(TAG, "sync success guid = " + pcInfoBean.noteInfo.getGuid());
        unRegisterNoteSyncListener();
        tryConnectService();
    }

    private void registerNetworkListener() {
        if (!networkCallbackRegistered) {
            // An empty request matches any network, so any network that becomes available
            // retriggers a connect attempt.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager connectService = (ConnectivityManager) NotesBaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectService != null) {
                connectService.registerNetworkCallback(networkRequest, networkCallback);
                networkCallbackRegistered = true;
            }
        }
    }

    private void onShowModalChange(boolean isMobileShowModal) {
        LogUtils2.i(TAG, "onShowModalChange: isMobileShowModal = " + isMobileShowModal + ", mShowModal = " + showModal);
        int lastShowModal = showModal;
        showModal = isMobileShowModal ? 1 : 0;
        // A restart happens only on fold devices, and only when a real change follows an earlier
        // report.
        if (DeviceUtils3.isFoldDevice() && lastShowModal != -1 && showModal != lastShowModal) {
            // 只有折叠屏需要监听异形屏模态状态改变事件，其他类型手机均不做监听
            onStop();
            // A full stop and start sends a leave message, then rebinds and sends fresh view info
            // under the new modal state.
            onStart();
        }
    }

    public void addMessageListener(PcSuiteMessageListener listener) {
        msgDispatcher.addListener(listener);
    }

    public void releaseMessageHelper() {
        // Clears the dispatcher. onStop calls this after unbinding.
        msgDispatcher.release();
    }

    private void handleConnectResult() {
        // Runs on a worker thread. Result 1 starts the SDK connection and 0 marks failure. Any
        // other value leaves the state at 1, which blocks new attempts until a callback or
        // stopBindService changes it.
        int result = connectController.getConnectState();
        if (result == 1) {
            initPcSuiteSdk();
        } else if (result == 0) {
            connectState = -2;
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Only start and stop are handled. Other lifecycle events are ignored.
        if (event == Lifecycle.Event.ON_START) {
            onStart();
        } else if (event == Lifecycle.Event.ON_STOP) {
            onStop();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only fold devices refresh the modal state, which may lead to onShowModalChange.
        if (DeviceUtils3.isFoldDevice()) {
            modalStateMonitor.refresh();
        }
    }

    //region PcSuiteNetworkCallback
    private static class PcSuiteNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * A weak reference, so the system-held network callback does not keep the manager alive
         * after its owner is gone.
         */
        private WeakReference manager;

        PcSuiteNetworkCallback(PcSuiteManager manager) {
            this.manager = new WeakReference(manager);
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            PcSuiteManager manager = (PcSuiteManager) this.manager.get();
            if (manager != null) {
                // A network coming back retries only when the shared state allows it.
                manager.tryConnectService();
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            PcSuiteManager manager = (PcSuiteManager) this.manager.get();
            if (manager != null) {
                // Losing a network unbinds the service and resets the state to -1, unless it is
                // -2. The next available network can then reconnect.
                manager.stopBindService();
            }
        }
    }
    //endregion
}
