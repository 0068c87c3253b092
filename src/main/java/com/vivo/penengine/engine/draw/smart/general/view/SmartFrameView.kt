/*
 * Draws feedback over handwriting: dashed underlines for spelling hints (yellow) and errors (red),
 * and dashed rectangles around formula areas. Each underline colour lives in an UnderLineLayer. A
 * layer compares each new list of segments with the one it drew last, keeps the matches, fades new
 * segments in and old ones out over 250 ms, and drops the old ones only when the fade ends.
 * Formula rectangles are rebuilt into one Path on every update, with no animation. All updates
 * redraw through postInvalidate, and layers start and cancel animators through runOnMainThread.
 */
package com.vivo.penengine.engine.draw.smart.general.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.view.View

import com.vivo.penengine.common.util.DisplayUtil
import com.vivo.penengine.common.util.LogUtil

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 智识框View
 *
 * 提供拼写检错、公式框选等业务
 */
class SmartFrameView(context: Context) : View(context) {

    /**
     * Widths and dash lengths are converted once from dp to pixels, at construction.
     */
    private val spellLineHeight = DisplayUtil.dp2px(context, 2f).toFloat()
    private val formulaLineHeight = DisplayUtil.dp2px(context, 1f).toFloat()
    private val dashLength = DisplayUtil.dp2px(context, 4f).toFloat()
    private val spellGapLength = DisplayUtil.dp2px(context, 6f).toFloat()
    private val formulaGapLength = DisplayUtil.dp2px(context, 2f).toFloat()

    /**
     * Although lazy, it is built during construction, because the spellHintLayer initializer reads
     * it next; dashLength must already be set by then.
     */
    private val spellHintPaint by lazy {
        createPaint(0xFFE3B409.toInt(), spellLineHeight, spellGapLength)
    }

    /**
     * 拼写框提示层（黄色）
     */
    private val spellHintLayer = UnderLineLayer("HintLayer", spellHintPaint, this)

    private val spellErrorPaint by lazy {
        createPaint(0xFFFF3636.toInt(), spellLineHeight, spellGapLength)
    }

    /**
     * 拼写框错误层（红色）
     */
    private val spellErrorLayer = UnderLineLayer("ErrorLayer", spellErrorPaint, this)

    /**
     * 公式框提示路径（黄色）
     */
    private val formulaHintPath = Path()

    /**
     * 公式框错误路径（红色）
     */
    private val formulaErrorPath = Path()

    /**
     * Differs from createPaint only in having no round cap and using the 1dp line with 2dp gaps.
     */
    private val formulaHintPaint by lazy {
        Paint().apply {
            color = 0xFFE3B409.toInt()
            style = Paint.Style.STROKE
            strokeWidth = formulaLineHeight
            pathEffect = DashPathEffect(floatArrayOf(dashLength, formulaGapLength), 0f)
        }
    }

    private val formulaErrorPaint by lazy {
        Paint().apply {
            color = 0xFFFF3636.toInt()
            style = Paint.Style.STROKE
            strokeWidth = formulaLineHeight
            pathEffect = DashPathEffect(floatArrayOf(dashLength, formulaGapLength), 0f)
        }
    }

