/*
 * Wraps the empty-state icon's drawable, which is fixed at creation. Start, stop and animation
 * callbacks are forwarded to the drawable when it supports them, while the colour and path setters
 * only store their values.
 */
package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

/**
 * The icon of the blank (empty-state) view: a drawable from a resource or given directly, started
 * and stopped when it animates. The lottie and svg colour settings need the vendor's animation
 * engine, which is not here, so they are kept but not applied.
 */
public class BlankIconController {
    /**
     * May be null, so each forwarding method relies on instanceof, which is false for null.
     */
    private final Drawable drawable;
    private boolean followSystemColor;
    private List svgPaths;
    private HashMap svgPathMap;
    private HashMap lottieKeyPathMap;
    private List lottieKeyPaths;
    private List lottieParams;

    private BlankIconController(Drawable drawable) {
        this.drawable = drawable;
    }

    public static BlankIconController createFromResource(Context context, int iconResource, String lottieJson) {
        // Resource 0 means no icon and gives a null drawable instead of a failed resource lookup.
        return new BlankIconController(iconResource != 0 ? context.getDrawable(iconResource) : null);
    }

    public static BlankIconController createFromDrawable(Context context, Drawable drawable, boolean isLottieDrawable) {
        return new BlankIconController(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void start() {
        // Only drawables that implement Animatable move; any other drawable, and null, is left as
        // it is.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    public void registerAnimationCallback(Animatable2.AnimationCallback callback) {
        // Animatable2 is narrower than Animatable, so a drawable that starts may still not accept
        // a callback; in that case the callback is dropped without notice.
        if (drawable instanceof Animatable2) {
            ((Animatable2) drawable).registerAnimationCallback(callback);
        }
    }

    public void clearAnimationCallbacks() {
        // Uses the same guard as registering, so clearing does nothing when no callback could have
        // been registered.
        if (drawable instanceof Animatable2) {
            ((Animatable2) drawable).clearAnimationCallbacks();
        }
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        // Only stored; no method of this class reads it.
        this.followSystemColor = followSystemColor;
    }

    public void setSvgPaths(List svgPaths) {
        this.svgPaths = svgPaths;
    }

    public void setSvgPathMap(HashMap svgPathMap) {
        this.svgPathMap = svgPathMap;
    }

    public void setLottieKeyPathMap(HashMap lottieKeyPathMap) {
        this.lottieKeyPathMap = lottieKeyPathMap;
    }

    public void setLottieKeyPaths(List lottieKeyPaths) {
        this.lottieKeyPaths = lottieKeyPaths;
    }

    public void setLottieParams(List lottieParams) {
        this.lottieParams = lottieParams;
    }
}
