/*
 * Wraps two optional views. Each setter first checks its view for null, so with a missing line or
 * mask the call does nothing, and the getters fall back to false or 0. isEnabled needs both views
 * to be present. The mask's click listener is attached only in the constructor.
 */
package com.vivo.rxui.view.splitview.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The divider line and the mask of a side view, moved and faded together with the side; with
 * statusBarLine the line also runs under the status bar. A click on the mask goes to the given
 * listener.
 */
public class StatusBarSideView {

    private final View lineView;
    private final View maskView;
    private final boolean statusBarLine;

    public StatusBarSideView(Context context, View lineView, View maskView, boolean statusBarLine,
            View.OnClickListener maskClick) {
        this.lineView = lineView;
        this.maskView = maskView;
        this.statusBarLine = statusBarLine;
        if (maskView != null) {
            maskView.setOnClickListener(maskClick);
        }
    }

    public View getLineView() {
        return lineView;
    }

    public boolean isStatusBarLine() {
        return statusBarLine;
    }

    public boolean isEnabled() {
        return lineView != null && maskView != null;
    }

    public void setLineColor(Drawable drawable) {
        if (lineView != null) {
            lineView.setBackground(drawable);
        }
    }

    public void setLineWidth(int width) {
        // Without layout params there is no width to change, so the call is skipped; requestLayout
        // makes a new width take effect.
        if (lineView != null && lineView.getLayoutParams() != null) {
            lineView.getLayoutParams().width = width;
            lineView.requestLayout();
        }
    }

    public void setLineVisibility(int visibility) {
        if (lineView != null) {
            lineView.setVisibility(visibility);
        }
    }

    public void setLineX(float x) {
        if (lineView != null) {
            // Uses translation, so the laid-out position stays the same and the offset survives
            // the next layout.
            lineView.setTranslationX(x);
        }
    }

    public void setMaskColor(Drawable drawable) {
        if (maskView != null) {
            maskView.setBackground(drawable);
        }
    }

    public void setMaskVisibility(int visibility) {
        if (maskView != null) {
            maskView.setVisibility(visibility);
        }
    }

    public boolean isMaskVisible() {
        // INVISIBLE and GONE both count as not visible.
        return maskView != null && maskView.getVisibility() == View.VISIBLE;
    }

    public void setMaskAlpha(float alpha) {
        if (maskView != null) {
            maskView.setAlpha(alpha);
        }
    }

    public float getMaskAlpha() {
        // A missing mask reads as fully transparent.
        return maskView != null ? maskView.getAlpha() : 0f;
    }

    public void setMaskX(int x) {
        if (maskView != null) {
            maskView.setTranslationX(x);
        }
    }

    /** Lines the mask up with the side view it belongs to. */
    public void updatePosition(View sideView) {
        if (maskView != null && sideView != null) {
            // Clears any vertical offset and makes the mask at least as tall as the side view is
            // now; before the side's first layout that height is 0.
            maskView.setTranslationY(0f);
            maskView.setMinimumHeight(sideView.getHeight());
        }
    }
}
