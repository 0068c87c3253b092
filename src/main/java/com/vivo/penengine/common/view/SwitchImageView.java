/*
 * Image view that cross-fades two drawables painted over its normal content. onDraw paints the
 * unchecked drawable and then the checked one, using alphas held in mUnCheckedAlpha and
 * mCheckedAlpha. setChecked changes those alphas at once; the two switch methods change them
 * through value animators whose updates call invalidate. Both drawables share mDrawableBounds,
 * which onSizeChanged centres at the checked drawable's intrinsic size. That only happens when
 * both are already set, so they should be assigned before the first size change.
 */
package com.vivo.penengine.common.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.penengine.common.util.AnimationUtils;

public class SwitchImageView extends AppCompatImageView {

    /**
     * Converts a 0..1 alpha into 0..255; for example, 0.5 becomes 127 after the int cast.
     */
    private static final int ALPHA_ALL = 255;
    private ValueAnimator mAnimator;
    private AnimatorSet mAnimatorSet;

    private float mCheckedAlpha = 1.0f;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private float mUnCheckedAlpha = 0.0f;
    private boolean mChecked;
    private final Rect mDrawableBounds = new Rect();

    public SwitchImageView(Context context) {
        super(context);
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checkedDrawable == null || uncheckedDrawable == null) {
            return;
        }
        // Unchecked is drawn first so the checked drawable lies on top where they overlap.
        uncheckedDrawable.setAlpha((int) (mUnCheckedAlpha * ALPHA_ALL));
        uncheckedDrawable.draw(canvas);
        checkedDrawable.setAlpha((int) (mCheckedAlpha * ALPHA_ALL));
        checkedDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (checkedDrawable == null || uncheckedDrawable == null) {
            return;
        }
        // Only the checked drawable's size is used; for a 100x60 view and a 40x40 drawable the
        // bounds become (30,10,70,50).
        final int drawWidth = checkedDrawable.getIntrinsicWidth();
        final int drawHeight = checkedDrawable.getIntrinsicHeight();
        final int left = (w - drawWidth) / 2;
        final int top = (h - drawHeight) / 2;
        mDrawableBounds.set(left, top, left + drawWidth, top + drawHeight);
        checkedDrawable.setBounds(mDrawableBounds);
        uncheckedDrawable.setBounds(mDrawableBounds);
    }

    /**
     * Shows one drawable fully and hides the other, with no animation.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            mCheckedAlpha = 1.0f;
            mUnCheckedAlpha = 0.0f;
        } else {
            mCheckedAlpha = 0.0f;
            mUnCheckedAlpha = 1.0f;
        }
        mChecked = checked;
        invalidate();
    }

    public void setCheckedDrawable(Drawable drawable) {
        checkedDrawable = drawable;
        checkedDrawable.setBounds(mDrawableBounds);
    }

    public void setUncheckedDrawable(Drawable drawable) {
        uncheckedDrawable = drawable;
        uncheckedDrawable.setBounds(mDrawableBounds);
    }

    /**
     * 带动画直接切换,图片宽度不一样的时候
     */
    public void switchImageWidthDifAnim(boolean forward) {
        // end() jumps a running set to its final values, so the new animation does not race the
        // old one.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
        if (forward != mChecked) {
            // The incoming drawable's alpha follows a 250 ms animator made with true; the outgoing
            // one follows a 150 ms animator made with false. Both run together.
            mAnimatorSet = new AnimatorSet();
            ValueAnimator animatorShow = AnimationUtils.getTemplateValueAnimation(true, 250L, AnimationUtils.THIRD_INTERPOLATOR);
            animatorShow.addUpdateListener(animation -> {
                float process = (float) animation.getAnimatedValue();
                if (forward) {
                    mCheckedAlpha = process;
                } else {
                    mUnCheckedAlpha = process;
                }
                invalidate();
            });
            ValueAnimator animatorSwitch = AnimationUtils.getTemplateValueAnimation(false, 150L, AnimationUtils.THIRD_INTERPOLATOR);
            animatorSwitch.addUpdateListener(animation -> {
                float process = (float) animation.getAnimatedValue();
                if (forward) {
                    mUnCheckedAlpha = process;
                } else {
                    mCheckedAlpha = process;
                }
                invalidate();
            });
            mAnimatorSet.playTogether(animatorShow, animatorSwitch);
            mAnimatorSet.start();
        } else {
            // Already in the requested state: alphas are snapped without animating.
            setChecked(forward);
        }
        // mChecked takes the target at once, so a call during the animation compares against the
        // new state.
        mChecked = forward;
    }

    public void switchImageWithAnim(boolean forward) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        if (forward != mChecked) {
            // forward picks the direction of the template animator. The checked alpha follows its
            // value and the unchecked alpha gets 1 minus it; for example, 0.3 gives 0.3 and 0.7.
            mAnimator = AnimationUtils.getTemplateValueAnimation(forward, 250L, AnimationUtils.SECOND_INTERPOLATOR);
            mAnimator.addUpdateListener(animation -> {
                float process = (float) animation.getAnimatedValue();
                mCheckedAlpha = process;
                mUnCheckedAlpha = 1.0f - process;
                invalidate();
            });
            mAnimator.start();
        } else {
            setChecked(forward);
        }
        mChecked = forward;
    }
}
