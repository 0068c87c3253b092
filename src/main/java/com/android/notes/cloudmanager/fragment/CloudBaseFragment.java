/*
 * Implements the shared behaviour of the cloud list screens: a fragment that shows SelectableItem
 * rows in a RecyclerView, tracks which rows are selected, and drives batched delete and restore
 * requests, while paging and the actual requests are left to subclasses through the abstract load
 * methods. Subclasses fill noteList and noteIds and hand deleteCallback, restoreCallback or
 * usnCallback to their requests. The delete and restore callbacks gather results in responseList
 * and ask for another batch until every id is covered. They then either drop the selected rows
 * locally or reload the list, and reset through clearRequestState. listMode switches between the
 * plain list (20000) and recycler mode (30000), which also toggles the adapter's edit mode and the
 * last-item bottom decoration. Delayed UI work goes through one Handler that onDestroyView
 * empties, and setScrollHelper must be called before the view is created or the scroll listeners
 * are never installed.
 */
package com.android.notes.cloudmanager.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.CloudBaseSelectActivity;
import com.android.notes.cloudmanager.CloudRecyclerBinActivity;
import com.android.notes.cloudmanager.EditorStateManager;
import com.android.notes.cloudmanager.bean.CloudUpdateUsnHelper;
import com.android.notes.cloudmanager.bean.CloudUsnInfo;
import com.android.notes.cloudmanager.view.CloudStateView;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NestedScrollCallback;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.widget.EmptyAniTextView;
import com.android.notes.widget.EmptyRecyclerView;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.dialog.VDialog;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import account.AccountLoginHelper;
import cloudutil.CloudSyncReporter;
import cloudupgrade.CloudUpgradeLauncher;
import constants.DimensionConstants;
import com.android.notes.utils.AppContextHolder;
import request.CloudRequestCallback;
import blur.BlurHelper;
import cloudlist.BaseSelectionListener;
import cloudlist.CloudItemListener;
import cloudlist.CloudListAdapter;
import cloudlist.CloudSelectCallback;
import model.SelectableItem;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 云端列表基类Fragment
 */
public abstract class CloudBaseFragment<T extends SelectableItem> extends Fragment implements CloudItemListener {

