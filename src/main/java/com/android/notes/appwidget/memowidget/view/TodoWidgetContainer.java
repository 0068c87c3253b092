/*
 * Shows to-do items in a home-screen widget as a stack of cards, and lets the user throw the top
 * card in four directions to step through, complete or restore an item. Data comes in through
 * handleBundle, which RemoteViews can call, and is held in the inner adapter. MyTodoViewPager
 * draws the stack with each lower card shifted down by mPageOffset. Each card's throw view and the
 * extra bottom/right throw view use MyActionListener and MyThrowPageAdapter, which read and write
 * the shared fields mFinishingBean, mFinishedTime and mLastTimeToEnd. Data changes are not stored
 * here but broadcast to MemoTodoAppWidgetProvider with an option code, and onFinishInflate must
 * run before handleBundle because it looks up the views.
 */
package com.android.notes.appwidget.memowidget.view;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.Notes;
import com.android.notes.appwidget.memowidget.MemoTodoAppWidgetProvider;
import com.android.notes.appwidget.memowidget.entity.TodoWidgetBean;
import com.android.notes.appwidgets.appwidget.memowidget.MemoTodoConstants;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.GuidUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.BundleUtils;
import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.connect.R;

import java.util.ArrayList;
import java.util.Map;

import widget.AppWidgetUtils;

import todoutils.ColorKeyAllocator;

@RemoteViews.RemoteView
public class TodoWidgetContainer extends RelativeLayout implements BBKAnimWidgetBase {
    private static final String TAG = "MemoNote-TodoWidgetContainer";
    /**
     * Created in the constructor through init, so it is set before any view callback; holds the
     * to-do list that every throw reads.
     */
    private MyTodoViewPagerAdapter mAdapter;
    /**
     * A throw view outside the pager with its own listener and loader. It is hidden while a
     * forward throw runs and shown again when any throw ends.
     */
    private ThrowPageAnimationView mBottomAndRightPageView;
    private Context mContext;
    private TextView mFinishTV;
    /**
     * The item completed by the last finished left-to-right throw, kept so a right-to-left throw
     * can put it back. Cleared when that undo ends, and when a vertical throw ends.
     */
    private TodoWidgetBean mFinishingBean;
    /**
     * Wall-clock time in ms when mFinishingBean was completed; canSlide measures the undo window
     * from it.
     */
    private long mFinishedTime;
    /**
     * Time of the last blocked throw that was not handed to the launcher; throwPageEnd compares
     * the next blocked throw against it.
     */
    private long mLastTimeToEnd;
    /**
     * Vertical step in px between stacked cards, read from a dimension in onFinishInflate; it
     * stays 0 until then.
     */
    private float mPageOffset;
    /**
     * The one back-face view that getReversePageView recolors and returns for every throw.
     */
    private View mReverseViewRL;
    private TextView mRevokeTV;
    private LinearLayout mTodoEmptyView;
    private MyTodoViewPager mViewPager;
    /**
     * Taken from each data bundle and sent with every option broadcast and launcher hand-off; it
     * stays 0 if the bundle has no id.
     */
    private int mWidgetId;

    /**
     * Keeps the list mData and binds cards for the pager. Data positions index mData, while view
     * positions are the pager's slots, with -1 used for the slot past the top.
     */
    class MyTodoViewPagerAdapter extends TodoViewPager.TodoViewPagerAdapter<MyViewHolder> {
        private ArrayList<TodoWidgetBean> mData = new ArrayList<>();
        /**
         * While false, onBindViewHolder leaves cards at their reset zero offset so
         * showTranslateAnimation can slide them into place instead.
         */
        private boolean mNeedTranslate = true;

        MyTodoViewPagerAdapter() {
        }

        /**
         * Moves the reminder row and the no-reminder row together, so whichever is visible lines
         * up with the card's own offset.
         */
        private void setRemindTrans(MyViewHolder vh, float trans) {
            vh.noRemind.setTranslationY(trans);
            vh.remindTime.setTranslationY(trans);
        }

