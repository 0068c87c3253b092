/*
 * Draws a row of rounded bars that animate while voice is recorded, in two phases. In the first
 * phase each bar moves linearly from mOriginHeightArray to a random height in mTargetHeightArray;
 * every 180 ms the targets become the origins and new ones are drawn. startWaiting pins the
 * targets to the minimum, and 360 ms later drawing switches to a repeating wave of small bars
 * staggered by position. onDraw keeps posting invalidations while mIsAnimating, so startVoiceAnim
 * starts the loop and resetView ends it. Sizes, paint and arrays come from init, which only the
 * (Context, AttributeSet) constructor calls.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.RemoteViews;

import com.android.notes.appwidgets.R;

import f3.AppLogger;

import java.util.Arrays;
import java.util.Random;

/**
 * 背景待办录音的小组件
 */
@RemoteViews.RemoteView
public class VoiceAnimatedView extends View {
    private static final String TAG = "EFFECT-VoiceAnimatedView";

    /**
     * Used when the layout gives no bar-count attribute.
     */
    private static final int DEFAULT_BAR_COUNT = 9;
    /**
     * Bars are taken in groups of three, and each group shares one entry of the max-height
     * resource array.
     */
    private static final int VOICE_BAR_GROUP_SIZE = 3;
    private static final int VOICE_BAR_RADIUS = 5;

    /**
     * Durations in milliseconds: one first-phase height step, the stagger between wave bars, half
     * of one bar's rise-and-fall, and the wave repeat period.
     */
    private static final int TARGET_HEIGHT_UPDATE_TIME = 180;
    private static final int MINI_BAR_DELAY_MILLS = 83;
    private static final int MINI_BAR_PERIOD_MILLS = 250;
    private static final int MINI_BAR_REPEAT_TIME = 1164;
    private static final float[] HEIGHT_PERCENT = new float[]{0.6f, 1, 0.6f};
    private RectF mRectF;
    private Paint mPaint;

    private int mBarWidth;
    private int mBarMarginHorizontal;
    private int mMinBarHeight;
    private int mBarCount;
    private int mBarMiddlePos;

    /**
     * Origin holds each bar's height at the start of the current step and target its height at the
     * end. Max holds per-group limits in dp, which getItemHeight scales by density.
     */
    private int[] mOriginHeightArray;
    private int[] mTargetHeightArray;
    private int[] mMaxHeightArray;

    private int foreColor = 0;
    private float mCurrentVolumePercent;
    private long mLastUpdateTime;
    private float mDensity;
    private long mStopVoiceTime;
    private boolean mIsInitStopTime = false;
    private boolean mIsAnimating = false;
    private boolean mIsAnimatePaused = false;
    private boolean mIsStopFirstPhaseVoice = false;
    private Random mRandom;
    private PathInterpolator mWaveInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    private boolean isInit = false;

    /**
     * True while bars interpolate toward random targets; false once the wave phase starts, and
     * resetView sets it back.
     */
    private boolean mIsFirstPhase = true;
    /**
     * Builds a horizontal gradient across the current width at mid-height. setColor passes the
     * same color three times, so the result paints as a solid color.
     */
    private LinearGradient createLinearGradient(int colorStart, int colorCenter, int colorEnd) {
        return new LinearGradient(0, getHeight() / 2f, getWidth(), getHeight() / 2f, new int[]{colorStart, colorCenter,
                colorEnd}, null, Shader.TileMode.REPEAT);
    }

