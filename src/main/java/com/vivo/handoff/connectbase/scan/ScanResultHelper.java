/*
 * Sets up the shared FoundDeviceApi once per process. registerListener creates the API from the
 * application context and copies the given launch hooks into ConnectBaseLaunchManager. It attaches
 * the scan result listener only when DeviceInfo.isPad is true. Because sFoundDeviceApi is static,
 * a later call on any instance does nothing. The shorter constructors default the listener to a
 * DefaultScanResultListener and the hook list to null.
 */
package com.vivo.handoff.connectbase.scan;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.handoff.connectbase.launch.ConnectBaseLaunchManager;
import com.vivo.handoff.connectbase.launch.IConnectBaseLaunch;

import logging.LogHelper;

import java.util.List;

import platform.DeviceInfo;

public final class ScanResultHelper {
    private static FoundDeviceApi sFoundDeviceApi;
    private final String TAG = "ScanResultHelper";
    private final Context mContext;
    private final List<IConnectBaseLaunch> mIConnectBaseLaunches;
    private final FoundDeviceApi.ScanResultListener mScanResultListener;

    public ScanResultHelper(Context context) {
        this(context, (List<IConnectBaseLaunch>) null);
    }

    public ScanResultHelper(Context context, FoundDeviceApi.ScanResultListener scanResultListener, List<IConnectBaseLaunch> list) {
        this.mContext = context.getApplicationContext();
        this.mScanResultListener = scanResultListener;
        this.mIConnectBaseLaunches = list;
    }

    public ScanResultHelper(Context context, List<IConnectBaseLaunch> list) {
        // The default listener is built at once, which initialises BleManager even on a phone,
        // where it is never attached.
        this(context, new DefaultScanResultListener(context), list);
    }

    private void debug(String str, Object... objArr) {
        LogHelper.debug(this.TAG, str, objArr);
    }

    private void initLaunch() {
        List<IConnectBaseLaunch> list = this.mIConnectBaseLaunches;
        // A null list adds no hooks; addLaunch itself skips null entries and duplicates.
        if (list != null) {
            for (IConnectBaseLaunch iConnectBaseLaunch : list) {
                ConnectBaseLaunchManager.getInstance().addLaunch(iConnectBaseLaunch);
            }
        }
    }

    public void registerListener() {
        // The static check makes registration a one-time step: API creation, hook setup and
        // listener attachment all happen only on the first call.
        if (sFoundDeviceApi == null) {
            debug("ScanResultHelper registerListener--->", new Object[0]);
            sFoundDeviceApi = FoundDeviceApi.create(this.mContext);
            initLaunch();
            // On a phone the API is created and the hooks are added, but no listener is set, so no
            // scan events reach this code.
            if (DeviceInfo.isPad) {
                debug("ScanResultHelper mScanResultListener Pad is invoking --->", new Object[0]);
                sFoundDeviceApi.setResultListener(this.mScanResultListener);
                return;
            }
            debug("ScanResultHelper mScanResultListener Phone not is invoking --->", new Object[0]);
        }
    }
}
