/*
 * Maps the connection service's scan results, connection info and integer status codes to the
 * SDK's VScanInfo, VConnectionInfo and ErrorCode values.
 */
package com.vivo.vsync.sdk.device.connbase;

import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.device.VConnectionInfo;
import com.vivo.vsync.sdk.device.VScanInfo;

/** Converts what the connection service reports into the link SDK's own types. */
public final class ConnBaseUtil {
    private ConnBaseUtil() {
    }

    public static VScanInfo transfer(ScanInfo scanInfo) {
        VScanInfo info = new VScanInfo();
        // A null input yields an empty object, never null, with its fields left at their defaults;
        // the same holds for the ConnectionInfo overload.
        if (scanInfo != null) {
            info.deviceId = scanInfo.getDeviceId();
            info.deviceName = scanInfo.getDeviceName();
            info.deviceType = scanInfo.getDeviceType();
            info.rssi = scanInfo.getRssi();
        }
        return info;
    }

    public static VConnectionInfo transfer(ConnectionInfo connectionInfo) {
        VConnectionInfo info = new VConnectionInfo();
        if (connectionInfo != null) {
            info.deviceId = connectionInfo.getDeviceId();
            // The connection's endpoint name becomes deviceName.
            info.deviceName = connectionInfo.getEndPointName();
            info.extraInfo = connectionInfo.getExtraInfo();
        }
        return info;
    }

    /** A connection status as an error code: 0 SUCCESS, 103 BLUETOOTH_DISABLE, else CONNECT_FAIL. */
    public static ErrorCode transfer(int status) {
        if (status == 0) {
            return ErrorCode.SUCCESS;
        } else if (status == 103) {
            return ErrorCode.BLUETOOTH_DISABLE;
        }
        return ErrorCode.CONNECT_FAIL;
    }

    /**
     * Only status 0 counts as connected, the same value that transfer(int) maps to SUCCESS.
     */
    public static boolean isConnect(int status) {
        return status == 0;
    }
}