        /**
         * Slides the stacked cards from zero to their resting offsets after removeItem rebound
         * them without offsets. With two items only holder 0 moves, by mPageOffset. With more,
         * holder 1 moves by mPageOffset and holder 0 by twice that, so with a 10px offset they end
         * at 10px and 20px. With one item nothing moves.
         */
        private void showTranslateAnimation() {
            if (TodoWidgetContainer.this.mAdapter.getItemCount() == 1) {
                return;
            }
            View v;
            View v1;
            if (TodoWidgetContainer.this.mAdapter.getItemCount() == 2) {
                v = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0).itemView;
                v1 = null;
            } else {
                v = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(1).itemView;
                v1 = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0).itemView;
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, TodoWidgetContainer.this.mPageOffset});
            valueAnimator.setInterpolator(new PathInterpolator(0.29f, 0.18f, 0.4f, 1.0f));
            valueAnimator.setDuration(350);
            // The second view moves twice as far so the stacked pages keep their spacing
            valueAnimator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                if (v != null) {
                    v.setTranslationY(value);
                }
                if (v1 != null) {
                    v1.setTranslationY(value * 2.0f);
                }
            });
            valueAnimator.start();
        }

        /**
         * Ends an undo. The pending bean is broadcast with option code 65538, then cleared so a
         * later throw cannot send it again. mFinishedTime is only logged here.
         */
        private void swipeLeft() {
            long cur = System.currentTimeMillis();
            LogUtils2.debug(TodoWidgetContainer.TAG, "swipeLeft: mFinishedTime = " + TodoWidgetContainer.this.mFinishedTime + ", cur = " + cur);
            if (TodoWidgetContainer.this.mFinishingBean != null) {
                TodoWidgetContainer.this.optionBeanDB(TodoWidgetContainer.this.mFinishingBean, 65538);
                TodoWidgetContainer.this.mFinishingBean = null;
            }
        }

        /**
         * Completes the top item. It is removed from the list and kept as mFinishingBean, and
         * mFinishedTime is stamped, which opens the undo window checked by canSlide. Then it is
         * broadcast with option code 65537. An index outside the list does nothing.
         */
        private void swipeRight(int topIndex) {
            LogUtils2.debug(TodoWidgetContainer.TAG, "onSlideEnd: top Index = " + topIndex);
            if (topIndex >= 0 && topIndex < TodoWidgetContainer.this.mAdapter.getItemCount()) {
                TodoWidgetContainer.this.mFinishingBean = removeItem(topIndex);
                // Copies the guid before it may be replaced below, so the bean still carries the
                // guid it had.
                TodoWidgetContainer.this.mFinishingBean.widgetTitle = TodoWidgetContainer.this.mFinishingBean.todoGuid;
                // Guids starting with "-" are temporary and get a real one
                if (TodoWidgetContainer.this.mFinishingBean.todoGuid.startsWith("-")) {
                    TodoWidgetContainer.this.mFinishingBean.todoGuid = GuidUtils.create();
                }
                LogUtils2.debug(TodoWidgetContainer.TAG, "swipeRight: mData size = " + this.mData.size() + ", i = " + topIndex + ", count = " + TodoWidgetContainer.this.mAdapter.getItemCount());
                TodoWidgetContainer.this.mFinishedTime = System.currentTimeMillis();
                TodoWidgetContainer.this.optionBeanDB(TodoWidgetContainer.this.mFinishingBean, 65537);
            }
        }

        /**
         * Gives the reminder rows the same offsets the cards get, based on how many items are left
         * from the top. Example: if the top is the last item, slot 0 gets 2×mPageOffset and slot
         * -1 gets mPageOffset. With four or more items left nothing is set, so the rows keep the
         * zero that bindViewHolder gave them.
         */
        private void transLateRemindView(MyViewHolder vh, int viewPosition) {
            int curIndex = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            if (curIndex + 1 == this.mData.size()) {
                if (viewPosition == 0) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset * 2.0f);
                } else if (viewPosition == -1) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset);
                }
            } else if (curIndex + 2 == this.mData.size()) {
                if (viewPosition == 0) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset);
                } else if (viewPosition == 1) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset * 2.0f);
                }
            } else if (curIndex + 3 == this.mData.size()) {
                if (viewPosition == 1) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset);
                } else if (viewPosition == 2) {
                    setRemindTrans(vh, TodoWidgetContainer.this.mPageOffset * 2.0f);
                }
            }
        }

        /**
         * Sets a card's resting offset from how many items are left from the top. One left: only
         * slot -1 moves, by mPageOffset. Two left: slot 0 by mPageOffset and slot -1 by twice it.
         * Any other count: slot 1 by mPageOffset and slots 0 and -1 by twice it.
         */
        private void transLateView(View v, int viewPosition) {
            int curIndex = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            if (curIndex + 1 == this.mData.size()) {
                if (viewPosition == -1) {
                    v.setTranslationY(TodoWidgetContainer.this.mPageOffset);
                }
            } else if (curIndex + 2 == this.mData.size()) {
                if (viewPosition == 0) {
                    v.setTranslationY(TodoWidgetContainer.this.mPageOffset);
                } else if (viewPosition == -1) {
                    v.setTranslationY(TodoWidgetContainer.this.mPageOffset * 2.0f);
                }
            } else if (viewPosition == 1) {
                v.setTranslationY(TodoWidgetContainer.this.mPageOffset);
            } else if (viewPosition == 0) {
                v.setTranslationY(TodoWidgetContainer.this.mPageOffset * 2.0f);
            } else if (viewPosition == -1) {
                v.setTranslationY(TodoWidgetContainer.this.mPageOffset * 2.0f);
            }
        }

        /**
         * Inserts without notifying, so the caller must call notifyItemChanged, as throwPageStart
         * does. ArrayList.add throws if index is outside 0..size.
         */
        public void addItem(int index, TodoWidgetBean item) {
            TodoWidgetContainer.this.mAdapter.mData.add(index, item);
        }

        /**
         * Binds one item to a holder. Translations and alpha are reset first because holders are
         * reused and earlier throws or offsets leave their values behind. colorKey must be a key
         * in backgroundColors and mindColors, because intValue() is called on each lookup.
         */
        public void bindViewHolder(MyViewHolder vh, TodoWidgetBean item, int viewPosition) {
            vh.itemView.setTranslationY(0.0f);
            vh.contentRoot.setAlpha(1.0f);
            vh.noRemind.setTranslationY(0.0f);
            vh.remindTime.setTranslationY(0.0f);
            String colorKey = item.colorKey;
            vh.content.setContentText(TodoWidgetContainer.this.mContext, item.content, TodoWidgetContainer.this.mContext.getColor(MemoTodoConstants.backgroundColors.get(colorKey).intValue()));
            // A reminder time of 0 or below counts as no reminder and shows the no-reminder row.
            if (item.reminderTime > 0) {
                vh.remindTime.setText(ColorKeyAllocator.formatReminder(TodoWidgetContainer.this.getContext(), item.reminderTime, item.repeatMode));
                vh.remindTime.setVisibility(View.VISIBLE);
                vh.noRemind.setVisibility(View.GONE);
            } else {
                vh.remindTime.setVisibility(View.GONE);
                vh.noRemind.setVisibility(View.VISIBLE);
            }
            GradientDrawable back = (GradientDrawable) vh.contentRelativeLayout.getBackground();
            // indexOf matches with equals and returns the first hit. For an item not in the list,
            // such as the completed bean bound by createViewHolderSelf, the shadow keeps the
            // visibility it had before.
            int index = this.mData.indexOf(item);
            // Show the shadow when the next item has the same color
            if (index != -1) {
                if (index + 1 < this.mData.size() && !TextUtils.isEmpty(colorKey) && this.mData.get(index + 1).colorKey.equals(colorKey)) {
                    vh.shadowIv.setVisibility(View.VISIBLE);
                } else {
                    vh.shadowIv.setVisibility(View.GONE);
                }
            }
            back.setColor(TodoWidgetContainer.this.mContext.getColor(MemoTodoConstants.backgroundColors.get(colorKey).intValue()));
            vh.setNoRemindColor(TodoWidgetContainer.this.mContext.getColor(MemoTodoConstants.mindColors.get(colorKey).intValue()));
            LogUtils2.debug(TodoWidgetContainer.TAG, "bindViewHolder: getTopDataIndex = " + TodoWidgetContainer.this.mViewPager.getTopDataIndex() + " size = " + this.mData.size() + ", viewPos = " + viewPosition);
            // Only the card in slot 0 shows its throw view, and createViewHolderSelf's -1 slot
            // keeps it hidden.
            if (viewPosition != 0) {
                vh.pageView.setVisibility(View.GONE);
            } else {
                vh.pageView.setVisibility(View.VISIBLE);
            }
            LogUtils2.debug(TodoWidgetContainer.TAG, "bindViewHolder: vh.pageView = " + vh.pageView.getVisibility());
            // The tag marks a throw view that is already wired. Reused holders therefore keep
            // their first listener and loader instead of getting new ones on every bind.
            if (vh.pageView.getTag() == null) {
                MyActionListener listener = new MyActionListener();
                vh.pageView.setActionListener(listener);
                vh.pageView.setPageLoader(new MyThrowPageAdapter(TodoWidgetContainer.this.mContext));
                vh.pageView.setTag(listener);
            }
        }

        /**
         * Clamps the position into the list. With 3 items, 5 becomes 2 and -1 becomes 0. On an
         * empty list it clamps to 0 and get(0) throws IndexOutOfBoundsException.
         */
        public TodoWidgetBean getItem(int position) {
            if (position >= getItemCount()) {
                position = getItemCount() - 1;
            }
            if (position < 0) {
                position = 0;
            }
            return this.mData.get(position);
        }

        @Override
        public int getItemCount() {
            return this.mData.size();
        }

        /**
         * Removes an item while keeping the same card on top. The top bean is read before removal
         * and found again afterward. Example: in [A,B,C,D] with C on top, removing 0 moves C to 1,
         * so the pager rebinds at 1. If B is on top and index 1 is removed, B is gone, so the
         * pager rebinds from 0 without offsets and animates them in. An empty list switches to the
         * empty state.
         */
        public TodoWidgetBean removeItem(int position) {
            if (position < 0 || position >= this.mData.size()) {
                return null;
            }
            TodoWidgetBean topBean = this.mData.get(TodoWidgetContainer.this.mViewPager.getTopDataIndex());
            TodoWidgetBean old = this.mData.remove(position);
            int index = this.mData.indexOf(topBean);
            LogUtils2.debug(TodoWidgetContainer.TAG, "removeItem: ");
            if (this.mData.size() == 0) {
                TodoWidgetContainer.this.handleEmptyBundle();
            } else if (index < 0 || index >= this.mData.size()) {
                // mNeedTranslate is false only around this notify and is restored before the
                // animation starts.
                this.mNeedTranslate = false;
                notifyItemDataChanged(0);
                this.mNeedTranslate = true;
                showTranslateAnimation();
            } else {
                notifyItemDataChanged(index);
            }
            return old;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType, int position) {
            // Inflated with attachToRoot false, so the caller places the view.
            // createViewHolderSelf also uses this with the container as parent.
            return new MyViewHolder(LayoutInflater.from(TodoWidgetContainer.this.mContext).inflate(R.layout.todo_item_container, parent, false));
        }

        /**
         * Replaces the whole list from the bundle, and a missing list key gives an empty list. The
         * index to show is clamped: 7 with 5 items gives 4, and an empty list gives max(0, -1) =
         * 0.
         */
        public void setData(Bundle bundle) {
            LogUtils2.debug(TodoWidgetContainer.TAG, "setTodoData: ");
            ArrayList list = BundleUtils.getParcelableArrayList(bundle, "bundle_key_todo_list", new ArrayList<>());
            LogUtils2.debug(TodoWidgetContainer.TAG, "setTodoData: " + list.size());
            int todoId = BundleUtils.getInt(bundle, "bundle_current_show_index", 0);
            this.mData.clear();
            this.mData.addAll(list);
            TodoWidgetContainer.this.mWidgetId = BundleUtils.getInt(bundle, "bundle_key_widget_id", 0);
            LogUtils2.debug(TodoWidgetContainer.TAG, "setData: mAdapter = " + TodoWidgetContainer.this.mAdapter);
            if (TodoWidgetContainer.this.mAdapter != null) {
                TodoWidgetContainer.this.mAdapter.notifyItemDataChanged(Math.max(0, Math.min(todoId, this.mData.size() - 1)));
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder vh, int position, int viewPosition) {
            // Binds first, which resets offsets to zero, then applies the resting offsets unless
            // removeItem has turned them off.
            bindViewHolder(vh, this.mData.get(position), viewPosition);
            if (this.mNeedTranslate) {
                transLateView(vh.itemView, viewPosition);
                transLateRemindView(vh, viewPosition);
            }
        }

        @Override
        public void showViewHolder(MyViewHolder vh) {
            // Reverses the hiding that bindViewHolder applies to cards outside slot 0.
            vh.pageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One instance listens on each card's throw view and another on the bottom/right view. All of
     * them act only on the container's shared state, not on state of their own.
     */
    private class MyActionListener implements ThrowPageAnimationView.IActionListener {
        private MyActionListener() {
        }

        @Override
        public void onClick() {
            LogUtils2.info(TodoWidgetContainer.TAG, "onClick onBindViewHolder: start todo");
            // The index check keeps an empty list from reaching getItem, which would throw there.
            int index = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            if (index >= 0 && index < TodoWidgetContainer.this.mAdapter.getItemCount()) {
                TodoWidgetBean bean = TodoWidgetContainer.this.mAdapter.getItem(index);
                if (bean != null) {
                    TodoWidgetContainer.this.startTodoFragment(bean);
                    // Reports the jump with type "2"; the empty view reports "1".
                    TodoWidgetContainer.this.reportJumpActionToSir("2");
                }
            }
        }

        @Override
        public void onLongClick() {
        }

        /**
         * Runs in two phases. First it restores visuals for the direction: alpha, the bottom
         * view's offset and visibility. Then it applies the data change of a completed throw, or
         * for a blocked throw decides whether to hand it to the launcher. index is read before
         * showNext/showPrev, so swipeRight gets the item that was on top when the throw ended.
         */
        @Override
        public void throwPageEnd(@ThrowPageAnimationView.Action int action, boolean hasEnd) {
            LogUtils2.debug(TodoWidgetContainer.TAG, "throwPageEnd: success = " + hasEnd + ", action = " + action);
            int index = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            if (action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT || action == ThrowPageAnimationView.Action.TOP_TO_BOTTOM) {
                // A completed forward throw advances the stack; a cancelled one shows again the
                // content that throwPageStart made transparent.
                if (hasEnd) {
                    TodoWidgetContainer.this.mViewPager.showNext();
                } else {
                    ((MyViewHolder) TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0)).contentRoot.setAlpha(1.0f);
                }
            } else if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                // On a completed undo the bean inserted at start stays, so only the hidden top
                // card is shown. On a cancelled undo, if the top item is still that same bean by
                // reference, the pager advances and the bean is removed again, which reverses the
                // insertion.
                if (hasEnd) {
                    TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0).itemView.setAlpha(1.0f);
                } else if (TodoWidgetContainer.this.mFinishingBean != null && index >= 0 && index < TodoWidgetContainer.this.mAdapter.getItemCount() && TodoWidgetContainer.this.mAdapter.getItem(index) == TodoWidgetContainer.this.mFinishingBean) {
                    TodoWidgetContainer.this.mViewPager.showNext();
                    ((MyTodoViewPagerAdapter) TodoWidgetContainer.this.mViewPager.getAdapter()).removeItem(index);
                }
                // Resets the offset that throwPageStart gave the bottom view, after a short delay.
                TodoWidgetContainer.this.mBottomAndRightPageView.postDelayed(() -> TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(0.0f), 50L);
            } else if (action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP) {
                if (hasEnd) {
                    TodoWidgetContainer.this.mViewPager.showPrev();
                }
                TodoWidgetContainer.this.mBottomAndRightPageView.postDelayed(() -> TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(0.0f), 20L);
            }
            // Brings back the bottom view that throwPageStart hid for forward throws.
            TodoWidgetContainer.this.mBottomAndRightPageView.setVisibility(View.VISIBLE);
            // A completed left-to-right throw finishes the item and a right-to-left throw ends the
            // undo. A completed vertical throw drops any pending undo.
            if (hasEnd) {
                switch (action) {
                    case ThrowPageAnimationView.Action.LEFT_TO_RIGHT:
                        TodoWidgetContainer.this.mAdapter.swipeRight(index);
                        break;
                    case ThrowPageAnimationView.Action.TOP_TO_BOTTOM:
                        TodoWidgetContainer.this.mFinishingBean = null;
                        break;
                    case ThrowPageAnimationView.Action.RIGHT_TO_LEFT:
                        TodoWidgetContainer.this.mAdapter.swipeLeft();
                        break;
                    case ThrowPageAnimationView.Action.BOTTOM_TO_TOP:
                        TodoWidgetContainer.this.mFinishingBean = null;
                        break;
                }
            } else if (!TodoWidgetContainer.this.canSlide(action)) {
                // A second blocked throw within a second is handed to the launcher
                if (System.currentTimeMillis() - TodoWidgetContainer.this.mLastTimeToEnd > 1000) {
                    LogUtils2.debug(TodoWidgetContainer.TAG, "throwPageEnd: mLastTimeToEnd = " + TodoWidgetContainer.this.mLastTimeToEnd + ", action = " + action);
                    TodoWidgetContainer.this.mLastTimeToEnd = System.currentTimeMillis();
                } else {
                    LogUtils2.debug(TodoWidgetContainer.TAG, "throwPageEnd: notifyLauncherToHandle");
                    AppWidgetUtils.notifyLauncherToHandle(TodoWidgetContainer.this, TodoWidgetContainer.this.mWidgetId);
                }
            }
            // Only completed throws are reported.
            if (hasEnd) {
                TodoWidgetContainer.this.reportThrowActionToSir(action);
            }
        }

        /**
         * Prepares the views before a throw animates. On a forward throw the top card's content
         * goes transparent while the throw view draws the page, and the bottom view is hidden. On
         * an undo, mFinishingBean is put back at the top index and the top card is hidden. The
         * bottom view takes mPageOffset when two items are left from the top, or twice that
         * otherwise.
         */
        @Override
        public void throwPageStart(@ThrowPageAnimationView.Action int action, ThrowPageAnimationView.Locate locate) {
            if (action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT || action == ThrowPageAnimationView.Action.TOP_TO_BOTTOM) {
                MyViewHolder vh = (MyViewHolder) TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0);
                if (vh != null) {
                    vh.contentRoot.setAlpha(0.0f);
                }
                TodoWidgetContainer.this.mBottomAndRightPageView.setVisibility(View.GONE);
            } else if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                TodoWidgetContainer.this.mAdapter.addItem(TodoWidgetContainer.this.mViewPager.getTopDataIndex(), TodoWidgetContainer.this.mFinishingBean);
                TodoWidgetContainer.this.mAdapter.notifyItemChanged();
                TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0).itemView.setAlpha(0.0f);
                if (TodoWidgetContainer.this.mViewPager.getTopDataIndex() + 2 == TodoWidgetContainer.this.mAdapter.getItemCount()) {
                    TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(TodoWidgetContainer.this.mPageOffset);
                } else {
                    TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(TodoWidgetContainer.this.mPageOffset * 2.0f);
                }
            } else if (action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP) {
                // When the top is the last item the bottom view sits one step down, otherwise two.
                if (TodoWidgetContainer.this.mViewPager.getTopDataIndex() + 1 == TodoWidgetContainer.this.mAdapter.getItemCount()) {
                    TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(TodoWidgetContainer.this.mPageOffset);
                } else {
                    TodoWidgetContainer.this.mBottomAndRightPageView.setTranslationY(TodoWidgetContainer.this.mPageOffset * 2.0f);
                }
            }
        }

        /**
         * Shifts the cards below the top by progress × mPageOffset so the stack closes up as the
         * throw goes on. Each card goes to (showSize-1-i)×mPageOffset + trans. With showSize 3, a
         * 10px offset and progress 0.5, slot 1 goes to 15px and slot 2 to 5px. Left-to-right uses
         * totalProgress and top-to-bottom uses hasSlideProgress. The shift runs only if more than
         * three items lie beyond the top.
         */
        @Override
        public void throwProgress(@ThrowPageAnimationView.Action int action, float totalProgress, float hasSlideProgress) {
            float trans;
            int i;
            if (action == ThrowPageAnimationView.Action.TOP_TO_BOTTOM || action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT) {
                if (TodoWidgetContainer.this.mViewPager.getTopDataIndex() + 2 < TodoWidgetContainer.this.mAdapter.getItemCount() - 1) {
                    float progress = action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT ? totalProgress : hasSlideProgress;
                    trans = TodoWidgetContainer.this.mPageOffset * progress;
                    for (i = 1; i < TodoWidgetContainer.this.mViewPager.getShowSize(); i++) {
                        TodoViewPager.TodoViewPagerViewHolder holder = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(i);
                        if (holder != null) {
                            holder.itemView.setTranslationY((((float) ((TodoWidgetContainer.this.mViewPager.getShowSize() - 1) - i)) * TodoWidgetContainer.this.mPageOffset) + trans);
                        }
                    }
                }
            } else if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                // An undo shifts every slot, including 0, and needs more than three items after
                // the top.
                if (TodoWidgetContainer.this.mViewPager != null && TodoWidgetContainer.this.mViewPager.getAdapter() != null && TodoWidgetContainer.this.mAdapter != null && TodoWidgetContainer.this.mViewPager.getTopDataIndex() + 3 < TodoWidgetContainer.this.mAdapter.getItemCount()) {
                    trans = TodoWidgetContainer.this.mPageOffset * totalProgress;
                    for (i = 0; i < TodoWidgetContainer.this.mViewPager.getShowSize(); i++) {
                        TodoViewPager.TodoViewPagerViewHolder holder = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(i);
                        if (holder != null) {
                            holder.itemView.setTranslationY((((float) ((TodoWidgetContainer.this.mViewPager.getShowSize() - 1) - i)) * TodoWidgetContainer.this.mPageOffset) + trans);
                        }
                    }
                }
            } else if (action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP && TodoWidgetContainer.this.mViewPager != null && TodoWidgetContainer.this.mViewPager.getAdapter() != null && TodoWidgetContainer.this.mAdapter != null && TodoWidgetContainer.this.mViewPager.getTopDataIndex() + 2 < TodoWidgetContainer.this.mAdapter.getItemCount()) {
                // hasSlideProgress - 1 moves the offset from -mPageOffset at 0 up to 0 at 1, which
                // lifts the cards toward the previous page as it comes back. The last slot is left
                // in place.
                trans = TodoWidgetContainer.this.mPageOffset * (hasSlideProgress - 1.0f);
                for (i = 0; i < TodoWidgetContainer.this.mViewPager.getShowSize() - 1; i++) {
                    TodoViewPager.TodoViewPagerViewHolder holder = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(i);
                    if (holder != null) {
                        holder.itemView.setTranslationY((((float) ((TodoWidgetContainer.this.mViewPager.getShowSize() - 1) - i)) * TodoWidgetContainer.this.mPageOffset) + trans);
                    }
                }
            }
        }
    }

    /**
     * Gives a throw view the pages, colors and permission it needs for each direction. Each throw
     * view gets its own instance, but all of them read the same container state.
     */
    class MyThrowPageAdapter extends ThrowPageAnimationView.BaseViewPageAdapter {
        MyThrowPageAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean canThrowPage(@ThrowPageAnimationView.Action int action) {
            // Sends every throw through canSlide, so a blocked throw in throwPageEnd is judged by
            // the same rule.
            return TodoWidgetContainer.this.canSlide(action);
        }

        @Override
        public boolean dispatchTouchEvent(@ThrowPageAnimationView.Action int action, MotionEvent event) {
            // Routes the touch to the throw view of the card in slot 0, whichever throw view owns
            // this loader. It returns false when that view refuses the direction.
            MyViewHolder holder = (MyViewHolder) TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0);
            if (holder.pageView.forbidTouch(action)) {
                return false;
            }
            return holder.pageView.onTouchEvent(event);
        }

        @Override
        public View getCurrentPageView(@ThrowPageAnimationView.Action int action) {
            LogUtils2.debug(TodoWidgetContainer.TAG, "getCurrentPageView: action = " + action);
            View view;
            // A forward throw moves the top card. An undo moves a fresh card bound to
            // mFinishingBean, or nothing if there is none. Bottom-to-top moves the previous card.
            // Any other action gets null.
            if (action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT || action == ThrowPageAnimationView.Action.TOP_TO_BOTTOM) {
                TodoViewPager.TodoViewPagerViewHolder holder = TodoWidgetContainer.this.mViewPager.getViewHolderByPos(0);
                if (holder != null) {
                    view = holder.itemView;
                } else {
                    view = null;
                }
                return view;
            } else if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                MyViewHolder holder2 = TodoWidgetContainer.this.createViewHolderSelf(TodoWidgetContainer.this.mFinishingBean);
                if (holder2 == null) {
                    return null;
                }
                return holder2.itemView;
            } else if (action != ThrowPageAnimationView.Action.BOTTOM_TO_TOP) {
                return null;
            } else {
                if (TodoWidgetContainer.this.mViewPager.getTopPrevVH() != null) {
                    return TodoWidgetContainer.this.mViewPager.getTopPrevVH().itemView;
                }
                return null;
            }
        }

        @Override
        public View getNextPageView(@ThrowPageAnimationView.Action int action) {
            // Only left-to-right has a next page. With one item it is the empty view. If the top
            // is the last of several, it is a fresh card for the first item. Otherwise it is null.
            if (action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT) {
                if (TodoWidgetContainer.this.mAdapter.getItemCount() == 1) {
                    return TodoWidgetContainer.this.mTodoEmptyView;
                }
                if (TodoWidgetContainer.this.mViewPager.getTopDataIndex() == TodoWidgetContainer.this.mAdapter.getItemCount() - 1) {
                    MyViewHolder holder = TodoWidgetContainer.this.createViewHolderSelf(TodoWidgetContainer.this.mAdapter.getItem(0));
                    if (holder != null) {
                        return holder.itemView;
                    }
                }
            }
            return null;
        }

        @Override
        public float getPageRadius() {
            // A 12dp corner radius converted to px.
            return DisplayUtils.dpToPx(12.0f);
        }

        @Override
        public int getReverseColor(@ThrowPageAnimationView.Action int action) {
            // The back face uses the top item's color by default. An undo switches to the color of
            // the bean being restored, and bottom-to-top uses the previous item's color when one
            // exists. safeColor gives 0 for unknown keys.
            int index = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            ToDoBean item = TodoWidgetContainer.this.mAdapter.getItem(index);
            int reverseColor = TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, item.colorKey);
            LogUtils2.debug(TodoWidgetContainer.TAG, "getReversePageView: action = " + action + ", item color = " + item.colorKey);
            if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                if (TodoWidgetContainer.this.mFinishingBean != null) {
                    reverseColor = TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, TodoWidgetContainer.this.mFinishingBean.colorKey);
                }
            } else if (action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP && index > 0) {
                item = TodoWidgetContainer.this.mAdapter.getItem(index - 1);
                reverseColor = TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, item.colorKey);
            }
            return reverseColor;
        }

        @Override
        public View getReversePageView(@ThrowPageAnimationView.Action int action) {
            // Makes the same color choice as getReverseColor, and also picks the label: the finish
            // text for left-to-right, the revoke text for right-to-left, and neither for vertical
            // throws.
            LogUtils2.debug(TodoWidgetContainer.TAG, "getReversePageView: action = " + action);
            int index = TodoWidgetContainer.this.mViewPager.getTopDataIndex();
            ToDoBean item = TodoWidgetContainer.this.mAdapter.getItem(index);
            TodoWidgetContainer.this.mReverseViewRL.setBackgroundColor(TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, item.colorKey));
            LogUtils2.debug(TodoWidgetContainer.TAG, "getReversePageView: action = " + action + ", item color = " + item.colorKey);
            if (action == ThrowPageAnimationView.Action.LEFT_TO_RIGHT) {
                TodoWidgetContainer.this.mFinishTV.setAlpha(1.0f);
                TodoWidgetContainer.this.mRevokeTV.setAlpha(0.0f);
                // The finish text takes the color from reverseTextColors for the top item's key.
                TodoWidgetContainer.this.mFinishTV.setTextColor(TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseTextColors, item.colorKey));
            } else if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT) {
                TodoWidgetContainer.this.mFinishTV.setAlpha(0.0f);
                TodoWidgetContainer.this.mRevokeTV.setAlpha(1.0f);
                if (TodoWidgetContainer.this.mFinishingBean != null) {
                    TodoWidgetContainer.this.mReverseViewRL.setBackgroundColor(TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, TodoWidgetContainer.this.mFinishingBean.colorKey));
                }
            } else {
                TodoWidgetContainer.this.mFinishTV.setAlpha(0.0f);
                TodoWidgetContainer.this.mRevokeTV.setAlpha(0.0f);
                if (action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP && index > 0) {
                    TodoWidgetContainer.this.mReverseViewRL.setBackgroundColor(TodoWidgetContainer.this.safeColor(MemoTodoConstants.reverseBackgroundColors, TodoWidgetContainer.this.mAdapter.getItem(index - 1).colorKey));
                }
            }
            return TodoWidgetContainer.this.mReverseViewRL;
        }
    }

    /**
     * Looks up a card's views once, and applies fonts and night mode once per holder rather than
     * on each bind.
     */
    class MyViewHolder extends TodoViewPager.TodoViewPagerViewHolder {
        TodoContentTextView content;
        RelativeLayout contentRelativeLayout;
        RelativeLayout contentRoot;
        RelativeLayout noRemind;
        TextView noRemindLine;
        TextView noRemindTodo;
        ThrowPageAnimationView pageView;
        TextView remindTime;
        ImageView shadowIv;

        MyViewHolder(View itemView) {
            super(itemView);
            this.content = (TodoContentTextView) itemView.findViewById(R.id.content);
            this.noRemind = (RelativeLayout) itemView.findViewById(R.id.no_remind);
            this.noRemindTodo = (TextView) itemView.findViewById(R.id.no_remind_todo);
            this.noRemindLine = (TextView) itemView.findViewById(R.id.no_remind_line);
            FontUtils.applyDefaultFontToTextView(this.noRemindTodo, FontUtils.FontWeight.LEGACY_W900);
            this.contentRoot = (RelativeLayout) itemView.findViewById(R.id.content_root);
            DisplayUtils.switchNightmode(this.contentRoot, 0);
            this.remindTime = (TextView) itemView.findViewById(R.id.remind_time);
            FontUtils.applyDefaultFontToTextView(this.remindTime, FontUtils.FontWeight.LEGACY_W750);
            this.shadowIv = (ImageView) itemView.findViewById(R.id.item_shadow);
            this.contentRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.todo_container);
            this.pageView = (ThrowPageAnimationView) itemView.findViewById(2131298595);
        }

        /**
         * The no-reminder text and its line share one color, taken from mindColors in
         * bindViewHolder.
         */
        public void setNoRemindColor(int color) {
            this.noRemindTodo.setTextColor(color);
            this.noRemindLine.setBackgroundColor(color);
        }
    }

    /**
     * The context is wrapped before super, and init then reads getContext(), so mContext is the
     * wrapped context.
     */
    public TodoWidgetContainer(Context context, AttributeSet attrs) {
        super(AppWidgetUtils.wrapContext(context), attrs);
        this.mFinishingBean = null;
        this.mFinishedTime = 0;
        init(getContext());
    }

    private void init(Context context) {
        this.mContext = context;
        this.mAdapter = new MyTodoViewPagerAdapter();
    }

    /**
     * Needs mViewPager, so it can only run from onFinishInflate.
     */
    private void initAdapter() {
        if (this.mAdapter == null) {
            this.mAdapter = new MyTodoViewPagerAdapter();
        }
        this.mViewPager.setAdapter(this.mAdapter);
    }

    /**
     * The bottom view gets its own listener and loader, separate from the ones bindViewHolder
     * gives each card.
     */
    private void initBottomAndRightPageView() {
        this.mBottomAndRightPageView.setActionListener(new MyActionListener());
        this.mBottomAndRightPageView.setPageLoader(new MyThrowPageAdapter(this.mContext));
    }

    private void initReverseView() {
        // Inflated with attachToRoot false, so it is never a child here and only reaches the
        // screen through getReversePageView.
        this.mReverseViewRL = LayoutInflater.from(this.mContext).inflate(R.layout.todo_reverse_common_layout, this, false);
        this.mFinishTV = (TextView) this.mReverseViewRL.findViewById(R.id.reverse_tv_finish);
        this.mRevokeTV = (TextView) this.mReverseViewRL.findViewById(R.id.reverse_tv_revoke);
    }

    /**
     * Blocks vertical throws past either end: bottom-to-top on the first item and top-to-bottom on
     * the last. With 5 items and index 4 on top, top-to-bottom returns true. Horizontal throws are
     * never ends here.
     */
    private boolean isEnd(@ThrowPageAnimationView.Action int action) {
        int index = this.mViewPager.getTopDataIndex();
        boolean ret = (index == 0 && action == ThrowPageAnimationView.Action.BOTTOM_TO_TOP) || (index == this.mAdapter.getItemCount() + -1 && action == ThrowPageAnimationView.Action.TOP_TO_BOTTOM);
        LogUtils2.debug(TAG, "isEnd: ret = " + ret + ", direction = " + action);
        return ret;
    }

    private void notifyNotes(Intent intent) {
        // The explicit component sends the broadcast to the provider class in that package.
        intent.setComponent(new ComponentName("com.android.notes", MemoTodoAppWidgetProvider.class.getName()));
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Puts the bean and widget id into a bundle and sends the option code as its own extra. Codes
     * sent here are 65537 from swipeRight, 65538 from swipeLeft and 65539 from saveTopShowData.
     */
    private void optionBeanDB(TodoWidgetBean bean, int dataOption) {
        LogUtils2.debug(TAG, "finishBean: guid = " + bean.todoGuid);
        Intent toDoFinishIntent = new Intent("com.android.notes.widget.option");
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putParcelable("BEAN", bean);
        bundle.putInt("bundle_key_widget_id", this.mWidgetId);
        toDoFinishIntent.putExtra("DATA_OPTION", dataOption);
        toDoFinishIntent.putExtra("DATA_BUNDLE_KEY", bundle);
        notifyNotes(toDoFinishIntent);
        LogUtils2.debug(TAG, "finishBean: end");
    }

    private void reportJumpActionToSir(String jumpType) {
        // Sends the event id as given, with the type label passed in.
        notifyNotes(AppWidgetUtils.createReportIntent("040|79|2|10", true, "type", jumpType));
    }

    /**
     * Maps each direction to a button label for the report; any other action sends "-1".
     */
    private void reportThrowActionToSir(@ThrowPageAnimationView.Action int action) {
        String btmName = "-1";
        switch (action) {
            case ThrowPageAnimationView.Action.LEFT_TO_RIGHT:
                btmName = "2";
                break;
            case ThrowPageAnimationView.Action.TOP_TO_BOTTOM:
                btmName = "1";
                break;
            case ThrowPageAnimationView.Action.RIGHT_TO_LEFT:
                btmName = "4";
                break;
            case ThrowPageAnimationView.Action.BOTTOM_TO_TOP:
                btmName = "3";
                break;
        }
        notifyNotes(AppWidgetUtils.createReportIntent("040|79|1|12", false, "btm_name", btmName));
    }

    /**
     * Returns 0, a fully transparent color, for a null map, a null key or a key with no entry. It
     * resolves the color only when a resource id is found.
     */
    private int safeColor(Map<String, Integer> colorMap, String colorKey) {
        if (colorMap == null || colorKey == null) {
            return 0;
        }
        Integer colorId = colorMap.get(colorKey);
        if (colorId == null) {
            return 0;
        }
        return this.mContext.getColor(colorId.intValue());
    }

    /**
     * Sends the item now on top with option code 65539. Nothing is sent for an empty list or an
     * index outside it.
     */
    private void saveTopShowData() {
        int in = this.mViewPager.getTopDataIndex();
        LogUtils2.debug(TAG, "onInactive: in = " + in + ", size = " + this.mAdapter.mData.size());
        if (in >= 0 && in < this.mAdapter.mData.size()) {
            TodoWidgetBean bean = this.mAdapter.mData.get(in);
            LogUtils2.debug(TAG, "saveTopShowData: bean == " + bean.todoGuid);
            optionBeanDB(bean, 65539);
        }
    }

    /**
     * Starts the Notes activity for this item's guid using the intent built in
     * createClickTodoAlarmIntent.
     */
    private void startTodoFragment(TodoWidgetBean bean) {
        LogUtils2.debug(TAG, "startTodoFragment: bean:" + bean.todoGuid);
        this.mContext.startActivity(createClickTodoAlarmIntent(bean.todoGuid));
    }

    /**
     * An undo needs a pending bean and no more than 3000 ms since mFinishedTime. With a finish at
     * t, an undo at t+2500 passes and one at t+3001 is refused. Every other direction is refused
     * only at the ends of the list.
     */
    public boolean canSlide(@ThrowPageAnimationView.Action int action) {
        LogUtils2.debug(TAG, "canThrowPage: mFinishedTime = " + this.mFinishedTime + ", curr = " + System.currentTimeMillis() + ", action = " + action);
        // Undo is only possible within three seconds of finishing an item
        if (action == ThrowPageAnimationView.Action.RIGHT_TO_LEFT && (System.currentTimeMillis() - this.mFinishedTime > 3000 || this.mFinishingBean == null)) {
            return false;
        }
        return !isEnd(action);
    }

    /**
     * Builds a "view" intent carrying the item id and alarmNotification = 1. NEW_TASK is needed to
     * start an activity from a non-activity context, and CLEAR_TASK clears any task already
     * running for it.
     */
    public Intent createClickTodoAlarmIntent(String id) {
        Intent intent = new Intent(this.mContext, Notes.class);
        intent.setAction("view");
        Bundle bundle = new Bundle();
        bundle.putString("todoId", id);
        bundle.putInt("alarmNotification", 1);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds a card outside the pager with this container as parent. The -1 slot makes
     * bindViewHolder hide its throw view. A null item gives null.
     */
    public MyViewHolder createViewHolderSelf(TodoWidgetBean item) {
        if (item == null) {
            return null;
        }
        MyViewHolder holder = this.mAdapter.onCreateViewHolder(this, 0, -1);
        this.mAdapter.bindViewHolder(holder, item, -1);
        return holder;
    }

    @RemotableViewMethod
    public void handleBundle(Bundle bundle) {
        // The list layout is restored before the action is read, so even a bundle that fails still
        // shows the pager and hides the empty view.
        this.mViewPager.setVisibility(View.VISIBLE);
        this.mBottomAndRightPageView.setVisibility(View.VISIBLE);
        this.mTodoEmptyView.setAlpha(0.0f);
        try {
            bundle.setClassLoader(getClass().getClassLoader());
            LogUtils2.debug(TAG, "handleBundle: bundle = " + bundle);
            int action = BundleUtils.getInt(bundle, "bundle_key_handle_action", 0);
            LogUtils2.debug(TAG, "handleBundle: action = " + action);
            // 65537 replaces the data and 65538 switches to the empty state; any other action is
            // only logged. An exception is logged and swallowed, leaving the previous data in
            // place.
            switch (action) {
                case 65537:
                    this.mAdapter.setData(bundle);
                    return;
                case 65538:
                    handleEmptyBundle();
                    return;
                default:
                    LogUtils2.debug(TAG, "handleBundle: action is default");
                    return;
            }
        } catch (Exception e) {
            LogUtils2.debug(TAG, "handleBundle: jdoe.getMessage = " + e.getMessage());
        }
    }

    /**
     * The empty view is faded in with alpha rather than by visibility. Each call sets a new click
     * listener in place of the old one, and a click opens Notes with the id "-1".
     */
    public void handleEmptyBundle() {
        LogUtils2.debug(TAG, "handleEmptyBundle: ");
        this.mViewPager.setVisibility(View.GONE);
        this.mTodoEmptyView.setAlpha(1.0f);
        this.mBottomAndRightPageView.setVisibility(View.GONE);
        this.mTodoEmptyView.setOnClickListener(v -> {
            LogUtils2.debug(TAG, "handleEmptyBundle: ");
            this.mContext.startActivity(createClickTodoAlarmIntent("-1"));
            reportJumpActionToSir("1");
        });
    }

    public void onActive(int areaLeft, int areaCenter) {
        // Only logs.
        LogUtils2.debug(TAG, "onActive: motion = " + areaLeft);
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up before initAdapter and initBottomAndRightPageView, which use them.
        // mPageOffset is read last, so it is 0 before this runs.
        super.onFinishInflate();
        this.mViewPager = (MyTodoViewPager) findViewById(R.id.view_pager);
        this.mTodoEmptyView = (LinearLayout) findViewById(R.id.todo_empty);
        this.mBottomAndRightPageView = (ThrowPageAnimationView) findViewById(R.id.bottom_and_right_anim_view);
        initAdapter();
        initReverseView();
        initBottomAndRightPageView();
        this.mPageOffset = this.mContext.getResources().getDimension(R.dimen.widget_bottom_offset);
    }

    public void onInactive(int areaLeft) {
        LogUtils2.debug(TAG, "onInactive: motion = " + areaLeft);
        // Stores which item is on top each time the widget becomes inactive.
        saveTopShowData();
    }
}
