/*
 * Holds one hidden flag and the background drawable passed to initCoordinateLayout, and turns the
 * show and hide callbacks into an alpha from 0 to 1, scaled to 0–255. Before initCoordinateLayout,
 * or with a null drawable, only the flag changes.
 */
package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vivo.responsivecore.DeviceInfo2;

/**
 * Moves the toolbar of a side view's coordinate layout with the side: the toolbar's background
 * fades out while the side shows and comes back when it hides.
 */
public class VToolbarDelegate {

    private Drawable background;
    private boolean hidden = true;

    public VToolbarDelegate(SideView sideView, Context context, DeviceInfo2 deviceInfo) {
    }

    public void initCoordinateLayout(SpeedDefaults toolbar, Drawable backgroundDrawable) {
        background = backgroundDrawable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void prepareShow() {
        hidden = false;
    }

    public void onAnimationStart() {
    }

    public void onShowAnimationStart() {
        hidden = false;
    }

    public void onShowProgress(float progress) {
        // Progress 0.25 gives alpha 0.75, which is 191; any magnitude of 1 or more gives 0.
        setBackgroundAlpha(1f - Math.min(1f, Math.abs(progress)));
    }

    public void onShowEnd() {
        setBackgroundAlpha(0f);
    }

    public void onHideAnimationStart() {
    }

    public void onHideProgress(float progress, float total) {
        // A total of 0 gives full alpha instead of dividing by zero; progress 50 of total 200
        // gives 0.25, which rounds to 64.
        setBackgroundAlpha(total == 0f ? 1f : Math.min(1f, Math.abs(progress / total)));
    }

    public void onHideEnd() {
        hidden = true;
        setBackgroundAlpha(1f);
    }

    public void resetAfterHide() {
        hidden = true;
        setBackgroundAlpha(1f);
    }

    public void onConfigurationChanged() {
        // Only the flag sets the alpha here, so any progress from a running animation is replaced.
        setBackgroundAlpha(hidden ? 1f : 0f);
    }

    private void setBackgroundAlpha(float alpha) {
        if (background != null) {
            background.setAlpha(Math.round(alpha * 255));
        }
    }
}
