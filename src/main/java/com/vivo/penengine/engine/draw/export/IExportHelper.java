package com.vivo.penengine.engine.draw.export;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.vivo.penengine.common.entity.TapeState;

/**
 * cancelExport only raises a flag. A running export notices it at its next stroke and returns
 * null. exportAsBitmap blocks the calling thread while the draw handler gathers strokes.
 */
public interface IExportHelper {
    /**
     * 从 Draw 线程调用，释放数据引用
     */
    void releaseFromDrawThread();

    /**
     * 设置操作回调
     */
    void setOnExportOperationCallback(OnExportOperationCallback callbackForExport);

    /**
     * 取消导出
     */
    void cancelExport();

    /**
     * 导出画布内容为位图
     *
     * @param rectF                 导出区域
     * @param onlyExportTape        是否仅导出胶带
     * @param tapeState             胶带的显示状态
     * @param canvasWidthForExport  导出时使用的画布宽度
     * @param maxExportBitmapSize   可导出位图的最大像素数
     * @return 导出的位图，失败时返回null
     */
    Bitmap exportAsBitmap(RectF rectF, boolean onlyExportTape, TapeState tapeState,
                          int canvasWidthForExport, int maxExportBitmapSize);
}
