package com.android.notes.todo;

import search.AISearchAdapter;
import search.TodoCardProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.slide.helper.SlideViewHolder;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.todo.view.ItemSwipeMenuListener;
import com.android.notes.todo.view.LineTextView;
import com.android.notes.todo.view.TodoEditText;
import com.android.notes.todo.view.TodoFoldableLayout;
import com.android.notes.todo.view.TodoItemHelper;
import com.android.notes.todo.view.TodoTextWatcher;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DelayedRunner;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.widget.NotesSymbolImageView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.selection.VCheckBox;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import focus.TextFocusListener;
import itemhelper.TodoItemHelperImpl;

import resource.ResourceTextHelper;

import swipe.BarAnchorHelper;

import listener.ToDoDataListener;

import symbol.SymbolDrawableManager;

import task.TodoRefreshTask;

import theme.ThemeColorManager;

import todoutils.ColorKeyAllocator;
import todoutils.FeedbackUtils;

/**
 * Adapter for displaying todo items in a RecyclerView.
 */
public class ToDoAdapter extends RecyclerView.Adapter {
    /**
     * Called from onItemCheckChanged each time a row's multi-select check box changes; that call
     * has no null check, so this must be set before any row is bound.
     */
    private ItemCheckListener mItemCheckListener;
    /**
     * Application context taken in the constructor; used for resources, colours and the input
     * method service, and passed to every actionCallback persistence call.
     */
    protected Context context;
    /**
     * Receives persistence calls (insertBeans, updateBean, onBeansDeleted) and list-state calls
     * (onListEmpty, onListNotEmpty, edit state); some paths null-check it and others call it
     * directly.
     */
    protected ToDoDataListener actionCallback;
    private RecyclerView recyclerView;
    /**
     * The backing list; getData hands it out directly, so any outside change to it needs a
     * matching notify call.
     */
    private TodoDataCacheManager.TodoList todoList;
    /**
     * While true, row taps toggle the multi-select check box instead of opening an edit, and every
     * bound row is drawn slid open.
     */
    private boolean isMultiSelectMode = false;
    public final BarAnchorHelper swipeHelper = new BarAnchorHelper();
    /**
     * Bound to the looper of the thread that builds the adapter; it runs the delayed rebinds after
     * select all or deselect all, and the delayed completion that follows closing an edit.
     */
    private Handler handler = new Handler();
    private final TodoItemHelper slideMenu;
    /**
     * One of the sortData cases 0 to 4, read from NotesUtils at construction and changed by
     * setSortTypeAndRefresh.
     */
    private int sortType;
    /**
     * Set only on large screens, from the start of insertBeans until its delayed insert runs 250
     * ms later.
     */
    private boolean insertInProgress = false;
    /**
     * Swipe option clicks go here; bindItemListeners attaches option listeners only when both this
     * and mOptionMenuViews are set.
     */
    private ItemSwipeMenuListener.SwipeProgressListener mSwipeOptionsClickListener;
    private List mOptionMenuViews;
    private boolean allowFold;//是否允许折叠
    /**
     * Cleared once the row with this guid is bound and put into edit mode.
     */
    private String pendingFocusGuid;//会设置添加后待编辑的todo
    //正在编辑的record，只保存一份
    private ToDoBean mEditTodoBean;
    //正在编辑的ToDoViewHolder
    private ToDoViewHolder mEditToDoVH;

    //编辑状态的回调
    private EditListener mEditListener;

    //退出编辑状态的回调
    private ExitEditListener mExitEditListener;

    //分割线
    private ToDoBean mSplitAllBean;

    /**
     * At most one refresh is kept: refreshData cancels the previous task before it starts a new
     * one, and onDestroy cancels the current one.
     */
    private TodoRefreshTask mRefreshTask;

    /**
     * Receives secondary mouse button presses on a row, together with the touch point.
     */
    private PointerTouchListener mPointerTouchListener;

    /**
     * True from enterEditMode until exitEditMode or exitAllEdits; while it is set, no second row
     * can enter edit mode.
     */
    private boolean isEditState = false;

    /**
     * setColumnCount only forwards the column count to this listener.
     */
    private SizeChangeListener mSizeListener;

    private boolean deletingLast = false;

    private final HashSet expandedBeans;

    /**
     * Found by reflection in the constructor; if TextView has no such method it stays null and
     * onCreateViewHolder skips the reflective calls.
     */
    private Method enableFLayoutMethodTV = null;

    /**
     * Used by sortData and insertBeans: 0 sorts the whole list, 2 sorts only the rows before the
     * split line, and 1 skips sorting as well as the per-item insert notifications and scroll.
     */
    private int displayMode;

    /**
     * Read from resources only on large screens and otherwise left at 0; enterEditMode passes them
     * as the edit field's handwriting bound offsets.
     */
    private float handwritingLeft, handwritingTop, handwritingRight;

    private final int colorPrimary;
    private final int colorSecondary;

    /**
     * Constructor - 构造方法
     *
     * @param context Context
     * @param listener ToDoDataListener
     */
    public ToDoAdapter(Context context, ToDoDataListener listener) {
        // The application context replaces the given one, so the adapter holds no reference to the
        // caller's context.
        this.context = context.getApplicationContext();
        actionCallback = listener;
        slideMenu = createSlideMenu();
        colorPrimary = this.context.getColor(2131100188);
        colorSecondary = this.context.getColor(2131100189);

        // The list must exist before refreshData, since the refresh task works on this adapter.
        todoList = new TodoDataCacheManager.TodoList();
        expandedBeans = new HashSet();
        if (DeviceUtils3.isLargeScreen()) {
            this.handwritingLeft = this.context.getResources().getDimensionPixelSize(2131168809);
            this.handwritingTop = this.context.getResources().getDimensionPixelSize(2131165948);
            this.handwritingRight = this.context.getResources().getDimensionPixelSize(2131168807);
        }

        sortType = NotesUtils.getTodoSortType();//界面显示排序方式
        // Starts the asynchronous load; the rows appear once the task delivers data through the
        // adapter.
        refreshData();
        try {
            // Looks for a declared TextView method taking one boolean; on failure only a log line
            // is written and the lookup result stays null.
            Class<?>[] paramTypes = new Class[]{boolean.class};
            enableFLayoutMethodTV = TextView.class.getDeclaredMethod("setEnableFLayout", paramTypes);
        } catch (NoSuchMethodException e) {
            LogUtils2.error("ToDoAdapter", "ToDoAdapter: TextView SetEnableFLayoutMethod Exception");
        }
    }

    protected String getLogTag() {
        return "ToDoAdapter";
    }

    /**
     * Return the todo data list - 获取所有数据
     *
     * @return todo data list
     */
    public List<ToDoBean> getData() {
        return todoList;
    }

    public void setAllowFold(boolean allowFold) {
        this.allowFold = allowFold;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list; while deletingLast is set it returns the full size; a list
        // that is empty or holds only the split line gives 0; otherwise the size. Example: a list
        // holding just the split bean shows 0 rows, not 1.
        return todoList == null ? 0 : deletingLast ? todoList.size() : isListEmpty() ? 0 : todoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < todoList.size() && (todoList.get(position).type == 0
                || todoList.get(position).type == 1
                || todoList.get(position).type == 2) ? 1 : 2;
    }

    /**
     * Return the todos that are selected in multi-select mode
     *
     * @return list of selected todo beans
     */
    public List getSelectedBeans() {
        // A null list yields a new empty list; otherwise null entries are skipped and every bean
        // with isMultiSelect set is collected into a fresh list.
        if (todoList == null) {
            return new ArrayList();
        }
        List<ToDoBean> selectedBeans = (List) todoList.stream()
                .filter(Objects::nonNull)
                .filter(bean -> isBeanSelected(bean))
                .collect(Collectors.toList());
        return selectedBeans;
    }


    /**
     * 底部初始化分割线
     *
     * @param beans list of todo beans to search for split line
     */
    public void setSplitAllBean(List beans) {
        LogUtils2.debug(getLogTag(), "setSplitAllBean: beans size:" + beans.size());
        // An empty list gets a new split bean at once, since there is nothing to search.
        if (beans.size() == 0) {//初始化添加分割线
            addSplitAllBean(beans);
            return;
        }

        final ToDoBean splitBean = new ToDoBean();
        splitBean.type = -1;
        splitBean.todoGuid = ToDoConstants.todoStateSplitAllLineGuid;
        if (!beans.contains(splitBean)) {
            addSplitAllBean(beans);
        } else {//找到分割线
            mSplitAllBean = splitBean;
        }

    }

    private void addSplitAllBean(List beans) {
        LogUtils2.debug(getLogTag(), "addSplitAllBean: ");
        mSplitAllBean = new ToDoBean();
        mSplitAllBean.type = -1;
        mSplitAllBean.todoGuid = ToDoConstants.todoStateSplitAllLineGuid;
        // The split line always goes at the end of the given list.
        beans.add(mSplitAllBean);
    }

