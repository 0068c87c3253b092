package com.torviria.widget.vlinearmenu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the widget SDK's hover support of the linear menu bar: it keeps the views that
 * react to a hovering pointer (the more button; the items go through the host's hover effect).
 * Pausing, or turning hover off, clears their hovered state; the hover drawing is the vendor's.
 */
class HoverHelper {
    private final VLinearMenuView menuView;
    private final List<View> hoverViews = new ArrayList<>();
    private RecyclerView recyclerView;
    private Object hoverEffect;
    private boolean hoverEnabled = true;

    HoverHelper(VLinearMenuView menuView) {
        this.menuView = menuView;
    }

    void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    void init() {
        hoverViews.clear();
    }

    void addHoverView(View view) {
        if (view != null && !hoverViews.contains(view)) {
            hoverViews.add(view);
        }
    }

    void setHoverEffect(Object hoverEffect) {
        this.hoverEffect = hoverEffect;
    }

    void setHoverEnabled(boolean enabled) {
        hoverEnabled = enabled;
        if (!enabled) {
            pause();
        }
    }

    void pause() {
        for (View view : hoverViews) {
            view.setHovered(false);
        }
    }

    void resume() {
        if (!hoverEnabled) {
            pause();
        }
    }
}
