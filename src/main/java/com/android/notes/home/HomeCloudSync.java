/*
 * Drives the sync header above the home note list. When the cloud switch is off, the header shows
 * a notice that leads to the settings tab. When it is on, the callback registered in initCloud2
 * starts a NoteSyncManager sync, with this object as the SyncCallback. Results come back through
 * onSuccess and onFail or through the local sync-finish broadcast, and turn2ShowSyncResult maps
 * each result code to header text, a button, a toast and a statistics event. Header views and the
 * view model are set in init, which later callbacks rely on. Receivers are registered on ON_CREATE
 * and removed on ON_DESTROY, and one shared Handler schedules the delayed returns to the loading
 * look, which onStopRefresh, cancelSyncFinishTip and checkNetworkState can cancel.
 */
package com.android.notes.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.cloud.CloudOpenSyncHelper;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.home.interaction.HomeInteraction;
import com.android.notes.home.view.HomeRefreshHeaderLayoutAdapterView;
import com.android.notes.recorder.Recorder;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ErrorTipHelper;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ThreadUtils;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.e_2;

import androidx.activity.result.contract.ActivityResultContracts;

import tasks.NoteTaskManager;

import java.util.HashMap;
import java.util.Map;

import appstate.AppStateUtils;

import viewmodel.HomeViewModel;

import cloudupgrade.CloudUpgradeLauncher;

import sync.AccountVerifier;
import sync.NoteSyncManager;
import sync.SyncCallback;

import theme.ThemeColorManager;