    public VoiceAnimatedView(Context context) {
        super(context);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag makes repeat calls a no-op, so attributes are read and arrays are sized only once.
     */
    private void init(Context context, AttributeSet attrs) {
        if (isInit) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppwidgetsVoiceAnimatedView);
        Resources res = context.getResources();
        mDensity = res.getDisplayMetrics().density;
        mMinBarHeight = (int) a.getDimension(R.styleable.AppwidgetsVoiceAnimatedView_appwidgets_BarHeight,
                res.getDimensionPixelSize(R.dimen.appwidgets_voice_todo_animated_view_min_height));
        mBarWidth = (int) a.getDimension(R.styleable.AppwidgetsVoiceAnimatedView_appwidgets_BarWidth,
                res.getDimension(R.dimen.appwidgets_voice_todo_animated_view_width));
        mBarMarginHorizontal = (int) a.getDimension(R.styleable.AppwidgetsVoiceAnimatedView_appwidgets_BarGap,
                res.getDimension(R.dimen.appwidgets_voice_animated_view_margin_horizontal));

        mBarCount = a.getInteger(R.styleable.AppwidgetsVoiceAnimatedView_appwidgets_BarNum, DEFAULT_BAR_COUNT);
        // Index of the center bar; with 9 bars it is 4.
        mBarMiddlePos = mBarCount / 2;
        mMaxHeightArray = res.getIntArray(R.array.appwidgets_voice_todo_anim_view_max_height);

        // Origins start at the minimum height so the first step grows from flat bars.
        mOriginHeightArray = new int[mBarCount];
        Arrays.fill(mOriginHeightArray, mMinBarHeight);

        mTargetHeightArray = new int[mBarCount];
        mPaint = new Paint();
        int defForeColor = res.getColor(R.color.appwidgets_voice_animator_color, null);
        mPaint.setColor(a.getColor(R.styleable.AppwidgetsVoiceAnimatedView_appwidgets_BarColor,
                defForeColor));

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mRectF = new RectF();
        mRandom = new Random();
        isInit = true;
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The extra bar width leaves half a bar of margin on each side, because bars start at
        // mBarWidth/2. For example, 9 bars of width 6 with gap 4 give 6*10 + 4*8 = 92.
        int w = mBarWidth * (1 + mBarCount) + mBarMarginHorizontal * (mBarCount - 1);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap_content width uses the computed width and a wrap_content height measures as 0;
        // exact sizes go to the default measurement.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(w, 0);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(w, h);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsFirstPhase) {
            if (mOriginHeightArray == null || mTargetHeightArray == null) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            if (mIsAnimating) {
                // At each step boundary the reached heights become the new origins. Once waiting
                // has begun, targets are not re-rolled and stay at the minimum.
                if (currentTime - mLastUpdateTime >= TARGET_HEIGHT_UPDATE_TIME) {
                    mLastUpdateTime = currentTime;
                    System.arraycopy(mTargetHeightArray, 0, mOriginHeightArray, 0, mOriginHeightArray.length);
                    if (!mIsStopFirstPhaseVoice) {
                        updateTargetHeightArray();
                    }
                }
            }

            // The switch to the wave comes 360 ms after startWaiting, giving bars time to settle
            // toward the minimum.
            if (mIsStopFirstPhaseVoice && currentTime - mStopVoiceTime >= 2 * TARGET_HEIGHT_UPDATE_TIME) {
                mIsFirstPhase = false;
            }
            // Bars are drawn from the center outward in mirrored pairs. Each bar's x position
            // depends only on its index, so the order does not move them.
            drawBar(mBarMiddlePos, canvas, currentTime);
            for (int i = mBarMiddlePos - 1; i >= 0; i--) {
                drawBar(i, canvas, currentTime);
                drawBar(mBarCount - i - 1, canvas, currentTime);
            }
        } else {
            drawWavePath(canvas);
        }

