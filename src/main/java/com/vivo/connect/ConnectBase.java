/*
 * Hands out process-wide single instances of the connect client, the BarAnchorHelper and the
 * ScenceSync, each created on first request and kept in a static field. All three getters are
 * static synchronized, so they share one lock on the class, and concurrent first calls create only
 * one instance. The static block sets up logging once, when the class is first loaded and before
 * any getter runs.
 */
package com.vivo.connect;

import android.content.Context;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.utils.Preconditions;

import om.BarAnchorHelper;
import om.BaseResponse;

/**
 * 基础类
 *
 */
public final class ConnectBase {

    /**
     * 20 * 1024 = 20480 bytes.
     */
    public static final int BUFFER_SIZE = 20 * 1024;
    private static final String TAG = "ConnectBase";
    private static ConnectClientImpl connectClient;
    private static BarAnchorHelper mPcShare;
    private static ScenceSync mScenceSync;

    static {
        EasyLog.setPrefix("ConnSDK_");
        EasyLog.setLevel(BuildConfig.DEBUG ? 0 : 4);
        EasyLog.i(TAG, "SDK BUILD_TIME: " + BuildConfig.BUILD_TIME + "\nversionCode:" + BuildConfig.VERSION_CODE + "\nversionName:" + BuildConfig.VERSION_NAME);
    }

    /**
     * Get ConnectionClient
     */
    public static synchronized ConnectClient getConnectionClient(Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        //noinspection ConstantConditions
        Context appContext = context.getApplicationContext();
        EasyLog.i(TAG, "getConnectionClient:" + context + ", appContext:" + appContext);
        if (connectClient == null) {
            connectClient = new ConnectClientImpl(appContext);
        }
        // Replaces the cached client when the caller's application context differs from the one it
        // was built with, and releases the old one first. On the first call the new client already
        // holds appContext, so this branch does not run. If getContext() returns null, the cached
        // client is kept.
        if (connectClient.getContext() != null
                && !connectClient.getContext().equals(appContext)) {
            EasyLog.i(TAG, "not the same ApplicationContext");
            connectClient.release();
            connectClient = new ConnectClientImpl(appContext);
        }
        return connectClient;
    }

    public static synchronized BarAnchorHelper getPcShare(Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Context appContext = context.getApplicationContext();
        EasyLog.i(TAG, "getPcShare:" + context + ", appContext:" + appContext);
        if (mPcShare == null) {
            mPcShare = new BaseResponse(appContext);
        }
        return mPcShare;
    }

    public static synchronized ScenceSync getScenceSync(Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        EasyLog.i(TAG, "getScenceSync:" + context);
        // Unlike the other two getters, this one stores the context as given instead of calling
        // getApplicationContext().
        if (mScenceSync == null) {
            mScenceSync = new ScenceSyncImpl(context);
        }
        return mScenceSync;
    }
}
