package com.vivo.penengine.engine.draw.lasso;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.BaseOperationCallback;

import java.util.List;
import java.util.Set;

/**
 * 套索操作回调
 */
public interface OnLassoOperationCallback extends BaseOperationCallback {

    /**
     * 套索选中后，重新更新笔画的矩形区域
     */
    void updateStrokesRect();

    /**
     * 套索选中，回传颜色集合
     */
    void lassoSelected(Set<Integer> colorSet);

    /**
     * 执行美化批注
     */
    void executeBeautifyStroke();

    /**
     * 绘制套索位图到画布
     *
     * @param lassoBitmap 套索bitmap
     * @param lassoBitmapMatrix 套索矩阵
     * @param strokeRectLeft 框的左边界
     * @param strokeRectTop 框的上边界
     * @param flag 绘制标志
     */
    public void drawLassoBitmapToCanvas(Bitmap lassoBitmap, Matrix lassoBitmapMatrix, float strokeRectLeft, float strokeRectTop, boolean flag);

    /**
     * 显示更改颜色弹窗
     */
    void showChangeColorPopupWindow();

    /**
     * 重新绘制仅套索区域
     */
    public void redrawOnlyLasso();

    /**
     * 获取所有公式结果笔画
     */
    List<Stroke> getAllEquationResultStrokeList();

    /**
     * 根据结果笔画id获取公式id
     */
    long getEquationIdByResultStroke(long equationResultStrokeId);

    /**
     * 获取公式的笔画列表
     */
    List<Stroke> getEquationStrokeList(long id);

    /**
     * 隐藏美化批注框
     */
    void hideBeautifyStrokePopupWindow();
}
