/*
 * Entry point for a device-discovery SDK: create wraps the given Context in a new FoundDeviceImpl,
 * and the static helpers report the stub's object reference and whether its binder is alive.
 * Callers pass a ScanResultListener subclass to setResultListener; the listener's callbacks cover
 * BLE and Wi-Fi scan results, service discovery, connections, payloads, binder state,
 * transfer-layer switches, NFC touches and connect-center events.
 */
package com.vivo.aiengine.find.device.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;

import com.vivo.aiengine.find.device.sdk.impl.FoundDeviceImpl;
import com.vivo.aiengine.find.device.sdk.impl.FoundDeviceStub;
import com.vivo.connbase.nfc.NfcTouchedInfo;
import com.vivo.connect.ConnectState;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.connect.transfer.Payload;

import java.util.List;

public abstract class FoundDeviceApi {
    public abstract void setResultListener(ScanResultListener scanResultListener);

    /**
     * Each call returns a fresh implementation; nothing is cached here.
     */
    public static FoundDeviceApi create(Context context) {
        return new FoundDeviceImpl(context);
    }

    public static Object getObjectReference() {
        return FoundDeviceStub.getObjectReference();
    }

    public static boolean isBinderAlive() {
        return FoundDeviceStub.isFoundDeviceBinderAlive();
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it cares about and
     * ignores the rest.
     */
    public static abstract class ScanResultListener {
        public void onFoundBleDevice(BluetoothDevice device, ScanResult scanResult, String macAddress) {
        }

        public void onBleDeviceUpdate(BluetoothDevice device, ScanResult scanResult, String macAddress) {
        }

        /**
         * The ForS variants carry the device as address and name strings instead of a
         * BluetoothDevice.
         */
        public void onFoundBleDeviceForS(String macAddress, String deviceName, ScanResult scanResult, String macAddressForS) {
        }

        public void onBleDeviceUpdateForS(String macAddress, String deviceName, ScanResult scanResult, String macAddressForS) {
        }

        /**
         * Fully qualified because the imported ScanResult is the Bluetooth LE one.
         */
        public void onFoundWifiDevice(android.net.wifi.ScanResult scanResult, String macAddress) {
        }

        public void onFoundService(ScanInfo scanInfo) {
        }

        public void onConnectionInitiated(String endpointId, ConnectionInfo connInfo) {
        }

        public void onConnectionResult(String endpointId, ConnectionResult result) {
        }

        public void onDisconnected(String endpointId, int reason) {
        }

        public void onReceive(String genericEvent) {
        }

        public void onReceivePayload(String endpointId, Payload payload) {
        }

        public void onBinderStateChanged(boolean bindState) {
        }

        public void onConnectionStateChange(String connectState) {
        }

        public void onTransferLayerSwitched(String endpointId, SwitchLayerResult result) {
        }

        public void onNfcTouched(List<NfcTouchedInfo> list, @ConnectState int appendVerifyResult) {
        }

        public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> list, @ConnectState int appendVerifyResult) {
        }

        public void onConnectCenterEvent(Bundle bundle) {
        }
    }
}
