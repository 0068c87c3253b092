/*
 * Keeps one process-wide manager that ties together the account manager, the BLE broadcast
 * connection and the device id of the handoff connection layer. init must run before getInstance.
 * The constructor starts a single asynchronous device-id query. getDeviceId either answers at once
 * from the cached id or queues its listeners until that query reports back. Scan results enter
 * through receiveFoundService, which builds a ConnectBaseBroadcast for each result it does not
 * skip and then pings every registered broadcast listener. release tears all of this down and
 * clears the singleton, so a later init builds a fresh manager.
 */
package com.vivo.handoff.connectbase.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.connect.ConnectBase;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.handoff.connectbase.connect.account.HandOffAccountManager;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.BleBroadcastConnect;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.tools.DeviceTools;

import logging.LogHelper;

import java.util.ArrayList;

/**
 * 蓝牙组件管理类
 */
public class BleManager implements IBleManager {

    private static final String TAG = "TestLaunch_BleManager";

    /**
     * Written only by init under the class lock, and set back to null by release or by a
     * constructor given a null context; getInstance throws rather than hand out null.
     */
    public static BleManager instance;
    /**
     * Bound to the main looper; release drops every pending callback and message on it by passing
     * a null token.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public HandOffAccountManager accountManager;
    public BleBroadcastConnect bleBroadcastConnect;

    /**
     * 当前应用的唯一标识
     */
    public String deviceId;
    /**
     * receiveFoundService iterates a copy of this list, so a listener may register or unregister
     * during its own callback without a ConcurrentModificationException.
     */
    public final ArrayList<BleBroadcastListener> broadcastListeners = new ArrayList<>();

