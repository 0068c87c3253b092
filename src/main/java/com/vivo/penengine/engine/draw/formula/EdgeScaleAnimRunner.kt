/*
 * Runs the snap-to-edge scale animation for a formula result. The animation first scales about the
 * formula's left-middle point by a factor that puts the result's right edge on visibleEdge. It
 * then holds for one second and applies the reciprocal factor. Cancellation is checked between
 * steps, and doOnEdgeAnimEnd always runs last with the same stroke lists.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.doodle.engine.entity.Point
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.entity.formula.FormulaResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 边缘缩放动画执行器
 *
 * 封装吸附缩放动画的完整执行流程
 *
 * @property formulaResult 公式计算结果
 * @property helper 公式绘制辅助器（持有状态字段和基础设施）
 * @property resultId 公式结果 ID
 * @property visibleEdge 可见区域边缘 X 坐标
 */
internal class EdgeScaleAnimRunner(
    private val formulaResult: FormulaResult,
    private val helper: FormulaDrawHelper,
    private val resultId: Long,
    private val visibleEdge: Int
) {
    /**
     * 运行边缘缩放动画
     *
     * @param scope 协程作用域
     */
    suspend fun run(scope: CoroutineScope) {
        // The handler is registered before any work, so it runs however the job ends. If the scope
        // has no Job, nothing is registered.
        scope.coroutineContext[Job]?.invokeOnCompletion(
            EdgeScaleAnimCompletion(helper, resultId, formulaResult)
        )
        // Both lists are read before the try so that the finally block passes this same pair to
        // doOnEdgeAnimEnd.
        val newFormulaStrokeList = formulaResult.strokes
        val formulaStrokeList = helper.formulaOperationCallback.getStrokeListById(resultId)
        try {
            helper.prepareFormulaOriginForAnim(formulaStrokeList)
            helper.prepareFormulaResultForAnim(newFormulaStrokeList)

            // If the scope was cancelled, ensureActive throws CancellationException, which skips
            // the remaining steps and goes to catch and finally.
            scope.ensureActive()

            withContext(Dispatchers.Main) {
                helper.mEdgeAdsorbState = EdgeAdsorbState.ADSORBING
                helper.anonymousGuideAnim.displayGuideAnim { }
                helper.permanentGuideScaleSpringAnimation.cancel()
            }

            scope.ensureActive()

            // 以公式左中位置作为吸附缩放中心点
            val scaleEdgeAnimScaleCenter = Point(
                helper.realFormulaRect.left,
                (helper.realFormulaRect.top + helper.realFormulaRect.bottom) / 2
            )

            // 计算第一个缩放动画终值
            val firstAnimToValue: Float =
                (visibleEdge - helper.realFormulaRect.left) / (
                    (formulaResult.x + formulaResult.width) - helper.realFormulaRect.left
                )

            // Worked example for the factor above: left 100, visibleEdge 700 and result right edge
            // (x + width) 900 give 600 / 800 = 0.75.
            LogUtil.d(
                helper.tag,
                "startEdgeScaleAnim: visibleEdge:$visibleEdge, formulaResult:$formulaResult, realFormulaRect:${helper.realFormulaRect}"
            )

            // 第一个缩放动画（回弹）
            helper.startScaleEdgeAnim(
                scaleEdgeAnimScaleCenter,
                1.0f,
                firstAnimToValue,
                200.0f,
                0.7f
            )

            scope.ensureActive()

            // The delay is cancellable, so cancellation during the one-second hold also goes to
            // finally.
            delay(1000L)

            scope.ensureActive()

            // 第二个缩放动画（复位）
            helper.startScaleEdgeAnim(
                scaleEdgeAnimScaleCenter,
                1.0f,
                1f / firstAnimToValue,
                250.0f,
                1.0f
            )

            scope.ensureActive()

            LogUtil.d(helper.tag, "EdgeScaleAnim doOnEnd: ")
        } catch (e: CancellationException) {
            LogUtil.d(helper.tag, "execute animation failed : ${e.message}")
        } finally {
            // NonCancellable lets the suspending cleanup run even when the coroutine is already
            // cancelled.
            withContext(NonCancellable) {
                helper.doOnEdgeAnimEnd(resultId, formulaStrokeList, newFormulaStrokeList)
            }
        }
    }
}
