/*
 * Process-wide, insertion-ordered map from string keys to lists of device data beans, created
 * lazily through a holder class the first time getInstance runs.
 */
package com.android.notes.clouddevice;

import com.android.notes.cloudsync.data.CloudDeviceInfoBean.DataBean;

import java.util.LinkedHashMap;
import java.util.List;

public final class CloudDeviceInfoCache extends LinkedHashMap<String, List<DataBean>> {
    private CloudDeviceInfoCache() {
    }

    public static CloudDeviceInfoCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static abstract class InstanceHolder {
        private static final CloudDeviceInfoCache INSTANCE = new CloudDeviceInfoCache();
    }
}
