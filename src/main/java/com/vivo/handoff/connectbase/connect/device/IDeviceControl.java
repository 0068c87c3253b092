package com.vivo.handoff.connectbase.connect.device;

import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;

/** Control of the links to the device a hand-off is connected to. */
public interface IDeviceControl {
    String getConnectedDeviceId();

    void tryConnectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack callBack);

    void disconnectWiFiP2P();
}
