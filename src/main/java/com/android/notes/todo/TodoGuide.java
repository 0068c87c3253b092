package com.android.notes.todo;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.widget.BubbleManager;

import java.util.List;

import repository.ToDoDataRepository;

/**
 * @Desc 待办引导管理器：数据加载后判断是否显示右滑引导
 */
public class TodoGuide implements LifecycleObserver {
    private final static String TAG = "TodoGuide";
    /**
     * This flag is volatile because loadHasTipsData can write it from a background thread through
     * saveShowTipsState.
     */
    private volatile boolean isTipsShown;
    /**
     * It stays null until loadHasTipsData finishes, and checkShowTips returns early while it is
     * null.
     */
    private volatile Boolean hasTipsTodoData;
    private boolean inEditMode;
    /**
     * The first onLoadDataSuccess call clears it, whatever the data holds.
     */
    private boolean isFirstDataLoad = true; // 是否首次加载数据
    ToDoFragment todoFragment;
    ToDoAdapter todoAdapter;
    /**
     * It is true from the start of showTodoTips until onShowTipsEnd, and shouldInterceptTouch uses
     * it.
     */
    private boolean isGuideShowing = false; // 引导动画是否进行中
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();
    /**
     * This is a one-shot flag: the next checkShowTips consumes it and returns without showing
     * anything.
     */
    private boolean skipNextCheck = false;
    private RecyclerView recyclerView;

    /**
     * It selects a 300 ms delay instead of 100 ms before showTipsIfFirstTodo runs.
     */
    private boolean useLongDelay = false;
    private SharedPreferences preferences;

    public TodoGuide(ToDoFragment fragment, RecyclerView recyclerView, ToDoAdapter toDoAdapter) {
        this.recyclerView = recyclerView;
        this.todoFragment = fragment;
        this.todoAdapter = toDoAdapter;
        preferences = com.android.notes.utils.NotesUtils.getPreferences(NotesBaseApplication.getInstance(), "atomic_notes_preferences");
        // Despite its name, this key is written true once the hint has played or been ruled out.
        isTipsShown = preferences.getBoolean("is_need_show_todo_swipe_right_tips", false);
        // The repository query runs off the calling thread, so hasTipsTodoData may still be null
        // on the first checks.
        ThreadUtils.execute(this::loadHasTipsData);
    }

    private void showTodoTips() {
        LogUtils2.d(TAG, "showTodoTips: ");
        if (isTipsShown) {
            return;
        }
        // The hint only proceeds when DisplayUtils.mWhichTab equals 1.
        if (DisplayUtils.mWhichTab != 1) {
            LogUtils2.d(TAG, "showTodoTips: not in todo");
            return;
        }
        View firstItem = findFirstTodoView();
        if (firstItem == null) {
            LogUtils2.d(TAG, "showTodoTips: firstItem null ");
            return;
        }
        if (!firstItem.isAttachedToWindow()) {
            LogUtils2.i(TAG, "showTodoTips() called  mAnchorView not attach");
            return;
        }
        // Marking the hint shown before animating stops a second callback from starting a second
        // run.
        isTipsShown = true;// 立即标记已显示引导，避免重复执行
        preferences.edit().putBoolean("is_need_show_todo_swipe_right_tips", true).apply();
        LogUtils2.i(TAG, "showTodoTips show start...");
        isGuideShowing = true; // 标记引导动画开始
        int distance = DisplayUtils.dpToPx(90);
        // The distance is negated in RTL, so the fake drag moves left there.
        distance = DisplayUtils.isRtl() ? -distance : distance;

        long startTime = System.currentTimeMillis();
        // The touch starts at the centre of the row. The width is halved in integer math, so a
        // width of 1081 adds 540.
        float x = firstItem.getX() + firstItem.getWidth() / 2;
        float y = firstItem.getY() + firstItem.getHeight() / 2;
        // Every frame sends a MOVE at x plus the animated pixel value. ShowTipsAnimationListener
        // reuses this same listener for the return trip.
        ValueAnimator.AnimatorUpdateListener updateListener = (animation) -> dispatchAnimatedTouch(startTime, x, y, animation);
        ValueAnimator animator = ValueAnimator.ofInt(0, distance);
        animator.setInterpolator(new PathInterpolator(0.19f, 0.0f, 0.63f, 1.0f));
        animator.addUpdateListener(updateListener);
        animator.addListener(new ShowTipsAnimationListener(this, distance, updateListener, firstItem, startTime, y));
        animator.setDuration(883);
        // The DOWN is sent before the animator starts, so every MOVE belongs to a gesture that
        // began at startTime.
        dispatchTouchEvent(startTime, MotionEvent.ACTION_DOWN, x, y);
        animator.start();

        // 433 + 466 + 1650 = 2549 ms, which equals the 883 ms out plus the 1666 ms back, so the
        // bubble follows the fake gesture.
        handler.postDelayed(this::onShowTipsEnd, 433 + 466 + 1650);
    }

