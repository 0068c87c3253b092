/*
 * Provides the layout of the alarm float window, listing each alarm's title and remark with snooze
 * and close buttons, and closing the alarms when the window manager reports it was slid away.
 * While the view is attached, it calls setStatusBarDisabled with a non-zero flag and listens for
 * configuration changes, screen-off and the klaxon timeout; detaching undoes both. Snooze, close
 * and slide all pass the alarms to DismissAlarmsService, send the klaxon finish broadcast and ask
 * FloatWindowManager to remove this view. The top margin and the rounded clip depend on
 * orientation and on the manager's ear-phone mask check.
 */
package com.android.notes.alarm.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.DismissAlarmsService;
import com.android.notes.R;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.alarm.AlarmKlaxon;
import com.android.notes.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 闹钟浮窗内容
 */
public class AlarmClockFloatView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "AlarmClockFloatView";

    private Context context;
    private TextView notificationText;
    private Button snoozeButton;
    private Button closeButton;
    private FrameLayout frameLayout;
    /**
     * Guards against registering the receiver or changing the status bar twice if attach or detach
     * callbacks repeat.
     */
    private boolean attached = false;
    private FloatWindowManager windowManager;
    private ArrayList<AlarmInfo> alarms;

    /**
     * The manager must be non-null, because initLayout reaches its ear-phone mask check through
     * updateMargins.
     */
    public AlarmClockFloatView(Context context, FloatWindowManager windowManager) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.alarm_clock_float_layout, this);
        frameLayout = findViewById(R.id.frame_layout);
        notificationText = findViewById(R.id.notification_content);
        // Runs at construction, before any window attach, so it uses the orientation current at
        // that moment.
        updateMargins();
        frameLayout.setOutlineProvider(outlineProvider);
        // Clipping to the outline rounds the frame's corners through outlineProvider.
        frameLayout.setClipToOutline(true);
        snoozeButton = findViewById(R.id.snooze_button);
        closeButton = findViewById(R.id.close_button);
        snoozeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        ImageView divider = findViewById(R.id.divide_line);
        ImageView buttonDivider = findViewById(R.id.button_divide_line);
        divider.setBackgroundColor(this.context.getResources().getColor(R.color.float_view_divider_line));
        buttonDivider.setBackgroundColor(this.context.getResources().getColor(R.color.float_view_divider_line));
        snoozeButton.setTextColor(this.context.getResources().getColor(R.color.float_view_button));
    }

    /**
     * Stores the list for a later snooze or close and shows its text; a null or empty title leaves
     * the previous text.
     */
    public void setEvents(ArrayList<AlarmInfo> alarms) {
        this.alarms = alarms;
        String title = getEventTitle();
        if (!TextUtils.isEmpty(title)) {
            notificationText.setText(title);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            // 禁止下拉状态栏
            setStatusBarDisabled(context, 65536);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
            // Both registering and unregistering use the application context, not the view's own.
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
            context.getApplicationContext().unregisterReceiver(receiver);
            // Zero flags lift the restriction that was set on attach.
            setStatusBarDisabled(context, 0);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "broadcast is = " + action);
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                windowManager.refreshLayout();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                snoozeAlarms();
            } else if ("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION".equals(action)) {
                snoozeAlarms();
            }
        }
    };

    /**
     * 浮窗被滑动移除时调用，关闭闹钟
     */
    public void onSlideRemove(boolean isRemove) {
        // Only a true flag dismisses the alarms; false leaves them untouched.
        if (isRemove) {
            Logger.debug(TAG, "slide remove");
            dismissAlarms();
        }
    }

    private ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            final int frameLayoutHeight = frameLayout.getHeight();
            final int margin = context.getResources()
                    .getDimensionPixelSize(R.dimen.notification_adjust_margin);
            final float cornerRadius = context.getResources().
                    getDimension(R.dimen.clock_heads_up_notification_radius);
            outline.setRoundRect(margin, margin,
                    view.getWidth() - margin, frameLayoutHeight - margin, cornerRadius);
        }
    };

    /**
     * Uses a 16dp top margin in portrait when the manager reports an ear-phone mask, 24dp in other
     * portrait cases and 12dp in landscape, with 8dp at both sides and none at the bottom. At
     * density 3.0, 24dp becomes 72px, and the int cast truncates any fraction.
     */
    public void updateMargins() {
        // Built from the current params, so the frame keeps its width and height.
        LayoutParams params = new LayoutParams(frameLayout.getLayoutParams());
        int marginTop;

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (windowManager.hasEarPhoneMask()) {
                marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            } else {
                marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            }
        } else {
            marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        }
        int marginSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        params.setMargins(marginSide, marginTop, marginSide, 0);
        frameLayout.setLayoutParams(params);
    }

    private void snoozeAlarms() {
        // Buttons are disabled first, so a second tap cannot pass the alarms to the service twice.
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.delayAlarms(context, alarms);
        AlarmKlaxon.sendFinishBroadcast(context);
        windowManager.dismissView(this, false);
    }

    private void dismissAlarms() {
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.closeAlarms(context, alarms);
        AlarmKlaxon.sendFinishBroadcast(context);
        windowManager.dismissView(this, false);
    }

    /**
     * Uses the same joining as the full-screen alert but without its encryption check: each
     * non-null alarm adds title and remark lines, and only the final newline is removed.
     */
    private String getEventTitle() {
        if (alarms == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (AlarmInfo e : alarms) {
            if (e == null) {
                continue;
            }
            builder.append(e.getTitle()).append("\n").append(e.getRemark()).append("\n");
        }
        int lastNewline = builder.lastIndexOf("\n");
        if (lastNewline >= 0) {
            builder.deleteCharAt(lastNewline);
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snooze_button:
                Logger.debug(TAG, "snooze button click");
                snoozeAlarms();
                break;
            case R.id.close_button:
                Logger.debug(TAG, "close button click");
                dismissAlarms();
                break;
            default:
                break;
        }
    }

    /**
     * Calls disable(int) on the "statusbar" system service by reflection. A missing service does
     * nothing, and any lookup or invoke failure is only logged, so callers cannot tell whether the
     * flags were applied.
     */
    public static void setStatusBarDisabled(Context context, int flags) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            if (statusBarManager != null) {
                Method disableMethod = statusBarManager.getClass().getMethod("disable", int.class);
                disableMethod.invoke(statusBarManager, flags);
            }
        } catch (Exception e) {
            Logger.info(TAG, "setStatusBarDisable = e:" + e);
        }
    }
}
