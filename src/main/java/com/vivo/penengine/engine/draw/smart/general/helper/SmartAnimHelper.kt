/*
 * Turns a group of strokes into one offscreen bitmap layer and animates that layer in place of the
 * strokes, so a result can fade in, scale, slide into place or fade out. Each public apply method
 * builds an AnimInfo through createAnimInfo, which flags the strokes, renders them into a bitmap
 * and adds the AnimInfo to a shared list that drawBitmap paints. The exec methods run
 * ValueAnimators on the main thread and suspend until each ends, changing the layer's alpha or
 * bound on every frame and asking the callback to invalidate. On normal completion the stroke
 * flags are reset, the strokes redrawn and the layer released.
 */
package com.vivo.penengine.engine.draw.smart.general.helper

import com.torviria.core.utils.VReflectionUtils
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.PathInterpolator

import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartAnimCallback
import com.vivo.penengine.engine.draw.smart.general.entity.AnimInfo
import com.vivo.penengine.engine.util.ConvertUtil
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.TextureUtil
import com.vivo.penrender.pen.OffscreenDraw

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import anim.AnimViewBean

/**
 * The context is used only for pen textures while rendering. The callback is how this class asks
 * the host to redraw strokes or invalidate the canvas.
 */
internal class SmartAnimHelper(private val context: Context, private val callback: OnSmartAnimCallback) {
    companion object {
        private const val TAG = "SmartAnimHelper"
        // 单个图层最大尺寸
        private const val BITMAP_MAX_SIZE = 3000
    }

