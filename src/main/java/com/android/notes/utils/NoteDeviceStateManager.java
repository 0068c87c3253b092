/*
 * Keeps one process-wide fold state, stored as 1 for unfolded and 0 otherwise, and copies every
 * change into StateStore. start() seeds the state from DeviceUtils3.isUnfolded. On API level P and
 * above it then hands the callback to DeviceUtils3.registerDeviceStateCallback. Whether that call
 * returns a Method decides which callback path may write the state. With a Method,
 * onFoldStatusChanged writes it; with null, onStateChanged writes it.
 */
package com.android.notes.utils;

import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Build;

import java.lang.reflect.Method;

public final class NoteDeviceStateManager {
    private static final String TAG = "NoteDeviceStateManager";

    // -1 until start() reads the current state; then 1 when unfolded, 0 otherwise
    private int lastState = -1;
    private Method registerMethod;

    private NoteDeviceStateManager() {

    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialization keeps that single and thread-safe without locking.
     */
    private abstract static class InstanceHolder {
        private static final NoteDeviceStateManager instance = new NoteDeviceStateManager();
    }

    public static NoteDeviceStateManager getInstance() {
        return InstanceHolder.instance;
    }

    public void start() {
        // Seeds state and StateStore before any callback is wired, so readers see a real 1 or 0
        // instead of -1.
        lastState = DeviceUtils3.isUnfolded(ApplicationUtils.getApplication()) ? 1 : 0;
        StateStore.getInstance().setFoldState(lastState);
        LogUtils2.debug(TAG,"mLastState:" + lastState);
        // Below P registerMethod stays null, so only onStateChanged would update the state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registerMethod = DeviceUtils3.registerDeviceStateCallback(ApplicationUtils.getApplication(), deviceStateCallback);
        }
    }

    /**
     * Built by the field initializer during construction, so it already exists when start() passes
     * it on.
     */
    private DeviceStateManager.DeviceStateCallback deviceStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onDeviceStateChanged(DeviceState deviceState) {
            LogUtils2.debug(TAG, "DeviceStateManagerCallback "
                    + " onDeviceStateChanged ");
            // Routes through onStateChanged, so when registerMethod is non-null these events are
            // logged but do not change the state.
            onStateChanged(deviceState.getIdentifier());
        }

        // Only taken into account when the callback was registered through the reflected method
        public void onFoldStatusChanged(int state) {
            if (registerMethod != null) {
                lastState = state;
                StateStore.getInstance().setFoldState(lastState);
            }
        }

        // Only taken into account when no reflected registration method is available
        public void onStateChanged(int state) {
            LogUtils2.debug(TAG, "onStateChanged:" + state);
            if (registerMethod == null) {
                lastState = state;
                StateStore.getInstance().setFoldState(lastState);
            }
        }
    };

}
