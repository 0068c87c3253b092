/*
 * Linear layout manager that reports where one adapter position was laid out. After each real
 * layout pass, it looks for the child at the callback's position. It hands that child's decorated
 * bounds, including margins, to the callback, or null when the position has no attached child.
 */
package com.android.notes.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 首页数据加载的布局管理类
 */
public class HomeLayoutManager extends LinearLayoutManager {
    private HomeLayoutManager.ChildBoundsCallback listener;
    /**
     * One Rect is reused on every pass, so a callback that keeps the bounds must copy them.
     */
    private final Rect tmpBounds = new Rect();

    public HomeLayoutManager(Context context) {
        super(context);
    }

    public HomeLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(HomeLayoutManager.ChildBoundsCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Pre-layout passes are skipped so that only final positions are reported, and nothing is
        // done without a listener.
        if (!state.isPreLayout() && this.listener != null) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View view = this.getChildAt(i);
                if (view != null) {
                    int pos = this.getPosition(view);
                    if (this.listener.position == pos) {
                        this.getDecoratedBoundsWithMargins(view, this.tmpBounds);
                        this.listener.onTargetBounds(this.tmpBounds);
                        return;
                    }
                }
            }
            // Reached when no attached child matches, for example when the target is scrolled off
            // screen.
            this.listener.onTargetBounds(null);
        }
    }

    /**
     * The target adapter position is fixed when the callback is created; setListener again to
     * track another position.
     */
    public abstract static class ChildBoundsCallback {
        int position;

        public ChildBoundsCallback(int position) {
            this.position = position;
        }

        protected abstract void onTargetBounds(Rect bounds);
    }
}
