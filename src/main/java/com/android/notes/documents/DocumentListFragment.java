package com.android.notes.documents;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.home.view.HomeRefreshHeaderLayoutAdapterView;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DialogTitleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ViewPositionUtils;
import com.android.notes.widget.BaseNestedScrollRefreshLoadMoreLayout;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.android.notes.widget.EmptyRecyclerView;
import com.android.notes.widget.NotesTextView;
import com.android.notes.widget.PopupItem;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;
import com.torviria.widget.dialog.r_2;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.scrollbar.f_2;
import com.torviria.widget.vcoordinatorlayout.VAppBarLayout;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.connect.R;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.HorizontalScene;

import androidx.annotation.Keep;

import batch.BatchHelper;

import converter.ConverterFactory;
import converter.ItemConverter;

import docactions.DocumentActions;
import docactions.DocumentTypes;

import docrename.ShareHelper;

import docselect.DocumentSelectionManager;

import docstore.DocumentRepository;

import docfilter.DocumentFileFilter;

import editmode.SelectionListener;

import editor.EditorCache;

import eventbus.EventBus;

import tasks.NoteTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import listui.EmptyStateAdapter;
import listui.SelectionBar;

import model.DocumentEntry;
import model.DocumentItem;

import move.MoveHelper;
import move.PrivacyMoveTask;

import opening.OpenDocOperation;

import picker.FolderPicker;

import popupitems.MenuListItem;

import selectadapter.SelectableAdapter;
import selectadapter.SelectionChangeListener;

import model.SelectableItem;

import sharing.ShareUtils;

import star.StarHelper;

import syncevents.AutoSyncEvent;

import worker.WorkerThread;

/**
 * The three listener interfaces are the callback channels of the batch, rename and star helpers
 * this class builds with itself as listener. Their callbacks (onOperationDone,
 * onOperationFinished, onDataChanged) all lead to notifyParentFragment.
 */
