/*
 * Keeps a serializable snapshot of a handwritten page's zoom and pan state: the outer scale view's
 * scale and translation, the inner graffiti canvas's own scale and translation, and the canvas's
 * layout size and margins. The constructor and updatePageLayout both fill every layout field
 * straight from a HandwrittenScaleView, and the plain setters let callers change single values
 * afterwards. Three boolean flags travel with the snapshot for callers to mark pending init,
 * restore or scale-sync work; they start false and nothing here derives them from the view.
 */
package com.android.notes.handwritten.data.bean;

import android.widget.FrameLayout;

import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;

import java.io.Serializable;

public class HandwrittenPageLayout implements Serializable {
    private static final String TAG = "HandwrittenPageLayout";

    /**
     * Outer zoom of the scale view; only scaleX is read, so a view scaled unevenly keeps just its
     * horizontal factor.
     */
    private float scale;

    private float translationX;
    private float translationY;

    /**
     * Zoom of the graffiti canvas inside the scale view, stored separately from scale rather than
     * combined with it.
     */
    private float canvasScale;
    private float canvasTranslationX;
    private float canvasTranslationY;

    /**
     * Width and height come from layout params, not the measured size, so they can hold
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of pixels.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int canvasTopMargin;
    private int canvasLeftMargin;

    // 标识是否需要初始化
    private boolean isNeedInit;
    // 标识是否需要还原内容
    private boolean isNeedRestore;
    // 标识是否需要同步和scaleView的比例
    private boolean isNeedScaleSync;

    /**
     * Takes its first snapshot at construction; the three flags stay false until set.
     */
    public HandwrittenPageLayout(HandwrittenScaleView scaleView) {
        updatePageLayout(scaleView);
    }

    /**
     * Overwrites every layout field from the view's current state but leaves the three flags
     * untouched. The canvas's layout params must be FrameLayout.LayoutParams, or the cast below
     * throws ClassCastException.
     */
    public void updatePageLayout(HandwrittenScaleView scaleView) {
        FrameLayout graffitiCanvas = scaleView.getGraffitiCanvasView();
        this.setScale(scaleView.getScaleX());
        this.setCanvasScale(graffitiCanvas.getScaleX());

        this.setTranslationX(scaleView.getTranslationX());
        this.setTranslationY(scaleView.getTranslationY());

        this.setCanvasTranslationX(graffitiCanvas.getTranslationX());
        this.setCanvasTranslationY(scaleView.getGraffitiCanvasView().getTranslationY());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) graffitiCanvas.getLayoutParams();
        this.setCanvasWidth(params.width);
        this.setCanvasHeight(params.height);
        this.setCanvasTopMargin(params.topMargin);
        this.setCanvasLeftMargin(params.leftMargin);
    }

    public boolean isNeedScaleSync() {
        return isNeedScaleSync;
    }

    public void setNeedScaleSync(boolean needScaleSync) {
        isNeedScaleSync = needScaleSync;
    }

    public boolean isNeedRestore() {
        return isNeedRestore;
    }

    public void setNeedRestore(boolean needRestore) {
        isNeedRestore = needRestore;
    }

    public boolean isNeedInit() {
        return isNeedInit;
    }

    public void setNeedInit(boolean needInit) {
        isNeedInit = needInit;
    }

    public int getCanvasTopMargin() {
        return canvasTopMargin;
    }

    public void setCanvasTopMargin(int canvasTopMargin) {
        this.canvasTopMargin = canvasTopMargin;
    }

    public int getCanvasLeftMargin() {
        return canvasLeftMargin;
    }

    public void setCanvasLeftMargin(int canvasLeftMargin) {
        this.canvasLeftMargin = canvasLeftMargin;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public float getCanvasTranslationX() {
        return canvasTranslationX;
    }

    public void setCanvasTranslationX(float canvasTranslationX) {
        this.canvasTranslationX = canvasTranslationX;
    }

    public float getCanvasTranslationY() {
        return canvasTranslationY;
    }

    public void setCanvasTranslationY(float canvasTranslationY) {
        this.canvasTranslationY = canvasTranslationY;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }
}
