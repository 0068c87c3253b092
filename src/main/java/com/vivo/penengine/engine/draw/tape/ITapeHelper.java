/*
 * Contract for tape strokes kept in their own bitmap and canvas. Tapes are added to a path that
 * points and touches are hit-tested against, and the bitmap is recreated or stretched at the top
 * or bottom when the canvas height changes. The bitmap is then drawn onto a target canvas. Release
 * is split into a main-thread call and a draw-thread call.
 */
package com.vivo.penengine.engine.draw.tape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Stroke;

public interface ITapeHelper {

    boolean hasTape();

    Bitmap getTapeBitmap();

    Canvas getTapeCanvas();

    void setIsNightMode(boolean isNightMode);

    void setAllTapesVisible(boolean visible);

    void setOnTapeOperationCallback(OnTapeOperationCallback callback);

    void drawBitmapToTapeBitmapIfNeed(Bitmap bitmap, float left, float top, Paint paint);

    void resetTapePath();

    void recreateTapeBitmap(int newWidth, int newHeight);

    void recycleTapeBitmap();

    void clearTapeBitmap();

    void addTapeToPath(Stroke stroke);

    /**
     * Both stretch calls take the new height, a vertical offset and the old height.
     */
    void stretchCanvasTop(int newHeight, int offsetY, int oldHeight);

    void stretchCanvasBottom(int newHeight, int offsetY, int oldHeight);

    void releaseFromMainThread();

    void releaseFromDrawThread();

    boolean isDownInTapeArea(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean isPointInTapePath(float x, float y);

    void drawTapeBitmapIfNeed(Canvas canvas, Paint paint);
}
