/*
 * Draws a row of 57 rounded bars that move like a voice waveform while recording. init must run
 * once before anything is drawn; beginVoiceAnimation then picks random target heights and starts a
 * redraw loop. Every 200 ms onDraw makes the old targets the new starting heights and picks fresh
 * targets, and each frame draws every bar linearly interpolated between the two. endVoiceAnimation
 * stops requesting frames, and resumeIfPaused restarts only after such an end.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.Logger;

import java.util.Random;

public class VoiceAnimatedView extends View {
    private final static String TAG = "VoiceAnimatedView";

    // 记录波形动画
    private Paint paint;
    private RectF barRect;
    // 当前波形高度
    private int[] currentHeights;
    /**
     * Height scale by position within each group of 11 bars, peaking at 1.0 in the middle of the
     * group.
     */
    private static final float[] barScales = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f};
    private int minBarHeight;
    private int barWidth;
    private int barMargin;
    /**
     * Maximum height per group of 11 bars in dp; computeTargetHeight converts it to pixels with
     * density.
     */
    private int[] maxBarHeights;
    private int[] targetHeights;
    private long animStartTime;
    private boolean animating = false;
    private boolean paused = false;
    private Random random;//用来获取随机波动量，更自然一点
    private float volumePercent;//当前音量占比
    private float density;

    private boolean initialized = false;//防止二次初始化

    public VoiceAnimatedView(Context context) {
        super(context);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化尺寸、画笔等绘制所需的资源
     */
    public void init(Context context) {

        // Guards repeat calls, so sizes, arrays and the paint are set up only once.
        if (initialized) {
            return;
        }

        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        minBarHeight = resources.getDimensionPixelSize(R.dimen.voice_animated_view_min_height);
        barWidth = resources.getDimensionPixelSize(R.dimen.voice_animated_view_width);
        barMargin = resources.getDimensionPixelSize(R.dimen.voice_animated_view_margin_horizontal);
        maxBarHeights = resources.getIntArray(R.array.voice_anim_view_max_height);
        // 初始化当前放置的波形，全是最低高度
        currentHeights = new int[57];
        for (int i = 0; i < currentHeights.length; ++i) {
            currentHeights[i] = minBarHeight;
        }
        // 初始化目标波形
        targetHeights = new int[57];

        paint = new Paint();
        paint.setColor(resources.getColor(R.color.record_finish_text_color_normal));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // 波形的位置
        barRect = new RectF();
        random = new Random();
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before init the arrays are null and nothing is drawn.
        if (currentHeights == null || targetHeights == null) {
            return;
        }

        // 每200ms更新一次目标波形
        long currentTime = System.currentTimeMillis();
        // Snapping current heights to the old targets keeps the bars continuous, since the
        // interpolation has nearly reached them by 200 ms.
        if (currentTime - animStartTime >= 200) {
            animStartTime = currentTime;
            for (int i = 0; i < currentHeights.length; ++i) {
                currentHeights[i] = targetHeights[i];
            }
            updateTargets();
        }

        // 画最中心的波形
        drawBar(28, canvas, currentTime);
        // 画其他间隔波形，线性插值
        for (int i = 27; i >= 0; --i) {
            // Draws the pair mirrored around the center: i = 27 draws bars 27 and 29, and i = 0
            // draws 0 and 56, so each bar is drawn once.
            drawBar(i, canvas, currentTime);
            drawBar(currentHeights.length - i - 1, canvas, currentTime);
        }

        if (animating) {
            // Requests the next frame, so onDraw keeps looping until endVoiceAnimation clears the
            // flag.
            postInvalidate();
        }
    }

    private void drawBar(int i, Canvas canvas, long currentTime) {
        // Fraction of the 200 ms step elapsed; it stays below 1 because onDraw resets
        // animStartTime once 200 ms pass.
        float percent = (currentTime - animStartTime) * 1.0f / 200;
        int targetHeight = targetHeights[i];
        int barHeight = (int) (currentHeights[i] + (targetHeight - currentHeights[i]) * percent);
        barHeight = Math.max(minBarHeight, barHeight);
        int index = i - 28;//相对最中心波形的偏移
        // Centers bar 28 and steps by bar width plus margin: in a 600 px view with 4 px bars and 6
        // px margins, bar 28 starts at 298 and bar 27 at 288.
        barRect.left = (getWidth() - barWidth) * 0.5f + index * (barWidth + barMargin);
        barRect.right = barRect.left + barWidth;
        // Each bar is centered vertically in the view.
        barRect.top = (getHeight() - barHeight) * 0.5f;
        barRect.bottom = barRect.top + barHeight;
        // 获取正确的左右边界，绘制圆角矩形
        canvas.drawRoundRect(barRect, 5, 5, paint);
    }

    //设置当前音量占比
    public void setCurrentVolumePercent(float currentVolumePercent) {
        if (currentVolumePercent < 0.1f) {
            // Small volumes are lifted: 0.05 becomes 0.2 and 0 becomes 0.1.
            currentVolumePercent = 0.1f + currentVolumePercent * 2;
        }
        volumePercent = currentVolumePercent;
    }

    /**
     * 更新所有波形的目标高度
     */
    private void updateTargets() {
        for (int i = 0; i < targetHeights.length; ++i) {
            targetHeights[i] = computeTargetHeight(i);
        }
    }

    /**
     * 根据波形所在区间的最高高度和随机系数，计算目标高度
     *
     * @param i 波形序列
     * @return 目标高度
     */
    private int computeTargetHeight(int i) {
        // Bars fall into groups of 11 by index, so bar 30 is in group 2 at position 8 with scale
        // 0.7; the min keeps later bars on the last entry when the array is shorter.
        int j = Math.min(i / 11, maxBarHeights.length - 1);
        // Converts dp to pixels with rounding: density 2 and an entry of 20 give 40.
        int mult = (int) (density * maxBarHeights[j] + 0.5f);
        // 总最高系数=[0.65-1.00)
        double top = 0.65 + random.nextInt(35) / 100.0;
        // 区间内的位置，用于取高度比例
        int index = Math.min(i - j * 11, barScales.length - 1);
        // Continuing the example, a factor of 0.8 turns 40 into 32.
        mult = (int) (mult * top);
        // 中心波形直接取最高值，其余再乘以0.0-1.0的随机系数和区间内的高度比例
        mult = i == 28 ? mult : (int) (random.nextFloat() * mult * barScales[index]);
        // A random factor near zero still yields at least minBarHeight.
        return Math.max(mult, minBarHeight);
    }


    /**
     * 开始录音动画
     */
    public void beginVoiceAnimation() {
        Logger.debug(TAG, "startVoiceAnim");
        // Restarts the 200 ms step and recomputes targets so the first frames animate from the
        // current heights; init must have run, or updateTargets fails on the null array.
        animStartTime = System.currentTimeMillis();
        animating = true;
        paused = false;
        updateTargets();
        invalidate();
    }

    /**
     * 停止录音动画
     */
    public void endVoiceAnimation() {
        Logger.debug(TAG, "stopVoiceAnim");
        animating = false;
        // Only this sets paused, so resumeIfPaused restarts the animation only after an explicit
        // end.
        paused = true;
    }

    /**
     * 若动画曾被停止，则重新开始
     */
    public void resumeIfPaused() {
        if (initialized && paused) {
            beginVoiceAnimation();
        }
    }
}
