/*
 * Keeps a process-wide registry of device control objects keyed by peer device id and split by
 * transport: connected BLE, connected Wi-Fi P2P and connected WLAN, plus a cache of controls that
 * are not yet connected and a set of WLAN devices seen by scanning. Callers get a control through
 * the provider methods. These reuse any connected or cached control for the id and otherwise
 * create and cache a new one. The controls then report back through the on... methods, which move
 * the id between the cache and the connected maps and pass each event to the registered listeners
 * and callbacks. After initAutoDisconnectWlan, the manager listens to the shared WLAN state
 * manager, so losing the network or WLAN status 1 tears down every WLAN connection. release()
 * disconnects and releases the controls, empties every collection and clears the singleton.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.connect.ConnectionCallback;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect.ConnectWiFip2pCallBack;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect.WlanConnectCallBack;
import com.vivo.handoff.connectbase.discovery.WlanFoundDevice;
import com.vivo.handoff.connectbase.state.WlanStateManager;
import logging.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the WLAN state listener so that initAutoDisconnectWlan can register this instance;
 * status changes then arrive through onWlanNetWorkStatusChanged and onWlanStatusChanged.
 */
public final class ConnectBaseDeviceManager implements
        WlanStateManager.WlanStateListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads; release() resets it to null so the next getInstance() builds a new one.
     */
    public static volatile ConnectBaseDeviceManager instance;
    /**
     * 保存所有扫描到的WLAN设备；
     */
    public final ConcurrentHashMap<String, WlanFoundDevice> foundWlanDevices;
    /**
     * 保存所有连接上的BLE设备信息；
     */
    public final ConcurrentHashMap<String, ConnectBaseDeviceControl> connectedBleDevices;
    /**
     * 保存所有已连接WIFI P2P设备；
     */
    public final ConcurrentHashMap<String, ConnectBaseDeviceControl> connectedWiFiP2PDevices;
    /**
     * 保存各设备的BLE连接回调
     */
    public final ConcurrentHashMap<String, ConnectionCallback> bleConnectionCallbacks;
    /**
     * 缓存尚未连接的设备控制对象
     */
    public final ConcurrentHashMap<String, ConnectBaseDeviceControl> cachedDeviceControls;
    /**
     * wifiP2pCallbacks is copy-on-write, so its dispatch loops iterate a snapshot. wlanCallbacks is
     * a plain ArrayList: adding or removing a callback while a dispatch loop iterates over it can
     * throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<ConnectWiFip2pCallBack> wifiP2pCallbacks;
    public final ArrayList<WlanConnectCallBack> wlanCallbacks;
    /**
     * 保存所有已连接WLAN设备；
     */
    public final ConcurrentHashMap<String, ConnectBaseDeviceControl> connectedWlanDevices;
    /**
     * 保存所有设备连接监听
     */
    public final Vector<DeviceConnectListener> deviceConnectListeners;
    /**
     * Created empty in the constructor and returned as the same instance by every
     * getCacheSelfDevicesAccount call.
     */
    public final ConnectBaseDevice selfDevice;
    /**
     * Null until initAutoDisconnectWlan runs and reset to null by release(); when set it holds the
     * shared WlanStateManager.instance.
     */
    public WlanStateManager wlanStateManager;

    /**
     * Returns null for a null or empty id instead of querying the map, because
     * ConcurrentHashMap.get throws on a null key.
     */
    public synchronized ConnectBaseDeviceControl getConnectedBleDevice(String deviceId) {
        if(!TextUtils.isEmpty(deviceId)) {
            return connectedBleDevices.get(deviceId);
        }
        return null;
    }

    /**
     * Wraps the connection info in a new ConnectBaseDevice and delegates to the synchronized
     * overload; the wrapper is only kept if no control exists yet for its id.
     */
    public ConnectBaseDeviceControl providerWlanDeviceControl(Context context, ConnectionInfo connectionInfo, String serviceId, String wlanServiceId) {
        return  providerWlanDeviceControl(context, new ConnectBaseDevice(connectionInfo), serviceId, wlanServiceId);
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while connections are being added or
     * removed.
     */
    public List<ConnectBaseDeviceControl> getConnectedBleDevice() {
        return new ArrayList<>(connectedBleDevices.values());
    }

    /**
     * Same delegation as the ConnectionInfo overload, building the device from scan results
     * instead.
     */
    public ConnectBaseDeviceControl providerWlanDeviceControl(Context context, ScanInfo info, String serviceId, String wlanServiceId) {
        return  providerWlanDeviceControl(context, new ConnectBaseDevice(info), serviceId, wlanServiceId);
    }

    /**
     * Lookup order is connected WLAN, connected BLE, connected Wi-Fi P2P, then the
     * not-yet-connected cache. Only when all of these miss is a new control built and cached. For
     * example, a device already connected over BLE gets its BLE control back, and the passed
     * connectedDevice, serviceId and wlanServiceId are ignored. Synchronized, like
     * providerScanDeviceControl, so two concurrent calls for one id cannot each create and cache a
     * separate control.
     */
    public synchronized ConnectBaseDeviceControl providerWlanDeviceControl(Context context, ConnectBaseDevice connectedDevice, String serviceId, String wlanServiceId) {
        String addressDeviceId = connectedDevice.getDeviceId();
        ConnectBaseDeviceControl deviceControl = getConnectedWlanDevice(addressDeviceId);
        if (deviceControl == null) {
            deviceControl = getConnectedBleDevice(addressDeviceId);
        }
        if (deviceControl == null) {
            deviceControl = getConnectedWiFip2pDevice(addressDeviceId);
        }
        if (deviceControl == null) {
            deviceControl = getConnectedWlanDevice(addressDeviceId);
        }
        if (deviceControl == null) {
            deviceControl = cachedDeviceControls.get(addressDeviceId);
        }
        // The new control stays in cachedDeviceControls until a BLE or WLAN connect, failure or
        // disconnect callback drops it through removeScanCacheDevice.
        if (deviceControl == null) {
            deviceControl = new ConnectBaseDeviceControl(context, connectedDevice, serviceId, wlanServiceId);
            cachedDeviceControls.put(addressDeviceId, deviceControl);
        }
        return deviceControl;
    }

    /**
     * Allocates every collection up front, so the final fields are never null for the whole life
     * of the manager.
     */
    public ConnectBaseDeviceManager() {
        foundWlanDevices = new ConcurrentHashMap<>();
        connectedBleDevices = new ConcurrentHashMap<>();
        connectedWiFiP2PDevices = new ConcurrentHashMap<>();
        connectedWlanDevices = new ConcurrentHashMap<>();
        bleConnectionCallbacks = new ConcurrentHashMap<>();
        cachedDeviceControls = new ConcurrentHashMap<>();
        wifiP2pCallbacks = new CopyOnWriteArrayList<>();
        wlanCallbacks = new ArrayList<>();
        deviceConnectListeners = new Vector<>();
        selfDevice = new ConnectBaseDevice();
    }

    /**
     * The unsynchronized first null check keeps the common path lock-free. The second check, made
     * under the class lock, stops two first callers from each creating a manager.
     */
    public static ConnectBaseDeviceManager getInstance() {
        if (instance == null) {
            synchronized (ConnectBaseDeviceManager.class) {
                if (instance == null) {
                    instance = new ConnectBaseDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ignores null or empty ids. Otherwise it drops the not-yet-connected control for the id, so
     * the next provider call finds a connected control or builds a fresh one.
     */
    public final void removeScanCacheDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            LogHelper.log("Wlan_DeviceManager", "providerScanDeviceControl doRemoveScanCacheDevice dd:%s", deviceId);
            cachedDeviceControls.remove(deviceId);
        }
    }

    /**
     * Null and already-registered listeners are skipped, so each listener is notified once per
     * event.
     */
    public void addDeviceConnectListener(DeviceConnectListener deviceConnectListener) {
        if (deviceConnectListener != null && !deviceConnectListeners.contains(deviceConnectListener)) {
            deviceConnectListeners.add(deviceConnectListener);
        }
    }

    /**
     * addIfAbsent keeps each callback in the list at most once without a separate contains check.
     */
    public void addWiFip2pConnectCallBack(ConnectWiFip2pCallBack callBack) {
        if (callBack != null) {
            wifiP2pCallbacks.addIfAbsent(callBack);
        }
    }

    /**
     * Each BLE-connected control closes both its BLE link and its Wi-Fi P2P link, and a second
     * pass closes the WLAN links; connectedWiFiP2PDevices itself is not iterated. No map entries
     * are removed here. An exception from any control ends the method, which is why release()
     * calls it inside a try block.
     */
    public void disconnectAll() {
        LogHelper.log("Wlan_DeviceManager", "disconnectAll----->");
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedBleDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                control.disconnectBle();
                control.disconnectWiFiP2P();
            }
        }
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedWlanDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                control.disConnectWlan();
            }
        }
    }

    /**
     * Each control goes through two separate try blocks, so a failing disconnect still gets its
     * onDisconnected call and one failing control does not stop the rest. onDisconnected, with
     * reason -1, is only sent to controls that also implement ConnectionCallback. Iteration over
     * the ConcurrentHashMap is weakly consistent, so entries removed while the loop runs do not
     * make it throw.
     */
    public void disconnectAllWlan() {
        LogHelper.log("Wlan_DeviceManager", "disconnectAllWlan----->");
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedWlanDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                try {
                    control.disConnectWlan();
                    LogHelper.log("Wlan_DeviceManager", "disconnectAllWlan disConnectWlan dd:%s", control.getConnectedDeviceId());
                } catch (Exception e) {
                    LogHelper.log("Wlan_DeviceManager", "disconnectAllWlan disConnectWlan dd:%s e:%s",control.getConnectedDeviceId(), e.getMessage());
                }
                try {
                    if (control instanceof ConnectionCallback) {
                        ((ConnectionCallback) control).onDisconnected(control.getConnectedDeviceId(), -1);
                        LogHelper.log("Wlan_DeviceManager", "disconnectAllWlan onDisconnected dd:%s ", control.getConnectedDeviceId());
                    }
                } catch (Exception e) {
                    LogHelper.log("Wlan_DeviceManager", "disconnectAllWlan onDisconnected dd:%s e:%s",control.getConnectedDeviceId(), e.getMessage());
                }
            }
        }
    }

    public ConnectBaseDevice getCacheSelfDevicesAccount() {
        return selfDevice;
    }

    /**
     * Same null and empty guard as the BLE lookup.
     */
    public synchronized ConnectBaseDeviceControl getConnectedWiFip2pDevice(String deviceId) {
        if(!TextUtils.isEmpty(deviceId)) {
            return connectedWiFiP2PDevices.get(deviceId);
        }
        return null;
    }

    /**
     * Not synchronized, unlike the BLE and Wi-Fi P2P lookups; it relies on the map's own thread
     * safety.
     */
    public ConnectBaseDeviceControl getConnectedWlanDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return connectedWlanDevices.get(deviceId);
        }
        return null;
    }

    /**
     * Snapshot copy of the connected WLAN controls.
     */
    public List<ConnectBaseDeviceControl> getConnectedWlanDevices() {
        return new ArrayList<>(connectedWlanDevices.values());
    }

    /**
     * Snapshot copy of the scanned WLAN devices.
     */
    public List<WlanFoundDevice> getFoundWlanDevices() {
        return new ArrayList<>(foundWlanDevices.values());
    }

    /**
     * Uses the same lookup order as providerWlanDeviceControl but only reads. When nothing matches
     * it returns null instead of creating a control.
     */
    public ConnectBaseDeviceControl getWlanDeviceControlFromCache(String deviceId) {
        ConnectBaseDeviceControl deviceControl = getConnectedWlanDevice(deviceId);
        if (deviceControl == null) {
            deviceControl = getConnectedBleDevice(deviceId);
        }
        if (deviceControl == null) {
            deviceControl = getConnectedWiFip2pDevice(deviceId);
        }
        if (deviceControl != null) {
            return deviceControl;
        }
        return cachedDeviceControls.get(deviceId);
    }

    /**
     * Does nothing once wlanStateManager is set. Otherwise it lazily creates the shared
     * WlanStateManager with the application context, so no shorter-lived context is held, and
     * registers this manager as a listener only once. The WLAN status callbacks can reach
     * disconnectAllWlan only after this has run.
     */
    public void initAutoDisconnectWlan(Context context) {
        if (wlanStateManager == null) {
            if (WlanStateManager.instance == null) {
                synchronized (WlanStateManager.class) {
                    if (WlanStateManager.instance == null) {
                        WlanStateManager.instance = new WlanStateManager(context.getApplicationContext());
                    }
                }
            }
            WlanStateManager stateManager = WlanStateManager.instance;
            wlanStateManager = stateManager;
            if (!stateManager.listeners.contains(this)) {
                stateManager.listeners.add(this);
            }
        }
    }

    /**
     * Always returns false after logging it.
     */
    public boolean isConnectBleFull() {
        boolean connectFull = false;
        LogHelper.log("Wlan_DeviceManager", "isConnectBleFull connectFull:%s", connectFull);
        return connectFull;
    }

    /**
     * Stores one BLE callback per id; a later call for the same id replaces the earlier callback.
     * A null callback throws, because ConcurrentHashMap rejects null values.
     */
    public void observerBleDeviceConnect(String deviceId, ConnectionCallback callback) {
        if (!TextUtils.isEmpty(deviceId)) {
            bleConnectionCallbacks.put(deviceId, callback);
        }
    }

    /**
     * ConnectBaseDeviceControl  notify connect failed
     */
    public void onDeviceBleConnectFailed(ConnectBaseDeviceControl deviceControl) {
        // Only the cache entry is dropped; connectedBleDevices is left as it is.
        removeScanCacheDevice(deviceControl.getConnectedDeviceId());
    }

    /**
     * ConnectBaseDeviceControl  notify connected
     */
    public void onDeviceBleConnected(ConnectBaseDeviceControl deviceControl) {
        // Moves the control from the not-yet-connected cache into connectedBleDevices. An entry
        // already present for the id is kept rather than replaced.
        removeScanCacheDevice(deviceControl.getConnectedDeviceId());
        if (!connectedBleDevices.containsKey(deviceControl.getConnectedDeviceId())) {
            connectedBleDevices.put(deviceControl.getConnectedDeviceId(), deviceControl);
        }
        deviceControl.getConnectedDeviceId();
        deviceControl.getConnectedDevice().getDeviceName();
        deviceControl.getConnectedDevice().getDeviceType();
        // Each listener gets onDeviceConnected with no device details. An exception from one
        // listener is logged, and the remaining listeners are still notified.
        for (DeviceConnectListener deviceConnectListener : deviceConnectListeners) {
            try {
                deviceConnectListener.onDeviceConnected();
            } catch (Exception e) {
                LogHelper.log("Wlan_DeviceManager", "dispatchOnDeviceConnect filed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * ConnectBaseDeviceControl  notify disconnected
     */
    public void onDeviceBleDisConnected(String connectedDeviceId) {
        // The stored callback and the connected entry are both removed before the control is
        // released. Later observed BLE events for this id then find no callback and are dropped.
        if (!TextUtils.isEmpty(connectedDeviceId)) {
            ConnectBaseDeviceControl deviceControl = connectedBleDevices.get(connectedDeviceId);
            bleConnectionCallbacks.remove(connectedDeviceId);
            connectedBleDevices.remove(connectedDeviceId);
            if (deviceControl != null) {
                // releaseBleAndP2P runs only when a BLE control was registered, but listeners are
                // notified either way.
                deviceControl.releaseBleAndP2P();
                deviceControl.getConnectedDevice().getDeviceName();
                deviceControl.getConnectedDevice().getDeviceType();
            }
            for (DeviceConnectListener deviceConnectListener : deviceConnectListeners) {
                try {
                    deviceConnectListener.onDeviceDisconnected();
                } catch (Exception e) {
                    LogHelper.log("Wlan_DeviceManager", "dispatchOnDeviceDisconnected filed; e:%s", e.getMessage());
                }
            }
        }
        // Runs outside the guard as well, which is harmless because removeScanCacheDevice ignores
        // null or empty ids itself.
        removeScanCacheDevice(connectedDeviceId);
    }

    /**
     * ConnectBaseDeviceControl  notify wiFiP2P failed
     */
    public void onDeviceWiFip2pConnectFailed(ConnectBaseDeviceControl deviceControl, int reason) {
        // Removes any stored P2P entry before notifying, so callbacks see the device as not
        // connected; the reason code is passed through unchanged.
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            connectedWiFiP2PDevices.remove(deviceControl.getConnectedDeviceId());
            for (ConnectWiFip2pCallBack connectWiFip2pCallBack : wifiP2pCallbacks) {
                try {
                    connectWiFip2pCallBack.onConnectedFailed(deviceControl.getConnectedDeviceId(), reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ConnectBaseDeviceControl  notify wiFiP2P connected
     */
    public void onDeviceWiFip2pConnected(ConnectBaseDeviceControl deviceControl, String err) {
        // put replaces any earlier control for the id, and err is forwarded to each callback
        // exactly as given.
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            connectedWiFiP2PDevices.put(deviceControl.getConnectedDeviceId(), deviceControl);
            for (ConnectWiFip2pCallBack connectWiFip2pCallBack : wifiP2pCallbacks) {
                try {
                    connectWiFip2pCallBack.onConnected(deviceControl.getConnectedDeviceId(), err);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ConnectBaseDeviceControl  notify wiFiP2P disconnected
     */
    public void onDeviceWiFip2pDisconnected(String connectedDeviceId) {
        if (connectedDeviceId == null || TextUtils.isEmpty(connectedDeviceId)) {
            return;
        }
        // Unlike the BLE disconnect, the control is not released here; only the map entry is
        // dropped and the callbacks are told.
        connectedWiFiP2PDevices.remove(connectedDeviceId);
        for (ConnectWiFip2pCallBack connectWiFip2pCallBack : wifiP2pCallbacks) {
            try {
                connectWiFip2pCallBack.onDisconnected(connectedDeviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ConnectInitiated
     */
    public void onObservedBleConnectionInitiated(String deviceId, ConnectionInfo connectionInfo) {
        // Forwards the event to the callback stored by observerBleDeviceConnect for this id. Ids
        // with no stored callback are ignored, and a callback's exception is printed and
        // swallowed.
        if (!TextUtils.isEmpty(deviceId)) {
            ConnectionCallback callback = bleConnectionCallbacks.get(deviceId);
            if (callback != null) {
                try {
                    callback.onConnectionInitiated(deviceId, connectionInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ConnectionResult
     */
    public void onObservedBleConnectionResult(String deviceId, ConnectionResult connectionResult) {
        // Same routing as onObservedBleConnectionInitiated, for the connection result.
        if (!TextUtils.isEmpty(deviceId)) {
            ConnectionCallback callback = bleConnectionCallbacks.get(deviceId);
            if (callback != null) {
                try {
                    callback.onConnectionResult(deviceId, connectionResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the control as WLAN-connected, clears its cache entry and notifies the device
     * listeners. The WLAN callbacks run even when the control is null or has no id, and receive
     * connectInfo and isWIFIShare unchanged.
     */
    public void onWlanConnected(ConnectBaseDeviceControl deviceControl, HandOffConnectInfo connectInfo, boolean isWIFIShare) {
        LogHelper.log("Wlan_DeviceManager", "onWlanConnected control.getConnecteddd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            connectedWlanDevices.put(deviceControl.getConnectedDeviceId(), deviceControl);
            removeScanCacheDevice(deviceControl.getConnectedDeviceId());
            deviceControl.getConnectedDeviceId();
            deviceControl.getConnectedDevice().getDeviceName();
            deviceControl.getConnectedDevice().getDeviceType();
            for (DeviceConnectListener deviceConnectListener : deviceConnectListeners) {
                try {
                    deviceConnectListener.onDeviceConnected();
                } catch (Exception e) {
                    LogHelper.log("Wlan_DeviceManager", "dispatchOnDeviceConnect filed; e:%s", e.getMessage());
                }
            }
        }
        for (WlanConnectCallBack connectWiFip2pCallBack : wlanCallbacks) {
            try {
                connectWiFip2pCallBack.onConnected(connectInfo, isWIFIShare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ConnectBaseDeviceControl  notify wlan connect failed
     */
    public void onWlanConnectedFailed(ConnectBaseDeviceControl control, HandOffConnectInfo connectInfo) {
        LogHelper.log("Wlan_DeviceManager", "onWlanConnectedFailed control.getConnected dd:%s", control == null ? "null" : control.getConnectedDeviceId());
        // On failure the control leaves both the connected WLAN map and the cache, so the next
        // provider call builds a new one. Device listeners are not told; only the WLAN callbacks
        // are.
        if (control != null && !TextUtils.isEmpty(control.getConnectedDeviceId())) {
            connectedWlanDevices.remove(control.getConnectedDeviceId());
            removeScanCacheDevice(control.getConnectedDeviceId());
        }
        for (WlanConnectCallBack connectWiFip2pCallBack : wlanCallbacks) {
            try {
                connectWiFip2pCallBack.onConnectedFailed(connectInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ConnectBaseDeviceControl  notify disconnected
     */
    public void onWlanDisconnected(ConnectBaseDeviceControl deviceControl, HandOffConnectInfo connectInfo) {
        LogHelper.log("Wlan_DeviceManager", "onWlanDisconnected control.getConnecteddd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
        // Mirrors onWlanConnected: the id is removed instead of added, and listeners and callbacks
        // get their disconnect methods.
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            connectedWlanDevices.remove(deviceControl.getConnectedDeviceId());
            removeScanCacheDevice(deviceControl.getConnectedDeviceId());
            deviceControl.getConnectedDeviceId();
            deviceControl.getConnectedDevice().getDeviceName();
            deviceControl.getConnectedDevice().getDeviceType();
            for (DeviceConnectListener deviceConnectListener : deviceConnectListeners) {
                try {
                    deviceConnectListener.onDeviceDisconnected();
                } catch (Exception e) {
                    LogHelper.log("Wlan_DeviceManager", "dispatchOnDeviceDisconnected filed; e:%s", e.getMessage());
                }
            }
        }
        for (WlanConnectCallBack connectWiFip2pCallBack : wlanCallbacks) {
            try {
                connectWiFip2pCallBack.onDisconnected(connectInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the first record for an id, so repeated sightings do not replace it; only deviceId is
     * set on the record.
     */
    public void onWlanFound(String deviceId, ScanInfo scanInfo) {
        if (!foundWlanDevices.containsKey(deviceId)) {
            WlanFoundDevice foundWlanDevice = new WlanFoundDevice();
            foundWlanDevice.deviceId = deviceId;
            foundWlanDevices.put(deviceId, foundWlanDevice);
        }
    }

    public void onWlanLost(String deviceId) {
        foundWlanDevices.remove(deviceId);
    }

    @Override
    public void onWlanNetWorkStatusChanged(boolean isNetworkActive) {
        LogHelper.log("Wlan_DeviceManager", "onWlanNetWorkStatusChanged isNetworkActive:%s", isNetworkActive);
        // Only a drop to inactive acts; regaining the network reconnects nothing.
        if (!isNetworkActive) {
            disconnectAllWlan();
            LogHelper.log("Wlan_DeviceManager", "onWlanNetWorkStatusChanged isNetworkActive:%s disconnectAllWlan", isNetworkActive);
        }
    }

    @Override
    public void onWlanStatusChanged(int wlanStatus) {
        LogHelper.log("Wlan_DeviceManager", "onWlanStatusChanged wifiState:%s", wlanStatus);
        // Only status 1 triggers the teardown; every other value is only logged.
        if (wlanStatus == 1) {
            disconnectAllWlan();
            LogHelper.log("Wlan_DeviceManager", "onWlanStatusChanged wifiState:%s disconnectAllWlan", wlanStatus);
        }
    }


    /**
     * Unlike providerWlanDeviceControl, this checks only the cache and not the connected maps. A
     * cached control is reused only when getBleConnect() is non-null; otherwise it is discarded
     * and rebuilt with the application context and the fixed service ids.
     */
    synchronized public ConnectBaseDeviceControl providerScanDeviceControl(Context context, ScanInfo scanInfo) {
        String scanDeviceId = scanInfo.getDeviceId();
        ConnectBaseDeviceControl deviceControl = cachedDeviceControls.get(scanDeviceId);
        if (deviceControl != null && deviceControl.getBleConnect() == null) {
            cachedDeviceControls.remove(scanDeviceId);
            deviceControl = null;
        }
        if (deviceControl == null) {
            deviceControl = new ConnectBaseDeviceControl(context.getApplicationContext(), new ConnectBaseDevice(scanInfo), "com.vivo.handoff.SERVICE", "com.vivo.handoff.SERVICE_WLAN");
            cachedDeviceControls.put(scanDeviceId, deviceControl);
        }
        return deviceControl;
    }

    /**
     * Order matters. The state listener is detached first, so no status change can start
     * disconnectAllWlan during teardown. Then all links are disconnected, every control in the
     * three connected maps is released, and only then are the collections cleared. A control held
     * in several maps gets release() once for each map. Callers still holding this object keep an
     * emptied manager.
     */
    public void release() {
        LogHelper.log("Wlan_DeviceManager", "release----->");
        if (wlanStateManager != null) {
            wlanStateManager.removeWlanStateListener(this);
            wlanStateManager.release();
            wlanStateManager = null;
        }
        try {
            disconnectAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.log("Wlan_DeviceManager", "releaseAllDevice----->");
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedBleDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                try {
                    control.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedWiFiP2PDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                try {
                    control.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (Map.Entry<String, ConnectBaseDeviceControl> entry : connectedWlanDevices.entrySet()) {
            ConnectBaseDeviceControl control = entry.getValue();
            if (control != null) {
                try {
                    control.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        connectedBleDevices.clear();
        connectedWiFiP2PDevices.clear();
        wifiP2pCallbacks.clear();
        bleConnectionCallbacks.clear();
        cachedDeviceControls.clear();
        connectedWlanDevices.clear();
        wlanCallbacks.clear();
        foundWlanDevices.clear();
        deviceConnectListeners.clear();
        instance = null;
    }

    /**
     * Removes by equals; unknown or null listeners leave the list unchanged.
     */
    public void removeDeviceConnectListener(DeviceConnectListener deviceConnectListener) {
        deviceConnectListeners.remove(deviceConnectListener);
    }

    /**
     * Null is skipped; removing a callback that is not registered has no effect.
     */
    public void removeWiFip2pConnectCallBack(ConnectWiFip2pCallBack callBack) {
        if (callBack != null) {
            wifiP2pCallbacks.remove(callBack);
        }
    }

    /**
     * Carries no device id, so listeners learn only that some device connected or disconnected
     * over BLE or WLAN; Wi-Fi P2P events go to ConnectWiFip2pCallBack instead.
     */
    public interface DeviceConnectListener {
        void onDeviceConnected();

        void onDeviceDisconnected();
    }
}
