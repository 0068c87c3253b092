/*
 * Eleven events: device presence, connection progress, disconnect with an error code, scan
 * results, plus dock, intercept, device-id and account events. Of these, the dock, device-id and
 * account events take no arguments.
 */
package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.ErrorCode;

/** Events a link proxy reports to LocalDeviceManager. */
public interface LinkCallback {
    void onDeviceOnline(IDevice device);

    void onDeviceOffline(IDevice device);

    void onDeviceDisConnected(IDevice device, ErrorCode code, ConnAction action);

    void onDeviceLost(IDevice device);

    void onDeviceConnected(IDevice device, ConnAction action);

    void onDeviceConnecting(IDevice device, ConnAction action);

    void onAppPullUpByDock();

    void onInterceptConnect(IDevice device);

    void onScanCallback(IDevice device, VScanInfo scanInfo);

    void onGetDeviceIdSuccess();

    void onAccountChange();
}
