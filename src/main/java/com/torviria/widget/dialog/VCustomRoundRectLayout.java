/*
 * Draws a dialog panel as a white box with rounded corners and clips its children to the same
 * rounded outline. When attached, it records whether its Activity context is in multi-window mode.
 * On each configuration change it checks again and reports only a real change to the split
 * callback. The full-screen and blur flags are only stored by their setters, and setting
 * full-screen also requests a new layout.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * The rounded panel of a dialog. In full-screen style the panel spans the window width; a change
 * between split and full screen is reported to the split callback.
 */
public class VCustomRoundRectLayout extends FrameLayout {

    /** Told when the window switches between split and full screen. */
    public abstract static class SplitChangedCallback {
        /**
         * Receives the new multi-window state; it is called only when that state differs from the
         * last one seen.
         */
        abstract void onSplitChanged(boolean isFullSplit);
    }

    private SplitChangedCallback splitChangedCallback;
    private boolean blurEnable;
    private boolean fullScreenStyle;
    /**
     * The multi-window state seen last. It is set on attach so the first configuration change
     * compares against the real state rather than the default false.
     */
    private boolean lastSplit;

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp in pixels, e.g. 48 px at density 3. The background and the outline share this
        // radius so the clip matches the drawn corners.
        final float radius = 16 * getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(radius);
        setBackground(bg);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Built from the view's current size on each query, so the rounded clip follows
                // resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping to the outline, children would draw over the rounded corners.
        setClipToOutline(true);
    }

    public void setSplitChangedCallback(SplitChangedCallback callback) {
        this.splitChangedCallback = callback;
    }

    public void setBlurEnable(boolean enable) {
        this.blurEnable = enable;
    }

    public void setFullScreenStyle(boolean fullScreen) {
        this.fullScreenStyle = fullScreen;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastSplit = DialogEnvUtils.isSplitMode(getContext());
    }

    @Override
    protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean split = DialogEnvUtils.isSplitMode(getContext());
        // Only a change fires the callback; a configuration change such as a rotation that keeps
        // the split state reports nothing.
        if (split != lastSplit) {
            lastSplit = split;
            if (splitChangedCallback != null) {
                splitChangedCallback.onSplitChanged(split);
            }
        }
    }
}
