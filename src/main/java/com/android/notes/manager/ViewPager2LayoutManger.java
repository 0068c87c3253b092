/*
 * A LinearLayoutManager that hands extra-layout-space calculation, accessibility actions and
 * child-rectangle requests to the layout manager held in scrollProxy. Smooth scrolling is replaced
 * with a LinearSmoothScroller whose deceleration always lasts 265 ms.
 */
package com.android.notes.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;

import java.lang.reflect.Method;

public class ViewPager2LayoutManger extends LinearLayoutManager {

    /**
     * Target of every delegated call; calculateExtraLayoutSpace does nothing while it is null.
     */
    private RecyclerView.LayoutManager scrollProxy;

    @Override
    protected void calculateExtraLayoutSpace(
            RecyclerView.State state, int[] extraLayoutSpace) {
        if (scrollProxy == null) {
            return;
        }
        // Returning early skips the base calculation and leaves the array as passed.
        if (state == null || extraLayoutSpace == null) {
            return;
        }
        try {
            // getDeclaredMethod matches only a method declared on the proxy's own class with
            // parameter types equal to the arguments' runtime classes; if none matches, the
            // exception is logged and the array keeps its values.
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
    public boolean performAccessibilityAction(RecyclerView.Recycler recycler, RecyclerView.State state, int action, Bundle args) {
        return scrollProxy.performAccessibilityAction(recycler, state, action, args);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return scrollProxy.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Ignoring dx makes every deceleration last 265 ms, so a jump of one item and one of ten
        // items finish over the same time.
        RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return 265;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    protected ViewPager2LayoutManger() {
        // A null Context given to LinearLayoutManager(Context) yields vertical orientation without
        // reversed layout.
        super(null);
    }

}
