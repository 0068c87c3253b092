/*
 * Drives a popup's enter and exit as one transition: the scene framework calls onAppear when the
 * popup becomes visible and onDisappear when it leaves. Both build the same set of animators
 * through animate, only with the scale ends swapped. Scale runs between 0.8 and 1 around a pivot
 * fixed at construction, while alpha runs between 0 and 1.
 */
package popupanim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;

/**
 * A popup's enter and exit: it scales up from (or down to) its pivot while it fades in (or out).
 */
public class PopupScaleTransition extends Visibility {
    private static final float START_SCALE = 0.8f;
    private final float pivotX;
    private final float pivotY;

    public PopupScaleTransition(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // The 200 ms is set on the transition, which applies it to each animator it runs.
        setDuration(200);
    }

    private Animator animate(View view, float from, float to) {
        // The pivot is set on the view before animating, because scale grows or shrinks around it;
        // the values are in the view's own pixels.
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        AnimatorSet set = new AnimatorSet();
        // Alpha ends follow the scale ends: a full-scale end (1) is opaque and the 0.8 end is
        // transparent, so appearing fades 0 to 1 and disappearing fades 1 to 0.
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to),
                ObjectAnimator.ofFloat(view, View.ALPHA, from == 1f ? 1f : 0f, to == 1f ? 1f : 0f));
        return set;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return animate(view, START_SCALE, 1f);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return animate(view, 1f, START_SCALE);
    }
}
