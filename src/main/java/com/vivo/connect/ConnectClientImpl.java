/*
 * Implements the ConnectClient API by binding to an external connection service and forwarding
 * each request over the IClient binder interface. Most public calls first run initBindService or
 * tryBindService, which start a bind only when there is no proxy and no bind pending, and which
 * make sure the work and payload HandlerThreads are running; a failed bind fails the returned Task
 * with code 403. The call then builds a Messenger whose main-thread handler turns the service's
 * reply Bundle into the Task's result, and wraps any app callback in an AIDL Stub. It posts a
 * Runnable that either calls mConnectApi at once or first blocks in waitServiceConnected on the
 * shared CountDownLatch until onServiceConnected counts it down. release, binderDied and
 * onServiceDisconnected tear this shared state down, and the next call binds again.
 */
package com.vivo.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.IAdvertiseCallback;
import com.vivo.connbase.IBindCallback;
import com.vivo.connbase.IBrDeviceObserver;
import com.vivo.connbase.IBrDeviceService;
import com.vivo.connbase.ICheckAuthorizationCallback;
import com.vivo.connbase.ICheckConnectInfoCallback;
import com.vivo.connbase.ICheckPrivacyCallback;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.connbase.IClient;
import com.vivo.connbase.ICloudConnectService;
import com.vivo.connbase.ICloudDeviceObserver;
import com.vivo.connbase.IConnectionCallback;
import com.vivo.connbase.IDispatchCallback;
import com.vivo.connbase.IOnConnectionStateChange;
import com.vivo.connbase.IP2PConflictCallback;
import com.vivo.connbase.IPairingCallback;
import com.vivo.connbase.IPayloadCallback;
import com.vivo.connbase.IScanCallback;
import com.vivo.connbase.ISecConnCallback;
import com.vivo.connbase.connectcenter.bean.BrDeviceInfo;
import com.vivo.connbase.connectcenter.bean.CloudDeviceInfo;
import com.vivo.connect.config.AdvertisingConfig;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskImpl;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.utils.ConnectSdkInfo;
import com.vivo.connect.utils.JsonUtils;
import com.vivo.connect.utils.Preconditions;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @see com.vivo.connect.ConnectClient
 */
class ConnectClientImpl extends ConnectClient implements IBinder.DeathRecipient {

    /**
     * Log tag for this class. The suffix constants declared inside each Runnable, such as ":bind",
     * are passed on their own as the tag to waitServiceConnected and are not joined to this one.
     */
    private static final String TAG = "ConnectClientImpl";
    /**
     * Together these three name the bind target. bindConnectService builds an Intent that carries
     * the action and also sets an explicit component from the package and class names, so the bind
     * reaches that one service.
     */
    private static final String CONN_PACKAGE_NAME = "com.vivo.connbase";
    private static final String CONN_ACTIVITY_NAME = "com.vivo.connbase.VivoConnectService";
    private static final String CONN_SERVICE_ACTION = "com.vivo.connbase.action.VIVO_CONNECT_SERVICE";
    /**
     * Key of the value inside the reply's "extra" Bundle for string and boolean answers.
     * generateStringMessenger and generateBooleanMessenger read it.
     */
    private final static String EXTRA_KEY1 = "extra_1";
    /**
     * Single HandlerThread behind mWorkHandler. Most requests are posted to it, so they reach the
     * service in the order the app made them. A Runnable blocked waiting for the bind also holds
     * back every Runnable queued after it.
     */
    private HandlerThread mWorkThread;
    private HandlerThread payloadThread; // deliver paypoad messages independently
    /**
     * Appended to the names of new threads and incremented on every makeWorkThread call, even when
     * both threads are still alive. A replacement thread therefore gets a different name from the
     * thread it replaces.
     */
    private int threadSuffix = 0;
    /**
     * Handlers on the loopers of the two threads. makeWorkThread replaces each handler together
     * with its thread, and callers post to them only after tryBindService has returned true.
     */
    private Handler mWorkHandler;
    private Handler payloadHandler;
    /**
     * Binder proxy to the service. It is written on the main thread in onServiceConnected and read
     * on the work threads, hence volatile. Null means there is no usable connection, and it makes
     * each Runnable wait in waitServiceConnected instead of calling the service.
     */
    private volatile IClient mConnectApi;
    /**
     * Held weakly so this client does not keep the Context alive. get() returns null once the
     * Context is collected, and the calls that use it then fail inside their catch blocks.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Result of the last bindService call. release, onServiceDisconnected and the disconnect
     * Runnables set it back to false.
     */
    private boolean isBound;
    /**
     * True while a bind started by tryBindService is pending. Calls made in that window join the
     * pending bind instead of starting another. countDown resets it whether the bind succeeded or
     * failed.
     */
    private volatile boolean isBinding;
    /**
     * Set by setServiceListener and called only from onServiceDisconnected.
     */
    private ConnectServiceListener mServiceListener;
    /**
     * Latch with a count of 1, replaced at each new bind attempt in tryBindService.
     * onServiceConnected counts it down on success, and countDown also does so when a bind fails.
     * Either way, all Runnables blocked in waitServiceConnected wake at once.
     */
    private volatile CountDownLatch mCountDownLatch;
    /**
     * Cloud device sub-service, fetched from mConnectApi on first use by getAllBoundDevice or
     * setCloudDeviceObserver. It is kept until the proxy is dropped.
     */
    private volatile ICloudConnectService mCloudConnectService;

    /**
     * IBrDeviceService proxy, cached the same way by getAllConnectedBrDevice and
     * setBrDeviceObserver and cleared together with mConnectApi.
     */
    private volatile IBrDeviceService mBrDeviceService;

    /**
     * Stream payload whose flush is running on payloadThread, or null when none is. The
     * sendPayload Runnable writes it and stopPayloadFlush reads it from other threads, hence
     * volatile.
     */
    private volatile Payload mCurStreamPayload;

    /**
     * Number of rebinds that waitServiceConnected has started after a wait timed out. The shown
     * code only increments it, so one client starts at most MAX_RETRY_COUNT (4) such rebinds.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 4;

    private ExecutorService mSendPayloadExecutor;
    /**
     * Does no binding itself. The first API call reaches tryBindService, which starts the bind and
     * the threads. Because the Context is held weakly, the app must keep it alive for as long as
     * it uses this client.
     */
    public ConnectClientImpl(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
        mSendPayloadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Fire-and-forget: there is no Task, and a failed bind is only logged. The service's reply
     * goes to generateMessenger's handler, which does not pass it on to anyone.
     */
    @Override
    public void addAdvertiseConfig(AdvertisingConfig advertisingConfig) {
        // advertisingConfig must not be null, because it is dereferenced here on the caller's
        // thread before the bind is tried.
        EasyLog.i(TAG, "addAdvertiseConfig:" + advertisingConfig.getServiceID());
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return ;
        }
        // Built on the caller's thread, but its handler is bound to the main looper, so the reply
        // is handled on the main thread whichever thread made the request.
        final Messenger messenger = generateMessenger();
        Runnable addAdvertiseConfigRunnable = new Runnable() {

            private static final String TAG_ADD_ADVERTISE_CONFIG = ":addAdvertiseConfigRunnable";

            @Override
            public void run() {
                final String jsonStr;
                try {
                    Gson gson = new Gson();
                    // Serialised with Gson when the Runnable runs, not when the method is called.
                    // Changes the caller makes to advertisingConfig before the work thread gets
                    // here are therefore included in the JSON.
                    jsonStr = gson.toJson(advertisingConfig);
                    if (mConnectApi != null) {
                        mConnectApi.addAdvertisingConfig(messenger, jsonStr);
                    } else {
                        // Not yet connected, so this blocks the work thread for up to 5 s. On
                        // false, nothing is sent and the request is lost apart from a log line.
                        if (!waitServiceConnected(TAG_ADD_ADVERTISE_CONFIG)) {
                            return;
                        }
                        mConnectApi.addAdvertisingConfig(messenger, jsonStr);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "addAdvertiseConfig error:" + e);
                }
            }
        };
        // tryBindService returned true above, and that path always runs makeWorkThread, so
        // mWorkHandler exists by the time this post happens.
        mWorkHandler.post(addAdvertiseConfigRunnable);
    }

    /**
     * Returns before anything is sent. The Task settles when the service replies to the Messenger.
     * The bind result itself arrives later, through the IBindCallback Stub on a binder thread.
     */
    @Override
    public Task<Void> bind(String deviceId, BindCallback bindCallback) {
        TaskImpl<Void> task = new TaskImpl<>();

        // A failed bind has already failed the Task with code 403, so the caller gets that Task
        // back and nothing is posted.
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);

        // Handed to the service, which calls it on a binder thread. When bindCallback is null,
        // results are received and dropped.
        IBindCallback callback = new IBindCallback.Stub() {

            @Override
            public void onBindResult(String result) {
                if (bindCallback != null) {
                    EasyLog.i(TAG, "onBindResult:" + result);
                    // The service sends the result as JSON, and JsonUtils.toBindResult turns it
                    // into the BindResult object the app receives.
                    bindCallback.onBindResult(JsonUtils.toBindResult(result));
                }
            }
        };