    /**
     * drawBitmap reads this list while the apply coroutines add and remove entries.
     * CopyOnWriteArrayList iterates over a snapshot, so a change during a draw does not throw
     * ConcurrentModificationException.
     */
    private val animInfoList = CopyOnWriteArrayList<AnimInfo>()
    /**
     * Template paint. It is used directly to copy the offscreen result into each layer bitmap and
     * is copied into every AnimInfo.
     */
    private val basePaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        isFilterBitmap = true
    }


    private fun createAnimInfo(strokeList: List<Stroke>, matrixScale: Float): AnimInfo? {
        // An empty list returns null before any stroke flag is touched.
        if (strokeList.isEmpty()) return null

        // 获取笔迹绑定范围
        val strokeBound = DoodleUtil.getBoundOfStrokeList(strokeList, matrixScale, false)

        // 标记笔迹为清理中状态
        for (stroke in strokeList) {
            // Must be set before generateBitmapForAnim, whose loop skips any stroke without this
            // flag.
            stroke.isClearByFormulaAnim = true
        }

        // 笔迹图层
        val bitmap = generateBitmapForAnim(strokeList, strokeBound!!, matrixScale)

        // generateBitmapForAnim returns null only for an empty bound; the flag is undone so the
        // strokes stay ordinary strokes.
        if (bitmap == null) {
            // 取消笔迹清理中状态
            for (stroke in strokeList) {
                stroke.isClearByFormulaAnim = false
            }
            return null
        }

        // Paint(basePaint) gives each layer its own Paint, so changes to it leave basePaint and
        // other layers untouched.
        val animInfo = AnimInfo(strokeList, bitmap, strokeBound, Paint(basePaint))
        // Added before requestRedraw, so the layer is already drawable when the host repaints.
        animInfoList.add(animInfo)
        // 通知刷新删除区域中的非清理态笔迹
        callback.requestRedraw(animInfo.strokeList)

        return animInfo
    }

    /**
     * Runs from 1 to 0 through updatePaintAlpha. The interpolator and the duration both come from
     * the AnimViewBean.
     */
    private suspend fun execFadeOutAnim(animInfo: AnimInfo) {
        LogUtil.d(TAG, "execFadeOutAnim")

        suspendCancellableCoroutine<Unit> { continuation ->
            val interpolator = AnimViewBean(0F, 1F, 0.5f, 0f, 1);
            interpolator.setValueThreshold(0.0001f);
            val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
            animInfo.addAnimator(valueAnimator)
            valueAnimator.interpolator = interpolator
            valueAnimator.duration = interpolator.getDuration()
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                animInfo.updatePaintAlpha(value)
                callback.requestInvalidate()
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // ValueAnimator.cancel() also calls onAnimationEnd, so after a coroutine
                    // cancellation this guard skips resuming an already-cancelled continuation.
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            valueAnimator.start()
            // Coroutine cancellation stops the animator; the layer keeps the alpha it had reached.
            continuation.invokeOnCancellation {
                valueAnimator.cancel()
            }
        }
    }

    /**
     * Same structure as execFadeOutAnim, but alpha runs from 0 to 1 over a fixed 250 ms with a
     * cubic-bezier PathInterpolator.
     */
    private suspend fun execFadeInAnim(animInfo: AnimInfo) {
        LogUtil.d(TAG, "execFadeInAnim")

        suspendCancellableCoroutine<Unit> { continuation ->
            var interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
            var duration = 250L
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            animInfo.addAnimator(valueAnimator)
            valueAnimator.interpolator = interpolator
            valueAnimator.duration = duration
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                animInfo.updatePaintAlpha(value)
                callback.requestInvalidate()
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            valueAnimator.start()
            continuation.invokeOnCancellation {
                valueAnimator.cancel()
            }
        }
    }

    /**
     * startBound is copied once, and each frame rebuilds curBound from that copy around
     * scalePoint, so frames do not compound. stiffness and damping are passed straight into the
     * AnimViewBean.
     */
    private suspend fun execScaleAnim(animInfo: AnimInfo, scalePoint: PointF, scale: Float, stiffness: Float, damping: Float) {
        LogUtil.d(TAG, "execScaleAnim: $scale")

        suspendCancellableCoroutine<Unit> { continuation ->
            val startBound = RectF(animInfo.curBound)
            val interpolator = AnimViewBean(1F, scale, stiffness, damping, 0);
            interpolator.setValueThreshold(0.0001f);
            // With a 0-to-1 range the animated value equals the interpolator's output, so the
            // AnimViewBean alone decides the values passed to calculateScale.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            animInfo.addAnimator(valueAnimator)
            valueAnimator.interpolator = interpolator
            valueAnimator.duration = interpolator.getDuration()
            valueAnimator.addUpdateListener {
                val curBound = animInfo.curBound
                val value = it.animatedValue as Float

                curBound.set(DoodleUtil.calculateScale(startBound, value, scalePoint))
                callback.requestInvalidate()
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            valueAnimator.start()
            continuation.invokeOnCancellation {
                valueAnimator.cancel()
            }
        }
    }

    /**
     * Slides the layer with an AnimViewBean built from offsetY to 0, feeding each animated value
     * to updateCurBound.
     */
    private suspend fun execTranslateAnim(animInfo: AnimInfo, offsetY: Float) {
        LogUtil.d(TAG, "execTranslateAnim")

        suspendCancellableCoroutine<Unit> { continuation ->
            val interpolator = AnimViewBean(offsetY, 0F, 280F, 0.75f, 0);
            interpolator.setValueThreshold(0.0001f);
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            animInfo.addAnimator(valueAnimator)
            valueAnimator.interpolator = interpolator
            valueAnimator.duration = interpolator.getDuration()
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                animInfo.updateCurBound(value)
                callback.requestInvalidate()
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            valueAnimator.start()
            continuation.invokeOnCancellation {
                valueAnimator.cancel()
            }
        }
    }

    /**
     * Renders the strokes into one ARGB_8888 bitmap sized to strokeBound, shrunk so that neither
     * side exceeds BITMAP_MAX_SIZE.
     */
    private fun generateBitmapForAnim(strokeList: List<Stroke>, strokeBound: RectF, matrixScale: Float): Bitmap? {
        if (strokeBound.isEmpty) {
            return null
        }

        var animBitmap: Bitmap? = null

        // 图片放大倍数
        var scale = 1F
        val maxWidthOrHeight = max(strokeBound.width(), strokeBound.height())
        if (maxWidthOrHeight > BITMAP_MAX_SIZE) {
            // Example: a 6000 x 1500 bound gives scale 3000 / 6000 = 0.5 and a 3000 x 750 bitmap.
            // Pen sizes and points are scaled by the same factor below.
            scale = BITMAP_MAX_SIZE / maxWidthOrHeight
        }
        val bitmap = Bitmap.createBitmap((strokeBound.width() * scale).toInt(), (strokeBound.height() * scale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        VReflectionUtils.setCanvasNightMode(canvas, 0)
        // Strokes are drawn into this offscreen renderer at the bitmap's size and copied into the
        // bitmap once at the end.
        val offscreenDraw = OffscreenDraw(bitmap.width, bitmap.height)
        for (i in strokeList.indices) {
            val stroke = strokeList[i]

            // 已被删除、被点擦除或未处于动画清理态的笔迹不参与绘制
            if (stroke.isClearByDelete || stroke.isClearByPointErase || !stroke.isClearByFormulaAnim) {
                continue
            }

            // A penSizeRatio of -1 falls back to matrixScale. For example, matrixScale 2 with
            // layer scale 0.5 gives finalPenSize 1.
            var penSize = stroke.penSizeRatio
            if (penSize == -1f) {
                penSize = matrixScale
            }

            val finalPenSize = penSize * scale
            TextureUtil.setOffscreenDrawPaint(context, offscreenDraw, stroke.pen, finalPenSize)

            offscreenDraw.scale = finalPenSize
            // Win Out Scale Factor
            if (stroke.pen.penType == 4 || stroke.pen.penType == 5) {
                // For pen types 4 and 5 the stroke's scaleFactor is multiplied on top of the pen
                // size.
                offscreenDraw.scale = offscreenDraw.scale * stroke.scaleFactor
            }

            // The offsets -left and -top and the layer scale place the points in bitmap space
            // relative to strokeBound.
            val tempTpList = ConvertUtil.convertToTouchPoint(stroke, -strokeBound.left, -strokeBound.top, scale)
            // isSrcMode receives only the strokes before index i, those already drawn into the
            // layer.
            offscreenDraw.drawLines(tempTpList, false, 0f, 0f,
                    stroke.rotation, false, DoodleUtil.isSrcMode(stroke, strokeList.subList(0, i)))
        }

        val fullBitmap = offscreenDraw.fullBitmap
        if (fullBitmap != null) {
            // A recycled full bitmap is skipped, which leaves the layer transparent.
            if (!fullBitmap.isRecycled) {
                animBitmap = fullBitmap
            }

            if (animBitmap != null) {
                canvas.drawBitmap(animBitmap, 0.0f, 0.0f, basePaint)
                // The offscreen result is recycled right after it is copied, so the returned
                // bitmap is the only copy.
                animBitmap.recycle()
            }
        }

        offscreenDraw.release()
        return bitmap
    }

    /**
     * Removes the layer from drawing and redraws its strokes.
     */
    private fun releaseAnimInfo(animInfo: AnimInfo) {
        animInfo.release()
        animInfoList.remove(animInfo)
        // 通知处于非清理状态、未被删除的笔迹更新状态
        callback.requestRedraw(animInfo.strokeList)
    }

    /**
     * The layer fades in, then scales around the top-center of targetBound, holds, and scales by
     * the reciprocal. Example: top 100, height 200 and offsetY 400 give scale (400 - 100) / 200 =
     * 1.5, then 1 / 1.5 ≈ 0.667.
     */
    suspend fun applyResultWithEdgeScaleAnim(strokeList: List<Stroke>, offsetY: Float, matrixScale: Float) {
        LogUtil.d(TAG, "applyResultWithEdgeScaleAnim: ${strokeList.size}")
        if (strokeList.isEmpty()) {
            return
        }

        var animInfo: AnimInfo? = null
        try {
            animInfo = createAnimInfo(strokeList, matrixScale)
            if (animInfo != null) {

                // coroutineContext is this suspend call's own context, so the Job handed to the
                // AnimInfo is the coroutine running the apply call.
                coroutineContext[Job]?.let { animInfo.setAnimJob(it) }

                val targetBound = animInfo.targetBound
                val scalePoint = PointF(targetBound.centerX(), targetBound.top)
                val scale = (offsetY - targetBound.top) / targetBound.height()

                // ValueAnimator needs a Looper thread, so the animators start on Main. The steps
                // run in sequence because each exec call suspends until its animator ends.
                withContext(Dispatchers.Main) {
                    execFadeInAnim(animInfo)
                    execScaleAnim(animInfo, scalePoint, scale, 200F, 0.7f)
                    // Holds at the scaled size for 1000 ms before scaling back.
                    delay(1000)
                    execScaleAnim(animInfo, scalePoint, 1/scale, 250F, 1.0f)
                }
            }
        } finally {
            // The finally only logs. The cleanup below runs only when the block completes without
            // an exception.
            LogUtil.d(TAG, "applyResultWithEdgeScaleAnim: complete")
        }

        if (animInfo != null) {
            // 取消笔迹清理中状态
            for (stroke in animInfo.strokeList) {
                stroke.isClearByFormulaAnim = false
            }

            // 通知删除区域并更新状态
            callback.requestRedraw(animInfo.strokeList)
            // releaseAnimInfo calls requestRedraw again after the layer has left animInfoList.
            releaseAnimInfo(animInfo)
        }
    }

    /**
     * Fades the layer in while it slides from offsetY back to its bound, both at once.
     */
    suspend fun applyResultWithFadeInAnim(strokeList: List<Stroke>, offsetY: Float, matrixScale: Float) {
        LogUtil.d(TAG, "applyResultWithFadeInAnim: ${strokeList.size}")
        if (strokeList.isEmpty()) {
            return
        }

        var animInfo: AnimInfo? = null
        try {
            animInfo = createAnimInfo(strokeList, matrixScale)
            if (animInfo != null) {

                coroutineContext[Job]?.let { animInfo.setAnimJob(it) }

                withContext(Dispatchers.Main) {
                    // Both launches are children of the withContext scope, which waits for both,
                    // so cleanup starts after the longer animation ends.
                    launch {
                        execFadeInAnim(animInfo)
                    }
                    launch {
                        execTranslateAnim(animInfo, offsetY)
                    }
                }
            }
        } finally {
            LogUtil.d(TAG, "applyResultWithFadeInAnim: complete")
        }

        if (animInfo != null) {
            // 取消笔迹清理中状态
            for (stroke in animInfo.strokeList) {
                stroke.isClearByFormulaAnim = false
            }

            // 通知删除区域并更新状态
            callback.requestRedraw(animInfo.strokeList)
            releaseAnimInfo(animInfo)
        }
    }

    /**
     * isClearByDelete is set here and never reset, so the strokes stay deleted after the faded
     * layer is released.
     */
    suspend fun applyResultWithFadeOutAnim(strokeList: List<Stroke>, matrixScale: Float) {
        LogUtil.d(TAG, "applyResultWithFadeOutAnim: ${strokeList.size}")
        if (strokeList.isEmpty()) {
            return
        }

        var animInfo: AnimInfo? = null
        try {
            animInfo = createAnimInfo(strokeList, matrixScale)
            if (animInfo != null) {
                // Set only after the bitmap is rendered. generateBitmapForAnim skips strokes with
                // isClearByDelete, so setting it first would leave the layer empty.
                for (stroke in strokeList) {
                    stroke.isClearByDelete = true
                }
                callback.requestRedraw(strokeList)

                coroutineContext[Job]?.let { animInfo.setAnimJob(it) }

                withContext(Dispatchers.Main) {
                    execFadeOutAnim(animInfo)
                }
            }
        } finally {
            LogUtil.d(TAG, "applyResultWithFadeOutAnim: complete")
        }

        if (animInfo != null) {
            // 取消笔迹清理中状态
            for (stroke in animInfo.strokeList) {
                stroke.isClearByFormulaAnim = false
            }

            // 通知删除区域并更新状态
            callback.requestRedraw(animInfo.strokeList)
            releaseAnimInfo(animInfo)
        }
    }

    /**
     * Paints each active layer in list order, using whatever alpha and bound the running animators
     * have set.
     */
    fun drawBitmap(canvas: Canvas) {
        for (animInfo in animInfoList) {
            animInfo.drawBitmap(canvas)
        }
    }

    /**
     * Unlike releaseAnimInfo, this releases all layers without resetting stroke flags or
     * requesting redraws.
     */
    fun release() {
        for (animInfo in animInfoList) {
            animInfo.release()
        }
        animInfoList.clear()
    }
}
