/*
 * Screen that lists the saved versions of the note named by the "extra_main_note_guid" extra. The
 * note's current state is drawn as a fixed first row above a RecyclerView of history entries.
 * HistoryVersionPresenter loads the entries and calls back through the HistoryVersionView methods.
 * Each callback posts to the UI thread to switch between the loading, empty and list states. After
 * the local load starts, cloud history is fetched, and both success and failure reload the list
 * through the presenter. Tapping a row opens HistoryVersionDetailActivity with request code 1000,
 * and coming back refreshes the first row and the list. Each resume re-checks storage: a
 * low-local-storage banner takes priority over the low-cloud-space banner.
 */
package com.android.notes.historyversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.HistoryNoteEntity;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.widget.NotesVToolbar;
import com.torviria.widget.blank.VBlankView;

import deviceinfo.DeviceModelUtils;

import historylist.HistoryListAdapter;
import historylist.ItemSpacingDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import historypresenter.HistoryVersionPresenter;

import historyview.HistoryVersionView;

import cloudupgrade.CloudUpgradeLauncher;

import cloudspace.CloudSpaceLauncher;

public class HistoryVersionActivity extends Activity implements HistoryVersionView {
    /**
     * 60 days in milliseconds: 60 × 86,400,000 = 5,184,000,000.
     */
    public static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(60);
    private HistoryVersionPresenter presenter;
    private HistoryListAdapter historyAdapter;
    private String mainNoteGuid;
    private Context appContext;
    private NotesVToolbar toolbar;
    private VBlankView blankView;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private FrameLayout loadingLayout;
    private FrameLayout listContainer;
    private View mainNoteView;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private FrameLayout cloudTipLayout;
    private TextView spaceTipText;
    private FrameLayout localTipLayout;
    private FrameLayout historyListLayout;
    /**
     * Last value read by refreshCloudSpaceTip on a background thread. The UI-thread click handlers
     * read it to pick the report mode: 2 when it is 0 or less, else 1.
     */
    private long remainSpaceKb = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the top padding to the toolbar's measured height, so the scroll content starts
        // below the toolbar once the configuration changes.
        if (toolbar != null && scrollView != null) {
            int height = toolbar.getVToolbarMeasureHeight();
            scrollView.setPadding(scrollView.getPaddingLeft(), height,
                    scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_version);
        appContext = NotesBaseApplication.getInstance().getApplicationContext();
        // An empty guid is only logged and setup continues; the query in bindMainNote then looks
        // for guid "null".
        mainNoteGuid = getIntent().getStringExtra("extra_main_note_guid");
        if (TextUtils.isEmpty(mainNoteGuid)) {
            AppLog.error("HistoryVersionActivity", "onCreate: mainNoteGuid is empty");
        }
        // The order matters. initWindowInsets assigns toolbar, which initToolbar and initViews
        // use. initPresenter must run before loadLocalHistory, which calls the presenter directly.
        // The local load is started before the cloud fetch.
        initWindowInsets();
        initToolbar();
        initViews();
        initPresenter();
        loadLocalHistory();
        loadCloudData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banners reflect any space freed or bought on a screen
        // opened from them.
        showLocalSpaceTip();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onDetailResult(requestCode);
    }

    private void onDetailResult(int requestCode) {
        // 1000 is the request code openDetail uses. The result code is ignored, so the first row
        // and the list are refreshed however the detail screen ended.
        if (requestCode == 1000) {
            bindMainNote();
            if (presenter != null) {
                presenter.reloadHistory(appContext, mainNoteGuid);
            }
        }
    }

