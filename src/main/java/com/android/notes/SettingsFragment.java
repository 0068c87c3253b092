/*
 * Settings screen fragment that loads preferences from XML, binds them once the layout is
 * inflated, hides entries the build or installed apps do not support, and routes clicks and
 * checkbox changes to dialogs, other activities or stored values. The daily reminder runs through
 * handleDailyAlarmChecked, setDailyAlarmChecked and the time picker listener, which store state in
 * BillPrefs and reschedule through AlarmUtils, while the alarmTime field caches the last shown
 * time. Bill encryption is confirmed by an external lock-screen activity launched for a result;
 * onActivityResult writes the flag to the notes database, and onResume reads it back. onCreate
 * must run before onCreateView, since initPreferences and the handlers use the contexts it stores,
 * and onResume resynchronizes the checkboxes each time the screen returns.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.notes.faq.FAQActivity;
import com.android.notes.vcd.NotesStatistics;
import com.android.notes.autolink.AutoLinkHelper;
import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.jovifavorite.FavoriteManager;
import com.android.notes.newfunction.AutoAccountSettingActivity;
import com.android.notes.newfunction.SmartDictationSettingActivity;
import com.android.notes.newfunction.NewFunctionSettingUtils;
import com.android.notes.utils.AnalyticsUtils;
import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.BillPrefs;
import com.android.notes.utils.BillUtils;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.utils.ContextUtils;
import com.android.notes.utils.DbKeyProvider;
import com.android.notes.utils.DbUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NetworkMonitor;
import com.android.notes.utils.SettingsUtils;
import com.android.notes.widget.FunctionStatusPreference;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.common.holding.HoldingLayout;
import com.vivo.app.BBKTimePickerDialog;
import com.vivo.app.VivoContextListDialog;
import com.vivo.common.widget.BBKTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registers itself as both click and change listener for many preferences, so each handler tells
 * them apart by object identity or by key.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "SettingsFragment";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so the
     * four values must stay distinct.
     */
    private static final int REQUEST_FOR_BILL_DECRYPT = 1;
    private static final int REQUEST_FOR_BILL_ENCRYPT = 2;
    private static final int REQUEST_SMART_BILL_SETTING = 101;
    private static final int REQUEST_SMART_DICTATION_SETTING = 102;
    private Context context;
    private Activity activity;
    private Context appContext;
    /**
     * Entry channel as a string: "3" by default, "2" when the intent carries extra_inner_key 0,
     * and "1" for one specific come_from sender, which overrides "2"; only "2" is reported in
     * onCreate.
     */
    private String source;
    /**
     * Read from the launching intent; when true the reminder is switched on during creation, and
     * the pending flag in BillPrefs then tracks whether it still needs enabling.
     */
    private boolean isDailyAlarmByThemeCard;
    private Preference checkUpdatePref;//检查更新
    private Preference assistancePref;//帮助与反馈
    private PreferenceCategory dailyAlarmCategory;//每日一览
    private VivoCheckBoxPreference dailyAlarmCheckPref;
    private Preference dailyAlarmTimePref;
    private VivoCheckBoxPreference billEncryptPref;
    private Preference cloudRecycleBinPref;
    private Preference jovifavoritePref;
    private PreferenceCategory entranceCategory;
    private Preference displayStylePref;
    private Preference displaySortPref;
    private FunctionStatusPreference smartBillPref;
    private FunctionStatusPreference smartDictationPref;
    private Preference notificationPref;
    private HoldingLayout holdingLayout;
    private NotesTitleView titleView;
    private Button leftButton;
    /**
     * Cached reminder timestamp in epoch milliseconds; -1 means not yet known, which makes
     * getDailyAlarmTime fall back to BillPrefs. Only updateDailyAlarmSummary writes it.
     */
    public long alarmTime = -1;
    private BBKTimePickerDialog timePickerDialog;
    /**
     * 24-hour mode the reused time picker was last rebuilt for; it starts as true and changes only
     * on the rebuild path in onPreferenceClick.
     */
    boolean is24Hour = true;
    private AlertDialog accessTipsDialog;
    private SharedPreferences notesPrefs;
    /**
     * Stays true until the access tips dialog is confirmed, so onResume shows the dialog again
     * after each onPause dismissed it.
     */
    private boolean needShowTips = false;
    /**
     * Reads the hour and minute from the picker view and builds a timestamp for today at that time
     * with seconds zeroed. The value updates the summary and cache and is saved, but the alarm is
     * rescheduled only while the reminder is checked.
     */
    BBKTimePickerDialog.OnTimeSetListener timeSetListener = new BBKTimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(BBKTimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
            calendar.set(Calendar.MINUTE, view.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);
            long time = calendar.getTime().getTime();
            // Example: picking 07:30 at 09:00 gives a timestamp earlier than now, so one
            // INTERVAL_DAY (86,400,000 ms) moves it to 07:30 tomorrow.
            if (time < System.currentTimeMillis()) {
                time += AlarmManager.INTERVAL_DAY;
            }
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogUtils.d(TAG, "setDailyAlarm= " + sf.format(time));
            updateDailyAlarmSummary(time);
            BillPrefs.saveDailyAlarmTime(time);
            if (dailyAlarmCheckPref.isChecked()) {
                AlarmUtils.updateDailyAlarm(dailyAlarmCheckPref.isChecked(), time);
            }
        }
    };
    /**
     * Serves as the scheduler for the delayed notification dialog; onDestroy clears its queue.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            final int what = msg.what;
        }
    };
    /**
     * Dialog shown when the reminder is turned on while notifications are off; it is kept so
     * createNotificationClosedDialog can reuse it and onDestroy can dismiss it.
     */
    private android.app.AlertDialog dailyAlarmDialog = null;
    /**
     * Outcome of the last lock-screen confirmation, set in onActivityResult and returned by
     * onPreferenceChange for the encryption checkbox.
     */
    private boolean billOperationSuccess = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "---onCreate---");
        // Preferences must exist before the theme-card branch below looks one up by key.
        addPreferencesFromResource(R.xml.settings_new);
        activity = getActivity();
        context = getContext();
        // The application context outlives this fragment and serves preference storage, package
        // queries and system setting lookups.
        appContext = context.getApplicationContext();
        final Intent intent = activity.getIntent();
        source = "3";
        if (intent != null) {
            // extra_inner_key 0 marks an internal launch; the billing check runs for every other
            // launch, including when the extra is absent and the default -1 is read.
            if (intent.getIntExtra("extra_inner_key", -1) == 0) {
                source = "2";
            } else {
                checkBillingSetting();
            }
            if ("com.vivo.hiboard".equals(intent.getStringExtra("come_from"))) {
                source = "1";
            }
            isDailyAlarmByThemeCard = intent.getBooleanExtra("extra_is_daily_alarm_key", false);
            LogUtils.d(TAG, "onCreate isDailyAlarmByThemeCard: " + isDailyAlarmByThemeCard);
            if (isDailyAlarmByThemeCard) {
                // the other preferences are bound in onCreateView, which runs later
                dailyAlarmCheckPref = (VivoCheckBoxPreference) findPreference("daily_alarm_check");
                dailyAlarmCheckPref.setChecked(true);
                // Takes the same path as a user tick, so with notifications disabled the checkbox
                // is unchecked again once the posted dialog task runs.
                handleDailyAlarmChecked(true);
            }
        } else {
            checkBillingSetting();
        }
        if ("2".equals(source)) {
            AnalyticsUtils.reportEvent("002|000|02|040", true, "channel", source);
        }
        notesPrefs = ContextUtils.getSharedPreferences(appContext, "note_file");
        // Decided once per creation; onResume then shows the dialog while the flag holds.
        if (DisplayUtils.needShowAccessTips(notesPrefs)) {
            needShowTips = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view built by the superclass call is not used; the fragment returns its own layout
        // with a title header.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_settings_screen, container, false);
        initTitleView(view);
        // Binding happens here, after onCreate loaded the XML, so the fields are set before
        // onResume reads them.
        initPreferences();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "-----onResume-----");
        // Null checks cover a resume before binding; each resume re-reads the reminder and
        // encryption state so changes made on other screens show up.
        if (dailyAlarmCheckPref != null) {
            // checkDailyAlarmState may also persist a changed state and reschedule the alarm as a
            // side effect.
            dailyAlarmCheckPref.setChecked(checkDailyAlarmState());
        }
        if (dailyAlarmTimePref != null) {
            updateDailyAlarmSummary(getDailyAlarmTime());
        }
        if (billEncryptPref != null) {
            // Reads the flag from the notes database, so the checkbox follows what setBillEncrypt
            // stored rather than the state the tap left.
            billEncryptPref.setChecked(isBillEncrypted());
        }
        if (needShowTips) {
            LogUtils.d(TAG, "---need show tips---");
            // Avoids stacking a second dialog when one from an earlier resume is still showing.
            if (accessTipsDialog == null || !accessTipsDialog.isShowing()) {
                showAccessTipsDialog();
            }
        }
    }

    @Override
    public void onPause() {
        // Dialogs are dismissed on pause so no window outlives the visible screen; the tips dialog
        // returns on the next resume while needShowTips stays true.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        if (accessTipsDialog != null) {
            accessTipsDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "-----onDestroy-----");
        if (dailyAlarmDialog != null && dailyAlarmDialog.isShowing()) {
            dailyAlarmDialog.dismiss();
        }
        // Drops the delayed runnable posted by handleDailyAlarmChecked so it cannot show a dialog
        // after the fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        super.onDestroy();
        // Stops any version query started from the check-update entry.
        VersionUpgradeManager.stopQuery();
    }

    /**
     * Binds each preference field by key, then removes unsupported entries and attaches this
     * fragment as listener to the rest. Removed preferences keep their field references, so later
     * code that touches them still finds objects.
     */
    private void initPreferences() {
        LogUtils.d(TAG, "initResourceRefs start---");
        checkUpdatePref = findPreference("check_update");
        smartBillPref = (FunctionStatusPreference) findPreference("smart_bill");
        smartDictationPref = (FunctionStatusPreference) findPreference("smart_dictation");
        notificationPref = findPreference("notification_management");
        assistancePref = findPreference("assistance");
        dailyAlarmCategory = (PreferenceCategory) findPreference("daily_alarm_preference");
        dailyAlarmCheckPref = (VivoCheckBoxPreference) findPreference("daily_alarm_check");
        dailyAlarmTimePref = findPreference("daily_alarm_time");
        billEncryptPref = (VivoCheckBoxPreference) findPreference("bill_encrypt");
        cloudRecycleBinPref = findPreference("cloud_recycle_bin");
        jovifavoritePref = findPreference("jovi_favorite_setting");
        entranceCategory = (PreferenceCategory) findPreference("entrance_to_other_app_blank");
        displayStylePref = findPreference("display_list_style");
        displaySortPref = findPreference("display_list_sort");
        initDisplayPreference();
        // A restricted build hides help, the reminder entries and bill encryption, and their
        // listeners are attached only in the else branch.
        if (DisplayUtils.isRestrictedVersion()) {
            removeFromBase(assistancePref);
            removeFromBase(dailyAlarmCategory);
            removeFromBase(dailyAlarmCheckPref);
            removeFromBase(dailyAlarmTimePref);
            removeFromBase(billEncryptPref);
        } else {
            assistancePref.setOnPreferenceClickListener(this);
            // The arrow icon is mirrored for right-to-left layouts.
            if (DeviceUtils.isRtl()) {
                assistancePref.setIcon(R.drawable.ic_btn_arrow_rtl);
            } else {
                assistancePref.setIcon(R.drawable.ic_btn_arrow);
            }
            dailyAlarmCheckPref.setOnPreferenceChangeListener(this);// daily alarm
            dailyAlarmTimePref.setOnPreferenceClickListener(this);
            billEncryptPref.setOnPreferenceChangeListener(this);
        }
        if (NewFunctionSettingUtils.isAutoBillAllowed()) {
            smartBillPref.setOnPreferenceClickListener(this);
        } else {
            removeFromBase(smartBillPref);
        }
        if (NewFunctionSettingUtils.isDictationAllowed()) {
            smartDictationPref.setOnPreferenceClickListener(this);
        } else {
            removeFromBase(smartDictationPref);
        }
        // Add for checking upgrade
        checkUpdatePref.setIcon(null);
        checkUpdatePref.setSummary(getAppVersionName());
        checkUpdatePref.setOnPreferenceClickListener(this);
        displayStylePref.setOnPreferenceClickListener(this);
        displaySortPref.setOnPreferenceClickListener(this);
        notificationPref.setOnPreferenceClickListener(this);
        // Without upgrade support both the update entry and its spacer category are hidden.
        if (!VersionUpgradeManager.isSupported()) {
            removeFromBase(checkUpdatePref);
            removeFromBase(entranceCategory);
        }
        boolean isBillingOpen = false;
        // The reminder category is removed here whatever the checks above decided.
        removeFromBase(dailyAlarmCategory);
        // isBillingOpen ends true when at least one of the favorite and cloud recycle entries
        // stays visible.
        if (!FavoriteManager.getInstance(appContext).isSupported()) {
            removeFromBase(jovifavoritePref);
            isBillingOpen = false;
        } else {
            jovifavoritePref.setOnPreferenceClickListener(this);
            isBillingOpen = true;
        }
        // Asks another package for its note_recycle value with default 0; the entry is kept only
        // when the answer is the Integer 1, and a null answer hides it.
        Object cloudRcycleVal = DisplayUtils.queryPackageValue(appContext, "com.evmerel.cloud", null,
                "note_recycle", 0);
        if (cloudRcycleVal == null || 1 != ((Integer) cloudRcycleVal).intValue()) {
            removeFromBase(cloudRecycleBinPref);
        } else {
            cloudRecycleBinPref.setOnPreferenceClickListener(this);
            isBillingOpen = true;
        }
        // the blank category is only removed when neither entry is shown
        if (!isBillingOpen) {
            PreferenceCategory cloudCategory = (PreferenceCategory) findPreference("jovi_cloud_blank");
            removeFromBase(cloudCategory);
        }
        LogUtils.d(TAG, "initResourceRefs end ---");
    }

    /**
     * Builds the custom title bar: inflates it with the application context, adds it as header of
     * the holding layout, and wires the back button to finish the host activity.
     */
    private void initTitleView(View view) {
        LogUtils.d(TAG, "initResourceRefs start---");
        holdingLayout = (HoldingLayout) view.findViewById(R.id.holding_layout);
        titleView = (NotesTitleView) LayoutInflater.from(appContext).inflate(R.layout.bbk_title_view_layout, null);
        holdingLayout.addHeaderView(titleView);
        titleView.setCenterText(getString(R.string.setting));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleView.setBackgroundResource(R.drawable.activity_title_bar_white);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == checkUpdatePref) {
            LogUtils.d(TAG, "onPreferenceClick, upgrade mannully");
            VersionUpgradeManager.checkVersion(appContext, 2);
            AnalyticsUtils.reportEvent("002|020|01|040", true, new String[0]);
        } else if (preference == assistancePref) {
            LogUtils.d(TAG, "onPreferenceClick, jump to assistance & help");
            NotesStatistics.reportEvent(appContext, "002|002|01|040", NotesStatistics.DEFAULT_EVENT_TYPE, null, null, false);
            // The help page opens only when the network check on the activity allows it.
            if (SettingsUtils.isNetworkAllowed(activity)) {
                jumpToFaq(appContext);
            }
        } else if (preference == dailyAlarmTimePref) {
            // The stored reminder is a full timestamp; only its hour and minute seed the picker.
            Date date = new Date(getDailyAlarmTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The picker is created once and then reused; it is rebuilt only when the system
            // 24-hour setting differs from is24Hour, and otherwise its time is refreshed with
            // updateTime. A picker that is still showing is dismissed before it is shown again.
            if (timePickerDialog == null) {
                timePickerDialog = new BBKTimePickerDialog(context, timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(appContext));
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
            } else {
                if (timePickerDialog.isShowing()) {
                    timePickerDialog.dismiss();
                }
                // Example: on a 12-hour device the first click builds the picker; the next click
                // sees is24Hour true against false, records false and rebuilds, and later clicks
                // take the updateTime path.
                if (is24Hour != DateFormat.is24HourFormat(appContext)) {
                    is24Hour = DateFormat.is24HourFormat(appContext);
                    timePickerDialog = new BBKTimePickerDialog(context, timeSetListener,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(appContext));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                } else {
                    timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                }
            }
            AnalyticsUtils.reportEvent("002|016|01|040", true, new String[0]);
        } else if (preference == cloudRecycleBinPref) {
            // A failure to start the cloud activity, such as its package being absent, is caught
            // and logged, and the event below is still reported.
            try {
                Intent intentCloud = new Intent();
                intentCloud.setClassName("com.evmerel.cloud", "com.evmerel.cloud.ui.DelegateActivity");
                Bundle bundle = new Bundle();
                bundle.putInt("source_id", 110);
                intentCloud.putExtras(bundle);
                startActivity(intentCloud);
            } catch (Exception e) {
                LogUtils.i(TAG, "onPreferenceClick e:" + e.getMessage());
                e.printStackTrace();
            }
            AnalyticsUtils.reportEvent("002|019|01|040", true, new String[0]);
        } else if (preference == jovifavoritePref) {
            Intent intent = new Intent();
            intent.setData(Uri
                    .parse("favorite://favorite.example/settings"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("source", "note");
            // The favorites settings start only if some activity resolves the URI; there is no try
            // block around this startActivity.
            if (appContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
            }
            AnalyticsUtils.reportEvent("002|018|01|040", true, new String[0]);
        } else if (preference == displayStylePref) {
            // 0 opens the list-style choices and 1 the sort-order choices.
            showDisplayDialog(0);
        } else if (preference == displaySortPref) {
            showDisplayDialog(1);
        } else if (preference == smartBillPref) {
            Intent intent = new Intent(context, AutoAccountSettingActivity.class);
            // Launched for a result so onActivityResult can refresh the status shown on this
            // entry.
            startActivityForResult(intent, REQUEST_SMART_BILL_SETTING);
        } else if (preference == smartDictationPref) {
            Intent intent = new Intent(context, SmartDictationSettingActivity.class);
            startActivityForResult(intent, REQUEST_SMART_DICTATION_SETTING);
        } else if (preference == notificationPref) {
            Intent intent = new Intent(context, NotificationManagerSettingActivity.class);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Prefixes a non-empty versionName with V, so 1.2 becomes V1.2; a null or empty name or a
     * lookup failure yields an empty string.
     */
    public String getAppVersionName() {
        String appVersionName = "";
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            if (appVersionName != null && appVersionName.length() > 0) {
                appVersionName = "V" + appVersionName;
            } else {
                appVersionName = "";
            }
        } catch (Exception e) {
            appVersionName = "";
        }
        return appVersionName;
    }

    /**
     * Builds a list dialog for type 0 (three list styles) or any other type (two sort orders). The
     * clicked position is stored as is, so the order of the added strings must match the indices
     * initDisplayPreference maps back to summaries.
     */
    private void showDisplayDialog(final int type) {
        LogUtils.d(TAG, "popDisplayDialog dialog type: " + type);
        ArrayList<String> list = new ArrayList<>();
        if (type == 0) {
            list.add(getString(R.string.setting_list_style_default));
            list.add(getString(R.string.setting_list_style_skin));
            list.add(getString(R.string.setting_list_style_folder_color));
        } else {
            list.add(getString(R.string.setting_list_sort_create_time));
            list.add(getString(R.string.setting_list_sort_modify_time));
        }
        final VivoContextListDialog dialog = new VivoContextListDialog(context, list);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String clickName = (String) (parent.getItemAtPosition(position));
                LogUtils.d(TAG, "popDisplayDialog onItemClick clickName: " + clickName);
                if (type == 0) {
                    displayStylePref.setSummary(clickName);
                    ContextUtils.setDisplayStyle(appContext, position);
                    AnalyticsUtils.reportEvent("002|013|01|040", true, "view_by", String.valueOf(position));
                } else {
                    displaySortPref.setSummary(clickName);
                    ContextUtils.setListOrder(appContext, position);
                    // Position 0 is reported as create and every other position as update.
                    AnalyticsUtils.reportEvent("002|014|01|040", true, "order_by", (position == 0) ? "create" : "update");
                }
                // The dialog closes only after the choice is saved and reported.
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * Sets summaries from the stored style and order; a stored value outside the listed cases
     * leaves that summary unchanged.
     */
    private void initDisplayPreference() {
        int displayStyle = ContextUtils.getDisplayStyle(appContext);
        switch (displayStyle) {
            case 0:
                displayStylePref.setSummary(getResources().getString(R.string.setting_list_style_default));
                break;
            case 1:
                displayStylePref.setSummary(getResources().getString(R.string.setting_list_style_skin));
                break;
            case 2:
                displayStylePref.setSummary(getResources().getString(R.string.setting_list_style_folder_color));
                break;
        }
        int listOrder = ContextUtils.getListOrder(appContext);
        switch (listOrder) {
            case 0:
                displaySortPref.setSummary(getResources().getString(R.string.setting_list_sort_create_time));
                break;
            case 1:
                displaySortPref.setSummary(getResources().getString(R.string.setting_list_sort_modify_time));
                break;
        }
        LogUtils.d(TAG, "<initDisplayPreference> displayStyle: " + displayStyle + ", listOrder: " + listOrder);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean ret = false;
        LogUtils.d(TAG, "onPreferenceChange getKey()=" + preference.getKey());
        final boolean value = (Boolean) newValue;
        if (preference.getKey().equals(dailyAlarmCheckPref.getKey())) {
            AnalyticsUtils.reportEvent("002|015|01|040", true, new String[0]);
            // handleDailyAlarmChecked returns true, so the tick is accepted here and any refusal
            // is applied later by unchecking.
            ret = handleDailyAlarmChecked(value);

        } else if (preference.getKey().equals(billEncryptPref.getKey())) {
            AnalyticsUtils.reportEvent("002|017|01|040", true, "is_secret", value ? "1" : "0");
            if (value) {
                launchSettings(REQUEST_FOR_BILL_ENCRYPT);
            } else {
                launchSettings(REQUEST_FOR_BILL_DECRYPT);
            }
            // launchSettings only starts the lock screen, so this returns the billOperationSuccess
            // left by the previous result; onResume later sets the checkbox from the database
            // value.
            ret = billOperationSuccess;
        }
        return ret;
    }

    /**
     * Turning the reminder on while the app's notifications are off shows a blocking dialog
     * instead of scheduling; otherwise the state is persisted and the alarm updated. For
     * theme-card launches the pending flag in BillPrefs records whether the reminder is still off.
     */
    private boolean handleDailyAlarmChecked(boolean newValue) {
        if (newValue && !DisplayUtils.isNotificationEnabled("com.android.notes")) {
            LogUtils.d(TAG, "notification is close!");
            // Passes the current dialog in so the helper can reuse it; a null result only logs,
            // and nothing then unchecks the box.
            dailyAlarmDialog = ContextUtils.createNotificationClosedDialog(context, dailyAlarmDialog);
            if (null == dailyAlarmDialog) {
                LogUtils.i(TAG, "null == DailyAlarmCheckedDialog");
            } else {
                dailyAlarmDialog.setCancelable(false);
                // Posted 50 ms later so it runs after the framework applies the accepted change; a
                // synchronous uncheck would be overwritten by that update.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is skipped when the activity is finishing, but the checkbox
                        // is still reset and the theme-card request still marked pending.
                        if (dailyAlarmDialog != null && !activity.isFinishing()) {
                            dailyAlarmDialog.show();
                            BillPrefs.setNotificationDialogShown(true);
                            AnalyticsUtils.reportNotificationDialogShown();
                        }
                        dailyAlarmCheckPref.setChecked(false);
                        if (isDailyAlarmByThemeCard) {
                            BillPrefs.setThemeCardAlarmPending(true);
                        }
                    }
                }, 50);
            }
        } else {
            setDailyAlarmChecked(newValue);
            if (isDailyAlarmByThemeCard) {
                BillPrefs.setThemeCardAlarmPending(!newValue);
            }
        }
        return true;
    }

    /**
     * Looks up the root group with key base and removes the given preference from it; if that
     * group is missing it logs and returns without removing anything.
     */
    public void removeFromBase(Preference preference) {
        LogUtils.d(TAG, "removePreference()");
        PreferenceGroup root = (PreferenceGroup) findPreference("base");
        if (root == null) {
            LogUtils.d(TAG, "removePreference : base is null exception ! remove failed");
            return;
        }
        root.removePreference(preference);
    }

    /**
     * Opens the in-app FAQ screen, passing the page address, a source tag and cookie parameters
     * added by NetworkMonitor as extras; a launch failure is caught and logged.
     */
    private void jumpToFaq(Context context) {
        Intent intent = new Intent(this.context, FAQActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("source_id", "notes");
        bundle.putBoolean("needCookie", true);
        bundle.putString("loadUrl", "https://faq.notes.example/faqstatic/index.html?appCode=notes#/");
        NetworkMonitor.getInstance().addCookieParams(bundle);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "---jump to FAQ FAILED---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Sets static flags in DisplayUtils from the stored bill_function value, which is
     * BILL_FUNCTION_UNSET when absent. A restricted build or the closed value disables billing,
     * the open value enables it, and the default value only clears sAiEngineSupported when the
     * engine package is missing or older than MIN_AI_ENGINE_VERSION; a value matching no constant
     * leaves both flags as they were.
     */
    private void checkBillingSetting() {
        LogUtils.d(TAG, "--Setting--");
        try {
            SharedPreferences sp = ContextUtils.getSharedPreferences(appContext, "note_file");
            int billFunction = sp.getInt("bill_function", DisplayUtils.BILL_FUNCTION_UNSET);
            if (DisplayUtils.isRestrictedVersion() || DisplayUtils.BILL_FUNCTION_CLOSED == billFunction) {
                DisplayUtils.sBillingAllowed = false;
                LogUtils.d(TAG, "--Setting-- not allow billing!  = " + DisplayUtils.sBillingAllowed);
            } else if (DisplayUtils.BILL_FUNCTION_DEFAULT == billFunction) {
                LogUtils.d(TAG, "--Setting-- default !");
                if (!AutoLinkHelper.isAppInstalled(appContext, "com.vivo.aiengine")
                        || DisplayUtils.getAppVersionCode(appContext, "com.vivo.aiengine") < DisplayUtils.MIN_AI_ENGINE_VERSION) {
                    DisplayUtils.sAiEngineSupported = false;
                }
            } else if (DisplayUtils.BILL_FUNCTION_OPEN == billFunction) {
                DisplayUtils.sBillingAllowed = true;
                LogUtils.d(TAG, "--Setting-- allow billing! = " + DisplayUtils.sBillingAllowed);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "--Setting-- FATAL return!" + e.getMessage());
            e.printStackTrace();
            DisplayUtils.sBillingAllowed = false;
        }
    }

    /**
     * Returns whether the reminder should appear checked. A one-shot sOpenDailyAlarmOnReturn
     * request turns it on once notifications are enabled and clears the flag; otherwise the stored
     * state is used, and a stored on with notifications disabled is persisted as off with the
     * alarm updated.
     */
    private boolean checkDailyAlarmState() {
        boolean isDailyAlarm = false;
        if (DisplayUtils.sOpenDailyAlarmOnReturn && DisplayUtils.isNotificationEnabled("com.android.notes")) {
            LogUtils.d(TAG, "back from settings, open daily alarm");
            setDailyAlarmChecked(true);
            DisplayUtils.sOpenDailyAlarmOnReturn = false;
            isDailyAlarm = true;
        } else {
            isDailyAlarm = BillPrefs.isDailyAlarmEnabled();
            if (isDailyAlarm && !DisplayUtils.isNotificationEnabled("com.android.notes")) {
                setDailyAlarmChecked(false);
                isDailyAlarm = false;
            }
        }
        return isDailyAlarm;
    }

    /**
     * Persists the state first, then passes it with the resolved reminder time to
     * AlarmUtils.updateDailyAlarm.
     */
    private void setDailyAlarmChecked(boolean isChecked) {
        LogUtils.d(TAG, "setDailyAlarmChecked, isChecked=" + isChecked);
        BillPrefs.setDailyAlarmEnabled(isChecked);
        AlarmUtils.updateDailyAlarm(isChecked, getDailyAlarmTime());
    }

    /**
     * Resolves the reminder time in order: the cached alarmTime, then the value in BillPrefs, then
     * a default that is computed and saved so later calls return the same timestamp.
     */
    private long getDailyAlarmTime() {
        long dailyAlarmTime = -1;
        if (-1 == alarmTime) {
            dailyAlarmTime = BillPrefs.getDailyAlarmTime();
            if (-1 == dailyAlarmTime) {
                // default reminder time is 20:08
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, 8);
                calendar.set(Calendar.SECOND, 0);
                dailyAlarmTime = calendar.getTime().getTime();
                // Example: at 21:00 today's default has passed, so one INTERVAL_DAY is added and
                // tomorrow's time is stored.
                if (dailyAlarmTime < System.currentTimeMillis()) {
                    dailyAlarmTime += AlarmManager.INTERVAL_DAY;
                }
                BillPrefs.saveDailyAlarmTime(dailyAlarmTime);
            }
        } else {
            dailyAlarmTime = alarmTime;
        }
        return dailyAlarmTime;
    }

    /**
     * Formats only the time of day, in 24-hour or 12-hour style following the system setting, and
     * caches the timestamp in alarmTime only when formatting yields text.
     */
    private void updateDailyAlarmSummary(long time) {
        int flags = DateFormat.is24HourFormat(appContext) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
        flags |= DateUtils.FORMAT_SHOW_TIME;
        String fdatetime = DateUtils.formatDateTime(appContext, time, flags);
        if (fdatetime != null) {
            dailyAlarmTimePref.setSummary(fdatetime);
            alarmTime = time;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode="
                + resultCode + ", isChecked()=" + dailyAlarmCheckPref.isChecked());
        switch (requestCode) {
            case REQUEST_FOR_BILL_ENCRYPT:
                // Only RESULT_OK writes the new flag to the database; RESULT_CANCELED clears
                // billOperationSuccess, and any other result code leaves it as it was.
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(true);
                    billOperationSuccess = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d(TAG, "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    billOperationSuccess = false;
                }
                break;
            case REQUEST_FOR_BILL_DECRYPT:
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(false);
                    billOperationSuccess = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d(TAG, "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    billOperationSuccess = false;
                }
                break;
            case REQUEST_SMART_BILL_SETTING:
                //当用户在内部页面切换智能账单时，需要更新外部开关
                boolean isSmartBillEnable = BillUtils.isAutoBillOpen();
                smartBillPref.setFunctionEnabled(isSmartBillEnable);
                break;
            case REQUEST_SMART_DICTATION_SETTING:
                // Re-reads the speech state after the dictation settings screen closes and shows
                // it on the entry.
                boolean needShowGuide = SpeechHelper.getInstance().isSpeechEnabled();
                smartDictationPref.setFunctionEnabled(needShowGuide);
                break;
            default:
                break;
        }
    }

    /**
     * Reads is_encrypt from the notes database opened with the key from DbKeyProvider; a missing
     * value defaults to false, and only the exact string true counts as encrypted.
     */
    private boolean isBillEncrypted() {
        String isencrypt = DbUtils.getValue(NotesDatabaseHelper.getInstance(appContext)
                .getReadableDatabase(DbKeyProvider.getPassword()), "is_encrypt", "false");
        return "true".equals(isencrypt);
    }

    /**
     * Starts a fixed lock-screen chooser component in the system settings package, passing this
     * app's package name; if it cannot be found the error is logged and no result arrives, so
     * billOperationSuccess keeps its previous value.
     */
    private void launchSettings(int requestCode) {
        LogUtils.d(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName comp = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(comp);
        Bundle data = new Bundle();
        data.putString("package_name", "com.android.notes");
        intent.putExtras(data);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Reports the change for statistics, then stores String.valueOf of the flag, which yields true
     * or false and so matches what isBillEncrypted compares against.
     */
    public void setBillEncrypt(boolean isBillEncrypt) {
        LogUtils.important(TAG, "-setBillEncrypt()--");
        if (isBillEncrypt) {
            NotesStatistics.reportEvent(appContext, "023|002|21|040",
                    NotesStatistics.DEFAULT_EVENT_TYPE, null, null, false);
        } else {
            NotesStatistics.reportEvent(appContext, "023|002|48|040",
                    NotesStatistics.DEFAULT_EVENT_TYPE, null, null, false);
        }
        DbUtils.setValue(NotesDatabaseHelper.getInstance(appContext)
                .getWritableDatabase(DbKeyProvider.getPassword()), "is_encrypt", String.valueOf(isBillEncrypt));
    }

    /**
     * Shows a tips dialog: continue marks the tips as shown in notesPrefs, clears needShowTips,
     * sets the static confirmation flag and initializes statistics, while exit finishes the host
     * activity.
     */
    private void showAccessTipsDialog() {
        LogUtils.d(TAG, "---showAccessTipsDialog---");
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.custom_dialog, null);
        accessTipsDialog = new AlertDialog.Builder(context, R.style.NoteAlertDialog)
                .setTitle(R.string.access_tips_title)
                .setView(textEntryView)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d(TAG, "Tips Positive");
                        SharedPreferences.Editor editor = DisplayUtils.markAccessTipsShown(notesPrefs.edit());
                        editor.apply();
                        accessTipsDialog.dismiss();
                        needShowTips = false;
                        DisplayUtils.sAccessTipsConfirmed = true;
                        NotesStatistics.init(NotesApplication.getInstance().getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d(TAG, "Tips Negative");
                        accessTipsDialog.dismiss();
                        activity.finish();
                    }
                }).create();
        // With cancel disabled, back presses and outside touches cannot close the dialog, so one
        // of the two buttons must be chosen.
        accessTipsDialog.setCancelable(false);
        accessTipsDialog.show();
        // Hides the platform title divider found by its resource name; if the id or view is
        // missing, the exception is caught and printed and the dialog stays as shown.
        try {
            int dividerID = accessTipsDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View divider = accessTipsDialog.getWindow().getDecorView().findViewById(dividerID);
            divider.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
