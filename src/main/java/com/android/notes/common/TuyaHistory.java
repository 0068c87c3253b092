package com.android.notes.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of a doodle canvas: a copy of the canvas after each step, at most maxSteps of
 * them, on top of the base the canvas was loaded with. Undo and redo copy the chosen state back
 * into the canvas bitmap.
 */
public class TuyaHistory {
    private static final int DEFAULT_MAX_STEPS = 10;

    private final List<Bitmap> steps = new ArrayList<>();
    /** The state before the first kept step; null for a blank canvas. */
    private Bitmap base;
    /** Index in steps of the state the canvas shows; -1 when it shows the base. */
    private int current = -1;
    private int maxSteps = DEFAULT_MAX_STEPS;

    /** The canvas size and context are those of the view; the states are copies of its bitmap. */
    public TuyaHistory(int width, int height, Context context) {
        history.UndoRedoManager.getInstance().setHistory(this);
    }

    public void setMaxSteps(int maxSteps) {
        this.maxSteps = Math.max(1, maxSteps);
        trim();
    }

    /** Starts the history from the canvas as it is now, forgetting every step. */
    public void setBaseBitmap(Bitmap bitmap) {
        recycle();
        base = copy(bitmap);
    }

    /** Records the canvas after a step; steps that were undone are dropped. */
    public void saveStep(Bitmap bitmap) {
        while (steps.size() > current + 1) {
            recycleBitmap(steps.remove(steps.size() - 1));
        }
        Bitmap state = copy(bitmap);
        if (state == null) {
            return;
        }
        steps.add(state);
        current = steps.size() - 1;
        trim();
    }

    public void undo(Bitmap canvasBitmap) {
        if (isUndoEmpty()) {
            return;
        }
        current--;
        draw(current >= 0 ? steps.get(current) : base, canvasBitmap);
    }

    public void redo(Bitmap canvasBitmap) {
        if (isRedoEmpty()) {
            return;
        }
        current++;
        draw(steps.get(current), canvasBitmap);
    }

    public boolean isUndoEmpty() {
        return current < 0;
    }

    public boolean isRedoEmpty() {
        return current >= steps.size() - 1;
    }

    /** Nothing was loaded or drawn. */
    public boolean isEmpty() {
        return steps.isEmpty() && base == null;
    }

    /** The canvas shows a step drawn after the base. */
    public boolean canSave() {
        return current >= 0;
    }

    public void recycle() {
        for (Bitmap step : steps) {
            recycleBitmap(step);
        }
        steps.clear();
        recycleBitmap(base);
        base = null;
        current = -1;
    }

    /** Keeps at most maxSteps steps: undone ones are dropped first, then the oldest ones become the base. */
    private void trim() {
        while (steps.size() > maxSteps && steps.size() - 1 > current) {
            recycleBitmap(steps.remove(steps.size() - 1));
        }
        while (steps.size() > maxSteps) {
            recycleBitmap(base);
            base = steps.remove(0);
            current--;
        }
    }

    private Bitmap copy(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void draw(Bitmap state, Bitmap canvasBitmap) {
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        if (state != null && !state.isRecycled()) {
            new Canvas(canvasBitmap).drawBitmap(state, 0, 0, null);
        }
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