    /**
     * Called by completeItem after the bean has already been removed from position, so position -
     * 1 and position are the two rows that now touch; removeRedundantSplit drops a type 2 row left
     * without items under it.
     */
    private void finishOrResetItem(final int position, final ToDoBean bean, int from) {
        removeRedundantSplit(position - 1, position);
        if (DeviceUtils3.isGroupMode() || displayMode == 2) {
            int splitAllLinePos = todoList.indexOf(mSplitAllBean);
            LogUtils2.debug(getLogTag(), "finishOrResetItem: splitAllLinePos:" + splitAllLinePos + ", bean.type:" + bean.type);
            // With no split line the method returns before the type flips, so the bean's type
            // stays as it was and no feedback or list callback runs.
            if (splitAllLinePos == -1) {
                return;
            }
            if (bean.type == 0) {//完成了一个代办，添加到已完成列表中
                bean.type = 1;
                boolean addCompleteToEnd = !NotesUtils.isKeepCompletedInPlace(NotesBaseApplication.getInstance());
                if (addCompleteToEnd) {
                    // 直接把把已完成放在最底部，分割线的下面一条
                    todoList.add(splitAllLinePos + 1, bean);
                    notifyItemInserted(splitAllLinePos + 1);
                }
            } else {
                // Finished to open: insertAndSort puts a trial copy of the bean just before the
                // split line, gives it an order next to its new neighbours and returns its sorted
                // index. Example: open orders 100 and 200 with the split at index 2 give an order
                // of 300 and an index of 2.
                bean.type = 0;
                int pos = insertAndSort(bean, splitAllLinePos, true);

                todoList.add(pos, bean);
                notifyItemInserted(pos);
                notifyItemRangeChanged(pos, pos - splitAllLinePos, Boolean.TRUE);
            }
        } else {

            if (bean.type == 0) {
                bean.type = 1;
                // Same keep-in-place rule as the local branch, except that the cache manager
                // decides where the finished bean goes.
                boolean addCompleteToEnd = !NotesUtils.isKeepCompletedInPlace(NotesBaseApplication.getInstance());
                if (addCompleteToEnd) {
                    //直接把把已完成放在最底部
                    TodoDataCacheManager.getInstance().insertToFinished(bean);
                }
            } else {
                bean.type = 0;
                // Reopened beans always go back into the created list of the cache manager.
                TodoDataCacheManager.getInstance().insertToCreated(bean);
            }

        }

        // from identifies the trigger; completeItem passes 1 when the check icon is tapped.
        FeedbackUtils.onTodoFinished(bean, from);
        if (actionCallback != null) {
            actionCallback.onListNotEmpty();
        }

        LogUtils2.debug("ToDoAdapter", "finishOrResetItem: bean.type:" + bean.type + " , position =  " + position);
    }

    private void removeItemAt(int pos) {
        // Only removeRedundantSplit uses this, and each removal is reported to the listener as a
        // one-element deletion.
        ToDoBean removedBean = todoList.remove(pos);
        notifyItemRemoved(pos);
        List beans = new ArrayList();
        beans.add(removedBean);
        actionCallback.onBeansDeleted(beans);
        LogUtils2.info(getLogTag(), "removeItem pos: " + pos);
    }

    private void saveBeansBatch(List beans) {
        // Called from a background thread by insertBeans, so the listener's insertBeans runs off
        // the main thread.
        actionCallback.insertBeans(context, beans);
    }

    private void saveBeansSync(List beans) {
        actionCallback.insertBeans(context, beans);
    }

    private void notifyAllChanged() {
        // Wrapped in a method so it can be posted as a delayed runnable.
        notifyDataSetChanged();
    }

    /**
     * Removes the given beans together with the type 2 items placed right before them
     *
     * @param beans beans to remove
     */
    public void deleteBeans(List beans) {
        // Collects the type 2 row sitting right before each bean, so no header is left above
        // nothing.
        ArrayList extraBeans = new ArrayList();
        for (ToDoBean bean : (List<ToDoBean>) beans) {
            // A bean not in the list gives -2 here, which the range check skips.
            int preIndex = todoList.indexOf(bean) - 1;
            if (preIndex >= 0 && preIndex < todoList.size()) {
                ToDoBean preBean = todoList.get(preIndex);
                if (preBean.type == 2) {
                    extraBeans.add(preBean);
                }
            }
        }
        if (extraBeans.size() > 0) {
            // The caller's list is changed in place and must therefore be mutable; the extra
            // headers are reported along with the beans.
            beans.addAll(extraBeans);
        }
        // Each position is looked up again on every pass, because earlier removals shift later
        // rows; the removal is announced first and then applied to the list.
        for (int index = 0; index < beans.size(); index++) {
            int pos = getData().indexOf(beans.get(index));
            if (pos > -1) {
                notifyItemRemoved(pos);
                getData().remove(pos);
            }
        }
        // A type 2 row that ends up first in the list is also dropped and added to the reported
        // beans.
        if (todoList.size() > 0) {
            ToDoBean firstBean = todoList.get(0);
            if (firstBean.type == 2) {
                beans.add(firstBean);
                todoList.remove(firstBean);
            }
        }
        actionCallback.onBeansDeleted(beans);
        if (isListEmpty() && actionCallback != null) {
            // getItemCount can be 1 only while deletingLast keeps the lone split line counted; in
            // that case the rebind waits 350 ms so the removal animation finishes.
            if (getItemCount() == 1) {
                recyclerView.postDelayed(() -> notifyAllChanged(), 350);
            } else {
                notifyDataSetChanged();
            }
            // 350 is the delay handed to the listener for showing the empty state.
            actionCallback.onListEmpty(350);
        } else if (actionCallback != null) {
            actionCallback.onListNotEmpty();
        }
    }