    /**
     * The dash pattern is dashLength on and gapLength off, with phase 0. Round caps stretch each
     * dash by half the stroke width at each end, so a 4dp dash at 2dp width looks about 6dp long,
     * and a 6dp gap looks about 4dp.
     */
    private fun createPaint(strokeColor: Int, strokeWidth: Float, gapLength: Float): Paint {
        return Paint().apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            this.strokeWidth = strokeWidth
            pathEffect = DashPathEffect(floatArrayOf(dashLength, gapLength), 0f)
        }
    }

    /**
     * Each call adds a closed subpath to the given path; it never resets the path.
     */
    private fun appendToPath(rect: RectF, path: Path) {
        path.moveTo(rect.left, rect.top)
        path.lineTo(rect.right, rect.top)
        path.lineTo(rect.right, rect.bottom)
        path.lineTo(rect.left, rect.bottom)
        path.lineTo(rect.left, rect.top)
        path.close()
    }

    /**
     * Cancels underline animations and drops their segments; the formula paths are left as they
     * are.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        spellErrorLayer.release()
        spellHintLayer.release()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Hints are drawn before errors, so where they overlap the red lines and rectangles lie on
        // top.
        canvas?.apply {
            spellHintLayer.draw(this)
            spellErrorLayer.draw(this)

            if (!formulaHintPath.isEmpty) {
                drawPath(formulaHintPath, formulaHintPaint)
            }
            if (!formulaErrorPath.isEmpty) {
                drawPath(formulaErrorPath, formulaErrorPaint)
            }
        }
    }

    /**
     * 拼写错误提示
     */
    fun updateSpellError(errorLine: List<Pair<PointF, PointF>>) {
        spellErrorLayer.update(errorLine)
    }

    /**
     * 拼写提示
     */
    fun updateSpellHint(hintLine: List<Pair<PointF, PointF>>) {
        spellHintLayer.update(hintLine)
    }

    /**
     * 公式错误提示
     */
    fun updateFormulaError(errorArea: List<RectF>) {
        // Replaces all previous error rectangles, so an empty list clears them.
        formulaErrorPath.reset()
        errorArea.forEach { appendToPath(it, formulaErrorPath) }
        postInvalidate()
    }

    /**
     * 公式待识别提示
     */
    fun updateFormulaHint(hintArea: List<RectF>) {
        formulaHintPath.reset()
        hintArea.forEach { appendToPath(it, formulaHintPath) }
        postInvalidate()
    }

    fun clearFormulaHint() {
        // Returning early avoids a redraw when no hint is shown.
        if (formulaHintPath.isEmpty) {
            return
        }
        formulaHintPath.reset()
        postInvalidate()
    }

    private fun runOnMainThread(function: () -> Unit) {
        // Runs at once on the main thread; otherwise the call is posted to the view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            post { function() }
        }
    }

    /**
     * Start and end identify a segment across updates. Alpha is kept per item because the layer
     * shares one paint.
     */
    private data class UnderLinePathItem(val path: Path, var alpha: Int = 255, val start: PointF, val end: PointF)

    private inner class UnderLineLayer(private val name: String, private val paint: Paint, private val view: View) {
        val TAG = "UnderLineLayer"
        /**
         * Iteration in draw works on a snapshot, so changes made by update or by the end listener
         * do not disturb a draw in progress.
         */
        val pathItems = CopyOnWriteArrayList<UnderLinePathItem>()
        private var currentAnimatorSet: AnimatorSet? = null

        /**
         * Holds copies of the points, so a caller that changes and passes back the same PointF
         * objects still counts as new input.
         */
        private var lastInputData: List<Pair<PointF, PointF>>? = null

        private fun appendToPath(start: PointF, end: PointF, path: Path) {
            path.moveTo(start.x, start.y)
            path.lineTo(end.x, end.y)
        }

        /**
         * A true result means update ignores the input.
         */
        private fun isSameLine(lastList: List<Pair<PointF, PointF>>?, curList: List<Pair<PointF, PointF>>): Boolean {
            if (lastList === curList) {
                return true
            }
            // Any list whose first start point is (0,0) is ignored, even if it differs from the
            // last input.
            if (curList.isNotEmpty() && curList.first().first.x == 0f && curList.first().first.y == 0f) {
                return true
            }
            // With no earlier input, for example on the first call or after release, any other
            // list counts as a change.
            lastList ?: return false
            if (lastList.size != curList.size) {
                return false
            }
            // Exact float comparison: [(1,2)-(3,2)] against [(1,2)-(3,2.5)] differs at the second
            // end's y, so the result is false.
            lastList.forEachIndexed { index, pair ->
                val curPair = curList[index]
                if (pair.first.x != curPair.first.x || pair.first.y != curPair.first.y) {
                    return false
                }
                if (pair.second.x != curPair.second.x || pair.second.y != curPair.second.y) {
                    return false
                }
            }
            return true
        }

        private fun createAlphaAnimator(items: List<UnderLinePathItem>, start: Int, end: Int): ValueAnimator {
            return ValueAnimator.ofInt(start, end).apply {
                // Each frame writes the same alpha into every item in the list and asks for a
                // redraw; the duration comes from the enclosing set.
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Int
                    items.forEach { it.alpha = alpha }
                    view.postInvalidate()
                }
            }
        }

        /**
         * 释放资源
         */
        fun release() {
            LogUtil.d(TAG, "$name release")
            if (currentAnimatorSet?.isRunning == true) {
                // Listeners are removed before cancel, so the end callback cannot remove items
                // after they have been cleared.
                currentAnimatorSet?.removeAllListeners()
                currentAnimatorSet?.cancel()
            }
            currentAnimatorSet = null
            pathItems.clear()
            lastInputData = null
        }

        fun update(newLineData: List<Pair<PointF, PointF>>) {
            if (isSameLine(lastInputData, newLineData)) {
                LogUtil.d(TAG, "$name update ignored due to same params")
                return
            }

            // Stored before any animation starts, so a second identical call is ignored even while
            // this one is still animating.
            lastInputData = newLineData.map {
                PointF(it.first.x, it.first.y) to PointF(it.second.x, it.second.y)
            }

            val oldSet = currentAnimatorSet
            if (oldSet?.isRunning == true) {
                // Items still fading out stay in pathItems and are handled here: a match snaps
                // back to full alpha, anything else joins removedItems again and fades from 255.
                oldSet.removeAllListeners()
                runOnMainThread {
                    oldSet.cancel()
                }
            }

            val keptItems = mutableListOf<UnderLinePathItem>()
            val newItems = mutableListOf<UnderLinePathItem>()
            val allNewItems = mutableListOf<UnderLinePathItem>()
            newLineData.forEach {
                val start = it.first
                val end = it.second
                // A segment moved even a fraction does not match, so it fades out in its old place
                // and fades in at the new one.
                val oldItem = pathItems.find { item ->
                    item.start.x == start.x && item.start.y == start.y && item.end.x == end.x && item.end.y == end.y
                }
                if (oldItem != null) {
                    oldItem.path.reset()
                    appendToPath(start, end, oldItem.path)
                    // Brings back to full opacity an item whose fade was interrupted.
                    if (oldItem.alpha < 255) {
                        oldItem.alpha = 255
                    }
                    keptItems.add(oldItem)
                    allNewItems.add(oldItem)
                } else {
                    // New items start at alpha 0 and stay invisible until the fade-in raises them.
                    newItems.add(UnderLinePathItem(Path().also { newPath -> appendToPath(start, end, newPath) }, 0, start, end))
                }
            }
            val removedItems = pathItems.filterNot { allNewItems.contains(it) }
            LogUtil.d(TAG, "$name updateSpellError keptItems = ${keptItems.size} newItems = ${newItems.size} removedItems = ${removedItems.size}")
            // Given earlier [A,B] and input [B,C]: kept [B], new [C], removed [A]. pathItems
            // becomes [B,C,A], C fades 0 to 255 while A fades 255 to 0, and A is removed at the
            // end.
            pathItems.clear()
            pathItems.addAll(keptItems)
            pathItems.addAll(newItems)
            pathItems.addAll(removedItems)

            val set = AnimatorSet()
            val animatorList = mutableListOf<Animator>()
            if (newItems.isNotEmpty()) {
                animatorList.add(createAlphaAnimator(newItems, 0, 255))
            }
            if (removedItems.isNotEmpty()) {
                animatorList.add(createAlphaAnimator(removedItems, 255, 0))
            }
            // Only kept items, so nothing fades; a redraw still shows the rebuilt paths and the
            // restored alphas.
            if (animatorList.isEmpty()) {
                view.postInvalidate()
                return
            }
            set.playTogether(animatorList)
            set.duration = 250L
            set.addListener(object : AnimatorListenerAdapter() {
                // Also runs when the set is cancelled, unless its listeners were removed first.
                override fun onAnimationEnd(animation: Animator) {
                    LogUtil.d(TAG, "$name update animation end")
                    if (removedItems.isNotEmpty()) {
                        pathItems.removeAll(removedItems.toSet())
                    }
                    view.postInvalidate()
                }
            })
            // Kept so that the next update or release can cancel it.
            currentAnimatorSet = set
            runOnMainThread {
                set.start()
            }
        }

        fun draw(canvas: Canvas) {
            if (pathItems.isEmpty()) {
                return
            }
            pathItems.forEach {
                // Each item's alpha is written onto the shared paint right before its path is
                // drawn.
                paint.alpha = it.alpha
                canvas.drawPath(it.path, paint)
            }
        }
    }
}
