package com.android.notes.todo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anim.AnimListener;
import anim.ItemAnimatorFactory;


import base.BaseTabFragment;

import callback.PageCallback;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.clouddevice.DeviceInfoHandle;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.search.BaseSearchActivity;
import com.android.notes.search.SearchTransitionHelper;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.todo.utils.TodoCreateResultHelper;
import com.android.notes.todo.view.ItemSwipeMenuListener;
import com.android.notes.todo.view.EditAreaFrame;
import com.android.notes.todo.view.LineTextView;
import com.android.notes.todo.view.TodoItemAnimator;
import com.android.notes.todo.view.ToDoItemTouchCallback;
import com.android.notes.todo.view.ToDoRefreshHeaderLayoutAdapterView;
import com.android.notes.todo.view.ToDoViewHelper;
import com.android.notes.todo.view.TodoNestedScrollRefreshLoadMoreLayout;
import com.android.notes.todo.view.TodoRootView;
import com.android.notes.utils.AccessibilityState;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.CalendarPermissionUtils;
import com.android.notes.utils.CalendarSettings;
import com.android.notes.utils.CloudSyncState;
import com.android.notes.utils.DataReporter;
import com.android.notes.utils.DeleteTracker;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.ExceptionReporter;
import com.android.notes.utils.ExternalLaunchState;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.GuidUtils;
import com.android.notes.utils.IconUtils;
import com.android.notes.utils.LayoutState;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NotificationPermissionUtils;
import com.android.notes.utils.ReceiverUtils;
import com.android.notes.utils.RecyclerViewUtils;
import com.android.notes.utils.AlarmEditListener;
import com.android.notes.utils.ResUtils;
import com.android.notes.utils.ScreenInfo;
import com.android.notes.utils.SimpleModeUtils;
import com.android.notes.utils.StateRecorder;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.SystemBarUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.UiUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.utils.WindowStateUtils;
import com.android.notes.widget.ImageViewCheckable;
import com.android.notes.widget.NotesHoverEventHelper;
import com.android.notes.widget.NotesTextView;
import com.android.notes.widget.NotesTitleViewV2;
import com.android.notes.widget.PopupManager;
import com.android.notes.xspace.todo.XSpaceTodoTransfer;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.button.fab.VFabButton;
import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.dialog.r_2;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.search.VSearchView;
import com.torviria.widget.selection.VCheckBox;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.penengine.R;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.HorizontalScene;


import eventbus.EventBus;

import footer.FooterAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import keyboard.SoftKeyboardAnimCallback;

import observer.DataChangeNotifier;

import pagestate.PageStateManager;

import permission.PermissionDialogHelper;

import popupitems.MenuListItem;

import refresh.RefreshScheduler;

import reminder.ActivityCleaner;
import reminder.ReminderUtils;

import sync.SyncCallback;
import sync.SyncExceptionEvent;
import todosync.TodoSyncManager;

import push.PushSyncEvent;

import tododata.ColorSortManager;
import tododata.TodoReporter;
import todoutils.ColorKeyAllocator;

import todomodel.ToDoDataModel;

import transfer.TransferManager;

public class ToDoFragment extends BaseTabFragment implements ToDoDataListener, View.OnClickListener {
    /**
     * Guid of a row to bring into view once it is in the adapter data. scrollToPendingGuid clears
     * it only after it finds a match, so a guid set before the data loads is retried by the next
     * onToDoListShow.
     */
    private String pendingGuid;
    private TranslateAnimation hideAnimation;
    private ToDoItemTouchCallback swipeCallback;
    private float touchStartY;
    /**
     * Result of registering the fold-state callback, left null on devices without a fold state.
     * The fold callback acts only when it is non-null, and onStart clears isEnterEdit itself only
     * when it is null.
     */
    private Method foldStatusMethod;
    /**
     * Built on the first showColorDialog and reused by later calls. Its positive button stays
     * disabled until a swatch is marked.
     */
    private Dialog colorDialog;
    public NotesTitleViewV2 titleView;
    private BroadcastReceiver timeChangeReceiver;
    protected ToDoViewModel viewModel;
    private BroadcastReceiver localReceiver;
    protected LayoutState layoutState;
    /**
     * Set only when registerReceivers finds a live activity. onDestroyView unregisters the time
     * receiver only while it is true and then clears it, so the receiver is never unregistered
     * twice.
     */
    private boolean receiversRegistered;
    /**
     * Swipe item view whose option buttons were last exposed to accessibility. The next call to
     * setItemMenuImportantForAccessibility hides those buttons again before it exposes another
     * row's.
     */
    private View itemMenuView;
    protected TodoNestedScrollRefreshLoadMoreLayout refreshLayout;
    private ActivityResultLauncher<Intent> alarmLauncher;
    private VListPopupWindow popupWindow;
    /**
     * Row the right-click popup was opened for. The colour dialog edits this bean when
     * multi-select is off, and hasMixedColors reads its key to preselect a swatch.
     */
    private ToDoBean rightClickBean;
    private ActivityResultLauncher<Intent> xSpaceLauncher;
    private View dividerView;
    /**
     * Navigation bar type cached in onCreate. onConfigurationChanged compares the current type
     * with it and requests a tablet margin update only when the type differs.
     */
    private int navBarType;
    protected ToDoRefreshHeaderLayoutAdapterView headerRefresh;
    /**
     * Top padding of the refresh layout as inflated. The layout-state listener adds 11dp to it
     * when a foldable expands and restores it for the split title, so the padding never grows by
     * more than 11dp.
     */
    private int refreshTopPadding;
    private TransferPopup transferPopup;
    /**
     * Beans picked for a transfer. The list is kept in a field because onTransferResult passes it
     * on after the launched confirm screen returns, by which time multi-select has already been
     * cleared.
     */
    private List transferList;
    private HeaderAdapter headerAdapter;
    private ItemSwipeMenuListener swipeMenuListener;
    public FooterAdapter footerAdapter;
    private TextView statusText;
    protected NotesTextView hintText;
    /**
     * True while a sync error tip is shown in the refresh header. While it is set, onPullRefresh
     * returns at once; scrolling after creation, starting an edit or a header state change clears
     * it again.
     */
    private boolean showingTips;
    private View emptyHeaderView;
    private com.torviria.widget.scrollbar.f_2 fastScroller;
    private VDialog sortDialog;
    /**
     * Current sort choice, an index into the five sort dialog entries, stored through NotesUtils.
     * Mode 4 keeps ColorSortManager running, and modes 0 and 1 make reminder changes re-sort the
     * whole list.
     */
    private int sortMode;
    private Activity hostActivity;
    protected View bottomBar;
    protected ToDoRecyclerView recyclerView;
    /**
     * Start of the visible period, taken in onResume and when the tab is shown. The hidden and
     * paused reports send now minus this value as the time spent on the page.
     */
    private long resumeTime;
    /**
     * Holder of the row being edited inline, taken from onEditStarted. The colour popup paints its
     * content background directly.
     */
    public ToDoAdapter.ToDoViewHolder editingHolder;
    /**
     * Origin of a creation: 1 from the add button or FAB, 2 from a pull-down. It goes into the
     * create report and the phone intent extra, and when it is 2 the create result clears the
     * loading flag.
     */
    protected int createType;
    public ToDoBean editingBean;
    /**
     * Data position of the row being edited. The reminder button and onEditFocusChanged use it to
     * address that row.
     */
    private int editingPosition;
    protected LinearLayoutManager layoutManager;
    private ColorSelectPopup colorPopup;
    protected LinearLayout remindPanel;
    /**
     * Set through setInImeAnimProgress. While it is true the layout manager allows scrolling even
     * though a row is being edited.
     */
    private boolean inImeAnimProgress;
    private View colorSelectView;
    protected ConstraintLayout firstTodoLayout;
    private TodoItemAnimator itemAnimator;
    private VFabButton addFab;
    protected ConstraintLayout secondTodoLayout;
    /**
     * Pull-down limit read from resources in onCreate and applied to the refresh layout in
     * initView.
     */
    private int maxPullDownDistance;
    private View bottomPaddingView;
    protected ConstraintLayout thirdTodoLayout;
    // The pop-up add sheet's parts, bound by the subclass that shows one (ToDoFragmentNex).
    protected EditAreaFrame editAreaFrame;
    protected View recyclerContainer;
    protected View popupBackground;
    protected View closeButton;
    protected int popupAddBgColor;
    protected final TypeSwitcher typeSwitcher = new TypeSwitcher();
    /**
     * Same TypeSwitcher instance as typeSwitcher, reachable under a second name.
     */
    protected final TypeSwitcher typeSwitchState = typeSwitcher;
    private List hoverViews;
    protected ConstraintLayout editLayout;
    private List menuHoverTargets;
    private ObjectAnimator hideBarAnimator;
    protected View contentView;
    private TodoGuide todoGuide;
    private ObjectAnimator showBarAnimator;
    private VLinearMenuView bottomMenu;
    private VCommonLayoutCoordinator coordinator;
    private View emptyHeaderContainer;
    private MenuItem2 colorItem;
    private Dialog deleteDialog;
    private MenuItem2 remindItem;
    private PageCallback pageCallback;
    private TextView statisticsTitle;
    private MenuItem2 deleteItem;
    protected View editPanel;
    private MenuItem2 transferItem;
    public Set punctuationSet;
    private TranslateAnimation showAnimation;
    /**
     * The three sample rows of the empty header, filled by initEmptyHeader from the inflated
     * container. Index 1 and index 2 get extra line settings in initHeaderLines.
     */
    private final View[] headerViews = new View[3];
    protected final ToDoViewHelper viewHelper = new ToDoViewHelper(this);
    /**
     * Set by enterEdit so the next onStart skips refreshData and the fold callback skips its
     * delayed reload. Either onStart or the fold callback clears it again.
     */
    private boolean isEnterEdit = false;
    /**
     * Outcome of the last sync as passed to setSyncOver: 1 on success, -1 on failure, 0 once
     * consumed. It is volatile because the sync callback writes it; onHiddenChanged reloads the
     * list and resets it to 0 when it is non-zero.
     */
    private volatile int syncState = 0;
    /**
     * Whether every selectable row is selected, as worked out by updateSelectState. The title's
     * left button reads it to choose between deselecting all and selecting all.
     */
    private boolean allSelected = false;
    /**
     * Colour key marked in the colour dialog. An empty string means no swatch is marked, and
     * onColorConfirm then does nothing.
     */
    private String selectedColorKey = "";
    private List<ImageViewCheckable> colorViews = new ArrayList<>();
    private boolean firstShow = true;
    private StateRecorder stateRecorder = new StateRecorder();
    private boolean refreshPending = false;
    private boolean fragmentVisible = true;
    /**
     * Layout refresh handed to RefreshScheduler and to the item animator's listener, which run it
     * when an item animation finishes outside a drag.
     */
    private Runnable refreshTask;
    /**
     * Set together with showingTips when a tip appears, so the header's first state-1 event after
     * that is ignored instead of hiding the tip at once.
     */
    private boolean tipsJustShown;
    /**
     * While true, a pull-down refresh only resets the header and does not start a new creation.
     */
    public volatile boolean isCreateLayoutDismissing;
    /**
     * Set after created rows are inserted so the following onStart skips refreshData. Reloading
     * then would bring the new rows in a second time.
     */
    private boolean skipNextRefresh;
    /**
     * Marks an exit from editing that the user asked for. onImeInsets skips its own exitAllEdits
     * while the flag is set and then clears it, so one dismissal does not exit twice.
     */
    public boolean exitRequested;
    /**
     * True for one second after created rows are inserted. During that time the data-change
     * listener skips reloads, and a scroll hides any tip in the refresh header.
     */
    private boolean justCreated;
    /**
     * Registered in onCreateView on devices with a fold state, from Android P up; onDestroyView
     * unregisters it under the same condition.
     */
    private DeviceStateManager.DeviceStateCallback foldStateCallback;
    private final DataChangeNotifier.Listener dataChangeListener;
    private final Runnable emptyStateRunnable;
    private float pullThreshold;
    private final View.OnClickListener colorClickListener;
    /**
     * Relays the progress value from the refresh layout's g callback to fastScroller.M when a
     * scroller exists; its other callbacks do nothing.
     */
    private xn.c_2 refreshScrollListener;
    private final ToDoDataModel dataModel;
    protected final ToDoAdapter adapter;
    public int pageFrom;

    /**
     * Builds the callbacks, the data model and the adapter before any view exists. The adapter and
     * data model are final and use the application instance, so they outlive onDestroyView;
     * onDestroy releases them.
     */
    public ToDoFragment() {
        refreshTask = () -> runRefreshTask();
        tipsJustShown = false;
        isCreateLayoutDismissing = false;
        skipNextRefresh = false;
        exitRequested = false;
        justCreated = false;
        foldStateCallback = new DeviceStateManager.DeviceStateCallback() {
            @Override
            public void onDeviceStateChanged(DeviceState state) {}

            public void onFoldStatusChanged(int foldStatus) {
                AppLog.d("ToDoFragment", "mOnFoldStatusChanged:" + String.valueOf(ToDoFragment.this.foldStatusMethod)
                        + ",state:" + foldStatus);
                // A null method means registration did not happen, and then fold events change
                // nothing.
                if (ToDoFragment.this.foldStatusMethod != null) {
                    // Fold status 1 while the tab is visible and no edit is being entered
                    // schedules a reload three seconds later. The reload is dropped if a row is
                    // being edited by then.
                    if (foldStatus == 1 && !ToDoFragment.this.isHidden() && !ToDoFragment.this.isEnterEdit) {
                        AppLog.d("ToDoFragment", "onFoldStatusChanged : refreshData");
                        ToDoFragment.this.recyclerView.postDelayed(() -> {
                            if (ToDoFragment.this.adapter.isEditing()) {
                                AppLog.i("ToDoFragment", "onFoldStatusChanged run: isEditState");
                                return;
                            }
                            ToDoFragment.this.adapter.refreshData();
                        }, 3000L);
                    }
                    // After enterEdit, the first fold event clears isEnterEdit 500 ms later, so
                    // only that event skips the reload.
                    if (ToDoFragment.this.isEnterEdit) {
                        AppLog.d("ToDoFragment", "set mIsEnterEdit:false");
                        ToDoFragment.this.recyclerView.postDelayed(() -> ToDoFragment.this.isEnterEdit = false, 500L);
                    }
                }
            }

            public void onStateChanged(int state) {}
        };
        // Registered in initListener and removed in onDestroyView. A data change reloads the
        // adapter, and a data clear is ignored.
        dataChangeListener = new DataChangeNotifier.Listener() {
            @Override
            public void onDataChanged(String reason) {
                // Not while the list's own new rows are stored and still being added
                // (justCreated): a reload then would add them twice.
                if (!ToDoFragment.this.justCreated) {
                    ToDoFragment.this.adapter.refreshData();
                }
            }

            @Override
            public void onDataCleared(String reason) {}
        };
        // Kept as one Runnable instance so onToDoListShow can remove a delayed empty-state post
        // made earlier by onToDoListEmpty.
        emptyStateRunnable = () -> showEmptyState();
        // A 15dp distance converted to pixels once, when the fragment is constructed.
        pullThreshold = UiUtils.dpToPx(15.0F);
        // Shared by the five swatch views of the colour dialog; the clicked view's id picks the
        // index.
        colorClickListener = view -> onColorButtonClick(view);
        refreshScrollListener = new xn.c_2() {
            @Override
            public void d() {}

            @Override
            public void f() {}

            @Override
            public void g(float progress) {
                if (ToDoFragment.this.fastScroller != null) {
                    ToDoFragment.this.fastScroller.M(progress);
                }
            }

            @Override
            public void i(View view, int dragViewHeight, int dragViewTop, int dragViewTargetTop, int refreshState) {}

            @Override
            public void j() {}
        };
        AppLog.d(getLogTag(), "ToDoFragment init");
        // The data model is created before the adapter because the adapter receives it in its
        // constructor.
        dataModel = new ToDoDataModel();
        adapter = new ToDoAdapter(NotesBaseApplication.getInstance(), dataModel);
        adapter.setAttachedToFragment(true);
        // The punctuation set is filled here so it exists before any view or adapter callback
        // reads the public field.
        initPunctuation();
        pageFrom = 3;
    }

    /**
     * refreshTask calls this after item animations end; it forwards to updateLayout.
     */
    private void runRefreshTask() {
        updateLayout();
    }

    /**
     * Turns a swatch id into a colorKeys index that matches the view's place in colorViews; for
     * example, the swatch showColorDialog adds second maps to 1. Ids not in the list are ignored.
     */
    private void onColorButtonClick(View view) {
        switch (view.getId()) {
            case 2131299587:
                selectColor(2);
                break;
            case 2131299588:
                selectColor(1);
                break;
            case 2131299589:
                selectColor(3);
                break;
            case 2131299590:
                selectColor(4);
                break;
            case 2131299591:
                selectColor(0);
                break;
            default:
                break;
        }
    }

    /**
     * Positive action of the alarm permission dialog. It goes straight to showAlarmDialog, without
     * the notification permission check that requestAlarmPermission makes otherwise.
     */
    private void onAlarmPermissionConfirmed(AlarmInfo info, AlarmEditListener callback, DialogInterface dialog,
            int which) {
        showAlarmDialog(info, callback);
    }

    /**
     * Clears every swatch, enables confirm, then marks the chosen one and stores its key. An index
     * outside colorViews only clears the marks and leaves selectedColorKey unchanged.
     */
    private void selectColor(int index) {
        colorViews.forEach(checkable -> resetColorView(checkable));
        setColorConfirmEnabled(true);
        if (index >= 0 && index < colorViews.size()) {
            ImageViewCheckable checkable = colorViews.get(index);
            checkable.setImageResource(2131233762);
            checkable.setChecked(true);
            selectedColorKey = ToDoConstants.colorKeys[index];
        }
    }

    /**
     * Result from the alarm setting screen, wrapped by ActivityCleaner into result and AlarmInfo.
     * The row update is posted 50 ms later and the guide is told a reminder was set.
     */
    private void onAlarmResult(ActivityResult result, AlarmInfo info) {
        postUpdateTodoByAlarm(info);
        todoGuide.onReminderSet();
    }

    private void clearColorSelection() {
        colorViews.forEach(checkable -> clearColorView(checkable));
    }

    /**
     * The launching flag is cleared before the null check, so a null result still resets it.
     */
    private void onTransferResult(ActivityResult result) {
        ExternalLaunchState.launching = false;
        if (result == null) {
            AppLog.d("ToDoFragment", "<registerForActivityResult> mXSpaceResultLauncher result == null");
            return;
        }
        // Any other code is reported as an unconfirmed transfer.
        if (result.getResultCode() == Activity.RESULT_OK) {
            XSpaceTodoTransfer.getInstance().onCalendarResult(adapter, transferList);
        } else {
            DataReporter.report("040|112|1|12", true, "type", "2", "result", "3");
        }
    }

    /**
     * Button id -1 is DialogInterface.BUTTON_POSITIVE. Nothing happens unless the dialog is a
     * VDialog.
     */
    private void setColorConfirmEnabled(boolean enabled) {
        if (colorDialog instanceof VDialog) {
            ((VDialog) colorDialog).getButton(-1).setEnabled(enabled);
        }
    }

    /**
     * Type 0 marks an open to-do; only these rows count toward the title's to-do count in
     * onToDoListShow.
     */
    private static boolean isNormalType(ToDoBean bean) {
        return bean.type == 0;
    }

