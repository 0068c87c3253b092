/*
 * Holds one shared registration state for calling the health package over RPC. init reads an app
 * id and an optional target package from manifest meta-data, stores the context, key string and
 * callback, listens for a start-bind broadcast, then registers: a signer found in
 * SignatureUtil.passportList passes at once, otherwise an ACTION_THIRD_REGIST request is sent and
 * response code 0 passes. A pass starts the ChannelManager singleton and drops the broadcast
 * receiver; a failure keeps it, so a later broadcast re-runs init. init must run before
 * getPackageName or setMessageListener, since ChannelManager gets its context only there.
 */
package com.vivo.health.deviceRpcSdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.health.deviceRpcSdk.data.Request;
import com.vivo.health.deviceRpcSdk.data.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rpcbase.Logger;
import rpcbase.SdkInitializer;

import rpcsender.RequestSender;
import rpcsender.ResponseListener;

import rpclistener.RpcMessageListener;

import rpcutil.ResponseConverter;
import rpcutil.SignatureUtil;

/**
 * 设备调用rpc 管理类
 */
public class DeviceRpcManager {
    /**
     * Receives true with "success" for a listed signer, otherwise the permission state and message
     * of the registration response.
     */
    public interface ResultCallback {
        void onResult(boolean isPermission, String msg);
    }

    public static DeviceRpcManager instance = null;
    public static String healthPackage = "com.vivo.health";

    // 是否通过验证
    private boolean permissionPassed = false;
    private Context context;
    private String encryStr;
    private ResultCallback callback;
    private boolean receiverRegistered = false;
    // pendingBind 当前从非验证状态，变为绑定状态
    private boolean pendingBind = false;