    /**
     * 将触摸事件转发给RecyclerView
     */
    final void dispatchTouchEvent(long startTime, int action, float x, float y) {
        // The event uses down time startTime, the current time as event time, and meta state 0.
        MotionEvent event = MotionEvent.obtain(startTime, System.currentTimeMillis(), action, x, y, 0);
        recyclerView.dispatchTouchEvent(event);
    }

    /**
     * 检查是否需要显示引导，可在多个生命周期回调中调用，在所有条件都就绪后才会直接显示
     */
    private void checkShowTips() {
        // In edit mode the bubble is dismissed and no hint is considered.
        if (inEditMode) {
            BubbleManager.getInstance().dismiss();
            return;
        }
        if (skipNextCheck) {
            skipNextCheck = false;
            return;
        }
        if (isTipsShown) {//显示过了
            LogUtils2.d(TAG, "checkShowTips: mIsShowTodoTips true return");
            return;
        }
        // 正在新建待办
        if (todoFragment.isBuildingNewTodo()) {
            LogUtils2.d(TAG, "checkShowTips: buildingNewTodo");
            return;
        }
        // An intent extra "operation" equal to 1 suppresses the hint.
        if (BundleUtils.getIntExtra(todoFragment.getActivity().getIntent(), "operation", -1)
                == 1) {
            LogUtils2.d(TAG, "checkShowTips: OPERATION_ENTER_CHECK ");
            return;
        }
        if (hasTipsTodoData == null) {
            LogUtils2.d(TAG, "checkShowTips: mIsHasTipsTodoData null ");
            return;
        }
        if (!hasTipsTodoData && preferences.getBoolean("is_create_atomic_default_notes", false)) {
            LogUtils2.d(TAG, "checkShowTips: is_create_atomic_default_notes true");
            saveShowTipsState();
            return;
        }
        ToDoAdapter msgAdapter = todoAdapter;
        if (msgAdapter == null || !(msgAdapter instanceof ToDoAdapter)) {
            LogUtils2.d(TAG, "checkShowTips: adapter error");
            return;
        }
        // The hint needs adapter data and laid-out children, because showTodoTips drags a real
        // child view.
        if (msgAdapter.getItemCount() == 0 || recyclerView.getChildCount() == 0) {
            LogUtils2.d(TAG, "checkShowTips: ItemCount 0");
            return;
        }
        if (todoAdapter.getData().get(0).type == 0) {
            // The type is checked again after the delay in showTipsIfFirstTodo, because the data
            // may change meanwhile.
            recyclerView.postDelayed(this::showTipsIfFirstTodo, useLongDelay ? 300 : 100);
        }
    }

    /**
     * 同步更新内存和SP状态
     */
    private void saveShowTipsState() {
        LogUtils2.d(TAG, "doSaveShowTips: ");
        isTipsShown = true;
        preferences.edit().putBoolean("is_need_show_todo_swipe_right_tips", true).apply();
    }

    /**
     * 查找首个由ToDoAdapter绑定的子项
     */
    private View findFirstTodoView() {
        if (recyclerView == null) {
            return null;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            Object tag = recyclerView.getChildViewHolder(child).getBindingAdapter();
            if (tag instanceof ToDoAdapter) {
                return child;
            }
        }
        return null;
    }

    /**
     * 判断触摸点是否在锚点区域内
     */
    private boolean isTouchInsideAnchor(MotionEvent ev) {
        if (todoFragment == null || todoFragment.getActivity() == null) {
            // Without an activity every point counts as inside, so only the action type decides
            // interception.
            return true;
        }

        // 获取锚点视图的全局位置
        Rect displayRect = new Rect();
        // The area is the global visible rect of fragment_container, compared against the event's
        // x and y.
        todoFragment.getActivity().findViewById(R.id.fragment_container)
                .getGlobalVisibleRect(displayRect);

        // 检查触摸点是否在区域内
        return displayRect.contains((int) ev.getX(), (int) ev.getY());
    }

