package com.android.notes.slide.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import slideanim.AnimViewBean;
import slideanim.BaseResponse;

/**
 * Describe: slide viewholder.
 */
public class SlideViewHolder extends BaseViewHolder {


    private BaseResponse slideListener;

    public int slideOffset = 0;

    private AnimViewBean animationHelper = new AnimViewBean();

    private int startDuration = 300;
    private int resetDuration = 300;


    public SlideViewHolder(View itemView) {
        super(itemView);
        // Defaults to 50dp until setSlideWidth replaces it.
        slideOffset = AnimViewBean.dpToPx(itemView.getContext(), 50);
        // Field initializers run before this body, including the listeners declared further down,
        // so neither listener is null here.
        animationHelper.addAnimatorListener(animatorListener);
        animationHelper.addUpdateListener(animatorUpdateListener);
    }

    /**
     * slide offset change callback
     *
     * @param xOffset horizontal scroll value of content-view
     * @param absAfa  alpha-value which between 0f-1f;
     */
    public void setSlideOffset(int xOffset, float absAfa) {
    }


    /**
     * @return current slide state (20000 or 30000)
     */
    public int getCurrentDelay() {
        return animationHelper.getState();
    }


    /**
     * reverse animation update
     */
    protected void onReverseSlideUpdate(ValueAnimator animation) {
        // Reverse: afa falls from 1 to 0, so the offset returns from -slideOffset to 0. For
        // example, slideOffset 150px at fraction 0.4 gives afa 0.6 and offset -90.
        float afa = 1.0f - animation.getAnimatedFraction();
        int offset = (int) (-slideOffset * afa);
        setSlideOffset(offset, afa);
    }

    /**
     * forward animation update
     */
    protected void onForwardSlideUpdate(ValueAnimator animation) {
        float afa = animation.getAnimatedFraction();
        // Forward: with slideOffset 150px, fraction 0.4 gives offset -60. The int cast truncates
        // toward zero.
        int offset = (int) (-slideOffset * afa);
        setSlideOffset(offset, afa);
    }

    /**
     * apply the current slide state without animation
     */
    public void onSlideToggle() {
        // Only 20000 counts as closed; every other state is applied as open.
        if (animationHelper.getState() == 20000) {
            onSlideClosed(20000);
        } else {
            onSlideOpened(30000);
        }
    }

    /**
     * called when the slide is closed
     */
    public void onSlideClosed(int type) {

    }

    /**
     * called when the slide is opened
     */
    public void onSlideOpened(int type) {

    }


    /**
     * slide animation cancel
     */
    public void cancelSlideAnimation() {
        // Runs a 20 ms reverse rather than stopping in place, so the view still ends closed.
        animationHelper.startReverse(20L);
    }


    /**
     * @param isOpen whether the slide is open
     */
    public void setSlideExpanded(boolean isOpen) {
        // 30000 means open and 20000 means closed. This only records the state; call onSlideToggle
        // to apply it without animation.
        int type = isOpen ? 30000 : 20000;
        animationHelper.setState(type);
    }

    /**
     * @param value slide action width in dp
     */
    public void setSlideWidth(int value) {
        slideOffset = AnimViewBean.dpToPx(itemView.getContext(), value);
    }

    /**
     * @param listener slide start & end and update callback listener
     */
    public void setSlideListener(BaseResponse listener) {
        slideListener = listener;
    }

    /**
     * set the current slide state
     *
     * @param value slide state
     */
    public void setSlideDuration(int value) {
        animationHelper.setState(value);
    }


    /**
     * auto-reverse slide
     */
    public void resetSlide() {
        animationHelper.startReverse(resetDuration);
    }


    /**
     * auto start slide
     */
    public void startSlideAnimation() {
        animationHelper.startForward(startDuration);
    }


    /**
     * Callbacks are skipped while no listener is set. Start and end also report the current slide
     * state; cancel and repeat do not.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (null != slideListener) {
                slideListener.onAnimationStart(animation);
                slideListener.onSlideStart(animation, animationHelper.getState());
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != slideListener) {
                slideListener.onAnimationEnd(animation);
                slideListener.onSlideEnd(animation, animationHelper.getState());
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (null != slideListener) {
                slideListener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (null != slideListener) {
                slideListener.onAnimationRepeat(animation);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animation direction decides which offset mapping each frame uses.
            if (animationHelper.isForward()) {
                onForwardSlideUpdate(animation);
            } else {
                onReverseSlideUpdate(animation);
            }

        }
    };

}
