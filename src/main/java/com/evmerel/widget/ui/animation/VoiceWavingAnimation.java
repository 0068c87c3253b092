/*
 * Draws nine rounded bars in a row and animates how far each one stretches up and down, to suggest
 * a voice level. init builds one endlessly repeating ValueAnimator per bar. Each frame writes that
 * bar's stretch into mDistanceYArrays and invalidates, and onDraw turns the array into rounded
 * rectangles. onMeasure resolves the size, then initParameters derives the radius, spacing and
 * height limits that startAnimation and the repeat listener read, so bar heights only make sense
 * after a measure pass. setAnimationFlag starts or cancels the shared AnimatorSet; cancelling
 * makes each bar glide back to zero, and window attach and detach resume or pause the set.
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

/**
 * 语音波动动画.
 *
 */
public class VoiceWavingAnimation extends View {
    //使用贝塞尔曲线
    public static final PathInterpolator INTERPOLATOR_VOICE_WAVING =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Length in milliseconds of the glide from a bar's current stretch back to zero after the
     * waving is cancelled.
     */
    public static final int VOICE_RECOVERY_DURATION = 250;
    /**
     * Shortest cycle length in milliseconds; startAnimation adds a random 0 to 500 ms per bar so
     * the bars drift out of step.
     */
    public static final int DURATION = 500;
    //动画View的宽度
    public int mVoiceViewWidth;
    //动画View的高度
    public int mVoiceViewHeight;
    //小圆点的画笔
    public Paint mPaint;
    //初始动画的最小高度
    public int mInitMinHeight;
    //初始动画的最大高度
    public int mInitMaxHeight;
    //小圆点的高度基数.
    public int mBaseHeight;
    // 动画最大高度,减少底部指示圆点的基数(mBaseHeight)
    public int mMaxHeight;
    /**
     * Upper bound for the random low point a bar sinks to at the end of each repeated cycle.
     */
    public int mMinHeight;
    /**
     * Half the bar width and half its resting height, so a bar with zero stretch is drawn as a
     * round dot.
     */
    public int mDotRadius;
    //每个动画圈圈之间的距离
    public int mDotPadding;
    /**
     * Extra pixels each bar reaches above and below its resting dot, one slot per bar; the
     * animator listeners write it and onDraw reads it.
     */
    public final float[] mDistanceYArrays = new float[9];
    /**
     * Per-bar fraction threshold: animator frames at or above it are ignored. It is filled with 1
     * in init so every frame of the first cycle is applied, and each repeat stores the fraction
     * seen at that moment.
     */
    public final float[] mProgressArrays = new float[9];
    public Random mRandom;
    /**
     * One animator per bar, sharing its index with the two arrays above.
     */
    public ValueAnimator[] mValueAnimatorArrays;
    /**
     * Top and bottom of a resting dot, that is, the vertical centre minus and plus the radius.
     */
    public int mRectTop;
    public int mRectBottom;
    public final RectF mRectF = new RectF();
    public int mAnimationFlag;
    public static final int VOICE_WAVING_START = 1;
    public static final int VOICE_WAVING_STOP = 2;

    /**
     * Holds all nine bar animators so that one start, cancel, pause or resume drives them
     * together.
     */
    public AnimatorSet mVoiceWavingAnimatorSet;

    public VoiceWavingAnimation(Context context) {
        super(context);
        init();
    }

