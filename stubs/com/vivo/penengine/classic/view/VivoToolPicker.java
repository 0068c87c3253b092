package com.vivo.penengine.classic.view;

import android.app.Activity;

import com.vivo.penengine.classic.entity.DynamicItemRes;
import com.vivo.penengine.classic.entity.Pen;

import java.util.Set;

/**
 * Stand-in for the classic pen engine's tool picker. The engine is never loaded (see LoadManager),
 * so none can be made.
 */
public class VivoToolPicker {
    public interface OnDynamicItemClickListener {
        void onDynamicItemClick();
    }

    /**
     * Always throws, unlike the engine's own picker, which can be built, so the empty and
     * fixed-value methods here never run.
     */
    public VivoToolPicker(Activity activity) {
        throw new IllegalStateException("classic pen engine not loaded");
    }

    public void bindCanvasView(VivoCanvasView canvasView) {
    }

    public void disablePens(Set<Pen.PenType> types) {
    }

    public Pen getCurrentPen() {
        return null;
    }

    public int[] getPenLocationOnScreen(Pen.PenType type) {
        return null;
    }

    public void setPen(Pen.PenType type, int alpha, int color, Pen.SizeLevel level) {
    }

    public void setPenWithAnimator(Pen.PenType type, int alpha, int color, Pen.SizeLevel level) {
    }

    public void setDynamicItem(int index, DynamicItemRes res, OnDynamicItemClickListener listener) {
    }

    public void show() {
    }

    public void hide() {
    }

    public boolean isShowing() {
        return false;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
