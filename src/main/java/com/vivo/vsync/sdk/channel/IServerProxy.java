package com.vivo.vsync.sdk.channel;

import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.device.AdvertiseConfig;
import com.vivo.vsync.sdk.device.IDevice;

/** A link in the server role: it advertises this device and takes incoming connections. */
public interface IServerProxy {
    boolean init(Config config);

    String getBaseServiceId();

    ErrorCode startAdvertise(AdvertiseConfig advertiseConfig);

    void stopAdvertise(String serviceId);

    void ensureConnect(IDevice device);

    void rejectConnect(IDevice device);

    ErrorCode release();
}
