/*
 * Builds the notes settings screen from a preference resource and keeps each row in step with the
 * values stored through NotesUtils. Changes are written back in onPreferenceChange, and clicks in
 * onPreferenceClick open other screens or dialogs. The steps must run in order: onCreate inflates
 * the preferences and stores any missing defaults. onCreateView then binds the rows, starts the
 * upgrade query, reads the launching intent and may scroll to a requested row. onResume reloads
 * the rows from storage. sourceTag and mVisiteIndex are written in onCreateView and read later,
 * and the upgrade listener updates the red dots on two rows.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.VersionUpgradeManager;
import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.faq.FAQActivity;
import com.android.notes.newfunction.SmartDictationSettingActivity;
import com.android.notes.setting.preference.NoteListPreferenceOS20;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.DataReportUtils;
import com.android.notes.utils.FunctionIntroduceUtils;
import com.android.notes.utils.IntentUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NetworkPermissionHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ScrollUtils;
import com.android.notes.widget.NotesPreference;
import com.android.notes.widget.NotesTitleView;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import track.TrackUtils;
import upgrade.UpgradeConfig;

public class SettingsFragmentOS2 extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "SettingsFragment";
    /**
     * These keys must match the keys in the loaded preference resource; the casts in
     * initPreferenceRefs assume each key names a row of that exact type.
     */
    private static final String DISPLAY_LIST_STYLE = "display_list_style";
    private static final String DISPLAY_LIST_SORT = "display_list_sort"; //排列顺序
    private static final String COUNT_WORD_SWITCH = "count_word_switch"; //"字数统计"
    private static final String HIDE_COMPLETED_TODO = "hide_completed_todo"; //"隐藏已完成待办"
    private static final String DICTATION_KEY = "smart_dictation"; //智能语音识别
    private static final String OTHER_SETTINGS_KEY = "other_setting"; // “其它设置”

    private static final String CHECK_UPDATE_KEY = "check_update";
    private static final String ASSISTANCE_KEY = "assistance";
    private static final String FUNCTION_INTRODUCE_KEY = "function_introduce";
    private static final String ENCRYPTED_NOTES_SETTING_KEY = "encrypted_notes_setting"; //加密记事

    private Context mContext, mAppContext;
    private ListPreference mSortOrderPref;
    private VivoCheckBoxPreference mCountWordPref;
    private VivoCheckBoxPreference mHideCompletedTodoPref, mDisplayStylePref;
    private Preference mDictationPref;
    private Preference mAssistancePref, mFunctionIntroducePref;
    private NoteListPreferenceOS20 mEncryptedNotesPref;
    private NotesPreference otherSettingsPref;
    private NotesPreference mCheckUpdatePref;

    /**
     * Only findPreferenceInTree changes this, and onCreateView reads it right after the search to
     * choose the list position to scroll to.
     */
    private int mVisiteIndex = 0; //设置页面元素的位标记
    private ListView mListView;
    private NotesTitleView mNotesTitleView;
    private SettingCollectionPreference mCollectionMove; //备忘录子任务移动提示

    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private Button mBackView;

    /**
     * Runs when the user accepts the confirm dialog or the network permission dialog. It records
     * that the tips were accepted and then opens the FAQ. Below API 29 it opens the FAQ only if
     * the storage permission request returns true.
     */
    private DialogInterface.OnClickListener mFAQDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.editAccessTipsPrefs(mContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API level 29
                jumpToFaq(mAppContext);
            } else {
                if (PermissionUtils.requestStoragePermissionOnQ(mActivity)) {
                    jumpToFaq(mAppContext);
                }
            }
        }
    };

    /**
     * Records that the tips were accepted, then starts the same manual version check that the
     * direct path in onPreferenceClick starts.
     */
    private DialogInterface.OnClickListener mUpdateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.editAccessTipsPrefs(mContext);
            VersionUpgradeManager.checkVersion(mContext.getApplicationContext(), 2);
        }
    };

    /**
     * Shows the network permission dialog for the given follow-up action. It returns early if a
     * dialog is already showing, so repeated taps do not stack dialogs.
     */
    private void showDialog(DialogInterface.OnClickListener dialogListener) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        // The old reference is cleared first, so the helper is always given null and builds a
        // fresh dialog.
        mAlertDialog = null;
        mAlertDialog = NetworkPermissionHelper.getInstance().createPermissionDialog(mActivity, mAlertDialog, dialogListener);
        // Showing a dialog on a finishing activity fails because its window is going away, so that
        // case, like a null result from the helper, shows nothing.
        if (mAlertDialog != null && !mActivity.isFinishing()) {
            mAlertDialog.show();
        }
    }

    private void jumpToFaq(Context context) {
        // The bundle tells the FAQ screen which source it came from, that it needs a cookie, and
        // which page to load; the helper can then add more extras before they are attached.
        Intent intent = new Intent(mContext, FAQActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("source_id", "notes");
        bundle.putBoolean("needCookie", true);
        bundle.putString("loadUrl", "https://faq.notes.example/faqstatic/index.html?appCode=OriginNotes#/");
        NetworkPermissionHelper.getInstance().addFaqExtras(bundle);
        intent.putExtras(bundle);
        // A failure to start the FAQ activity is caught and only logged, so tapping the row can
        // never crash the settings screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "---jump to FAQ FAILED---" + e);
        }
    }

    /**
     * 查找指定 key 的 preference，同时在 mVisiteIndex 中累计已经过的元素个数.
     */
    private Preference findPreferenceInTree(CharSequence key, PreferenceGroup group) {
        // A group that matches the key itself is returned before it is counted.
        if (key.equals(group.getKey())) {
            return group;
        }
        // The count equals the list rows before the target plus one for the root screen. For
        // example, with category A holding a1 and a2, then category B holding b1, a search for b1
        // counts the screen, A, a1, a2 and B. That gives 5, and b1 sits at list position 4.
        mVisiteIndex++;
        final int preferenceCount = group.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            final Preference preference = group.getPreference(i);
            final String curKey = preference.getKey();
            // A matching child returns before it is counted, so the target itself is never added
            // to the count.
            if (curKey != null && curKey.equals(key)) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                final PreferenceGroup preferenceCategory = (PreferenceGroup) preference;
                // Nested groups are searched depth-first. Their own rows are counted inside the
                // recursive call, so only plain rows are counted here.
                final Preference returnedPreference = findPreferenceInTree(key, preferenceCategory);
                if (returnedPreference != null) {
                    return returnedPreference;
                }
            } else {
                mVisiteIndex++;
            }
        }
        // When nothing matches, the counter is left at the total number of rows walked.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "---onCreate---");
        // The preference resource must be loaded before any findPreference call, because
        // initPreferenceRefs looks up every row by key.
        addPreferencesFromResource(2131951629);
        mActivity = getActivity();
        mContext = getContext();
        // The application context is used for writes and notifications that may outlive this
        // fragment.
        mAppContext = NotesApplication.getInstance().getApplicationContext();

        CanvasUtils.initDeviceInfo();
        initDisplayPreference();
    }

    /**
     * 首次进入记事设置界面时的初始化preference.
     */
    private void initDisplayPreference() {
        // The display style is read here only to be logged; it has no default to fill in.
        int displayStyleSetting = NotesUtils.getListDisplayStyle(mContext);
        int sortOrder = NotesUtils.getListSortOrder(mContext);
        // A value of -1 means no sort order has been saved yet. Storing 1 makes later reads, and
        // the list row's value, match a real entry.
        if (sortOrder == -1) {//检查是否为初始化的-1
            sortOrder = 1;
            NotesUtils.saveListSortOrder(mContext, sortOrder);
        }
        int encryptedNotesShowSetting = NotesUtils.getEncryptedNotesShowSetting(mContext);
        // A value of -1 works the same way for the encrypted notes setting and is replaced by 0
        // and saved.
        if(encryptedNotesShowSetting == -1) {
            encryptedNotesShowSetting = 0;
            NotesUtils.setEncryptedNotesShowSetting(mContext, encryptedNotesShowSetting);
        }
        LogUtils.d(TAG, "<initDisplayPreference> displayStyle: " + displayStyleSetting +
                ", listOrder: " + sortOrder
                + ", encryptedNotesShowSetting: " + encryptedNotesShowSetting);
    }

    /**
     * 初始化当前界面显示资源的引用.
     */
    private void initPreferenceRefs() {
        LogUtils.d(TAG, "initResourceRefs start---");
        // This row is bound first, so refreshPreferences can rely on it being set whenever the
        // four checked fields are set.
        mEncryptedNotesPref = (NoteListPreferenceOS20) findPreference(ENCRYPTED_NOTES_SETTING_KEY); //加密记事
        mEncryptedNotesPref.setOnPreferenceChangeListener(this);
        mEncryptedNotesPref.setOnPreferenceClickListener(this);
        mEncryptedNotesPref.setEntriesResId(2130903091);
        mEncryptedNotesPref.setEntryValuesResId(2130903106);
        mEncryptedNotesPref.setShowSummary(false);
        mEncryptedNotesPref.setShowArrow(true);
        // The value is passed as a string so that it matches the string entry values set just
        // above.
        mEncryptedNotesPref.setCurrentValue(String.valueOf(NotesUtils.getEncryptedNotesShowSetting(mContext)));
        mEncryptedNotesPref.setWidgetLayoutResource(2131493288);

        mDisplayStylePref = (VivoCheckBoxPreference) findPreference(DISPLAY_LIST_STYLE);
        mDisplayStylePref.setOnPreferenceChangeListener(this);
        // The display style is stored as 1 when checked and 0 otherwise, the same mapping
        // onPreferenceChange writes.
        mDisplayStylePref.setChecked(NotesUtils.getListDisplayStyle(mContext) == 1);

        mCountWordPref = (VivoCheckBoxPreference) findPreference(COUNT_WORD_SWITCH);
        mCountWordPref.setOnPreferenceChangeListener(this);
        mCountWordPref.setChecked(NotesUtils.isCountWordEnabled());

        mHideCompletedTodoPref = (VivoCheckBoxPreference) findPreference(HIDE_COMPLETED_TODO);
        mHideCompletedTodoPref.setOnPreferenceChangeListener(this);
        mHideCompletedTodoPref.setChecked(NotesUtils.isHideCompletedTodo(mContext));

        mCollectionMove = (SettingCollectionPreference) findPreference("setting_collection_move");
        mCollectionMove.setLayoutResource(2131493326);
        mCollectionMove.setKey("setting_collection_move");
        mCollectionMove.setOnCollectClickListener(this::hideCollectionGuide);
        // The move guide is hidden when collecting is not supported, or when the stored
        // close_collect_guide flag is true. The click handler hides it only for the current view.
        if (!NotesUtils.isCollectSupported(mContext) || NotesUtils.getPreferences(NotesApplication.getInstance(), "atomic_notes_preferences").getBoolean("close_collect_guide", false)) {
            mCollectionMove.setGuideVisibility(View.GONE);
        }

        mSortOrderPref = (ListPreference) findPreference(DISPLAY_LIST_SORT);
        mSortOrderPref.setOnPreferenceChangeListener(this);
        mSortOrderPref.setValue(String.valueOf(NotesUtils.getListSortOrder(mContext)));
        // The summary shows the label of the current entry, so it depends on the stored order
        // being one of the entry values.
        mSortOrderPref.setSummary(mSortOrderPref.getEntry());

        mDictationPref = findPreference(DICTATION_KEY);

        otherSettingsPref = (NotesPreference) findPreference(OTHER_SETTINGS_KEY);
        mCheckUpdatePref = (NotesPreference) findPreference(CHECK_UPDATE_KEY);
        // The summary is the version name with a V in front, or empty if the version cannot be
        // read.
        mCheckUpdatePref.setSummary(getVersionName());
        mCheckUpdatePref.setOnPreferenceClickListener(this);

        mAssistancePref = findPreference(ASSISTANCE_KEY);

        mFunctionIntroducePref = findPreference(FUNCTION_INTRODUCE_KEY);
        mFunctionIntroducePref.setSummary(null);
        mFunctionIntroducePref.setKey(FUNCTION_INTRODUCE_KEY);
        mFunctionIntroducePref.setOnPreferenceClickListener(this);

        // Export builds remove three rows from the screen, and click listeners are attached to
        // those rows only on other builds.
        if (CanvasUtils.isExportProject()) {
            LogUtils.d(TAG, "isExportProject");
            //海外版本移除帮助、智能语音识别和其它设置
            getPreferenceScreen().removePreference(mAssistancePref);
            getPreferenceScreen().removePreference(mDictationPref);
            getPreferenceScreen().removePreference(otherSettingsPref);
        } else {
            mAssistancePref.setOnPreferenceClickListener(this);
            mDictationPref.setOnPreferenceClickListener(this);
            otherSettingsPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onPause() {
        // Dismissing on pause keeps the dialog window from outliving the activity. The field is
        // kept, and showDialog checks isShowing rather than null.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every branch returns true, so the framework also stores the new value and updates the
        // row after the value is written here.
        if (DISPLAY_LIST_STYLE.equals(preference.getKey())) {
            // Checkbox rows deliver their new state as a Boolean.
            boolean isChecked = (boolean) newValue;
            NotesUtils.saveListDisplayStyle(mAppContext,
                    isChecked ? 1 : 0);
        } else if (DISPLAY_LIST_SORT.equals(preference.getKey())) {
            // The sort row delivers its entry value as a String; a non-numeric value would make
            // parseInt throw.
            int orderID = Integer.parseInt((String) newValue);
            NotesUtils.saveListSortOrder(mAppContext, orderID);
            // An explicit broadcast to the widget provider lets the home screen widget re-sort its
            // notes.
            Intent intent = new Intent();
            intent.setAction("com.android.notes.action.SORT_ORDER_CHANGED");
            intent.setPackage("com.android.notes");
            intent.setComponent(new ComponentName(mContext, FormatWidgetProvider.class));
            mContext.sendBroadcast(intent);
            // 触发设置界面传过来的变化: 排序方式修改后, 更新
            NotesApplication.getInstance().getContentResolver().notifyChange(VivoNotesContract.CONTENT_URI, null);
        } else if (HIDE_COMPLETED_TODO.equals(preference.getKey())) {
            NotesUtils.setHideCompletedTodo((boolean) newValue);
        } else if (COUNT_WORD_SWITCH.equals(preference.getKey())) {
            // 触发设置界面传过来的变化: 字数统计开关修改后, 更新
            NotesUtils.setCountWordEnabled((boolean) newValue);
        } else if (ENCRYPTED_NOTES_SETTING_KEY.equals(preference.getKey())) {
            NotesUtils.setEncryptedNotesShowSetting(mAppContext, (int)newValue);
            // Observers of the notes URI reload, so lists show or hide encrypted notes at once.
            NotesApplication.getInstance().getContentResolver().notifyChange(VivoNotesContract.CONTENT_URI, null);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every branch returns true, marking the click as handled.
        if (DICTATION_KEY.equals(preference.getKey())) {
            LogUtils.d(TAG, "onPreferenceClick, jump to dictationPreference");
            // 跳转至智能语音识别设置页面
            Intent intent = new Intent(mContext, SmartDictationSettingActivity.class);
            // startActivity on a fragment that is not attached throws, so the jump is skipped
            // unless the fragment is added.
            if (mActivity != null && isAdded()) {
                startActivity(intent);
            }
            DataReportUtils.reportEvent("002|025|01|040", true, "module_name", "2");
        } else if (FUNCTION_INTRODUCE_KEY.equals(preference.getKey())) {
            LogUtils.d(TAG, "onPreferenceClick, jump to function introduce");
            FunctionIntroduceUtils.openFunctionIntroduce(mActivity, "isFromNotesSetting");
            DataReportUtils.reportEvent("040|89|1|10", true, "btm_name", "4");
        } else if (ASSISTANCE_KEY.equals(preference.getKey())) {
            LogUtils.d(TAG, "onPreferenceClick, jump to assistance & help");
            DataReportUtils.reportEvent("002|025|01|040", true, "module_name", "6");
            // The checks run in order: the confirm dialog first, then the network permission
            // dialog, then the direct jump. Each dialog path returns early and lets its listener
            // finish later, so the report after the jump fires only on the direct path.
            if (NotesUtils.needShowConfirmDialog(mActivity)) {
                NotesUtils.showConfirmDialog(mActivity, mFAQDialogListener, null);
                return true;
            }
            if (!NotesUtils.isInternetPermissionGranted(mContext)) {
                //已经关闭网络权限
                showDialog(mFAQDialogListener);
                return true;
            }
            // This is the same version branch as mFAQDialogListener, so the dialog path and the
            // direct path behave alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API level 29
                jumpToFaq(mAppContext);
            } else {
                if (PermissionUtils.requestStoragePermissionOnQ(mActivity)) {
                    jumpToFaq(mAppContext);
                }
            }
            DataReportUtils.reportEvent("040|89|1|10", true, "btm_name", "2");
        } else if (OTHER_SETTINGS_KEY.equals(preference.getKey())) {
            DataReportUtils.reportEvent("002|025|01|040", true, "module_name", "10"); //其他设置
            Intent intent = new Intent(mActivity, PrivacyAgreementSettingActivity.class);
            startActivity(intent);
            DataReportUtils.reportEvent("040|89|1|10", true, "btm_name", "3");
            // Opening other settings tells the tracker that badge 2 was clicked.
            TrackUtils.INSTANCE.onBadgeClicked(2);
        } else if (CHECK_UPDATE_KEY.equals(preference.getKey())) {
            LogUtils.d(TAG, "onPreferenceClick, upgrade mannully");
            DataReportUtils.reportEvent("002|020|01|040", true);
            DataReportUtils.reportEvent("002|025|01|040", true, "module_name", "12");
            // The same checks as the FAQ branch come first; the version check runs directly only
            // when neither dialog is needed.
            if (NotesUtils.needShowConfirmDialog(mActivity)) {
                NotesUtils.showConfirmDialog(mActivity, mUpdateDialogListener, null);
                return true;
            }
            if (!NotesUtils.isInternetPermissionGranted(mContext)) {
                //已经关闭网络权限
                showDialog(mUpdateDialogListener);
                return true;
            }
            VersionUpgradeManager.checkVersion(mContext.getApplicationContext(), 2);
            DataReportUtils.reportEvent("040|89|1|10", true, "btm_name", "5");
        } else if (ENCRYPTED_NOTES_SETTING_KEY.equals(preference.getKey())) {
            // The encrypted notes row opens its own choice dialog, and the chosen value comes back
            // through onPreferenceChange.
            mEncryptedNotesPref.showListDialog();
        }
        return true;
    }

    /*
     * 隐藏"备忘录子任务移动提示"
     */
    private void hideCollectionGuide(View view) {
        mCollectionMove.setGuideVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // PreferenceFragment binds its rows to the ListView with android.R.id.list, so the layout
        // must contain one.
        View rootView = inflater.inflate(2131493154, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        initTitleView(rootView);
        // Rows are bound only after the layout exists, and they rely on the preferences that
        // onCreate inflated.
        initPreferenceRefs();

        if (UpgradeConfig.ENABLED) {
            // The query answers later through mQueryListener, which uses mCheckUpdatePref; that
            // field is set by the call just above.
            VersionUpgradeManager.queryProgress(mAppContext, mQueryListener);
        }
        Intent intent = mActivity.getIntent();
        // The channel defaults to 3. It becomes 2 when extra_inner_key is 0, and 1 when come_from
        // matches. The come_from check runs last, so with both set the value is 1 while the title
        // stays the inner one.
        sourceTag = "3";
        if (intent != null) {
            int fromGlobal = IntentUtils.getIntExtra(intent, "extra_inner_key", -1);
            if (fromGlobal == 0) {
                mNotesTitleView.setCenterText(getString(2131756806));
                sourceTag = "2";
            } else {
                mNotesTitleView.setCenterText(getString(2131757167));
            }
            // forward from hiboard
            String fromHiboard = IntentUtils.getStringExtra(intent,
                    "come_from", "");
            if ("com.vivo.hiboard".equals(fromHiboard)) {
                sourceTag = "1";
            }

            String path = IntentUtils.getStringExtra(intent,
                    ":settings:fragment_args_key", "");
            // The fragment args key names the row to open; findPreferenceInTree is called only to
            // fill mVisiteIndex.
            if (path != null && !path.isEmpty()) {
                findPreferenceInTree(path, getPreferenceScreen());
                //-7100com.android.notes 表示整个页面，不需要滚动到指定位置
                if (!"-7100com.android.notes".equals(path)) {
                    // One is subtracted because the root screen is counted but is not a list row.
                    ScrollUtils.scrollToPosition(mListView, mVisiteIndex - 1);
                }
            }
        }
        // The channel value reported here is the final sourceTag chosen above.
        DataReportUtils.reportEvent("002|000|02|040", true, "channel", sourceTag);
        return rootView;
    }

    /**
     * Returns the installed version name with a V in front, for example V1.2 for 1.2. It returns
     * an empty string when the name is null or empty, or when the lookup throws.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // This early return also skips the log line below.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
            versionName = "V" + versionName;
        } catch (Exception ex) {
            // 获取失败时返回空字符串
        }
        LogUtils.d("SettingsFragment", " getVersionName = " + versionName);
        return versionName;
    }


    private void initTitleView(View view) {
        LogUtils.d(TAG, "initResourceRefs start---");
        // The title view must exist in the inflated layout; onCreateView later replaces the centre
        // text according to the launching intent.
        mNotesTitleView = (NotesTitleView) view.findViewById(R.id.title_view_settings);
        mNotesTitleView.setCenterText(getString(2131756806));
        mNotesTitleView.showLeftButton();
        mNotesTitleView.setLeftButtonIcon(2131231880);
        mBackView = mNotesTitleView.getLeftButton();
        //适配盲人读屏，设置CONTENT_DESCRIPTION
        mBackView.setContentDescription(getResources().getString(2131756736));
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole hosting activity, not just this fragment.
                mActivity.finish();
            }
        });
        CanvasUtils.applyButtonStyle(mBackView, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // sourceTag is set in onCreateView; a value of 2 means the inner entry point and picks the
        // inner accessibility root.
        if ("2".equals(sourceTag)) {
            CanvasUtils.setInnerAccessibilityRoot(mContext);
        } else {
            CanvasUtils.setAccessibilityRoot(mContext);
        }

        LogUtils.d(TAG, "-----onResume-----");
        if (NotesUtils.shouldPopupAccessTips(mAppContext)) {//检查读取权限
            NotesUtils.showAccessTipsDialog(mActivity);
        }
        // Rows are reloaded on every resume, so values changed on other screens show up when the
        // user returns.
        refreshPreferences();
        if (otherSettingsPref != null) {
            // Badge 2 decides the other settings red dot here, but only while the check-update row
            // is not showing its own dot.
            if (mCheckUpdatePref != null && !mCheckUpdatePref.isRedDotVisible()) {
                otherSettingsPref.setShowRedDot(TrackUtils.INSTANCE.isBadgeVisible(2));
            }
        }
        // Each resume reports badge 2 as exposed.
        TrackUtils.INSTANCE.onBadgeExposed(2);
    }

    private void refreshPreferences() {
        // The method returns until initPreferenceRefs has bound the rows.
        if (mDisplayStylePref == null || mSortOrderPref == null || mCountWordPref == null || mHideCompletedTodoPref == null) {
            return;
        }
        mDisplayStylePref.setChecked(NotesUtils.getListDisplayStyle(mContext) == 1);

        mSortOrderPref.setValue(String.valueOf(NotesUtils.getListSortOrder(mContext)));
        mSortOrderPref.setSummary(mSortOrderPref.getEntry());
        mCountWordPref.setChecked(NotesUtils.isCountWordEnabled());
        mHideCompletedTodoPref.setChecked(NotesUtils.isHideCompletedTodo(mContext));
        //刷新加密记事页面
        mEncryptedNotesPref.setCurrentValue(String.valueOf(NotesUtils.getEncryptedNotesShowSetting(mContext)));
    }

    /**
     * 其它设置：检查更新 是否显示小红点
     */
    private void refreshOtherSetting() {
        // Other settings shows a red dot only when badge 3 is visible and the check-update row has
        // no red dot; in every other case its dot is cleared.
        if (otherSettingsPref == null) {
            return;
        }
        //检查是否有新版本
        boolean newVersion =  TrackUtils.INSTANCE.isBadgeVisible(3);
        if (newVersion && mCheckUpdatePref != null && !mCheckUpdatePref.isRedDotVisible()) {
            otherSettingsPref.setShowRedDot(true);
        } else {
            otherSettingsPref.setShowRedDot(false);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The title divider is shown whenever the list has scrolled away from the top.
        if (mNotesTitleView != null) {
            boolean atTop = CanvasUtils.isListAtTop(mListView, firstVisibleItem);
            mNotesTitleView.showDivider(!atTop);
        }
    }

    /**
     * Set once in onCreateView to 1, 2 or 3 and read in onResume to choose the accessibility root.
     */
    private String sourceTag;

    /**
     * Only a stat of 210 turns on the check-update red dot and then rechecks the other settings
     * dot; any other stat clears the check-update dot.
     */
    private OnUpgradeQueryListener mQueryListener = new OnUpgradeQueryListener() {
        @Override
        public void onUpgradeQueryResult(AppUpdateInfo updateInfo) {
            LogUtils.d(TAG, "<onUpgradeQueryResult> state: " + updateInfo.stat);
            if (updateInfo.stat == 210) {
                mCheckUpdatePref.setShowRedDot(true);
                refreshOtherSetting();
            } else {
                mCheckUpdatePref.setShowRedDot(false);
            }
        }
    };
}
