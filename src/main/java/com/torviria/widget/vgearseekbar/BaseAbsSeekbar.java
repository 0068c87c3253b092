/*
 * Builds a seek bar that snaps to discrete ticks on top of VBaseGearAdjuster. Values from keys,
 * accessibility or code go through setProgressInternal to applyProgress, which maps them to the
 * nearest tick with setProgressFromPosition and then moves the thumb. Drawing runs drawBelowThumb
 * to drawTrack, which paints the progress and then the tick marks, and drawAboveThumb then paints
 * the thumb. When setTickLevel has set levelChanged or measuring has set ticksDirty,
 * syncTickProgress (called from drawTicks) applies the current tick's progress again on the next
 * draw. On gear-capable devices a value set while the fromUser field is true is kept raw rather
 * than snapped.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

import java.util.HashMap;

public abstract class BaseAbsSeekbar extends VBaseGearAdjuster {
    /** The tick drawn highlighted, counted from 1; -1 for none. */
    protected int highlightTick = -1;

    /**
     * True from startTrackingTouch until stopTrackingTouch; it is set before the listener is
     * called.
     */
    protected boolean isTracking;
    protected boolean followSystemTalkback = true;
    protected int defaultAlpha = 0x50;
    protected int keyStep = 1; // 通过键盘的方向建可以调整档位，一次承后的步长，默认为1

    protected boolean isPressedState = false;
    protected float touchOffset;
    protected int dragStartProgress;
    protected float dragStartX;
    protected float scaleOffset = 0;
    protected boolean showTicks;

    public BaseAbsSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Ticks are hidden only when the device supports gear and isTalkbackCustomized returns
        // true. That method is a subclass override called during construction, so it must not
        // depend on subclass fields.
        showTicks = !GearUtils.supportsGear || !isTalkbackCustomized();
        // A style that gives no positive minHeight falls back to the theme dimension, and the
        // track height always starts equal to the final minimum height.
        if (!(minHeight > 0)) {
            minHeight = themeContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        }
        trackHeight = minHeight;
        setMinHeight(minHeight);
    }

    @Override
    void startTrackingTouch() {
        isTracking = true;
        if (gearChangeListener != null) {
            gearChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void stopTrackingTouch() {
        isTracking = false;
        if (gearChangeListener != null) {
            gearChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Called last in onTouchDown so that a scrolling ancestor cannot take the drag away once the
     * bar is pressed.
     */
    protected void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void drawTickLayer(Canvas canvas) {
        drawTicks(canvas);
    }

    /**
     * Returns early when there are no ticks. Otherwise it syncs progress before the showTicks
     * check, so a pending level change is applied on every draw even when ticks are hidden. Marks
     * are only painted for three or more ticks.
     */
    protected void drawTicks(Canvas canvas) {
        if (tickCount <= 0) {
            return;
        }
        syncTickProgress();
        if (showTicks) {
            Drawable tickDrawable = this.tickMark;
            if (tickDrawable != null && tickCount - 1 > 1) {
                int w = tickDrawable.getIntrinsicWidth();
                int h = tickDrawable.getIntrinsicHeight();
                // A negative intrinsic size becomes a half-extent of 1, giving a 2-pixel box.
                // Bounds are centred on the origin so that each translate puts a tick's centre on
                // its spot.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;
                // 设置图片边界
                tickDrawable.setBounds(-halfW, -halfH, halfW, halfH);
                // 计算档点间最小距离
                float spacing = (getWidth() - getPaddingLeft() - getPaddingRight() - w) / (float) (tickCount - 1);
                // Ticks are spread over the content width minus one drawable width, so the end
                // centres sit halfW inside the padding. For example, width 340, padding 20 on each
                // side, a 20-pixel drawable and 5 ticks give (340-40-20)/4 = 70 px. The save is
                // restored after the loop so the translations do not leak into the thumb drawing.
                int saveCount = canvas.save();
                // 平移画布至指定左位置
                canvas.translate(getPaddingLeft() + halfW, (float) (getHeight()) / 2.0f);
                for (int i = 0; i < tickCount; i++) {
                    // highlightTick counts from 1 while i counts from 0. The highlighted tick uses
                    // gearTickDrawable with the plain tick's bounds, and when that drawable is
                    // null the plain tick is drawn in its place.
                    boolean highlight = highlightTick != -1 && (i + 1 == highlightTick);
                    Drawable glowTickDrawable = highlight ? gearTickDrawable : null;
                    if (glowTickDrawable != null) {
                        glowTickDrawable.setBounds(tickDrawable.getBounds());
                        glowTickDrawable.draw(canvas);
                        // 若当前绘制的是最后一个点，则无需移动画布
                        if (i != tickCount - 1) {
                            canvas.translate(spacing, 0);
                        }
                    } else {
                        // 若当前绘制的是最后一个点，则无需移动画布
                        if (i == tickCount - 1) {
                            tickDrawable.draw(canvas);
                        } else {
                            tickDrawable.draw(canvas);
                            // 手动平移画布
                            canvas.translate(spacing, 0);
                        }
                    }
                }
                // 恢复画布至指定到位置
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Sets the colours to white and the theme background colour, then swaps in the given colour
     * under the progress key of the colour map. Because -1 means keep the drawable's own colour
     * and Color.WHITE is also -1, passing white leaves the colour unchanged. The result is wrapped
     * with half the gear width dimension.
     */
    protected Drawable createLevelDrawable(int color) {
        Drawable resource = getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5);
        setColorsInternal(Color.WHITE, VResUtils.getColor(themeContext, R.color.torviria_seekbar_color_seekbar_background_rom13_5));
        if (color != -1) {
            HashMap colorMap = new HashMap<>();
            colorMap.put("GEARSEEKBAR_PROGRESS_ROM13_5", color);
            resource = GearUtils.applyColorMap(resource, colorMap);
        }
        return GearUtils.wrapLevelDrawable(themeContext, resource, getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2);
    }

    /**
     * Acts only after setTickLevel set levelChanged or a measure or tick count change set
     * ticksDirty. Clearing fromUser first makes gear devices snap to tickPositions[currentTick]
     * instead of keeping a raw value. levelChanged is cleared here, and ticksDirty is cleared by
     * buildTickPositions.
     */
    protected void syncTickProgress() {
        if (levelChanged || ticksDirty) {
            if (tickPositions == null || ticksDirty) {
                buildTickPositions();
            }
            fromUser = false;
            setProgressInternal(tickPositions[currentTick], false, false);
            levelChanged = false;
        }
    }

    /**
     * Without a thumb nothing is laid out. The bar height is the maximum height capped by the room
     * inside the vertical padding, and whichever of bar and thumb is taller is centred, with the
     * other centred inside it.
     */
    @Override
    protected void layoutDrawables(int contentWidth, int contentHeight) {
        if (thumb == null) {
            return;
        }
        super.layoutDrawables(contentWidth, contentHeight);
        int availableTrackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable trackDrawable = getCurrentDrawableCompat();
        Drawable thumbDrawable = thumb;
        int barHeight = Math.min(getMaxHeightCompat(), availableTrackHeight);
        // A thumbHeight of 0 means the thumb's intrinsic height is used.
        int thumbHeight = this.thumbHeight == 0 ? (thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight()) : this.thumbHeight;
        // Here thumbTop is the bar's top edge and trackTop is the thumb's top edge. For example,
        // 48 px of room, bar 4 and thumb 20 give trackTop (48-20)/2 = 14 and thumbTop 14+(20-4)/2
        // = 22, so the bar spans 22 to 26 around the centre line at 24.
        int trackTop;
        int thumbTop;
        if (thumbHeight > barHeight) {
            trackTop = (availableTrackHeight - thumbHeight) / 2;
            thumbTop = trackTop + (thumbHeight - barHeight) / 2;
        } else {
            thumbTop = (availableTrackHeight - barHeight) / 2;
            trackTop = thumbTop + (barHeight - thumbHeight) / 2;
        }
        if (trackDrawable != null) {
            trackDrawable.setBounds(0, thumbTop, contentWidth - getPaddingEnd() - getPaddingStart(), thumbTop + barHeight);
        }

        if (thumbDrawable != null) {
            onThumbChanged(contentWidth, thumbDrawable, getScale(), trackTop);
        }
    }

    /**
     * Snaps the value through setProgressFromPosition, then repositions the thumb for the current
     * width. It returns true in every case, so onKeyDown and the accessibility scroll action treat
     * each call as applied.
     */
    public boolean applyProgress(int progress, boolean fromUser, boolean animate, boolean roundToStep) {
        setProgressFromPosition(progress, fromUser, animate);
        onThumbChanged(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    /**
     * 收到外部进度后转换到档位进度
     *
     * @param index
     */
    protected void setProgressFromPosition(int index, boolean fromUser, boolean force) {
        // The value is mapped to the nearest tick by calcTickIndex. For example, max 100, min 0
        // and 5 ticks give interval 25, so 60 -> (int)(2.4 + 0.5) = 2.
        if (tickPositions == null || ticksDirty) {
            buildTickPositions();
        }

        int tick = calcTickIndex(index);

        // The field this.fromUser decides raw versus snapped, while the fromUser parameter is only
        // passed on to the listener. During gear-device user input the tick index and the cached
        // bitmap are left unchanged and the raw value is set. Otherwise a tick change clears the
        // cached bitmap.
        if (tick != currentTick && !(this.fromUser && GearUtils.supportsGear)) {
            clearCacheBitmap();
            currentTick = tick;
        }

        int progress = tickPositions[tick];
        setProgress(this.fromUser && GearUtils.supportsGear ? index : progress, force);

        // The listener fires only when the tick differs from the last one notified, unless
        // forceChangeCallback is set.
        notifyTickChanged(fromUser, forceChangeCallback);
    }

    /**
     * Order matters: the pressed state and the thumb redraw come first, then the listener learns
     * tracking began, then the event is handled, and only then is parent interception blocked.
     */
    protected void onTouchDown(MotionEvent event) {
        setPressed(true);
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        startTrackingTouch();
        onTouchEvent2(event);
        disallowParentIntercept();
    }

    protected void onTouchEvent2(MotionEvent event) {
        handleTouch(event, false);
    }

    /**
     * Empty here, so a press does not move the value unless a subclass supplies this.
     */
    protected void handleTouch(MotionEvent event, boolean b) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * Progress is painted first so that the tick marks appear on top of it.
     */
    protected void drawTrack(Canvas canvas) {
        drawProgress(canvas);
        drawTickLayer(canvas);
    }

    @Override
    protected void drawBelowThumb(Canvas canvas) {
        drawTrack(canvas);
    }

    @Override
    protected void drawAboveThumb(Canvas canvas) {
        drawThumb(canvas);
    }

    @Override
    public int getCurrentTickLevel() {
        return currentTick;
    }

    /**
     * Walks up the ancestors and returns true at the first ViewGroup that delays its children's
     * pressed state. It stops at the first parent that is not a ViewGroup.
     */
    @Override
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && (p instanceof ViewGroup)) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and minus step down by keyStep (in ticks on non-gear devices); right, equals and
        // plus step up. The direction is
        // mirrored in RTL. Disabled views and other keys go to super. fromUser is set so that on
        // gear devices the raw stepped value is kept.
        if (isEnabled()) {
            int increment = keyStep;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS:
                    increment = -increment;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS:
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            fromUser = true;
            if (isLayoutRtl()) {
                increment = -increment;
            }
            if (!GearUtils.supportsGear && tickCount > 1) {
                // For example, min 0, max 100, 5 ticks and keyStep 1 give round(100/4) = 25, so
                // one key press moves one tick.
                increment = Math.round(increment * (getMax() - getMinCompat()) / (float) (tickCount - 1));
            }
            if (setProgressInternal(getProgress() + increment, true, true)) {
                onEmptyHook();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum height is the thumb's intrinsic height plus the incremental dimension,
        // raised to thumbSize + incrementalStep if that is larger. With no thumb only the latter
        // counts.
        Drawable drawable = getCurrentDrawableCompat();
        // 使用自定义minHeight
        int dw = 0;
        int dh = 0;
        int h = thumb == null ? 0 : thumb.getIntrinsicHeight() + VResUtils.getDimensionPixelSize(themeContext, R.dimen.torviria_seekbar_incremental);
        int enlargedThumbHeight = thumbSize + incrementalStep;
        if (h < enlargedThumbHeight) {
            h = enlargedThumbHeight;
        }
        // With no progress drawable the measured size is the padding alone, and the thumb-based
        // height is not used.
        if (drawable != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), drawable.getIntrinsicWidth()));
            dh = Math.max(h, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), drawable.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        // 最终对view尺寸测量
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
        // Set on every measure so tick positions are rebuilt for the new width on the next draw or
        // value change.
        ticksDirty = true;
    }

    @Override
    public void setFollowSystemTalkback(boolean followSystemTalkback) {
        this.followSystemTalkback = followSystemTalkback;
    }

    @Override
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return applyProgress(progress, fromUser, animate, forceChangeCallback);
    }

    @Override
    public void setTickCount(int tickCount) {
        VLogUtils.d("BaseAbsSeekbar_vseekbar_6.1.0.3", " setTickCount:" + tickCount);
        this.tickCount = tickCount;
        // Positions are rebuilt at once for the current width, and the accessibility delegate is
        // installed again.
        ticksDirty = true;
        buildTickPositions();
        initAccessibilityDelegate();
    }


    @Override
    protected boolean isGradientStyle() {
        return false;
    }

    /** The level bar's track; its thumb comes with the colours. */
    @Override
    protected void initDrawables() {
        // -1 keeps the drawable's built-in progress colour.
        setProgressDrawableInternal(createLevelDrawable(-1));
    }
}
