/*
 * Shows a full-screen alarm alert that lists the bodies of the alarms in the launching intent's
 * "alarm_list" extra, with the current time and date over a blurred bitmap background. onCreate
 * reads the intent, builds the window and views, registers a receiver for clock changes,
 * screen-off and klaxon timeout, and on API P and later registers a device-state callback. Snooze,
 * close, screen-off and timeout each disable both buttons, pass the alarm list to
 * DismissAlarmsService and finish. finish then sends the AlarmKlaxon finish broadcast unless
 * shouldStopKlaxon was cleared. When the fold status goes from 0 to 1, the alarms are dismissed
 * here without that broadcast and reopened in AlarmAlertFullScreen on display 0.
 */
package com.android.notes.flip.alarm;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.DismissAlarmsService;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.alarm.AlarmAlertFullScreen;
import com.android.notes.alarm.AlarmKlaxon;
import com.android.notes.alarm.floatwindow.BlurBitmapHolder;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayInfoProvider;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.IntentExtras;
import com.android.notes.utils.ProductUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.StaticUtils;
import com.vivo.common.widget.BlurRenderView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import viewstyle.ViewStyler;

public class FlipAlarmAlertFullScreen extends Activity implements View.OnClickListener, BlurRenderView.OnRenderListener {
    private static final String TAG = "FlipAlarmAlertFullScreen";
    private BlurRenderView mBlurView;
    private Button mCloseButton;

    /**
     * Second copy of the "alarm_list" extra, read apart from mAlarmInfos; it is used only to build
     * the list handed to AlarmAlertFullScreen when the fold status changes.
     */
    private ArrayList mPendingAlarms;
    /**
     * Last fold status seen. It starts at -1, so the first callback only records a value and
     * cannot trigger the handoff, which needs a previous value of 0.
     */
    private int mLastState = -1;
    private Calendar mCalendar = Calendar.getInstance();
    private ArrayList mAlarmInfos;
    private Button mSnoozeButton;
    private ProductUtils mProductUtils = new ProductUtils();
    private TextView mTvAlarmTxt;
    private TextView mTvTime;
    private TextView mTvDate;
    /**
     * Result of registering the device-state callback. When it is non-null only
     * onFoldStatusChanged acts, and when it is null only onStateChanged acts, so a single path
     * updates mLastState.
     */
    private Method call;
    /**
     * Cleared just before the handoff to the main-display alert, so the finish that follows skips
     * AlarmKlaxon.sendFinishBroadcast.
     */
    private boolean shouldStopKlaxon = true;


    /**
     * Broadcasts a request to disable the recents button, with this class name as the requester;
     * it runs once, from initWindow.
     */
    private void disableRecentsButton() {
        Intent sendIntent = new Intent("vivo.intent.action.SWITCH_RECENTS_BUTTON_STATE");
        sendIntent.putExtra("disable", true);
        sendIntent.putExtra("request_activity", getClass().getName());
        sendBroadcast(sendIntent);
    }

    private void dismissAndFinish() {
        // Both buttons are disabled first, so a second tap before the activity closes cannot
        // dismiss or snooze the same alarms again.
        mSnoozeButton.setEnabled(false);
        mCloseButton.setEnabled(false);
        DismissAlarmsService.dismissAlarms(this, mAlarmInfos);
        finish();
    }

    private String getAlarmText() {
        if (mAlarmInfos == null) {
            return null;
        } else if (("file".equals(SystemProperties.get("ro.crypto.type", "unknown"))) && !(StaticUtils.isUserUnlocked(this))) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = mAlarmInfos.iterator();
        while (it.hasNext()) {
            AlarmInfo alarmInfo = (AlarmInfo) it.next();
            if (alarmInfo != null) {
                // Each body goes on its own line and null entries are skipped; the trim drops the
                // last line break.
                sb.append(alarmInfo.getBody()).append("\n");
            }
        }
        // For example, bodies "A" and "B" give "A\nB".
        return sb.toString().trim();
    }