    /**
     * Registered with the com.vivo.devicerpc.notify permission, so only senders holding it reach
     * onReceive; once permission has passed the broadcast is ignored, otherwise it marks
     * pendingBind and repeats init with the stored key string and callback.
     */
    public BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("DeviceRpcManager onReceive intent: " + intent.getAction());
            if (TextUtils.equals(intent.getAction(), "com.health.device.startBind")) {
                Logger.debug("DeviceRpcManager onReceive permissionPass: " + permissionPassed);
                if (!permissionPassed) {
                    pendingBind = true;
                    init(context, encryStr, callback);
                }
            }
        }
    };

    private DeviceRpcManager() {
    }

    public static String getHealthPackage() {
        return healthPackage;
    }

    public static DeviceRpcManager getInstance() {
        if (instance == null) {
            instance = new DeviceRpcManager();
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        // Throws IllegalStateException until init has stored a context.
        if (context != null) {
            return context.getPackageName();
        } else {
            throw new IllegalStateException("DeviceRpcManager do not init before,please call " +
                    "DeviceRpcManager init method!");
        }
    }

    public boolean isPermissionPassed() {
        return permissionPassed;
    }
    /**
     * Runs on every pass: it starts the channel, clears pendingBind and unregisters the start-bind
     * receiver, so no further rebind attempts arrive.
     */
    private void onPermissionPassSure() {
        Logger.debug("DeviceRpcManager onPermissionPassSure");
        ChannelManager.Holder.INSTANCE.start();
        pendingBind = false;
        unRegisterDeviceBondEvent();
    }

    private void onPermissionPassFailed() {
        Logger.debug("DeviceRpcManager onPermissionPassFailed");
        pendingBind = false;
    }

    /**
     * 初始化
     *
     * @param encryStr 业务传入加密串，用于安全验证
     */
    public void init(Context context, String encryStr, ResultCallback callback) {
        Logger.debug("init");

        SdkInitializer.init();
        // appid 预置 meta data 中
        int appid = 0;
        // The meta-data key vivo.health.rpc.appid wins over appid, and if neither exists getInt
        // returns 0; if the bundle is absent the exception is swallowed, again leaving 0.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData.containsKey("vivo.health.rpc.appid")) {
                appid = appInfo.metaData.getInt("vivo.health.rpc.appid");
            } else {
                appid = appInfo.metaData.getInt("appid");
            }
            // When present, health_pkg replaces the static target package that getHealthPackage
            // returns for every later request.
            if (appInfo.metaData.containsKey("health_pkg")) {
                String health_pkg = appInfo.metaData.getString("health_pkg");
                healthPackage = health_pkg;
            }
        } catch (Exception e) {
            //不抛出异常，没配置appid，暂定为0
            e.printStackTrace();
        }
        boolean isEncryStrNull = TextUtils.isEmpty(encryStr);
        Logger.debug("DeviceRpcManager init:" + context + ", metaId : " + appid + ", isEncryStrNull : " + isEncryStrNull);
        // The fields are stored before the receiver and registration run, because both read
        // context and a broadcast-driven init reuses encryStr and callback.
        this.context = context;
        this.encryStr = encryStr;
        this.callback = callback;

        ChannelManager channelManager = ChannelManager.Holder.INSTANCE;
        Logger.debug("ChannelManager init:" + context);
        channelManager.context = context;
        RequestSender.getInstance();
        registerDeviceBondEvent();
        registerThirdApp(Integer.toString(appid), encryStr, callback);
    }

    public boolean isPendingBind() {
        return pendingBind;
    }

    // 监听开始绑定的广播
    private void registerDeviceBondEvent() {
        Logger.debug("registerDeviceBondEvent registed:"
                + receiverRegistered + ", Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // The flag prevents a second registration when init runs again from the broadcast.
        if (!receiverRegistered) {
            context.registerReceiver(bindReceiver, new IntentFilter("com.health.device.startBind"), "com.vivo.devicerpc.notify", null, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
    }

    private void unRegisterDeviceBondEvent() {
        Logger.debug("unRegisterDeviceBondEvent registed:" + receiverRegistered);
        // Exceptions from unregistering are logged rather than thrown, so a pass never fails here.
        try {
            if (receiverRegistered) {
                context.unregisterReceiver(bindReceiver);
                receiverRegistered = false;
            }
        } catch (Exception ex) {
            Logger.error("unRegisterDeviceBondEvent", ex);
        }
    }

    /**
     * 注册业务信息
     */
    private void registerThirdApp(String appId, String encryStr, ResultCallback callback) {
        String packageName = context.getPackageName();
        boolean isVivoSystemApp = false;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                String signerStr = SignatureUtil.buildSignature(packageName, DeviceRpcManager.getInstance().getContext());
                isVivoSystemApp = SignatureUtil.passportList.contains(signerStr);
            } else {
                Logger.warn("SignatureUtil isIncludePassport package name is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A listed signer is granted permission without a request, except
        // com.vivo.test.trialfeedback, which always goes through registration even when its signer
        // is listed.
        if (isVivoSystemApp && !TextUtils.equals("com.vivo.test.trialfeedback", context.getPackageName())) {
            Logger.debug("DeviceRpcManager isVivoSystemApp true");
            permissionPassed = true;
            onPermissionPassSure();
            if (callback != null) {
                callback.onResult(true, "success");
            }
            return;
        }
        String data = "";
        // A JSONException leaves data as an empty string, and the request is still sent.
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("appid", appId)
                    .put("appname", context.getPackageName())
                    .put("encryVersion", 0)
                    .put("encryStr", encryStr);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request goes to the package from getHealthPackage, so a health_pkg meta-data
        // override changes the recipient.
        Request request = new Request.Builder().action("ACTION_THIRD_REGIST").pkgName(DeviceRpcManager.getHealthPackage()).data(data).build();
        RequestSender.getInstance().send(request, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                Logger.debug("test test_send_async init response:" + response.getMessage());
                // Code 0 is the only success; either way the callback then gets the updated
                // permission state and the response message.
                if (response.getCode() == 0) {
                    permissionPassed = true;
                    onPermissionPassSure();
                } else {
                    permissionPassed = false;
                    onPermissionPassFailed();
                }
                if (callback != null) {
                    callback.onResult(isPermissionPassed(), response.getMessage());
                }
            }
        });
    }

    /**
     * Requires init first, because the receiver is registered on the ChannelManager context that
     * init sets. A null listener is stored but registers nothing. A non-null one starts the
     * channel at once when permission has already passed; otherwise onPermissionPassSure starts it
     * later.
     */
    public void setMessageListener(RpcMessageListener listener) {
        ChannelManager channelManager = ChannelManager.Holder.INSTANCE;
        channelManager.messageListener = listener;
        if(listener != null ) {
            Logger.debug("ChannelCore startReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_rpc_to_notify");
            // The registerReceiver overload that takes RECEIVER_EXPORTED exists only from API 33,
            // so older versions use the four-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                channelManager.context.registerReceiver(channelManager.notifyReceiver, filter, "com.vivo.devicerpc.notify", null, Context.RECEIVER_EXPORTED);
            } else {
                channelManager.context.registerReceiver(channelManager.notifyReceiver, filter, "com.vivo.devicerpc.notify", null);
            }
            if (DeviceRpcManager.getInstance().isPermissionPassed()) {
                channelManager.start();
            }
        }
    }

    /**
     * 将响应转发到通道
     */
    public void onResponse(Response response) {
        Logger.info("DeviceRpcManager onResponse:" + response);
        try {
            // The response is converted and routed to the channel by its id; a RemoteException is
            // printed and any other exception is dropped, so callers never see a failure.
            ChannelManager.Holder.INSTANCE.send(response.getId(), ResponseConverter.convert(response));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // ignore
        }
    }
}