    private static final String TAG = "CLOUD_TAG_CloudBaseFragment";
    /**
     * Bound to the looper of the thread that constructs the fragment; every delayed refresh,
     * decoration change and adapter notification here is posted through it, so onDestroyView can
     * cancel all of them in one call.
     */
    public Handler handler = new Handler();
    protected Context context;
    protected CLOUD_FRAGMENT_TYPE fragmentType;
    protected EmptyRecyclerView recyclerView;
    protected CloudListAdapter adapter;
    protected CloudStateView stateView;
    /**
     * Rows currently shown by the adapter; refreshNavBar uses its emptiness, and a fully
     * successful delete or restore removes selectedList from it without reloading.
     */
    protected List noteList = new CopyOnWriteArrayList();
    /**
     * Items the user has checked; updateItemSelection keeps it free of duplicates, and
     * clearSelection and selectAll reset each item's selected flag along with the list.
     */
    protected List selectedList = new CopyOnWriteArrayList();
    /**
     * Only its size is logged by the delete and restore callbacks; clearRequestState empties it.
     */
    protected List reqBatchList = new CopyOnWriteArrayList();
    /**
     * Accumulates the data returned by every successful batch of the current delete or restore, so
     * its size counts processed items across batches.
     */
    protected List responseList = new CopyOnWriteArrayList();
    protected VDialog loadProgressDialog;
    protected VDialog deleteProgressDialog;
    protected EditorStateManager requestHelper;
    protected ContentResolver contentResolver;
    protected CloudItemActionListener bottomBarCallback;
    protected CloudSelectCallback toolbarController;
    private final BlurHelper blurHelper = new BlurHelper();
    // 列表模式：20000 或 30000
    private int listMode = 20000;
    protected CloudBaseSelectActivity.RecyclerScrollListener scrollHelper;
    protected NestedScrollLayout nestedScrollLayout;
    private EmptyAniTextView emptyTextView;
    protected boolean isLoading = false;
    protected boolean isRefreshing = false;
    /**
     * 当前页码
     */
    protected volatile int pageIndex = 1;
    /**
     * 最后查询的id
     */
    protected volatile long lastId = -1;
    /**
     * 当前页数的同步usn
     */
    protected volatile long syncUsn = -1;
    /**
     * 当前批量恢复或删除的批次
     */
    protected volatile int batchIndex = 0;
    protected int pageType;
    private boolean isSelectMode = false;
    /**
     * 用于判断是否要进行页面刷新
     */
    protected volatile long lastUsn = 0;
    /**
     * Every id targeted by the current delete or restore; the batch loop compares both batchIndex
     * * 50 and responseList against its size.
     */
    protected List noteIds = new CopyOnWriteArrayList();
    private boolean isFirstVisible = true;
    /**
     * 用于控制再次进入页面时自动刷新
     */
    private boolean isFirstEnter = true;
    protected String keyword = "";
    private View headerView;
    // 计算recyclerView的padding
    private boolean cloudRecyclerPage;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Forwards the nested scroll progress to scrollHelper; it is registered only by
     * initScrollListeners, after scrollHelper has been checked for null.
     */
    private final NestedScrollCallback nestedListener = new NestedScrollCallback() {
        @Override
        public void onScrollChanged(float progress) {
            super.onScrollChanged(progress);
            scrollHelper.onRecyclerScrolled(recyclerView, progress, pageType);
        }
    };
    /**
     * Handles each batch of a delete request; the final branch in onResponse decides between a
     * local list update and a full reload, and onLoadFinished runs after every response.
     */
    protected CloudRequestCallback deleteCallback = new CloudRequestCallback() {
        @Override
        public void onFailure(Call call, Exception error) {
            LogUtils2.i(TAG, " deleteNoteListBatch " + fragmentType + " mReqBatchList " + reqBatchList.size() + " error " + error);
            // If earlier batches already succeeded, the part that did not arrive is reported and
            // the list is reloaded; with no results at all only an error toast is shown.
            if (responseList.size() != 0) {
                CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, true);
                notifyListChanged();
            } else {
                Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getString(R.string.cloud_sync_error), Toast.LENGTH_SHORT).show();
            }
            clearRequestState();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            clearRequestState();
        }

        @Override
        public void onSuccess(Object result) {
            onResponse((CloudRequestResultBean) result);
        }

        public void onResponse(CloudRequestResultBean response) {
            LogUtils2.i(TAG, " deleteNoteListBatch " + fragmentType + " mReqBatchList " + reqBatchList.size() + " response " + response);
            if (response.getCode() == 0) {
                // Results are appended rather than replaced, so after the last batch responseList
                // holds the output of every batch.
                responseList.addAll((Collection) response.getData());
                // Batches hold 50 ids: with 120 ids, batchIndex 2 gives 100 < 120 and
                // loadNextBatch is called, while batchIndex 3 gives 150 >= 120 and the operation
                // finishes.
                if (batchIndex * 50 >= noteIds.size()) {
                    // Partial success, e.g. 115 results for 120 ids, reports 5 failures and
                    // reloads from the server instead of trusting the local selection.
                    if (responseList.size() < noteIds.size()) {
                        CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, true);
                        notifyListChanged();
                    } else {
                        // Every id came back, so the selected rows are removed locally and only
                        // the adapter is refreshed.
                        noteList.removeAll(selectedList);
                        notifyAdapterChanged();
                    }
                    clearRequestState();
                } else {
                    loadNextBatch();
                }
            } else {
                // handleErrorCode has already cleared the request state when it returns true, so
                // only the finish hook is left to run.
                if (handleErrorCode(response.getCode())) {
                    onLoadFinished();
                    return;
                } else if (responseList.size() != 0) {
                    CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, true);
                } else {
                    Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getString(R.string.cloud_sync_error), Toast.LENGTH_SHORT).show();
                }
                clearRequestState();
            }
            onLoadFinished();
        }
    };
    /**
     * Same batch protocol as deleteCallback, but failures are reported with false, the next batch
     * comes from loadMoreBatch, and onLoadFinished is not called.
     */
    protected CloudRequestCallback restoreCallback = new CloudRequestCallback() {
        @Override
        public void onFailure(Call call, Exception error) {
            LogUtils2.i(TAG, " deleteNoteListBatch " + fragmentType + " mReqBatchList " + reqBatchList.size() + " error " + error);
            if (responseList.size() != 0) {
                CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, false);
                notifyListChanged();
            } else {
                Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getString(R.string.cloud_sync_error), Toast.LENGTH_SHORT).show();
            }
            clearRequestState();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            clearRequestState();
        }

        @Override
        public void onSuccess(Object o) {
            onResponse((CloudRequestResultBean) o);
        }

        public void onResponse(CloudRequestResultBean response) {
            LogUtils2.i(TAG, " restoreNoteListBatch " + fragmentType + " mReqBatchList " + reqBatchList.size() + " response " + response);
            if (response.getCode() == 0) {
                responseList.addAll((Collection) response.getData());
                if (batchIndex * 50 >= noteIds.size()) {
                    if (responseList.size() < noteIds.size()) {
                        CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, false);
                        notifyListChanged();
                    } else {
                        noteList.removeAll(selectedList);
                        notifyAdapterChanged();
                    }
                    clearRequestState();
                } else {
                    loadMoreBatch();
                }
            } else {
                // A handled error code has already shown its toast and reset the request state.
                if (handleErrorCode(response.getCode())) {
                    return;
                } else if (responseList.size() != 0) {
                    CloudSyncReporter.report(noteIds.size() - responseList.size(), fragmentType, false);
                } else {
                    Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getString(R.string.cloud_sync_error), Toast.LENGTH_SHORT).show();
                }
                clearRequestState();
            }
        }
    };
    /**
     * Polls the server's update count to decide whether the list is stale; the first successful
     * answer loads the list and sets the baseline.
     */
    protected CloudRequestCallback usnCallback = new CloudRequestCallback() {
        // Per-callback flag, so the failure UI and the initial load happen only for the first
        // request answered through this instance.
        boolean isFirstRequest = true;

        @Override
        public void onStart(Request request) {
            super.onStart(request);
            // Before each request lastUsn is reloaded from the stored count for this fragment
            // type; TYPE_EX_NOTE_RECYCLER matches no branch and keeps its previous value.
            if (fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_DOC || fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_DOC_RECYCLER) {
                lastUsn = CloudUpdateUsnHelper.get().getLastDocUsn();
            } else if (fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_NOTE || fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_NOTE_RECYCLER) {
                lastUsn = CloudUpdateUsnHelper.get().getLastNoteUsn();
            } else if (fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_TODO) {
                lastUsn = CloudUpdateUsnHelper.get().getLastTodoUsn();
            }
            LogUtils2.i(TAG, " getCloudUsnInfo before usn " + lastUsn + " type " + fragmentType);
        }

        @Override
        public void onFailure(Call call, Exception error) {
            LogUtils2.i(TAG, " getCloudUsnInfo " + fragmentType + " error " + error);
            StatisticsUtils.reportEvent("040|10033", true, "error_type", "usn_err",
                    "page", fragmentType.name(), "msg", error.toString());
            // Only the first failure switches the state view to LOAD_FAIL; later failures are
            // logged and reported but leave the visible list alone.
            if (isFirstRequest) {
                stateView.setState(CloudStateView.State.LOAD_FAIL);
                recyclerView.updateCloudState(stateView);
                isFirstRequest = false;
            }
        }

        @Override
        public void onSuccess(Object result) {
            onResponse((CloudRequestResultBean) result);
        }

        public void onResponse(CloudRequestResultBean response) {
            LogUtils2.i(TAG, " getCloudUsnInfo " + fragmentType + " response " + response);
            if (response.getCode() == 0 && response.getData() != null) {
                // The first answer always loads the list and records the server count as the
                // baseline for later comparisons.
                if (isFirstRequest) {
                    refreshList(false);
                    lastUsn = ((CloudUsnInfo) response.getData()).getUpdateCount();
                    isFirstRequest = false;
                    return;
                }
                // A state view still showing no-network or load-failure means the list is empty,
                // so it is reloaded even if the count has not moved.
                boolean isEmpty = stateView.getState() == CloudStateView.State.LOAD_NO_NET || stateView.getState() == CloudStateView.State.LOAD_FAIL;
                // With lastUsn 40, a server count of 42 resets selection and request state and
                // reloads; a count of 40 with content shown only refreshes the menu.
                if (((CloudUsnInfo) response.getData()).getUpdateCount() > lastUsn || isEmpty) {
                    notifyListChanged();
                    clearRequestState();
                    refreshList(false);
                    return;
                }
                refreshNavBar();
                return;
            }
            StatisticsUtils.reportEvent("040|10033", true, "error_type", "usn_err",
                    "page", fragmentType.name(), "msg", response.getMsg());
            if (isFirstRequest) {
                isFirstRequest = false;
                stateView.setState(CloudStateView.State.LOAD_FAIL);
                recyclerView.updateCloudState(stateView);
            }
        }
    };
    /**
     * Any login or logout resets selection and reloads the list, since the cloud data belongs to
     * the account.
     */
    private AccountLoginHelper.LoginListener loginListener = new AccountLoginHelper.LoginListener() {
        @Override
        public void onLogin(String s) {
            StatisticsUtils.reportEvent("040|10033", true, "error_type", "login_change",
                    "page", fragmentType.name(), "msg", "onLogin");
            notifyListChanged();
        }

        @Override
        public void onLogout(String s) {
            notifyListChanged();
            StatisticsUtils.reportEvent("040|10033", true, "error_type", "login_change",
                    "page", fragmentType.name(), "msg", "onLogout");
        }
    };

    public abstract int getLayoutId();

    /**
     * The 300 ms delay defers adding or removing the decoration; the try only guards the posting
     * itself, not the later run.
     */
    private void postItemDecoration(boolean add) {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (add) {
                        recyclerView.addItemDecoration(itemDecoration);
                    } else {
                        recyclerView.removeItemDecoration(itemDecoration);
                    }
                }
            }, 300);
        } catch (Exception exc) {
            LogUtils2.e(TAG, exc.getMessage());
        }
    }

    private void initScrollListeners() {
        // Any of these still null means setup happens too early and no listener is installed;
        // nothing retries later.
        if (recyclerView == null || nestedScrollLayout == null || scrollHelper == null) {
            return;
        }
        nestedScrollLayout.setAllowedListenOutOfChild(true);
        nestedScrollLayout.setNestedListener(nestedListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollHelper.onRecyclerScrollEnd(recyclerView, dx, dy, pageType);
            }
        });
    }

    private void retryLoad(View view) {
        StatisticsUtils.reportEvent("040|10033", true, "error_type", "try_reload",
                "page", fragmentType.name(), "msg", "");
        // Without the cloud service the no-network state is shown instead of starting a load.
        if (!CloudUpgradeLauncher.isAvailable()) {
            stateView.setState(CloudStateView.State.LOAD_NO_NET);
            recyclerView.updateCloudState(stateView);
            return;
        }
        loadFirstPage(true);
    }

    private void updatePaddingForView(View view, boolean state) {
        setRecycleViewPadding(state, view.getMeasuredHeight());
    }

    private void setRecycleViewPadding(boolean pageOfCloudRecycler, int titleHeight) {
        if (getContext() == null) {
            LogUtils2.e(TAG, "setRecycleViewPadding2: getContext null");
            return;
        }
        LogUtils2.i(TAG, "setRecycleViewPadding: isPageOfCloudRecycler = " + pageOfCloudRecycler + ", titleHeight = " + titleHeight);
        // Default bottom padding leaves room for a bar above the navigation bar; recycler pages
        // drop it to 0 below.
        int extraPadding = getResources().getDimensionPixelSize(2131166327) + StaticUtils.getNavigationBarHeight() + DimensionConstants.NAV_EXTRA_PADDING;
        if (pageOfCloudRecycler) {
            if (DisplayUtils.isDomesticProject()) {
                // On recycler pages the header's measured height is added to the top padding, or a
                // fixed dimen when the header is absent or not yet measured.
                titleHeight += (headerView != null && headerView.getMeasuredHeight() != 0) ? headerView.getMeasuredHeight() : getResources().getDimensionPixelSize(R.dimen.cloud_sync_head_extra_paddingTop);
            }
            extraPadding = 0;
        }
        // Indent is applied before the padding, and the posted runnable below reads the final
        // paddings after layout.
        applyBottomPadding();
        VViewUtils.setPaddingRelative(recyclerView, recyclerView.getPaddingStart(), titleHeight, recyclerView.getPaddingEnd(), extraPadding);
        // Posted so the fast scroller receives the new top and bottom padding after layout, then
        // the list returns to the top.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getVFastScroller() != null) {
                    recyclerView.getVFastScroller().k0(recyclerView.getPaddingTop(), recyclerView.getPaddingBottom());
                }
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void enterRecyclerMode(boolean b) {
        // The mode check keeps repeated calls from adding the decoration twice or re-entering edit
        // mode; with a null adapter only listMode changes.
        if (adapter != null && listMode != 30000) {
            postItemDecoration(true);
            adapter.enterEditMode();
        }
        listMode = 30000;
    }

    @Override
    public void onItemChanged(Object item) {
        updateItemSelection((SelectableItem) item);
    }

    /**
     * Empty hook that deleteCallback calls after each response; subclasses can override it to
     * react when a delete step ends.
     */
    public void onLoadFinished() {

    }

    protected void dismissDialogs() {
        if (loadProgressDialog != null && loadProgressDialog.isShowing()) {
            loadProgressDialog.dismiss();
        }
        if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
        }
    }

    public abstract void loadNextBatch();

    public int getNoteCount() {
        return noteList.size();
    }

    public abstract void reloadData();

    /**
     * Inside CloudBaseSelectActivity the indent comes from the activity's callback; elsewhere the
     * dp_113 dimension is used directly.
     */
    public void applyBottomPadding() {
        if ((getActivity() instanceof CloudBaseSelectActivity)) {
            ((CloudBaseSelectActivity) getActivity()).fetchGridIndent(new GridIndentCallback() {
                @Override
                public void onIndentChanged(int indent) {
                    DensityUtils2.applyIndent(recyclerView, indent);
                }
            });
        } else {
            DensityUtils2.applyIndent(recyclerView, getResources().getDimensionPixelSize(R.dimen.dp_113));
        }
    }

    public BlurHelper getPendingLoader() {
        return blurHelper;
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    /**
     * Code 50000 shows the network-error toast and resets the request; true tells the callback to
     * stop its own handling, any other code returns false.
     */
    protected boolean handleErrorCode(int code) {
        if (code == 50000) {
            Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getString(R.string.cloud_network_error), Toast.LENGTH_SHORT).show();
            clearRequestState();
            return true;
        }
        return false;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public boolean isRecyclerMode() {
        return listMode == 30000;
    }

    public abstract void refreshList(boolean refresh);

    /**
     * Mirrors one item's selected flag into selectedList, then tells the toolbar with 2, the same
     * value selectAll sends, while resets send 0.
     */
    public void updateItemSelection(SelectableItem item) {
        if (item.isSelected()) {
            // CopyOnWriteArrayList accepts duplicates, so the check keeps getSelectedCount
            // accurate when the same item is reported twice.
            if (!selectedList.contains(item)) {
                selectedList.add(item);
            }
        } else {
            selectedList.remove(item);
        }
        if (toolbarController != null) {
            toolbarController.onSelectionModeChanged(2);
        }
    }

    public abstract void loadFirstPage(boolean refresh);

    /**
     * Nothing happens until the fragment has been shown once, and only a live
     * CloudRecyclerBinActivity gets its menu item toggled, visible exactly when rows exist.
     */
    protected void refreshNavBar() {
        LogUtils2.i(TAG, "refreshNavBar: isFirstVisible = " + isFirstVisible + " & currentFragment =" + this);
        if (isFirstVisible) {
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof CloudRecyclerBinActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            ((CloudRecyclerBinActivity) activity).setMenuItemVisible(!noteList.isEmpty());
        }
    }

    public void notifyListChanged() {
        // Read before clearSelection, which forces listMode back to 20000 and would hide that
        // recycler mode was active.
        boolean recover = listMode != 20000;
        clearSelection();
        if (toolbarController != null) {
            toolbarController.onSelectionModeChanged(0);
        }
        // Leaving recycler mode delays the reload by 250 ms; in plain list mode it runs at once.
        if (recover) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList(false);
                }
            }, 250);
        } else {
            refreshList(false);
        }
    }

    /**
     * Ends a delete or restore: drops all batch bookkeeping, resets batchIndex to 0 and closes any
     * progress dialog, whatever the outcome.
     */
    public void clearRequestState() {
        reqBatchList.clear();
        responseList.clear();
        noteIds.clear();
        batchIndex = 0;
        isRefreshing = false;
        dismissDialogs();
    }

    /**
     * Returns the paging fields to their declared starting values, page 1 and lastId -1, and
     * clears the search keyword.
     */
    protected void resetLoadState() {
        isLoading = false;
        pageIndex = 1;
        lastId = -1;
        keyword = "";
    }

    public void notifyAdapterChanged() {
        clearSelection();
        if (toolbarController != null) {
            toolbarController.onSelectionModeChanged(0);
        }
        // The 150 ms delay lets clearSelection and the toolbar change settle first; adapter must
        // be set by the time it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 150);
    }

    public abstract void loadMoreBatch();

    public void selectAll(boolean selected) {
        // Cleared first, so afterwards the list holds exactly every item when selected is true and
        // none when it is false.
        selectedList.clear();
        for (int i = 0; i < noteList.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) noteList.get(i);
            selectableItem.setSelected(selected);
            if (selected) {
                selectedList.add(selectableItem);
            }
        }
        if (toolbarController != null) {
            toolbarController.onSelectionModeChanged(2);
        }
        // The adapter is told after selectedList and the item flags are updated, so it sees the
        // final state.
        adapter.selectAll(selected);
    }

    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        // Kept here because the dialogs built in onCreateView use this context.
        contentResolver = context2.getContentResolver();
        context = context2;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted so the padding is recomputed after the new configuration has been laid out,
        // reusing the page kind stored by updatePadding.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updatePadding(cloudRecyclerPage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters of the root come from the fragment
        // container when it is attached.
        View root = inflater.inflate(getLayoutId(), null);
        FragmentActivity activity = getActivity();
        // A host activity that implements these interfaces becomes the toolbar controller and
        // bottom-bar callback without separate setup.
        if (activity instanceof CloudSelectCallback) {
            setToolbarController((CloudSelectCallback) activity);
        }
        if (activity instanceof CloudItemActionListener) {
            setBottomBarCallback((CloudItemActionListener) activity);
        }
        nestedScrollLayout = root.findViewById(R.id.scroll_container);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyTextView = root.findViewById(R.id.empty_text);
        emptyTextView.setTextColor(ContextCompat.getColor(emptyTextView.getContext(), R.color.common_center_guideline_on_surface_color));
        stateView = root.findViewById(R.id.notice_container);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setEmptyView(emptyTextView);

        // 加载提示弹窗
        com.torviria.widget.dialog.o_2 confirm = new com.torviria.widget.dialog.o_2(context);
        confirm.O0(getString(R.string.cloud_note_loading));
        loadProgressDialog = confirm.c();
        loadProgressDialog.setCanceledOnTouchOutside(false);
        // 删除提示弹窗
        confirm = new com.torviria.widget.dialog.o_2(context);
        confirm.O0(getString(R.string.cloud_note_delete));
        deleteProgressDialog = confirm.c();
        deleteProgressDialog.setCanceledOnTouchOutside(false);
        // With blur support the list keeps drawing inside its padding so content passes under the
        // blurred bars.
        recyclerView.setClipToPadding(!BlurSupportUtils.isBlurSupported());

        stateView.setLoadFailRetryListener(this::retryLoad);
        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the view.
        AccountLoginHelper.getInstance().addListener(loginListener);
        initScrollListeners();
        // Adds extra bottom space below the last row only while listMode is 30000;
        // postItemDecoration attaches and detaches it.
        itemDecoration = new RecyclerView.ItemDecoration() {
            private int extraPadding = getResources().getDimensionPixelSize(R.dimen.gvw_normal_background_floating_margin) + getResources().getDimensionPixelSize(R.dimen.gvw_small_background_floating_margin);

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (listMode == 30000 && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
                    outRect.bottom = extraPadding;
                }
            }
        };
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.exitEditMode();
        }
        // Cancels pending decoration changes, delayed reloads and adapter notifications so none
        // run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        AccountLoginHelper.getInstance().removeListener(loginListener);
        if (requestHelper != null) {
            requestHelper.release();
        }
        if (nestedScrollLayout != null) {
            nestedScrollLayout.setNestedListener(null);
        }
        selectedList.clear();
        noteIds.clear();
        responseList.clear();
        noteList.clear();
        dismissDialogs();
        if (headerView != null) {
            headerView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils2.d("CLOUD_TAG", " isFirstEnter " + isFirstEnter);
        // The first resume is skipped because initial loading happens elsewhere; later resumes
        // reload the first page unless recycler mode is active.
        if (!isFirstEnter && !isRecyclerMode()) {
            loadFirstPage(false);
        }
        isFirstEnter = false;
    }

    public void setSelectMode(boolean mode) {
        // Select mode can only be on while in recycler mode; in list mode this always stores
        // false.
        isSelectMode = mode && listMode == 30000;
    }

    /**
     * Must run before onCreateView, because initScrollListeners there needs scrollHelper already
     * set.
     */
    public void setScrollHelper(CloudBaseSelectActivity.RecyclerScrollListener scrollHelper, int pageType) {
        this.scrollHelper = scrollHelper;
        this.pageType = pageType;
    }

    public void setBottomBarCallback(CloudItemActionListener callback) {
        this.bottomBarCallback = callback;
    }

    public void setToolbarController(CloudSelectCallback callback) {
        this.toolbarController = callback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils2.d("CLOUD_TAG", "isVisibleToUser " + isVisibleToUser + " isFirstEnter " + isFirstVisible);
        // After the first time, becoming visible reloads the first page, but only outside recycler
        // mode and when the cloud service is available.
        if (!isFirstVisible && isVisibleToUser && !isRecyclerMode()) {
            if (!CloudUpgradeLauncher.isAvailable()) {
                return;
            }
            loadFirstPage(false);
        }
        // First visibility only clears the flag, which unblocks refreshNavBar, and updates the
        // menu for the document recycler page.
        if (isVisibleToUser && isFirstVisible) {
            isFirstVisible = false;
            if (fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_DOC) {
                emptyTextView.setVisibility(emptyTextView.getVisibility());
            }
            if (fragmentType == CLOUD_FRAGMENT_TYPE.TYPE_DOC_RECYCLER) {
                refreshNavBar();
            }
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 计算padding
     *
     * @param isPageOfCloudRecycler
     */
    protected void updatePadding(boolean isPageOfCloudRecycler) {
        if (getContext() == null) {
            LogUtils2.e(TAG, "setRecycleViewPadding: getContext null");
            return;
        }
        // Saved before the null checks so onConfigurationChanged can repeat the last call even if
        // this one exits early.
        cloudRecyclerPage = isPageOfCloudRecycler;
        if (context == null || recyclerView == null) {
            return;
        }
        // The title's height is read inside a post so it has been measured; without a title view
        // the status bar height plus dp_120 is used.
        if (getActivity() instanceof CloudBaseSelectActivity) {
            View title = ((CloudBaseSelectActivity) getActivity()).getTitleView();
            if (title != null) {
                title.post(() -> updatePaddingForView(title, isPageOfCloudRecycler));
                return;
            }
        }
        setRecycleViewPadding(isPageOfCloudRecycler, DisplayUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.dp_120));
    }

    protected void showProgressDialog(int progress, int message) {
        // message selects which dialog to show; other ids are ignored, and below 100 progress
        // nothing is shown.
        switch (message) {
            case R.string.cloud_note_delete:
                if (deleteProgressDialog != null && !deleteProgressDialog.isShowing() && progress >= 100) {
                    deleteProgressDialog.show();
                }
                break;
            case R.string.cloud_note_loading:
                if (loadProgressDialog != null && !loadProgressDialog.isShowing() && progress >= 100) {
                    loadProgressDialog.show();
                }
                break;
        }
    }

    public void clearSelection() {
        // Each item's own flag is cleared before the list is emptied so rows do not stay checked
        // in the adapter.
        for (int i = 0; i < selectedList.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) selectedList.get(i);
            selectableItem.setSelected(false);
        }
        selectedList.clear();
        if (adapter != null) {
            // Edit mode is exited only when it was entered; afterwards listMode is always 20000.
            if (listMode != 20000) {
                adapter.exitEditMode();
            }
        }
        listMode = 20000;
    }

    public void exitSelectMode() {
        clearSelection();
        // The decoration is removed 300 ms later by postItemDecoration, after selection has
        // already been cleared.
        postItemDecoration(false);
    }

    public void exitRecyclerMode() {
        enterRecyclerMode(false);
    }

    /**
     * Implemented by the host activity to receive trash and restore requests; onCreateView assigns
     * it to bottomBarCallback.
     */
    public interface CloudItemActionListener extends BaseSelectionListener {
        void onTrashRequested();

        void onRestoreRequested();
    }

    /**
     * Receives the indent that CloudBaseSelectActivity computes for the list.
     */
    public interface GridIndentCallback {
        void onIndentChanged(int indent);
    }

    /**
     * Identifies the page; usnCallback uses it to choose which stored update count to compare
     * against, and it is included in reports and logs.
     */
    public enum CLOUD_FRAGMENT_TYPE {
        TYPE_DOC,
        TYPE_DOC_RECYCLER,
        TYPE_NOTE,
        TYPE_NOTE_RECYCLER,
        TYPE_TODO,
        TYPE_EX_NOTE_RECYCLER
    }
}
