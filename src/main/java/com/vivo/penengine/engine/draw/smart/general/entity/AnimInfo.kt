/*
 * Holds a bitmap of a group of strokes, with the paint and bounds used to draw it while it
 * animates, and frees it all when the animation is over. curBound starts as a copy of redrawBound,
 * and only its top and bottom move. Animators and a coroutine job are handed in from outside so
 * that release can cancel them, recycle the bitmap and reset each stroke's isClearByFormulaAnim
 * flag.
 */
package com.vivo.penengine.engine.draw.smart.general.entity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.vivo.doodle.engine.entity.Stroke

import kotlinx.coroutines.Job

class AnimInfo(val strokeList: List<Stroke>, private val bitmap: Bitmap, private val redrawBound: RectF, private val paint: Paint) {

    /**
     * 当前动画Bound，可实时更新
     */
    val curBound = RectF(redrawBound)

    /**
     * 动画的目标Bound
     */
    val targetBound
        get() = redrawBound

    /**
     * 保存当前动画的Animator集合，方便释放动画资源
     */
    private val animatorList = mutableListOf<ValueAnimator>()
    private var animJob: Job? = null

    fun addAnimator(animator: ValueAnimator) {
        animatorList.add(animator)
    }

    fun drawBitmap(canvas: Canvas) {
        // Draws nothing once the bitmap has been recycled, for example after release.
        val bitmap = bitmap.takeIf { !it.isRecycled } ?: return
        canvas.drawBitmap(bitmap, null, curBound, paint)
    }

    fun release() {
        animJob?.takeIf { it.isActive }?.cancel()
        animatorList.forEach {
            if (it.isRunning) {
                it.cancel()
            }
        }
        animatorList.clear()
        bitmap.takeIf { !it.isRecycled }?.recycle()
        strokeList.forEach {
            it.isClearByFormulaAnim = false
        }
    }

    fun setAnimJob(job: Job) {
        animJob = job
    }

    fun updateCurBound(offsetY: Float) {
        // The offset is applied to redrawBound and does not add up over calls: with top 100,
        // offsetY 10 always gives 110.
        curBound.top = redrawBound.top + offsetY
        curBound.bottom = redrawBound.bottom + offsetY
    }

    fun updatePaintAlpha(scale: Float) {
        // A scale of 0.5 gives an alpha of 127, because toInt truncates 127.5.
        paint.alpha = (scale * 255).toInt()
    }
}
