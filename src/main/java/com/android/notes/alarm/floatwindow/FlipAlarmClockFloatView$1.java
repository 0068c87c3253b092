package com.android.notes.alarm.floatwindow;

import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;

import com.android.notes.utils.LogUtils2;

/**
 * Device-state callback for the floating view. When the state changes from 0 to 1, it removes the
 * current view without dismissing the alarms and shows them again for the new state.
 */
class FlipAlarmClockFloatView$1 implements DeviceStateManager.DeviceStateCallback {
    final  FlipAlarmClockFloatView floatView;

    FlipAlarmClockFloatView$1(FlipAlarmClockFloatView floatAlarmClockView) {
        super();
        this.floatView = floatAlarmClockView;
    }

    @Override
    public void onDeviceStateChanged(DeviceState state) {
        LogUtils2.debug("FlipAlarmClockFloatView", "DeviceStateManagerCallback  onDeviceStateChanged ");
        this.onStateChanged(state.getIdentifier());
    }

    /**
     * Acts only when deviceStateMethod is set. onStateChanged acts only when it is null, so for a
     * given view just one of the two handles changes.
     */
    public void onFoldStatusChanged(int mState) {
        if (this.floatView.deviceStateMethod != null) {
            if (this.floatView.lastState == 0 && mState == 1) {
                // Cleared so that dismissAll only removes this view and leaves the alarms and
                // klaxon running for the re-shown one.
                this.floatView.dismissOnStateChange = false;
                this.floatView.dismissAll();
                LogUtils2.debug("FlipAlarmClockFloatView", "mState:" + mState);
                this.floatView.floatWindowManager.showAlarms(this.floatView.events, mState);
            }
            this.floatView.lastState = mState;
        }
    }

    public void onStateChanged(int mState) {
        int i = 0;
        LogUtils2.debug("FlipAlarmClockFloatView", "DeviceStateManagerCallback  onStateChanged  = " + mState);
        LogUtils2.debug("FlipAlarmClockFloatView", "mLastState:" + this.floatView.lastState);
        if (this.floatView.deviceStateMethod == null) {
            // Raw identifiers 1 and 100 both map to 1 and everything else maps to 0. So 0 then 100
            // re-shows the alarms, while 1 then 100 does nothing.
            if (mState == 1) {
                i = 1;
            } else if (mState == 100) {
                i = 1;
            }

            if (this.floatView.lastState == 0 && i == 1) {
                this.floatView.dismissOnStateChange = false;
                this.floatView.dismissAll();

                LogUtils2.debug("FlipAlarmClockFloatView", "mState:" + i);
                this.floatView.floatWindowManager.showAlarms(this.floatView.events, i);
            }
            // The mapped value is stored, not the raw identifier.
            this.floatView.lastState = i;
        }
    }
}
