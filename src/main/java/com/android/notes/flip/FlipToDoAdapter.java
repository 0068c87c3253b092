/*
 * Shows to-do cards in a RecyclerView capped at ten, plus one more entry at index ten that counts
 * the hidden cards once the total exceeds ten. setTodoTotalCount must run before setData, which
 * keeps the full list in allItems and copies at most ten cards into the shown list. Ticking a card
 * queues its guid, and processNextRemoval handles that queue one guid at a time. Each step removes
 * the card, inserts its next repeat or pulls a hidden card forward, saves it as finished and
 * reloads. attachRecyclerView must run before binding, because the bind paths post to that view.
 */
package com.android.notes.flip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.todo.view.LineTextView;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.widget.BubbleManager;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.widget.selection.VCheckBox;

import com.android.notes.todo.view.TodoItemAnimator;
import todohelper.ToDoTouchCallback;
import todohelper.ToDoTouchHelper;

import todotask.ToDoLoadTask;

import datasource.ToDoRepository;

import viewstate.ViewStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import alarm.AlarmTimeFormatter;

import todoutils.ColorKeyAllocator;

public class FlipToDoAdapter extends RecyclerView.Adapter<FlipToDoAdapter.ToDoViewHolder> {

    public static final int VIEW_TYPE_ADD = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * This value is both the cap on shown cards and the index of the more entry. With a total of
     * 14, cards 0 to 9 are shown and the entry at 10 reports 4.
     */
    public static final int TODO_MORE_ITEM_POS = 10;
    public static final String TODO_MORE_ITEM_GUID = "flip_more_todo_guid";

    private final int backgroundColor;

    protected Context context;

