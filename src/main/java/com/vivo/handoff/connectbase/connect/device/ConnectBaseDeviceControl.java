/*
 * Holds the connection state for one remote device: a BLE link, a WiFi P2P link and a WLAN link,
 * plus a ConnectClient obtained from ConnectBase for the context. Each link is built with this
 * control and a service id. The constructors register the BLE link with ConnectBaseDeviceManager
 * and create observers keyed by the device id. Each connect method checks the target link's
 * connected and connecting state and, when it may proceed, delegates to that link. connectWiFip2p
 * also requires a connected BLE link; tryConnectWiFip2p does not. The release methods release the
 * links and null their fields, so the getters and state checks then yield null or false.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;

import com.vivo.connect.ConnectBase;
import com.vivo.connect.ConnectClient;
import com.vivo.handoff.connectbase.bleobserver.BleConnectionObserver;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.BleConnectImpl;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWiFip2pIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.connectbase.connect.device.wifip2p.WiFip2pConnectImpl;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanConnectImpl;
import com.vivo.handoff.connectbase.p2pobserver.WiFiP2pConnectionObserver;
import com.vivo.handoff.connectbase.util.MessageBuilder;
import com.vivo.handoff.connectbase.wlanobserver.DeviceEventObserver;

import logging.LogHelper;

public class ConnectBaseDeviceControl implements IDeviceControl {

    public ConnectClient connectClient;

    public ConnectBaseDevice connectedDevice;

    public Context context;

    public BleConnectImpl bleConnect;

    public WiFip2pConnectImpl wifiP2pConnect;

    public WlanConnectImpl wlanConnect;

    /**
     * Used by the BLE and P2P links in both constructors; in the four-argument constructor the
     * WLAN link gets a separate id.
     */
    public final String bleServiceId;

    /**
     * All three links share one service id here. connectDevice must be non-null because its device
     * id is read below.
     */
    public ConnectBaseDeviceControl(Context context, ConnectBaseDevice connectDevice, String bleServiceId) {
        this.context = context;
        this.bleServiceId = bleServiceId;
        this.connectedDevice = connectDevice;
        this.connectClient = ConnectBase.getConnectionClient(context);

        // Links are created before the registration and observers below because those receive
        // these exact instances.
        this.wifiP2pConnect = new WiFip2pConnectImpl(this, bleServiceId);
        this.bleConnect = new BleConnectImpl(this, bleServiceId);
        this.wlanConnect = new WlanConnectImpl(this, bleServiceId);

        // Registers this BLE link with the manager under the device id.
        ConnectBaseDeviceManager.getInstance()
                .observerBleDeviceConnect(this.connectedDevice.getDeviceId(), this.bleConnect);
        // Observers are created only for their side effects
        new DeviceEventObserver(this.connectedDevice.getDeviceId(), this.wlanConnect);

        new BleConnectionObserver(this.connectedDevice.getDeviceId(), this.bleConnect);
        new WiFiP2pConnectionObserver(this.connectedDevice.getDeviceId(), this.wifiP2pConnect);
    }

    /**
     * Same wiring as the three-argument constructor, except the WLAN link uses wlanService instead
     * of the BLE service id.
     */
    public ConnectBaseDeviceControl(Context context, ConnectBaseDevice connectDevice, String bleService, String wlanService) {
        this.context = context;
        this.bleServiceId = bleService;
        this.connectedDevice = connectDevice;
        this.connectClient = ConnectBase.getConnectionClient(context);

        this.wifiP2pConnect = new WiFip2pConnectImpl(this, bleService);
        this.bleConnect = new BleConnectImpl(this, bleService);
        this.wlanConnect = new WlanConnectImpl(this, wlanService);

        ConnectBaseDeviceManager.getInstance()
                .observerBleDeviceConnect(this.connectedDevice.getDeviceId(), this.bleConnect);
        // Observers are created only for their side effects
        new DeviceEventObserver(this.connectedDevice.getDeviceId(), this.wlanConnect);

        new BleConnectionObserver(this.connectedDevice.getDeviceId(), this.bleConnect);
        new WiFiP2pConnectionObserver(this.connectedDevice.getDeviceId(), this.wifiP2pConnect);
    }

    /**
     * Ignored, with only a log line, when the BLE link has been released or is already connected
     * or connecting. In that case callBack is not passed on.
     */
    @Override
    public void connectBle(IBleConnect.BleConnectCallBack callBack) {

        if (this.bleConnect == null || this.bleConnect.isConnected()
            || this.bleConnect.isConnecting()) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl",
                "ConnectBaseDevice.connectBle ignore; "
                    + "IBLEConnect.isConnected:%s IBLEConnect.isConnecting:%s",
                this.bleConnect == null ? "null" : this.bleConnect.isConnected(),
                this.bleConnect == null ? "null" : this.bleConnect.isConnecting());
            return;
        }
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.connectBle----->");

        this.bleConnect.connect(callBack);
    }

    /**
     * Reads the links' atomic flags directly. For example, with BLE connected and P2P idle the
     * connect goes ahead; with BLE not yet connected the call is dropped and only logged.
     */
    @Override
    public void connectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {

        // WiFi P2P is only started over an established BLE link
        if (this.bleConnect == null || !this.bleConnect.connected.get()
            || this.wifiP2pConnect == null
            || this.wifiP2pConnect.connected.get() || this.wifiP2pConnect.connecting.get()) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.connectWiFip2p ignore; "
                + "BLE.isConnected:%s WiFi.isConnected:%s",
                this.bleConnect == null ? "null" : this.bleConnect.connected.get(),
                this.wifiP2pConnect == null ? "null" : this.wifiP2pConnect.connected.get());
            return;
        }

        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.connectWiFip2p----->",
            this.bleConnect.isConnected(),
            this.wifiP2pConnect.isConnected());
        this.wifiP2pConnect.connect(callBack);
    }

    @Override
    public void connectWlan(IWlanConnect.WlanConnectCallBack callBack) {
        // Skipped when the WLAN link is released, connecting or connected. The log appends the
        // device description to the connected flag when the link exists.
        if (this.wlanConnect == null || this.wlanConnect.isConnecting()
            || this.wlanConnect.isConnected()) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl",
                "Wlan_ " + "ConnectBaseDevice.connectWlan ignore; "
                    + "mIWlanConnect.isConnected:%s mIWlanConnect.isConnecting:%s",
                this.wlanConnect == null ? "null" :
                    this.wlanConnect.isConnected() + " device:" + this.connectedDevice,
                this.wlanConnect == null ? "null" : this.wlanConnect.isConnecting());
            return;
        }
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "Wlan_ ConnectBaseDevice.connectWlan----->");
        wlanConnect.connect(callBack);
    }

    @Override
    public void disConnectWlan() {
        // After releaseWlan the field is null, so only the log branch runs.
        if (wlanConnect != null) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.disConnectWlan dd:%s",
                connectedDevice.getDeviceId());
            wlanConnect.disConnect();
        } else {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl",
                "ConnectBaseDevice.disConnectWlan ignore; mIWlanConnect = null");
        }
    }

    @Override
    public void disconnectBle() {
        // Delegates to the BLE link's own disconnect; the link object is kept, so connectBle can
        // be used again later.
        if (bleConnect != null) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.disconnectBle dd:%s ----->",
                connectedDevice.getDeviceId());
            bleConnect.disConnect();
        } else {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.disconnectBle ignore; dd:%s",
                connectedDevice.getDeviceId());
        }
    }

    @Override
    public void disconnectWiFiP2P() {
        // Disconnects the P2P link but keeps the object, unlike releaseBleAndP2P, which drops it.
        if (wifiP2pConnect != null) {
            LogHelper
                .log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.disconnectWiFiP2P dd:%s",
                    connectedDevice.getDeviceId());
            wifiP2pConnect.disConnect();
        } else {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl",
                "ConnectBaseDevice.disconnectWiFiP2P ignore; mIWiFiP2PConnect = null");
        }
    }

    @Override
    public IBleConnect getBleConnect() {
        return bleConnect;
    }

    @Override
    public IBleIoControl getBleIoControl() {
        // Each I/O control belongs to its link, so it becomes null once that link is released.
        return bleConnect != null ? bleConnect.ioControl : null;
    }

    public String getBleServiceId() {
        return bleServiceId;
    }

    public ConnectClient getConnectClient() {
        return connectClient;
    }

    @Override
    public ConnectBaseDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public String getConnectedDeviceId() {
        return connectedDevice.getDeviceId();
    }

    public Context getContext() {
        return context;
    }

    public IBleConnect getIBLEConnect() {
        return bleConnect;
    }

    public IWiFip2pConnect getIWiFiP2PConnect() {
        return wifiP2pConnect;
    }

    @Override
    public IWiFip2pIoControl getWiFiP2pIoControl() {
        return wifiP2pConnect != null ? wifiP2pConnect.ioControl : null;
    }

    @Override
    public IWiFip2pConnect getWiFip2pConnect() {
        return wifiP2pConnect;
    }

    @Override
    public IWlanConnect getWlanConnect() {
        return wlanConnect;
    }

    @Override
    public IWlanIoControl getWlanIoControl() {
        return wlanConnect != null ? wlanConnect.ioControl : null;
    }

    @Override
    public boolean isBleConnected() {
        return bleConnect != null && bleConnect.connected.get();
    }

    /**
     * Reports BLE state only, identical to isBleConnected; P2P and WLAN links do not affect it.
     */
    @Override
    public boolean isConnected() {
        return bleConnect != null && bleConnect.connected.get();
    }

    @Override
    public boolean isWiFip2pConnected() {
        return wifiP2pConnect != null && wifiP2pConnect.connected.get();
    }

    @Override
    public boolean isWlanConnected() {
        return wlanConnect != null && wlanConnect.connected.get();
    }

    /**
     * Releases the links first, while the shared client, device and context are still set, then
     * clears those references. After this, getConnectedDevice returns null.
     */
    @Override
    public void release() {
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDeviceControl release");
        releaseBleAndP2P();
        releaseWlan();
        connectClient = null;
        connectedDevice = null;
        context = null;

    }

    /**
     * Leaves the WLAN link untouched, so WLAN can keep running without BLE or P2P. Fields are
     * nulled after release, so a repeated call only logs.
     */
    @Override
    public void releaseBleAndP2P() {
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDeviceControl releaseBleAndP2P");

        if (bleConnect != null) {
            bleConnect.release();
            bleConnect = null;
        }
        if (wifiP2pConnect != null) {
            wifiP2pConnect.release();
            wifiP2pConnect = null;
        }
    }

    @Override
    public void releaseWlan() {
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDeviceControl releaseWlan");

        // Nulling the field makes later WLAN calls take their null branches instead of reaching a
        // released link.
        if (wlanConnect != null) {
            wlanConnect.release();
            wlanConnect = null;
        }
    }

    /**
     * Must be called while the P2P link exists, before releaseBleAndP2P, since the field is used
     * without a null check.
     */
    @Override
    public void setConnectCallback(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {
        wifiP2pConnect.setConnectCallback(callBack);
    }

    @Override
    public String toString() {
        final StringBuilder sb = MessageBuilder.create("ConnectBaseDeviceControl{");
        sb.append("mConnectDevice=").append(connectedDevice);
        sb.append(", mIBLEConnect=").append(bleConnect);
        sb.append(", mIWiFiP2PConnect=").append(wifiP2pConnect);
        sb.append(", mIWlanConnect=").append(wlanConnect);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Same duplicate guard as connectWiFip2p but without the BLE precondition, so P2P can start
     * even when BLE is not connected.
     */
    @Override
    public void tryConnectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {
        if (wifiP2pConnect == null || wifiP2pConnect.connecting.get()
            || wifiP2pConnect.connected.get()) {
            LogHelper.log("TestLaunch_ConnectBaseDeviceControl", "ConnectBaseDevice.tryConnectWiFip2p ignore;"
                    + " IWiFiP2PConnect.isConnected:%s IWiFiP2PConnect.isConnecting:%s",
                wifiP2pConnect == null ? "null" : wifiP2pConnect.connected.get(),
                wifiP2pConnect == null ? "null" : wifiP2pConnect.isConnecting());
            return;
        }
        LogHelper.log("TestLaunch_ConnectBaseDeviceControl",
            "ConnectBaseDevice.tryConnectWiFip2p----->");
        this.wifiP2pConnect.connect(callBack);
    }
}
