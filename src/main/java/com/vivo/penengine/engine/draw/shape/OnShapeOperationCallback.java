/*
 * Declares what shape drawing needs from its host: whether handwriting is allowed, the touch
 * canvas and paint, and the main-thread offscreen renderer and visible rect. It also declares
 * hooks to draw the touch bitmap for a dirty rect, update the content range from a stroke, and
 * draw a stroke in the visible area.
 */
package com.vivo.penengine.engine.draw.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.BaseOperationCallback;
import com.vivo.penrender.pen.OffscreenDraw;

/**
 * 规则图形 - 回调
 */
public interface OnShapeOperationCallback extends BaseOperationCallback {

    boolean isCanHandWriting();

    Canvas getCanvasForTouch();

    Paint getCanvasPaint();

    OffscreenDraw getOffscreenDrawForMainThread();

    Rect getContentViewVisibleRect();

    void drawTouchBitmapToCanvas(boolean shouldDraw, RectF adjustDirtyRect);

    void updateContentRangeByStroke(Stroke stroke);

    void drawInVisibleArea(Stroke rulerStroke);

}
