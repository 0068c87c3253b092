/*
 * Base for a side panel that slides in and out beside a page, keeping the panel width in
 * multiWidth and an expanded flag. Construction casts the context to a FragmentActivity, sizes the
 * panel through updateLayoutWidth and, outside picture-in-picture, parks it off to the right.
 * animateTransition then runs one 350 ms AnimatorSet. That set moves this panel, the given page
 * view and, optionally, the other page's margin together. Visibility and the expanded flag change
 * from animator callbacks.
 */
package com.android.notes.handwritten.ui.page.widget.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.handwritten.R;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.PipUtils;

public abstract class BaseMultiView extends LinearLayout {
    protected FragmentActivity activity;
    /**
     * Width in pixels; subclasses set it in applyPhoneLayout, and picture-in-picture replaces it
     * with the screen width.
     */
    protected int multiWidth = 0;
    protected boolean expanded;

    public BaseMultiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initActivity(context);
    }

    private void initActivity(Context context) {
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException
        // and the view cannot be built.
        activity = (FragmentActivity) context;
        updateLayoutWidth();
        if (!PipUtils.isInPipMode(activity)) {
            // The offset is the panel width plus the divider line, e.g. 400 + 2 = 402 px, so the
            // collapsed panel sits fully past its own right edge.
            setTranslationX(multiWidth + activity.getResources().getDimensionPixelSize(R.dimen.handwritten_multi_page_line_width));
        }
    }

    private static void updateAnimatedWidth(final View view, final ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        // Passes the animated int as the second margin argument and 0 as the first.
        DensityUtils2.setHorizontalMargins(view, 0, value);
    }

    private static void applyAnimatedOffset(final View view, final ValueAnimator valueAnimator) {
        final Integer value = (Integer) valueAnimator.getAnimatedValue();
        DensityUtils2.setHorizontalMargins(view, 0, value);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 纯虚方法：根据不同模式展示不同宽度
     */
    protected abstract void applyPhoneLayout();

    public int getMultiWidth() {
        return multiWidth;
    }

    public void updateLayoutWidth() {
        if (PipUtils.isInPipMode(activity)) {
            multiWidth = DensityUtils.getScreenWidth(activity);
        } else {
            // Subclasses must assign multiWidth here; outside picture-in-picture nothing else in
            // this class sets it.
            applyPhoneLayout();
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params can still be null when this runs from the constructor, so only multiWidth
        // is updated then.
        if (layoutParams != null) {
            layoutParams.width = multiWidth;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Hook for subclasses; the base does nothing, and collapsing calls it with -1.
     */
    protected void setStateView(int stateType) {
    }

    public void animateTransition(ValueAnimator valueAnimator,
                                  View previousPageView, View multiPageView, boolean isAnimating) {
        // The page view moves from its current offset to -multiWidth when opening and to its own
        // width when closing.
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(multiPageView, "translationX",
                multiPageView.getTranslationX(), expanded ? multiPageView.getWidth() : -multiWidth);
        ValueAnimator widthAnimator = null;
        ObjectAnimator listenerAnimator;

        // Not expanded means open. expanded only turns true when the open animation ends, so a
        // second call during it takes this branch again.
        if (!expanded) {
            if (!isAnimating) {
                // Grows the other page's margin from 0 to multiWidth alongside the slide; skipped
                // while isAnimating.
                widthAnimator = ValueAnimator.ofInt(0, multiWidth);
                widthAnimator.addUpdateListener(animator -> updateAnimatedWidth(previousPageView, animator));
                widthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            listenerAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
                    0);
            listenerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    expanded = true;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    setVisibility(View.VISIBLE);
                }
            });
        } else {

            // Cleared at once, before the animation, so a call made during the close already
            // counts as collapsed.
            expanded = false;
            setStateView(-1);
            if (!isAnimating) {
                widthAnimator = ValueAnimator.ofInt(multiWidth, 0);
                widthAnimator.addUpdateListener(animator -> applyAnimatedOffset(previousPageView, animator));
            }
            // A target of multiWidth plus the page view width puts the panel past the right edge,
            // and GONE at the end removes it from layout.
            listenerAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
                    multiWidth + multiPageView.getWidth());
            listenerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            listenerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    setVisibility(View.GONE);
                }

            });
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Without a caller animator, or while isAnimating, only the two slides run. Otherwise
        // widthAnimator is non-null here because isAnimating is false.
        if (isAnimating || valueAnimator == null) {
            animatorSet.play(listenerAnimator).with(translationAnimator);
        } else {
            animatorSet.play(widthAnimator).with(listenerAnimator)
                    .with(valueAnimator).with(translationAnimator);
        }
        animatorSet.setDuration(350);
        PathInterpolator pathInterpolator = new PathInterpolator(.46f, .7f, .25f, 1f);

        // An AnimatorSet interpolator is applied to every child, so this curve takes the place of
        // the AccelerateDecelerate ones set above.
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

}
