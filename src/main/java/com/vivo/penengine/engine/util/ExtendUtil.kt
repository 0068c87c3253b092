/*
 * Small Kotlin extensions used by the engine: growing a rectangle in place, copying strokes with
 * new ids, converting dp to pixels, mapping a point through a matrix, moving or scaling a stroke's
 * points in place, and listing a rectangle's corners.
 */
@file:JvmName("ExtendUtil")

package com.vivo.penengine.engine.util

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.TypedValue
import com.vivo.doodle.engine.entity.Point
import com.vivo.doodle.engine.entity.Stroke

fun RectF.extend(margin: Int): RectF {
    return extend(margin.toFloat())
}
/**
 * Changes the receiver itself and returns that same instance; a negative margin shrinks it.
 */
fun RectF.extend(margin: Float): RectF {
    left -= margin
    right += margin
    top -= margin
    bottom += margin
    return this
}

/**
 * Each stroke is copied with Stroke(it) and then given a fresh id from strokeIdBuilder, one call
 * per stroke in list order.
 */
fun List<Stroke>.copy(strokeIdBuilder: StrokeIdBuilder): List<Stroke> {
    return this.map {
        val stroke = Stroke(it)
        stroke.id = strokeIdBuilder.generateStrokeId()
        return@map stroke
    }
}

/**
 *  Dp to Px
 */
fun Number.dpToPx(context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    )
}

/**
 * Only a copy of the coordinates is mapped, so the receiver keeps its values and a new PointF is
 * returned.
 */
fun PointF.matrix(matrix: Matrix): PointF {
    val point = floatArrayOf(x, y)
    matrix.mapPoints(point)
    return PointF(point[0], point[1])
}

/**
 * 根据相对坐标（x和y值）对给定笔画（Stroke）的偏移量进行调整。
  */
fun Stroke.offset(offsetX: Float, offsetY: Float) {
    if (this.tapePoint != null) {
        this.tapePoint.x =  this.tapePoint.x + offsetX
        this.tapePoint.y =  this.tapePoint.y + offsetY
    }
    // Each point's lastPoint and nextPoint references are moved by the same offset as the point
    // itself.
    this.getPoints(false).forEach {
        offsetPoint(it, offsetX, offsetY)
        it.lastPoint?.let { p -> offsetPoint(p, offsetX, offsetY) }
        it.nextPoint?.let { p-> offsetPoint(p, offsetX, offsetY) }
    }
}

private fun offsetPoint(point: Point, dx: Float, dy: Float) {
    point.x += dx
    point.y += dy
}

/**
 * 根据指定的比例因子，对给定笔画（Stroke）的偏移量进行缩放。
 */
fun Stroke.scalePoint(scale: Float) {
    // Scaling is about the origin, not about the stroke's centre: (10, 20) with scale 2 becomes
    // (20, 40).
    if (this.tapePoint != null) {
        this.tapePoint.x = this.tapePoint.x * scale
        this.tapePoint.y = this.tapePoint.y * scale
    }
    this.getPoints(false).forEach {
        scaleCoordinates(it, scale)
        it.lastPoint?.let { p -> scaleCoordinates(p, scale) }
        it.nextPoint?.let { p-> scaleCoordinates(p, scale) }
    }
}

private fun scaleCoordinates(point: Point, scale: Float) {
    point.x *= scale
    point.y *= scale
}

fun RectF.toCorner() = listOf(
    // 未经过校准的坐标 Xy轴正方向为右上角
    PointF(left, bottom), // 左下角
    PointF(right, bottom),  // 右下角
    PointF(right, top), // 右上角
    PointF(left, top),  // 左上角
)
