package com.android.notes.appwidget.effectwidget.view;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.utils.LogUtils2;
import com.vivo.common.widget.BBKAnimWidgetBase;

import java.util.ArrayList;
import java.util.List;

import addanimator.BaseAddAnimator;
import addanimator.OneItemAddAnimator;
import addanimator.ThreeItemAddAnimator;
import addanimator.TwoItemAddAnimator;
import addanimator.EmptyListAddAnimator;

import moveanimator.BaseScaleTranslateAnimator;
import moveanimator.OneItemMoveDoneAnimator;
import moveanimator.ThreeItemLastRemoveAnimator;
import moveanimator.ThreeItemMiddleRemoveAnimator;
import moveanimator.AppendMoveAnimator;
import moveanimator.ThreeItemFirstRemoveAnimator;
import moveanimator.TwoItemLastRemoveAnimator;
import moveanimator.TwoItemFirstRemoveAnimator;

@RemoteViews.RemoteView
public class EffectTodoContentView extends RelativeLayout implements BBKAnimWidgetBase {
    private static final String TAG = "EFFECT-EffectTodoContentView";
    private Context mContext;
    private BaseAddAnimator mBaseAddAnimator;
    private EmptyEffectTodoView mEmptyEffectTodoView;
    /**
     * List currently on screen; null until the first setTodoList, and set only when an animation
     * finishes or a direct change is applied.
     */
    private ArrayList<EffectTodoWidgetBean> mCurrentTodoList;
    private OnContentChangeListener mOnContentChangeListener;
    private OnAnimatorEndListener mOnAnimatorEndListener;
    /**
     * Full content height; twoItemHeight and threeItemHeight are its half and third, rounded up,
     * used as row heights and vertical offsets.
     */
    private int oneItemHeight;
    private int twoItemHeight;
    private int threeItemHeight;
    private BaseScaleTranslateAnimator mBaseScaleTranslateAnimator;
    /**
     * Pool of detached item views; views are added back after removal and taken again by
     * getEffectTodoItemView.
     */
    private final List<EffectTodoItemView> mUnusedEffectTodoItemView = new ArrayList<>();
    /**
     * Starts true; while false, setTodoList skips animation and rebinds the children directly.
     */
    private boolean mIsActive = true;
    private int mWidgetId;

    /**
     * Every constructor calls init so the row heights exist before the first measure.
     */
    public EffectTodoContentView(Context context) {
        super(context);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        Resources resources = getResources();
        oneItemHeight = resources.getDimensionPixelOffset(R.dimen.effect_widget_item_height);
        // Rounds up, so for example 301 gives 151 and 101, and the stacked rows cover the full
        // height.
        twoItemHeight = (int) Math.ceil((oneItemHeight / 2.0F));
        threeItemHeight = (int) Math.ceil((oneItemHeight / 3.0F));
    }

