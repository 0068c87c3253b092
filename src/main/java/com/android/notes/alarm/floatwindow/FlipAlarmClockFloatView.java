/*
 * A float view for ringing alarms that shows their bodies as a title and their remarks as content,
 * with snooze and close buttons. While it is attached, it calls the status bar service's disable
 * method by reflection, listens for configuration, screen-off and klaxon time-out broadcasts, and,
 * on SDK 28 and up, registers a device-state callback; detaching undoes these once. Snooze always
 * snoozes, stops AlarmKlaxon and removes the view through FloatWindowManager. Close removes the
 * view, but dismisses the alarms and stops the klaxon only when dismissOnStateChange is set. A
 * state change from 0 to 1 removes the view without that notice and asks FloatWindowManager to
 * show the same events for the new state.
 */
package com.android.notes.alarm.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.DismissAlarmsService;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.alarm.AlarmKlaxon;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.DeviceUtils3;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FlipAlarmClockFloatView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * When false, dismissAll only removes the view; both state-change paths clear it before
     * calling dismissAll.
     */
    boolean dismissOnStateChange;
    ArrayList events;
    private boolean attached;
    private Button snoozeButton;
    private Button closeButton;
    private TextView titleView;
    private TextView contentView;
    /**
     * The last state value seen by the callbacks, starting at 0. Only a step from 0 to 1 triggers
     * the re-show.
     */
    int lastState;
    /**
     * The result of registering the device-state callback. When null, onStateChanged handles
     * changes; otherwise onFoldStatusChanged does.
     */
    Method deviceStateMethod;
    FloatWindowManager floatWindowManager;
    private BroadcastReceiver receiver;
    private DeviceStateManager.DeviceStateCallback deviceStateCallback = new DeviceStateListener(this);

    protected FlipAlarmClockFloatView() {
        super(null);
    }

    private String getEventContent() {
        if (events == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (AlarmInfo info : (ArrayList<AlarmInfo>) events) {
            if (info == null) {
                continue;
            }
            // Each remark is trimmed, followed by a newline, and the final newline is then
            // removed. For example, remarks " a " and "b" give "a\nb".
            builder.append(info.getRemark().trim());
            builder.append("\n");
        }
        builder.deleteCharAt(builder.lastIndexOf("\n"));
        return builder.toString();
    }

    private String getEventTitle() {
        if (events == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();

            for (AlarmInfo info : (ArrayList<AlarmInfo>) events) {
                if (info == null) {
                    continue;
                }
                // Each body is trimmed separately, then joined with newlines, and the last newline
                // is removed.
                builder.append(info.getBody().trim());
                builder.append("\n");
            }
            builder.deleteCharAt(builder.lastIndexOf("\n"));
            return builder.toString();
        }
    }

    final void dismissAll() {
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        LogUtils2.debug("FlipAlarmClockFloatView", "---dismissAll---");
        // Skipped on the state-change path, so the alarms stay active while the view is shown
        // again.
        if (dismissOnStateChange) {
            DismissAlarmsService.dismiss(context, events);
            AlarmKlaxon.stop(context);
        }
        floatWindowManager.removeFloatView(this, false);
    }

    public static void setStatusBarDisabled(Context context, int info) {
        // Any failure, such as a missing service method, is only logged. onAttachedToWindow passes
        // a flag value and onDetachedFromWindow passes 0.
        try {
            Object service = context.getSystemService("statusbar");
            if (service != null) {
                Method getDisableCode = service.getClass().getMethod("disable", int.class);
                getDisableCode.invoke(service, info);
            }
        } catch (Exception e) {
            LogUtils2.error("FlipAlarmClockFloatView", "setStatusBarDisable = e:" + e);
        }
    }

    private void dismissAndSnooze() {
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        // Unlike dismissAll, this always tells the service and stops the klaxon.
        DismissAlarmsService.snooze(context, events);
        AlarmKlaxon.stop(context);
        floatWindowManager.removeFloatView(this, false);
    }

    public void onSlideRemove(boolean remove) {
        if (remove) {
            LogUtils2.debug("FlipAlarmClockFloatView", "slide remove");
            this.dismissAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils2.debug("FlipAlarmClockFloatView", "---onAttachedToWindow---");
        // The attached flag keeps a repeated attach from registering the receiver and callback
        // twice.
        if (!this.attached) {
            this.attached = true;

            setStatusBarDisabled(this.context, 0x10000);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
            // Registered on the application context, so onDetachedFromWindow unregisters from that
            // same context.
            ReceiverRegistrar.register(this.context.getApplicationContext(), this.receiver, filter, true);
            if (Build.VERSION.SDK_INT >= 28) {
                this.deviceStateMethod = DeviceUtils3.registerDeviceStateCallback(this.context, this.deviceStateCallback);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ql_snooze: {
                LogUtils2.debug("FlipAlarmClockFloatView", "snooze button click");
                // On flip devices a tip toast appears before the alarms are snoozed.
                if (DeviceUtils3.isFlipDevice()) {
                    Toast.makeText(this.context, NotesBaseApplication.getInstance().getResources().getString(R.string.flip_tips), Toast.LENGTH_SHORT).show();
                }
                this.dismissAndSnooze();
                return;
            }
            case R.id.close: {
                LogUtils2.debug("FlipAlarmClockFloatView", "close button click");
                this.dismissAll();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.debug("FlipAlarmClockFloatView", "---onDetachedFromWindow---");
        // Unregistration runs only after a matching registration and resets the flag, so a second
        // detach does nothing.
        if (this.attached) {
            this.attached = false;
            this.context.getApplicationContext().unregisterReceiver(this.receiver);
            setStatusBarDisabled(this.context, 0);
            if (Build.VERSION.SDK_INT >= 28) {
                DeviceUtils3.unregisterDeviceStateCallback(this.context, this.deviceStateCallback);
            }
        }
    }

    public void setEvents(ArrayList<AlarmInfo> arrayList) {
        this.events = arrayList;
        String title = getEventTitle();
        // An empty title or empty content leaves the text the view already had.
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }
        String content = getEventContent();
        if (!TextUtils.isEmpty(content)) {
            this.contentView.setText(content);
        }
    }

    /**
     * Holds the float view so the callbacks can read and set its package-private state fields.
     */
    static class DeviceStateListener implements DeviceStateManager.DeviceStateCallback {
        final  FlipAlarmClockFloatView floatView;

        DeviceStateListener(FlipAlarmClockFloatView floatAlarmClockView) {
            super();
            this.floatView = floatAlarmClockView;
        }

        @Override
        public void onDeviceStateChanged(DeviceState state) {
            LogUtils2.debug("FlipAlarmClockFloatView", "DeviceStateManagerCallback  onDeviceStateChanged ");
            this.onStateChanged(state.getIdentifier());
        }

        public void onFoldStatusChanged(int mState) {
            // Acts only when registration returned a method. From 0 to 1 it clears
            // dismissOnStateChange, removes the view and re-shows the same events with state 1.
            // lastState records every value, so a second 1 in a row does nothing.
            if (this.floatView.deviceStateMethod != null) {
                if (this.floatView.lastState == 0 && mState == 1) {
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
            // Acts only when registration returned null. Identifiers 1 and 100 map to 1 and any
            // other identifier maps to 0. So 100 after 0 triggers the re-show, and a later 5
            // resets lastState to 0.
            if (this.floatView.deviceStateMethod == null) {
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
                this.floatView.lastState = i;
            }
        }
    }
}
