package com.vivo.penengine.engine.draw.formula

import android.graphics.RectF
import com.vivo.doodle.engine.entity.Point
import com.vivo.penengine.engine.util.DoodleUtil

/**
 * 边缘缩放动画更新回调
 *
 * 根据动画进度同步更新 realFormulaRect 和 realFormulaResultRect 的缩放值
 *
 * @property helper 公式绘制辅助器
 * @property originFormulaRect 公式原始矩形
 * @property centerPoint 缩放中心点
 * @property originFormulaResultRect 结果原始矩形
 */
internal class ScaleEdgeAnimUpdate(
    private val helper: FormulaDrawHelper,
    private val originFormulaRect: RectF,
    private val centerPoint: Point,
    private val originFormulaResultRect: RectF
) : (Float) -> Unit {
    /**
     * Both rects are rescaled from their originals about the same center on every frame, so they
     * stay aligned and no per-frame drift adds up.
     */
    override fun invoke(value: Float) {
        helper.realFormulaRect.set(
            DoodleUtil.calculateScale(originFormulaRect, value, centerPoint)
        )
        helper.realFormulaResultRect.set(
            DoodleUtil.calculateScale(originFormulaResultRect, value, centerPoint)
        )
        // Schedules a redraw on the next animation frame.
        helper.canvasView.postInvalidateOnAnimation()
    }
}
