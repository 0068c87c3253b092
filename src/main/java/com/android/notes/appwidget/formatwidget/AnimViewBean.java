package com.android.notes.appwidget.formatwidget;

import android.view.View;

/**
 * One view of a format widget fade: whether it fades in or out, whether it animates at all, the
 * visibility it is left with, whether it is a snapshot to remove at the end, and its blur radius at
 * the blurred end of the fade.
 */
public class AnimViewBean {
    private final View view;
    private final boolean show;
    private final boolean animate;
    private final int endVisibility;
    private final boolean needRemove;
    private final float blurRadius;

    public AnimViewBean(View view, boolean show, boolean animate, int endVisibility, boolean needRemove, int blurRadius) {
        this.view = view;
        this.show = show;
        this.animate = animate;
        this.endVisibility = endVisibility;
        this.needRemove = needRemove;
        this.blurRadius = blurRadius;
    }

    public View getView() {
        return view;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isAnimate() {
        return animate;
    }

    public int getEndVisibility() {
        return endVisibility;
    }

    public boolean isNeedRemove() {
        return needRemove;
    }

    public float getBlurRadius() {
        return blurRadius;
    }
}
