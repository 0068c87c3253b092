package com.torviria.widget.vlinearmenu;

import android.view.View;

/**
 * Stand-in for the widget SDK's show/hide helper of a linear menu bar (minified names kept, as
 * its callers use them): m slides the bar in from below (show) or out by the given distance, and
 * the listener set with p hears the end.
 */
public class b_2 {

    /** Told when the bar has been shown or hidden. */
    public interface e_2 {
        default void b(boolean show) {
        }
    }

    private final View menu;
    private e_2 listener;

    public b_2(View menu) {
        this.menu = menu;
    }

    public void p(e_2 listener) {
        this.listener = listener;
    }

    public void m(boolean show, int translationY, boolean animate) {
        if (show) {
            menu.setVisibility(View.VISIBLE);
        }
        Runnable end = () -> {
            if (!show) {
                menu.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.b(show);
            }
        };
        float target = show ? 0f : translationY;
        if (animate && menu.isAttachedToWindow()) {
            menu.animate().translationY(target).setDuration(250).withEndAction(end).start();
        } else {
            menu.setTranslationY(target);
            end.run();
        }
    }
}
