package com.android.notes.jovifavorite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The favourites panel's reveal: the circle grows (or shrinks) with the radius animator, the
 * panel's content scales and fades with the fade animator, and the folded icon pops or fades.
 */
final class PanelAnimatorListeners {
    static final int ANIMATOR_STATE_EXPANDING = 1;
    static final int ANIMATOR_STATE_COLLAPSING = 2;

    private PanelAnimatorListeners() {
    }
}

/** The reveal circle's radius. */
class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final JoviFavoriteLayout layout;

    RadiusUpdateListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.currentRadius = (int) animation.getAnimatedValue();
        layout.invalidate();
    }
}

/** The panel's content grows from three quarters to its full size (or back). */
class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final JoviFavoriteLayout layout;

    FadeUpdateListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        layout.iconContainer.setScaleX(scale);
        layout.iconContainer.setScaleY(scale);
    }
}

/** The icon swells as the panel opens from it. */
class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final JoviFavoriteLayout layout;

    ScaleUpdateListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        layout.iconImageView.setScaleX(scale);
        layout.iconImageView.setScaleY(scale);
    }
}

/** The folded icon fades back in as the panel closes. */
class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final JoviFavoriteLayout layout;

    AlphaUpdateListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.iconImageView.setAlpha((float) animation.getAnimatedValue());
    }
}

/** Opening: busy until the reveal ends, then the icon that grew into the panel goes. */
class ExpandAnimatorListener extends AnimatorListenerAdapter {
    private final JoviFavoriteLayout layout;

    ExpandAnimatorListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        layout.animationState = PanelAnimatorListeners.ANIMATOR_STATE_EXPANDING;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.animationState = JoviFavoriteLayout.ANIMATOR_STATE_IDLE;
        layout.iconImageView.setVisibility(View.GONE);
        layout.iconImageView.setScaleX(1f);
        layout.iconImageView.setScaleY(1f);
        layout.resetFoldPreference();
    }
}

/** Closing: busy until the circle is back to the icon, then the panel folds to it. */
class CollapseAnimatorListener extends AnimatorListenerAdapter {
    private final JoviFavoriteLayout layout;

    CollapseAnimatorListener(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        layout.animationState = PanelAnimatorListeners.ANIMATOR_STATE_COLLAPSING;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.animationState = JoviFavoriteLayout.ANIMATOR_STATE_IDLE;
        layout.iconContainer.setVisibility(View.GONE);
        layout.foldToIcon();
    }
}
