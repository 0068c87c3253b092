/*
 * Keeps the state behind handwritten equations and their computed results, and turns touches and
 * popup callbacks into calls on the OnFormulaOperationCallback. Equations, result strokes,
 * equal-sign hit rectangles and error frames are held in maps keyed by the same equation id.
 * Drawing goes through two bitmaps, one for the equation and one for the result, which are handed
 * in through recreateFormulaOriginBitmap and recreateFormulaBitmap and painted by
 * drawFormulaBitmap into the rects set by the two set*ScaleParams methods. Showing a result
 * chooses among a fade, a spring insert, an edge scale and a swipe sweep, each framed by a
 * prepare*ForAnim and restore*FromAnim pair. Touch handling expects onDown first, then a
 * checkIfClick* call to set the click id that onUp reads; only the bitmap fields are guarded by
 * mLock.
 */
package com.vivo.penengine.engine.draw.formula

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import androidx.dynamicanimation.animation.SpringAnimation

import com.torviria.core.utils.VThemeIconUtils
import com.vivo.doodle.engine.entity.Pen
import com.vivo.doodle.engine.entity.Point
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.R
import com.vivo.penengine.common.util.CurrentThreadDispatcher
import com.vivo.penengine.common.util.DisplayUtil
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.common.util.SPUtils
import com.vivo.penengine.engine.entity.formula.FormulaResult
import com.vivo.penengine.engine.entity.formula.FormulaResultContainer
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.ExtendUtil
import com.vivo.penengine.engine.util.FormulaResultContainerUtil
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.engine.view.FormulaFrameView
import com.vivo.penengine.toolpicker.util.VCodeUtils
import com.vivo.penengine.toolpicker.vcode.VCodeConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 公式交互
 */
