package com.vivo.vsync.sdk.device;

import com.vivo.vsync.sdk.DeviceLinkManager;

import java.util.concurrent.ConcurrentHashMap;

/** Every remote device the links have seen, by id, so each id maps to one device object. */
public final class DeviceCache {
    private static final DeviceCache INSTANCE = new DeviceCache();

    private final ConcurrentHashMap<String, IDevice> mDevices = new ConcurrentHashMap<>();

    private DeviceCache() {
    }

    public static DeviceCache getInstance() {
        return INSTANCE;
    }

    public IDevice getDeviceById(String deviceId) {
        return deviceId == null ? null : mDevices.get(deviceId);
    }

    /** The cached device of this id, or a new one reached through proxy. */
    public IDevice getOrCreateDevice(String deviceId, IClientProxy proxy, FrameType frameType) {
        return mDevices.computeIfAbsent(deviceId, id -> new WrapperDevice(id,
                DeviceLinkManager.getInstance().getBaseServiceId(), frameType, proxy));
    }
}
