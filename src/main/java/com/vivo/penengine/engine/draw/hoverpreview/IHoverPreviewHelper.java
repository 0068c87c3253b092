package com.vivo.penengine.engine.draw.hoverpreview;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Hover preview for the stylus: motion events update the state, the draw call renders it, and
 * touch events hide it.
 */
public interface IHoverPreviewHelper {

    /**
     * 画笔悬浮时 - 绘制悬浮预览图
     *
     * @param canvas
     */
    void drawHoverPreviewBitmapIfNeed(Canvas canvas);

    /**
     * 画笔悬浮时 - 处理流程
     *
     * @param event
     */
    void genericMotionEvent(MotionEvent event);

    /**
     * 主线程中释放
     */
    void releaseFromMainThread();

    /**
     * 触摸 - down
     */
    void touchDown();

    /**
     * 触摸 - up or cancel
     */
    void touchUpOrCancel();

}
