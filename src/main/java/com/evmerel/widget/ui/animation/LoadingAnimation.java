/*
 * Draws nine round dots in a row and, while loading, lifts them in a sine wave that travels along
 * the row and repeats. setAnimationFlag starts the wave if it is idle or cancels it, and the
 * cancel handler then lowers each dot from its current lift to the centre line in 100 ms.
 * onMeasure settles the view size and derives the dot spacing, baseline and wave height that
 * onDraw and the wave read, so these are zero until the first measure.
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
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.widget.ui.R;

import java.util.Arrays;

public class LoadingAnimation extends View {



    /**
     * Length in ms of the drop back to the centre line after the wave is cancelled.
     */
    public static final int LOADING_RECOVERY_DURATION = 100;
    public static final int LOADING_DURATION = 1200;

    public static final int LOADING_START = 1;
    public static final int LOADING_STOP = 2;

    public static final PathInterpolator INTERPOLATOR_LOADING = new PathInterpolator(0.33f, 0f, 0.67f, 1.0f);

    /**
     * Upward lift of each dot above the centre line, written by the wave and by the recovery
     * animators.
     */
    public final float[] mLoadingDistanceYArrays = new float[9];

    public Paint mPaint;
    public int mDotRadius;
    public int mDotPadding;
    public ValueAnimator mLoadingAnimator;
    public ValueAnimator[] mLoadingRecoveryAnimatorArrays;
    public int mLoadingDistanceY;
    public AnimatorSet mAnimatorSet;
    public int mLoadingHeight;
    public int mLoadingViewHeight;
    public int mLoadingViewWidth;

    public LoadingAnimation(Context context) {

        super(context);
        init();
    }


    public LoadingAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the paint and one recovery animator per dot; the wave's listeners are added only in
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

        mLoadingRecoveryAnimatorArrays = new ValueAnimator[9];
        mAnimatorSet = new AnimatorSet();
        mLoadingAnimator = ValueAnimator.ofFloat((float) (2 * Math.PI), (float) (-2 * Math.PI));
        for (int i = 0; i < mLoadingRecoveryAnimatorArrays.length; i++) {
            final int index = i;
            // Placeholder range; the cancel handler sets each one to run from the dot's current
            // lift to 0.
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

    private void initParameters() {
        Resources resources = getResources();
        mDotRadius = resources.getDimensionPixelOffset(R.dimen.dot_radius);
        // The width left after nine dots, split into eight gaps. Example: width 300 and radius 6
        // give (300 - 108) / 8 = 24.
        mDotPadding = (mLoadingViewWidth - 9 * 2 * mDotRadius) / 8;
        mLoadingDistanceY = mLoadingViewHeight / 2;
        // The wave peak is a quarter of the height. Example: height 80 gives baseline 40 and peak
        // 20.
        mLoadingHeight = mLoadingDistanceY / 2;

    }

    private void startLoadingAnimation() {
        // The value runs from 2π down to -2π in each 1200 ms cycle. The listeners below are added
        // on every call.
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

        mLoadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                for (int i = 0; i < mLoadingDistanceYArrays.length; i++) {
                    mLoadingRecoveryAnimatorArrays[i].setFloatValues(mLoadingDistanceYArrays[i], 0);
                }
                mAnimatorSet.playTogether(mLoadingRecoveryAnimatorArrays);
                // Sets the 100 ms length on every recovery animator in the set.
                mAnimatorSet.setDuration(LOADING_RECOVERY_DURATION);
                mAnimatorSet.start();
            }
        });

        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.setDuration(LOADING_DURATION);
        mLoadingAnimator.setInterpolator(INTERPOLATOR_LOADING);
        mLoadingAnimator.start();
    }


    private void stopLoadingAnimation() {
        if (null != mLoadingAnimator) {
            // Cancel first so the recovery handler runs, then drop the listeners so the next start
            // does not register a second set.
            mLoadingAnimator.cancel();
            mLoadingAnimator.removeAllListeners();
            mLoadingAnimator.removeAllUpdateListeners();
        }
    }

    // A detached view pauses its endless wave, so the animation loop lets go of the view.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLoadingAnimator.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        mLoadingAnimator.pause();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int y = mLoadingDistanceY;
        for (int i = 0; i < mLoadingDistanceYArrays.length; i++) {
            // Dot i is centred at i times (diameter + gap) plus the radius; a larger lift moves it
            // up.
            int centerX = (i * 2 * mDotRadius) + (mDotPadding * i) + mDotRadius;
            float centerY = y - mLoadingDistanceYArrays[i];
            canvas.drawCircle(centerX, centerY, mDotRadius, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources resources = getResources();
        mLoadingViewWidth = resources.getDimensionPixelOffset(R.dimen.animation_view_width);
        // The resource sizes are the default. AT_MOST and UNSPECIFIED take them as they are, and
        // EXACTLY replaces them with the given size.
        mLoadingViewHeight = resources.getDimensionPixelOffset(R.dimen.animation_view_height);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Example: UNSPECIFIED width and EXACTLY height 120 keep the resource width and set
        // mLoadingViewHeight to 120.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            widthSize = mLoadingViewWidth;
            heightSize = mLoadingViewHeight;
        } else if(widthMode != MeasureSpec.EXACTLY) {
            widthSize = mLoadingViewWidth;
        } else if(heightMode != MeasureSpec.EXACTLY) {
            heightSize = mLoadingViewHeight;
        }

        if(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            mLoadingViewWidth = widthSize;
            mLoadingViewHeight = heightSize;
        } else if(widthMode == MeasureSpec.EXACTLY) {
            mLoadingViewWidth = widthSize;
        } else if(heightMode == MeasureSpec.EXACTLY) {
            mLoadingViewHeight = heightSize;
        }

        setMeasuredDimension(widthSize, heightSize);
        // Runs after the size is chosen because the spacing and heights come from it.
        initParameters();
    }

    /**
     * LOADING_START starts the wave only when it is idle, LOADING_STOP cancels it, and any other
     * value is ignored.
     */
    public void setAnimationFlag(int flag) {
        if (LOADING_START == flag) {
            if (!mLoadingAnimator.isRunning()) {
                startLoadingAnimation();
            }
        } else if (LOADING_STOP == flag) {
            stopLoadingAnimation();
        }
    }
}