public class DocumentListFragment extends Fragment
        implements ShareHelper.Listener,
        BatchHelper.Listener,
        StarHelper.Listener {

    private static final String TAG = "DocumentListFragment";
    private static final String DOCUMENT_BANNER_DATA = "DocumentBannerData";
    private EmptyRecyclerView recyclerView;
    private View rootView;
    private VLinearMenuView bottomMenu;
    /**
     * Wraps bottomMenu. setEditMode calls its m and p methods when the menu enters or leaves edit
     * mode.
     */
    private com.torviria.widget.vlinearmenu.b_2 bottomMenuHelper;
    /**
     * Set only through newInstance and handed to swipeCallback in initRecyclerView, so it has to
     * be in place before the view is created.
     */
    private SwipeCallback.Listener fragmentListener;
    private SwipeCallback swipeCallback;
    private LinearLayoutManager layoutManager;
    private DocumentsAdapter adapter;
    private MenuItem2 moveToFolderItem;
    private MenuItem2 renameItem;
    private MenuItem2 shareItem;
    private MenuItem2 starItem;
    private MenuItem2 moreItem;
    private VListPopupWindow moreMenuPopup;
    /**
     * Zero shows every document. Any other value keeps only documents whose category equals
     * getIconResId() for this value. Set only by newInstance, never from saved state.
     */
    private int fragmentType;
    // Assigned once and never read.
    private boolean initialLoad = true;

    /**
     * Handles per-row actions and taps from the adapter. Action codes handled: 4 renames, 2
     * shares, 5 toggles the star. Any other code does nothing.
     */
    private DocumentsAdapter.OnItemActionListener itemClickListener = new DocumentsAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(int action, View sibling, DocumentItem item, int position) {

            // activity is cleared in onDetach, so a late row callback after detach or during
            // finish is dropped here.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            } else {
                switch (action) {
                    case 4:
                        editDocumentName(item);
                        BuriedPointReporter.report("040|71|4|10",
                                true, "btm_name", "1");
                        break;
                    case 2:
                        shareDocuments(item);
                        BuriedPointReporter.report("040|71|4|10",
                                true, "btm_name", "2");
                        break;
                    case 5:
                        // A flag of 1 is read as already starred, so the action unstars (isStar
                        // false). Any other flag value stars the item. For example, flag 0 gives
                        // isStar true and reports "3".
                        boolean isStar = (item.getFlag() != 1);
                        setStarredState(isStar, item);
                        BuriedPointReporter.report("040|71|4|10",
                                true, "btm_name", isStar ? "3" : "4");
                        break;
                }
            }
        }

        // Rows whose data is not a DocumentItem (for example, a banner entry) are ignored.
        @Override
        public void onItemClick(SelectableItem item, int position) {
            if (item.mData instanceof DocumentItem) {
                openDocument((DocumentItem) item.mData);
            }
        }

    };

    /**
     * Adds room below the list for the bottom menu, or restores normal spacing when leaving choice
     * mode.
     */
    private void updateBottomPadding(boolean isChoiceMode) {
        if (getContext() == null) {
            LogUtils2.info(TAG, "getContext() failed!");
            return;
        }
        int bottomViewHeight = bottomMenu.getMeasuredHeight();
        LogUtils2.info(TAG, "updateRecyclerViewBottomPadding:"
                + " bottomViewHeight = " + bottomViewHeight
                + ";isChoiceMode = " + isChoiceMode);
        // Before the menu's first layout its measured height is 0. The work is deferred to the
        // next global layout and the listener removes itself, so it runs only once.
        if (bottomViewHeight == 0) {
            bottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    applyBottomPadding(isChoiceMode, bottomMenu.getMeasuredHeight());
                    bottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            applyBottomPadding(isChoiceMode, bottomMenu.getMeasuredHeight());
        }
    }

    /**
     * Passes the items to the batch helper together with the current editing and allSelected
     * flags. The helper is made on first use and released in onPause and onDestroyView.
     */
    private void shareDocuments(DocumentItem... items) {
        if (batchHelper == null) {
            batchHelper = DocumentActions.createBatchHelper(activity, this);
        }
        batchHelper.perform(editing, allSelected, items);
    }

    /**
     * The picker is built once and reused. Whatever list it reports back goes straight to
     * shareFiles.
     */
    private void showFolderPicker(List<DocumentItem> items) {
        if (folderPicker == null) {
            folderPicker = new FolderPicker(getActivity(), new FolderPicker.Callback() {
                @Override
                public void onPicked(List<DocumentItem> items) {
                    shareFiles(items);
                }
            });
        }
        folderPicker.show(items);
    }

    /**
     * Returns a new list, in adapter order, of the DocumentItem data of every selected entry. It
     * is empty when the adapter has no entries or nothing is selected, and callers rely on that
     * for enabling menu items.
     */
    private List<DocumentItem> getSelectedDocuments() {
        final List<DocumentEntry> entries = adapter.entries;
        final List<DocumentItem> items = new ArrayList<>();
        if (entries != null) {
            for (final DocumentEntry entry : entries) {
                if (entry.isSelected && entry.mData instanceof DocumentItem) {
                    items.add((DocumentItem) entry.mData);
                }
            }
        }
        return items;
    }

    /**
     * Maps fragmentType 1 to 5 to a resource id. Type 2 and every unlisted type (0, 6, ...) give
     * the same id. The value is also the category matchesFragmentType compares against, so
     * changing an id here changes which documents a tab shows.
     */
    private int getIconResId() {
        return fragmentType == 2 ? 2131232046 : (fragmentType == 3 ? 2131231881
                : (fragmentType == 4 ? 2131231949 : (fragmentType == 1 ? 2131231941
                : (fragmentType == 5 ? 2131231991 : 2131232046))));
    }

    /**
     * Builds the five bottom-menu items with ids 0 to 4 in the order added: move, rename, share,
     * star, more. Later code addresses the star item as index 3 and the more item as index 4, so
     * the order must not change.
     */
    private void initMenu() {
        moveToFolderItem = new MenuItem2(ResourceUtils2.createIcon(
                ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                ResourceUtils2.selectRes(2131757590, 2131757643),
                2131233074),
                getString(2131755897),
                0);
        renameItem = new MenuItem2(ResourceUtils2.createIcon(
                ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                ResourceUtils2.selectRes(2131757590, 2131757618),
                2131232988),
                getString(2131755894),
                1);
        shareItem = new MenuItem2(ResourceUtils2.createIcon(
                ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                ResourceUtils2.selectRes(2131757590, 2131757556),
                2131232873),
                getString(2131755792),
                2);
        starItem = new MenuItem2(ResourceUtils2.createIcon(
                ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                ResourceUtils2.selectRes(2131757590, 2131757549),
                2131232941),
                getString(2131757691),
                3);
        moreItem = new MenuItem2(ResourceUtils2.createIcon(
                ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                ResourceUtils2.selectRes(2131757590, 2131757595),
                2131233668),
                getString(2131755954),
                4);

        bottomMenu.addMenuItem(moveToFolderItem);
        bottomMenu.addMenuItem(renameItem);
        bottomMenu.addMenuItem(shareItem);
        bottomMenu.addMenuItem(starItem);
        bottomMenu.addMenuItem(moreItem);

        final boolean enableShare
                = NoteTaskManager.getInstance().isSupportSharing();
        final boolean inPrivacy = NoteTaskManager.getInstance().isInPrivacyMode();
        // The star item is hidden in privacy mode. The more item is shown only when sharing is
        // supported or privacy mode is on. setEditMode applies the same two rules again each time
        // edit mode starts.
        bottomMenu.setItemVisible(3, !inPrivacy);
        bottomMenu.setItemVisible(4, enableShare || inPrivacy);

        bottomMenu.setMaxItems(5);

        bottomMenu.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int id) {
                // Taps that come too quickly after the previous one are dropped.
                if (StaticUtils.isFastClick()) {
                    return;
                }
                // The clicked item is found by id in the menu's list and compared by identity with
                // the fields above, not by title.
                final MenuItem2 clicked
                        = bottomMenu.getListMenuNew().get(id);
                final List<DocumentItem> items = getSelectedDocuments();
                if (clicked == moveToFolderItem) {
                    showFolderPicker(items);
                    BuriedPointReporter.report("040|71|10|10",
                            true, "btm_name", "7");
                } else if (clicked == renameItem) {
                    // Rename applies only to exactly one selected document. With zero or several,
                    // only the report is sent.
                    if (items.size() == 1) {
                        editDocumentName(items.get(0));
                    }
                    BuriedPointReporter.report("040|71|10|10",
                            true, "btm_name", "1");
                } else if (clicked == shareItem) {
                    shareDocuments(items.toArray(new DocumentItem[items.size()]));
                    BuriedPointReporter.report("040|71|10|10",
                            true, "btm_name", "2");
                } else if (clicked == starItem) {
                    // The star title doubles as state: updateMenuState sets it to the star string
                    // when not all selected items are starred. So a match means "star all" and any
                    // other title means "unstar all".
                    final boolean star
                            = getString(2131757691).equals(starItem.getTitle());
                    setStarredState(star, items.toArray(new DocumentItem[items.size()]));
                    BuriedPointReporter.report("040|71|10|10",
                            true, "btm_name", star ? "3" : "4");
                } else if (clicked == moreItem) {
                    // The more item stays disabled while its popup is open. The popup's dismiss
                    // listener enables it again.
                    moreItem.setEnabled(false);
                    final List<com.torviria.widget.popup.a_2>
                            popupItems = new ArrayList<>();
                    final int moreMenuPopupBackground = ResourceUtils2.getDimenPx(2131168585);
                    // The order of these entries matters: in privacy mode the popup listener in
                    // showMorePopup sends position 0 with flag 0 and the other entry with flag 1.
                    // Outside privacy mode the single entry moves with flag 1.
                    if (inPrivacy) {
                        popupItems.add(new PopupItem(
                                activity.getResources().getString(2131756655),
                                ResourceUtils2.selectRes(2131757591,
                                        2131757599),
                                2131233677,
                                moreMenuPopupBackground,
                                500, 2131101894));
                        popupItems.add(new PopupItem(
                                activity.getResources().getString(2131756647),
                                ResourceUtils2.selectRes(2131757591,
                                        2131757598),
                                2131233674,
                                moreMenuPopupBackground,
                                500, 2131101894));
                    } else {
                        popupItems.add(new PopupItem(
                                activity.getResources().getString(2131756645),
                                ResourceUtils2.selectRes(2131757591,
                                        2131757597),
                                2131233674,
                                moreMenuPopupBackground,
                                500, 2131101894));
                    }
                    showMorePopup(items, moreItem.getItemView(), popupItems);
                }
            }
        });

        bottomMenu.setMode(3);
        bottomMenu.setSeletedState(false);
        bottomMenu.refreshMenuItems();

        // With accessibility on, each item's icon view is hidden from accessibility services. The
        // loop stops at the first child that has no icon view.
        if (AccessibilityUtils.enabled) {
            for (int i = 0; i < bottomMenu.getChildCount(); i++) {
                final View icon = bottomMenu.getChildAt(i)
                        .findViewById(R.id.icon);
                if (icon == null) {
                    break;
                }
                icon.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        // Nothing is selected yet, so this disables rename, share, more and star until a selection
        // exists.
        updateMenuState();
        addHoverEffect();
        updateLayoutParams();
    }

    /**
     * Builds the list: layout manager, adapter, empty-state header, swipe handling and fast
     * scroller. It runs before initMenu in onCreateView because updateMenuState reads
     * adapter.entries.
     */
    private void initRecyclerView() {
        applyStatusBarPadding();

        // An IndexOutOfBoundsException thrown during a layout pass is logged and that pass ends
        // without crashing the fragment.
        layoutManager = new LinearLayoutManager(activity) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    LogUtils2.warn(TAG,
                            "LinearLayoutManager <onLayoutChildren> ignore IndexOutOfBoundsException: "
                                    + e);
                }
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // When the banner is shown and the first entry's data is the banner marker string, that
        // entry is dropped before the adapter is built.
        if (NotesUtils.isBannerShown(activity) && !items.isEmpty() && items
                .get(0)
                .getData()
                .equals(DOCUMENT_BANNER_DATA)) {
            items.remove(0);
        }
        // setFileList and reloadAdapter later refill this same items list object and then notify
        // the adapter.
        adapter = new DocumentsAdapter(activity, items, editModeListener, itemClickListener);
        // Stable ids let RecyclerView keep views and animations matched to the same entry across
        // notifyDataSetChanged calls.
        adapter.setHasStableIds(true);

        adapter.setItemClickListener(
                new SelectableAdapter.ItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // In select mode, a tap updates the tapped row's icon through the
                        // selection manager to match the entry's selected state. Rows without a
                        // bound holder on screen are skipped.
                        if (DocumentSelectionManager.getInstance().isSelectMode()) {
                            final DocumentEntry entry = adapter.entries.get(position);
                            final RecyclerView.ViewHolder holder
                                    = recyclerView.findViewHolderForAdapterPosition(position);
                            if (entry != null && holder != null
                                    && entry.mData instanceof DocumentItem
                                    && holder instanceof DocumentsAdapter.ContentViewHolder) {
                                final DocumentItem document = (DocumentItem) entry.mData;
                                final DocumentsAdapter.ContentViewHolder vh = (DocumentsAdapter.ContentViewHolder) holder;
                                DocumentSelectionManager.getInstance().updateItemIcon(document,
                                        vh.iconView, entry.isSelected());
                            }
                        }
                    }

                    @Override
                    public void onMenuRequested() {
                        // Opens the selection manager's action menu for the currently selected
                        // documents, anchored on the window's decor view.
                        DocumentSelectionManager.getInstance().showActionMenu(
                                getSelectedDocuments(),
                                activity.getWindow().getDecorView());
                    }

                    @Override
                    public boolean isSelectionMode() {
                        return DocumentSelectionManager.getInstance().isSelectMode();
                    }

                });
        adapter.setRightClickListener(new SelectableAdapter.ItemRightClickListener() {
            @Override
            public void onItemRightClick(View clickView, PointF point, int position) {
                // The position is checked against the entry list first, and right-click menus are
                // not shown while the adapter is in edit mode.
                if (adapter.entries != null
                        && adapter.entries.size() > position
                        && position >= 0
                        && !adapter.isEditMode()) {
                    showRightClickMenu(activity, clickView, point, position);
                }
                LogUtils2.info(TAG, "onItemRightClick : position =  [ " + position + " ]");
            }
        });

        // The empty-state adapter comes first in the ConcatAdapter, so its view sits above the
        // document rows.
        emptyStateView = new EmptyStateAdapter(recyclerView);

        // The observer keeps the empty state in step with changes, insertions and removals.
        // onDestroyView unregisters it.
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(new ConcatAdapter(emptyStateView, adapter));

        swipeCallback = new SwipeCallback(recyclerView);
        swipeCallback.setListener(fragmentListener);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        // Decides per touch whether a swipe may start. If there is no child under the touch, the
        // holder is null and canSwipe decides for it. If swipeCallback is gone, swiping is
        // allowed.
        recyclerView.setSwipeConfig(true,
                new EmptyRecyclerView.TouchInterceptor() {
                    @Override
                    public boolean onInterceptTouch(MotionEvent event) {
                        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        RecyclerView.ViewHolder holder = child != null
                                ? recyclerView.getChildViewHolder(child) : null;
                        return swipeCallback != null ? swipeCallback.canSwipe(holder) : true;
                    }

                    @Override
                    public void onFling(float velocity) {
                        if (swipeCallback != null) {
                            swipeCallback.onFling(velocity);
                        }
                    }
                });

        fastScroller = DisplayUtils.createFastScroller(recyclerView);
        fastScroller.i0(true);

        // This j0 call is posted so that it runs after the current layout pass, and only while an
        // adapter exists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    fastScroller.j0(true);
                }
            }
        });

    }

    /**
     * Does nothing unless setLayoutCoordinator supplied a coordinator with an app bar. Otherwise,
     * a title tap scrolls smoothly to the top and the list's scroll-to-top event expands the app
     * bar.
     */
    private void initToolbar() {
        if (layoutCoordinator == null || layoutCoordinator.getAppBarLayout() == null) {
            return;
        }
        final VAppBarLayout appBar = layoutCoordinator.getAppBarLayout();
        layoutCoordinator.getVToolbar().setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(true);
            }
        });
        recyclerView.setScrollTopExpandListener(new com.torviria.widget.recyclerview.c_2() {
            @Override
            public void a() {
                appBar.setExpanded(true);
            }
        });
    }

    /**
     * Returns true only if the sync state is unchanged and both lists hold equal items in the same
     * order. If login or sync restriction changed since the last check, syncEnabled is updated and
     * false is returned, forcing a reload even for identical lists. Example: logged out when
     * attached, logged in now, so false once, then normal comparison on the next call.
     */
    private boolean isSameListData(List<DocumentItem> newItems, List<DocumentItem> oldItems) {
        boolean isNeedReload = syncEnabled != (NotesUtils.isLoggedIn(NotesBaseApplication.getInstance())
                && !NotesUtils.isSyncRestricted());
        if (isNeedReload) {
            syncEnabled = NotesUtils.isLoggedIn(NotesBaseApplication.getInstance())
                    && !NotesUtils.isSyncRestricted();
            LogUtils2.info(TAG, "isSameListData return, mIsSyncEnable = " + syncEnabled);
            return false;
        } else {
            final int size = newItems.size();
            if (size != oldItems.size()) {
                return false;
            }
            for (int i = 0; i < size; ++i) {
                if (!newItems.get(i).equals(oldItems.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private EmptyStateAdapter emptyStateView;

    /**
     * Emptiness comes from fileList, the filtered documents, not from the converted entries. Both
     * the view and the list must exist.
     */
    public void updateEmptyState() {

        if (emptyStateView != null && fileList != null) {
            emptyStateView.updateEmptyState(fileList.isEmpty(), false);
        }
    }

    /**
     * Scrolls to the first document entry whose path equals the pending path. If none matches yet,
     * the path is kept so that a later setFileList or onShown can try again. It is cleared only
     * after a successful scroll.
     */
    private void scrollToPendingPosition() {
        if (TextUtils.isEmpty(pendingScrollPath)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i)
                    .mData instanceof DocumentItem) {
                DocumentItem item = (DocumentItem) items.get(i)
                        .mData;
                if (pendingScrollPath.equals(item.getPath())) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        recyclerView.scrollToPosition(position);
        pendingScrollPath = null;
    }

    private String pendingScrollPath;

    /**
     * Does nothing when the adapter has not been built.
     */
    private void notifyAdapterSelection() {
        Optional.ofNullable(adapter)
                .ifPresent(SelectableAdapter::refreshSelection);
    }

    /**
     * Marks every entry whose document identity is in the manager's selection as selected. Entries
     * already selected stay selected, none are cleared, and the whole adapter is redrawn.
     */
    private static void restoreSelection(DocumentsAdapter adapter) {
        final Set<Long> selection
                = DocumentSelectionManager.getInstance().getSelection()
                .stream().map(DocumentItem::getIdentity)
                .collect(Collectors.toSet());
        final List<DocumentEntry> entries = adapter.entries;
        if (entries != null && selection != null) {
            for (final DocumentEntry entry : entries) {
                if (entry.mData instanceof DocumentItem) {
                    final DocumentItem item = (DocumentItem) entry.mData;
                    if (selection.contains(item.getIdentity())) {
                        entry.isSelected = true;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter's own selection, then every entry flag. It does not touch the selection
     * manager or redraw.
     */
    private static void clearSelection(DocumentsAdapter adapter) {
        adapter.clearSelection();
        final List<DocumentEntry> entries = adapter.entries;
        if (entries != null) {
            for (final DocumentEntry entry : entries) {
                entry.isSelected = false;
            }
        }
    }

    /**
     * Set by updateSelectionCount and selectAll and passed on to the batch helper with each share.
     */
    private boolean allSelected;

    /**
     * Counts only entries holding a DocumentItem. Example: 2 of 5 selected gives allSelected false
     * and the bar shows 2/5. With no documents, 0 == 0 makes allSelected true. A report is sent
     * once two or more are selected.
     */
    private void updateSelectionCount(SelectionBar bar) {
        int selectedCount = 0;
        int totalCount = 0;
        if (adapter.entries != null) {
            for (final DocumentEntry entry : adapter.entries) {
                if (entry.mData instanceof DocumentItem) {
                    totalCount += 1;
                    if (entry.isSelected) {
                        selectedCount += 1;
                    }
                }
            }
        }
        allSelected = selectedCount == totalCount;
        bar.setCount(selectedCount, totalCount);
        if (selectedCount >= 2) {
            BuriedPointReporter.report("040|71|11|10",
                    true);
        }
    }

    /**
     * Each selection change enters edit mode, which is a no-op when already editing, then
     * refreshes the bar count and the bottom-menu state.
     */
    private void onSelectionChanged(Object data) {
        enterEdit();
        Optional.ofNullable(selectionBar)
                .ifPresent(this::updateSelectionCount);
        updateMenuState();
    }

    /**
     * Runs after the item change animation that onDataChanged waits out.
     */
    private void refreshAfterAnimation() {
        updateEmptyState();
    }

    /**
     * Marks every document entry selected. In select mode it also appends any document missing
     * from the manager's selection, matched by identity so nothing is added twice. The counts go
     * to the selectionBar field, and setAllSelected(true) is called only when entries exist.
     */
    private void selectAll(SelectionBar bar) {
        final List<DocumentEntry> entries = adapter.entries;
        final List<DocumentItem> selection = DocumentSelectionManager.getInstance().getSelection();
        final Set<Long> identities
                = selection.stream()
                .map(DocumentItem::getIdentity).collect(Collectors.toSet());
        int total = 0, selected = 0;
        if (entries != null && identities != null) {
            for (final DocumentEntry entry : entries) {
                if (entry.mData instanceof DocumentItem) {
                    final DocumentItem item = (DocumentItem) entry.mData;
                    if (DocumentSelectionManager.getInstance().isSelectMode() &&
                            !identities.contains(item.getIdentity())) {
                        selection.add(item);
                    }
                    entry.isSelected = true;
                    selected += 1;
                    total += 1;
                }
            }
            DocumentSelectionManager.getInstance().setAllSelected(true);
        }
        allSelected = selected == total;
        selectionBar.setCount(selected, total);
    }

    /**
     * Compares the document's category with the value getIconResId gives for this fragment's type,
     * so both must use the same ids.
     */
    private boolean matchesFragmentType(DocumentItem item) {
        return DocumentTypes.getCategory(item.getType())
                == getIconResId();
    }

    /**
     * Runs a right-click popup choice. The choice is matched by the entry's title string, not its
     * position, so entries that shift between privacy and normal mode still reach the right
     * action. The first title, also used by the bottom menu's move item, calls shareFiles. The two
     * move titles other than the privacy-only one both use flag 1.
     */
    private void onPopupItemClick(VListPopupWindow popup, List<com.torviria.widget.popup.a_2> popupItems,
                                         Context context, List<DocumentItem> documents,
                                         DocumentItem document,
                                         AdapterView<?> parent, View view, int idx, long id) {
        if (StaticUtils.isFastClick()) {
            return;
        }
        if (popup.isShowing()) {
            // The popup is dismissed before the action runs, so a dialog the action opens does not
            // sit behind it.
            popup.dismiss();
        }
        final String title
                = popupItems.get(idx).j();
        if (TextUtils.equals(title, context.getString(2131755897))) {
            shareFiles(documents);
        } else if (TextUtils.equals(title, context.getString(2131755894))) {
            editDocumentName(document);
        } else if (TextUtils.equals(title, context.getString(2131755792))) {
            shareDocuments(document);
        } else if (TextUtils.equals(title, context.getString(2131757691))) {
            setStarredState(true, document);
        } else if (TextUtils.equals(title, context.getString(2131755593))) {
            setStarredState(false, document);
        } else if (TextUtils.equals(title, context.getString(2131756655))) {
            moveDocumentsTo(0, documents);
        } else if (TextUtils.equals(title, context.getString(2131756647))) {
            moveDocumentsTo(1, documents);
        } else if (TextUtils.equals(title, context.getString(2131756645))) {
            moveDocumentsTo(1, documents);
        }
    }

    /**
     * Every selection change reported by the adapter ends in onSelectionChanged.
     */
    private SelectionChangeListener editModeListener =
            data -> onSelectionChanged(data);

    private static boolean isSameDocument(DocumentItem item1, DocumentItem item2) {
        return item2.getIdentity() == item1.getIdentity();
    }

    /**
     * The total shown is the adapter's item count, which includes any entry that is not a
     * document.
     */
    private void clearSelectionCount(SelectionBar bar) {
        bar.setCount(0, adapter.getItemCount());
    }

    /**
     * The move runs on a background thread, and the helper is created there on first use. The list
     * is passed as given, so callers hand in the list they want moved.
     */
    private void moveDocumentsTo(int flag, List<DocumentItem> folders) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                MoveHelper helper = moveHelper;
                if (helper == null) {
                    helper = DocumentActions
                            .createMoveHelper(getActivity(), DocumentListFragment.this);
                    moveHelper = helper;
                }
                helper.move(flag, folders, null);
            }
        });
    }

    /**
     * The type and listener are plain fields, not fragment arguments, so they are set only on
     * instances made through this factory.
     */
    public static DocumentListFragment newInstance(int type, SwipeCallback.Listener fragmentListener) {
        final DocumentListFragment fragment = new DocumentListFragment();
        fragment.fragmentType = type;
        fragment.fragmentListener = fragmentListener;
        return fragment;
    }

    /**
     * Taps do nothing while editing. Otherwise a loading dialog is shown before the open helper
     * starts, and dismissDialog removes it.
     */
    private void openDocument(DocumentItem item) {
        if (editing) {
            return;
        }
        BuriedPointReporter.report("040|71|2|10",
                true, "type", item.getType());
        if (openHelper == null) {
            openHelper = DocumentActions.createOpenHelper(activity, this);
        }
        showLoadingDialog();
        openHelper.open(item);
    }

    /**
     * Reset to its default in onDestroyView through NotesUtils.resetRefreshLayout. Sync tips in
     * receiveAutomaticSyncEvent are shown through it.
     */
    private BaseNestedScrollRefreshLoadMoreLayout refreshLayout;
    /**
     * Last known "logged in and sync not restricted" state. isSameListData compares against it to
     * force a reload when it changes.
     */
    private boolean syncEnabled;
    private SelectionBar selectionBar;
    /**
     * True between enterEdit and exitEdit. It blocks opening documents and lengthens the
     * parent-notify delay to 300 ms.
     */
    private boolean editing;
    private SelectionListener selectionListener;

    private Dialog progressDialog;
    private Activity activity;
    private f_2 fastScroller;
    /**
     * Padding last applied for choice mode: menu height plus its bottom margin. applyBottomPadding
     * keeps it as a floor after leaving choice mode.
     */
    private int bottomPaddingPx;
    /**
     * The bottom-menu item views registered for hover by addHoverEffect, so that removeHoverEffect
     * can unregister the same views.
     */
    private List<View> hoverTargets;

    /**
     * Unregisters the bottom-menu hover targets, but only when the activity's helper is a
     * CloudSecondPageHoverHelper and targets were registered. The menu's hover is then paused.
     */
    private void removeHoverEffect() {
        if (!DeviceTypeChecker.isTablet() && !(activity instanceof Notes)) {
            LogUtils2.info(TAG, "<removeHoverEffect> mActivity== null OR not table, return");
            return;
        }
        final HoverEventHelper helper = ((Notes) activity).getHoverEventHelper();
        if (helper instanceof CloudSecondPageHoverHelper) {
            final CloudSecondPageHoverHelper hoverHelper
                    = (CloudSecondPageHoverHelper) helper;
            if (hoverTargets != null && bottomMenu != null) {
                hoverHelper.removeHoverTargets(hoverTargets, bottomMenu);
                bottomMenu.pauseHover();
            }
        } else {
            LogUtils2.info(TAG, "<removeHoverEffect> HoverEventHelper NULL");
        }
    }

    /**
     * If the activity has no hover effect, a new one is built over the window's decor view. The
     * non-null menu item views are then registered as horizontal hover targets and given to the
     * bottom menu.
     */
    private void addHoverEffect() {
        if (!DeviceTypeChecker.isTablet() && !(activity instanceof HoverFragmentActivity)) {
            LogUtils2.info(TAG, "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEffect = ((HoverFragmentActivity) activity).getHoverEffect();
        if (hoverEffect == null) {
            LogUtils2.info(TAG, "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEffect = new HoverEffect((ViewGroup) activity.getWindow().getDecorView());
        }
        if (bottomMenu != null && bottomMenu.getListMenuNew() != null) {
            hoverTargets = bottomMenu.getListMenuNew().stream().filter(Objects::nonNull)
                    .map(MenuItem2::getItemView).collect(Collectors.toList());
            hoverEffect.addHoverTargets(hoverTargets, bottomMenu, new HorizontalScene(), 50, 50, 8);
            bottomMenu.setHoverEffect(hoverEffect);
        }
    }

    /**
     * Each helper is created on first use with this fragment as listener. onDestroyView releases
     * all of them, and only moveHelper and folderPicker are also set to null there.
     */
    private BatchHelper batchHelper;
    private ShareHelper shareHelper;
    private OpenDocOperation openHelper;
    private StarHelper starHelper;
    private MoveHelper moveHelper;

    /**
     * Starts a rename of the one document through the rename helper, passing null as the second
     * argument.
     */
    private void editDocumentName(DocumentItem item) {
        if (shareHelper == null) {
            shareHelper = DocumentActions.createRenameHelper(activity, this);
        }
        shareHelper.rename(item, null);
    }

    @Override
    public void onOperationDone() {
        notifyParentFragment();
    }

    @Override
    public void onOperationFinished() {
        notifyParentFragment();
    }

    /**
     * Refreshes the selection bar and pauses swiping, then asks the parent DocumentsFragment to
     * reload. The reload is delayed 300 ms while editing and posted at once otherwise. Posts still
     * pending are dropped by the removeCallbacksAndMessages calls in onDestroyView and onDestroy.
     */
    private void notifyParentFragment() {

        final boolean delayDataChanged = editing;

        if (selectionBar != null) {
            selectionBar.refreshState();
        }

        if (swipeCallback != null) {
            swipeCallback.pause();
        }
        final long time = delayDataChanged ? 300L : 0L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Fragment parent = getParentFragment();
                if (parent instanceof DocumentsFragment) {
                    ((DocumentsFragment) parent).onVisible();
                }
            }
        }, time);
    }

    /**
     * Builds MediaStore content URIs for the documents and sends them with the chooser in
     * ShareUtils. If any document has an empty path, the loop stops and the whole list goes to the
     * selection manager's sendSelected instead. Documents with no MediaStore row are left out of
     * the URI list without notice.
     */
    private void shareFiles(List<DocumentItem> documents) {
        AtomicBoolean found = new AtomicBoolean();
        ArrayList<Uri> uris = new ArrayList<>();
        for (DocumentItem item : documents) {
            final String path = item.getPath();

            // A document without a path is sent through the selection manager instead
            if (TextUtils.isEmpty(path)) {
                found.set(true);
                break;
            }
            String[] projection = { MediaStore.MediaColumns._ID };
            String selection = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = { path };
            Uri contentUri = MediaStore.Files.getContentUri("external");
            Uri resultUri = null;

            try (Cursor cursor = getContext().getContentResolver().query(
                    contentUri, projection, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    resultUri = ContentUris.withAppendedId(contentUri, id);
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "mShareMenu Exception", e);
            }
            if (resultUri != null) {
                uris.add(resultUri);
            }
        }

        String mimeType = documents.size() == 1 ?
                ShareUtils.getMimeType(documents.get(0).getType()) : "*/*";
        if (found.get()) {
            DocumentSelectionManager.getInstance().sendSelected(activity, documents);
        } else {
            ShareUtils.sendFiles(activity, uris, mimeType);
            // Marks the selection bar for a refresh in the next onResume, after the share target
            // returns.
            needsRefresh = true;
        }
    }

    /**
     * Converted rows the adapter shows, refilled in place by setFileList and reloadAdapter.
     */
    private List<DocumentEntry> items = new ArrayList<>();
    private VListPopupWindow rightClickPopup;
    private Handler handler = new Handler();
    /**
     * Filtered documents before conversion. Empty-state checks and reloadAdapter read from it.
     */
    private List<DocumentItem> fileList = new ArrayList<>();

    /**
     * Shows the reusable "more" popup under the bottom menu's more item. It returns early when
     * there are no entries or no documents. The documents are copied into popupTargets, which the
     * click listener moves.
     */
    private void showMorePopup(List<DocumentItem> documents, View anchor, List<com.torviria.widget.popup.a_2> items) {
        if (VCollectionUtils.isEmpty(items) || VCollectionUtils.isEmpty(documents)) {
            return;
        }

        if (moreMenuPopup == null) {
            moreMenuPopup = new VListPopupWindow(activity);
        }

        popupTargets.clear();
        popupTargets.addAll(documents);
        moreMenuPopup.U0(items);
        moreMenuPopup.setAnchorView(anchor);
        PopupItem.applyStyle(moreMenuPopup);
        moreMenuPopup.H0(1);
        moreMenuPopup.setDropDownGravity(Gravity.END);
        moreMenuPopup.K0(false);
        // Shifts the popup 5 dp toward the end edge. In RTL layouts the sign flips, so 5 dp
        // becomes -5 dp.
        int offset = DisplayUtils.dpToPx(5.0F);
        if (DisplayUtils.isRtl()) {
            moreMenuPopup.setHorizontalOffset(-offset);
        } else {
            moreMenuPopup.setHorizontalOffset(offset);
        }
        moreMenuPopup.setModal(true);
        moreMenuPopup.setBackgroundDrawable(activity.getResources().getDrawable(2131234315));
        moreMenuPopup.setListSelector(activity.getResources().getDrawable(2131231774, null));

        moreMenuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order popupItems was built in initMenu. In privacy mode,
                // position 0 moves with flag 0 and anything else with flag 1. Outside privacy mode
                // the single entry moves with flag 1.
                final boolean isPrivacy = NoteTaskManager.getInstance().isInPrivacyMode();
                if (isPrivacy) {
                    if (position == 0) {
                        moveDocumentsTo(0, popupTargets);
                    } else {
                        moveDocumentsTo(1, popupTargets);
                    }
                } else {
                    moveDocumentsTo(1, popupTargets);
                }
            }
        });
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreItem.setEnabled(true);
            }
        });
        // The popup is shown only while the anchor is attached to a window.
        if (anchor.getWindowToken() != null) {
            moreMenuPopup.show();
        }
    }

    /**
     * Builds a fresh loading dialog on every call and keeps it in progressDialog, replacing any
     * earlier one.
     */
    private void showLoadingDialog() {
        final r_2 builder
                = new r_2(activity, -1);
        builder.P(activity.getString(2131755908));
        progressDialog = builder.a();
        DialogTitleUtils.showDialog(progressDialog,
                activity);
    }

    /**
     * In choice mode the padding is the menu height plus its bottom margin, saved for later.
     * Example: 168 + 24 = 192. Outside choice mode the larger of the coordinator's bottom bar
     * height and the saved value is used, so a 150 px bar still gives 192.
     */
    private void applyBottomPadding(boolean isChoiceMode, int menuHeight) {
        if (isChoiceMode) {
            bottomPaddingPx = menuHeight + DensityUtils2.getBottomMargin(bottomMenu);
            DensityUtils2.setBottomPadding(recyclerView, bottomPaddingPx);
            applyBottomOffset(bottomPaddingPx);
        } else {
            applyBottomOffset(Math.max(layoutCoordinator.getTargetBottomBarView().getMeasuredHeight(),
                    bottomPaddingPx));
        }
    }

    /**
     * Only tablets in landscape get the adjusted layout. Without an activity nothing happens.
     */
    private void updateLayoutParams() {
        LogUtils2.info(TAG, "updateLayoutParams");
        if (activity == null) {
            return;
        }
        if (DeviceTypeChecker.isTablet() && ScreenUtils.isLandscape(activity)) {
            ScreenUtils.adjustLandLayout(activity);
        }
    }

    /**
     * Handles the result of request 10003 from a privacy move. Only when the move helper's task is
     * a PrivacyMoveTask and privacy mode is already off, each source path is paired by index with
     * its target path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.info(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == 10003) {
            if (moveHelper != null && moveHelper.getTask() instanceof PrivacyMoveTask
                    && !NoteTaskManager.getInstance().isInPrivacyMode()) {
                LogUtils2.forceInfo(TAG, "MOVE_IN_PRIVACY_SYSTEM_END");
                MoveHelper.reportResult("040|112|1|12", new ActivityResult(resultCode, data));
                List<String> targetPaths = moveHelper.getTask().getTargetPaths();
                List<String> sourcePaths = moveHelper.getTask().getSourcePaths();
                List<String> missingPaths = new ArrayList<>();
                List<String> scanPaths = new ArrayList<>();
                for (int i = 0; i < sourcePaths.size(); i++) {
                    String source = sourcePaths.get(i);
                    String target = targetPaths.get(i);
                    File file = new File(source);
                    // A source that still exists is renamed to its target when the two differ.
                    // Both paths are queued for a media scan. A missing source has its target path
                    // recorded and removed from the repository. Example: sources [a, b], b
                    // missing, a renamed: scan a and its target, remove b's target.
                    if (file.exists()) {
                        if (!TextUtils.equals(source, target) && file.renameTo(new File(target))) {
                            scanPaths.add(source);
                            scanPaths.add(target);
                        }
                    } else {
                        missingPaths.add(target);
                    }
                }
                if (scanPaths.size() != 0) {
                    MediaScannerConnection.scanFile(NotesBaseApplication.getInstance(),
                            scanPaths.toArray(new String[scanPaths.size()]), null, null);
                }
                DocumentRepository.getInstance().removeByPaths(missingPaths);
            }
            // The selection bar is refreshed after any 10003 result, whatever the task was.
            Optional.ofNullable(selectionBar)
                    .ifPresent(SelectionBar::refreshState);
        }
    }

    /**
     * Captures the host activity for the many uses of activity and records the starting sync state
     * for isSameListData.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        syncEnabled = NotesUtils.isLoggedIn(NotesBaseApplication.getInstance()) && !NotesUtils.isSyncRestricted();
    }

    /**
     * Redraws all rows on every configuration change. Layout and status-bar adjustments run only
     * when the screen type differs from the stored one, and the layout update is posted after the
     * next layout. The adapter must already exist, so this relies on onCreateView having run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
        int newScreenType = ScreenUtils.getScreenInfo(activity).getScreenType();
        if (newScreenType != screenType) {
            screenType = newScreenType;
            if (recyclerView != null) {
                recyclerView.post(this::updateLayoutParams);
                applyStatusBarPadding();
            }
        }
    }

    /**
     * activity is set in onAttach, which runs before this, so the converter and screen type are
     * built against the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemConverter = ConverterFactory.create(activity);
        screenType = ScreenUtils.getScreenInfo(activity).getScreenType();
    }

    /**
     * The list and bottom menu must be found before initRecyclerView and initMenu. initMenu must
     * follow initRecyclerView because its updateMenuState reads adapter.entries. initToolbar needs
     * the recycler view and a coordinator set beforehand.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493111, container, false);
        recyclerView = rootView.findViewById(2131297297);
        // After every layout change of the list the fast scroller's L method is called.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (fastScroller != null) {
                    fastScroller.L();
                }
            }
        };
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        bottomMenu = rootView.findViewById(2131297187);
        bottomMenuHelper = new com.torviria.widget.vlinearmenu.b_2(bottomMenu);
        refreshLayout = rootView.findViewById(2131297298);
        refreshHeaderView = refreshLayout.findViewById(2131298856);
        initRecyclerView();
        initMenu();
        initToolbar();
        return rootView;
    }

    /**
     * Drops pending posts, clears the editor cache and releases the selection manager singleton.
     * Selection held there does not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        EditorCache.clear();

        DocumentSelectionManager.getInstance().release();
    }

    /**
     * Updates the empty state for whole changes, insertions and removals. Moves and range changes
     * do not trigger it.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyState();
        }
    };

    /**
     * Undoes onCreateView and the helper setup: hover, observers, listeners, EventBus
     * registration, posted work on this handler and on the worker thread's handler, dialogs and
     * popups. Only moveHelper and folderPicker are set to null, so later calls build new ones.
     */
    @Override
    public void onDestroyView() {
        removeHoverEffect();
        if (adapter != null && dataObserver != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (recyclerView != null && layoutChangeListener != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        WorkerThread.getInstance().getHandler().removeCallbacksAndMessages(null);
        if (refreshLayout != null) {
            refreshLayout.R(null);
        }

        dismissDialog();
        progressDialog = null;
        if (swipeCallback != null) {
            swipeCallback.clearListener();

            swipeCallback.release();
        }

        if (batchHelper != null) {
            batchHelper.release();
        }

        if (shareHelper != null) {
            shareHelper.release();
        }

        if (openHelper != null) {
            openHelper.release();
        }

        if (starHelper != null) {
            starHelper.release();
        }

        if (moveHelper != null) {
            moveHelper.release();
            moveHelper = null;
        }

        if (folderPicker != null) {
            folderPicker.release();
            folderPicker = null;
        }

        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
        NotesUtils.resetRefreshLayout(refreshLayout);
    }

    /**
     * Cleared so that row callbacks arriving after detach see null and return early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private boolean hidden;
    /**
     * EventBus registration follows visibility: hidden pages stop receiving sync events. The empty
     * state is refreshed when the page shows again.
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
            updateEmptyState();
        }
    }

    /**
     * Set after shareFiles hands files to another app. onResume consumes it once to refresh the
     * selection bar.
     */
    private boolean needsRefresh;

    /**
     * Stops event delivery, closes the more popup and releases the batch helper whenever the page
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
        if (batchHelper != null) {
            batchHelper.release();
        }
    }

    /**
     * Events are registered again only for a visible page, matching onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            Optional.ofNullable(selectionBar)
                    .ifPresent(SelectionBar::refreshState);
        }
        if (!hidden) {
            EventBus.getDefault().register(this);
            updateEmptyState();
        }
    }

    /**
     * Documents the more popup acts on, replaced in place on each showMorePopup call.
     */
    private List<DocumentItem> popupTargets = new ArrayList<>();

    /**
     * Builds a one-document context menu for the row at position. Entries: move (which calls
     * shareFiles), rename, share, then star or unstar outside privacy mode, then the move-by-flag
     * entries when sharing is supported. Clicks are dispatched by title in onPopupItemClick.
     * Positions that do not hold a DocumentItem are logged and ignored.
     */
    public void showRightClickMenu(Context context, View anchor, PointF point, int position) {
        LogUtils2.info(TAG, "showRightClickMenuPopup");
        List<DocumentEntry> list = adapter.entries;
        if (list == null) {
            LogUtils2.info(TAG, "showRightClickMenuPopup targetList == null");
            return;
        }
        DocumentItem clickItem = list.get(position).mData instanceof DocumentItem
                ? (DocumentItem) list.get(position).mData : null;
        if (clickItem == null) {
            LogUtils2.info(TAG, "showRightClickMenuPopup document == null");
            return;
        }

        List<DocumentItem> rightClickTarget = new ArrayList<>();
        rightClickTarget.add(clickItem);
        final boolean enableShare
                = NoteTaskManager.getInstance().isSupportSharing();
        final boolean isInPrivate = NoteTaskManager.getInstance().isInPrivacyMode();
        List<com.torviria.widget.popup.a_2> popupItems = new ArrayList<>();
        com.torviria.widget.popup.a_2 mListItem = new MenuListItem(context.getString(2131755897),
        Boolean.valueOf(false), null, Boolean.valueOf(false));
        popupItems.add(mListItem);
        MenuListItem mListItem1 = new MenuListItem(context.getString(2131755894), Boolean.valueOf(false), null, Boolean.valueOf(false));
        popupItems.add(mListItem1);
        MenuListItem mListItem2 = new MenuListItem(context.getString(2131755792), Boolean.valueOf(false), null, Boolean.valueOf(false));
        popupItems.add(mListItem2);
        // Outside privacy mode the star entry is always the fourth, so index 3 addresses it. Its
        // o(...) value is false when not logged in or sync is restricted. It is true for starring,
        // and for unstarring it depends on canUnstarAll.
        if (!isInPrivate) {
            boolean isStarred = DocumentActions.isAllStarred(rightClickTarget);
            if (isStarred) {
                com.torviria.widget.popup.a_2 mListItem3 = new MenuListItem(context.getString(2131755593),
                Boolean.valueOf(false), null, Boolean.valueOf(false));
                popupItems.add(mListItem3);
            } else {
                com.torviria.widget.popup.a_2 mListItem3 = new MenuListItem(context.getString(2131757691),
                Boolean.valueOf(false), null, Boolean.valueOf(false));
                popupItems.add(mListItem3);
            }

            if (!NotesUtils.isLoggedIn(NotesBaseApplication.getInstance()) || NotesUtils.isSyncRestricted()) {
                popupItems.get(3).o(false);
            } else {
                if (isStarred) {
                    popupItems.get(3).o(DocumentActions.canUnstarAll(rightClickTarget));
                } else {
                    popupItems.get(3).o(true);
                }
            }
        }

        if (enableShare) {
            if (isInPrivate) {
                com.torviria.widget.popup.a_2 mListItem3 = new MenuListItem(context.getString(2131756655),
                Boolean.valueOf(false), null, Boolean.valueOf(false));
                popupItems.add(mListItem3);
                popupItems.add(new MenuListItem(context.getString(2131756647),
                Boolean.valueOf(false), null, Boolean.valueOf(false)));
            } else {
                popupItems.add(new MenuListItem(context.getString(2131756645),
                Boolean.valueOf(false), null, Boolean.valueOf(false)));
            }
        }

        VListPopupWindow popup = new VListPopupWindow(context);
        popup.setModal(true);
        popup.setAnchorView(anchor);
        popup.f1(StaticUtils.getNavigationBarHeight());
        // When a click point is given, it is passed to T0 as integer coordinates.
        if (point != null) {
            popup.T0((int) point.x, (int) point.y);
        }
        popup.U0(popupItems);
        popup.K0(true);
        popup.H0(1);

        popup.setOnItemClickListener((parent, view, idx, id) -> {
            onPopupItemClick(popup, popupItems, context, rightClickTarget, clickItem, parent, view, idx, id);
        });

        popup.show();
        // The popup is kept so that the dismiss hook passed to K can close and forget it.
        rightClickPopup = popup;
        popup.K(() -> dismissRightClickPopup());

    }


    /**
     * Calls C0 on the kept popup and drops the reference, so a second call does nothing.
     */
    private void dismissRightClickPopup() {
        if (rightClickPopup != null) {
            rightClickPopup.C0();
            rightClickPopup = null;
        }
    }


    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveAutomaticSyncEvent(AutoSyncEvent syncEvent) {
        if (DeviceTypeChecker.isFoldable() || DeviceTypeChecker.isTablet()) {
            return;
        }
        int dataType = syncEvent.getDataType();
        if (2 == dataType) {
            int resultCode = syncEvent.getResultCode();
            boolean finished = syncEvent.isFinalState();
            int showType = 3;
            // The failure cause is reported for every type-2 event before the result code is
            // checked.
            SyncUtils.reportFailCause(resultCode, showType);
            // Only result codes 127 and 123 lead to tips. isNeedShowTips fills strategy[0], which
            // is passed on plus one.
            if (resultCode == 127 || resultCode == 123) {
                int[] strategy = new int[1];
                boolean isDocRequesting
                        = SyncUtils.isNeedShowTips(syncEvent.getResultCode(), strategy);
                boolean isVisible = ViewPositionUtils.isViewPositioned(recyclerView);
                // Tips are shown only while sync is still running, the tip is wanted, the list is
                // positioned on screen and refreshLayout.x() is false.
                if (!finished && isDocRequesting && isVisible && refreshLayout != null && !refreshLayout.x()) {
                    refreshLayout.S(true);
                    refreshLayout.H(true);
                    final TextView headerNetworkStatus = refreshLayout.findViewById(R.id.bbk_refresh_tips_status);
                    final NotesTextView headerNetworkTips = refreshLayout.findViewById(R.id.bbk_refresh_tips);

                    refreshHeaderView.setVisibility(View.VISIBLE);
                    SyncUtils.showNetworkTips(getContext(), headerNetworkStatus, headerNetworkTips, resultCode, strategy[0] + 1, SyncUtils.DATATYPE.TYPE_DOCUMENT);
                } else if (finished && refreshLayout != null && refreshLayout.x()) {
                    final TextView tv = refreshLayout.findViewById(R.id.bbk_refresh_tips_status);
                    if ((resultCode == 127 && TextUtils.equals(tv.getText(), getString(2131756721) + " · "))
                            || (resultCode == 123 && TextUtils.equals(tv.getText(), getString(2131757921) + " · "))) {
                        refreshLayout.H(false);
                    }
                }
            }
        } else {
            LogUtils2.info(TAG, "receiveAutomaticSyncEvent " + " dataType = " + syncEvent.getDataType() + " is not DOCUMENT_TYPE");
        }
    }

    /**
     * Rebuilds every entry from fileList with a freshly created converter. If no adapter exists
     * yet, one is created but not attached to the list. Rows are redrawn only once the view
     * exists.
     */
    public void reloadAdapter() {
        itemConverter = ConverterFactory.create(activity);
        List<DocumentItem> itemDataList = new ArrayList<>();
        itemDataList.addAll(fileList);
        items.clear();
        items.addAll(itemConverter.convert(itemDataList));
        if (adapter == null) {
            adapter = new DocumentsAdapter(activity, items, editModeListener, itemClickListener);
            adapter.setHasStableIds(true);
        }
        if (recyclerView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves edit mode and clears everything shown here. In select mode, each listed document is
     * also removed from the manager's selection by identity, so selections from other tabs
     * survive. The adapter, bar count, menu and editing flag are reset afterwards.
     */
    public void exitEditMode() {
        final List<DocumentEntry> entries = adapter.entries;
        final Collection<DocumentItem> selection = DocumentSelectionManager.getInstance().getSelection();
        if (entries != null) {
            for (final DocumentEntry entry : entries) {
                if (entry.mData instanceof DocumentItem) {
                    final DocumentItem item = (DocumentItem) entry.mData;
                    if (selection != null && DocumentSelectionManager.getInstance().isSelectMode()) {
                        selection.removeIf(other -> isSameDocument(item, other));
                    }
                }
                entry.isSelected = false;
            }
            DocumentSelectionManager.getInstance().setAllSelected(false);
        }
        adapter.setEditMode(false);
        Optional.ofNullable(selectionBar)
                .ifPresent(this::clearSelectionCount);
        updateMenuState();
        exitEdit();
    }

    /**
     * Acts only on large screens, where StatusBarUtils updates the status bar.
     */
    public void applyStatusBarPadding() {
        if (DeviceTypeChecker.isLargeScreen()) {
            getResources().getDimensionPixelSize(2131168406);
            StatusBarUtils.updateStatusBar();
        }
    }

    /**
     * Stores the bottom offset, pads the list by it and gives the fast scroller the current top
     * offset with this bottom.
     */
    public void applyBottomOffset(int bottomOffset) {
        scrollOffsetBottom = bottomOffset;
        DensityUtils2.setBottomPadding(recyclerView, bottomOffset);
        if (fastScroller != null) {
            fastScroller.k0(scrollOffsetTop, bottomOffset);
        }
    }

    /**
     * The top offset becomes the refresh header's top padding. The fast scroller gets both offsets
     * only once the list exists.
     */
    public void setScrollOffsets(int top, int bottom) {
        scrollOffsetTop = top;
        scrollOffsetBottom = bottom;
        DensityUtils2.setTopPadding(refreshHeaderView, top);
        if (recyclerView != null) {
            if (fastScroller != null) {
                fastScroller.k0(scrollOffsetTop, scrollOffsetBottom);
            }
        }
    }

    private int scrollOffsetTop = 0;
    private int scrollOffsetBottom = 0;
    private HomeRefreshHeaderLayoutAdapterView refreshHeaderView;

    /**
     * Enables menu items from the current selection: rename needs exactly one, share and more need
     * at least one. With nothing selected the star item is disabled and the method returns before
     * touching its title.
     */
    private void updateMenuState() {
        final List<DocumentItem> items = getSelectedDocuments();
        if (items.size() == 1) {
            renameItem.setEnabled(true);
        } else {
            renameItem.setEnabled(false);
        }
        if (items.isEmpty()) {
            shareItem.setEnabled(false);
        } else {
            shareItem.setEnabled(true);
        }
        if (items.isEmpty()) {
            moreItem.setEnabled(false);
        } else {
            moreItem.setEnabled(true);
        }

        if (starItem != null && items.isEmpty()) {
            bottomMenu.setItemEnabled(3, false);
            return;
        }

        // When every selected item is starred, the item switches to the unstar icon and title.
        // Otherwise it shows star. The click handler in initMenu reads this title back to decide
        // the action.
        final boolean starred = DocumentActions.isAllStarred(items);

        if (starItem != null) {
            if (starred) {
                starItem.setIcon(ResourceUtils2.createIcon(
                        ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                        ResourceUtils2.selectRes(2131757590, 2131757659),
                        2131232942));
                starItem.setTitle(getResources()
                        .getString(2131755593));
            } else {
                starItem.setIcon(ResourceUtils2.createIcon(
                        ResourceUtils2.getDimenPx(2131168586), 500, 2131101889,
                        ResourceUtils2.selectRes(2131757590, 2131757549),
                        2131232941));
                starItem.setTitle(getResources()
                        .getString(2131757691));
            }
            bottomMenu.replaceMenuItem(3, starItem);
        }

        // Starring needs a login and unrestricted sync. Unstarring further needs canUnstarAll to
        // accept every selected item, otherwise the item at index 3 stays disabled.
        if (NotesUtils.isLoggedIn(NotesBaseApplication.getInstance())
                && !NotesUtils.isSyncRestricted()) {
            if (starred) {
                if (DocumentActions.canUnstarAll(items)) {
                    starItem.setEnabled(true);
                } else {
                    bottomMenu.setItemEnabled(3, false);
                }
            } else {
                starItem.setEnabled(true);
            }
        } else {
            bottomMenu.setItemEnabled(3, false);
        }
    }

    private void setStarredState(boolean star, DocumentItem... items) {
        if (starHelper == null) {
            starHelper = DocumentActions.createStarHelper(activity, this);
        }
        starHelper.setStarred(star, items);
    }

    /**
     * Slides the bottom menu in or out. On entry the visibility rules are reapplied and padding is
     * set for choice mode. On exit a listener waits for the menu to report it is hidden, then
     * waits the item animator's change duration plus 1 ms before restoring padding. Example: 250
     * ms waits 251.
     */
    private void setEditMode(boolean edit) {
        if (edit) {
            final boolean enableShare
                    = NoteTaskManager.getInstance().isSupportSharing();
            final boolean inPrivacy = NoteTaskManager.getInstance().isInPrivacyMode();
            bottomMenu.setItemVisible(3, !inPrivacy);
            bottomMenu.setItemVisible(4, enableShare || inPrivacy);

            updateBottomPadding(true);
        } else {
            bottomMenuHelper
                    .p(new com.torviria.widget.vlinearmenu.b_2.e_2() {
                        private void refreshPadding() {
                            updateBottomPadding(false);
                        }

                        @Override
                        public void b(boolean show) {
                            com.torviria.widget.vlinearmenu.b_2.e_2.super.b(show);
                            if (!show) {
                                long delay = recyclerView.getItemAnimator() != null ? recyclerView.getItemAnimator().getChangeDuration() + 1L : 0L;
                                recyclerView.postDelayed(() -> {
                                    refreshPadding();
                                }, delay);
                            }
                        }
                    });
        }

        // The slide distance is the menu's bottom margin plus its measured height. Example: 24 +
        // 168 = 192.
        final int marginYTransition = ((ViewGroup.MarginLayoutParams)
                bottomMenu.getLayoutParams()).bottomMargin +
                bottomMenu.getMeasuredHeight();
        bottomMenuHelper.m(edit, marginYTransition, true);
    }

    private int screenType;
    private VCommonLayoutCoordinator layoutCoordinator;
    private View.OnLayoutChangeListener layoutChangeListener;


    /**
     * Removes the loading dialog if one was ever shown. onDestroyView then sets it to null.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            DialogTitleUtils.dismissDialog(progressDialog,
                    activity);
        }
    }

    /**
     * Only the first call has an effect until exitEdit. The listener is told first, which when set
     * through setDocumentsFragment puts the parent into edit mode. The adapter refresh is posted,
     * and in select mode earlier manager selections are restored onto the entries.
     */
    public void enterEdit() {
        if (editing) {
            LogUtils2.info(TAG, "<enterEdit> editing...");
            return;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionMode(true);
        }
        editing = true;
        setEditMode(true);
        Optional.ofNullable(selectionBar)
                .ifPresent(SelectionBar::show);
        recyclerView.post(() -> notifyAdapterSelection());
        if (DocumentSelectionManager.getInstance().isSelectMode()) {
            Optional.ofNullable(adapter)
                    .ifPresent(DocumentListFragment::restoreSelection);
        }
        BuriedPointReporter.report("040|71|9|11", true);
    }

    /**
     * Only the first call after enterEdit has an effect. Entry flags are cleared before the
     * listener and menu are told, and an open more popup is closed.
     */
    public void exitEdit() {
        if (!editing) {
            LogUtils2.info(TAG, "<enterEdit> edit finished");
            return;
        }
        editing = false;
        Optional.ofNullable(adapter)
                .ifPresent(DocumentListFragment::clearSelection);
        if (selectionListener != null) {
            selectionListener.onSelectionMode(false);
        }
        setEditMode(false);
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * The parent is notified first. The empty state is updated once the change animation has had
     * time to end: change duration plus 1 ms, or at once without an animator.
     */
    @Override
    public void onDataChanged() {

        notifyParentFragment();
        if (recyclerView != null) {
            final long delay;
            if (recyclerView.getItemAnimator() != null) {
                delay = recyclerView.getItemAnimator().getChangeDuration() + 1L;
            } else {
                delay = 0L;
            }
            recyclerView.postDelayed(() -> refreshAfterAnimation(), delay);
        }
    }

    /**
     * Does nothing until the list and its adapter exist.
     */
    public void scrollToTop(boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns on the adapter's edit mode and selects every document when a selection bar is set.
     */
    public void onEnterEdit() {
        adapter.setEditMode(true);
        Optional.ofNullable(selectionBar)
                .ifPresent(this::selectAll);
        updateMenuState();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectionBar(SelectionBar selectionBar) {
        this.selectionBar = selectionBar;
    }

    /**
     * Filters with this fragment's own type, while the fragmentType parameter only decides whether
     * to redraw: the adapter is notified only when the two match. Example: own type 3, ten
     * documents, four in category, filter rejects one, so three are kept. An unchanged list
     * returns early but still tries the pending scroll.
     */
    public void setFileList(Context context, List<DocumentItem> list, int fragmentType) {
        this.itemConverter = ConverterFactory.create(context);
        List<DocumentItem> itemDataList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            if (this.fragmentType == 0) {
                itemDataList.addAll(list);
            } else {
                itemDataList.addAll(list.stream().filter(item -> matchesFragmentType(item))
                        .collect(Collectors.toList()));
            }
            if (fileFilter != null) {
                itemDataList.removeIf(item -> !fileFilter.accept(item));
            }
        }
        LogUtils2.info(TAG, "setFileList size = " + itemDataList.size());
        if (isSameListData(itemDataList, fileList)) {
            scrollToPendingPosition();
            LogUtils2.info(TAG, "setFileList data is same, return");
            return;
        }
        fileList.clear();
        this.items.clear();
        fileList.addAll(itemDataList);
        this.items.addAll(itemConverter.convert(itemDataList));
        // Before the view exists the data is only stored, and onCreateView builds the adapter from
        // it.
        if (recyclerView == null) {
            return;
        }
        LogUtils2.info(TAG, "setFileList mFragmentType = " + this.fragmentType + ",targetType = " + fragmentType);
        if (adapter != null && this.fragmentType == fragmentType) {
            adapter.notifyDataSetChanged();
        }
        scrollToPendingPosition();
    }

    /**
     * Consumed by scrollToPendingPosition once a document with this path is in the list.
     */
    public void setPendingScrollPath(String path) {
        this.pendingScrollPath = path;
    }

    public void setLayoutCoordinator(VCommonLayoutCoordinator layoutCoordinator) {
        this.layoutCoordinator = layoutCoordinator;
    }

    /**
     * Applied in setFileList after the type filter, and null keeps every document.
     */
    private DocumentFileFilter fileFilter;

    /** Shows only the documents the filter accepts, from the next list on (null shows all). */
    public void setFileFilter(DocumentFileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /** The tab this page belongs to: it hears the selection counts and edit mode. */
    public void setDocumentsFragment(DocumentsFragment documentsFragment) {
        setSelectionBar(new SelectionBar(documentsFragment));
        setSelectionListener(selecting -> {
            if (selecting) {
                documentsFragment.enterEditMode();
            } else {
                documentsFragment.exitEditMode();
            }
        });
    }

    /**
     * False until the adapter exists.
     */
    public boolean isEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Rebuilds the entries from the last filtered list without filtering again.
     */
    public void refreshList() {
        reloadAdapter();
    }

    /**
     * True rebuilds the entries from fileList, and false only redraws the existing rows.
     */
    public void notifyListChanged(boolean reload) {
        if (reload) {
            reloadAdapter();
        } else {
            refreshAdapter();
        }
    }

    /**
     * Entries are rebuilt with a new converter, so the current sort settings are picked up without
     * filtering again.
     */
    public void onSortOrderChanged() {
        reloadAdapter();
    }

    /** The page became the current one. */
    public void onShown() {
        updateEmptyState();
        scrollToPendingPosition();
    }

    /**
     * Forwards the bar heights to setScrollOffsets: top to the refresh header, both to the fast
     * scroller.
     */
    public void setBarHeights(int top, int bottom) {
        setScrollOffsets(top, bottom);
    }

    /** The path of a document just made, which the list scrolls to once it holds it. */
    public void setPendingFileName(String fileName) {
        setPendingScrollPath(fileName);
    }

    /**
     * Like onEnterEdit, but it also redraws every row so that the new selected flags show at once.
     */
    public void selectAll() {
        adapter.setEditMode(true);
        Optional.ofNullable(selectionBar).ifPresent(this::selectAll);
        adapter.notifyDataSetChanged();
        updateMenuState();
    }

    /**
     * Clears every entry flag and the manager's all-selected flag, then recounts through
     * updateSelectionCount. Documents stay in the manager's selection list.
     */
    public void unselectAll() {
        for (final DocumentEntry entry : adapter.entries) {
            entry.isSelected = false;
        }
        DocumentSelectionManager.getInstance().setAllSelected(false);
        adapter.notifyDataSetChanged();
        Optional.ofNullable(selectionBar).ifPresent(bar -> updateSelectionCount(bar));
        updateMenuState();
    }

    /**
     * Created by showFolderPicker on first use, released and set to null in onDestroyView.
     */
    private FolderPicker folderPicker;

    /**
     * Recreated by onCreate, setFileList and reloadAdapter before each conversion of documents
     * into entries.
     */
    private ItemConverter itemConverter;

}