    /**
     * Shows the FAB only when it is not already visible, so no redundant visibility change is
     * made.
     */
    private void showAddFab() {
        if (addFab != null && addFab.getVisibility() != View.VISIBLE) {
            addFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same type-0 test as isNormalType, used by updateTodoCount.
     */
    private static boolean isNormalBean(ToDoBean bean) {
        return bean.type == 0;
    }

    /**
     * Does nothing until the coordinator has an app bar. Otherwise it tells the title about the
     * split state and turns the bottom blur alpha off while split.
     */
    private void setSplitFragment(boolean split) {
        if (coordinator != null && coordinator.getAppBarLayout() != null) {
            titleView.setSpliteFragment(split);
            coordinator.setRefreshBottomViewBlurAlpha(!split);
        }
    }

    /**
     * Type 1 marks a finished to-do; updateTodoCount only logs how many there are.
     */
    private static boolean isFinishedBean(ToDoBean bean) {
        return bean.type == 1;
    }

    /**
     * Takes the multi-select menu items out of the accessibility tree. Only items and item views
     * that already exist are touched.
     */
    private void hideMenuFromAccessibility() {
        if (colorItem != null && colorItem.getItemView() != null) {
            colorItem.getItemView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (remindItem != null && remindItem.getItemView() != null) {
            remindItem.getItemView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (deleteItem != null && deleteItem.getItemView() != null) {
            deleteItem.getItemView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Observer of the view model's category. It hides the FAB for category 1, scrolls to the top,
     * stores the category in the cache manager, and reloads the adapter from that cache. The title
     * is chosen by mode: 2, 0 and anything else each get their own string.
     */
    private void onCategoryChanged(Integer category) {
        int mode = category;
        if (mode == 1) {
            addFab.setVisibility(View.GONE);
        } else {
            addFab.setVisibility(View.VISIBLE);
        }
        // Scrolling happens before the data swap, so the new list starts at its first row.
        recyclerView.scrollToPosition(0);
        TodoDataCacheManager.getInstance().setListPart(category);
        adapter.setCategoryMode(category);
        adapter.setData(TodoDataCacheManager.getInstance().getCurrentList());
        titleView.switchSplitTitle(getString(mode == 2 ? 2131757799 : mode == 0 ? 2131757895 : 2131755699),
                !layoutState.isExpanded());
        // pull-to-refresh is only available outside the finished category
        if (!UiUtils.isExportProject()) {
            refreshLayout.S(mode != 1);
        } else {
            refreshLayout.S(false);
        }
        // When expanded with a default category of 1, the first finished row is scrolled to after
        // the next layout pass.
        if (layoutState.isExpanded() && viewModel.getDefaultCategory() == 1) {
            recyclerView.post(() -> scrollToFinished());
        }
    }

    /**
     * Window insets animation callbacks exist from Android R, so older releases keep the default
     * IME behaviour. It runs after itemAnimator is set because the callback receives it.
     */
    private void setupImeAnimation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        com.android.notes.todo.view.ToDoImeAnimCallback callback = new com.android.notes.todo.view.ToDoImeAnimCallback(this, recyclerView, adapter, itemAnimator);
        recyclerView.setWindowInsetsAnimationCallback(callback);
    }

    /**
     * Puts the row half a list height below the top, then rebinds it with payload "1" and hands
     * the position to onItemFocused.
     */
    private void scrollToPendingItem(int position) {
        layoutManager.scrollToPositionWithOffset(position, recyclerView.getHeight() / 2);
        adapter.notifyItemChanged(position, "1");
        onItemFocused(position);
    }

    /**
     * Click on the reminder text of a creation card, which reopens the reminder setting for that
     * card.
     */
    private void onReminderTextClick(ConstraintLayout layout, View view) {
        AppLog.d("ToDoFragment", "<remindDialogConfirm> remindTime setOnClickListener");
        onAddTodoRemindClick(layout);
    }

    /**
     * Tablets only. It makes sure a HoverEffect exists on the Notes activity's decor view,
     * building one when the activity has none.
     */
    private void addHoverEffect() {
        if (!DeviceUtils.isTablet()) {
            AppLog.d("ToDoFragment", "<addHoverEffect> not table, return");
            return;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof Notes)) {
            AppLog.d("ToDoFragment", "<addHoverEffect> mActivity or view == null");
            return;
        }
        Notes notes = (Notes) activity;
        if (notes.getHoverEffect() == null) {
            AppLog.d("ToDoFragment", "<addHoverEffect> hoverEffect == null, rebuild");
            new HoverEffect((ViewGroup) notes.getWindow().getDecorView());
        }
    }

    /**
     * Same path as tapping the reminder text, plus a usage report.
     */
    private void onAddReminderClick(ConstraintLayout layout, View view) {
        onAddTodoRemindClick(layout);
        DataReporter.report("040|86|2|10", true);
    }

    /**
     * Acts only while TalkBack is on. It first hides the option buttons of the previously
     * remembered row, then exposes the given row's buttons when the menu opened, and remembers
     * that row. A delayed hover event follows 100 ms later; onStop passes null and false just to
     * hide the remembered row.
     */
    private void setItemMenuImportantForAccessibility(View view, boolean selected) {
        if (!AccessibilityState.talkBackEnabled) {
            return;
        }
        AppLog.d("ToDoFragment", "setItemMenuImportantForAccessibility : " + selected);
        if (itemMenuView != null) {
            View color = itemMenuView.findViewById(2131296768);
            View notice = itemMenuView.findViewById(2131296770);
            View delete = itemMenuView.findViewById(2131296769);
            if (color != null) {
                color.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            if (notice != null) {
                notice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            if (delete != null) {
                delete.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
        if (view != null && selected) {
            View color = view.findViewById(2131296768);
            View notice = view.findViewById(2131296770);
            View delete = view.findViewById(2131296769);
            if (color != null) {
                color.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (notice != null) {
                notice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (delete != null) {
                delete.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        // A null view leaves the remembered row in place, so a later call can still hide its
        // buttons.
        if (view != null) {
            itemMenuView = view;
        }
        contentView.postDelayed(() -> sendAccessibilityUpdate(view, selected), 100L);
    }

    /**
     * Tablets with a hover-capable activity only. The bottom menu's item views are stored in
     * menuHoverTargets, so removeHoverEffect can unregister exactly this set later.
     */
    private void addMenuHoverEffect() {
        if (!DeviceUtils.isTablet() || !(hostActivity instanceof HoverFragmentActivity)) {
            AppLog.d("ToDoFragment", "<addMenuHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEffect = ((HoverFragmentActivity) hostActivity).getHoverEffect();
        if (hoverEffect == null) {
            AppLog.d("ToDoFragment", "<addMenuHoverEffect> hoverEffect == null, rebuild");
            hoverEffect = new HoverEffect((ViewGroup) hostActivity.getWindow().getDecorView());
        }
        if (bottomMenu != null && bottomMenu.getListMenuNew() != null) {
            hoverEffect.addHoverTargets(menuHoverTargets = bottomMenu.getListMenuNew().stream().filter(Objects::nonNull)
                    .map(MenuItem2::getItemView).collect(Collectors.toList()), bottomMenu,
                    new HorizontalScene(), 50, 50, 8);
            bottomMenu.setHoverEffect(hoverEffect);
        }
    }

    /**
     * Clears a swatch's check image and checked state.
     */
    private static void resetColorView(ImageViewCheckable checkable) {
        checkable.setImageDrawable(null);
        checkable.setChecked(false);
    }

    /**
     * Same reset as resetColorView; used for the mixed-colour case.
     */
    private static void clearColorView(ImageViewCheckable checkable) {
        checkable.setImageDrawable(null);
        checkable.setChecked(false);
    }

    private void setReminderTimeText(int position, ToDoBean bean) {
        // Adds the header item count (when the header is in the list) to turn a data position into
        // a RecyclerView adapter position.
        // For example, one header item and data position 3 give adapter position 4. If no holder
        // is bound at that position, nothing is updated.
        int realPosition = getHeaderOffset() + position;
        AppLog.d("ToDoFragment", "<setReminderTimeText> " + position + ",realPos = " + realPosition);
        RecyclerView.ViewHolder holder;
        View itemView;
        if (recyclerView != null && (holder = recyclerView.findViewHolderForAdapterPosition(realPosition)) != null) {
            itemView = holder.itemView;
        } else {
            itemView = null;
        }
        AppLog.d("ToDoFragment", "<setReminderTimeText>VIEW " + itemView);
        if (itemView != null) {
            // Only a holder bound at that adapter position is updated, so off-screen rows pick up
            // the time when they are rebound.
            TextView view = itemView.findViewById(2131298872);
            ColorKeyAllocator.updateReminderText(getContext(), bean, view, true, false);
        }
    }

    /**
     * The header adapter is in the ConcatAdapter only when initView added it (XSpace unsupported
     * and not an export build). Otherwise the result is 0 and data positions equal adapter
     * positions.
     */
    private int getHeaderOffset() {
        RecyclerView.Adapter<?> listAdapter = recyclerView == null ? null : recyclerView.getAdapter();
        return headerAdapter != null && listAdapter instanceof ConcatAdapter
                && ((ConcatAdapter) listAdapter).getAdapters().contains(headerAdapter) ? headerAdapter.getItemCount() : 0;
    }

    /**
     * Counts the selectable rows (types 0 and 1) and the selected ones, then updates the title and
     * the menu. For example, 3 selectable rows with 1 selected give "not all selected", select
     * state 20 and a count of 1 in the title. An empty list counts as all selected, because 0
     * equals 0.
     */
    private void updateSelectState() {
        int selectedCount = 0;
        int total = 0;
        boolean finishedSelected = false;
        for (ToDoBean bean : adapter.getData()) {
            int type = bean.type;
            if (type == 0 || type == 1) {
                if (bean.isMultiSelect) {
                    selectedCount++;
                }
                total++;
            }
            // A selected finished row disables colour and reminder, since those actions only apply
            // to open rows.
            if (type == 1 && bean.isMultiSelect) {
                finishedSelected = true;
            }
        }
        if (selectedCount == total) {
            allSelected = true;
            titleView.setLeftButtonText(getString(2131757788));
            titleView.setEditButtonVCheckBoxSelectType(10);
        } else {
            allSelected = false;
            titleView.setLeftButtonText(getString(2131757786));
            titleView.setEditSelectState(true, selectedCount == 0 ? 30 : 20);
        }
        // colorItem and remindItem stay null until initBottomMenu runs, so calls before the first
        // multi-select only log a warning.
        if (colorItem != null && remindItem != null) {
            if (selectedCount == 0) {
                titleView.setCenterTitleText(getString(2131757324));
                // In category 1 the colour and reminder items are not in the menu, so their state
                // is left as it is.
                if (viewModel.getCategory().getValue().intValue() != 1) {
                    colorItem.setEnabled(false);
                    remindItem.setEnabled(false);
                }
                deleteItem.setEnabled(false);
                transferItem.setEnabled(false);
            } else {
                titleView.setCenterTitleText(getResources().getString(2131757327, Integer.valueOf(selectedCount)));
                if (viewModel.getCategory().getValue().intValue() != 1) {
                    if (finishedSelected) {
                        colorItem.setEnabled(false);
                        remindItem.setEnabled(false);
                    } else {
                        colorItem.setEnabled(true);
                        // Reminders can only be set for one row at a time, so the item is enabled
                        // only with exactly one row selected.
                        remindItem.setEnabled(selectedCount == 1);
                    }
                }
                deleteItem.setEnabled(true);
                transferItem.setEnabled(true);
            }
            return;
        }
        AppLog.w("ToDoFragment", "!! menu is null, return.");
    }

    /**
     * Reads the IME visibility from the current root insets. If an IME animation is running while
     * the keyboard is visible, it exits all edits unless the user already asked to exit, then
     * clears exitRequested.
     */
    private void onImeInsets(boolean inProgress, WindowInsetsCompat insets) {
        boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        AppLog.i("ToDoFragment",
                "setInImeAnimProgress : imeVisible = " + imeVisible + " & isUnfold ="
                + DeviceUtils.isUnfolded(adapter.context) + " ,  inImeAnimProgress = " + inProgress);
        if (inImeAnimProgress && imeVisible) {
            if (!exitRequested) {
                adapter.exitAllEdits();
            }
            exitRequested = false;
        }
    }

    /**
     * Routes clicks on any swipe option, or on a colour swatch in the swipe colour menu, to
     * onSwipeOptionClicked.
     */
    private void setupSwipeOptionListener() {
        adapter.setSwipeOptionsListener((view, id, position) -> onSwipeOptionClicked(view, id, position));
    }

    /**
     * Posted 100 ms after setItemMenuImportantForAccessibility so the accessibility change lands
     * before the event is sent.
     */
    private static void sendAccessibilityUpdate(View view, boolean selected) {
        if (view != null && !selected) {
            // Sent only when the menu closes.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    /**
     * Ignores negative positions and positions past the end of the data, so a stale click on a
     * removed row does nothing.
     */
    private void changeColorAt(int position, View view, String colorKey) {
        if (position >= 0) {
            if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                changeItemColor(adapter.getData().get(position), position, view, colorKey);
            }
        }
    }

    /**
     * Resets touch and leaves any inline edit before it acts. The colour option opens the swipe
     * colour menu with the row's key; delete and notice ignore fast repeat clicks; each swatch
     * maps to one colorKeys index and closes the colour menu. Every handled click is reported,
     * except the early returns on a fast click.
     */
    private void onSwipeOptionClicked(View view, int id, int position) {
        adapter.resetTouchState();
        if (adapter.isEditing()) {
            adapter.exitAllEdits();
        }
        // Bounds are checked against getItemCount so a position from a stale holder cannot read
        // past the data.
        if (position >= 0 && position < adapter.getItemCount()) {
            ToDoBean bean = adapter.getData().get(position);
            switch (id) {
                case 2131296768:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: color\uff1b" + position);
                    swipeMenuListener.openColorMenu(bean.colorKey, true);
                    break;
                case 2131296769:
                    if (StaticUtils.isFastClick()) {
                        return;
                    }
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: delete\uff1b" + position);
                    showDeleteDialog(position);
                    break;
                case 2131296770:
                    if (StaticUtils.isFastClick()) {
                        return;
                    }
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: notice\uff1b" + position);
                    updateTodoReminder(bean, position);
                    break;
                case 2131296845:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: blue\uff1b" + position);
                    changeColorAt(position, view, ToDoConstants.colorKeys[2]);
                    swipeMenuListener.closeColorMenu();
                    break;
                case 2131296846:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: green\uff1b" + position);
                    changeColorAt(position, view, ToDoConstants.colorKeys[1]);
                    swipeMenuListener.closeColorMenu();
                    break;
                case 2131296847:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: orange\uff1b" + position);
                    changeColorAt(position, view, ToDoConstants.colorKeys[3]);
                    swipeMenuListener.closeColorMenu();
                    break;
                case 2131296848:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: pink\uff1b" + position);
                    changeColorAt(position, view, ToDoConstants.colorKeys[4]);
                    swipeMenuListener.closeColorMenu();
                    break;
                case 2131296849:
                    AppLog.d(getLogTag(), "onSwipeOptionClicked: yellow\uff1b" + position);
                    changeColorAt(position, view, ToDoConstants.colorKeys[0]);
                    swipeMenuListener.closeColorMenu();
                    break;
                default:
                    break;
            }
            TodoReporter.reportSwipeOption(bean, id);
        }
    }

    /**
     * Applies selectedColorKey to every selected row in multi-select mode, or to rightClickBean
     * otherwise, and stores the changed beans in one call. Leaving multi-select redraws the rows;
     * in single mode a full notify does the redraw.
     */
    private void onColorConfirm(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(selectedColorKey)) {
            return;
        }
        List list = new ArrayList<>();
        if (adapter.isMultiSelectModeOn()) {
            for (ToDoBean bean : adapter.getData()) {
                if (bean.isMultiSelect) {
                    bean.colorKey = selectedColorKey;
                    list.add(bean);
                }
            }
        } else {
            ToDoBean bean = rightClickBean;
            bean.colorKey = selectedColorKey;
            list.add(bean);
        }
        dataModel.updateTodos(getContext(), list);
        if (adapter.isMultiSelectModeOn()) {
            exitMultiSelect();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the swipe option menus. The adapter gets the option and swatch view ids, the item
     * touch callback gets the coordinator, adapter and list before the helper attaches, and the
     * listener opens and closes menus. initView calls this before it adds the multi-select
     * listener, so swipeCallback exists by then.
     */
    private void setupSwipeMenu() {
        swipeMenuListener = new ItemSwipeMenuListener(recyclerView);
        adapter.setOptionMenuViewIds(2131296769, 2131296770, 2131296768, 2131296849, 2131296846, 2131296845, 2131296847,
                2131296848);
        swipeMenuListener.setViewIds(2131297696, 2131297694, 2131297706);
        swipeMenuListener.setSwipeHelper(new com.android.notes.todo.view.SwipeHelper() {
            @Override
            public void onItemClosed(View view) {
                AppLog.d("ToDoFragment", "onSwipeOptionsClosed view:" + view);
                // On phones the FAB returns after a swipe menu closes only outside category 1,
                // matching onCategoryChanged; on other devices it always returns.
                if (DeviceUtils.isPhone()) {
                    if (ToDoFragment.this.viewModel.getCategory().getValue().intValue() != 1) {
                        ToDoFragment.this.showAddFab();
                    }
                } else {
                    ToDoFragment.this.showAddFab();
                }
                ToDoFragment.this.setItemMenuImportantForAccessibility(view, false);
            }

            @Override
            public void onItemOpened(View view) {
                if (ToDoFragment.this.addFab.getVisibility() != View.GONE) {
                    ToDoFragment.this.addFab.setVisibility(View.GONE);
                }
                AppLog.d("ToDoFragment", "onSwipeOptionsOpened view:" + view);
                ToDoFragment.this.setItemMenuImportantForAccessibility(view, true);
            }
        });
        setupSwipeOptionListener();
        swipeCallback = new ToDoItemTouchCallback(adapter.getSlideMenu(), swipeMenuListener);
        ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
        swipeCallback.attach(coordinator, helper);
        swipeCallback.setAdapter(adapter);
        swipeCallback.setRecyclerView(recyclerView);
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setItemTouchCallback(swipeCallback);
        recyclerView.addOnItemTouchListener(swipeMenuListener);
    }

    private static void onColorCancel(DialogInterface dialog, int which) {}

    /**
     * Finds the editing row's key in colorKeys and opens the popup on that swatch. A key not in
     * the list falls back to index 0; for example, a key at index 3 opens the popup with swatch 3
     * marked.
     */
    private void showColorPopup() {
        String colorKey = editingBean.colorKey;
        int index = 0;
        while (true) {
            String[] colorKeys = ToDoConstants.colorKeys;
            if (index >= colorKeys.length) {
                index = 0;
                break;
            }
            if (colorKey.equals(colorKeys[index])) {
                break;
            }
            index++;
        }
        colorPopup.setMultiMode(false);
        colorPopup.show(colorSelectView, index);
    }

    /**
     * Builds an alpha animation with a symmetric path curve. Both end and cancel set the final
     * visibility, so a cancelled hide still leaves the view GONE and a cancelled show leaves it
     * VISIBLE.
     */
    private ObjectAnimator createAlphaAnimator(View target, float from, float to, long duration, boolean visibleAtEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, new float[]{from, to});
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (visibleAtEnd) {
                    target.setVisibility(View.VISIBLE);
                } else {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (visibleAtEnd) {
                    target.setVisibility(View.VISIBLE);
                } else {
                    target.setVisibility(View.GONE);
                }
            }
        });
        return animator;
    }

    /**
     * Marks the deletion in DeleteTracker before the adapter removes the beans.
     */
    private void deleteSelected(List list) {
        DeleteTracker.markDeleting();
        adapter.deleteBeans(list);
    }

    /**
     * On tablets a footer left part-faded is restored to full alpha and zero offset before the
     * footer switches to its empty state.
     */
    private void showEmptyState() {
        if (recyclerView != null) {
            recyclerView.clearAnimation();
        }
        if (DeviceUtils.isTablet() && footerAdapter.getFooterView() != null
                && footerAdapter.getFooterView().getAlpha() != 1.0F) {
            footerAdapter.getFooterView().setAlpha(1.0F);
            footerAdapter.getFooterView().setTranslationY(0.0F);
        }
        footerAdapter.setEmptyState(true);
    }

    /**
     * The selected count is read before exitMultiSelect clears the selection. Deletion waits 350
     * ms and uses the list captured when the dialog was built, so clearing the selection does not
     * lose the rows.
     */
    private void onMultiDeleteConfirm(List list, DialogInterface dialog, int which) {
        DataReporter.report("040|77|3|10", true, "type", "8", "btm_name", "1", "cloudsyn_state", CloudSyncState.get());
        int selectedCount = getSelectedCount();
        exitMultiSelect();
        contentView.postDelayed(() -> deleteSelected(list), 350L);
        TodoReporter.reportDelete(1, selectedCount);
    }

    /**
     * Builds the dialog on first use and shows it. Every show rebinds the five swatches to the
     * shared click listener and adds side margins around the second and fourth. Confirm starts
     * enabled only when the rows being recoloured share one colour, and hasMixedColors also marks
     * that colour's swatch.
     */
    private void showColorDialog() {
        if (colorDialog == null) {
            colorDialog = new r_2(getContext(), -2).J(2131493103).I(getResources().getString(R.string.change_color))
                    .C(2131756874, (dialog, which) -> onColorConfirm(dialog, which))
                    .v(2131756759, (dialog, which) -> onColorCancel(dialog, which)).l(true).a();
        }
        colorDialog.show();
        ImageViewCheckable first = colorDialog.findViewById(2131299591);
        ImageViewCheckable second = colorDialog.findViewById(2131299588);
        ImageViewCheckable third = colorDialog.findViewById(2131299587);
        ImageViewCheckable fourth = colorDialog.findViewById(2131299589);
        ImageViewCheckable fifth = colorDialog.findViewById(2131299590);
        first.setOnClickListener(colorClickListener);
        second.setOnClickListener(colorClickListener);
        third.setOnClickListener(colorClickListener);
        fourth.setOnClickListener(colorClickListener);
        fifth.setOnClickListener(colorClickListener);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) second.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelOffset(2131168798);
        params.rightMargin = getResources().getDimensionPixelOffset(2131168798);
        ViewGroup.MarginLayoutParams fourthParams = (ViewGroup.MarginLayoutParams) fourth.getLayoutParams();
        fourthParams.leftMargin = getResources().getDimensionPixelOffset(2131168798);
        fourthParams.rightMargin = getResources().getDimensionPixelOffset(2131168798);
        second.setLayoutParams(params);
        colorViews.add(first);
        colorViews.add(second);
        colorViews.add(third);
        colorViews.add(fourth);
        colorViews.add(fifth);
        UiUtils.switchNightmode(first, 0);
        UiUtils.switchNightmode(second, 0);
        UiUtils.switchNightmode(third, 0);
        UiUtils.switchNightmode(fourth, 0);
        UiUtils.switchNightmode(fifth, 0);
        setColorConfirmEnabled(!hasMixedColors());
    }

    /**
     * Builds the bottom menu, switches the title to edit mode, and turns off swipe, drag and
     * pull-down. The bottom padding (90dp plus a dimension plus the navigation bar) keeps the last
     * rows above the menu. The long-pressed row is marked first, so updateSelectState counts it.
     */
    private void enterMultiSelect(int position) {
        AppLog.d("ToDoFragment", "enterMultiSelect: postion = " + position);
        initBottomMenu();
        titleView.setEditMode(true);
        swipeCallback.setMultiSelectMode(true);
        swipeCallback.setItemDragging(false);
        if (hostActivity instanceof Notes) {
            ((Notes) hostActivity).setNavigationVisible(false);
        }
        animateBottomMenu(true);
        int bottomPadding = UiUtils.dpToPx(getContext(), 90) + getResources().getDimensionPixelSize(2131166325)
                + SystemBarUtils.getNavigationBarHeight();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottomPadding);
        swipeMenuListener.setSwipeable(false);
        swipeMenuListener.setDragEnabled(false);
        refreshLayout.S(false);
        adapter.getData().get(position).isMultiSelect = true;
        titleView.setEditMode(true);
        adapter.setMultiSelectMode(true);
        updateSelectState();
        adapter.refreshSelection();
        RecyclerView.ViewHolder holder;
        // the header adapter shifts adapter positions
        if (getHeaderOffset() == 0) {
            holder = recyclerView.findViewHolderForAdapterPosition(position);
        } else {
            holder = recyclerView.findViewHolderForAdapterPosition(position + headerAdapter.getItemCount());
        }
        // The visible checkbox is ticked right away instead of waiting for a rebind.
        if (holder instanceof TodoSlideViewHolder) {
            ((TodoSlideViewHolder) holder).checkBox.setChecked(true);
        }
        addFab.setVisibility(View.GONE);
    }

    private void onMultiDeleteCancel(DialogInterface dialog, int which) {
        DataReporter.report("040|77|3|10", true, "type", "8", "btm_name", "2", "cloudsyn_state", CloudSyncState.get());
        TodoReporter.reportDelete(2, getSelectedCount());
    }

    /**
     * Collects the selected beans and counts those with updateSequenceNum above 0, which go into
     * the report as del_cloudsyn_num. In multi-window one adapter row is left out of the
     * all-selected check; for example, 5 rows with 4 selected count as all selected there.
     */
    private void showMultiDeleteDialog() {
        List list = new ArrayList<>();
        int syncedCount = 0;
        for (ToDoBean bean : adapter.getData()) {
            if (bean.isMultiSelect) {
                list.add(bean);
                if (bean.updateSequenceNum > 0L) {
                    syncedCount++;
                }
            }
        }
        boolean allChecked = WindowStateUtils.isInMultiWindow(hostActivity)
                ? list.size() == adapter.getItemCount() - 1
                : list.size() == adapter.getItemCount();
        SpannableString hint = DeviceInfoHandle.getDeleteHintTexts(hostActivity, list.size(), allChecked,
                DeviceInfoHandle.DataType.TYPE_TODO, NotesUtils.isCloudSyncOpen(hostActivity))[0];
        // The delete list is captured in the lambda, so a later change in selection does not
        // change what gets deleted.
        r_2 builder = new r_2(hostActivity, -3).C(2131755833, (dialog, which) -> onMultiDeleteConfirm(list, dialog, which))
                .v(2131755846, (dialog, which) -> onMultiDeleteCancel(dialog, which)).l(true);
        if (!UiUtils.isExportProject()) {
            DeviceInfoHandle.showDeleteGuide(hostActivity, builder);
        }
        if (hint != null) {
            builder.I(hint);
        }
        deleteDialog = builder.a();
        deleteDialog.setCanceledOnTouchOutside(false);
        UiUtils.setCancelOnSlideDown(deleteDialog);
        deleteDialog.show();
        Map map = new HashMap<>();
        map.put("type", "9");
        map.put("num", String.valueOf(list.size()));
        map.put("del_cloudsyn_num", String.valueOf(syncedCount));
        map.put("cloudsyn_state", CloudSyncState.get());
        DataReporter.reportMap("040|77|5|10", true, map);
        TodoReporter.reportDeleteDialog(getSelectedCount());
    }

    /**
     * XSpace transfers right away. The calendar path launches a confirm screen whose message
     * depends on open-sync support and on whether a selected row has a type-1 reminder.
     * Multi-select is exited after transferList was filled, so the result handler still has the
     * beans.
     */
    private void onTransferItemClick(boolean xSpace, boolean hasReminder, AdapterView parent, View view, int position,
            long id) {
        if (xSpace) {
            XSpaceTodoTransfer.getInstance().transfer(hostActivity, adapter, transferList);
        } else {
            String content;
            if (com.android.notes.cloud.CloudOpenSyncHelper.isCloudSupportOpenSync()) {
                content = hostActivity.getString(hasReminder ? 2131757819 : 2131757820);
            } else if (hasReminder) {
                content = hostActivity.getString(2131756664, hostActivity.getString(2131757799));
            } else {
                content = "";
            }
            Intent intent = TransferManager.getInstance().createConfirmIntent(ResUtils.getString(2131756645), content,
                    getString(2131756642));
            xSpaceLauncher.launch(intent);
            ExternalLaunchState.launching = true;
        }
        exitMultiSelect();
        todoGuide.hideGuide();
        transferPopup.dismiss();
    }

    /**
     * Fills transferList from the selected rows and notes whether any has a reminder time above 0
     * with reminder type 1. The flag is copied to reminderSet because the lambda needs an
     * effectively final value.
     */
    private void showTransferPopup() {
        View anchor = transferItem.getItemView();
        boolean xSpace = TransferManager.getInstance().isXSpaceSupported();
        transferList = new ArrayList<>();
        boolean hasReminder = false;
        for (ToDoBean bean : adapter.getData()) {
            if (bean.isMultiSelect) {
                transferList.add(bean);
                if (!hasReminder && bean.reminderTime > 0L && bean.reminderType == 1L) {
                    hasReminder = true;
                }
            }
        }
        boolean reminderSet = hasReminder;
        (transferPopup = new TransferPopup()).show(hostActivity, anchor, xSpace,
                (parent, view, position, id) -> onTransferItemClick(xSpace, reminderSet, parent, view, position, id),
                () -> onTransferPopupDismiss());
    }

    /**
     * Navigation bar type 8 shortens the spacer by 20dp. On foldables outside multi-window the
     * spacer is 0, and in every other case it is the full dimension.
     */
    private int getBottomPaddingHeight() {
        int height = getResources().getDimensionPixelSize(2131166327);
        if (WindowStateUtils.get(hostActivity).getNavigationBarType() == 8) {
            return height - DensityUtils.dp2px(20.0F);
        }
        return DeviceUtils.isFoldable() && !WindowStateUtils.isInMultiWindow(getActivity()) ? 0 : height;
    }

    private static void onTransferPopupDismiss() {}

    /**
     * Needs exactly one selected row; any other count only logs. The row's index in the data is
     * passed so the time text can be updated later.
     */
    private void showMultiSelectRemindDialog() {
        List list = adapter.getSelectedBeans();
        if (list.size() != 1) {
            AppLog.d("ToDoFragment", "<showMultiSelectRemindDialog> just support single data");
            return;
        }
        ToDoBean bean = (ToDoBean) list.get(0);
        int index = adapter.getData().indexOf(bean);
        checkReminderPermission(bean, index, new ReminderCallback(bean, index, null));
    }

    /**
     * Uses a fixed colour when the accessibility colour change is required, and accentColor
     * otherwise.
     */
    private int getAddIconColor() {
        if (StaticUtils.isNeedModifyBarrierFreeColor(getContext())) {
            AppLog.d("ToDoFragment", "getAddIconColor: ");
            return getContext().getColor(2131100174);
        }
        return accentColor;
    }

    /**
     * Ignores fast repeat clicks and closes the popup first. The value from j() on the clicked
     * entry is compared with the same strings showRightClickMenuPopup used, so the labels decide
     * the action. Both transfer branches put the single row in a fresh transferList and hide the
     * guide.
     */
    private void onRightClickMenuItemClick(VListPopupWindow window, List list, Context context, ToDoBean bean,
            int position, AdapterView parent, View view, int itemPosition, long id) {
        if (StaticUtils.isFastClick()) {
            return;
        }
        if (window.isShowing()) {
            window.dismiss();
        }
        String text = ((com.torviria.widget.popup.a_2) list.get(itemPosition)).j();
        if (TextUtils.equals(text, context.getString(2131757800))) {
            showColorDialog();
        } else if (TextUtils.equals(text, context.getString(2131756841))) {
            updateTodoReminder(bean, position);
        } else if (TextUtils.equals(text, context.getString(2131755792))) {
            showDeleteDialog(position);
        } else if (TextUtils.equals(text, context.getString(2131756655))) {
            (transferList = new ArrayList<>()).add(bean);
            XSpaceTodoTransfer.getInstance().transfer(hostActivity, adapter, transferList);
            todoGuide.hideGuide();
        } else if (TextUtils.equals(text, context.getString(2131756645))) {
            (transferList = new ArrayList<>()).add(bean);
            // A row counts as having a reminder only with a positive time and reminder type 1;
            // that picks the confirm message.
            boolean hasReminder = bean.reminderTime > 0L && bean.reminderType == 1L;
            String content;
            if (com.android.notes.cloud.CloudOpenSyncHelper.isCloudSupportOpenSync()) {
                content = hostActivity.getString(hasReminder ? 2131757819 : 2131757820);
            } else if (hasReminder) {
                content = hostActivity.getString(2131756664, hostActivity.getString(2131757799));
            } else {
                content = "";
            }
            Intent intent = TransferManager.getInstance().createConfirmIntent(ResUtils.getString(2131756645), content,
                    getString(2131756642));
            xSpaceLauncher.launch(intent);
            ExternalLaunchState.launching = true;
            todoGuide.hideGuide();
        }
    }

    /**
     * Icons for the bottom menu items: the same size, weight and tint, with a content description
     * built from the given string id.
     */
    private Drawable createMenuIcon(int descriptionId, int iconId) {
        return IconUtils.createIcon(IconUtils.getIconSize(2131168586), 500, 2131101889,
                IconUtils.getContentDescription(2131757590, descriptionId), iconId);
    }

    /**
     * Popup dismissal calls C0 on the window and drops the reference so no old popup is kept.
     */
    private void onPopupDismiss() {
        if (popupWindow != null) {
            popupWindow.C0();
            popupWindow = null;
        }
    }

    /**
     * Offers five sort entries, with the current sortMode checked. A pick of 4 starts
     * ColorSortManager and any other pick stops it, then the mode is applied to the adapter and
     * persisted before the cache is sorted again.
     */
    private void showSortDialog() {
        o_2 builder = new o_2(hostActivity, -4);
        builder.Q(2131757811);
        builder.O(new String[]{getString(2131757826), getString(2131757825), getString(2131757827),
                getString(2131757828), getString(2131757829)}, sortMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToDoFragment.this.sortMode = which;
                if (which == 4) {
                    ColorSortManager.getInstance().start();
                } else {
                    ColorSortManager.getInstance().stop();
                }
                ToDoFragment.this.applySortMode(which);
                NotesUtils.setTodoSortType(which);
                // The cache is sorted again, and widgets and the desktop are refreshed, so they
                // pick up the new order.
                TodoDataCacheManager.getInstance().sortData();
                widget.WidgetUpdater.update(ToDoFragment.this.getContext());
                manager.WidgetRefreshManager.getInstance().refreshAll(ToDoFragment.this.getContext());
                dialog.dismiss();
            }
        });
        (sortDialog = builder.D(2131755836, (dialog, which) -> dismissDialog(dialog, which)).c()).show();
    }

    /**
     * Same filter as updateSelectState: only selected rows of type 0 or 1 count.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ToDoBean bean : adapter.getData()) {
            int type = bean.type;
            if (type != 0 && type != 1 || !bean.isMultiSelect) {
                continue;
            }
            count++;
        }
        return count;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Single-row delete confirm with hint text for one item. Confirm deletes the row at the
     * position given when the dialog opened.
     */
    private void showDeleteDialog(int position) {
        SpannableString hint = DeviceInfoHandle.getDeleteHintTexts(hostActivity, 1, false,
                DeviceInfoHandle.DataType.TYPE_TODO, NotesUtils.isCloudSyncOpen(hostActivity))[0];
        r_2 builder = new r_2(hostActivity, -3).C(2131755833, (dialog, which) -> onDeleteConfirm(position, dialog, which))
                .v(2131755846, (dialog, which) -> onDeleteCancel(dialog, which)).l(true);
        if (!UiUtils.isExportProject()) {
            DeviceInfoHandle.showDeleteGuide(hostActivity, builder);
        }
        if (hint != null) {
            builder.I(hint);
        }
        deleteDialog = builder.a();
        deleteDialog.setCanceledOnTouchOutside(false);
        UiUtils.setCancelOnSlideDown(deleteDialog);
        deleteDialog.show();
        TodoReporter.reportDeleteDialog(1);
    }

    /**
     * Deletes the row, brings the FAB back because the swipe menu was open, and starts a to-do
     * sync.
     */
    private void onDeleteConfirm(int position, DialogInterface dialog, int which) {
        DataReporter.report("040|77|3|10", true, "type", "8", "btm_name", "1", "cloudsyn_state", CloudSyncState.get());
        DeleteTracker.markDeleting();
        adapter.deleteItem(position);
        showAddFab();
        TodoReporter.reportDelete(1, 1);
        SyncUtils.triggerTodoSync();
    }

    private void applySortMode(int mode) {
        adapter.setSortTypeAndRefresh(mode);
    }

    /**
     * Reports the cancel; no data changes.
     */
    private static void onDeleteCancel(DialogInterface dialog, int which) {
        DataReporter.report("040|77|3|10", true, "type", "8", "btm_name", "2", "cloudsyn_state", CloudSyncState.get());
        TodoReporter.reportDelete(2, 1);
    }

    /**
     * Positive action of the permission dialog; it continues to the reminder screen for this row.
     */
    private void onTodoPermissionConfirmed(ToDoBean bean, int position, AlarmEditListener callback,
            DialogInterface dialog, int which) {
        showTodoReminderDialog(bean, position, callback);
    }

    /**
     * Sets up the phone's inline-edit bottom bar, which starts hidden. The colour popup paints the
     * editing row's background and stores the key in editingBean, without saving it to the data
     * model. On non-tablets a keyboard animation callback closes the colour popup while the
     * keyboard moves.
     */
    private void initBottomBar(View view) {
        bottomBar = view.findViewById(2131298922);
        bottomBar.setVisibility(View.GONE);
        colorSelectView = view.findViewById(2131297749);
        colorSelectView.setOnClickListener(this);
        view.findViewById(2131297850).setOnClickListener(this);
        view.findViewById(2131298010).setOnClickListener(this);
        colorPopup = new ColorSelectPopup(hostActivity);
        colorPopup.setListener(new ColorSelectPopup.Listener() {
            @Override
            public void onDismiss() {
                AppLog.d("ToDoFragment", "  onPopDismiss");
            }

            @Override
            public void onColorSelected(String colorKey) {
                VRoundedCornerDrawable background =
                        (VRoundedCornerDrawable) ToDoFragment.this.editingHolder.contentLayout.getBackground();
                if (background != null) {
                    background.setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorBackgroundResIds, colorKey));
                }
                ToDoFragment.this.editingBean.colorKey = colorKey;
            }
        });
        if (!DeviceUtils.isTablet()) {
            SoftKeyboardAnimCallback keyboardCallback = new SoftKeyboardAnimCallback(1, hostActivity, hostActivity,
                    bottomBar, true, new SoftKeyboardAnimCallback.Listener() {
                @Override
                public void onChange(int diff) {
                    AppLog.d("ToDoFragment", "onChange: " + diff);
                }

                @Override
                public void onEnd(boolean open, int height) {
                    AppLog.d("ToDoFragment", "onEnd: open = " + open + ", height = " + height);
                }

                @Override
                public void onProgress(int height) {
                    if (ToDoFragment.this.colorPopup != null) {
                        ToDoFragment.this.colorPopup.dismiss();
                    }
                }
            });
            ViewCompat.setWindowInsetsAnimationCallback(getActivity().getWindow().getDecorView(), keyboardCallback);
        }
    }

    /**
     * Runs 50 ms after an alarm result, posted by postUpdateTodoByAlarm.
     */
    private void updateTodoByAlarm(AlarmInfo info) {
        updateTodoByAlarmInfo(info);
    }

    /**
     * initView finds statisticsTitle before calling this, so its text-size limit applies to a real
     * view. initBottomBar runs last.
     */
    private void initFonts(View view) {
        TextSizeUtils.limitScale(5, statisticsTitle);
        FontUtils.setFontWeight((TextView) view.findViewById(2131296967),
                DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W700);
        FontUtils.setFontWeight((TextView) view.findViewById(2131296993),
                DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W700);
        FontUtils.setFontWeight((TextView) view.findViewById(2131298872),
                DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W500 : FontUtils.FontWeight.LEGACY_W650);
        initBottomBar(view);
    }

    /**
     * Takes the key of the first selected row and flags a mix as soon as another selected row
     * differs. Outside multi-select rightClickBean's key is used instead. With no mix the matching
     * swatch is marked (an unknown key gives 0); with a mix all marks are cleared and true is
     * returned, which disables confirm.
     */
    private boolean hasMixedColors() {
        int colorIndex = 0;
        String firstColor = "";
        boolean mixed = false;
        for (int i = 0; i < adapter.getData().size(); i++) {
            ToDoBean bean = adapter.getData().get(i);
            if (bean.isMultiSelect) {
                if (TextUtils.isEmpty(firstColor)) {
                    firstColor = bean.colorKey;
                } else if (!Objects.equals(firstColor, bean.colorKey)) {
                    mixed = true;
                    break;
                }
            }
        }
        if (!adapter.isMultiSelectModeOn() && rightClickBean != null) {
            firstColor = rightClickBean.colorKey;
        }
        if (!mixed) {
            for (int i = 0; i < ToDoConstants.colorKeys.length; i++) {
                if (firstColor.equals(ToDoConstants.colorKeys[i])) {
                    colorIndex = i;
                    break;
                }
            }
        }
        if (mixed) {
            clearColorSelection();
        } else {
            selectColor(colorIndex);
        }
        return mixed;
    }

    /**
     * Rebuilt each time multi-select starts. Outside category 1 the menu holds colour, reminder
     * and delete; in category 1 only delete, at index 0. Transfer is added only when XSpace or
     * calendar transfer is supported. The listener ignores fast repeat clicks.
     */
    private void initBottomMenu() {
        bottomMenu.clearMenus();
        colorItem = new MenuItem2(createMenuIcon(2131757671, 2131232944),
                getString(2131757800), 0);
        remindItem = new MenuItem2(createMenuIcon(2131757617, 2131232945),
                getString(2131756841), 1);
        if (viewModel.getCategory().getValue().intValue() != 1) {
            deleteItem = new MenuItem2(createMenuIcon(2131757556, 2131232873),
                    getString(2131755792), 2);
            bottomMenu.addMenuItem(colorItem);
            bottomMenu.addMenuItem(remindItem);
        } else {
            deleteItem = new MenuItem2(createMenuIcon(2131757556, 2131232873),
                    getString(2131755792), 0);
        }
        transferItem = new MenuItem2(createMenuIcon(2131757595, 2131233668),
                getString(2131757041), 3);
        bottomMenu.addMenuItem(deleteItem);
        if (TransferManager.getInstance().isXSpaceSupported() || TransferManager.getInstance().isCalendarSupported()) {
            bottomMenu.addMenuItem(transferItem);
        }
        bottomMenu.setMode(3);
        bottomMenu.setSeletedState(false);
        bottomMenu.refreshMenuItems();
        UiUtils.switchNightmode(bottomMenu, 0);
        bottomMenu.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onMenuItemClick(MenuItem2 item) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                if (item == ToDoFragment.this.colorItem) {
                    ToDoFragment.this.showColorDialog();
                    TodoReporter.reportMenuClick(1, ToDoFragment.this.getSelectedCount());
                } else if (item == ToDoFragment.this.remindItem) {
                    ToDoFragment.this.showMultiSelectRemindDialog();
                    TodoReporter.reportMenuClick(2, ToDoFragment.this.getSelectedCount());
                } else if (item == ToDoFragment.this.deleteItem) {
                    ToDoFragment.this.showMultiDeleteDialog();
                    TodoReporter.reportMenuClick(3, ToDoFragment.this.getSelectedCount());
                } else if (item == ToDoFragment.this.transferItem) {
                    ToDoFragment.this.showTransferPopup();
                }
            }
        });
        hideMenuFromAccessibility();
        addMenuHoverEffect();
        updateLayoutParams();
    }

    private void updateLayout() {}

    /**
     * Routes inset changes to onApplyInsets. Export builds pass false to S, other builds pass
     * true.
     */
    private void initRefreshLayout() {
        refreshLayout.setOnApplyWindowInsetsListener((view, insets) -> onApplyInsets(view, insets));
        if (!UiUtils.isExportProject()) {
            refreshLayout.S(true);
        } else {
            refreshLayout.S(false);
        }
    }

    /**
     * Shared by view clicks and the view model's clicked-id LiveData, so toolbar actions outside
     * this view reach the same code. The exit button sets exitRequested before leaving edit mode.
     */
    private void handleClick(int id) {
        switch (id) {
            case 2131296387:
            case 2131298335:
                createType = 1;
                startCreateTodo();
                break;
            case 2131297749:
                showColorPopup();
                DataReporter.report("040|70|18|10", true, "button", String.valueOf(1), "from", "2");
                break;
            case 2131297850:
                updateTodoReminder(editingBean, editingPosition);
                DataReporter.report("040|70|18|10", true, "button", String.valueOf(2), "from", "2");
                break;
            case 2131298010:
                exitRequested = true;
                adapter.exitAllEdits();
                break;
            case 2131299059:
                openSearch();
                break;
            case 2131299214:
                showSortDialog();
                DataReporter.report("040|70|17|10", true, "button", String.valueOf(1));
                break;
            case 2131299583:
                scrollToTopSmoothly();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the list screen. It installs the layout manager, insets listener, fast scroller,
     * adapters, animators, decorations, swipe menus, FAB, refresh layout and header, guide and
     * adapter listeners, in an order where each step uses only views found earlier. The
     * coordinator must already be set, since the first call uses it.
     */
    private void initView(View view) {
        AppLog.d(getLogTag(), "initView: ");
        coordinator.setAppbarLayoutOvserScrollEnable(false);
        initLayoutManager();
        emptyHeaderView = view.findViewById(2131296883);
        // System bar insets become side and bottom padding. The bottom spacer and the fast
        // scroller's top and bottom bounds follow the coordinator's bars, and the refresh header's
        // top padding matches the top bar height.
        SystemBarUtils.setWindowInsetsListener(hostActivity, view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
                if (DeviceUtils.isLargeScreen()) {
                    ToDoFragment.this.updateBottomPadding();
                }
                ViewLayoutUtils.setHeight(ToDoFragment.this.bottomPaddingView, ToDoFragment.this.getBottomPaddingHeight());
                int topBarHeight = VViewUtils.getViewWidthHeight(ToDoFragment.this.coordinator.getTargetTopBarView())[1];
                if (ToDoFragment.this.recyclerView != null && ToDoFragment.this.fastScroller != null) {
                    ToDoFragment.this.fastScroller.k0(topBarHeight,
                            VViewUtils.getViewWidthHeight(ToDoFragment.this.coordinator.getTargetBottomBarView())[1]);
                }
                ViewLayoutUtils.setPaddingTop(ToDoFragment.this.headerRefresh, topBarHeight);
                return insets;
            }
        });
        getActivity().getWindow().setNavigationBarContrastEnforced(false);
        recyclerView = view.findViewById(2131299586);
        fastScroller = UiUtils.createFastScroller(recyclerView);
        fastScroller.i0(true);
        // Posted so the adapter state after the first layout decides whether the fast scroller
        // turns on.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ToDoFragment.this.adapter != null && !ToDoFragment.this.adapter.isListEmpty()) {
                    ToDoFragment.this.fastScroller.j0(true);
                }
            }
        });
        bottomMenu = view.findViewById(2131297187);
        // Keeps sortMode in line when the adapter changes sort mode by itself.
        adapter.setSortModeListener(new ToDoAdapter.SortModeListener() {
            @Override
            public void onSortModeChanged(int mode) {
                ToDoFragment.this.sortMode = mode;
            }
        });
        adapter.setCategoryMode(viewModel.getCategory().getValue());
        headerAdapter = new HeaderAdapter(hostActivity);
        int extraSpace = (int) (SystemBarUtils.getStatusBarHeight() + getResources().getDimension(2131168746));
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity) {
            @Override
            protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                extraLayoutSpace[0] = extraSpace;
            }
        });
        headerAdapter = new HeaderAdapter(hostActivity);
        footerAdapter = new FooterAdapter(recyclerView, 2131493733, hostActivity);
        // The header row is part of the list only when XSpace is unsupported and this is not an
        // export build; getHeaderOffset relies on this.
        if (!TransferManager.getInstance().isXSpaceSupported() && !UiUtils.isExportProject()) {
            recyclerView.setAdapter(new ConcatAdapter(headerAdapter, adapter, footerAdapter));
        } else {
            recyclerView.setAdapter(new ConcatAdapter(adapter, footerAdapter));
        }
        adapter.attachRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (ToDoFragment.this.fastScroller != null) {
                    ToDoFragment.this.fastScroller.L();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // While created rows are fresh, any scroll closes an open tip in the refresh
                // header.
                if (ToDoFragment.this.justCreated && ToDoFragment.this.refreshLayout.x()) {
                    ToDoFragment.this.refreshLayout.H(false);
                    ToDoFragment.this.showingTips = false;
                    ToDoFragment.this.resetStatusText();
                }
            }
        });
        RefreshScheduler.getInstance().setRefreshTask(refreshTask);
        RecyclerView.ItemAnimator createdAnimator = ItemAnimatorFactory.create(2, RefreshScheduler.getInstance().getHandler(), refreshTask,
                new AnimListener() {
            @Override
            public void onAnimationStarted() {
                if (ToDoFragment.this.swipeCallback != null && !ToDoFragment.this.swipeCallback.isDragging()) {
                    RefreshScheduler.getInstance().getHandler().removeCallbacksAndMessages(null);
                    RefreshScheduler.getInstance().getHandler().sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationFinished() {
                if (ToDoFragment.this.swipeCallback != null && !ToDoFragment.this.swipeCallback.isDragging()) {
                    RefreshScheduler.getInstance().getHandler().removeCallbacksAndMessages(null);
                    ToDoFragment.this.refreshTask.run();
                }
            }
        });
        if (createdAnimator instanceof TodoItemAnimator) {
            itemAnimator = (TodoItemAnimator) createdAnimator;
        } else {
            itemAnimator = new TodoItemAnimator();
        }
        setupImeAnimation();
        recyclerView.setItemAnimator(itemAnimator);
        if (DeviceUtils.isTablet()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, child, parent, state);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                    // On tablets the last adapter row gets extra bottom space unless the adapter
                    // reports footer space; every other row gets none.
                    if (holder instanceof ToDoAdapter.ToDoViewHolder
                            && holder.getBindingAdapterPosition() == ToDoFragment.this.adapter.getItemCount() - 1
                            && holder.getBindingAdapterPosition() != -1 && !ToDoFragment.this.adapter.hasFooterSpace()) {
                        outRect.bottom = ResUtils.getDimensionPixelSize(2131168406);
                    } else {
                        outRect.bottom = 0;
                    }
                }
            });
        }
        setupSwipeMenu();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, child, parent, state);
                // 10dp gap below every row except the blank view.
                if (!(child instanceof VBlankView)) {
                    outRect.bottom = UiUtils.dpToPx2(ToDoFragment.this.hostActivity, 10.0F);
                }
            }
        });
        // In split-title layouts the subtitle is blank; otherwise it shows the to-do count as a
        // plural string. Null counts are ignored.
        viewModel.getTodoCount().observe(getViewLifecycleOwner(), count -> {
            if (count != null) {
                if (NotesUtils.isSplitTitle(hostActivity, layoutState.isExpanded())) {
                    titleView.setSubtitle("");
                } else {
                    titleView.setSubtitle(hostActivity.getResources().getQuantityString(2131623994, count.intValue(),
                            count));
                }
            }
        });
        addFab = view.findViewById(2131296387);
        Drawable drawable = IconUtils.createIcon(IconUtils.getIconSizeWithStyle(2131168560,
                UiUtils.isExportProject() ? 5 : 4), 600, 2131099682,
                IconUtils.getContentDescription(2131757590, 2131757552), 2131233655);
        addFab.setIcon(drawable);
        addFab.setBackgroundTintList(ColorStateList.valueOf(getAddIconColor()));
        addFab.setOnClickListener(this);
        // The FAB's own click callback uses the same creation path as the add button, with
        // createType 1.
        addFab.setOnFabClickListener(new com.torviria.widget.button.fab.a_2.a_3() {
            @Override
            public void c() {
                ToDoFragment.this.createType = 1;
                ToDoFragment.this.startCreateTodo();
            }
        });
        bottomPaddingView = view.findViewById(2131296736);
        remindPanel = view.findViewById(2131297307);
        // Applies the empty or filled state once at build time, before any data callback arrives.
        if (adapter.isListEmpty()) {
            onToDoListEmpty(0);
        } else {
            onToDoListShow();
        }
        refreshLayout = view.findViewById(2131299593);
        statusText = view.findViewById(2131298858);
        hintText = view.findViewById(2131298855);
        resetStatusText();
        FontUtils.FontWeight weight = FontUtils.FontWeight.LEGACY_W650;
        FontUtils.setFontWeight(statusText, weight);
        FontUtils.setFontWeight(hintText, weight);
        // Saved before any padding change, so the expand listener can restore the original value.
        refreshTopPadding = refreshLayout.getPaddingTop();
        if (DeviceUtils.isTablet()) {
            updateLayoutParams();
        }
        initRefreshLayout();
        refreshLayout.setMaxPullDownDistance(maxPullDownDistance);
        // Sets a pull distance of one sixth of the screen height once the first layout pass is
        // done, then removes itself.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float distance = ScreenInfo.getInstance().getScreenHeight() / 6.0F;
                ToDoFragment.this.refreshLayout.T(distance);
                ToDoFragment.this.refreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        refreshLayout.h(refreshScrollListener);
        headerRefresh = view.findViewById(2131298856);
        headerRefresh.setResetRefreshListener(new ToDoRefreshHeaderLayoutAdapterView.RefreshStateListener() {
            @Override
            public void onStateChanged(int status) {
                // Header state changes matter only while a tip shows. State 1 is ignored once
                // right after the tip appears; any later state-1 event or any other state closes
                // the tip.
                if (!ToDoFragment.this.showingTips) {
                    return;
                }
                if (status == 1) {
                    if (!ToDoFragment.this.tipsJustShown) {
                        ToDoFragment.this.showingTips = false;
                        ToDoFragment.this.resetStatusText();
                    }
                    ToDoFragment.this.tipsJustShown = false;
                } else {
                    ToDoFragment.this.showingTips = false;
                    ToDoFragment.this.resetStatusText();
                }
            }
        });
        refreshLayout.R(() -> onPullRefresh());
        TodoRootView todoRootView = view.findViewById(2131299595);
        todoRootView.setHelper(event -> onRootTouch(event));
        todoRootView.setTipViewHelper(event -> onTipViewTouch(event));
        addHoverEffect();
        todoGuide = new TodoGuide(this, recyclerView, adapter);
        getLifecycle().addObserver(todoGuide);
        swipeCallback.setOnMultiSelectListener(position -> onMultiSelect(position));
        adapter.setItemCheckListener(count -> onSelectCountChanged(count));
        // Right-click popups open only for valid positions and only outside multi-select.
        adapter.setPointerTouchListener(new ToDoAdapter.PointerTouchListener() {
            @Override
            public void onPointerTouch(View itemView, PointF point, int position) {
                if (ToDoFragment.this.adapter.getData() != null && ToDoFragment.this.adapter.getData().size() > position
                        && position >= 0 && !ToDoFragment.this.adapter.isMultiSelectModeOn()) {
                    ToDoFragment.this.showRightClickMenuPopup(ToDoFragment.this.hostActivity, itemView, point, position);
                }
                AppLog.d("ToDoFragment", "onItemRightClick : position =  [ " + position + " ]");
            }
        });
        adapter.setEditListener(new ToDoAdapter.EditListener() {
            @Override
            public void onEditStarted(ToDoAdapter.ToDoViewHolder holder, ToDoBean bean, int position) {
                if (ToDoFragment.this.swipeMenuListener != null) {
                    ToDoFragment.this.swipeMenuListener.setSwipeable(false);
                    ToDoFragment.this.swipeMenuListener.setDragEnabled(false);
                }
                if (ToDoFragment.this.refreshLayout.x()) {
                    ToDoFragment.this.showingTips = false;
                    ToDoFragment.this.refreshLayout.H(false);
                    ToDoFragment.this.resetStatusText();
                }
                if (!DeviceUtils.isTablet()) {
                    if (ToDoFragment.this.bottomBar != null && ToDoFragment.this.hideBarAnimator != null
                            && ToDoFragment.this.hideBarAnimator.isRunning()) {
                        ToDoFragment.this.hideBarAnimator.cancel();
                    }
                    if (ToDoFragment.this.bottomBar != null) {
                        boolean visibleAtEnd = !DeviceUtils.isTablet();
                        ToDoFragment.this.showBarAnimator = ToDoFragment.this.createAlphaAnimator(
                                ToDoFragment.this.bottomBar, 0.0F, 1.0F, 350L, visibleAtEnd);
                    }
                    if (!ToDoFragment.this.showBarAnimator.isRunning()) {
                        ToDoFragment.this.bottomBar.setAlpha(0.0F);
                        ToDoFragment.this.showBarAnimator.start();
                    }
                    ToDoFragment.this.bottomBar.setVisibility(View.VISIBLE);
                    if (ToDoFragment.this.addFab != null && ToDoFragment.this.addFab.getVisibility() == View.VISIBLE) {
                        ToDoFragment.this.addFab.setVisibility(View.GONE);
                    }
                    if (ToDoFragment.this.hostActivity instanceof Notes) {
                        ((Notes) ToDoFragment.this.hostActivity).setNavigationVisible(false);
                    }
                }
                ToDoFragment.this.editingBean = bean;
                ToDoFragment.this.editingHolder = holder;
                ToDoFragment.this.editingPosition = position;
            }

            @Override
            public void onEditFocusChanged(boolean hideKeyboard) {
                if (ToDoFragment.this.swipeMenuListener != null) {
                    ToDoFragment.this.swipeMenuListener.setSwipeable(true);
                    ToDoFragment.this.swipeMenuListener.setDragEnabled(true);
                }
                if (!DeviceUtils.isTablet()) {
                    if (ToDoFragment.this.bottomBar != null) {
                        ToDoFragment.this.hideBarAnimator = ToDoFragment.this.createAlphaAnimator(
                                ToDoFragment.this.bottomBar, 1.0F, 0.0F, 260L, false);
                    }
                    if (!ToDoFragment.this.hideBarAnimator.isRunning()) {
                        ToDoFragment.this.hideBarAnimator.start();
                    }
                    if (ToDoFragment.this.addFab != null && ToDoFragment.this.addFab.getVisibility() == View.GONE) {
                        ToDoFragment.this.addFab.setVisibility(View.VISIBLE);
                    }
                    if (ToDoFragment.this.hostActivity instanceof Notes) {
                        ((Notes) ToDoFragment.this.hostActivity).setNavigationVisible(true);
                    }
                }
                if (!hideKeyboard) {
                    ToDoFragment.this.adapter.notifyItemChanged(ToDoFragment.this.editingPosition);
                } else {
                    ToDoFragment.this.hideSoftInput();
                }
            }
        });
        // An edit the adapter finishes counts as a requested exit, so onImeInsets does not exit
        // again.
        adapter.setExitEditListener(new ToDoAdapter.ExitEditListener() {
            @Override
            public void onEditFinished() {
                ToDoFragment.this.exitRequested = true;
            }
        });
        statisticsTitle = view.findViewById(2131298323);
        // The title padding is 27dp plus the status bar height, so the title sits below the status
        // bar.
        ViewLayoutUtils.setPaddingTop(statisticsTitle, UiUtils.dpToPx(27.0F) + SystemBarUtils.getStatusBarHeight());
        dividerView = view.findViewById(2131298324);
        initFonts(view);
    }

    /**
     * A layout manager that blocks vertical scrolling while the edit panel is visible or a row is
     * being edited, unless an IME animation is running. It logs and ignores index errors during
     * layout.
     */
    private void initLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity()) {
            // extra offset applied once to the next scrollToPositionWithOffset after a drop
            int dropOffset = Integer.MAX_VALUE;

            @Override
            public boolean canScrollVertically() {
                boolean canScroll = false;
                if (ToDoFragment.this.adapter != null) {
                    View panel = ToDoFragment.this.editPanel;
                    if ((panel == null || panel.getVisibility() != View.VISIBLE)
                            && (ToDoFragment.this.inImeAnimProgress || !ToDoFragment.this.adapter.isEditing())) {
                        canScroll = true;
                    }
                }
                return canScroll;
            }

            @Override
            protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                // Extra space is the status bar height plus a dimension, requested only at the start.
                extraLayoutSpace[0] = (int) (SystemBarUtils.getStatusBarHeight()
                        + ToDoFragment.this.hostActivity.getResources().getDimension(2131168746));
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    AppLog.e("ToDoFragment",
                            "LinearLayoutManager <onLayoutChildren> ignore IndexOutOfBoundsException: " + e);
                }
            }

            @Override
            public void prepareForDrop(View child, View target, int x, int y) {
                super.prepareForDrop(child, target, x, y);
                // A drop moving a row down takes the bottom padding as the extra offset, and any
                // other drop takes the top padding.
                if (getPosition(child) < getPosition(target)) {
                    dropOffset = -getPaddingBottom();
                } else {
                    dropOffset = -getPaddingTop();
                }
            }

            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                // MAX_VALUE means no pending drop offset. For example, a downward drop with a
                // bottom padding of 40 turns the next offset of 100 into 60, and later scrolls are
                // unchanged.
                if (dropOffset != Integer.MAX_VALUE) {
                    offset += dropOffset;
                    dropOffset = Integer.MAX_VALUE;
                }
                super.scrollToPositionWithOffset(position, offset);
            }
        };
    }

    /**
     * Copies the pending id from an alarm broadcast onto the matching in-memory bean and stops at
     * the first match. Nothing is saved, and a null info or guid is only logged.
     */
    private void updateItemAlarmInfo(AlarmInfo info) {
        if (info != null && info.getGuid() != null) {
            String guid = info.getGuid();
            List data = adapter.getData();
            if (data == null) {
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                ToDoBean bean = (ToDoBean) data.get(i);
                if (guid.equals(bean.todoGuid)) {
                    bean.alarmPendingId = info.getPendingId();
                    AppLog.d("ToDoFragment",
                            "<updateItemAlarmInfoChange> AlarmBroadcast toDoBean " + guid + ", " + bean.alarmPendingId);
                    return;
                }
            }
            return;
        }
        AppLog.d("ToDoFragment", "<updateItemAlarmInfoChange> AlarmBroadcast null: " + info);
    }

    /**
     * Sentence-ending marks, in both ASCII and full-width or ideographic forms, kept in a public
     * set for other classes to read.
     */
    private void initPunctuation() {
        punctuationSet = new HashSet<>();
        punctuationSet.add('!');
        punctuationSet.add('\uff01');
        punctuationSet.add('\u3002');
        punctuationSet.add('.');
    }

    /**
     * Reuses the card's AlarmInfo tag or makes a new one. It gives the info a temporary guid when
     * it has none, so the alarm result can be matched back to this card by updateTodoByAlarmInfo.
     */
    private void onAddTodoRemindClick(ConstraintLayout layout) {
        if (layout == null) {
            return;
        }
        Object tag = layout.getTag();
        AlarmInfo info;
        if (tag instanceof AlarmInfo) {
            info = (AlarmInfo) tag;
        } else {
            info = new AlarmInfo();
        }
        if (TextUtils.isEmpty(info.getGuid())) {
            info.setGuid(GuidUtils.create());
            AppLog.d("ToDoFragment", "<initEditListener> setReminder: tempGuid: " + info.getGuid());
        }
        layout.setTag(info);
        AppLog.d("ToDoFragment", "<onClickAddTodoCLRemind> " + info);
        requestAlarmPermission(info, new ReminderCallback(null, -1, layout));
    }

    /**
     * Tablets only. Landscape outside a small window uses 16 for the list's side margins and 211
     * for the menu; everything else uses 8 and 90.
     */
    private void updateLayoutParams() {
        AppLog.d("ToDoFragment", "updateLayoutParams");
        if (hostActivity == null) {
            return;
        }
        if (DeviceUtils.isTablet()) {
            boolean landscape = com.android.notes.utils.ScreenUtils.isLandscape(hostActivity);
            int margin = 8;
            int menuMargin = 90;
            if (landscape && !WindowStateUtils.isSmallWindow(hostActivity)) {
                menuMargin = 211;
                margin = 16;
            }
            ViewLayoutUtils.setHorizontalMargin(refreshLayout, margin);
            ViewLayoutUtils.setStartEndMargins(bottomMenu, menuMargin, menuMargin);
        }
    }

    /**
     * Tapping the title or the centre title scrolls the list back to the top.
     */
    private void initTitleClick() {
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToDoFragment.this.scrollToTop();
            }
        });
        titleView.setCenterTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToDoFragment.this.scrollToTop();
            }
        });
    }

    /**
     * If the permission dialog is shown, its confirm continues the flow. Otherwise a missing
     * notification permission is requested and the flow stops; with it granted, the alarm screen
     * opens.
     */
    private void requestAlarmPermission(AlarmInfo info, AlarmEditListener callback) {
        if (PermissionDialogHelper.getInstance().showIfNeeded(hostActivity,
                (dialog, which) -> onAlarmPermissionConfirmed(info, callback, dialog, which), null, 5)) {
            return;
        }
        if (!NotificationPermissionUtils.isGranted(hostActivity)) {
            NotificationPermissionUtils.request(hostActivity);
            return;
        }
        showAlarmDialog(info, callback);
    }

    /**
     * The slide distance is the menu height dimension plus the navigation bar, so the menu fully
     * leaves the screen.
     */
    private void animateBottomMenu(boolean show) {
        initMenuAnimations(getResources().getDimensionPixelSize(2131165372) + SystemBarUtils.getNavigationBarHeight(),
                show);
        if (show) {
            bottomMenu.startAnimation(showAnimation);
        } else {
            bottomMenu.startAnimation(hideAnimation);
        }
    }

    /**
     * The two translate animations are made once. Their listeners are replaced on each call,
     * capturing the latest show flag. After a hide with show false, the menu gets full blur alpha,
     * is set GONE and the list padding is updated. The show animation makes the menu visible when
     * it starts.
     */
    private void initMenuAnimations(int distance, boolean show) {
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, distance);
            hideAnimation.setDuration(200L);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
        }
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0.0F, 0.0F, distance, 0.0F);
            showAnimation.setDuration(200L);
            showAnimation.setInterpolator(new DecelerateInterpolator());
        }
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    ToDoFragment.this.bottomMenu.startAnimation(ToDoFragment.this.showAnimation);
                } else {
                    ToDoFragment.this.bottomMenu.setVLinearMenuViewBlureAlpha(1.0F);
                    ToDoFragment.this.bottomMenu.setVisibility(View.GONE);
                }
                ToDoFragment.this.updateRecyclerViewBottomPadding(show);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    ToDoFragment.this.bottomMenu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The host activity must implement BaseSearchActivity.SearchResultListener; any other activity
     * fails the cast.
     */
    private void openSearch() {
        adapter.resetTouchState();
        ((BaseSearchActivity.SearchResultListener) requireActivity()).onResultSelected(1);
        DataReporter.report("040|90|1|10", true, "page", "2");
    }

    private void adjustEmptyHeader(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int topMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
        }
        view.getLayoutParams();
    }

    /**
     * Takes the coordinator's toolbar as the title only if it is a NotesTitleViewV2, and returns
     * early otherwise. In edit mode the right button leaves multi-select and the left one toggles
     * select all. Outside edit mode a tap scrolls to the top smoothly.
     */
    private void initVToolbar() {
        AppLog.d("ToDoFragment", "initVToolbar");
        VToolbar toolbar = coordinator.getVToolbar();
        if (toolbar instanceof NotesTitleViewV2) {
            titleView = (NotesTitleViewV2) toolbar;
        }
        if (titleView == null) {
            return;
        }
        titleView.setVToolbarFitSystemBarWidth(false);
        coordinator.setAppbarLayoutOvserScrollEnable(false);
        titleView.setTitle(2131757799);
        titleView.getSubtitleTextView().setVerticalScrollBarEnabled(false);
        titleView.setLogoAndDescription(ContextCompat.getDrawable(hostActivity, 2131233198),
                ContextCompat.getDrawable(hostActivity, 2131233720), "");
        titleView.setupMenuItems();
        titleView.setEditOnlyShowNumber(true);
        titleView.setMenuItemClickListener(item -> onMenuItemClick(item));
        titleView.setEditModeListener(new NotesTitleViewV2.EditModeListener() {
            @Override
            public void onRightClick() {
                ToDoFragment.this.exitMultiSelect();
            }

            @Override
            public void onLeftClick() {
                if (ToDoFragment.this.allSelected) {
                    ToDoFragment.this.adapter.deselectAll();
                } else {
                    ToDoFragment.this.adapter.selectAll();
                }
                ToDoFragment.this.updateSelectState();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToDoFragment.this.titleView.isEditMode()) {
                    ToDoFragment.this.scrollToTopSmoothly();
                }
            }
        });
        coordinator.getAppBarLayout().setUIKeepCollapsed(6);
        initTitleClick();
    }

    /**
     * With calendar reminders off, or the calendar permission granted, the alarm screen opens at
     * once. Otherwise info and callback are stashed in ActivityCleaner until
     * afterCalendarPermissionResult takes them back.
     */
    private void showAlarmDialog(AlarmInfo info, AlarmEditListener callback) {
        if (!CalendarSettings.getInstance(hostActivity).isEnabled()) {
            ActivityCleaner.startAlarmSetting(hostActivity, info, alarmLauncher, callback);
        } else if (CalendarPermissionUtils.isGranted(hostActivity)) {
            ActivityCleaner.startAlarmSetting(hostActivity, info, alarmLauncher, callback);
        } else {
            // keep the request until the calendar permission result arrives
            ActivityCleaner.stashAlarmInfo(info);
            ActivityCleaner.stashListener(callback);
            CalendarPermissionUtils.request(hostActivity);
        }
    }

    /**
     * The second sample row gets at least two lines. The third gets at least three lines and keeps
     * its reminder text INVISIBLE, so it holds space without showing.
     */
    private void initHeaderLines(View[] views) {
        if (views.length > 1) {
            View view = headerViews[1];
            if (view != null) {
                LineTextView content = view.findViewById(2131296993);
                FontUtils.setFontWeight(content,
                        DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
                content.setMinLines(2);
                content.setShowDrawable(false);
            }
        }
        if (views.length > 2) {
            View view = headerViews[2];
            if (view != null) {
                LineTextView content = view.findViewById(2131296993);
                FontUtils.setFontWeight(content,
                        DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
                TextView countdown = headerViews[2].findViewById(2131298872);
                FontUtils.setFontWeight(countdown,
                        DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W500 : FontUtils.FontWeight.LEGACY_W600);
                countdown.setVisibility(View.INVISIBLE);
                content.setMinLines(3);
                content.setShowDrawable(false);
            }
        }
    }

    /**
     * Hit-tests the list under the touch point. The touch counts as on an editor only if that row
     * has a shown editor view.
     */
    private boolean isTouchOnEditor(MotionEvent event) {
        event.getY();
        contentView.getPaddingTop();
        SystemBarUtils.getStatusBarHeight();
        titleView.getHeight();
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        boolean onEditor = false;
        if (child != null) {
            EditText editText = child.findViewById(2131296967);
            if (editText != null && editText.isShown()) {
                onEditor = true;
            }
        }
        return onEditor;
    }

    /**
     * If the menu has no measured height yet, the padding is set after the next global layout, and
     * that listener removes itself. In choice mode the padding is the menu height plus a gap;
     * otherwise it is a fixed dimension. Another dimension is always added.
     */
    private void updateRecyclerViewBottomPadding(boolean choiceMode) {
        int measuredHeight = bottomMenu.getMeasuredHeight();
        AppLog.d("ToDoFragment",
                "updateRecyclerViewBottomPadding: bottomViewHeight = " + measuredHeight + ";isChoiceMode = " + choiceMode);
        if (measuredHeight == 0) {
            bottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Worked the same way as the branch for an already-measured menu, but with the
                    // measured height read after layout.
                    int bottomPadding = choiceMode
                            ? ToDoFragment.this.bottomMenu.getMeasuredHeight()
                            + ToDoFragment.this.getResources().getDimensionPixelSize(2131165395)
                            : ToDoFragment.this.getResources().getDimensionPixelSize(2131168406);
                    ViewLayoutUtils.setPaddingBottom(ToDoFragment.this.recyclerView,
                            bottomPadding + ToDoFragment.this.getResources().getDimensionPixelSize(2131166325));
                    ToDoFragment.this.getResources().getDimensionPixelSize(2131166327);
                    ViewLayoutUtils.setHeight(ToDoFragment.this.bottomPaddingView,
                            ToDoFragment.this.getBottomPaddingHeight());
                    ToDoFragment.this.updateLayout();
                    ToDoFragment.this.bottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            int bottomPadding = choiceMode ? measuredHeight + getResources().getDimensionPixelSize(2131165395)
                    : getResources().getDimensionPixelSize(2131168406);
            ViewLayoutUtils.setPaddingBottom(recyclerView,
                    bottomPadding + getResources().getDimensionPixelSize(2131166325));
            getResources().getDimensionPixelSize(2131166327);
            ViewLayoutUtils.setHeight(bottomPaddingView, getBottomPaddingHeight());
            updateLayout();
            if (recyclerView != null && fastScroller != null) {
                // Only the measured branch passes the new top and bottom padding to the fast
                // scroller.
                fastScroller.k0(recyclerView.getPaddingTop(), recyclerView.getPaddingBottom());
            }
        }
    }

    /**
     * While a tip shows, ACTION_DOWN (0) records the start Y and ACTION_MOVE (2) upward returns
     * false. Every other case, including no tip at all, returns true.
     */
    private boolean onTipTouch(MotionEvent event) {
        if (showingTips) {
            int action = event.getAction();
            if (action != 0) {
                if (action == 2) {
                    float transY = event.getY() - touchStartY;
                    AppLog.d("ToDoFragment",
                            "onTouchEvent transY  = " + transY + " , event.getY() = " + event.getY() + ", startY = "
                            + touchStartY);
                    if (transY < 0.0F) {
                        return false;
                    }
                }
            } else {
                touchStartY = event.getY();
            }
        }
        return true;
    }

    /**
     * Non-foldables always update the count. Foldables update it only in category 0 or when
     * expanded.
     */
    private boolean shouldUpdateCount() {
        return !DeviceUtils.isFoldable() || viewModel.getCategory().getValue().intValue() == 0
                || layoutState.isExpanded();
    }

    /**
     * Replaces the coordinator's private mCommonBlurLogic field with a BlurCalculator through
     * reflection. Any failure is logged and the existing field stays. onApplyInsets calls this on
     * every inset pass.
     */
    private void reflectBlurLogic() {
        try {
            Field blurLogicField = coordinator.getClass().getDeclaredField("mCommonBlurLogic");
            blurLogicField.setAccessible(true);
            blurLogicField.set(coordinator, new BlurCalculator(coordinator));
        } catch (Exception e) {
            AppLog.e("ToDoFragment", "reflectModth exception : " + e);
        }
    }

    /**
     * A touch counts as on the bar when the bar is not GONE and the touch's raw Y is below the
     * bar's top on screen.
     */
    private boolean isTouchOnBottomBar(MotionEvent event) {
        if (bottomBar.getVisibility() == View.GONE) {
            return false;
        }
        int[] location = new int[2];
        bottomBar.getLocationOnScreen(location);
        return event.getRawY() > location[1];
    }

    /**
     * Needs a bean and the notification permission, and requests the permission if it is missing.
     * The calendar checks then follow showAlarmDialog, except that the row and position are
     * stashed instead of an AlarmInfo.
     */
    private void showTodoReminderDialog(ToDoBean bean, int position, AlarmEditListener callback) {
        if (bean == null) {
            AppLog.d("ToDoFragment", "<toUpdateTodoReminderWithPermission> activity or todobean null");
            return;
        }
        if (!NotificationPermissionUtils.isGranted(hostActivity)) {
            NotificationPermissionUtils.request(hostActivity);
            return;
        }
        if (!CalendarSettings.getInstance(getContext()).isEnabled()) {
            ActivityCleaner.startTodoAlarmSetting(hostActivity, bean, alarmLauncher, callback);
        } else if (CalendarPermissionUtils.isGranted(hostActivity)) {
            ActivityCleaner.startTodoAlarmSetting(hostActivity, bean, alarmLauncher, callback);
        } else {
            ActivityCleaner.stashTodo(bean, position);
            CalendarPermissionUtils.request(hostActivity);
        }
    }

    /**
     * Runs after the permission delay. A stashed row comes first; otherwise the stashed AlarmInfo
     * is used with its stashed listener. Each stash is cleared right after it is read, so one
     * request is resumed only once; an empty stash is reported.
     */
    private void afterCalendarPermissionResult() {
        if (!isAdded()) {
            AppLog.i("ToDoFragment", "afterCalendarPermissionResult: When delayed, the fragment is not added ");
            return;
        }
        Pair pair = ActivityCleaner.popStashedTodo();
        ActivityCleaner.stashTodo(null, 0);
        if (pair != null) {
            ToDoBean bean = (ToDoBean) pair.first;
            ActivityCleaner.startTodoAlarmSetting(hostActivity, bean, alarmLauncher,
                    new ReminderCallback(bean, (Integer) pair.second, null));
        } else {
            AlarmInfo info = ActivityCleaner.popStashedAlarmInfo();
            ActivityCleaner.stashAlarmInfo(null);
            if (info != null) {
                ActivityCleaner.startAlarmSetting(hostActivity, info, alarmLauncher,
                        ActivityCleaner.getStashedListener());
            } else {
                ExceptionReporter.report("10065_19", 2, 1, "10065_19_2", 1, "stash pop alarm info null");
                AppLog.d("ToDoFragment", "<onCalendarPermissionGranted> todo info null");
            }
        }
    }

    /**
     * The system receiver handles time changes, list refresh and alarm-info broadcasts; the local
     * receiver handles privacy consent and finished to-dos. Both are registered only while the
     * activity is alive and not finishing.
     */
    private void registerReceivers() {
        AppLog.d(getLogTag(), "registerReceiver: ");
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_SET");
        filter.addAction("com.android.notes.ALARM_INFO_CHANGED");
        filter.addAction("com.android.notes.TODO_LIST_REFRESH");
        timeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.d(ToDoFragment.this.getLogTag(), "Time has been changed");
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                AppLog.d(ToDoFragment.this.getLogTag(), " AlarmBroadcast BroadcastReceiver : " + action);
                // Time changes and list refreshes redraw the rows; an alarm-info change only
                // updates the matching bean's pending id.
                if (!"android.intent.action.TIME_SET".equals(action)
                        && !"com.android.notes.TODO_LIST_REFRESH".equals(action)) {
                    if ("com.android.notes.ALARM_INFO_CHANGED".equals(action)) {
                        Parcelable extra = intent.getParcelableExtra("alarmInfo");
                        if (extra instanceof AlarmInfo) {
                            ToDoFragment.this.updateItemAlarmInfo((AlarmInfo) extra);
                        }
                    }
                } else {
                    ToDoFragment.this.adapter.notifyDataSetChanged();
                }
            }
        };
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.d(ToDoFragment.this.getLogTag(), "Local Broadcast Receiver");
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                AppLog.d(ToDoFragment.this.getLogTag(), " Local BroadcastReceiver Action: " + action);
                if ("com.android.notes.inner.agree.full.privacy".equals(action)
                        || "com.android.notes.DONE_TODO".equals(action)) {
                    ToDoFragment.this.adapter.refreshData();
                }
            }
        };
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            receiversRegistered = true;
            ReceiverUtils.register(activity, timeChangeReceiver, filter, true);
            IntentFilter localFilter = new IntentFilter();
            localFilter.addAction("com.android.notes.inner.agree.full.privacy");
            localFilter.addAction("com.android.notes.DONE_TODO");
            LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, localFilter);
        }
    }

    /**
     * The refresh layout's bottom padding follows the IME inset. On a foldable's primary split
     * window from R up, the list's bottom padding is zeroed while the keyboard shows and restored
     * when it hides. Unfolded split screens outside freeform pad the phone bottom bar by the IME
     * minus the navigation bar, never below 0; for example, 900 minus 48 gives 852.
     */
    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        reflectBlurLogic();
        // In export builds this does nothing while the fragment is not resumed.
        if (!isResumed() && UiUtils.isExportProject()) {
            return insets;
        }
        AppLog.d("ToDoFragment",
                "onCreateView: setOnApplyWindowInsetsListener, systemBars="
                + insets.getInsets(WindowInsets.Type.systemBars()) + "systemWindowInsetBottom="
                + insets.getSystemWindowInsetBottom() + "ime=" + insets.getInsets(WindowInsets.Type.ime())
                + "statusBars=" + insets.getInsets(WindowInsets.Type.statusBars()));
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
        Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
        if (!DeviceUtils.isFoldable() && StaticUtils.isROrLater()) {
            Insets.max(insets.getInsets(WindowInsets.Type.systemBars()), insets.getInsets(WindowInsets.Type.ime()));
            refreshLayout.setPadding(refreshLayout.getPaddingStart(), refreshLayout.getPaddingTop(),
                    refreshLayout.getPaddingEnd(), imeInsets.bottom);
        } else {
            refreshLayout.setPadding(refreshLayout.getPaddingStart(), refreshLayout.getPaddingTop(),
                    refreshLayout.getPaddingEnd(), imeInsets.bottom);
        }
        if (hostActivity != null && DeviceUtils.isFoldable() && WindowStateUtils.isSplitScreen(hostActivity)
                && !WindowStateUtils.isSecondaryWindow(hostActivity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean visible = insets.isVisible(WindowInsets.Type.ime());
            int paddingBottom = recyclerView.getPaddingBottom();
            AppLog.i("ToDoFragment",
                    "onCreateView: setOnApplyWindowInsetsListener  isVisible =" + visible + ", paddingBottom ="
                    + paddingBottom);
            if (visible && paddingBottom != 0) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getPaddingRight(), 0);
            } else if (!visible && paddingBottom == 0) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getPaddingRight(),
                        (int) NotesBaseApplication.getInstance().getResources().getDimension(2131166327)
                        + getResources().getDimensionPixelSize(2131166325) + SystemBarUtils.getNavigationBarHeight());
            }
        }
        if (DeviceUtils.isFoldable() && DeviceUtils.isUnfolded(hostActivity) && WindowStateUtils.isSplitScreen(hostActivity)
                && !WindowStateUtils.isFreeform(getActivity())) {
            int bottom = Math.max(imeInsets.bottom - SystemBarUtils.getNavigationBarHeight(), 0);
            if (bottomBar != null && !DeviceUtils.isTablet()) {
                bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(), bottomBar.getPaddingRight(),
                        bottom);
            }
        }
        insets.consumeSystemWindowInsets();
        insets.isVisible(WindowInsets.Type.ime());
        return insets;
    }

    /**
     * For a list row it stores time and mode and saves the bean; on foldables the bean in the
     * adapter data with the same guid gets the values too. The swipe menu closes and the time text
     * is updated. For a creation card, the card's AlarmInfo is updated or built from the bean, and
     * with no bean the reminder text is shown and the add button hidden.
     */
    private void onReminderConfirmed(long reminderTime, int mode, ToDoBean bean, int position, ConstraintLayout layout) {
        AppLog.d(getLogTag(), "timeMillis: " + reminderTime + ",mode: " + mode);
        if (bean != null) {
            bean.reminderTime = reminderTime;
            long reminderType = bean.reminderType = mode;
            if (DeviceUtils.isFoldable()) {
                for (Object item : adapter.getData()) {
                    ToDoBean other = (ToDoBean) item;
                    if (other.todoGuid.equals(bean.todoGuid)) {
                        other.reminderTime = reminderTime;
                        other.reminderType = reminderType;
                        break;
                    }
                }
            }
            dataModel.updateTodo(getActivity(), bean);
            if (position != -1) {
                swipeMenuListener.closeSwipeMenu(false);
                setReminderTimeText(position, bean);
            }
        }
        if (layout != null) {
            Object tag = layout.getTag();
            AlarmInfo info;
            String text;
            if (tag instanceof AlarmInfo) {
                info = (AlarmInfo) tag;
                info.setAlarmMode(mode);
                info.setAlarmTime(reminderTime);
                text = ReminderUtils.formatReminderText(getContext(), reminderTime, info.getRepeatMode());
            } else {
                info = ReminderUtils.toAlarmInfo(bean);
                text = ColorKeyAllocator.formatReminderTime(getContext(), reminderTime, 0);
            }
            AppLog.d("ToDoFragment", "<remindDialogConfirm> " + info);
            layout.setTag(info);
            if (bean == null) {
                TextView reminderText = layout.findViewById(2131298872);
                reminderText.setVisibility(View.VISIBLE);
                reminderText.setText(text);
                reminderText.setOnClickListener(v -> onReminderTextClick(layout, v));
                layout.findViewById(2131298867).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fast repeat clicks are consumed without action. Id 1 opens the sort dialog and id 3873
     * prepares the search transition, then opens search; every id returns true.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (StaticUtils.isFastClick()) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId != 1) {
            if (itemId == 3873) {
                SearchTransitionHelper.getInstance().prepare(titleView, recyclerView);
                openSearch();
            }
        } else {
            showSortDialog();
            DataReporter.report("040|70|17|10", true, "button", String.valueOf(1));
        }
        return true;
    }

    /**
     * Clears time, type and repeat mode, saves the bean and updates a visible row. A creation card
     * loses its tag, and its add button comes back. In sort modes 0 and 1 the list is re-sorted
     * and redrawn after 500 ms.
     */
    private void onReminderDeleted(ToDoBean bean, int position, ConstraintLayout layout) {
        if (bean != null) {
            bean.reminderTime = 0L;
            bean.reminderType = 0L;
            bean.repeatMode = 0;
            dataModel.updateTodo(getActivity(), bean);
            if (position != -1) {
                swipeMenuListener.closeSwipeMenu(false);
                setReminderTimeText(position, bean);
            }
        }
        if (layout != null) {
            layout.setTag(null);
            if (bean == null) {
                TextView reminderText = layout.findViewById(2131298872);
                if (reminderText != null) {
                    reminderText.setVisibility(View.GONE);
                    reminderText.setText("");
                }
                View addReminder = layout.findViewById(2131298867);
                if (addReminder != null) {
                    addReminder.setVisibility(View.VISIBLE);
                    addReminder.setOnClickListener(v -> onAddReminderClick(layout, v));
                }
            }
        }
        if (DeviceUtils.isTablet() && adapter.isEditing()) {
            adapter.exitAllEdits();
        }
        int mode = sortMode;
        if (mode == 1 || mode == 0) {
            System.currentTimeMillis();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToDoFragment.this.adapter.sortByCurrentType(ToDoFragment.this.adapter.getData());
                    ToDoFragment.this.adapter.notifyDataSetChanged();
                }
            }, 500L);
        }
    }

    /**
     * Ignored while a tip shows. Otherwise the header is released, and unless the create layout is
     * dismissing, a creation starts with createType 2 and the loading flag set. The create result
     * clears that flag again.
     */
    private void onPullRefresh() {
        if (showingTips) {
            return;
        }
        AppLog.d("ToDoFragment", " mTodoPullRefresh.setOnRefreshListener  isShowTipsCloud : " + showingTips);
        refreshLayout.H(false);
        headerRefresh.hideLoading();
        if (isCreateLayoutDismissing) {
            AppLog.d("ToDoFragment", "-<OnRefreshListener>- isCreateLyDismissing, return");
            return;
        }
        adapter.resetTouchState();
        createType = 2;
        viewModel.getCreateLoading().setValue(Boolean.TRUE);
        initEmptyHeader();
        startCreateTodo();
    }

    /**
     * Tablets only. It removes the targets stored by addMenuHoverEffect from the activity's hover
     * helper and pauses the menu's hover.
     */
    private void removeHoverEffect() {
        if (!DeviceUtils.isTablet()) {
            AppLog.d("ToDoFragment", "<removeHoverEffect> not table, return");
            return;
        }
        FragmentActivity activity = getActivity();
        if (menuHoverTargets != null && activity instanceof Notes) {
            HoverEventHelper helper = ((Notes) activity).getHoverEventHelper();
            if (helper instanceof NotesHoverEventHelper) {
                ((NotesHoverEventHelper) helper).removeHoverTargets(menuHoverTargets, bottomMenu);
                bottomMenu.pauseHover();
            } else {
                AppLog.d("ToDoFragment", "<removeHoverEffect> HoverEventHelper NULL");
            }
            return;
        }
        AppLog.d("ToDoFragment", "<removeHoverEffect> mActivity or view == null");
    }

    /**
     * A touch down outside editing resets the touch state. During an edit, a touch down closes an
     * open colour popup and is consumed, a touch on the bottom bar passes through, and any touch
     * off the editor leaves editing and is consumed.
     */
    private boolean onRootTouch(MotionEvent event) {
        if (!adapter.isEditing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouch();
        }
        if (adapter.isEditing() && event.getAction() != MotionEvent.ACTION_CANCEL && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorPopup.isShowing()) {
                colorPopup.dismiss();
                return true;
            }
            if (isTouchOnBottomBar(event)) {
                return false;
            }
            if (!isTouchOnEditor(event) && !isTouchOnBottomBar(event)) {
                resetTouch();
                exitRequested = true;
                adapter.exitAllEdits();
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the refresh layout and header, then hides the empty header view.
     */
    private void resetRefreshLayout() {
        refreshLayout.L();
        refreshLayout.K();
        headerRefresh.onRelease();
        emptyHeaderView.setVisibility(View.GONE);
    }

    private boolean onTipViewTouch(MotionEvent event) {
        return onTipTouch(event);
    }

    /**
     * Restores the default status text and hides the hint line under it.
     */
    private void resetStatusText() {
        statusText.setText(getString(2131757823));
        hintText.setVisibility(View.GONE);
    }

    /**
     * Ignored once the fragment is detached. Scrolling stops before multi-select starts, so the
     * long-pressed position stays valid.
     */
    private void onMultiSelect(int position) {
        if (!isAdded()) {
            AppLog.e("ToDoFragment", "<onMultiSelect> not attached");
            return;
        }
        RecyclerViewUtils.stopScroll(recyclerView);
        enterMultiSelect(position);
        TodoReporter.reportMultiSelect();
    }

    /**
     * Finds the first type-1 row and puts it half a list height below the top. Without a finished
     * row nothing moves.
     */
    private void scrollToFinished() {
        if (recyclerView != null && adapter != null && adapter.getData() != null) {
            List data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (((ToDoBean) data.get(i)).type == 1) {
                    layoutManager.scrollToPositionWithOffset(i, recyclerView.getHeight() / 2);
                    return;
                }
            }
        }
    }

    private void onSelectCountChanged(int count) {
        updateSelectState();
    }

    /**
     * Scrolls whichever list the coordinator shows: the search result list while the search view
     * reports f() true, and the main target otherwise.
     */
    protected void scrollToTop() {
        View scrollView;
        if (coordinator.getSearchView() instanceof VSearchView && ((VSearchView) coordinator.getSearchView()).f()) {
            scrollView = coordinator.getTitleAddMoreSearchViewResultScrollView();
        } else {
            scrollView = coordinator.getTargetScrollView();
        }
        if (scrollView instanceof VRecyclerView) {
            ((VRecyclerView) scrollView).scrollTopBack(true);
        }
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    public void onRefreshChanged(boolean refreshing) {}

    /**
     * The root insets are null until the list is attached, and then onImeInsets is skipped.
     */
    public void setInImeAnimProgress(boolean inProgress) {
        inImeAnimProgress = inProgress;
        Optional.ofNullable(ViewCompat.getRootWindowInsets(recyclerView))
                .ifPresent(insets -> onImeInsets(inProgress, insets));
    }

    public void setFragmentVisible(boolean visible) {
        fragmentVisible = visible;
    }

    public void closeSwipeMenu() {
        if (swipeMenuListener != null) {
            swipeMenuListener.closeSwipeMenu(false);
        }
    }

    /**
     * Shows the pending reminder request after the calendar permission result, after a delay
     * chosen by ActivityCleaner. Without the list or the activity nothing is scheduled.
     */
    public void onCalendarPermissionGranted(int[] grantResults) {
        if (recyclerView != null && hostActivity != null) {
            todoGuide.hideGuide();
            // The wait before the stashed request resumes is worked out by ActivityCleaner from
            // the grant results.
            long delay = ActivityCleaner.getPermissionDelay(hostActivity, grantResults);
            AppLog.d("ToDoFragment", "<onRequestPermissionsResult> REQUEST_CODE_PERMISSION_CALENDAR delay " + delay);
            recyclerView.postDelayed(() -> afterCalendarPermissionResult(), delay);
            return;
        }
        AppLog.d("ToDoFragment", "<onCalendarPermissionGranted> Activity OR list null");
    }

    /**
     * Recolours the divider, header theme and FAB tint with the status bar and theme colours from
     * the base fragment.
     */
    @Override
    public void onStatusBarChanged(int[] colors) {
        dividerView.setBackgroundColor(statusBarColor);
        if (headerAdapter != null) {
            headerAdapter.setThemeColor(themeColors);
        }
        if (addFab != null) {
            addFab.setBackgroundTintList(ColorStateList.valueOf(getAddIconColor()));
        }
    }

    public void resetTouch() {
        if (adapter != null) {
            adapter.resetTouchState();
        }
    }

    /**
     * The state is read and cleared by onHiddenChanged, which reloads the list once after a sync.
     */
    public void setSyncOver(int state) {
        AppLog.d(getLogTag(), "setSyncOver: syncOver:" + state);
        syncState = state;
    }

    /**
     * Every view passed must contain all three text views, since none of the lookups is checked
     * for null.
     */
    public void initHeaderFonts(View[] views) {
        for (View view : views) {
            FontUtils.setFontWeight((TextView) view.findViewById(2131296967),
                    DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
            FontUtils.setFontWeight((TextView) view.findViewById(2131296993),
                    DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
            FontUtils.setFontWeight((TextView) view.findViewById(2131298872),
                    DeviceUtils.isTablet() ? FontUtils.FontWeight.LEGACY_W500 : FontUtils.FontWeight.LEGACY_W650);
        }
    }

    /**
     * Saves and repaints only when the key really changes. The swipe item's two backgrounds take
     * the background colour for the key and the accent view takes the accent colour. onItemFocused
     * runs even when the key did not change.
     */
    protected void changeItemColor(ToDoBean bean, int position, View view, String colorKey) {
        if (!bean.colorKey.equals(colorKey)) {
            bean.colorKey = colorKey;
            dataModel.updateTodo(getContext(), bean);
            if (view != null) {
                VRoundedCornerDrawable background =
                        (VRoundedCornerDrawable) view.findViewById(2131297697).getBackground();
                Map colorMap = ToDoConstants.colorBackgroundResIds;
                background.setColor(ColorKeyAllocator.getColorByKey(colorMap, colorKey));
                ((VRoundedCornerDrawable) view.findViewById(2131297695).getBackground())
                        .setColor(ColorKeyAllocator.getColorByKey(colorMap, colorKey));
                ((VRoundedCornerDrawable) view.findViewById(2131297501).getBackground())
                        .setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorAccentResIds, colorKey));
            }
        }
        onItemFocused(position);
    }

    /**
     * False when the guide has not been built yet.
     */
    public boolean dispatchGuideTouch(MotionEvent event) {
        return todoGuide != null && todoGuide.shouldInterceptTouch(event);
    }

    @Override
    public void onItemChanged(ToDoBean bean) {}

    /**
     * The adapter focuses the row with this guid, and isEnterEdit keeps onStart and the fold
     * callback from reloading the list underneath it.
     */
    public void enterEdit(String guid) {
        isEnterEdit = true;
        adapter.setFocusGuid(guid);
    }

    /**
     * Safe to call outside multi-select; onDestroyView, onResume and configuration changes all
     * call it. The bottom padding drops to 0 on unfolded phones and is otherwise a dimension pair
     * plus the navigation bar. Pull-down is re-enabled outside category 1 (never in export
     * builds), and the title and subtitle follow the split state. Open dialogs close and the FAB
     * returns outside category 1.
     */
    public void exitMultiSelect() {
        if (swipeCallback != null) {
            titleView.setEditMode(false);
            swipeCallback.setMultiSelectMode(false);
            swipeCallback.setItemDragging(false);
        }
        if (hostActivity instanceof Notes) {
            ((Notes) hostActivity).setNavigationVisible(true);
        }
        animateBottomMenu(false);
        int bottomPadding = DeviceUtils.isPhone() && DeviceUtils.isUnfolded(hostActivity) ? 0
                : getResources().getDimensionPixelOffset(2131168793) + getResources().getDimensionPixelSize(2131166325)
                + SystemBarUtils.getNavigationBarHeight();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottomPadding);
        swipeMenuListener.setSwipeable(true);
        swipeMenuListener.setDragEnabled(true);
        if (!UiUtils.isExportProject()) {
            refreshLayout.S(viewModel.getCategory().getValue().intValue() != 1);
        } else {
            refreshLayout.S(false);
        }
        titleView.setEditMode(false);
        setSplitFragment(DeviceUtils.isUnfolded(hostActivity));
        if (NotesUtils.isSplitTitle(hostActivity, layoutState.isExpanded())) {
            titleView.switchSplitTitle(getString(viewModel.getCategory().getValue().intValue() == 0
                    ? 2131757895 : 2131755699), true);
            titleView.setSubtitle("");
            setSplitFragment(true);
        } else {
            titleView.switchSplitTitle(getString(2131757799), false);
            titleView.setSubtitle(hostActivity.getResources().getQuantityString(2131623994,
                    viewModel.getTodoCount().getValue().intValue(), viewModel.getTodoCount().getValue()));
            setSplitFragment(false);
        }
        titleView.setLeftButtonText(getString(2131757786));
        adapter.setMultiSelectMode(false);
        allSelected = false;
        adapter.clearSelection();
        adapter.deselectAll();
        if (colorDialog != null) {
            DialogUtils.dismiss(colorDialog, getActivity());
        }
        if (transferPopup != null) {
            transferPopup.dismiss();
        }
        if (viewModel.getCategory().getValue().intValue() != 1) {
            addFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colour and reminder entries appear only for type-0 rows; delete always appears. At most one
     * transfer entry is added, XSpace first and calendar otherwise. The popup is modal, anchored
     * to the row at the pointer, and its dismissal drops the reference kept in popupWindow.
     */
    public void showRightClickMenuPopup(Context context, View view, PointF point, int position) {
        AppLog.d("ToDoFragment", "showRightClickMenuPopup positionSelect = " + position);
        ToDoBean bean = adapter.getData().get(position);
        if (bean == null) {
            return;
        }
        rightClickBean = bean;
        List list = new ArrayList<>();
        if (bean.type == 0) {
            list.add(new MenuListItem(context.getString(2131757800), Boolean.FALSE, null, Boolean.FALSE));
            list.add(new MenuListItem(context.getString(2131756841), Boolean.FALSE, null, Boolean.FALSE));
        }
        list.add(new MenuListItem(context.getString(2131755792), Boolean.FALSE, null, Boolean.FALSE));
        if (TransferManager.getInstance().isXSpaceSupported() || TransferManager.getInstance().isCalendarSupported()) {
            if (TransferManager.getInstance().isXSpaceSupported()) {
                list.add(new MenuListItem(context.getString(2131756655), Boolean.FALSE, null, Boolean.FALSE));
            } else {
                list.add(new MenuListItem(context.getString(2131756645), Boolean.FALSE, null, Boolean.FALSE));
            }
        }
        VListPopupWindow window = new VListPopupWindow(context);
        window.setModal(true);
        window.setAnchorView(view);
        window.f1(StaticUtils.getNavigationBarHeight());
        if (point != null) {
            window.T0((int) point.x, (int) point.y);
        }
        window.U0(list);
        window.K0(true);
        window.H0(1);
        window.setOnItemClickListener((parent, itemView, itemPosition, id) -> onRightClickMenuItemClick(window, list,
                context, bean, position, parent, itemView, itemPosition, id));
        window.show();
        popupWindow = window;
        window.K(() -> onPopupDismiss());
    }

    protected String getLogTag() {
        return "ToDoFragment";
    }

    protected void hideSoftInput() {
        ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(hostActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Runs only with cloud sync on. The outcome is recorded through setSyncOver, 1 on success and
     * -1 on failure, and failures are also reported with their code.
     */
    protected void startSyncToDo() {
        if (!NotesUtils.isCloudSyncOpen(hostActivity)) {
            return;
        }
        AppLog.i("ToDoFragment", "startSyncToDo: ");
        TodoSyncManager.getInstance().sync(new todosync.TodoSyncCallback() {
            @Override
            public void onFail(int code, String msg) {
                AppLog.d(ToDoFragment.this.getLogTag(), "errorCode = " + code + "msg = " + msg);
                ToDoFragment.this.setSyncOver(-1);
                SyncUtils.reportFailCause(code, 2);
            }

            @Override
            public void onSuccess() {
                ToDoFragment.this.setSyncOver(1);
            }
        });
    }

    /**
     * Inflates the empty-header layout into contentView once and reuses it after that. Each call
     * looks up the three sample rows again, restyles their checkboxes and text, hides accent and
     * background views, and leaves every row unfocusable and INVISIBLE.
     */
    protected void initEmptyHeader() {
        if (!isAdded()) {
            return;
        }
        if (emptyHeaderContainer == null) {
            emptyHeaderContainer = View.inflate(getContext(), 2131493753, (ViewGroup) contentView)
                    .findViewById(2131299584);
        }
        adjustEmptyHeader(emptyHeaderContainer);
        headerViews[0] = emptyHeaderContainer.findViewById(2131297312);
        headerViews[1] = emptyHeaderContainer.findViewById(2131299077);
        headerViews[2] = emptyHeaderContainer.findViewById(2131299504);
        VCheckBox firstBox = headerViews[0].findViewById(2131299267);
        VCheckBox secondBox = headerViews[1].findViewById(2131299267);
        VCheckBox thirdBox = headerViews[2].findViewById(2131299267);
        firstBox.setVButtonDrawable(getResources().getDrawable(2131233004, null));
        secondBox.setVButtonDrawable(getResources().getDrawable(2131233004, null));
        thirdBox.setVButtonDrawable(getResources().getDrawable(2131233004, null));
        initHeaderFonts(headerViews);
        initHeaderLines(headerViews);
        for (View view : headerViews) {
            View accent = view.findViewById(2131297501);
            if (accent != null) {
                accent.setVisibility(View.GONE);
            }
            View background = view.findViewById(2131297695);
            if (background != null) {
                background.setVisibility(View.GONE);
            }
            view.setFocusable(false);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the coordinator's blur source to this list and resets the refresh layout at once.
     * It resets again after 10 ms (export) or 20 ms when p() reports false, and always in export
     * builds.
     */
    public void switchBlurCalculator() {
        if (coordinator != null) {
            coordinator.switchBlurCalculator(refreshLayout, recyclerView, false, true);
            String status = refreshLayout.getCurrentStatus();
            AppLog.d("ToDoFragment", "switchBlurCalculator  status = " + status);
            resetRefreshLayout();
            int delay = UiUtils.isExportProject() ? 10 : 20;
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean defaultStatus = ToDoFragment.this.refreshLayout.p();
                    AppLog.d("ToDoFragment",
                            "switchBlurCalculator  defaultStatus  = " + defaultStatus + " ,status = " + status);
                    if (!defaultStatus || UiUtils.isExportProject()) {
                        ToDoFragment.this.resetRefreshLayout();
                    }
                }
            }, delay);
        }
    }

    /**
     * Logs and stops on a null bean; otherwise asks for permission and then opens the reminder
     * screen with a callback bound to this row.
     */
    protected void updateTodoReminder(ToDoBean bean, int position) {
        if (bean == null) {
            AppLog.d("ToDoFragment", "<toUpdateTodoReminderWithPermission> activity or todobean null");
            return;
        }
        checkReminderPermission(bean, position, new ReminderCallback(bean, position, null));
    }

    /**
     * Does nothing without an adapter. Tablet margins are refreshed either way.
     */
    public void scrollToTopSmoothly() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.smoothScrollToPosition(0);
        }
        updateLayoutParams();
    }

    /**
     * When the permission dialog is shown, its confirm continues to the reminder screen later;
     * otherwise the screen opens now.
     */
    protected void checkReminderPermission(ToDoBean bean, int position, AlarmEditListener callback) {
        if (PermissionDialogHelper.getInstance().showIfNeeded(hostActivity,
                (dialog, which) -> onTodoPermissionConfirmed(bean, position, callback, dialog, which), null, 5)) {
            return;
        }
        showTodoReminderDialog(bean, position, callback);
    }

    /**
     * Matched by the removeListener call in onDestroyView.
     */
    protected void initListener() {
        AppLog.d(getLogTag(), "initListener: ");
        DataChangeNotifier.getInstance().addListener(dataChangeListener);
    }

    public void onExternalRefresh() {}

    /**
     * An open inline edit is left first, then multi-select. False means nothing here used the back
     * press.
     */
    public boolean onBackPressed() {
        AppLog.d(getLogTag(), "onBackPressed: ");
        if (adapter.isEditing()) {
            exitRequested = true;
            adapter.exitAllEdits();
            return true;
        }
        if (swipeCallback != null && swipeCallback.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        return false;
    }

    /**
     * On phones the list gets a fixed bottom padding plus a gap, and the spacer gets its height.
     * On any device updateLayout is posted to run after the change.
     */
    public void updateBottomPadding() {
        if (!DeviceUtils.isTablet() && recyclerView != null) {
            int bottomPadding = getResources().getDimensionPixelSize(2131168406);
            ViewLayoutUtils.setPaddingBottom(recyclerView,
                    bottomPadding + getResources().getDimensionPixelSize(2131166325));
            ViewLayoutUtils.setHeight(bottomPaddingView, getBottomPaddingHeight());
        }
        if (recyclerView != null) {
            recyclerView.post(() -> updateLayout());
        }
    }

    protected void startCreateTodo() {
        DataReporter.report("040|70|1|10", true, "oper_type", String.valueOf(createType));
        if (!DeviceUtils.isTablet()) {
            Intent intent = new Intent(getActivity(), TodoCreateActivity.class);
            intent.putExtra("createType", createType);
            startActivity(intent);
        } else {
            showAddPopup();
        }
    }

    /** A tablet adds to-dos in a pop-up sheet over the list, where a subclass gives one. */
    protected void showAddPopup() {}

    protected void hidePopup() {}

    protected View getPopupView() {
        return null;
    }

    protected TextView getTitleTextView() {
        return null;
    }

    protected boolean isPopupShowing() {
        return false;
    }

    /** Scrolls the list to a row the data model added, changed or finished; a subclass decides. */
    protected void locatePosition(int position) {}

    public void notifyItemFinished(int position, ToDoBean bean) {}

    public void notifyGoAdd(boolean isGoAdd) {}

    public void resetAdapter() {}

    /** The home's pager shows this tab again. */
    public void onPageSelected() {}

    /** A card's reminder button: a reminder is set on the row once it is added. */
    protected void initRemindButton(View remindButton) {}

    /**
     * Starts the view animation and a 400 ms property fade together, after setting fromAlpha so
     * the fade starts from there.
     */
    protected void startTitleAnimation(TextView title, int animRes, float fromAlpha, float toAlpha) {
        title.setAlpha(fromAlpha);
        title.startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        title.animate().alpha(toAlpha).setDuration(400).start();
    }

    /**
     * Fades a background in from transparent over 400 ms.
     */
    protected void setupPopupBackground(View background) {
        background.setAlpha(0f);
        background.animate().alpha(1f).setDuration(400).start();
    }

    /**
     * Loads an animator resource for the target and replaces its float range only for
     * ValueAnimators.
     */
    protected Animator createAnimator(View target, int animatorRes, float from, float to) {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorRes);
        animator.setTarget(target);
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).setFloatValues(from, to);
        }
        return animator;
    }

    /** The sheet's title fades in as it shows (out as it goes). */
    protected Animation createTitleAlphaAnimation(boolean show, TextView title, TextView listTitle) {
        Animation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        animation.setDuration(400);
        return animation;
    }

    /** The list's add title fades out as the sheet shows (in as it goes). */
    protected Animation createBreathAlphaAnimation(boolean show, TextView title, TextView listTitle) {
        Animation animation = new AlphaAnimation(show ? 1f : 0f, show ? 0f : 1f);
        animation.setDuration(400);
        // The final alpha stays applied after the animation ends; the view's own alpha property is
        // not changed.
        animation.setFillAfter(true);
        return animation;
    }

    protected void showSoftInput(EditText editText) {
        ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    /**
     * Counts every row in the adapter data, of any type.
     */
    protected int getTodoTypeNum() {
        return adapter.getData().size();
    }

    /**
     * Reports how the add popup closed, where it was opened from, and the number of rows.
     */
    protected void reportPopupDismissed(String closeType, String source, int todoNum) {
        DataReporter.report("040|70|1|10", true, "close_type", closeType, "oper_type", source,
                "todo_num", String.valueOf(todoNum));
    }

    /** Switches the category (0 open, 1 finished) the list shows; none while rows are being sorted. */
    protected class TypeSwitcher {
        /**
         * Sets the adapter's category; the view model's category value is not changed.
         */
        public void switchType(int type) {
            adapter.setCategoryMode(type);
        }

        /**
         * Locked exactly while multi-select mode is on.
         */
        public boolean isLocked() {
            return adapter.isMultiSelectModeOn();
        }
    }

    /**
     * Finds the first row whose guid equals pendingGuid and clears the guid only when a row
     * matches. The scroll is posted so it runs after the current layout.
     */
    public void scrollToPendingGuid() {
        List data = adapter.getData();
        if (data != null && !data.isEmpty()) {
            int position = -1;
            for (int i = 0; i < data.size(); i++) {
                if (((ToDoBean) data.get(i)).todoGuid.equals(pendingGuid)) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                return;
            }
            pendingGuid = null;
            int target = position;
            recyclerView.post(() -> scrollToPendingItem(target));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fast repeat clicks are logged and dropped before handleClick runs.
     */
    @Override
    public void onClick(View view) {
        if (StaticUtils.isFastClick()) {
            AppLog.d("ToDoFragment", "<onClick> fast click");
            return;
        }
        handleClick(view.getId());
    }

    /**
     * An open edit is left before the layout state updates; on tablets the update waits 20 ms in
     * that case. A navigation bar type change relays the tablet margins on the next frame.
     * Multi-select is always exited and the bottom padding recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean editing;
        if (adapter != null) {
            editing = adapter.isEditing();
            if (editing) {
                adapter.exitAllEdits();
            }
        } else {
            editing = false;
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToDoFragment.this.layoutState.update();
            }
        }, DeviceUtils.isTablet() && editing ? 20 : 0);
        int type = WindowStateUtils.get(hostActivity).getNavigationBarType();
        if (navBarType != type) {
            navBarType = type;
            if (refreshLayout != null) {
                refreshLayout.post(() -> updateLayoutParams());
            }
        }
        if (adapter.isMultiSelectModeOn()) {
            exitMultiSelect();
        }
        updateBottomPadding();
    }

    /**
     * A stored sort type of -1 becomes 1 and is saved. The colour sort callback loads the full
     * list from the cache and pushes the sorted result back into cache and adapter. On foldables
     * the category starts at 2 when expanded and at the default category otherwise.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLog.d(getLogTag(), "onCreate: ");
        if ((sortMode = NotesUtils.getTodoSortType()) == -1) {
            sortMode = 1;
            NotesUtils.setTodoSortType(1);
        }
        hostActivity = getActivity();
        navBarType = WindowStateUtils.get(hostActivity).getNavigationBarType();
        maxPullDownDistance = hostActivity.getResources().getDimensionPixelOffset(2131168774);
        ColorSortManager.getInstance().setCallback(new ColorSortManager.Callback() {
            @Override
            public void onResetEnd() {
                AppLog.d(ToDoFragment.this.getLogTag(), "endReset: ");
            }

            @Override
            public void onResetStart() {
                AppLog.d(ToDoFragment.this.getLogTag(), "startToReset: ");
            }

            @Override
            public void onDataUpdated(List list) {
                TodoDataCacheManager.getInstance().setData(list);
                AppLog.i("ToDoFragment", "getData: beans ==" + list.size());
                ToDoFragment.this.adapter.setData(TodoDataCacheManager.getInstance().getCurrentList());
            }

            @Override
            public List getData() {
                List list = TodoDataCacheManager.getInstance().getAllList();
                AppLog.i("ToDoFragment", "getData: list ==" + list.size());
                return list;
            }
        });
        if (sortMode == 4) {
            ColorSortManager.getInstance().start();
        }
        viewModel = new ViewModelProvider(requireActivity()).get(ToDoViewModel.class);
        layoutState = new LayoutState();
        if (DeviceUtils.isFoldable()) {
            viewModel.getCategory().setValue(layoutState.isExpanded().booleanValue() ? 2 : viewModel.getDefaultCategory());
        }
    }

    /**
     * The coordinator is looked up before initView, which uses it at once. contentView is set only
     * after initView and initVToolbar, so code running during those calls sees it null. Launchers
     * are registered here, and onDestroyView unregisters them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        AppLog.d(getLogTag(), "onCreateView: ");
        View mainView = inflater.inflate(2131493201, container, false);
        coordinator = mainView.findViewById(2131298415);
        initView(mainView);
        initVToolbar();
        contentView = mainView;
        rootView = mainView;
        isViewDestroyed = false;
        dataModel.setListener(this);
        initListener();
        registerReceivers();
        if (DeviceUtils.hasFoldState() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            foldStatusMethod = DeviceUtils.registerFoldStateCallback(getContext(), foldStateCallback);
        }
        alarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                ActivityCleaner.wrapResultCallback((result, info) -> onAlarmResult(result, info)));
        xSpaceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onTransferResult(result));
        getLifecycle().addObserver(new TodoCreateResultHelper() {
            @Override
            public void onCreateResult(ArrayList list) {
                if (ToDoFragment.this.createType == 2) {
                    ToDoFragment.this.viewModel.getCreateLoading().setValue(Boolean.FALSE);
                }
                if (list != null && !list.isEmpty()) {
                    ToDoFragment.this.skipNextRefresh = true;
                    if (ToDoFragment.this.todoGuide != null) {
                        ToDoFragment.this.todoGuide.hideGuide();
                    }
                    AppLog.d(ToDoFragment.this.getTag(), "insertData: bean:" + list.size());
                    ToDoFragment.this.adapter.insertBeans(list);
                    ToDoFragment.this.justCreated = true;
                    ToDoFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToDoFragment.this.justCreated = false;
                        }
                    }, 1000L);
                    SyncUtils.triggerTodoSync();
                    return;
                }
                AppLog.d("ToDoFragment", " <onCreateResult>   list == null || todos.isEmpty()");
            }
        });
        afterCreateView();
        return mainView;
    }

    /**
     * Releases the adapter and data-model listener, clears the pull-down callback, cancels sync,
     * stops colour sort and drops its callback, and releases the XSpace transfer helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d(getLogTag(), "onDestroy: ");
        if (adapter != null) {
            adapter.release();
        }
        if (dataModel != null) {
            dataModel.setListener(null);
        }
        if (refreshLayout != null) {
            refreshLayout.R(null);
        }
        TodoSyncManager.getInstance().cancel();
        ColorSortManager.getInstance().stop();
        ColorSortManager.getInstance().setCallback(null);
        XSpaceTodoTransfer.getInstance().release();
    }

    /**
     * Hover targets and adapter views are released before the base class drops the view; scheduler
     * messages, receivers, the fold callback, the data listener, multi-select, launchers, the
     * inset callback and the colour popup follow. exitMultiSelect still needs the views, so it
     * runs before they are gone.
     */
    @Override
    public void onDestroyView() {
        removeHoverEffect();
        adapter.onViewDestroyed();
        super.onDestroyView();
        if (todoGuide != null) {
            todoGuide.release();
        }
        AppLog.d("ToDoFragment", "onDestroyView:");
        RefreshScheduler.getInstance().getHandler().removeCallbacksAndMessages(null);
        if (timeChangeReceiver != null && getActivity() != null && receiversRegistered) {
            receiversRegistered = false;
            getActivity().unregisterReceiver(timeChangeReceiver);
        }
        if (getActivity() != null && localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
        if (DeviceUtils.hasFoldState() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DeviceUtils.unregisterFoldStateCallback(getContext(), foldStateCallback);
        }
        DataChangeNotifier.getInstance().removeListener(dataChangeListener);
        exitMultiSelect();
        if (alarmLauncher != null) {
            alarmLauncher.unregister();
        }
        if (xSpaceLauncher != null) {
            xSpaceLauncher.unregister();
        }
        ViewCompat.setWindowInsetsAnimationCallback(getActivity().getWindow().getDecorView(), null);
        if (colorPopup != null) {
            colorPopup.dismiss();
            colorPopup = null;
        }
        NotesUtils.releaseCoordinator(coordinator);
    }

    /**
     * EventBus is registered only while the tab is shown, and hiding dismisses every popup. Edits
     * are left on both transitions. A non-zero sync state reloads once. The visible time is
     * reported on hide; a show restarts the timer, switches the blur and syncs 100 ms later.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
        fragmentVisible = !hidden;
        if (todoGuide != null) {
            todoGuide.onHiddenChanged(hidden);
        }
        AppLog.d(getLogTag(), "onHiddenChanged: hidden:" + hidden);
        if (hidden) {
            PopupManager.getInstance().dismissAll();
        }
        if (adapter.isEditing()) {
            adapter.exitAllEdits();
        }
        if (!hidden && pageCallback != null && !SimpleModeUtils.isEnabled()) {
            pageCallback.onStateChanged(PageStateManager.getInstance().isGuideShowing(hostActivity, false));
        }
        if (syncState != 0) {
            adapter.refreshData();
            syncState = 0;
        }
        if (headerAdapter != null) {
            headerAdapter.refresh();
        }
        if (hidden) {
            AppLog.d("ToDoFragment", "on Pause from:" + pageFrom);
            DataReporter.report("040|64|2|14", true, "page_name", String.valueOf(2), "time",
                    String.valueOf(System.currentTimeMillis() - resumeTime), "from", String.valueOf(pageFrom));
        } else {
            resumeTime = System.currentTimeMillis();
            DataReporter.report("040|64|2|7", true, "page_name", "2");
            switchBlurCalculator();
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    ToDoFragment.this.startSyncToDo();
                }
            }
        }, 100L);
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        super.onMultiWindowModeChanged(inMultiWindowMode);
        AppLog.d(getLogTag(), "onMultiWindowModeChanged: isInMultiWindowMode = " + inMultiWindowMode);
    }

    /**
     * Unregisters EventBus and reports the visible time when the tab is not hidden. An open delete
     * dialog is closed and dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.d("ToDoFragment", "on Pause from:" + pageFrom);
        EventBus.getDefault().unregister(this);
        if (!isHidden()) {
            DataReporter.report("040|64|2|14", true, "page_name", String.valueOf(2), "time",
                    String.valueOf(System.currentTimeMillis() - resumeTime), "from", String.valueOf(pageFrom));
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    /**
     * For a visible tab on phones, the window resizes for the keyboard and starts with it hidden.
     * The visible timer restarts. A leftover multi-select is exited; otherwise a layout pass is
     * posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(getLogTag(), "onResume: ");
        fragmentVisible = true;
        if (!isHidden()) {
            DataReporter.report("040|64|2|7", true, "page_name", "2");
            if (getActivity() != null && DeviceUtils.isPhone()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (pageCallback != null && !SimpleModeUtils.isEnabled()) {
                pageCallback.onStateChanged(PageStateManager.getInstance().isGuideShowing(hostActivity, false));
            }
        }
        resumeTime = System.currentTimeMillis();
        if (adapter.isMultiSelectModeOn()) {
            exitMultiSelect();
        } else {
            recyclerView.post(() -> updateLayout());
        }
        if (headerAdapter != null) {
            headerAdapter.refresh();
        }
        if (addFab != null) {
            addFab.setBackgroundTintList(ColorStateList.valueOf(getAddIconColor()));
        }
    }

    /**
     * EventBus is registered first when mWhichTab is 1, and otherwise at the end if the tab is
     * visible. A sort type changed elsewhere is reapplied to the adapter. Then the list reloads,
     * or the one-time skip is consumed.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppLog.d(getLogTag(), "onStart: ");
        if (com.android.notes.utils.DisplayUtils.mWhichTab == 1) {
            EventBus.getDefault().register(this);
        }
        startSyncToDo();
        int mode = NotesUtils.getTodoSortType();
        if (sortMode != mode) {
            sortMode = mode;
            if (adapter != null) {
                adapter.setSortTypeAndRefresh(mode);
            }
        }
        // refreshData is skipped while entering edit or right after an insert. skipNextRefresh is
        // consumed here; isEnterEdit is cleared by the fold callback path, or here when no fold
        // callback is registered.
        if (!isEnterEdit && !skipNextRefresh) {
            AppLog.d("ToDoFragment", "---onStart refreshData---");
            adapter.refreshData();
        } else {
            skipNextRefresh = false;
            if (foldStatusMethod == null) {
                isEnterEdit = false;
            }
        }
        if (com.android.notes.utils.DisplayUtils.mWhichTab != 1 && !isHidden()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hides the remembered swipe options from accessibility, leaves any edit, and resets the
     * adapter's touch state.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppLog.d(getLogTag(), "onStop");
        setItemMenuImportantForAccessibility(null, false);
        boolean editing = adapter.isEditing();
        AppLog.d(getLogTag(), "onStop: mAdapter.isEditState():" + editing);
        if (editing) {
            adapter.exitAllEdits();
        }
        adapter.resetTouchState();
    }

    /**
     * Sets the list's initial bottom padding and binds the view model's clicked id and category.
     * The layout-state listener resets the category and switches between the expanded title, with
     * 11dp more top padding, and the split title. Phones and foldables tell the list whether it is
     * in split screen.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ViewLayoutUtils.setPaddingBottom(recyclerView,
                getResources().getDimensionPixelSize(2131166327) + getResources().getDimensionPixelSize(2131166325)
                + SystemBarUtils.getNavigationBarHeight());
        viewModel.getClickedViewId().observe(getViewLifecycleOwner(), value -> handleClick(value));
        viewModel.getCategory().observe(getViewLifecycleOwner(), value -> onCategoryChanged(value));
        layoutState.setOnChangedListener(new LayoutState.OnChangedListener() {
            @Override
            public void onChanged(boolean expanded) {
                ToDoFragment.this.viewModel.getCategory().setValue(expanded ? 2 : ToDoFragment.this.viewModel.getDefaultCategory());
                if (DeviceUtils.isFoldable() && expanded) {
                    ToDoFragment.this.refreshLayout.setPadding(ToDoFragment.this.refreshLayout.getPaddingLeft(),
                            ToDoFragment.this.refreshTopPadding + DensityUtils.dp2px(11.0F),
                            ToDoFragment.this.refreshLayout.getPaddingRight(),
                            ToDoFragment.this.refreshLayout.getPaddingBottom());
                    ToDoFragment.this.titleView.switchSplitTitle(ToDoFragment.this.getString(2131757799), false);
                    ToDoFragment.this.titleView.setSubtitle(ToDoFragment.this.hostActivity.getResources()
                            .getQuantityString(2131623994,
                            ToDoFragment.this.viewModel.getTodoCount().getValue().intValue(),
                            ToDoFragment.this.viewModel.getTodoCount().getValue()));
                    ToDoFragment.this.setSplitFragment(false);
                } else if (NotesUtils.isSplitTitle(ToDoFragment.this.hostActivity, expanded)) {
                    ToDoFragment.this.refreshLayout.setPadding(ToDoFragment.this.refreshLayout.getPaddingLeft(),
                            ToDoFragment.this.refreshTopPadding, ToDoFragment.this.refreshLayout.getPaddingRight(),
                            ToDoFragment.this.refreshLayout.getPaddingBottom());
                    int titleId;
                    if (ToDoFragment.this.viewModel.getCategory().getValue().intValue() == 0) {
                        titleId = 2131757895;
                    } else {
                        titleId = 2131755699;
                    }
                    ToDoFragment.this.titleView.switchSplitTitle(ToDoFragment.this.getString(titleId), true);
                    ToDoFragment.this.titleView.setSubtitle("");
                    ToDoFragment.this.setSplitFragment(true);
                }
            }
        });
        if (DeviceUtils.isPhone()) {
            recyclerView.setSplitScreen(false);
        } else if (DeviceUtils.isFoldable()) {
            recyclerView.setSplitScreen(true);
        }
        NotesUtils.applyRecyclerViewConfig(recyclerView);
    }

    /**
     * Cancels a pending empty-state post and resets a list that was faded or moved while empty.
     * The footer leaves its empty state and the count updates when allowed. A pending guid is
     * scrolled to; otherwise row 0 is reported to onItemFocused.
     */
    @Override
    public void onToDoListShow() {
        AppLog.d(getLogTag(), "onToDoListShow: mToDoListRV:" + recyclerView);
        if (recyclerView == null) {
            return;
        }
        if (todoGuide != null) {
            todoGuide.onLoadDataSuccess(adapter.getData());
        }
        recyclerView.removeCallbacks(emptyStateRunnable);
        if (recyclerView.getChildCount() == 0) {
            recyclerView.setAlpha(1.0F);
            recyclerView.setTranslationY(0.0F);
        }
        footerAdapter.setEmptyState(false);
        if (shouldUpdateCount()) {
            viewModel.getTodoCount().setValue((int) adapter.getData().stream()
                    .filter(bean -> isNormalType(bean)).count());
        }
        if (pendingGuid != null) {
            scrollToPendingGuid();
        } else if (adapter.getData().size() > 0) {
            onItemFocused(0);
        }
    }

    /**
     * Checks whether the edit layout is visible. This differs from adapter.isEditing, which covers
     * inline row edits.
     */
    protected boolean isEditing() {
        if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
            AppLog.d(getLogTag(), "showEditAnimation: is editing");
            return true;
        }
        AppLog.d(getLogTag(), "showEditAnimation: is not editing");
        return false;
    }

    /**
     * Posted 50 ms later; without a list nothing is scheduled.
     */
    public void postUpdateTodoByAlarm(AlarmInfo info) {
        if (recyclerView != null) {
            recyclerView.postDelayed(() -> updateTodoByAlarm(info), 50L);
        }
    }

    /**
     * A row with the same guid gets the alarm's time, mode and repeat, and is saved. Modes 0 and 1
     * re-sort the whole list, other modes redraw just that row. Without a matching row the three
     * creation cards' tags are checked; the matching card gets the info with its guid cleared,
     * then goes through onReminderConfirmed with no bean.
     */
    public void updateTodoByAlarmInfo(AlarmInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getGuid())) {
            if (DeviceUtils.isTablet() && adapter.isEditing()) {
                adapter.exitAllEdits();
            }
            String guid = String.valueOf(info.getGuid());
            AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> alarm info: " + info);
            List data = adapter.getData();
            if (data == null) {
                return;
            }
            AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> data " + data.size());
            for (int i = 0; i < data.size(); i++) {
                ToDoBean bean = (ToDoBean) data.get(i);
                if (guid.equals(bean.todoGuid)) {
                    bean.reminderTime = info.getAlarmTime();
                    bean.reminderType = info.getAlarmMode();
                    bean.repeatMode = info.getRepeatMode();
                    dataModel.updateTodo(getActivity(), bean);
                    swipeMenuListener.closeSwipeMenu(false);
                    int mode = sortMode;
                    if (mode != 1 && mode != 0) {
                        adapter.notifyItemChanged(i);
                    } else {
                        adapter.sortByCurrentType(data);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
            if (firstTodoLayout != null && firstTodoLayout.getTag() instanceof AlarmInfo) {
                AlarmInfo tag = (AlarmInfo) firstTodoLayout.getTag();
                AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> mFirstTodoCL: " + tag);
                if (guid.equals(tag.getGuid())) {
                    info.setGuid(null);
                    firstTodoLayout.setTag(info);
                    onReminderConfirmed(info.getAlarmTime(), info.getAlarmMode(), null, -1, firstTodoLayout);
                    return;
                }
            }
            if (secondTodoLayout != null && secondTodoLayout.getTag() instanceof AlarmInfo) {
                AlarmInfo tag = (AlarmInfo) secondTodoLayout.getTag();
                AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> mSecondTodoCL: " + tag);
                if (guid.equals(tag.getGuid())) {
                    info.setGuid(null);
                    secondTodoLayout.setTag(info);
                    onReminderConfirmed(info.getAlarmTime(), info.getAlarmMode(), null, -1, secondTodoLayout);
                    return;
                }
            }
            if (thirdTodoLayout != null && thirdTodoLayout.getTag() instanceof AlarmInfo) {
                AlarmInfo tag = (AlarmInfo) thirdTodoLayout.getTag();
                AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> mThirdTodoCL: " + tag);
                if (guid.equals(tag.getGuid())) {
                    info.setGuid(null);
                    thirdTodoLayout.setTag(info);
                    onReminderConfirmed(info.getAlarmTime(), info.getAlarmMode(), null, -1, thirdTodoLayout);
                }
            }
            return;
        }
        AppLog.d("ToDoFragment", "<updateTodoByAlarmInfo> param null");
    }

    /**
     * Receives the data position the page moved to or acted on; no action in this class.
     */
    protected void onItemFocused(int position) {}

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receivePushSyncEvent(PushSyncEvent event) {
        if (adapter != null) {
            SyncUtils.reportPushSync(3, adapter.isEditing() ? 1 : 0, 0, event.getState(), event.getMessage());
        }
        if (event.getSyncType() == 1) {
            if (event.getState() == 1 && !isEditing()) {
                if (adapter != null && !adapter.isEditing() && !adapter.isMultiSelectModeOn()) {
                    adapter.refreshData();
                    return;
                }
            }
            if (event.getState() == 0) {
                SyncUtils.reportFailCause(event.getMessage(), 2);
            }
        }
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveSyncExceptionEvent(SyncExceptionEvent event) {
        if (1 == event.getDataType()) {
            int[] retryCount = new int[1];
            boolean recovered = event.isRecovered();
            boolean needShow = SyncUtils.isNeedShowTips(event.getErrorCode(), retryCount);
            boolean isTop = RecyclerViewUtils.isAtTop(recyclerView);
            int errorCode = event.getErrorCode();
            AppLog.d("ToDoFragment",
                    "isNeedShow = " + needShow + ", isTop = " + isTop + ",mTodoPullRefresh.isRefreshing() =  "
                    + refreshLayout.x());
            if (!recovered && needShow && isTop && !isEditing()) {
                if (adapter != null && !adapter.isEditing()) {
                    if (refreshLayout != null && !refreshLayout.x()) {
                        showingTips = true;
                        tipsJustShown = true;
                        SyncUtils.showNetworkTips(getContext(), statusText, hintText, event.getErrorCode(), retryCount[0] + 1,
                                SyncUtils.DATATYPE.TYPE_TODO);
                        hintText.setVisibility(View.VISIBLE);
                        headerRefresh.setVisibility(View.VISIBLE);
                        refreshLayout.T(UiUtils.dpToPx(50.0F));
                        refreshLayout.H(true);
                        return;
                    }
                }
            }
            if (recovered && showingTips && refreshLayout.x() && (errorCode == 127
                    && TextUtils.equals(statusText.getText(), getString(2131756721) + " \u00b7 ")
                    || errorCode == 123 && TextUtils.equals(statusText.getText(), getString(2131757921) + " \u00b7 "))) {
                refreshLayout.H(false);
                showingTips = false;
                resetStatusText();
            }
        } else {
            AppLog.d("ToDoFragment", "receiveAutomaticSyncEvent  dataType = " + event.getDataType() + " is not TODO_TYPE");
        }
    }

    @Override
    public void onItemInserted(int position, ToDoBean bean) {}

    /**
     * A positive delay posts the shared empty-state runnable; a zero delay shows it at once unless
     * the edit layout is visible. The guide gets an empty list and the count goes to 0 when
     * allowed.
     */
    @Override
    public void onToDoListEmpty(int delay) {
        AppLog.d(getLogTag(), "onToDoListEmpty: mToDoListRV" + recyclerView);
        if (recyclerView != null) {
            if (todoGuide != null) {
                todoGuide.onLoadDataSuccess(new ArrayList<>(0));
            }
            if (delay > 0) {
                recyclerView.postDelayed(emptyStateRunnable, delay);
            } else if (!isEditing()) {
                showEmptyState();
            }
        }
        if (shouldUpdateCount()) {
            viewModel.getTodoCount().setValue(0);
        }
        onItemFocused(0);
    }

    @Override
    public void onItemRemoved(int position, ToDoBean bean) {}

    /**
     * Sets the title count to the number of type-0 rows when shouldUpdateCount allows, and only
     * logs the finished rows.
     */
    @Override
    public void updateTodoCount() {
        if (adapter == null) {
            return;
        }
        if (shouldUpdateCount()) {
            viewModel.getTodoCount().setValue((int) adapter.getData().stream()
                    .filter(bean -> isNormalBean(bean)).count());
        }
        AppLog.d("ToDoFragment", "finishCount = " + (int) adapter.getData().stream()
                .filter(bean -> isFinishedBean(bean)).count());
    }

    /** A to-do is being made from this page (a pull-down creation is loading). */
    public boolean isBuildingNewTodo() {
        // True only when the loading value is TRUE; null counts as false.
        return Boolean.TRUE.equals(viewModel.getCreateLoading().getValue());
    }

    /** The guide is about to show its tip on the first row: no row may stay swiped open. */
    public void onTodoGuideShow() {
        closeSwipeMenu();
    }

    /**
     * Before the view exists the guid is only stored, and onToDoListShow scrolls to it once data
     * arrives.
     */
    public void setPendingGuid(String guid) {
        pendingGuid = guid;
        if (recyclerView != null) {
            scrollToPendingGuid();
        }
    }

    /**
     * Reminder screen callback. A list row is given by bean and position; a creation card is given
     * by its layout, with a null bean and position -1. Confirming shows the FAB, and deleting
     * clears the reminder and refocuses the row.
     */
    class ReminderCallback implements AlarmEditListener {
        private final ToDoBean bean;
        private final int position;
        private final ConstraintLayout layout;

        ReminderCallback(ToDoBean bean, int position, ConstraintLayout layout) {
            this.bean = bean;
            this.position = position;
            this.layout = layout;
        }

        @Override
        public void onConfirm() {
            ToDoFragment.this.showAddFab();
        }

        @Override
        public void onCancel() {}

        @Override
        public void onDelete() {
            ToDoFragment.this.onReminderDeleted(bean, position, layout);
            if (bean != null) {
                ToDoFragment.this.onItemFocused(ToDoFragment.this.adapter.getData().indexOf(bean));
            }
        }
    }

    /**
     * Blur calculator put into the coordinator by reflectBlurLogic, which changes the
     * scroll-progress values before the base class applies them.
     */
    public class BlurCalculator extends dh.b_2 {
        public BlurCalculator(VCommonLayoutCoordinator coordinator) {
            super(coordinator);
        }

        @Override
        public void b(float progress) {
            try {
                LinearLayoutManager manager = (LinearLayoutManager) ToDoFragment.this.recyclerView.getLayoutManager();
                int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                View firstVisibleChild = manager.findViewByPosition(firstVisiblePosition);
                int top = firstVisibleChild != null ? firstVisibleChild.getTop() : 0;
                if (firstVisiblePosition <= 0) {
                    if (firstVisiblePosition != -1
                            && top < ToDoFragment.this.recyclerView.getPaddingTop() - UiUtils.dpToPx(4.0F)) {
                        progress = 1.0F;
                    }
                } else {
                    progress = 1.0F;
                }
            } catch (Exception e) {
                AppLog.e("ToDoFragment", "onScrollTopCalculated exception : " + e);
            }
            super.b(progress);
        }

        @Override
        public void c(float progress) {
            if (ToDoFragment.this.isHidden()) {
                return;
            }
            if (progress < 1.0F) {
                try {
                    LinearLayoutManager manager =
                            (LinearLayoutManager) ToDoFragment.this.recyclerView.getLayoutManager();
                    if (manager.findLastVisibleItemPosition() < manager.getItemCount() - 1) {
                        progress = 1.0F;
                    }
                } catch (Exception e) {
                    AppLog.e("ToDoFragment", "onScrollBottomCalculated exception : " + e);
                }
            }
            super.c(progress);
        }
    }
}