class FormulaDrawHelper(
    parentView: View,
    private val canvasView: View,
    private val formulaFrameView: FormulaFrameView?,
    private val strokeIdBuilder: StrokeIdBuilder,
    private val formulaOperationCallback: OnFormulaOperationCallback
) : IFormulaDrawHelper, FormulaGuidePopupWindowCallback {

    companion object {
        private const val BASE_TAG = "FormulaDrawHelper"

        /**
         * Click tolerance in event pixels. A pointer that moves more than 30 px from downPoint
         * stops the gesture from counting as a click in onUp.
         */
        private const val CLICK_OFFSET = 30
    }

    private val context: Context = parentView.context

    /**
     * Main-thread scope on a supervisor-less Job. release cancels it, and anything launched on it
     * afterwards does not run.
     */
    private val drawScope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + Job())

    /**
     * Equations by id. Result, bound, error and removal maps all use the same id, so
     * equationMap[resultId] finds the equation that a result belongs to.
     */
    internal val equationMap = HashMap<Long, Equation>()

    /**
     * One FormulaResult per equation id; its strokes are what hit tests, save and the result
     * bitmap work from.
     */
    private val formulaResultMap = HashMap<Long, FormulaResult<Stroke>>()

    /**
     * Equal-sign rectangles grown by 10 dp times penSizeScaleRatio; they serve click hits, tips
     * anchoring and error frames.
     */
    private val equalSignBoundMap = HashMap<Long, RectF>()

    // 计算错误的边框
    private val errorFrameMap = HashMap<Long, RectF>()

    // 结果不接受的相关信息
    private val ignoreErrorEquationInfo = HashMap<Long, Set<Long>>()

    /**
     * Equations removed while they still had a result. The value is null when the equation was not
     * in equationMap, and checkIsRemoveEquation then reports false.
     */
    private val removeEquationMap = HashMap<Long, Equation?>()

    /**
     * Lazy, so no popup manager is created until a popup, tip or dismissal is first needed.
     */
    private val formulaPopupManager: FormulaPopupManager by lazy {
        FormulaPopupManager(context, canvasView, this)
    }

    private val formulaResultStrokeBuilder: FormulaResultStrokeBuilder by lazy {
        FormulaResultStrokeBuilder.getInstance(context.applicationContext)
    }

    /**
     * 按下后移动是否超出点击范围
     */
    private var isMoveOutOfLimit = false

    /*
     * 公式扫一扫区域
     */
    private val swipeArea: Path = Path()

    // 用于扫一扫动画的bitmap
    private var formulaOriginBitmapForDraw: Bitmap? = null

    /**
     * Result bitmap drawn over the canvas; read and replaced only under mLock.
     */
    private var formulaBitmapForDraw: Bitmap? = null

    // 扫一扫区域的模糊宽度
    private val swipeBlurWidth: Float = 50.0f

    /**
     * Current draw rect of the result bitmap. setFormulaResultScaleParams replaces it with a new
     * object, and the spring animations start from copies of it.
     */
    internal var realFormulaResultRect: RectF = RectF()

    /**
     * Current draw rect of the equation bitmap, replaced the same way by setFormulaScaleParams.
     */
    internal var realFormulaRect: RectF = RectF()

    /**
     * Rect set in place from setFormulaResultScaleParams; drawFormulaBitmapForBackground uses it
     * instead of the animated one.
     */
    private var formulaResultRect = RectF()

    /**
     * Set in place from setFormulaScaleParams; also bounds the saveLayer that the swipe highlight
     * is clipped to.
     */
    private var formulaRect = RectF()

    /**
     * Raised by setNeedShowLowConfidenceGuideTip and lowered by showLowConfidenceGuideTip;
     * showFormulaResult reads it to decide whether to compute a guide bound.
     */
    private var needShowLowConfidenceGuide = false
    /**
     * Fade animator on formulaResultPaint alpha; only one runs at a time, as a new fade cancels
     * the old.
     */
    private var alphaAnimator: ValueAnimator? = null

    /**
     * Sweep animator driving swipeArea from progress 0 to 5.
     */
    private var swipeAnimator: ValueAnimator? = null

    /*
     * 弹性动画实例，用于实现 Q 弹效果
     */
    internal var insertSpringAnimation: SpringAnimation? = null
    /**
     * Centre-scale spring used by the edge animation; cancelled before a new one starts.
     */
    internal var scaleSpringAnimation: SpringAnimation? = null

    /**
     * Serialises bitmap recycle and replace against drawing, so a frame never draws a bitmap
     * recycled mid-draw.
     */
    private val mLock = Any()

    /**
     * 点击的唯一id
     */
    private var clickId = -1L

    /**
     * Result id hit by the last checkIfClickFormulaResult, or -1; onUp shows the result popup for
     * it.
     */
    private var clickResultId = -1L

    /**
     * Starts from the stored preference, default true; onDismiss shows the guide once, then stores
     * false.
     */
    private var needShowCalculateConfirmGuide: Boolean =
        SPUtils.getBoolean(context, "formula_calculate_confirm_guide", true)

    // 画布当前宽度
    private var curCanvasWidth = -1

    // 画布当前高度
    private var curCanvasHeight = -1

    // 当前笔尖大小与设计初始尺寸的比值,以1968为基准
    private val penSizeScaleRatio: Float
        get() {
            // Before realSetCanvasSize the width is -1 and the ratio is 1. With a width of 984 the
            // ratio is 984 / 1968 = 0.5.
            return if (curCanvasWidth == -1) {
                1.0f
            } else curCanvasWidth * 1f / 1968
        }

    /**
     * Dispatcher that the edge scale job is launched with.
     */
    private val drawThreadDispatcher: CurrentThreadDispatcher by lazy {
        CurrentThreadDispatcher()
    }

    /**
     * 边缘化动画协程
     */
    private var edgeAnimationJob: Job? = null

    /**
     * Hash code appended so log lines from several helpers can be told apart.
     */
    private val tag by lazy { BASE_TAG + "_" + this.hashCode() }

    /**
     * Alpha of this paint is what the fade and insert animations change.
     */
    private val formulaResultPaint by lazy {
        Paint()
    }
    private val formulaPaint by lazy {
        Paint()
    }

    /**
     * With SRC_ATOP inside the saveLayer in drawFormulaBitmap, the theme colour lands only where
     * the equation bitmap already has pixels. The blur softens the band edge by swipeBlurWidth.
     */
    private val swipePaint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            color = VThemeIconUtils.getThemeMainColor(context)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            maskFilter = BlurMaskFilter(swipeBlurWidth, BlurMaskFilter.Blur.NORMAL)
        }
    }
    /**
     * Touch-down position that checkMoveOutOfLimit measures from; written by onDown.
     */
    private var downPoint = Point()

    /**
     * Recycled under mLock so drawFormulaBitmap cannot be in the middle of drawing it.
     */
    override fun recycleFormulaResultBitmap() {
        synchronized(mLock) {
            LogUtil.d(tag, "recycleFormulaBitmap: ")
            formulaBitmapForDraw?.takeIf { !it.isRecycled }?.recycle()
            formulaBitmapForDraw = null
        }
    }

    /**
     * Same as recycleFormulaResultBitmap, for the equation bitmap.
     */
    override fun recycleFormulaOriginBitmap() {
        synchronized(mLock) {
            LogUtil.d(tag, "recycleFormulaOriginBitmap: ")
            formulaOriginBitmapForDraw?.takeIf { !it.isRecycled }?.recycle()
            formulaOriginBitmapForDraw = null
        }
    }

    /**
     * Strokes of a single result, or null when the id has none.
     */
    override fun getFormulaResultStroke(id: Long): List<Stroke>? {
        return formulaResultMap[id]?.strokes
    }

    override fun getFormulaResultStroke(idList: List<Long>): List<Stroke>? {
        // Returns null both for an empty id list and when none of the ids has strokes, never an
        // empty list.
        return idList.takeIf { it.isNotEmpty() }?.flatMap {
            getFormulaResultStroke(it) ?: emptyList()
        }?.takeIf { it.isNotEmpty() }
    }

    override fun getFormulaResultStroke(rectF: RectF, penSizeScaleRatio: Float): List<Stroke>? {
        // Strokes of all results are pooled first, and DoodleUtil then picks those relevant to
        // rectF.
        val raw = formulaResultMap.values.flatMap { it.strokes }
        return DoodleUtil.getRedrawStrokeList(
            rectF, raw, null, strokeIdBuilder, penSizeScaleRatio
        )
    }

    /**
     * An equation stays silenced only while its stroke ids match the snapshot taken when it was
     * silenced. For example, silenced with {1,2,3} but now made of {1,2,4}: the sizes match, the
     * sets differ, so ignore becomes false and the snapshot is dropped. With no snapshot it
     * returns and leaves isIgnoreError unchanged.
     */
    private fun checkIfNeedIgnoreEquation(equation: Equation) {
        val strokeIdSet = ignoreErrorEquationInfo[equation.id] ?: return
        LogUtil.d(tag, "checkIfNeedIgnoreEquation: contain equation -> ${equation.id}")
        val ignore = if (strokeIdSet.size == equation.strokes.size) {
            LogUtil.d(tag, "checkIfNeedIgnoreEquation: same stroke size -> ${equation.strokes.size}")
            getEquationStrokeIdSet(equation) == strokeIdSet
        } else {
            false
        }
        realSetEquationIgnoreError(equation, ignore)
        LogUtil.d(tag, "checkIfNeedIgnoreEquation: ignore -> $ignore")
    }

    /**
     * Hides the guide frame and every error frame, without touching errorFrameMap.
     */
    private fun clearFormulaFrameView() {
        LogUtil.d(tag, "clearFormulaFrameView: ")
        formulaFrameView?.updateGuideFrame(null, null)
        updateErrorFrame(false)
    }

    /**
     * Builds the highlight band for a sweep progress between 0 and 5. It needs four vertices
     * ordered top-left, top-right, bottom-right, bottom-left. Below 2 the band grows down from the
     * top edge; from 2 to 3 it covers the whole box; above 3 it shrinks down onto the bottom edge.
     */
    private fun generateSwipeArea(vertices: List<PointF>, progress: Float) {
        val topLeft = vertices[0]
        val topRight = vertices[1]
        val bottomRight = vertices[2]
        val bottomLeft = vertices[3]
        // Top-to-bottom side vectors, so the band follows the box even when it is rotated.
        val leftTopDir = PointF(bottomLeft.x - topLeft.x, bottomLeft.y - topLeft.y)
        val rightTopDir = PointF(bottomRight.x - topRight.x, bottomRight.y - topRight.y)
        swipeArea.reset()
        // At progress 1 the factor is 0.5, so the band covers the upper half of the box.
        if (progress < 2) {
            swipeArea.moveTo(topLeft.x, topLeft.y)
            swipeArea.lineTo(topRight.x, topRight.y)
            swipeArea.lineTo(
                topRight.x + rightTopDir.x * (progress / 2),
                topRight.y + rightTopDir.y * (progress / 2)
            )
            swipeArea.lineTo(
                topLeft.x + leftTopDir.x * (progress / 2),
                topLeft.y + leftTopDir.y * (progress / 2)
            )
        } else if (progress > 3) {
            swipeArea.moveTo(
                bottomLeft.x - leftTopDir.x * (1 - (progress - 3) / 2),
                bottomLeft.y - leftTopDir.y * (1 - (progress - 3) / 2)
            )
            swipeArea.lineTo(
                bottomRight.x - rightTopDir.x * (1 - (progress - 3) / 2),
                bottomRight.y - rightTopDir.y * (1 - (progress - 3) / 2)
            )
            swipeArea.lineTo(bottomRight.x, bottomRight.y)
            swipeArea.lineTo(bottomLeft.x, bottomLeft.y)
        } else {
            swipeArea.moveTo(topLeft.x, topLeft.y)
            swipeArea.lineTo(topRight.x, topRight.y)
            swipeArea.lineTo(bottomRight.x, bottomRight.y)
            swipeArea.lineTo(bottomLeft.x, bottomLeft.y)
        }
        swipeArea.close()
    }

    private fun getEquationStrokeIdSet(equation: Equation): Set<Long> {
        val strokeIdSet = mutableSetOf<Long>()
        equation.strokes.forEach {
            strokeIdSet.add(it.id)
        }
        return strokeIdSet
    }

    /**
     * Collects every point of the equation's strokes into an oriented bounding box. The padding is
     * half the largest pen size, scaled by penSizeScaleRatio, plus the blur width, so the blurred
     * band reaches past the ink. An unknown id yields an empty list, which startSwipeAnim treats
     * as nothing to sweep.
     */
    private fun getSwipeAreaVertices(id: Long): List<PointF> {
        LogUtil.d(tag, "getSwipeAreaVertices")
        val swipePoints = arrayListOf<PointF>()
        val equation = equationMap[id]
        if (equation != null) {
            LogUtil.d(tag, "getSwipeAreaVertices: equation exist")
            val strokes = equation.strokes
            var maxPenSize = Float.MIN_VALUE
            for (stroke in strokes) {
                if (stroke.pen.penSize > maxPenSize) {
                    maxPenSize = stroke.pen.penSize
                }
                val points = stroke.getPoints(true)
                for (point in points) {
                    swipePoints.add(PointF(point.x, point.y))
                }
            }
            return MathUtil.getOrientedBoundingBox(
                swipePoints, 30f, maxPenSize / 2f * penSizeScaleRatio + swipeBlurWidth
            )
        }
        return swipePoints
    }


    /**
     * True only when the equation has result text, a stored result exists, and that result's first
     * stroke is not flagged for delete. The first stroke stands for all of them because
     * setClearFlag sets every stroke alike.
     */
    private fun isEquationShowResult(equation: Equation): Boolean {
        if (TextUtils.isEmpty(equation.result)) {
            return false
        }
        val result = formulaResultMap[equation.id] ?: return false
        return !result.strokes[0].isClearByDelete
    }

    /**
     * Flags the equation strokes, then asks the callback to build the equation bitmap from them.
     * restoreFormulaOriginFromAnim undoes this.
     */
    internal fun prepareFormulaOriginForAnim(strokeList: List<Stroke>) {
        strokeList.forEach { it.clearByFormulaAnim = true }
        formulaOperationCallback.createOriginFormulaBitmap(strokeList)
    }

    /**
     * Same pairing for result strokes; restoreFormulaResultFormAnim clears the flag and has the
     * callback draw the result back.
     */
    internal fun prepareFormulaResultForAnim(strokeList: List<Stroke>) {
        strokeList.forEach { it.clearByFormulaAnim = true }
        formulaOperationCallback.createFormulaResultBitmap(strokeList)
    }

    /**
     * Ignoring stores a snapshot of the current stroke ids for later comparison in
     * checkIfNeedIgnoreEquation; un-ignoring drops it.
     */
    private fun realSetEquationIgnoreError(equation: Equation?, ignore: Boolean) {
        equation?.let {
            LogUtil.d(tag, "realSetEquationIgnoreError: ${it.id}, ignore : $ignore")
            it.isIgnoreError = ignore
            if (ignore) {
                ignoreErrorEquationInfo[it.id] = getEquationStrokeIdSet(it)
            } else {
                ignoreErrorEquationInfo.remove(it.id)
            }
        }
    }

    /**
     * Runs on a new main-thread scope, not drawScope, which release cancels right after this call.
     * The animator cancels therefore happen later, on the main thread.
     */
    private fun releaseAnim() {
        CoroutineScope(Dispatchers.Main).launch {
            if (swipeAnimator?.isRunning == true) {
                swipeAnimator?.cancel()
            }

            if (alphaAnimator?.isRunning == true) {
                alphaAnimator?.cancel()
            }

            if (insertSpringAnimation?.isRunning == true) {
                insertSpringAnimation?.cancel()
            }

            if (scaleSpringAnimation?.isRunning == true) {
                scaleSpringAnimation?.cancel()
            }

            if (edgeAnimationJob?.isActive == true) {
                edgeAnimationJob?.cancel()
            }
        }
    }

    /**
     * Drops the frame and pushes the remaining frames to the frame view.
     */
    private fun removeErrorEquation(id: Long) {
        LogUtil.d(tag, "removeErrorEquation: $id")
        errorFrameMap.remove(id)
        updateErrorFrame(true)
    }

    /**
     * Clears the animation flag on the equation strokes and has the callback draw that equation
     * back into its bitmap.
     */
    internal fun restoreFormulaOriginFromAnim(id: Long, strokeList: List<Stroke>) {
        strokeList.forEach { it.clearByFormulaAnim = false }
        formulaOperationCallback.drawFormulaOriginToBitmap(id)
    }

    internal fun restoreFormulaResultFormAnim(id: Long, strokeList: List<Stroke>) {
        strokeList.forEach { it.clearByFormulaAnim = false }
        formulaOperationCallback.drawFormulaResultToBitmap(id)
    }

    /**
     * Passing true takes a fresh snapshot. Passing false re-checks against any stored snapshot, so
     * a new Equation object with the same id and the same strokes gets its silenced state back.
     */
    private fun setEquationIgnoreErrorIfNeed(equation: Equation?, ignore: Boolean) {
        equation?.let {
            LogUtil.d(tag, "setEquationIgnoreErrorIfNeed: ${it.id}, ignore : $ignore")
            if (ignore) {
                realSetEquationIgnoreError(it, true)
            } else {
                checkIfNeedIgnoreEquation(it)
            }
        }
    }

    /**
     * Guide popup of type 0 with no click x (-1f), then logs the insert-exposure event.
     */
    private fun showConfirmGuidePopupWindow(equation: Equation) {
        formulaPopupManager.showGuidePopupWindow(
            0, -1f, isEquationShowResult(equation),
            formulaOperationCallback.getContentViewVisibleRect(), equation, this@FormulaDrawHelper,
        )
        VCodeUtils.simpleUploadVCodeEvent(
            null,
            null,
            VCodeConfig.FormulaResultInsertExposure.getEventId(context),
            System.currentTimeMillis(),
            context
        )
    }

    private fun showTips(content: String, equation: Equation) {
        // Does nothing when the equation has no equal-sign bound to anchor the tip to.
        val boundF = equalSignBoundMap[equation.id] ?: return
        formulaPopupManager.showTipsPopupWindow(
            content,
            formulaOperationCallback.getContentViewVisibleRect(),
            boundF,
            curCanvasWidth
        )
    }

    /**
     * The job is kept so releaseAnim can cancel it. visibleEdge is the x the result must end up
     * inside.
     */
    private fun startEdgeScaleAnim(
        resultId: Long, formulaResult: FormulaResult<Stroke>, visibleEdge: Int
    ) {
        edgeAnimationJob = drawScope.launch(drawThreadDispatcher) {
            edgeScaleAnimJob(formulaResult, this@FormulaDrawHelper, resultId, visibleEdge)
        }
    }

    /**
     * Used for both fade in and fade out; any running fade is cancelled first. Each frame writes
     * the alpha to formulaResultPaint and requests a redraw, which drawFormulaBitmap then uses.
     */
    internal fun startInsertAlphaChangeAnim(
        startAlpha: Float,
        endAlpha: Float,
        duration: Long,
        onStart: () -> Unit = { defaultInsertAlphaChangeStart() },
        onEnd: () -> Unit = { defaultInsertAlphaChangeEnd() }
    ) {
        LogUtil.d(tag, "startAlphaChangeAnim: $startAlpha to $endAlpha")
        if (alphaAnimator?.isRunning == true) {
            alphaAnimator?.cancel()
        }

        val cubicInAndOut = PathInterpolator(
            0.33f, 0.0f, 0.67f, 1.0f
        )

        alphaAnimator = AnimFactory.createAlphaAnimator(
            startAlpha, endAlpha, duration, cubicInAndOut, onStart, onEnd
        ) { alpha ->
            formulaResultPaint.alpha = alpha
            canvasView.postInvalidateOnAnimation()
        }
        alphaAnimator?.start()
    }

    /**
     * Suspends until the spring ends, resumed by insertSpringEnd, or until the caller is
     * cancelled, which runs insertSpringCancel. Alpha is forced to 255 so the result is visible
     * while it moves. The update callback gets a copy of realFormulaResultRect as its fixed base,
     * taken before the animation starts.
     */
    internal suspend fun startInsertSpringAnim(startY: Float, targetY: Float) {
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Unit> { continuation ->
                if (insertSpringAnimation?.isRunning == true) {
                    insertSpringAnimation?.cancel()
                }
                formulaResultPaint.alpha = 255
                val anim = AnimFactory.createSpringAnima(
                    startY, targetY, 280f, 0.75f, insertSpringUpdate(
                        this@FormulaDrawHelper, RectF(realFormulaResultRect)
                    )
                )
                anim.addEndListener(insertSpringEnd(continuation))
                anim.start()
                insertSpringAnimation = anim
                continuation.invokeOnCancellation {
                    insertSpringCancel(this@FormulaDrawHelper)
                }
            }
        }
    }

    /**
     * Same suspend pattern as startInsertSpringAnim for the centre scale around centerPoint. Both
     * draw rects are copied at start and used as the fixed base for every frame.
     */
    internal suspend fun startScaleEdgeAnim(
        centerPoint: Point,
        startScale: Float,
        targetScale: Float,
        stiffness: Float,
        damping: Float
    ) {
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Unit> { continuation ->
                if (scaleSpringAnimation?.isRunning == true) {
                    scaleSpringAnimation?.cancel()
                }
                val anim = AnimFactory.createCenterScaleAnim(
                    startScale,
                    targetScale,
                    stiffness,
                    damping,
                    scaleEdgeUpdate(
                        this@FormulaDrawHelper,
                        RectF(realFormulaRect),
                        centerPoint,
                        RectF(realFormulaResultRect)
                    )
                )
                anim.addEndListener(scaleEdgeEnd(continuation))
                anim.start()
                scaleSpringAnimation = anim
                continuation.invokeOnCancellation {
                    scaleEdgeCancel(this@FormulaDrawHelper)
                }
            }
        }
    }

    /**
     * Sweeps progress from 0 to 5 over 500 ms, so each unit takes 100 ms: 200 ms growing, 100 ms
     * full, 200 ms shrinking. The end listener also runs on cancel, so a cancelled sweep still
     * clears the band and, with restoreAuto, redraws the equation strokes.
     */
    private fun startSwipeAnim(id: Long, restoreAuto: Boolean) {
        LogUtil.d(tag, "startSwipeAnim: $id , $restoreAuto")
        if (swipeAnimator?.isRunning == true) {
            swipeAnimator?.cancel()
        }
        val swipeAreaVertices = getSwipeAreaVertices(id)
        if (swipeAreaVertices.isEmpty()) {
            swipeArea.reset()
            LogUtil.d(tag, "startSwipeAnim: swipe area vertices not exist")
            return
        }
        swipeAnimator = ValueAnimator.ofFloat(0f, 5f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                val progress = animation.animatedValue as Float
                generateSwipeArea(swipeAreaVertices, progress)
                canvasView.postInvalidateOnAnimation()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    LogUtil.d(tag, "startSwipeAnim: anim end")
                    swipeArea.reset()
                    canvasView.postInvalidate()
                    if (restoreAuto) {
                        restoreFormulaOriginFromAnim(id, formulaOperationCallback.getStrokeListById(id))
                    }
                }
            })
        }
        swipeAnimator?.start()
    }

    /**
     * Re-syncs error frames after the bounds are recomputed. Frames whose bound is gone are
     * dropped, and existing frames of equations that are not ignored take the new rect. Equations
     * without a frame entry get none here.
     */
    private fun updateAllErrorFrameList() {
        LogUtil.d(tag, "updateAllErrorFrameList")
        val removeList = mutableListOf<Long>()
        errorFrameMap.keys.forEach {
            if (!equalSignBoundMap.containsKey(it)) {
                removeList.add(it)
            }
        }
        equalSignBoundMap.keys.forEach {
            val equation = equationMap[it]
            if (equation != null) {
                checkIfNeedIgnoreEquation(equation)
                if (!equation.isIgnoreError) {
                    if (errorFrameMap[it] != null) {
                        errorFrameMap[it] = equalSignBoundMap.getValue(it)
                    }
                }
            }
        }
        removeList.forEach {
            errorFrameMap.remove(it)
        }
        updateErrorFrame(true)
    }

    /**
     * Only strokes marked as equal signs make up the bound. With penSizeScaleRatio at 0.5 the rect
     * grows by dp2px(5).
     */
    private fun updateEqualSignBound(equation: Equation) {
        val equalSignList = arrayListOf<Stroke>()
        equation.strokes.forEach {
            if (it.isEqualSign) {
                equalSignList.add(it)
            }
        }
        val id = equation.id
        val bound = DoodleUtil.getBoundOfStrokeList(equalSignList, penSizeScaleRatio, true).apply {
            ExtendUtil.extend(this, DisplayUtil.dp2px(context, 10 * penSizeScaleRatio))
        }
        equalSignBoundMap[id] = bound
    }

    /**
     * True pushes every frame in errorFrameMap; false hides all of them but leaves the map as it
     * is.
     */
    private fun updateErrorFrame(show: Boolean) {
        LogUtil.d(tag, "updateErrorFrame: $show")
        if (show) {
            LogUtil.d(tag, "updateErrorFrame: " + errorFrameMap.size)
            formulaFrameView?.updateErrorFrame(errorFrameMap.values.toList())
        } else {
            formulaFrameView?.updateErrorFrame(null)
        }
    }

    /**
     * Silenced equations get no frame, and neither do equations with no equal-sign bound; the
     * frame view is refreshed either way.
     */
    private fun updateErrorFrameList(equation: Equation) {
        LogUtil.d(tag, "updateErrorFrameList: ${equation.id}")
        if (equation.isIgnoreError) {
            return
        }
        LogUtil.d(tag, "updateErrorFrameList: real update")
        equalSignBoundMap[equation.id]?.let {
            errorFrameMap[equation.id] = it
        }
        updateErrorFrame(true)
    }

    /**
     * First rect containing the point wins, in HashMap order when rects overlap. The id, or -1, is
     * kept in clickId for onUp. The guide frame is hidden unless a tip is showing.
     */
    override fun checkIfClickEqualSign(x: Float, y: Float): Long {
        if (!isShowingTips()) {
            // 隐藏提示boundFrame
            formulaFrameView?.updateGuideFrame(null, null)
        }

        equalSignBoundMap.forEach {
            val id = it.key
            val rect = it.value

            if (rect.contains(x, y)) {
                LogUtil.d(tag, "checkIfClickEqualSign: x->$x, y->$y, rectF->$rect, id->$id")
                clickId = id
                return id
            }
        }
        clickId = -1L
        return clickId
    }

    /**
     * Bounds are recomputed from the strokes on every call, so they follow the current
     * penSizeScaleRatio. The hit id is kept in clickResultId.
     */
    override fun checkIfClickFormulaResult(x: Float, y: Float): Long {
        formulaResultMap.forEach {
            val id = it.key
            val rect = DoodleUtil.getBoundOfStrokeList(it.value.strokes, penSizeScaleRatio, true)

            if (rect.contains(x, y)) {
                LogUtil.d(tag, "checkIfClickFormulaResult: x->$x, y->$y, rectF->$rect, id->$id")
                clickResultId = id
                return id
            }
        }
        clickResultId = -1L
        return clickResultId
    }

    override fun checkIsRemoveEquation(id: Long): Boolean {
        return removeEquationMap[id] != null
    }

    /**
     * Once the pointer strays past CLICK_OFFSET the flag stays true until the next onDown or
     * onCancel, even if the pointer comes back.
     */
    override fun checkMoveOutOfLimit(event: MotionEvent): Boolean {
        if (!isMoveOutOfLimit) {
            if (MathUtil.getDistanceBetweenPoints(
                    Point(event.x, event.y), downPoint
                ) > CLICK_OFFSET
            ) {
                isMoveOutOfLimit = true
            }
        }
        LogUtil.d(tag, "checkMoveOutOfLimit: $isMoveOutOfLimit")
        return isMoveOutOfLimit
    }

    /**
     * ignoreErrorEquationInfo is kept, so an equation silenced before is matched again by its
     * stroke ids after a reload.
     */
    override fun clear() {
        LogUtil.d(tag, "clear: ")
        equationMap.clear()
        formulaResultMap.clear()

        equalSignBoundMap.clear()
        errorFrameMap.clear()
        removeEquationMap.clear()

        clearFormulaFrameView()
    }

    override fun dismissPopupWindow() {
        LogUtil.d(tag, "dismissPopupWindow")
        formulaPopupManager.dismissPopups()
    }

    /**
     * The result bitmap is drawn first with the animated paint. The equation bitmap and the swipe
     * band share a saveLayer bounded by formulaRect, so the SRC_ATOP band tints only equation
     * pixels. restoreToCount runs even if a draw throws.
     */
    override fun drawFormulaBitmap(canvas: Canvas) {
        synchronized(mLock) {
            formulaBitmapForDraw?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, null, realFormulaResultRect, formulaResultPaint)
            }
            val saveLayer = canvas.saveLayer(formulaRect, null)
            try {
                formulaOriginBitmapForDraw?.takeIf { !it.isRecycled }?.let {
                    canvas.drawBitmap(it, null, realFormulaRect, formulaPaint)
                }
                if (!swipeArea.isEmpty) {
                    canvas.drawPath(swipeArea, swipePaint)
                }
            } finally {
                canvas.restoreToCount(saveLayer)
            }
        }
    }

    /**
     * Draws at full opacity into the stored rects, not the animated ones. The alpha reset also
     * changes the paint that any running fade writes to.
     */
    override fun drawFormulaBitmapForBackground(canvas: Canvas) {
        synchronized(mLock) {
            formulaResultPaint.alpha = 255
            formulaPaint.alpha = 255
            formulaBitmapForDraw?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, null, formulaResultRect, formulaResultPaint)
            }
            formulaOriginBitmapForDraw?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, null, formulaRect, formulaPaint)
            }
        }
    }

    override fun getAllFormulaResultId(): List<Long> {
        return formulaResultMap.keys.toList()
    }

    override fun getAllFormulaResultStroke(): List<Stroke> {
        return formulaResultMap.values.flatMap { it.strokes }
    }

    override fun getFormulaResult(id: Long): FormulaResult<Stroke>? {
        return formulaResultMap[id]
    }

    /**
     * Linear scan over every result's strokes; returns -1 when no result owns the stroke.
     */
    override fun getFormulaResultIdByStrokeId(strokeId: Long): Long {
        formulaResultMap.forEach { (key, value) ->
            value.strokes.forEach { stroke ->
                if (stroke.id == strokeId) {
                    return key
                }
            }
        }
        return -1L
    }

    override fun isShowingTips(): Boolean {
        return formulaPopupManager.isTipsShowing()
    }

    /**
     * State is cleared before loading, so a missing or unreadable file leaves no results.
     */
    override fun load(path: String) {
        LogUtil.d(tag, "load: $path")
        clear()
        FormulaResultContainerUtil.loadData(path)?.let {
            it.formulaResults.forEach { result ->
                LogUtil.d(
                    tag,
                    "updateFormulaResult: $result, stroke size:${result.strokes.size}"
                )
                updateFormulaResult(result.id, result)
            }
        }
    }

    /**
     * With the animation, the strokes are flagged and handed to the callback for the result
     * bitmap, then faded from 1 to 0 over 255 ms. onStart removes the result from the main bitmap,
     * so only the fading copy shows. The map entry stays; removeFormulaResult removes it.
     */
    override fun notifyRemoveFormulaResult(resultId: Long, isNeedAnim: Boolean) {
        LogUtil.d(tag, "notifyRemoveFormulaResult: ")
        val result = formulaResultMap[resultId] ?: return
        val strokeList = result.strokes
        if (isNeedAnim) {
            prepareFormulaResultForAnim(strokeList)
            startInsertAlphaChangeAnim(1f, 0f, 255L, onEnd = {
                LogUtil.d(tag, "doOnEnd: ")
                strokeList.forEach { it.clearByFormulaAnim = false }
                // 删除bitmap
                recycleFormulaResultBitmap()
                canvasView.postInvalidate()
            }, onStart = {
                formulaOperationCallback.removeFormulaResultFormBitmap(resultId)
            })
        } else {
            // 删除bitmap
            recycleFormulaResultBitmap()
            // 从bitmap中移除
            formulaOperationCallback.removeFormulaResultFormBitmap(resultId)
            canvasView.postInvalidate()
        }
    }

    /**
     * Outside adjust mode the equation is swept and redrawn automatically; the confirm guide shows
     * in both modes.
     */
    override fun notifyShowCalculateResult(equation: Equation, inAdjust: Boolean) {
        if (!inAdjust) {
            prepareFormulaOriginForAnim(formulaOperationCallback.getStrokeListById(equation.id))
            startSwipeAnim(equation.id, true)
        }
        showConfirmGuidePopupWindow(equation)
    }

    override fun onCancel(event: MotionEvent) {
        isMoveOutOfLimit = false
    }

    override fun onConfigurationChanged() {
        dismissPopupWindow()
    }

    /**
     * Shows the confirm guide once, framing the equal sign and anchoring a tip to it. The flag is
     * cleared and stored even when there is no bound to show it on.
     */
    override fun onDismiss(equation: Equation) {
        if (needShowCalculateConfirmGuide) {
            val bound = equalSignBoundMap[equation.id]
            bound?.let {
                formulaFrameView?.updateGuideFrame(it, null)
                val tips = context.getString(R.string.formula_calculate_confirm_guide)
                showTips(tips, equation)
                VCodeUtils.simpleUploadVCodeEvent(
                    null,
                    null,
                    VCodeConfig.FormulaResultGuideExposure.getEventId(context),
                    System.currentTimeMillis(),
                    context
                )
            }

            needShowCalculateConfirmGuide = false
            SPUtils.saveBoolean(context, "formula_calculate_confirm_guide", false)
        }
    }

    override fun onDown(event: MotionEvent) {
        downPoint.x = event.x
        downPoint.y = event.y
        isMoveOutOfLimit = false
    }

    /**
     * Asks the callback to draw the result for this equation; the true and false flags go to the
     * callback as given.
     */
    override fun onInsert(equation: Equation) {
        formulaOperationCallback.sendToDrawFormulaResult(equation, true, false)
    }

    /**
     * Clears the error frame, then asks the callback to compute the equation again.
     */
    override fun onRecalculate(equation: Equation) {
        LogUtil.d(tag, "onRecalculate")
        removeErrorEquation(equation.id)
        formulaOperationCallback.notifyRecreate(equation)
    }

    /**
     * Reports the removal step, then fades the result out with animation.
     */
    override fun onRemove(id: Long) {
        formulaOperationCallback.notifyRemoveResultStep(id)
        notifyRemoveFormulaResult(id, true)
    }

    /**
     * Silencing clears the frame, snapshots the stroke ids and asks the callback to save.
     */
    override fun onSilence(equation: Equation) {
        LogUtil.d(tag, "onSilence")
        removeErrorEquation(equation.id)
        realSetEquationIgnoreError(equation, true)
        formulaOperationCallback.notifySaveEquation()
    }

    override fun onTipsClose() {
        LogUtil.d(tag, "onClose")
        formulaFrameView?.updateGuideFrame(null, null)
    }

    /**
     * Only a click that stayed within CLICK_OFFSET opens a popup. For the equal-sign hit, the type
     * is 2 when there is no result, 1 when a result exists that is not cleared, and 0 otherwise.
     * Only types 1 and 2 log an event. An equal-sign hit and a result hit can both open a popup on
     * the same release.
     */
    override fun onUp(event: MotionEvent) {
        if (!isMoveOutOfLimit) {
            equationMap[clickId]?.let {
                var type = 0
                if (it.result == null) {
                    // not calculate, show error window
                    type = 2
                } else {
                    val formulaResult = getFormulaResult(it.id)
                    if (formulaResult != null && !formulaResult.isClear) {
                        type = 1
                    }
                }
                drawScope.launch(Dispatchers.Main) {
                    formulaPopupManager.showGuidePopupWindow(
                        type, event.x, isEquationShowResult(it),
                        formulaOperationCallback.getContentViewVisibleRect(), it,
                        this@FormulaDrawHelper,
                    )
                }
                val eventId = when (type) {
                    2 -> {
                        VCodeConfig.ErrorEqualSignClick.getEventId(context)
                    }

                    1 -> {
                        VCodeConfig.FormulaResultClick.getEventId(context)
                    }

                    else -> {
                        null
                    }
                }
                eventId?.let { id ->
                    VCodeUtils.simpleUploadVCodeEvent(
                        null, null, id, System.currentTimeMillis(), context
                    )
                }
            }

            equationMap[clickResultId]?.let {
                drawScope.launch(Dispatchers.Main) {
                    formulaPopupManager.showGuidePopupWindow(
                        1, event.x, isEquationShowResult(it),
                        formulaOperationCallback.getContentViewVisibleRect(), it,
                        this@FormulaDrawHelper,
                    )
                }
                VCodeUtils.simpleUploadVCodeEvent(
                    null,
                    null,
                    VCodeConfig.FormulaResultClick.getEventId(context),
                    System.currentTimeMillis(),
                    context
                )
            }
        }
    }

    /**
     * Stored size drives penSizeScaleRatio; callers then need updateAllEqualSignBounds for the
     * bounds to follow.
     */
    override fun realSetCanvasSize(width: Int, height: Int) {
        curCanvasWidth = width
        curCanvasHeight = height
    }

    /**
     * The passed bitmap is recycled here, so the caller must not use it afterwards. A null or
     * recycled input leaves no result bitmap.
     */
    override fun recreateFormulaBitmap(bitmap: Bitmap?) {
        synchronized(mLock) {
            formulaBitmapForDraw?.takeIf { !it.isRecycled }?.recycle()
            formulaBitmapForDraw = bitmap?.takeIf { !it.isRecycled }?.let {
                Bitmap.createBitmap(it)
            }
            bitmap?.takeIf { !it.isRecycled }?.recycle()
        }
    }

    /**
     * Same ownership rule as recreateFormulaBitmap, for the equation bitmap.
     */
    override fun recreateFormulaOriginBitmap(bitmap: Bitmap?) {
        synchronized(mLock) {
            formulaOriginBitmapForDraw?.takeIf { !it.isRecycled }?.recycle()
            formulaOriginBitmapForDraw = bitmap?.takeIf { !it.isRecycled }?.let {
                Bitmap.createBitmap(it)
            }
            bitmap?.takeIf { !it.isRecycled }?.recycle()
        }
    }

    /**
     * Cancelling animations is queued first, then the bitmaps are freed, then drawScope is
     * cancelled.
     */
    override fun release() {
        releaseAnim()

        recycleFormulaResultBitmap()
        recycleFormulaOriginBitmap()

        drawScope.cancel()
    }

    /**
     * The equation is remembered in removeEquationMap only if it had a result, which
     * checkIsRemoveEquation reports later. Its bound and error frame are dropped.
     */
    override fun removeEquation(id: Long) {
        LogUtil.d(tag, "removeEquation: $id")
        if (formulaResultMap[id] != null) {
            removeEquationMap[id] = equationMap[id]
        }
        equationMap.remove(id)
        equalSignBoundMap.remove(id)

        removeErrorEquation(id)
    }

    /**
     * Only forgets the map entry; the bitmaps are left to notifyRemoveFormulaResult.
     */
    override fun removeFormulaResult(id: Long) {
        LogUtil.d(tag, "removeFormulaResult: $id")
        formulaResultMap.remove(id)
    }

    override fun save(path: String) {
        LogUtil.d(tag, "save formulaResult: $path")
        // Resets the animation flag so strokes saved mid-animation are not stored as hidden.
        formulaResultMap.values.forEach {
            it.strokes.forEach { stroke ->
                stroke.clearByFormulaAnim = false
            }
        }

        // Each save takes a new id from strokeIdBuilder for the container.
        val strokeId = strokeIdBuilder.generateStrokeId()
        val formulaResultList = formulaResultMap.values.toList()
        val formulaResultContainer = FormulaResultContainer(strokeId, formulaResultList)
        FormulaResultContainerUtil.saveData(path, formulaResultContainer)
    }

    override fun setCanShowGuideWindow(canShow: Boolean) {
        formulaPopupManager.setCanShowGuidePopupWindow(canShow)
    }

    /**
     * 设置关联的stroke是否用于删除
     */
    override fun setClearFlag(resultId: Long, isClearByDelete: Boolean) {
        formulaResultMap[resultId]?.strokes?.forEach { it.isClearByDelete = isClearByDelete }
    }

    /**
     * realFormulaResultRect gets a new RectF while formulaResultRect is set in place.
     */
    override fun setFormulaResultScaleParams(scaleRatio: Float, rectF: RectF) {
        realFormulaResultRect = RectF(rectF)
        formulaResultRect.set(rectF)
    }

    override fun setFormulaScaleParams(scaleRatio: Float, rectF: RectF) {
        realFormulaRect = RectF(rectF)
        formulaRect.set(rectF)
    }

    override fun setNeedShowLowConfidenceGuideTip() {
        needShowLowConfidenceGuide = true
    }

    /**
     * Types 3 and 4 skip the edge check. For the others, a result whose right edge plus 12 dp
     * passes the visible right edge gets the edge scale instead, plus a sweep for type 2 outside
     * adjust mode. For example, x 900, width 200 and padding 36 px give 1136, which is past a
     * right edge of 1080, so the edge animation runs towards 1044.
     */
    override fun showFormulaResult(
        resultId: Long, formulaResult: FormulaResult<Stroke>,
        type: Int, inAdjust: Boolean
    ) {

        val strokeList = formulaResult.strokes

        // 如果计算结果超出边缘
        if (type != 3 && type != 4) {
            val visibleRect = formulaOperationCallback.getContentViewVisibleRect()
            val padding = ExtendUtil.dpToPx(12f, context).toInt()
            val calculateResultRight = formulaResult.x + formulaResult.width + padding
            if (calculateResultRight > visibleRect.right) {
                startEdgeScaleAnim(resultId, formulaResult, visibleRect.right - padding)
                if (type == 2 && (!inAdjust)) {
                    startSwipeAnim(resultId, false)
                }
                return
            }
        }

        // The bound is computed only when a low-confidence guide is pending; a non-null bound
        // later means show the guide.
        val showLowConfidenceGuide = needShowLowConfidenceGuide
        var bound: RectF? = null
        if (showLowConfidenceGuide) {
            bound = DoodleUtil.getBoundOfStrokeList(strokeList, penSizeScaleRatio, true)
        }
        when (type) {
            // Fades the result in over 200 ms, then redraws it. A pending guide then posts the
            // low-confidence tip and frames both the equal sign and the result. Outside adjust
            // mode the equation is swept as well.
            2, 4 -> {
                prepareFormulaResultForAnim(strokeList)
                startInsertAlphaChangeAnim(0f, 1f, 200L, onEnd = {
                    LogUtil.d(tag, "AlphaChangeAnim doOnEnd: ")
                    restoreFormulaResultFormAnim(resultId, strokeList)
                    bound?.let {
                        // 显示低置信度引导
                        canvasView.post {
                            equationMap[resultId]?.let { equation ->
                                showLowConfidenceGuideTip(equation)
                            }
                        }
                        formulaFrameView?.updateGuideFrame(equalSignBoundMap[resultId], it)
                    }
                    canvasView.postInvalidate()

                }, onStart = {
                    LogUtil.d(tag, "AlphaChangeAnim doStart: ")
                })
                if (!inAdjust) {
                    prepareFormulaOriginForAnim(formulaOperationCallback.getStrokeListById(resultId))
                    startSwipeAnim(resultId, true)
                }
            }

            // No animation: full alpha and a direct draw into the result bitmap.
            3 -> {
                formulaResultPaint.alpha = 255
                formulaOperationCallback.drawFormulaResultToBitmap(resultId)
                canvasView.postInvalidate()
            }

            1 -> {
                // Blocks the calling thread until both the fade and the spring jobs finish. The
                // spring starts 1.5 result heights away, so a height of 80 gives 120.
                runBlocking {
                    LogUtil.d(tag, "TYPE_INSERT_ANIM: ")
                    prepareFormulaResultForAnim(strokeList)
                    formulaResultPaint.alpha = 0
                    val startY = formulaResult.height * 1.5f

                    joinAll(launch(Dispatchers.Main) {
                        alphaJob(this@FormulaDrawHelper)
                    }, launch {
                        springJob(this@FormulaDrawHelper, startY)
                    })
                    restoreFormulaResultFormAnim(resultId, strokeList)

                    // Without a pending guide, the work ends after a redraw.
                    if (bound == null) {
                        canvasView.postInvalidate()
                        return@runBlocking
                    }

                    withContext(Dispatchers.Main) {
                        showFormulaResultGuide(this@FormulaDrawHelper, resultId)
                    }
                    formulaFrameView?.updateGuideFrame(equalSignBoundMap[resultId], bound)
                    canvasView.postInvalidate()
                }
            }
        }
    }

    /**
     * Stores false for the low-confidence guide preference and clears the in-memory flag.
     */
    override fun showLowConfidenceGuideTip(equation: Equation) {
        val tips = context.getString(R.string.formula_calculate_low_confidence_guide)
        showTips(tips, equation)
        SPUtils.saveBoolean(context, "formula_calculate_low_confidence_guide", false)
        needShowLowConfidenceGuide = false
    }

    /**
     * Recomputes every bound, which depends on penSizeScaleRatio, and then re-syncs the error
     * frames to match.
     */
    override fun updateAllEqualSignBounds() {
        LogUtil.d(tag, "updateAllEqualSignBounds")
        equationMap.forEach {
            updateEqualSignBound(it.value)
        }
        updateAllErrorFrameList()
    }

    /**
     * The bound has to be stored before updateErrorFrameList, which copies it into the frame map.
     * A null result marks an error frame, and any other result clears it.
     */
    override fun updateEquation(equation: Equation) {
        LogUtil.d(tag, "updateEquation: ${equation.id}")
        equationMap[equation.id] = equation
        updateEqualSignBound(equation)

        setEquationIgnoreErrorIfNeed(equation, equation.isIgnoreError)
        if (equation.result == null) {
            updateErrorFrameList(equation)
            VCodeUtils.simpleUploadVCodeEvent(
                null,
                null,
                VCodeConfig.ErrorEqualSignExposure.getEventId(context),
                System.currentTimeMillis(),
                context
            )
        } else {
            removeErrorEquation(equation.id)
        }
    }

    override fun updateFormulaResult(
        id: Long, formulaResult: FormulaResult<Stroke>
    ) {
        LogUtil.d(tag, "updateFormulaResult: $id")
        formulaResultMap[id] = formulaResult
    }

    /**
     * The width runs from x to the right of the built strokes' bound, so x 400 with a right of 560
     * gives 160. When the builder returns null, the entry already stored for formulaId, if any, is
     * returned unchanged.
     */
    override fun updateFormulaResultData(
        formulaId: Long, result: String, x: Float, y: Float, height: Float, pen: Pen
    ): FormulaResult<Stroke>? {
        LogUtil.d(tag, "updateFormulaResult: result:$result")
        // 生成对应的strokeList
        formulaResultStrokeBuilder.generateFormulaResultStroke(
            result, strokeIdBuilder, x, y, height, pen
        )?.let {
            val rect = DoodleUtil.getBoundOfStrokeList(it, penSizeScaleRatio, true)
            val width = rect.right - x
            formulaResultMap[formulaId] = FormulaResult(formulaId, result, it, x, y, width, height)
        }
        return formulaResultMap[formulaId]
    }
}
