package com.android.notes.widget;

import android.content.Context;
import android.view.View;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.SingleScene;

import java.util.List;

/**
 * Hover helper of the pad editor: the title bar's buttons are registered one by one as single
 * targets.
 */
public class BlurHoverEffect extends HoverEventHelper {
    public BlurHoverEffect(Context context) {
        super(context);
    }

    public void addHoverViews(List<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            addHoverTarget(view, new SingleScene(), 0, 0, 8);
        }
    }

    /** Registers the views that sit in {@code parent}, so that their targets move with it. */
    public void addHoverViews(List<View> views, View parent) {
        addHoverTargets(views, parent, new SingleScene(), 0, 0, 8);
    }
}