    private void initView() {
        AppLog.i(TAG, "init view");
        // initWindow has to run before setContentView, because requestWindowFeature throws once
        // content has been added.
        initWindow();
        setContentView(R.layout.alarm_alert_fullscreen_flip);
        initBlurView();
        ViewStyler.apply(findViewById(R.id.alarm_alert_fullscreen_bg), 0);
        mTvTime = (TextView) findViewById(R.id.flip_alarm_alert_time_label);
        FontUtils.FontWeight fontWeightForTest = FontUtils.FontWeight.LEGACY_W550;
        FontUtils.applyDefaultFontToTextView(mTvTime, fontWeightForTest);
        mTvDate = findViewById(R.id.flip_alarm_alert_info_label);
        FontUtils.applyDefaultFontToTextView(mTvDate, fontWeightForTest);
        mTvAlarmTxt = findViewById(R.id.flip_alarm_title_txt);
        FontUtils.applyDefaultFontToTextView(mTvAlarmTxt, FontUtils.FontWeight.LEGACY_W700);
        mSnoozeButton = findViewById(R.id.flip_alarm_snooze);
        mCloseButton = findViewById(R.id.flip_alarm_close);
        FontUtils.FontWeight fontWeight800 = FontUtils.FontWeight.LEGACY_W800;
        FontUtils.applyDefaultFontToTextView(mSnoozeButton, fontWeight800);
        FontUtils.applyDefaultFontToTextView(mCloseButton, fontWeight800);
        mCloseButton.setBackgroundResource(R.drawable.flip_alarm_btn_selector);
        mSnoozeButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        // Text and time are filled in only after all views are looked up, since both update
        // methods write into those fields.
        updateAlarmText();
        updateTime();
    }

