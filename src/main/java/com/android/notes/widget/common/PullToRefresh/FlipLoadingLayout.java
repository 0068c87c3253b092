/*
 * Concrete LoadingLayout whose pull, refresh, release and reset hooks all do nothing, so the
 * header inflated by the base class stays unchanged through every state. Its only behaviour is to
 * name R.drawable.notes_lanucher_icon as the default drawable resource.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;

import com.android.notes.R;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onPull(float scaleOfLayout) {
    }

    @Override
    protected void onRefreshing() {
    }

    @Override
    protected void onReleaseToRefresh() {
    }

    @Override
    protected void onRefreshComplete() {
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.notes_lanucher_icon;
    }
}
