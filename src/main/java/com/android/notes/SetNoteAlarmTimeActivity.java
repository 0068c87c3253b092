/*
 * Shows a bottom-anchored picker for choosing an alarm date and time and, on platform-signed
 * builds, a notification-or-ring mode, then returns the choice to its caller. The starting time
 * and the bill flags come from the "alarmTime" bundle extra. The picker is seeded with these
 * values, and each change flows through onTimeChanged into updateDisplayedTime, which rewrites the
 * date label. Set returns RESULT_OK with alarmTimeMillis and alarmMode, and Cancel returns
 * RESULT_CANCELED with a time of 0. The window height is fitted to the screen in onCreate and
 * again on every configuration change. The activity also closes on a time or calendar change, a
 * media eject, the home key, or a touch release that reaches the activity.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SetNoteAlarmTimeActivity extends Activity implements View.OnClickListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener {
    private static final String TAG = SetNoteAlarmTimeActivity.class.getSimpleName();

    private String[] yearItems;
    private String[] monthItems;
    private String[] dayItems;
    private Calendar calendar;
    private TextView titleView;
    private String dateText;
    private String weekText;

    private int year;
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;
    private boolean is24Hour;
    private DateFormat timeFormat;
    private Context appContext;
    private BBKNoteAlarmTimePicker timePicker;
    private Button setButton;
    private Button cancelButton;
    private RelativeLayout parentLayout;
    private RelativeLayout alarmModeLayout;
    private TextView alarmModeText;
    private SystemDialogReceiver homeKeyReceiver;
    private FinishOnEjectReceiver mediaEjectReceiver;
    private String todayString;
    private TextView dateTimeView;
    private String pickerString;

    private boolean hasSetupDone = false;
    private boolean isChineseLocale = false;
    private boolean isFromBillEdit = false;
    private boolean isFromBillDaily = false;
    private boolean isHomeKeyPressed = false;

    /**
     * Mode value returned to the caller: 1 shows the ring label, and any other value shows the
     * notification label. It equals the index chosen in the mode dialog.
     */
    private int alarmMode;

    /**
     * Minimum screen height in pixels that gets the full-size layout; computed in onCreate as 16dp
     * plus the status bar plus 350dp.
     */
    private int safeHeight = 0;

    /**
     * True only for a platform signature; it selects the large layout, the mode row and the
     * transparent background.
     */
    boolean isAlarmModeSupported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLog.debug(TAG, "onCreate the setNoteAlarmTimeActivity");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();

        isAlarmModeSupported = StaticUtils.isPlatformSignature();
        // On ROM 4.0 and later, or when the later-OS check passes, the rom4 layout is used with
        // bottom gravity, a bottom margin and a 0.4 dim behind the window.
        if ((StaticUtils.getRomVersion() >= 4.0f) || StaticUtils.isFtOs12OrLater()) {
            Window win = getWindow();
            win.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.y = (int) getResources().getDimension(R.dimen.bbk_timer_window_margin_bottom);
            win.setAttributes(lp);
            win.setDimAmount(0.4f);
            setContentView(R.layout.activity_set_remind_date_rom4);
        } else {
            setContentView(R.layout.activity_set_remind_date);
        }
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        timePicker = (BBKNoteAlarmTimePicker) findViewById(R.id.bbktimePicker);
        dateTimeView = (TextView) findViewById(R.id.date_time_view);
        titleView = (TextView) findViewById(R.id.title_set_alarm);
        alarmModeLayout = (RelativeLayout) findViewById(R.id.alarm_mode_layout);
        alarmModeText = (TextView) findViewById(R.id.alarm_mode);

        Intent intent = getIntent();
        // Without this bundle the defaults stay as they are: time -1 (meaning now), both bill
        // flags false, and mode 0.
        Bundle b = intent.getBundleExtra("alarmTime");
        long timeInMillis = -1;
        if (b != null) {
            timeInMillis = b.getLong("alarmTimeMillis", -1);
            isFromBillEdit = b.getBoolean("isFromBillEdit", false);
            isFromBillDaily = b.getBoolean("isFromBillDaily", false);
            alarmMode = b.getInt("alarmMode", 0);
        }
        // Only the bill edit caller gets a cyclic picker.
        timePicker.setCyclic(isFromBillEdit);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        // Setting even a null listener marks the view clickable, so taps on the title and date
        // areas are consumed there and do not fall through to onTouchEvent, which would finish the
        // activity.
        titleLayout.setOnClickListener(null);
        FrameLayout dateLayout = (FrameLayout) findViewById(R.id.dateselect);
        dateLayout.setOnClickListener(null);
        Time time = new Time();

        // Use the alarm time passed in the intent, or the current time if none was given.
        if (timeInMillis == -1) {
            time.setToNow();
        } else {
            time.set(timeInMillis);
        }

        year = time.year;
        // Time.month is zero-based (0 is January), the same as Calendar.MONTH, so it is passed on
        // unchanged.
        month = time.month;
        dayOfMonth = time.monthDay;
        hour = time.hour;
        minute = time.minute;

        // Follows the system 12- or 24-hour setting and is passed to the picker below.
        is24Hour = android.text.format.DateFormat.is24HourFormat(appContext);
        timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);

        calendar = Calendar.getInstance();
        yearItems = new String[24837];
        monthItems = new String[100];
        dayItems = new String[800];

        isChineseLocale = Locale.getDefault().toString().startsWith("zh_");
        todayString = appContext.getResources().getString(R.string.today);
        // This local calendar shadows the field and holds the current moment, which is used only
        // to format today's date and week texts.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        String country = Locale.getDefault().getCountry();
        // A locale string starting with "zh_" (for example "zh_CN") picks the Chinese date
        // pattern.
        if (Locale.getDefault().toString().startsWith("zh_")) {
            NoteLog.debug(TAG, "country=" + country);
            pickerString = appContext.getResources().getString(R.string.picker_string_cn);
        } else {
            pickerString = appContext.getResources().getString(R.string.picker_string);
        }
        dateText = (String) android.text.format.DateFormat.format(pickerString, calendar);
        weekText = (String) android.text.format.DateFormat
                .format(appContext.getResources().getString(R.string.picker_week_string), calendar);

        time.toMillis(true);
        setButton = (Button) findViewById(R.id.btn_set);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        View dividerLine = findViewById(R.id.divider_line);
        if (StaticUtils.isNightMode) {
            dividerLine.setBackgroundColor(getResources().getColor(R.color.create_note_fill_color, null));
        }
        StaticUtils.switchViewNightMode(dividerLine, 0);

        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Fills the label before the picker exists in a changed state, so the starting time is
        // shown before any change callback fires.
        updateDisplayedTime(year, month, dayOfMonth, hour, minute);
        timePicker.setIs24HourView(is24Hour);
        // Registers this activity as the change listener, which routes each picker change into
        // onTimeChanged.
        timePicker.setDate(year, month, dayOfMonth, hour, minute, this);

        homeKeyReceiver = new SystemDialogReceiver();
        mediaEjectReceiver = new FinishOnEjectReceiver();
        registerReceivers();

        safeHeight = StaticUtils.dipToPx(appContext, 16) + StaticUtils.getStatusBarHeight(this)
                + StaticUtils.dipToPx(appContext, 350);
        NoteLog.debug(TAG, "<onCreate> mSafeHeight: " + safeHeight);

        // Both the mode row and the transparent background depend on the platform-signature check.
        if (isAlarmModeSupported) {
            alarmModeLayout.setOnClickListener(this);
            updateAlarmModeText();

            setTransparentBackground();
        } else {
            alarmModeLayout.setVisibility(View.GONE);
        }

        if (isAlarmModeSupported) {
            layoutForLargeScreen();
        } else {
            layoutForSmallScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-fits the window because the screen height may differ after rotation or a resize.
        if (isAlarmModeSupported) {
            layoutForLargeScreen();
        } else {
            layoutForSmallScreen();
        }
    }

    private void setTransparentBackground() {
        // The decor background is read before the window background is replaced, so the panel
        // keeps that look while the area around it turns transparent.
        parentLayout.setBackground(getWindow().getDecorView().getBackground());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateAlarmModeText() {
        // Callers from the bill screens get no mode row at all.
        if (isFromBillEdit || isFromBillDaily) {
            alarmModeLayout.setVisibility(View.GONE);
        } else {
            if (alarmMode == 1) {
                alarmModeText.setText(R.string.alarm_mode_ring);
            } else {
                alarmModeText.setText(R.string.alarm_mode_notification);
            }
        }
    }

    private void layoutForSmallScreen() {
        int dialogHeight = 0;

        if (parentLayout != null) {
            // Only logged; it reads 0 before the first layout pass.
            dialogHeight = parentLayout.getHeight();
        }
        NoteLog.debug(TAG, "<onConfigurationChanged> parent layout Height: " + dialogHeight);

        DisplayHelper.getInstance().setActivity(this);
        int screenFullHeight = DisplayHelper.getInstance().getScreenHeight();

        NoteLog.debug(TAG, "<onConfigurationChanged> screen height: " + screenFullHeight);

        // How many pixels the screen falls short of safeHeight; it is used only when positive, in
        // the else branch.
        int diff = safeHeight - screenFullHeight;
        int marginBottom = 0;
        int actualHeight = 0;
        int margin = 0;
        int titleTopMargin = 0;
        if (screenFullHeight >= safeHeight) {
            marginBottom = (int) getResources().getDimension(R.dimen.bbk_timer_window_margin_bottom);
            actualHeight = StaticUtils.dipToPx(appContext, 240);
            margin = StaticUtils.dipToPx(appContext, 10);
            titleTopMargin = getResources().getDimensionPixelOffset(R.dimen.title_set_alarm_margin);
        } else {
            marginBottom = StaticUtils.dipToPx(appContext, 3);
            // The picker shrinks by the shortfall plus 5dp. A 60 px shortfall, for example, takes
            // 60 px + 5dp off the 240dp height, and the clamp below keeps it at least 130dp.
            actualHeight = StaticUtils.dipToPx(appContext, 240) - (diff + StaticUtils.dipToPx(appContext,
                    5));
            if (actualHeight < StaticUtils.dipToPx(appContext, 130)) {
                actualHeight = StaticUtils.dipToPx(appContext, 130);
            }
            margin = StaticUtils.dipToPx(appContext, 3);
            titleTopMargin = StaticUtils.dipToPx(appContext, 3);
        }

        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        // With bottom gravity, y is the offset up from the bottom edge of the screen.
        lp.y = marginBottom;
        win.setAttributes(lp);

        RelativeLayout parentlayout = (RelativeLayout) findViewById(R.id.bbk_time_parent);
        // The cast requires bbk_time_parent to sit inside a FrameLayout; any other parent would
        // throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentlayout.getLayoutParams();
        layoutParams.height = actualHeight;

        parentlayout.setPadding(0, margin, 0, margin);
        parentlayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.setMargins(0, titleTopMargin, 0, 0);
        titleView.setLayoutParams(titleParams);

        dateTimeView.setPadding(0, 0, 0, StaticUtils.dipToPx(appContext, 10));
    }

    private void layoutForLargeScreen() {
        int dialogHeight = 0;

        if (parentLayout != null) {
            dialogHeight = parentLayout.getHeight();
        }
        NoteLog.debug(TAG, "<onConfigurationChanged> parent layout Height: " + dialogHeight);

        DisplayHelper.getInstance().setActivity(this);
        int screenFullHeight = DisplayHelper.getInstance().getScreenHeight();

        NoteLog.debug(TAG, "<onConfigurationChanged> screen height: " + screenFullHeight);

        int diff = safeHeight - screenFullHeight;

        int marginBottom = 0;
        int actualHeight = 0;
        int topPadding = 0;
        int bottomPadding = 0;
        int titleTopMargin = 0;
        if (screenFullHeight >= safeHeight) {
            marginBottom = (int) getResources().getDimension(R.dimen.bbk_timer_window_margin_bottom);
            // Read from the application's resources rather than this activity's, as the shrink
            // branch below also does.
            actualHeight = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.time_picker_layout_height);
            topPadding = (int) getResources().getDimension(R.dimen.alarm_node_set_layout_padding_top);
            bottomPadding = (int) getResources().getDimension(R.dimen.date_time_view_padding_bottom);
            titleTopMargin = getResources().getDimensionPixelOffset(R.dimen.title_set_alarm_margin);
        } else {
            marginBottom = StaticUtils.dipToPx(appContext, 3);
            // Same shrink as the small layout, starting from the dimension height, with the same
            // 130dp floor.
            actualHeight = (int) (NotesApplication.getInstance().getResources().getDimension(R.dimen.time_picker_layout_height) -
                    (diff + StaticUtils.dipToPx(appContext, 5)));
            if (actualHeight < StaticUtils.dipToPx(appContext, 130)) {
                actualHeight = StaticUtils.dipToPx(appContext, 130);
            }
            topPadding = StaticUtils.dipToPx(appContext, 2);
            bottomPadding = StaticUtils.dipToPx(appContext, 2);
            titleTopMargin = StaticUtils.dipToPx(appContext, 3);
        }

        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.y = marginBottom;
        win.setAttributes(lp);

        RelativeLayout parentlayout = (RelativeLayout) findViewById(R.id.bbk_time_parent);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentlayout.getLayoutParams();
        layoutParams.height = actualHeight;
        parentlayout.setLayoutParams(layoutParams);

        // The mode row uses topPadding both above and below.
        alarmModeLayout.setPadding(0, topPadding, 0, topPadding);
        dateTimeView.setPadding(0, 0, 0, bottomPadding);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.setMargins(0, titleTopMargin, 0, 0);
        titleView.setLayoutParams(titleParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the three receivers registered in onCreate.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish, choosing the animation for this close.
        super.finish();
        // A home-key close skips the animation; every other close plays the exit animation.
        if (isHomeKeyPressed) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, R.anim.time_picker_exit);
        }
    }

    private void registerReceivers() {
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Date changes are delivered too, but only the time-change and calendar-change actions
        // finish the activity.
        timeFilter.addAction("android.settings.ACTION_THAI_CALENDAR_CHANGED");
        registerReceiver(timeSetReceiver, timeFilter);

        IntentFilter mediaEjectFilter = new IntentFilter();
        mediaEjectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Eject broadcasts carry a file URI as data, so the filter needs this scheme to match
        // them.
        mediaEjectFilter.addDataScheme("file");
        registerReceiver(mediaEjectReceiver, mediaEjectFilter);

        // Close-system-dialogs fires for home, recents and other reasons; the receiver acts only
        // on the home reason.
        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeKeyFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(timeSetReceiver);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        if (mediaEjectReceiver != null) {
            unregisterReceiver(mediaEjectReceiver);
        }
    }

    BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                    || intent.getAction().equals("android.settings.ACTION_THAI_CALENDAR_CHANGED")) {
                finish();
            }
        }
    };

    private void updateDisplayedTime(int newYear, int newMonth, int newDay, int newHour, int newMinute) {
        // The calendar field is mutated in place for every change and then formatted into the
        // label.
        calendar.set(Calendar.YEAR, newYear);
        calendar.set(Calendar.MONTH, newMonth);
        calendar.set(Calendar.DATE, newDay);
        calendar.set(Calendar.HOUR_OF_DAY, newHour);
        calendar.set(Calendar.MINUTE, newMinute);
        String date = StaticUtils.formatDateLabel(appContext.getApplicationContext(), calendar, !isFromBillEdit
                && !isFromBillDaily);
        date = StaticUtils.convertBuddhistYear(appContext.getApplicationContext(), date);
        // The bill screens show the date in the title and hide the separate label.
        if (isFromBillEdit || isFromBillDaily) {
            dateTimeView.setVisibility(View.GONE);
            titleView.setText(date);
        } else {
            dateTimeView.setVisibility(View.VISIBLE);
            dateTimeView.setText(date);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_set:
                Intent intent = new Intent();
                long alarmTimemillis;
                // The returned time is read from the picker itself, not from the year and minute
                // fields, which hold only the starting values.
                alarmTimemillis = timePicker.getTimeInMillis();
                intent.putExtra("alarmTimeMillis", alarmTimemillis);
                intent.putExtra("alarmMode", alarmMode);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.btn_cancel:
                Intent cancelIntent = new Intent();
                // Cancel reports a time of 0 along with RESULT_CANCELED.
                cancelIntent.putExtra("alarmTimeMillis", 0L);
                setResult(RESULT_CANCELED, cancelIntent);
                finish();
                break;

            case R.id.alarm_mode_layout:
                // Quick repeated taps are dropped so that only one mode dialog opens.
                if (StaticUtils.isFastClick()) return;
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true,
                        "module_name", "5-1");
                showAlarmModeDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            // An up event that reaches the activity was not consumed by a clickable child, so the
            // activity closes with no result set, and the caller gets the default RESULT_CANCELED.
            case MotionEvent.ACTION_UP:
                NoteLog.verboseIfEnabled(TAG, "onTouchEvent ACTION_UP: finish()!");
                finish();
                return true;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTimeChanged(BBKNoteAlarmTimePicker view, int newYear, int newMonth, int newDay, int newHour,
                              int newMinute) {
        updateDisplayedTime(newYear, newMonth, newDay, newHour, newMinute);
    }

    /**
     * receiver in order to finish the self when home key is pressed
     **/
    private class SystemDialogReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The extra is absent, or it reads the literal text "null"; either way the broadcast
            // is ignored.
            if (reason == null || "null".equals(String.valueOf(reason))) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                // The flag is set before finish so that finish() skips the exit animation.
                isHomeKeyPressed = true;
                finish();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
            }
        }
    }

    private class FinishOnEjectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any eject that matches the file-scheme filter closes the picker.
            finish();
        }
    }

    private void showAlarmModeDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Hides the picker panel while the dialog shows; the dismiss listener restores it 400 ms
        // later.
        parentLayout.setAlpha(0);
        NoteLog.debug(TAG, "popupAlarmModeDialog");
        final ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.alarm_mode_notification));
        items.add(getString(R.string.alarm_mode_ring));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setPositiveButton(null, null)
                .setNegativeButton(null, null);
        String[] strItems = items.toArray(new String[items.size()]);
        // Pre-checks row 1 (ring) when alarmMode is 1 and row 0 (notification) otherwise, which
        // matches the order of items.
        dialogBuilder.setSingleChoiceItems(strItems, alarmMode == 1 ? 1 : 0, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String clickName = items.get(which);
                        NoteLog.debug(TAG, "popupAlarmModeDialog onItemClick clickName: " + clickName);
                        alarmModeText.setText(clickName);
                        // The tapped index becomes the mode, so the item order above fixes 0 as
                        // notification and 1 as ring.
                        alarmMode = which;
                        dialog.dismiss();
                    }
                }
        );
        // Runs on every dismissal, whether by choice, back key or a touch outside, so the panel
        // always becomes visible again.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                parentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parentLayout.setAlpha(1);
                    }
                }, 400);
            }
        });
        AlertDialog dialog = dialogBuilder.create();

        // Removes the dialog's own dim so it does not stack on the dim behind the activity window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);

        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }
}
