/*
 * Runs the daily reminder settings screen. It has an on/off switch and a time entry that opens a
 * time picker. The switch state and the chosen time are saved through BillUtils, and
 * AlarmUtils.updateDailyAlarm schedules or cancels the alarm to match. Turning the switch on while
 * notifications for com.android.notes are disabled shows a permission dialog and then turns the
 * switch back off. Each onResume re-syncs the switch with the saved state and the notification
 * permission. selectedTime caches the last time shown in the summary, and getDailyAlarmTime
 * prefers it over the saved value.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.android.notes.R;
import com.android.notes.VersionUpgradeManager;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.NotesTitleView;
import com.vivo.app.BBKTimePickerDialog;
import com.vivo.common.widget.BBKTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also serves as the list's scroll listener, which shows the title divider once the list is
 * scrolled away from the top.
 */
public class NotificationManagerSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, AbsListView.OnScrollListener {

    private final static String TAG = "NotificationManagerSettingActivity";

    /**
     * Both keys must match the preference keys in preference_notification_manager, or
     * findPreference returns null and initResourceRefs fails when it adds the listeners.
     */
    private final static String ALARM_CHECK_KEY = "daily_alarm_check";
    private final static String ALARM_TIME_KEY = "daily_alarm_time";

    private VivoCheckBoxPreference dailyAlarmCheck;
    private Preference dailyAlarmTime;

    /**
     * Holds the key of the last preference passed to onPreferenceChange.
     */
    public String changedKey;
    /**
     * -1 means no time has been shown yet. updateTimeSummary replaces it with the displayed time,
     * and getDailyAlarmTime returns it in place of the saved value.
     */
    public long selectedTime = -1;
    /**
     * Records the 12/24-hour setting the cached timePickerDialog was built with. onPreferenceClick
     * compares it with the current system setting to decide whether to rebuild the dialog.
     */
    boolean is24HourFormat = true;

    private AlertDialog dialog;
    private BBKTimePickerDialog timePickerDialog;
    private NotesTitleView titleView;
    private Button leftButton;

    private boolean unusedFlag = false;

    /**
     * Set from the "extra_is_daily_alarm_key" intent extra. When true, every toggle also updates
     * the theme-list tips flag through BillUtils.
     */
    private boolean isDailyAlarmByThemeCard;

    /**
     * Wraps the launch intent in SecurityWrappedIntent on first access and stores it back with
     * setIntent. The instanceof check makes later calls return that same wrapper instead of
     * wrapping it again.
     */
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            super.setIntent(wrappedIntent);
            return wrappedIntent;
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Logger.debug(TAG, "---onCreate---");
        setContentView(R.layout.settings_notification_manager);

