/*
 * Shows a full-screen alert for one or more note alarms over the lock screen, with a blurred
 * backdrop, the alarm bodies as a title, and two buttons. onCreate reads the alarm list from the
 * launching intent and sets up the window before inflating the layout, then registers a broadcast
 * receiver. onNewIntent re-reads the list and refreshes the title. The snooze button and the
 * screen-off or klaxon time-out broadcasts snooze the alarms, while the close button dismisses
 * them; each path disables the buttons and finishes, and every finish notifies AlarmKlaxon.
 * onResume feeds the backdrop from the bitmap held by BlurBitmapHolder, and the backdrop's alpha
 * follows the reported blur radius.
 */
package com.android.notes.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.notes.DismissAlarmsService;
import com.android.notes.R;
import com.android.notes.alarm.floatwindow.BlurBitmapHolder;
import com.android.notes.alarm.view.DigitalClock;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ProductUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.DisplayInfoProvider;
import com.android.notes.utils.BundleUtils;
import com.vivo.common.widget.BlurRenderView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmAlertFullScreen extends Activity implements View.OnClickListener, BlurRenderView.OnRenderListener {
    private Button closeButton;
    private Button snoozeButton;
    private TextView titleView;
    private BlurRenderView blurView;
    /**
     * Raw list of AlarmInfo read from the intent's alarm_list extra, or null when that extra is
     * missing.
     */
    private ArrayList events;
    private Calendar calendar = Calendar.getInstance();
    private String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();

    private BroadcastReceiver screenReceiver;
    private ProductUtils productUtils = new ProductUtils();

    public AlarmAlertFullScreen() {
        // Built in the constructor so the field exists before onCreate registers it. Screen-off
        // and klaxon time-out both lead to snoozing, not dismissing; the time broadcasts are
        // received but change nothing.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtils2.debug("AlarmAlertFullScreen", "broadcast is = " + action);
                if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    dismissAlarms();
                } else if ("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION".equals(action)) {
                    dismissAlarms();
                } else if ("android.intent.action.TIME_TICK".equals(action) || "android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                    //时间变化无需处理
                }
                return;
            }
        };
        return;
    }

    private void disableRecentsButton() {
        // Broadcasts a request with disable set to true and this class name as request_activity
        // while the alert is being set up.
        Intent intent = new Intent("vivo.intent.action.SWITCH_RECENTS_BUTTON_STATE");
        intent.putExtra("disable", true);
        intent.putExtra("request_activity", this.getClass().getName());
        this.sendBroadcast(intent);
    }

    private void closeAlarms() {
        // Both buttons are disabled before the service call, so a second tap cannot queue another
        // request before finish takes effect; the whole list then goes to DismissAlarmsService for
        // dismissal.
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.dismissAlarms(this, events);
        this.finish();
    }

    private void dismissAlarms() {
        // Same sequence as closeAlarms, but the list goes to snoozeAlarms; the snooze button and
        // the screen-off and time-out broadcasts all end here.
        snoozeButton.setEnabled(false);
        closeButton.setEnabled(false);
        DismissAlarmsService.snoozeAlarms(this, events);
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // super runs first so the base context exists before the font scale is capped.
        super.attachBaseContext(context);
        //字体, 大小可调
        TextSizeUtils.limitFontScale(this, 5);
    }

    private String getEventTitleText() {
        if (events == null) {
            return null;
        }

        // Returning null here makes updateTitle keep whatever text the layout already shows.
        if ("file".equals(SystemProperties.get("ro.crypto.type", "unknown"))) {//文件级加密且用户未解锁时不显示标题
            if (!StaticUtils.isUserUnlocked(this)) {
                return null;
            }
        }
        StringBuilder builder = new StringBuilder();
        // Null entries are skipped. Each body goes on its own line and only the whole result is
        // trimmed, so bodies " A" and "B " give "A\nB".
        for (AlarmInfo info : (ArrayList<AlarmInfo>) this.events) {
            if (info == null) {
                continue;
            }
            LogUtils2.debug("AlarmAlertFullScreen", "event title is " + info.getBody());
            builder.append(info.getBody()).append("\n");
        }
        // An empty list, or one holding only nulls, gives an empty string, which updateTitle also
        // ignores.
        return builder.toString().trim();
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils2.debug("AlarmAlertFullScreen", "finish");
        // Runs on every finish, whether from a button, a broadcast or a missing intent.
        AlarmKlaxon.sendFinishBroadcast(this);
    }

    @Override
    public void onBlurRadiusChanged(int radius) {
        BlurRenderView blurRenderView = this.blurView;
        if (blurRenderView == null) {
            return;
        } else {
            float alpha = blurRenderView.getAlpha();
            // A positive radius makes the layer fully opaque and zero or less hides it; alpha is
            // written only when it would change. For example, radius 25 with alpha 0.5 sets 1, and
            // radius 0 with alpha already 0 does nothing.
            if (radius <= 0) {
                if (alpha > 0f) {
                    this.blurView.setAlpha(0f);
                    return;
                } else {
                    return;
                }
            } else if (alpha < 1f) {
                this.blurView.setAlpha(1.0f);
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Any id other than the two buttons is ignored.
        switch (view.getId()) {
            case R.id.ql_snooze: {
                LogUtils2.debug("AlarmAlertFullScreen", "click snooze button");
                this.dismissAlarms();
                return;
            }
            case R.id.close: {
                LogUtils2.debug("AlarmAlertFullScreen", "click close button");
                this.closeAlarms();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Events are parsed before initViews, because initViews ends with updateTitle, which reads
        // them. If parseEvents calls finish, the views and receiver are still set up.
        this.parseEvents(intent);
        this.initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        // Pairs with the unregisterReceiver call in onDestroy.
        ReceiverRegistrar.register(this, this.screenReceiver, filter, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.screenReceiver);

        if (this.blurView != null) {
            this.blurView.release();
        }
        BlurBitmapHolder.getInstance();
    }

    @Override
    public void onFirstFrameFinished() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces events with the new intent's list. A new intent without the extra finishes the
        // activity.
        this.parseEvents(intent);
        this.updateTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BlurRenderView blurRenderView = this.blurView;
        if (blurRenderView == null) {
            return;
        }
        // The layer is forced fully opaque before the render view pauses.
        blurRenderView.setAlpha(1.0f);
        this.blurView.onPause();
    }

    @Override
    public void onRenderReady() {
        BlurRenderView blurRenderView = this.blurView;
        if (blurRenderView == null) {
            return;
        }
        // The fixed radius is applied only after the renderer reports it is ready.
        blurRenderView.setBlurRadius(25);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bitmap bitmap = BlurBitmapHolder.getInstance().getBitmap();
        // Only a live bitmap is used; otherwise the render view gets no source and is not resumed.
        // A bitmap narrower than the screen is rendered at screen size, so one 540 wide on a 1080
        // by 2400 screen uses 1080 by 2400; a bitmap at least as wide as the screen keeps its own
        // size.
        if (bitmap != null && !bitmap.isRecycled()) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int width = bitmap.getWidth();
            int screenWidth = metrics.widthPixels;
            if (width < screenWidth) {
                this.blurView.setRenderSource(bitmap, screenWidth, metrics.heightPixels, 0.2f);
            } else {
                this.blurView.setRenderSource(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0.2f);
            }
            this.blurView.onResume();
        }
    }

    private void initBlurView() {
        this.blurView = findViewById(R.id.blur_view);
        this.blurView.setRenderListener(this);
        this.blurView.create();
        this.blurView.setBright(0.5f, 0f);
        RenderScript rs = RenderScript.create(this.getApplicationContext());
        // The blur script is attached only when RenderScript.create returns a context.
        if (rs != null) {
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            this.blurView.setRenderScript(rs, blur);
        }
    }

    private void initViews() {
        // setupWindow must come before setContentView, because requestWindowFeature has to be
        // called before content is added.
        setupWindow();
        this.setContentView(R.layout.vivo_alarm_alert_fullscreen);
        this.initBlurView();

        DigitalClock digitalClock = this.findViewById(R.id.digital_clock);
        this.titleView = this.findViewById(R.id.event_title);
        this.snoozeButton = this.findViewById(R.id.ql_snooze);
        this.closeButton = this.findViewById(R.id.close);

        FontUtils.setFontWeight(this.titleView, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        FontUtils.setFontWeight(this.snoozeButton, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        FontUtils.setFontWeight(this.closeButton, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        // The title and both buttons get the same text-size cap of 5 that attachBaseContext passes
        // to limitFontScale.
        List textViewList = new ArrayList<>();
        textViewList.add(titleView);
        textViewList.add(snoozeButton);
        textViewList.add(closeButton);
        TextSizeUtils.limitTextSize(this, textViewList, 5);
        this.snoozeButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.updateTitle();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        // These flags let the window appear over the lock screen, turn the screen on and keep it
        // on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setNavigationBarColor takes effect only when the window draws system bar backgrounds, so
        // this flag comes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayInfoProvider.getInstance().applyTo(this);
        this.disableRecentsButton();
    }


    private void parseEvents(Intent intent) {
        if (intent == null) {
            LogUtils2.error("AlarmAlertFullScreen", "intent null");
            this.finish();
            return;
        }
        ArrayList alarmList = BundleUtils.getParcelableArrayListExtra(intent, "alarm_list", null);
        this.events = alarmList;

        // events is still overwritten with null, so later title lookups return null.
        if (alarmList == null) {
            LogUtils2.error("AlarmAlertFullScreen", "events null");
            this.finish();
        }
    }

    private void updateTitle() {
        String text = getEventTitleText();
        // Null or empty text leaves the previous title, so a new intent with no usable bodies
        // keeps the old one.
        if (!TextUtils.isEmpty(text)) {
            this.titleView.setText(text);
        }
    }
}
