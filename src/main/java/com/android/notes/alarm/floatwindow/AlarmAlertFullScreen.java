/*
 * Shows a full-screen alarm alert over the lock screen. The alarm list arrives in the "alarm_list"
 * extra, and its titles and remarks fill the title view, while a receiver keeps the date, weekday,
 * time and AM/PM views current. While the activity is resumed, a blurred bitmap taken from
 * BlurBitmapHolder is rendered behind the content, and the blur view's callbacks switch its alpha
 * as the radius changes. The snooze and close buttons, screen-off and the klaxon timeout broadcast
 * all delay or close the alarms through DismissAlarmsService and then finish, and every finish
 * sends the klaxon finish broadcast. onNewIntent replaces the list and refreshes only the title.
 */
package com.android.notes.alarm.floatwindow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemProperties;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.notes.DismissAlarmsService;
import com.android.notes.R;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.alarm.AlarmKlaxon;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.ProductUtils;
import com.android.notes.utils.StaticUtils;
import com.vivo.common.widget.BlurRenderView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmAlertFullScreen extends Activity implements View.OnClickListener,
        BlurRenderView.OnRenderListener {
    private static final String TAG = "AlarmAlertFullScreen";

    private TextView dateView;
    private TextView weekView;
    private TextView timeView;
    private TextView ampmView;
    private TextView titleView;

    /**
     * Holds the alarms from the latest intent; it is null when the extra is missing, and
     * getEventTitle treats that as no title.
     */
    private ArrayList<AlarmInfo> alarms;

    /**
     * Reused by updateTime for the AM/PM check and for formatting hours and minutes.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Locale AM/PM labels, read once in onCreate; index 0 is used for AM and index 1 for PM.
     */
    private String[] amPmStrings;

    private Button snoozeButton;
    private Button closeButton;
    private BlurRenderView blurView;

    private ProductUtils productUtils = new ProductUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amPmStrings = new DateFormatSymbols().getAmPmStrings();
        // finish() inside setAlarmsFromIntent does not return from onCreate, so the views and
        // receiver below are still set up even when the alarms are missing.
        setAlarmsFromIntent(getIntent());
        initViews();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered for the activity's lifetime and unregistered in onDestroy; TIME_TICK arrives
        // each minute, which keeps the clock current.
        registerReceiver(alarmReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bitmap comes through the holder singleton; without a usable one the blur view gets
        // no source and is not resumed.
        Bitmap bitmap = BlurBitmapHolder.getInstance().getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // A bitmap narrower than the display is rendered at full display size, so a 540-wide
            // bitmap on a 1080x2340 screen gets 1080x2340, while a 1080-wide bitmap keeps its own
            // size.
            if (bitmap.getWidth() < dm.widthPixels) {
                blurView.setRenderSource(bitmap, dm.widthPixels, dm.heightPixels, 0.2f);
            } else {
                blurView.setRenderSource(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0.2f);
            }
            blurView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (blurView != null) {
            // Resets any zero alpha left by onBlurRadiusChanged before the blur view pauses.
            blurView.setAlpha(1.0f);
            blurView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alarmReceiver);
        if (blurView != null) {
            blurView.release();
        }
        BlurBitmapHolder.getInstance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setAlarmsFromIntent(intent);
        // Only the title is refreshed here; the clock keeps updating through the receiver.
        updateEventTitle();
    }

    /**
     * On a null intent the previous list is kept, and a missing extra sets alarms to null; either
     * case finishes the activity but does not stop the caller.
     */
    private void setAlarmsFromIntent(Intent intent) {
        if (intent == null) {
            Logger.info(TAG, "intent null");
            finish();
            return;
        }
        alarms = intent.getParcelableArrayListExtra("alarm_list");
        if (alarms == null) {
            Logger.info(TAG, "events null");
            finish();
        }
    }

    private void initViews() {
        // setupWindow calls requestWindowFeature, which Android accepts only before
        // setContentView, so this order must be kept.
        setupWindow();
        setContentView(R.layout.alarm_full_screen);
        // Must follow setContentView, because the blur view is looked up in the inflated layout.
        initBlurView();

        timeView = findViewById(R.id.current_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, productUtils.getClockTextSize(this));
        Typeface clockTypeface = productUtils.getClockTypeface(this);
        if (clockTypeface != null) {
            timeView.setTypeface(clockTypeface);
        }
        dateView = findViewById(R.id.current_date);
        weekView = findViewById(R.id.current_week);
        ampmView = findViewById(R.id.current_ampm);
        titleView = findViewById(R.id.event_title);
        snoozeButton = findViewById(R.id.snooze_button);
        closeButton = findViewById(R.id.close_button);

        snoozeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        updateEventTitle();
        updateTime();
    }

    /**
     * Registers this activity as render listener so onRenderReady and onBlurRadiusChanged are
     * called, and attaches a RenderScript blur intrinsic on four-byte RGBA elements; if
     * RenderScript cannot be created, the view gets no script.
     */
    private void initBlurView() {
        blurView = findViewById(R.id.vivoblurview);
        blurView.setRenderListener(this);
        blurView.create();
        blurView.setBright(0.5f, 0.0f);
        RenderScript rs = RenderScript.create(getApplicationContext());
        if (rs != null) {
            ScriptIntrinsicBlur smoothBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurView.setRenderScript(rs, smoothBlur);
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        // Lets the alert appear over the lock screen, wake the display and keep it on while shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayUtils.getInstance().setImmersiveNavigation(this);
        disableRecentsButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                Logger.debug(TAG, "click close button");
                dismissAlarms();
                break;
            case R.id.snooze_button:
                Logger.debug(TAG, "click snooze button");
                snoozeAlarms();
                break;
            default:
                break;
        }
    }

    /**
     * Joins each non-null alarm's title and remark with newlines and drops only the final newline,
     * so A/a and B/b give "A\na\nB\nb". It returns null without alarms, and an empty list gives an
     * empty string that updateEventTitle ignores.
     */
    private String getEventTitle() {
        if (alarms == null) {
            return null;
        }
        // With file-based encryption, hide event details while the user is still locked
        if (SystemProperties.get("ro.crypto.type", "unknown").equals("file") &&
                !StaticUtils.isUserUnlocked(this)) {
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
    public void onBlurRadiusChanged(int currentRadius) {
        if (blurView == null) {
            return;
        }
        float curAlpha = blurView.getAlpha();
        if (currentRadius <= 0) {
            if (curAlpha > 0.0f) {
                blurView.setAlpha(0.0f);
            }
        } else {
            if (curAlpha < 1.0f) {
                blurView.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onRenderReady() {
        if (blurView != null) {
            blurView.setBlurRadius(25);
        }
    }

    @Override
    public void onFirstFrameFinished() {
    }

    private void disableRecentsButton() {
        // Broadcasts a request, naming this activity's class, to disable the recents button.
        Intent intent = new Intent("vivo.intent.action.SWITCH_RECENTS_BUTTON_STATE");
        intent.putExtra("disable", true);
        intent.putExtra("request_activity", this.getClass().getName());
        sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        Logger.debug(TAG, "finish");
        AlarmKlaxon.sendFinishBroadcast(this);
    }

    private void snoozeAlarms() {
        // Both buttons are disabled first, so a second tap cannot pass the alarms to the service
        // twice.
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.delayAlarms(this, alarms);
        finish();
    }

    private void dismissAlarms() {
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.closeAlarms(this, alarms);
        finish();
    }

    /**
     * Screen-off and the klaxon timeout both snooze rather than dismiss; time broadcasts only
     * redraw the clock.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "broadcast is = " + action);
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

    /**
     * Formats the current moment into the date, weekday and time views. In 24-hour mode the AM/PM
     * view is hidden and "kk:mm" is shown; otherwise "h:mm" is shown with the locale label, so
     * 13:05 gives "1:05" with amPmStrings[1].
     */
    private void updateTime() {
        long time = System.currentTimeMillis();
        calendar.setTimeInMillis(time);
        dateView.setText(DateUtils.formatDateRange(this, time, time,
                DateUtils.FORMAT_SHOW_DATE));
        weekView.setText(DateUtils.formatDateRange(this, time, time, DateUtils.FORMAT_SHOW_WEEKDAY));
        if (DateFormat.is24HourFormat(this)) {
            ampmView.setVisibility(View.GONE);
            timeView.setText(DateUtils.formatDateRange(this, time, time,
                    DateUtils.FORMAT_SHOW_TIME));
            timeView.setText(DateFormat.format("kk:mm", calendar));
        } else {
            ampmView.setVisibility(View.VISIBLE);
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                ampmView.setText(amPmStrings[0]);
            } else {
                ampmView.setText(amPmStrings[1]);
            }
            timeView.setText(DateFormat.format("h:mm", calendar));
        }
    }

    /**
     * Leaves the previous text in place when the title is null or empty, as before the user
     * unlocks under file-based encryption.
     */
    private void updateEventTitle() {
        String title = getEventTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
