/*
 * Singleton hub of message traffic. sendMsgData resolves the target id to an IDevice, looking
 * first among DeviceLinkManager's devices and then in DeviceCache, and hands the text to that
 * device's IClientProxy. onReceiveMsgData sorts incoming text by kind using MessageUtil. Responses
 * go to the response receivers, and requests and notifications go to the data receivers, including
 * the one DeviceLinkManager registers.
 */
package com.vivo.vsync.sdk.channel;

import android.text.TextUtils;

import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.IDataReceiver;
import com.vivo.vsync.sdk.IResponseReceiver;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.util.MessageUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message channel between this app and the linked devices. Outgoing messages go to the data
 * handler (link proxy) of the device named by their RemoteInfo; data that a link receives comes in
 * through onReceiveMsgData and is handed to the registered receivers by its kind.
 */
public final class ChannelCore {
    private static final String TAG = "ChannelCore";
    private static final ChannelCore INSTANCE = new ChannelCore();

    /**
     * Copy-on-write lists let delivery iterate while registration happens on other threads. Both
     * register methods ignore null and duplicates.
     */
    private final List<IResponseReceiver> mResponseReceivers = new CopyOnWriteArrayList<>();
    private final List<IDataReceiver> mDataReceivers = new CopyOnWriteArrayList<>();

    private ChannelCore() {
    }

    public static ChannelCore getInstance() {
        return INSTANCE;
    }

    public void registerResponseReceiver(IResponseReceiver receiver) {
        if (receiver != null && !mResponseReceivers.contains(receiver)) {
            mResponseReceivers.add(receiver);
        }
    }

    public void registerDataReceiver(IDataReceiver receiver) {
        if (receiver != null && !mDataReceivers.contains(receiver)) {
            mDataReceivers.add(receiver);
        }
    }

    /** Sends one wire message to the device remoteInfo names, through that device's link. */
    public ErrorCode sendMsgData(RemoteInfo remoteInfo, String data) {
        // Checked up front because findDevice calls deviceId.equals and would fail on a null id.
        // An empty id is rejected as well.
        if (remoteInfo == null || TextUtils.isEmpty(remoteInfo.getDeviceId())) {
            LinkLogger.e(TAG, "sendMsgData no target device");
            return ErrorCode.PARAMS_ERROR;
        }
        IDevice device = findDevice(remoteInfo.getDeviceId());
        if (device == null) {
            LinkLogger.e(TAG, "sendMsgData device not exist:" + remoteInfo.getDeviceId());
            return ErrorCode.DEVICE_NOT_EXIST;
        }
        IClientProxy handler = device.getDataHandler();
        // A known device that has no link proxy yet gets DEVICE_NOT_INIT rather than
        // DEVICE_NOT_EXIST.
        if (handler == null) {
            return ErrorCode.DEVICE_NOT_INIT;
        }
        return handler.sendMsgData(device, data);
    }

    /** Entry of the data a link received from fromDeviceId. */
    public void onReceiveMsgData(String fromDeviceId, String data) {
        // The kind read from the text picks one of three branches. An unknown kind is only logged
        // and dropped, so nothing is delivered for it.
        String kind = MessageUtil.kindOf(data);
        LinkLogger.d(TAG, "onReceiveMsgData from " + fromDeviceId + ", kind " + kind);
        if (MessageUtil.KIND_RESPONSE.equals(kind)) {
            Response response = MessageUtil.parseResponse(data, fromDeviceId);
            // Every response receiver gets the same parsed object, in the order they registered.
            for (IResponseReceiver receiver : mResponseReceivers) {
                receiver.onReceiveData(response);
            }
        } else if (MessageUtil.KIND_REQUEST.equals(kind)) {
            Request request = MessageUtil.parseRequest(data, fromDeviceId);
            for (IDataReceiver receiver : mDataReceivers) {
                receiver.onReceiveRequest(request);
            }
        } else if (MessageUtil.KIND_NOTIFICATION.equals(kind)) {
            Notification notification = MessageUtil.parseNotification(data, fromDeviceId);
            for (IDataReceiver receiver : mDataReceivers) {
                receiver.onReceiveNotification(notification);
            }
        } else {
            LinkLogger.e(TAG, "onReceiveMsgData unknown data from " + fromDeviceId);
        }
    }

    private IDevice findDevice(String deviceId) {
        List<IDevice> devices = DeviceLinkManager.getInstance().getDevices();
        if (devices != null) {
            // Locks the returned list while walking it, and the first device with a matching id
            // wins. Before init this list is the shared empty list, so the loop finds nothing and
            // the cache is asked instead.
            synchronized (devices) {
                for (IDevice device : devices) {
                    if (device != null && deviceId.equals(device.getDeviceId())) {
                        return device;
                    }
                }
            }
        }
        // Fallback for devices a link has cached but the manager does not list. It returns null
        // when the id was never seen.
        return com.vivo.vsync.sdk.device.DeviceCache.getInstance().getDeviceById(deviceId);
    }
}