    private void initWindowInsets() {
        View rootView = findViewById(R.id.history_version_container);
        toolbar = findViewById(R.id.history_version_toolbar);
        // 边衬区颜色处理
        StatusBarUtils.setOnApplyWindowInsetsListener(this, rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Top padding equals the status bar height, and left and right padding follow the
                // system-bar insets. The insets are returned unconsumed.
                DensityUtils2.setPaddingTop(rootView, StatusBarUtils.getStatusBarHeight());
                StatusBarUtils.setNavigationBarColor(HistoryVersionActivity.this, getColor(R.color.color_f5f5f5));
                StatusBarUtils.setStatusBarTransparent(getWindow());
                Insets insetsSafe = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                rootView.setPadding(insetsSafe.left, rootView.getPaddingTop(), insetsSafe.right,
                        rootView.getPaddingBottom());
                return insets;
            }
        });
    }

    private void initToolbar() {
        // 设置中间标题
        toolbar.setCenterText(getString(R.string.history_version));
        toolbar.setMainTitleViewCenter(false);
        toolbar.resetLayout();
        toolbar.setLeftButtonIcon(3859);
        toolbar.setNavigationContentDescription(getResources().getString(
                R.string.custom_scroll_up_description));
        toolbar.setVToolbarFitSystemBarWidth(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置右侧图标
        Drawable icon = appContext.getResources().getDrawable(R.drawable.ic_download);
        // Item id 3 is the id onMenuItemSelected checks as DOWNLOAD_MENU_ITEM_ID.
        toolbar.addMenuIcon(icon, 3);
        toolbar.setMenuItemClickListener(this::onMenuItemSelected);
    }

    private void initViews() {
        scrollView = findViewById(R.id.history_version_scroll_view);
        contentLayout = findViewById(R.id.history_version_content_layout);
        // Posted so that it runs after the toolbar has been laid out and getVToolbarMeasureHeight
        // returns a real height.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int height = toolbar.getVToolbarMeasureHeight();
                scrollView.setPadding(scrollView.getPaddingLeft(), height,
                        scrollView.getPaddingRight(), scrollView.getPaddingBottom());
            }
        });
        loadingLayout = findViewById(R.id.history_version_loading_layout);

        // RecyclerView 初始化
        recyclerView = findViewById(R.id.history_version_recycler_view);
        emptyLayout = findViewById(R.id.history_version_blank_layout);
        blankView = findViewById(R.id.view_blank);
        // 云空间预警
        cloudTipLayout = findViewById(R.id.clound_space_tip_tools);
        spaceTipText = findViewById(R.id.clound_space_less_2G_tip);
        // 本地存储预警
        localTipLayout = findViewById(R.id.local_storage_space_tip_tools);

        historyListLayout = findViewById(R.id.history_version_layout);
        listContainer = findViewById(R.id.history_list_container);

        // 主笔记像第一条历史记录展示
        mainNoteView = LayoutInflater.from(this)
                .inflate(R.layout.item_history_version, listContainer, false);
        listContainer.addView(mainNoteView);
        bindItemListeners(mainNoteView);
        // mainNoteView must exist before this call, since bindMainNote writes into its text views.
        bindMainNote();

        // 初始化适配器
        historyAdapter = new HistoryListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
        int dividerColor = getColor(R.color.color_eee);
        // The 12dp spacing is converted to pixels; at density 3.0 this gives 36 px.
        float dividerWidth = getResources().getDisplayMetrics().density * 12;
        recyclerView.addItemDecoration(new ItemSpacingDecoration(dividerColor, dividerWidth));
        // 绑定回调
        historyAdapter.setOnItemActionListener(this::onHistoryItemAction);
        // 云空间预警点击事件
        ImageView dismissBtn = findViewById(R.id.clound_space_dismiss_tip);
        if (dismissBtn != null) {
            dismissBtn.setOnClickListener(this::onCloudTipDismissClick);
        }
        TextView upgradeBtn = findViewById(R.id.clound_space_go_to_upgrade);
        if (upgradeBtn != null) {
            upgradeBtn.setOnClickListener(this::onCloudTipUpgradeClick);
        }
        // 本地存储预警 2 个点击事件
        ImageView localDismissBtn = findViewById(R.id.dismiss_localstorage_space_tip);
        if (localDismissBtn != null) {
            localDismissBtn.setOnClickListener(this::onLocalTipDismissClick);
        }
        TextView managementBtn = findViewById(R.id.clound_space_go_to_management);
        if (managementBtn != null) {
            managementBtn.setOnClickListener(this::onLocalTipActionClick);
        }
    }

    /**
     * Returning true consumes the long press, so nothing else handles it.
     */
    private static boolean onItemLongClick(View v) {
        return true;
    }

    private void initPresenter() {
        presenter = new HistoryVersionPresenter();
        presenter.attachView(this);
    }

    /** The main note's row shows the note as it is now: its title (or digest) and when it changed. */
    private void bindMainNote() {
        // Columns are read by position in projection order: 0 title, 1 digest, 2 change time. An
        // empty title falls back to the digest. The device label is always the current device's
        // model. With no matching row, the views keep their previous text.
        try (Cursor cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"note_title", "content_digest", "curtimemillis"}, "guid = ?",
                new String[]{String.valueOf(mainNoteGuid)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(0);
                ((TextView) mainNoteView.findViewById(R.id.history_item_title))
                        .setText(TextUtils.isEmpty(title) ? cursor.getString(1) : title);
                ((TextView) mainNoteView.findViewById(R.id.history_item_time)).setText(DateUtils.formatDateTime(this,
                        cursor.getLong(2), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                ((TextView) mainNoteView.findViewById(R.id.history_item_device)).setText(DeviceModelUtils.getDeviceModel());
            }
        }
    }

    private void bindItemListeners(View view) {
        view.setOnClickListener(this::onMainNoteClick);
        view.setOnLongClickListener(HistoryVersionActivity::onItemLongClick);
    }

    private void onMainNoteClick(View view) {
        // Passes an empty history guid, whereas history rows pass their own guid through
        // onHistoryItemClick.
        openDetail(mainNoteGuid, "");
    }

    private boolean onMenuItemSelected(MenuItem item) {
        final int DOWNLOAD_MENU_ITEM_ID = 3;
        if (item.getItemId() == DOWNLOAD_MENU_ITEM_ID) {
            // fromType is 6 on a tablet and 2 otherwise. The method returns true only for the
            // download item.
            int fromType = DeviceTypeChecker.isTablet() ? 6 : 2;
            CloudSpaceLauncher.getInstance().open(this, fromType);
            return true;
        }
        return false;
    }

    private void onHistoryItemAction(HistoryNoteEntity historyNote, int position) {
        if (presenter != null) {
            presenter.onItemAction(historyNote, position);
        }
    }

    private void onCloudTipDismissClick(View view) {
        cloudTipLayout.setVisibility(View.GONE);
        // The saved time is read back through isCloudSpaceTipDismissed before the banner can be
        // shown again.
        NotesUtils.saveCloudSpaceTipDismissTime(appContext);
        int mode = remainSpaceKb <= 0 ? 2 : 1;
        // These two handlers report action 2 for dismiss and 1 for upgrade, each with the same
        // mode rule.
        HistoryVersionReporter.reportCloudTipClick(mode, 2);
    }

    private void onCloudTipUpgradeClick(View view) {
        int mode = remainSpaceKb <= 0 ? 2 : 1;
        HistoryVersionReporter.reportCloudTipClick(mode, 1);
        CloudUpgradeLauncher.launchUpgrade(this);
        AppLog.info("HistoryVersionActivity", "onCloudTipActionClick: upgrade cloud space");
    }

    private void onLocalTipDismissClick(View view) {
        if (localTipLayout != null) {
            localTipLayout.setVisibility(View.GONE);
        }
        NotesUtils.saveLocalSpaceTipDismissTime(appContext);
        HistoryVersionReporter.reportLocalTipClick(2);
    }

    private void onLocalTipActionClick(View view) {
        StaticUtils.showFeatureTips(appContext, 8);
        HistoryVersionReporter.reportLocalTipClick(1);
    }

    private static final long LOW_CLOUD_REMAIN_SPACE_THRESHOLD_KB = 500L;

    /**
     * Runs off the UI thread, started from showCloudSpaceTip, so every view change is posted with
     * runOnUiThread.
     */
    private void refreshCloudSpaceTip() {
        try {
            remainSpaceKb = SyncUtils.getCloudRemainSpaceInUnits(LOW_CLOUD_REMAIN_SPACE_THRESHOLD_KB, 1024L);
            AppLog.info("HistoryVersionActivity", "showCloudSpaceTip: remainSpaceKB = " + remainSpaceKb);
            if (remainSpaceKb < LOW_CLOUD_REMAIN_SPACE_THRESHOLD_KB) {
                runOnUiThread(() -> showCloudWarningTip());
                // The exposure is reported whenever the value is under the threshold, even if
                // showCloudWarningTip then returns early.
                int mode = remainSpaceKb <= 0 ? 2 : 1;
                HistoryVersionReporter.reportCloudTipExposure(mode);
            } else {
                runOnUiThread(() -> hideCloudWarningTip());
            }
        } catch (Exception e) {
            AppLog.error("HistoryVersionActivity", "showCloudSpaceTip error: " + e.getMessage());
        }
    }

    private void showCloudWarningTip() {
        // Dismissal and the local banner are checked again on the UI thread, because either may
        // have changed since the background read.
        if (cloudTipLayout != null && !NotesUtils.isCloudSpaceTipDismissed(appContext)) {
            if (localTipLayout != null && localTipLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            cloudTipLayout.setVisibility(View.VISIBLE);
            if (spaceTipText != null) {
                // Example: a value of 0 or less shows the no-space text, and a value of 200 shows
                // the low-space text. The method is only reached for values under 500, so a
                // positive value always takes the second branch.
                if (remainSpaceKb <= 0) {
                    spaceTipText.setText(R.string.have_no_clound_space);
                } else if (remainSpaceKb <= LOW_CLOUD_REMAIN_SPACE_THRESHOLD_KB) {
                    spaceTipText.setText(R.string.clound_space_less_2G_tip);
                }
            }
        }
    }

    private void hideCloudWarningTip() {
        if (cloudTipLayout != null) {
            cloudTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The current-note row stays visible while the history list is hidden and the blank view is
     * shown below it.
     */
    private void showEmptyPage() {
        showContent();
        listContainer.setVisibility(View.VISIBLE);
        historyListLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        blankView.showBlank();
        blankView.setBackgroundColor(appContext.getColor(R.color.color_f5f5f5));
    }

    public void showContent() {
        // Callable from any thread. runOnUiThread runs the action at once when already on the UI
        // thread and posts it otherwise.
        runOnUiThread(() -> showContentView());
    }

    private void showContentView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHistoryLoaded(List historyNoteList) {
        // Presenter callbacks can arrive off the UI thread, so each one posts its view work.
        runOnUiThread(() -> showHistoryList(historyNoteList));
    }

    private void showHistoryList(List historyNoteList) {
        showContent();
        listContainer.setVisibility(View.VISIBLE);
        historyListLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // The first load uses setData and does not report stats. Later loads go through
        // updateHistoryList, which uses updateData, scrolls to the top and reports stats.
        historyAdapter.setData(historyNoteList);
        AppLog.info("HistoryVersionActivity", "showHistoryNoteList: size = " + historyNoteList.size());
    }

    @Override
    public void onHistoryItemClick(HistoryNoteEntity historyNote, int position) {
        openDetail(historyNote.getMainNoteGuid(), historyNote.getHistoryNoteGuid());
    }

    @Override
    public void onHistoryUpdated(List historyNoteList) {
        runOnUiThread(() -> updateHistoryList(historyNoteList));
    }

    private void updateHistoryList(List historyNoteList) {
        showContent();
        listContainer.setVisibility(View.VISIBLE);
        historyListLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        historyAdapter.updateData(historyNoteList);
        scrollView.scrollTo(0, 0);
        AppLog.info("HistoryVersionActivity", "updateHistoryNoteList: size = " + historyNoteList.size());
        reportHistoryStats(historyNoteList);
    }

    private void loadCloudData() {
        // Both outcomes reload the list from the presenter. On failure the reload is posted to the
        // UI thread, while on success it is called on the callback's own thread.
        CloudDataLoader.loadCloudHistory(this, mainNoteGuid, new CloudDataLoader.LoadCallback() {
            @Override
            public void onFailure() {
                AppLog.error("HistoryVersionActivity", "loadCloudData: failed, show empty page as fallback");
                // 云端加载失败，重新从本地获取历史版本列表
                runOnUiThread(this::reloadHistoryList);
            }

            @Override
            public void onSuccess() {
                AppLog.info("HistoryVersionActivity", "loadCloudData: success, diff refresh history note list");
                // 重新读取历史版本列表
                presenter.reloadHistory(appContext, mainNoteGuid);
            }


            private void reloadHistoryList() {
                if (presenter != null) {
                    presenter.reloadHistory(appContext, mainNoteGuid);
                }
            }
        });
    }

    private void loadLocalHistory() {
        presenter.loadHistory(this, mainNoteGuid, false);
    }

    @Override
    public void onHistoryLoading() {
        runOnUiThread(() -> showLoadingState());
    }

    @Override
    public void onHistoryEmpty() {
        runOnUiThread(() -> showEmptyPage());
    }

    public void showCloudSpaceTip() {
        // A visible local banner blocks the cloud banner, and a recent dismissal skips the check.
        // Otherwise the remaining-space query runs on a background thread.
        if (localTipLayout != null && localTipLayout.getVisibility() == View.VISIBLE) {
            AppLog.info("HistoryVersionActivity", "showCloudSpaceTip: local tip visible, skip cloud tip");
            return;
        }
        if (NotesUtils.isCloudSpaceTipDismissed(appContext)) {
            AppLog.info("HistoryVersionActivity", "showCloudSpaceTip: dismissed within 2 months, skip");
            return;
        }
        ThreadUtils.runInBackground(() -> refreshCloudSpaceTip());
    }

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final long LOW_LOCAL_STORAGE_THRESHOLD = 50 * 1024 * 1024;

    public void showLocalSpaceTip() {
        if (NotesUtils.isLocalSpaceTipDismissed(appContext)) {
            AppLog.info("HistoryVersionActivity", "showLocalSpaceTip: dismissed within 2 months, skip");
            // Even when the local banner has been dismissed, the cloud banner is still evaluated.
            showCloudSpaceTip();
            return;
        }
        long availableBytes = FileUtils.getAvailableSize(FileUtils2.getInstance(appContext).getRootPath());
        AppLog.info("HistoryVersionActivity", "showLocalSpaceTip: availableBytes = " + availableBytes);
        // Example: with 30 MB free, the local banner shows and the cloud banner hides. With 100 MB
        // free, the local banner hides and the cloud check runs. The exposure is reported on every
        // resume while space stays low.
        if (availableBytes < LOW_LOCAL_STORAGE_THRESHOLD) {
            if (localTipLayout != null) {
                localTipLayout.setVisibility(View.VISIBLE);
                HistoryVersionReporter.reportLocalTipExposure();
            }
            if (cloudTipLayout != null) {
                cloudTipLayout.setVisibility(View.GONE);
            }
        } else {
            if (localTipLayout != null) {
                localTipLayout.setVisibility(View.GONE);
            }
            showCloudSpaceTip();
        }
    }

    private void showLoadingState() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void reportHistoryStats(List historyNoteList) {
        // Reports, for the whole list: the entry count; how many have a restore time above 0; how
        // many have a device model equal to or different from this device's, restored or not; the
        // number of distinct models; and the distinct time keys, sorted, formatted and joined with
        // "&". Example: models A, A, B on device A give same 2, different 1, distinct 2.
        int hasSyncError = NotesUtils.hasSyncError(appContext) ? 1 : 0;
        int historyCount = 0;
        int restoredCount = 0;
        int sameDeviceRestoreCount = 0;
        int diffDeviceRestoreCount = 0;
        String currentDeviceModel = DeviceModelUtils.getDeviceModel();
        java.util.Set<String> deviceModelSet = new java.util.HashSet<>();
        java.util.Set<String> timeKeySet = new java.util.HashSet<>();

        if (historyNoteList != null && !historyNoteList.isEmpty()) {
            historyCount = historyNoteList.size();
            for (Object obj : historyNoteList) {
                // The raw list must contain only HistoryNoteEntity, otherwise this cast throws
                // ClassCastException.
                HistoryNoteEntity entity = (HistoryNoteEntity) obj;
                if (entity.getRestoreTime() > 0) {
                    restoredCount++;
                }
                String deviceModel = entity.getDeviceModel();
                if (!TextUtils.isEmpty(deviceModel)) {
                    if (deviceModel.equals(currentDeviceModel)) {
                        sameDeviceRestoreCount++;
                    } else {
                        diffDeviceRestoreCount++;
                    }
                    deviceModelSet.add(deviceModel);
                }
                timeKeySet.add(entity.getTimeKey());
            }
        }

        String snapshotTimeKeys = timeKeySet.stream()
                .sorted()
                .map(HistoryVersionReporter::formatTimeKey)
                .collect(java.util.stream.Collectors.joining("&"));

        HistoryVersionReporter.reportHistoryListExposure(hasSyncError, historyCount,
                restoredCount, sameDeviceRestoreCount, diffDeviceRestoreCount,
                deviceModelSet.size(), snapshotTimeKeys);
    }

    private void openDetail(String mainNoteGuid, String historyNoteGuid) {
        Intent intent = new Intent(this, HistoryVersionDetailActivity.class);
        intent.putExtra("extra_main_note_guid", mainNoteGuid);
        intent.putExtra("extra_history_note_guid", historyNoteGuid);
        // Extras use the keys this screen also reads, and request code 1000 routes the return to
        // onDetailResult.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Releases the view attached in initPresenter.
            presenter.detachView();
        }
    }
}
