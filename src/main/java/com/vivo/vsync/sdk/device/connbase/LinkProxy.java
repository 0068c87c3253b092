/*
 * Connects the SDK's device layer to the ConnectBase connection client. Scanning, advertising,
 * outgoing connects and transfer-layer switches go through that client, and its callbacks become
 * device-cache updates and link callbacks. init must run first: it stores the connection config
 * that connectSync and startScan read, registers a found-device listener, optionally subscribes to
 * account updates, and fails when no local device id is available. Devices reported by the scan
 * callback or the found-device listener pass through onFoundDevice into the shared DeviceCache.
 * Outgoing connects use a per-call callback and block on a latch, while incoming ones arrive
 * through mConnectionCallback, which startAdvertise registers.
 */
package com.vivo.vsync.sdk.device.connbase;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.connect.AccountsUpdateCallback;
import com.vivo.connect.ConnectBase;
import com.vivo.connect.ConnectOptions;
import com.vivo.connect.ConnectionCallback;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.tasks.OnCompleteListener;
import com.vivo.connect.tasks.Task;
import com.vivo.vsync.sdk.ChannelDebugControl;
import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.ScanLogger;
import com.vivo.vsync.sdk.channel.ChannelType;
import com.vivo.vsync.sdk.channel.IServerProxy;
import com.vivo.vsync.sdk.channel.OpCallback;
import com.vivo.vsync.sdk.device.AdvertiseConfig;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.DeviceCache;
import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.LocalDeviceManager;
import com.vivo.vsync.sdk.device.VConnectionInfo;
import com.vivo.vsync.sdk.track.TrackerUtil;
import com.vivo.vsync.sdk.util.ExecutorCache;
import com.vivo.vsync.sdk.util.JsonUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every device this proxy finds or accepts is cached with it as the proxy and frame type
 * CONN_BASE, so later per-device calls such as disconnectDevice or openFileChannel come back to
 * this instance.
 */
public class LinkProxy extends ConnBaseBasicProxy implements IClientProxy, IServerProxy {
    private static final String TAG = "LinkProxy";
    /**
     * Null until init stores it; connectSync and startScan read it directly, so both need init
     * first, and connectSync may rewrite its accept timeout.
     */
    private Config.ConnBaseConfig connBaseConfig;
    /**
     * Read once from the local device manager at construction and used only as the advertising
     * service id; cancelScan, startScan and stopAdvertise use their own serviceId parameter, which
     * shadows this field.
     */
    private String serviceId;

    /**
     * Start time of the latest connectSync, read by its success callback to report connect
     * duration; an overlapping connectSync overwrites it.
     */
    private long timeConnectBegin;

    public LinkProxy(final LocalDeviceManager localDeviceManager, Config config) {
        super(localDeviceManager, config);
        // Matches the frame type passed to getOrCreateDevice, so devices created here and by this
        // proxy agree.
        this.frameType = FrameType.CONN_BASE;
        this.serviceId = localDeviceManager.getBaseServiceId();
    }

    /**
     * Gets or creates the cached device for the scanned id, sets this proxy as its data handler
     * and passes it, with the converted scan info, to linkCallback. From startScan it runs on the
     * callback executor; from the listener set in init it runs on the listener's thread.
     */
    private void onFoundDevice(ScanInfo scanInfo) {
        IDevice tempDevice =
                DeviceCache.getInstance().getOrCreateDevice(scanInfo.getDeviceId(), this,
                        FrameType.CONN_BASE);
        tempDevice.setDataHandler(this);
        linkCallback.onScanCallback(tempDevice, ConnBaseUtil.transfer(scanInfo));

    }


    /**
     * Maps status 0 to SUCCESS, 103 to BLUETOOTH_DISABLE and every other status to
     * DEVICE_DISCONNECT. For example, 201 gives DEVICE_DISCONNECT here, even though connectSync's
     * own callback treats 201 as success.
     */
    public static ErrorCode transferConnState(int code) {
        ErrorCode errorCode = ErrorCode.DEVICE_DISCONNECT;
        if (code == 0) {
            errorCode = ErrorCode.SUCCESS;
        } else if (code == 103) {
            errorCode = ErrorCode.BLUETOOTH_DISABLE;
        } else {
            errorCode = ErrorCode.DEVICE_DISCONNECT;
        }
        return errorCode;
    }