        final Runnable bind = new Runnable() {

            private static final String TAG_SWITCHPAIRING = ":bind";
            @Override
            public void run() {
                try {
                    // This Runnable tests the disconnected case first. If the wait gives up, the
                    // bind request is never sent and the Messenger receives no reply on this path.
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SWITCHPAIRING)) {
                            return;
                        }
                        mConnectApi.bind(messenger, deviceId, callback);
                    } else {
                        mConnectApi.bind(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "bind  err:" + e.getMessage());
                }
            }
        };
        // Posted to the work queue, so it runs only after every request queued before it,
        // including any still waiting for the bind.
        mWorkHandler.post(bind);

        return task;
    }

    @Override
    public void binderDied() {
        // Called on a binder thread when the service process dies, because onServiceConnected
        // registered this object with linkToDeath on the proxy's binder.
        EasyLog.i(TAG, "binderDied");
        if (mConnectApi != null) {
            IBinder iBinder= mConnectApi.asBinder();
            try {
                // Removes that registration so this object is no longer linked to a dead binder. A
                // failure here is only logged, and release still runs.
                iBinder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                EasyLog.i(TAG, "binderDied unlinkToDeath err:" + e.getMessage());
            }
        }
        // release unbinds, quits both threads and clears all three cached proxies. The next API
        // call then finds mConnectApi null and binds afresh through tryBindService.
        release();
    }

    /**
     * Cancels a transfer at the service. When the cancelled transfer is the stream this client is
     * flushing, it also stops that local flush.
     */
    @Override
    public Task<Void> cancelTransmit(String deviceId, String serviceId, long payloadId) {
        EasyLog.i(TAG, "cancel transmit:" + payloadId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        EasyLog.i(TAG, "cancelTransmit "+payloadId+"--"+serviceId);

        // The Void Messenger settles the Task from the service's answer to the cancel request, not
        // from the outcome of the transfer.
        final Messenger messenger = generateVoidMessenger(task);

        Runnable cancelTransmitRunnable = new Runnable() {

            private static final String TAG_CANCEL_TRANSMIT = ":cancelTransmitRunnable";

            @Override
            public void run() {

                try {
                    EasyLog.i(TAG, "run ");
                    if (mConnectApi != null) {
                        mConnectApi.cancelTransmit(messenger, deviceId, payloadId, serviceId);
                    } else {
                        EasyLog.i(TAG, "run else");
                        if (!waitServiceConnected(TAG_CANCEL_TRANSMIT)) {
                            return;
                        }
                        mConnectApi.cancelTransmit(messenger, deviceId, payloadId, serviceId);
                    }

                    // The flush runs on payloadThread while this code runs on the work thread, so
                    // the cancel can reach a flush in progress. The id check selects the stream,
                    // and stopPayloadFlush also requires the service and device ids to match. For
                    // example, cancelling payload 42 stops stream 42 only if it was sent for this
                    // same serviceId and deviceId.
                    if (mCurStreamPayload != null && mCurStreamPayload.getId() == payloadId) {
                        stopPayloadFlush(serviceId, deviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "cancel transmit error:" + e);
                }
            }
        };
        mWorkHandler.post(cancelTransmitRunnable);
        EasyLog.i(TAG, "cancelTransmit " + " finished:" + payloadId);
        return task;
    }

    /**
     * Waits for the bind through waitServiceConnected, like the other calls: up to 5 s, with a
     * rebind on time-out.
     */
    @Override
    public TaskImpl<Void> cancellConnectionStateChange() {
        // Completion follows the Void Messenger rule: a reply with status 0 completes the Task,
        // and any other status fails it with that code.
        EasyLog.i(TAG, "cancellConnectionStateChange ");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // Built before the Runnable, so the same Messenger is used whichever branch below sends
        // the request.
        final Messenger messenger = generateVoidMessenger(task);
        Runnable cancellConnectionStateChangeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run cancellConnectionStateChange ");
                    if (mConnectApi != null) {
                        mConnectApi.CancellConnectionStateChange(messenger);
                    } else {
                        EasyLog.i(TAG, "run else cancellConnectionStateChange");
                        // Waits for the bind for a limited time, so later runnables are not held
                        // back forever.
                        if (!waitServiceConnected(":cancellConnectionStateChange")) {
                            return;
                        }
                        mConnectApi.CancellConnectionStateChange(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "cancellConnectionStateChange  error:" + e);
                }
            }
        };
        mWorkHandler.post(cancellConnectionStateChangeRunnable);
        // Logged when the request is queued, not when it runs; at this point the Runnable may
        // still be waiting for the bind.
        EasyLog.i(TAG, "cancellConnectionStateChange " + " is result");
        return task;
    }

    /**
     * The Boolean result is the "firstStartApp" flag that generateAuthorizationMessenger reads
     * from the reply's "extra" Bundle. A non-zero status fails the Task instead.
     */
    @Override
    public Task<Boolean> checkAppAuthorization() {
        EasyLog.i(TAG, "checkAppAuthorization");
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // This Messenger, not a callback, carries the result, so the answer is delivered on the
        // main thread.
        final Messenger messenger = generateAuthorizationMessenger(task);
        Runnable checkAppAuthorizationRunnable = new Runnable() {
            private static final String TAG_CHECK_AUTHORIZATION = ":checkAppAuthorization";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkAppAuthorization ");
                    if (mConnectApi != null) {
                        mConnectApi.checkAppAuthorization(messenger);
                    } else {
                        EasyLog.i(TAG, "run else checkAppAuthorization");
                        if (!waitServiceConnected(TAG_CHECK_AUTHORIZATION)) {
                            return;
                        }
                        mConnectApi.checkAppAuthorization(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkAppAuthorization  error:" + e);
                }
            }
        };
        mWorkHandler.post(checkAppAuthorizationRunnable);
        EasyLog.i(TAG, "checkAppAuthorization " + " is result");
        return task;
    }

    /**
     * Two channels carry the outcome. The returned Task settles from the Messenger reply, while
     * the boolean answer reaches callback through the Stub on a binder thread.
     */
    @Override
    public TaskImpl<Void> checkConnectInfo(CheckConnectInfoCallback callback) {
        EasyLog.i(TAG, "checkConnectInfo " + callback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        ICheckConnectInfoCallback iCheckAuthorizationCallback = new ICheckConnectInfoCallback.Stub() {
            @Override
            public void onResult(boolean initiative) {
                // Exceptions thrown by the app's callback are caught and logged here, so they do
                // not travel back into the service's binder call.
                if (callback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + initiative);
                        callback.onResult(initiative);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable checkConnectInfoRunnable = new Runnable() {
            private static final String TAG_CHECK_CONNECT_INFO = ":checkConnectInfo";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkConnectInfo ");
                    if (mConnectApi != null) {
                        mConnectApi.checkConnectInfo(messenger, iCheckAuthorizationCallback);
                    } else {
                        EasyLog.i(TAG, "run else checkConnectInfo");
                        if (!waitServiceConnected(TAG_CHECK_CONNECT_INFO)) {
                            return;
                        }
                        mConnectApi.checkConnectInfo(messenger, iCheckAuthorizationCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectInfo  error:" + e);
                }
            }
        };
        mWorkHandler.post(checkConnectInfoRunnable);
        EasyLog.i(TAG, "checkConnectInfo " + " is result");
        return task;
    }

    /**
     * The service's checkSession takes deviceId before serviceId, the reverse of this method's
     * parameter order, so keep the two arguments apart when editing.
     */
    @Override
    public Task<Void> checkConnectState(String serviceId, String deviceId, CheckConnectStateCallback callback) {
        EasyLog.i(TAG, "checkConnectState sd=" + serviceId + ", td=" + deviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable checkRunnable = new Runnable() {

            private static final String TAG_CHECK_CONNECT_STATE = ":checkStateRunnable";

            @Override
            public void run() {
                try {
                    // A fresh Stub is created for each request on the work thread. The service
                    // later calls it on a binder thread with a device id and a JSON result.
                    ICheckSessionCallback.Stub checkSessionCallback = new ICheckSessionCallback.Stub() {
                        @Override
                        public void onSessionChecked(String dd, String checkResult) {
                            EasyLog.i(TAG, "onSessionChecked dd=" + dd + "callback=" + callback + ", checkResult:" + checkResult);
                            if (callback != null) {
                                // The JSON checkResult is parsed into a CheckSessionResult before
                                // the app's callback runs. dd is passed on exactly as the service
                                // sent it.
                                CheckSessionResult sessionResult = JsonUtils.toCheckSessionResult(checkResult);
                                try {
                                    EasyLog.i(TAG, "call onConnectStateChecked start");
                                    callback.onConnectStateChecked(dd, sessionResult);
                                    EasyLog.i(TAG, "call onConnectStateChecked end");
                                } catch (Exception e) {
                                    EasyLog.i(TAG, "call onConnectStateChecked error:" + e.toString());
                                }
                            }
                        }
                    };
                    if (mConnectApi != null) {
                        EasyLog.d(TAG, "mConnectApi is not null, call checkSession directly.");
                        mConnectApi.checkSession(messenger, deviceId, serviceId, checkSessionCallback);
                    } else {
                        if (!waitServiceConnected(TAG_CHECK_CONNECT_STATE)) {
                            return;
                        }
                        mConnectApi.checkSession(messenger, deviceId, serviceId, checkSessionCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectState error:" + e.toString());
                }
            }
        };
        mWorkHandler.post(checkRunnable);
        return task;
    }

    /**
     * The service receives only type and the Stub, with no Messenger. The privacy answer therefore
     * reaches the app through checkPrivacyCallback, as the type plus a boolean.
     */
    @Override
    public Task<Boolean> checkPrivacy(int type, CheckPrivacyCallback checkPrivacyCallback) {
        EasyLog.i(TAG, "checkPrivacy");
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // Called on a binder thread; errors thrown by the app's callback are caught and logged.
        ICheckPrivacyCallback iDualPrivacyCallback = new ICheckPrivacyCallback.Stub() {
            @Override
            public void onResult(int privacyType, boolean initiative) {
                EasyLog.i(TAG, " checkPrivacy SDK call onResult start, result:" + initiative);
                if (checkPrivacyCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + initiative);
                        checkPrivacyCallback.onResult(privacyType,initiative);
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable checkDualPrivacyRunnable = new Runnable() {
            private static final String TAG_CHECK_PRIVACY = ":checkPrivacy";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkDualPrivacy ");
                    if (mConnectApi != null) {
                        mConnectApi.checkPrivacy(type,iDualPrivacyCallback);
                    } else {
                        EasyLog.i(TAG, "run else checkDualPrivacy");
                        if (!waitServiceConnected(TAG_CHECK_PRIVACY)) {
                            return;
                        }
                        mConnectApi.checkPrivacy(type,iDualPrivacyCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkDualPrivacy  error:" + e);
                }
            }
        };
        mWorkHandler.post(checkDualPrivacyRunnable);
        EasyLog.i(TAG, "checkDualPrivacy " + " is sdk end");
        return task;
    }

    /**
     * Starts an outgoing connection. The Task settles from the service's reply to the request, and
     * later progress arrives as separate events on the IConnectionCallback Stub.
     */
    @Override
    public Task<Void> connect(String deviceName, String deviceId,
                              ConnectOptions connectOptions, final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "connect :" + deviceId + ", connectionCallback:" + connectionCallback);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // One Stub carries all four connection events for this request. Each event converts its
        // JSON with JsonUtils and passes the result to connectionCallback on a binder thread.
        final IConnectionCallback iConnectionCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String dd, String info) {
                EasyLog.i(TAG, "onConnectionRequest:" + dd + ", connectionCallback=" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        // Parsing happens inside the try, so a malformed info string is logged as
                        // an onConnectionInitiated error instead of being thrown back to the
                        // service.
                        ConnectionInfo connectionInfo = JsonUtils.toConnectionInfo(info);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated" +
                                "    info=" + connectionInfo.toString());
                        connectionCallback.onConnectionInitiated(dd, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String dd, String result) {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + dd + "    connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        ConnectionResult connectionResult = JsonUtils.toConnectionResult(result);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionResult     connectionResult:"
                                + connectionResult.toString());
                        connectionCallback.onConnectionResult(dd, connectionResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String dd, String sd, int dataAmount) {
                EasyLog.i(TAG, "onDisconnect: dd" + dd + ", sd:" + sd + ", dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    // Inside the null check, so this runs only when connectionCallback was given.
                    // Any stream still flushing for this service and device is stopped before the
                    // app hears of the disconnect.
                    stopPayloadFlush(sd, dd);
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(dd, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (connectionCallback != null) {
                    // The JSON result becomes a SwitchLayerResult; the device id is passed to the
                    // app unchanged.
                    SwitchLayerResult layerResult = JsonUtils.toSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, layerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };

        Runnable connectRunnable = new Runnable() {

            private static final String TAG_CONNECT = ":connectRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call connect1");
                        // ConnectOptions cross the binder as a JSON string built by
                        // JsonUtils.fromConnectOption. The device name and id are passed as given.
                        mConnectApi.connect(messenger, deviceName, deviceId,
                                JsonUtils.fromConnectOption(connectOptions), iConnectionCallback);
                    } else {
                        if (!waitServiceConnected(TAG_CONNECT)) {
                            return;
                        }
                        EasyLog.i(TAG, "ready to call connect2");
                        mConnectApi.connect(messenger, deviceName, deviceId,
                                JsonUtils.fromConnectOption(connectOptions), iConnectionCallback);
                    }
                    EasyLog.i(TAG, "connect, is connCallback null:" + (iConnectionCallback == null));
                } catch (Exception e) {
                    EasyLog.e(TAG, "connect error:" + e);
                }
            }
        };
        // Posted on the work thread, so the Stub above is registered with the service only when
        // this Runnable runs, after any earlier queued requests.
        mWorkHandler.post(connectRunnable);

        return task;
    }

    /**
     * Same fire-and-forget shape as addAdvertiseConfig: there is no Task, and a failure to bind or
     * to call the service is only logged.
     */
    @Override
    public void disableAdvertiseConfigByServiceID(final String serviceID) {
        EasyLog.i(TAG, "disableAdvertiseConfigBySD:" + serviceID);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return ;
        }
        // The reply reaches generateMessenger's handler on the main thread and goes no further.
        final Messenger messenger = generateMessenger();
        Runnable disableConfigRunnable = new Runnable() {

            private static final String TAG_DISABLE_CONFIG_BY_SERVICE_ID = ":disableAdvertiseConfigByServiceID";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disableAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_DISABLE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.disableAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(disableConfigRunnable);
    }

    /**
     * The Task settles from the Messenger reply. The dispatch outcome arrives separately, as a
     * boolean on the IDispatchCallback Stub.
     */
    @Override
    public Task<Void> dispatchInfo(String serviceId, String data, DispatchCallback dispatchCallback) {
        EasyLog.i(TAG, "dispatchInfo data:" + data + ", dispatchCallback:" + dispatchCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // The service calls this on a binder thread; exceptions from dispatchCallback are caught
        // and logged.
        IDispatchCallback iDispatchCallback = new IDispatchCallback.Stub() {
            @Override
            public void onResult(boolean dispatchResult) {
                if (dispatchCallback != null) {
                    try {
                        EasyLog.i(TAG, "dispatchInfo, result:" + dispatchResult);
                        dispatchCallback.onResult(dispatchResult);
                        EasyLog.i(TAG, "dispatchInfo end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "dispatchInfo error:" + e.toString());
                    }
                }
            }
        };
        final Runnable startDispatchInfo = new Runnable() {

            private static final String TAG_DISPATCH_INFO = ":dispatchInfo";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.dispatchInfo(messenger, serviceId, data, iDispatchCallback);
                    } else {
                        if (!waitServiceConnected(TAG_DISPATCH_INFO)) {
                            return;
                        }
                        mConnectApi.dispatchInfo(messenger, serviceId, data, iDispatchCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(startDispatchInfo);

        return task;
    }

    /**
     * Sends a disconnect for one service and device. Nothing here stops a local stream flush; that
     * happens when the service reports onDisconnect to the Stubs built in connect or
     * startAdvertising.
     */
    @Override
    public Task<Void> disconnect(String serviceId, String deviceId) {
        EasyLog.i(TAG, "disconnect, dd:" + deviceId + ", sd:" + serviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable disconnectRunnable = new Runnable() {

            private static final String TAG_DISCONNECT = ":disconnectRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()1");
                        mConnectApi.disconnect(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT)) {
                            return;
                        }
                        EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()2");
                        mConnectApi.disconnect(messenger, serviceId, deviceId);
                    }
                    EasyLog.i(TAG, "disconnect call end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    // The finally block also runs after the early return taken when the wait gives
                    // up, so isBound is false after every run of this Runnable.
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(disconnectRunnable);
        return task;
    }

    /**
     * Same request shape as disconnect, sent to the service's disconnectP2P with the same ids in
     * the same order. The finally block clears isBound in the same way.
     */
    @Override
    public Task<Void> disconnectP2p(String serviceId, String deviceId) {
        EasyLog.i(TAG, "disconnectP2p:" + deviceId+ "--"+serviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable disconnectP2pRunnable = new Runnable() {

            private static final String TAG_DISCONNECT_P2P = ":disconnectP2pRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disconnectP2P(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT_P2P)) {
                            return;
                        }
                        mConnectApi.disconnectP2P(messenger, serviceId, deviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    // Runs on success, on an exception and on the early return alike.
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(disconnectP2pRunnable);
        return task;
    }

    /**
     * Same fire-and-forget shape as the other advertising-config calls. A bind or call failure is
     * only logged, and the caller receives no result.
     */
    @Override
    public void enableAdvertiseConfigByServiceID(final String serviceID) {
        EasyLog.i(TAG, "enableAdvertiseConfigBySD:" + serviceID);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return ;
        }
        // The reply goes to the main thread and is read there, but it reaches no caller.
        final Messenger messenger = generateMessenger();
        Runnable enableConfigRunnable = new Runnable() {

            private static final String TAG_ENABLE_CONFIG_BY_SERVICE_ID = ":enableAdvertiseConfigByServiceId";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.enableAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_ENABLE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.enableAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "enableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(enableConfigRunnable);
    }

    /**
     * The String result is the "extra_1" value from the reply's "extra" Bundle, which
     * generateStringMessenger places on the Task.
     */
    @Override
    public Task<String> getAdvertiseConfigByServiceID(String serviceID) {
        EasyLog.i(TAG, "getAdvertiseConfigBysd:" + serviceID);
        TaskImpl<String> task = new TaskImpl<>();
        // Built before the bind check, unlike most calls here. After a 403 this Messenger is never
        // handed to the service.
        final Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable getConfigRunnable = new Runnable() {

            private static final String TAG_GET_ADVERTISE_CONFIG_BY_SERVICE_ID = ":getAdvertiseConfigByServiceID";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.getAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_GET_ADVERTISE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.getAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(getConfigRunnable);
        return task;
    }

    /**
     * Synchronous, unlike most methods here: it runs on the caller's thread and may block there
     * for up to 5 s while getCloudConnectService waits for the bind. Returns null when the service
     * cannot be reached or the call throws.
     */
    @Override
    public List<CloudDeviceInfo> getAllBoundDevice()  {
        try {
            EasyLog.i(TAG, "getAllBoundDevice");
            // Fetched once and then reused. release and onServiceDisconnected clear the cache, so
            // a new sub-service is fetched after a rebind.
            if (mCloudConnectService == null) {
                mCloudConnectService = getCloudConnectService();
            }
            if (mCloudConnectService != null) {
                return mCloudConnectService.getAllBoundDevice();
            } else {
                EasyLog.e(TAG, "getAllBoundDevice: mCloudConnectService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getAllBoundDevice:" + e);
        }
        // Reached on every failure path; callers must handle null rather than an empty list.
        return null;
    }

    /**
     * Same synchronous pattern for the IBrDeviceService: it may block the calling thread for up to
     * 5 s on first use, and it returns null on any failure.
     */
    @Override
    public List<BrDeviceInfo> getAllConnectedBrDevice() {
        try {
            EasyLog.i(TAG, "getAllConnectedBrDevice");
            if (mBrDeviceService == null) {
                mBrDeviceService = getBrDeviceService();
            }
            if (mBrDeviceService != null) {
                return mBrDeviceService.getAllConnectedBrDevice();
            } else {
                EasyLog.e(TAG, "getAllConnectedBrDevice: mBrDeviceService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getAllConnectedBrDevice:" + e);
        }
        return null;
    }

    /**
     * Returns the live proxy, or null while unbound. The value goes stale once the service
     * disconnects, so callers must not cache it.
     */
    @Override
    public IClient getConnectApi() {
        return mConnectApi;
    }

    /**
     * The version is read through ConnectSdkInfo for the current Context, without any bind.
     * getContext() may return null if the Context was collected.
     */
    @Override
    public int getConnectBaseVersion() {
        EasyLog.i(TAG, "getConnectBaseVersion");
        return ConnectSdkInfo.getConnSdkVersion(getContext());
    }

    /**
     * The string reply arrives under "extra_1" in the reply's "extra" Bundle. If that Bundle is
     * missing, the Task still completes but has no result set.
     */
    @Override
    public Task<String> getConnectedP2pInfo() {
        EasyLog.i(TAG, "getConnectedP2pInfo..");
        TaskImpl<String> task = new TaskImpl<>();
        // Created before the bind check, so it exists even when the call fails with 403.
        final Messenger messenger = generateStringMessenger(task);
        if(!initBindService(task)) {
            return task;
        }
        Runnable getConnectedP2PinfoRunnable = new Runnable() {

            private static final String TAG_GET_CONNECTED_P2P_INFO = ":getConnectedP2pInfo";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "getConnectedP2pInfo start");
                    if (mConnectApi != null) {
                        mConnectApi.getConnectedP2pInfo(messenger);
                        EasyLog.i(TAG, "getConnectedP2pInfo end");
                    } else {
                        if (!waitServiceConnected(TAG_GET_CONNECTED_P2P_INFO)) {
                            return;
                        }
                        mConnectApi.getConnectedP2pInfo(messenger);
                        EasyLog.i(TAG, "getConnectedP2pInfo end");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getConnectedP2pInfo error:" + e);
                }
            }
        };
        mWorkHandler.post(getConnectedP2PinfoRunnable);
        return task;
    }

    /**
     * Returns null once the weakly held Context has been collected.
     */
    public Context getContext() {
        return contextWeakReference.get();
    }

    /**
     * Same string-reply path as getConnectedP2pInfo: status 0 sets the "extra_1" value when
     * present and completes the Task, and any other status fails it.
     */
    @Override
    public Task<String> getDeviceId() {
        EasyLog.i(TAG, "getDeviceId");
        TaskImpl<String> task = new TaskImpl<>();
        // Its handler runs on the main looper, so the Task's result is set on the main thread.
        final Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {

            private static final String TAG_GET_DEVICE_ID = ":getDeviceRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getDeviceId(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_DEVICE_ID)) {
                            return;
                        }
                        mConnectApi.getDeviceId(messenger);
                        EasyLog.i(TAG, "getDeviceId called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same string-reply path as getDeviceId; the frequency is returned exactly as the service
     * formats it.
     */
    @Override
    public Task<String> getNetWorkFrequency() {
        EasyLog.i(TAG, "getNetWorkFrequency");
        TaskImpl<String> task = new TaskImpl<>();
        final Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {

            private static final String TAG_GET_NETWORK_FREQUENCY = ":getNetWorkFrequency";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getNetWorkFrequency(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_NETWORK_FREQUENCY)) {
                            return;
                        }
                        mConnectApi.getNetWorkFrequency(messenger);
                        EasyLog.i(TAG, "getNetWorkFrequency called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same string-reply path as getDeviceId; the service's answer is passed through as one string.
     */
    @Override
    public Task<String> getNickNameAvatarUrl() {
        EasyLog.i(TAG, "getNickNameAvatarUrl");
        TaskImpl<String> task = new TaskImpl<>();
        final Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {

            private static final String TAG_GET_NICK_NAME_AVATAR_URL = ":getNickNameAvatarUrlRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getNickNameAvatarUrl(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_NICK_NAME_AVATAR_URL)) {
                            return;
                        }
                        mConnectApi.getNickNameAvatarUrl(messenger);
                        EasyLog.i(TAG, "getNickNameAvatarUrl called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getNickNameAvatarUrl error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same string-reply path as getDeviceId. deviceId and packageName go to the service unchanged.
     */
    @Override
    public Task<String> getRemoteAppVersion(final String deviceId, final String packageName) {
        EasyLog.i(TAG, "getRemoteAppVersion");
        TaskImpl<String> task = new TaskImpl<>();
        final Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {

            private static final String TAG_GET_DEVICE_ID = ":getRemoteAppVersionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        // Both arguments are captured as finals, so the values from the call time
                        // are sent even if the caller reuses its variables.
                        mConnectApi.getRemoteAppVersion(messenger, deviceId, packageName);
                    } else {
                        if (!waitServiceConnected(TAG_GET_DEVICE_ID)) {
                            return;
                        }
                        mConnectApi.getRemoteAppVersion(messenger, deviceId, packageName);
                        EasyLog.i(TAG, "getRemoteAppVersion called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getRemoteAppVersion error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The answer is the boolean under "extra_1" in the reply's "extra" Bundle. A missing Bundle
     * completes the Task with no result set, and a non-zero status fails it.
     */
    @Override
    public Task<Boolean> isAccountLogin() {
        EasyLog.i(TAG, "isAccountLogin");
        final TaskImpl<Boolean> task = new TaskImpl<>();
        // Made before the bind check; when the bind fails, initBindService fails the Task and this
        // Messenger is never used.
        final Messenger messenger = generateBooleanMessenger(task);
        if (!initBindService(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {

            private static final String TAG_IS_LOGIN = ":isLoginRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.isAccountLogin(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_IS_LOGIN)) {
                            return;
                        }
                        EasyLog.i(TAG, "isAccountLogin await end");
                        mConnectApi.isAccountLogin(messenger);
                        EasyLog.i(TAG, "isAccountLogin called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "isAccountLogin error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Void reply. bleConnect is passed to the service unchanged, and the Task settles from the
     * service's answer.
     */
    @Override
    public TaskImpl<Void> notifyUseBleConnect(final boolean bleConnect) {
        EasyLog.i(TAG, "notifyUseBleConnect: " + bleConnect);
        final TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // Built after the bind check, so a 403 leaves no unused Messenger behind.
        final Messenger messenger = generateVoidMessenger(task);

        Runnable notifyUseBleConnectRunnable = new Runnable() {

            private static final String TAG_NOTIFY_USE_BLE_CONNECT = ":notifyUseBleConnect";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run notifyUseBleConnect ");
                    if (mConnectApi != null) {
                        mConnectApi.notifyUseBleConnect(messenger, bleConnect);
                    } else {
                        EasyLog.i(TAG, "run else notifyUseBleConnect");
                        if (!waitServiceConnected(TAG_NOTIFY_USE_BLE_CONNECT)) {
                            return;
                        }
                        mConnectApi.notifyUseBleConnect(messenger, bleConnect);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "notifyUseBleConnect  error:" + e);
                }
            }
        };
        mWorkHandler.post(notifyUseBleConnectRunnable);
        EasyLog.i(TAG, "notifyUseBleConnect" + " finished");

        return task;
    }

    /**
     * Hands the Stub to the service. Each report the service sends arrives as a raw string on a
     * binder thread and reaches onConnectionStateChange unparsed.
     */
    @Override
    public TaskImpl<Void> onConnectionStateChange(OnConnectionStateChange onConnectionStateChange) {
        EasyLog.i(TAG, "onConnectionStateChange " + onConnectionStateChange);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // Kept alive by the service's reference to it, not by this method, which returns once the
        // request is queued.
        IOnConnectionStateChange onConnectionStateChange1 = new IOnConnectionStateChange.Stub() {
            @Override
            public void onResult(String result) {
                if (onConnectionStateChange != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        // Exceptions from the app's listener are caught, so a failing listener
                        // does not break the binder call.
                        onConnectionStateChange.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable onChangeRunnable = new Runnable() {
            private static final String TAG_CONNECTION_STATE_CHANGE = ":onConnectionStateChange";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkConnectInfo ");
                    if (mConnectApi != null) {
                        mConnectApi.OnConnectionStateChange(messenger, onConnectionStateChange1);
                    } else {
                        EasyLog.i(TAG, "run else checkConnectInfo");
                        if (!waitServiceConnected(TAG_CONNECTION_STATE_CHANGE)) {
                            return;
                        }
                        mConnectApi.OnConnectionStateChange(messenger, onConnectionStateChange1);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectInfo  error:" + e);
                }
            }
        };
        mWorkHandler.post(onChangeRunnable);
        EasyLog.i(TAG, "checkConnectInfo " + " is result");
        return task;
    }

    /**
     * The Task's Boolean comes from "firstStartApp" through generateAuthorizationMessenger, as in
     * checkAppAuthorization. The Stub separately forwards the boolean the service reports to
     * callback.
     */
    @Override
    public Task<Boolean> openAuthorization(CheckAuthorizationCallback callback) {
        EasyLog.i(TAG, "openAuthorization");
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // The Task and the Stub are separate paths; either may be reached first.
        final Messenger messenger = generateAuthorizationMessenger(task);

        // Called on a binder thread; exceptions from callback are caught and logged.
        ICheckAuthorizationCallback iCheckAuthorizationCallback = new ICheckAuthorizationCallback.Stub() {
            @Override
            public void onResult(boolean initiative) {
                if (callback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + initiative);
                        callback.onResult(initiative);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable openAuthorizationRunnable = new Runnable() {
            private static final String TAG_OPEN_AUTHORIZATION = ":openAuthorization";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run openAuthorization mConnectApi " + mConnectApi);
                    if (mConnectApi != null) {
                        mConnectApi.openAuthorization(messenger, iCheckAuthorizationCallback);
                    } else {
                        EasyLog.i(TAG, "run else openAuthorization");
                        if (!waitServiceConnected(TAG_OPEN_AUTHORIZATION)) {
                            return;
                        }
                        mConnectApi.openAuthorization(messenger, iCheckAuthorizationCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "openAuthorization  error:" + e);
                }
            }
        };
        mWorkHandler.post(openAuthorizationRunnable);
        EasyLog.i(TAG, "openAuthorization " + " is result");
        return task;
    }

    /**
     * The Task's Boolean is "privacy_status", read by generatePrivacyMessenger. The Stub
     * separately forwards the type and boolean the service reports to checkPrivacyCallback.
     */
    @Override
    public Task<Boolean> openPrivacy(int type, CheckPrivacyCallback checkPrivacyCallback) {
        EasyLog.i(TAG, "openPrivacy sdk start ");
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        // Unlike checkPrivacy, this call passes a Messenger, so the Task is settled by the
        // service's reply.
        final Messenger messenger = generatePrivacyMessenger(task);

        // Exceptions thrown by checkPrivacyCallback are caught here so they do not reach the
        // service.
        ICheckPrivacyCallback iDualPrivacyCallback = new ICheckPrivacyCallback.Stub() {
            @Override
            public void onResult(int privacyType, boolean initiative) {
                EasyLog.i(TAG, "SDK 确认" + " call onResult start, result:" + initiative);
                if (checkPrivacyCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + initiative);
                        checkPrivacyCallback.onResult(privacyType,initiative);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable openDualPrivacyRunnable = new Runnable() {
            private static final String TAG_OPEN_PRIVACY = ":openPrivacy";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run openPrivacy ");
                    if (mConnectApi != null) {
                        mConnectApi.openPrivacy(type, messenger, iDualPrivacyCallback);
                    } else {
                        EasyLog.i(TAG, "run else openPrivacy");
                        if (!waitServiceConnected(TAG_OPEN_PRIVACY)) {
                            return;
                        }
                        mConnectApi.openPrivacy(type, messenger, iDualPrivacyCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "openPrivacy  error:" + e);
                }
            }
        };
        mWorkHandler.post(openDualPrivacyRunnable);
        EasyLog.i(TAG, "openPrivacy " + " is sdk end");
        return task;
    }

    /**
     * Pairing result JSON comes back on the IPairingCallback Stub, and the Task settles from the
     * Messenger reply.
     */
    @Override
    public Task<Void> pairing(final String deviceId, final PairingCallback pairingCallback) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // Called on a binder thread with a JSON result string.
        final IPairingCallback.Stub callback = new IPairingCallback.Stub() {
            @Override
            public void onPairingResult(String result) {
                if (pairingCallback != null) {
                    EasyLog.i(TAG, "onPairingResult:" + result);
                    // JsonUtils.toPairingResult converts the JSON string before the app's callback
                    // runs.
                    pairingCallback.onPairingResult(JsonUtils.toPairingResult(result));
                }
            }
        };

        final Runnable bindRunnable = new Runnable() {

            private static final String TAG_PAIRING = ":pairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_PAIRING)) {
                            return;
                        }
                        mConnectApi.pairing(messenger, deviceId, callback);
                    } else {
                        mConnectApi.pairing(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pairing  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(bindRunnable);
        return task;
    }

    /**
     * Waits for the bind through waitServiceConnected, like cancellConnectionStateChange, so the
     * work thread is held for at most 5 s.
     */
    @Override
    public Task<Void> pcconnectP2PConnected(String frequency) {
        // frequency is passed to the service exactly as given.
        EasyLog.i(TAG, "pcconnectP2PConnected ");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable pcconnectP2PConnectedRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run pcconnectP2PConnected "  + frequency);
                    if (mConnectApi != null) {
                        // The service method name starts with a capital letter, unlike this
                        // method's.
                        mConnectApi.PcconnectP2PConnected(messenger, frequency);
                    } else {
                        EasyLog.i(TAG, "run else pcconnectP2PConnected");
                        if (!waitServiceConnected(":pcconnectP2PConnected")) {
                            return;
                        }
                        mConnectApi.PcconnectP2PConnected(messenger, frequency);
                        }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pcconnectP2PConnected  error:" + e);
                }
            }
        };
        mWorkHandler.post(pcconnectP2PConnectedRunnable);
        EasyLog.i(TAG, "pcconnectP2PConnected " + " is result");
        return task;
    }

    /**
     * Tears state down in this order: unbind, quit both threads, then drop the proxies. Quitting a
     * HandlerThread ends its Looper, so requests still queued are discarded instead of being sent.
     */
    @Override
    public void release() {
        EasyLog.i(TAG, "release:" + isBound);
        try {
            // Errors from unbinding are only logged; the proxy fields below are cleared either
            // way.
            contextWeakReference.get().unbindService(mServiceConnection);
            isBound = false;
            if (mWorkThread != null) {
                // Setting the field to null lets makeWorkThread create a new thread on the next
                // call.
                mWorkThread.quit();
                mWorkThread = null;
            }
            if(payloadThread != null){
                payloadThread.quit();
                payloadThread = null;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "release error:" + e.getMessage());
        }
        // With the proxy null, the next tryBindService starts a new bind, and Runnables that are
        // still waiting find no proxy.
        mConnectApi = null;
        mCloudConnectService = null;
        mBrDeviceService = null;
    }

    /**
     * Same fire-and-forget shape as addAdvertiseConfig, keyed by serviceID only.
     */
    @Override
    public void removeAdvertiseConfig(final String serviceID) {
        EasyLog.i(TAG, "removeAdvertiseConfig:" + serviceID);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return ;
        }
        final Messenger messenger = generateMessenger();
        Runnable removeConfigRunnable = new Runnable() {

            private static final String TAG_REMOVE_ADVERTISE_CONFIG = ":removeAdvertiseConfig";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.removeAdvertisingConfig(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_REMOVE_ADVERTISE_CONFIG)) {
                            return;
                        }
                        mConnectApi.removeAdvertisingConfig(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "removeAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(removeConfigRunnable);
    }

    /**
     * Checks run in this order, and each failure fails the Task without binding: a missing target
     * or service id gives 402, a type other than 1 gives 402, and a length rejected by
     * checkArgumentInRange against 0 and 5120 gives 307. Example: a type-1 payload of 6000 bytes
     * with both ids set fails with 307, and no bind is attempted.
     */
    @Override
    public Task<Void> sendBytesByTunnel(final Payload payload) {

        final TaskImpl<Void> task = new TaskImpl<>();

        // Unlike sendPayload, the ids are not filled in from arguments; both must already be set
        // on the payload.
        if (TextUtils.isEmpty(payload.getTargetId())
                || TextUtils.isEmpty(payload.getServiceId())) {
            task.setException(new IllegalStateException("device ID and service ID must be passed"),
                    402);
            return task;
        }

        // Only type 1 is accepted, the type whose content this method reads through asBytes().
        if (payload.getType() != 1) {
            task.setException(new IllegalStateException("only byte arrays can be transferred"), 402);
            return task;
        }

        // payload.asBytes() is read on the caller's thread; the exception from the range check
        // becomes the Task's failure.
        try {
            Preconditions.checkArgumentInRange(payload.asBytes().length,
                    0, 5120,"Bytes length");
        } catch (Exception e) {
            task.setException(e, 307);
            return task;
        }
        // The bind is started only after validation, so a rejected payload never causes one.
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable sendPayloadRunnable = new Runnable() {

            private static final String TAG_SEND_PAYLOAD = ":sendBytesByTunnel";

            @Override
            public void run() {
                try {
                    // Converted to JSON on the payload thread. No file descriptors are passed with
                    // this call, unlike stream payloads in sendPayload.
                    String payloadStr = JsonUtils.fromPayload(payload);
                    EasyLog.i(TAG, "payload json:" + payloadStr);
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to sendBytesByTunnel1");
                        mConnectApi.sendBytesByTunnel(messenger, payloadStr);
                    } else {
                        if (!waitServiceConnected(TAG_SEND_PAYLOAD)) {
                            return;
                        }
                        EasyLog.i(TAG, "ready to sendBytesByTunnel2");
                        mConnectApi.sendBytesByTunnel(messenger, payloadStr);
                    }
                    EasyLog.i(TAG, "sendBytesByTunnel end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "sendBytesByTunnel error:" + e);
                }
            }
        };
        // Posted to payloadHandler, not to the work queue, so it is ordered with stream sends
        // rather than with the other requests.
        payloadHandler.post(sendPayloadRunnable);
        return task;
    }

    /**
     * Fills a missing service or target id on the payload from sd and deviceId, then sends. Ids
     * already on the payload are kept in its JSON, while the service call itself always receives
     * sd and deviceId.
     */
    @Override
    public Task<Void> sendPayload(String deviceId, String sd, final Payload payload, @DataAmount final int dataAmount) {
        EasyLog.i(TAG, "sendPayload: " + deviceId + ", sd:" + sd + ",payload:" +payload);
        // This changes the caller's Payload object itself, so the filled-in ids remain on it after
        // the call.
        if (TextUtils.isEmpty(payload.getServiceId())) {
            payload.setServiceId(sd);
        }
        if (TextUtils.isEmpty(payload.getTargetId())) {
            payload.setTargetId(deviceId);
        }
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // Only type-1 payloads are size-checked. A length rejected against 0..5120 fails the Task
        // with 307 and nothing is posted. The check runs after initBindService, so a rejected
        // payload may already have started a bind.
        if (payload.getType() == 1) {
            try {
                Preconditions.checkArgumentInRange(payload.asBytes().length,
                        0, 5120,"Bytes length");
            } catch (Exception e) {
                task.setException(e, 307);
                return task;
            }
        }
        // Captured as finals for the Runnable; these arguments, not the payload's own ids, go to
        // the service.
        final String serviceId = sd;
        final String targetId = deviceId;

        Runnable sendPayloadRunnable = new Runnable() {

            private static final String TAG_SEND_PAYLOAD = ":sendPayloadRunnable";

            @Override
            public void run() {
                try {
                    String payloadStr = JsonUtils.fromPayload(payload);
                    EasyLog.i(TAG, "payload json:" + payloadStr);
                    if (mConnectApi != null) {
                        // For type 3 the stream's ParcelFileDescriptors are passed with the call;
                        // other types send null.
                        ParcelFileDescriptor[] pfds = payload.getType() == 3 ? payload.asStream().getParcelFileDescriptors() : null;
                        EasyLog.i(TAG, "ready to sendPayload1");
                        mConnectApi.sendPayload(messenger, targetId, serviceId, payloadStr, dataAmount, pfds);
                    } else {
                        if (!waitServiceConnected(TAG_SEND_PAYLOAD)) {
                            return;
                        }
                        ParcelFileDescriptor[] pfds = payload.getType() == 3 ? payload.asStream().getParcelFileDescriptors() : null;
                        EasyLog.i(TAG, "ready to sendPayload2");
                        mConnectApi.sendPayload(messenger, targetId, serviceId, payloadStr, dataAmount, pfds);
                    }
                    EasyLog.i(TAG, "sendPayload end");
                    // For type 3, flush() runs here on the payload thread after the service call
                    // returns. While it runs, cancelTransmit and the connection Stubs'
                    // onDisconnect can stop it through stopPayloadFlush.
                    if (payload.getType() == 3) {
                        // 保存当前流的 Payload，以便取消传输或断开连接时停止 flush
                        mCurStreamPayload = payload;
                        try {
                            // The finally clears the field even when flush throws, so a later
                            // stopPayloadFlush cannot act on a payload that has already ended.
                            payload.asStream().flush();
                        } finally {
                            mCurStreamPayload = null;
                        }
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "send payload error:" + e);
                }
            }
        };

        // Type 1 goes to the work queue with the other requests. Every other type uses
        // payloadThread, so a flush in progress does not hold up the work queue.
        if(payload.getType() == 1) {
            mWorkHandler.post(sendPayloadRunnable);
        }else{
            payloadHandler.post(sendPayloadRunnable);
        }
        return task;
    }

    /**
     * No Task is returned: a failed bind is only logged, and the Task behind the Void Messenger is
     * created here and never handed to the caller.
     */
    @Override
    public void setAccountsUpdateCallback(final AccountsUpdateCallback accountsUpdateCallback) {
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return ;
        }
        // The service calls this on a binder thread with the account list and login state;
        // exceptions from the app's callback are caught and logged.
        IAccountsUpdateCallback iAccountsUpdateCallback = new IAccountsUpdateCallback.Stub() {

            @Override
            public void onAccountsUpdated(List<String> account, boolean isLogin) {
                EasyLog.i(TAG, "onAccountsUpdated: isLogin:" + isLogin);
                if (accountsUpdateCallback != null) {
                   try {
                       EasyLog.i(TAG, "call onAccountsUpdated start, account:" + account + ", isLogin:" + isLogin);
                       accountsUpdateCallback.onAccountsUpdated(account, isLogin);
                        EasyLog.i(TAG, "call onAccountsUpdated end");
                    } catch (Exception e) {
                       EasyLog.e(TAG, "call onAccountsUpdated error:" + e.toString());
                   }
                } else {
                    EasyLog.i(TAG, "accountsUpdateCallback is null");
                }
            }
        };
        // Local only; it is completed by the Messenger reply, but no caller holds it.
        TaskImpl<Void> task = new TaskImpl<>();
        final Messenger messenger = generateVoidMessenger(task);
        Runnable accountsUpdateRunnable = new Runnable() {

            private static final String TAG_ACCOUNTS_UPDATE = ":accountsUpdateRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_ACCOUNTS_UPDATE)) {
                            return;
                        }
                        mConnectApi.setAccountsUpdateCallback(messenger, iAccountsUpdateCallback);
                    } else {
                        mConnectApi.setAccountsUpdateCallback(messenger, iAccountsUpdateCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setAccountsUpdateCallback  err:" + e.getMessage());
                }
            }
        };
        // Posting is possible because tryBindService returned true above.
        mWorkHandler.post(accountsUpdateRunnable);
    }

    /**
     * Synchronous, and it may block for up to 5 s on first use while the IBrDeviceService is
     * fetched. If it cannot be fetched, the observer is not registered and only an error is
     * logged.
     */
    @Override
    public void setBrDeviceObserver(String serviceId, IBrDeviceObserver deviceObserver) {
        try {
            EasyLog.i(TAG, "setBrDeviceObserver:" + deviceObserver);
            // The cached sub-service is reused; it is fetched again only after the proxy has been
            // cleared.
            if (mBrDeviceService == null) {
                mBrDeviceService = getBrDeviceService();
            }
            if (mBrDeviceService != null) {
                mBrDeviceService.setCallbackObserver(serviceId, deviceObserver);
            } else {
                EasyLog.e(TAG, "setBrDeviceObserver: mBrDeviceService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "setBrDeviceObserver:" + e);
        }
    }

    /**
     * Same synchronous pattern as setBrDeviceObserver, for the cloud sub-service. A missing
     * service leaves the observer unregistered apart from a log line.
     */
    @Override
    public void setCloudDeviceObserver(ICloudDeviceObserver deviceObserver) {
        try {
            EasyLog.i(TAG, "setCallbackObserver:" + deviceObserver);
            // This fetch may block the caller's thread in waitServiceConnected.
            if (mCloudConnectService == null) {
                mCloudConnectService = getCloudConnectService();
            }
            if (mCloudConnectService != null) {
                mCloudConnectService.setCallbackObserver(deviceObserver);
            } else {
                EasyLog.e(TAG, "setCloudDeviceObserver: mCloudConnectService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "setCloudDeviceObserver:" + e);
        }
    }

    /**
     * Passes a Stub to the service for service id sd. Incoming files, payloads and transfer
     * updates then arrive on binder threads and are converted from JSON before reaching
     * payloadCallback.
     */
    @Override
    public Task<Void> setPayloadCallback(String sd, final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "setPayloadCallback sd:" + sd + ", payloadCallback:" + payloadCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // Built on the caller's thread and registered when the Runnable runs; the service holds it
        // after this method returns.
        IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            @Override
            public void onFileReceived(String deviceId, String transferMetadata, ParcelFileDescriptor fileDescriptor) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // AutoCloseInputStream closes the ParcelFileDescriptor when the stream is
                    // closed, so the app owns the stream it receives and must close it.
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                    // The metadata JSON becomes a Payload, which is handed to the app together
                    // with the stream.
                    Payload payload = JsonUtils.toPayload(transferMetadata);
                    payloadCallback.onFileReceived(deviceId, payload, inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // The payload arrives as JSON and is rebuilt with JsonUtils.toPayload before
                    // the callback runs.
                    payloadCallback.onPayloadReceived(deviceId,JsonUtils.toPayload(payload));
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String payloadTransferUpdate) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // The update JSON is converted with JsonUtils.toPayloadTransferUpdate for the
                    // app.
                    payloadCallback.onPayloadTransferUpdate(deviceId, JsonUtils.toPayloadTransferUpdate(payloadTransferUpdate));
                }
            }
        };

        Runnable connectRunnable = new Runnable() {

            private static final String TAG_SET_CONNECTION_CALLBACK1 = ":payloadCallback";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK1)) {
                            return;
                        }
                        mConnectApi.setPayloadCallback(messenger, sd, iPayloadCallback);
                    } else {
                        mConnectApi.setPayloadCallback(messenger, sd, iPayloadCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(connectRunnable);
        return task;
    }

    /**
     * Replaces any earlier listener. It is called only from onServiceDisconnected.
     */
    @Override
    public void setServiceListener(ConnectServiceListener listener) {
        mServiceListener = listener;
    }

    /**
     * The login outcome arrives later as an int on the IAccountLoginCallback Stub. The Task
     * settles only from the Messenger reply.
     */
    @Override
    public Task<Void> showAccountLoginPrompt(final String sd, final AccountLoginCallback callback) {
        EasyLog.i(TAG, "showAccountLoginPrompt, sd:" + sd + ", callback:" + callback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // Called on a binder thread; exceptions from callback are caught and logged.
        IAccountLoginCallback loginCallback = new IAccountLoginCallback.Stub() {

            @Override
            public void onAccountLogin(int result) {
                EasyLog.i(TAG, "onAccountLogin, loginResult;" + result);
                EasyLog.i(TAG, "callback:" + callback);
                if (callback != null) {
                    try {
                        EasyLog.i(TAG, "onAccountLogin call start");
                        callback.onAccountLogin(result);
                        EasyLog.i(TAG, "onAccountLogin call end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onAccountLogin error:" + e.toString());
                    }
                }
            }
        };

        Runnable loginRunnable = new Runnable() {

            private static final String TAG_LOGIN_PROMPT = ":loginRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null");
                        mConnectApi.showAccountLoginPrompt(messenger, sd, loginCallback);
                        EasyLog.i(TAG, "showAccountLoginPrompt call end.");
                    } else {
                        if (!waitServiceConnected(TAG_LOGIN_PROMPT)) {
                            return;
                        }
                        EasyLog.i(TAG, "showAccountLoginPrompt await end");
                        mConnectApi.showAccountLoginPrompt(messenger, sd, loginCallback);
                        EasyLog.i(TAG, "showAccountLoginPrompt call end.");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "showAccountLoginPromptr:" + e);
                }
            }
        };
        mWorkHandler.post(loginRunnable);
        return task;
    }

    /**
     * Advertises under service id sd. Events for the advertisement come back through an
     * IConnectionCallback Stub built the same way as the one in connect.
     */
    @Override
    public Task<Void> startAdvertising(String name, String sd, AdvertiseOptions advertiseOptions,
                                       final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "startAdvertising, deviceName:" + name + ", connectionCallback:" + connectionCallback + ", sd:" + sd);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        // Its four handlers match those in connect, including the stream flush stop in
        // onDisconnect.
        final IConnectionCallback iConnectionCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String dd, String info) {
                EasyLog.i(TAG, "onConnectionRequest:" + dd + ", connectionCallback=" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        ConnectionInfo connectionInfo = JsonUtils.toConnectionInfo(info);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated" +
                                "   info= " + connectionInfo.toString());
                        connectionCallback.onConnectionInitiated(dd, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String dd, String result) {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + dd + "    connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        ConnectionResult connectionResult = JsonUtils.toConnectionResult(result);
                        EasyLog.i(TAG,"call onConnectionResult   connectionResult:" + connectionResult.toString());
                        connectionCallback.onConnectionResult(dd, connectionResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String dd, String serviceId, int dataAmount) {
                EasyLog.i(TAG, "onDisconnect: device" + dd + ", serviceId:" + serviceId + ", dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    // Runs only when connectionCallback was given, and stops a stream still
                    // flushing for this service and device before the app is told.
                    stopPayloadFlush(serviceId, dd);
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(dd, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (connectionCallback != null) {
                    SwitchLayerResult layerResult = JsonUtils.toSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, layerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };

        Runnable startAdvertisingRunnable = new Runnable() {

            private static final String TAG_START_ADVERTISING = ":startAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_START_ADVERTISING)) {
                            return;
                        }
                        EasyLog.i(TAG, "ready to call startAdvertising1");
                        // The AdvertiseOptions are sent as JSON from
                        // JsonUtils.fromAdvertiseOptions, and the name and sd are passed as given.
                        mConnectApi.startAdvertising(messenger, name, sd, JsonUtils.fromAdvertiseOptions(advertiseOptions),
                                iConnectionCallback);
                    } else {
                        EasyLog.i(TAG, "ready to call startAdvertising2");
                        mConnectApi.startAdvertising(messenger, name, sd, JsonUtils.fromAdvertiseOptions(advertiseOptions),
                                iConnectionCallback);
                    }

                    EasyLog.i(TAG, "call startAdvertising end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "start advertise err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(startAdvertisingRunnable);
        return task;
    }

    /**
     * No app callback: the Task alone reports the service's answer.
     */
    @Override
    public Task<Void> startIBeaconAdv(final String sd, final AdvertiseOptions opt) {
        final TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable submitRunnable = new Runnable() {
            private static final String TAG_BEACON_ADV = ":startIBeaconAdv";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_BEACON_ADV)) {
                            return;
                        }
                        // Uses the same AdvertiseOptions JSON encoding as startAdvertising.
                        mConnectApi.startIBeaconAdv(messenger, sd, JsonUtils.fromAdvertiseOptions(opt));
                    } else {
                        mConnectApi.startIBeaconAdv(messenger, sd, JsonUtils.fromAdvertiseOptions(opt));
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "startIBeaconAdv  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(submitRunnable);
        return task;
    }

    /**
     * The platform AdvertiseSettings and AdvertiseData objects are Parcelable and go to the
     * service as they are. The platform AdvertiseCallback is wrapped in an IAdvertiseCallback
     * Stub.
     */
    @Override
    public Task<Void> startOriginalAdvertising(final String sd, AdvertiseSettings advertiseSettings,
                                               final AdvertiseData advertiseData, final AdvertiseData scanResponse,
                                               final AdvertiseCallback advertiseCallback) {
        EasyLog.i(TAG, "startOriginalAdvertising, sd:" + sd + ", settings:" + advertiseSettings
                + ", advertiseData:" + advertiseData + ", scanResponse:" + scanResponse
                + ", callback:" + advertiseCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        final AdvertiseSettings finalSetting = advertiseSettings;
        // The service calls it on a binder thread; exceptions from advertiseCallback are caught
        // and logged.
        IAdvertiseCallback iAdvertiseCallback = new IAdvertiseCallback.Stub() {

            @Override
            public void onStartFailure(int errorCode) {
                EasyLog.i(TAG, "onStartFailure callback:" + advertiseCallback);
                if (advertiseCallback != null) {
                    try {
                        advertiseCallback.onStartFailure(errorCode);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onStartFailure call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settings) {
                EasyLog.i(TAG, "onStartSuccess callback:" + advertiseCallback);
                if (advertiseCallback != null) {
                    try {
                        // The app's onStartSuccess receives the settings it passed in,
                        // finalSetting, not the settings object the service sends back.
                        advertiseCallback.onStartSuccess(finalSetting);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onStartSuccess call error:" + e.toString());
                    }
                }
            }
        };

        final IAdvertiseCallback finalAdvertiseCallback = iAdvertiseCallback;
        Runnable advertiseRunnable = new Runnable() {
            private static final String TAG_START_ORIGINAL_ADVERTISING = ":startOriginalAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_START_ORIGINAL_ADVERTISING)) {
                            return;
                        }
                        // scanResponse and advertiseData are passed exactly as the caller gave
                        // them.
                        mConnectApi.startOriginalAdvertising(messenger, sd, advertiseSettings, advertiseData, scanResponse,
                                finalAdvertiseCallback);
                    } else {
                        mConnectApi.startOriginalAdvertising(messenger, sd, advertiseSettings, advertiseData, scanResponse,
                                finalAdvertiseCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "start original advertise err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(advertiseRunnable);
        return task;
    }

    /**
     * Deprecated. flag and dd go to the service unchanged, with the usual wait for the bind.
     */
    @Override
    @Deprecated
    public Task<Void> startPageAdvertising(@PageFlag final int flag, final String dd) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable startPage = new Runnable() {
            private static final String TAG_START_PAGE_ADVERTISING = ":startSpecificAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_START_PAGE_ADVERTISING)) {
                            return;
                        }
                        // The Task settles from the Messenger reply.
                        mConnectApi.startPageAdvertising(messenger, flag,dd);
                    } else {
                        mConnectApi.startPageAdvertising(messenger, flag,dd);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(startPage);
        return task;
    }

    /**
     * Each device found or lost is reported on a binder thread. The found info JSON is parsed with
     * JsonUtils.toScanInfo inside the try, so a bad string is only logged.
     */
    @Override
    public Task<Void> startScan(final String sd, final ScanOptions scanOptions,
                                final ScanCallback scanCallback) {
        EasyLog.i(TAG, "startScan:" + sd);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // One Stub per scan request, kept by the service after this method returns.
        final IScanCallback scanCallback1 = new IScanCallback.Stub() {

            @Override
            public void onFound(String deviceId, String info) {
                EasyLog.i(TAG, "onFound dd = " + deviceId + ", scanCallback:" + scanCallback);
                if (scanCallback != null) {
                    try {
                        // The device id is passed through as the service sent it.
                        scanCallback.onFound(deviceId,JsonUtils.toScanInfo(info));
                        EasyLog.i(TAG, "invoke onFound end, dd:" + deviceId);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onFound call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onLost(String deviceId) {
                EasyLog.i(TAG, "onLost dd:" + deviceId + ", scanCallback:" + scanCallback);
                if (scanCallback != null) {
                    try {
                        scanCallback.onLost(deviceId);
                        EasyLog.i(TAG, "invoke onLost end, dd:" + deviceId);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "invoke onLost error:" + e.toString());
                    }
                }
            }
        };

        Runnable startAdvertisingRunnable = new Runnable() {

            private static final String TAG_START_SCAN = ":startScanRunnable";

            @Override
            public void run() {
                try {

                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call startScan1");
                        mConnectApi.startScan(messenger, sd, JsonUtils.fromScanOptions(
                                scanOptions), scanCallback1);
                    } else {
                        if (!waitServiceConnected(TAG_START_SCAN)) {
                            return;
                        }
                        EasyLog.i(TAG, "ready to call startScan2");
                        mConnectApi.startScan(messenger, sd, JsonUtils.fromScanOptions(scanOptions)
                                , scanCallback1);
                    }
                    EasyLog.i(TAG, "call startScan end.");
                } catch (Exception e) {
                    EasyLog.e(TAG, "start scan err:" + e);
                }
            }
        };
        mWorkHandler.post(startAdvertisingRunnable);
        return task;
    }

    /**
     * The extra Bundle is parcelled across the binder along with flag and extraPage.
     */
    @Override
    public Task<Void> startSpecificAdvertising(@PageFlag final int flag, final String extraPage, final Bundle extra) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable startPage = new Runnable() {
            private static final String TAG_START_PAGE_ADVERTISING = ":startSpecificAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_START_PAGE_ADVERTISING)) {
                            return;
                        }
                        // Same two-branch send as the other calls, so a wait that gives up means
                        // nothing is sent.
                        mConnectApi.startSpecificAdvertising(messenger, flag, extraPage, extra);
                    } else {
                        mConnectApi.startSpecificAdvertising(messenger, flag, extraPage, extra);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(startPage);
        return task;
    }

    /**
     * Stops advertising for sd. The Task settles from the service's reply.
     */
    @Override
    public Task<Void> stopAdvertising(String sd) {
        EasyLog.i(TAG, "stopAdvertising:" + sd);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // Captured as a final for the Runnable.
        final String finalSd = sd;
        Runnable stopAdvertisingRunnable = new Runnable() {

            private static final String TAG_STOP_ADVERTISING = ":stopAdvertiseRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_STOP_ADVERTISING)) {
                            return;
                        }
                        mConnectApi.stopAdvertising(messenger, finalSd);
                    } else {
                        mConnectApi.stopAdvertising(messenger, finalSd);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "stop advertise error:" + e);
                }
            }
        };
        mWorkHandler.post(stopAdvertisingRunnable);
        return task;
    }

    /**
     * Counterpart of startIBeaconAdv, keyed by sd alone.
     */
    @Override
    public Task<Void> stopIBeaconAdv(final String sd) {
        final TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable stopRunnable = new Runnable() {
            private static final String TAG_BEACON_ADV = ":stopIBeaconAdv";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_BEACON_ADV)) {
                            return;
                        }
                        mConnectApi.stopIBeaconAdv(messenger, sd);
                    } else {
                        mConnectApi.stopIBeaconAdv(messenger, sd);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "startIBeaconAdv  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(stopRunnable);
        return task;
    }

    /**
     * Counterpart of startOriginalAdvertising, keyed by sd. The platform callback wrapped there is
     * not touched here.
     */
    @Override
    public Task<Void> stopOriginalAdvertising(String sd) {
        EasyLog.i(TAG, "stopOriginalAdvertising, sd:" + sd);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        final String finalSd = sd;
        Runnable stopAdvertisingRunnable = new Runnable() {
            private static final String TAG_STOP_ORIGINAL_ADVERTISING = ":stopAdvertiseRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_STOP_ORIGINAL_ADVERTISING)) {
                            return;
                        }
                        mConnectApi.stopOriginalAdvertising(messenger, finalSd);
                    } else {
                        mConnectApi.stopOriginalAdvertising(messenger, finalSd);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "stopOriginalAdvertising err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(stopAdvertisingRunnable);
        return task;
    }

    /**
     * Deprecated counterpart of startPageAdvertising; it takes no arguments.
     */
    @Override
    @Deprecated
    public Task<Void> stopPageAdvertising() {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable stopAdvertisingRunnable = new Runnable() {
            private static final String TAG_STOP_PAGE_ADVERTISING = ":stopPageAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_STOP_PAGE_ADVERTISING)) {
                            return;
                        }
                        mConnectApi.stopPageAdvertising(messenger);
                    } else {
                        mConnectApi.stopPageAdvertising(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(stopAdvertisingRunnable);
        return task;
    }

    /**
     * Stops the scan for sd. After this the Stub from startScan may still be held by the service.
     */
    @Override
    public Task<Void> stopScan(String sd) {
        EasyLog.i(TAG, "stopScan" + sd);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        final String finalSd = sd;
        Runnable stopScanRunnable = new Runnable() {

            private static final String TAG_STOP_SCAN = ":stopScanRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_STOP_SCAN)) {
                            return;
                        }
                        EasyLog.i(TAG, "ready to call stopScan1");
                        mConnectApi.stopScan(messenger, finalSd);
                    } else {
                        EasyLog.i(TAG, "ready to call stopScan2");
                        mConnectApi.stopScan(messenger, finalSd);
                    }
                    EasyLog.i(TAG, "call stopScan end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "stop scan error:" + e);
                }
            }
        };
        mWorkHandler.post(stopScanRunnable);
        return task;
    }

    /**
     * Counterpart of startSpecificAdvertising, keyed by flag.
     */
    @Override
    public Task<Void> stopSpecificAdvertising(@PageFlag final int flag) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable stopAdvertisingRunnable = new Runnable() {
            private static final String TAG_STOP_PAGE_ADVERTISING = ":stopPageAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_STOP_PAGE_ADVERTISING)) {
                            return;
                        }
                        mConnectApi.stopSpecificAdvertising(messenger,flag);
                    } else {
                        mConnectApi.stopSpecificAdvertising(messenger,flag);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(stopAdvertisingRunnable);
        return task;
    }

    /**
     * The Task settles from the Messenger reply, and the conflict answer arrives as a boolean on
     * the IP2PConflictCallback Stub.
     */
    @Override
    public TaskImpl<Void> P2PConflict(P2PConflictCallback P2PConflictCallback) {
        EasyLog.i(TAG, "checkConnectInfo " + P2PConflictCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // Exceptions from the app's callback are caught so they do not reach the service.
        IP2PConflictCallback iP2PConflictCallback = new IP2PConflictCallback.Stub() {
            @Override
            public void onResult(boolean initiative) {
                if (P2PConflictCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + initiative);
                        P2PConflictCallback.onResult(initiative);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable P2PConflictRunnable = new Runnable() {
            private static final String TAG_P2P_CONFLICT = ":P2PConflict";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run P2PConflict " );
                    if (mConnectApi != null) {
                        mConnectApi.P2PConflict(messenger, iP2PConflictCallback);
                    } else {
                        EasyLog.i(TAG, "run else P2PConflict");
                        if (!waitServiceConnected(TAG_P2P_CONFLICT)) {
                            return;
                        }
                        mConnectApi.P2PConflict(messenger, iP2PConflictCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "P2PConflict  error:" + e);
                }
            }
        };
        mWorkHandler.post(P2PConflictRunnable);
        EasyLog.i(TAG, "P2PConflict " + " is result");
        return task;
    }

    /**
     * Mirrors bind: the result JSON comes back through an IBindCallback Stub as a BindResult.
     */
    @Override
    public Task<Void> unbind(String deviceId, BindCallback bindCallback) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        // Called on a binder thread; a null bindCallback means results are dropped.
        IBindCallback callback = new IBindCallback.Stub() {

            @Override
            public void onBindResult(String result) {
                EasyLog.i(TAG, "unbind:" + result);
                if (bindCallback != null) {
                    bindCallback.onBindResult(JsonUtils.toBindResult(result));
                }
            }
        };

        final Runnable bind = new Runnable() {

            private static final String TAG_SWITCHPAIRING = ":unBind";
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SWITCHPAIRING)) {
                            return;
                        }
                        mConnectApi.unbind(messenger, deviceId, callback);
                    } else {
                        mConnectApi.unbind(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(bind);
        return task;
    }

    /**
     * Mirrors pairing: the result JSON comes back through an IPairingCallback Stub.
     */
    @Override
    public Task<Void> unpairing(String deviceId, PairingCallback pairingCallback) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // Converts the JSON result before calling the app.
        final IPairingCallback.Stub callback = new IPairingCallback.Stub() {
            @Override
            public void onPairingResult(String result) {
                if (pairingCallback != null) {
                    EasyLog.i(TAG, "unpairing:" + result);
                    pairingCallback.onPairingResult(JsonUtils.toPairingResult(result));
                }
            }
        };

        final Runnable bindRunnable = new Runnable() {

            private static final String TAG_UNPAIRING = ":unpairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_UNPAIRING)) {
                            return;
                        }
                        mConnectApi.unpairing(messenger, deviceId, callback);
                    } else {
                        mConnectApi.unpairing(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pairing  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(bindRunnable);
        return task;
    }

    /**
     * Accepts a connection from dd for service sd and, in the same call, hands over the Stub that
     * delivers incoming data for it.
     */
    @Override
    public Task<Void> acceptConnection(final String sd, final String dd, final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "acceptConnection:" + dd + ", payloadCallback:" + payloadCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        // Same handlers as in setPayloadCallback, including the AutoCloseInputStream that the app
        // must close.
        IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            @Override
            public void onFileReceived(String deviceId, String transferMetadata,
                                       ParcelFileDescriptor fileDescriptor) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                    Payload payload = JsonUtils.toPayload(transferMetadata);
                    payloadCallback.onFileReceived(deviceId, payload, inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId,JsonUtils.toPayload(payload));
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String payloadTransferUpdate) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, JsonUtils.toPayloadTransferUpdate(payloadTransferUpdate));
                }
            }
        };
        // Logged on the caller's thread, before the Runnable has run.
        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + iPayloadCallback);
        Runnable acceptRunnable = new Runnable() {

            private static final String TAG_ACCEPT_CONNECTION = ":acceptConnectionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call acceptConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnection(messenger, sd, dd, iPayloadCallback);
                    } else {
                        if (!waitServiceConnected(TAG_ACCEPT_CONNECTION)) {
                            return;
                        }
                        mConnectApi.acceptConnection(messenger, sd, dd, iPayloadCallback);
                    }
                    EasyLog.i(TAG, "ready to call acceptConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(acceptRunnable);
        return task;
    }

    /**
     * commonOptions must not be null; it is dereferenced here on the caller's thread. The options
     * cross the binder as JSON from JsonUtils.fromCommonOptions.
     */
    @Override
    public Task<Void> disconnect(CommonOptions commonOptions) {
        // toString() is called before the bind check.
        EasyLog.i(TAG, "disconnect, commonOptions:" + commonOptions.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable disconnectRunnable = new Runnable() {

            private static final String TAG_DISCONNECT1 = ":disconnectRunnable1";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()3");
                        // Uses the service's options-based disconnect rather than the one taking
                        // separate ids.
                        mConnectApi.disconnectParames(messenger, JsonUtils.fromCommonOptions(commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT1)) {
                            return;
                        }
                        EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()4");
                        mConnectApi.disconnectParames(messenger, JsonUtils.fromCommonOptions(commonOptions));
                    }
                    EasyLog.i(TAG, "disconnect call end2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(disconnectRunnable);
        return task;
    }

    /**
     * Options form of disconnectP2p. commonOptions must not be null, and isBound is cleared in the
     * finally block as in the other disconnect Runnables.
     */
    @Override
    public Task<Void> disconnectP2p(CommonOptions commonOptions) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable disconnectP2pRunnable = new Runnable() {

            private static final String TAG_DISCONNECT_P2P1 = ":disconnectP2pRunnable1";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        // The options are converted to JSON on the work thread when the Runnable
                        // runs.
                        mConnectApi.disconnectP2pParames(messenger, JsonUtils.fromCommonOptions(
                                commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT_P2P1)) {
                            return;
                        }
                        mConnectApi.disconnectP2pParames(messenger, JsonUtils.fromCommonOptions(
                                commonOptions));
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(disconnectP2pRunnable);
        return task;
    }

    /**
     * Rejects the connection from dd for service sd. The Task settles from the service's reply.
     */
    @Override
    public Task<Void> rejectConnection(String sd, String dd) {
        EasyLog.i(TAG, "rejectConnection:" + dd);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable rejectRunnable = new Runnable() {

            private static final String TAG_REJECT_CONNECTION = ":rejectConnectionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call rejectConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.rejectConnection(messenger, sd, dd);
                    } else {
                        if (!waitServiceConnected(TAG_REJECT_CONNECTION)) {
                            return;
                        }
                        mConnectApi.rejectConnection(messenger, sd, dd);
                    }
                    EasyLog.i(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };
        mWorkHandler.post(rejectRunnable);
        return task;
    }

    /**
     * Options form of rejectConnection; it goes to the service's rejectConnectionParamError with
     * the options as JSON.
     */
    @Override
    public Task<Void> rejectConnection(CommonOptions commonOptions) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable rejectRunnable = new Runnable() {

            private static final String TAG_REJECT_CONNECTION1 = ":rejectConnectionRunnable1";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call rejectConnection1");
                    if (mConnectApi != null) {
                        // commonOptions was already dereferenced on the caller's thread, so it is
                        // non-null here.
                        mConnectApi.rejectConnectionParamError(messenger, JsonUtils.fromCommonOptions(
                                commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_REJECT_CONNECTION1)) {
                            return;
                        }
                        mConnectApi.rejectConnectionParamError(messenger, JsonUtils.fromCommonOptions(
                                commonOptions));
                    }
                    EasyLog.i(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };
        mWorkHandler.post(rejectRunnable);
        return task;
    }

    /**
     * Registers connection events for service sd. Unlike the Stubs in connect and
     * startAdvertising, this onDisconnect does not call stopPayloadFlush.
     */
    @Override
    public Task<Void> setConnectionCallback(String sd, final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback sd:" + sd + ", connectionCallback:" + connectionCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        final IConnectionCallback conn = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String dd, String info) {
                EasyLog.i(TAG, "onConnectionRequest:" + dd + ", info");
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated:" + connectionCallback);
                        ConnectionInfo connectionInfo = JsonUtils.toConnectionInfo(info);
                        connectionCallback.onConnectionInitiated(dd, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String dd, String result) {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + dd + "    connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        ConnectionResult connectionResult = JsonUtils.toConnectionResult(result);
                        EasyLog.i(TAG, "call onConnectionResult        connectionResult:" + connectionResult.toString());
                        connectionCallback.onConnectionResult(dd, connectionResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            // Reports the disconnect to the app only; a stream flush for this pair keeps running
            // unless it is cancelled elsewhere.
            @Override
            public void onDisconnect(String dd, String sd, int dataAmount) {
                EasyLog.i(TAG, "onDisconnect: dd" + dd + ", sd:" + sd + ", dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(dd, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (connectionCallback != null) {
                    SwitchLayerResult layerResult = JsonUtils.toSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, layerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable connectRunnable = new Runnable() {

            private static final String TAG_SET_CONNECTION_CALLBACK1 = ":setConnectionCallback1";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK1)) {
                            return;
                        }
                        mConnectApi.setConnectionCallback(messenger, sd, conn);
                    } else {
                        mConnectApi.setConnectionCallback(messenger, sd, conn);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(connectRunnable);
        return task;
    }

    /**
     * Options form of setConnectionCallback; it goes to the service's setConnectionCallbackParames
     * with the options as JSON.
     */
    @Override
    public Task<Void> setConnectionCallback(ConnectOptions connectOptions,
                                            final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback connectOptions:"
                + connectOptions +
                ", connectionCallback:" + connectionCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        final IConnectionCallback conn = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String dd, String info) {
                EasyLog.i(TAG, "onConnectionRequest:" + dd + ", info");
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated:" + connectionCallback);
                        ConnectionInfo connectionInfo = JsonUtils.toConnectionInfo(info);
                        connectionCallback.onConnectionInitiated(dd, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String dd, String result) {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + dd + "    connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        ConnectionResult connectionResult = JsonUtils.toConnectionResult(result);
                        EasyLog.i(TAG, "call onConnectionResult       connectionResult:" + connectionResult.toString());
                        connectionCallback.onConnectionResult(dd, connectionResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String dd, String sd, int dataAmount) {
                EasyLog.i(TAG, "onDisconnect: device" + dd + ", sd:" + sd + ", dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(dd, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (connectionCallback != null) {
                    SwitchLayerResult layerResult = JsonUtils.toSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, layerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable connectRunnable = new Runnable() {

            private static final String TAG_SET_CONNECTION_CALLBACK = ":setConnectionCallback";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK)) {
                            return;
                        }
                        // The ConnectOptions are encoded the same way as in connect.
                        mConnectApi.setConnectionCallbackParames(messenger, JsonUtils.fromConnectOption(connectOptions), conn);
                    } else {
                        mConnectApi.setConnectionCallbackParames(messenger, JsonUtils.fromConnectOption(connectOptions), conn);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(connectRunnable);
        return task;
    }

    /**
     * Options form of acceptConnection. commonOptions must not be null, since it is logged and
     * read on the caller's thread.
     */
    @Override
    public Task<Void> acceptConnection(CommonOptions commonOptions, final PayloadCallback payloadCallback) {
        // getDeviceId() is read only for the log line.
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        EasyLog.i(TAG, "acceptConnection:" + commonOptions.getDeviceId() + ", payloadCallback:" + payloadCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            @Override
            public void onFileReceived(String deviceId, String transferMetadata,
                                       ParcelFileDescriptor fileDescriptor) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                    Payload payload = JsonUtils.toPayload(transferMetadata);
                    payloadCallback.onFileReceived(deviceId, payload, inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId, JsonUtils.toPayload(payload));
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String payloadTransferUpdate) {
                if (payloadCallback != null) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, JsonUtils.toPayloadTransferUpdate(payloadTransferUpdate));
                }
            }
        };
        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + iPayloadCallback);
        Runnable acceptRunnable = new Runnable() {

            private static final String TAG_ACCEPT_CONNECTION1 = ":acceptConnectionRunnable1";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call acceptConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnectionParames(messenger, JsonUtils.fromCommonOptions(
                                commonOptions),
                                iPayloadCallback);
                    } else {
                        if (!waitServiceConnected(TAG_ACCEPT_CONNECTION1)) {
                            return;
                        }
                        mConnectApi.acceptConnectionParames(messenger, JsonUtils.fromCommonOptions(
                                commonOptions),
                                iPayloadCallback);
                    }
                    EasyLog.i(TAG, "ready to call acceptConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(acceptRunnable);
        return task;
    }

    /**
     * Reply protocol shared by all the Messenger builders: the data Bundle's "res" holds the
     * status, and 0 means success. Bundle.getInt returns 0 for a missing key, so a reply without
     * "res" counts as success. Example: res 403 with no "exc" fails the Task with
     * RuntimeException("Unknown error.") and code 403.
     */
    private Messenger generateVoidMessenger(final TaskImpl<Void> task) {
        // Bound to the main looper, so whichever thread the reply arrives from, the Task is
        // settled on the main thread.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Read before branching; only the failure branch looks at "exc".
                int status = msg.getData().getInt("res");

                if (status == 0) {
                    task.setComplete(true);
                } else {
                    // The exception travels as a Serializable inside the Bundle. When it is
                    // missing, a generic RuntimeException stands in so the Task still fails with
                    // the status code.
                    Exception e = (Exception) msg.getData().getSerializable("exc");
                    if (e == null) {
                        e = new RuntimeException("Unknown error.");
                    }
                    task.setException(e, status);
                }
            }
        });
        return messenger;
    }


    /**
     * On success it reads "firstStartApp" from the "extra" Bundle. That Bundle must be present,
     * because it is dereferenced without a null check.
     */
    private Messenger generateAuthorizationMessenger(final TaskImpl<Boolean> task) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    // The reply's nested Bundle carries the boolean answer.
                    Bundle bundle = msg.getData().getBundle("extra");
                    boolean firstStartApp = bundle.getBoolean("firstStartApp");
                    EasyLog.i(TAG, "generateAuthorizationMessenger firstStartApp = "+firstStartApp);
                    task.setResultT(firstStartApp);
                } else {
                    Exception e = (Exception) msg.getData().getSerializable("exc");
                    if (e == null) {
                        e = new RuntimeException("Unknown error.");
                    }
                    task.setException(e, status);
                }
            }
        });
        return messenger;
    }

    /**
     * On success the Task's value is "privacy_status" from the "extra" Bundle. The Bundle must be
     * present, and failures follow the shared "res" and "exc" rule.
     */
    private Messenger generatePrivacyMessenger(final TaskImpl<Boolean> task) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    Bundle bundle = msg.getData().getBundle("extra");
                    // The Task receives this flag; the type read after it does not change the
                    // result.
                    boolean firstStartApp = bundle.getBoolean("privacy_status");
                    int type = bundle.getInt("type");
                    EasyLog.i(TAG, "generateDualPrivacyMessenger dualPrivacyStatus = "+firstStartApp);
                    task.setResultT(firstStartApp);
                } else {
                    Exception e = (Exception) msg.getData().getSerializable("exc");
                    if (e == null) {
                        e = new RuntimeException("Unknown error.");
                    }
                    task.setException(e, status);
                }
            }
        });
        return messenger;
    }

    /**
     * On success it stores "extra_1" from "extra" when that Bundle is present and then completes
     * the Task. A missing key yields a null result.
     */
    private Messenger generateStringMessenger(final TaskImpl<String> task) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);

                if (status == 0) {
                    Bundle bundle = msg.getData().getBundle("extra");
                    // A missing Bundle is tolerated: the Task still completes, just without a
                    // value.
                    if (bundle != null) {
                        String result = bundle.getString(EXTRA_KEY1);
                        task.setResultT(result);
                    }
                    // Called after setResultT, so listeners see the value once completion is
                    // signalled.
                    task.setComplete(true);
                } else {
                    Exception e = (Exception) msg.getData().getSerializable("exc");
                    if (e == null) {
                        e = new RuntimeException("Unknown error.");
                    }
                    task.setException(e, status);
                }
            }
        });
        return messenger;
    }

    /**
     * Same shape as generateStringMessenger for booleans. Bundle.getBoolean returns false for a
     * missing key, so a reply without "extra_1" reads as false.
     */
    private Messenger generateBooleanMessenger(final TaskImpl<Boolean> task) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);

                if (status == 0) {
                    Bundle bundle = msg.getData().getBundle("extra");
                    if (bundle != null) {
                        // Example: an "extra" Bundle with no "extra_1" sets the result to false
                        // and still completes the Task.
                        boolean result = bundle.getBoolean(EXTRA_KEY1);
                        task.setResultT(result);
                    }
                    task.setComplete(true);
                } else {
                    Exception e = (Exception) msg.getData().getSerializable("exc");
                    if (e == null) {
                        e = new RuntimeException("Unknown error.");
                    }
                    task.setException(e, status);
                }
            }
        });
        return messenger;
    }

    /**
     * Blocking helper for the synchronous sub-service getters. It binds if needed, then waits up
     * to 5 s for the proxy on the caller's thread and asks it for the sub-service.
     */
    private IBrDeviceService getBrDeviceService() {
        EasyLog.i(TAG, "getCloudConnectService");
        // A throwaway Task absorbs the 403, so callers see a failed bind only as a null return.
        if (!initBindService(new TaskImpl<>())) {
            return null;
        }
        try {
            EasyLog.i(TAG, "getCloudConnectService: mConnectApi is null:" + (mConnectApi == null));
            // Already connected: the sub-service is fetched straight away with no wait.
            if (mConnectApi != null) {
                return mConnectApi.getBrDeviceService();
            }
            // Called on the main thread, this wait cannot end early, because onServiceConnected is
            // delivered on that same thread.
            if (!waitServiceConnected("getCloudConnectService")) {
                return null;
            }
            EasyLog.i(TAG, "getCloudConnectService called");
            return mConnectApi.getBrDeviceService();
        } catch (Exception e) {
            EasyLog.e(TAG, "getCloudConnectService error:" + e);
            return null;
        }
    }

    /**
     * Same blocking pattern as getBrDeviceService, returning the cloud sub-service, or null on
     * failure.
     */
    private ICloudConnectService getCloudConnectService() {
        EasyLog.i(TAG, "getCloudConnectService");
        if (!initBindService(new TaskImpl<>())) {
            return null;
        }
        try {
            EasyLog.i(TAG, "getCloudConnectService: mConnectApi is null:" + (mConnectApi == null));
            if (mConnectApi != null) {
                return mConnectApi.getCloudConnectService();
            }
            if (!waitServiceConnected("getCloudConnectService")) {
                return null;
            }
            EasyLog.i(TAG, "getCloudConnectService called");
            return mConnectApi.getCloudConnectService();
        } catch (Exception e) {
            EasyLog.e(TAG, "getCloudConnectService error:" + e);
            return null;
        }
    }

    /**
     * Wraps tryBindService for the calls that return a Task: on failure it fails the given Task
     * with RuntimeException and code 403. Both methods lock on this instance, and Java locks are
     * reentrant, so the nested call does not block.
     */
    private synchronized boolean initBindService(TaskImpl<?> task) {
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            task.setException(new RuntimeException("bindService error"), 403);
            return false;
        }
        return true;
    }

    /**
     * Recreates each thread only when it is missing or no longer alive, as after release or
     * onServiceDisconnected has set it to null. Example: the first call creates ConnSDKWorkThread0
     * and payloadThread0; if threadSuffix has reached 3 by the next recreation, the new work
     * thread is named ConnSDKWorkThread3.
     */
    private void makeWorkThread() {
        if (mWorkThread == null || !mWorkThread.isAlive()) {
            String threadName = "ConnSDKWorkThread"+threadSuffix;
            EasyLog.i(TAG, "make work thread:" + threadName);
            mWorkThread = new HandlerThread(threadName);
            mWorkThread.start();
            // HandlerThread.getLooper waits until the thread has prepared its Looper, so the
            // Handler can be built right after start().
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        // Checked separately from the work thread, so either thread can be replaced on its own.
        if(payloadThread == null || !payloadThread.isAlive()){
            String threadName = "payloadThread"+threadSuffix;
            payloadThread = new HandlerThread(threadName);
            payloadThread.start();
            payloadHandler = new Handler(payloadThread.getLooper());
        }
        // Incremented on every call, whether or not a thread was created.
        threadSuffix++;
    }

    /**
     * Used by the calls that return no Task. The reply arrives on the main thread and its status
     * is read, but it is not passed on.
     */
    private Messenger generateMessenger() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
            }
        });
    }

    /**
     * Stops the stream flush only when both the service id and the device id match the payload
     * being flushed. TextUtils.equals treats two nulls as equal. Example: during a flush for
     * service "s1" to device "d1", a call for "s1" and "d2" leaves it running.
     */
    private synchronized void stopPayloadFlush(final String serviceId, final String deviceId) {
        EasyLog.i(TAG, "stopPayloadFlush, serviceId=" + serviceId + ", devicId=" + deviceId);
        // Read once into a local, so the payload thread clearing the field cannot turn it null
        // between the check and its use.
        Payload payload = mCurStreamPayload;
        EasyLog.i(TAG, "payload:" + payload);
        if (payload != null) {
            EasyLog.i(TAG, "payload sd=" + payload.getServiceId() +
                    ", dd=" + payload.getTargetId());
            // Both ids must match, so an event for another device on the same service leaves this
            // stream running.
            if (TextUtils.equals(serviceId, payload.getServiceId())
                    && TextUtils.equals(deviceId, payload.getTargetId())) {
                payload.asStream().stopFlush();
            }
        }
    }

    /**
     * ServiceConnection callbacks are delivered on the main thread, which is why mConnectApi is
     * volatile for the work threads that read it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.i(TAG, "onServiceConnected, service=" + service);
            // Assigned before countDown, so the Runnables woken by the latch find the proxy
            // already set.
            mConnectApi = IClient.Stub.asInterface(service);
            try {
                // Links this object for death notice, so binderDied runs if the service process
                // dies. A failure is only logged, and the connection is still used.
                mConnectApi.asBinder().linkToDeath(ConnectClientImpl.this, 0);
            } catch (Exception e) {
                EasyLog.i(TAG, "onServiceConnected：" + e.toString());
            }
            // Releases all waiters and clears isBinding, so later tryBindService calls see the
            // proxy and start no new bind.
            countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost while the bind itself stays
            // registered.
            EasyLog.i(TAG, "onServiceDisconnected");
            // Quitting the work thread discards requests still queued. tryBindService creates a
            // fresh thread on the next call.
            if(mWorkThread != null) {
                mWorkThread.quit();
                mWorkThread = null;
            }
            isBound = false;
            // Drops the death link taken in onServiceConnected before the proxy is discarded.
            if (mConnectApi != null) {
                IBinder iBinder= mConnectApi.asBinder();
                try {
                    iBinder.unlinkToDeath(ConnectClientImpl.this, 0);
                } catch (Exception e) {
                    EasyLog.i(TAG, "onServiceDisconnected unlinkToDeath err:" + e.getMessage());
                }
            }
            // Cleared so tryBindService starts a fresh bind instead of reusing a dead proxy. The
            // cached cloud and Bluetooth device services come from that proxy, so they are cleared
            // as well and fetched again on next use.
            mConnectApi = null;
            mCloudConnectService = null;
            mBrDeviceService = null;
            // Runs after the proxy fields are cleared, so the listener sees getConnectApi() return
            // null.
            if (mServiceListener != null) {
                mServiceListener.onServiceDisconnect();
            }
            // Quit after the listener has run, unlike the work thread, which is quit before it.
            if(payloadThread != null){
                payloadThread.quit();
                payloadThread = null;
            }
        }
    };

    /**
     * Decides whether to start a bind. With no proxy and no bind pending, it creates a new latch,
     * marks the bind pending and binds. On success it starts the threads; on failure it releases
     * any waiters and returns false. Otherwise it only makes sure the threads exist and returns
     * true. Example: with two calls before the service connects, the first binds, and the second
     * sees isBinding and waits on the same latch.
     */
    private synchronized boolean tryBindService() {
        EasyLog.i(TAG, "tryBindService");
        EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null) + ", isBinding:" + isBinding);
        boolean bindResult;
        if (mConnectApi == null && !isBinding) {
            // The new latch is created before isBinding is set and before binding, so Runnables
            // queued by this call wait on the latch that this bind will count down.
            mCountDownLatch = new CountDownLatch(1);
            isBinding = true;
            bindResult = bindConnectService();
            if (bindResult) {
               // Threads are started only when the bind request succeeded, which is the path on
               // which callers go on to post.
               makeWorkThread();
            } else {
                // On failure the latch is counted down so anything waiting wakes at once and finds
                // no proxy; isBinding is also reset, so the next call may try again.
                countDown();
            }
        } else {
            // Connected, or a bind already pending: no new bind is started, but dead or missing
            // threads are recreated.
            makeWorkThread();
            bindResult = true;
        }
        return bindResult;
    }

    /**
     * Requests the bind with BIND_AUTO_CREATE, which creates the service if it is not running. A
     * true result only means the bind was accepted; the proxy arrives later in onServiceConnected.
     * Any exception, such as from a collected Context, counts the latch down and returns false.
     */
    private boolean bindConnectService() {
        EasyLog.i(TAG, "bindConnectService3333");
        try {
                EasyLog.i(TAG, "bindService called:" + CONN_SERVICE_ACTION + "---" + CONN_PACKAGE_NAME + "--" + CONN_ACTIVITY_NAME + "---1");
                // Both the action and the explicit component are set, so the Intent targets
                // exactly the named service.
                Intent intent = new Intent(CONN_SERVICE_ACTION);
                ComponentName componentName = new ComponentName(CONN_PACKAGE_NAME, CONN_ACTIVITY_NAME);
                intent.setComponent(componentName);
                // The result is stored in isBound as well as returned.
                isBound = contextWeakReference.get().bindService(intent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
                EasyLog.i(TAG, "bindService called:" + isBound);
                return isBound;
        } catch (Exception e) {
            EasyLog.e(TAG, "bindConnectService err:" + e);
            e.printStackTrace();
            // Releases waiters right away. tryBindService counts down again on the false return,
            // which countDown ignores once the count is zero.
            countDown();
            return false;
        }
    }
    /**
     * Locks on this instance, the same lock as tryBindService and initBindService.
     */
    private synchronized void mCountDownLatchDown() {
        mCountDownLatch.countDown();
    }

    /**
     * Guarded so a latch that is missing or already at zero is left alone; the count never goes
     * below zero either way.
     */
    private void countDown() {
        if (mCountDownLatch != null && mCountDownLatch.getCount() != 0) {
            EasyLog.i(TAG, "countDown:" + mCountDownLatch.getCount());
            mCountDownLatchDown();
        }
        // Reset even when no count-down happened, so the next tryBindService may start a bind if
        // there is still no proxy.
        isBinding = false;
    }

    /**
     * Blocks the calling thread for up to 5000 ms on the current latch, then reports whether a
     * proxy exists. Callers return without sending when it returns false, so their Messenger gets
     * no reply from that request.
     */
    private boolean waitServiceConnected(String tag) throws InterruptedException {
        // No bind has ever been started, so there is nothing to wait for.
        if (mCountDownLatch == null) {
            EasyLog.e(tag, "mCountDownLatch is null");
            return false;
        }

        // Read before waiting. A count of 0 means the latch was already released, by a connection
        // or by a failed bind, before this wait began.
        long count = mCountDownLatch.getCount();
        EasyLog.i(tag, "waitServiceConnected:" + count);

        //超过5S返回
        if (!mCountDownLatch.await(5000, TimeUnit.MILLISECONDS)) {
            EasyLog.i(tag, "createGroupForClient await time out.");
            // Timed out with the latch still pending: isBinding is cleared so tryBindService
            // starts a new bind with a new latch, up to MAX_RETRY_COUNT (4) times. This request is
            // still dropped unless the proxy has appeared meanwhile; only later requests use the
            // new bind.
            if (count != 0) {
                if(retryCount < MAX_RETRY_COUNT) {
                    EasyLog.i(tag, "binderDied retryCount:" + retryCount);
                    isBinding = false;
                    tryBindService();
                    retryCount ++;
                }else{
                    EasyLog.i(tag, "exceeded maximum number of retries");
                }
                EasyLog.i(tag, "count down complete");
            }
        } else {
            EasyLog.i(tag, "createGroupForClient await end.");
        }

        // Checked after the wait because a released latch may come from a failed bind, in which
        // case there is still no proxy.
        if (mConnectApi == null) {
            EasyLog.e(tag, "mConnectApi is null");
            return false;
        }

        return true;
    }

    /**
     * The result JSON comes back on the ISecConnCallback Stub as a SecConnResult. The Task settles
     * from the Messenger reply.
     */
    @Override
    public Task<Void> switchSecConn(final String deviceId, final SecConnCallback secConnCallback) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        // Called on a binder thread; a null secConnCallback means the result is dropped.
        final ISecConnCallback iSecConnCallback = new ISecConnCallback.Stub() {
            @Override
            public void onSecConnResult(String result) {
                if (secConnCallback != null) {
                    EasyLog.i(TAG, "switchSecConn:" + result);
                    secConnCallback.onSecConnResult(JsonUtils.toSecConnResult(result));
                }
            }
        };

        Runnable runnable = new Runnable() {

            private static final String TAG_SWITCHPAIRING = ":switchSecConn";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SWITCHPAIRING)) {
                            return;
                        }
                        mConnectApi.switchSecConn(messenger, deviceId, iSecConnCallback);
                    } else {
                        mConnectApi.switchSecConn(messenger, deviceId, iSecConnCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same shape as pairing, sent to the service's switchPairing; results arrive as PairingResult
     * through the Stub.
     */
    @Override
    public Task<Void> switchPairing(final String deviceId, final PairingCallback pairingCallback) {
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        final IPairingCallback.Stub callback = new IPairingCallback.Stub() {
            @Override
            public void onPairingResult(String result) {
                if (pairingCallback != null) {
                    EasyLog.i(TAG, "switchPairing:" + result);
                    pairingCallback.onPairingResult(JsonUtils.toPairingResult(result));
                }
            }
        };

        final Runnable bindRunnable = new Runnable() {

            private static final String TAG_SWITCHPAIRING = ":switchPairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        if (!waitServiceConnected(TAG_SWITCHPAIRING)) {
                            return;
                        }
                        mConnectApi.switchPairing(messenger, deviceId, callback);
                    } else {
                        mConnectApi.switchPairing(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "switchPairing  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(bindRunnable);
        return task;
    }

    /**
     * serviceId, dd and layer go to the service unchanged and in that order. The Task settles from
     * the Messenger reply.
     */
    @Override
    public Task<Void> switchTransferLayer(final String serviceId, final String dd, final int layer) {
        EasyLog.i(TAG, "switchTransferLayer sd=" + serviceId + ", dd=" + dd + ", dataAmount=" + layer);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable switchLayerRunnable = new Runnable() {
                private static final String TAG_SWITCH_TRANSFER_LAYER = ":switchLayerRunnable";
                @Override
                public void run() {
                    try {
                        if (mConnectApi != null) {
                            mConnectApi.switchTransferLayer(messenger, serviceId, dd, layer);
                        } else {
                            if (!waitServiceConnected(TAG_SWITCH_TRANSFER_LAYER)) {
                                return;
                            }
                            EasyLog.i(TAG, "switchTransferLayer await end.");
                            mConnectApi.switchTransferLayer(messenger, serviceId, dd, layer);
                        }
                    } catch (Exception e) {
                        EasyLog.e(TAG, "switchTransferLayer error:" + e.toString());
                    }
                }
        };
        mWorkHandler.post(switchLayerRunnable);
        return task;
    }
}
