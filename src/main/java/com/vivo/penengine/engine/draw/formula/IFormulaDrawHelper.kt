/*
 * Contract for the component that shows calculated formula results. It finds which equal-sign
 * region or result lies under a touch point, builds FormulaResult data from a result string, and
 * shows it with one of the animation types. It also hands out result strokes by region, id or
 * stroke id. It owns the formula and origin bitmaps, touch handling through onDown, onUp and
 * onCancel, save and load to a path, and cleanup. FormulaResult here is the engine entity, not the
 * network response class.
 */
package com.vivo.penengine.engine.draw.formula

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.vivo.doodle.engine.entity.Pen
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.engine.entity.formula.FormulaResult

interface IFormulaDrawHelper {

    /**
     * Values for the type argument of showFormulaResult.
     */
    companion object {
        const val TYPE_INSERT_ANIM = 1
        const val TYPE_ALPHA_ANIM = 2
        const val TYPE_NO_ANIM = 3
        const val TYPE_LASSO_ALPHA_ANIM = 4
    }



    /**
     * @return Long:若点击的位置处于等号区域，则返回等号区域所在的方程id
     */
    fun checkIfClickEqualSign(x: Float, y: Float): Long

    /**
     * Related to setNeedShowLowConfidenceGuideTip, setCanShowGuideWindow, isShowingTips and
     * dismissPopupWindow.
     */
    fun showLowConfidenceGuideTip(equation: Equation)

    /**
     * 将计算结果展示出来
     */
    fun notifyShowCalculateResult(
        equation: Equation,
        inAdjust: Boolean
    )

    /**
     * 更新公式对应的计算结果
     */
    fun updateFormulaResult(id: Long, formulaResult: FormulaResult)

    /**
     * 生成公式结果的数据对象
     */
    fun updateFormulaResultData(
        formulaId: Long,
        result: String,
        x: Float,
        y: Float,
        height: Float,
        pen: Pen
    ): FormulaResult

    /**
     * 显示公式计算结果
     * @param type 显示类型，参考 [TYPE_INSERT_ANIM]，[TYPE_ALPHA_ANIM]，[TYPE_NO_ANIM]，[TYPE_LASSO_ALPHA_ANIM]
     */
    fun showFormulaResult(
        resultId: Long,
        formulaResult: FormulaResult,
        type: Int,
        inAdjust: Boolean
    )

    /**
     * Counterpart of checkIfClickEqualSign for result regions; it returns a result id.
     */
    fun checkIfClickFormulaResult(x: Float, y: Float): Long

    fun getAllFormulaResultStroke(): List<Stroke>

    /**
     * 获取指定区域内的结果笔画集
     */
    fun getFormulaResultStroke(rectF: RectF, penSizeScaleRatio: Float): List<Stroke>

    /**
     * 传入公式结果的id，获取笔画集
     */
    fun getFormulaResultStroke(idList: List<Long>): List<Stroke>

    /**
     * 传入公式结果的id，获取笔画集
     */
    fun getFormulaResultStroke(id: Long): List<Stroke>

    /**
     * Maps one result stroke back to the result that owns it.
     */
    fun getFormulaResultIdByStrokeId(strokeId: Long): Long

    /**
     * Result and formula scale parameters are set separately, each with a ratio and a rect.
     */
    fun setFormulaResultScaleParams(scaleRatio: Float, rectF: RectF)

    fun setFormulaScaleParams(scaleRatio: Float, rectF: RectF)

    fun onDown(event: MotionEvent)

    fun onConfigurationChanged()

    fun onUp(event: MotionEvent)

    fun onCancel(event: MotionEvent)

    /**
     * Reports whether a move event has gone past a limit.
     */
    fun checkMoveOutOfLimit(event: MotionEvent): Boolean

    /**
     * Result and origin bitmaps each have a recreate and a recycle method.
     */
    fun recreateFormulaBitmap(bitmap: Bitmap)

    fun recreateFormulaOriginBitmap(bitmap: Bitmap)

    fun drawFormulaBitmap(canvas: Canvas)

    fun drawFormulaBitmapForBackground(canvas: Canvas)

    /**
     * The flag records whether clearing came from a delete.
     */
    fun setClearFlag(resultId: Long, isClearByDelete: Boolean)

    fun removeEquation(id: Long)

    fun updateEquation(equation: Equation)

    fun removeFormulaResult(id: Long)

    fun notifyRemoveFormulaResult(resultId: Long, isNeedAnim: Boolean)

    /**
     * 销毁公式模块相关的数据
     */
    fun clear()

    /**
     * 保存操作
     */
    fun save(path: String)

    /**
     * 加载操作
     */
    fun load(path: String)

    /**
     * 释放公式模块相关的资源
     */
    fun release()

    /**
     * 标记等号区域资源变化
     */
    fun updateAllEqualSignBounds()

    /**
     * Ids usable with getFormulaResultStroke(idList).
     */
    fun getAllFormulaResultId(): List<Long>

    fun setNeedShowLowConfidenceGuideTip()

    fun setCanShowGuideWindow(canShow: Boolean)

    fun isShowingTips(): Boolean

    fun dismissPopupWindow()

    /**
     * 是否需要移除等号区域
     */
    fun checkIsRemoveEquation(id: Long): Boolean

    fun recycleFormulaOriginBitmap()

    fun recycleFormulaResultBitmap()

    /**
     * Gives the canvas width and height in pixels as Ints.
     */
    fun realSetCanvasSize(width: Int, height: Int)
}
