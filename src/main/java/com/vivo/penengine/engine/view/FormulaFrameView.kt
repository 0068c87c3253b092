/*
 * Draws dashed rectangle outlines over the view's area. One path holds guide frames for a formula
 * and its text, and another holds error frames, each stroked with its own lazily built paint.
 * Callers rebuild a path through updateGuideFrame or updateErrorFrame, which reset it, append
 * rectangle outlines and request a redraw. onDraw then strokes both paths, guide first and error
 * on top.
 */
package com.vivo.penengine.engine.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.vivo.penengine.common.util.DisplayUtil
import com.vivo.penengine.common.util.LogUtil

class FormulaFrameView(
    context: Context
) : View(context) {

    companion object {
        private const val TAG = "FormulaFrameView"
    }

    private val guidePath = Path()
    /**
     * Built on first access in onDraw; both paints share a dp-based 1dp stroke and a 4dp-dash,
     * 2dp-gap pattern and differ only in colour.
     */
    private val guidePaint: Paint by lazy {
        initGuideFramePaint()
    }
    private val errorPath = Path()
    private val errorPaint: Paint by lazy {
        initErrorFramePaint()
    }

    private fun initGuideFramePaint(): Paint {
        val paint = Paint()
        paint.color = 0xffe3b409.toInt()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DisplayUtil.dp2px(context, 1f)
        val lineLength = DisplayUtil.dp2px(context, 4f)
        val interval = DisplayUtil.dp2px(context, 2f)
        paint.pathEffect = DashPathEffect(floatArrayOf(lineLength, interval), 0f)
        return paint
    }

    private fun initErrorFramePaint(): Paint {
        val paint = Paint()
        paint.color = 0xffff874b.toInt()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DisplayUtil.dp2px(context, 1f)
        val lineLength = DisplayUtil.dp2px(context, 4f)
        val interval = DisplayUtil.dp2px(context, 2f)
        paint.pathEffect = DashPathEffect(floatArrayOf(lineLength, interval), 0f)
        return paint
    }

    /**
     * Appends a closed outline to the path without resetting it, tracing top, right, bottom and
     * left edges back to the start, so several rects can build up in one path.
     */
    private fun drawRectPath(path: Path, f: RectF) {
        path.moveTo(f.left, f.top)
        path.lineTo(f.right, f.top)
        path.lineTo(f.right, f.bottom)
        path.lineTo(f.left, f.bottom)
        path.lineTo(f.left, f.top)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            it.drawPath(guidePath, guidePaint)
            // Drawn after the guide path, so where frames overlap the error dashes lie on top.
            it.drawPath(errorPath, errorPaint)
        }
    }

    /**
     * Either rect may be null and is then skipped; with both null the guide frame disappears on
     * the next draw. postInvalidate allows calls from a non-UI thread.
     */
    fun updateGuideFrame(formulaRect: RectF?, textRect: RectF?) {
        guidePath.reset()
        formulaRect?.let{ drawRectPath(guidePath, it) }
        textRect?.let{ drawRectPath(guidePath, it) }
        postInvalidate()
    }

    fun updateErrorFrame(errorRects: List<RectF>?) {
        LogUtil.d(TAG, "updateErrorFrame")
        // A null or empty list leaves the path empty and so clears all error frames.
        errorPath.reset()
        errorRects?.forEach {
            drawRectPath(errorPath, it)
        }
        postInvalidateOnAnimation()
    }
}
