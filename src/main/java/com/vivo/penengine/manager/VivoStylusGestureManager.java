package com.vivo.penengine.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the device's stylus service: connection state of a Bluetooth pen, its gestures (double
 * tap, squeeze) and the writing vibration. This host has no stylus service, so the service never
 * reports a connection, the pen state stays UNKNOWN and no gesture arrives; the registrations are
 * kept so that callers can pair register and unregister.
 */
public class VivoStylusGestureManager {

    private static volatile VivoStylusGestureManager sInstance;

    private final List<OnGestureCallback> mGestureCallbacks = new ArrayList<>();
    private final List<PenConnectionCallback> mPenConnectionCallbacks = new ArrayList<>();
    private final List<ServiceConnectionCallback> mServiceConnectionCallbacks = new ArrayList<>();
    private PenConnectionStatus mPenConnectionStatus = PenConnectionStatus.UNKNOWN;
    private String mConnectedPenName = "";

    public enum PenConnectionStatus {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }

    public interface OnGestureCallback {
        /**
         * @param gesture 手势类型
         * @return 是否消费该手势
         */
        boolean onGesture(int gesture);
    }

    public interface PenConnectionCallback {
        void onConnected();

        void onDisconnected();
    }

    public interface ServiceConnectionCallback {
        void onConnected();
    }

    private VivoStylusGestureManager(Context context) {
    }

    public static VivoStylusGestureManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VivoStylusGestureManager.class) {
                if (sInstance == null) {
                    sInstance = new VivoStylusGestureManager(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void registerGestureCallback(OnGestureCallback callback) {
        if (callback != null && !mGestureCallbacks.contains(callback)) {
            mGestureCallbacks.add(callback);
        }
    }

    public synchronized void unregisterGestureCallback(OnGestureCallback callback) {
        mGestureCallbacks.remove(callback);
    }

    public synchronized void registerPenConnectionCallback(PenConnectionCallback callback) {
        if (callback != null && !mPenConnectionCallbacks.contains(callback)) {
            mPenConnectionCallbacks.add(callback);
        }
    }

    public synchronized void unregisterPenConnectionCallback(PenConnectionCallback callback) {
        mPenConnectionCallbacks.remove(callback);
    }

    public synchronized void registerServiceConnectionCallback(ServiceConnectionCallback callback) {
        if (callback != null && !mServiceConnectionCallbacks.contains(callback)) {
            mServiceConnectionCallbacks.add(callback);
        }
    }

    public synchronized void unregisterServiceConnectionCallback(ServiceConnectionCallback callback) {
        mServiceConnectionCallbacks.remove(callback);
    }

    public PenConnectionStatus getPenConnectionStatus() {
        return mPenConnectionStatus;
    }

    public String getConnectedPenName() {
        return mConnectedPenName;
    }

    /**
     * 书写震动; without a stylus service there is no pen motor to drive.
     *
     * @param enable 是否使能震动
     * @param type   震动波形
     */
    public void writingVibrate(boolean enable, int type) {
    }

    /**
     * One short vibration of the pen, e.g. when the pressure eraser turns on; without a stylus
     * service there is no pen motor to drive.
     */
    public void vibrate() {
    }
}
