package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.RenderEffect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.vivo.common.widget.BBKAnimWidgetBase;

import util.AppLogger;
import util.AnimUtils;

import java.util.ArrayList;
import java.util.List;

import addanim.BaseAddAnimator;
import addanim.AddToSingleTodoAnimator;
import addanim.AddToTripleTodoAnimator;
import addanim.AddToDoubleTodoAnimator;
import addanim.AddToEmptyTodoAnimator;

import moveanim.ReorderTodoAnimator;
import moveanim.RemoveDoubleTodoSecondAnimator;
import moveanim.RemoveDoubleTodoFirstAnimator;
import moveanim.BaseScaleTranslateAnimator;
import moveanim.RemoveLastTodoAnimator;
import moveanim.RemoveTripleTodoLastAnimator;
import moveanim.RemoveTripleTodoMiddleAnimator;
import moveanim.RemoveTripleTodoFirstAnimator;

import animation.AnimationCallback;

/**
 * RemoteViews will only inflate a custom view class that carries this annotation.
 */
@RemoteViews.RemoteView
public class EffectTodoContentView extends RelativeLayout implements BBKAnimWidgetBase {

    private static final String TAG = "EFFECT-EffectTodoContentView";
    private EffectCreateView mCreateView;
    private Context mContext;
    /**
     * The list that the children currently reflect. Animated paths replace it only in their end
     * callbacks, so a comparison made mid-animation still sees the old list.
     */
    private ArrayList<EffectTodoWidgetBean> mCurrentTodoList;
    private EmptyEffectTodoView mEmptyEffectTodoView;
    /**
     * Detached item views kept for reuse. getEffectTodoItemView takes views from the front, and
     * removal paths add them back.
     */
    private final List<EffectTodoItemView> mUnusedEffectTodoItemView = new ArrayList<>();

    /**
     * oneItemHeight is the full content height; the other two are its half and third rounded up.
     * For example, 301 gives 151 and 101, so the rows always cover the full height.
     */
    private int oneItemHeight, twoItemHeight, threeItemHeight;

    private BaseAddAnimator mBaseAddAnimator;
    private BaseScaleTranslateAnimator mBaseScaleTranslateAnimator;
    private OnContentChangeListener mOnContentChangeListener;
    /**
     * Toggled by onActive and onInactive; while false, setTodoList applies changes without
     * animation.
     */
    private boolean mIsActive = true;
    private OnAnimatorEndListener mOnAnimatorEndListener;

    /**
     * Copied onto every item view and onto the empty view when they are handed out.
     */
    private int mWidgetId;

