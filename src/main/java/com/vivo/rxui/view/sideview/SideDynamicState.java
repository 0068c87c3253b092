package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.responsivecore.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;

import sizebased.DeviceKeys;
import sizebased.PriorityManager;

/**
 * The side widths the user dragged, one per device key (type, orientation, responsive state); kept
 * in the view's preferences when recording is on, so they come back on the next start.
 */
public class SideDynamicState {

    private final boolean record;
    private final Map<String, Integer> widths = new HashMap<>();
    private final SharedPreferences preferences;
    private PriorityManager priorityManager;

    public SideDynamicState(Context context, String name, boolean record) {
        this.record = record;
        this.preferences = context.getSharedPreferences("rxui_side_" + name, Context.MODE_PRIVATE);
    }

    public void bindStrategy(PriorityManager strategy) {
        this.priorityManager = strategy;
    }

    public void setPriorityManager(PriorityManager priorityManager) {
        this.priorityManager = priorityManager;
    }

    /** The dragged width for the device, or 0 when the user never dragged it there. */
    public int getSideWidth(DeviceInfo2 deviceInfo) {
        String key = DeviceKeys.getDeviceKey(deviceInfo);
        Integer width = widths.get(key);
        if (width == null && record) {
            width = preferences.getInt(key, 0);
        }
        return width == null ? 0 : width;
    }

    public void setSideWidth(DeviceInfo2 deviceInfo, int width) {
        widths.put(DeviceKeys.getDeviceKey(deviceInfo), width);
    }

    /** Keeps the device's dragged width when recording is on. */
    public void save(Context context, DeviceInfo2 deviceInfo) {
        if (!record) {
            return;
        }
        String key = DeviceKeys.getDeviceKey(deviceInfo);
        Integer width = widths.get(key);
        if (width != null) {
            preferences.edit().putInt(key, width).apply();
        }
    }
}
