/*
 * Connects a client app to a remote handoff service and exposes handoff requests, cancellation,
 * device listing and Wi-Fi P2P control through a single shared instance. Start-up is a chain of
 * callbacks: init stores the builder and asks the connection client for the local device ID, the
 * success listener binds the remote service, and the binding callback, posted onto the dispatch
 * handler, wraps the binder and runs onInitAppSdk to register callbacks and call initApp. The
 * initialized and serviceParamsInited flags plus the serviceManager field record how far that
 * chain has got, and doAutoInit resumes from the first missing step. Failures at any step go
 * through dispatchOnLoginServiceFailed, which clears the flags and unbinds, while release and
 * service disconnection tear the whole state down.
 */
package com.vivo.handoff.appsdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vivo.connect.ConnectBase;
import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.appsdk.callback.AppConnectedCallback;
import com.vivo.handoff.appsdk.callback.HandOffSettingCallback;
import com.vivo.handoff.appsdk.callback.HandOffSwitchHelper;
import com.vivo.handoff.appsdk.callback.MsgCallback;
import com.vivo.handoff.appsdk.device.io.HandOffAppManager;
import com.vivo.handoff.appsdk.entity.LoginInfo;
import com.vivo.handoff.appsdk.listener.RemoteDeviceOnlineStatusListener;
import com.vivo.handoff.appsdk.listener.wrapper.DispatchCallbackWrapperImpl;
import com.vivo.handoff.appsdk.tools.AppSdkTools;
import com.vivo.handoff.appsdk.wifip2p.WiFip2pConnectCallback;
import com.vivo.handoff.connectbase.connect.device.IDeviceControl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.service.aidl.HandoffApp;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.trackerConfig.TrackerConfigHelperEx;
import com.vivo.handoff.util.GsonUtil;

import logging.LogHelper;
import baselog.Log2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * app端接入接口类
 */
public final class HandOffAppSdk implements IAppSdk, ServiceConnection {
    public static final String TAG_APP_SDK = "AppSdk";
    public static final String TAG_IAPP_SDK = "IAppSdk";

    public static final String TAG_HAND_OFF = "HandOff";
    /**
     * This action, together with the package and class below, forms the explicit service intent
     * that doLoginService binds.
     */
    public static final String remoteServiceAction = "com.vivo.handoffserviceremote";
    public static final String connbasePackage = "com.vivo.connbase";
    public static final String remoteServiceClass = "com.vivo.handoff.service.HandoffServiceRemote";
    public static final boolean DEBUG = false;

    /**
     * Lazily created by getInstance; the context it holds is the application context taken in
     * init, and release sets it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    public static HandOffAppSdk instance = null;

    /**
     * HandOffAppSdk上下文
     */
    public Context context;

    public IAppSdk.AppSdkBuilder appSdkBuilder;

    public IServiceManager serviceManager;

    /**
     * Set by the first successful init call and by login success; cleared on login failure,
     * service disconnection and release, after which init can run again.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * True once initApp has succeeded for the current binding; onInitAppSdk registers callbacks
     * only while it is false, and disconnectHandOff clears it so the next onInitAppSdk registers
     * again.
     */
    public final AtomicBoolean serviceParamsInited = new AtomicBoolean(false);

    /**
     * 源设备ID
     */
    public String sourceDeviceId;

    /**
     * 应用ID
     */
    public String appId;

    /**
     * 设备类型
     */
    public int deviceType = 240;

    /**
     * Incremented before each requestHandOff send, so the first request carries sequence 2; the
     * value goes into HandoffMsg.type and into any failure reported through dispatchDockStatus.
     */
    public final AtomicInteger msgSequence = new AtomicInteger(1);

    /**
     * Set when receiverHandOff arrives before the service is bound; onInitAppSdk clears it and
     * replays requestAppHandoff with pendingRequestDeviceId after a successful initApp.
     */
    public boolean pendingAppHandoff;
    public String pendingRequestDeviceId;

    public HandOffSettingCallback handOffSettingCallback;
    /**
     * Holds a listener passed before handOffSettingCallback exists; onInitAppSdk hands it over and
     * clears it. Only the last such listener is kept.
     */
    public RemoteDeviceOnlineStatusListener pendingOnlineStatusListener;

    public HandOffSwitchHelper handOffSwitchHelper;

