/*
 * Draws a row of rounded vertical bars for an app widget, animated in two phases and driven by
 * RemoteViews calls. startVoiceAnim picks random target heights and starts a redraw loop in which
 * onDraw blends each bar linearly from its origin height to its target height over 180 ms, then
 * copies the targets into the origins and draws new random targets. startWaiting flattens the
 * targets to the minimum height; 360 ms later onDraw switches to a second phase where drawWavePath
 * sends a staggered rise-and-fall across the bars, repeating every 1164 ms. stopVoiceAnim and
 * resetView end the loop and return to the first phase with flat bars. Only the two-argument
 * constructor calls init, which loads sizes, count, color and the height table.
 */
package com.android.notes.appwidget.effectwidget.view;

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

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import java.util.Arrays;
import java.util.Random;

/**
 * 实现动态音量条的View
 */
@RemoteViews.RemoteView
public class VoiceAnimatedView extends View {
    private static final String TAG = "EFFECT-VoiceAnimatedView";
    // 第一阶段语音输入波动图的高度比
    private static final float[] HEIGHT_PERCENT = {0.6f, 1.0f, 0.6f};

    // 最小化音量条的时长
    private static final int MINI_BAR_PERIOD_MILLS = 250;

    /**
     * Gap in ms between the pulse starts of neighbouring bars in the second phase; with 9 bars the
     * last pulse starts 8 × 83 = 664 ms after the first.
     */
    private static final int MINI_BAR_DELAY_MILLS = 83;

    // 第二阶段语音输入等待
    private static final int MINI_BAR_REPEAT_TIME = 1164;

    // 每个音量条的宽度
    private int mBarWidth;
    // 每个音量条的间距
    private int mBarMarginHorizontal;

    // 音量条的圆角半径
    private static final int VOICE_BAR_RADIUS = 5;

    // 音量条的最低高度
    private int mMinBarHeight;
    // 音量条的个数
    private int mBarCount;

    // 音量条的中间位置
    private int mBarMiddlePos;
    // 音量条将要刷新的自高度时间
    private static final int TARGET_HEIGHT_UPDATE_TIME = 180;

    // 每个音量条的最大高度
    private int[] mMaxHeightArray;
    /**
     * Per-bar pixel heights that each first-phase frame blends from (origin) and toward (target);
     * both arrays hold mBarCount entries.
     */
    private int[] mOriginHeightArray;
    private int[] mTargetHeightArray;
    /**
     * Set by startWaiting; onDraw leaves the first phase once 360 ms have passed since this time.
     */
    private long mStopVoiceTime;
    /**
     * Cubic easing for the second-phase pulse: it maps 0 to 0 and 1 to 1, with a slow start and a
     * slow end.
     */
    private PathInterpolator mWaveInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    // 屏幕密度系数
    private float mDensity;

    /**
     * Last color given to setColor, used for all three stops of the gradient shader.
     */
    private int foreColor = 0;
    // 音量条的画笔
    private Paint mPaint;
    private RectF mRectF;
    private float mCurrentVolumePercent;

    // 上次刷新时间
    private long mLastUpdateTime;
    // 初始化的时间是否被迭代
    private boolean mIsInitStopTime = false;

    /**
     * While set, onDraw requests another frame after each draw, and startVoiceAnim returns at
     * once.
     */
    private boolean mIsAnimating = false;

    // 动画是否暂定，也就是录音文件在转码
    private boolean mIsAnimatePaused = false;

    // 是否在处于第一阶段转二阶段的状态
    private boolean mIsStopFirstPhaseVoice = false;
    /**
     * Keeps init from reading the attributes a second time.
     */
    private boolean isInit = false;
    // 当前处于第一阶段，即实时语音输入阶段
    private boolean mIsFirstPhase = true;

    // 每三个音量条作为一组，统一处理随机高度
    private static final int VOICE_BAR_GROUP_SIZE = 3;

    private Random mRandom;

    /**
     * Bar count used when the layout gives no count attribute.
     */
    private static final int DEFAULT_BAR_COUNT = 9;

