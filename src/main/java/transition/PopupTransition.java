/*
 * Scales and fades a popup's content about a fixed pivot as the transition framework shows or
 * hides it. onAppear and onDisappear build the same three-animator set in opposite directions, and
 * the constructor's pivot is set on the view each time one is built.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;

/**
 * Enter and exit of a popup window: the content grows from (and shrinks back to) the point
 * (pivotX, pivotY) of the popup while it fades in (out).
 */
public class PopupTransition extends Visibility {

    private static final long DURATION_MS = 250;

    private final int pivotX;
    private final int pivotY;

    public PopupTransition(int pivotX, int pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // Transition applies this duration to the returned set, which passes it on to all three
        // animators.
        setDuration(DURATION_MS);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
            TransitionValues endValues) {
        return createAnimator(view, 0.0f, 1.0f);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues,
            TransitionValues endValues) {
        return createAnimator(view, 1.0f, 0.0f);
    }

    private Animator createAnimator(View view, float from, float to) {
        // The pivot is in the view's own pixels and stays on the view after the transition ends.
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to),
                ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
        return set;
    }
}
