/*
 * Immutable record of one device state change that can travel as an IParcelData; getObjectName
 * supplies the class name that MessageUtil writes as subClass and later loads to rebuild the
 * object.
 */
package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.data.IParcelData;

/** Payload of the ACTION_DEVICE_DYNAMIC notification: which device changed, to what and why. */
public class WrapperStateChange implements IParcelData {
    /**
     * Transient, so Gson leaves it out of the wire JSON, and a copy rebuilt by MessageUtil.subData
     * has a null device.
     */
    private final transient IDevice device;
    private final ConnState connState;
    private final ErrorCode errorCode;
    private final ConnAction connAction;

    public WrapperStateChange(IDevice device, ConnState connState, ErrorCode errorCode, ConnAction connAction) {
        this.device = device;
        this.connState = connState;
        this.errorCode = errorCode;
        this.connAction = connAction;
    }

    public IDevice getDevice() {
        return device;
    }

    public ConnState getConnState() {
        return connState;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public ConnAction getConnAction() {
        return connAction;
    }

    @Override
    public String getObjectName() {
        return getClass().getName();
    }

    @Override
    public String toString() {
        return "WrapperStateChange{device=" + device + ", connState=" + connState + ", errorCode=" + errorCode
                + ", connAction=" + connAction + "}";
    }
}
