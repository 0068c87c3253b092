package com.android.notes.documents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.cloudmanager.view.CloudStateView;
import com.android.notes.utils.AppLogger;

public class EmptyRecyclerView extends RecyclerView {
    /**
     * Called on every updateEmptyState pass with an adapter and empty view, even when visibility
     * did not change.
     */
    public interface EmptyVisibilityListener { //空view可见性状态监听
        void onVisibleChanged(boolean visible);
    }

    private View emptyView;
    private VelocityTracker velocityTracker = null;  //速度追踪器

    private boolean velocityEnabled;

    public interface TouchCallback {
        void onFling(float velocity);

        boolean onInterceptTouch(MotionEvent event);
    }

    private TouchCallback touchCallback;
    private CloudStateView cloudStateView;

    private EmptyVisibilityListener visibilityListener;
    private float maxFlingVelocity;

    /**
     * Only count-changing events are observed; item changes and moves leave the item count
     * unchanged, so they cannot flip the empty state.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Fling velocity is capped at the platform maximum so callbacks see the same range as
     * RecyclerView's own flings.
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Recycle the tracked velocity
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // Clear the data in velocityTracker for reusing later.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * Keeps the empty view and the list mutually exclusive: item count 0 shows the empty view,
     * otherwise the list. Without an empty view or adapter the list is simply forced visible.
     */
    public void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() == 0;
            if (emptyViewVisible) {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
                if (visibilityListener != null) {
                    visibilityListener.onVisibleChanged(true);
                }
            } else {
                if (emptyView.getVisibility() != GONE) {
                    emptyView.setVisibility(GONE);
                }
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                if (visibilityListener != null) {
                    visibilityListener.onVisibleChanged(false);
                }
            }
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Unlike setAdapter, adapter must be non-null here, and the empty state is only recomputed
     * when asked.
     */
    public void setAdapterAndCheck(Adapter adapter, boolean updateEmptyState) {
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        if (updateEmptyState) {
            updateEmptyState();
        }
    }

    public void setTouchCallback(boolean velocityEnabled, TouchCallback touchCallback) {
        this.velocityEnabled = velocityEnabled;
        this.touchCallback = touchCallback;
    }

    /**
     * Each cloud state leaves exactly one of list, empty view and cloud view visible: no data
     * shows the empty view, finished shows the list, anything else shows the cloud view.
     */
    public void setCloudStateView(CloudStateView cloudStateView) {
        this.cloudStateView = cloudStateView;
        if (cloudStateView == null || emptyView == null) {
            return;
        }
        if (cloudStateView.getState() == CloudStateView.State.LOAD_NO_DATA) {
            if (emptyView.getVisibility() != VISIBLE) {
                emptyView.setVisibility(VISIBLE);
            }
            if (this.cloudStateView.getVisibility() != GONE) {
                this.cloudStateView.setVisibility(GONE);
            }
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        } else if (this.cloudStateView.getState() == CloudStateView.State.LOAD_DATA_FINISH) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            if (this.cloudStateView.getVisibility() != GONE) {
                this.cloudStateView.setVisibility(GONE);
            }
            if (emptyView.getVisibility() != GONE) {
                emptyView.setVisibility(GONE);
            }
        } else {
            if (this.cloudStateView.getVisibility() != VISIBLE) {
                this.cloudStateView.setVisibility(VISIBLE);
            }
            if (emptyView.getVisibility() != GONE) {
                emptyView.setVisibility(GONE);
            }
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Returning false on ACTION_DOWN refuses the whole gesture, so later events of it are not
        // delivered to this view.
        if (e.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null && !touchCallback.onInterceptTouch(e)) {
            return false;
        }
        return super.dispatchTouchEvent(e);
    }

    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (velocityEnabled) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(e);

            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AppLogger.log("EmptyRecyclerView", "onTouchEvent: up ro cancel");
                    // Units of 1000 give pixels per second, clamped to maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float vX = velocityTracker.getXVelocity();
                    // The velocity is read before recycling, since the tracker is released here
                    // and a fresh one is obtained for the next gesture.
                    recycleVelocityTracker();
                    if (touchCallback != null) {
                        touchCallback.onFling(vX);
                    }

            }
        }

        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Once a cloud state view is set, it owns the visibility of the list and empty view, so
        // the adapter-based check is skipped.
        if (cloudStateView != null) {
            return;
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnEmptyViewVisibleChangedListener(EmptyVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
