/*
 * Concrete IDevice that DeviceCache creates, one per id. Connect and disconnect are delegated to
 * the current IClientProxy, which setDataHandler can swap. updateConnState stores the new state
 * and then reports it through DeviceLinkManager as ACTION_DEVICE_DYNAMIC, with this object as an
 * IParcelData payload.
 */
package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.data.IParcelData;

import java.util.Objects;

/**
 * A remote device as the link SDK keeps it: its id, the link it is reached through and its
 * connection state. State changes are reported to the app through DeviceLinkManager. Two devices
 * are equal when their ids are.
 */
public class WrapperDevice implements IDevice, IParcelData {
    private static final String TAG = "WrapperDevice";

    private final String deviceId;
    private final String baseServiceId;
    private final FrameType frameType;
    /**
     * Starts DISCONNECTED, and only updateConnState changes it. volatile lets other threads read
     * the latest state without locking.
     */
    private volatile ConnState connState = ConnState.DISCONNECTED;
    private VConnectionInfo connectInfo;
    /**
     * volatile so that a handler swapped on one thread is seen by connSync and disconnect on
     * another. Each of them reads it once into a local.
     */
    private transient volatile IClientProxy dataHandler;

    public WrapperDevice(String deviceId, String baseServiceId, FrameType frameType, IClientProxy dataHandler) {
        this.deviceId = deviceId;
        this.baseServiceId = baseServiceId;
        this.frameType = frameType;
        this.dataHandler = dataHandler;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getBaseServiceId() {
        return baseServiceId;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    @Override
    public ConnState getConnState() {
        return connState;
    }

    @Override
    public void updateConnState(ConnState state, ErrorCode errorCode, ConnAction action) {
        LinkLogger.i(TAG, "updateConnState " + deviceId + ": " + connState + " -> " + state + ", " + errorCode + ", " + action);
        // The state is stored before the notification goes out, so a receiver that calls
        // getConnState sees the new value.
        connState = state;
        DeviceLinkManager.getInstance().notifyDeviceStateChange(this, state, errorCode, action);
    }

    @Override
    public ConnState connSync(String extraInfo) {
        IClientProxy handler = dataHandler;
        // Without a proxy no connection is tried, and the current state comes back unchanged, such
        // as DISCONNECTED for a fresh device.
        if (handler == null) {
            LinkLogger.e(TAG, "connSync no data handler:" + deviceId);
            return connState;
        }
        return handler.connectSync(this, extraInfo);
    }

    @Override
    public void disconnect() {
        IClientProxy handler = dataHandler;
        if (handler != null) {
            handler.disconnectDevice(this);
        }
    }

    @Override
    public void setConnectInfo(VConnectionInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    public VConnectionInfo getConnectInfo() {
        return connectInfo;
    }

    @Override
    public IClientProxy getDataHandler() {
        return dataHandler;
    }

    @Override
    public void setDataHandler(IClientProxy dataHandler) {
        this.dataHandler = dataHandler;
    }

    @Override
    public String getObjectName() {
        return getClass().getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WrapperDevice)) {
            return false;
        }
        // Equality and hashCode use only the id, so in lists and maps a device matches any other
        // WrapperDevice with that id, whatever its state or proxy.
        return Objects.equals(deviceId, ((WrapperDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId);
    }

    @Override
    public String toString() {
        return "WrapperDevice{deviceId=" + deviceId + ", frameType=" + frameType + ", connState=" + connState + "}";
    }
}
