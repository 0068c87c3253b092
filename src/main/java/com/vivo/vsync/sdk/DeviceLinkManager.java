/*
 * Singleton between ChannelCore and the app. Its constructor registers one IDataReceiver with
 * ChannelCore, which relays requests and notifications from linked devices to every receiver the
 * app registered. The notify methods build local Notifications and send them down the same
 * dispatch path. Device queries and actions go to the LocalDeviceManager that init creates; before
 * that they give an empty list, null or DEVICE_NOT_INIT. Responses go straight to InnerClientImp.
 */
package com.vivo.vsync.sdk;

import android.app.Application;

import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.channel.inner.InnerClientImp;
import com.vivo.vsync.sdk.data.IParcelData;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.LocalDeviceManager;
import com.vivo.vsync.sdk.device.VScanInfo;
import com.vivo.vsync.sdk.device.WrapperStateChange;
import com.vivo.vsync.sdk.track.TrackerUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's entry to the link SDK. init brings up the links the Config names (through
 * LocalDeviceManager); the app registers an IDataReceiver for what linked devices send and for the
 * link's notifications (ACTION_INIT_SUCCESS, ACTION_DEVICE_DYNAMIC, ACTION_HANDOFF_ONLINE, ...), and
 * answers requests through onResponse.
 */
public final class DeviceLinkManager {
    private static final String TAG = "DeviceLinkManager";
    private static final DeviceLinkManager INSTANCE = new DeviceLinkManager();

    /**
     * A copy-on-write list lets dispatch iterate while receivers register from other threads.
     * Registration skips null and any receiver already present by equals.
     */
    private final List<IDataReceiver> mReceivers = new CopyOnWriteArrayList<>();
    /**
     * These fields are volatile because init writes them under the instance lock, while the
     * getters read them without that lock.
     */
    private volatile Application mApplication;
    private volatile Config mConfig;
    private volatile LocalDeviceManager mLocalDeviceManager;

    private DeviceLinkManager() {
        // Registered once, when the singleton is built, so data from devices reaches the app's
        // receivers even before init.
        ChannelCore.getInstance().registerDataReceiver(new IDataReceiver() {
            @Override
            public void onReceiveRequest(Request request) {
                for (IDataReceiver receiver : mReceivers) {
                    receiver.onReceiveRequest(request);
                }
            }

            @Override
            public void onReceiveNotification(Notification notification) {
                dispatchNotification(notification);
            }
        });
    }

    public static DeviceLinkManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null config still replaces the stored one, and the app hears ACTION_INIT_FAIL instead of
     * getting an exception. Calling init again keeps the existing LocalDeviceManager and re-runs
     * its init with the new config.
     */
    public synchronized void init(Application application, Config config) {
        LinkLogger.i(TAG, "init " + (config == null ? null : config.getServiceId()));
        mApplication = application;
        mConfig = config;
        if (config == null) {
            notifyLinkEvent("ACTION_INIT_FAIL", null);
            return;
        }
        TrackerUtil.setTrackTool(config.getServiceId(), config.getTrackTool());
        if (mLocalDeviceManager == null) {
            mLocalDeviceManager = new LocalDeviceManager();
        }
        mLocalDeviceManager.init(config);
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getBaseServiceId() {
        return mConfig == null ? null : mConfig.getServiceId();
    }

    public void registerDataReceiver(IDataReceiver receiver) {
        if (receiver != null && !mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    /** Sends the app's answer to a request back to the device that asked. */
    public void onResponse(Response response) {
        InnerClientImp.getInstance().sendResponse(response);
    }

    /** The devices known to the links; empty before init. */
    public List<IDevice> getDevices() {
        // The volatile field is read once so that the null check and the call use the same
        // manager, even if init runs in between.
        LocalDeviceManager manager = mLocalDeviceManager;
        return manager == null ? Collections.emptyList() : manager.getDevices();
    }

    public IDevice getNowDevice() {
        LocalDeviceManager manager = mLocalDeviceManager;
        return manager == null ? null : manager.getNowDevice();
    }

    public String getNowDeviceId() {
        LocalDeviceManager manager = mLocalDeviceManager;
        return manager == null ? null : manager.getNowDeviceId();
    }

    /**
     * Before init, this falls back to asking the device to disconnect through its own data
     * handler. A null device is then ignored.
     */
    public void disconnectDevice(IDevice device) {
        LocalDeviceManager manager = mLocalDeviceManager;
        if (manager != null) {
            manager.disconnectDevice(device);
        } else if (device != null) {
            device.disconnect();
        }
    }

    public ErrorCode cancelDockMessage() {
        LocalDeviceManager manager = mLocalDeviceManager;
        return manager == null ? ErrorCode.DEVICE_NOT_INIT : manager.cancelDockMessage();
    }

    /** Allows the links to use the network, once the user has agreed to it. */
    public void enableNet() {
        // This changes the Config object the app passed in, so anyone holding it sees the change.
        // Before init it does nothing.
        Config config = mConfig;
        if (config != null) {
            config.setNetEnable(true);
        }
    }

    public void notifyInitSuccess() {
        notifyLinkEvent("ACTION_INIT_SUCCESS", null);
    }

    public void notifyConnectEnsure(IDevice device) {
        notifyLinkEvent("ACTION_CONNECT_ENSURE", wrap(device));
    }

    public void notifyDockIntent() {
        notifyLinkEvent("ACTION_DOCK_INTENT", null);
    }

    /**
     * The scan info is not forwarded; only the device goes into the notification.
     */
    public void notifyFoundDevice(IDevice device, VScanInfo scanInfo) {
        notifyLinkEvent("ACTION_DEVICE_FOUND", wrap(device));
    }

    public void notifyHandleOnline(IDevice device) {
        notifyLinkEvent("ACTION_HANDOFF_ONLINE", wrap(device));
    }

    public void notifyHandleOutline(IDevice device) {
        notifyLinkEvent("ACTION_HANDOFF_OFFLINE", wrap(device));
    }

    public void notifyLogicError() {
        notifyLinkEvent("ACTION_LOGIC_ERROR", null);
    }

    /** Reports a device's new connection state to the app (ACTION_DEVICE_DYNAMIC). */
    public void notifyDeviceStateChange(IDevice device, ConnState state, ErrorCode errorCode, ConnAction action) {
        notifyLinkEvent("ACTION_DEVICE_DYNAMIC", new WrapperStateChange(device, state, errorCode, action));
    }

    /**
     * Only devices that are also IParcelData, such as WrapperDevice, travel as subData. Any other
     * IDevice becomes a null payload.
     */
    private static IParcelData wrap(IDevice device) {
        return device instanceof IParcelData ? (IParcelData) device : null;
    }

    private void notifyLinkEvent(String action, IParcelData subData) {
        // Local events carry no remoteInfo or seqId, yet they reach receivers by the same path as
        // notifications from devices.
        dispatchNotification(new Notification.Builder().action(action).subData(subData).build());
    }

    private void dispatchNotification(Notification notification) {
        // Receivers run one after another on the caller's thread, so a slow receiver delays the
        // rest and a throwing one stops them.
        LinkLogger.d(TAG, "dispatchNotification " + notification.getAction());
        for (IDataReceiver receiver : mReceivers) {
            receiver.onReceiveNotification(notification);
        }
    }
}