    /**
     * Fails fast with NullPointerException if init was never called or release has since cleared
     * the instance.
     */
    public static IBleManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("please call IBleManager.init(Context)");
        }
        return instance;
    }

    /**
     * The second null check under the lock keeps two threads that both saw null from each building
     * a manager; later calls do nothing until release clears the instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
            }
        }
    }

    /**
     * The application context is stored first and passed to BleBroadcastConnect and the connection
     * client, so they do not hold an Activity. The device-id task is started only here: if it
     * fails, deviceId stays empty and later getDeviceId calls only queue their listeners.
     */
    public BleManager(Context context) {
        if (context == null) {
            // Clears the singleton before throwing, so a failed construction leaves getInstance
            // throwing as well.
            instance = null;
            throw new NullPointerException("IBleManager Context is null");
        }
        this.context = context.getApplicationContext();
        accountManager = new HandOffAccountManager(context);
        //触发初始化断开wifip2p连接
        ConnectBaseDeviceManager.getInstance().initAutoDisconnectWlan(context);

        bleBroadcastConnect = new BleBroadcastConnect(this.context);
        //仅在创建后，获取一次设备id
        ConnectBase.getConnectionClient(this.context)
                .getDeviceId()
                .addOnSuccessListener(deviceId -> {
                    this.deviceId = deviceId;
                    bleBroadcastConnect.deviceId = deviceId;
                    notifySuccess(deviceId);
                })
                .addOnFailureListener(e -> {
                    notifyFailure(e);
                });
    }

    @Override
    public void getDeviceId(OnSuccessListener<String> onSuccessListener, OnFailureListener onFailureListener) {
        // While the id is null or empty, non-null listeners are queued without duplicates. Once
        // the id is set, the success listener runs synchronously on the caller's thread and the
        // failure listener is ignored.
        if (TextUtils.isEmpty(deviceId)) {
            if (onSuccessListener != null && !successListeners.contains(onSuccessListener)) {
                successListeners.add(onSuccessListener);
            }
            if (onFailureListener != null && !failureListeners.contains(onFailureListener)) {
                failureListeners.add(onFailureListener);
            }
        } else {
            if (onSuccessListener != null) {
                onSuccessListener.onSuccess(deviceId);
            }
        }
    }

    @Override
    public IHandOffAccountManager getHandOffAccountManager() {
        return accountManager;
    }

    @Override
    public boolean isScreenOn() {
        return DeviceTools.isScreenOn(context);
    }

    /**
     * 发现设备，并通知广播监听者
     *
     */
    public synchronized void receiveFoundService(ScanInfo scanInfo, Context context) {
        int deviceType = scanInfo.getDeviceType();
        LogHelper.log(TAG, "receiveFoundService scanInfo.getDeviceType:%s", deviceType);
        //跳过设备类型为1的扫描结果
        if (deviceType == 1) {
            return;
        }
        // 根据扫描信息创建ConnectBaseBroadcast
        new ConnectBaseBroadcast(scanInfo, context);

        // Listeners receive no scan data, only the signal. An exception from one listener is
        // printed and does not stop the others; null entries are skipped.
        for (BleBroadcastListener broadcastListener : new ArrayList<>(broadcastListeners)) {
            if (broadcastListener != null) {
                try {
                    broadcastListener.onFoundService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接受蓝牙连接
     *
     * @param baseBroadcast     蓝牙广播消息
     * @param connectCallBack   IBleConnect错误回调
     */
    @Override
    public void acceptBleConnect(ConnectBaseBroadcast baseBroadcast, IBleConnect.BleConnectCallBack connectCallBack) {
        // Delegates to the device behind the broadcast; connection errors are reported to
        // connectCallBack, not thrown to the caller.
        baseBroadcast.getConnectBaseDevice().connectBle(connectCallBack);
    }

    /**
     * 拒绝蓝牙连接
     *
     * @param baseBroadcast 蓝牙广播消息
     * @param failCode      拒绝原因的错误码
     * @param failMsg       拒绝原因
     */
    @Override
    public void refuseBleConnect(ConnectBaseBroadcast baseBroadcast, int failCode, String failMsg) {
        // Refusing tears down both links of that device, the BLE link first and then the Wi-Fi P2P
        // link.
        baseBroadcast.getConnectBaseDevice().disconnectBle();
        baseBroadcast.getConnectBaseDevice().disconnectWiFiP2P();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        LogHelper.log(TAG, "BleManager.release----->");
        // cancelBleBroadcast runs first, while bleBroadcastConnect is still set. The finally block
        // runs even if a teardown step throws, so the connection client is always released and
        // context and instance are always cleared; init is needed again afterwards.
        try {
            cancelBleBroadcast();
            handler.removeCallbacksAndMessages(null);
            broadcastListeners.clear();
            ConnectBaseDeviceManager.getInstance().release();
            if (bleBroadcastConnect != null) {
                bleBroadcastConnect.release();
                bleBroadcastConnect = null;
            }
            if (accountManager != null) {
                accountManager.release();
                accountManager = null;
            }
        } finally {
            ConnectBase.getConnectionClient(context).release();
            context = null;
            instance = null;
        }
    }

    /**
     * 启动蓝牙广播
     */
    @Override
    public void startBleBroadcast(RequestHandOffParams params, IBleConnect.BleConnectCallBack callBack) {
        // Does nothing after release, because bleBroadcastConnect is null by then.
        if (bleBroadcastConnect != null) {
            LogHelper.log(TAG, "mBleBroadcastConnect.startBleBroadcast");
            bleBroadcastConnect.startBleBroadcast(callBack);
        }
    }

    /**
     * 取消蓝牙广播
     */
    @Override
    public void cancelBleBroadcast() {
        if (bleBroadcastConnect != null) {
            LogHelper.log(TAG, "mBleBroadcastConnect.cancelBroadcast");
            bleBroadcastConnect.cancelBroadcast();
        }
    }

    /**
     * Each listener gets its own try/catch, so one that throws does not block the rest. Clearing
     * afterwards means each queued listener fires at most once.
     */
    private void notifySuccess(String deviceId) {
        for (OnSuccessListener<String> successListener : successListeners) {
            try {
                successListener.onSuccess(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        successListeners.clear();
    }

    /**
     * Mirrors notifySuccess but empties only failureListeners; successListeners keeps its entries.
     */
    private void notifyFailure(Exception e) {
        for (OnFailureListener failureListener : failureListeners) {
            try {
                failureListener.onFailure(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        failureListeners.clear();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 注册蓝牙广播消息观察者，用于更新蓝牙广播界面
     *
     * @param broadcastListener 观察者
     */
    @Override
    public void registerBleBroadcastListener(BleBroadcastListener broadcastListener) {
        // Duplicates are detected with equals and skipped; a null can be added once and is passed
        // over at dispatch.
        if (!broadcastListeners.contains(broadcastListener)) {
            broadcastListeners.add(broadcastListener);
        }
    }

    /**
     * 注销蓝牙广播消息观察者
     *
     * @param broadcastListener 观察者
     */
    @Override
    public void unregisterBleBroadcastListener(BleBroadcastListener broadcastListener) {
        broadcastListeners.remove(broadcastListener);
    }

    public interface BleBroadcastListener {
        void onFoundService();
    }
    /**
     * Hold getDeviceId callers that are waiting for the first id. Entries are added only while
     * deviceId is empty and are removed by notifySuccess and notifyFailure respectively.
     */
    public final ArrayList<OnSuccessListener<String>> successListeners = new ArrayList<>();
    public final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();
}
