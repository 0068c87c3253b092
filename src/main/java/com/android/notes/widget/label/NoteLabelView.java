/*
 * Single label cell that inflates its layout into a FrameLayout and shows or hides its delete icon
 * with a scale and fade, driven by NoteLabelLayout through expand and collapse.
 */
package com.android.notes.widget.label;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.notes.R;

public class NoteLabelView extends FrameLayout implements NoteLabelLayout.LabelStateListener{
    private ImageView deleteImage;
    private ImageView iconImage;
    private AnimatorSet showAnimatorSet;
    private ObjectAnimator alphaAnimator;

    public NoteLabelView(Context context) {
        this(context, null);
    }

    public NoteLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), 2131493749, this);
        deleteImage = findViewById(R.id.note_label_image);
        iconImage = findViewById(R.id.note_label);

        // The animators are built once and replayed: expand runs them forward and collapse
        // reverses them.
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.play(ObjectAnimator.ofFloat(deleteImage, "scaleY", 0f, 1f))
                .with(ObjectAnimator.ofFloat(deleteImage, "scaleX", 0f, 1f));
        showAnimatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        showAnimatorSet.setDuration(317);
        
        alphaAnimator = ObjectAnimator.ofFloat(deleteImage, "alpha", 0f, 1f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(317);
    }

    /**
     * Sum of two dimension resources; NoteLabelLayout uses it as its collapsed height.
     */
    public static float getLabelWidth(Context context) {
        return context.getResources().getDimension(2131166356)
                + context.getResources().getDimension(2131166357);
    }

    /**
     * Plays the show animation backwards and hides the icon when it ends; the listener removes
     * itself so it fires only once.
     */
    @Override
    public void collapse() {
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                deleteImage.setVisibility(INVISIBLE);
                showAnimatorSet.removeListener(this);
            }
        });
        showAnimatorSet.reverse();
        alphaAnimator.reverse();
    }

    /**
     * Drops any pending hide listener left by an interrupted collapse before showing the icon, so
     * the icon is not made INVISIBLE after being shown again.
     */
    @Override
    public void expand() {
        showAnimatorSet.removeAllListeners();
        deleteImage.setVisibility(VISIBLE);
        showAnimatorSet.start();
        alphaAnimator.start();
    }

    public ImageView getDeleteImage() {
        return deleteImage;
    }

    public float getLabelPaddingStart() {
        return iconImage.getPaddingStart();
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    /**
     * Requires the icon's layout params to be MarginLayoutParams, because the cast throws
     * otherwise.
     */
    public float getLabelMarginTop() {
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) iconImage.getLayoutParams();
        return layoutParams.topMargin;
    }
}
