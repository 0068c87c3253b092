/*
 * Receives device, service-discovery, connection, NFC and generic events over a binder interface
 * and fans them out to app-registered ScanResultListener instances. Bundles arriving through
 * onDevice are posted to a handler on the main looper, which reads the integer "type" key, unpacks
 * the matching fields and calls one notify method. Each notify method copies the static listener
 * list and calls the matching ListenerWrapper method on every entry. The listener list, the
 * client-request proxy and the binder-alive flag are static, so every stub instance and the static
 * register and unregister calls share them.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IClientRequest;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.connbase.nfc.NfcTouchedInfo;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FoundDeviceStub extends IFoundDevice.Stub {

    private static final String TAG = "ScanResultStub";

    /**
     * Synchronized list: a single add, remove or copy is atomic, but walking its iterator needs an
     * explicit synchronized (sListeners) block, as removeListener does. The same object also
     * guards sClientRequest.
     */
    private static final List<ListenerWrapper> sListeners = Collections.synchronizedList(new ArrayList<ListenerWrapper>());
    /**
     * The only message code the handler acts on; onDevice posts every bundle with it.
     */
    private static final int MSG_DEVICE = 1;
    /**
     * Proxy to the remote side, set only by request() for the "server_request_stub" origin; read
     * and written under the sListeners lock.
     */
    private static IClientRequest sClientRequest;
    /**
     * volatile so a value set from the service lifecycle callbacks is visible to any thread
     * calling isFoundDeviceBinderAlive without a lock.
     */
    private static volatile boolean sIsBinderAlive;

    /**
     * Each stub instance has its own handler, but all of them post to the main looper, so device
     * events reach listeners on the main thread in posting order.
     */
    private Handler mMainHandler = new MainHandler();

    /**
     * Returns the listener list itself, not a copy, so it is the same object the static methods
     * synchronize on.
     */
    public static Object getObjectReference() {
        return sListeners;
    }

    public static boolean isFoundDeviceBinderAlive() {
        return sIsBinderAlive;
    }

    /**
     * Matches by reference, not equals, and removes every wrapper whose base is this listener; a
     * null listener is ignored. The lock is required because the loop uses the synchronized list's
     * own iterator.
     */
    public static void removeListener(FoundDeviceApi.ScanResultListener listener) {
        LogUtil.d(TAG, "remove listener : " + listener);
        if (listener != null) {
            synchronized (sListeners) {
                for (Iterator<ListenerWrapper> iterator = sListeners.iterator(); iterator.hasNext();) {
                    ListenerWrapper wrapper = iterator.next();
                    if (wrapper.getBase() == listener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Handles register, unregister and swap in one call. Example: (A, null) removes A; (A, A) and
     * (null, null) change nothing; (null, B) removes nothing and adds a wrapper for B; (A, B)
     * removes A and adds B. Holding the lock across both steps means no snapshot taken by a notify
     * method sees A removed but B not yet added.
     */
    public static void replaceListener(FoundDeviceApi.ScanResultListener oldListener, FoundDeviceApi.ScanResultListener newListener) {
        if (oldListener != null && newListener == null) {
            LogUtil.d(TAG, "unregister listener");
            synchronized (sListeners) {
                removeListener(oldListener);
            }
        } else if (oldListener == newListener || newListener == null) {
            LogUtil.d(TAG, "replaceListener return, new one is " + newListener);
        } else {
            synchronized (sListeners) {
                removeListener(oldListener);
                sListeners.add(new ListenerWrapper(newListener));
                LogUtil.d(TAG, "add listener : " + newListener);
            }
        }
    }

    /**
     * Called from FoundDeviceService on bind, unbind and destroy. The flag is set before
     * notifying, so a listener that reads isFoundDeviceBinderAlive inside its callback sees the
     * new value; the notification runs on the caller's thread, not through the main handler.
     */
    public static void setIsBinderAlive(boolean isAlive) {
        sIsBinderAlive = isAlive;
        notifyBinderStateChange(isAlive);
    }

    /**
     * Reads under the list lock to pair with the write in request(); returns null until the remote
     * side has sent a client-request binder.
     */
    public IClientRequest getClientRequest() {
        synchronized (sListeners) {
            return sClientRequest;
        }
    }

    @Override
    public int getSdkApiVersionCode() {
        return 16;
    }

    @Override
    public void onDevice(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Message.obtain(mMainHandler, MSG_DEVICE, bundle).sendToTarget();
    }

    @Override
    public void onEvent(String originPkg, Bundle bundle) {
        // Treated as a request with no callback, so only the client-request handshake in request()
        // has any effect.
        request(originPkg, bundle, null);
    }

    @Override
    public Bundle query(String originPkg, Bundle bundle) {
        // No queries are answered; every caller gets null.
        return null;
    }

    @Override
    public void request(String originPkg, Bundle bundle, MessageCallback callback) {
        if (originPkg == null) {
            return;
        }
        if ("server_request_stub".equals(originPkg)) {
            if (bundle == null) {
                return;
            }
            synchronized (sListeners) {
                IBinder binder = bundle.getBinder("k_client_request");
                if (binder != null) {
                    sClientRequest = IClientRequest.Stub.asInterface(binder);
                }
            }
        }
    }

    /**
     * Wraps one app listener together with the per-scan state that tells a first sighting from a
     * repeat; its MAC and SSID lists are touched only by onBleDevice and onWifiDevice, which are
     * reached through the main-looper handler.
     */
    private static class ListenerWrapper {
        private FoundDeviceApi.ScanResultListener mBase;
        /**
         * MAC addresses already reported in the scan round identified by mBleTimeStamp; cleared
         * when a different timestamp arrives.
         */
        private List<String> mMacs = new ArrayList<String>();
        /**
         * SSIDs seen in the Wi-Fi scan round identified by mWifiTimeStamp.
         */
        private List<String> mSSIDs = new ArrayList<String>();
        private long mBleTimeStamp;
        private long mWifiTimeStamp;

        private ListenerWrapper(FoundDeviceApi.ScanResultListener listener) {
            mBase = listener;
        }

        private FoundDeviceApi.ScanResultListener getBase() {
            return mBase;
        }

        /**
         * The timestamp identifies a scan round, and a new value clears the seen-MAC list.
         * Example: (MAC X, t=100) is new, so X is stored and both found callbacks fire; (X, 100)
         * again fires both update callbacks; (X, 200) clears the list and X counts as found again.
         * The key is bluetoothDevice.getAddress(); the macAddress argument is only passed through
         * to the ForS callbacks.
         */
        private void onBleDevice(BluetoothDevice bluetoothDevice, ScanResult scanResult, String config, long timestamp, String scanInfo, String macAddress) {
            if (mBleTimeStamp != timestamp) {
                mBleTimeStamp = timestamp;
                mMacs.clear();
            }
            String mac = bluetoothDevice.getAddress();
            boolean first = !mMacs.contains(mac);
            LogUtil.d(TAG, "invoke function: " + bluetoothDevice + ", config = " + config);
            if (first) {
                mMacs.add(mac);
                mBase.onFoundBleDevice(bluetoothDevice, scanResult, config);
                mBase.onFoundBleDeviceForS(scanInfo, macAddress, scanResult, config);
            } else {
                mBase.onBleDeviceUpdate(bluetoothDevice, scanResult, config);
                mBase.onBleDeviceUpdateForS(scanInfo, macAddress, scanResult, config);
            }
        }

        /**
         * Resets the SSID list on a new timestamp like the BLE path, but calls onFoundWifiDevice
         * for every result; the first-sighting flag only appears in the log.
         */
        private void onWifiDevice(android.net.wifi.ScanResult scanResult, String config, long timestamp) {
            if (mWifiTimeStamp != timestamp) {
                mWifiTimeStamp = timestamp;
                mSSIDs.clear();
            }
            // The SSID is the key here; notifyWifi has already dropped results with an empty one.
            String ssid = scanResult.SSID;
            boolean first = !mSSIDs.contains(ssid);
            LogUtil.d(TAG, "invoke function start");
            mSSIDs.add(ssid);
            mBase.onFoundWifiDevice(scanResult, config);
            LogUtil.d(TAG, "invoke function end :  first = " + first + ", mWifiTimeStamp = " + mWifiTimeStamp + ", timestamp = " + timestamp + ", configJson = " + config);
        }

        /**
         * From here on each wrapper method puts its single listener call in a try/catch, so an
         * exception from one app listener is logged and the notify loop goes on to the next
         * wrapper.
         */
        private void onService(com.vivo.connect.discovery.ScanInfo serviceScanInfo, long timestamp) {
            try {
                mBase.onFoundService(serviceScanInfo);
                LogUtil.i(TAG, "invoke function onService end " + serviceScanInfo.toString() + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onService error: " + e.toString() + ", " + serviceScanInfo.toString() + ", timeStamp = " + timestamp);
            }
        }

        /**
         * connectState is passed through unchanged; the timestamp is only logged.
         */
        public void onNfcTouched(List<NfcTouchedInfo> scanInfo, long timestamp, int connectState) {
            try {
                mBase.onNfcTouched(scanInfo, connectState);
                LogUtil.i(TAG, "invoke onNfcTouched function end " + scanInfo + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onNfcTouched error:" + e.toString());
            }
        }

        /**
         * Same as onNfcTouched but routed to the listener's second-callback method; the handler
         * picks between the two from a bundle flag.
         */
        public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> scanInfo, long timestamp, int connectState) {
            try {
                mBase.onNfcTouchedSecondCallback(scanInfo, connectState);
                LogUtil.i(TAG, "invoke onNfcTouched SecondCallback function end " + scanInfo + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onNfcTouchedSecondCallback error:" + e.toString());
            }
        }

        /**
         * Reached from setIsBinderAlive, so unlike the other wrapper methods it can run outside
         * the main handler.
         */
        private void onBinderStateChange(boolean isBinderAlive) {
            try {
                LogUtil.i(TAG, "onBinderStateChange:" + isBinderAlive);
                mBase.onBinderStateChanged(isBinderAlive);
                LogUtil.i(TAG, "invoke function onBinderStateChange end");
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onBinderStateChange error:" + e.toString());
            }
        }

        /**
         * Receives the whole bundle from the handler, its "type" key included, because type 10
         * forwards it without unpacking.
         */
        private void onConnectCenterEvent(Bundle bundle) {
            try {
                mBase.onConnectCenterEvent(bundle);
                LogUtil.i(TAG, "invoke function onConnectCenterEvent end");
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onConnectCenterEvent error:" + e.toString());
            }
        }

        /**
         * The endpoint id passed in is the device id read from the same ConnectionInfo.
         */
        private void onServiceConnectionInitiated(String endpointId, ConnectionInfo connectionInfo, long timestamp) {
            try {
                mBase.onConnectionInitiated(endpointId, connectionInfo);
                LogUtil.i(TAG, "invoke function onServiceConnectionInitiated end, d=" + endpointId + ", connectionInfo=" + connectionInfo + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onServiceConnectionInitiated error:" + e.toString());
            }
        }

        private void onServiceConnectionResult(String endpointId, ConnectionResult connectionResult, long timestamp) {
            try {
                mBase.onConnectionResult(endpointId, connectionResult);
                LogUtil.i(TAG, "invoke function onServiceConnectionResult end, d=" + endpointId + ", connectionResult=" + connectionResult + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.i(TAG, "invoke function onServiceConnectionResult error:" + e.toString());
            }
        }

        /**
         * disConnectDataAmount is -1 when the bundle had no "data_amount" entry.
         */
        private void onServiceDisconnected(String endpointId, int disConnectDataAmount, long timestamp) {
            try {
                mBase.onDisconnected(endpointId, disConnectDataAmount);
                LogUtil.i(TAG, "invoke function onServiceDisconnected end, d=" + endpointId + ", dataAmount=" + disConnectDataAmount + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onServiceDisconnected error:" + e.toString());
            }
        }

        private void onServiceTransferLayerSwitched(String endpointId, SwitchLayerResult switchResult, long timestamp) {
            try {
                mBase.onTransferLayerSwitched(endpointId, switchResult);
                LogUtil.i(TAG, "invoke function onServiceTransferLayerSwitched end, d=" + endpointId + ", switchResult=" + JsonUtils.getJsonStrint(switchResult) + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onServiceTransferLayerSwitched end, error:" + e.toString());
            }
        }

        /**
         * genericEvent is the full JSON text for actions 1 and 3, not just its extra part.
         */
        private void onReceive(String genericEvent) {
            try {
                LogUtil.i(TAG, "notifyGenericEvent:" + genericEvent);
                mBase.onReceive(genericEvent);
                LogUtil.i(TAG, "invoke function notifyGenericEvent end");
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function notifyGenericEvent error:" + e.toString());
            }
        }

        /**
         * Reached for generic-event action 2, with the id and payload taken from the nested extra
         * JSON.
         */
        private void onReceivePayload(String endpointId, Payload payload) {
            try {
                LogUtil.i(TAG, "onReceivePayload:" + endpointId);
                mBase.onReceivePayload(endpointId, payload);
                LogUtil.i(TAG, "invoke function onReceivePayload end");
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onReceivePayload error:" + e.toString());
            }
        }

        /**
         * extra is the "conn_state_change_info" string and is null when that key is absent.
         */
        public void onConnectionStateChange(String extra) {
            try {
                mBase.onConnectionStateChange(extra);
                LogUtil.i(TAG, "ionConnectionStateChange ");
            } catch (Exception e) {
                LogUtil.e(TAG, "invoke function onNfcTouched error:" + e.toString());
            }
        }
    }

    /**
     * Converts the JSON config to a ScanInfo with JsonUtils; an empty config returns early and a
     * null result skips dispatch. The try covers both the conversion and the dispatch loop, so a
     * malformed config is logged instead of being thrown onto the main thread.
     */
    private void notifyService(String config, long timestamp) {
        if (TextUtils.isEmpty(config)) {
            LogUtil.d(TAG, "result is null");
            return;
        }
        try {
            com.vivo.connect.discovery.ScanInfo scanInfo = JsonUtils.toScanInfo(config);
            LogUtil.d(TAG, "scanInfo  is null :" + (scanInfo == null));

            // The copy is taken under the list's own lock and the loop walks it without one, so a
            // callback that registers or removes a listener affects only later events; every
            // notify method below uses the same pattern.
            List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
            LogUtil.d(TAG, "listener size = " + listeners.size());
            if (scanInfo != null) {
                Iterator<ListenerWrapper> i = listeners.iterator();
                while (i.hasNext()) {
                    ListenerWrapper listener = i.next();
                    listener.onService(scanInfo, timestamp);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "notifyService: e:" + e.getMessage());
        }
    }

    /**
     * Decodes config as a JSON array of NfcTouchedInfo with Gson; the anonymous TypeToken subclass
     * keeps the generic element type, so elements become NfcTouchedInfo objects rather than maps.
     * isSecondCallback selects which listener method each wrapper calls.
     */
    private void notifyNfcTouched(String config, long timestamp, int connectState, boolean isSecondCallback) {
        if (TextUtils.isEmpty(config)) {
            LogUtil.i(TAG, "result is null");
            return;
        }

        final Gson gson = new Gson();

        List<NfcTouchedInfo> scanInfo = gson.fromJson(config,
                new TypeToken<List<NfcTouchedInfo>>() {
                }.getType());

        LogUtil.d(TAG, "scanInfo  is null :" + (scanInfo == null));

        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "listener size = " + listeners.size());
        if (scanInfo != null) {
            Iterator<ListenerWrapper> i = listeners.iterator();
            while (i.hasNext()) {
                ListenerWrapper listener = i.next();
                if (isSecondCallback)
                    listener.onNfcTouchedSecondCallback(scanInfo, timestamp, connectState);
                else
                    listener.onNfcTouched(scanInfo, timestamp, connectState);
            }
        }
    }

    /**
     * The SSID is the key onWifiDevice uses, so results without one are dropped before any
     * listener sees them.
     */
    private void notifyWifi(android.net.wifi.ScanResult scanResult, String config, long timestamp) {
        if (scanResult == null) {
            LogUtil.d(TAG, "result is null");
            return;
        }

        if (TextUtils.isEmpty(scanResult.SSID)) {
            LogUtil.e(TAG, "notifyWifi: mac is empty");
            return;
        }

        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "listener size = " + listeners.size());

        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onWifiDevice(scanResult, config, timestamp);
        }
    }

    /**
     * The address is the key onBleDevice uses, so a null device or empty address stops dispatch.
     */
    private void notifyBle(BluetoothDevice bluetoothDevice, ScanResult scanResult, String config, long timestamp, String scanInfo, String macAddress) {
        if (bluetoothDevice == null) {
            LogUtil.e(TAG, "notifyBle: device is null");
            return;
        }

        if (TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            LogUtil.e(TAG, "notifyBle: mac is empty");
            return;
        }

        Iterator iterator = (new ArrayList(sListeners)).iterator();

        while (iterator.hasNext()) {
            ListenerWrapper l = (ListenerWrapper) iterator.next();
            l.onBleDevice(bluetoothDevice, scanResult, config, timestamp, scanInfo, macAddress);
        }
    }

    /**
     * Gson maps config onto ConnectionInfo, and its device id becomes the endpoint id for every
     * listener; a null result notifies nobody.
     */
    private void notifyServiceConnectionInitiated(String config, long timestamp) {
        if (TextUtils.isEmpty(config)) {
            LogUtil.d(TAG, "result is null");
            return;
        }
        final Gson gson = new Gson();
        com.vivo.connect.ConnectionInfo connectionInfo = gson.fromJson(config, ConnectionInfo.class);

        LogUtil.d(TAG, "connectionInfo  is null :" + (connectionInfo == null));

        if (connectionInfo != null) {
            List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
            LogUtil.d(TAG, "listener size = " + listeners.size());

            Iterator<ListenerWrapper> i = listeners.iterator();
            while (i.hasNext()) {
                ListenerWrapper listener = i.next();
                listener.onServiceConnectionInitiated(connectionInfo.getDeviceId(), connectionInfo, timestamp);
            }
        }
    }

    /**
     * Same flow as the connection-initiated path, with ConnectionResult and its device id as the
     * endpoint id.
     */
    private void notifyServiceConnectionResult(String config, long timestamp) {
        if (TextUtils.isEmpty(config)) {
            LogUtil.d(TAG, "result is null");
            return;
        }

        final Gson gson = new Gson();
        ConnectionResult connectionResult = gson.fromJson(config, ConnectionResult.class);

        LogUtil.d(TAG, "connectionResult  is null :" + (connectionResult == null));

        if (connectionResult != null) {
            List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
            LogUtil.d(TAG, "listener size = " + listeners.size());

            Iterator<ListenerWrapper> i = listeners.iterator();
            while (i.hasNext()) {
                ListenerWrapper listener = i.next();
                listener.onServiceConnectionResult(connectionResult.getDeviceId(), connectionResult, timestamp);
            }
        }
    }

    /**
     * No checks: a null endpoint id or a -1 amount coming from missing bundle keys is forwarded as
     * it is.
     */
    private void notifyServiceDisconnected(String endPoinId, int disConnectDataAmount, long timestamp) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "listener size = " + listeners.size());

        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onServiceDisconnected(endPoinId, disConnectDataAmount, timestamp);
        }
    }

    /**
     * The switch-result string is converted once, and the same object goes to every listener.
     */
    private void notifyServiceTransferLayerSwitched(String endpointId, String switchResultStr, long timestamp) {
        SwitchLayerResult switchLayerResult = JsonUtils.toSwitchLayerResult(switchResultStr);
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "listener size = " + listeners.size());

        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onServiceTransferLayerSwitched(endpointId, switchLayerResult, timestamp);
        }
    }

    private void  notifyConnectCenterEvent(Bundle bundle) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "notifyConnectCenterEvent listener size = " + listeners.size());

        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onConnectCenterEvent(bundle);
        }
    }

    private void notifyGenericEvent(String genericEvent) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "notifyGenericEvent listener size = " + listeners.size());
        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onReceive(genericEvent);
        }
    }

    private void notifyReceivePayload(String endpointId, Payload payload) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "notifyReceivePayload listener size = " + listeners.size());
        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onReceivePayload(endpointId, payload);
        }
    }

    /**
     * Static because setIsBinderAlive calls it without a stub instance.
     */
    private static void notifyBinderStateChange(boolean isBinderAlive) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "notifyBinderStateChange listener size = " + listeners.size());
        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onBinderStateChange(isBinderAlive);
        }
    }

    private void notifyOnConnectionStateChange(String extra) {
        List<ListenerWrapper> listeners = new ArrayList<ListenerWrapper>(sListeners);
        LogUtil.d(TAG, "listener size = " + listeners.size());
        Iterator<ListenerWrapper> i = listeners.iterator();
        while (i.hasNext()) {
            ListenerWrapper listener = i.next();
            listener.onConnectionStateChange(extra);
        }
    }

    /**
     * Bound to the main looper, so every bundle from onDevice is handled on the main thread one at
     * a time.
     */
    private class MainHandler extends Handler {
        private MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
            case MSG_DEVICE:
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    // Bundle contents are unparcelled lazily on first access, so the class loader
                    // must be set before the first get for Parcelable values to resolve against
                    // this class's loader.
                    bundle.setClassLoader(getClass().getClassLoader());
                    // A missing "type" reads as 0, which matches no branch, so the bundle is
                    // ignored. Types 1 and 2 carry BLE and Wi-Fi results, 3 a discovered service,
                    // 4 to 7 connection events, 8 NFC touches, and 9 to 11 connection-state,
                    // connect-center and generic events.
                    int type = bundle.getInt("type");
                    LogUtil.d(TAG, "handle coming device info, type = " + type);
                    if (type == 1) {
                        BluetoothDevice bluetoothDevice = bundle.getParcelable("device");
                        ScanResult scanResult = (ScanResult) bundle.getParcelable("scan_result");
                        String config = bundle.getString("config_json", null);
                        // -1 is used when the bundle has no timestamp; onBleDevice then treats -1
                        // as a scan-round id like any other.
                        long mBleTimeStamp = bundle.getLong("timestamp", -1l);
                        String scanInfo = bundle.getString("ble_name", null);
                        // The "ble_name" string travels on as scanInfo and the "mac_address"
                        // string as macAddress into the ForS callbacks.
                        String foundAndroidScanInfo = bundle.getString("mac_address", null);
                        notifyBle(bluetoothDevice, scanResult, config, mBleTimeStamp, scanInfo, foundAndroidScanInfo);
                    } else if (type == 2) {
                        android.net.wifi.ScanResult scanResult = bundle.getParcelable("scan_result");
                        String config = bundle.getString("config_json", null);
                        long mWifiTimeStamp = bundle.getLong("timestamp", -1l);
                        notifyWifi(scanResult, config, mWifiTimeStamp);
                    } else if (type == 3) {
                        String config = bundle.getString("config_json", null);
                        long mServiceTimeStamp = bundle.getLong("timestamp", -1l);
                        notifyService(config, mServiceTimeStamp);
                    } else if (type == 4) {
                        String config = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1l);
                        notifyServiceConnectionInitiated(config, timeStamp);
                    } else if (type == 5) {
                        String config = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1l);
                        notifyServiceConnectionResult(config, timeStamp);
                    } else if (type == 6) {
                        String endpointId = bundle.getString("device_id", null);
                        String switchResultStr = bundle.getString("switch_result");
                        long timeStamp = bundle.getLong("timestamp", -1l);
                        notifyServiceTransferLayerSwitched(endpointId, switchResultStr, timeStamp);
                    } else if (type == 7) {
                        String endpointId = bundle.getString("device_id", null);
                        int dataAmount = bundle.getInt("data_amount", -1);
                        long timeStamp = bundle.getLong("timestamp", -1l);
                        notifyServiceDisconnected(endpointId, dataAmount, timeStamp);
                    } else if (type == 8) {
                        String config = bundle.getString("config_json", null);
                        long timestamp = bundle.getLong("timestamp", -1l);
                        // A missing state reads as 0 and a missing flag as false, which routes to
                        // the first NFC callback.
                        int connect_state = bundle.getInt("bluetooth_connect_state", 0);
                        boolean is_second_callback = bundle.getBoolean("bluetooth_connect_state_second_callback", false);
                        notifyNfcTouched(config, timestamp, connect_state, is_second_callback);
                    } else if (type == 9) {
                        String extra = bundle.getString("conn_state_change_info", null);
                        notifyOnConnectionStateChange(extra);
                    } else if (type == 10) {
                        // The whole bundle is forwarded unparsed.
                        notifyConnectCenterEvent(bundle);
                    } else if (type == 11) {
                        // The event is JSON with an integer "action": 1 and 3 forward the full
                        // text, 2 unpacks a nested JSON string under "extra" holding "targetId"
                        // and "payload", and any other action is ignored. Example:
                        // {"action":2,"extra":"{\"targetId\":\"d1\",\"payload\":...}"} calls
                        // notifyReceivePayload with "d1". Parse failures end in the catch and are
                        // only logged.
                        String extra = bundle.getString("k_generic_event");
                        try {
                            JSONObject jsonObject = new JSONObject(extra);
                            int action = jsonObject.optInt("action");
                            if (1 == action || 3 == action) {
                                notifyGenericEvent(extra);
                            } else if (2 == action) {
                                String strExtra = jsonObject.optString("extra");
                                // extra is itself a JSON string, so it is parsed a second time.
                                JSONObject extJSONObject = new JSONObject(strExtra);
                                notifyReceivePayload(extJSONObject.optString("targetId"),
                                        JsonUtils.toPayload(extJSONObject.optString("payload")));
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "handleMessage:" + e);
                        }
                    }
                }
                break;

            default:
                break;
            }
        }
    }
}