    public void onDestroy() {
        LogUtils2.debug(getLogTag(), "onDestroy: ");
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
        }
    }

    public void refreshData() {
        LogUtils2.debug(getLogTag(), "refreshData: ");
        // Cancelling the running task keeps only the latest load.
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
        }
        mRefreshTask = new TodoRefreshTask(this, actionCallback);
        mRefreshTask.execute();
    }

    public void selectAll() {
        Iterator item = todoList.iterator();
        while (item.hasNext()) {
            ToDoBean bean = (ToDoBean) item.next();
            // Only open and finished beans are flagged; the header and split rows stay unselected.
            if (bean.type == 0 || bean.type == 1) {
                bean.isMultiSelect = true;
            }
        }

        // Ticking the visible check boxes fires onItemCheckChanged for each visible row whose box
        // changes, which also tells mItemCheckListener its bind-time position.
        for (SlideViewHolder vh : swipeHelper.listViewHolder) {
            ((ToDoViewHolder) vh).checkBox.setChecked(true);
        }
        // The full rebind comes 300 ms after the visible check boxes have already changed.
        handler.postDelayed(this::notifyDataSetChanged, 300);
    }

    public void deselectAll() {
        Iterator item = todoList.iterator();
        while (item.hasNext()) {
            ToDoBean bean = (ToDoBean) item.next();
            // Unlike selectAll, this clears the flag on every bean, whatever its type.
            bean.isMultiSelect = false;
        }
        for (SlideViewHolder vh : swipeHelper.listViewHolder) {
            ((ToDoViewHolder) vh).checkBox.setChecked(false);
        }
        handler.postDelayed(this::notifyDataSetChanged, 300);
    }

    private boolean attachedToFragment;
    private Integer categoryMode;
    private SortModeListener sortModeListener;

    /** The list is the to-do tab's (not a widget's or a dialog's). */
    public void setAttachedToFragment(boolean attached) {
        attachedToFragment = attached;
    }

    /** The tab's category (0 open, 1 finished, 2 all) the list shows. */
    public void setCategoryMode(Integer category) {
        categoryMode = category;
    }

    public void setSortModeListener(SortModeListener listener) {
        // Told the new mode each time setSortTypeAndRefresh runs.
        sortModeListener = listener;
    }

    /** Drops a touch in progress: a half-swiped row slides back. */
    public void resetTouchState() {
        // Stopping and then resuming the swipe helper drops the gesture in progress.
        stopSwipeHelper();
        resumeSwipeHelper();
    }

    /** Rebinds the rows, so their check boxes show the selection. */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    /** Leaves multi-select: no row is selected any more. */
    public void clearSelection() {
        // Nothing is rebound here; refreshSelection rebinds the rows so the check boxes match.
        setMultiSelectMode(false);
        for (Object bean : todoList) {
            ((ToDoBean) bean).isMultiSelect = false;
        }
    }

    /** A dragged row passes another: the two swap places in the list. */
    public void moveItem(int from, int to) {
        // Out-of-range positions are ignored.
        if (from < 0 || to < 0 || from >= todoList.size() || to >= todoList.size()) {
            return;
        }
        // Remove then insert shifts the rows in between. Example: moving from 1 to 3 in
        // [a,b,c,d,e] gives [a,c,d,b,e].
        todoList.add(to, todoList.remove(from));
        notifyItemMoved(from, to);
    }

    /**
     * A dragged row is let go at position: it takes an order between its new neighbours, which is
     * stored, and the list keeps the manual order from now on.
     */
    public void onItemDropped(int position) {
        if (position < 0 || position >= todoList.size()) {
            return;
        }
        ToDoBean bean = todoList.get(position);
        // The new order lies between the neighbours, for example 150 between 100 and 200, and is
        // saved through updateBean.
        bean.order = computeNewOrder(todoList, bean);
        actionCallback.updateBean(context, bean);
        // Manual sort (4) is stored as the user setting and then applied, so the sort keeps the
        // dropped position.
        NotesUtils.setTodoSortType(4);
        setSortTypeAndRefresh(4);
    }

    /** Whether the list's last row already keeps the room a footer would give it. */
    public boolean hasFooterSpace() {
        // Always reports false.
        return false;
    }

    /** The tab's view is gone: an open edit ends and no row stays bound to it. */
    public void onViewDestroyed() {
        // An open edit is ended before the swipe helper forgets its holders.
        if (isEditState) {
            exitAllEdits();
        }
        swipeHelper.clear();
    }

    public void setFocusGuid(String guid) {
        // The row with this guid enters edit mode the next time it is bound.
        pendingFocusGuid = guid;
    }

    public void release() {
        swipeHelper.clear();
        // The adapter is detached first, so clearing the list afterwards triggers no rebind of any
        // view.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        todoList.clear();
    }

    /**
     * Removes a type 2 row that would otherwise sit alone: first at most one header at pre or
     * next, then, on the shifted list, a header followed by the split line or by another header.
     * Example: removing X from [header, X, split] and calling this with (0, 1) drops the header,
     * leaving [split].
     */
    public void removeRedundantSplit(int pre, int next) {
        if (todoList.size() > 0 && pre == 0 && todoList.get(pre).type == 2) {
            removeItemAt(pre);
        } else if (todoList.size() > 0 && next == 0 && todoList.get(next).type == 2) {
            removeItemAt(next);
        } else if (todoList.size() > 0 && pre >= 0 && pre < todoList.size() && todoList.get(pre).type == 2) {
            removeItemAt(pre);
        }
        if (pre >= 0 && pre < todoList.size() && next >= 0 && next < todoList.size()) {
            ToDoBean preBean = todoList.get(pre);
            ToDoBean nextBean = todoList.get(next);
            if (preBean.type == 2 && (nextBean.type == -1 || nextBean.type == 2)) {
                removeItemAt(pre);
            } else if (pre == 0 && todoList.get(pre).type == 2) {
                removeItemAt(pre);
            }
        }
    }

    public void refreshEditingText() {
        // Does nothing unless the search state holder is active.
        final String editGuid = TodoCardProvider.StateHolder.getInstance().getEditingGuid();
        if (!TodoCardProvider.StateHolder.getInstance().isActive()) {
            return;
        }
        // Walks only the attached child views, so recyclerView must already be attached.
        for (int index = 0; index < recyclerView.getChildCount(); index++) {

            final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(index));
            // Plain text rows whose guid matches the row being edited in search are the only ones
            // touched.
            if (vh instanceof ToDoViewHolder && vh != null) {
                final int itemIndex = vh.getBindingAdapterPosition();
                if (itemIndex >= 0 && itemIndex < todoList.size()) {
                    final ToDoBean bean = todoList.get(itemIndex);
                    if (!TextUtils.isEmpty(bean.todoGuid) && !TextUtils.isEmpty(editGuid) && bean.todoGuid.equals(editGuid)) {
                        ((ToDoViewHolder) vh).contentText.setText(((ToDoViewHolder) vh).contentText.getText().toString());
                    }
                }
            }
        }
    }

    /**
     * Ends the deletingLast window and rebinds everything, so getItemCount drops to its normal
     * value.
     */
    private void clearDeletingLast() {
        deletingLast = false;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        LogUtils2.debug(getLogTag(), "deleteItem: pos:" + position);
        if (position >= 0 && position < todoList.size()) {
            if ((position == 0 || position == 1) && todoList.size() == 2) {
                deletingLast = true;
                // The removal is announced before the list itself changes.
                notifyItemRemoved(position);
                recyclerView.postDelayed(() -> clearDeletingLast(), 350);
            } else {
                notifyItemRemoved(position);
            }
            ToDoBean todo = todoList.remove(position);
            // onBeanRemoved runs only when a row follows, and it receives the removed bean and the
            // one that took its place.
            if (position < todoList.size()) {
                ToDoBean nextTodo = todoList.get(position);
                actionCallback.onBeanRemoved(context, todo, nextTodo);
            }

            List beanList = new ArrayList();
            beanList.add(todo);
            if (actionCallback != null) {
                actionCallback.onBeansDeleted(beanList);
            }
            // Header clean-up is posted, so it runs after this pass with the position captured
            // now.
            recyclerView.post(() -> cleanupAdjacentSplit(position));

            // Emptiness counts a lone split line as empty.
            if (isListEmpty() && actionCallback != null) {
                actionCallback.onListEmpty(350);
            } else if (actionCallback != null) {
                actionCallback.onListNotEmpty();
            }

            if (actionCallback != null) {
                actionCallback.onItemDeleted(position, todo);
            }
        } else {
            LogUtils2.debug("ToDoAdapter", "deleteItem: error, size = " + todoList.size());
        }
    }

    private void cleanupAdjacentSplit(int oldPos) {
        removeRedundantSplit(oldPos - 1, oldPos);
    }

    public void setData(List beans) {
        LogUtils2.debug(getLogTag(), "setData: ");
        if (beans != null) {
            // Guids of the rows unfolded now are saved before the list is replaced.
            List<String> expandedGuids = todoList == null
                    ? Collections.emptyList()
                    : todoList.stream()
                    .filter(bean -> isUnfolded(bean))
                    .map(bean -> getBeanGuid(bean))
                    .collect(Collectors.toList());

            todoList.clear();
            todoList.addAll(beans);


            // New beans whose guid was unfolded before are unfolded again, so a reload keeps
            // expanded rows open even if the new data marks them folded.
            todoList.stream()
                    .filter(item -> containsGuid(expandedGuids, item))
                    .forEach(item -> expandBean(item));
        }

        // Any open edit ends before the list is sorted and rebound with the new data.
        if (isEditState) {
            exitAllEdits();
        }
        // A null beans argument skips the replacement but still sorts and rebinds the current
        // list.
        sortByCurrentType(todoList);
        notifyDataSetChanged();
        if (isListEmpty()) {
            if (actionCallback != null) {
                // 0 asks the listener to show the empty state without delay.
                actionCallback.onListEmpty(0);
            }
        } else {
            if (actionCallback != null) {
                actionCallback.onListNotEmpty();
            }
        }
    }

    public boolean isListEmpty(List beans) {
        // A list counts as empty when it is null, has no elements, or holds only one element, the
        // split line.
        return beans == null || beans.isEmpty() || (beans.size() == 1 && ((ToDoBean) beans.get(0)).type == -1);
    }

    public boolean isEditing() {
        return isEditState;
    }

    public void setPointerTouchListener(PointerTouchListener touchListener) {
        mPointerTouchListener = touchListener;
    }

    public void setEditListener(EditListener l) {
        mEditListener = l;
    }

    public void setExitEditListener(ExitEditListener listener) {
        mExitEditListener = listener;
    }

    public ToDoViewHolder getEditingHolder() {
        return this.mEditToDoVH;
    }

    public void setItemCheckListener(ItemCheckListener listener) {
        this.mItemCheckListener = listener;
    }

    public TodoItemHelper getSlideMenu() {
        return slideMenu;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * 退出所有编辑状态
     */
    public void exitAllEdits() {
        // exitEditMode fails when mEditToDoVH is null, its edit field is hidden or it is no longer
        // bound; the scan below then looks for another visible row still in edit mode.
        if (!exitEditMode(mEditToDoVH)) {
            if (recyclerView == null) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    final View itemView = layoutManager.findViewByPosition(i);
                    if (itemView == null) {
                        continue;
                    }
                    // Divider rows are skipped; a row whose text view is hidden is the one showing
                    // its edit field, because enterEditMode hides that view.
                    if (getItemViewType(i) != 2) {
                        final LineTextView lineTextView = itemView.findViewById(R.id.text_content);
                        if (lineTextView != null && lineTextView.getVisibility() != View.VISIBLE) {
                            final ToDoViewHolder viewHolder = (ToDoViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            if (exitEditMode(viewHolder)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If no row could be closed normally, the remembered holder is put back into display mode
        // with blank text and nothing is saved.
        if (isEditState) {
            LogUtils2.info("ToDoAdapter", "exitEdit: fail isEditState = true");
            if (mEditToDoVH != null) {
                mEditToDoVH.contentText.setText("");
                mEditToDoVH.contentText.setDrawable(null);
                mEditToDoVH.contentText.setVisibility(View.VISIBLE);
                mEditToDoVH.contentEdit.setVisibility(View.GONE);
                updateConstraints(mEditToDoVH, mEditToDoVH.contentText);
            }
            isEditState = false;
        }
        // The holder is forgotten in every case.
        mEditToDoVH = null;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setColumnCount(int count) {
        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(count);
        }
    }

    public boolean isMultiSelectModeOn() {
        return isMultiSelectMode;
    }

    public void setMultiSelectMode(boolean isMultiSelectMode) {
        this.isMultiSelectMode = isMultiSelectMode;
    }

    /**
     * Play fade out animation, then remove the item
     *
     * @param view item view to be removed
     * @param bean todo bean to be removed
     */
    public void animateRemoveBean(View view, ToDoBean bean) {
        // The row fades from 0.3 to 0 over 350 ms and is removed only when the fade ends.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 0f);
        fadeOut.setDuration(350);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The position is looked up when the fade ends, since the list may have changed
                // during the animation.
                int pos = todoList.indexOf(bean);
                notifyItemRemoved(pos);
                todoList.remove(bean);
                if (isListEmpty()) {
                    // A lone split line left behind is removed as well, so the list really is
                    // empty.
                    if (todoList.size() == 1 && todoList.get(0).type == -1) {
                        notifyItemRemoved(0);
                        todoList.remove(0);
                    }
                    actionCallback.onListEmpty(30);
                } else {
                    actionCallback.onListNotEmpty();
                }
            }
        });
        fadeOut.start();
    }

    /**
     * 完成或取消完成某条记录
     *
     * @param vh       ViewHolder
     * @param position adapter position item pressed
     */
    public void completeItem(RecyclerView.ViewHolder vh, int position, boolean isAnim, int from) {
        // An invalid position or a null holder is ignored.
        if (position < 0 || position >= todoList.size() || vh == null) {
            return;
        }
        // The bean leaves the list first, and finishOrResetItem then decides where it goes back.
        ToDoBean bean = todoList.remove(position);
        notifyItemRemoved(position);
        ToDoBean todoBean = null;
        // A repeating bean gets a next occurrence, placed where the current sort puts it:
        // insertAndSort adds a trial copy at the top, sorts it and returns its index.
        final boolean isCompleteRepeat = bean != null && bean.repeatMode > 0;
        if (isCompleteRepeat) {
            todoBean = ColorKeyAllocator.createNextRepeatBean(bean);
            int pos = insertAndSort(todoBean, 0, false);
            todoList.add(pos, todoBean);
            notifyItemInserted(pos);
            boolean enable = true;
            // Rows between the old and new positions are rebound. Example: old 2 and new 5 rebind
            // 3 rows starting at 2.
            if (pos > position) {
                notifyItemRangeChanged(position, pos - position, Boolean.valueOf(enable));
            } else if (position > pos) {
                notifyItemRangeChanged(pos, position - pos, Boolean.valueOf(enable));
            }
        }

        if (bean != null) {
            // This flips the type between open and finished.
            finishOrResetItem(position, bean, from);
            // The completed bean stops repeating; only the new occurrence carries the repeat.
            bean.repeatMode = 0;
            ((LineTextView) vh.itemView.findViewById(R.id.text_content)).setShowDrawable(bean.type != 1);
        }

        // Saved after its type and repeatMode have changed.
        actionCallback.updateBean(context, bean);

        if (todoBean != null) {
            // The next occurrence is saved as a new row.
            actionCallback.insertBeans(context, Collections.singletonList(todoBean));
        }

        actionCallback.onItemFinished(position, bean);

        // The same empty handling as animateRemoveBean, but without a delay.
        if (isListEmpty()) {
            if (todoList.size() == 1 && todoList.get(0).type == -1) {
                notifyItemRemoved(0);
                todoList.remove(0);
            }
            actionCallback.onListEmpty(0);
        } else if (actionCallback != null) {
            actionCallback.onListNotEmpty();
        }
    }

    /**
     * Inserts beans at the top of the list and saves them
     *
     * @param beans insert beans
     */
    public void insertBeans(final List beans) {
        // Null input only writes a log line.
        if (beans == null) {
            LogUtils2.info("ToDoAdapter", "insertData: bean == null ");
            return;
        }
        LogUtils2.debug(getLogTag(), "insertData: bean:" + beans.size());

        if (DeviceUtils3.isLargeScreen()) {
            insertInProgress = true;
        }

        // A trial copy tells where the new beans will land after sorting, before the real list
        // changes.
        List sortBeans = new ArrayList();
        sortBeans.addAll(todoList);

        int offsetTop = sortBeans.size();

        // New beans go below the smallest existing order; with no rows the base is -100.
        Optional<ToDoBean> minBean = todoList.stream().min(Comparator.comparingDouble(ToDoBean::getOrder));
        int minOrder;
        if (minBean.isPresent()) {
            minOrder = (int) minBean.get().getOrder();
        } else {
            minOrder = -100;
        }
        // Each bean gets 100 less than the one before. Example: a minimum of 50 gives -50, -150,
        // and an empty list gives -200, -300, so under manual sort the last given bean comes
        // first.
        for (int index = 0; index < beans.size(); index++) {
            ToDoBean bean = (ToDoBean) beans.get(index);
            minOrder -= 100;
            bean.order = minOrder;
        }

        sortBeans.addAll(0, beans);
        sortByCurrentType(sortBeans);
        List favList = new ArrayList();
        // Positions in the sorted copy become the insert notifications; offsetTop is the first of
        // them.
        for (int index = 0; index < beans.size(); index++) {
            int favIndex = sortBeans.indexOf((ToDoBean) beans.get(index));
            offsetTop = Math.min(offsetTop, favIndex);
            favList.add(Integer.valueOf(favIndex));
            LogUtils2.debug(getLogTag(), "insertData: bean postion :" + favIndex);
        }
        // Sorted so the inserts are announced from the top down.
        Collections.sort(favList);
        if (recyclerView != null) {
            final int topOffset = offsetTop;
            // The list scrolls to the first new position first, and the actual insert follows 250
            // ms later.
            recyclerView.post(() -> scrollToPositionTop(topOffset));
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter may have been released during the delay.
                    if (recyclerView == null) {
                        return;
                    }
                    // Emptiness is read before the add, to tell whether the split line has to be
                    // announced.
                    boolean isListEmpty = isListEmpty();
                    // The same insert and sort as on the copy, so the positions in favList apply
                    // as long as the list did not change meanwhile.
                    todoList.addAll(0, beans);
                    if (DeviceUtils3.isLargeScreen()) {
                        insertInProgress = false;
                    }

                    // In group mode the split line must exist: a missing one is appended and
                    // announced, and an existing one is announced when the list was empty.
                    if (DeviceUtils3.isGroupMode() || displayMode == 2) {
                        int pos = findSplitLineIndex(todoList);
                        if (pos == -1) {
                            setSplitAllBean(todoList);
                            notifyItemInserted(todoList.size() - 1);
                        } else if (isListEmpty) {
                            notifyItemInserted(pos);
                        }
                    }
                    sortByCurrentType(todoList);
                    if (!isListEmpty() && actionCallback != null) {
                        actionCallback.onListNotEmpty();
                    }
                    // displayMode 1 stops before the per-item notifications and the scroll.
                    if (displayMode == 1) {
                        return;
                    }
                    for (int index = 0; index < favList.size(); index++) {
                        notifyItemInserted(((Integer) favList.get(index)).intValue());
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(topOffset, 0);
                    }
                }
            }, 250);
        }
        // Saving starts at once on a background thread and does not wait for the delayed insert.
        ThreadUtils.runOnBackground(() -> saveBeansBatch(beans));
    }

    public void insertBean(int pos, ToDoBean bean) {
        LogUtils2.debug(getLogTag(), "insertData: position:" + pos + ", bean:" + bean.todoGuid);//插入指定位置
        final List beans = Collections.singletonList(bean);
        // The bean goes exactly at pos without re-sorting.
        todoList.add(pos, bean);
        notifyItemInserted(pos);
        ThreadUtils.runOnBackground(() -> saveBeansSync(beans));
    }

    /**
     * 滚动至指定位置
     *
     * @param offsetTop item adapter position
     */
    private void scrollToPositionTop(int offsetTop) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(offsetTop, 0);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseholder, int position) {
        // The bean is read before the view-type check, so position must be within the list.
        final ToDoBean bean = todoList.get(position);
        if (getItemViewType(position) != 1 || !(baseholder instanceof ToDoViewHolder)) {
            return;
        }

        final ToDoViewHolder holder = (ToDoViewHolder) baseholder;
        // Every bind registers the holder with the swipe helper; onViewRecycled removes it.
        swipeHelper.addViewHolder(holder);
        holder.restoreContent();

        DisplayUtils.switchNightmode(holder.swipeLayout, 0);
        DisplayUtils.switchNightmode(holder.reminderLayout, 0);
        DisplayUtils.switchNightmode(holder.contentContainer, 0);
        holder.allowFold = allowFold;
        if (holder.contentText != null) {
            ViewGroup.LayoutParams params = holder.contentText.getLayoutParams();
            // The text view is forced to full width in case an earlier use left it narrower.
            if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.contentText.setLayoutParams(params);
            }
        }
        // Header and split rows return before listeners and content are bound.
        if (bean.type == 2) {
            holder.showCompletedLayout();
            return;
        } else if (bean.type == -1) {
            holder.showDividerLayout();
            return;//代办分割线
        } else {
            holder.showNormalLayout();
        }

        // A recycled holder may still be half swiped, so the translation is reset.
        holder.swipeLayout.setTranslationX(0);
        holder.bindBean(bean);
        bindItemListeners(holder, bean, position);

        if (bean.todoGuid.equals(pendingFocusGuid)) {
            enterEditMode(holder, bean, position);
            pendingFocusGuid = null;
        }

        // Listeners were bound just before, so a change of check state here fires
        // onItemCheckChanged.
        if (bean.type == 0 || bean.type == 1) {
            holder.checkBox.setChecked(bean.isMultiSelect);
        }

        long showTime = bean.reminderTime;
        // Only a positive reminder time shows the date line.
        if (showTime > 0L) {
            String dateFormatText = ColorKeyAllocator.formatReminderTime(context, showTime, bean.repeatMode);
            holder.dateText.setText(dateFormatText);
            ColorKeyAllocator.updateDateTextColor(context, holder.dateText, bean);
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setText("");
            holder.dateText.setVisibility(View.GONE);
        }

        // In multi-select mode every row is drawn slid open.
        if (isMultiSelectMode) {
            holder.onSlideOpened(0);
        } else {
            holder.onSlideClosed(0);
        }

        NotesSymbolImageView symbolIcon = holder.itemView.findViewById(R.id.trigger_view);
        symbolIcon.setSupportClickAnim(false);
        NotesSymbolImageView iconView = holder.itemView.findViewById(R.id.repeat_icon);
        NotesSymbolImageView reminderIcon = holder.itemView.findViewById(R.id.reminder_icon);
        Resources resources = context.getResources();

        if (iconView != null && reminderIcon != null) {
            // The accessibility colour setting picks dark or light icon colours and icon
            // resources.
            if (StaticUtils.isNeedModifyBarrierFreeColor(context)) {
                symbolIcon.setSymbolIcon(resources.getString(2131757672), 2131233700);
                iconView.setSymbolColorAndSrc(Color.parseColor("#000000"), 2131233702);
                reminderIcon.setSymbolColorAndSrc(Color.parseColor("#000000"), 2131233704);
            } else {
                symbolIcon.setSymbolIcon(resources.getString(2131757672), 2131233699);
                iconView.setSymbolColorAndSrc(Color.parseColor("#FFFFFF"), 2131233701);
                reminderIcon.setSymbolColorAndSrc(Color.parseColor("#FFFFFF"), 2131233703);
            }
        }
    }

    public void setSwipeOptionsListener(ItemSwipeMenuListener.SwipeProgressListener l) {
        mSwipeOptionsClickListener = l;
    }

    public void setOptionMenuViewIds(Integer... leftBtn) {
        // View ids inside each row that get the swipe option click handler in bindItemListeners.
        mOptionMenuViews = new ArrayList<Integer>(Arrays.asList(leftBtn));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than 1 gets the divider layout.
        if (viewType != 1) {
            View splitLayout = LayoutInflater.from(parent.getContext()).inflate(2131493732, parent, false);
            DensityUtils2.adaptView(splitLayout, 0);

            holder = new DividerViewHolder(splitLayout);
        } else {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(2131493734, parent, false);
            DensityUtils2.adaptView(itemLayout, 0);
            holder = new ToDoViewHolder(itemLayout, colorPrimary, colorSecondary);
            // The reflected flag is switched off on both the edit field and the text view of each
            // new row.
            if (enableFLayoutMethodTV != null) {
                Object[] ojb = new Object[]{Boolean.FALSE};
                ReflectUtils.invoke(enableFLayoutMethodTV, ((ToDoViewHolder) holder).contentEdit, ojb);
                ReflectUtils.invoke(enableFLayoutMethodTV, ((ToDoViewHolder) holder).contentText, ojb);
            }
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder baseholder) {
        super.onViewAttachedToWindow(baseholder);
        if (baseholder instanceof ToDoViewHolder) {
            final ToDoViewHolder holder = (ToDoViewHolder) baseholder;
            if (holder != null) {
                final TodoFoldableLayout foldableLayout = holder.foldableLayout;
                if (foldableLayout != null) {
                    // Each attach adds a fold listener that counts only the opening of a row.
                    foldableLayout.addFoldListener((isOpen) -> trackFoldChange(isOpen));
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ToDoViewHolder) {
            swipeHelper.removeViewHolder((ToDoViewHolder) holder);
        }
    }

    private static void trackFoldChange(final boolean isOpen) {
        // Only the opening of a fold is sent as a statistics event.
        if (isOpen) {
            StatisticsUtils.trackEvent("040|70|9|7", true);
        }
    }

    public void stopSwipeHelper() {
        swipeHelper.stop();
    }

    public void resumeSwipeHelper() {
        swipeHelper.resume();
    }

    public void setSizeListener(SizeChangeListener sizeChangeListener) {
        this.mSizeListener = sizeChangeListener;
    }

    public boolean isInsertInProgress() {
        return this.insertInProgress;
    }

    public boolean isListEmpty() {
        return isListEmpty(todoList);
    }

    public void setSortTypeAndRefresh(int sortType) {
        // The mode is changed only in memory here; onItemDropped stores it with NotesUtils first.
        this.sortType = sortType;
        if (sortModeListener != null) {
            sortModeListener.onSortModeChanged(sortType);
        }
        sortByCurrentType(todoList);
        notifyDataSetChanged();
    }

    public void sortByCurrentType(List list) {
        sortData(list, sortType);
    }

    private static boolean isUnfolded(final ToDoBean bean) {
        return !bean.isFolded;
    }

    private static String getBeanGuid(final ToDoBean bean) {
        return bean.todoGuid;
    }

    private static boolean containsGuid(final List<String> guids, final ToDoBean bean) {
        return guids.contains(bean.todoGuid);
    }

    private static void expandBean(final ToDoBean bean) {
        bean.isFolded = false;
    }

    private static boolean isBeanSelected(final ToDoBean bean) {
        return bean.isMultiSelect;
    }

    public void sortData(List list, int sortType) {
        LogUtils2.info("ToDoAdapter", "sortData: sortType = " + sortType);
        // displayMode 1 keeps the order as given.
        if (displayMode == 1) {
            return;
        }

        // Taken before the empty check; findSplitLineIndex returns the last split line.
        int splitIndex = findSplitLineIndex(list);
        List finishList = Collections.emptyList();
        List todoingList = new ArrayList();
        if (list.isEmpty()) {
            return;
        }
        // subList is a view, so sorting the part before the split line reorders the given list in
        // place.
        if (displayMode == 2) {
            if (splitIndex == -1) {
                todoingList = new ArrayList(list);
            } else {
                todoingList = list.subList(0, splitIndex);
                finishList = list.subList(splitIndex, list.size());
            }

        } else if (displayMode == 0) {
            // displayMode 0 sorts the whole list, header and split rows included.
            todoingList = list;
        } else {
            todoingList = Collections.emptyList();
        }


        // 4 orders by order ascending, 2 by creation time newest first, 3 by creation time oldest
        // first, 0 and 1 by reminder; any other value leaves the list as it is.
        switch (sortType) {
            case 4://手动排序
                todoingList.sort(Comparator.comparingDouble(ToDoBean::getOrder));
                break;
            case 2://新建时间倒序
                todoingList.sort(Comparator.comparingLong(ToDoBean::getCreateTime).reversed());
                break;
            case 3://新建时间顺序
                todoingList.sort(Comparator.comparingLong(ToDoBean::getCreateTime));
                break;
            case 0:
                todoingList.sort((Comparator<ToDoBean>) (bean1, bean2) -> compareReminderDesc(bean1, bean2));
                break;
            case 1:
                todoingList.sort((Comparator<ToDoBean>) (bean1, bean2) -> compareReminderAsc(bean1, bean2));
                break;
        }

        LogUtils2.debug("ToDoAdapter", "mCreateTodoList = " + todoingList);
    }


    /**
     * Rows that both have reminders come latest first, a row with a reminder beats one without,
     * and rows with neither come newest created first. Example: reminders 500 and 300 put 500
     * first.
     */
    private static int compareReminderDesc(ToDoBean bean1, ToDoBean bean2) {
        long time1 = bean1.reminderTime;
        long time2 = bean2.reminderTime;

        if (time1 > 0 && time2 > 0) {
            return Long.compare(time2, time1);
        }
        if (time1 > 0) return -1;
        if (time2 > 0) return 1;

        return Long.compare(bean2.createTime, bean1.createTime);
    }

    /**
     * Rows that both have reminders come earliest first, a row with a reminder beats one without,
     * and rows with neither come newest created first, as in the descending compare.
     */
    private static int compareReminderAsc(ToDoBean bean1, ToDoBean bean2) {
        long time1 = bean1.reminderTime;
        long time2 = bean2.reminderTime;

        if (time1 > 0 && time2 > 0) {
            return Long.compare(time1, time2);
        }
        if (time1 > 0 && time2 <= 0) return -1;
        if (time1 <= 0 && time2 > 0) return 1;


        return Long.compare(bean2.createTime, bean1.createTime);
    }

    private int findSplitLineIndex(List list) {
        // The scan runs from the end, so the last -1 row wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((ToDoBean) list.get(i)).type == -1) {
                LogUtils2.debug("ToDoAdapter", " findSpiltLineIndex =  " + i);
                return i;
            }
        }
        return -1;
    }

    private int insertAndSort(ToDoBean bean, int pos, boolean needChangeOrder) {
        List sortBeans = new ArrayList();
        sortBeans.addAll(todoList);
        // With needChangeOrder the copy is first sorted by order and the bean is placed at pos,
        // and its order field is then set from its neighbours, which changes the bean itself.
        if (needChangeOrder) {
            sortData(sortBeans, 4);
            sortBeans.add(pos, bean);
            bean.order = computeNewOrder(sortBeans, bean);
        } else {
            sortBeans.add(pos, bean);
        }

        sortByCurrentType(sortBeans);
        int index = sortBeans.indexOf(bean);

        return index < 0 ? 0 : index;
    }

    private double computeNewOrder(List list, ToDoBean bean) {
        // When the device flag is set, neighbours come from the cache manager's full list instead
        // of the given one.
        if (DeviceUtils3.useCacheListForOrder()) {
            list = TodoDataCacheManager.getInstance().getAllList();
        }

        int splitAllLinePos = list.indexOf(mSplitAllBean);
        int currentIdx = list.indexOf(bean);
        int size = list.size();
        ToDoBean pre = null;
        int preIndex = currentIdx - 1;
        // A neighbour at the split line index counts as absent, so orders are never taken across
        // the split line.
        preIndex = preIndex == splitAllLinePos ? -1 : preIndex;
        if (preIndex > -1 && preIndex < size) {
            pre = (ToDoBean) list.get(preIndex);
        }

        ToDoBean next = null;
        int nextIndex = currentIdx + 1;
        nextIndex = nextIndex == splitAllLinePos ? -1 : nextIndex;
        if (nextIndex > -1 && nextIndex < size) {
            next = (ToDoBean) list.get(nextIndex);
        }

        double order = 0;
        // Only a previous row gives pre + 100; both give the midpoint; only a next row gives next
        // - 100; neither gives 0. Example: 100 and 200 give 150, and a first row before 300 gets
        // 200.
        if (pre != null && next == null) {
            order = pre.order + 100.0;
        } else if (pre != null) {
            order = (pre.order + next.order) / 2d;
        } else if (next != null) {
            order = next.order - 100.0;
        }

        LogUtils2.info(getLogTag(), "getNewOrder new order:" + order + ", bean:" + bean.todoGuid);
        return order;
    }

    /**
     * Animation for text_edit and text_content while in edit mode
     *
     * @param view      view to play animation
     * @param fromAlpha start alpha value
     * @param toAlpha   end alpha value
     * @param nextView  view to show once the fade out ends
     * @param editText  edit text to hide and clear once the fade out ends
     */
    private Animator fadeAnimation(final View view, final float fromAlpha, final float toAlpha, final View nextView, final EditText editText) {
        // The animator is returned unstarted; callers start it. The duration is 500 ms.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        fadeOut.setDuration(500);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // When fading out, the view is hidden and its alpha set back to 1 for the next
                // show, nextView is revealed, and the edit field is hidden and cleared; a
                // cancelled fade ends the same way.
                if (toAlpha == 0f) {
                    view.setVisibility(View.GONE);

                    view.setAlpha(1f);
                    if (nextView != null) {
                        nextView.setVisibility(View.VISIBLE);
                    }
                    if (editText != null) {
                        editText.setVisibility(View.GONE);
                        editText.setText("");
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (toAlpha == 0f) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                    if (nextView != null) {
                        nextView.setVisibility(View.VISIBLE);
                    }

                    if (editText != null) {
                        editText.setVisibility(View.GONE);
                        editText.setText("");
                    }
                }
            }
        });
        // After 550 ms, just past the 500 ms animation, the same end state is applied again; each
        // step checks visibility first, so nothing changes if the animator already finished. A
        // fade-in has no end actions.
        DelayedRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toAlpha == 0) {
                    if (view != null && view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                }
                if (toAlpha == 0) {
                    if (nextView != null && nextView.getVisibility() != View.VISIBLE) {
                        nextView.setVisibility(View.VISIBLE);
                    }

                }

                if (toAlpha == 0) {
                    if (editText != null && editText.getVisibility() != View.GONE) {
                        editText.setVisibility(View.GONE);
                        editText.setText("");
                    }
                }
            }
        }, 550);
        return fadeOut;
    }


    /**
     * 进入编辑状态
     *
     * @param vh       current ViewHolder
     * @param bean     todo bean
     * @param position current item position
     */
    private void enterEditMode(final ToDoViewHolder vh, final ToDoBean bean, int position) {
        LogUtils2.debug(getLogTag(), "enter edit, bean type:" + bean.type + ", id:" + bean.todoGuid);
        // Only open rows can be edited, one at a time, and only with a holder.
        if (bean.type != 0 || isEditState || vh == null) {
            return;
        }

        actionCallback.setEditingBean(bean);
        actionCallback.setEditState(true);
        isEditState = true;
        mEditToDoVH = vh;
        // The text watcher lives in the edit field's tag across binds; a reused one is detached
        // first so filling the field does not reach it.
        Object tag = vh.contentEdit.getTag();
        final String displayContent = getDisplayContent(bean);
        TodoTextWatcher watcher;
        if (tag instanceof TodoTextWatcher) {
            watcher = (TodoTextWatcher) tag;
            vh.contentEdit.removeTextChangedListener(watcher);
        } else {
            watcher = new TodoTextWatcher(vh.contentEdit, displayContent);
            watcher.setFocusListener(new TextFocusListener() {
                @Override
                public void onFocusChanged(boolean isFocused) {
                    //do nothing
                }

                // Enter tells mExitEditListener and ends this row's edit.
                @Override
                public void onEnterPressed() {//回车
                    if (mExitEditListener != null) {
                        mExitEditListener.onEditFinished();
                    }
                    exitEditMode(vh);
                }

            });
            vh.contentEdit.setTag(watcher);
        }
        // The edit field may grow to a third of the list height minus this offset, which is 0 on
        // large screens. Example: height 1800 and offset 60 give 540.
        int wihtoutHandwritingTop = context.getResources().getDimensionPixelSize(2131168795);
        if (DeviceUtils3.isLargeScreen()) {
            wihtoutHandwritingTop = 0;
        }
        vh.contentEdit.setMaxHeight(recyclerView.getHeight() / 3 - wihtoutHandwritingTop);
        LogUtils2.debug("ToDoAdapter", "contentET setMaxHeight =" + (recyclerView.getHeight() / 3 - wihtoutHandwritingTop));
        // On large screens from API 34 up, handwriting bounds offsets are set by reflection, with
        // the top offset also used for the bottom.
        if (DeviceUtils3.isLargeScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReflectUtils.invokeMethod(vh.contentEdit, "setHandwritingBoundsOffsets", new Class<?>[]{float.class, float.class, float.class, float.class}, new Object[]{handwritingLeft, handwritingTop, handwritingRight, handwritingTop});
        }
        vh.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus reports true to mEditListener; gaining focus reports nothing.
                if (!hasFocus) {
                    LogUtils2.debug("ToDoAdapter", "  onFocusChange hasFocus =" + hasFocus);
                    if (mEditListener != null) {
                        mEditListener.onEditFocusChanged(true);
                    }
                }
            }
        });
        // Text is set before the watcher is attached, so the initial fill does not count as an
        // edit.
        vh.contentEdit.setText(displayContent);
        vh.contentEdit.addTextChangedListener(watcher);
        vh.contentEdit.setVisibility(View.VISIBLE);
        // Large screens show an action bar that fades in; its confirm icon ends every edit.
        if (DeviceUtils3.isLargeScreen()) {
            vh.editActionsLayout.setVisibility(View.VISIBLE);
            vh.editActionsLayout.setAlpha(0f);
            fadeAnimation(vh.editActionsLayout, 0f, 1f, null, null).start();
            vh.cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            vh.confirmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceUtils3.isLargeScreen() && isEditing()) {
                        exitAllEdits();
                    }
                }
            });
        }

        if (vh.contentEdit.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        }
        // The cursor goes to the end of the text.
        vh.contentEdit.setSelection(vh.contentEdit.length());
        // Hiding the text view marks the row as editing, which is how exitAllEdits finds it.
        vh.contentText.setVisibility(View.GONE);
        vh.contentEdit.requestFocus();
        if (vh.foldButton != null) {
            vh.foldButton.setVisibility(View.GONE);
            vh.foldButton.setEnabled(false);
        }
        // The date line moves under the edit field.
        updateConstraints(vh, vh.contentEdit);
        // Scrolls to the row above the edited one, so the edited row is not pinned at the top.
        recyclerView.scrollToPosition(Math.max(todoList.indexOf(bean) - 1, 0));
        if (mEditListener != null) {
            mEditListener.onEditStarted(vh, bean, position);
        }

        // A copy taken now is compared at exit to decide whether the bean must be saved.
        mEditTodoBean = ColorKeyAllocator.copyBean(bean);

        showKeyboard(vh.contentEdit);
    }

    private String getDisplayContent(ToDoBean bean) {
        String content = bean.content;
        // An exclamation mark is appended only when the content has no symbol, the suffix option
        // is on and symbolInfo holds the default, so the edit field shows that mark.
        if ((!SymbolDrawableManager.getInstance().hasSymbol(bean.content) && ColorKeyAllocator.isSymbolSuffixEnabled()
            ) && bean.symbolInfo == ToDoConstants.defaultStateValue) {
            content += "!";
        }
        return content;
    }


    /**
     * Anchors the date view below the given view
     */
    private void updateConstraints(ToDoViewHolder vh, View exclude) {
        // The current constraints of foldableLayout are copied, and only the date's top and start
        // links change: its top goes under the given view and its start to the parent.
        ConstraintSet set = new ConstraintSet();
        set.clone(vh.foldableLayout);
        set.connect(R.id.date, ConstraintSet.TOP, exclude.getId(), ConstraintSet.BOTTOM);
        set.connect(R.id.date, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.applyTo(vh.foldableLayout);
    }

    private boolean exitEditMode(ToDoViewHolder vh) {
        LogUtils2.debug("ToDoAdapter", "exit edit, vh:" + vh);
        // False for no holder or when its edit field is not showing.
        if (vh == null || vh.contentEdit.getVisibility() != View.VISIBLE) {
            LogUtils2.debug("ToDoAdapter", "<exitEdit> exit edit, ToDoViewHolder is null or gone");
            return false;
        }
        String latestContent = vh.contentEdit.getText().toString();
        LogUtils2.debug(getLogTag(), "exit edit, pos:" + vh.getBindingAdapterPosition() + ", size:" + todoList.size());
        int adapterPos = vh.getBindingAdapterPosition();
        // An unbound holder returns false while isEditState is still set, which leads exitAllEdits
        // to reset the row.
        if (adapterPos < 0 || adapterPos >= todoList.size()) {
            return false;
        }
        // The edit state is cleared before the keyboard is hidden and the listener is told.
        isEditState = false;

        hideKeyboard(vh.contentEdit);
        actionCallback.setEditState(false);

        // An empty text deletes the row rather than saving it; on large screens the fade swaps the
        // views and clears the field.
        if (TextUtils.isEmpty(latestContent)) {//代办默认不允许清空，删除该条代办
            vh.contentText.setDrawable(null);
            if (DeviceUtils3.isLargeScreen()) {
                fadeAnimation(vh.editActionsLayout, 1f, 0f, vh.contentText, vh.contentEdit).start();
            } else {
                vh.contentText.setText("");
                vh.contentEdit.setVisibility(View.GONE);
                vh.contentText.setVisibility(View.VISIBLE);
            }
            deleteItem(adapterPos);
        } else {
            ToDoBean curBean = todoList.get(adapterPos);

            // Without a snapshot this returns false, although the edit state is already cleared
            // and the keyboard hidden.
            if (mEditTodoBean == null || curBean == null) {
                LogUtils2.debug("ToDoAdapter", "<exitEdit> exit edit, mEditTodoBean is null or bean is null");
                return false;
            }
            // No save is needed only when the text is unchanged, symbolInfo is already the default
            // and colour and reminder fields match the snapshot. Example: a text change alone
            // makes this true.
            boolean needUpdateDB = !(latestContent.equals(curBean.content) &&
                            curBean.symbolInfo == ToDoConstants.defaultStateValue &&
                            mEditTodoBean.colorKey == curBean.colorKey &&
                            mEditTodoBean.reminderType == curBean.reminderType &&
                            mEditTodoBean.repeatMode == curBean.repeatMode &&
                            mEditTodoBean.reminderTime == curBean.reminderTime)//提醒日期是否相同
            ;


            // The text and the default symbolInfo are written to the bean in every case, whether
            // or not it is saved.
            curBean.content = latestContent;
            curBean.symbolInfo = ToDoConstants.defaultStateValue;

            // first is the display text and second the symbol drawable.
            Pair pair = SymbolDrawableManager.getInstance().buildContentPair(curBean);
            vh.contentText.setDrawable((Drawable) pair.second);
            vh.contentText.setText((CharSequence) pair.first);
            vh.contentText.setFolded(false);
            // The fold button appears when the new text passes the unfold limit.
            if (vh.contentText.isOverUnfoldLimit()) {
                vh.foldButton.setText(2131757808);
                vh.foldButton.setVisibility(View.VISIBLE);
                vh.foldButton.setEnabled(true);
            }
            if (DeviceUtils3.isLargeScreen()) {
                fadeAnimation(vh.editActionsLayout, 1f, 0f, vh.contentText, vh.contentEdit).start();
            } else {
                vh.contentEdit.setVisibility(View.GONE);
                vh.contentText.setVisibility(View.VISIBLE);
                vh.contentEdit.setText("");
            }
            vh.contentEdit.clearFocus();
            LogUtils2.debug(getLogTag(), "exitEdit: needUpdateDB:" + needUpdateDB);
            // Only changed beans go to updateBean.
            if (needUpdateDB) {//需要更新数据库
                actionCallback.updateBean(context, curBean);
            }

            long showTime = curBean.reminderTime;
            if (showTime > 0L) {
                String dateFormatText = ColorKeyAllocator.formatReminderTime(context, showTime, curBean.repeatMode);
                vh.dateText.setText(dateFormatText);
                ColorKeyAllocator.updateDateTextColor(context, vh.dateText, curBean);
                vh.dateText.setVisibility(View.VISIBLE);
            } else {
                vh.dateText.setText("");
                vh.dateText.setVisibility(View.GONE);
            }
            // Backgrounds are repainted only when the colour key changed during the edit.
            if (!Objects.equals(mEditTodoBean.colorKey, curBean.colorKey)) {
                VRoundedCornerDrawable foldableLayoutBackground = (VRoundedCornerDrawable) vh.foldableLayout.getBackground();
                if (foldableLayoutBackground != null) {
                    foldableLayoutBackground.setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorBackgroundResIds, curBean.colorKey));
                }

                VRoundedCornerDrawable reminderLayoutBackground = (VRoundedCornerDrawable) vh.reminderLayout.getBackground();
                if (reminderLayoutBackground != null) {
                    reminderLayoutBackground.setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorAccentResIds, curBean.colorKey));
                }
            }

            actionCallback.setEditingBean(curBean);
        }
        // The date goes back under the text view.
        updateConstraints(vh, vh.contentText);
        FeedbackUtils.onEditExited();
        return true;
    }

    private void showKeyboard(EditText editText) {
        // Shows the soft keyboard for the given field; it does not move focus.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    private void hideKeyboard(EditText editText) {
        // Uses the field's window token, so the field must still be attached for the keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private TodoItemHelper createSlideMenu() {
        return new TodoItemHelperImpl(this, actionCallback);
    }

    private void bindItemListeners(ToDoViewHolder holder, ToDoBean bean, int position) {
        // Each listener captures the bean and its bind-time position and is replaced on every
        // bind.
        holder.foldableLayout.setOnClickListener(view -> onItemClick(holder, bean, position, view));
        holder.foldableLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A secondary-button press is forwarded with its point and the holder's current
                // position and consumed; any other touch passes on.
                if (mPointerTouchListener != null
                        && event.getAction() == MotionEvent.ACTION_DOWN
                        && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    PointF point = new PointF(event.getX(), event.getY());
                    mPointerTouchListener.onPointerTouch(v, point, holder.getBindingAdapterPosition());
                    return true;
                }
                return false;
            }
        });

        holder.checkArea.setOnClickListener(view -> onCheckAreaClick(holder, bean, view));
        // The check state writes isMultiSelect and reports the bind-time position.
        holder.checkBox.setOnCheckedChangeListener((view, isChecked) -> onItemCheckChanged(bean, position, view, isChecked));
        // Back and Enter on the edit field end the edit when it has text.
        holder.contentEdit.setOnKeyListener(new EditKeyHandler(holder));
        holder.contentEdit.setEditKeyListener(() -> onEditDismiss(holder));
        // The complete control describes open rows and finished rows with different state and
        // click action texts.
        ViewCompat.setAccessibilityDelegate(holder.selectCheckBox, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                if (bean.type == 0) {
                    info.setStateDescription(ResourceTextHelper.getString(2131755196));
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), ResourceTextHelper.getString(2131755062)));
                } else {
                    info.setStateDescription(ResourceTextHelper.getString(2131755194));
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), ResourceTextHelper.getString(2131755154)));
                }
                host.setContentDescription(ResourceTextHelper.getString(2131755053));
            }
        });
        ViewCompat.setAccessibilityDelegate(holder.contentText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                // The text view's description starts with the state of the complete check box.
                if (holder.selectCheckBox.isChecked()) {
                    info.setContentDescription(ResourceTextHelper.getString(2131755194) + "," + info.getText());
                } else {
                    info.setContentDescription(ResourceTextHelper.getString(2131755196) + "," + info.getText());
                }
            }
        });
        holder.selectCheckBox.setOnClickListener(view -> onCheckIconClick(holder, view));

        // Option views are wired only when both the listener and the view ids are set.
        if (mSwipeOptionsClickListener != null && mOptionMenuViews != null) {
            for (int i = 0; i < mOptionMenuViews.size(); i++) {
                holder.itemView.findViewById(((Integer) mOptionMenuViews.get(i))).setOnClickListener(view -> onSwipeOptionClick(holder, bean, view));
            }

        } else {
            LogUtils2.debug(getLogTag(), "initListener: mSwipeOptionsClickListener=" + mSwipeOptionsClickListener + ", mOptionMenuViews=" + mOptionMenuViews);
        }

        holder.foldButton.setOnClickListener(view -> onFoldButtonClick(holder, bean, view));
    }

    private void onItemClick(ToDoViewHolder holder, ToDoBean bean, int position, View view) {
        // Fast repeat clicks are dropped.
        if (StaticUtils.isFastClick()) {
            return;
        }
        refreshEditingText();
        // In multi-select mode a tap toggles the check box; otherwise only open rows enter edit
        // mode, and finished rows ignore the tap.
        if (isMultiSelectMode) {
            holder.checkBox.setChecked(!bean.isMultiSelect);
        } else if (bean.type == 0) {
            enterEditMode(holder, bean, position);
            StatisticsUtils.trackEvent("040|70|5|10", true);
        }
    }

    private void onCheckAreaClick(ToDoViewHolder holder, ToDoBean bean, View view) {
        refreshEditingText();
        // The check area acts only in multi-select mode.
        if (isMultiSelectMode) {
            holder.checkBox.setChecked(!bean.isMultiSelect);
        }
    }

    private void onItemCheckChanged(ToDoBean bean, int position, CompoundButton view, boolean isChecked) {
        bean.isMultiSelect = isChecked;
        mItemCheckListener.onItemChecked(position);
    }

    private void onCheckIconClick(ToDoViewHolder holder, View view) {
        // A fast repeat click undoes its own toggle and completes nothing.
        if (StaticUtils.isFastClick()) {
            holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());
            return;
        }

        refreshEditingText();
        // An open edit is closed first, and the completion runs 350 ms later with the position the
        // holder has then.
        if (isEditState && mEditToDoVH != null) {
            exitEditMode(mEditToDoVH);
            if (handler != null) {
                handler.postDelayed(() -> selectAfterDelay(holder), 350);
                return;
            }
        }
        // The trigger value 1 marks completion from the check icon.
        completeItem(holder, holder.getBindingAdapterPosition(), true, 1);
    }

    private void onEditDismiss(ToDoViewHolder holder) {
        if (mExitEditListener != null) {
            mExitEditListener.onEditFinished();
        }
        exitEditMode(holder);
    }

    private void selectAfterDelay(ToDoViewHolder holder) {
        completeItem(holder, holder.getBindingAdapterPosition(), true, 1);
    }

    private void onSwipeOptionClick(ToDoViewHolder holder, ToDoBean bean, View view) {
        // The position is looked up from the bean at click time, not taken from the bind.
        mSwipeOptionsClickListener.onSwipeProgress(holder.itemView, view.getId(), todoList.indexOf(bean));
    }

    private void onFoldButtonClick(ToDoViewHolder holder, ToDoBean bean, View view) {
        // 1 means the row is being unfolded and 2 that it is being folded; the bean's flag and the
        // button label follow the new state.
        final int operationType = holder.contentText.isFolded() ? 1 : 2;
        StatisticsUtils.trackEvent("040|70|10|10", true, "btm_name", String.valueOf(operationType));
        LogUtils2.debug(getLogTag(), "fold/unfold todo: " + operationType);
        bean.isFolded = !holder.contentText.isFolded();
        holder.contentText.setFolded(bean.isFolded);
        if (bean.isFolded) {
            holder.foldButton.setText(2131757831);
        } else {
            holder.foldButton.setText(2131757808);
        }
    }

    /**
     * Holds the type -1 split row, which onCreateViewHolder uses for every view type other than 1.
     */
    public static class DividerViewHolder extends BaseViewHolder {
        View dividerView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.layout_todo_divide_line);
            DisplayUtils.switchNightmode(dividerView, 0);
        }

    }

    public static class ToDoViewHolder extends TodoSlideViewHolder {

        Context context;
        public ConstraintLayout rootLayout2;
        TodoEditText contentEdit;
        LinearLayout editActionsLayout;
        ImageView cancelIcon, confirmIcon;
        VCheckBox checkBoxPrimary, checkBoxSecondary, checkBoxTertiary, checkBoxQuaternary, checkBoxQuinary, checkBoxSenary;

        public View contentContainer;
        public TodoFoldableLayout foldableLayout;
        public ConstraintLayout swipeLayout;
        public FrameLayout checkArea;
        View dividerLayout;
        View completedLayout;
        public RelativeLayout reminderLayout;
        public View footerView;
        public TextView foldButton;
        boolean allowFold;
        /**
         * Used by bindBean as the finished row's background and reminder background colours.
         */
        int normalBgColor;
        int selectedBgColor;

        public ToDoViewHolder(View itemView, int normalBgColor, int selectedBgColor) {
            super(itemView);
            this.normalBgColor = normalBgColor;
            this.selectedBgColor = selectedBgColor;
            context = itemView.getContext();
            rootLayout2 = itemView.findViewById(2131297694);
            contentEdit = itemView.findViewById(R.id.text_edit);
            dateText = itemView.findViewById(R.id.date);
            editActionsLayout = itemView.findViewById(R.id.edit_actions_layout);
            cancelIcon = itemView.findViewById(R.id.cancel);
            confirmIcon = itemView.findViewById(R.id.confirm);

            // Large screens use a lighter weight for both the edit and the display text.
            FontUtils.applyDefaultFontToTextView(contentEdit, DeviceUtils3.isLargeScreen() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyDefaultFontToTextView((TextView) itemView.findViewById(R.id.text_content),
                    DeviceUtils3.isLargeScreen() ? FontUtils.FontWeight.LEGACY_W600 : FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyWeightRangeToTextView(dateText, DeviceUtils3.isLargeScreen() ? FontUtils.FontWeight.LEGACY_W500 : FontUtils.FontWeight.LEGACY_W600,
                    FontUtils.FontWeight.LEGACY_W500);

            contentContainer = itemView.findViewById(R.id.contentContainer);
            foldableLayout = itemView.findViewById(R.id.foldableLayout);
            swipeLayout = itemView.findViewById(R.id.swipe_layout_large);
            checkArea = itemView.findViewById(R.id.check_area);
            dividerLayout = itemView.findViewById(R.id.todoDividerLayout);
            completedLayout = itemView.findViewById(R.id.todoCompletedLayout);
            reminderLayout = itemView.findViewById(R.id.reminder_layout);
            footerView = itemView.findViewById(R.id.footerView);
            foldButton = itemView.findViewById(R.id.foldable_button);

            checkBoxPrimary = itemView.findViewById(R.id.check_box);
            checkBoxSecondary = itemView.findViewById(R.id.checkbox_palatinate_red);
            checkBoxTertiary = itemView.findViewById(R.id.checkbox_palatinate_blue);
            checkBoxQuaternary = itemView.findViewById(R.id.checkbox_palatinate_green);
            checkBoxQuinary = itemView.findViewById(R.id.checkbox_palatinate_yellow);
            checkBoxSenary = itemView.findViewById(R.id.checkbox_palatinate_purple);
            // Each check box variant found in the layout gets its own drawable.
            if (checkBoxPrimary != null) {
                checkBoxPrimary.setVButtonDrawable(context.getResources().getDrawable(2131233004, null));
            }
            if (checkBoxSecondary != null) {
                checkBoxSecondary.setVButtonDrawable(context.getResources().getDrawable(2131233009, null));
            }
            if (checkBoxTertiary != null) {
                checkBoxTertiary.setVButtonDrawable(context.getResources().getDrawable(2131233006, null));
            }
            if (checkBoxQuaternary != null) {
                checkBoxQuaternary.setVButtonDrawable(context.getResources().getDrawable(2131233005, null));
            }
            if (checkBoxQuinary != null) {
                checkBoxQuinary.setVButtonDrawable(context.getResources().getDrawable(2131233007, null));
            }
            if (checkBoxSenary != null) {
                checkBoxSenary.setVButtonDrawable(context.getResources().getDrawable(2131233008, null));
            }
            // Outside export builds the date text weight is set once more, replacing the range set
            // above.
            if (!DisplayUtils.isExportProject()) {
                FontUtils.applyDefaultFontToTextView(dateText, FontUtils.FontWeight.LEGACY_W650);
            }

            // The coloured check boxes are announced to accessibility as TextViews.
            AccessibilityUtils.setAccessibilityClassName(itemView.findViewById(R.id.checkbox_palatinate_green), TextView.class);
            AccessibilityUtils.setAccessibilityClassName(itemView.findViewById(R.id.checkbox_palatinate_red), TextView.class);
            AccessibilityUtils.setAccessibilityClassName(itemView.findViewById(R.id.checkbox_palatinate_blue), TextView.class);
            AccessibilityUtils.setAccessibilityClassName(itemView.findViewById(R.id.checkbox_palatinate_yellow), TextView.class);
            AccessibilityUtils.setAccessibilityClassName(itemView.findViewById(R.id.checkbox_palatinate_purple), TextView.class);
        }

        void showNormalLayout() {
            contentLayout.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.GONE);
            completedLayout.setVisibility(View.GONE);
        }

        void showDividerLayout() {
            contentLayout.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.VISIBLE);
            completedLayout.setVisibility(View.GONE);
            // The split and header layouts also hide the check box.
            checkBox.setVisibility(View.GONE);
            DisplayUtils.switchNightmode(dividerLayout, 0);
        }

        void showCompletedLayout() {
            contentLayout.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            completedLayout.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            DisplayUtils.switchNightmode(completedLayout, 0);
        }

        public LineTextView getContentTextView() {
            return contentText;
        }

        public ConstraintLayout getFoldableLayout() {
            return foldableLayout;
        }

        public void updateReminderText(ToDoBean bean, boolean isProjectionMode) {
            ColorKeyAllocator.updateReminderText(context, bean, dateText, isProjectionMode, false);
        }

        public void bindBean(ToDoBean bean) {
            // Fresh background drawables are made on every bind, the theme colours are applied,
            // and then the type sets its own colours.
            final TodoCardProvider.StateHolder stateHolder = TodoCardProvider.StateHolder.getInstance();

            updateReminderText(bean, false);

            VRoundedCornerDrawable foldableLayoutBgDrawable = new VRoundedCornerDrawable();
            foldableLayoutBgDrawable.setDrawG2RoundRectRadii(true);
            foldableLayout.setBackground(foldableLayoutBgDrawable);

            VRoundedCornerDrawable contentContainerBgDrawable = new VRoundedCornerDrawable();
            contentContainerBgDrawable.setDrawG2RoundRectRadii(true);
            contentContainer.setBackground(contentContainerBgDrawable);

            VRoundedCornerDrawable remindLayoutBgDrawable = null;
            if (reminderLayout != null) {
                remindLayoutBgDrawable = new VRoundedCornerDrawable();
                remindLayoutBgDrawable.setDrawG2RoundRectRadii(true);
                reminderLayout.setBackground(remindLayoutBgDrawable);
            }

            VRoundedCornerDrawable footViewBackground = new VRoundedCornerDrawable();
            footViewBackground.setColor(context.getColor(2131099956));
            footViewBackground.setDrawG2RoundRectRadii(true);
            footerView.setBackground(footViewBackground);
            ThemeColorManager.getInstance().applyThemeColor(4, foldableLayoutBgDrawable, contentContainerBgDrawable, remindLayoutBgDrawable, footViewBackground);
            foldableLayout.setAllowFold(allowFold);

            // Open rows use the bean's colour key, show symbols and the symbol drawable, and
            // highlight the search keyword when this row matched.
            if (bean.type == 0) {
                if (symbolIcon != null) {
                    symbolIcon.setVisibility(View.VISIBLE);
                }
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                }

                Map allColor = ToDoConstants.colorBackgroundResIds;
                foldableLayoutBgDrawable.setColor(ColorKeyAllocator.getColorByKey(allColor, bean.colorKey));
                contentContainerBgDrawable.setColor(ColorKeyAllocator.getColorByKey(allColor, bean.colorKey));
                if (remindLayoutBgDrawable != null) {
                    remindLayoutBgDrawable.setColor(ColorKeyAllocator.getSecondaryColorByKey(ToDoConstants.colorAccentResIds, bean.colorKey));
                }

                selectCheckBox.setChecked(false);

                Pair pair = SymbolDrawableManager.getInstance().buildContentPair(bean);

                contentText.setDrawable((Drawable) pair.second);
                if (stateHolder.isMatched(bean.todoGuid)) {
                    contentText.setText(AISearchAdapter.highlight((String) pair.first, stateHolder.getKeyword()));
                } else {
                    contentText.setText((CharSequence) pair.first);
                }
                contentText.setShowDrawable(true);
                contentText.setFolded(bean.isFolded);

                contentText.setTextColor(ContextCompat.getColor(context, 2131101981));
                if (foldButton != null) {
                    foldButton.setTextColor(ContextCompat.getColor(context, 2131101984));
                }
                ColorKeyAllocator.updateDateTextColor(context, dateText, bean);

                foldableLayout.setAlpha(1f);

                // The item tag records the type, 0 for open and 1 for finished.
                itemView.setTag(Integer.valueOf(0));
                foldableLayout.requestLayout();
            } else if (bean.type == 1) {
                if (symbolIcon != null) {
                    symbolIcon.setVisibility(View.GONE);
                }
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                foldableLayoutBgDrawable.setColor(normalBgColor);
                contentContainerBgDrawable.setColor(normalBgColor);
                if (remindLayoutBgDrawable != null) {
                    remindLayoutBgDrawable.setColor(selectedBgColor);
                }
                selectCheckBox.setChecked(true);
                if (stateHolder.isMatched(bean.todoGuid)) {
                    contentText.setText(AISearchAdapter.highlight(bean.content, stateHolder.getKeyword()));
                } else {
                    contentText.setText(bean.content);
                }
                contentText.setDrawable(null);
                contentText.setShowDrawable(false);
                contentText.setFolded(bean.isFolded);
                contentText.setTextColor(ContextCompat.getColor(context, 2131101982));
                dateText.setTextColor(ContextCompat.getColor(context, 2131101982));
                if (foldButton != null) {
                    foldButton.setTextColor(ContextCompat.getColor(context, 2131101985));
                }
                foldableLayout.setAlpha(0.5f);

                itemView.setTag(Integer.valueOf(1));
                foldableLayout.requestLayout();
            }

            // The fold button shows only when the text is visible and over the unfold limit,
            // labelled by the fold state; otherwise it is hidden and disabled.
            if (foldButton != null) {
                if (contentText.isOverUnfoldLimit() && contentText.getVisibility() == View.VISIBLE) {
                    foldButton.setVisibility(View.VISIBLE);
                    foldButton.setEnabled(true);

                    if (contentText.isFolded()) {
                        foldButton.setText(2131757831);
                    } else {
                        foldButton.setText(2131757808);
                    }
                } else {
                    foldButton.setVisibility(View.GONE);
                    foldButton.setEnabled(false);
                }
            }
        }


    }


    /**
     * Ends the edit of one row from a key press.
     */
    private class EditKeyHandler implements View.OnKeyListener {

        EditText editText;
        ToDoViewHolder viewHolder;

        EditKeyHandler(ToDoViewHolder vh) {
            editText = vh.contentEdit;
            viewHolder = vh;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils2.debug(getLogTag(), "onKey: keyCode:" + keyCode);
            // Key-up events are ignored, so each key acts once, on key down.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            // Back or Enter with text ends the edit and consumes the key; with empty text the key
            // passes on.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (editText.length() > 0) {
                    exitEditMode(viewHolder);
                    return true;
                }

            }
            return false;
        }
    }

    public interface EditStateListener {
    }

    /** Told when the list's sort mode changes. */
    public interface SortModeListener {
        void onSortModeChanged(int mode);
    }

    /**
     * Receives secondary mouse button presses with their point in the row and the row position.
     */
    public interface PointerTouchListener {
        void onPointerTouch(final View v, final PointF point, final int position);
    }

    /**
     * Told the bind-time position of a row whose multi-select box changed.
     */
    public interface ItemCheckListener {
        void onItemChecked(int position);
    }

    /**
     * Callbacks for the edit state of an item
     */
    public interface EditListener {
        void onEditStarted(ToDoViewHolder vh, ToDoBean bean, int position);

        void onEditFocusChanged(boolean isFocusChanged);
    }

    /**
     * Called when editing is finished from the keyboard
     */
    public interface ExitEditListener {
        void onEditFinished();
    }

    /**
     * Receives the count given to setColumnCount.
     */
    public interface SizeChangeListener {
        void onSizeChanged(int i);
    }
}
