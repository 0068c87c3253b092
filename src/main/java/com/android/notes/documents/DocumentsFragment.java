/*
 * Shows the documents screen: a tab strip and a ViewPager of six DocumentListFragment pages, a
 * toolbar title view, and a floating add button. DocumentLoadTask reads documents on the document
 * executor. onFileListLoaded copies the result into the shared fileList, pushes it to every page,
 * and updates the subtitle and the view model's file count. Loading is gated first by privacy mode
 * (a privacy dialog in basic mode) and then by storage permission (a settings screen from Android
 * R, a runtime request below it), while autoLoad stops onResume from repeating a request. onAttach
 * builds the pages and registers the receiver and sync listener, onCreateView builds the toolbar,
 * tabs and button, and onViewCreated gets the view model and wires the pager, in that order.
 */
package com.android.notes.documents;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.search.BaseSearchActivity;
import com.android.notes.search.SearchTransitionHelper;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.ModalStateMonitor;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AlarmPermissionChecker;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.widget.CustomViewPager;
import com.android.notes.widget.NotesTitleViewV2;
import com.android.notes.widget.NotesVTabLayout;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.fab.VFabButton;
import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;
import com.torviria.widget.dialog.r_2;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.annotation.Keep;

import eventbus.EventBus;

import sync.SyncEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import docmodel.DocumentListCallback;
import docmodel.DocumentsViewModel;
import docmodel.DocumentPagerAdapter;

import base.BaseFragment;

import docutil.ArrangeLauncher;
import docutil.DocumentQuery;

import executor.TaskExecutors;

import docevent.DocDeleteEvent;
import docfilter.DocumentFileFilter;
import docsort.SortPreferences;
import docsync.DocumentSyncManager;
import newdoc.NewDocumentDialogHelper;
import syncevent.SingleDocSyncEvent;

