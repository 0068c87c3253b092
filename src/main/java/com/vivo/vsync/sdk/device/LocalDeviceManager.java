/*
 * Keeps the app's list of known remote devices and joins two link back ends: a LinkProxy, built
 * when the config has a conn-base section, and a HandleOffProxy, built when it has a handoff
 * section. Both proxies report through the single linkCallback, which updates mDevices and
 * nowDevice, pushes connection states into each IDevice, and passes events on to DeviceLinkManager
 * listeners. init(Config) has to run first, because later calls read config and the proxies.
 * Connects, restarts, intent handling and auto-connect go to ExecutorCache threads. Every path
 * that adds to mDevices does so under a lock on the list itself.
 */
package com.vivo.vsync.sdk.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.vsync.sdk.Callback;
import com.vivo.vsync.sdk.ChannelDebugControl;
import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.ScanLogger;
import com.vivo.vsync.sdk.Version;
import com.vivo.vsync.sdk.channel.OpCallback;
import com.vivo.vsync.sdk.channel.RemoteInfo;
import com.vivo.vsync.sdk.channel.inner.InnerClientImp;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.device.connbase.HandleOffProxy;
import com.vivo.vsync.sdk.device.connbase.LinkProxy;
import com.vivo.vsync.sdk.util.ExecutorCache;
import com.vivo.vsync.sdk.util.SeqGeneratorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocalDeviceManager {

    private static final String TAG = "LocalDeviceManager";

    /**
     * Stored by init and read again by onConnbaseRestart, tryConnectFoundDevice, startAdvertise
     * and initSeqGeneratorUtils, none of which check it for null.
     */
    private Config config;
    /**
     * Taken from config.getServiceId() in init. It is the service id in every RemoteInfo from
     * getOriginRemoteInfo and the argument to stopAdvertise when a device connects.
     */
    private String baseServiceId;

    /**
     * Created once and returned unchanged by getLocalDeviceInfo; nothing in this class writes to
     * it.
     */
    private VConnectionInfo vConnectionInfo = new VConnectionInfo();

    /**
     * Known remote devices, and also the monitor that guards them. Each add path checks contains
     * first, so the list never holds two entries that are equal.
     */
    private List<IDevice> mDevices = new ArrayList<>();

    /**
     * Set only from onDeviceConnected in this class; offline, lost and disconnect events leave it
     * unchanged.
     */
    private IDevice nowDevice;

    /**
     * Non-null only after doInitConnbase found a conn-base config. Each call to doInitConnbase
     * replaces it with a new instance.
     */
    private LinkProxy linkProxy;
    /**
     * Created once by doInitHandoff when a handoff config exists and reused on restart; null
     * otherwise.
     */
    private HandleOffProxy handleOffProxy;

    /**
     * Registered with both proxies, so scan, link and handoff events from either back end all flow
     * through these handlers.
     */
    private LinkCallback linkCallback = new LinkCallback() {

        @Override
        public void onDeviceOnline(IDevice device) {
            ScanLogger.i(TAG, "onDeviceOnline :" + device);
            // The device is added before listeners are told, so a listener that calls getDevices
            // already finds it.
            addDevice(device);
            notifyHandleOnline(device);
        }

        @Override
        public void onDeviceOffline(IDevice device) {
            ScanLogger.i(TAG, "onDeviceOffline :" + device);
            removeDevice(device);
            notifyHandleOutline(device);
        }

        @Override
        public void onDeviceDisConnected(IDevice device, ErrorCode code, ConnAction action) {
            LinkLogger.e(TAG, "onDeviceDisConnected :" + device + "," + action);
            // A disconnect changes only the device's state; the device stays in mDevices and can
            // be reconnected later.
            device.updateConnState(ConnState.DISCONNECTED, code, action);
        }

        @Override
        public void onDeviceLost(IDevice device) {
            LinkLogger.i(TAG, "onDeviceLost :" + device);
            // Unlike onDeviceOffline, a lost device is removed without notifying any listener.
            removeDevice(device);
        }

        @Override
        public void onDeviceConnected(IDevice device, ConnAction action) {
            LinkLogger.i(TAG, "onDeviceConnected :" + device + "," + action);
            // Marks the device current, makes sure it is listed, stops advertising under
            // baseServiceId now that a link exists, and only then publishes CONNECTED, so
            // observers see a consistent list.
            setNowDevice(device);
            // This check runs without the lock, but addDevice checks again while holding the lock,
            // so a race cannot add a duplicate.
            if (!mDevices.contains(device)) {
                addDevice(device);
            }
            stopAdvertise(baseServiceId);
            device.updateConnState(ConnState.CONNECTED, ErrorCode.SUCCESS, action);
        }

        @Override
        public void onDeviceConnecting(IDevice device, ConnAction action) {
            LinkLogger.i(TAG, "onDeviceConnecting :" + device + "," + action);
            device.updateConnState(ConnState.CONNECTING, ErrorCode.SUCCESS, action);
        }

        @Override
        public void onAppPullUpByDock() {
            LinkLogger.i(TAG, "onAppPullUpByDock");
            DeviceLinkManager.getInstance().notifyDockIntent();
        }

        @Override
        public void onInterceptConnect(IDevice device) {
            LinkLogger.i(TAG, "onInterceptConnect :" + device);
            DeviceLinkManager.getInstance().notifyConnectEnsure(device);
        }

        @Override
        public void onScanCallback(IDevice device, VScanInfo vScanInfo) {
            ScanLogger.i(TAG, "onScanCallback :" + device);
            onFoundDevice(device, vScanInfo);
        }

        @Override
        public void onGetDeviceIdSuccess() {
            LinkLogger.i(TAG, "onGetDeviceIdSuccess");
            // The local device id can still be empty when init runs; once it arrives, the sequence
            // generator is seeded again with the real id.
            initSeqGeneratorUtils();
        }

        @Override
        public void onAccountChange() {
            LinkLogger.e(TAG, "LinkCallback onAccountChange");
            // Qualified with the outer class because this callback has its own onAccountChange; an
            // unqualified call would recurse into itself.
            LocalDeviceManager.this.onAccountChange();
        }
    };

    public String getBaseServiceId() {
        return baseServiceId;
    }

    public Context getContext() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    public void setBaseServiceId(String baseServiceId) {
        this.baseServiceId = baseServiceId;
    }

    /**
     * The order matters. The proxies must exist before initSeqGeneratorUtils asks them for the
     * local device id.
     */
    public void init(Config config) {
        this.config = config;
        LinkLogger.i(TAG, "init run");
        setBaseServiceId(config.getServiceId());
        doInitConnbase(config);
        doInitHandoff(config);
        initSeqGeneratorUtils();
    }

    /**
     * Picks the id source from config.getConnMode(). CONN_BASE reads linkProxy and HANDLE_OFF
     * reads handleOffProxy. Any other mode, or an empty id, only logs and leaves the generator
     * untouched.
     */
    public void initSeqGeneratorUtils() {
        LinkLogger.i(TAG, "initSeqGeneratorUtil");
        String myDeviceId = null;
        int connMode = config.getConnMode();
        // Expects the proxy that matches the mode to have been created by init.
        if (connMode == FrameType.CONN_BASE.getCode()) {
            myDeviceId = linkProxy.getMyDeviceId();
        } else if (connMode == FrameType.HANDLE_OFF.getCode()) {
            myDeviceId = handleOffProxy.getMyDeviceId();
        }
        if (!TextUtils.isEmpty(myDeviceId)) {
            SeqGeneratorUtils.getInstance().setBaseId(myDeviceId);
            ChannelDebugControl.getInstance().addDebugMsg(100, "本地deviceId:" + myDeviceId);
        } else {
            LinkLogger.e(TAG, "initSeqGeneratorUtils myDeviceId is null");
        }

    }

    /**
     * Builds a fresh LinkProxy and registers the shared callback. If init succeeds, it tries to
     * auto-connect a cached device and reports init success. A failed init is only logged.
     */
    private void doInitConnbase(Config config) {
        if (config.getConnBaseConfig() != null) {
            linkProxy = new LinkProxy(this, config);
            linkProxy.registerCallback(linkCallback);
            boolean result = linkProxy.init(config);
            if (result) {
                // On a restart mDevices may already hold devices. Only the first is tried: with
                // three cached devices, only index 0 gets tryConnectFoundDevice.
                if (mDevices.size() > 0) {
                    LinkLogger.i(TAG, "init success and try connect cache device");
                    tryConnectFoundDevice(mDevices.get(0));
                } else {
                    LinkLogger.i(TAG, "init success and no cache device");
                }
                DeviceLinkManager.getInstance().notifyInitSuccess();
            } else {
                LinkLogger.e(TAG, "init fail");
            }
        } else {
            LinkLogger.d(TAG, "no need doInitConnbase:");
        }
    }

    /**
     * Reuses the existing HandleOffProxy across calls, re-initialises it, merges its previously
     * known devices into mDevices, and reports init success without a result check.
     */
    private void doInitHandoff(Config config) {
        if (config.getHandleOffConfig() != null) {
            if (handleOffProxy == null) {
                handleOffProxy = new HandleOffProxy(this, config);
                handleOffProxy.registerCallback(linkCallback);
            }
            handleOffProxy.initHandleOff();
            addDeviceList(handleOffProxy.getPreDeviceList());
            DeviceLinkManager.getInstance().notifyInitSuccess();
            // The lock is taken only so the logged list is not changed while it is printed.
            synchronized (mDevices) {
                LinkLogger.d(TAG, "init after getDevices:" + mDevices);
            }
        } else {
            LinkLogger.d(TAG, "no need doInitHandoff:");
        }
    }

    /**
     * 主动重连
     */
    public void onConnbaseRestart() {
        LinkLogger.i(TAG, "onConnbaseRestart");
        // Runs on the init executor so the caller is not blocked. It repeats the init steps with
        // the stored config, which is not replaced.
        getTaskExecutor().getInitTask().submit(new Runnable() {
            @Override
            public void run() {
                doInitConnbase(config);
                doInitHandoff(config);
                initSeqGeneratorUtils();
            }
        });
    }

    /**
     * 账号变化时，断开所有设备的连接
     */
    public void onAccountChange() {
        LinkLogger.e(TAG, "onAccountChange");
        // The list is copied under the lock and iterated outside it, so callbacks set off by
        // disconnect that remove devices cannot disturb the loop.
        List<IDevice> snapshot;
        synchronized (mDevices) {
            snapshot = new ArrayList<>(mDevices);
        }
        for (IDevice device : snapshot) {
            // The state carries ACCOUNT_CHANGE before the link is torn down, so observers learn
            // why the device dropped.
            device.updateConnState(ConnState.DISCONNECTED, ErrorCode.ACCOUNT_CHANGE, ConnAction.DISCONNECT);
            disconnectDevice(device);
        }
    }

    /**
     * Handles a scan hit. With a ready data handler, a new device is added and announced once, and
     * a connect is attempted on every hit. Without one, the device is only recorded, with no
     * announcement and no connect.
     */
    private void onFoundDevice(IDevice remoteDevice, VScanInfo vScanInfo) {
        synchronized (mDevices) {
            if (remoteDevice.getDataHandler().isInit()) {
                if (!mDevices.contains(remoteDevice)) {
                    mDevices.add(remoteDevice);
                    DeviceLinkManager.getInstance().notifyFoundDevice(remoteDevice, vScanInfo);
                }
                // Called even for devices already listed; tryConnectFoundDevice acts only when
                // auto-connect is on and the device is DISCONNECTED.
                tryConnectFoundDevice(remoteDevice);
            } else {
                LinkLogger.w("onFoundDevice " + remoteDevice.getDeviceId() + ",DataHandler not init");
                if (!mDevices.contains(remoteDevice)) {
                    mDevices.add(remoteDevice);
                }
            }
        }
    }

    private void removeDeviceByFrameType(FrameType frameType) {
        synchronized (mDevices) {
            try {
                // Removes through the iterator; calling mDevices.remove inside the loop would
                // throw ConcurrentModificationException.
                Iterator<IDevice> it = mDevices.iterator();
                while (it.hasNext()) {
                    IDevice device = it.next();
                    if (device.getFrameType() == frameType) {
                        it.remove();
                    }
                }
            } catch (Exception e) {
                LinkLogger.e(TAG, "removeDeviceByFrameType", e);
            }
        }

    }

    private ExecutorCache getTaskExecutor() {
        return ExecutorCache.getInstance();
    }

    /**
     * Runs later on the task executor. It does nothing unless a conn-base config exists,
     * auto-connect is enabled and the device is DISCONNECTED at that moment, then connects with
     * reason "extra".
     */
    private void tryConnectFoundDevice(IDevice device) {
        getTaskExecutor().getTaskExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if (config.getConnBaseConfig() == null) {
                    LinkLogger.w("tryConnectFoundDevice getConnBaseConfig = null");
                    return;
                }
                if (config.getConnBaseConfig().isAutoConnect()) {
                    if (device.getConnState() == ConnState.DISCONNECTED) {
                        device.connSync("extra");
                    }
                }
            }
        });


    }

    public ErrorCode startScanService(String businessData) {
        LinkLogger.d(TAG, "startScanService:" + businessData);
        // A null linkProxy means no conn-base config or no init yet; the caller gets NO_ACTION_OP
        // instead of a scan.
        if (linkProxy == null) {
            LinkLogger.e(TAG, "startScanService NO_ACTION_OP");
            return ErrorCode.NO_ACTION_OP;
        }
        return linkProxy.startScan(businessData);
    }

    public void cancelScanService(String businessData) {
        LinkLogger.i(TAG, "cancelScanService:" + businessData);
        if (linkProxy == null) {
            LinkLogger.e(TAG, "cancelScanService linkProxy = null");
            return;
        }
        linkProxy.cancelScan(businessData);
    }

    public void ensureConnect(IDevice device) {
        LinkLogger.i(TAG, "ensureConnect");
        if (linkProxy == null) {
            LinkLogger.e(TAG, "ensureConnect serverProxy == null");
            return;
        }
        linkProxy.ensureConnect(device);
    }

    public void rejectConnect(IDevice device) {
        LinkLogger.i(TAG, "rejectConnect");
        if (linkProxy == null) {
            LinkLogger.e(TAG, "rejectConnect serverProxy == null");
            return;
        }
        linkProxy.rejectConnect(device);
    }

    public void stopAdvertise(String businessData) {
        LinkLogger.i(TAG, "stopAdvertise:" + businessData);
        if (linkProxy == null) {
            LinkLogger.e(TAG, "stopAdvertise serverProxy == null");
            return;
        }
        linkProxy.stopAdvertise(businessData);
    }

    /**
     * The guard checks the conn-base config rather than linkProxy itself; both come from the same
     * init step.
     */
    public ErrorCode startAdvertise(AdvertiseConfig advertiseConfig) {
        LinkLogger.d(TAG, "startAdvertise:" + advertiseConfig);
        if (config.getConnBaseConfig() == null) {
            LinkLogger.e(TAG, "startAdvertise NO_ACTION_OP");
            return ErrorCode.NO_ACTION_OP;
        }
        return linkProxy.startAdvertise(advertiseConfig);
    }

    public VConnectionInfo getLocalDeviceInfo() {
        return vConnectionInfo;
    }

    public void initTrack() {
        getTaskExecutor().getInitTask().submit(new Runnable() {
            @Override
            public void run() {
                LinkLogger.i(TAG, "initTrack run");
                if (handleOffProxy != null) {
                    handleOffProxy.initTrack();
                } else {
                    LinkLogger.w(TAG, "initTrack handleOffProxy = null");
                }
            }
        });

    }

    /**
     * Builds this side's identity for a data profile. An unknown profile code takes the CONN_BASE
     * path and reads linkProxy. The service id is baseServiceId in all three cases.
     */
    public RemoteInfo getOriginRemoteInfo(int dataProfile) {
        if (dataProfile == FrameType.CONN_BASE.getCode()) {
            RemoteInfo remoteInfo = new RemoteInfo();
            remoteInfo.setDeviceId(linkProxy.getMyDeviceId());
            remoteInfo.setServiceId(baseServiceId);
            return remoteInfo;
        } else if (dataProfile == FrameType.HANDLE_OFF.getCode()) {
            RemoteInfo remoteInfo = new RemoteInfo();
            remoteInfo.setDeviceId(handleOffProxy.getMyDeviceId());
            remoteInfo.setServiceId(baseServiceId);
            return remoteInfo;
        } else {
            RemoteInfo remoteInfo = new RemoteInfo();
            remoteInfo.setDeviceId(linkProxy.getMyDeviceId());
            remoteInfo.setServiceId(baseServiceId);
            return remoteInfo;
        }
    }

    public void disconnectDevice(IDevice device) {
        LinkLogger.i(TAG, "disconnectDevice:" + device);
        if (device != null) {
            device.disconnect();
        } else {
            LinkLogger.e(TAG, "disconnectDevice device = null");
        }
    }

    /**
     * Returns SUCCESS once the task is queued, not once a link exists. The connect runs later on
     * the init executor only if the device is still DISCONNECTED, and its outcome reaches callers
     * through linkCallback state changes.
     */
    public ErrorCode connDevice(IDevice device, String reason) {
        LinkLogger.i(TAG, "connDevice:" + device);
        getTaskExecutor().getInitTask().submit(new Runnable() {
            @Override
            public void run() {
                if (device.getConnState() == ConnState.DISCONNECTED) {
                    device.connSync(reason);
                }
            }
        });

        return ErrorCode.SUCCESS;
    }

    /**
     * Each device of the given frame type is first marked DISCONNECTED with the caller's code and
     * action, then removed through the iterator.
     */
    public void resetWithFrameType(FrameType type, ErrorCode errorCode, ConnAction connAction) {
        LinkLogger.i(TAG, "resetWithFrameType:" + type);
        synchronized (mDevices) {
            try {
                Iterator<IDevice> it = mDevices.iterator();
                while (it.hasNext()) {
                    IDevice device = it.next();
                    if (device.getFrameType() == type) {
                        device.updateConnState(ConnState.DISCONNECTED, errorCode, connAction);
                        it.remove();
                    }
                }
            } catch (Exception e) {
                LinkLogger.e(TAG, "removeDeviceByFrameType", e);
            }
        }
    }

    /**
     * Needs a current device id from DeviceLinkManager, otherwise it returns DEVICE_DISCONNECT. It
     * sends an inner disconnect request with "SWITCH_OFF" and a 3000 ms timeout, and returns
     * SUCCESS as soon as the request is sent.
     */
    public ErrorCode disable(IDevice device) {
        RemoteInfo info = new RemoteInfo();
        if (TextUtils.isEmpty(DeviceLinkManager.getInstance().getNowDeviceId())) {
            return ErrorCode.DEVICE_DISCONNECT;
        }
        info.setDeviceId(DeviceLinkManager.getInstance().getNowDeviceId());
        info.setServiceId(device.getBaseServiceId());
        Request request = new Request.Builder().action("ACTION_DEVICE_INNER_DISCONNECT").remoteInfo(info).dataParams("SWITCH_OFF").timeout(3000L).build();
        InnerClientImp.getInstance().callAsync(request, new Callback() {
            @Override
            public void onResponse(Response response) {
                // Runs for any response delivered to onResponse; its content is not checked before
                // the local disconnect.
                disconnectDevice(device);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * Matching devices are marked DISCONNECTED with SWITCH_OFF but, unlike resetWithFrameType,
     * stay in mDevices.
     */
    public void setDeviceState(FrameType frameType, ConnState state, ErrorCode errorCode) {
        LinkLogger.i(TAG, "setDeviceState:" + frameType + "," + state);
        synchronized (mDevices) {
            try {
                Iterator<IDevice> it = mDevices.iterator();
                while (it.hasNext()) {
                    IDevice device = it.next();
                    if (device.getFrameType() == frameType) {
                        device.updateConnState(ConnState.DISCONNECTED, errorCode, ConnAction.SWITCH_OFF);
                    }
                }
            } catch (Exception e) {
                LinkLogger.e(TAG, "setDeviceState", e);
            }
        }
    }

    /**
     * Only HANDLE_OFF refreshes. The proxy's pre-device list is merged in, and devices already
     * listed are neither replaced nor removed.
     */
    public void refreshOnlineDevice(FrameType frameType) {
        if (frameType == FrameType.HANDLE_OFF) {
            addDeviceList(handleOffProxy.getPreDeviceList());
        }
    }

    /**
     * Returns the list object itself, which is also the lock that guards it, not a copy.
     */
    public List<IDevice> getDevices() {
        synchronized (mDevices) {
            LinkLogger.d(TAG, "getDevices:" + mDevices);
        }
        return mDevices;
    }

    public IDevice getNowDevice() {
        return nowDevice;
    }

    public void setNowDevice(IDevice nowDevice) {
        LinkLogger.i(TAG, "setNowDevice:" + nowDevice);
        this.nowDevice = nowDevice;
    }

    /**
     * Null until a device has connected through onDeviceConnected.
     */
    public String getNowDeviceId() {
        String nowDeviceId = null;
        if (nowDevice != null) {
            nowDeviceId = nowDevice.getDeviceId();
        }
        return nowDeviceId;
    }

    public void addDevice(IDevice device) {
        LinkLogger.d("addDevice:" + device);
        synchronized (mDevices) {
            try {
                if (!mDevices.contains(device)) {
                    mDevices.add(device);
                }
            } catch (Exception e) {
                LinkLogger.w("addDevice exception:" + e);
            }
        }
    }

    private void notifyHandleOnline(IDevice device) {
        DeviceLinkManager.getInstance().notifyHandleOnline(device);
    }

    private void notifyHandleOutline(IDevice device) {
        DeviceLinkManager.getInstance().notifyHandleOutline(device);
    }

    /**
     * Null entries and devices already listed are skipped. A null list throws inside the try and
     * is only logged.
     */
    public void addDeviceList(List<IDevice> devices) {
        LinkLogger.d("addDeviceList:" + devices);
        synchronized (mDevices) {
            try {
                for (IDevice device : devices) {
                    if (device != null && !mDevices.contains(device)) {
                        mDevices.add(device);
                    }
                }
            } catch (Exception e) {
                LinkLogger.w("addDevice exception:" + e);
            }
        }
    }

    public void removeDevice(IDevice device) {
        LinkLogger.d("removeDevice:" + device);
        synchronized (mDevices) {
            try {
                if (mDevices.contains(device)) {
                    mDevices.remove(device);
                }
            } catch (Exception e) {
                LinkLogger.w("removeDevice exception:" + e);
            }
        }
    }

    /**
     * Blocks the calling thread for up to 10000 ms until the handoff proxy answers through the
     * OpCallback.
     */
    public ErrorCode sendDockMessage(String preSchemeUrl, int activityId, String dockData, int mode) {
        LinkLogger.d(TAG, "sendDockMessage activityId:" + activityId);
        new Version().logcat();
        if (handleOffProxy == null) {
            LinkLogger.e(TAG, "handleOffProxy = null,return error");
            return ErrorCode.NO_ACTION_OP;
        }
        // One-element array, because the anonymous callback can only capture effectively final
        // locals and must still hand back a value. It stays UNKNOWN if neither callback fires in
        // time.
        final ErrorCode[] result = {ErrorCode.UNKNOWN};
        CountDownLatch cyc = new CountDownLatch(1);
        handleOffProxy.sendDockMessage(preSchemeUrl, activityId, dockData, mode, new OpCallback<Void, Void>() {
            @Override
            public void onSuccess(Void data) {
                LinkLogger.i(TAG, "onSuccess");
                result[0] = ErrorCode.SUCCESS;
                if (cyc != null) {
                    try {
                        cyc.countDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ErrorCode errorCode, Void data) {
                LinkLogger.e(TAG, "onFail:" + errorCode);
                result[0] = errorCode;
                if (cyc != null) {
                    try {
                        cyc.countDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {
            // On timeout await returns false without throwing, so result[0] stays UNKNOWN; the
            // catch runs only on interruption.
            cyc.await(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            LinkLogger.e(TAG, "handleOffProxy sendDockMessage timeout!!");
        }
        return result[0];
    }

    public ErrorCode cancelDockMessage() {
        LinkLogger.d(TAG, "cancelDockMessage");
        if (handleOffProxy == null) {
            LinkLogger.e(TAG, "handleOffProxy = null,return error");
            return ErrorCode.NO_ACTION_OP;
        }
        return handleOffProxy.cancelDockMessage();
    }

    public void handleHandleOffIntent(Intent intent) {
        // Dispatched to the init executor; handleOffProxy is checked when the task runs, not when
        // it is queued.
        getTaskExecutor().getInitTask().submit(new Runnable() {
            @Override
            public void run() {
                if (handleOffProxy == null) {
                    LinkLogger.w(TAG, "handleHandleOffIntent handleOffProxy = null,return");
                    return;
                }
                handleOffProxy.handleHandleOffIntent(intent);
            }
        });
    }

    /**
     * The handoff proxy wins: when both proxies exist, only handleOffProxy.release runs. With
     * neither, nowDevice is disconnected (a null one is just logged) and DEVICE_NOT_INIT is
     * returned.
     */
    public ErrorCode release() {
        if (handleOffProxy != null) {
            return handleOffProxy.release();
        } else if (linkProxy != null) {
            return linkProxy.release();
        } else {
            disconnectDevice(nowDevice);
            return ErrorCode.DEVICE_NOT_INIT;
        }
    }
}
