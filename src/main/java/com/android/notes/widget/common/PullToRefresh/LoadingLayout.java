/*
 * Abstract header container for a pull-to-refresh view, storing the pull mode and scroll
 * orientation it was built for. For PULL_FROM_START it inflates the vertical header layout into
 * itself and keeps the inner LinearLayout, whose size getContentSize reports along the scroll
 * axis. Its public final methods pull, reset, refreshing, releaseToRefresh and refreshComplete
 * only forward to matching abstract hooks, so the calling sequence stays fixed and subclasses
 * supply what each state looks like.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.notes.R;

@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout {
    /**
     * One linear interpolator shared by every instance.
     */
    static final Interpolator interpolator = new LinearInterpolator();
    private final PullToRefreshBase.Mode mode;
    private final PullToRefreshBase.Orientation orientation;
    private LinearLayout innerLayout;

    public final int getContentSize() {
        // Width is used only for HORIZONTAL; any other orientation reports the inner layout's
        // height.
        switch (this.orientation) {
            case HORIZONTAL:
                return this.innerLayout.getWidth();
            default:
                return this.innerLayout.getHeight();
        }
    }

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = scrollDirection;
        if (this.mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        }
        // The lookup runs after inflation, so for PULL_FROM_START it finds the inflated inner
        // layout.
        innerLayout = (LinearLayout) (findViewById(R.id.fl_inner));
    }

    public final void setHeight(int height) {
        // Needs layout params to exist already, such as after the view has been added to a parent,
        // since getLayoutParams is written to directly.
        getLayoutParams().height = height;
        requestLayout();
    }

    public final void setWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    /**
     * scaleOfLayout is passed through unchanged; its meaning depends on the caller and the
     * subclass.
     */
    public final void pull(float scaleOfLayout) {
        onPull(scaleOfLayout);
    }

    public final void reset() {
        onReset();
    }

    public final void refreshing() {
        onRefreshing();
    }

    public final void releaseToRefresh() {
        onReleaseToRefresh();
    }

    public final void refreshComplete() {
        onRefreshComplete();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onPull(float f);

    protected abstract void onRefreshComplete();

    protected abstract void onRefreshing();

    protected abstract void onReleaseToRefresh();

    protected abstract void onReset();
}