public class DocumentsFragment extends BaseFragment implements View.OnClickListener, DocumentListCallback,
    Notes.ThemeChangeListener, DocumentLoadTask.Callback, DocumentSyncManager.SyncListener,
    DocumentEditHelper.EditModeCallback {
    private static final String TAG = "DocumentsFragment";
    /**
     * Holds the latest list from DocumentLoadTask. It is refilled in place by onFileListLoaded and
     * emptied on a permission denial, and its size feeds the subtitle and the view model's file
     * count.
     */
    private final List fileList = new ArrayList<>();
    public NotesTitleViewV2 titleView;
    /**
     * Registered in onCreate with the RequestPermission contract and unregistered in onDestroy. It
     * is used only below Android R, to ask for WRITE_EXTERNAL_STORAGE, and the answer arrives in
     * onPermissionResult.
     */
    ActivityResultLauncher permissionLauncher;
    /**
     * When false, the next onResume skips the permission request once and then sets it back to
     * true. It is set false after a storage permission denial or when the all-files settings
     * screen is opened, so returning from either does not start another request straight away.
     */
    private boolean autoLoad = true;
    /**
     * Mirrors the last onHiddenChanged value. While it is true, onResume only hands this fragment
     * to the activity and then returns without loading or reporting.
     */
    private boolean hidden;
    /**
     * Set on resume and when the fragment becomes visible. onPause and hiding report the time
     * elapsed since this value as the stay duration.
     */
    private long resumeTime;
    /**
     * Runs the 200 ms delayed launch of the storage settings screen. onDestroyView drops every
     * pending callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Read from the activity in onCreate and replaced in onConfigurationChanged when the screen
     * type differs.
     */
    private int screenType;
    /**
     * Pages in position order 0 to 5, handed as-is to the pager adapter. Each index equals the
     * page's key in fragmentMap.
     */
    private List fragments;
    private List tabTitles;
    private Activity activity;
    private CustomViewPager viewPager;
    private NotesVTabLayout tabLayout;
    private View tabDivider;
    private VFabButton fabButton;
    private View contentContainer;
    /**
     * Maps a page position to the same DocumentListFragment instance held in fragments. It is used
     * to find the page for a tab and to send file lists and sort changes to every page.
     */
    private Map fragmentMap = new HashMap();
    private DocumentsViewModel viewModel;
    private DocumentChangeReceiver receiver;
    private DocumentFileFilter fileFilter;
    /**
     * The most recently started load. A new load asks this one to cancel before starting its own
     * task.
     */
    private DocumentLoadTask mLoadTask;
    /**
     * The page chosen by selectFragment. It stays null until the view model's current tab is first
     * observed, so every use checks it first.
     */
    private DocumentListFragment currentFragment;
    /**
     * Whether every item on the current page is selected. It is set from the counts in
     * onSelectionChanged and flipped by toggleSelectAll.
     */
    private boolean allSelected;
    /**
     * Sort option labels read from doc_fileSorts in onAttach. The index of a label is the sort
     * order value saved when that option is picked.
     */
    private String[] sortTypes;
    /**
     * Tracks the display state. onConfigurationChanged updates it, its listener runs
     * updateTitleAndTabs, and its state decides whether the subtitle and title use single-pane
     * handling.
     */
    private final ModalStateMonitor displayModeHelper = new ModalStateMonitor();
    private NewDocumentDialogHelper mNewDocumentDialogHelper;
    /**
     * Last measured top bar height; both heights are kept so that either bar's layout change can
     * pass the full pair to the current page.
     */
    private int topBarHeight = 0;
    private int bottomBarHeight = 0;
    /**
     * File name handed once to page 0 on the next completed load, then set to null.
     */
    private String mFileName;
    private VCommonLayoutCoordinator layoutCoordinator;

    /**
     * Observer target for the view model's search event; the value itself is ignored and search
     * simply opens.
     */
    private void onSearchRequested(Integer integer) {
        openSearch();
    }

    /**
     * Positive action of the privacy dialog shown by checkPrivacyAndLoad, which carries on into
     * the permission check and load.
     */
    private void onConfirmLoad(DialogInterface dialog, int which) {
        checkPermissionAndLoad();
    }

    /**
     * Used by requestNewDocument. Unlike openStorageSettingsLater it leaves autoLoad untouched, so
     * the next onResume runs the privacy and permission flow again.
     */
    private void openStorageSettings() {
        AlarmPermissionChecker.openManageStorageSettings(activity);
    }

    /**
     * The order is saved and applied only when the activity is alive, the choice differs from the
     * stored order and saving succeeds. For example, with 0 stored and option 2 picked, 2 is
     * saved, the view model gets 2 and every page re-sorts. Picking the current order only closes
     * the dialog.
     */
    private void onSortChosen(DialogInterface dialog, int which) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
            && which != SortPreferences.getSortOrder(activity)
            && SortPreferences.saveSortOrder(activity, which)) {
            viewModel.setSortOrder(which);
            refreshAllFragments();
        }
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * In basic privacy mode the user must accept the privacy dialog first. Either way, creation
     * continues through requestNewDocument and its permission check.
     */
    private void onNewDocumentClicked() {
        if (PrivacyUtils.isBasicMode(activity)) {
            NotesUtils.showPrivacyDialog(activity, (dialog, which) ->
                onPrivacyConfirmed(dialog, which), null);
        } else {
            requestNewDocument();
        }
    }

    private void openSearch() {
        // The host activity must implement SearchResultListener, otherwise this cast throws
        // ClassCastException; it is then passed the value 2.
        BaseSearchActivity.SearchResultListener listener = (BaseSearchActivity.SearchResultListener) activity;

        listener.onResultSelected(2);

        boolean shouldReport = true;
        StatisticsUtils.report("040|90|1|10", shouldReport,
            "page", "3");
    }

    /**
     * A tab click only writes the index into the view model. The page actually switches when the
     * view model's observer calls onSortOptionChanged, so the view model is the one place that
     * holds the selected tab.
     */
    private void onTabChanged(int tabIndex) {
        if (viewModel == null) {
            return;
        }
        viewModel.setCurrentTab(tabIndex);
        boolean isFirstReport = true;
        StatisticsUtils.report("040|71|7|10", isFirstReport);
    }

    /**
     * Queries with DocumentQuery.create(0) on the shared document executor. The results come back
     * to this fragment through onFileListLoaded.
     */
    private void loadDocuments() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true); // 取消之前的任务
        }
        mLoadTask = new DocumentLoadTask(this, DocumentQuery.create(0));
        mLoadTask.executeOnExecutor(TaskExecutors.DOCUMENT_EXECUTOR);
    }

    /**
     * Listens for the file-close and document-sync actions; either one only triggers a sync check,
     * and onDetach unregisters the receiver from the same activity.
     */
    private void registerFileReceiver() {
        receiver = new DocumentChangeReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("FILE_CLOSE");
        receiverFilter.addAction("com.vivo.notes.DOC_SYNC_ACTION");
        ReceiverRegistrar.register(activity, receiver, receiverFilter, true);
    }

    /**
     * Makes no view changes and only logs. It returns early on non-pad devices whose activity is
     * not Notes, and otherwise logs when the activity's hover helper is not a
     * CloudSecondPageHoverHelper.
     */
    private void removeHoverEffect() {
        if (!DeviceUtils3.isPad() && !(this.activity instanceof Notes)) {
            LogUtils2.d(TAG, "<removeHoverEffect> mActivity== null OR not table, return");
            return;
        }

        if (!(((Notes) this.activity).getHoverEventHelper() instanceof CloudSecondPageHoverHelper)) {
            LogUtils2.d(TAG, "<removeHoverEffect> HoverEventHelper NULL");
        }
    }

    /**
     * Only the current page is notified, and only while it is attached to its host.
     */
    public void notifyCurrentListChanged() {
        if (currentFragment != null &&
            currentFragment.isAdded()) {
            currentFragment.notifyListChanged(true);
        }
    }

    /**
     * Returns true when back was used to leave edit mode, so the caller should stop handling the
     * key. Returns false otherwise.
     */
    public boolean handleBackPressed() {
        if (currentFragment != null &&
            currentFragment.isEditMode()) {
            exitEditMode();
            return true;
        }
        return false;
    }

    /**
     * Jumps to the page without animation, then sets the filter and owner before refreshList so
     * the refresh uses them. If no page is mapped at the position, currentFragment becomes null
     * and none of the setup runs.
     */
    private void selectFragment(int position) {
        viewPager.setCurrentItem(position, false);
        currentFragment = (DocumentListFragment) fragmentMap.get(position);
        if (currentFragment == null) {
            return;
        }
        currentFragment.setFileFilter(fileFilter);
        currentFragment.setDocumentsFragment(this);
        currentFragment.refreshList();
        currentFragment.onShown();
        currentFragment.setLayoutCoordinator(layoutCoordinator);
    }

    /**
     * Dims each direct child but not the group itself, for example 0.3 when entering edit mode and
     * 1 when leaving it. Deeper views follow their parent's alpha.
     */
    private void setChildViewAlpha(ViewGroup viewGroup, float alpha) {
        if (viewGroup == null) {
            LogUtils2.e(TAG, "setChildViewAlpha: viewGroup ==null");
            return;
        }

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }

    /**
     * Always asks the coordinator to reset its blur calculation for the page.
     */
    private void updateBlurForPage(int position, boolean animate) {
        updateBlurForItem(position, true, animate);
    }

    /**
     * Finds the page's nested scroll view and scroll view by the coordinator's target ids and
     * hands both to the coordinator, so the bar blur follows that page's scrolling. The page's
     * view must already exist.
     */
    private void updateBlurForItem(int position, boolean reset, boolean animate) {
        Fragment fragment = (Fragment) VCollectionUtils.getItem(fragments, position);
        View nestScrollView = VViewUtils.findViewById(
            fragment.getView(), layoutCoordinator.getTargetNestScrollId());
        View scrollView = VViewUtils.findViewById(
            fragment.getView(), layoutCoordinator.getTargetScrollViewId());
        layoutCoordinator.switchBlurCalculator(nestScrollView, scrollView, reset, animate);
    }

    // 根据屏幕模式更新标题栏和 Tab 布局
    private void updateTitleAndTabs(boolean isSplitMode) {
        // In split mode the tabs and divider show and the plain documents title is used. Otherwise
        // they hide and the title becomes the current tab's label, so tab 2 gives fileSorts[2].
        // setSplitMode receives the inverse of the flag.
        String title = getString(R.string.documents);
        // 根据是否为分屏模式设置 Tab 和分割线的可见性
        if (isSplitMode) {
            tabLayout.setVisibility(View.VISIBLE);
            tabDivider.setVisibility(View.VISIBLE);
            titleView.switchSplitTitle(title, false);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
            String[] sortTypes = getContext().getResources().getStringArray(R.array.fileSorts);
            if (viewModel != null) {
                title = sortTypes[viewModel.getCurrentTab().getValue()];
            }
            titleView.switchSplitTitle(title, true);
        }
        updateSubtitle();
        setSplitMode(!isSplitMode);
    }

    /**
     * Builds the count with plurals, so 3 documents picks the plural form for 3 with 3 filled in.
     * In single-pane mode the subtitle is set to empty instead, matching onSortOptionChanged. The
     * activity must already be set.
     */
    private void updateSubtitle() {
        // 更新副标题
        String subtitle = activity.getResources().getQuantityString(
            R.plurals.notes_list_number_format, fileList.size(), fileList.size());
        if (titleView != null) {
            if (NotesUtils.isSinglePaneMode(activity, displayModeHelper.getState()) ) {
                titleView.setSubtitle("");
            } else {
                titleView.setSubtitle(subtitle);
            }
        }
    }

    /**
     * Returns early on non-pad devices whose activity is not a HoverFragmentActivity. Otherwise it
     * gets the activity's HoverEffect, or builds one on the window's decor view when none exists.
     */
    private void addHoverEffect() {
        if (!DeviceUtils3.isPad() && !(this.activity instanceof HoverFragmentActivity)) {
            LogUtils2.d(TAG, "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEffect = ((HoverFragmentActivity) this.activity).getHoverEffect();
        if (hoverEffect == null) {
            LogUtils2.d(TAG, "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEffect = new HoverEffect((ViewGroup) this.activity.getWindow().getDecorView());
        }
    }

    /**
     * Creates pages 0 to 5 in order, each stored under the same index in fragmentMap and
     * fragments. A load starts here only outside basic privacy mode with storage permission
     * already held. Otherwise autoLoad stays true so the first onResume runs the privacy or
     * permission flow.
     */
    public void initFragments(Context context) {
        fragments = new ArrayList();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        DocumentListFragment documentListFragment0 =
            DocumentListFragment.newInstance(0, this);
        fragmentMap.put(0, documentListFragment0);
        fragments.add(documentListFragment0);

        DocumentListFragment documentListFragment1 =
            DocumentListFragment.newInstance(1, this);
        fragmentMap.put(1, documentListFragment1);
        fragments.add(documentListFragment1);

        DocumentListFragment documentListFragment2 =
            DocumentListFragment.newInstance(2, this);
        fragmentMap.put(2, documentListFragment2);
        fragments.add(documentListFragment2);

        DocumentListFragment documentListFragment3 =
            DocumentListFragment.newInstance(3, this);
        fragmentMap.put(3, documentListFragment3);
        fragments.add(documentListFragment3);

        DocumentListFragment documentListFragment4 =
            DocumentListFragment.newInstance(4, this);
        fragmentMap.put(4, documentListFragment4);
        fragments.add(documentListFragment4);

        DocumentListFragment documentListFragment5 =
            DocumentListFragment.newInstance(5, this);
        fragmentMap.put(5, documentListFragment5);
        fragments.add(documentListFragment5);

        if (PrivacyUtils.isBasicMode(activity)) {
            autoLoad = true;
        } else if (ActivityPermissionUtils.hasStoragePermission(activity)) {
            loadDocuments();
        } else {
            autoLoad = true;
        }
    }

    /**
     * The sync check runs whether or not permission is held. From Android R the all-files settings
     * screen opens after 200 ms and autoLoad is cleared, so coming back from settings does not ask
     * again. Below R the runtime dialog answers in onPermissionResult.
     */
    private void checkPermissionAndLoad() {
        if (ActivityPermissionUtils.hasStoragePermission(activity)) {
            loadDocuments();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                handler.postDelayed(this::openStorageSettingsLater, 200);
            } else {
                permissionLauncher.launch(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        DocumentSyncManager.getInstance().checkSync(activity);
    }

    /**
     * The flag goes to the title view unchanged. The coordinator refreshes the bottom view's blur
     * alpha only when the flag is false, and always refreshes scroll from the top.
     */
    private void setSplitMode(boolean isSplitMode) {
        if (titleView != null) {
            titleView.setSpliteFragment(isSplitMode);
        }
        if (layoutCoordinator != null) {
            layoutCoordinator.setRefreshBottomViewBlurAlpha(!isSplitMode);
            layoutCoordinator.setRefreshScrollByTop(true);
        }
    }

    @Override
    public void onSyncRequested() {
        DocumentSyncManager.getInstance().checkSync(activity);
    }

    /**
     * Reverses enterEditMode: the title leaves its edit state, tab children return to full alpha,
     * the divider is hidden and made unclickable, navigation shows, the current page leaves edit
     * mode and the add button shows. fabButton and tabDivider must already exist from
     * onCreateView.
     */
    @Override
    public void exitEditMode() {
        if (titleView != null) {
            titleView.s1(false, true);
        }

        setSplitMode(!ScreenUtils.isSplitLayout(getActivity()));
        setChildViewAlpha(tabLayout, 1f);
        tabDivider.setVisibility(View.GONE);
        tabDivider.setClickable(false);

        if (activity instanceof Notes) {
            ((Notes) activity).setNavigationVisible(true);
        }
        Optional.ofNullable(currentFragment).ifPresent((fragment) -> refreshFragment(fragment));
        fabButton.setVisibility(View.VISIBLE);
    }

    private static void refreshFragment(DocumentListFragment fragment) {
        fragment.exitEditMode();
    }

    /**
     * Every page is told that the sort order changed, including pages not currently shown.
     */
    private void refreshAllFragments() {
        for (DocumentListFragment fragment : (Collection<DocumentListFragment>) fragmentMap.values()) {
            fragment.onSortOrderChanged();
        }
    }

    /**
     * With permission, the new-document dialog opens for the view model's current type, or type 0
     * when there is no view model yet. Without permission, the settings path here leaves autoLoad
     * true, so returning runs the privacy and permission flow again.
     */
    private void requestNewDocument() {
        if (ActivityPermissionUtils.hasStoragePermission(activity)) {
            DocumentSyncManager.getInstance().checkSync(activity);
            if (mNewDocumentDialogHelper != null) {
                mNewDocumentDialogHelper.show(
                    viewModel == null ? 0 : viewModel.getCurrentType(),
                    new android.widget.PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
            } else {
                LogUtils2.e(TAG, "onClick: mNewDocumentDialogHelper == null");
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                handler.postDelayed(this::openStorageSettings, 200);
            } else {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Builds one option per sortTypes entry and marks the entry whose index equals the view
     * model's sort order. Picking an option calls onSortChosen with that index as which. The view
     * model must be set, so this only works after onViewCreated.
     */
    private void showSortDialog() {
        r_2 vAlertDialog = new r_2(activity, -4);
        vAlertDialog.H(R.string.sort_order);
        int currentSort = (int) viewModel.getSortOrder().getValue();

        List options = new ArrayList<>();
        for (int i = 0; i < sortTypes.length; i++) {
            String sortName = sortTypes[i];
            com.torviria.widget.dialog.i_2 option = new com.torviria.widget.dialog.i_2();
            option.k(sortName);
            boolean isSelected = (currentSort == i);
            option.j(isSelected);
            options.add(option);
        }

        vAlertDialog.u(options, (dialog, which) -> {
            onSortChosen(dialog, which);
        });

        vAlertDialog.w(getString(R.string.cancel), (dialog, which) -> {
            dismissDialog(dialog, which);
        });

        Dialog dialog = vAlertDialog.a();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        StatisticsUtils.report("040|71|6|10", true);
    }

    private void onPrivacyConfirmed(DialogInterface dialog, int which) {
        requestNewDocument();
    }

    /**
     * Clears autoLoad before leaving for settings, so the onResume that follows the return skips
     * one permission request.
     */
    private void openStorageSettingsLater() {
        autoLoad = false;
        AlarmPermissionChecker.openManageStorageSettings(activity);
    }

    /**
     * Rapid repeated clicks are swallowed but still reported as handled. Item 1 opens sorting and
     * item 3873 opens search; any other id is also reported as handled.
     */
    private boolean onToolbarMenuItemClick(MenuItem item) {
        if (StaticUtils.isFastClick()) {
            return true;
        }
        switch (item.getItemId()) {
            case 1: // 排序
                showSortDialog();
                break;
            case 3873: // 搜索
                // The title view and list are given to the transition helper before search opens.
                SearchTransitionHelper.getInstance().prepare(titleView, this.recyclerView);
                openSearch();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A grant only re-arms autoLoad, and the load happens in the onResume that follows. A denial
     * clears autoLoad, empties every page, and below R increments the stored denial count. If the
     * system will no longer show its own dialog, the app's guide dialog is shown instead.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            autoLoad = true;
        } else {
            autoLoad = false;
            fileList.clear();
            int sortType = (viewModel == null) ? 0 : viewModel.getCurrentType();
            for (DocumentListFragment fragment : (Collection<DocumentListFragment>) fragmentMap.values()) {
                fragment.setFileList(activity, fileList, sortType);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                int deniedCount = ActivityPermissionUtils.getDeniedCount(getContext(), 0);
                ActivityPermissionUtils.setDeniedCount(getContext(), 0, deniedCount + 1);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 不弹出系统弹框
                    AlarmPermissionChecker.showPermissionGuideDialog(getActivity(), 0);
                }
            }
        }
    }

    /**
     * In basic mode the fast-click check is called for the key document with a 1000 ms window,
     * then the privacy dialog's confirm leads to checkPermissionAndLoad, and autoLoad is left
     * true. In other modes the permission check runs directly.
     */
    public void checkPrivacyAndLoad() {
        if (PrivacyUtils.isBasicMode(activity)) {
            FastClickUtils.isFastClickWithin("document", 1000);
            NotesUtils.showPrivacyDialog(activity, (dialog, which) ->
                onConfirmLoad(dialog, which), null);
            autoLoad = true;
        } else {
            checkPermissionAndLoad();
        }
    }

    public void setFileFilter(DocumentFileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * For 3 of 5 selected, the title shows the count format with 3, allSelected is false and the
     * left button reads select all. For 5 of 5 the checkbox type is 10 and the button reads not
     * select all. 0 of 0 also counts as all selected while the title shows the multi-select text.
     */
    @Override
    public void onSelectionChanged(int selectCount, int totalCount) {
        if (selectCount > 0) {
            titleView.setCenterTitleText(getString(R.string.notes_allsel_format, selectCount));
        } else {
            titleView.setCenterTitleText(R.string.notes_multisel_mode);
        }
        allSelected = (selectCount == totalCount);

        if (allSelected) {
            titleView.setEditButtonVCheckBoxSelectType(10);
            titleView.setLeftButtonText(R.string.not_select_all);
        }else {
            titleView.setLeftButtonText(R.string.select_all);
            titleView.p1(true, selectCount==0? 30 : 20);
        }
    }

    /**
     * registerForActivityResult must be called before the fragment is started, which is why it
     * happens here. The activity was already set in onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted));
        screenType = ScreenUtils.from(activity).getScreenType();
    }

    /**
     * Clears the activity's reference to this fragment and reports the stay time only when
     * visible. It also unregisters from the event bus.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((Notes) activity).setDocumentsFragment(null);
        if (!isHidden()) {
            StatisticsUtils.report("040|64|2|14", true,
                "page_name", String.valueOf(3),
                "time", (System.currentTimeMillis() - resumeTime) + "");
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * With autoLoad set, the full privacy and permission flow runs. Otherwise this is the one
     * skipped request: autoLoad is re-armed and documents load only if permission is now held, for
     * example after granting it in settings. The event bus is registered only when
     * DisplayUtils.mWhichTab is 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((Notes) activity).setDocumentsFragment(this);

        if (hidden) {
            return;
        }
        if (autoLoad) {
            checkPrivacyAndLoad();
        } else {
            autoLoad = true;
            if (ActivityPermissionUtils.hasStoragePermission(activity)) {
                loadDocuments();
            }
        }

        if (!isHidden()) {
            // The stored sort order is reported one higher, so order 0 is reported as 1.
            StatisticsUtils.report("040|64|2|7", true,
                "page_name", "3",
                "file_sort", (SortPreferences.getSortOrder(activity) + 1) + "");
        }
        resumeTime = System.currentTimeMillis();

        if (DisplayUtils.mWhichTab == 2) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Copies the result into fileList, then gives every page the loaded list with the current
     * type. mFileName goes only to page 0 and is cleared on that first hand-off. The add button
     * shows unless the current page is in edit mode.
     */
    @Override
    public void onFileListLoaded(List fileList) {
        LogUtils2.d(TAG, "<onFileListLoaded> ");
        this.fileList.clear();
        this.fileList.addAll(fileList);

        for (Map.Entry entry : (Set<Map.Entry>) fragmentMap.entrySet()) {
            DocumentListFragment item = (DocumentListFragment) entry.getValue();
            if (!TextUtils.isEmpty(mFileName) && (int) entry.getKey() == 0) {
                item.setPendingFileName(mFileName);
                mFileName = null;
            }

            int sortType = (viewModel == null) ? 0 : viewModel.getCurrentType();

            item.setFileList(activity, fileList, sortType);

        }

        updateSubtitle();

        if (viewModel != null) {
            viewModel.getFileCount().setValue(this.fileList.size());
        }

        if (fabButton != null && (
            currentFragment == null || !currentFragment.isEditMode())) {
            fabButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFabHiddenChanged(boolean isFragmentHidden) {
        if (fabButton != null) {
            fabButton.setVisibility(isFragmentHidden ? View.GONE : View.VISIBLE);
        }
    }

    /** A page's action changed documents: they are read again. */
    public void onVisible() {
        // Reloads only in full privacy mode with storage permission; otherwise nothing happens.
        if (PrivacyUtils.isFullMode(activity) && ActivityPermissionUtils.hasStoragePermission(activity)) {
            loadDocuments();
        }
    }

    public boolean isEditMode() {
        return currentFragment != null && currentFragment.isEditMode();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Leaves edit mode after a delete. The event only arrives while the fragment is registered
     * with the event bus, which happens in onResume when mWhichTab is 2 and when the fragment is
     * shown.
     */
    @Keep
    @EventBus.Subscribe(scheduler = 5)
    public void receiveDocDeleteEvent(DocDeleteEvent event) {
        exitEditMode();
    }

    @Override
    public void onDocumentSyncEnd(int type) {
        LogUtils2.d(TAG, "<onDocumentSyncEnd> type: " + type);
        // Each sync end reloads under the same gate as onVisible.
        if (PrivacyUtils.isFullMode(activity) && ActivityPermissionUtils.hasStoragePermission(activity)) {
            loadDocuments();
        }
    }

    @Keep
    @EventBus.Subscribe(scheduler = 5)
    public void receivePushSyncEvent(SyncEvent event) {
        // Passes the event's message and extra to SyncUtils.startSync with the fixed leading
        // arguments 4, 0 and 0.
        SyncUtils.startSync(4, 0, 0, event.getMessage(), event.getExtra());
    }

    @Keep
    @EventBus.Subscribe(scheduler = 5)
    public void receiveSingleSyncDocEvent(SingleDocSyncEvent event) {
        // A single-document sync triggers a full reload under the same privacy and permission
        // gate.
        if (PrivacyUtils.isFullMode(activity) && ActivityPermissionUtils.hasStoragePermission(activity)) {
            LogUtils2.d(TAG, "receiveSingleSyncDocEvent");
            loadDocuments();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Updating the helper may fire its listener, which lays out the title and tabs again for
        // the new display state.
        displayModeHelper.update();
        int newScreenType = ScreenUtils.from(activity).getScreenType();
        if (this.screenType != newScreenType) {
            screenType = newScreenType;
        }

        if (DeviceUtils3.isLargeScreenDevice()) {
            updateDimensions();
        }

        // Leaves edit mode when the title view's z0 returns true, and then updates the container
        // corners for the current layout.
        if (titleView != null && titleView.z0()) {
            exitEditMode();
        }

        updateContainerCorner();
    }

    /**
     * Undoes what onAttach set up: the sync listener is removed and the receiver is unregistered
     * from the activity it was registered on.
     */
    @Override
    public void onDetach() {
        DocumentSyncManager.getInstance().removeSyncListener(this);
        super.onDetach();
        activity.unregisterReceiver(receiver);
        DocumentSyncManager.getInstance().removeSyncListener(this);
    }

    /**
     * The activity and sort labels are set first because the sync check, receiver and
     * initFragments all use the activity. The sync listener is added before the pages are built,
     * and initFragments may start a load immediately.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        sortTypes = activity.getResources().getStringArray(R.array.doc_fileSorts);
        DocumentSyncManager.getInstance().checkSync(activity);

        registerFileReceiver();

        DocumentSyncManager.getInstance().addSyncListener(this);
        initFragments(context);
    }

    /**
     * The coordinator is found first because setupToolbar reads its toolbar. One tab is added per
     * fileSorts label, and selecting a tab reports its index to onTabChanged. The add button
     * reaches onNewDocumentClicked both through its fab listener and through onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_document_fragment_layout, container, false);

        layoutCoordinator = view.findViewById(R.id.layout_coordinator);

        setupToolbar();

        tabTitles = Arrays.asList(getContext().getResources().getStringArray(R.array.fileSorts));

        View topVG = layoutCoordinator.getTitleAddMoreView();
        tabLayout = topVG.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        VBlurUtils.setMaterialAlpha(tabLayout, 0);

        tabDivider = topVG.findViewById(R.id.toolbar_divider);

        for (String title : (List<String>) tabTitles) {
            tabLayout.Z3(title);
        }

        DisplayUtils.switchNightmode(tabLayout, 0);
        tabLayout.n0(new VTabLayoutInternal.p_2() {
            @Override
            public void onTabSelected(VTabLayoutInternal.r_2 tab) {
                onTabChanged(tab.i());
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.r_2 tab) {
            }

            @Override
            public void onTabReselected(VTabLayoutInternal.r_2 tab) {
            }
        });

        tabLayout.setMoveType(1);

        tabLayout.setAnimationType(1);

        contentContainer = view.findViewById(R.id.layout_container_layout);

        fabButton = view.findViewById(R.id.document_add_fab);
        Drawable docInsertDrawable = ResourceUtils2.createFabIcon(ResourceUtils2.getScaledDimension(2131168560, DisplayUtils.isExportProject() ? 5 : 4), 600, R.color.fillet_book_btn_content_color, ResourceUtils2.joinStrings(R.string.button_new_doc, R.string.default_notes_name), R.drawable.fab_shape_default);
        fabButton.setIcon(docInsertDrawable);
        int addIconColor = getAddIconColor();
        fabButton.setBackgroundTintList(ColorStateList.valueOf(addIconColor));
        AccessibilityUtils.setButtonAccessibility(fabButton);
        fabButton.setOnClickListener(this);
        fabButton.setOnFabClickListener(new com.torviria.widget.button.fab.a_2.a_3() {
            @Override
            public void c() {
                onNewDocumentClicked();
            }
        });

        // Set only here, once the title view, tabs and divider exist for updateTitleAndTabs to
        // change.
        displayModeHelper.setListener(this::updateTitleAndTabs);

        addHoverEffect();
        return view;
    }

    /**
     * Uses the default add-icon color when the accessibility color check asks for it, and
     * themeColor otherwise, including when no context is attached.
     */
    private int getAddIconColor() {
        LogUtils2.d(TAG, "getAddIconColor: ");
        Context context = getContext();
        if (context == null) {
            return themeColor;
        }
        if (StaticUtils.isNeedModifyBarrierFreeColor(context)) {
            return context.getColor(R.color.default_add_icon);
        }
        return themeColor;
    }

    /**
     * Screen types 1, 2, 4 and 8 are treated as landscape. Only pads read a dimension pair, one
     * pair per orientation.
     */
    private void updateDimensions() {
        // 根据屏幕类型更新尺寸
        int screenType = ScreenUtils.from(getActivity()).getScreenType();

        boolean isLandscape = screenType == 4 ||
            screenType == 8 ||
            screenType == 2 ||
            screenType == 1;

        if (DeviceUtils3.isPad()) {
            if (isLandscape) {
                getResources().getDimensionPixelSize(2131165596);
                getResources().getDimensionPixelSize(2131165594);

            } else {
                getResources().getDimensionPixelSize(2131165595);
                getResources().getDimensionPixelSize(2131165593);
            }
        }
    }

    /**
     * Everything after the null check needs titleView, which is set only when the coordinator's
     * toolbar is a NotesTitleViewV2. In edit mode the left button toggles selection and the right
     * button leaves edit mode.
     */
    private void setupToolbar() {
        VToolbar toolBar = layoutCoordinator.getVToolbar();
        if (toolBar instanceof NotesTitleViewV2) {
            titleView = (NotesTitleViewV2) toolBar;
        }

        if (titleView == null) {
            return;
        }

        titleView.setVToolbarFitSystemBarWidth(false); // 设置 toolbar 是否设置宽度自适应
        titleView.setTitle(R.string.documents);
        updateSubtitle();

        titleView.setLogoAndDescription(
            ContextCompat.getDrawable(activity, R.drawable.display_modes), ContextCompat.getDrawable(activity,
                R.drawable.document_add_btn), getString(R.string.documents));

        titleView.setupMenuItems();
        titleView.setEditOnlyShowNumber(true);
        titleView.setMenuItemClickListener(this::onToolbarMenuItemClick);
        layoutCoordinator.getAppBarLayout().setUIKeepCollapsed(6);

        titleView.setEditModeListener(new NotesTitleViewV2.EditModeListener() {

            @Override
            public void onRightClick() {
                exitEditMode();
            }

            @Override
            public void onLeftClick() {
                toggleSelectAll();
            }
        });
    }

    /**
     * Each listener pushes both heights, so whichever bar lays out last gives the current page the
     * complete pair. Until a bar is measured, its height stays 0.
     */
    private void addLayoutListeners() {
        // 监听顶部导航栏布局
        layoutCoordinator.getTargetTopBarView().addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
                Rect rect = new Rect();

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    rect.set(left, top, right, bottom);
                    topBarHeight = rect.height();
                    if (currentFragment != null) {
                        currentFragment.setBarHeights(topBarHeight, bottomBarHeight);
                    }
                }
            });

        // 底部操作栏的高度监听逻辑
        layoutCoordinator.getTargetBottomBarView().addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
                Rect rect = new Rect();

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    rect.set(left, top, right, bottom);
                    bottomBarHeight = rect.height();
                    if (currentFragment != null) {
                        currentFragment.setBarHeights(topBarHeight, bottomBarHeight);
                    }
                }
            });
    }

    /**
     * The adapter gets the same fragments and tabTitles lists. An offscreen limit of 1 keeps one
     * page on each side alive, and page changes recompute the blur for the page at that position.
     */
    private void setupViewPager() {
        DocumentPagerAdapter adapter = new DocumentPagerAdapter(getChildFragmentManager(), 0,
            fragments, tabTitles);
        adapter.setLayoutCoordinator(layoutCoordinator);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.init();
    }

    /**
     * Works like resume and pause for show and hide: it handles event bus registration, the load
     * flow, stay-time reporting and the activity's reference. hidden is stored before
     * checkPrivacyAndLoad runs, and the current page is told as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
        this.hidden = hidden;
        if (!hidden) {
            checkPrivacyAndLoad();
        }
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
        }
        layoutCoordinator.refreshCalculateScroll();
        if (hidden) {
            StatisticsUtils.report("040|64|2|14", true,
                "page_name", String.valueOf(3),
                "time", (System.currentTimeMillis() - resumeTime) + "");
            ((Notes) this.activity).setDocumentsFragment(null);
        } else {
            resumeTime = System.currentTimeMillis();
            ((Notes) this.activity).setDocumentsFragment(this);
            StatisticsUtils.report("040|64|2|7", true,
                "page_name", "3",
                "file_sort", (SortPreferences.getSortOrder(activity) + 1) + "");
        }
        DocumentSyncManager.getInstance().checkSync(activity);
    }

    /**
     * The view model is scoped to the activity, so tab, sort, search and count state is shared
     * with that activity. LiveData only delivers to these observers once the view lifecycle is
     * started, after this method, so viewPager is already set when onSortOptionChanged first runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DeviceUtils3.isLargeScreenDevice()) {
            updateDimensions();
        }

        // 获取 ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(DocumentsViewModel.class);

        // 设置窗口内边距
        StatusBarUtils.setOnApplyWindowInsetsListener(activity, view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Side and bottom padding follow the system bars while the top padding is kept.
                // The corners are recomputed because the layout may have changed between split and
                // full.
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
                updateContainerCorner();
                return insets;
            }
        });

        String[] fileSorts = getContext().getResources().getStringArray(R.array.fileSorts);

        // 设置分类变化监听
        viewModel.getCurrentTab().observe(getViewLifecycleOwner(), sortType -> {
            onSortOptionChanged(fileSorts, sortType);
        });

        // 设置搜索按钮点击监听
        viewModel.getSearchEvent().observe(getViewLifecycleOwner(), isClicked -> {
            onSearchRequested(isClicked);
        });

        // 同步文件数量
        if (viewModel != null) {
            viewModel.getFileCount().setValue(fileList.size());
        }

        // 新建文档 对话框
        mNewDocumentDialogHelper = new NewDocumentDialogHelper(fabButton, getActivity());

        if (viewModel.shouldShowArrangeEntry()) {
            final boolean isFirstReport = true;
            StatisticsUtils.report("040|71|14|7", isFirstReport);
        }

        addLayoutListeners();

        viewPager = view.findViewById(R.id.documentviewpager);
        setupViewPager();

    }

    /**
     * Removing pending handler callbacks stops a delayed settings launch from firing after the
     * view is gone. Edit mode is then left, and the coordinator is released last.
     */
    @Override
    public void onDestroyView() {
        removeHoverEffect();

        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);

        if (currentFragment != null &&
            currentFragment.isEditMode()) {
            exitEditMode();
        }

        NotesUtils.releaseCoordinator(layoutCoordinator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        permissionLauncher.unregister();
    }

    @Override
    public void onClick(View v) {//防止快速点击
        // Search clicks are limited to one per 1000 ms per view, and other ids use the key
        // fast-click check. A suppressed click does nothing at all.
        int viewId = v.getId();
        if (viewId == R.id.search) {
            if (FastClickUtils.isFastClickWithin(v, 1000)) {
                return;
            }
        } else {
            if (FastClickUtils.isKeyFastClick(v)) {
                return;
            }
        }
        if (viewId == R.id.document_add_fab) {
            onNewDocumentClicked();
        } else if (viewId == R.id.search) {
            openSearch();
        } else if (viewId == R.id.doc_picture_arrage_btn) {
            ArrangeLauncher.start(getContext());
            final boolean isFirstReport = true;
            StatisticsUtils.report("040|71|14|10", isFirstReport);
        } else if (viewId == R.id.cancel_title) {
            exitEditMode();
        } else if (viewId == R.id.select_all_title) {
            toggleSelectAll();
        }else if (viewId == R.id.tv_sort_id) {
            showSortDialog();
        }
    }

    /**
     * Only acts in edit mode. It flips allSelected before telling the page to select or unselect,
     * and onSelectionChanged may then set it again from the real counts.
     */
    public void toggleSelectAll() {
        if (currentFragment != null &&
            currentFragment.isEditMode()) {
            if (!isAllSelected()) {
                allSelected = true;
                currentFragment.selectAll(); // 全选
            } else {
                allSelected = false;
                currentFragment.unselectAll();
            }
        }
    }

    /**
     * Tab dimming and the visible, clickable divider apply only in split layout. Navigation and
     * the add button are hidden in every layout.
     */
    @Override
    public void enterEditMode() {
        if (titleView != null) {
            titleView.s1(true, true);
        }
        if (ScreenUtils.isSplitLayout(getActivity())) {
            setChildViewAlpha(tabLayout, 0.3f);
            tabDivider.setVisibility(View.VISIBLE);
            tabDivider.setClickable(true);
        }

        if (activity instanceof Notes) {
            ((Notes) activity).setNavigationVisible(false);
        }
        fabButton.setVisibility(View.GONE);
    }

    /**
     * Rounds the container by the 20dp dimension in split layout and sets the radius to 0
     * otherwise.
     */
    public void updateContainerCorner() {
        if (ScreenUtils.isSplitLayout(getActivity())) {
            DensityUtils2.setCornerRadius(contentContainer,
                getResources().getDimensionPixelOffset(R.dimen.vigour_20dp_dip));
        } else {
            DensityUtils2.setCornerRadius(contentContainer, 0);
        }
    }

    @Override
    public void onThemeChanged(int[] colorIds) {
        // Only the add button is re-tinted, using the same choice as getAddIconColor.
        if (fabButton != null) {
            fabButton.setBackgroundTintList(ColorStateList.valueOf(getAddIconColor()));
        }
    }

    /**
     * Both registered actions lead to the same sync check; the intent's contents are not read.
     */
    class DocumentChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DocumentSyncManager.getInstance().checkSync(activity);
        }
    }

    /**
     * Runs for every view-model tab value. It shows the add button, selects that tab without
     * animation and switches to its page. In single-pane mode the title becomes that tab's label,
     * so value 1 gives sortOrder[1], and the subtitle is cleared. The value indexes both the
     * labels and the pages, so it must be 0 to 5.
     */
    private void onSortOptionChanged(String[] sortOrder, Integer sortOrderType) {
        fabButton.setVisibility(View.VISIBLE);
        tabLayout.A4(sortOrderType, false);
        selectFragment(sortOrderType);
        if (NotesUtils.isSinglePaneMode(activity, displayModeHelper.getState())) {
            titleView.switchSplitTitle(sortOrder[sortOrderType], true);
            titleView.setSubtitle("");
        }
    }

    /**
     * Both page selection and every scroll step recompute the blur for the given position without
     * animation. While dragging, the position is the left-hand page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateBlurForPage(position, false);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateBlurForPage(position, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
