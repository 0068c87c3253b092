/*
 * Bar width, gap and maximum height are zero until init reads the display density, and before it
 * setSimpleMaxHeightDp and setSoundWaveSize scale by 1. Changes reach the screen only by
 * invalidating the view given to attachTo; the max-height setters, setFollowSystemColor and
 * setSoundWaveType do not invalidate, so they show on the next redraw. drawSoundWave centres the
 * row and keeps each bar between the bar width and the canvas height: 5 bars at density 2 make 5*6
 * + 4*4 = 46px. Realtime data outranks the animation state until setRealtimeStateIdle, and the
 * waiting state draws flat bars.
 */
package soundwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the widget SDK's sound-wave engine behind its wave view: a row of rounded bars in
 * the wave colour. Realtime FFT values set the bar heights (scaled to the realtime maximum);
 * otherwise the simulation heights (or, with none, the simple maximum) are drawn while the
 * animation runs, and flat bars while it is stopped or paused. It keeps no animation clock of its
 * own: each change redraws the view.
 */
public class BarAnchorHelper {
    public static final int STATE_IDLE = 0;
    public static final int STATE_REALTIME = 1;
    public static final int ANIM_STOPPED = 0;
    public static final int ANIM_RUNNING = 1;
    public static final int ANIM_PAUSED = 2;
    public static final int ANIM_WAITING = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private View view;
    private Context context;
    private float density = 1f;
    private int barCount = 5;
    private float barWidth;
    private float barGap;
    private int color = Color.GRAY;
    private boolean followSystemColor;
    private int realtimeState = STATE_IDLE;
    private int animStatus = ANIM_STOPPED;
    private int[] simulationHeights;
    private float[] realtimeFft;
    private float realtimeMaxHeight;
    private float simpleMaxHeight;
    private int type;
    private int width;
    private int height;

    public void attachTo(View view) {
        this.view = view;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
        simpleMaxHeight = 16 * density;
        realtimeMaxHeight = simpleMaxHeight;
    }

    public void updateSystemColor() {
        redraw();
    }

    public void updateModeColor() {
        redraw();
    }

    public int getRealtimeState() {
        return realtimeState;
    }

    public int getSimulationAnimStatus() {
        return animStatus;
    }

    public int[] getSimulationHeightsArray() {
        return simulationHeights;
    }

    public int getSoundWaveColor() {
        return color;
    }

    public boolean isFollowSystemColor() {
        return followSystemColor;
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
    }

    public void release() {
        animStatus = ANIM_STOPPED;
        realtimeFft = null;
    }

    public int getMinHeight() {
        return (int) Math.ceil(Math.max(simpleMaxHeight, realtimeMaxHeight));
    }

    public float getBarWidth() {
        return barWidth;
    }

    public int getBarCount() {
        return barCount;
    }

    public float getBarGap() {
        return barGap;
    }

    public String getDebugInfo() {
        return "bars=" + barCount + " state=" + realtimeState + " anim=" + animStatus + " type=" + type;
    }

    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    public void setRealtimeMaxHeightPx(float px) {
        realtimeMaxHeight = px;
    }

    public void setRealtimeStateIdle() {
        realtimeState = STATE_IDLE;
        realtimeFft = null;
        redraw();
    }

    public void setSimpleMaxHeightDp(float dp) {
        simpleMaxHeight = dp * density;
    }

    public void setSimpleMaxHeightPx(float px) {
        simpleMaxHeight = px;
    }

    public void setSimulationHeightsArray(int[] heights) {
        simulationHeights = heights;
        redraw();
    }

    public void setSoundWaveColor(int color) {
        this.color = color;
        redraw();
    }

    public void setSoundWaveColorResId(int colorResId) {
        if (context != null) {
            setSoundWaveColor(context.getColor(colorResId));
        }
    }

    public void setSoundWaveNumber(int number) {
        barCount = Math.max(1, number);
        redraw();
    }

    public void setSoundWaveSize(int barWidthDp) {
        barWidth = barWidthDp * density;
        redraw();
    }

    public void setSoundWaveType(int type) {
        this.type = type;
    }

    public void startSoundWaveAnim() {
        animStatus = ANIM_RUNNING;
        redraw();
    }

    public void startWaitingAnim() {
        animStatus = ANIM_WAITING;
        redraw();
    }

    public void pauseSoundWaveAnim() {
        animStatus = ANIM_PAUSED;
        redraw();
    }

    public void stopSoundWaveAnim() {
        animStatus = ANIM_STOPPED;
        redraw();
    }

    public void updateRealtimeFFT(float[] fft) {
        realtimeFft = fft;
        realtimeState = STATE_REALTIME;
        redraw();
    }

    public void drawSoundWave(Canvas canvas, int w, int h) {
        paint.setColor(color);
        float total = barWidth * barCount + barGap * (barCount - 1);
        float left = (w - total) / 2f;
        for (int i = 0; i < barCount; i++) {
            float barHeight = Math.max(barWidth, Math.min(h, barHeight(i)));
            float top = (h - barHeight) / 2f;
            bar.set(left, top, left + barWidth, top + barHeight);
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint);
            left += barWidth + barGap;
        }
    }

    private float barHeight(int i) {
        if (realtimeState == STATE_REALTIME && realtimeFft != null && realtimeFft.length > 0) {
            float value = Math.abs(realtimeFft[i % realtimeFft.length]);
            return Math.min(1f, value) * realtimeMaxHeight;
        }
        if (animStatus != ANIM_RUNNING) {
            return barWidth;
        }
        if (simulationHeights != null && simulationHeights.length > 0) {
            return simulationHeights[i % simulationHeights.length] * density;
        }
        return simpleMaxHeight;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