public class HomeCloudSync implements LifecycleObserver, SyncCallback,
        HomeRefreshHeaderLayoutAdapterView.OnStopRefreshListener {
    private static final String TAG = "HomeCloudSync";
    Activity activity;
    private Context mContext;
    NestedScrollRefreshLoadMoreLayout pullToRefreshLayout;
    private RecyclerView recyclerView;
    TextView titleText;
    TextView actionText;
    ProgressBar progressBar;
    private HomeViewModel homeViewModel;
    private HomeInteraction homeInteraction;

    private boolean syncSwitchState;
    private CloudSwitchReceiver cloudSwitchReceiver;
    private SyncFinishReceiver syncFinishReceiver;
    private Dialog internetPerDialog;
    private ActivityResultLauncher<Intent> normalLauncher;
    private HomeRefreshHeaderLayoutAdapterView refreshHeader;
    private Fragment fragment;
    private SupportStateReceiver supportStateReceiver;
    private int textColor;
    private Runnable gotIt;

    /**
     * Registers the activity-result launcher here because androidx only accepts
     * registerForActivityResult before the fragment is created. RESULT_OK goes to
     * onActivityResultOk, and every other code, including cancel, goes to
     * onActivityResultCanceled.
     */
    public HomeCloudSync(Fragment fragment) {
        LogUtils2.d(TAG, "HomeCloudSync() called with: hostFragment = [" + fragment + "]");
        this.activity = fragment.requireActivity();
        this.fragment = fragment;
        this.mContext = fragment.requireContext();
        // Starting color for actionText; init reads this field when it styles the button.
        textColor = ThemeColorManager.getInstance().getThemeColor(false);
        this.normalLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        NoteSyncManager.getInstance().onActivityResultOk();
                    } else {
                        NoteSyncManager.getInstance().onActivityResultCanceled();
                    }
                });
    }

    /**
     * Counts countRefreshTip calls while a tip is shown; setButtonText resets it only when it
     * replaces the loading spinner.
     */
    private int tipsCount = 0;
    /**
     * True while the sync-finish tip waits for runnable to close it; runnable, onStopRefresh and
     * cancelSyncFinishTip clear it.
     */
    private boolean isShowTimeoutTip = false;
    /**
     * No-arg Handler, bound to the looper of the thread that builds this object; every delayed
     * header change runs there.
     */
    Handler handler = new Handler();
    /**
     * Timed close for sync code 126, kept so onStopRefresh can drop it.
     */
    private final Runnable normalStateRunnable = this::turn2NormalState;
    /**
     * Closes the sync-finish tip: it clears the flag, calls H(false), then restores the loading
     * look after one second. It is package-visible because RetryClickListener removes it from the
     * handler.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isShowTimeoutTip = false;
            pullToRefreshLayout.H(false);
            handler.postDelayed(() -> turnToSyncLoading(), 1000);
        }
    };

    /**
     * Must run before any sync can start, because it wires the header views found inside the
     * layout, sizes the header, and registers the pull callback through initCloud2.
     * syncSwitchState is read before initCloud2 so the off-state notice can be shown at once.
     */
    public void init(NestedScrollRefreshLoadMoreLayout pullToRefreshScrollView,
              RecyclerView homeRecyclerView, HomeViewModel homeViewModel, HomeInteraction interaction) {
        LogUtils2.d(TAG, "init() called with: pullToRefreshScrollView = [" + pullToRefreshScrollView
                + "], homeRecyclerView = [" + homeRecyclerView + "], homeViewModel = [" + homeViewModel + "]");
        this.pullToRefreshLayout = pullToRefreshScrollView;
        this.homeViewModel = homeViewModel;
        this.homeInteraction = interaction;
        this.recyclerView = homeRecyclerView;
        titleText = pullToRefreshLayout.findViewById(R.id.tv_content);
        FontUtils.setFontWeight(titleText, FontUtils.FontWeight.LEGACY_W650);
        actionText = pullToRefreshLayout.findViewById(R.id.tv_foot);
        AccessibilityUtils.setAccessibilityText(actionText, pullToRefreshLayout.getResources().getString(R.string.short_header_pull_to_refresh));
        FontUtils.setFontWeight(actionText, FontUtils.FontWeight.LEGACY_W650);
        actionText.setTextColor(textColor);

        progressBar = pullToRefreshLayout.findViewById(R.id.progressBar);

        refreshHeader = pullToRefreshLayout.findViewById(R.id.header_layout);
        refreshHeader.setOnStopRefreshListener(this);
        // maxColumns serves as a font-level threshold: 2 in multi-window, 3 otherwise. A foldable
        // at font level 3 therefore gets the expanding dimension only in multi-window, and outside
        // it needs level 4.
        int maxColumns = AppStateUtils.isInMultiWindowMode() ? 2 : 3;
        if (DeviceTypeChecker.isFoldable() && TextSizeUtils.getFontSizeLevel(activity) > maxColumns) {
            pullToRefreshLayout.T(ResourceUtils.getDimensionPixelSize(R.dimen.refresh_layout_header_root_view_height_expanding));
        } else if (DeviceTypeChecker.isPad()) {
            pullToRefreshLayout.T(DisplayUtils.dpToPx(50.0F));
        }
        syncSwitchState = NotesUtils.isCloudSyncOpen(activity);
        setSupportCloud();
        initCloud2();
    }


    /**
     * Shows the notice at once if the switch is off, then registers an e_2 through R. Its a()
     * re-reads syncSwitchState on every call, because a receiver or onResume may change the switch
     * after init.
     */
    private void initCloud2() {
        LogUtils2.d(TAG, "initCloud() called");
        if (!syncSwitchState) {
            turn2OpenBackUpNotice();
        }
        pullToRefreshLayout.R(new e_2() {
            @Override
            public void a() {
                if (!syncSwitchState) {
                    turn2OpenBackUpNotice();
                    return;
                }
                StatisticsUtils.reportClickEvent("040|67|15|10", true);
                refreshHeader.setVisibility(View.VISIBLE);
                titleText.setText(activity.getResources().getString(R.string.sync_on));
                progressBar.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.GONE);
                LogUtils2.d(TAG, "onRefresh() called");

                // Without internet permission no sync starts: the permission dialog opens and the
                // header is reset through H(false) and finishRefresh.
                if (NotesUtils.isInternetPermissionGranted(activity)) {
                    NoteSyncManager.getInstance().startSync(true, activity, HomeCloudSync.this);
                } else {
                    LogUtils2.d(TAG, "onRefresh openCloudBackUpSwitch, internet permission is not allow!!!");
                    showInternetPermissionDialog();
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.H(false);
                        refreshHeader.finishRefresh();
                    }
                }
            }
        });
    }


    /**
     * Null checks let the delayed runnables call this before init or after the views are gone. It
     * uses application resources, so no live activity is needed.
     */
    final void turnToSyncLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (actionText != null) {
            actionText.setVisibility(View.GONE);
        }
        if (titleText != null) {
            titleText.setText(NotesBaseApplication.getInstance().getResources().getString(R.string.sync_on));
        }
    }

    /**
     * Runs after a switch broadcast. When sync is on, it calls H(false), finishes the header and
     * shifts it up by its own height. When off, it shows the notice only while x() is true.
     */
    private void setPullToRefreshMode() {
        LogUtils2.d(TAG, "setPullToRefreshMode:" + pullToRefreshLayout + ",switch:" + syncSwitchState);
        if (pullToRefreshLayout != null) {
            if (syncSwitchState) {
                LogUtils2.d(TAG, "setPullToRefreshMode() called");
                pullToRefreshLayout.H(false);
                refreshHeader.finishRefresh();
                // This local shadows the field but looks up the same header_layout view.
                View refreshHeader = this.pullToRefreshLayout.findViewById(R.id.header_layout);
                refreshHeader.setTranslationY(-refreshHeader.getHeight());
            } else {
                if (pullToRefreshLayout.x()) {
                    turn2OpenBackUpNotice();
                }
            }
        }
    }

    /**
     * Sync counts as supported only when the task manager is not restricted and the helper allows
     * open sync; S and U always get that same boolean.
     */
    private void setSupportCloud() {
        boolean isSupportSync = !NoteTaskManager.getInstance().isRestricted() && CloudOpenSyncHelper.isCloudSupportOpenSync();
        if (isSupportSync) {
            pullToRefreshLayout.S(true);
            pullToRefreshLayout.U(true);
        } else {
            pullToRefreshLayout.S(false);
            pullToRefreshLayout.U(false);
        }
    }

    /**
     * Shows the switch-off notice with a settings button. A click first runs the optional gotIt
     * hook, then broadcasts a switch to tab 3 with the cloud_sync key highlighted. An exposure
     * event is reported each time the notice is shown.
     */
    private void turn2OpenBackUpNotice() {
        refreshHeader.setVisibility(View.VISIBLE);
        setButtonText(NotesBaseApplication.getInstance().getResources().getString(R.string.no_account_detail),
                NotesBaseApplication.getInstance().getResources().getString(R.string.enter_setting), v -> {
                    // Read at click time, so a hook set after the notice appears still runs.
                    Runnable gotIt = this.gotIt;
                    if (gotIt != null) {
                        gotIt.run();
                    }
                    StaticUtils.sendLocalBroadcast(new Intent("com.android.notes.actions.TAB_CHANGED").setComponent(new ComponentName(activity, Notes.class))
                            .putExtra("tab_index", 3).putExtra("extra_highlight_key", "cloud_sync"));
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("btn_name", "1");
                    StatisticsUtils.reportEvent("040|67|19|10", true, eventMap);
                });
        StatisticsUtils.reportExposureEvent("040|67|19|7", true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        LogUtils2.d(TAG, "onResume() called");
        // Re-read on resume because the switch can change in settings while this screen is hidden;
        // the next pull uses the new value.
        syncSwitchState = NotesUtils.isCloudSyncOpen(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LogUtils2.d(TAG, "onDestroy() called");
        // Removes the same receiver instances that onCreate stored in these fields.
        LocalBroadcastManager.getInstance(fragment.getContext()).unregisterReceiver(cloudSwitchReceiver);
        LocalBroadcastManager.getInstance(fragment.getContext()).unregisterReceiver(syncFinishReceiver);
        LocalBroadcastManager.getInstance(fragment.getContext()).unregisterReceiver(supportStateReceiver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        LogUtils2.d(TAG, "onCreate() called");
        // Receivers are kept in fields so onDestroy can unregister exactly these instances.
        cloudSwitchReceiver = new CloudSwitchReceiver();
        LocalBroadcastManager.getInstance(fragment.getContext()).registerReceiver(cloudSwitchReceiver,
                new IntentFilter("com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED"));

        syncFinishReceiver = new SyncFinishReceiver();
        LocalBroadcastManager.getInstance(fragment.getContext()).registerReceiver(syncFinishReceiver,
                new IntentFilter("com.vivo.notes.ACTION_SYNC_FINISH"));
        supportStateReceiver = new SupportStateReceiver();
        LocalBroadcastManager.getInstance(fragment.getContext()).registerReceiver(supportStateReceiver, new IntentFilter("sync_support_state_change"));
    }

    private void showInternetPermissionDialog() {
        // Returns early so a second pull does not stack another dialog over one already showing.
        if (internetPerDialog != null && internetPerDialog.isShowing()) {
            return;
        }
        internetPerDialog = ErrorTipHelper.getInstance().createInternetPermissionDialog(activity,
                internetPerDialog, this::onInternetAgreed);
        // Skips show() on a finishing activity, since its window can no longer host a dialog.
        if (internetPerDialog != null && !activity.isFinishing()) {
            internetPerDialog.show();
        }
    }

    private void onInternetAgreed(DialogInterface dialog, int which) {
        LogUtils2.d(TAG, "<mInternetPerDialogPositiveListener> agree");

        // Records that the access tip was accepted and tells the application that permission was
        // granted.
        NotesUtils.editAccessTipsPrefs(activity);
        NotesBaseApplication.getInstance().onInternetPermissionGranted();
    }

    private void onCloudBackup(View v) {
        CloudUpgradeLauncher.launchUpgrade(activity);
    }


    /**
     * Replaces the spinner with a tip and one clickable button. The title gets a middle-dot
     * separator, so tip "X" reads "X · " followed by the button text.
     */
    private void setButtonText(String tip, String btnTxt, View.OnClickListener listener) {
        // Resetting only when the spinner was visible means a fresh tip restarts the count, while
        // swapping one tip for another keeps it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            tipsCount = 0;
        }
        progressBar.setVisibility(View.GONE);
        actionText.setVisibility(View.VISIBLE);
        titleText.setText(tip + " \u00b7 ");
        actionText.setText(btnTxt);
        actionText.setOnClickListener(listener);
    }

    /**
     * Marks the sync as ended, refreshes the notes and reports the raw code before any UI work, so
     * these steps happen even when the layout is null. Each branch then sets its own header state.
     * Codes 323, 314, 102, 133 and 134 send no reportSyncResult event, and 310 and 322 share cause
     * 7.
     */
    private void turn2ShowSyncResult(int code) {
        homeViewModel.onSyncEnded(true);
        homeViewModel.refreshNotes();
        SyncUtils.reportSyncCode(code, 1);
        Context context = NotesBaseApplication.getInstance();
        if (pullToRefreshLayout != null) {
            if (code == 126) {
                titleText.setText(context.getResources().getString(2131756625));
                // The header for code 126 returns to the loading look 3 seconds later through
                // normalStateRunnable.
                handler.postDelayed(normalStateRunnable, 3000);
                reportSyncResult(0, 10);
            } else if (code == 121) {
                // Code 121 only closes the header and reports no cause.
                pullToRefreshLayout.H(false);
                refreshHeader.finishRefresh();
            } else if (code == 313) {
                // Uses the static goCloudSpacePage, which needs no instance state.
                setButtonText(context.getResources().getString(R.string.cloud_upgrading_content),
                        context.getResources().getString(R.string.cloud_upgrading_button), HomeCloudSync::goCloudSpacePage);
                reportSyncResult(0, 5);
            } else if (code == 123) {
                // Also reports an exposure event with page=1 for the settings button shown with
                // code 123.
                setButtonText(context.getResources().getString(2131757921), context.getResources().getString(2131757868), this::turnToSetting);
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("page", "1");
                StatisticsUtils.reportEvent("040|117|1|7", true, eventMap);
                reportSyncResult(0, 6);
            } else if (code == 127) {
                setButtonText(context.getResources().getString(2131756721),
                        context.getResources().getString(2131757344), this::openNetWorkSetting);
                reportSyncResult(0, 2);
            } else if (code == 211 || code == 301) {
                setNetworkErrorText(context.getResources().getString(2131756709));
                reportSyncResult(0, 3);
            } else if (code == 209) {
                setButtonText(context.getResources().getString(2131755648),
                        context.getResources().getString(2131757911), this::onCloudBackup);
                reportSyncResult(0, 4);
            } else if (code == 124) {
                // this toast is shown only once
                if (!Recorder.getInstance().isTipShown()) {
                    Toast.makeText(activity, 2131757686, Toast.LENGTH_LONG).show();
                    Recorder.getInstance().setTipShown(true);
                }
                reportSyncResult(0, 11);
            } else if (code == 131) {
                Toast.makeText(activity, 2131757688, Toast.LENGTH_LONG).show();
                reportSyncResult(0, 12);
            } else if (code == 206) {
                Toast.makeText(activity, 2131757687, Toast.LENGTH_LONG).show();
                reportSyncResult(0, 13);
            } else if (code == 310) {
                // The four codes routed through toast(String, int) get a got-it button that clears
                // a matching check and syncs again.
                toast(NotesBaseApplication.getInstance().getResources().getString(R.string.sync_fail_power), code);
                reportSyncResult(0, 7);
            } else if (code == 322) {
                toast(NotesBaseApplication.getInstance().getResources().getString(2131757153), code);
                reportSyncResult(0, 7);
            } else if (code == 311) {
                toast(NotesBaseApplication.getInstance().getResources().getString(R.string.sync_fail_disk), code);
                reportSyncResult(0, 8);
            } else if (code == 323) {
                toast(NotesBaseApplication.getInstance().getResources().getString(R.string.sync_fail_disk_low_extremely), code);
            } else if (code == 314 || code == 102) {
                // Codes 314 and 102 offer a verify button; VerifyCallback restarts sync only if
                // verification succeeds.
                showVerifyAccountTip(NotesBaseApplication.getInstance().getResources().getString(2131755208));
            } else if (code == 312) {
                titleText.setText(context.getResources().getString(R.string.sync_fail_db));
                // Both the spinner and the button are hidden, so the header offers no action for
                // this code.
                progressBar.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                reportSyncResult(0, 9);
            } else if (code == 133) {
                // no tip for this code
            } else if (code == 134) {
                titleText.setText(context.getResources().getString(R.string.sync_fail_check_account_state_exception));
                progressBar.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
            } else {
                reportSyncResult(0, 0);
                // With the switch off, the fallback shows the settings notice instead of a failure
                // count.
                if (!syncSwitchState) {
                    turn2OpenBackUpNotice();
                } else {
                    LogUtils2.d(TAG, "sync fail errorCode :" + code);
                    // The failure count is read off the UI thread, and the text is then posted
                    // back through runOnUiThread.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            final long time = homeViewModel.getSyncFailCount();
                            if (null != activity) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A count of 0 gives the plain failure text. Otherwise the
                                        // plural string uses the count both as quantity and
                                        // argument, e.g. 2 picks the quantity-2 form with 2 filled
                                        // in.
                                        if (time == 0) {
                                            setNetworkErrorText(context.getResources().getString(R.string.cloud_sync_fail));
                                        } else {
                                            setNetworkErrorText(context.getResources().getQuantityString(R.plurals.sync_fail_times, (int) time, time));
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Despite its name, this shows a header tip with a got-it button, not a Toast. A click shows
     * the loading look, turns off the check tied to the code (e.g. 311 calls
     * setCheckDiskLow(false)), then restarts sync. A code without a case restarts with no flag
     * changed.
     */
    private void toast(String fail, int code) {
        setButtonText(fail, NotesBaseApplication.getInstance().getString(R.string.gotit), view -> {
            titleText.setText(activity.getResources().getString(R.string.sync_on));
            progressBar.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.GONE);
            switch (code) {
                case 310:
                    NoteSyncManager.getInstance().setCheckPower(false);
                    break;
                case 311:
                    NoteSyncManager.getInstance().setCheckDiskLow(false);
                    break;
                case 322:
                    NoteSyncManager.getInstance().setCheckFreeSpace(false);
                    break;
                case 323:
                    NoteSyncManager.getInstance().setCheckDiskExtremelyLow(false);
                    break;
                default:
                    break;
            }
            NoteSyncManager.getInstance().startSync(true, activity, this);
        });
    }

    /**
     * Builds the message shown when the space page cannot open. It uses the installed package's
     * label, or else the label read from an APK at a fixed system path. An empty name gives the
     * generic string; otherwise the name is formatted into the second one.
     */
    private static String getJumpFailedTip(Context context, String packageName) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (Exception appException) {
            LogUtils2.d(TAG, "getJumpFailedTip find app error :" + appException.getMessage());
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo("/system/custom/app/IqooSecure/IqooSecure.apk",
                        0);
                if (packageArchiveInfo != null) {
                    ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                    if (applicationInfo != null) {
                        appName = applicationInfo.loadLabel(packageManager).toString();
                    }
                }
            } catch (Exception apkException) {
                LogUtils2.d(TAG, "getJumpFailedTip find apk error :" + apkException.getMessage());
            }
        }
        if (TextUtils.isEmpty(appName)) {
            return NotesBaseApplication.getInstance().getString(2131756541);
        }
        return NotesBaseApplication.getInstance().getString(2131756542, appName);
    }

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required. If no activity
     * handles the action, it shows a toast built by getJumpFailedTip.
     */
    private static void goCloudSpacePage(View v) {
        Intent intent = new Intent("com.iqoo.secure.action.SPACE_MANAGER")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("intent_from", 70)
                .putExtra("extra_back_function", 1);
        try {
            NotesBaseApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(NotesBaseApplication.getInstance(),
                    getJumpFailedTip(NotesBaseApplication.getInstance(), "com.iqoo.secure"), Toast.LENGTH_SHORT).show();
        }
    }

    private void openNetWorkSetting(View v) {
        DisplayUtils.startNetworkPanel(activity);
    }

    /**
     * Like the switch-off notice, this switches to tab 3, but highlights cloud_sync_network. It
     * reports a click event and a trace event, both with page=1.
     */
    private void turnToSetting(View v) {
        StaticUtils.sendLocalBroadcast(new Intent("com.android.notes.actions.TAB_CHANGED").setComponent(new ComponentName(activity, Notes.class))
                .putExtra("tab_index", 3).putExtra("extra_highlight_key", "cloud_sync_network"));

        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("page", "1");
        StatisticsUtils.reportEvent("040|117|1|10", true, eventMap);
        StatisticsUtils.reportTraceEvent("040|10079", true, eventMap);
    }

    private void verifyAccount(View v) {
        // The callback holds this instance so a successful verification can restart sync with it
        // as SyncCallback.
        AccountVerifier.getInstance().verify(activity, new VerifyCallback(this));
    }

    private void showVerifyAccountTip(String tip) {
        setButtonText(tip, NotesBaseApplication.getInstance().getString(2131755212), this::verifyAccount);
    }

    /**
     * Progress is ignored; the header shows only an indeterminate spinner.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess() {
        LogUtils2.d(TAG, "<onSuccess>");
        homeViewModel.refreshNotes();
        turn2SyncFinishNotice();
        homeInteraction.syncFinished.setValue(Boolean.TRUE);
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        LogUtils2.d(TAG, "errorCode = " + errorCode + "msg = " + errorMessage);
        // Posted to the handler so the result UI runs on its looper, whatever thread calls onFail.
        handler.post(() -> turnToShowSyncError(errorCode));
    }

    /**
     * Reports result 1 with cause -1, which reportSyncResult ignores for successes.
     */
    private void turn2SyncFinishNotice() {
        // the tip stays longer when the "view" action is offered
        int[] delay = {3000};
        homeViewModel.onSyncEnded(false);
        handler.post(() -> showSyncFinishTip(delay));
        reportSyncResult(1, -1);
    }

    /**
     * With network type -1, it shows only the tip and closes after 3000 ms. Otherwise it adds the
     * RetryClickListener button and closes after 10000 ms. Either way runnable is scheduled and
     * isShowTimeoutTip is set so it can be cancelled.
     */
    private void showSyncFinishTip(int[] delay) {
        progressBar.setVisibility(View.GONE);
        String tip = mContext.getResources().getString(2131756563);
        // The trailing space separates the tip from the button text that follows it.
        String tipWithSpace = tip + " ";
        if (NotesUtils.getNetworkType(mContext) == -1L) {
            titleText.setText(tip);
            actionText.setVisibility(View.GONE);
        } else {
            delay[0] = 10000;
            titleText.setText(tipWithSpace);
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(mContext.getString(2131756071));
            actionText.setOnClickListener(new RetryClickListener(this));
        }
        isShowTimeoutTip = true;
        handler.postDelayed(runnable, delay[0]);
    }

    /**
     * Error tip whose reopen button repeats the loading setup used on a pull and restarts sync
     * directly.
     */
    private void setNetworkErrorText(String errorText) {
        setButtonText(errorText, NotesBaseApplication.getInstance().getString(R.string.reopen),
                v -> {
                    titleText.setText(activity.getResources().getString(R.string.sync_on));
                    progressBar.setVisibility(View.VISIBLE);
                    actionText.setVisibility(View.GONE);
                    NoteSyncManager.getInstance().startSync(true, activity, this);
                });
    }

    /**
     * Header stop callback: cancels both pending closers so neither fires later over a newer
     * state, then shows the loading look.
     */
    @Override
    public void onStopRefresh() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler.removeCallbacks(normalStateRunnable);
        isShowTimeoutTip = false;
        turnToSyncLoading();
    }

    /**
     * When the system reports sync open, the state comes from the intent extra, and a missing
     * extra gives false. When closed, the state is false whatever the extra says. The header mode
     * is then updated.
     */
    private class CloudSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.d(TAG, "switchStateCloud:" + NotesUtils.isCloudSyncOpen(context));
            if (NotesUtils.isCloudSyncOpen(context)) {
                if ("com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED".equals(intent.getAction())) {
                    syncSwitchState = BundleUtils.getBooleanExtra(intent, "cloudSwitchState", false);
                }
            } else {
                syncSwitchState = false;
            }
            setPullToRefreshMode();
        }
    }

    private class SyncFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while x() is true on the layout; otherwise the broadcast is dropped.
            if ("com.vivo.notes.ACTION_SYNC_FINISH".equals(intent.getAction()) && pullToRefreshLayout != null && pullToRefreshLayout.x()) {
                // A missing code extra defaults to 0 and is treated as success.
                int errorCode = BundleUtils.getIntExtra(intent, "code", 0);
                if (errorCode == 0) {
                    if (handler != null) {
                        turn2SyncFinishNotice();
                    }
                } else {
                    turn2ShowSyncResult(errorCode);
                }
            }
        }
    }

    private class SupportStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-evaluates support on each broadcast and pushes the result to S and U.
            setSupportCloud();
        }
    }

    /**
     * Public hook for the host to call H(false) on the layout.
     */
    public void stopRefresh() {
        pullToRefreshLayout.H(false);
    }

    /**
     * Acts only when the network type is -1 and the visible button still shows the sync-finish
     * action text. That button was added while online, so it is removed: the timed close is
     * cancelled, H(false) is called, and loading returns after one second.
     */
    public void checkNetworkState() {
        if (NotesUtils.getNetworkType(mContext) == -1L &&
                actionText.getVisibility() == View.VISIBLE &&
                TextUtils.equals(mContext.getString(2131756071), actionText.getText())) {
            handler.removeCallbacks(runnable);
            pullToRefreshLayout.H(false);
            handler.postDelayed(() -> turnToSyncLoading(), 1000);
        }
    }

    /**
     * Target of normalStateRunnable: calls H(false), then RefreshRunnable restores the loading
     * look one second later.
     */
    private void turn2NormalState() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.H(false);
            handler.postDelayed(new RefreshRunnable(this), 1000);
        }
    }

    /**
     * Counts calls only while x() is true and the spinner is hidden, meaning a tip is on screen.
     * From 0 the third call reaches 3 and calls H(false). Later calls call it again, since only
     * setButtonText resets the count.
     */
    public void countRefreshTip() {
        if (pullToRefreshLayout != null && pullToRefreshLayout.x() && progressBar.getVisibility() == View.GONE) {
            tipsCount++;
            LogUtils2.d(TAG, "mTipsCount =" + tipsCount);
            if (tipsCount >= 3) {
                pullToRefreshLayout.H(false);
            }
        }
    }

    /**
     * Does nothing unless the sync-finish tip is pending. Otherwise it cancels the timed close,
     * shows loading and calls H(false).
     */
    public void cancelSyncFinishTip() {
        if (isShowTimeoutTip) {
            isShowTimeoutTip = false;
            if(handler != null) {
                handler.removeCallbacks(runnable);
            }
            turnToSyncLoading();
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.H(false);
            }
        }
    }

    final void openAllNotesFolder() {
        Intent enterFolderIntent = new Intent("com.android.notes.inner.enter.all_notes_folder");
        // -1 is the folder id sent with the all-notes action.
        enterFolderIntent.putExtra("enterFolderId", -1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(enterFolderIntent);
    }

    /**
     * Every event carries result. Result 1 adds position and if_all_exp=0, result 0 adds cause,
     * and any other result sends result alone.
     */
    private void reportSyncResult(int result, int cause) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        if (result == 1) {
            params.put("position", String.valueOf(StatisticsUtils.toPositionValue(homeViewModel.getPosition())));
            params.put("if_all_exp", "0");
        } else if (result == 0) {
            params.put("cause", String.valueOf(cause));
        }
        StatisticsUtils.reportEvent("040|77|8|12", true, params);
    }

    private void turnToShowSyncError(int code) {
        // Thin wrapper that onFail posts to the handler.
        turn2ShowSyncResult(code);
    }

    public void setGotItRunnable(Runnable gotIt) {
        this.gotIt = gotIt;
    }


    public void setTextColor(int color) {
        // Only the field changes; init reads it when styling actionText.
        this.textColor = color;
    }


}
