/*
 * Runs a settings screen for a daily reminder alarm, where a checkbox turns it on or off and a
 * time row opens a time picker. onCreate loads the preference XML, may remove the alarm entries
 * and wires the listeners; each onResume re-syncs the checkbox and time summary from BillPrefs and
 * the system notification permission. A picked time goes to updateTimeSummary, which caches it in
 * selectedAlarmTime, then to BillPrefs, and to AlarmUtils if the alarm is on. getDailyAlarmTime
 * takes the cached time first, then the stored one, then a default. A tips dialog is also shown on
 * each resume until the user confirms it.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.AnalyticsUtils;
import com.android.notes.utils.BillPrefs;
import com.android.notes.utils.ContextUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.common.holding.HoldingLayout;
import com.vivo.app.BBKTimePickerDialog;
import com.vivo.common.widget.BBKTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import reminder.ReminderManager;

public class NotificationManagerSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "NotificationManagerSettingActivity";
    private static final String KEY_DAILY_ALARM_PREFERENCE = "daily_alarm_preference";
    private static final String KEY_DAILY_ALARM_CHECK = "daily_alarm_check";
    private static final String KEY_DAILY_ALARM_TIME = "daily_alarm_time";
    private static final String KEY_DAILY_ALARM_BLANK = "daily_alarm_blank";
    private static final String KEY_RECEIVE_BILL_THEME_CARD = "receive_bill_theme_card";
    private static final String KEY_READ_FAVORITES = "read_favorites";
    private static final String BASE_CATEGORY = "base";
    private PreferenceCategory dailyAlarmCategory;
    private Preference dailyAlarmTimePreference;
    private VivoCheckBoxPreference dailyAlarmCheckPreference;
    private PreferenceCategory dailyAlarmBlankCategory;
    private VivoCheckBoxPreference receiveBillThemeCardPreference;
    private VivoCheckBoxPreference readFavoritesPreference;

    private HoldingLayout holdingLayout;
    private NotesTitleView titleView;
    private Button leftButton;

    private BBKTimePickerDialog timePickerDialog;

    private SharedPreferences notePreferences;
    private AlertDialog accessTipsDialog;
    private boolean alarmResetPending;
    /**
     * -1 means no time has been shown in the summary yet, so getDailyAlarmTime falls back to the
     * stored value; updateTimeSummary sets it.
     */
    public long selectedAlarmTime = -1;
    boolean last24HourFormat = true;
    /**
     * Read once in onCreate and cleared only by the tips dialog's positive button, so the dialog
     * comes back on every resume until confirmed.
     */
    private boolean showAccessTips = false;

    /**
     * Builds today's date with the picked hour and minute and seconds set to zero; milliseconds
     * keep the current clock value. A time already past moves to the next day: at 21:00, picking
     * 20:30 gives today 20:30, which is past, so it becomes tomorrow 20:30. The hour and minute
     * are read from the picker view, not from the callback arguments.
     */
    BBKTimePickerDialog.OnTimeSetListener timeSetListener = new BBKTimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(BBKTimePicker view, int hourOfDay, int minute) {
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
            tempCalendar.set(Calendar.MINUTE, view.getCurrentMinute());
            tempCalendar.set(Calendar.SECOND, 0);
            long selectedTime = tempCalendar.getTime().getTime();
            if (selectedTime < System.currentTimeMillis()) {
                selectedTime = selectedTime + AlarmManager.INTERVAL_DAY;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogUtils.d(TAG, "setDailyAlarm= " + sdf.format(selectedTime));
            // Also sets selectedAlarmTime, so a later setDailyAlarmChecked(true) schedules this
            // time even when the alarm was off at the moment of picking.
            updateTimeSummary(selectedTime);
            BillPrefs.setDailyAlarmTime(selectedTime);
            // While the alarm is off, the time is only stored; it is scheduled once the checkbox
            // is turned on.
            if (dailyAlarmCheckPreference.isChecked()) {
                AlarmUtils.updateDailyAlarm(dailyAlarmCheckPreference.isChecked(), selectedTime);
            }
        }
    };

    /**
     * Runs the delayed runnable posted by handleDailyAlarmCheck; onDestroy removes whatever is
     * still queued on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    /**
     * The previous instance is passed back to ContextUtils.createNotificationDisabledDialog each
     * time the dialog is built again.
     */
    private AlertDialog alarmDisabledDialog = null;

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "---onCreate---");
        setContentView(R.layout.settings_notification_manager);
        addPreferencesFromResource(R.xml.preference_notification_manager);

        if (getWindow() != null) {
            // Newer ROM versions get a white window and navigation bar; older ones get a grey
            // background.
            if (DisplayUtils.getRomVersion() >= 5.0f) {
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            } else {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            }
        }
        initViews();

        notePreferences = ContextUtils.getSharedPreferences(getApplicationContext(), "note_file");
        if (DisplayUtils.needShowAccessTips(notePreferences)) {
            showAccessTips = true;
        }
    }

    private void initViews() {
        LogUtils.d(TAG, "initResourceRefs start---");

        holdingLayout = (HoldingLayout) findViewById(R.id.holding_layout);
        titleView = (NotesTitleView) LayoutInflater.from(this).inflate(R.layout.bbk_title_view_layout, null);
        holdingLayout.addHeaderView(titleView);
        titleView.setBackgroundResource(R.drawable.activity_title_bar_white);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dailyAlarmCategory = (PreferenceCategory) findPreference(KEY_DAILY_ALARM_PREFERENCE);
        dailyAlarmCheckPreference = (VivoCheckBoxPreference) findPreference(KEY_DAILY_ALARM_CHECK);
        dailyAlarmTimePreference = findPreference(KEY_DAILY_ALARM_TIME);
        dailyAlarmBlankCategory = (PreferenceCategory) findPreference(KEY_DAILY_ALARM_BLANK);
        receiveBillThemeCardPreference = (VivoCheckBoxPreference) findPreference(KEY_RECEIVE_BILL_THEME_CARD);
        readFavoritesPreference = (VivoCheckBoxPreference) findPreference(KEY_READ_FAVORITES);
        // Removal only detaches the four entries from the "base" group. The fields still hold
        // them, so the listeners below and the onResume updates still act on the detached
        // preferences.
        if (DisplayUtils.shouldHideDailyAlarm()) {
            removeFromBase(dailyAlarmCategory);
            removeFromBase(dailyAlarmCheckPreference);
            removeFromBase(dailyAlarmTimePreference);
            removeFromBase(dailyAlarmBlankCategory);
        }
        dailyAlarmCheckPreference.setOnPreferenceChangeListener(this);
        dailyAlarmTimePreference.setOnPreferenceClickListener(this);

        LogUtils.d(TAG, "initResourceRefs end ---");
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume ");
        super.onResume();
        // Recomputed on each resume so that a notification permission changed outside the app is
        // reflected in the checkbox and in the scheduled alarm.
        if (dailyAlarmCheckPreference != null) {
            dailyAlarmCheckPreference.setChecked(resolveDailyAlarmChecked());
        }
        if (dailyAlarmTimePreference != null) {
            updateTimeSummary(getDailyAlarmTime());
        }
        if (showAccessTips) {
            LogUtils.d(TAG, "---need show tips---");
            // Keeps a second tips dialog from opening over one that is already showing.
            if (accessTipsDialog == null || !accessTipsDialog.isShowing()) {
                showAccessTipsDialog();
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The picker is reused between clicks. It is rebuilt only when the system 24-hour setting
        // differs from last24HourFormat. That field starts true and is updated whenever the
        // picker is built or rebuilt.
        if (preference == dailyAlarmTimePreference) {
            // The picker starts at the effective alarm time: the cached, stored or default value
            // from getDailyAlarmTime.
            Date dailyAlarmDate = new Date(getDailyAlarmTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dailyAlarmDate);
            if (timePickerDialog == null) {
                last24HourFormat = DateFormat.is24HourFormat(this);
                timePickerDialog = new BBKTimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));

                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
            } else {
                if (timePickerDialog.isShowing()) {
                    // A picker still showing is closed before it is replaced or opened again with
                    // fresh values.
                    timePickerDialog.dismiss();
                }
                if (last24HourFormat != DateFormat.is24HourFormat(this)) {
                    last24HourFormat = DateFormat.is24HourFormat(this);
                    timePickerDialog = new BBKTimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();

                } else {
                    // Same 24-hour setting, so the existing picker is reused and only its hour and
                    // minute are reset.
                    timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                }
            }
            AnalyticsUtils.reportEvent("002|016|01|040", true, new String[0]);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtils.d(TAG, "onPreferenceChange getKey()=" + preference.getKey());
        boolean handled = false;
        // The cast assumes a Boolean value. Only the daily alarm checkbox registers this listener.
        boolean isChecked = (Boolean) newValue;

        String dailyAlarmCheckKey = dailyAlarmCheckPreference.getKey();
        if (preference.getKey().equals(dailyAlarmCheckKey)) {
            AnalyticsUtils.reportEvent("002|015|01|040", true, new String[0]);
            handled = handleDailyAlarmCheck(isChecked);
        }
        // Returns false for any other key, which rejects that change. For the checkbox the result
        // is true, so the framework commits the new value.
        return handled;
    }

    private boolean handleDailyAlarmCheck(boolean isChecked) {
        // Turning the alarm on while notifications for this package are off does not schedule
        // anything. It leads instead to the permission dialog and a reset of the checkbox.
        if (isChecked && !DisplayUtils.isNotificationEnabled("com.android.notes")) {
            LogUtils.d(TAG, "notification is close!");
            alarmDisabledDialog = ContextUtils.createNotificationDisabledDialog(NotificationManagerSettingActivity.this,
                    alarmDisabledDialog);
            if (null == alarmDisabledDialog) {
                LogUtils.i(TAG, "null == DailyAlarmCheckedDialog");
            } else {
                alarmDisabledDialog.setCancelable(false);
                // Posted 50 ms later because returning true lets the checkbox apply the new
                // checked value after this listener returns; calling setChecked(false) right away
                // would be overwritten by that.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The isFinishing check keeps the dialog from being shown on an activity
                        // that is closing. The checkbox is still reset in that case.
                        if (alarmDisabledDialog != null && !isFinishing()) {
                            alarmDisabledDialog.show();
                            BillPrefs.setNotificationDialogShown(true);
                            AnalyticsUtils.reportNotificationDialogShown();
                        }
                        dailyAlarmCheckPreference.setChecked(false);
                        if (alarmResetPending) {
                            BillPrefs.setDailyAlarmClosed(true);
                        }
                    }
                }, 50);
            }
        } else {
            // Turning the alarm off, or on while notifications are allowed, is stored at once and
            // the alarm is rescheduled or cancelled.
            setDailyAlarmChecked(isChecked);
            if (alarmResetPending) {
                BillPrefs.setDailyAlarmClosed(!isChecked);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Dialogs are closed when the screen leaves the foreground. The tips dialog is rebuilt by
        // onResume while showAccessTips is still true.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        if (accessTipsDialog != null) {
            accessTipsDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "-----onDestroy-----");
        if (alarmDisabledDialog != null && alarmDisabledDialog.isShowing()) {
            alarmDisabledDialog.dismiss();
        }
        if (handler != null) {
            // Drops the pending delayed runnable so it cannot show a dialog or touch preferences
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        super.onDestroy();
        VersionUpgradeManager.stopQuery();
    }

    public void removeFromBase(Preference preference) {
        LogUtils.d(TAG, "removePreference()");
        // The "base" group is looked up on every call. If it is missing, the removal is logged and
        // skipped, and the preference stays on screen.
        PreferenceGroup loadedp = (PreferenceGroup) findPreference(BASE_CATEGORY);
        if (null == loadedp) {
            LogUtils.d(TAG, "removePreference : " + BASE_CATEGORY + " is null exception ! remove failed");
        } else {
            loadedp.removePreference(preference);
        }
    }

    /**
     * Has three outcomes. Coming back from notification settings with notifications now on forces
     * the alarm on and clears the flag, so that happens once. Otherwise the stored flag is used,
     * except that an enabled alarm is switched off and its stored flag cleared when notifications
     * are off. Example: stored true with notifications off returns false and cancels the alarm
     * through setDailyAlarmChecked.
     */
    private boolean resolveDailyAlarmChecked() {
        boolean isChecked = true;
        // special for back from setting
        if (DisplayUtils.isBackFromNotificationSettings && DisplayUtils.isNotificationEnabled("com.android.notes")) {
            LogUtils.d(TAG, "back from settings, open daily alarm");
            setDailyAlarmChecked(true);
            DisplayUtils.isBackFromNotificationSettings = false;
        } else {
            // read current pref
            isChecked = BillPrefs.isDailyAlarmEnabled();
            // if dailyAlarm is open but notification is close, close it
            if (isChecked) {
                if (!DisplayUtils.isNotificationEnabled("com.android.notes")) {
                    setDailyAlarmChecked(false);
                    isChecked = false;
                }
            }
        }
        return isChecked;
    }


    /**
     * Stores the flag first and then passes the current effective time to AlarmUtils, which
     * receives the flag together with the time.
     */
    private void setDailyAlarmChecked(boolean isChecked) {
        LogUtils.d(TAG, "setDailyAlarmChecked, isChecked=" + isChecked);
        BillPrefs.setDailyAlarmEnabled(isChecked);
        AlarmUtils.updateDailyAlarm(isChecked, getDailyAlarmTime());
    }

    private long getDailyAlarmTime() {
        long dailyAlarmTime;
        // -1 is the "unset" marker for both the cached and the stored time. When both are unset, a
        // default of 20:08 today is used, moved to tomorrow if already past, and stored so later
        // reads give the same value. Example: called at 21:00, the default becomes tomorrow 20:08.
        if (-1 == selectedAlarmTime) {
            dailyAlarmTime = BillPrefs.getDailyAlarmTime();
            if (-1 == dailyAlarmTime) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, 8);
                calendar.set(Calendar.SECOND, 0);
                dailyAlarmTime = calendar.getTime().getTime();
                if (dailyAlarmTime < System.currentTimeMillis()) {
                    dailyAlarmTime = dailyAlarmTime + AlarmManager.INTERVAL_DAY;
                }
                BillPrefs.setDailyAlarmTime(dailyAlarmTime);
            }
        } else {
            dailyAlarmTime = selectedAlarmTime;
        }
        return dailyAlarmTime;
    }

    private void updateTimeSummary(long dailyAlarmTime) {
        // Follows the system 24-hour setting, so the same time shows as 20:08 or as 8:08 PM.
        String time = DateUtils.formatDateTime(this, dailyAlarmTime, DateFormat.is24HourFormat(this) ?  DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        if (time != null) {
            dailyAlarmTimePreference.setSummary(time);
            // Caches the shown time so getDailyAlarmTime returns what the summary displays; a null
            // format result leaves both the summary and the cache unchanged.
            selectedAlarmTime = dailyAlarmTime;
        }
    }

    private static final int REQUEST_FOR_BILL_DECRYPT = 1;
    private static final int REQUEST_FOR_BILL_ENCRYPT = 2;
    private boolean billRequestResult = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", isChecked()=" + dailyAlarmCheckPreference.isChecked());
        // Both request codes record OK as true and CANCELED as false in billRequestResult; any
        // other result code leaves the field unchanged.
        switch (requestCode) {
            case REQUEST_FOR_BILL_DECRYPT:
                if (resultCode == Activity.RESULT_OK) {
                    billRequestResult = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d(TAG, "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    billRequestResult = false;
                }
                break;
            case REQUEST_FOR_BILL_ENCRYPT:
                if (resultCode == Activity.RESULT_OK) {
                    billRequestResult = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d(TAG, "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    billRequestResult = false;
                }
                break;
            default:
                break;
        }
    }

    private void showAccessTipsDialog() {
        LogUtils.d(TAG, "---showAccessTipsDialog---");
        View promptView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        // The dialog cannot be cancelled, so the user must either continue or leave the screen.
        accessTipsDialog = new AlertDialog.Builder(this, R.style.NoteAlertDialog)
                .setTitle(R.string.access_tips_title)
                .setView(promptView)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "Tips Positive");
                        // Confirming saves the acceptance to the "note_file" preferences, clears
                        // the flag so onResume stops showing the dialog, marks acceptance globally
                        // and initialises ReminderManager with the application context.
                        DisplayUtils.markAccessTipsConfirmed(notePreferences.edit()).apply();
                        accessTipsDialog.dismiss();
                        showAccessTips = false;
                        DisplayUtils.accessTipsAccepted = true;
                        ReminderManager.getInstance().init(NotesApplication.getInstance().getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "Tips Negative");
                        accessTipsDialog.dismiss();
                        // Declining closes this screen without recording anything, so the tips
                        // appear again next time.
                        finish();
                    }
                }).create();
        accessTipsDialog.setCancelable(false);
        accessTipsDialog.show();

        try {
            Context alertDialogContext = accessTipsDialog.getContext();
            // The divider is found by resource name in the platform "android" package. If it is
            // missing, the lookup yields an id with no matching view, the null view throws, and
            // the catch below only prints the stack trace.
            int titleDividerId = alertDialogContext.getResources().getIdentifier("titleDivider", "id",
                    "android");
            View titleDivider = accessTipsDialog.getWindow().getDecorView().findViewById(titleDividerId);
            // hide the title divider
            titleDivider.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