    private void initBlurView() {
        this.mBlurView = (BlurRenderView) findViewById(R.id.alarm_alert_blur_bg);
        mBlurView.setRenderListener(this);
        // The view is created and its brightness set before the RenderScript blur is attached; if
        // RenderScript.create returns null, no blur script is set.
        mBlurView.create();
        mBlurView.setBright(0.5F, 0.0F);
        RenderScript renderScript = RenderScript.create(getApplicationContext());
        if (renderScript != null) {
            // The U8_4 element makes the blur work on 8-bit four-channel pixels.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(
                    renderScript, Element.U8_4(renderScript));
            mBlurView.setRenderScript(renderScript, blurScript);
        }
    }


    private void initWindow() {
        Window window = this.getWindow();
        // These flags let the alert appear over the lock screen, wake the display and keep it on
        // while shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Drawing the system bar backgrounds with a transparent navigation bar lets the blurred
        // background show beneath it.
        window.setNavigationBarColor(Color.TRANSPARENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayInfoProvider.getInstance().applyTo(this);
        disableRecentsButton();
    }

    /**
     * When the intent or its list is null, finish only schedules the close, so onCreate still goes
     * on into initView, and finish also sends the klaxon finish broadcast.
     */
    private void readAlarmIntent(Intent intent) {
        if (intent == null) {
            AppLog.i(TAG, "intent null");
            finish();
            return;
        }
        mAlarmInfos = IntentExtras.getParcelableArrayList(intent, "alarm_list", mAlarmInfos);
        if (mAlarmInfos == null) {
            AppLog.i(TAG, "events null");
            finish();
        }
    }

    private void snoozeAlarms() {
        mSnoozeButton.setEnabled(false);
        mCloseButton.setEnabled(false);
        DismissAlarmsService.snoozeAlarms(this, mAlarmInfos);
        finish();
    }


    /**
     * The date line is the date followed by the weekday, separated by a space. The 12-hour pattern
     * "h:mm" has no AM/PM marker, so 14:05 shows as "2:05".
     */
    private void updateTime() {
        long current = System.currentTimeMillis();
        mCalendar.setTimeInMillis(current);
        mTvDate.setText(DateUtils.formatDateRange(this, current, current, DateUtils.FORMAT_SHOW_DATE) + " " + DateUtils.formatDateRange(this, current, current, DateUtils.FORMAT_SHOW_WEEKDAY));
        if (DateFormat.is24HourFormat(this)) {
            this.mTvTime.setText(DateUtils.formatDateRange(this, current, current, DateUtils.FORMAT_SHOW_TIME));
            mTvTime.setText(DateFormat.format("kk:mm", mCalendar));
        } else {
            mTvTime.setText(DateFormat.format("h:mm", mCalendar));
        }
    }


    private void updateAlarmText() {
        String alarmText = getAlarmText();
        // A null or empty result keeps the previous text, so a new intent with no readable alarms
        // does not blank the title.
        if (!TextUtils.isEmpty(alarmText)) {
            mTvAlarmTxt.setText(alarmText);
        }
    }

    @Override
    public void finish() {
        // The broadcast follows super.finish on every finish call, including the early exits in
        // readAlarmIntent, unless the fold handoff cleared shouldStopKlaxon.
        super.finish();
        AppLog.d(TAG, "finish");
        if (shouldStopKlaxon) {
            AlarmKlaxon.sendFinishBroadcast(this);
        }
    }

    /**
     * Hides the blur view while the radius is 0 or less and shows it fully once the radius is
     * positive; alpha is set only when it would change.
     */
    public void onBlurRadiusChanged(int radius) {
        if (mBlurView == null) {
            return;
        }

        float curAlpha = mBlurView.getAlpha();
        if (radius <= 0) {
            if (curAlpha > 0) {
                mBlurView.setAlpha(0f);
            }
        } else {
            if (curAlpha < 1f) {
                mBlurView.setAlpha(1f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flip_alarm_snooze:
                AppLog.d(TAG, "click snooze button");
                // The toast text comes from the application's resources and is shown before the
                // snooze closes the activity.
                Toast.makeText(this, NotesBaseApplication.getInstance().getResources().getString(R.string.snoozing),
                        Toast.LENGTH_SHORT).show();
                snoozeAlarms();
                break;
            case R.id.flip_alarm_close:
                AppLog.d(TAG, "click close button");
                dismissAndFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d(TAG, "---onCreate---");
        readAlarmIntent(getIntent());
        initView();
        // Read again from the same extra into mPendingAlarms, which the fold handoff copies from.
        mPendingAlarms = IntentExtras.getParcelableArrayList(getIntent(), "alarm_list", mPendingAlarms);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Time tick, time change and time-zone change refresh the clock; screen-off and the klaxon
        // timeout snooze the alarms.
        ReceiverRegistrar.registerReceiver(this, mTimeTickReceiver, intentFilter, true);
        // The device-state callback is registered only on P and later; the returned value, kept in
        // call, picks which callback path is active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            call = DeviceTypeChecker.registerDeviceStateCallback(this, deviceStateCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG, "---onDestroy---");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Unregistered under the same version check as the registration in onCreate.
            DeviceTypeChecker.unregisterDeviceStateCallback(this, deviceStateCallback);
        }
        BlurRenderView blurRenderView = this.mBlurView;
        if (blurRenderView != null) {
            // The blur view's resources are released once the activity is destroyed.
            blurRenderView.release();
        }
        this.unregisterReceiver(mTimeTickReceiver);
    }

    /**
     * Nothing needs to happen when the first blurred frame is drawn.
     */
    public void onFirstFrameFinished() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readAlarmIntent(intent);
        // Refreshing mPendingAlarms means a later handoff carries the newest list rather than the
        // one from onCreate.
        mPendingAlarms = IntentExtras.getParcelableArrayList(intent, "alarm_list", mPendingAlarms);
        updateAlarmText();
    }


    @Override
    protected void onPause() {
        super.onPause();
        BlurRenderView renderView = this.mBlurView;
        if (renderView != null) {
            // The view is made fully visible before its rendering is paused.
            renderView.setAlpha(1.0F);
            this.mBlurView.onPause();
        }
    }

    /**
     * Once the renderer is ready, a blur radius of 25 is applied.
     */
    public void onRenderReady() {
        BlurRenderView renderView = this.mBlurView;
        if (renderView != null) {
            renderView.setBlurRadius(25);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The source is a bitmap held by BlurBitmapHolder. With no bitmap, or a recycled one,
        // nothing is rendered and mBlurView.onResume is skipped.
        Bitmap bitmap = BlurBitmapHolder.getInstance().getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // A bitmap narrower than the screen is given the display's size; otherwise its own
            // size is used, each with the same 0.2 factor.
            if (bitmap.getWidth() < displayMetrics.widthPixels) {
                mBlurView.setRenderSource(bitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, 0.2F);
            } else {
                mBlurView.setRenderSource(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0.2F);
            }
            mBlurView.onResume();
        }
    }
    private DeviceStateManager.DeviceStateCallback deviceStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onDeviceStateChanged(DeviceState state) {
            AppLog.d(TAG, "DeviceStateManagerCallback  onDeviceStateChanged ");
            // The raw state identifier is passed on unchanged to onStateChanged.
            onStateChanged(state.getIdentifier());
        }

        public void onFoldStatusChanged(int state) {
            if (call != null) {
                // Unfolding hands the alarms over to the alert on the main display
                if (mLastState == 0 && state == 1) {
                    // The flag is cleared before dismissAndFinish, so its finish does not stop the
                    // klaxon. The new alert then starts with a copy of mPendingAlarms, while
                    // DismissAlarmsService gets mAlarmInfos.
                    shouldStopKlaxon = false;
                    dismissAndFinish();
                    ActivityOptions options = ActivityOptions.makeBasic();
                    // The replacement alert opens on display 0. FLAG_ACTIVITY_NO_USER_ACTION keeps
                    // this launch from counting as a user leaving this activity.
                    options.setLaunchDisplayId(0);
                    Intent alarmIntent = new Intent(FlipAlarmAlertFullScreen.this, AlarmAlertFullScreen.class);
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    ArrayList<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
                    // The list comes from mPendingAlarms, which is read in onCreate and
                    // refreshed by onNewIntent.
                    alarmList.addAll(mPendingAlarms);
                    alarmIntent.putParcelableArrayListExtra("alarm_list", alarmList);
                    startActivity(alarmIntent, options.toBundle());
                }
                // The status is recorded after the check, so only a change from 0 to 1 between two
                // callbacks triggers the handoff.
                mLastState = state;
            }
        }

        public void onStateChanged(int state) {
            AppLog.d(TAG, "DeviceStateManagerCallback  onStateChanged  = " + state);
            AppLog.d(TAG, "mLastState:" + mLastState);
            if (call == null) {
                // Device states 1 and 100 map to fold status 1, all others to 0
                int foldStatus = (state == 1 || state == 100) ? 1 : 0;
                if (mLastState == 0 && foldStatus == 1) {
                    shouldStopKlaxon = false;
                    dismissAndFinish();
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(0);
                    Intent alarmIntent = new Intent(FlipAlarmAlertFullScreen.this, AlarmAlertFullScreen.class);
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    ArrayList<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
                    alarmList.addAll(mPendingAlarms);
                    alarmIntent.putParcelableArrayListExtra("alarm_list", alarmList);
                    startActivity(alarmIntent, options.toBundle());

                }
                // Stores the mapped status, not the raw state, so the next comparison with 0 uses
                // the same scale.
                mLastState = foldStatus;
            }
        }
    };

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off and the klaxon timeout both snooze rather than dismiss; any other action
            // leaves the alert as it is.
            String action = intent.getAction();
            AppLog.d(TAG, "broadcast is = " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                snoozeAlarms();
            } else if ("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION".equals(action)) {
                snoozeAlarms();
            } else if (Intent.ACTION_TIME_TICK.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                updateTime();
            }
        }
    };
}
