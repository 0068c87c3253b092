package com.vivo.rxui.view.sideview;

/**
 * Told of the side's moves: the argument of shown/hidden is 2 after a spring animation, 1 after a
 * plain one and 0 without animation.
 */
public interface OnSideViewListener {
    void onSideShowStart();

    void onSideShown(int animateType);

    void onSideHideStart();

    void onSideHidden(int animateType);

    void onSideMove(float progress);

    void onSupplySideShowStart();

    void onSupplySideShown();

    void onSupplySideHideStart();

    void onSupplySideHidden();
}