    protected ToDoRepository dataOperator;
    private ToDoTouchHelper touchHelper;
    private List items;
    //flip折叠卡片中最多显示10条以内的待办项，超过10条在最后一项展示提示文案，标记有多少条未显示
    private ToDoBean moreItem;
    /**
     * Set from outside or by insertTop and processNextRemoval. It decides truncation in setData
     * and the more text, and isEmpty reads it instead of the list size.
     */
    private int todoTotalCount;
    private List allItems;
    private RecyclerView recyclerView;
    private TodoItemAnimator itemAnimator;
    private ToDoLoadTask loadTask;
    /**
     * A FIFO of guids waiting to be finished. Its head is removed only after its delayed step has
     * run.
     */
    private List pendingRemoveGuids = new ArrayList<>();
    /**
     * Stays true while a drain chain is running, so finishItem starts at most one chain.
     */
    private AtomicBoolean removing = new AtomicBoolean(false);
    /**
     * Created with the constructing thread's looper, so removal steps run on that thread.
     * onDestroy clears all of its callbacks.
     */
    private Handler handler = new Handler();
    /**
     * The delay in milliseconds between two queued removals. finishItem resets it to 300.
     */
    private int removeDelay = 300;
    /**
     * A scroll state change hides the guide bubble through refreshWidget.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            refreshWidget();
        }
    };

    public FlipToDoAdapter(Context context, ToDoRepository dataOperator) {
        this.context = context;
        this.dataOperator = dataOperator;
        // The touch callback gets this adapter so it can call back into it.
        this.touchHelper = new ToDoTouchCallback(this);
        backgroundColor = context.getColor(R.color.question_card_background);
        items = new ArrayList<>();
        allItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public ToDoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flip_todo_card_item, parent, false);
        return new ToDoViewHolder(view, backgroundColor);
    }

    @Override
    public void onBindViewHolder(@NonNull ToDoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ToDoViewHolder holder, int position, @NonNull List payloads) {
        bindPayloads(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 0 maps to VIEW_TYPE_ITEM. Any other type, including finished (1) and the more
        // entry (-2), returns VIEW_TYPE_ADD, so it gets the add click listener and no check or
        // remove listeners.
        ToDoBean bean = (ToDoBean) items.get(position);
        return bean.type == 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_ADD;
    }

    /**
     * Binds by view type. The content description adds the formatted reminder only when
     * reminderTime is nonzero.
     */
    public void bindItem(ToDoViewHolder holder, int position) {
        ViewStateHelper.resetState(holder.itemLayout, 0);
        final int type = getItemViewType(position);
        ToDoBean bean = (ToDoBean) items.get(position);
        switch (type) {
            case VIEW_TYPE_ADD:
                holder.bindData(bean);
                holder.itemLayout.setOnClickListener((view) -> this.onAddClick(view));
                break;
            case VIEW_TYPE_ITEM:
                LogUtils2.debug("FlipToDoAdapter", "size:" + items.size() + ",position:" + position);
                ViewStateHelper.resetState(holder.itemLayout, 0);
                if (bean.reminderTime != 0) {
                    String dateStr = ColorKeyAllocator.formatReminder(context, bean.reminderTime, bean.repeatMode);
                    holder.itemLayout.setContentDescription(bean.content + dateStr);
                } else {
                    holder.itemLayout.setContentDescription(bean.content);
                }
                holder.checkBox.setContentDescription(null);
                holder.bindData(bean);
                bindClickListeners(holder);
                //首个显示指引
                if (position == 0 && NotesUtils.needShowGuide(context)) {
                    LogUtils2.debug("FlipToDoAdapter", "---onBindViewHolder---");
                    // The guide flag is cleared right away, so the bubble is shown once even if
                    // position 0 binds again. The 250 ms post needs recyclerView to be attached.
                    recyclerView.postDelayed(() -> showGuide(holder), 250);
                    NotesUtils.setNeedShowGuide(context, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty payloads mean a full bind. Any payload only refreshes the more text, and only for the
     * more entry while the total exceeds ten; all other cards are left as they were.
     */
    public void bindPayloads(ToDoViewHolder holder, int position, List payloads) {
        LogUtils2.debug("FlipToDoAdapter", "---onBindViewHolder---payloads");
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            // With a total of 13, the entry reads the plural for 3.
            if (todoTotalCount > TODO_MORE_ITEM_POS) {
                ToDoBean bean = (ToDoBean) items.get(position);
                if (bean.type == -2) {
                    //更多待办项
                    holder.contentView.setText(NotesBaseApplication.getInstance().getResources()
                            .getQuantityString(R.plurals.todo_more_items_bubble,
                                    (todoTotalCount - TODO_MORE_ITEM_POS),
                                    (todoTotalCount - TODO_MORE_ITEM_POS)));
                    return;
                }
            }
        }
    }

    private void bindClickListeners(ToDoViewHolder holder) {
        holder.checkArea.setOnClickListener((V) -> performItemClick(holder, V));
        holder.checkBox.setOnClickListener((V) -> this.onCheckClick(holder, V));
        holder.itemLayout.setOnClickListener((V) -> this.onRemoveClick(holder, V));

        // Removing the listener before adding it keeps a single registration, although this runs
        // on every bind.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Tapping the wider check area behaves exactly like tapping the checkbox, so it ends in
     * onCheckClick.
     */
    private static void performItemClick(FlipToDoAdapter.ToDoViewHolder holder, View V) {
        holder.checkBox.performClick();
    }

    /**
     * The holder is re-read for its current binding position. If the card is no longer bound the
     * position is -1, finishItem ignores it, and the card just becomes clickable again.
     */
    private void restoreItemClick(FlipToDoAdapter.ToDoViewHolder holder) {
        finishItem(holder, holder.getBindingAdapterPosition(), 0);
        holder.itemLayout.setClickable(true);
    }

    /**
     * Card taps are blocked and the finished colours are shown at once. The real removal waits 500
     * ms, giving the user time to see the change.
     */
    private void onCheckClick(FlipToDoAdapter.ToDoViewHolder holder, View V) {
        holder.itemLayout.setClickable(false);
        setFinishedStyle(holder);
        refreshWidget();
        recyclerView.postDelayed(() -> restoreItemClick(holder), 500);
        // 统计主动标记已完成
        StatisticsUtils.reportEvent("040|99|5|10", true);
    }

    private void setFinishedStyle(ToDoViewHolder holder) {
        // The background must be a GradientDrawable, or this cast throws.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.itemLayout.getBackground();
        gradientDrawable.setColor(
                NotesBaseApplication.getInstance().getResources().getColor(
                        R.color.todo_color_b300, context.getTheme()
                )
        );
        holder.contentView.setTextColor(NotesBaseApplication.getInstance().getResources()
                .getColor(R.color.color_888888, context.getTheme()));
        holder.dateView.setTextColor(NotesBaseApplication.getInstance().getResources()
                .getColor(R.color.color_888888, context.getTheme()));
    }

    private void onRemoveClick(FlipToDoAdapter.ToDoViewHolder holder, View V) {
        // With TalkBack on, a tap on the card finishes it as the checkbox would. Otherwise the
        // click goes to the repository, but only for a position still inside items.
        if (AccessibilityUtils.isTalkBackOn) {
            holder.checkBox.performClick();
        } else {
            final int position = holder.getBindingAdapterPosition();
            if (items != null && position >= 0 && position < items.size()) {
                ToDoBean item = (ToDoBean) items.get(position);
                dataOperator.onItemClick(item, position);
            }
        }
        // 统计待办项点击
        StatisticsUtils.reportEvent("040|99|7|10", true);
    }

    private void showGuide(ToDoViewHolder holder) {
        BubbleManager.getInstance().showBubble(recyclerView, holder.checkBox);
    }

    private void onAddClick(View V) {
        dataOperator.addNewItem();
    }

    private void saveItems(final List items) {
        dataOperator.saveList(context, items);
    }

    private void saveBean(ToDoBean bean) {
        dataOperator.saveBean(context, bean);
    }

    /**
     * The finished bean is saved on a single-thread executor, and the next repeat occurrence is
     * saved directly on the calling thread. Any running load is cancelled, and a new one runs on
     * the same executor with false, after the save.
     */
    private void updateTodo(ToDoBean finishedItem, ToDoBean newItem) {
        Executor executor = ThreadUtils.getSingleExecutor();
        executor.execute(() -> saveBean(finishedItem));
        if (null != newItem) {
            dataOperator.saveList(context, Collections.singletonList(newItem));
        }
        //重新加载列表
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.release();
        }
        // The same executor runs the save queued above, so the reload is queued behind it.
        loadTask = new ToDoLoadTask(this, dataOperator);
        loadTask.executeOnExecutor(executor, new Boolean[]{false});
    }

    /**
     * Every shown position is rebound after the insert at 0, so all cards below the new one
     * refresh.
     */
    public void notifyFirstInserted() {
        notifyItemInserted(0);
        notifyItemRangeChanged(0, items.size());
    }

    private int indexOfGuid(String guid, List oldData) {
        if (oldData == null) {
            return -1;
        }
        for (int i = 0; i < oldData.size(); i++) {
            ToDoBean bean = (ToDoBean) oldData.get(i);
            if (bean.todoGuid.equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    private void removeMoreItem() {
        if (moreItem != null) {
            int moreIndex = items.indexOf(moreItem);
            items.remove(moreItem);
            moreItem = null;
            notifyItemRemoved(moreIndex);
            notifyItemChanged(TODO_MORE_ITEM_POS);
        }
    }

    /**
     * Takes the head guid and searches for it in a snapshot of items. Recursion ends when the
     * queue is empty, and that clears removing.
     */
    private void processNextRemoval() {
        LogUtils2.debug("FlipToDoAdapter", "---doNextRemove---");
        if (pendingRemoveGuids.size() == 0) {
            removing.set(false);
            return;
        }
        final String guid = (String) pendingRemoveGuids.get(0);
        List oldData = new ArrayList(items);
        int pos = indexOfGuid(guid, oldData);
        if (pos != -1) {
            ToDoBean bean = (ToDoBean) oldData.get(pos);
            // 完成的元素从数据源删除
            items.remove(bean);
            notifyItemRemoved(pos);
            // 重复待办，生成下一个待办项
            ToDoBean nextBean = null;
            // A repeating card is replaced in place by its next occurrence, so the visible count
            // and the total stay the same.
            if (AlarmTimeFormatter.isRepeat(bean.repeatMode)) {
                nextBean = ColorKeyAllocator.createNextRepeat(bean);
                items.add(pos, nextBean);
                notifyItemInserted(pos);
            } else {
                //数目递减
                todoTotalCount = todoTotalCount - 1;
                // Example with a total of 12 and allItems at 12: after the removal items holds 9
                // cards plus the more entry. The bean at allItems index 10 is inserted at 9, in
                // front of the more entry, and the range update refreshes the more text. With a
                // total of 11 the equal-size branch refills slot 9, and the more entry is dropped.
                boolean isOverflow = items.size() >= TODO_MORE_ITEM_POS - 1;
                if (allItems.size() > TODO_MORE_ITEM_POS + 1 && isOverflow) {
                    //需要在更多项之前插入对应的待办项
                    final ToDoBean nextNext = (ToDoBean) allItems.get(TODO_MORE_ITEM_POS);
                    items.add(TODO_MORE_ITEM_POS - 1, nextNext);
                    allItems.remove(nextNext);
                    notifyItemInserted(TODO_MORE_ITEM_POS - 1);
                    notifyItemRangeChanged(TODO_MORE_ITEM_POS - 1, items.size() - (TODO_MORE_ITEM_POS - 1), "update");
                } else {
                    if (allItems.size() == TODO_MORE_ITEM_POS + 1 && isOverflow) {
                        //减至十条以内，需补充第十条数据
                        ToDoBean nextNext = (ToDoBean) allItems.get(TODO_MORE_ITEM_POS);
                        items.add(TODO_MORE_ITEM_POS - 1, nextNext);
                        allItems.remove(nextNext);
                        notifyItemInserted(TODO_MORE_ITEM_POS - 1);
                        notifyItemRangeChanged(TODO_MORE_ITEM_POS - 1, items.size() - (TODO_MORE_ITEM_POS - 1), "update");
                    }
                    //最后一条数据出现
                    removeMoreItem();
                }

            }
            // 标记为已完成
            bean.repeatMode = 0;
            // Repeat mode is cleared before saving, so the finished copy never repeats again. Only
            // nextBean carries the repeat forward.
            bean.type = 1;
            bean.modifiedTime = System.currentTimeMillis();
            updateTodo(bean, nextBean);
            // The finished bean is also stored at the position it had in the list.
            dataOperator.saveAt(pos, bean);
            // 延迟完成下一个删除操作
            handler.postDelayed(new Runnable() {
                // The guid leaves the queue only now, so a second finishItem for the same guid
                // waits behind it instead of starting a parallel chain.
                @Override
                public void run() {
                    pendingRemoveGuids.remove(guid);
                    processNextRemoval();
                }
            }, removeDelay);
        } else {
            // 未找到删除的元素，跳过执行下一个
            pendingRemoveGuids.remove(guid);
            // A guid that is no longer shown is dropped, and the next one is processed at once
            // without the delay.
            processNextRemoval();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the card's child views. defaultColor is the background used for finished cards.
     */
    public static class ToDoViewHolder extends BaseViewHolder {
        Context viewContext;
        VCheckBox checkBox;
        View checkArea;
        LineTextView contentView;
        ImageView flagIcon;
        LinearLayout contentLayout;
        TextView dateView;
        ConstraintLayout itemLayout;
        int defaultColor;

        public ToDoViewHolder(View view, int defaultColor) {
            super(view);
            this.defaultColor = defaultColor;
            viewContext = view.getContext();
            checkBox = view.findViewById(R.id.todo_check_box);
            checkArea = view.findViewById(R.id.check_area);
            contentView = view.findViewById(R.id.todo_content);
            flagIcon = view.findViewById(R.id.todo_flag_icon);
            contentLayout = view.findViewById(R.id.todo_content_layout);
            dateView = view.findViewById(R.id.todo_date);
            itemLayout = view.findViewById(R.id.todo_item_layout);
            // Both text views get fixed font weights when the holder is created; the more entry
            // applies its weight again when it is bound.
            FontUtils.applyDefaultFontToTextView(contentView, FontUtils.FontWeight.LEGACY_W750);
            FontUtils.applyDefaultFontToTextView(dateView, FontUtils.FontWeight.LEGACY_W650);

            if (checkBox != null) {
                checkBox.setVButtonDrawable(viewContext.getResources().getDrawable(R.drawable.todo_checkbox_icon, null));
            }
        }

        /**
         * The dates are always drawn with the last flag false.
         */
        public void updateDate(ToDoBean bean, boolean needDefaultColor) {
            ColorKeyAllocator.bindDate(viewContext, bean, dateView, needDefaultColor, false);
        }

        public void bindData(ToDoBean bean) {
            LogUtils2.debug("FlipToDoAdapter", "setToDoData--->bean.type:" + bean.type);
            // Each type repaints the shared background, and the check state, text colour and alpha
            // are set per type. Any other type leaves the views as they were and only updates the
            // date.
            GradientDrawable gradientDrawable = (GradientDrawable) itemLayout.getBackground();
            switch (bean.type) {
                // A finished card is drawn checked, in grey text, at 30% alpha.
                case 1:
                    gradientDrawable.setColor(defaultColor);
                    checkBox.setChecked(true);
                    contentView.setText(bean.content);
                    contentView.setDrawable(null);
                    contentView.setShowDrawable(false);
                    contentView.setTextColor(NotesBaseApplication.getInstance().getResources()
                            .getColor(R.color.color_888888, viewContext.getTheme()));
                    itemLayout.setAlpha(0.3f);
                    break;
                case 0:
                // The more entry hides the checkbox and check area and shows the flag icon. It
                // also shifts the content by 14 dp and sets 15 dp text.
                case -2:
                    if (bean.type == -2) {
                        // 更多待办项
                        gradientDrawable.setColor(NotesBaseApplication.getInstance().getResources().getColor(R.color.todo_color_b5, viewContext.getTheme()));
                        checkBox.setVisibility(View.GONE);
                        checkArea.setVisibility(View.GONE);
                        flagIcon.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                        layoutParams.setMarginStart(DisplayUtils.dpToPx2(viewContext, 14.0f));
                        contentLayout.setLayoutParams(layoutParams);
                        FontUtils.applyDefaultFontToTextView(contentView, FontUtils.FontWeight.LEGACY_W750);
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                        contentView.setText(bean.content);
                        contentView.setTextColor(NotesBaseApplication.getInstance().getResources().getColor(R.color.todo_more_items_bubble_color, viewContext.getTheme()));
                    } else {
                        // An active card is tinted through its colorKey.
                        gradientDrawable.setColor(ColorKeyAllocator.resolveColor(ToDoConstants.colorTintResIds, bean.colorKey));
                        checkBox.setVisibility(View.VISIBLE);
                        checkArea.setVisibility(View.VISIBLE);
                        checkBox.setChecked(false);
                        flagIcon.setVisibility(View.GONE);
                        contentView.setText(bean.content);
                        contentView.setTextColor(NotesBaseApplication.getInstance().getResources()
                                .getColor(R.color.todo_item_content_color, viewContext.getTheme()));
                    }
                    contentView.setDrawable(null);
                    contentView.setShowDrawable(false);
                    itemLayout.setAlpha(1.0f);
                    break;
                default:
                    // 不处理
                    break;
            }
            updateDate(bean, false);
        }

    }

    /**
     * Cancels any load and drops every pending handler step. This stops queued removals that have
     * not run yet.
     */
    public void onDestroy() {
        LogUtils2.debug("FlipToDoAdapter", "onDestroy: ");

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces any running load with a new one, passing isReminder on to the task.
     */
    public void refreshData(Boolean isReminder) {
        LogUtils2.debug("FlipToDoAdapter", "---refreshData---: ");
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.release();
        }
        loadTask = new ToDoLoadTask(this, dataOperator);
        loadTask.execute(new Boolean[]{isReminder});
    }

    public void setTodoTotalCount(int count) {
        this.todoTotalCount = count;
    }

    public void setData(List items) {
        LogUtils2.debug("FlipToDoAdapter", "setData: ");

        this.items.clear();
        allItems.clear();
        allItems.addAll(items);
        // With a total of 14, elements 0 to 9 are copied and addMoreItem puts the entry reading 4
        // at index 10.
        if (todoTotalCount > TODO_MORE_ITEM_POS) {
            //截取前10条数据
            for (int i = 0; i < TODO_MORE_ITEM_POS; i++) {
                this.items.add(items.get(i));
            }
        } else {
            this.items.addAll(items);
        }

        //第十项显示XX项更多待办标识
        if (todoTotalCount > TODO_MORE_ITEM_POS) {
            addMoreItem();
        }

        if (isEmpty()) {
            if (dataOperator != null) {
                dataOperator.onEmptyStateChanged(0);
            }
        } else {
            if (dataOperator != null) {
                dataOperator.onListChanged();
            }
        }
    }

    /**
     * Reuses one bean, so no more than one more entry exists. Its text is computed from the
     * current total. The items list must already hold at least ten entries.
     */
    public void addMoreItem() {
        if (moreItem == null) {
            moreItem = new ToDoBean();
        }
        moreItem.type = -2;
        moreItem.todoGuid = TODO_MORE_ITEM_GUID;
        moreItem.content = NotesBaseApplication.getInstance().getResources()
                .getQuantityString(R.plurals.todo_more_items_bubble,
                        (todoTotalCount - TODO_MORE_ITEM_POS),
                        (todoTotalCount - TODO_MORE_ITEM_POS));
        items.add(TODO_MORE_ITEM_POS, moreItem);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        itemAnimator = (TodoItemAnimator) recyclerView.getItemAnimator();

    }

    public List getData() {
        return items;
    }

    public boolean isEmpty() {
        // Emptiness follows the total count, not the list size.
        boolean ret = todoTotalCount == 0;
        LogUtils2.debug("FlipToDoAdapter", "isEmpty: ret:" + ret + ", size:" + (items != null ? items.size() : 0));
        return ret;
    }


    /**
     * VIEW_TYPE_ADD is 0 here and serves only as the first index. Both lists and the count grow by
     * one, and the view scrolls to the top.
     */
    public void insertTop(ToDoBean item) {
        items.add(VIEW_TYPE_ADD, item);
        allItems.add(VIEW_TYPE_ADD, item);
        todoTotalCount++;
        recyclerView.scrollToPosition(VIEW_TYPE_ADD);
        notifyFirstInserted();

        //保证最多展示10条数据
        while (items.size() > TODO_MORE_ITEM_POS) {
            // Example: with 10 cards plus the more entry, the insert makes 12 entries. The loop
            // removes the old tenth card and then the stale more entry, leaving 10, and the block
            // below adds a fresh entry with the new count.
            items.remove(TODO_MORE_ITEM_POS);
            notifyItemRemoved(TODO_MORE_ITEM_POS);
            notifyItemChanged(TODO_MORE_ITEM_POS);
        }

        if (todoTotalCount > TODO_MORE_ITEM_POS) {
            //更新更多待办项
            addMoreItem();
            notifyItemInserted(TODO_MORE_ITEM_POS);
        }

        ArrayList savedList = new ArrayList<>();
        savedList.add(item);
        // Only the new bean is saved, off the main thread.
        ThreadUtils.runOnIo(() -> {
            saveItems(savedList);
        });
    }

    /**
     * Only dismisses the guide bubble.
     */
    public void refreshWidget() {
        BubbleManager.getInstance().dismiss();
    }

    /**
     * 保证只能完成列表上现有的待办项
     */
    public synchronized void finishItem(final RecyclerView.ViewHolder holder, int pos, int fromX) {
        // Positions outside items and a null holder are ignored. The more entry is also skipped,
        // because it is only a label.
        if (pos < 0 || pos >= items.size() || holder == null) {
            return;
        }
        // 更多待办项为静态文案，无需删除和重新加载
        ToDoBean bean = (ToDoBean) items.get(pos);
        if (bean.type == -2) {
            return;
        }
        LogUtils2.debug("FlipToDoAdapter", "finishItem--->pos:" + pos);
        removeDelay = 300;
        pendingRemoveGuids.add(bean.todoGuid);
        // The first caller starts the drain chain. Later calls only add their guid, and that chain
        // picks it up.
        if (removing.compareAndSet(false, true)) {
            processNextRemoval();
        }
        // The repository is notified on each accepted call, before the queued removal has run.
        if (dataOperator != null) {
            dataOperator.onListChanged();
        }
    }

    public int getTotalCount() {
        return todoTotalCount;
    }

    public ToDoTouchHelper getTouchHelper() {
        return touchHelper;
    }
}
