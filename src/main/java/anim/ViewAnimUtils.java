package anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The writing panel's view animations: fades, slides and collapses run on the views' property
 * animators; every animation started here can be cancelled at once.
 */
public final class ViewAnimUtils {
    private static final long DURATION = 250L;
    /** Each view animating, with the state its animation ends in. */
    private static final Map<View, Runnable> RUNNING = new LinkedHashMap<>();
    /** Animators a panel started itself; the panel cancels and clears them when it is cleared. */
    public static final List<android.animation.Animator> runningAnimators = new ArrayList<>();

    private ViewAnimUtils() {
    }

    private static ViewPropertyAnimator start(View view, long duration, Runnable end) {
        view.animate().cancel();
        RUNNING.put(view, end);
        return view.animate().setDuration(duration).setStartDelay(0).withEndAction(() -> {
            RUNNING.remove(view);
            end.run();
        });
    }

    /** Cancels every running animation; each view is left as its animation would have ended it. */
    public static void cancelAll() {
        Map<View, Runnable> running = new LinkedHashMap<>(RUNNING);
        RUNNING.clear();
        for (Map.Entry<View, Runnable> entry : running.entrySet()) {
            entry.getKey().animate().cancel();
            entry.getValue().run();
        }
    }

    public static void animateAlpha(View view, float from, float to, Runnable end) {
        view.setAlpha(from);
        start(view, DURATION, () -> {
            view.setAlpha(to);
            if (end != null) {
                end.run();
            }
        }).alpha(to);
    }

    /** Shows (fades in) or hides (fades out, then gone) the view. */
    public static void animateVisibility(View view, boolean visible, long duration) {
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            start(view, duration, () -> view.setAlpha(1f)).alpha(1f);
        } else {
            start(view, duration, () -> {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }).alpha(0f);
        }
    }

    public static void animateVisible(View view, boolean visible, long duration) {
        animateVisibility(view, visible, duration);
    }

    public static void animateShow(View view) {
        animateVisibility(view, true, DURATION);
    }

    public static void animateHide(View view) {
        animateVisibility(view, false, DURATION);
    }

    /** Folds the view up to nothing, then hides it. */
    public static void animateCollapse(View view) {
        view.setPivotY(0f);
        start(view, DURATION, () -> {
            view.setVisibility(View.GONE);
            view.setScaleY(1f);
        }).scaleY(0f);
    }

    public static void fadeIn(View view, long delay, String tag) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        start(view, DURATION, () -> view.setAlpha(1f)).setStartDelay(delay).alpha(1f);
    }

    public static void fadeOut(View view, String tag) {
        animateVisibility(view, false, DURATION);
    }

    /** Fades the view to the given percent of opacity. */
    public static void fadeTo(View view, int alphaPercent, String tag) {
        float alpha = alphaPercent / 100f;
        start(view, DURATION, () -> view.setAlpha(alpha)).alpha(alpha);
    }

    public static void hide(View view, String tag) {
        RUNNING.remove(view);
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }

    public static void showWithAnim(View view, long delay, String tag) {
        fadeIn(view, delay, tag);
    }

    public static void hideWithAnim(View view, String tag) {
        fadeOut(view, tag);
    }

    /** Moves the view in from fromY to toY (pixels below its place), fading it in when asked. */
    public static void slideIn(View view, int fromY, int toY, boolean fade) {
        view.setTranslationY(fromY);
        view.setVisibility(View.VISIBLE);
        if (fade) {
            view.setAlpha(0f);
        }
        start(view, DURATION, () -> {
            view.setTranslationY(toY);
            view.setAlpha(1f);
        }).translationY(toY).alpha(1f);
    }

    /** Moves the view out from fromY to toY, fading it out when asked, then hides it. */
    public static void slideOut(View view, int fromY, int toY, boolean fade) {
        view.setTranslationY(fromY);
        start(view, DURATION, () -> {
            view.setVisibility(View.GONE);
            view.setTranslationY(0f);
            view.setAlpha(1f);
        }).translationY(toY).alpha(fade ? 0f : view.getAlpha());
    }
}
