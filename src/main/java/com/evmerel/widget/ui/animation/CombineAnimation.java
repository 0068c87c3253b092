/*
 * Draws nine dots in a row that switch between two animations: a voice wave, where each dot
 * stretches into a vertical bar of random height, and a loading wave, where round dots rise and
 * fall in a sine pattern that travels along the row. setAnimationFlag drives the switch. A stop
 * request cancels the wave set, and each bar's cancel handler shrinks the bar to zero and then
 * starts the loading wave. Any other flag cancels the loading wave, whose cancel handler lowers
 * the dots back to the centre line. onMeasure settles the size and derives every spacing and
 * height, so sized values are zero until the first measure, and mAnimationFlag picks the shape
 * onDraw paints.
 */
package com.evmerel.widget.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.widget.ui.R;

import java.util.Arrays;
import java.util.Random;

public class CombineAnimation extends View {

    /**
     * Base length in ms of one voice-wave cycle; startAnimation adds a random 0 to 500 ms per bar
     * in steps of 25.
     */
    public static final int DURATION = 500;

    public static final int VOICE_RECOVERY_DURATION = 250;
    public static final int LOADING_RECOVERY_DURATION = 100;
    public static final int LOADING_DURATION = 1200;

    /**
     * Values held in mAnimationFlag; onDraw paints bars for ANIMATION_START and
     * VOICE_WAVING_RECOVERY and round dots for every other value.
     */
    public static final int ANIMATION_START = 1;
    public static final int ANIMATION_STOP = 2;

    public static final int VOICE_WAVING_RECOVERY = 3;
    public static final int LOADING_START = 4;
    public static final int LOADING_STOP = 5;


    public static final PathInterpolator INTERPOLATOR_VOICE_WAVING = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator INTERPOLATOR_LOADING = new PathInterpolator(0.33f, 0f, 0.67f, 1.0f);

    /**
     * Upward lift of each loading dot above the vertical centre, written by the loading wave and
     * by the recovery animators.
     */
    public final float[] mLoadingDistanceYArrays = new float[9];
    /**
     * How far each voice bar reaches above and below the dot outline, written by the wave
     * animators and their cancel recoveries.
     */
    public final float[] mDistanceYArrays = new float[9];
    /**
     * Per bar, the animated fraction recorded at the last repeat. The update listener applies
     * values only while the fraction is below it, and the initial 1 lets every fraction below 1
     * through on the first cycle.
     */
    public final float[] mProgressArrays = new float[9];

    public Random mRandom;

    public Paint mPaint;
    public int mDotRadius;
    public int mDotPadding;
    public int mRectTop;
    public int mRectBottom;

    public int mAnimationFlag;

    public int mViewWidth;
    public int mViewHeight;
    public final RectF mRectF = new RectF();

    public ValueAnimator mLoadingAnimator;
    public ValueAnimator[] mLoadingRecoveryAnimatorArrays;
    public int mLoadingDistanceY;
    public AnimatorSet mLoadingRecoveryAnimatorSet;
    public AnimatorSet mVoiceWavingAnimatorSet;
    public ValueAnimator[] mValueAnimatorArrays;
    public int mLoadingHeight;
    public int mBaseHeight;
    public int mMaxHeight;
    public int mMinHeight;
    public int mInitMaxHeight;
    public int mInitMinHeight;

    public CombineAnimation(Context context) {

        this(context, null);
    }

    /**
     * ANIMATION_START starts the wave only if the set is idle, so repeated start calls do not
     * restart it; ANIMATION_STOP cancels the wave.
     */
    public void setAnimationFlag(int flag) {
        if (ANIMATION_START == flag) {
            mAnimationFlag = ANIMATION_START;
            if (!mVoiceWavingAnimatorSet.isRunning()) {
                startAnimation();
            }
        } else if (ANIMATION_STOP == flag) {
            // Keeps onDraw painting bars while the cancel handlers shrink them, rather than
            // switching to dots at once.
            mAnimationFlag = VOICE_WAVING_RECOVERY;
            stopAnimation();
        } else {
            // Any value other than the two above, including LOADING_START, ends up here and stops
            // the loading wave.
            mAnimationFlag = LOADING_STOP;
            stopLoadingAnimation();
        }
    }

    public CombineAnimation(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CombineAnimation(Context context, AttributeSet attrs, int defStyleAttr) {

        this(context, attrs, defStyleAttr, 0);
    }

    public CombineAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }


