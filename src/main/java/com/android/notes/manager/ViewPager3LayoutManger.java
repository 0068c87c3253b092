/*
 * A LinearLayoutManager that delegates extra layout space, accessibility node info and actions,
 * and child-rectangle requests to the layout manager in scrollProxy. It smooth-scrolls with an
 * InterpolatorSmoothScroller that takes its deceleration time from the shared scrollDuration and
 * its curve from the interpolator field.
 */
package com.android.notes.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;

import java.lang.reflect.Method;

import scroller.InterpolatorSmoothScroller;

public class ViewPager3LayoutManger extends LinearLayoutManager {
    private RecyclerView.LayoutManager scrollProxy;
    /**
     * Static, so this single 350 value is shared by every instance and returned as the
     * deceleration time regardless of distance.
     */
    private static int scrollDuration = 350;
    private PathInterpolator interpolator;

    @Override
    protected void calculateExtraLayoutSpace(
            RecyclerView.State state, int[] extraLayoutSpace) {
        // Without a proxy or arguments, the base calculation is skipped and the array stays as
        // passed.
        if (scrollProxy == null) {
            return;
        }
        if (state == null || extraLayoutSpace == null) {
            return;
        }
        try {
            // The lookup finds only a method declared directly on the proxy's class whose
            // parameter types equal the arguments' runtime classes; any failure is logged and
            // leaves the array unchanged.
            final Method method = scrollProxy.getClass().getDeclaredMethod(
                    "calculateExtraLayoutSpace",
                    state.getClass(), extraLayoutSpace.getClass());
            method.setAccessible(true);
            method.invoke(scrollProxy, state, extraLayoutSpace);
        } catch (Exception ex) {
            LogUtils2.error("ViewPager2LayoutManger", "---initViewPagerScrollProxy Exception e:", ex);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(RecyclerView.Recycler recycler, RecyclerView.State state, AccessibilityNodeInfoCompat info) {
        // Node info comes wholly from the proxy; the base implementation is never called.
        scrollProxy.onInitializeAccessibilityNodeInfo(recycler, state, info);
    }

    @Override
    public boolean performAccessibilityAction(RecyclerView.Recycler recycler, RecyclerView.State state, int action, Bundle args) {
        return scrollProxy.performAccessibilityAction(recycler, state, action, args);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return scrollProxy.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The override ignores dx, so jumps of one page and of ten pages both decelerate over the
        // same scrollDuration.
        InterpolatorSmoothScroller linearSmoothScroller = new InterpolatorSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return scrollDuration;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        // The interpolator field is passed on as it stands, so the scroller uses whatever curve it
        // holds when the scroll starts.
        linearSmoothScroller.setInterpolator(interpolator);
        startSmoothScroll(linearSmoothScroller);
    }

    protected ViewPager3LayoutManger() {
        // LinearLayoutManager(Context) with a null Context gives vertical orientation without
        // reversed layout.
        super(null);
    }
}