    private void showTipsIfFirstTodo() {
        // This rechecks the data at run time, since it may have changed during the posted delay.
        if (!todoAdapter.getData().isEmpty() && todoAdapter.getData().get(0).type == 0) {
            if (todoFragment != null) {
                todoFragment.onTodoGuideShow();
            }
            showTodoTips();
        }
    }

    /**
     * 加载是否有默认待办的标识
     */
    private void loadHasTipsData() {
        hasTipsTodoData = ToDoDataRepository.getInstance().hasTipsTodo();
        LogUtils2.d(TAG, "TodoGuide: mIsHasTipsTodoData = " + hasTipsTodoData);
        if (hasTipsTodoData) {
            saveShowTipsState(); // 立即保存显示标记
        }
    }

    private void dispatchAnimatedTouch(long startTime, float x, float y, ValueAnimator animation) {
        // The MOVE x is the start x plus the animated offset in pixels, which is negative in RTL.
        dispatchTouchEvent(startTime, MotionEvent.ACTION_MOVE, x + (Integer) animation.getAnimatedValue(), y);
    }

    private static void hideGuideTips() {
        BubbleManager.getInstance().dismiss();
    }

    /**
     * 显示引导气泡提示，该方法需在引导晃动动画完成后再执行
     */
    private void onShowTipsEnd() {
        LogUtils2.i(TAG, "showTodoTips show end...");
        // Clearing this flag stops shouldInterceptTouch from blocking touches.
        isGuideShowing = false;
        View firstItem = findFirstTodoView();
        if (firstItem == null) {
            return;
        }
        BubbleManager.getInstance().show(recyclerView, firstItem);
        // The bubble is hidden after 2100 ms plus the notes_default_animation_time integer
        // resource.
        handler.postDelayed(TodoGuide::hideGuideTips, 2100 + recyclerView.getContext().getResources().getInteger(R.integer.notes_default_animation_time));
    }

    /**
     * 设置编辑模式状态
     */
    public void setEditMode(boolean isEdit) {
        inEditMode = isEdit;
        checkShowTips();
    }

    /**
     * 待办数据加载完成时调用
     */
    public void onLoadDataSuccess(List<ToDoBean> toDoBeans) {
        LogUtils2.d(TAG, "onLoadDataSuccess: ");
        // Only the first non-empty load, made while the hint is not yet shown, sets up the attach
        // listener. Every other call just clears the first-load flag.
        if (isFirstDataLoad && !isTipsShown && toDoBeans != null && toDoBeans.size() != 0) {
            isFirstDataLoad = false;
            if (toDoBeans.get(0).type == 0) {
                // Views may not exist yet when the data arrives, so the check waits for the first
                // child attach. The listener then removes itself, so it runs once.
                recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        LogUtils2.d(TAG, "onChildViewAttachedToWindow");
                        checkShowTips();
                        recyclerView.removeOnChildAttachStateChangeListener(this);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                    }
                });
            }
        } else {
            isFirstDataLoad = false;
        }
    }

    public void enableLongDelay() {
        useLongDelay = true;
    }

    public void skipNextCheck() {
        skipNextCheck = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The flag is re-read on resume to pick up values saved by other instances or by the
        // background load.
        isTipsShown = preferences.getBoolean("is_need_show_todo_swipe_right_tips", false);
        checkShowTips();
    }

    /**
     * 判断引导动画期间是否需要拦截触摸事件
     */
    public boolean shouldInterceptTouch(MotionEvent ev) {
        // While the guide runs, every event other than UP or DOWN is intercepted, and so is an UP
        // or DOWN outside the container rect. For example, a MOVE is always intercepted, while a
        // DOWN inside the rect passes.
        return isGuideShowing && (ev.getAction() != MotionEvent.ACTION_UP
                && ev.getAction() != MotionEvent.ACTION_DOWN
                || !isTouchInsideAnchor(ev));
    }

    /**
     * 隐藏tips引导
     */
    public void hideGuide() {
        BubbleManager.getInstance().dismiss();
    }

    /** A reminder was just set: the page coming back shows no tip this time. */
    public void onReminderSet() {
        // Setting the skip flag makes the next checkShowTips, such as the one on resume, return
        // without a hint.
        skipNextCheck();
    }

    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            hideGuide();
        } else {
            checkShowTips();
        }
    }

    public void release() {
        // Removing the pending callbacks drops both onShowTipsEnd and the delayed hide before the
        // bubble is dismissed.
        handler.removeCallbacksAndMessages(null);
        hideGuide();
    }
}