        // Must run before initResourceRefs, because the findPreference calls there need the
        // inflated preferences.
        addPreferencesFromResource(R.xml.preference_notification_manager);
        if (getWindow() != null) {
            //初始化窗口背景
            if (StaticUtils.getRomVersion() < 5.0f) {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            } else {
                // ROM version 5.0 and above uses a white window background and a white navigation
                // bar; older versions use a grey background.
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            }
        }
        // Must run before the intent check below, which calls dailyAlarmCheck.setChecked.
        initResourceRefs();
        Intent intent = getIntent();
        if(intent!=null){
            isDailyAlarmByThemeCard = intent.getBooleanExtra("extra_is_daily_alarm_key", false);
            Logger.debug(TAG, "onCreate isDailyAlarmByThemeCard: " + isDailyAlarmByThemeCard);

            // A theme-card launch turns the switch on through the same path as a user toggle. If
            // notifications are off, this shows the permission dialog and the switch ends up off.
            if(isDailyAlarmByThemeCard){
                dailyAlarmCheck.setChecked(true);
                onDailyAlarmToggled(true);
            }
        }
    }

    private void initResourceRefs() {
        Logger.debug(TAG, "initResourceRefs start---");
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setOnScrollListener(this);
        StaticUtils.setListHoldingMode(list, false);

        titleView = (NotesTitleView) findViewById(R.id.note_title);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(getString(R.string.notification_management));
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        StaticUtils.switchViewNightMode(leftButton, 0);

        dailyAlarmCheck = (VivoCheckBoxPreference) findPreference(ALARM_CHECK_KEY);
        StaticUtils.setSwitchButtonColors(dailyAlarmCheck, this);
        dailyAlarmTime = findPreference(ALARM_TIME_KEY);

        // On overseas ROMs both entries are removed from the "base" group. The fields still point
        // at them, so the listener setup below still runs.
        if (StaticUtils.isOverseasRom()) {
            removePreference2(dailyAlarmCheck);
            removePreference2(dailyAlarmTime);
        }

        dailyAlarmCheck.setOnPreferenceChangeListener(this);
        dailyAlarmTime.setOnPreferenceClickListener(this);

        Logger.debug(TAG, "initResourceRefs end ---");
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume ");
        super.onResume();

        // Re-reads the state on every resume, so changes made in the system notification settings
        // are reflected when the user returns.
        if (dailyAlarmCheck != null) {
            dailyAlarmCheck.setChecked(syncDailyAlarmState());
        }

        if (dailyAlarmTime != null) {
            updateTimeSummary(getDailyAlarmTime());
        }

        if (NotesUtils.shouldPopupAccessTips(this)) {
            NotesUtils.showAccessTipsDialog(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The picker opens at the hour and minute from getDailyAlarmTime, which is the cached
        // selectedTime or else the saved or default time.
        if (preference == dailyAlarmTime) {
            // 用当前的时间显示时间选择器对话框
            Date currentTime = new Date(getDailyAlarmTime());
            Calendar c = Calendar.getInstance();
            c.setTime(currentTime);

            // The first click builds the dialog. Later clicks reuse it with updateTime. The
            // exception is when the system 12/24-hour setting has changed since the dialog was
            // built: for example, built while 24-hour was on and the user then switches to
            // 12-hour, the mismatch causes a new dialog in the new format.
            if (timePickerDialog == null) {
                is24HourFormat = DateFormat.is24HourFormat(this);
                timePickerDialog = new BBKTimePickerDialog(this, timeSetListener,
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
            } else {
                if (timePickerDialog.isShowing()) {
                    timePickerDialog.dismiss();
                }

                if (is24HourFormat == DateFormat.is24HourFormat(this)) {
                    timePickerDialog.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                } else {
                    is24HourFormat = DateFormat.is24HourFormat(this);
                    // 系统设置的时间格式改变了，需要显示对应的时间格式
                    timePickerDialog = new BBKTimePickerDialog(this, timeSetListener,
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                }
            }
            // Reports a fixed event string through VcdAssistantUtils on each click of the time
            // entry.
            VcdAssistantUtils.sendEventWithVarargs("002|016|01|040", true);
        }
        return true;
    }

    /**
     * 每日提醒时间选择回调，更新提醒时间的显示并保存
     */
    BBKTimePickerDialog.OnTimeSetListener timeSetListener = new BBKTimePickerDialog.OnTimeSetListener() {

        // Reads the hour and minute from the picker view rather than from the callback arguments,
        // on today's date with seconds cleared. If that moment has already passed, it moves one
        // day ahead. For example, picking 20:08 at 21:00 gives tomorrow at 20:08.
        public void onTimeSet(BBKTimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
            calendar.set(Calendar.MINUTE, view.getCurrentMinute());
            // 这个地方还必须设置，秒，否则时间会有错误
            calendar.set(Calendar.SECOND, 0);
            long finalTime = calendar.getTime().getTime();
            if (finalTime < System.currentTimeMillis()) {
                // time has already passed today, move it to tomorrow
                finalTime = finalTime + 24 * 60 * 60 * 1000;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Logger.debug(TAG, "setDailyAlarm= " + formatter.format(finalTime));
            // Updates the summary and also caches finalTime in selectedTime.
            updateTimeSummary(finalTime);
            BillUtils.setBillDailyAlarmTime(finalTime);

            // Only reschedules while the switch is on. When it is off, the saved time is used the
            // next time setDailyAlarmChecked(true) calls getDailyAlarmTime.
            if (dailyAlarmCheck.isChecked()) {
                AlarmUtils.updateDailyAlarm(dailyAlarmCheck.isChecked(), finalTime);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. onDestroy clears its queue.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;

        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.debug(TAG, "onPreferenceChange getKey()=" + preference.getKey());

        // Only dailyAlarmCheck registers this listener in this class, so newValue is the check
        // box's Boolean.
        boolean newActionValue = (Boolean) newValue;

        changedKey = preference.getKey();
        if (changedKey.equals(dailyAlarmCheck.getKey())) {
            VcdAssistantUtils.sendEventWithVarargs("002|015|01|040", true);
            // onDailyAlarmToggled returns true on every path, so the check box always applies the
            // new value. In the notifications-off case, the posted runnable then sets it back to
            // false.
            return onDailyAlarmToggled(newActionValue);
        }

        // Any other key rejects the change.
        return false;
    }

    /**
     * Passed back into createNotificationPermissionDialog on each attempt, and onDestroy dismisses
     * it if it is still showing.
     */
    private AlertDialog dailyAlarmCheckedDialog = null;

    /**
     * Daily alarm 开关按钮被点击之后的操作，根据开关按钮是打开了还是关闭了，做相应的操作。
     */
    private boolean onDailyAlarmToggled(boolean isChecked) {

        // Only turning the switch on with notifications disabled takes this branch; turning it off
        // always goes to the else branch.
        if (isChecked && !StaticUtils.areNotificationsEnabled("com.android.notes")) {
            Logger.debug(TAG, "notification is close!");
            dailyAlarmCheckedDialog = NotesUtils.createNotificationPermissionDialog(this, dailyAlarmCheckedDialog);

            if (null == dailyAlarmCheckedDialog) {
                Logger.error(TAG, "null == DailyAlarmCheckedDialog");
                return true;
            }

            dailyAlarmCheckedDialog.setCancelable(false);
            // Posting delays the dialog and the uncheck until after onPreferenceChange has
            // returned and the check box has applied true. The later setChecked(false) therefore
            // overrides it and leaves the switch off.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog, the auto-bill flag and the event report happen only if the
                    // dialog exists and the activity is not finishing. The uncheck below happens
                    // either way, and the saved state is left unchanged.
                    if (null != dailyAlarmCheckedDialog && !isFinishing()) {
                        dailyAlarmCheckedDialog.show();
                        BillUtils.setAutoBillEverOpened(true);
                        VcdAssistantUtils.reportEvent030002();
                    }
                    dailyAlarmCheck.setChecked(false);

                    // For a theme-card launch, a failed enable sets the theme-list tips flag to
                    // true.
                    if (isDailyAlarmByThemeCard) {
                        BillUtils.setThemeListBillDailyAlarmTipsShow(true);
                    }
                }
            });
        } else { // 开启或者关闭
            // Saves the new state and schedules or cancels the alarm.
            setDailyAlarmChecked(isChecked);

            if (isDailyAlarmByThemeCard) {
                // The theme-list tip flag is the inverse of the switch: true when the alarm is
                // off, false when it is on.
                BillUtils.setThemeListBillDailyAlarmTipsShow(!isChecked);
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Only dismisses, so the picker instance stays cached for reuse in onPreferenceClick.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "-----onDestroy-----");

        // Dismisses the permission dialog and drops any pending posted runnable, so neither acts
        // on the destroyed activity. The picker reference is also released.
        if (null != dailyAlarmCheckedDialog && dailyAlarmCheckedDialog.isShowing()) {
            dailyAlarmCheckedDialog.dismiss();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if(timePickerDialog != null){
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }

        super.onDestroy();
        VersionUpgradeManager.stopQuery();
    }

    /**
     * Returning false makes PreferenceActivity refuse any fragment named in the launch intent.
     */
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    /**
     * Removes p from the group keyed "base". If that group is missing, it logs and returns without
     * removing anything.
     */
    public void removePreference2(Preference p) {
        Logger.debug(TAG, "removePreference()");
        PreferenceGroup base = (PreferenceGroup) findPreference("base");
        if (base == null) {
            Logger.debug(TAG, "removePreference : base is null exception ! remove failed");
            return;
        }
        base.removePreference(p);
    }

    /**
     * Decides what the switch should show. Returning from notification settings with notifications
     * now enabled turns the alarm on and clears the static flag, so this happens once. A saved
     * "on" state with notifications disabled is saved as off and cancelled. Otherwise the saved
     * state is returned as is.
     */
    private boolean syncDailyAlarmState() {
        if(DisplayUtils.isBackFromNotificationSettings && StaticUtils.areNotificationsEnabled("com.android.notes")) {
            Logger.debug(TAG, "back from settings, open daily alarm");
            setDailyAlarmChecked(true);
            DisplayUtils.isBackFromNotificationSettings = false;
            return true;
        }
        boolean isChecked = BillUtils.isBillDailyAlarmOpen();

        if (isChecked && !StaticUtils.areNotificationsEnabled("com.android.notes")) {
            setDailyAlarmChecked(false);
            return false;
        }

        return isChecked;
    }

    /**
     * Saves the flag first, then calls updateDailyAlarm with the time from getDailyAlarmTime.
     */
    private void setDailyAlarmChecked(boolean isChecked) {
        Logger.debug(TAG, "setDailyAlarmChecked, isChecked=" + isChecked);
        BillUtils.setBillDailyAlarmOpen(isChecked);
        AlarmUtils.updateDailyAlarm(isChecked, getDailyAlarmTime());
    }

    /**
     * Uses selectedTime if set, then the saved time. If nothing is saved, it uses 20:08:00 today,
     * moved to tomorrow if already past, and saves that default so later calls return it.
     */
    private long getDailyAlarmTime() {

        if (-1 == selectedTime) {
            long finalTime = BillUtils.getBillDailyAlarmTime();
            if (-1 == finalTime) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.set(java.util.Calendar.HOUR_OF_DAY, 20);
                c.set(java.util.Calendar.MINUTE, 8);
                c.set(java.util.Calendar.SECOND, 0);
                finalTime =  c.getTime().getTime();
                if (finalTime < System.currentTimeMillis()) {
                    // default time has already passed today, move it to tomorrow
                    finalTime += 24 * 60 * 60 * 1000;
                }
                BillUtils.setBillDailyAlarmTime(finalTime);
                return finalTime;
            } else {
                return finalTime;
            }
        }
        return selectedTime;
    }


    /**
     * Builds the format flags from the current system 12/24-hour setting. selectedTime is updated
     * only when formatting returns a non-null string.
     */
    private void updateTimeSummary(long timeInMillis) {
        int timeFlag = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(this)) {
            timeFlag |= DateUtils.FORMAT_24HOUR;
        } else {
            timeFlag |= DateUtils.FORMAT_12HOUR;
        }
        String formatTime = DateUtils.formatDateTime(this, timeInMillis, timeFlag);
        if (formatTime != null) {
            dailyAlarmTime.setSummary(formatTime);
            selectedTime = timeInMillis;
        }
    }

    /**
     * Set by onActivityResult from request codes 1 and 2.
     */
    private boolean isBillRequestGranted = false;
    /**
     * For request codes 1 and 2, RESULT_OK sets the flag and RESULT_CANCELED clears it. Any other
     * request or result code leaves it unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", isChecked()=" + dailyAlarmCheck.isChecked());
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    isBillRequestGranted = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.debug(TAG, "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    isBillRequestGranted = false;
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    isBillRequestGranted = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.debug(TAG, "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    isBillRequestGranted = false;
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The divider is shown whenever StaticUtils.isListAtTop reports that the list is not at
        // its top.
        if (titleView != null) {
            titleView.showDivider(! StaticUtils.isListAtTop(view, firstVisibleItem));
        }
    }
}