    public VoiceAnimatedView(Context context) {
        super(context);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The gradient runs horizontally across the full current width at mid-height, so its size is
     * fixed by the view's size at the time of the call.
     */
    private LinearGradient createLinearGradient(int startColor, int centerColor, int endColor) {
        return new LinearGradient(0, getHeight() / 2.0f, getWidth(), getHeight() / 2.0f, new int[] { startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
    }

    /**
     * 触发语音录制/播放，开始动态绘制音量条
     */
    @RemotableViewMethod
    public void startVoiceAnim(int viewId) {
        // A repeated start is ignored, so the running segment timing and heights are not
        // restarted.
        if (mIsAnimating) {
            return;
        }
        LogUtils2.log(TAG, "startVoiceAnim");
        // 记录开始刷新的时间
        mLastUpdateTime = System.currentTimeMillis();
        // 动画是否在运行中
        mIsAnimating = true;

        mIsAnimatePaused = false;

        // Fresh targets, so the first 180 ms blend from the current origins toward them.
        updateTargetHeightArray();
        invalidate();
    }

    /**
     * 录制完成，开始音量条语音转文字中，需要暂停动画
     */
    @RemotableViewMethod
    public void startWaiting(int viewId) {
        LogUtils2.log(TAG, "startWaiting");
        // 语音输入阶段暂停，转入等待输入阶段
        mIsAnimatePaused = true;
        // Makes onDraw stop drawing new random targets, stretch the blend to 360 ms and hand over
        // to the second phase after 360 ms.
        mIsStopFirstPhaseVoice = true;
        // 为每个音量条初始化固定高度
        Arrays.fill(mTargetHeightArray, mMinBarHeight);
        mStopVoiceTime = System.currentTimeMillis();
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInit) {
            return;
        }
        // Attributes from the layout; each value below falls back to a resource when the attribute
        // is absent, and the array is recycled after the last read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceAnimatedView);
        // 获取资源对象
        Resources resources = context.getResources();
        // 获取屏幕密度
        mDensity = resources.getDisplayMetrics().density;
        // 设置最小音量条高度
        mMinBarHeight = (int) a.getDimension(R.styleable.VoiceAnimatedView_bar_layout_min_height,
                resources.getDimensionPixelSize(R.dimen.voice_bar_min_height));
        // 设置音量条的宽度
        mBarWidth = (int) a.getDimension(R.styleable.VoiceAnimatedView_bar_layout_width,
                resources.getDimension(R.dimen.voice_bar_width));
        // 设置音量条的间距
        mBarMarginHorizontal = (int) a.getDimension(R.styleable.VoiceAnimatedView_bar_layout_margin_horizontal,
                resources.getDimension(R.dimen.voice_bar_margin_horizontal));
        // 设置音量条的个数
        mBarCount = a.getInteger(R.styleable.VoiceAnimatedView_bar_layout_count, DEFAULT_BAR_COUNT);
        // 设置中间音量条的位置
        mBarMiddlePos = mBarCount / 2;
        // 获取外面定义的每个音量的高度
        mMaxHeightArray = resources.getIntArray(R.array.voice_bar_max_height);

        // Bars start flat at the minimum height; the targets stay zero until startVoiceAnim fills
        // them, and drawBar never draws below the minimum.
        mOriginHeightArray = new int[mBarCount];
        Arrays.fill(mOriginHeightArray, mMinBarHeight);
        mTargetHeightArray = new int[mBarCount];

        //设置画笔和音量条的形状
        mPaint = new Paint();
        // The resource color is only the fallback for the color attribute.
        int defaultBarColor = resources.getColor(R.color.voice_bar_color, null);
        mPaint.setColor(a.getColor(R.styleable.VoiceAnimatedView_bar_layout_color, defaultBarColor));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mRectF = new RectF();

        mRandom = new Random();
        isInit = true;
        a.recycle();
    }

    /**
     * 每个音量条的高度刷新
     */
    private void updateTargetHeightArray() {
        // Each bar gets its own random height, so neighbours in one group still differ.
        for (int i = 0; i < mTargetHeightArray.length; i++) {
            // 音量条的随机高度
            mTargetHeightArray[i] = getItemHeight(i);
        }
    }

    /**
     * Bars share a maximum in groups of three, capped at the table's last entry: for 9 bars, bar 7
     * uses entry 2 when the table has three or more entries. The table value is multiplied by
     * density and rounded to pixels, then scaled by 0.35 to 0.99, since nextInt(65) gives 0 to 64;
     * e.g. value 20 at density 3 is 60 px, and a draw of 30 gives 60 × 0.65 = 39 px.
     */
    private int getItemHeight(int pos) {
        // 每三组音高度随机选择
        // 比如：将第1，2，3组，将第4,5,6作为一组
        int maxHeightIndex = Math.min(pos / VOICE_BAR_GROUP_SIZE, mMaxHeightArray.length - 1);
        // 最大高度
        int maxHeightPx = (int) (0.5f + mMaxHeightArray[maxHeightIndex] * mDensity);
        // 随机高度
        int randomHeight = (int) (maxHeightPx * (mRandom.nextInt(65) / 100.0 + 0.35));
        // The minimum height is the floor for small tables or low draws.
        return Math.max(randomHeight, mMinBarHeight);
    }

    private void drawBar(int i, Canvas canvas, long currentTime) {
        // The blend takes 180 ms, or 360 ms while handing over to the second phase, so the bars
        // sink to the flat targets more slowly.
        float gapTime = mIsStopFirstPhaseVoice ? TARGET_HEIGHT_UPDATE_TIME * 2 : TARGET_HEIGHT_UPDATE_TIME;
        float percent = (currentTime - mLastUpdateTime) * 1.0f / gapTime;
        float fromHeight = mOriginHeightArray[i];
        float tagHeight = mTargetHeightArray[i];
        // Linear blend: 90 ms into a 180 ms segment, origin 20 and target 60 give 20 + 40 × 0.5 =
        // 40 px.
        float barHeight = Math.max(mMinBarHeight, fromHeight + (tagHeight - fromHeight) * percent);
        // Bar i starts half a bar width in from the left: with width 6 and margin 4, bar 2 starts
        // at 2 × 10 + 3 = 23. Each bar is centred vertically.
        mRectF.left = i * (mBarWidth + mBarMarginHorizontal) + (mBarWidth / 2.0f);
        mRectF.right = mRectF.left + mBarWidth;
        mRectF.top = (getHeight() - barHeight) * 0.5f;
        mRectF.bottom = mRectF.top + barHeight;
        // The corner radius is in pixels and does not change with density.
        canvas.drawRoundRect(mRectF, VOICE_BAR_RADIUS, VOICE_BAR_RADIUS, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画音量条
        if (mIsFirstPhase) {
            // Without init neither array exists, so nothing is drawn.
            if (mOriginHeightArray == null || mTargetHeightArray == null) {
                return;
            }

            long currentTimeMills = System.currentTimeMillis();
            if (mIsAnimating) {
                // At the end of a 180 ms segment the reached targets become the new origins; new
                // random targets are drawn only before startWaiting, and after it the bars settle
                // at the flat targets.
                if (currentTimeMills - mLastUpdateTime >= TARGET_HEIGHT_UPDATE_TIME) {
                    mLastUpdateTime = currentTimeMills;
                    System.arraycopy(mTargetHeightArray, 0, mOriginHeightArray, 0, mOriginHeightArray.length);
                    if (!mIsStopFirstPhaseVoice) {
                        updateTargetHeightArray();
                    }
                }
            }
            if (mIsStopFirstPhaseVoice) {
                // The switch is one-way until resetView sets mIsFirstPhase back to true.
                if (currentTimeMills - mStopVoiceTime >= 2 * TARGET_HEIGHT_UPDATE_TIME) {
                    mIsFirstPhase = false;
                }
            }
            // Drawn from the centre outward in mirrored pairs: for 9 bars, 4, then 3 and 5, 2 and
            // 6, 1 and 7, 0 and 8.
            drawBar(mBarMiddlePos, canvas, currentTimeMills);
            for (int i = mBarMiddlePos - 1; i >= 0; i--) {
                drawBar(i, canvas, currentTimeMills);
                drawBar(mBarCount - i - 1, canvas, currentTimeMills);
            }
        } else {
            drawWavePath(canvas);
        }

        // Each frame asks for the next one, so the loop runs until resetView clears mIsAnimating.
        if (mIsAnimating) {
            postInvalidate();
        }

    }

    private void drawWavePath(Canvas canvas) {
        long currentTimeMills = System.currentTimeMillis();
        // Restarts the wave cycle every 1164 ms by moving its start time.
        if ((currentTimeMills - mLastUpdateTime >= MINI_BAR_REPEAT_TIME)) {
            mLastUpdateTime = currentTimeMills;
        }

        for (int i = 0; i < mBarCount; i++) {
            drawMiniBar(i, canvas, currentTimeMills);
        }
    }

    private void drawMiniBar(int i, Canvas canvas, long currentTimeMills) {
        // Bar i's pulse starts i × 83 ms into the cycle and takes 250 ms to rise and 250 ms to
        // fall, since values from 1 to 2 are mirrored to 2 − percent and anything outside 0 to 2
        // is 0. At 500 ms, bar 1 gets (500 − 83) / 250 = 1.668, which becomes 0.332. For 9 bars
        // the last pulse ends at 664 + 500 = 1164 ms, the cycle length.
        float percent = (currentTimeMills - mLastUpdateTime - i * 1.0f * MINI_BAR_DELAY_MILLS) / MINI_BAR_PERIOD_MILLS;
        if (!(percent < 0) && !(percent > 2.0)) {
            percent = (percent > 1.0) && (percent <= 2.0) ? 2.0f - percent : percent;
        } else {
            percent = 0.0f;
        }
        float sinPercent = mWaveInterpolator.getInterpolation(percent);
        // 根据插值计算高度，且不低于最低高度
        float newBarHeight = mDensity * 13 * sinPercent;
        float barHeight = Math.max(mMinBarHeight, newBarHeight);

        mRectF.left = i * (mBarWidth + mBarMarginHorizontal) + (mBarWidth / 2.0f);
        mRectF.right = mRectF.left + mBarWidth;
        mRectF.top = (getHeight() - barHeight) * 0.5f;
        mRectF.bottom = mRectF.top + barHeight;
        canvas.drawRoundRect(mRectF, VOICE_BAR_RADIUS, VOICE_BAR_RADIUS, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //代码专门适配了view的wrap_content逻辑
        int viewWidth = mBarWidth * (mBarCount + 1) + mBarMarginHorizontal * (mBarCount - 1);
        // For wrap_content the width is one extra bar width plus the gaps, which leaves half a bar
        // on each side to match drawBar's offset: 9 bars of width 6 and margin 4 give 60 + 32 =
        // 92. A wrap_content height is measured as 0.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(viewWidth, 0);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(viewWidth, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 恢复View原始状态
     */
    @RemotableViewMethod
    public void resetView(int viewId) {
        // Clears the loop and phase flags and flattens both height arrays; the viewId argument is
        // not read.
        mIsAnimating = false;
        mIsFirstPhase = true;
        mIsStopFirstPhaseVoice = false;
        mIsInitStopTime = false;
        Arrays.fill(mOriginHeightArray, mMinBarHeight);
        Arrays.fill(mTargetHeightArray, mMinBarHeight);
    }

    /**
     * 停止动态音量条
     */
    @RemotableViewMethod
    public void stopVoiceAnim(int viewId) {
        LogUtils2.log(TAG, "stopVoiceAnim");
        // resetView does not read its argument, so 0 is passed.
        resetView(0);
    }

    /**
     * 更新音量条的颜色
     */
    @RemotableViewMethod
    public void setColor(int color) {
        foreColor = color;
        mPaint.setColor(color);
        // Every stop is the same color, so the shader fills the bars with that one color.
        mPaint.setShader(createLinearGradient(foreColor, foreColor, foreColor));
        invalidate();
    }
}
