package anim;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * The press and selection feedback of a panel button: it shrinks while pressed or selected and
 * grows back to its normal size.
 */
public class ClickAnimation {
    public final float normalScale = 1.0f;
    public final float selectedScale = 0.9f;
    public ValueAnimator animator;
    private final View view;

    public ClickAnimation(View view) {
        this.view = view;
    }

    public void handleTouch(MotionEvent event) {
        if (event == null || !view.isEnabled()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animateTo(200, selectedScale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(250, view.isSelected() ? selectedScale : normalScale);
                break;
            default:
                break;
        }
    }

    /** Scales the view from its current size to scale over duration milliseconds. */
    public void animateTo(long duration, float scale) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(view.getScaleX(), scale);
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            view.setScaleX(value);
            view.setScaleY(value);
        });
        animator.start();
    }
}
