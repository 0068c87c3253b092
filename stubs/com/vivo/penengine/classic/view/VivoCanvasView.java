package com.vivo.penengine.classic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the classic pen engine's canvas. The engine is never loaded (see LoadManager), so
 * none can be made.
 */
public class VivoCanvasView extends FrameLayout {
    /**
     * Always throws, unlike the engine's own canvas view, which can be constructed, so none of
     * this stub's empty or fixed-value methods is ever reached.
     */
    public VivoCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        throw new IllegalStateException("classic pen engine not loaded");
    }

    public boolean canRedo() {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public void clearAll() {
    }

    public void clearLassoMode() {
    }

    public void clearStep() {
    }

    public RectF getContentRange() {
        return null;
    }

    public int getVisibleMaxSize() {
        return 0;
    }

    public float getVisibleTop() {
        return 0;
    }

    public void load(String path) {
    }

    public void registerOnDrawListener(DrawView.onDrawListener listener) {
    }

    public void unRegisterOnDrawListener(DrawView.onDrawListener listener) {
    }

    public void release() {
    }

    public void save(String path) {
    }

    public Bitmap screenshot(RectF rect) {
        return null;
    }

    public void setConvertSelectedContentMode(boolean enable) {
    }

    public void setVisibleSize(float width, float height) {
    }

    public void setVisibleTop(float visibleTop) {
    }
}