    /**
     * Wraps the builder's Wi-Fi P2P listener; created in init and passed both to
     * AppConnectedCallback and to tryConnectWiFip2p.
     */
    public IWiFip2pConnect.ConnectWiFip2pCallBack wiFip2pConnectCallback;

    /**
     * Only sets the log tag and level; all other state is filled in by init and the login chain.
     */
    public HandOffAppSdk() {
        Log2.setTag(TAG_HAND_OFF);
        Log2.setLevel(3);
    }

    /**
     * 获取handoffAppSdk对外唯一实例
     *
     * @return HandOffAppSdk实例
     */
    public static IAppSdk getInstance() {
        // Double-checked creation: the unsynchronized check skips the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (HandOffAppSdk.class) {
                if (instance == null) {
                    instance = new HandOffAppSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 在回调线程中自动继续初始化：获取本机设备ID、绑定服务或初始化服务参数
     */
    public void autoInitSdk() {
        // doAutoInit runs on the dispatch handler, the same thread as the posted
        // service-connection callbacks; with no handler the call does nothing.
        Handler handler = DispatchCallbackWrapperImpl.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doAutoInit();
                }
            });
        }
    }

    /**
     * 初始化HandOff SDK
     *
     * @param builder 构建参数
     *
     * @return 是否成功完成初始化
     */
    @Override
    public boolean init(IAppSdk.AppSdkBuilder builder) {
        logInfo("HandOffAppSdk BUILD_TIME:%s VERSION_NAME:%s VERSION_CODE:%s GIT_COMMIT_ID:%s", "202501071054", "1.2.3.2",
            1232, "26cf53d99ad8983c09b031bb31226aad9b4ed179");
        logInfo("init isInit:%s----->", initialized.get());
        // A missing builder or context throws before the flag is touched, so a later valid call
        // can still initialize.
        if (builder == null || builder.getContext() == null) {
            throw new NullPointerException("builder or builder.getContext() is null");
        }
        // Only the caller that flips the flag from false to true proceeds; a second init while
        // initialized returns false without changing state.
        boolean isInit = initialized.compareAndSet(false, true);
        if (isInit) {
            try {
                appSdkBuilder = builder;
                deviceType = builder.getDeviceType();

                // The application context is kept rather than the caller's, since the instance
                // sits in a static field.
                context = builder.getContext().getApplicationContext();
                wiFip2pConnectCallback = new WiFip2pConnectCallback(appSdkBuilder.getWiFip2pConnectListener());
                appId = AppSdkTools.getAppId(context);

                // The result arrives through deviceIdSuccessListener or deviceIdFailureListener,
                // which continue the login chain, so returning true here means only that the chain
                // was started.
                doGetLocalDeviceId(context);
                logInfo("init appId:%s----->", appId);

                // initSwitchHelper uses context and appId, so it must come after both are set.
                initSwitchHelper();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean initTracker(Application context) {
        // Independent of init; it only initializes the tracker helper with the given application.
        if (context != null) {
            TrackerConfigHelperEx.getInstance().init(context);
            logInfo("initTracker success;");
            return true;
        } else {
            logInfo("initTracker failed; context:%s", context);
            return false;
        }
    }

    /**
     * 请求handoff，使用构建参数中的拉起方式
     *
     * @param linkIconPendingProcessClass 写入link_icon_pending_process_class字段的值
     * @param deviceId                    请求handoff的设备ID，可为空
     * @param params                      附加参数
     *
     * @return 返回码：0 成功；30010 未登录服务；30006 服务异常
     */
    @Override
    public int requestHandOff(int linkIconPendingProcessClass, String deviceId, HashMap<String, String> params) {
        // appSdkBuilder is read outside any try block, so this overload needs init to have run and
        // release not to have cleared the builder.
        return requestHandOff(linkIconPendingProcessClass, deviceId, params, appSdkBuilder.getLaunchType());
    }

    /**
     * 请求handoff，deviceId不为空时写入附加参数
     *
     * @param dockJson   附加参数
     * @param launchType 拉起方式
     *
     * @return 返回码：0 成功；30010 未登录服务；30006 服务异常
     */
    @Override
    public int requestHandOff(int linkIconPendingProcessClass, String deviceId, HashMap<String, String> dockJson, int launchType) {
        // The caller's map is reused and mutated: a non-empty deviceId is added to it under
        // request_handoff_device_id before it is nested into the message.
        if (dockJson == null) {
            dockJson = new HashMap<>(1);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            dockJson.put("request_handoff_device_id", deviceId);
        }
        logInfo("requestHandOff send docker dd:%s---> launchType: %s", deviceId, launchType);
        return requestHandOff(linkIconPendingProcessClass, dockJson, launchType);
    }

    /**
     * 请求handoff，使用构建参数中的拉起方式
     *
     * @param appBundleDockJson 附加参数
     *
     * @return 返回码：0 成功；30010 未登录服务；30006 服务异常
     */
    @Override
    public int requestHandOff(int linkIconPendingProcessClass, HashMap<String, String> appBundleDockJson) {
        return requestHandOff(linkIconPendingProcessClass, appBundleDockJson, appSdkBuilder.getLaunchType());
    }

    /**
     * 请求handoff，支持带有hashMap参数的handoff方式
     *
     * @param appBundleDockJson 附加参数
     * @param launchType        拉起方式，为1时support_dock为true
     *
     * @return 返回码：0 成功；30010 未登录服务；30006 服务异常
     */
    @Override
    public int requestHandOff(int linkIconPendingProcessClass, HashMap<String, String> appBundleDockJson, int launchType) {
        try {
            logInfo("requestHandOff send docker ---> launchType: %s",launchType);
            // The outer map carries routing fields, and the caller's map is serialized on its own
            // and nested as a JSON string under amk. Example: class 5 with launchType 1 gives
            // link_icon_pending_process_class "5", support_dock "true" and handoff_launch_type
            // "1"; launchType 2 gives support_dock "false".
            HashMap<String, String> dockDataMap = new HashMap<>();
            dockDataMap.put("link_icon_pending_process_class", String.valueOf(linkIconPendingProcessClass));
            dockDataMap.put("amk", appBundleDockJson == null ? "" : GsonUtil.appDockMessage(appBundleDockJson));
            dockDataMap.put("support_dock", String.valueOf(launchType == 1));
            dockDataMap.put("handoff_launch_type", String.valueOf(launchType));
            // appSdkBuilder is dereferenced inside the try here, so a cleared builder ends in
            // 30006.
            dockDataMap.put("agreement_type", String.valueOf(appSdkBuilder.getHandOffType()));
            String dockJson = GsonUtil.appDockMessage(dockDataMap);
            if (serviceManager != null) {
                HandoffMsg msg = new HandoffMsg();
                int sequence = msgSequence.incrementAndGet();
                msg.type = sequence;

                int sendResult = serviceManager.sendMsg(appId, 300, dockJson, msg);
                // A negative send result is reported to the dock status listener with code 30102
                // and an empty device ID, yet the method still returns 0; callers learn of that
                // failure only through the listener.
                if (sendResult < 0) {
                    dispatchDockStatus("", sequence, 30102, "");
                }
                logInfo("requestHandOff send docker msg:%s sendResult:%s", dockJson, sendResult);
                return 0;
            } else {
                logInfo("requestHandOff send docker ERROR_NOT_LOGIN_SERVICE");
                return 30010;
            }
        } catch (Exception e) {
            logMessage("requestHandOff send docker ERROR_SERVICE_EXCEPTION");
            e.printStackTrace();
            return 30006;
        }
    }

    /**
     * 取消handoff
     *
     * @return 返回码：0 成功；30010 未登录服务；30006 服务异常
     */
    @Override
    public int cancelRequestHandOff() {
        int resultCode;
        try {
            if (serviceManager != null) {
                // The send result is not checked; 0 means only that the message was handed to the
                // service.
                serviceManager.sendMsg(appId, 301, null, null);
                logInfo("cancelRequestHandOff SUCCESS_CODE");
                resultCode = 0;
            } else {
                logInfo("cancelRequestHandOff ERROR_NOT_LOGIN_SERVICE");
                resultCode = 30010;
            }
        } catch (Exception e) {
            logMessage("cancelRequestHandOff ERROR_SERVICE_EXCEPTION");
            e.printStackTrace();
            resultCode = 30006;
        }
        return resultCode;
    }

    /**
     * 关闭handoff通道
     *
     * @return 服务返回的结果；30010 未登录服务；30006 服务接口异常；30014 其他异常
     */
    @Override
    public int disconnectHandOff() {
        // Stays 30010 when no service is bound; otherwise the service's own return value is passed
        // through.
        int resultCode = 30010;
        try {
            if (serviceManager != null) {
                resultCode = serviceManager.disconnectHandoff(appId);
                // Clearing this makes the next onInitAppSdk register callbacks and call initApp
                // again.
                serviceParamsInited.set(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultCode = 30006;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 30014;
        }
        Log2.info(TAG_IAPP_SDK, String.format("disconnectHandOff result:%s", resultCode));
        return resultCode;
    }

    /**
     * 主动断开WIFIP2P
     *
     * @return 是否已发起断开
     */
    @Override
    public boolean disconnectWiFiP2p() {
        logInfo("disconnectWiFiP2p HandOffAppManager.isInited:%s", HandOffAppManager.isInited());
        boolean isSuccess;
        // Returns true only when the manager is initialized and has a Wi-Fi P2P control; true
        // means the disconnect was issued, not that it completed.
        if (HandOffAppManager.isInited()) {
            IDeviceControl deviceControl = HandOffAppManager.getInstance().getWiFip2pControl();
            if (deviceControl != null) {
                logInfo("disconnectWiFiP2p disconnectWiFiP2P()");
                deviceControl.disconnectWiFiP2P();
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 尝试连接WIFIP2P
     */
    @Override
    public void tryConnectWiFip2p() {
        logMessage("tryConnectWiFip2p HandOffAppManager.isInited:%s", HandOffAppManager.isInited());
        if (HandOffAppManager.isInited()) {
            IDeviceControl deviceControl = HandOffAppManager.getInstance().getWiFip2pControl();
            logInfo("tryConnectWiFip2p dd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
            if (deviceControl != null) {
                logInfo("tryConnectWiFip2p sourcedd:%s targetdd:%s", sourceDeviceId, deviceControl.getConnectedDeviceId());
                // The callback passed is the wrapper built in init, not the raw builder listener.
                deviceControl.tryConnectWiFip2p(wiFip2pConnectCallback);
            } else {
                try {// 没有WiFi P2P控制对象，视为BLE未连接
                    boolean onCallBack = appSdkBuilder.getWiFip2pConnectListener() != null;
                    logInfo("tryConnectWiFip2p; Call onWiFip2pConnectFailed(ERROR_P2P_NOT_AVAILABLE) success:%s because the BLE is not connected", onCallBack);
                    if (appSdkBuilder.getWiFip2pConnectListener() != null) {
                        appSdkBuilder.getWiFip2pConnectListener().onWiFip2pConnectFailed(30015);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            logInfo("tryConnectWiFip2p failed. HandOffAppManager.isInited:%s", HandOffAppManager.isInited());
            try {
                // Without an initialized manager the listener gets 30017 instead of the 30015 used
                // above; the try also catches a null builder after release.
                if (appSdkBuilder.getWiFip2pConnectListener() != null) {
                    appSdkBuilder.getWiFip2pConnectListener().onWiFip2pConnectFailed(30017);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        logInfo("HandOffAppSdk onServiceConnected name:%s service:%s", name, service);
        // Work is moved onto the dispatch handler so binding results are processed on the same
        // thread as doAutoInit; if the handler is null the event is dropped.
        Handler handler = DispatchCallbackWrapperImpl.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doOnServiceConnected(name, service);
                }
            });
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        logInfo("HandOffAppSdk onServiceDisconnected name:%s", name);
        // Posted like onServiceConnected; the handler task clears state and then calls release.
        Handler handler = DispatchCallbackWrapperImpl.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doOnServiceDisconnected(name);
                }
            });
        }
    }

    /**
     * 处理远端拉起的handoff意图；服务尚未连接时，等服务参数初始化完成后再请求
     *
     * @param intent receive lazy handoff intent
     *
     * @return 服务返回的结果；0 已延迟处理；30008 无效的handoff意图；30006 服务异常
     */
    @Override
    @SuppressLint("WrongConstant")
    public int receiverHandOff(Intent intent) {
        try {
            String deviceId = null;
            // The intent is accepted only when extra dfk equals dfv and extra adik is non-empty;
            // any other combination returns 30008. A null intent throws and ends in 30006.
            String key = intent.getStringExtra("dfk");
            if (key != null) {
                if ("dfv".equals(key)) {
                    deviceId = intent.getStringExtra("adik");
                }
            }
            if (!"dfv".equals(key) || TextUtils.isEmpty(deviceId)) {
                logInfo("receiverHandOff ERROR_RECEIVER_INVALID_HANDOFF");
                return 30008;
            }
            // Removing both extras means a second call with the same intent returns 30008, so one
            // intent triggers at most one handoff request.
            intent.removeExtra("dfk");
            intent.removeExtra("adik");
            // Stored even when the request is sent at once, but read only when a pending request
            // is replayed.
            pendingRequestDeviceId = deviceId;

            if (serviceManager != null) {
                int resultCode = serviceManager.requestAppHandoff(appId, deviceId);
                logInfo("receiverHandOff ServiceManager.requestAppHandoff appId:%s dd:%s resultCode:%s", appId, deviceId, resultCode);
                return resultCode;
            } else {
                // Deferred: onInitAppSdk sends requestAppHandoff for pendingRequestDeviceId after
                // initApp succeeds, so 0 here does not mean the request reached the service.
                pendingAppHandoff = true;
                logInfo("receiverHandOff LazyReceiverHandOff SUCCESS_CODE");
                return 0;
            }
        } catch (Exception e) {
            logMessage("receiverHandOff ERROR_SERVICE_EXCEPTION");
            e.printStackTrace();
            return 30006;
        }
    }

    /**
     * 释放handoff SDK的资源并解绑服务
     *
     * @return 0 成功；30001 appId为空；30005 服务接口异常；30014 其他异常
     */
    @Override
    public int release() {
        int resultCode = 30010;
        try {
            // An empty appId returns 30001 before any teardown, leaving bindings and flags as they
            // are.
            if (TextUtils.isEmpty(appId)) {
                return 30001;
            }
            // These three calls run while serviceManager is still set, because each one needs it
            // to reach the service.
            disconnectWiFiP2p();
            cancelRequestHandOff();
            disconnectHandOff();

            if (HandOffAppManager.isInited()){
                HandOffAppManager.getInstance().release();
            }
            if (serviceManager != null) {
                // exitApp's result is only logged; resultCode is overwritten with 0 once the
                // remaining teardown finishes.
                resultCode = serviceManager.exitApp(appId);
                logInfo("HandOffAppSdk IServiceManager.exitApp appId:%s exitResult:%s", appId, resultCode);
                serviceManager = null;
            }

            // Resetting the flags and builder lets init run again from scratch; appId and
            // sourceDeviceId are not cleared.
            initialized.set(false);
            serviceParamsInited.set(false);
            appSdkBuilder = null;

            if (context != null) {
                try {
                    // unbindService throws IllegalArgumentException when this connection is not
                    // bound, for example when the bind never succeeded; that case is ignored.
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                context = null;
            }
            logInfo("HandOffAppSdk unbindService");
            TrackerConfigHelperEx.getInstance().release();
            releaseSwitchHelper();
            resultCode = 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            resultCode = 30005;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 30014;
        }
        return resultCode;
    }

    /**
     * 获取源设备ID
     *
     * @return 源设备Id string
     */
    @Override
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    /**
     * 获取appId
     *
     * @return appId string
     */
    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public boolean isInit() {
        return initialized.get();
    }

    /**
     * 设置远端设备在线离线事变监听器
     *
     * @param onOfflineListener 远端设备在线状态监听器，回调尚未创建时先暂存
     */
    @Override
    public void setRemoteDeviceOnlineStatusListener(RemoteDeviceOnlineStatusListener onOfflineListener) {
        // Before onInitAppSdk has created the callback, the listener is parked in
        // pendingOnlineStatusListener and installed later.
        if (handOffSettingCallback != null) {
            handOffSettingCallback.setRemoteDeviceOnlineStatusListener(onOfflineListener);
        } else {
            pendingOnlineStatusListener = onOfflineListener;
            logInfo("HandOffAppSdk setRemoteDeviceOnOfflineListener ==> mHandOffSettingListener is null");
        }
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * 从intent的amk字段解析请求参数
     *
     * @param intent receive lazy handoff intent
     *
     * @return 请求参数 key/value
     */
    @Override
    public Map<String, String> getRequestHandOffParams(Intent intent) {
        HashMap<String, String> requestParams = new HashMap<>();
        // Reads the same key, amk, under which requestHandOff nests the caller's map; with no
        // intent or an empty extra, an empty map is returned.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("amk"))) {
            requestParams = GsonUtil.acceptDockMessage(intent.getStringExtra("amk"));
        }
        logInfo("getRequestHandOffParams requestParams:%s", requestParams);
        return requestParams;
    }

    /**
     * 获取可handoff的设备列表
     *
     * @return 在线设备列表
     */
    @Override
    public List<HandoffDevice> getHandOffDeviceList() {
        List<HandoffDevice> devices = new ArrayList<>();
        try {
            if (serviceManager != null) {
                // The service answers with a JSON array that Gson turns into HandoffDevice
                // objects; without a service or on any exception the empty list is returned, while
                // a null JSON string leaves devices null, which the log line below handles.
                String json = serviceManager.getOnlineDeviceList();
                devices = GsonUtil.gson.fromJson(json, new TypeToken<List<HandoffDevice>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logInfo("getHandOffDeviceList devices:%s", devices == null ? "null" : Arrays.toString(devices.toArray()));
        return devices;
    }

    /**
     * Runs the same three teardown steps that release starts with, but keeps the binding, flags
     * and builder.
     */
    public void onLoginOutHandOffService() {
        IAppSdk instance = getInstance();
        instance.disconnectWiFiP2p();
        instance.cancelRequestHandOff();
        instance.disconnectHandOff();
    }

    /**
     * Forwards a dock status to the dispatch wrapper; requestHandOff uses it to report 30102 when
     * sendMsg returns a negative value. Exceptions from listeners are swallowed.
     */
    public void dispatchDockStatus(String deviceId, int sequence, int code, String dockFeedback) {
        try {
            Log2.info(TAG_IAPP_SDK, String.format(" dispatchDockStatus dock dd:%s sequence:%s statusCode:%s dockFeedback:%s --->", deviceId, sequence, code, dockFeedback));
            DispatchCallbackWrapperImpl.getInstance().onDockStatusListener(deviceId, sequence, code, dockFeedback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic send with a caller-chosen message type; without a service the message is only logged
     * and dropped.
     */
    public void sendmsg(int type, String json, HandoffMsg msg) {
        try {
            if (serviceManager != null) {
                int sendMsg = serviceManager.sendMsg(appId, type, json, msg);
                logInfo("sendmsg msgType:%s msg:%s sendResult:%s", type, msg, sendMsg);
            } else {
                logInfo("sendmsg failed； mIServiceManager is null. msgType:%s msg:%s", type, msg);
            }
        } catch (Exception e) {
            Log2.error(TAG_IAPP_SDK, "sendmsg exception", e);
        }
    }

    /**
     * Notifies the login listener only; doOnServiceDisconnected clears the state before calling
     * this.
     */
    public final void dispatchOnServiceDisconnect() {
        if (appSdkBuilder != null && appSdkBuilder.getLoginServiceListener() != null) {
            try {
                logInfo("dispatchOnServiceDisconnect --->");
                appSdkBuilder.getLoginServiceListener().onServiceDisconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void dispatchOnLoginServiceFailed(int failedCode) {
        // Flags are cleared first so doAutoInit and init can restart the chain after a failure.
        initialized.set(false);
        serviceParamsInited.set(false);

        // Unbinding happens only when both a manager and a context exist; serviceManager is nulled
        // first so requests after this point return 30010.
        if (serviceManager != null && context != null) {
            logInfo("dispatchOnLoginServiceFailed unbindService --->");
            serviceManager = null;
            context.unbindService(this);
        } else {
            logInfo("dispatchOnLoginServiceFailed unbindService failed; Context.isNull:%s IServiceManager.isNull:%s--->", context == null, serviceManager == null);
        }
        if (appSdkBuilder != null && appSdkBuilder.getLoginServiceListener() != null) {
            try {
                logInfo("dispatchOnLoginServiceFailed failedCode:%s --->", failedCode);
                appSdkBuilder.getLoginServiceListener().onLoginServiceFailed(failedCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void dispatchOnLoginServiceSuccess(LoginInfo loginInfo) {
        // Success sets both flags, so a later doAutoInit finds nothing left to do.
        initialized.set(true);
        serviceParamsInited.set(true);

        if (appSdkBuilder != null && appSdkBuilder.getLoginServiceListener() != null) {
            try {
                logInfo("dispatchOnLoginServiceSuccess loginInfo:%s --->", loginInfo);
                appSdkBuilder.getLoginServiceListener().onLoginServiceSuccess(loginInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void doAutoInit() {
        // Each branch runs only the first missing step of the login chain: device ID, then bind,
        // then initApp. Because each step continues the chain on success, one call can resume from
        // any point. Example: with a device ID but no serviceManager, it rebinds and
        // onServiceConnected carries on to onInitAppSdk.
        if (context == null || appSdkBuilder == null) {
            logInfo("doAutoInitHandOffSdk failed; mContext.isNull:%s mAppSdkBuilder.isNull:%s", context == null, appSdkBuilder == null);
        } else if (TextUtils.isEmpty(sourceDeviceId)) {
            logInfo("doAutoInitHandOffSdk doGetLocalDeviceId  sourceDeviceId:%s", sourceDeviceId);
            doGetLocalDeviceId(context);
        } else if (serviceManager == null) {
            logInfo("doAutoInitHandOffSdk doLoginService  mIServiceManager.isNull:%s", serviceManager == null);
            doLoginService(context);
        } else if (!serviceParamsInited.get()) {
            logInfo("doAutoInitHandOffSdk onInitAppSdk isInitServiceParams:%s", serviceParamsInited.get());
            onInitAppSdk();
        } else {
            logInfo("doAutoInitHandOffSdk unKnow; sourceDeviceId:%s mIServiceManager.isNull:%s isInitServiceParams:%s", sourceDeviceId, serviceManager == null, serviceParamsInited.get());
        }
    }

    public final void doLoginService(Context context) {
        boolean isBindSuccess = false;
        int errorCode = 0;

        // The parameter is only checked for null; the bind itself uses the context field. A null
        // parameter fails with 30002, a refused bind with 30000.
        if (context == null) {
            errorCode = 30002;
        } else {
            Intent intent = new Intent();
            intent.setAction(remoteServiceAction);
            intent.putExtra("appid", appId);
            // The MIME type carries the handoff type as a decimal string, and the same value is
            // also sent as an extra.
            intent.setType(String.valueOf(appSdkBuilder.getHandOffType()));
            intent.putExtra("handoff_support_dock", appSdkBuilder.isSupportDock());
            intent.putExtra("handoff_launch_type", appSdkBuilder.getLaunchType());
            intent.putExtra("handoff_agreement_type", appSdkBuilder.getHandOffType());
            intent.setComponent(new ComponentName(connbasePackage, remoteServiceClass));
            // BIND_AUTO_CREATE starts the remote service if needed; the binder arrives later
            // through onServiceConnected.
            isBindSuccess = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);

            logInfo("---->HandOffAppSdk IServiceManager bindSuccess appId:%s isBindSuccess:%s", appId, isBindSuccess);

            if (!isBindSuccess) {
                errorCode = 30000;
            }
        }

        if (errorCode != 0) {
            dispatchOnLoginServiceFailed(errorCode);
        }
    }

    public final void doGetLocalDeviceId(Context context) {
        // On success the listener stores the ID and binds; on failure login fails with 30004.
        ConnectBase.getConnectionClient(context).getDeviceId()
            .addOnSuccessListener(deviceIdSuccessListener).addOnFailureListener(deviceIdFailureListener);
    }


    public final void doOnServiceDisconnected(ComponentName name) {
        logInfo("doOnServiceDisconnected->");
        // State is cleared before release, so release skips exitApp and its cancel and disconnect
        // calls return 30010, while it still unbinds and resets the SDK.
        initialized.set(false);
        serviceParamsInited.set(false);
        serviceManager = null;
        dispatchOnServiceDisconnect();
        release();
    }

    public final void doOnServiceConnected(ComponentName name, IBinder service) {
        logInfo("doOnServiceConnected->");
        // A null binder counts as a login failure with code 30016.
        if (service == null) {
            dispatchOnLoginServiceFailed(30016);
        } else {
            // Wraps the binder as the service interface; every later service call goes through
            // this proxy.
            serviceManager = IServiceManager.Stub.asInterface(service);
            onInitAppSdk();
        }
    }

    public final OnSuccessListener<String> deviceIdSuccessListener = new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String dd) {
            logInfo("doGetLocalDeviceId onSuccess dd:%s", dd);
            // Stored before binding so doAutoInit sees the ID and does not request it again.
            sourceDeviceId = dd;
            // Uses the context field, which init set before requesting the ID.
            doLoginService(context);
        }
    };

    public final OnFailureListener deviceIdFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            logInfo("doGetLocalDeviceId onFailure e:%s", e.getMessage());
            dispatchOnLoginServiceFailed(30004);
        }
    };

    public void onInitAppSdk() {
        try {
            logMessage("onInitAppSdk----->");
            // appId comes from AppSdkTools in init; an empty one fails with 30001 before any
            // callback is registered.
            if (TextUtils.isEmpty(appId)) {
                logInfo("HandOffAppSdk onInitAppSdk appId is empty");
                dispatchOnLoginServiceFailed(30001);

            } else if (serviceManager != null && !serviceParamsInited.get()) {
                // The manager and all callbacks are set up before initApp is called, each callback
                // registered under this app's appId.
                HandOffAppManager.init(serviceManager);
                HandOffAppManager.getInstance().setAgreementType(appSdkBuilder.getHandOffType());
                HandOffAppManager.getInstance().addAppOnlineListener(appId, appSdkBuilder.getAppOnlineListener());
                serviceManager.setMsgCallback(appId, new MsgCallback());
                serviceManager.setAppConnectedCallback(appId, new AppConnectedCallback(context, appSdkBuilder.getHandOffListener(), wiFip2pConnectCallback));

                // The setting callback is reused across rebinds; only the listeners on it are
                // refreshed.
                if (handOffSettingCallback == null) {
                    handOffSettingCallback = new HandOffSettingCallback(context, appSdkBuilder.getHandOffListener());
                }

                handOffSettingCallback.setAppOnlineListener(appSdkBuilder.getAppOnlineListener());

                if (pendingOnlineStatusListener != null) {
                    handOffSettingCallback.setRemoteDeviceOnlineStatusListener(pendingOnlineStatusListener);
                    pendingOnlineStatusListener = null;
                }
                serviceManager.setOnlineCallback(appId, handOffSettingCallback);
                // The app description is sent as Gson JSON built by buildHandoffApp; any
                // non-negative result counts as success and is passed on in LoginInfo.
                int resultCode = serviceManager.initApp(appId, GsonUtil.gson.toJson(buildHandoffApp(appSdkBuilder)));
                logInfo("HandOffAppSdk IServiceManager.initApp appId:%s result:%s", appId, resultCode);
                if (resultCode >= 0) {
                    dispatchOnLoginServiceSuccess(new LoginInfo(resultCode, 1232));
                    // 服务连接前收到的handoff请求，在此补发
                    if (pendingAppHandoff) {
                        // Cleared before the call, so a replay that throws is not sent again on
                        // the next init.
                        pendingAppHandoff = false;
                        serviceManager.requestAppHandoff(appId, pendingRequestDeviceId);
                    }
                } else {
                    dispatchOnLoginServiceFailed(30004);
                }
            } else {
                logInfo("init failed, mIServiceManager.isNull:%s", serviceManager == null);
            }
        } catch (RemoteException e) {
            dispatchOnLoginServiceFailed(30004);
            e.printStackTrace();
        } catch (Exception e) {
            dispatchOnLoginServiceFailed(30014);
            e.printStackTrace();
        }
    }

    /**
     * Created once per init; releaseSwitchHelper nulls it, so an init after release creates and
     * registers a fresh helper.
     */
    public final void initSwitchHelper() {
        logInfo("initSwitchHelper mHandOffSwitchHelper.isNull:%s->", handOffSwitchHelper == null);
        if (handOffSwitchHelper == null) {
            handOffSwitchHelper = new HandOffSwitchHelper(context, appId);
            handOffSwitchHelper.register();
        }
    }

    public final void releaseSwitchHelper() {
        logInfo("releaseSwitchHelper mHandOffSwitchHelper.isNull:%s->", handOffSwitchHelper == null);
        if (handOffSwitchHelper != null) {
            handOffSwitchHelper.unregister();
            handOffSwitchHelper = null;
        }
    }

    public final HandoffApp buildHandoffApp(IAppSdk.AppSdkBuilder builder) {
        int versionCode = AppSdkTools.getAppVersionCode(context);
        // appType is 1 for an app that is not a system app and 0 for a system app.
        int appType = !AppSdkTools.isSystemApp(context) ? 1 : 0;
        String packageName = AppSdkTools.getAppPackageName(context);

        return new HandoffApp(
            1232, versionCode, appId, appType, packageName,
            builder.isSupportDock(), builder.getLaunchType());
    }

    /**
     * Every info line is prefixed with the current appId, which is null before init.
     */
    public final void logInfo(String message, Object... args) {
        LogHelper.info(TAG_IAPP_SDK, "appId: " + appId + " " + message, args);
    }

    /**
     * Debug lines carry no appId prefix.
     */
    public final void logMessage(String message, Object... args) {
        LogHelper.debug(TAG_IAPP_SDK, message, args);
    }
}
