/*
 * Animates recognised formula strokes by drawing them into offscreen bitmaps, hiding the live
 * strokes and moving or fading those bitmaps in their place. Each public show or remove method
 * goes through launchAnim. It runs prepareForAnim on the draw-handler thread, then switches to the
 * main thread for the suspend animation wrappers, and calls restoreForAnim in a finally block.
 * Animation frames change the shared rects, paint alpha and swipe path, then call
 * callback.requestInvalidate so the host calls drawBitmap. drawBitmapForBackground draws the same
 * bitmaps at their target rects at full alpha. release cancels every animator on the main thread,
 * frees the bitmaps and ends the coroutine scope.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.torviria.core.utils.VReflectionUtils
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
import android.os.Handler
import android.os.Looper
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.dynamicanimation.animation.SpringForce
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.ThemeColorUtil
import com.vivo.penengine.engine.draw.DrawModule
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaUtils
import com.vivo.penengine.engine.util.ConvertUtil
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.TextureUtil
import com.vivo.penrender.pen.OffscreenDraw
import kotlin.coroutines.resume
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * 公式动效执行类
 */
class FormulaAnimHelper(
    private val context: Context,
    drawHandler: DrawModule.DrawHandler,
    internal val callback: OnAnimCallback
)  {

    companion object {
        private const val TAG = "FormulaAnimHelper"
        /**
         * Longest edge, in pixels, of an animation bitmap; a 6000 x 1500 stroke bound is drawn
         * into a 3000 x 750 bitmap and stretched back when drawn into its rect.
         */
        private const val BITMAP_MAX_SIZE = 3000
    }

    /**
     * onResultShow fires only after a show sequence finishes without cancellation; requestRedraw
     * receives the isResult flag of prepare or restore as clearAnim.
     */
    interface OnAnimCallback {
        fun onResultShow(requestId: Long)
        fun requestInvalidate()
        fun requestRedraw(strokeList: List<Stroke>, clearAnim: Boolean)
    }

    /**
     * Mutable box that the spring animations move through holderProperty; callers read the value
     * from the onUpdate lambda, not from the box.
     */
    internal data class SpringValueHolder(var value: Float)

    /**
     * SupervisorJob keeps one failed animation job from cancelling the scope; only release cancels
     * it.
     */
    private val drawScope = CoroutineScope(drawHandler.asCoroutineDispatcher() + SupervisorJob())     // 协程在绘制 Handler 的线程上执行
    internal var animJob: Job? = null
    internal var scaleAnimator: SpringAnimation? = null   // 缩放动画
    internal var swipeAnimator: ValueAnimator? = null       // 划过动画
    /**
     * Filled with swipePaint while the swipe runs, and reset when it ends or has no vertices, so
     * drawBitmap skips it.
     */
    private val swipeArea = Path()
    internal var alphaAnimator: ValueAnimator? = null       // 透明度动画，插入公式结果
    internal var insertAnimator: SpringAnimation? = null  // 平移动画，插入公式结果

    /**
     * The cur rects are where the bitmaps are drawn now; the target rects hold the stroke bounds
     * from prepareForAnim, and scale and translate work relative to them.
     */
    private var curEquationRect = RectF()
    private var targetEquationRect = RectF()
    private var curEquationResultRect = RectF()
    private var targetEquationResultRect = RectF()

    /**
     * Owned copies made by recreateBitmapForAnim; the old bitmap is recycled before it is
     * replaced.
     */
    private var equationBitmap: Bitmap? = null
    private var equationResultBitmap: Bitmap? = null
    /**
     * Used only to copy the offscreen result into the bitmap made in generateBitmapForAnim.
     */
    private val canvasPaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val equationPaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Its alpha is driven by startInsertAlphaAnim, set to 255 by startInsertTranslateAnim and
     * reset by drawBitmapForBackground.
     */
    private val equationResultPaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * SRC_ATOP paints only where the layer already has pixels, so the swipe shows only over the
     * equation bitmap; the blur with radius 50 softens the path's edges.
     */
    private val swipePaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        this.maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
    }

    /**
     * Bridge that lets SpringAnimation read and write SpringValueHolder.value.
     */
    private val holderProperty = object : FloatPropertyCompat<SpringValueHolder>("SpringValueHolder") {
        override fun getValue(holder: SpringValueHolder): Float {
            return holder.value
        }

        override fun setValue(holder: SpringValueHolder, value: Float) {
            holder.value = value
        }
    }

    /**
     * The swipe colour comes from the theme; until the callback runs, the paint keeps its default
     * colour.
     */
    init {
        ThemeColorUtil.initThemeColor(context) {
            swipePaint.color = it
        }
    }

    /**
     * Animators are cancelled on the main thread: directly when already there, otherwise by a
     * post, so the cancel happens later than the call.
     */
    internal fun releaseAnimIfNeed(animator: ValueAnimator?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (animator?.isRunning == true) {
                animator.cancel()
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                if (animator?.isRunning == true) {
                    animator.cancel()
                }
            }
        }
    }

    /**
     * SpringAnimation may only be cancelled or started on the main thread, which is why this posts
     * off-thread calls and why the animation wrappers run under Dispatchers.Main.
     */
    internal fun releaseAnimIfNeed(springAnim: SpringAnimation?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (springAnim?.isRunning() == true) {
                springAnim.cancel()
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                if (springAnim?.isRunning() == true) {
                    springAnim.cancel()
                }
            }
        }
    }

    /**
     * Builds a spring from startValue toward finalPosition and hands every frame value to
     * onUpdate. The very small minimum visible change keeps frames fine-grained for values such as
     * a scale ratio near 1.
     */
    private fun createSpringAnim(
        startValue: Float,
        finalPosition: Float,
        stiffness: Float,
        dampingRatio: Float,
        onUpdate: (value: Float) -> Unit,
    ): SpringAnimation {
        return SpringAnimation(SpringValueHolder(startValue), holderProperty).apply {
            spring = SpringForce(finalPosition).apply {
                this.stiffness = stiffness
                this.dampingRatio = dampingRatio
            }
            addUpdateListener { _, value, _ ->
                onUpdate(value)
            }
            setMinimumVisibleChange(0.0001f)
            setStartValue(startValue)
        }
    }

    /**
     * Plain float animator; onEnd fires both on normal end and on cancel, which the wrappers rely
     * on to resume their coroutine.
     */
    private fun createValueAnim(
        from: Float,
        to: Float,
        duration: Long,
        onStart: () -> Unit = {},
        onEnd: () -> Unit = {},
    ): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            doOnStart { onStart() }
            doOnEnd { onEnd() }
        }
    }

    /**
     * Returns null only for an empty bound. Only strokes flagged isClearByFormulaAnim and not
     * deleted or erased are drawn, shifted so the bound's top-left lands at 0,0. Example: a 4000 x
     * 1000 bound gives ratio 0.75 and a 3000 x 750 bitmap; a stroke whose penSizeRatio is -1, at
     * scale 2, is drawn at 1.5.
     */
    private fun generateBitmapForAnim(strokeList: List<Stroke>, strokeBound: RectF, scale: Float): Bitmap? {
        if (strokeBound.isEmpty) {
            return null
        }
        var finalScaleRatio = 1f
        val maxSize = max(strokeBound.width(), strokeBound.height())
        if (maxSize > BITMAP_MAX_SIZE) {
            finalScaleRatio = BITMAP_MAX_SIZE / maxSize
        }
        val finalWidth = (strokeBound.width() * finalScaleRatio).toInt()
        val finalHeight = (strokeBound.height() * finalScaleRatio).toInt()
        val resultBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(resultBitmap)
        VReflectionUtils.setCanvasNightMode(resultCanvas, 0)
        val offscreenDraw = OffscreenDraw(resultBitmap.width, resultBitmap.height)
        for (index in strokeList.indices) {
            val stroke = strokeList[index]
            if (!stroke.isClearByDelete && !stroke.isClearByPointErase && stroke.isClearByFormulaAnim) {
                // A penSizeRatio of -1 means the stroke has no own ratio, so the caller's scale is
                // used instead.
                val relativeScale = if (stroke.penSizeRatio == -1f) scale else stroke.penSizeRatio
                val realScale = relativeScale * finalScaleRatio
                TextureUtil.setOffscreenDrawPaint(context, offscreenDraw, stroke.pen , realScale)
                offscreenDraw.scale = realScale
                // Pen types 4 and 5 also multiply in the stroke's own scaleFactor.
                if (stroke.pen.penType == 4 || stroke.pen.penType == 5) {
                    offscreenDraw.scale *= stroke.scaleFactor
                }
                offscreenDraw.drawLines(
                    ConvertUtil.convertToTouchPoint(
                        stroke,
                        -strokeBound.left,
                        -strokeBound.top,
                        finalScaleRatio
                    ),
                    false,
                    0f,
                    0f,
                    stroke.rotation,
                    false,
                    DoodleUtil.isSrcMode(stroke, strokeList.subList(0, index))
                )
            }
        }
        // The offscreen result is copied into resultBitmap and then recycled; a recycled result is
        // skipped, leaving resultBitmap blank.
        var bitmap: Bitmap? = offscreenDraw.fullBitmap
        if (bitmap?.isRecycled == true) {
            bitmap = null
        }
        bitmap?.apply {
            resultCanvas.drawBitmap(this, 0f, 0f, canvasPaint)
            recycle()
        }
        offscreenDraw.release()
        return resultBitmap
    }

    /**
     * Strokes must be flagged before the bitmap is generated, because generateBitmapForAnim draws
     * only flagged strokes. Cur and target rects start equal, so the first frame draws the bitmap
     * exactly where the strokes were. Then requestRedraw lets the host redraw without them. If the
     * bound is empty, the method returns with the strokes still flagged, and they are cleared
     * again by restoreForAnim in the caller's finally block.
     */
    internal fun prepareForAnim(strokeList: List<Stroke>, isResult: Boolean, scale: Float) {
        if (strokeList.isEmpty()) {
            return
        }
        strokeList.forEach {
            it.isClearByFormulaAnim = true
        }
        val strokeBounds = DoodleUtil.getBoundOfStrokeList(strokeList, scale, false)!!
        val bitmap = generateBitmapForAnim(
            strokeList,
            strokeBounds,
            scale
        ) ?: return
        recreateBitmapForAnim(bitmap, isResult)
        if (isResult) {
            targetEquationResultRect = RectF(strokeBounds)
            curEquationResultRect = RectF(targetEquationResultRect)
            LogUtil.d(
                TAG,
                "prepareForAnim targetEquationResultRect: ${targetEquationResultRect.toShortString()}"
            )
        } else {
            targetEquationRect = RectF(strokeBounds)
            curEquationRect = RectF(targetEquationRect)
        }
        callback.requestRedraw(strokeList, isResult)
    }

    /**
     * Copies the generated bitmap into the equation or result slot and always recycles the source.
     */
    private fun recreateBitmapForAnim(sourceBitmap: Bitmap, isResult: Boolean) {
        if (sourceBitmap.isRecycled) {
            return
        }
        if (isResult) {
            equationResultBitmap?.takeIf { !it.isRecycled }?.recycle()
            equationResultBitmap = Bitmap.createBitmap(sourceBitmap)
        } else {
            equationBitmap?.takeIf { !it.isRecycled }?.recycle()
            equationBitmap = Bitmap.createBitmap(sourceBitmap)
        }
        sourceBitmap.recycle()
    }

    private fun recyclerBitmapForAnim(isResult: Boolean) {
        if (isResult) {
            equationResultBitmap?.takeIf { !it.isRecycled }?.recycle()
            equationResultBitmap = null
        } else {
            equationBitmap?.takeIf { !it.isRecycled }?.recycle()
            equationBitmap = null
        }
    }

    /**
     * Unflags the strokes and asks for a redraw that shows them again, then drops the matching
     * bitmap.
     */
    internal fun restoreForAnim(strokeList: List<Stroke>, isResult: Boolean) {
        if (strokeList.isEmpty()) {
            return
        }
        strokeList.forEach {
            it.isClearByFormulaAnim = false
        }
        callback.requestRedraw(strokeList, isResult)
        recyclerBitmapForAnim(isResult)
    }

    /**
     * Suspends until the animator ends. Each frame maps the value to result-paint alpha, so 0.5
     * gives 127. Cancelling the coroutine cancels the animator.
     */
    internal suspend fun startInsertAlphaAnim(
        fromValue: Float,
        toValue: Float,
        duration: Long,
    ) = suspendCancellableCoroutine<Unit> { cont ->
        LogUtil.d(TAG, "startInsertAlphaAnim")
        releaseAnimIfNeed(alphaAnimator)
        // Cubic bezier from (0.33, 0) to (0.67, 1), which eases in and out despite the variable
        // name.
        val linear = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        alphaAnimator = createValueAnim(fromValue, toValue, duration, {
        }, {
            cont.resume(Unit)
        }).apply {
            interpolator = linear
            addUpdateListener {
                equationResultPaint.alpha = (it.animatedValue as Float * 255).toInt()
                callback.requestInvalidate()
            }
            start()
        }
        cont.invokeOnCancellation {
            releaseAnimIfNeed(alphaAnimator)
        }
    }

    /**
     * A spring from startPosition to 0 with stiffness 280 and damping 0.75; being under-damped, it
     * passes 0 slightly before settling. With startPosition 120, the result rect starts 120 px
     * below its target and slides up onto it.
     */
    internal suspend fun startInsertTranslateAnim(startPosition: Float) = suspendCancellableCoroutine<Unit> { cont ->
        LogUtil.d(TAG, "startInsertTranslateAnim")
        releaseAnimIfNeed(insertAnimator)
        // Full alpha here keeps the result visible even if an alpha fade left it lower.
        equationResultPaint.alpha = 255
        insertAnimator = createSpringAnim(startPosition, 0f, 280f, 0.75f) { value ->
            curEquationResultRect.top = targetEquationResultRect.top + value
            curEquationResultRect.bottom = targetEquationResultRect.bottom + value
            callback.requestInvalidate()
        }.apply {
            addEndListener { _, _, _, _ ->
                cont.resume(Unit)
            }
            start()
        }
        cont.invokeOnCancellation {
            releaseAnimIfNeed(insertAnimator)
        }
    }

    internal suspend fun startScaleAnim(
        centerPoint: PointF,
        targetRatio: Float,
        stiffness: Float,
        damping: Float,
    ) = suspendCancellableCoroutine<Unit> { cont ->
        LogUtil.d(TAG, "startScaleAnim")
        releaseAnimIfNeed(scaleAnimator)
        // Snapshots taken once, so each frame scales from the same base rect instead of
        // compounding the previous frame's scale.
        val oldCurEquationRect = RectF(curEquationRect)
        val oldCurEquationResultRect = RectF(curEquationResultRect)
        // The value runs from 1 to targetRatio, and the equation and result rects are scaled
        // around the same centerPoint.
        scaleAnimator = createSpringAnim(1f, targetRatio, stiffness, damping) { value ->
            curEquationRect.set(
                DoodleUtil.calculateScale(
                    oldCurEquationRect,
                    value,
                    centerPoint
                )
            )
            curEquationResultRect.set(
                DoodleUtil.calculateScale(
                    oldCurEquationResultRect,
                    value,
                    centerPoint
                )
            )
            callback.requestInvalidate()
        }.apply {
            addEndListener { _, _, _, _ ->
                cont.resume(Unit)
            }
            start()
        }
        cont.invokeOnCancellation {
            releaseAnimIfNeed(scaleAnimator)
        }
    }

    /**
     * With no vertices, it resumes at once without animating. Otherwise the value runs linearly
     * from 0 to 5 over 500 ms, and each frame rebuilds swipeArea from the vertex list at that
     * value. The isActive checks stop a second resume after cancellation.
     */
    internal suspend fun startSwipeAnim(strokeList: List<Stroke>, ratio: Float) =
        suspendCancellableCoroutine<Unit> { cont ->
            LogUtil.d(TAG, "startSwipeAnim")
            releaseAnimIfNeed(swipeAnimator)
            val vectorList = FormulaUtils.getSwipeAreaVertices(strokeList, ratio)
            if (vectorList.isEmpty()) {
                swipeArea.reset()
                if (cont.isActive) cont.resume(Unit)
                LogUtil.d(TAG, "startSwipeAnim: exit")
            } else {
                swipeAnimator = createValueAnim(0f, 5f, 500L, {
                }, {
                    swipeArea.reset()
                    callback.requestInvalidate()
                    if (cont.isActive) cont.resume(Unit)
                    LogUtil.d(TAG, "startSwipeAnim: complete")
                }).apply {
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val floatValue = it.animatedValue as Float
                        FormulaUtils.updateSwipeArea(swipeArea, vectorList, floatValue)
                        callback.requestInvalidate()
                    }
                    start()
                }
            }
            cont.invokeOnCancellation {
                releaseAnimIfNeed(swipeAnimator)
            }
        }

    /**
     * The result is drawn first, outside the layer, so the SRC_ATOP swipe cannot tint it.
     */
    fun drawBitmap(canvas: Canvas) {
        equationResultBitmap?.takeIf { !it.isRecycled }?.apply {
            canvas.drawBitmap(this, null, curEquationResultRect, equationResultPaint)
        }
        // 单独图层，使 SRC_ATOP 的划过效果只作用在等式位图上
        val layerId = canvas.saveLayer(targetEquationRect, null)
        try {
            equationBitmap?.takeIf { !it.isRecycled }?.apply {
                canvas.drawBitmap(this, null, curEquationRect, equationPaint)
            }
            if (!swipeArea.isEmpty) {
                canvas.drawPath(swipeArea, swipePaint)
            }
        } finally {
            canvas.restoreToCount(layerId)
        }
    }

    /**
     * Draws both bitmaps at their target rects. Forcing alpha to 255 also changes what later
     * drawBitmap frames use, until an animation sets the alpha again.
     */
    fun drawBitmapForBackground(canvas: Canvas) {
        equationPaint.alpha = 255
        equationResultPaint.alpha = 255
        equationBitmap?.takeIf { !it.isRecycled }?.apply {
            canvas.drawBitmap(this, null, targetEquationRect, equationPaint)
        }
        equationResultBitmap?.takeIf { !it.isRecycled }?.apply {
            canvas.drawBitmap(this, null, targetEquationResultRect, equationResultPaint)
        }
    }

    /**
     * Animators are cancelled on the main thread first; then, back on the draw thread, the path is
     * reset and the bitmaps are freed. Cancelling the scope in the completion handler means no
     * later launchAnim call will run.
     */
    fun release() {
        drawScope.launch {
            withContext(Dispatchers.Main) {
                LogUtil.d(TAG, "cancel anim")
                releaseAnimIfNeed(insertAnimator)
                releaseAnimIfNeed(alphaAnimator)
                releaseAnimIfNeed(scaleAnimator)
                releaseAnimIfNeed(swipeAnimator)
            }
            LogUtil.d(TAG, "release resource")
            swipeArea.reset()
            recyclerBitmapForAnim(true)
            recyclerBitmapForAnim(false)
        }.invokeOnCompletion { drawScope.cancel() }
    }

    /**
     * The new job joins the cancelled previous one, so that job's finally block, which restores
     * strokes and frees bitmaps, finishes before the next prepareForAnim reuses the same bitmaps
     * and rects.
     */
    private fun launchAnim(block: suspend CoroutineScope.() -> Unit) {
        val previousJob = animJob?.apply { cancel() }
        animJob = drawScope.launch {
            previousJob?.join()
            block()
        }
    }

    fun showEquationResultWithEdgeScaleAnim(
        equationStrokeList: List<Stroke>,
        equationResultStrokeList: List<Stroke>,
        rightBound: Float,
        withSwipeAnim: Boolean,
        penSizeScaleRatio: Float
    ) {
        LogUtil.d(TAG, "showEquationResultWithEdgeScaleAnim")
        launchAnim {
            try {
                prepareForAnim(equationStrokeList, false, penSizeScaleRatio)
                prepareForAnim(equationResultStrokeList, true, penSizeScaleRatio)
                // Scaling around the left edge's middle keeps the equation's left edge fixed.
                val scalePoint = PointF(curEquationRect.left, curEquationRect.centerY())
                // Ratio that brings the result's right edge to rightBound. With equation left 100,
                // result right 900 and rightBound 700, it is 600 / 800 = 0.75.
                val finalRatio =
                    (rightBound - targetEquationRect.left) / (targetEquationResultRect.right - targetEquationRect.left)
                LogUtil.d(TAG, "showEquationResultWithEdgeScaleAnim: $finalRatio")
                withContext(Dispatchers.Main) {
                    if (withSwipeAnim) {
                        startScaleAnim(
                            scalePoint,
                            finalRatio,
                            SpringForce.STIFFNESS_LOW,
                            SpringForce.DAMPING_RATIO_NO_BOUNCY
                        )
                        // The swipe starts only after the scale spring has ended, because each
                        // wrapper suspends until its animation finishes.
                        startSwipeAnim(equationStrokeList, penSizeScaleRatio)
                    } else {
                        startScaleAnim(
                            scalePoint,
                            finalRatio,
                            SpringForce.STIFFNESS_LOW,
                            SpringForce.DAMPING_RATIO_NO_BOUNCY
                        )
                    }
                }
            } finally {
                LogUtil.d(TAG, "showEquationResultWithEdgeScaleAnim: complete")
                // Runs on the draw thread even after cancellation, since nothing here suspends.
                restoreForAnim(equationStrokeList, false)
                restoreForAnim(equationResultStrokeList, true)
                callback.requestInvalidate()
            }
        }
    }

    /**
     * The result fades in over 400 ms, then springs up from belowEquationHeight to its place;
     * onResultShow is reached only when both complete.
     */
    fun showEquationResultWithTranslateAnim(
        requestId: Long,
        belowEquationHeight: Float,
        resultStrokeList: List<Stroke>,
        scale: Float
    ) {
        LogUtil.d(TAG, "showEquationResultWithTranslateAnim")
        launchAnim {
            try {
                prepareForAnim(resultStrokeList, true, scale)
                withContext(Dispatchers.Main) {
                    startInsertAlphaAnim(
                        0f,
                        1f,
                        400L
                    )
                    startInsertTranslateAnim(belowEquationHeight)
                    callback.onResultShow(requestId)
                }
            } finally {
                // NonCancellable is needed because withContext in a cancelled job would throw
                // straight away and skip the restore.
                withContext(NonCancellable + Dispatchers.Main) {
                    LogUtil.d(TAG, "showEquationResultWithTranslateAnim: complete")
                    restoreForAnim(resultStrokeList, true)
                    callback.requestInvalidate()
                }
            }
        }
    }

    /**
     * Fades the result in over 500 ms and then swipes the equation, or just fades it in over 433
     * ms when there is no swipe.
     */
    fun showEquationResultWithAlphaAnim(
        requestId: Long,
        equationStrokeList: List<Stroke>,
        equationResultStrokeList: List<Stroke>,
        withSwipeAnim: Boolean,
        scale: Float
    ) {
        LogUtil.d(TAG, "showEquationResultWithAlphaAnim: $requestId, $withSwipeAnim")
        launchAnim {
            try {
                prepareForAnim(equationStrokeList, false, scale)
                prepareForAnim(equationResultStrokeList, true, scale)
                withContext(Dispatchers.Main) {
                    if (withSwipeAnim) {
                        startInsertAlphaAnim(
                            0f,
                            1f,
                            500L
                        )
                        startSwipeAnim(equationStrokeList, scale)
                    } else {
                        startInsertAlphaAnim(
                            0f,
                            1f,
                            433L
                        )
                    }
                    callback.onResultShow(requestId)
                }
            } finally {
                withContext(NonCancellable + Dispatchers.Main) {
                    LogUtil.d(TAG, "showEquationResultWithAlphaAnim: complete")
                    restoreForAnim(equationStrokeList, false)
                    restoreForAnim(equationResultStrokeList, true)
                    callback.requestInvalidate()
                }
            }
        }
    }

    /**
     * Fades the result strokes out over 300 ms.
     */
    fun removeEquationResultWithAlphaAnim(
        strokeList: List<Stroke>,
        penSizeScaleRatio: Float
    ) {
        LogUtil.d(TAG, "removeEquationResultWithAlphaAnim")
        launchAnim {
            try {
                prepareForAnim(strokeList, true, penSizeScaleRatio)
                withContext(Dispatchers.Main) {
                    startInsertAlphaAnim(
                        1f,
                        0f,
                        300L
                    )
                }
                // Reached only after a completed fade, so the restore in finally leaves the
                // strokes hidden as deleted; after a cancelled fade they reappear.
                strokeList.forEach {
                    it.isClearByDelete = true
                }
            } finally {
                LogUtil.d(TAG, "removeEquationResultWithAlphaAnim: complete")
                restoreForAnim(strokeList, true)
                callback.requestInvalidate()
            }
        }
    }

    /**
     * Covers the equation strokes with their bitmap, runs the swipe over it, then shows the
     * strokes again.
     */
    fun showEquationConfirmWithSwipeAnim(
        strokeList: List<Stroke>,
        penSizeScaleRatio: Float
    ) {
        LogUtil.d(TAG, "showEquationSwipeAnim")
        launchAnim {
            try {
                prepareForAnim(strokeList, false, penSizeScaleRatio)
                withContext(Dispatchers.Main) {
                    startSwipeAnim(strokeList, penSizeScaleRatio)
                }
            } finally {
                LogUtil.d(TAG, "showEquationSwipeAnim: complete")
                restoreForAnim(strokeList, false)
                callback.requestInvalidate()
            }
        }
    }

}
