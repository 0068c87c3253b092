/*
 * Declares the eraser contract for the pen engine: drawing the eraser trail on a canvas, applying
 * erasure from motion events, and keeping a separate base layer that stores erased data as bytes,
 * a bitmap, a top position and its own undo and redo. Base-layer strokes can be scaled and offset,
 * and its bitmap can be recycled, recreated or scaled for transitions. Cleanup is split into a
 * draw-thread release and a main-thread release. Two lock objects are exposed so callers can
 * synchronize with the base layer and with the current erase stroke list.
 */
package com.vivo.penengine.engine.draw.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Results of erasing reach the stroke owner only through the OnEraserOperationCallback passed to
 * setOnEraserOperationCallback, so an implementation cannot report edits until one is set.
 */
public interface IEraserHelper {
    /**
     * 绘制橡皮擦轨迹
     *
     * @param x      x坐标
     * @param y      y坐标
     */
    void drawPointEraseIfNeed(Canvas canvas, float x, float y);

    /**
     * 进行实际擦除操作
     */
    void realEraser(MotionEvent event);

    /**
     * 开启只擦磁带
     */
    void enableOnlyEraseTape(boolean enable);

    /**
     * 绘制橡皮擦底层的擦除
     */
    void drawBaseLayerEraser(float canvasWidthForExport);

    /**
     * 设置橡皮擦底层数据
     */
    void realSetBaseLayer(byte[] baseLayerBytes);

    /**
     * 获取保存在橡皮擦底层的数据
     */
    byte[] getBaseLayer();

    /**
     * 橡皮擦底层是否有清除的笔画数据
     *
     * @return true：清除过
     */
    boolean hasClearBaseLayer();

    /**
     * 设置橡皮擦底层的顶部位置
     *
     * @param newTop 顶部位置
     */
    void setTopOfBaseLayer(float newTop);

    /**
     * 获取橡皮擦底层的顶部位置
     */
    float getTopOfBaseLayer();

    /**
     * 清除所有橡皮擦数据
     */
    void clearEraserData();

    /**
     * 清除橡皮擦步骤笔画ID列表
     */
    void clearEraserStepStrokeIdList();

    /**
     * 设置橡皮擦底层是否清除过
     */
    void setHasClearBaseLayer(boolean hasClearBaseLayer);

    /**
     * 撤销橡皮擦底层的操作
     */
    void undoForBaseLayer();

    /**
     * 重做橡皮擦底层的橡皮擦笔画
     */
    void redoForBaseLayer();

    /**
     * 清除橡皮擦底层的当前数据
     */
    void clearEraserCurDataForBaseLayer();

    /**
     * 清除橡皮擦底层的还原数据列表
     */
    void clearEraserUndoDataForBaseLayer();

    /**
     * 清除橡皮擦底层的数据字节
     */
    void clearBaseLayerBytes();

    /**
     * 释放橡皮擦底层使用的位图
     */
    void recycleBaseLayerBitmap();

    /**
     * 用传入的位图重建橡皮擦底层位图
     */
    void recreateBaseLayerBitmap(Bitmap baseLayerBitmap);

    /**
     * 回收位图，准备过渡动画
     */
    void recycleLayerBitmapForTransition();

    /**
     * 绘制底层的填基
     */
    void drawBaseLayerBitmapIfNeed(Canvas canvas);

    /**
     * 缩放橡皮擦底层的笔画列表
     */
    void scaleEraserStrokeListForBaseLayer(float scale, int width);

    /**
     * 偏移橡皮擦底层的笔画列表
     */
    void offsetEraserStrokeListForBaseLayer(float scale, float verticalOffset);

    /**
     * 获取橡皮擦底层的填基
     */
    Bitmap getBaseLayerBitmap();

    /**
     * 缩放所有位图参数，准备过渡动画
     */
    void scaleAllBitmapForTransition(int drawWidth);

    /**
     * 仅缩放填基位图参数，准备过渡动画
     */
    void scaleLayerBitmapForTransition(int drawWidth);
    /**
     * 获取橡皮擦底层数据的边界
     */
    RectF getRectOfBaseLayer();

    /**
     * 从 Draw 线程调用，释放数据引用
     */
    void releaseFromDrawThread();

    /**
     * 从 Main 线程调用，释放数据引用
     */
    void releaseFromMainThread();

    /**
     * 设置操作回调
     */
    void setOnEraserOperationCallback(OnEraserOperationCallback callback);

    /**
     * 获取橡皮擦底层的锁对象
     *
     * @return 橡皮擦底层的锁对象
     */
    Object getLockForBaseLayer();

    /**
     * 获取当前擦除笔画列表的锁对象
     *
     * @return 当前擦除笔画列表的锁对象
     */
    Object getLockForCurEraseStrokeList();
}
