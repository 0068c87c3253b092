/*
 * Turns the hand-off service's device and setting callbacks into calls on the app's listeners.
 * Device events arrive as JSON, are parsed into a HandoffDevice and go first to the device-status
 * listener, then to the app-online listener with just the device id. The hand-off listener is
 * fixed at construction. The two online listeners can be set or replaced later.
 */
package com.vivo.handoff.appsdk.callback;

import android.content.Context;

import com.vivo.handoff.IOnlineCallback;
import com.vivo.handoff.appsdk.listener.AppOnlineListener;
import com.vivo.handoff.appsdk.listener.HandOffListener;
import com.vivo.handoff.appsdk.listener.RemoteDeviceOnlineStatusListener;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.util.GsonUtil;

import logging.LogHelper;

/**
 * Told by the hand-off service which devices come online or go offline and when the hand-off
 * setting changes; passes it on to the app's listeners.
 */
public class HandOffSettingCallback extends IOnlineCallback.Stub {
    private static final String TAG = "HandOffSettingCallback";

    private final Context mContext;
    private final HandOffListener mHandOffListener;
    /**
     * volatile, because the setters may run on an app thread while the AIDL stub methods run on
     * binder threads; each callback reads the latest value.
     */
    private volatile AppOnlineListener mAppOnlineListener;
    private volatile RemoteDeviceOnlineStatusListener mOnlineStatusListener;

    public HandOffSettingCallback(Context context, HandOffListener handOffListener) {
        mContext = context;
        mHandOffListener = handOffListener;
    }

    public void setAppOnlineListener(AppOnlineListener listener) {
        mAppOnlineListener = listener;
    }

    public void setRemoteDeviceOnlineStatusListener(RemoteDeviceOnlineStatusListener listener) {
        mOnlineStatusListener = listener;
    }

    @Override
    public void onDeviceOnline(String deviceJson) {
        // When parsing yields null, the event is dropped and neither listener is called.
        HandoffDevice device = GsonUtil.getHandoffDevice(deviceJson);
        LogHelper.debug(TAG, "onDeviceOnline %s", device);
        if (device == null) {
            return;
        }
        // Order matters to listeners that share state: the device-status listener always hears
        // first. A null listener is skipped without stopping the other.
        if (mOnlineStatusListener != null) {
            mOnlineStatusListener.onRemoteDeviceOnline(device);
        }
        if (mAppOnlineListener != null) {
            mAppOnlineListener.onAppOnline(device.deviceId);
        }
    }

    @Override
    public void onDeviceOffline(String deviceJson) {
        HandoffDevice device = GsonUtil.getHandoffDevice(deviceJson);
        LogHelper.debug(TAG, "onDeviceOffline %s", device);
        if (device == null) {
            return;
        }
        if (mOnlineStatusListener != null) {
            mOnlineStatusListener.onRemoteDeviceOffline(device);
        }
        if (mAppOnlineListener != null) {
            mAppOnlineListener.onAppOffline(device.deviceId);
        }
    }

    @Override
    public void onHandOffSettingChanged(boolean enable) {
        // Only this callback uses the hand-off listener; a null listener makes the setting change
        // a no-op.
        if (mHandOffListener != null) {
            mHandOffListener.onHandOffSettingChanged(enable);
        }
    }
}