    public VoiceWavingAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWavingAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets up the paint and the nine bar animators. The height fields are still 0 here, so the
     * first value lists are placeholders that startAnimation replaces.
     */
    private void init() {
        Resources resources = getResources();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(resources.getColor(R.color.dot_color));
        mPaint.setStrokeWidth(3);
        Arrays.fill(mProgressArrays, 1);
        mRandom = new Random();
        mAnimationFlag = VOICE_WAVING_START;
        mVoiceWavingAnimatorSet = new AnimatorSet();
        mValueAnimatorArrays = new ValueAnimator[9];
        for (int index = 0; index < mValueAnimatorArrays.length; index++) {
            final ValueAnimator valueAnimator =
                    ValueAnimator.ofFloat(0, mInitMaxHeight, mInitMinHeight);
            final int finalIndex = index;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips frames once the cycle passes the threshold recorded at the last
                    // repeat, which leaves the bar at its last drawn height.
                    if (animation.getAnimatedFraction() >= mProgressArrays[finalIndex]) {
                        return;
                    }
                    mDistanceYArrays[finalIndex] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                // At each repeat the bar gets a new rise-and-fall shape that begins from its
                // current height, so the next cycle continues without a jump.
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    float startHeight = (float) valueAnimator.getAnimatedValue();
                    // The peak lies between mBaseHeight and mBaseHeight + mMaxHeight, which is
                    // below half the view height. For example, a view 80 high with base 6 gives
                    // max 34, and a random 0.5 gives a peak of 0.5 * 34 + 6 = 23.
                    float endHeight = mRandom.nextFloat() * mMaxHeight + mBaseHeight;
                    // The low point is somewhere from 0 up to, but not including, mMinHeight.
                    float lowHeight = 0 + mRandom.nextFloat() * mMinHeight;
                    mProgressArrays[finalIndex] = valueAnimator.getAnimatedFraction();
                    valueAnimator.setFloatValues(startHeight, endHeight, lowHeight);
                }

                // Cancelling the set cancels each bar, and each bar then runs its own 250 ms
                // animator from its current stretch down to zero, so the bars settle smoothly
                // instead of freezing mid-wave.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    final ValueAnimator recoveryAnimator =
                            ValueAnimator.ofFloat(mDistanceYArrays[finalIndex], 0f);
                    recoveryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mDistanceYArrays[finalIndex] = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    recoveryAnimator.setRepeatCount(0);
                    recoveryAnimator.setInterpolator(INTERPOLATOR_VOICE_WAVING);
                    recoveryAnimator.setDuration(VOICE_RECOVERY_DURATION);
                    recoveryAnimator.start();
                }
            });
            mValueAnimatorArrays[index] = valueAnimator;
        }
    }

    /**
     * Derives bar geometry from the width and height resolved in onMeasure and is called at the
     * end of every measure pass. The nine diameters take 18 radii, and the remaining width is
     * split into eight gaps with integer division: width 200 and radius 5 give (200 - 90) / 8 =
     * 13.
     */
    private void initParameters() {
        Resources resources = getResources();
        //小圆圈的半径
        mDotRadius = resources.getDimensionPixelOffset(R.dimen.dot_radius);
        //每个圆圈之间的间隔
        mDotPadding = (mVoiceViewWidth - mDotRadius * 18) / 8;
        int voiceViewCenterY = mVoiceViewHeight / 2;
        mRectTop = voiceViewCenterY - mDotRadius;
        mRectBottom = voiceViewCenterY + mDotRadius;
        mBaseHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_base_height);
        // The first cycle of every bar peaks at half the view height.
        mInitMaxHeight = mVoiceViewHeight / 2;
        //动画的初始最小高度
        mInitMinHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_init_min_height_1);
        //随机最大高度，与高度基数之和不超过View高度的一半
        mMaxHeight = mVoiceViewHeight / 2 - mBaseHeight;
        //随机最小高度
        mMinHeight = resources.getDimensionPixelOffset(R.dimen.voice_waving_min_height);
    }

    /**
     * Only VOICE_WAVING_START and VOICE_WAVING_STOP act; other values are ignored. A start request
     * while the set is running is dropped, so repeated starts do not reset the bars.
     */
    public void setAnimationFlag(int flag) {
        if (VOICE_WAVING_START == flag) {
            if (!mVoiceWavingAnimatorSet.isRunning()) {
                startAnimation();
            }
        } else if (VOICE_WAVING_STOP == flag) {
            stopAnimation();
        }
    }

    private void startAnimation() {
        int length = mValueAnimatorArrays.length;
        int duration;
        for (int i = 0; i < length; i++) {
            ValueAnimator valueAnimator = mValueAnimatorArrays[i];
            valueAnimator.setFloatValues(0, mInitMaxHeight, mInitMinHeight);
            // The duration is 500 plus 0 to 20 steps of 25 ms, so it ranges from 500 to 1000 ms;
            // for example, 500 + 8 * 25 = 700.
            duration = DURATION + mRandom.nextInt(21) * 25;
            valueAnimator.setDuration(duration);
            // Endless repeats make onAnimationRepeat reshape each bar every cycle, and the bars
            // stop only through cancel.
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // The start delay is 0 to 135 ms in steps of 15, which staggers the first rise of each
            // bar.
            valueAnimator.setStartDelay(mRandom.nextInt(10) * 15);
        }
        mVoiceWavingAnimatorSet.playTogether(mValueAnimatorArrays);
        // An interpolator set on the AnimatorSet applies to every child, so each bar cycle runs
        // linearly; the Bezier curve is used only by the recovery glide.
        mVoiceWavingAnimatorSet.setInterpolator(new LinearInterpolator());
        mVoiceWavingAnimatorSet.start();
    }

    private void stopAnimation() {
        // Cancelling the set cancels each running bar animator, and that triggers the per-bar
        // recovery glide to zero.
        mVoiceWavingAnimatorSet.cancel();
    }

    // A detached view pauses its endless bars, so the animation loop lets go of the view.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mVoiceWavingAnimatorSet.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        mVoiceWavingAnimatorSet.pause();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int index = 0; index < mDistanceYArrays.length; index++) {
            // Bars sit side by side from x = 0, each one diameter wide plus one gap. With radius 5
            // and gap 13, bar 2 spans x 46 to 56.
            mRectF.left = (mDotRadius * 2 + mDotPadding) * index;
            mRectF.top = mRectTop - mDistanceYArrays[index];
            mRectF.right = mRectF.left + mDotRadius * 2;
            mRectF.bottom = mRectBottom + mDistanceYArrays[index];
            // A corner radius of 50 px rounds the ends fully whenever the bar is narrower than 100
            // px.
            canvas.drawRoundRect(mRectF, 50f, 50f, mPaint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The resource sizes are reread on every pass and serve as the default whenever the parent
        // does not fix a dimension.
        Resources resources = getResources();
        //该动画View的规定宽度
        mVoiceViewWidth = resources.getDimensionPixelOffset(R.dimen.animation_view_width);
        //该动画View的规定高度
        mVoiceViewHeight = resources.getDimensionPixelOffset(R.dimen.animation_view_height);

        //宽度和高度的测量模式
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //父View期望的宽度和高度
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 宽度和高度都设置为wrap_content，两者均需给一个默认值
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = mVoiceViewWidth;
            heightSpecSize = mVoiceViewHeight;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {  // 宽度为Wrap_Content，给一个默认值
            widthSpecSize = mVoiceViewWidth;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) { // 高度为Wrap_Content，给一个默认值
            heightSpecSize = mVoiceViewHeight;
        }
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            widthSpecSize = mVoiceViewWidth;
        }
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecSize = mVoiceViewHeight;
        }

        // Only EXACTLY sizes are copied back into the size fields, so initParameters works from
        // the parent's size when it is fixed and from the resource default otherwise.
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            mVoiceViewWidth = widthSpecSize;
            mVoiceViewHeight = heightSpecSize;
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            mVoiceViewWidth = widthSpecSize;
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            mVoiceViewHeight = heightSpecSize;
        }

        // Geometry is recomputed right after the size is set, so animations started later use the
        // current size.
        setMeasuredDimension(widthSpecSize, heightSpecSize);
        //更新宽高属性
        initParameters();
    }
}
