/*
 * Receives discovery events from FoundDeviceApi. BLE and Wi-Fi updates are only logged, while
 * connection-initiated and connection-result events are passed to ConnectBaseDeviceManager. For
 * each found service it first runs all registered launch hooks, then asks ScanFilter whether to
 * drop it. A service that is not dropped goes to BleManager and is then checked for a WLAN service
 * with a remote IP, which triggers WlanHelper. Every override calls the superclass first.
 */
package com.vivo.handoff.connectbase.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.filter.ScanFilter;
import com.vivo.handoff.connectbase.launch.ConnectBaseLaunchManager;
import com.vivo.handoff.connectbase.wlan.WlanHelper;
import com.vivo.handoff.util.ObjectUtils;

import logging.LogHelper;

public class DefaultScanResultListener extends FoundDeviceApi.ScanResultListener {
    private static final String TAG = "ScanResultListener";
    private final Context mContext;

    public DefaultScanResultListener(Context context) {
        // The application context is kept, and it is the context later handed to the launch hooks
        // and BleManager; BleManager is initialised here so it is ready before any event arrives.
        this.mContext = context.getApplicationContext();
        BleManager.init(this.mContext);
    }

    private void debug(String str, Object... objArr) {
        LogHelper.debug(TAG, str, objArr);
    }

    private void escapingDeviceName(ScanInfo scanInfo) {
        scanInfo.getDeviceName();
    }

    private void tryOnWlanFound(ScanInfo scanInfo) {
        if (scanInfo != null) {
            try {
                // Both parts must hold: TextUtils.equals accepts a null service id and isEmpty
                // treats a null IP as empty. For example, service "com.vivo.handoff.SERVICE_WLAN"
                // with a null IP takes the failure log below.
                if (TextUtils.equals(scanInfo.getServiceId(), "com.vivo.handoff.SERVICE_WLAN") && !TextUtils.isEmpty(scanInfo.getRemoteIp())) {
                    debug("tryOnWlanFound success; serviceId:%s remoteIp:%s", scanInfo.getServiceId(), ObjectUtils.judgeCurrentObject(scanInfo.getRemoteIp()));
                    WlanHelper.onWlanFound();
                    return;
                }
                debug("tryOnWlanFound failed; serviceId:%s remoteIp:%s", scanInfo.getServiceId(), ObjectUtils.judgeCurrentObject(scanInfo.getRemoteIp()));
            } catch (Exception e) {
                LogHelper.error(TAG, e, "tryOnWlanFound e:");
            }
        } else {
            debug("tryOnWlanFound failed; scanInfo is null");
        }
    }

    private void verbose(String str, Object... objArr) {
        LogHelper.verbose(TAG, str, objArr);
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onBleDeviceUpdate(BluetoothDevice bluetoothDevice, ScanResult scanResult, String str) {
        super.onBleDeviceUpdate(bluetoothDevice, scanResult, str);
        verbose("onBleDeviceUpdate scanResult:%s ", scanResult);
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onConnectionInitiated(String str, ConnectionInfo connectionInfo) {
        super.onConnectionInitiated(str, connectionInfo);
        debug("onConnectionInitiated dd:%s connectionInfo:%s", str, connectionInfo);
        ConnectBaseDeviceManager.getInstance().onObservedBleConnectionInitiated(str, connectionInfo);
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onConnectionResult(String str, ConnectionResult connectionResult) {
        super.onConnectionResult(str, connectionResult);
        debug("onConnectionResult dd:%s result:%s", str, connectionResult);
        ConnectBaseDeviceManager.getInstance().onObservedBleConnectionResult(str, connectionResult);
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onFoundBleDevice(BluetoothDevice bluetoothDevice, ScanResult scanResult, String str) {
        super.onFoundBleDevice(bluetoothDevice, scanResult, str);
        verbose("onFoundBleDevice scanResult:%s ", scanResult);
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onFoundService(ScanInfo scanInfo) {
        super.onFoundService(scanInfo);
        try {
            // Hooks run for every found service, before filtering, so they also run for services
            // that are then dropped.
            ConnectBaseLaunchManager.getInstance().onLaunch(this.mContext);
            boolean isFilterConnect = ScanFilter.getInstance().isFilterConnect(scanInfo);
            debug("onFoundService scanInfo:%s deviceName:%s isFilterConnect:%s", scanInfo.getDeviceId(), scanInfo.getDeviceName(), Boolean.valueOf(isFilterConnect));
            // A true filter result drops the service: no BleManager handling and no WLAN check.
            if (!isFilterConnect) {
                ((BleManager) BleManager.getInstance()).receiveFoundService(scanInfo, this.mContext);
                // The WLAN check comes after BleManager has received the same ScanInfo.
                tryOnWlanFound(scanInfo);
            }
        } catch (Exception e) {
            LogHelper.error(TAG, e, "onFoundService e:");
        }
    }

    @Override // com.vivo.aiengine.find.device.sdk.FoundDeviceApi.ScanResultListener
    public void onFoundWifiDevice(android.net.wifi.ScanResult scanResult, String str) {
        super.onFoundWifiDevice(scanResult, str);
        verbose("onFoundWifiDevice scanResult:%s configJson:%s", scanResult, str);
    }
}
