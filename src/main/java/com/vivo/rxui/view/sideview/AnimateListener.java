package com.vivo.rxui.view.sideview;

/**
 * Steps of a side animation; the update gets the animated translation.
 */
public abstract class AnimateListener {
    public void onAnimationStart() {
    }

    public void onAnimationUpdate(float progress) {
    }

    public void onAnimationEnd() {
    }
}
