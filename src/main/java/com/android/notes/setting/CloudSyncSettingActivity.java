/*
 * Drives the cloud sync settings screen, which has three rows. A switch turns sync on or off. A
 * state row shows how many notes still need uploading, and tapping it starts a manual sync. A
 * network-type row is kept only when the installed cloud app's metadata allows changing it. All
 * sync work goes through one CloudOpenSyncHelper, created in onCreate and released in onDestroy;
 * its listener callbacks update the state summary and the mIsSynching flag, which blocks toggling
 * the switch mid-sync. The unsynced count is queried on a TaskRunner thread and handed to a
 * main-looper Handler that picks the summary text. Both ways of starting a sync first check the
 * internet permission and otherwise show a dialog that leads to the app's permission settings.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.VivoCheckBoxPreference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.cloud.CloudOpenSyncHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TaskRunner;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.widget.NotesTitleView;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
Preference.OnPreferenceClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "CloudSyncSettingActivity";

    /**
     * Positions in the R.array.network_type single-choice list, which are also the values stored
     * with NotesUtils.saveSyncNetworkType: 0 shows the WLAN-only summary and 1 shows the
     * WLAN-plus-data summary.
     */
    private static final int ARRAY_NETWORK = 0;
    private static final int ARRAY_NETWORK_WLAN = 1;
    /**
     * Request code for the lock screen opened by launchSecretLockSettings; onActivityResult
     * matches it to either enable encrypted sync or stop sync.
     */
    private static final int REQUEST_CODE = 2002;
    private Button mLeftButton;
    private CloudOpenSyncHelper mSyncManager = null;

    /**
     * Number of notes with dirty=1, set by refreshSyncState and reset to 0 on sync success; a tap
     * on the state row starts a sync only while this is above zero.
     */
    private int mNoSyncNotes = 0;
    private Preference mCloudSyncState;
    private Preference mCloudSyncNetwork;
    private VivoCheckBoxPreference mCloudSyncSwitch;
    /**
     * Network type last read by initNetworkTypePreference; it becomes the preselected item only
     * when the choice dialog is first built.
     */
    private int mNetworkStyle = 0;
    /**
     * Set true on every progress callback and cleared on success, failure or service disconnect;
     * while true, onPreferenceChange rejects any change to the switch.
     */
    private boolean mIsSynching = false;

    private NotesTitleView mTitleView;
    private AlertDialog mPermissionDialog;

    @SuppressWarnings("RestrictTo")
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the content view must be set before initTitle and the list lookup
        // find their views, and the sync helper must exist before initPreferences and onResume
        // call into it.
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "---onCreate---");

        super.setContentView(R.layout.layout_setting_no_statement);
        addPreferencesFromResource(R.xml.cloud_sync_setting);

        initSyncManager();
        initTitle();
        isSupportModifyTheNetwork();
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setOnScrollListener(this);
        StaticUtils.setListHoldingMode(lv, false);
        initPreferences();

        StaticUtils.loadNightModeFromRes();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "-----onResume-----");

        // On every resume the switch is set from the stored sync flag, so it follows that flag
        // rather than a state of its own.
        if (NotesUtils.isCloudSyncOpen(this)) {
            mCloudSyncSwitch.setChecked(true);
        } else {
            mCloudSyncSwitch.setChecked(false);
        }
        // The helper is asked for the network type only when the cloud app supports changing it;
        // the summary is then rebuilt from the value NotesUtils stores.
        if(isSupportModifyTheNetwork()) {
            mSyncManager.getSyncNetworkType();
        }
        initNetworkTypePreference();
        // Recounts unsynced notes on every resume so the state summary reflects edits made while
        // the screen was away.
        refreshSyncState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        Logger.d(TAG, "-----onDestroy-----");
        // Releases the helper built in initSyncManager so it does not outlive the activity.
        if(mSyncManager != null) {
            mSyncManager.release2();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The network row opens the type dialog. The state row calls startSync(true) only when at
        // least one unsynced note was counted, and does nothing when the count is 0. Returning
        // true marks every click as handled.
        if (preference == mCloudSyncNetwork) {
            showNetworkTypeDialog();
        } else if (preference == mCloudSyncState) {
            if (mNoSyncNotes > 0) {
                if (!NotesUtils.isInternetPermissionGranted(CloudSyncSettingActivity.this)) {
                    Logger.d(TAG, "onPreferenceClick mCloudSyncState, internet permission is not allow!!!");
                    showPermissionDialog();
                } else {
                    mSyncManager.startSync(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.d(TAG, "onPreferenceChange getKey()=" + preference.getKey());

        // Only the sync switch registers this listener, so newValue is always its Boolean checked
        // state.
        boolean checked = (Boolean) newValue;
        if (preference.getKey().equals(mCloudSyncSwitch.getKey())) {
            // Returning false rejects the change, so the checkbox keeps its old state; this
            // happens while a sync is running, and when turning on without the internet
            // permission.
            if (mIsSynching) {
                Toast.makeText(this, getString(R.string.close_syncing_tip), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (checked) {
                // to open cloud sync, internet permission should be opened
                if (!NotesUtils.isInternetPermissionGranted(CloudSyncSettingActivity.this)) {
                    showPermissionDialog();
                    Logger.d(TAG, "onPreferenceChange mCloudSyncSwitch, internet permission is not allow!!!");
                    return false;
                }
                // Turning the switch on calls startSync(false), unlike the manual path, which
                // passes true; the summary is then recomputed from the dirty-note count.
                mSyncManager.startSync(false);
                refreshSyncState();
            } else {
                mSyncManager.closeCloudSyncSwitch();
                // Turning sync off sets the no-sync summary directly, without querying the note
                // count.
                mCloudSyncState.setSummary(getString(R.string.no_sync));
            }
        } 
        
        return true;
    }


    private void initTitle() {
        Logger.d(TAG, "<initTitle>");
        mTitleView = findViewById(R.id.note_title);
        // Sets the screen title and a back button that just finishes the activity, then applies
        // night-mode styling to that button.
        mTitleView.setCenterText(getString(R.string.cloud_sync));

        mTitleView.showLeftButton();
        mTitleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        mLeftButton = mTitleView.getLeftButton();
        mLeftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StaticUtils.switchViewNightMode(mLeftButton, 0);
    }

    private void initPreferences() {
        Logger.d(TAG, "<initResourceRefs>");

        // These keys must match those declared in R.xml.cloud_sync_setting, or the casts and
        // listener calls below fail.
        mCloudSyncSwitch = (VivoCheckBoxPreference) findPreference("cloud_sync");
        mCloudSyncState = findPreference("cloud_sync_state");
        mCloudSyncNetwork = findPreference("cloud_sync_network");

        StaticUtils.setSwitchButtonColors(mCloudSyncSwitch, this);
        if(isSupportModifyTheNetwork()) {
            mCloudSyncNetwork.setOnPreferenceClickListener(this);
            initNetworkTypePreference();
        }else if(getPreferenceScreen()!=null){
            // When the network type cannot be changed, the row is removed from the screen, but the
            // field still holds the preference, so later setSummary calls on it from onResume
            // still work.
            getPreferenceScreen().removePreference(mCloudSyncNetwork);
        }
        mCloudSyncSwitch.setOnPreferenceChangeListener(this);
        mCloudSyncState.setOnPreferenceClickListener(this);
    }

    private void initSyncManager() {
        // The helper is built with this activity, the value 1 and a listener. The started,
        // switch-opened and reset callbacks have empty bodies and leave the screen unchanged.
        mSyncManager = new CloudOpenSyncHelper(this , 1, new CloudOpenSyncHelper.OpenSyncListener() {

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSwitchOpened() {

            }

            @Override
            public void onSyncSucceeded() {
                // After a successful sync nothing is left dirty, so the count is zeroed and the
                // switch is unlocked.
                mCloudSyncState.setSummary(getString(R.string.cloud_sync_success));
                mNoSyncNotes = 0;
                mIsSynching = false;
            }

            @Override
            public void onSyncProgress(int value) {
                mIsSynching = true;
                mCloudSyncState.setSummary(getString(R.string.cloud_sync_in_progress));

            }

            @Override
            public void onSyncFailed(int errorCode, String errorString) {
                // One failure code shows the "synchronizing other tasks" toast and another opens
                // the helper's multi-device login dialog. For every failure the summary is
                // recomputed, the flag is cleared, and the code is reported as a string to
                // ReportHelper and VcdAssistantUtils.
                if (10539 == errorCode) {
                    Toast.makeText(CloudSyncSettingActivity.this,
                            getResources().getString(R.string.cloud_is_synchronizing_other_tasks),
                            Toast.LENGTH_SHORT).show();
                } else if (10538 == errorCode) {
                    mSyncManager.showMultiDeviceLoginDialog();
                }
                refreshSyncState();
                mIsSynching = false;

                ReportHelper.reportEventByName("10065_14", 2,
                        1, "com.evmerel.cloud", 1,
                        String.valueOf(errorCode));

                VcdAssistantUtils.reportError(1202, String.valueOf(errorCode));
            }

            @Override
            public void onSyncReset() {

            }

            @Override
            public void onServiceDisconnected2() {
                // A lost service connection ends any sync in progress, so the switch can be
                // changed again.
                mIsSynching = false;

            }
        });
    }

    private void showNetworkTypeDialog() {
        Logger.d(TAG, "<popSortingDialog>");
        // Prevents a second copy of the dialog from opening while one is already showing.
        if (null != mDialogNetworkType && mDialogNetworkType.isShowing()) {
            return;
        }

        // The dialog is built once and cached, so mNetworkStyle decides the checked item only on
        // that first build.
        if (mDialogNetworkType == null) {
            AlertDialog.Builder dialogBuilder;
            if (StaticUtils.isFtOs12OrLater()) {
                dialogBuilder = new AlertDialog.Builder(CloudSyncSettingActivity.this, R.style.AlertDialogCustom);
            } else {
                dialogBuilder = new AlertDialog.Builder(CloudSyncSettingActivity.this);
            }
            // With no buttons, picking an item is what closes the dialog; tapping outside it
            // cancels it without saving.
            dialogBuilder.setPositiveButton(null,null);
            dialogBuilder.setNegativeButton(null,null);

            dialogBuilder.setSingleChoiceItems(R.array.network_type, mNetworkStyle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For example, tapping the second item (index 1) shows the WLAN-plus-data
                    // summary, stores 1, tells the helper the type changed, and closes the dialog.
                    if (which == ARRAY_NETWORK) {
                        mCloudSyncNetwork.setSummary(getString(R.string.network_type_wlan));
                    } else if (which == ARRAY_NETWORK_WLAN) {
                        mCloudSyncNetwork.setSummary(getString(R.string.network_type_wlan_data));
                    }
                    NotesUtils.saveSyncNetworkType(CloudSyncSettingActivity.this, which);
                    mSyncManager.modifySyncNetworkType();
                    dialog.dismiss();
                }
            });
            mDialogNetworkType = dialogBuilder.create();
            mDialogNetworkType.setCanceledOnTouchOutside(true);
        }

        // Skips showing the dialog once the activity is finishing, because its window is going
        // away.
        if(!isFinishing()) {
            mDialogNetworkType.show();
        }
    }

    private void initNetworkTypePreference() {
        mNetworkStyle = NotesUtils.getSyncNetworkType(CloudSyncSettingActivity.this);
        // A stored value other than 0 or 1 matches neither case and leaves the summary as it was.
        switch (mNetworkStyle) {
            case ARRAY_NETWORK:
                mCloudSyncNetwork.setSummary(getResources().getString(R.string.network_type_wlan));
                break;
            case ARRAY_NETWORK_WLAN:
                mCloudSyncNetwork.setSummary(getResources().getString(R.string.network_type_wlan_data));
                break;
        }

        Logger.d(TAG, "<initNetWorkTypePreference> networkStyle: " + mNetworkStyle);
    }

    private void refreshSyncState() {
        // The provider query runs on a TaskRunner thread, off the main thread; the result reaches
        // the UI only through mHandler.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> noSyncNotes = new ArrayList<Long>();
                Cursor cursor = null;
                try {
                    StringBuilder selection = new StringBuilder();
                    // Selects the _id of every note whose dirty flag is 1, meaning it has not yet
                    // been uploaded.
                    selection.append("dirty=1");
                    ContentResolver resolver = NotesApplication.getInstance().getContentResolver();
                    cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                            selection.toString(), null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            long note = cursor.getLong(cursor.getColumnIndex("_id"));
                            // Only positive ids are counted. For example, dirty notes with ids 5,
                            // 8 and 12 give a count of 3, which later sends message 1.
                            if (note > 0) {
                                noSyncNotes.add(Long.valueOf(note));
                                mNoSyncNotes = noSyncNotes.size();
                                Logger.d(TAG, "mNoSyncNotes " + mNoSyncNotes);
                            }
                        }
                    }
                    // Sets the count even when the cursor is null or empty, so an earlier nonzero
                    // value falls back to 0.
                    mNoSyncNotes = noSyncNotes.size();
                } catch (Exception e) {
                    Logger.e(TAG, "---queryNoSyncNotes Exception !---", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Because this runs in finally, a message is sent even when the query throws;
                    // it is then based on whatever count was last stored.
                    if (mNoSyncNotes == 0) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * Bound to the main looper so summaries are changed on the UI thread. Message 0 means nothing
     * is pending and shows the success text, and message 1 shows the count summary; either way the
     * no-sync text is shown when sync is off.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: {
                    if (NotesUtils.isCloudSyncOpen(CloudSyncSettingActivity.this)) {
                        mCloudSyncState.setSummary(getString(R.string.cloud_sync_success));
                    } else {
                        mCloudSyncState.setSummary(getString(R.string.no_sync));
                    }
                    break;
                }
                case 1:
                    if (NotesUtils.isCloudSyncOpen(CloudSyncSettingActivity.this)) {
                        mCloudSyncState.setSummary(getSyncCountSummary());
                    } else {
                        mCloudSyncState.setSummary(getString(R.string.no_sync));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles the result of the secret lock settings screen.
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据信息
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);

        // For REQUEST_CODE, RESULT_OK enables encrypted sync and then starts a manual sync, while
        // any other result stops sync. Other request codes are ignored.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE) {
                if (mSyncManager != null) {
                    mSyncManager.enableEncryptSync();
                    mSyncManager.startSync(true);
                }
            }
        } else {
            if(requestCode == REQUEST_CODE) {
                mSyncManager.stopSync();
            }
        }
    }

    /**
     * Cached network-type dialog, built on the first call to showNetworkTypeDialog and reused
     * afterwards.
     */
    private Dialog mDialogNetworkType;
    /**
     * Formats cloud_sync_number with the count and the "sync now" text, then colors that text. For
     * example, if the summary is 20 characters long and ends with an 8-character button text, the
     * span covers 12 to 20.
     */
    private CharSequence getSyncCountSummary() {
        String syncButton = NotesApplication.getInstance().getString(R.string.cloud_sync_now);
        String syncStateSummary = NotesApplication.getInstance().getString(R.string.cloud_sync_number, mNoSyncNotes, syncButton);
        SpannableStringBuilder builder = new SpannableStringBuilder(syncStateSummary);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(NotesApplication.getInstance().getColor(R.color.edit_text_cursor_color_for_os11));
        // lastIndexOf finds the trailing button text even if the same words also appear earlier in
        // the summary.
        int syncButtonIndex = syncStateSummary.lastIndexOf(syncButton);
        int endIndex = syncButtonIndex + syncButton.length();
        // The span is skipped when the button text is missing (-1), when it starts the string (0),
        // or when it is empty.
        if (syncButtonIndex > 0 && endIndex > syncButtonIndex) {
            builder.setSpan(colorSpan, syncButtonIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    /**
     * Opens the system secret lock settings screen for this app.
     */
    public void launchSecretLockSettings() {
        ComponentName componentName = new ComponentName(
                "com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");

        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        // The bundle carries this app's package name under the key package_name.
        intent.putExtras(bundle);

        try {
            // If the settings activity does not exist, this is only logged and no result ever
            // arrives in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    private boolean isSupportModifyTheNetwork() {
        // 是否支持修改同步网络
        boolean isSupport = false;
        try {
            PackageManager pm = getPackageManager();
            // Reads the integer manual_sync from the cloud app's manifest metadata; a value of 2
            // or more enables changing the network type. A missing key reads as 0.
            ApplicationInfo ai = pm.getApplicationInfo("com.evmerel.cloud", PackageManager.GET_META_DATA);
            int valueInt = ai.metaData.getInt("manual_sync");
            if (valueInt >= 2) {
                isSupport = true;
            }
            Logger.d(TAG,"isSupportModifyTheNetwork valueInt:"+valueInt);
        } catch (Exception e) {
            Logger.d(TAG,"isSupportModifyTheNetwork "+e);
        }
        Logger.d(TAG,"isSupportModifyTheNetwork :"+isSupport);
        return isSupport;
    }

    private DialogInterface.OnClickListener permissionClickListener = new DialogInterface.OnClickListener() {
        // Every button on the permission dialog opens the app permission settings; which button
        // was pressed is ignored.
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.openAppPermissionSettings(CloudSyncSettingActivity.this);
            return;
        }
    };

    private void showPermissionDialog() {
        // Prevents stacking permission dialogs; the previous dialog is passed to NetworkHelper
        // along with the listener, and a null result is not shown.
        if (null != mPermissionDialog && mPermissionDialog.isShowing()) {
            return;
        }

        mPermissionDialog = NetworkHelper.getInstance().createNetworkPermissionDialog(CloudSyncSettingActivity.this,
                mPermissionDialog, permissionClickListener);
        if (mPermissionDialog != null && !isFinishing()) {
            mPermissionDialog.show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 设置标题栏分界线
        if (mTitleView != null) {
            // The divider is shown once the list is scrolled away from the top.
            mTitleView.showDivider(!StaticUtils.isListAtTop(absListView, firstVisibleItem));
        }
    }
}