        // Keeps the frame loop running; once resetView clears mIsAnimating, drawing stops after
        // the current frame.
        if (mIsAnimating) {
            postInvalidate();
        }
    }

    private void drawBar(int pos, Canvas canvas, long currentTime) {
        // While stopping, the step length doubles to 360 ms so the drop is slower. Example: origin
        // 30, target 10, 90 ms into a 180 ms step gives percent 0.5 and height 20; Math.max keeps
        // it at least mMinBarHeight.
        float pass = mIsStopFirstPhaseVoice ? 2.f * TARGET_HEIGHT_UPDATE_TIME : TARGET_HEIGHT_UPDATE_TIME;
        float percent = (currentTime - mLastUpdateTime) * 1f / pass;
        float minHeight = mMinBarHeight;
        int originHeight = mOriginHeightArray[pos];
        float height = Math.max(minHeight, originHeight + (mTargetHeightArray[pos] - originHeight) * percent);

        // Bar x is index times bar-plus-gap, offset by half a bar; the bar is centered vertically.
        mRectF.left = pos * (mBarWidth + mBarMarginHorizontal) + mBarWidth / 2f;
        mRectF.right = mRectF.left + mBarWidth;
        mRectF.top = (getHeight() - height) * 0.5f;
        mRectF.bottom = mRectF.top + height;
        canvas.drawRoundRect(mRectF, VOICE_BAR_RADIUS, VOICE_BAR_RADIUS, mPaint);
    }

    private void drawMiniBar(int pos, Canvas canvas, long currentTime) {
        // Each bar is delayed by 83 ms per index, then rises over 250 ms and falls over 250 ms;
        // outside that window it sits at the minimum. With 9 bars, the last starts at 664 ms and
        // ends at 1164 ms, matching the repeat period.
        float percent = (currentTime - mLastUpdateTime - pos * 1f * MINI_BAR_DELAY_MILLS)
                / MINI_BAR_PERIOD_MILLS;
        if (percent < 0 || percent > 2) {
            percent = 0;
        } else if (percent > 1 && percent <= 2) {
            percent = 2 - percent;
        }
        // At its peak, the eased height reaches 13 dp converted with the display density.
        float height = Math.max(mMinBarHeight, mWaveInterpolator.getInterpolation(percent) * mDensity * 13);
        mRectF.left = pos * (mBarWidth + mBarMarginHorizontal) + mBarWidth / 2f;
        mRectF.right = mRectF.left + mBarWidth;
        mRectF.top = (getHeight() - height) * 0.5f;
        mRectF.bottom = mRectF.top + height;
        canvas.drawRoundRect(mRectF, VOICE_BAR_RADIUS, VOICE_BAR_RADIUS, mPaint);
    }

    private void drawWavePath(Canvas canvas) {
        long currentTime = System.currentTimeMillis();
        // Restarts the wave timeline once a full repeat period has passed.
        if (currentTime - mLastUpdateTime >= MINI_BAR_REPEAT_TIME) {
            mLastUpdateTime = currentTime;
        }
        for (int i = 0; i < mBarCount; i++) {
            drawMiniBar(i, canvas, currentTime);
        }
    }

    private int getItemHeight(int pos) {
        // Group index is pos / 3, capped at the last array entry. Example: max 20 dp at density 3
        // gives 60 px. nextInt(65) yields 0 to 64, so the factor spans 0.35 to 0.99; a roll of 15
        // gives 0.5 and 30 px, never below the minimum.
        int index = Math.min(pos / VOICE_BAR_GROUP_SIZE, mMaxHeightArray.length - 1);
        int maxHeight = (int) (mMaxHeightArray[index] * mDensity + 0.5f);
        double percent = (mRandom.nextInt(65)) / 100.0 + 0.35;//0.35-1
        return Math.max((int) (maxHeight * percent), mMinBarHeight);
    }

    private void updateTargetHeightArray() {
        for (int i = 0; i < mTargetHeightArray.length; i++) {
            mTargetHeightArray[i] = getItemHeight(i);
        }
    }

    @RemotableViewMethod
    public void setColor(int color) {
        foreColor = color;
        mPaint.setColor(color);
        mPaint.setShader(createLinearGradient(color, color, color));
        invalidate();
    }

    @RemotableViewMethod
    public void startVoiceAnim(int color) {
        if (mIsAnimating) {
            return;
        }
        AppLogger.log(TAG, "startVoiceAnim");
        mLastUpdateTime = System.currentTimeMillis();
        mIsAnimating = true;
        mIsAnimatePaused = false;
        updateTargetHeightArray();
        invalidate();
    }

    @RemotableViewMethod
    public void startWaiting(int color) {
        AppLogger.log(TAG, "startWaiting");
        mIsAnimatePaused = true;
        mIsStopFirstPhaseVoice = true;
        Arrays.fill(mTargetHeightArray, mMinBarHeight);
        mStopVoiceTime = System.currentTimeMillis();
    }

    @RemotableViewMethod
    public void stopVoiceAnim(int color) {
        AppLogger.log(TAG, "stopVoiceAnim");
        resetView(0);
    }

    @RemotableViewMethod
    public void resetView(int color) {
        mIsAnimating = false;
        mIsFirstPhase = true;
        mIsStopFirstPhaseVoice = false;
        mIsInitStopTime = false;
        Arrays.fill(mOriginHeightArray, mMinBarHeight);
        Arrays.fill(mTargetHeightArray, mMinBarHeight);
    }
}