    /**
     * Sizes are still zero here because onMeasure has not run, so the wave animators' values are
     * set again in startAnimation; the loading animator's listeners are added only in
     * startLoadingAnimation.
     */
    private void init() {
        Resources resources = getResources();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(resources.getColor(R.color.dot_color));
        mPaint.setStrokeWidth(3f);
        Arrays.fill(mLoadingDistanceYArrays, 0f);
        Arrays.fill(mDistanceYArrays, 0f);
        Arrays.fill(mProgressArrays, 1f);

        mRandom = new Random();
        // onDraw paints flat bars from the start, but nothing moves until
        // setAnimationFlag(ANIMATION_START) runs.
        mAnimationFlag = ANIMATION_START;

        mVoiceWavingAnimatorSet = new AnimatorSet();
        mLoadingRecoveryAnimatorSet = new AnimatorSet();
        mValueAnimatorArrays = new ValueAnimator[9];
        mLoadingRecoveryAnimatorArrays = new ValueAnimator[9];
        mLoadingAnimator = ValueAnimator.ofFloat((float) (2 * Math.PI), (float) (-2 * Math.PI));
        for (int i = 0; i < mValueAnimatorArrays.length; i++) {
            final int index = i;
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, mInitMaxHeight, mInitMinHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float fraction =  animation.getAnimatedFraction();
                    if(fraction < mProgressArrays[index]) {
                        mDistanceYArrays[index] = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // The next cycle starts at the bar's current height, so nothing jumps. It
                    // rises to a random end in [base, height/2) and settles at a random mid below
                    // mMinHeight. Example: base 10 and height 80 give mMaxHeight 30, and a draw of
                    // 0.5 makes end 25.
                    float start = (float) animator.getAnimatedValue();
                    float end = mBaseHeight + (mRandom.nextFloat() * mMaxHeight);
                    float mid = 0 + (mRandom.nextFloat() * mMinHeight);
                    mProgressArrays[index] = animator.getAnimatedFraction();
                    animator.setFloatValues(start, end, mid);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Shrinks the bar from its current height to 0 over 250 ms.
                    ValueAnimator animator = ValueAnimator.ofFloat(mDistanceYArrays[index], 0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mDistanceYArrays[index] = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each bar's recovery, when it ends, switches onDraw to round dots and
                            // calls startLoadingAnimation.
                            mAnimationFlag = LOADING_START;
                            startLoadingAnimation();
                        }
                    });

                    animator.setRepeatCount(0);
                    animator.setInterpolator(INTERPOLATOR_VOICE_WAVING);
                    animator.setDuration(VOICE_RECOVERY_DURATION);
                    animator.start();
                }
            });

            mValueAnimatorArrays[i] = animator;

            // Placeholder range; the loading cancel handler sets each one to run from the dot's
            // current lift to 0.
            final ValueAnimator recoveryValueAnimator = ValueAnimator.ofFloat(0, 0f);
            recoveryValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (float) animation.getAnimatedValue();
                    mLoadingDistanceYArrays[index] = value;
                    invalidate();
                }
            });
            recoveryValueAnimator.setRepeatCount(0);
            recoveryValueAnimator.setInterpolator(INTERPOLATOR_LOADING);
            recoveryValueAnimator.setDuration(LOADING_RECOVERY_DURATION);
            mLoadingRecoveryAnimatorArrays[i] = recoveryValueAnimator;
        }

    }

    /**
     * Needs mViewWidth and mViewHeight from onMeasure. Every value here is in pixels and uses
     * integer division.
     */
    private void initParameters() {
        Resources resources = getResources();
        mDotRadius = resources.getDimensionPixelOffset(R.dimen.dot_radius);
        // The gap between dots is the width left after nine dots of diameter 2*radius, split into
        // eight gaps. Example: width 300 and radius 6 give (300 - 108) / 8 = 24.
        mDotPadding = (mViewWidth - 9 * 2 * mDotRadius) / 8;
        mRectTop = (mViewHeight / 2) - mDotRadius;
        mRectBottom = (mViewHeight / 2) + mDotRadius;
        // Loading dots sit on the vertical centre, and the wave peak is a quarter of the height.
        // Example: height 80 gives baseline 40 and peak 20.
        mLoadingDistanceY = mViewHeight / 2;
        mLoadingHeight = mLoadingDistanceY / 2;
        mBaseHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_base_height);
        // Lets base plus a random share of this reach at most half the height.
        mMaxHeight = (mViewHeight / 2) - mBaseHeight;
        mMinHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_min_height);

        mInitMaxHeight = mViewHeight / 2;
        mInitMinHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_init_min_height_1);

    }

    private void startAnimation() {
        for (int i = 0; i < mValueAnimatorArrays.length; i++) {
            ValueAnimator animator = mValueAnimatorArrays[i];
            animator.setFloatValues(0, mInitMaxHeight, mInitMinHeight);
            // Each bar gets its own period of 500 to 1000 ms and a start delay of 0 to 135 ms, so
            // the bars drift out of step.
            animator.setDuration(DURATION + mRandom.nextInt(21) * 25);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(mRandom.nextInt(10) * 15);
        }

        mVoiceWavingAnimatorSet.playTogether(mValueAnimatorArrays);
        mVoiceWavingAnimatorSet.setInterpolator(new LinearInterpolator());
        mVoiceWavingAnimatorSet.start();
    }

    private void startLoadingAnimation() {
        // The value runs from 2π down to -2π in each 1200 ms cycle, so the sine bump sweeps along
        // the row. Listeners are added on every call and removed in stopLoadingAnimation.
        mLoadingAnimator.setFloatValues((float) (2 * Math.PI), (float) (-2 * Math.PI));
        mLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < mLoadingDistanceYArrays.length; i++) {
                    // each dot is a quarter of PI further along the wave; only the positive half is shown
                    final float angle = i * 3.1415927f / 4 + (float) animation.getAnimatedValue();
                    if (angle < 0 || angle > Math.PI) {
                        mLoadingDistanceYArrays[i] = 0;
                        continue;
                    }
                    float sin = (float) Math.sin(angle);
                    mLoadingDistanceYArrays[i] = mLoadingHeight * sin;
                }
                invalidate();
            }
        });

        // The current lifts become each recovery animator's start, so the dots drop from where
        // they are to the centre line.
        mLoadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                for (int i = 0; i < mLoadingDistanceYArrays.length; i++) {
                    mLoadingRecoveryAnimatorArrays[i].setFloatValues(mLoadingDistanceYArrays[i], 0);
                }
                mLoadingRecoveryAnimatorSet.playTogether(mLoadingRecoveryAnimatorArrays);
                mLoadingRecoveryAnimatorSet.start();
            }
        });

        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.setDuration(LOADING_DURATION);
        mLoadingAnimator.setInterpolator(INTERPOLATOR_LOADING);
        mLoadingAnimator.start();
    }

    private void stopAnimation() {
        // Cancelling the set makes each bar's cancel handler run its shrink recovery.
        mVoiceWavingAnimatorSet.cancel();
    }

    private void stopLoadingAnimation() {
        if (null != mLoadingAnimator) {
            // The cancel must come before the listeners are removed so the recovery handler still
            // runs. Removing them afterwards stops the next start from stacking a second set.
            mLoadingAnimator.cancel();
            mLoadingAnimator.removeAllUpdateListeners();
            mLoadingAnimator.removeAllListeners();
        }
    }

    // A detached view pauses its endless animations, so the animation loop lets go of the view.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mVoiceWavingAnimatorSet.resume();
        mLoadingAnimator.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        mVoiceWavingAnimatorSet.pause();
        mLoadingAnimator.pause();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ANIMATION_START == mAnimationFlag || VOICE_WAVING_RECOVERY == mAnimationFlag) {
            for (int i = 0; i < mDistanceYArrays.length; i++) {
                // Dot i starts at i times (diameter + gap). Example: radius 6 and gap 24 put dot 8
                // at 288, ending at 300.
                int left = (i * 2 * mDotRadius) + (mDotPadding * i);
                mRectF.left = left;
                // The bar grows by the same distance up and down from the dot outline. Example:
                // with height 80 and radius 6, a distance of 20 gives top 14 and bottom 66.
                mRectF.top = mRectTop - mDistanceYArrays[i];
                mRectF.right = left + 2 * mDotRadius;
                mRectF.bottom = mRectBottom + mDistanceYArrays[i];
                canvas.drawRoundRect(mRectF, 60, 60, mPaint);
            }
        } else {
            // Loading dots are centred on the baseline and drawn higher by their lift.
            int y = mLoadingDistanceY;
            for (int i = 0; i < mLoadingDistanceYArrays.length; i++) {
                int centerX = (i * 2 * mDotRadius) + (mDotPadding * i) + mDotRadius;
                float centerY = y - mLoadingDistanceYArrays[i];
                canvas.drawCircle(centerX, centerY, mDotRadius, mPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources resources = getResources();
        // The resource sizes are the default. AT_MOST and UNSPECIFIED take them as they are, and
        // EXACTLY replaces them with the given size.
        mViewWidth = resources.getDimensionPixelOffset(R.dimen.animation_view_width);
        mViewHeight = resources.getDimensionPixelOffset(R.dimen.animation_view_height);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Example: AT_MOST width and EXACTLY height 120 keep the resource width and set
        // mViewHeight to 120.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            widthSize = mViewWidth;
            heightSize = mViewHeight;
        } else if(widthMode != MeasureSpec.EXACTLY) {
            widthSize = mViewWidth;
        } else if(heightMode != MeasureSpec.EXACTLY) {
            heightSize = mViewHeight;
        }

        if(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
            mViewHeight = heightSize;
        } else if(widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else if(heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        }

        setMeasuredDimension(widthSize, heightSize);
        // Must follow the size choice, since every spacing and height is derived from mViewWidth
        // and mViewHeight.
        initParameters();

    }
}
