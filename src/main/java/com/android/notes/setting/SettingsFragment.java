/*
 * Builds and runs the app's settings screen on top of the platform preference framework. The
 * preference list comes from XML; its ListView is embedded in a custom layout with a footer and a
 * title bar. Entries the build or device does not support are removed, and the rest are wired to
 * this fragment. The launch intent sets the title, the analytics channel and an optional row to
 * highlight, which is found by walking the preference tree and counting positions. onResume
 * refreshes summaries from stored state. Clicks, matched by object identity, open activities or
 * choice dialogs, or first ask for network permission.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.android.notes.NotesApplication;
import com.android.notes.NotesListActivity;
import com.android.notes.R;
import com.android.notes.VersionUpgradeManager;
import com.android.notes.autolink.AutolinkDialogHandler;
import com.android.notes.cloud.CloudOpenSyncHelper;
import com.android.notes.db.BillDbHelper;
import com.android.notes.faq.FAQActivity;
import com.android.notes.newfunction.AutoAccountSettingActivity;
import com.android.notes.newfunction.NewFunctionSettingUtils;
import com.android.notes.newfunction.SmartDictationSettingActivity;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.NotesPreference;
import com.android.notes.widget.NotesTitleView;

import upgrade.UpgradeConfig;
import com.vivo.app.BBKTimePickerDialog;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.ArrayList;

/**
 * Acts as the single listener for every preference click, the checkbox change and list scrolling;
 * the click handler compares against the preference fields, so initPreferences must assign them
 * before any click arrives.
 */
