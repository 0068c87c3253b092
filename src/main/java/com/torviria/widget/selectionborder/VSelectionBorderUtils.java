/*
 * Puts a selection ring drawable on a view's overlay, sized to the view, and takes it off again,
 * optionally fading its alpha over 200 ms. A weak map keyed by drawable holds the fade that is
 * running for it. Every attach or detach cancels that fade before it acts, so two fades never run
 * on one drawable.
 */
package com.torviria.widget.selectionborder;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shows and hides a selection ring on a view: the ring is put on the view's overlay at the view's
 * size and fades in or out when animated.
 */
public class VSelectionBorderUtils {

    private static final long FADE_MILLIS = 200L;
    /**
     * Weak keys let an entry go away with a drawable that nothing else holds.
     */
    private static final java.util.Map<VSelectionBorderDrawable, ObjectAnimator> FADES = new java.util.WeakHashMap<>();

    private VSelectionBorderUtils() {
    }

    public static void attachSelectionBorderDrawable(VSelectionBorderDrawable drawable, View view, boolean animated) {
        if (drawable == null || view == null) {
            return;
        }
        // Cancelling a running fade-out fires its cancel callback, which stops that fade from
        // removing the ring that is being added back here.
        ObjectAnimator running = FADES.remove(drawable);
        if (running != null) {
            running.cancel();
        }
        // Bounds come from the view's current size, so a view that has not been laid out yet gives
        // empty bounds.
        drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        // Removing first keeps the overlay from holding the same drawable twice.
        view.getOverlay().remove(drawable);
        view.getOverlay().add(drawable);
        if (animated) {
            ObjectAnimator fade = ObjectAnimator.ofInt(drawable, "alpha", 0, 255);
            fade.setDuration(FADE_MILLIS);
            FADES.put(drawable, fade);
            fade.start();
        } else {
            // Resets an alpha that a cancelled fade may have left partway.
            drawable.setAlpha(255);
        }
    }

    public static void detachSelectionBorderDrawable(VSelectionBorderDrawable drawable, View view, boolean animated) {
        if (drawable == null || view == null) {
            return;
        }
        ObjectAnimator running = FADES.remove(drawable);
        if (running != null) {
            running.cancel();
        }
        if (animated) {
            // Fades from the current alpha, so a fade-in that is cut short goes back down from
            // where it stopped.
            ObjectAnimator fade = ObjectAnimator.ofInt(drawable, "alpha", drawable.getAlpha(), 0);
            fade.setDuration(FADE_MILLIS);
            fade.addListener(new android.animation.AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // Android also calls onAnimationEnd after onAnimationCancel; the flag limits
                    // removal to fades that ran to their end.
                    if (!cancelled) {
                        view.getOverlay().remove(drawable);
                    }
                }
            });
            FADES.put(drawable, fade);
            fade.start();
        } else {
            view.getOverlay().remove(drawable);
        }
    }
}
