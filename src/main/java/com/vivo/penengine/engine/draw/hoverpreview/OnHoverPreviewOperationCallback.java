/*
 * Declares what hover preview drawing needs from its host: the main-thread offscreen renderer, the
 * visible content rect, the canvas and paint, the real pen size, and a way to prepare the touch
 * bitmap for a point.
 */
package com.vivo.penengine.engine.draw.hoverpreview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.engine.draw.BaseOperationCallback;
import com.vivo.penrender.pen.OffscreenDraw;

/**
 * 悬浮预览 - 操作回调
 */
public interface OnHoverPreviewOperationCallback extends BaseOperationCallback {

    OffscreenDraw getOffscreenDrawForMainThread();

    Rect getContentViewVisibleRect();

    Paint getCanvasPaint();

    float getRealPenSize();

    Canvas getCanvasForTouch();

    void prepareTouchBitmap(Point point);

}
