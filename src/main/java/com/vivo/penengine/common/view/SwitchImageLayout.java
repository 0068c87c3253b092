/*
 * Shows one of two stacked symbol images and cross-fades between them by alpha to reflect a
 * checked state. setChecked chooses among three paths: an immediate swap, an edit fade that runs
 * two separate animators together, or a normal fade in which a single animator drives both alphas
 * so they always sum to 1. Both animated paths end in realChecked, which snaps the alphas to 0 and
 * 1, whether the animation finishes, is ended early or is cancelled. The layout intercepts every
 * touch, so the child images never receive one, and it reports itself to accessibility as a
 * button.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import com.vivo.penengine.R;

public class SwitchImageLayout extends FrameLayout {

    /**
     * Both views are inflated in the constructor and remain the same instances for the layout's
     * lifetime.
     */
    private final SymbolImageView mCheckedImageView;
    private final SymbolImageView mUnCheckedImageView;

    private AnimatorSet mAnimatorSet;
    private ValueAnimator mNormalAnimator;
    private boolean mChecked = false;

    public SwitchImageLayout(Context context) {
        this(context, null);
    }

    public SwitchImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_switch_image, this, true);
        mCheckedImageView = findViewById(R.id.checked_image_view);
        mUnCheckedImageView = findViewById(R.id.unchecked_image_view);
        VReflectionUtils.setNightMode(mCheckedImageView, 0);
        VReflectionUtils.setNightMode(mUnCheckedImageView, 0);
    }

    /**
     * Resting state: exactly one image is fully opaque and the other is fully transparent.
     */
    private void realChecked(boolean checked) {
        if (checked) {
            mCheckedImageView.setAlpha(1);
            mUnCheckedImageView.setAlpha(0);
        } else {
            mCheckedImageView.setAlpha(0);
            mUnCheckedImageView.setAlpha(1);
        }
    }

    private void startEditAnimator(boolean checked) {
        // Ending a running set jumps it to its last values and fires its end listener. Its
        // realChecked call therefore runs before the new set starts instead of during it.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
        mAnimatorSet = new AnimatorSet();
        ValueAnimator checkedAnimator;
        if (checked) {
            checkedAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            checkedAnimator = ValueAnimator.ofFloat(1, 0);
        }
        checkedAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        checkedAnimator.setDuration(250);
        // Each animator drives only its own image. The two fades share curve and duration but run
        // independently.
        checkedAnimator.addUpdateListener(animation -> {
            final float alpha = (float) animation.getAnimatedValue();
            mCheckedImageView.setAlpha(alpha);
        });
        ValueAnimator unCheckedAnimator;
        if (checked) {
            unCheckedAnimator = ValueAnimator.ofFloat(1, 0);
        } else {
            unCheckedAnimator = ValueAnimator.ofFloat(0, 1);
        }
        unCheckedAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        unCheckedAnimator.setDuration(250);
        unCheckedAnimator.addUpdateListener(animation -> {
            final float alpha = (float) animation.getAnimatedValue();
            mUnCheckedImageView.setAlpha(alpha);
        });
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                realChecked(checked);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                realChecked(checked);
            }
        });
        mAnimatorSet.playTogether(checkedAnimator, unCheckedAnimator);
        mAnimatorSet.start();
    }

    /**
     * One animator drives both images: the checked image gets alpha a and the unchecked image gets
     * 1 - a, so a = 0.3 gives 0.3 and 0.7.
     */
    private void startNormalAnimator(boolean checked) {
        if (mNormalAnimator != null && mNormalAnimator.isRunning()) {
            mNormalAnimator.end();
        }
        if (checked) {
            mNormalAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            mNormalAnimator = ValueAnimator.ofFloat(1, 0);
        }
        mNormalAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1));
        mNormalAnimator.setDuration(250);
        mNormalAnimator.addUpdateListener(animation -> {
            final float alpha = (float) animation.getAnimatedValue();
            mCheckedImageView.setAlpha(alpha);
            mUnCheckedImageView.setAlpha(1 - alpha);
        });
        mNormalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                realChecked(checked);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                realChecked(checked);
            }
        });
        mNormalAnimator.start();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setChecked(boolean checked, boolean isEdit, boolean withAnim) {
        // An unchanged state still snaps the alphas to the resting look.
        if (mChecked == checked) {
            realChecked(checked);
            return;
        }
        mChecked = checked;

        if (!withAnim) {
            // Running animators are ended before the final snap. Their end listeners run inside
            // end(), and the realChecked call below then applies the newest state last.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.end();
            }
            if (mNormalAnimator != null && mNormalAnimator.isRunning()) {
                mNormalAnimator.end();
            }
            realChecked(checked);
        } else {
            // isEdit selects the edit fade. Both fades last 250 ms but use different curves.
            if (isEdit) {
                startEditAnimator(checked);
            } else {
                startNormalAnimator(checked);
            }
        }
    }

    public void setCheckedDrawable(Drawable drawable) {
        mCheckedImageView.setBackground(drawable);
    }

    public void setUncheckedDrawable(Drawable drawable) {
        mUnCheckedImageView.setBackground(drawable);
    }
}
