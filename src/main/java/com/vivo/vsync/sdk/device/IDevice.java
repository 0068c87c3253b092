package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.ErrorCode;

/** A linked (or linkable) device and the link proxy that carries its data. */
public interface IDevice {
    String getDeviceId();

    String getBaseServiceId();

    FrameType getFrameType();

    ConnState getConnState();

    void updateConnState(ConnState state, ErrorCode errorCode, ConnAction action);

    ConnState connSync(String extraInfo);

    void disconnect();

    void setConnectInfo(VConnectionInfo connectInfo);

    IClientProxy getDataHandler();

    void setDataHandler(IClientProxy dataHandler);
}
