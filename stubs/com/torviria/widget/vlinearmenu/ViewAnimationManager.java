package com.torviria.widget.vlinearmenu;

import android.view.View;

/**
 * Stand-in for the widget SDK's show/hide animation of the linear menu bar: the bar slides up
 * from (or down to) its bottom edge while it fades, optionally growing from 90%; the listener
 * hears when it ends.
 */
public class ViewAnimationManager {

    /** Told when a show or hide animation has ended. */
    public interface ShowAnimationListener {
        void onAnimationEnd(boolean show);
    }

    private final View view;
    private HoverHelper hoverHelper;
    private ShowAnimationListener showAnimationListener;

    ViewAnimationManager(View view) {
        this.view = view;
    }

    void setHoverHelper(HoverHelper hoverHelper) {
        this.hoverHelper = hoverHelper;
    }

    void setShowAnimationListener(ShowAnimationListener listener) {
        showAnimationListener = listener;
    }

    void playAnimation(boolean show, int delay, boolean scale) {
        view.animate().cancel();
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.setTranslationY(view.getHeight());
            float start = scale ? 0.9f : 1f;
            view.setScaleX(start);
            view.setScaleY(start);
        } else {
            hoverHelper.pause();
        }
        view.animate().alpha(show ? 1f : 0f).translationY(show ? 0f : view.getHeight())
                .scaleX(1f).scaleY(1f).setStartDelay(delay).setDuration(250)
                .withEndAction(() -> {
                    if (!show) {
                        view.setVisibility(View.GONE);
                    }
                    if (showAnimationListener != null) {
                        showAnimationListener.onAnimationEnd(show);
                    }
                }).start();
    }
}
