/*
 * Holds canvas-wide drawing settings (size, scale ratio, current pen, visible rect, local render
 * mode) and derives the factor that pen sizes are scaled by, either from the canvas width or from
 * a fixed base ratio when pen size is locked during scaling.
 */
package com.vivo.penengine.engine.draw;

import android.graphics.Rect;

import com.vivo.doodle.engine.entity.Pen;

public class CanvasInfo {
    private float mBasePenSizeScaleRatio;
    /**
     * -1 marks a size or ratio that has not been set yet; getPenSizeScaleRatioForCanvas checks the
     * width for it.
     */
    private int mCanvasHeight = -1;
    private float mCanvasScaleRatio = -1.0f;
    private int mCanvasWidth = -1;
    private Rect mContentViewVisibleRect;
    private Pen mCurrentPen;
    private boolean mEnableLocalRenderMode;
    private boolean mLockPenSizeWhenScale;
    private float mReferenceValueForPenSize;

    /**
     * Returns canvas width over the reference value, e.g. width 1080 and reference 540 give 2.0;
     * before the width is set it returns 1.0. The reference must be set first, since with the
     * default 0 float division yields Infinity.
     */
    public float getPenSizeScaleRatioForCanvas() {
        int canvasWidth = this.mCanvasWidth;
        if (canvasWidth == -1) {
            return 1.0f;
        }
        return (((float) canvasWidth) * 1.0f) / this.mReferenceValueForPenSize;
    }

    /**
     * Same ratio for a given width, with no check for the unset -1 width.
     */
    public float getPenSizeScaleRatioForCanvas(int canvasWidth) {
        return (((float) canvasWidth) * 1.0f) / this.mReferenceValueForPenSize;
    }

    public float getBasePenSizeScaleRatio() {
        return this.mBasePenSizeScaleRatio;
    }

    public int getCanvasHeight() {
        return this.mCanvasHeight;
    }

    public float getCanvasScaleRatio() {
        return this.mCanvasScaleRatio;
    }

    public int getCanvasWidth() {
        return this.mCanvasWidth;
    }

    public Rect getContentViewVisibleRect() {
        return this.mContentViewVisibleRect;
    }

    public Pen getCurrentPen() {
        return this.mCurrentPen;
    }

    /**
     * While pen size is locked, scaling leaves the factor at the base ratio instead of following
     * the canvas width.
     */
    public float getPenSizeScaleRatioForCurrentPen() {
        return this.mLockPenSizeWhenScale ? this.mBasePenSizeScaleRatio : getPenSizeScaleRatioForCanvas();
    }

    public float getReferenceValueForPenSize() {
        return this.mReferenceValueForPenSize;
    }

    public boolean isLockPenSizeWhenScale() {
        return this.mLockPenSizeWhenScale;
    }

    public void lockPenSizeWhenScale(boolean locked) {
        this.mLockPenSizeWhenScale = locked;
    }

    public void setBasePenSizeScaleRatio(float basePenSizeScaleRatio) {
        this.mBasePenSizeScaleRatio = basePenSizeScaleRatio;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.mCanvasHeight = canvasHeight;
    }

    public void setCanvasScaleRatio(float canvasScaleRatio) {
        this.mCanvasScaleRatio = canvasScaleRatio;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.mCanvasWidth = canvasWidth;
    }

    public void setContentViewVisibleRect(Rect rect) {
        this.mContentViewVisibleRect = rect;
    }

    public void setCurrentPen(Pen pen) {
        this.mCurrentPen = pen;
    }

    public boolean isLocalRenderMode() {
        return this.mEnableLocalRenderMode;
    }

    public void setLocalRenderMode(boolean enable) {
        this.mEnableLocalRenderMode = enable;
    }

    public void setReferenceValueForPenSize(float referenceValueForPenSize) {
        this.mReferenceValueForPenSize = referenceValueForPenSize;
    }
}