public class SettingsFragment
        extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = "SettingsFragment";
    public long selectedId = -1;
    boolean initialized = true;
    private Activity activity;
    private Context context;
    private Context appContext;
    /**
     * Re-read on every onResume; the cloud-sync click uses the last value to choose between the
     * in-app sync screen and the external account-settings action.
     */
    private boolean cloudEnabled;
    private NotesPreference upgradePreference;
    private PreferenceCategory entranceCategory;
    private Preference dictationPreference;
    private Preference smartBillPreference;
    private Preference otherSettingPreference;
    private Preference assistancePreference;
    private Preference displayStylePreference;
    private Preference displaySortPreference;
    private Preference recentlyDeletedPreference;
    private VivoCheckBoxPreference notDisplayedPreference;
    private Preference cloudSyncPreference;
    private Preference mustKnowPreference;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                default:
                    break;
            }
        }
    };
    private AlertDialog confirmDialog = null;
    /**
     * Set by onActivityResult to true on RESULT_OK and false on RESULT_CANCELED for request codes
     * 1 and 2; any other result code leaves it unchanged.
     */
    private boolean billOperationDone = false;
    /**
     * Filled as a side effect of findPreferenceInGroup and never reset, so it holds the row index
     * for the one search onCreateView runs.
     */
    private int positionCounter = 0;
    /**
     * Registered in initPreferences only when upgrades are enabled; status 210 turns the red dot
     * on, any other status turns it off. It relies on upgradePreference, which is assigned before
     * the query starts.
     */
    private OnUpgradeQueryListener upgradeQueryListener = new OnUpgradeQueryListener() {
        @Override
        public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
            NoteLog.d(TAG, "<onUpgradeQueryResult> state: " + appUpdateInfo.stat);
            if (appUpdateInfo.stat == 210) {
                upgradePreference.setShowRedDot(true);
            } else {
                upgradePreference.setShowRedDot(false);
            }
        }
    };
    private AlertDialog upgradeDialog;
    /**
     * Confirm action of the network-permission dialog: it records acceptance of the access tips
     * and then runs the same version check a click makes once permission is already granted.
     */
    private DialogInterface.OnClickListener upgradeClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.editAccessTipsPrefs(context);
                    VersionUpgradeManager.checkVersion(appContext, 2);
                }
            };
    /**
     * Same pattern of recording acceptance first and then acting, here opening the cloud recycle
     * bin.
     */
    private DialogInterface.OnClickListener cloudRecycleClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.editAccessTipsPrefs(context);
                    openCloudRecycleBin();
                }
            };
    /**
     * Mirrors the assistance branch of onPreferenceClick: on Android Q or later the FAQ opens at
     * once; on older releases it opens only when requestReadPhoneStatePermission returns true.
     */
    private DialogInterface.OnClickListener assistanceClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.editAccessTipsPrefs(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        jumpToFaq(appContext);
                    } else {
                        if (PermissionUtils.requestReadPhoneStatePermission(activity)) {
                            jumpToFaq(appContext);
                        }
                    }
                }
            };
    private NotesTitleView titleView;
    private Button backButton;
    /**
     * Dismissed on pause and on destroy, but cleared to null only on destroy.
     */
    private BBKTimePickerDialog timePickerDialog;
    private boolean pendingUpgrade = false;
    /**
     * Assigned in onCreateView; highlightPosition and onScroll both read it.
     */
    private ListView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLog.d(TAG, "---onCreate---");
        // Loads the preference tree here so that initPreferences, called later from onCreateView,
        // can look entries up by key.
        addPreferencesFromResource(R.xml.settings_new);
        activity = getActivity();
        context = getContext();
        // The application context stays valid after the host activity finishes. It goes to the
        // upgrade query, the settings writes and the bill database.
        appContext = NotesApplication.getInstance().getApplicationContext();
        StaticUtils.loadNightModeFromRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view built by super is thrown away. PreferenceFragment binds its list to the view
        // with id android.R.id.list, so the custom layout must contain a ListView with that id.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.layout_settings_screen, container, false);

        listView = (ListView) root.findViewById(android.R.id.list);

        LinearLayout versionDeclarationLayout =
                (LinearLayout) inflater.inflate(R.layout.settings_version_declaration, null);
        // The footer is added now, before PreferenceFragment attaches its adapter to the list.
        listView.addFooterView(versionDeclarationLayout);
        listView.setOnScrollListener(this);

        StaticUtils.setListHoldingMode(listView, false);
        // The title bar must exist before the intent handling below, which overwrites its center
        // text.
        initTitleBar(root);
        initPreferences();

        // Channel rules: "3" by default, "2" when extra_inner_key is 0, and "1" when come_from
        // names the launcher panel package. That last check runs after the first and wins: a
        // launch with both gives "1".
        String channel = "3"; // default 3
        Intent intent = activity.getIntent();

        if (intent != null) {
            // A missing extra (default -1) or any value other than 0 shows the app name as the
            // title instead of the settings title.
            if (intent.getIntExtra("extra_inner_key", -1) == 0) {
                channel = "2";
                titleView.setCenterText(getString(R.string.setting));
            } else {
                titleView.setCenterText(getString(R.string.app_name));
                updateBillSetting();
            }
            if ("com.vivo.hiboard".equals(intent.getStringExtra("come_from"))) {
                channel = "1"; // enter from hiboard
            }
            // updateBillSetting only writes process-wide flags from the same stored value, so
            // running it twice on the else path writes the same results again.
            updateBillSetting();
            // The return value of the search is ignored; only the position it leaves in
            // positionCounter is used.
            String fragName = intent.getStringExtra(":settings:fragment_args_key");
            if (fragName != null) {
                findPreferenceInGroup(fragName, getPreferenceScreen());
                // For this one key the counter is still advanced, but no row is highlighted.
                if (!"-7100com.android.notes".equals(fragName)) {
                    highlightPosition(positionCounter);
                }
            }
        }
        VcdAssistantUtils.sendEventWithVarargs("002|000|02|040", true,
                "channel", channel);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        NoteLog.d(TAG, "-----onResume-----");

        // The access-tips dialog is shown on each resume for as long as shouldPopupAccessTips
        // stays true.
        if (NotesUtils.shouldPopupAccessTips(appContext)) {
            NotesUtils.showAccessTipsDialog(activity);
        }

        // When open sync is not supported, the cloud-sync summary keeps its XML value.
        cloudEnabled = CloudOpenSyncHelper.isCloudSupportOpenSync();
        if (cloudEnabled) {
            if (StaticUtils.getNoteAutoSyncOn(context)) {
                cloudSyncPreference.setSummary(context.getString(R.string.switch_on));
            } else {
                cloudSyncPreference.setSummary(context.getString(R.string.not_open));
            }
        }
        // setChecked does not pass through onPreferenceChange, so this refresh writes nothing back
        // to storage.
        if (NotesUtils.isFolderNotesDisplay(context)) {
            notDisplayedPreference.setChecked(true);
        } else {
            notDisplayedPreference.setChecked(false);
        }

        // Refreshed on each resume because the auto-bill setting can change in the settings
        // activity started from this screen.
        if (BillUtils.isAutoBillOpen()) {
            smartBillPreference.setSummary(context.getString(R.string.switch_on));
        } else {
            smartBillPreference.setSummary(context.getString(R.string.not_open));
        }
    }

    @Override
    public void onPause() {
        // Both dialogs are dismissed when the screen pauses. upgradeDialog keeps its reference,
        // and showUpgradeDialog builds a new one the next time it is needed.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        NoteLog.d(TAG, "-----onDestroy-----");
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        super.onDestroy();

        // Ends the upgrade-progress query that initPreferences may have started.
        VersionUpgradeManager.stopQuery();
    }

    private void initPreferences() {
        NoteLog.d(TAG, "initResourceRefs start---");
        // The casts here require the XML to declare these keys with the matching preference types;
        // a mismatch throws ClassCastException while the view is being created.
        upgradePreference = (NotesPreference) findPreference("check_update");
        entranceCategory = (PreferenceCategory) findPreference("entrance_to_other_app_blank");
        smartBillPreference = findPreference("smart_bill");
        dictationPreference = findPreference("smart_dictation");
        otherSettingPreference = findPreference("other_setting");
        assistancePreference = findPreference("assistance");

        displayStylePreference = findPreference("display_list_style");
        displaySortPreference = findPreference("display_list_sort");
        recentlyDeletedPreference = findPreference("recently_deleted");
        cloudSyncPreference = findPreference("cloud_sync");
        mustKnowPreference = findPreference("account_must_know");
        notDisplayedPreference = (VivoCheckBoxPreference) findPreference("not_displayed_on_all");
        StaticUtils.setSwitchButtonColors(notDisplayedPreference, context);
        initDisplayPreferences();
        if (UpgradeConfig.ENABLED) {
            VersionUpgradeManager.queryProgress(appContext, upgradeQueryListener);
        }

        // On overseas builds the assistance entry is removed from its category, and dictation and
        // other settings from the root. Assistance then gets no click listener or icon.
        if (StaticUtils.isOverseasRom()) {
            NoteLog.d(TAG, "isExportProject");
            entranceCategory.removePreference(assistancePreference);
            getPreferenceScreen().removePreference(dictationPreference);
            getPreferenceScreen().removePreference(otherSettingPreference);
        } else {
            assistancePreference.setOnPreferenceClickListener(this);
            // The arrow icon is mirrored when LanguageUtils.isFlagEnabled returns true.
            if (LanguageUtils.isFlagEnabled()) {
                assistancePreference.setIcon(R.drawable.ic_btn_arrow_rtl);
            } else {
                assistancePreference.setIcon(R.drawable.ic_btn_arrow);
            }
        }
        if (BillUtils.isAutoBillSupported()) {
            smartBillPreference.setOnPreferenceClickListener(this);
        } else {
            getPreferenceScreen().removePreference(smartBillPreference);
        }

        // The bill notice stays only if the bill is not empty, notes bills are not restricted and
        // the build is not overseas; otherwise it is removed.
        if (BillUtils.isBillEmpty() || BillUtils.isNotesBillRestricted() || StaticUtils.isOverseasRom()) {
            getPreferenceScreen().removePreference(mustKnowPreference);
        } else {
            mustKnowPreference.setOnPreferenceClickListener(this);
        }
        if (NewFunctionSettingUtils.isDictationAllowed()) {
            dictationPreference.setOnPreferenceClickListener(this);
        } else {
            getPreferenceScreen().removePreference(dictationPreference);
        }

        // The version summary comes from getVersionName, for example "V3.1.0", or an empty summary
        // when the lookup fails.
        upgradePreference.setIcon(null);
        upgradePreference.setSummary(getVersionName());
        upgradePreference.setOnPreferenceClickListener(this);

        displayStylePreference.setOnPreferenceClickListener(this);
        displaySortPreference.setOnPreferenceClickListener(this);

        recentlyDeletedPreference.setOnPreferenceClickListener(this);
        cloudSyncPreference.setOnPreferenceClickListener(this);
        otherSettingPreference.setOnPreferenceClickListener(this);
        notDisplayedPreference.setOnPreferenceChangeListener(this);
        // Removed after its listener is set; a removed entry receives no clicks.
        if (!VersionUpgradeManager.isSupported()) {
            entranceCategory.removePreference(upgradePreference);
        }
        NoteLog.d(TAG, "initResourceRefs end ---");
    }

    private void initTitleBar(View parent) {
        NoteLog.d(TAG, "initResourceRefs start---");
        titleView = (NotesTitleView) parent.findViewById(R.id.note_title);
        // Default title; onCreateView replaces it based on the launch intent.
        titleView.setCenterText(getString(R.string.setting));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not only this fragment.
                activity.finish();
            }
        });
        StaticUtils.setButtonHoldingMode(backButton, 0);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every branch returns true, so the framework treats each click as handled.
        if (preference == upgradePreference) {
            NoteLog.d(TAG, "onPreferenceClick, upgrade mannully");
            VcdAssistantUtils.sendEventWithVarargs("002|020|01|040",
                    true);

            //不需要做网络授权时，直接检查版本更新
            if (!NotesUtils.isInternetPermissionGranted(context)) {
                // Without internet permission, the network-permission dialog is shown. The version
                // check then runs only from its confirm listener, and the click returns early.
                showUpgradeDialog(upgradeClickListener);
                return true;
            }
            // The same call the dialog's confirm path makes.
            VersionUpgradeManager.checkVersion(appContext, 2);
        } else if (preference == assistancePreference) {
            NoteLog.d(TAG, "onPreferenceClick, jump to assistance & help");
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "6");
            if (!NotesUtils.isInternetPermissionGranted(context)) {
                showUpgradeDialog(assistanceClickListener);
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                jumpToFaq(appContext);
            } else {
                if (PermissionUtils.requestReadPhoneStatePermission(activity)) {
                    jumpToFaq(appContext);
                }
            }
        } else if (preference == displayStylePreference) {
            // isFastClick drops rapid repeat taps so that only one choice dialog opens.
            if (!StaticUtils.isFastClick()) {
                showDisplayDialog(0);
            }
        } else if (preference == displaySortPreference) {
            if (!StaticUtils.isFastClick()) {
                // The event carries the current order: stored value 1 is sent as "update", any
                // other value as "create".
                VcdAssistantUtils.sendEventWithVarargs("002|014|01|040", true,
                        "order_by", NotesUtils.getListSortOrder(context)
                                == 1 ? "update" : "create");
                showDisplayDialog(1);
            }
        } else if (preference == smartBillPreference) {
            NoteLog.d(TAG, "onPreferenceClick, jump to smartBillPreference");
            Intent intent = new Intent(context, AutoAccountSettingActivity.class);
            // The activity is started only while the fragment is attached; the analytics event
            // below is sent either way.
            if (activity != null && isAdded()) {
                startActivityForResult(intent, 101);
            }
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "1");
        } else if (preference == dictationPreference) {
            NoteLog.d(TAG, "onPreferenceClick, jump to dictationPreference");
            Intent intent = new Intent(context, SmartDictationSettingActivity.class);
            if (activity != null && isAdded()) {
                startActivityForResult(intent, 102);
            }
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "2");
        } else if (preference == recentlyDeletedPreference) {
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "7");
            // The recycle bin is NotesListActivity opened with is_recycle set to true.
            final Intent recycleIntent = new Intent(activity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_recycle", true);
            recycleIntent.putExtras(bundle);
            VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true,
                    "module_name", "5");
            activity.startActivity(recycleIntent);
        } else if (preference == cloudSyncPreference) {
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "9");
            // Uses the value from the last onResume, not a fresh query.
            if (cloudEnabled) {
                startActivity(new Intent(activity, CloudSyncSettingActivity.class));
            } else {
                // Opens external account settings with source id 8; a failure is only logged.
                jumpToBBKCloud(context, 8);
            }
        } else if (preference == otherSettingPreference) {
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "10");
            startActivity(new Intent(activity, PrivacyAgreementSettingActivity.class));
        } else if (preference == mustKnowPreference) {
            VcdAssistantUtils.sendEventWithVarargs("002|025|01|040",
                    true, "module_name", "8");
            startActivity(new Intent(context, BillMigrationNotificationActivity.class));
        }
        return true;
    }

    /**
     * Starts a named activity in another package. If that activity cannot be started, the
     * exception is caught, reported with its stack trace and logged, and the screen stays as it
     * is.
     */
    private void openCloudRecycleBin() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.evmerel.cloud", "com.evmerel.cloud.ui.DelegateActivity");
            Bundle bundle = new Bundle();
            bundle.putInt("source_id", 110);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            FfpmReporter.reportEventDetailed(
                    "10065_6",
                    2,
                    1,
                    "10065_6_5",
                    "com.evmerel.cloud",
                    5,
                    "Start Cloud Recycle Fail! " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.i(TAG, "startCloudRecycleBin e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns "V" plus the package version name, for example "3.1.0" gives "V3.1.0". A null or
     * empty name, or any exception from the package lookup, yields "".
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    0).versionName;
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
            versionName = "V" + versionName;
        } catch (final Exception e) {
        }
        return versionName;
    }

    /**
     * Type 0 offers three list styles and any other type offers two sort orders. The stored index
     * preselects the item with the same position, so stored sort order 1 checks the modify-time
     * item.
     */
    private void showDisplayDialog(final int type) {
        NoteLog.d(TAG, "popDisplayDialog dialog type: " + type);
        final ArrayList<String> items = new ArrayList<String>();
        int selecedStr = 0;
        if (type == 0) {
            items.add(getString(R.string.setting_list_style_default));
            items.add(getString(R.string.setting_list_style_skin));
            items.add(getString(R.string.setting_list_style_folder_color));
            selecedStr = NotesUtils.getListDisplayStyle(context);
        } else {
            items.add(getString(R.string.setting_list_sort_create_time));
            items.add(getString(R.string.setting_list_sort_modify_time));
            selecedStr = NotesUtils.getListSortOrder(context);
        }

        AlertDialog.Builder itemDialog;
        if (StaticUtils.isFtOs12OrLater()) {
            itemDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        } else {
            itemDialog = new AlertDialog.Builder(context);
        }
        // With no buttons the dialog has no OK or Cancel; a tap on an item applies it and
        // dismisses the dialog.
        itemDialog.setPositiveButton(null, null);
        itemDialog.setNegativeButton(null, null);
        final String[] items4Dialog = items.toArray(new String[0]);
        itemDialog.setSingleChoiceItems(items4Dialog, selecedStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index in items4Dialog. That index is what gets saved,
                // the same mapping initDisplayPreferences uses to rebuild the summaries.
                String clickName = items4Dialog[which];
                NoteLog.d(TAG, "popListSortDialog  clickName: " + clickName);
                if (type == 0) {
                    displayStylePreference.setSummary(clickName);
                    NotesUtils.saveListDisplayStyle(appContext, which);
                    VcdAssistantUtils.sendEventWithVarargs("002|013|01|040",
                            true, "view_by", String.valueOf(which));
                } else {
                    displaySortPreference.setSummary(clickName);
                    // Sort changes send no event here; the sort event was already sent when the
                    // dialog opened.
                    NotesUtils.saveListSortOrder(appContext, which);
                }
                dialog.dismiss();
            }
        });

        final Dialog itemDialog1 = itemDialog.create();
        itemDialog1.setCanceledOnTouchOutside(true);
        // The dialog is not shown if the host activity is finishing or destroyed.
        showDialogSafely(itemDialog1);
    }

    private void initDisplayPreferences() {
        // A stored value outside the switch cases leaves the summary from XML in place.
        int displayStyle = NotesUtils.getListDisplayStyle(appContext);
        switch (displayStyle) {
            case 0:
                displayStylePreference.setSummary(getResources().getString(R.string.setting_list_style_default));
                break;
            case 1:
                displayStylePreference.setSummary(getResources().getString(R.string.setting_list_style_skin));
                break;
            case 2:
                displayStylePreference.setSummary(getResources().getString(R.string.setting_list_style_folder_color));
                break;
            default:
                break;
        }
        int listOrder = NotesUtils.getListSortOrder(appContext);
        switch (listOrder) {
            case 0:
                displaySortPreference.setSummary(getResources().getString(R.string.setting_list_sort_create_time));
                break;
            case 1:
                displaySortPreference.setSummary(getResources().getString(R.string.setting_list_sort_modify_time));
                break;
            default:
                break;
        }
        NoteLog.d(TAG, "<initDisplayPreference> displayStyle: " + displayStyle + ", listOrder: " + listOrder);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        NoteLog.d(TAG, "onPreferenceChange getKey()=" + preference.getKey());
        // The cast relies on this listener being attached only to the checkbox, whose new value is
        // a Boolean. Returning true lets the checkbox take the new state.
        boolean checkValue = (Boolean) newValue;
        if (preference.getKey().equals(notDisplayedPreference.getKey())) {
            NotesUtils.saveFolderNotesDisplay(context, checkValue);
        }
        return true;
    }

    private void jumpToBBKCloud(Context context, int sourceId) {
        Intent toCloudIntent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from any Context, not only from an activity.
        toCloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("source_id", sourceId);
        toCloudIntent.putExtras(bundle);
        try {
            context.startActivity(toCloudIntent);
        } catch (Exception e) {
            NoteLog.d(TAG, "---jump to BBKCloud FAILED---" + e.toString());
            e.printStackTrace();
        }
    }

    private void jumpToFaq(Context context) {
        Intent intent = new Intent(this.context, FAQActivity.class);
        Bundle bundle = new Bundle();
        // Besides the page address and cookie flag, NetworkHelper adds its report fields to the
        // same bundle before it is attached to the intent.
        bundle.putString("source_id", "notes");
        bundle.putBoolean("needCookie", true);
        bundle.putString("loadUrl", "https://faq.example/faqstatic/index.html?appCode=notes#/");
        NetworkHelper.getInstance().fillReportBundle(bundle);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (Exception e) {
            NoteLog.d(TAG, "---jump to FAQ FAILED---" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Writes process-wide flags in DisplayUtils. Overseas builds or the not-allowed value always
     * clear billingAllowed. The default value can only clear aiEngineSupported, when the engine
     * package is missing or older than aiEngineMinVersion, and never sets it true. The allowed
     * value sets billingAllowed. Any other value leaves the flags untouched, and any exception
     * clears billingAllowed.
     */
    private void updateBillSetting() {
        NoteLog.d(TAG, "--Setting--");
        int billFunction;
        try {
            // The flag is read from the note_file preferences; a missing key falls back to
            // BILL_FUNCTION_UNSET.
            billFunction = NotesUtils.getPreferences(appContext, "note_file").getInt("bill_function", DisplayUtils.BILL_FUNCTION_UNSET);
            if (StaticUtils.isOverseasRom() || DisplayUtils.BILL_FUNCTION_CLOSED == billFunction) {
                DisplayUtils.sBillingAllowed = false;
                NoteLog.d(TAG, "--Setting-- not allow billing!  = " + DisplayUtils.sBillingAllowed);
            } else if (DisplayUtils.BILL_FUNCTION_DEFAULT == billFunction) {
                NoteLog.d(TAG, "--Setting-- default !");
                if (AutolinkDialogHandler.isAppInstalled(appContext, "com.vivo.aiengine") && StaticUtils.getAppVersionCode(appContext, "com.vivo.aiengine")
                        >= DisplayUtils.MIN_AI_ENGINE_VERSION) {
                } else {
                    DisplayUtils.sAiEngineSupported = false;
                }
            } else if (DisplayUtils.BILL_FUNCTION_OPEN == billFunction) {
                DisplayUtils.sBillingAllowed = true;
                NoteLog.d(TAG, "--Setting-- allow billing! = " + DisplayUtils.sBillingAllowed);
            }
        } catch (Exception e) {
            NoteLog.d(TAG, "--Setting-- FATAL return!" + e.getMessage());
            e.printStackTrace();
            DisplayUtils.sBillingAllowed = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 ends in setBillEncrypt(false) and code 2 in setBillEncrypt(true), each
        // only on RESULT_OK. The codes 101 and 102 used by the settings launches fall into default
        // and do nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(false);
                    billOperationDone = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    NoteLog.d(TAG, "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    billOperationDone = false;
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(true);
                    billOperationDone = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    NoteLog.d(TAG, "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    billOperationDone = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores "true" or "false" as a string under is_encrypt in the bill database, which is opened
     * with the key from DatabaseKeyUtils.
     */
    public void setBillEncrypt(boolean isEncrypt) {
        NoteLog.verboseIfEnabled(TAG, "-setBillEncrypt()--");
        PropertyUtils.updateProperty(BillDbHelper.getInstance(appContext).getWritableDatabase(DatabaseKeyUtils
                .getDatabaseKey()), "is_encrypt", String.valueOf(isEncrypt));
    }

    private void showUpgradeDialog(DialogInterface.OnClickListener confirmClickListener) {
        // Only one permission dialog can be up at a time, because the upgrade and assistance
        // clicks share the upgradeDialog field.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        upgradeDialog = null;
        // The helper may return null; the dialog is shown only when one was built and the activity
        // is not finishing.
        upgradeDialog = NetworkHelper.getInstance().createNetworkPermissionDialog(activity, upgradeDialog, confirmClickListener);
        if (upgradeDialog != null && !activity.isFinishing()) {
            upgradeDialog.show();
        }
    }

    /**
     * Looks up highlightBackground(int) on the list's runtime class by reflection. If the method
     * is missing or the call throws, the error is logged and no row is highlighted.
     */
    private void highlightPosition(int position) {
        final Class<?> klass = listView.getClass();
        try {
            klass.getMethod("highlightBackground",
                    int.class).invoke(listView, position);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "---writeToSDCard Exception !---", e);
        }
    }

    /**
     * Depth-first search by key. It adds one to positionCounter for each group entered whose own
     * key does not match, and one for each non-group entry passed. Example: screen, category A
     * (a1, a2), category B (b1); a search for b1 counts screen 1, A 2, a1 3, a2 4, B 5, and then
     * returns b1 with the counter at 5.
     */
    private Preference findPreferenceInGroup(CharSequence key, PreferenceGroup group) {
        if (key.equals(group.getKey())) {
            return group;
        }
        positionCounter++;
        final int preferenceCount = group.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            final Preference preference = group.getPreference(i);
            final String curKey = preference.getKey();
            // A matching child, group or leaf, is returned before it is counted or searched.
            if (curKey != null && curKey.equals(key)) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                final Preference returnedPreference = findPreferenceInGroup(key,
                        (PreferenceGroup) preference);
                if (returnedPreference != null) {
                    return returnedPreference;
                }
            } else {
                positionCounter++;
            }
        }
        return null;
    }

    /**
     * Shows the dialog only if it exists and is not already showing, and the activity is present,
     * not finishing and not destroyed; otherwise the call does nothing.
     */
    private void showDialogSafely(Dialog dlg) {
        if (dlg != null && !dlg.isShowing() && activity != null && !activity.isFinishing()
                && !activity.isDestroyed()) {
            dlg.show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {//滚动事件
        if (titleView != null) {
            // The title divider is shown whenever the list is scrolled away from its top and
            // hidden at the top.
            boolean isListViewScrollEdge = StaticUtils.isListAtTop(listView, firstVisibleItem);
            titleView.showDivider(!isListViewScrollEdge);
        }
    }

}
