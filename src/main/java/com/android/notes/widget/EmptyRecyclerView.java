/*
 * Extends VRecyclerView to swap itself with an empty view or a cloud state view, based on the
 * adapter's item count or a cloud loading state. It also reports horizontal fling speed. An
 * adapter data observer follows the adapter set last and reruns the empty check on inserts,
 * removals and full changes. Touches pass through an optional TouchInterceptor, which can refuse a
 * gesture at ACTION_DOWN. When swiping is enabled, the interceptor also receives the horizontal
 * velocity at the end of each gesture.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.cloudmanager.view.CloudStateView;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.recyclerview.VRecyclerView;

/**
 * 自定义的RecyclerView，根据数据切换emptyView与cloud状态view的显示，并回调横向滑动速度
 */
public class EmptyRecyclerView extends VRecyclerView {

    private static final String TAG = "EmptyRecyclerView";
    /**
     * When false, onTouchEvent tracks no velocity and onFling is not called. The ACTION_DOWN check
     * in dispatchTouchEvent still runs.
     */
    private boolean swipeEnabled;
    private TouchInterceptor touchInterceptor;
    /**
     * Created on the first touch event of a gesture and recycled at its end, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Upper bound in pixels per second for computeCurrentVelocity, taken from the device's
     * ViewConfiguration.
     */
    private float maxFlingVelocity;
    private View emptyView;
    private CloudStateView cloudStateView;
    private EmptyViewListener emptyViewListener;
    /**
     * The adapter that dataObserver is registered on, kept so it can be unregistered when the
     * adapter changes.
     */
    private RecyclerView.Adapter observedAdapter;

    /**
     * Handles only the events that can change the item count. Range changes and moves keep the
     * count the same and fall through to the base class's empty handlers.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyViewVisibility();
        }

    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    private void observeAdapter(@Nullable RecyclerView.Adapter adapter) {
        // Returning on the same adapter keeps the observer from being registered twice, which the
        // adapter's observable rejects with an exception.
        if (observedAdapter == adapter) {
            return;
        }
        // Unregisters from the old adapter first so its data changes no longer drive this view's
        // empty state.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * 回收VelocityTracker
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // Recycled trackers must not be used again, so the reference is dropped after
            // returning it.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Only the first event of a gesture is checked. Returning false there means this view gets
        // no further events of that gesture.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchInterceptor != null && !touchInterceptor.onInterceptTouch(e)) {
                return false;
            }
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * 获取EmptyView
     */
    @Nullable
    public View getEmptyView() {
        return emptyView;
    }

    /**
     * 显示/隐藏 默认emptyView
     */
    public void updateEmptyViewVisibility() {
        // Without an empty view or an adapter there is nothing to compare, so the list is made
        // visible and the listener is not called.
        if (emptyView != null && getAdapter() != null) {
            // Example: an adapter with 0 items shows the empty view and hides the list. Inserting
            // 1 item reaches here through the observer and reverses that.
            if (getAdapter().getItemCount() == 0) {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }

                // The listener is called on every update, even when neither visibility changed.
                if (emptyViewListener != null) {
                    emptyViewListener.onVisibilityChanged(true);
                }
            } else {
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }

                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }

                if (emptyViewListener != null) {
                    emptyViewListener.onVisibilityChanged(false);
                }
            }
        } else if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置RecyclerView的Adapter并更新空状态显示
     */
    public void setAdapterAndUpdate(@Nullable RecyclerView.Adapter adapter, boolean updateDefaultStatusView) {
        // The observer moves from the previously observed adapter to this one.
        super.setAdapter(adapter);
        observeAdapter(adapter);
        // Passing false leaves visibility as it was until the next data change reaches the
        // observer.
        if (updateDefaultStatusView) {
            updateEmptyViewVisibility();
        }
    }

    /**
     * 是否启用横向滑动，滑动事件监听回调
     */
    public void setSwipeConfig(boolean isCanDrag, TouchInterceptor interceptor) {
        // Both values are only stored; dispatchTouchEvent and onTouchEvent read them on the next
        // gesture.
        this.swipeEnabled = isCanDrag;
        this.touchInterceptor = interceptor;
    }

    /**
     * 更新cloud状态
     *
     * @param cloudStateView stateView
     */
    public void updateCloudState(CloudStateView cloudStateView) {
        // Stored even when null. A non-null value stops setAdapter from running the empty check,
        // but data changes still reach updateEmptyViewVisibility through the observer.
        this.cloudStateView = cloudStateView;

        // LOAD_NO_DATA shows the empty view, LOAD_DATA_FINISH shows the list, and any other state
        // shows the cloud state view. In each case the other two are set GONE. Nothing changes
        // when no empty view has been set.
        if (cloudStateView != null && emptyView != null) {
            if (cloudStateView.getState() == CloudStateView.State.LOAD_NO_DATA) {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (this.cloudStateView.getVisibility() != View.GONE) {
                    this.cloudStateView.setVisibility(View.GONE);
                }

                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }

            } else if (this.cloudStateView.getState() == CloudStateView.State.LOAD_DATA_FINISH) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }

                if (this.cloudStateView.getVisibility() != View.GONE) {
                    this.cloudStateView.setVisibility(View.GONE);
                }

                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                if (this.cloudStateView.getVisibility() != View.VISIBLE) {
                    this.cloudStateView.setVisibility(View.VISIBLE);
                }

                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }

                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (swipeEnabled) {
            if (velocityTracker == null) {
                // Obtained from the system pool and released by recycleVelocityTracker at the end
                // of the gesture.
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(e);
            int action = e.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                LogUtils2.info(TAG, "onTouchEvent: up ro cancel");
                // 计算并获取当前水平速度，单位为像素/秒
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Velocity along X, clamped to maxFlingVelocity; positive means movement to the
                // right.
                float velocity = velocityTracker.getXVelocity();
                // Recycled after the value is read and before the callback, so the next gesture
                // starts with a fresh tracker.
                recycleVelocityTracker();
                if (touchInterceptor != null) {
                    touchInterceptor.onFling(velocity);
                }
            }
        }

        // Always passes the event on, so scrolling works whether or not swipe tracking is on.
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        observeAdapter(adapter);
        // Once updateCloudState has stored a view, the cloud state decides visibility and this
        // check is skipped; setAdapterAndUpdate lets callers force it.
        if (cloudStateView == null) {
            updateEmptyViewVisibility();
        }
    }

    /**
     * Only stored; visibility changes on the next update call or data change.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * 设置 显示/隐藏 空页面监听
     */
    public void setOnEmptyViewVisibleChangedListener(final EmptyViewListener listener){
        emptyViewListener = listener;
    }

    public interface EmptyViewListener{
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * onInterceptTouch is asked at each ACTION_DOWN, and false refuses the gesture. onFling
     * receives the horizontal velocity in pixels per second, and only when swiping is enabled.
     */
    public interface TouchInterceptor {
        void onFling(float velocity);

        boolean onInterceptTouch(MotionEvent event);
    }
}
