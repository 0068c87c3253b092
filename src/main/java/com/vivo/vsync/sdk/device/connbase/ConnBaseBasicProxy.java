/*
 * Base for links built on the connection service's ConnectBase client. Outgoing messages are sent
 * as UTF-8 bytes with sendPayload to the device's base service id, and incoming byte payloads are
 * decoded back to text and handed to ChannelCore. Subclasses accept a peer through
 * acceptPayloadListener, which installs the shared payload callback, and then report the outcome
 * to the registered LinkCallback through setConnectSuccess or onDisconnect. Callbacks waiting for
 * the Wi-Fi channel queue up until dispatchWifiConnectSuccess hands each of them the channel type
 * once.
 */
package com.vivo.vsync.sdk.device.connbase;

import android.content.Context;

import com.vivo.connect.ConnectBase;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskImpl;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.channel.ChannelType;
import com.vivo.vsync.sdk.channel.OpCallback;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.DeviceCache;
import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.LinkCallback;
import com.vivo.vsync.sdk.device.LocalDeviceManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the links over the connection service share: the device data path (messages travel as
 * byte payloads of the connection), connection state reporting to the link callback, and the
 * callbacks waiting for a file channel.
 */
public abstract class ConnBaseBasicProxy implements IClientProxy {
    private static final String TAG = "ConnBaseBasicProxy";

    protected final LocalDeviceManager localDeviceManager;
    protected final Config config;
    protected FrameType frameType;
    protected LinkCallback linkCallback;
    /**
     * Starts as DISCONNECTED; within this class only setConnectSuccess changes it. It is volatile
     * so a value written on a callback thread is seen by other threads.
     */
    protected volatile ConnState connState = ConnState.DISCONNECTED;
    protected volatile ConnState wifiConnState = ConnState.DISCONNECTED;
    protected long connectedTime;
    private volatile boolean mInit;
    /**
     * Copy-on-write, so dispatchWifiConnectSuccess can remove entries while it iterates over a
     * snapshot, and other threads may add entries at the same time.
     */
    private final List<OpCallback> mWifiConnectCallbacks = new CopyOnWriteArrayList<>();

    /**
     * One callback instance is shared by every accepted connection; the deviceId argument tells
     * the senders apart.
     */
    private final PayloadCallback mPayloadCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(String deviceId, Payload payload) {
            // A null payload, or one without bytes, is logged and dropped instead of being passed
            // on, because the channel parses text.
            if (payload == null || payload.asBytes() == null) {
                LinkLogger.w(TAG, "onPayloadReceived empty payload from " + deviceId);
                return;
            }
            // Decodes with UTF-8, the charset sendMsgData encodes with, so the text matches on
            // both ends.
            ChannelCore.getInstance().onReceiveMsgData(deviceId, new String(payload.asBytes(), StandardCharsets.UTF_8));
        }

        @Override
        public void onFileReceived(String deviceId, Payload payload, InputStream inputStream) {
            LinkLogger.i(TAG, "onFileReceived from " + deviceId);
        }

        @Override
        public void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update) {
            LinkLogger.d(TAG, "onPayloadTransferUpdate " + deviceId + ", status " + (update == null ? -1 : update.getStatus()));
        }
    };

    protected ConnBaseBasicProxy(LocalDeviceManager localDeviceManager, Config config) {
        this.localDeviceManager = localDeviceManager;
        this.config = config;
    }

    public Context getContext() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    public void registerCallback(LinkCallback callback) {
        linkCallback = callback;
    }

    protected void setInit(boolean init) {
        mInit = init;
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    /** This device's id in the connection service, waited for up to 3 s; null when not known. */
    public String getMyDeviceId() {
        // The latch turns the asynchronous Task into a blocking call of at most 3000 ms. For
        // TaskImpl the listener gets Runnable::run as its executor, so the countdown runs inline
        // on the thread that completes the task.
        Task<String> task = ConnectBase.getConnectionClient(getContext()).getDeviceId();
        CountDownLatch latch = new CountDownLatch(1);
        if (task instanceof TaskImpl) {
            ((TaskImpl<String>) task).addOnCompleteListener(Runnable::run, t -> latch.countDown());
        } else {
            task.addOnCompleteListener(t -> latch.countDown());
        }
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on; the check below then returns null unless
            // the task has already succeeded.
            Thread.currentThread().interrupt();
        }
        // After a timeout the task may still be pending. isSuccessful is then false and null is
        // returned, with no further waiting.
        return task.isSuccessful() ? task.getResult() : null;
    }

    protected IDevice getDeviceById(String deviceId) {
        return DeviceCache.getInstance().getDeviceById(deviceId);
    }

    /** Accepts the connection of deviceId and takes the payloads it sends into the channel. */
    protected void acceptPayloadListener(String deviceId, String serviceId) {
        LinkLogger.i(TAG, "acceptPayloadListener " + deviceId + ", " + serviceId);
        ConnectBase.getConnectionClient(getContext()).acceptConnection(serviceId, deviceId, mPayloadCallback);
    }

    /** Tells the peer which SDK version this side speaks, once the link is up. */
    protected void sendFunctionCode(String deviceId) {
        LinkLogger.i(TAG, "sendFunctionCode " + deviceId);
        IDevice device = getDeviceById(deviceId);
        if (device != null) {
            // Written by hand with seqId "0" and no payload object, in the same shape MessageUtil
            // gives notifications. It goes through sendMsgData, so nothing is sent unless the
            // cached device already reports CONNECTED.
            sendMsgData(device, "{\"kind\":\"notification\",\"action\":\"ACTION_FUNCTION_CODE\",\"seqId\":\"0\"}");
        }
    }

    protected void setConnectSuccess(IDevice device, ConnAction action) {
        // Set before the callback runs, so code inside onDeviceConnected already reads CONNECTED.
        connState = ConnState.CONNECTED;
        // A null device still marks the link connected, but no one is notified.
        if (linkCallback != null && device != null) {
            linkCallback.onDeviceConnected(device, action);
        }
    }

    protected void onDisconnect(IDevice device, ErrorCode errorCode, ConnAction action) {
        if (linkCallback != null && device != null) {
            linkCallback.onDeviceDisConnected(device, errorCode, action);
        }
    }

    protected void addWifiConnectOpCallback(OpCallback opCallback) {
        if (opCallback != null) {
            mWifiConnectCallbacks.add(opCallback);
        }
    }

    @SuppressWarnings("unchecked")
    protected void dispatchWifiConnectSuccess(ChannelType channelType) {
        wifiConnState = ConnState.CONNECTED;
        for (OpCallback callback : mWifiConnectCallbacks) {
            mWifiConnectCallbacks.remove(callback);
            callback.onSuccess(channelType);
        }
    }

    @Override
    public ErrorCode sendMsgData(IDevice device, String data) {
        // Returns DEVICE_DISCONNECT unless the device itself reports CONNECTED; this proxy's own
        // connState is not consulted.
        if (device.getConnState() != ConnState.CONNECTED) {
            return ErrorCode.DEVICE_DISCONNECT;
        }
        // The data is encoded as UTF-8 bytes, which onPayloadReceived decodes on the peer. SUCCESS
        // is returned once sendPayload has been called.
        ConnectBase.getConnectionClient(getContext()).sendPayload(device.getDeviceId(), device.getBaseServiceId(),
                Payload.fromBytes(data.getBytes(StandardCharsets.UTF_8)), 0);
        return ErrorCode.SUCCESS;
    }
}
