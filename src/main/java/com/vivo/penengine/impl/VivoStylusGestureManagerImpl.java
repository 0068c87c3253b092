/*
 * Wraps a stylus gesture manager that is obtained reflectively through its static getInstance, to
 * switch writing vibration on or off and to forward gesture events to one caller callback. A
 * single wrapper is created lazily under double-checked locking, and the first Context passed
 * decides which manager is fetched. Registering wraps the caller's callback in an adapter that
 * implements the engine's callback interface, after unregistering any earlier adapter.
 * Unregistering accepts only the callback that was last registered. Reflection failures are logged
 * rather than thrown.
 */
package com.vivo.penengine.impl;

import android.content.Context;

import com.vivo.penengine.manager.VivoStylusGestureManager;

import java.lang.reflect.Method;

import util.Logger;

public class VivoStylusGestureManagerImpl {

    private static final String TAG = "VivoStylusGestureManagerImpl";

    /**
     * volatile lets threads that read the field outside the synchronized block in getInstance see
     * a fully constructed instance.
     */
    private static volatile VivoStylusGestureManagerImpl instance = null;
    /**
     * Engine manager returned by its static getInstance, or null if the lookup or invocation
     * failed; every public method checks it before reflecting.
     */
    private Object mVivoStylusGestureManager;

    // 保存用户注册的手势回调
    private com.vivo.penengine.impl.VivoStylusGestureManagerImpl.OnGestureCallback mGestureCallback;
    /**
     * Adapter handed to the engine for the current callback, kept so the same object can later be
     * passed to unregisterGestureCallback.
     */
    private VivoStylusGestureManager.OnGestureCallback mGestureCallbackImpl;

    /**
     * The outer check skips locking once the instance exists; the inner check under the lock stops
     * two racing first calls from both constructing. Context arguments after the first creation
     * are ignored.
     */
    public static VivoStylusGestureManagerImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (VivoAlgorithmManagerImpl.class) {
                if (instance == null) {
                    instance = new VivoStylusGestureManagerImpl(context);
                }
            }
        }
        return instance;
    }

    private VivoStylusGestureManagerImpl(Context context) {
        try {
            Class<?> manager = Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager");
            Method method = manager.getMethod("getInstance", Context.class);
            // A null receiver is passed because getInstance is invoked as a static method.
            mVivoStylusGestureManager = method.invoke(null, context);
            Logger.d(TAG, "invoke construction");
        } catch (Exception e) {
            Logger.e(TAG, "invoke construction error", e);
        }
    }

    /**
     * 是否使能手写震动的接口，使能后书写时会有震感
     *
     * @param enable 是否使能震动
     */
    public void enableWriteVibrate(boolean enable) {
        if (mVivoStylusGestureManager == null) {
            Logger.e(TAG, "failed to invoke enableWriteVibrate: manager is null");
            return;
        }
        Logger.d(TAG, "invoke getContentRange: enable=" + enable);
        try {
            // The engine method takes a boolean and an int; this wrapper always passes the same
            // fixed int, so callers control only the enable flag.
            Method method = mVivoStylusGestureManager.getClass().getMethod("writingVibrate", boolean.class, int.class);
            method.invoke(mVivoStylusGestureManager, enable, 2);
            Logger.d(TAG, "invoke enableWriteVibrate success");
        } catch (Exception e) {
            Logger.e(TAG, "enableWriteVibrate error", e);
        }
    }

    public void registerGestureCallback(com.vivo.penengine.impl.VivoStylusGestureManagerImpl.OnGestureCallback callback) {
        if (callback == null) {
            return;
        }
        if (mVivoStylusGestureManager == null) {
            Logger.e(TAG, "failed to invoke registerGestureCallback: manager is null");
            return;
        }
        boolean canLoadClass = true;
        try {
            // Probes the engine's nested callback interface (binary name with $) before the
            // anonymous adapter below, which implements it, is created; if it cannot load,
            // registration is skipped.
            Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager$OnGestureCallback");
        } catch (Exception e) {
            Logger.e(TAG, "registerGestureCallback error", e);
            canLoadClass = false;
        }
        if (!canLoadClass) {
            return;
        }
        try {
            // Removes the previous adapter first, so successive registrations replace the
            // engine-side adapter instead of adding another one.
            if (mGestureCallbackImpl != null) {
                Method method = mVivoStylusGestureManager.getClass().getMethod("unregisterGestureCallback",
                        VivoStylusGestureManager.OnGestureCallback.class);
                method.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
                Logger.d(TAG, "invoke unregisterGestureCallback");
            }
            // The adapter forwards each gesture code to the caller's callback and returns the
            // caller's boolean to the engine as the consumed flag.
            mGestureCallbackImpl = new VivoStylusGestureManager.OnGestureCallback() {
                @Override
                public boolean onGesture(int gesture) {
                    return callback.onGesture(gesture);
                }
            };
            Method method = mVivoStylusGestureManager.getClass().getMethod("registerGestureCallback",
                    VivoStylusGestureManager.OnGestureCallback.class);
            method.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
            // Recorded only after the engine registration call returns, so
            // unregisterGestureCallback compares against a callback whose adapter was accepted.
            mGestureCallback = callback;
            Logger.d(TAG, "invoke registerGestureCallback");
        } catch (Exception e) {
            Logger.e(TAG, "registerGestureCallback error", e);
        }
    }

    public void unregisterGestureCallback(final com.vivo.penengine.impl.VivoStylusGestureManagerImpl.OnGestureCallback callback) {
        if (callback == null) {
            return;
        }
        // Reference comparison: only the callback from the latest registration can unregister. For
        // example, registering A and then B makes unregister(A) a logged no-op.
        if (callback != mGestureCallback) {
            Logger.e(TAG, "unregisterGestureCallback: not a same listener");
            return;
        }
        if (mVivoStylusGestureManager == null) {
            Logger.e(TAG, "failed to invoke unregisterMultiClickListener: manager is null");
            return;
        }
        boolean canLoadClass = true;
        try {
            Class.forName("com.vivo.penengine.manager.VivoStylusGestureManager$OnGestureCallback");
        } catch (Exception e) {
            Logger.e(TAG, "unregisterGestureCallback error", e);
            canLoadClass = false;
        }
        if (!canLoadClass) {
            return;
        }
        try {
            Method method = mVivoStylusGestureManager.getClass().getMethod("unregisterGestureCallback",
                    VivoStylusGestureManager.OnGestureCallback.class);
            // Passes the stored adapter, not the caller's callback, because the engine only knows
            // the adapter; both fields are cleared only if this call succeeds.
            method.invoke(mVivoStylusGestureManager, mGestureCallbackImpl);
            mGestureCallback = null;
            mGestureCallbackImpl = null;
            Logger.d(TAG, "invoke unregisterGestureCallback");
        } catch (Exception e) {
            Logger.e(TAG, "unregisterGestureCallback error", e);
        }
    }


    /**
     * 触点手势反馈监听
     */
    public interface OnGestureCallback {
        /**
         * 当手写笔手势被触发时被调用
         *
         * @param gesture 手势类型
         * @return 是否消费该手势
         */
        boolean onGesture(int gesture);
    }
}
