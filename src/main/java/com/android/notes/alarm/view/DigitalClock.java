/*
 * A LinearLayout that shows the current date, hour, minute, AM/PM marker and a weekday icon, and
 * keeps them current from system time broadcasts. onFinishInflate finds the child views and
 * creates the Calendar. onAttachedToWindow registers a receiver for minute ticks, clock changes
 * and time zone changes, and draws once straight away. Each broadcast posts updateTime through the
 * shared handler. The receiverRegistered flag pairs each registration with a single unregister in
 * onDetachedFromWindow.
 */
package com.android.notes.alarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DigitalClock extends LinearLayout {
    private TextView amPmView;
    private TextView dateView;// 日期
    private String dateFormat;// 日期格式
    private TextView hourView;// 小时
    private Calendar calendar;// 日历
    private boolean receiverRegistered;// 广播接收器是否已注册
    private TextView minuteView;// 分钟
    private Context context;
    private ImageView weekIconView;
    /**
     * Keys are Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday). The map is raw, so
     * updateTime casts each value back to Drawable.
     */
    private Map weekIcons = new HashMap();
    /**
     * The Handler is bound to the looper of the thread that constructs the view, so posted
     * refreshes run on that thread.
     */
    private final Handler handler = new Handler();

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An existing Calendar keeps the zone it was created with, so a zone change needs a
            // new instance. updateTime then sets its time.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                calendar = Calendar.getInstance();
            }
            // The refresh is posted rather than run inline, so it executes on the handler's thread
            // after onReceive returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTime();
                }
            });
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWeekIcons(context);
    }

    /**
     * Needs onFinishInflate to have run first. calendar, dateView and weekIconView are used
     * without null checks, unlike the hour, minute and AM/PM views.
     */
    private void updateTime() {
        // 时间间隔更新
        calendar.setTimeInMillis(System.currentTimeMillis());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String tempLocale = Locale.getDefault().toString();
        // For example, "zh_CN" selects the numeric "MM/dd" and shows the weekday icon, while
        // "en_US" gives text such as "Mon, Jan 5" and hides the icon.
        if (tempLocale.startsWith("zh_")) {
            dateFormat = "MM/dd";
            // dayOfWeek is autoboxed to an Integer, which matches the Integer keys put in
            // initWeekIcons.
            weekIconView.setImageDrawable((Drawable) weekIcons.get(dayOfWeek));
            weekIconView.setVisibility(View.VISIBLE);
        } else {
            dateFormat = "EEE, MMM d";
            weekIconView.setVisibility(View.GONE);
        }
        dateView.setText(DateFormat.format(dateFormat, calendar));

        // 12/24 小时制 设置时间
        String cFormat;

        // "kk" is the two-digit 24-hour field and "hh" the 12-hour field. The AM/PM text is
        // written only in 12-hour mode.
        if (DateFormat.is24HourFormat(context)) {
            cFormat = "kk";
        } else {
            cFormat = "hh";
            if (amPmView != null) {
                amPmView.setText(DateFormat.format("a", calendar));
            }
        }
        if (hourView != null) {
            hourView.setText(DateFormat.format(cFormat, calendar));
        }
        if (minuteView != null) {
            minuteView.setText(DateFormat.format("mm", calendar));
        }
        // Requests a redraw after the child texts change.
        invalidate();
    }

    public void initWeekIcons(Context context) {
        // The size check fills the map only once, so repeated calls keep the first drawables.
        if (weekIcons.size() == 0) {
            weekIcons.put(1, ContextCompat.getDrawable(context, 2131233379));
            weekIcons.put(2, ContextCompat.getDrawable(context, 2131233377));
            weekIcons.put(3, ContextCompat.getDrawable(context, 2131233381));
            weekIcons.put(4, ContextCompat.getDrawable(context, 2131233382));
            weekIcons.put(5, ContextCompat.getDrawable(context, 2131233380));
            weekIcons.put(6, ContextCompat.getDrawable(context, 2131233376));
            weekIcons.put(7, ContextCompat.getDrawable(context, 2131233378));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow can run more than once, and this guard stops a second registration of
        // the same receiver.
        if (this.receiverRegistered) {
            return;
        }
        this.receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        ReceiverRegistrar.registerReceiver(context, timeReceiver, filter, true);
        // ACTION_TIME_TICK first arrives at the next minute boundary, so the display is filled now
        // instead of staying blank until then.
        updateTime();
    }

    //屏幕切换重新计算margin
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On each configuration change the left margin is reset to a dimension resource value. The
        // cast assumes the parent supplies LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (  LinearLayout.LayoutParams)getLayoutParams();
        int originLeft = getResources().getDimensionPixelOffset(2131168646);
        layoutParams.leftMargin = originLeft;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!receiverRegistered) {
            return;
        }
        // The flag is cleared so that a later re-attach registers the receiver again.
        receiverRegistered = false;
        getContext().unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView = findViewById(R.id.date);
        amPmView = findViewById(R.id.am_pm);
        weekIconView = findViewById(R.id.week_icon);
        hourView = findViewById(R.id.hour_text);
        minuteView = findViewById(R.id.minute_text);
        // Creates the Calendar that updateTime reuses on every tick. Only a time zone change
        // replaces it.
        calendar = Calendar.getInstance();

        FontUtils.applyFontToTextView(dateView, FontUtils.FontWeight.OOS4_W500, 0, false, false, "fonts/vivoLST-Medium.ttf");
        FontUtils.applyFontToTextView(hourView, FontUtils.FontWeight.OOS4_W300, 0, false, false, "fonts/vivoLST-light.ttf");
        FontUtils.applyFontToTextView(minuteView, FontUtils.FontWeight.OOS4_W300, 0, false, false, "fonts/vivoLST-light.ttf");

        // The four text views are passed together so TextSizeUtils applies its limit to them as
        // one group.
        List<TextView> textViews = new ArrayList<>();
        textViews.add(amPmView);
        textViews.add(dateView);
        textViews.add(hourView);
        textViews.add(minuteView);
        TextSizeUtils.limitTextSize(getContext(),textViews,3);
    }
}
