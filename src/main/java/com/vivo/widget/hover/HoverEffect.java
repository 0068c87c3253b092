/*
 * Facade over a HoverEventHelper for one root view group: each target and event method passes its
 * arguments to the helper and returns the helper's result. The helper is chosen at construction,
 * either supplied by the caller or newly made, and stays in place for the object's life.
 */
package com.vivo.widget.hover;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.HoverScene;

import java.util.List;

/**
 * The hover effect of one window. It hands every target to its HoverEventHelper, which a screen
 * may supply (see HoverFragmentActivity.setHoverEventHelper()).
 */
public class HoverEffect {
    private final ViewGroup root;
    private final HoverEventHelper mHoverEventHelper;

    public HoverEffect(ViewGroup root) {
        this(root, null);
    }

    public HoverEffect(ViewGroup root, HoverEventHelper helper) {
        this.root = root;
        // Without a supplied helper, a new one is built from the root's context, so root must not
        // be null in that case; a supplied helper is used as given and root is only stored.
        this.mHoverEventHelper = helper != null ? helper : new HoverEventHelper(root.getContext());
    }

    public HoverEventHelper getHoverEventHelper() {
        // Returns the live helper, so changes made through it act on this effect directly.
        return mHoverEventHelper;
    }

    public void addHoverTarget(View view, HoverScene scene, int width, int height, int radius) {
        mHoverEventHelper.addHoverTarget(view, scene, width, height, radius);
    }

    /**
     * One width and height apply to every view; the next overload takes a width and height for
     * each view.
     */
    public void addHoverTargets(List<View> views, View parent, HoverScene scene, int width, int height,
            int radius) {
        mHoverEventHelper.addHoverTargets(views, parent, scene, width, height, radius);
    }

    public void addHoverTargets(List<View> views, View parent, HoverScene scene, List<Integer> widths,
            List<Integer> heights, int radius) {
        mHoverEventHelper.addHoverTargets(views, parent, scene, widths, heights, radius);
    }

    public void removeHoverTargets(List<View> views, View parent) {
        mHoverEventHelper.removeHoverTargets(views, parent);
    }

    public void clearTargetsByParent(View parent) {
        mHoverEventHelper.clearTargetsByParent(parent);
    }

    public void updateTargetsPosition(View parent) {
        mHoverEventHelper.updateTargetsPosition(parent);
    }

    public void addVToolbar(View toolbar) {
        mHoverEventHelper.addVToolbar(toolbar);
    }

    public void removeVToolBar(View toolbar) {
        mHoverEventHelper.removeVToolBar(toolbar);
    }

    public void removeBbkTitleView(View titleView) {
        mHoverEventHelper.removeVToolBar(titleView);
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        return mHoverEventHelper.dispatchHoverEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return mHoverEventHelper.dispatchTouchEvent(event);
    }
}
