/*
 * Extends FrameLayout so that, after each normal layout pass, it passes its own left, top, right
 * and bottom to one optional LayoutListener. Setting a listener replaces the previous one, and
 * null stops the callbacks.
 */
package com.android.notes.templet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import listeners.LayoutListener;

public class TemplateFrameLayout extends FrameLayout {
    private LayoutListener layoutListener;

    public TemplateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(left, top, right, bottom);
        }
    }

    /**
     * 添加OnLayoutListener。
     *
     * @param l OnLayoutListener
     */
    public void setOnLayoutListener(LayoutListener l) {
        layoutListener = l;
    }
}
