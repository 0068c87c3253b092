package com.vivo.responsivecore;

import android.content.Context;

/**
 * A view that lays itself out by the window it stands in, and is told when that window changes.
 */
public interface ResponsiveListener {

    void onDisplayChanged(DeviceInfo2 deviceInfo);

    default DeviceInfo2 getDeviceInfo(Context context) {
        return b_2.l().f(context);
    }
}
