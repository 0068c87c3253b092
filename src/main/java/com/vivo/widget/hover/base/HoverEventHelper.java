/*
 * Keeps an ordered list of hover targets, each pairing a view with a scene that computes its
 * highlight bounds, a requested size and an optional parent group. Hover enter and move events
 * look up the last-registered visible target whose bounds contain the pointer and mark that view
 * hovered. Every add first removes any entry for the same view, so each view is listed at most
 * once. Removals, parent clears, scrolling, a touch down and hover exit all go through setHovered,
 * which keeps at most one view marked hovered.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.widget.hover.scene.HorizontalScene;
import com.vivo.widget.hover.scene.HoverScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the hover targets of a screen and moves the hovered state to the target under the
 * pointer as hover events arrive.
 */
public class HoverEventHelper {

    /** One registered hover target. */
    protected static class Target {
        final View view;
        /**
         * The group the target was registered under; null for targets added through
         * addHoverTarget. clearTargetsByParent and updateTargetsPosition match on it.
         */
        final View parent;
        final HoverScene scene;
        /**
         * Requested highlight size; 0 or less lets HoverScene fall back to the view's own width or
         * height.
         */
        final int width;
        final int height;
        final int radius;

        Target(View view, View parent, HoverScene scene, int width, int height, int radius) {
            this.view = view;
            this.parent = parent;
            this.scene = scene;
            this.width = width;
            this.height = height;
            this.radius = radius;
        }
    }

    protected final Context context;
    /**
     * Order matters: findTarget searches from the end, so a later entry wins where bounds overlap,
     * and re-adding a view moves it to the end.
     */
    protected final List<Target> targets = new ArrayList<>();
    private final Rect tmpRect = new Rect();
    /**
     * The target whose view is currently marked hovered, or null; only setHovered changes it.
     */
    private Target hovered;

    public HoverEventHelper(Context context) {
        this.context = context;
    }

    public void addHoverTarget(View view, HoverScene scene, int width, int height, int radius) {
        if (view == null) {
            return;
        }
        // Removing first keeps the view listed once and clears its hovered mark if it had one.
        removeTarget(view);
        targets.add(new Target(view, null, scene, width, height, radius));
    }

    public void addHoverTargets(List<View> views, View parent, HoverScene scene, int width, int height,
            int radius) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                removeTarget(view);
                targets.add(new Target(view, parent, scene, width, height, radius));
            }
        }
    }

    public void addHoverTargets(List<View> views, View parent, HoverScene scene, List<Integer> widths,
            List<Integer> heights, int radius) {
        if (views == null) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null) {
                continue;
            }
            // Missing or short size lists give 0, so the scene uses the view's size; e.g. three
            // views with widths [40] give widths 40, 0, 0.
            int w = widths != null && i < widths.size() ? widths.get(i) : 0;
            int h = heights != null && i < heights.size() ? heights.get(i) : 0;
            removeTarget(view);
            targets.add(new Target(view, parent, scene, w, h, radius));
        }
    }

    public void removeHoverTargets(List<View> views, View parent) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            removeTarget(view);
        }
    }

    public void clearTargetsByParent(View parent) {
        Iterator<Target> it = targets.iterator();
        while (it.hasNext()) {
            Target target = it.next();
            // Matches both the group's members and a target whose own view is the group.
            if (target.parent == parent || target.view == parent) {
                // Clears the mark before dropping the entry so the removed view is not left
                // showing as hovered.
                if (target == hovered) {
                    setHovered(null);
                }
                it.remove();
            }
        }
    }

    /** Drops the hovered state after the parent's targets moved; the next hover event re-resolves it. */
    public void updateTargetsPosition(View parent) {
        if (hovered != null && (hovered.parent == parent || hovered.view == parent)) {
            setHovered(null);
        }
    }

    /** The helper follows the list's items: scrolling clears the hovered item. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateTargetsPosition(rv);
            }
        });
    }

    /** Registers a toolbar's (or title bar's) clickable children as one horizontal group. */
    public void addVToolbar(View toolbar) {
        if (toolbar == null) {
            return;
        }
        // Clearing the old group first drops children that are no longer clickable or no longer
        // present.
        clearTargetsByParent(toolbar);
        addHoverTargets(clickableChildren(toolbar), toolbar, new HorizontalScene(), 0, 0, 8);
    }

    public void removeVToolBar(View toolbar) {
        if (toolbar != null) {
            clearTargetsByParent(toolbar);
        }
    }

    private static List<View> clickableChildren(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * A clickable child is taken whole and its descendants are not searched; a non-clickable child
     * is searched recursively. The root itself is never checked.
     */
    private static void collect(View view, List<View> out) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isClickable()) {
                    out.add(child);
                } else {
                    collect(child, out);
                }
            }
        }
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Returns true only when a target lies under the pointer.
                setHovered(findTarget(event.getRawX(), event.getRawY()));
                return hovered != null;
            case MotionEvent.ACTION_HOVER_EXIT:
                setHovered(null);
                return false;
            default:
                return false;
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // A finger down ends the hover highlight; false leaves the event unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setHovered(null);
        }
        return false;
    }

    protected void removeTarget(View view) {
        Iterator<Target> it = targets.iterator();
        while (it.hasNext()) {
            Target target = it.next();
            if (target.view == view) {
                if (target == hovered) {
                    setHovered(null);
                }
                it.remove();
            }
        }
    }

    private Target findTarget(float x, float y) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            Target target = targets.get(i);
            // Hidden views and targets without a scene can never be found.
            if (!target.view.isShown() || target.scene == null) {
                continue;
            }
            // tmpRect is shared and overwritten on every check.
            target.scene.computeBounds(target.view, target.width, target.height, tmpRect);
            // The casts truncate toward zero, e.g. 10.9 becomes 10.
            if (tmpRect.contains((int) x, (int) y)) {
                return target;
            }
        }
        return null;
    }

    private void setHovered(Target target) {
        // Repeated moves over the same target return here without touching the view.
        if (hovered == target) {
            return;
        }
        if (hovered != null) {
            hovered.view.setHovered(false);
        }
        hovered = target;
        if (hovered != null) {
            hovered.view.setHovered(true);
        }
    }
}