    public EffectTodoContentView(Context context) {
        super(context);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EffectTodoContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Cancels a running move animator and clears the field, so that animator's end callback fails
     * its identity check and cannot overwrite the list or remove a view after this direct swap.
     */
    private void changeContentWithoutAni(ArrayList<EffectTodoWidgetBean> todoList) {
        stopMoveDoneAnimator();
        mBaseScaleTranslateAnimator = null;
        mCurrentTodoList = todoList;
        int todoListSize = todoList.size();
        AppLogger.info(TAG, "todoList.size() = " + todoListSize);
        int childCount = getChildCount();
        // An empty list always ends with the empty view as the only child.
        if (todoListSize == 0) {
            setCreateViewVisibility(false);
            if (childCount >= 1) {
                View firstChildItem = getChildAt(0);
                // The empty view is already the only child, so only the listener needs notifying.
                if (childCount == 1 && (firstChildItem instanceof EmptyEffectTodoView)) {
                    setAniEnd();
                    return;
                }
                //清空之前的所有view
                clearAllViews();
                //添加空view
                addView(getEmptyView(), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                setAniEnd();
                return;
            } else if (childCount == 0) {
                //添加空view
                addView(getEmptyView(), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                setAniEnd();
                return;
            }
        }
        //如果之前是空状态，移除空view
        View firstChildItem = getChildAt(0);
        // The empty view is removed so that the next count covers item views only.
        if (firstChildItem instanceof EmptyEffectTodoView) {
            removeView(firstChildItem);
        }
        setCreateViewVisibility(true);
        // The count is taken again after the possible removal, so the add and remove loops below
        // compare list size against item views.
        childCount = getChildCount();
        //根据数据设置数量
        if (todoListSize > childCount) {
            //需要添加item
            for (int i = childCount; i < todoListSize; i++) {
                // Missing rows come from the pool and are appended after the existing ones.
                View itemView = getEffectTodoItemView();
                addView(itemView, i);
            }
        } else if (todoListSize < childCount) {
            //需要删除item
            for (int i = todoListSize; i < childCount; i++) {
                View itemView = getChildAt(todoListSize);
                if (itemView instanceof EffectTodoItemView) {
                    ((EffectTodoItemView) itemView).setUseState(0);
                    mUnusedEffectTodoItemView.add((EffectTodoItemView) itemView);
                }
                removeView(itemView);
            }
        }

        // Only the first three children are bound, sized and stacked.
        int displayListSize = Math.min(todoList.size() , 3);
        for (int i = 0; i < displayListSize; i++) {
            EffectTodoItemView itemView = (EffectTodoItemView) getChildAt(i);
            itemView.setEffectTodoWidgetBean(mCurrentTodoList, i);
            // Each row's offset is its height times its index. With a height of 300 and three
            // rows, they sit at 0, 100 and 200.
            int realHeight = oneItemHeight;
            if(displayListSize == 1){
                itemView.setOneInit();
            }else if(displayListSize == 2){
                // The second argument is true only for the bottom row.
                itemView.setThreeOrTwo(false , i == displayListSize - 1);
                realHeight = twoItemHeight;
            }else{
                itemView.setThreeOrTwo(true , i == displayListSize - 1);
                realHeight = threeItemHeight;
            }

            itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, realHeight));
            itemView.setTranslationY(realHeight * i);
        }

        // Dividers are set after all rows are bound, because each row's divider depends on the
        // whole current list.
        setItemDivider();
        setAniEnd();
    }

    /**
     * The count is read once and index 0 is always removed. Item views are reset and pooled; any
     * other child, such as the empty view, is only detached.
     */
    private void clearAllViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = getChildAt(0);
            if (itemView instanceof EffectTodoItemView) {
                ((EffectTodoItemView) itemView).setUseState(0);
                mUnusedEffectTodoItemView.add((EffectTodoItemView) itemView);
            }
            removeView(itemView);
        }
    }

    private int getRemoveIndex(ArrayList<EffectTodoWidgetBean> todoList, ArrayList<EffectTodoWidgetBean> currentTodoList) {
        if (todoList.size() > currentTodoList.size()) {
            return -1;
        }
        if (currentTodoList.size() - todoList.size() >= 2) {
            return -1;
        }
        if (currentTodoList.size() == todoList.size() && currentTodoList.size() < 3) {
            return -1;
        }
        int removeIndex = -1;

        for (int i = 0; i < currentTodoList.size(); i++) {
            if (!isTodoExist(currentTodoList.get(i) , todoList)) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex != -1) {
            for (int i = 0; i < currentTodoList.size(); i++) {
                if (i < removeIndex) {
                    if (!currentTodoList.get(i).equals(todoList.get(i))) {
                        return -1;
                    }
                } else if (i > removeIndex) {
                    if (!currentTodoList.get(i).equals(todoList.get(i - 1))) {
                        return -1;
                    }
                }
            }
        }
        return removeIndex;
    }

    private void handleAddAni(ArrayList<EffectTodoWidgetBean> currentTodoList, ArrayList<EffectTodoWidgetBean> todoList) {
        stopAddAnimator();
        EffectTodoItemView addTodoItemView = getEffectTodoItemView();
        addTodoItemView.setEffectTodoWidgetBean(todoList, 0);
        if (currentTodoList.size() == 0) {
            mBaseAddAnimator = new AddToEmptyTodoAnimator(mContext);
            addView(addTodoItemView, 1);
        } else if (currentTodoList.size() == 1) {
            mBaseAddAnimator = new AddToSingleTodoAnimator(mContext);
            addView(addTodoItemView, 0);
        } else if (currentTodoList.size() == 2) {
            mBaseAddAnimator = new AddToDoubleTodoAnimator(mContext);
            addView(addTodoItemView, 0);
        } else if (currentTodoList.size() == 3) {
            mBaseAddAnimator = new AddToTripleTodoAnimator(mContext);
            EffectTodoItemView removeItemView = findViewWithTag(currentTodoList.get(2).todoId);
            removeView(removeItemView);
            mUnusedEffectTodoItemView.add(removeItemView);
            addView(addTodoItemView, 0);
        }

        if (mBaseAddAnimator == null) {
            return;
        }
        // Both end callbacks commit the new list, notify, and refresh dividers. The second also
        // drops the empty view used by the empty-to-one case.
        mBaseAddAnimator.start(this, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentTodoList = todoList;
                if (mOnAnimatorEndListener != null) {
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
        }, new AnimationCallback.EndListener() {
            @Override
            public void onAnimationEnd(AnimationCallback callback, boolean isReverse, float value, float velocity) {
                mCurrentTodoList = todoList;
                if (mOnAnimatorEndListener != null) {
                    mOnAnimatorEndListener.onAnimatorEnd();
                }
                setItemDivider();
                setAniEnd();
                removeView(getEmptyView());
            }
        } , todoList);
    }

    /**
     * A snapshot of the parent is placed in the grandparent and the real parent is hidden, so the
     * content can be swapped in one step. The parent then fades back in while its blur eases out.
     * Both ancestors must be ViewGroups for the casts to succeed.
     */
    private void handleAddBlurAnim(ArrayList<EffectTodoWidgetBean> todoList) {
        ViewGroup rootViewGroup = (ViewGroup) getParent().getParent();
        View parentView = (View) getParent();
        parentView.setAlpha(0);
        View view = AnimUtils.addSnapshotView(mContext, rootViewGroup, parentView, 0);
        changeContentWithoutAni(todoList);
        // A view left shifted down by a full row height is snapped back, and the end listener is
        // told.
        if(getTranslationY() == oneItemHeight){
            setTranslationY(0);
            if (mOnAnimatorEndListener != null) {
                mOnAnimatorEndListener.onAnimatorEnd();
            }
        }
        AnimUtils.createAnimation(0.6f, (callback, currentValue, velocity) -> {
            parentView.setAlpha(currentValue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Blur radius falls as the value rises, for example 25 at a value of 0.5 and 0 at
                // 1. RenderEffect only exists from API 31 (S).
                RenderEffect renderEffect = AnimUtils.createBlurEffect(50f - currentValue * 50f);
                parentView.setRenderEffect(renderEffect);
            }
        }, (callback, isReverse, finishVelocity, finishQuality) -> {
            // Removes the snapshot and clears the effect, leaving the parent fully visible and
            // unblurred.
            rootViewGroup.removeView(view);
            parentView.setAlpha(1f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RenderEffect renderEffect = AnimUtils.createBlurEffect(0);
                parentView.setRenderEffect(renderEffect);
            }
        }).start();
    }

    private void handleMoveDoneAni(ArrayList<EffectTodoWidgetBean> currentTodoList, ArrayList<EffectTodoWidgetBean> todoList, int index) {
        AppLogger.info(TAG, "handleMoveDoneAni: todoList1.size = " + currentTodoList.size() + ";odoList2.size = " + todoList.size() + ";removeIndex = " + index);
        stopMoveDoneAnimator();
        EffectTodoItemView effectTodoItemView = findViewWithTag(currentTodoList.get(index).todoId);
        if (currentTodoList.size() > todoList.size()) {
            //减少一条的情况

            if (currentTodoList.size() == 3) {
                // With three rows, the animator depends on whether the first, middle or last one
                // leaves.
                if (index == 0) {
                    mBaseScaleTranslateAnimator = new RemoveTripleTodoFirstAnimator(mContext);
                } else if (index == 1) {
                    mBaseScaleTranslateAnimator = new RemoveTripleTodoMiddleAnimator(mContext);
                } else {
                    mBaseScaleTranslateAnimator = new RemoveTripleTodoLastAnimator(mContext);
                }


            } else if (currentTodoList.size() == 2) {
                if (index == 0) {
                    mBaseScaleTranslateAnimator = new RemoveDoubleTodoFirstAnimator(mContext);
                } else if (index == 1) {
                    mBaseScaleTranslateAnimator = new RemoveDoubleTodoSecondAnimator(mContext);
                }


            } else if (currentTodoList.size() == 1) {
                // Removing the only row brings in the empty view, starting one full height lower.
                LinearLayout emptyView = getEmptyView();
                addView(emptyView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                emptyView.setTranslationY(oneItemHeight);
                mBaseScaleTranslateAnimator = new RemoveLastTodoAnimator(mContext);
            } else {
                // Any other old size, meaning zero or more than three, falls back to the blur
                // cross-fade.
                handleAddBlurAnim(todoList);
                return;
            }

        } else {
            //重新排序的情况
            removeView(effectTodoItemView);
            addView(effectTodoItemView, 0);
            EffectTodoItemView addTodoItemView = getEffectTodoItemView();
            addTodoItemView.setEffectTodoWidgetBean(todoList, todoList.size() - 1);
            addView(addTodoItemView, new LayoutParams(LayoutParams.MATCH_PARENT, threeItemHeight));
            addTodoItemView.setTranslationY(threeItemHeight * 3);

            mBaseScaleTranslateAnimator = new ReorderTodoAnimator(mContext);
        }

        startScaleMoveAni(mBaseScaleTranslateAnimator, index, effectTodoItemView, todoList);
    }

    /**
     * Heights here come from a dimension resource; onMeasure replaces them once the real height is
     * known.
     */
    private void init(Context context) {
        mContext = context;
        oneItemHeight = getResources().getDimensionPixelOffset(R.dimen.appwidgets_one_todo_height);
        twoItemHeight = (int) Math.ceil(oneItemHeight / 2f);
        threeItemHeight = (int) Math.ceil(oneItemHeight / 3f);
    }

    private boolean isAdd(ArrayList<EffectTodoWidgetBean> todoList, ArrayList<EffectTodoWidgetBean> currentTodoList) {
        if (todoList.size() > currentTodoList.size()) {
            //排除大于1的情况
            if (todoList.size() - currentTodoList.size() > 1) {
                return false;
            }
            for (int i = 1; i < todoList.size(); i++) {
                EffectTodoWidgetBean todo = todoList.get(i);
                if (!todo.equals(currentTodoList.get(i - 1))) {
                    return false;
                }
            }

        } else if (todoList.size() == currentTodoList.size()) {
            if (todoList.size() != 3) {
                return false;
            }
            EffectTodoWidgetBean newAddTodo = todoList.get(0);
            EffectTodoWidgetBean firstInstantTodo = currentTodoList.get(0);
            if (newAddTodo.sortOrder >= firstInstantTodo.sortOrder) {
                return false;
            }
            for (int i = 1; i < todoList.size(); i++) {
                EffectTodoWidgetBean todo = todoList.get(i);
                if (!todo.equals(currentTodoList.get(i - 1))) {
                    return false;
                }
            }

        } else {
            return false;
        }
        return true;
    }

    private boolean isTodoExist(EffectTodoWidgetBean todo, ArrayList<EffectTodoWidgetBean> todoList) {
        if (todo == null) {
            return false;
        }
        for (int i = 0; i < todoList.size(); i++) {
            EffectTodoWidgetBean item = todoList.get(i);
            if (TextUtils.equals(todo.todoId, item.todoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called whenever a change, direct or animated, has settled.
     */
    private void setAniEnd() {
        if (mOnContentChangeListener != null) {
            mOnContentChangeListener.onContentChangeEnd();
        }
        AppLogger.info(TAG, "getChildCount() = " + getChildCount());
    }

    /**
     * Walks the first list-size children. Non-item children, and the null that getChildAt returns
     * past the end, fail the instanceof test and are skipped.
     */
    private void setItemDivider() {
        if (mCurrentTodoList != null && mCurrentTodoList.size() > 0) {
            int currentTodoListSize = mCurrentTodoList.size();
            for (int i = 0; i < currentTodoListSize; i++) {
                View view = getChildAt(i);
                if (view instanceof EffectTodoItemView) {
                    ((EffectTodoItemView) view).setItemDivider(mCurrentTodoList, i);
                }
            }
        }
    }

    /**
     * The end callback acts only if this animator is still the current one. A later change or a
     * direct swap replaces or clears the field, so a stale end does not commit an old list. When
     * it does act, the list is committed and the leaving row is detached and pooled.
     */
    private void startScaleMoveAni(BaseScaleTranslateAnimator baseScaleTranslateAnimator, int index, EffectTodoItemView removedEffectTodoItemView, ArrayList<EffectTodoWidgetBean> todoList) {
        if (baseScaleTranslateAnimator == null) {
            return;
        }
        baseScaleTranslateAnimator.start(this, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mBaseScaleTranslateAnimator != baseScaleTranslateAnimator) {
                    return;
                }
                mCurrentTodoList = todoList;
                removeView(removedEffectTodoItemView);
                mUnusedEffectTodoItemView.add(removedEffectTodoItemView);
                setItemDivider();
                setAniEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, index);
    }

    /**
     * Cancels without clearing the field.
     */
    private void stopAddAnimator() {
        if (mBaseAddAnimator != null) {
            mBaseAddAnimator.cancel();
        }
    }

    /**
     * Cancels without clearing the field; changeContentWithoutAni clears it itself.
     */
    private void stopMoveDoneAnimator() {
        if (mBaseScaleTranslateAnimator != null) {
            mBaseScaleTranslateAnimator.cancel();
        }
    }

    public EffectCreateView getCreateView() {
        return mCreateView;
    }

    public ArrayList<EffectTodoWidgetBean> getCurrentTodoList() {
        return mCurrentTodoList;
    }

    /**
     * 获取空闲缓存的view
     */
    public EffectTodoItemView getEffectTodoItemView() {
        EffectTodoItemView view;
        // Takes the front of the pool, or builds a new view. Every view handed out gets the widget
        // id and a new delta-x listener. While the last item row is swiped, the create view
        // progress is 1 minus 2·deltaX/width. For example, a width of 400 with deltaX 100 gives
        // 0.5, and deltaX 200 gives 0.
        if (mUnusedEffectTodoItemView.size() > 0) {
            view = mUnusedEffectTodoItemView.get(0);
            mUnusedEffectTodoItemView.remove(view);

        } else {
            view = new EffectTodoItemView(mContext);
        }
        view.setWidgetId(mWidgetId);
        view.setOnDeltaXChangeListener((effectTodoItemView, deltaX) -> {
            if (effectTodoItemView.getTag().equals(getLastItemViewTag())) {
                mCreateView.setProgress(1 - deltaX * 2f / effectTodoItemView.getMeasuredWidth());
            }
        });
        return view;
    }


    /**
     * A single empty view is reused and detached from any parent before being returned, so each
     * caller can add it again.
     */
    public EmptyEffectTodoView getEmptyView() {
        if (mEmptyEffectTodoView == null) {
            mEmptyEffectTodoView = new EmptyEffectTodoView(mContext);
        } else if (mEmptyEffectTodoView.getParent() != null) {
            ((ViewGroup) mEmptyEffectTodoView.getParent()).removeView(mEmptyEffectTodoView);
        }

        mEmptyEffectTodoView.setTag("empty_todo");
        mEmptyEffectTodoView.setWidgetId(mWidgetId);
        return mEmptyEffectTodoView;
    }


    /**
     * Tag of the last child that is an item view, skipping the empty view; null when there is
     * none.
     */
    public Object getLastItemViewTag() {
        if (getChildCount() > 0) {
            int lastItemViewIndex = -1;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof EffectTodoItemView) {
                    lastItemViewIndex = i;
                }
            }
            if (lastItemViewIndex > -1) {
                return getChildAt(lastItemViewIndex).getTag();
            }
        }
        return null;
    }

    /**
     * With no children yet, an explicit broadcast to the notes widget provider requests fresh
     * data.
     */
    public void onActive(int appWidgetId, int appWidgetState) {
        mIsActive = true;
        AppLogger.info(TAG, "onActive: ");
        if (getChildCount() == 0) {
            Intent intent = new Intent("com.android.notes.FORCE_REFRESH_WIDGET_DATA");
            intent.setComponent(new ComponentName("com.android.notes", EffectTodoAppWidgetProvider.class.getName()));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Cancels both animators when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMoveDoneAnimator();
        stopAddAnimator();
    }

    /**
     * The view starts out showing only the empty view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLogger.debug(TAG , "onFinishInflate: ");

        //添加空view
        addView(getEmptyView(), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void onInactive(int appWidgetId) {
        mIsActive = false;
        AppLogger.info(TAG, "onInactive: ");
    }

    /**
     * Row heights are recomputed only when the measured height differs from the cached one, and
     * every child is resized and restacked by the child count. For example, a height of 300 with
     * two children gives 150 each, at offsets 0 and 150. Any count other than two or three uses
     * the full height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();

        if (height != oneItemHeight) {
            oneItemHeight = height;
            twoItemHeight = (int) Math.ceil(oneItemHeight / 2f);
            threeItemHeight = (int) Math.ceil(oneItemHeight / 3f);
            int childCount = getChildCount();
            int realHeight = oneItemHeight;
            if(childCount == 2){
                realHeight = twoItemHeight;
            }else if(childCount == 3){
                realHeight = threeItemHeight;
            }
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = realHeight;
                view.setTranslationY(realHeight * i);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public void setCreateView(EffectCreateView createView) {
        mCreateView = createView;
    }

    /**
     * true sets progress to 1 and false to 0; the empty-list path passes false.
     */
    public void setCreateViewVisibility(boolean isEmpty) {
        if (mCreateView != null) {
            mCreateView.setProgress(isEmpty ? 1f : 0f);
        }
    }

    public void setOnAnimatorEndListener(OnAnimatorEndListener onAnimatorEndListener) {
        mOnAnimatorEndListener = onAnimatorEndListener;
    }

    public void setOnContentChangeListener(OnContentChangeListener onContentChangeListener) {
        mOnContentChangeListener = onContentChangeListener;
    }

    /**
     * Entry point for new data. A null current list becomes empty, so the comparisons below start
     * from a list of size zero.
     */
    public void setTodoList(ArrayList<EffectTodoWidgetBean> todoList) {
        AppLogger.info(TAG, "setTodoList: " + todoList.size() + ";mIsActive = " + mIsActive);
        if (mCurrentTodoList == null) {
            mCurrentTodoList = new ArrayList<>();
        }
        // While inactive, the change is applied directly, and a full-height downward offset is
        // cleared with the end listener notified.
        if (!mIsActive){
            changeContentWithoutAni(todoList);
            if(getTranslationY() == oneItemHeight){
                setTranslationY(0);
                if (mOnAnimatorEndListener != null) {
                    mOnAnimatorEndListener.onAnimatorEnd();
                }
            }
            return ;
        }
        // Comparison exceptions are logged and treated as no match, which leads to the blur
        // cross-fade.
        boolean isAdd = false;
        try {
            isAdd = isAdd(todoList, mCurrentTodoList);
        } catch (Exception e) {
            AppLogger.error(TAG , "isAdd error");
        }
        AppLogger.info(TAG, " isAdd >>>> " + isAdd);
        if (isAdd) {
            handleAddBlurAnim(todoList);
            return;
        }

        int removeIndex = -1;
        try {
            removeIndex = getRemoveIndex(todoList, mCurrentTodoList);
        } catch (Exception e) {
            AppLogger.error(TAG , "removeIndex error");
        }
        AppLogger.info(TAG, " removeIndex >>>> " + removeIndex);

        // Move animations run only when a single removal or shift was found and the view is not
        // shifted down by a full row height.
        if (removeIndex != -1 && getTranslationY() != oneItemHeight) {
            handleMoveDoneAni(mCurrentTodoList, todoList, removeIndex);
        } else {
            handleAddBlurAnim(todoList);
        }

    }

    public void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }

    /**
     * Does nothing until the empty view has been created.
     */
    public void updateSimpleModeColor() {
        if (mEmptyEffectTodoView != null) {
            mEmptyEffectTodoView.updateSimpleModeColor();
        }
    }

    /**
     * Notified after animated or blurred transitions finish, and when a full-row offset is
     * cleared.
     */
    public interface OnAnimatorEndListener {
        void onAnimatorEnd();
    }

    /**
     * Notified through setAniEnd each time the children match a new list.
     */
    public interface OnContentChangeListener {
        void onContentChangeEnd();
    }

}
