package com.android.notes.widget.common.list.animation;

import android.view.View;

/**
 * One visible row during the edit-mode animation: the view that slides (the target, or the row's
 * content view), its horizontal start/end offsets, a vertical nudge and the check mark shown
 * beside it.
 */
public class AnimationItem {
    private View targetView;
    private View checkView;
    private int offsetStart;
    private int offsetEnd;
    private int offsetX;
    private int offsetY;
    private int checkVisibility = View.VISIBLE;

    public void setTargetView(View view) {
        this.targetView = view;
    }

    public void setContentView(View view) {
        this.targetView = view;
    }

    /** Attaches the row's content view as the target of the slide. */
    public void attachContent(View view) {
        this.targetView = view;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setCheckView(View view) {
        this.checkView = view;
    }

    public View getCheckView() {
        return checkView;
    }

    public void setOffsetStart(int offset) {
        this.offsetStart = offset;
    }

    public void setOffsetEnd(int offset) {
        this.offsetEnd = offset;
    }

    /** Distance the content slides in edit mode. */
    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    /** The same distance, as the other screens name it. */
    public void setOffset(int offset) {
        this.offsetX = offset;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    public void setCheckVisibility(int visibility) {
        this.checkVisibility = visibility;
        if (checkView != null) {
            checkView.setVisibility(visibility);
        }
    }

    public int getCheckVisibility() {
        return checkVisibility;
    }

    /**
     * Applies the animation progress (0 = normal mode, 1 = edit mode): the target moves from
     * offsetStart to offsetStart + offsetX and the check mark fades in.
     */
    public void apply(float progress) {
        if (targetView != null) {
            targetView.setTranslationX(offsetStart + offsetX * progress);
            targetView.setTranslationY(offsetY * progress);
        }
        if (checkView != null) {
            checkView.setAlpha(progress);
            checkView.setVisibility(progress > 0f ? checkVisibility : View.GONE);
        }
    }
}