    @Override
    public void cancelScan(String serviceId) {
        LinkLogger.i(TAG, "cancelScan:" + serviceId);
        ConnectBase.getConnectionClient(getContext()).stopScan(serviceId);
    }


    /**
     * Starts a connect and blocks the caller until its callback releases the latch or 60 s pass,
     * then returns connState. Status 0 or 201 gives CONNECTED. 202 changes nothing and the wait
     * continues. Any other status, or a drop of channel 0, gives DISCONNECTED.
     */
    @Override
    public ConnState connectSync(final IDevice device, String extraInfo) {
        LinkLogger.d(TAG, "connectSync:" + device);

        LinkLogger.i(TAG,
                "connectSync:" + connBaseConfig.getAcceptTimeout() + ",extra:" + extraInfo);

        // A zero accept timeout is replaced in the shared config object itself, so the 10 s value
        // stays for later connects too.
        if (connBaseConfig.getAcceptTimeout() == 0) {
            connBaseConfig.setAcceptTimeout(10 * 1000);
            LinkLogger.e(TAG, "connectAsync check accept timeout 10000");
        }

        // Taken before connect is called, so the tracked duration covers the whole handshake up to
        // the success callback.
        timeConnectBegin = System.currentTimeMillis();

        // Connects with the device's base service id, while the accept in onConnectionInitiated
        // passes config.getServiceId().
        ConnectOptions connectOptions = new ConnectOptions.Builder().setTransferMode(0)
                .setDataAmount(0)
                .setServiceId(device.getBaseServiceId()).setAcceptTimeout(connBaseConfig.getAcceptTimeout())
                .setExtraInfo(extraInfo).build();

        // Released by whichever comes first: success, failure or a channel-0 drop. Further
        // countDown calls on a count-1 latch have no effect.
        final CountDownLatch latch = new CountDownLatch(1);

        ConnectBase.getConnectionClient(getContext()).connect(Build.MODEL, device.getDeviceId(),
                connectOptions, new ConnectionCallback() {
                    @Override
                    public void onConnectionInitiated(String deviceId, ConnectionInfo connectionInfo) {
                        LinkLogger.i(TAG, "onConnectionInitiated:" + deviceId + "," + connectionInfo);
                        IDevice device =
                                DeviceCache.getInstance().getDeviceById(deviceId);
                        // Connect info is stored on the cached device before acceptPayloadListener
                        // is called for it.
                        device.setConnectInfo(ConnBaseUtil.transfer(connectionInfo));

                        acceptPayloadListener(deviceId, config.getServiceId());
                    }

                    @Override
                    public void onConnectionResult(String deviceId, ConnectionResult connectionResult) {
                        LinkLogger.i(TAG, "onConnectionResult:" + connectionResult.getStatus());
                        ChannelDebugControl.getInstance().addDebugMsg(100,
                                "连接结果:" + connectionResult.getStatus());
                        final IDevice device = DeviceCache.getInstance().getDeviceById(deviceId);
                        // connState is written before countDown so the thread waiting in
                        // connectSync reads CONNECTED once await returns; sendFunctionCode runs
                        // before either.
                        if (connectionResult.getStatus() == 0
                                || connectionResult.getStatus() == 201) {
                            sendFunctionCode(deviceId);
                            connState = ConnState.CONNECTED;
                            if (latch != null) {
                                try {
                                    latch.countDown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setConnectSuccess(device, ConnAction.DO_CONNECT_SUCCESS);
                            // For example, a begin time of 1000 ms and a current time of 3500 ms
                            // give 2500 ms to the tracker; connectedTime is also set here for the
                            // later disconnect duration.
                            long timeElapse = System.currentTimeMillis() - timeConnectBegin;
                            connectedTime = System.currentTimeMillis();
                            TrackerUtil.trackBleConnectSuccess(timeElapse);
                            return;

                        } else if (connectionResult.getStatus() == 202) {
                            LinkLogger.i(TAG, "onConnectionResult 202 do nothing");
                        } else {
                            // Set before countDown for the same reason as on success, so the
                            // waiting call returns DISCONNECTED.
                            connState = ConnState.DISCONNECTED;
                            if (latch != null) {
                                try {
                                    latch.countDown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only status 223 gets its own error code; every other failing status
                            // is reported as CONNECT_FAIL, while the tracker receives the status
                            // converted by ConnBaseUtil.
                            ErrorCode errorCode = ErrorCode.CONNECT_FAIL;
                            if (connectionResult.getStatus() == 223) {
                                errorCode = ErrorCode.CIPHER_NOT_VALID;
                            }
                            onDisconnect(device, errorCode, ConnAction.CONNECT_FAIL);
                            TrackerUtil.trackBleConnectFail(
                                    ConnBaseUtil.transfer(connectionResult.getStatus()).getCode());
                        }
                    }

                    @Override
                    public void onDisconnected(String deviceId, int channel) {
                        LinkLogger.i(TAG, "onDisconnected:" + deviceId + ",channel:" + channel);
                        IDevice device = DeviceCache.getInstance().getDeviceById(deviceId);
                        // channel 0: main link, channel 1: wifi link
                        if (channel == 0) {
                            onDisconnect(device, ErrorCode.UNKNOWN, ConnAction.DISCONNECT);
                            // Connected duration is measured from connectedTime, which the success
                            // branch sets.
                            TrackerUtil.trackDisconnect(System.currentTimeMillis() - connectedTime);
                            connState = ConnState.DISCONNECTED;
                            if (latch != null) {
                                try {
                                    latch.countDown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (channel == 1) {
                            // A channel-1 drop only resets wifiConnState; connState and the latch
                            // stay as they are.
                            wifiConnState = ConnState.DISCONNECTED;
                        } else {
                            LinkLogger.e(TAG, "onDisconnected unSupport channel:" + deviceId
                                    + ",channel:" + channel);
                        }
                    }

                    @Override
                    public void onTransferLayerSwitched(String deviceId,
                            SwitchLayerResult switchLayerResult) {
                        LinkLogger.w(TAG, "onTransferLayerSwitched:" + deviceId + ",Status："
                                + switchLayerResult.getStatus() + ",data_amount：" + switchLayerResult
                                .getDataAmount());
                        // Only a data amount of 1 with a connected status dispatches the File
                        // channel here; unlike mConnectionCallback, other amounts dispatch
                        // nothing.
                        if (switchLayerResult.getDataAmount() == 1 &&
                                ConnBaseUtil.isConnect(switchLayerResult.getStatus())) {
                            dispatchWifiConnectSuccess(ChannelType.File);
                        }
                    }
                });

        LinkLogger.d(TAG, "connectSync wait connect 60s");
        try {
            // An interrupt is only printed, so connState is returned as it stands at that moment,
            // without the timeout handling.
            if (!latch.await(60 * 1000, TimeUnit.MILLISECONDS)) {
                connState = ConnState.DISCONNECTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinkLogger.d(TAG, "connectSync finish connState:" + connState);
        // On a 60 s timeout, connState is set to DISCONNECTED before it is returned.
        return connState;
    }

    @Override
    public void disconnectDevice(IDevice device) {
        LinkLogger.i(TAG,
                "disconnectDevice:" + device);
        // Uses the device's base service id, the same one connectSync connects with.
        ConnectBase.getConnectionClient(getContext())
                .disconnect(device.getBaseServiceId(), device.getDeviceId());
    }

    @Override
    public void ensureConnect(IDevice device) {
        LinkLogger.i(TAG, "ensureConnect:" + device);
        // Passes the device's base service id to acceptPayloadListener, whereas both connection
        // callbacks pass config.getServiceId().
        acceptPayloadListener(device.getDeviceId(), device.getBaseServiceId());
    }

    @Override
    public String getBaseServiceId() {
        return localDeviceManager.getBaseServiceId();
    }




    /**
     * Stores the connection config, registers the found-device listener and, when account checking
     * is on, forwards account updates to linkCallback. It succeeds only when getMyDeviceId returns
     * a non-empty id, and setInit records the outcome either way.
     */
    @Override
    public boolean init(Config config) {
        LinkLogger.d(TAG, "init");
        connBaseConfig = config.getConnBaseConfig();
        FoundDeviceApi.create(getContext())
                .setResultListener(new FoundDeviceApi.ScanResultListener() {
                    @Override
                    public void onFoundService(ScanInfo scanInfo) {
                        // The superclass handler runs before onFoundDevice, so its own handling of
                        // the scan info is kept.
                        super.onFoundService(scanInfo);
                        LinkLogger.d(TAG, "found service " + scanInfo);
                        onFoundDevice(scanInfo);
                    }
                });

        // With no connection config, or account checking off, no account callback is registered
        // and account changes are never forwarded.
        if (connBaseConfig != null && connBaseConfig.isCheckVivoAccount()) {
            LinkLogger.d(TAG, "init setAccountsUpdateCallback");
            ConnectBase.getConnectionClient(getContext())
                    .setAccountsUpdateCallback(new AccountsUpdateCallback() {
                        @Override
                        public void onAccountsUpdated(List<String> list, boolean b) {
                            LinkLogger.w(TAG, "onAccountsUpdated");
                            if (linkCallback != null) {
                                linkCallback.onAccountChange();
                            } else {
                                LinkLogger.w(TAG, "onAccountsUpdated linkCallback= null");
                            }
                        }
                    });
        }
        String dd = getMyDeviceId();
        LinkLogger.i(TAG, "init get dd=" + dd);
        // TextUtils.isEmpty treats both null and an empty id as failure.
        if (TextUtils.isEmpty(dd)) {
            LinkLogger.e(TAG, "init get dd is null!!");
            setInit(false);
            return false;
        }
        setInit(true);
        return true;
    }


    @Override
    public void openFileChannel(IDevice device, OpCallback opCallback) {
        LinkLogger.i(TAG, "openFileChannel:" + device);
        // The callback is registered before the switch request, so it is already in place when an
        // onTransferLayerSwitched result arrives.
        addWifiConnectOpCallback(opCallback);
        ConnectBase.getConnectionClient(getContext())
                .switchTransferLayer(device.getBaseServiceId(), device.getDeviceId(),
                        1);
    }

    @Override
    public void rejectConnect(IDevice device) {
        LinkLogger.i(TAG, "rejectConnection:" + device);
        // Rejects with config.getServiceId(), the same id used when accepting.
        ConnectBase.getConnectionClient(getContext())
                .rejectConnection(config.getServiceId(), device.getDeviceId());
    }

    @Override
    public ErrorCode release() {
        LinkLogger.d(TAG, "release");
        ConnectBase.getConnectionClient(getContext()).release();
        return ErrorCode.SUCCESS;
    }


    /**
     * Advertises under the stored serviceId with mConnectionCallback for incoming connects, then
     * blocks up to 5 s for the task. Codes 0 and 104 give SUCCESS, 103 gives BLUETOOTH_DISABLE,
     * and any other code or a timeout leaves UNKNOWN.
     */
    @Override
    public ErrorCode startAdvertise(AdvertiseConfig advertiseConfig) {
        LinkLogger.i(TAG, "startAdvertise:" + advertiseConfig);
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result that the method returns
        // after the wait. A write made after a timeout does not change the value already returned.
        final ErrorCode[] errorCode = {ErrorCode.UNKNOWN};

        AdvertiseOptions advertiseOptions = new AdvertiseOptions.Builder()
                .setDeviceType(0)
                .setStrategy(3)
                .setAdvertiseInterval(1600)
                .setNeedWakeUp(true)
                .setAdvertiseTimeOut(advertiseConfig.timeout)
                .setScreenOffEnable(advertiseConfig.screenOffEnable)
                .build();

        ConnectBase.getConnectionClient(getContext()).startAdvertising(Build.MODEL, serviceId,
                advertiseOptions, mConnectionCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        int code = task.getErrorCode();
                        LinkLogger.i(TAG, "startAdvertise onComplete errorCode:" + code);
                        switch (code) {
                            case 0:
                                errorCode[0] = ErrorCode.SUCCESS;
                                break;
                            case 104:
                                errorCode[0] = ErrorCode.SUCCESS;
                                break;
                            case 103:
                                errorCode[0] = ErrorCode.BLUETOOTH_DISABLE;
                                break;
                        }
                        if (latch != null) {
                            try {
                                latch.countDown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        try {
            // The await result is ignored; a timeout is seen only as errorCode[0] still being
            // UNKNOWN.
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinkLogger.i(TAG, "startAdvertise result:" + errorCode[0]);
        return errorCode[0];
    }

    /**
     * Same blocking pattern as startAdvertise: up to 5 s, with 0 and 106 giving SUCCESS, 103
     * giving BLUETOOTH_DISABLE, and any other code or a timeout leaving UNKNOWN.
     */
    @Override
    public ErrorCode startScan(String serviceId) {
        LinkLogger.i(TAG, "startScan" + serviceId +
                ",isCheckVivoAccount:" + connBaseConfig.isCheckVivoAccount());
        ScanOptions scanOptions = new ScanOptions.Builder()
                .setDeviceType(0)
                .setStrategy(3)
                .setScanMode(1)
                .setCheckVivoAccount(connBaseConfig.isCheckVivoAccount())
                .build();
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onFound(final String deviceId, final ScanInfo scanInfo) {
                ScanLogger.i(TAG, "onFound:" + deviceId + ", scanInfo:" + scanInfo.toString());
                // onFoundDevice is submitted to the callback executor rather than run on the
                // thread that delivers onFound.
                ExecutorCache.getInstance().getCallbackExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        onFoundDevice(scanInfo);
                    }
                });
            }

            @Override
            public void onLost(String deviceId) {
                LinkLogger.i(TAG, "onLost:" + deviceId);
                IDevice device = DeviceCache.getInstance().getDeviceById(deviceId);
                // A lost device is reported only if it is cached and DISCONNECTED; lost events for
                // unknown or connected devices are dropped.
                if (device != null && device.getConnState() == ConnState.DISCONNECTED) {
                    linkCallback.onDeviceLost(DeviceCache.getInstance().getDeviceById(deviceId));
                }
            }
        };

        final CountDownLatch latch = new CountDownLatch(1);
        final ErrorCode[] errorCode = {ErrorCode.UNKNOWN};
        ConnectBase.getConnectionClient(getContext())
                .startScan(serviceId, scanOptions, scanCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LinkLogger.i("startScan onComplete:" + task.isComplete());
                        // If reading the error code throws, the result stays UNKNOWN but the latch
                        // is still released, so the caller does not wait the full 5 s.
                        try {
                            int code = task.getErrorCode();
                            LinkLogger.i(TAG, "startScan onComplete errorCode:" + code);
                            switch (code) {
                                case 0:
                                    errorCode[0] = ErrorCode.SUCCESS;
                                    break;
                                case 106:
                                    errorCode[0] = ErrorCode.SUCCESS;
                                    break;
                                case 103:
                                    errorCode[0] = ErrorCode.BLUETOOTH_DISABLE;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LinkLogger.e(TAG, "startScan onComplete exception", e);
                        }
                        if (latch != null) {
                            try {
                                latch.countDown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        try {
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinkLogger.i(TAG, "startScan result:" + errorCode[0]);
        return errorCode[0];
    }



    @Override
    public void stopAdvertise(String serviceId) {
        LinkLogger.i(TAG, "stopAdvertise serviceId:" + serviceId);
        ConnectBase.getConnectionClient(getContext()).stopAdvertising(serviceId);
    }


    /**
     * Handles connects that remote devices start while this device advertises; startAdvertise
     * passes it to the client. Unlike connectSync's callback, it uses no latch and maps results
     * through transferConnState.
     */
    public ConnectionCallback mConnectionCallback = new ConnectionCallback() {
        @Override
        public void onConnectionInitiated(String deviceId, ConnectionInfo connectionInfo) {
            try {
                LinkLogger.i(TAG, "onConnectionInitiated:" + deviceId + ",connectionInfo:" + connectionInfo);
                // Without a linkCallback, the request is only logged: no device is cached and the
                // connection is neither accepted nor rejected here.
                if (linkCallback != null) {
                    VConnectionInfo vConnectionInfo = ConnBaseUtil.transfer(connectionInfo);
                    IDevice device =
                            DeviceCache.getInstance().getOrCreateDevice(deviceId, LinkProxy.this,
                                    FrameType.CONN_BASE);
                    device.setConnectInfo(vConnectionInfo);
                    linkCallback.onDeviceConnecting(device, ConnAction.REMOTE_DO_CONNECT_REQUEST);
                    // With ensure-connect on, linkCallback.onInterceptConnect is called instead of
                    // acceptPayloadListener.
                    if (config.getConnBaseConfig().isEnsureConnect()) {
                        LinkLogger.w(TAG, "onConnectionInitiated isEnsureConnect");
                        linkCallback.onInterceptConnect(device);
                    } else {
                        acceptPayloadListener(deviceId, config.getServiceId());
                    }
                } else {
                    LinkLogger.w(TAG, "onConnectionInitiated linkCallback = null");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling the request is printed and reported through
                // notifyLogicError rather than thrown back to the connection client.
                DeviceLinkManager.getInstance().notifyLogicError();
            }
        }

        @Override
        public void onConnectionResult(String deviceId, ConnectionResult connectionResult) {
            LinkLogger.i(TAG, "onConnectionResult device：" + deviceId + "," +
                    JsonUtil.toJSONString(connectionResult));
            // Because of transferConnState, only status 0 succeeds here; 201 or 202 lead to
            // onDisconnect with DEVICE_DISCONNECT.
            ErrorCode errorCode = transferConnState(connectionResult.getStatus());
            if (errorCode == ErrorCode.SUCCESS) {
                sendFunctionCode(deviceId);
                setConnectSuccess(getDeviceById(deviceId), ConnAction.DO_CONNECT_SUCCESS);
            } else {
                onDisconnect(getDeviceById(deviceId), errorCode, ConnAction.CONNECT_FAIL);
            }
        }

        @Override
        public void onDisconnected(String deviceId, int channel) {
            LinkLogger.i(TAG, "onDisconnected:" + deviceId + ",i:" + channel);
            // channel 0: main link, channel 1: wifi link
            if (channel == 0) {
                // Unlike connectSync's callback, a channel-0 drop here neither sets connState nor
                // tracks connected time.
                onDisconnect(getDeviceById(deviceId), ErrorCode.UNKNOWN, ConnAction.DISCONNECT);
            } else if (channel == 1) {
                wifiConnState = ConnState.DISCONNECTED;
            }
        }

        @Override
        public void onTransferLayerSwitched(String deviceId,
                SwitchLayerResult switchLayerResult) {
            LinkLogger.i(TAG, "onTransferLayerSwitched：" + deviceId +
                    ", switchLayerResult:" + switchLayerResult.getStatus() + ","
                    + "amount:" + switchLayerResult.getDataAmount());
            // Only a connected status is dispatched. Amount 1 dispatches File, and any other
            // amount dispatches Message.
            if (!ConnBaseUtil.isConnect(switchLayerResult.getStatus())) {
                return;
            }
            // Only connected statuses reach this point.
            if (switchLayerResult.getDataAmount() == 1) {
                dispatchWifiConnectSuccess(ChannelType.File);
            } else {
                dispatchWifiConnectSuccess(ChannelType.Message);
            }
        }
    };


}
