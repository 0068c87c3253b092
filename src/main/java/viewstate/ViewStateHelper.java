package viewstate;

import android.view.View;

/**
 * Puts a recycled list row back to its resting state before it is bound again.
 */
public final class ViewStateHelper {
    private ViewStateHelper() {
    }

    /** Moves the row back to the given horizontal offset at full size and opacity. */
    public static void resetState(View view, int translationX) {
        if (view == null) {
            return;
        }
        view.setTranslationX(translationX);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setAlpha(1.0f);
    }
}
