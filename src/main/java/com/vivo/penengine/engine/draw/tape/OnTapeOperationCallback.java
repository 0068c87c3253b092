/*
 * Host services the tape helper uses: a touch bitmap and canvas to draw into, the canvas paint,
 * whether handwriting is allowed, whether a touch falls in the lasso area, and updates to stroke
 * bounds and content range from a tape stroke.
 */
package com.vivo.penengine.engine.draw.tape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.BaseOperationCallback;

public interface OnTapeOperationCallback extends BaseOperationCallback {

    void updateStrokesRect();

    Bitmap getBitmapForTouch();

    Canvas getCanvasForTouch();

    void drawTouchBitmapToCanvas(boolean visible, RectF rect);

    void updateContentRangeByStroke(Stroke tapeStroke);

    boolean isCanHandWriting();

    Paint getCanvasPaint();

    boolean isTouchInLassoArea(MotionEvent event);

    void drawInVisibleArea(Stroke tapeStroke);
}
