package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.channel.OpCallback;

/** A link as a device's data handler: it connects the device and carries its messages. */
public interface IClientProxy {
    boolean isInit();

    ErrorCode startScan(String serviceId);

    void cancelScan(String serviceId);

    ConnState connectSync(IDevice device, String extraInfo);

    void disconnectDevice(IDevice device);

    void openFileChannel(IDevice device, OpCallback opCallback);

    ErrorCode sendMsgData(IDevice device, String data);
}
