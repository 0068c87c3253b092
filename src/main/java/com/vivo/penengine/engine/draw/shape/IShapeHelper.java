/*
 * Defines the shape helper for recognised shapes. It holds a ShapeData and a bitmap of it with
 * that bitmap's left and top position, takes touch events on the shape, and draws the bitmap onto
 * a canvas when it needs to. It is released once per thread.
 */
package com.vivo.penengine.engine.draw.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.vivo.penengine.engine.entity.ShapeData;

/**
 * Operations of the draw module's IShapeHelper, as DrawModule calls them.
 */
public interface IShapeHelper {
    void clearShapeData();

    /**
     * The translucent flag and the current matrix offsets are passed with each draw call.
     */
    void drawShapeBitmapIfNeed(Canvas canvas, boolean translucent, float curMatrixDx, float curMatrixDy);

    void enableMarkPenDrawLine(boolean enable);

    Bitmap getShapeBitmap();

    float getShapeBitmapLeft();

    float getShapeBitmapTop();

    ShapeData getShapeData();

    boolean isEnableMarkPenDrawLine();

    void onShapeTouchEvent(MotionEvent event);

    void recycleShapeBitmap();

    void releaseFromDrawThread();

    void releaseFromMainThread();

    void setOnShapeOperationCallback(OnShapeOperationCallback callback);

    /**
     * The shape comes with the canvas's current scale and rotation and a pen size scale ratio.
     */
    void setShapeData(ShapeData data, float penSizeScaleRatio, float curScale, float curRotation);
}