    /**
     * Returns true only when exactly one item was put at the front and the rest shifted down by
     * one. For example, old [A,B] and new [C,A,B] gives true. With three items on each side, the
     * last old item drops out instead, so old [A,B,C] and new [D,A,B] is accepted only if D has a
     * smaller createTime than A.
     */
    private boolean isAdd(ArrayList<EffectTodoWidgetBean> newList, ArrayList<EffectTodoWidgetBean> oldList) {
        if (newList.size() > oldList.size()) {
            if (newList.size() - oldList.size() > 1) {
                return false;
            }
            // Shifted comparison: new index i must equal old index i-1, which also makes an empty
            // old list with a one-item new list count as an add.
            for (int i = 1; i < newList.size(); i++) {
                if (!newList.get(i).equals(oldList.get(i - 1))) {
                    return false;
                }
            }
        } else if (newList.size() == oldList.size()) {
            // With equal sizes, only a full list of three can be an add, because the third old
            // item is pushed off screen.
            if (newList.size() == 3) {
                if (newList.get(0).createTime >= oldList.get(0).createTime) {
                    return false;
                }
                for (int i = 1; i < newList.size(); i++) {
                    if (!newList.get(i).equals(oldList.get(i - 1))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 获取删除项索引值
     */
    private int getRemoveIndex(ArrayList<EffectTodoWidgetBean> newList, ArrayList<EffectTodoWidgetBean> oldList) {
        if (newList.size() > oldList.size()) {
            return -1;
        }
        if (oldList.size() - newList.size() >= 2) {
            return -1;
        }
        // Equal sizes are accepted only at three, where a removal has been followed by a new item
        // appended at the end.
        if (newList.size() == oldList.size() && newList.size() < 3) {
            return -1;
        }
        int removeIndex = -1;
        for (int i = 0; i < oldList.size(); i++) {
            if (!isTodoExist(oldList.get(i), newList)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            // Items before the removed one must keep their positions, and items after it must move
            // up by one. Example: old [A,B,C] and new [A,C,D] gives index 1, because A equals
            // new[0] and C equals new[1].
            for (int i = 0; i < oldList.size(); i++) {
                if (i < removeIndex) {
                    if (!oldList.get(i).equals(newList.get(i))) {
                        return -1;
                    }
                } else if (i > removeIndex) {
                    if (!oldList.get(i).equals(newList.get(i - 1))) {
                        return -1;
                    }
                }
            }
        }
        return removeIndex;
    }

    /**
     * 是否存在查询项
     */
    private boolean isTodoExist(EffectTodoWidgetBean effectTodoWidgetBean, ArrayList<EffectTodoWidgetBean> effectTodoWidgetBeans) {
        if (effectTodoWidgetBean == null) {
            return false;
        }
        boolean exist = false;
        for (int i = 0; i < effectTodoWidgetBeans.size(); i++) {
            EffectTodoWidgetBean effectTodoWidgetBeanExist = effectTodoWidgetBeans.get(i);
            if (TextUtils.equals(effectTodoWidgetBean.todoGuid, effectTodoWidgetBeanExist.todoGuid)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 处理插入动画
     */
    private void handleAddAni(ArrayList<EffectTodoWidgetBean> mCurrentTodoList, ArrayList<EffectTodoWidgetBean> newList) {
        // Halts any running add animation before the child views are rearranged for the new one.
        stopAddAnimator();

        // The new first item is bound to position 0 of the new list and placed at child index 0,
        // above the existing rows.
        EffectTodoItemView effectTodoItemView = getEffectTodoItemView();
        effectTodoItemView.setEffectTodoWidgetBean(newList, 0);
        if (mCurrentTodoList.size() == 0) {
            mBaseAddAnimator = new EmptyListAddAnimator(mContext);
            //# 0.移除emptyView, 清空所有view
            removeAllViews();
            addView(effectTodoItemView, 0);
        } else if (mCurrentTodoList.size() == 1) {
            mBaseAddAnimator = new OneItemAddAnimator(mContext);
            //# 0.添加
            addView(effectTodoItemView, 0);
        } else if (mCurrentTodoList.size() == 2) {
            mBaseAddAnimator = new TwoItemAddAnimator(mContext);
            //# 0.添加
            addView(effectTodoItemView, 0);
        } else if (mCurrentTodoList.size() == 3) {
            mBaseAddAnimator = new ThreeItemAddAnimator(mContext);
            //# 移除
            //# 0.先移除最后一位，
            EffectTodoItemView removeItem = findViewWithTag(mCurrentTodoList.get(2).todoGuid);
            removeView(removeItem);
            mUnusedEffectTodoItemView.add(removeItem);
            //# 0.再添加
            addView(effectTodoItemView, 0);
        }
        if (mBaseAddAnimator == null) {
            return;
        }
        mBaseAddAnimator.start(EffectTodoContentView.this, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The current list changes only when the animation ends, so a setTodoList call
                // during the animation still compares against the old list.
                EffectTodoContentView.this.mCurrentTodoList = newList;
                if (null != mOnAnimatorEndListener) {
                    mOnAnimatorEndListener.onAnimatorEnd();
                }
                setItemDivider();
                setAniEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }, newList);
    }

    /**
     * 处理移除动画
     */
    private void handleMoveDoneAni(ArrayList<EffectTodoWidgetBean> oldList, ArrayList<EffectTodoWidgetBean> tmpList, int removeIndex) {
        stopMoveDoneAnimator();

        // The view is looked up before any reordering, and startScaleMoveAni removes it when the
        // animation ends.
        EffectTodoItemView removeItem = findViewWithTag(oldList.get(removeIndex).todoGuid);
        if (oldList.size() > tmpList.size()) { //delete
            if (oldList.size() == 3) {
                if (removeIndex == 0) {
                    mBaseScaleTranslateAnimator = new ThreeItemFirstRemoveAnimator(mContext);
                } else if (removeIndex == 1) {
                    mBaseScaleTranslateAnimator = new ThreeItemMiddleRemoveAnimator(mContext);
                } else {
                    mBaseScaleTranslateAnimator = new ThreeItemLastRemoveAnimator(mContext);
                }
            } else if (oldList.size() == 2) {
                if (removeIndex == 0) {
                    mBaseScaleTranslateAnimator = new TwoItemFirstRemoveAnimator(mContext);
                } else if (removeIndex == 1) {
                    mBaseScaleTranslateAnimator = new TwoItemLastRemoveAnimator(mContext);
                }
            } else if (oldList.size() == 1) {
                // Removing the only item brings in the empty view, first placed one full item
                // height below its resting position.
                EmptyEffectTodoView emptyView = getEmptyView();
                addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                emptyView.setTranslationY(oneItemHeight);
                mBaseScaleTranslateAnimator = new OneItemMoveDoneAnimator(mContext);
            }
        } else { //append
            //# 0.先移除
            removeView(removeItem);
            //# 0.再添加
            addView(removeItem, 0);

            EffectTodoItemView appendItem = getEffectTodoItemView();
            //# 0.恢复
            appendItem.setEffectTodoWidgetBean(tmpList, tmpList.size() - 1);
            addView(appendItem, new LayoutParams(LayoutParams.MATCH_PARENT, threeItemHeight));
            // Starts just below the third slot; with a height of 300 each row is 100, so the
            // appended row begins at 300, out of view.
            appendItem.setTranslationY(threeItemHeight * 3);

            mBaseScaleTranslateAnimator = new AppendMoveAnimator(mContext);
        }
        startScaleMoveAni(mBaseScaleTranslateAnimator, removeIndex, removeItem, tmpList);
    }

    public void setOnAnimatorEndListener(OnAnimatorEndListener onAnimatorEndListener) {
        this.mOnAnimatorEndListener = onAnimatorEndListener;
    }

    /**
     * 停止移除动画
     */
    private void stopMoveDoneAnimator() {
        if (mBaseScaleTranslateAnimator != null) {
            mBaseScaleTranslateAnimator.stop();
        }
    }

    /**
     * 处执行移除后的动画
     */
    private void startScaleMoveAni(BaseScaleTranslateAnimator baseScaleTranslateAnimator, int removeIndex, EffectTodoItemView
            moveDoneItemView, ArrayList<EffectTodoWidgetBean> todoList) {
        if (baseScaleTranslateAnimator == null) {
            return;
        }
        baseScaleTranslateAnimator.start(this, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer animator, or the null set by changeContentWithoutAni, means this one was
                // superseded, so its end must not overwrite the list or remove views.
                if (mBaseScaleTranslateAnimator != baseScaleTranslateAnimator) {
                    return;
                }
                mCurrentTodoList = todoList;
                removeView(moveDoneItemView);
                mUnusedEffectTodoItemView.add(moveDoneItemView);
                setItemDivider();
                setAniEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }, removeIndex);
    }

    /**
     * 停止插入动画
     */
    private void stopAddAnimator() {
        if (mBaseAddAnimator != null) {
            mBaseAddAnimator.stop();
        }
    }

    public void setOnContentChangeListener(OnContentChangeListener onContentChangeListener) {
        this.mOnContentChangeListener = onContentChangeListener;
    }

    /**
     * 动画执行完后清除处理
     */
    private void setAniEnd() {
        if (mOnContentChangeListener != null) {
            mOnContentChangeListener.onContentChangeEnd();
        }
        LogUtils2.info("EFFECT-EffectTodoContentView", "getChildCount() = " + getChildCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Runs only when the measured height changes; it resizes all children and restacks them to
        // match the new row height.
        if (height != oneItemHeight) {
            oneItemHeight = height;
            twoItemHeight = (int) Math.ceil((oneItemHeight / 2.0F));
            threeItemHeight = (int) Math.ceil((oneItemHeight / 3.0F));

            int childCount = getChildCount();
            int needHeight = oneItemHeight;
            // Row height follows the child count: two children use half height, three use a third,
            // and anything else, including the single empty view, uses the full height.
            if (childCount == 2) {
                needHeight = twoItemHeight;
            } else if (childCount == 3) {
                needHeight = threeItemHeight;
            }

            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = needHeight;
                // Each child sits i row heights down, which stacks the rows inside the
                // RelativeLayout without layout rules.
                view.setTranslationY(needHeight * i);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 获取可复用的条目View
     */
    public EffectTodoItemView getEffectTodoItemView() {
        EffectTodoItemView effectTodoItemView = null;
        if (mUnusedEffectTodoItemView.size() > 0) {
            effectTodoItemView = mUnusedEffectTodoItemView.get(0);
            mUnusedEffectTodoItemView.remove(effectTodoItemView);
        } else {
            effectTodoItemView = new EffectTodoItemView(mContext);
        }
        effectTodoItemView.setWidgetId(mWidgetId);
        return effectTodoItemView;
    }

    /**
     * 获取空View
     */
    public EmptyEffectTodoView getEmptyView() {
        // A single empty view is kept; it is detached from any parent first, because a view that
        // already has a parent cannot be added again.
        if (mEmptyEffectTodoView == null) {
            mEmptyEffectTodoView = new EmptyEffectTodoView(mContext);
        } else if (mEmptyEffectTodoView.getParent() != null) {
            ((ViewGroup) mEmptyEffectTodoView.getParent()).removeView(mEmptyEffectTodoView);
        }
        mEmptyEffectTodoView.setTag("empty_todo");
        mEmptyEffectTodoView.setWidgetId(mWidgetId);
        return mEmptyEffectTodoView;
    }

    public void setTodoList(ArrayList<EffectTodoWidgetBean> todoList) {
        // With no earlier list to compare against, or while inactive, the content is rebuilt with
        // no animation.
        if (mCurrentTodoList == null || !mIsActive) {
            //直接变更数据
            changeContentWithoutAni(todoList);
            //# 移除结束，重置回去
            if (getTranslationY() == oneItemHeight) {
                setTranslationY(0.0F);
                if (null != mOnAnimatorEndListener) {
                    mOnAnimatorEndListener.onAnimatorEnd();
                }
            }
            return;
        }
        boolean isAdd = false;
        try {
            isAdd = isAdd(todoList, mCurrentTodoList);
        } catch (Exception e) {
            LogUtils2.error(TAG, "isAdd error");
        }
        LogUtils2.info(TAG, " isAdd >>>> " + isAdd);
        if (isAdd) {
            handleAddAni(mCurrentTodoList, todoList);
            return;
        }

        int removeIndex = -1;
        try {
            removeIndex = getRemoveIndex(todoList, mCurrentTodoList);
        } catch (Exception e) {
            LogUtils2.error(TAG, "removeIndex error");
        }
        LogUtils2.info(TAG, " removeIndex >>>> " + removeIndex);

        // Changes that are not one removal, or that arrive while the view is shifted down by a
        // full item height, fall back to a direct rebuild.
        if (removeIndex == -1 || getTranslationY() == oneItemHeight) {
            //直接变更数据
            changeContentWithoutAni(todoList);
            //# 移除结束，重置回去
            if (getTranslationY() == oneItemHeight) {
                setTranslationY(0.0F);
                if (null != mOnAnimatorEndListener) {
                    mOnAnimatorEndListener.onAnimatorEnd();
                }
            }
        } else {
            //根据移除的index执行移除动画
            handleMoveDoneAni(mCurrentTodoList, todoList, removeIndex);
        }
    }

    /**
     * 直接变更数据
     */
    private void changeContentWithoutAni(ArrayList<EffectTodoWidgetBean> todoList) {
        stopMoveDoneAnimator();
        mBaseScaleTranslateAnimator = null;
        mCurrentTodoList = todoList;
        int todoListSize = todoList.size();
        LogUtils2.info(TAG, "todoList.size() = " + todoListSize);
        int childCount = getChildCount();
        // An empty list shows only the empty view, and if that view is already the only child,
        // only the listener is notified.
        if (todoListSize == 0) {
            if (childCount >= 1) {
                View child0 = getChildAt(0);
                if (childCount == 1 && child0 instanceof EmptyEffectTodoView) {
                    setAniEnd();
                    return;
                }
                clearAllViews();
            }
            addView(getEmptyView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setAniEnd();
            return;
        }

        // A leading empty view has to go before the child count is compared with the list size.
        View child0 = getChildAt(0);
        if (child0 instanceof EmptyEffectTodoView) {
            removeView(child0);
        }

        childCount = getChildCount();
        if (todoListSize > childCount) {
            for (int i = childCount; i < todoListSize; i++) {
                addView(getEffectTodoItemView(), i);
            }
        } else if (todoListSize < childCount) {
            for (int i = todoListSize; i < childCount; i++) {
                View child = getChildAt(todoListSize);
                if (child instanceof EffectTodoItemView) {
                    EffectTodoItemView item = (EffectTodoItemView) child;
                    item.setUseState(0);
                    mUnusedEffectTodoItemView.add(item);
                }
                removeView(child);
            }
        }

        // Only the first three children are bound and sized: one item fills the height, two use
        // halves and three use thirds, for example three rows of 100 at 0, 100 and 200.
        int size = Math.min(mCurrentTodoList.size(), 3);
        for (int i = 0; i < size; i++) {
            EffectTodoItemView todoItemView = (EffectTodoItemView) getChildAt(i);
            todoItemView.setEffectTodoWidgetBean(mCurrentTodoList, i);
            int needH = oneItemHeight;
            if (size == 1) {
                todoItemView.setOneInit();
            } else if (size == 2) {
                needH = twoItemHeight;
                todoItemView.setThreeOrTwo(false);
            } else {
                needH = threeItemHeight;
                todoItemView.setThreeOrTwo(true);
            }

            todoItemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, needH));
            todoItemView.setTranslationY(i * needH);
        }
        // Dividers depend on the final order, so they are set after every child is bound.
        setItemDivider();
        setAniEnd();
    }

    /**
     * 回收所有条目View并移除全部子View
     */
    private void clearAllViews() {
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = getChildAt(i);
            if (childAt instanceof EffectTodoItemView) {
                EffectTodoItemView item = (EffectTodoItemView) childAt;
                item.setUseState(0);
                mUnusedEffectTodoItemView.add(item);
            }
            removeView(childAt);
        }
    }

    /**
     * Updates dividers for each list position whose child is an item view; a missing or non-item
     * child is skipped.
     */
    private void setItemDivider() {
        if (mCurrentTodoList != null && mCurrentTodoList.size() > 0) {
            int size = mCurrentTodoList.size();
            for (int i = 0; i < size; i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof EffectTodoItemView) {
                    EffectTodoItemView todoItemView = (EffectTodoItemView) childAt;
                    todoItemView.setItemDivider(mCurrentTodoList, i);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both animators are halted when the view leaves the window, so none keeps running on a
        // detached view.
        stopMoveDoneAnimator();

        stopAddAnimator();
    }

    /**
     * Called through setAniEnd after each change, animated or direct, is complete.
     */
    public interface OnContentChangeListener {
        void onContentChangeEnd();
    }

    /**
     * Called when an add animation ends and when a shifted view is reset to zero translation.
     */
    public interface OnAnimatorEndListener {
        void onAnimatorEnd();
    }

    @Override
    public void onActive(int animationType, int layoutType) {
        mIsActive = true;
        if (getChildCount() == 0) {
            Intent intent = new Intent("com.android.notes.FORCE_REFRESH_WIDGET_DATA");
            intent.setComponent(new ComponentName("com.android.notes", "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider"));
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onInactive(int animationType) {
        // Updates arriving after this are applied without animation until onActive runs again.
        mIsActive = false;
    }

    /**
     * Passed to each item view and to the empty view each time one is handed out.
     */
    public void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }
}
