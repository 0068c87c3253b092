/*
 * Wraps one scan result and its context as an incoming connection that can be accepted or refused,
 * handing either decision to the BleManager singleton together with this object. The matching
 * device control is resolved lazily and cached. The first call to getConnectBaseDevice reuses a
 * connected BLE device with the same id from ConnectBaseDeviceManager, or asks the manager to
 * build one from the scan info.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;

import com.vivo.connect.discovery.ScanInfo;
import com.vivo.handoff.connectbase.util.MessageBuilder;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.IConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;

public class ConnectBaseBroadcast implements IConnectBaseBroadcast {

    public ScanInfo mScanInfo;
    
    public Context mContext;
    
    public ConnectBaseDeviceControl mConnectBaseDevice;
    
    public ConnectBaseBroadcast(ScanInfo scanInfo, Context context) {
        mScanInfo = scanInfo;
        mContext = context;
    }
    
    @Override
    public void accept(IBleConnect.BleConnectCallBack callBack) {
        BleManager.getInstance().acceptBleConnect(this, callBack);
    }
    
    /**
     * Synchronized so concurrent first calls resolve the control only once. It returns null when
     * no control was set and mScanInfo is null. Once a value is cached, later calls return it
     * without asking the manager again.
     */
    public synchronized ConnectBaseDeviceControl getConnectBaseDevice() {
        if (mConnectBaseDevice == null && mScanInfo != null) {
            String deviceId = mScanInfo.getDeviceId();
            // Reuse an already connected device before creating one from the scan result
            ConnectBaseDeviceControl connectBaseDevice =
                ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
            if (connectBaseDevice == null) {
                connectBaseDevice = ConnectBaseDeviceManager.getInstance()
                    .providerScanDeviceControl(mContext, mScanInfo);
            }
            mConnectBaseDevice = connectBaseDevice;
        }
        return mConnectBaseDevice;
    }
    
    @Override
    public void refuse(int errorCode, String errorMsg) {
        BleManager.getInstance().refuseBleConnect(this, errorCode, errorMsg);
    }
    
    /**
     * Replaces the cached control; a non-null value makes getConnectBaseDevice skip its lookup
     * entirely.
     */
    public void setConnectBaseDevice(ConnectBaseDeviceControl connectBaseDevice) {
        mConnectBaseDevice = connectBaseDevice;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = MessageBuilder.create("ConnectBaseBroadcast{");
        sb.append("mConnectBaseDevice=").append(mConnectBaseDevice);
        sb.append(", mScanInfo=").append(mScanInfo);
        sb.append(", mContext=").append(mContext);
        sb.append('}');
        return sb.toString();
    }
}
