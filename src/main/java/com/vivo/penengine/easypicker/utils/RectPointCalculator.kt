/*
 * Computes the four corners of a rectangle that is laid out in a frame rotated about basePoint and
 * then turned back to screen coordinates. The center is rotated by -(imageRotation + 90) around
 * basePoint, an axis-aligned rectangle is built there, and its corners are rotated back by
 * +(imageRotation + 90).
 */
package com.vivo.penengine.easypicker.utils

import android.graphics.Matrix
import android.graphics.PointF

object RectPointCalculator {

    fun getRectPointList(basePoint: PointF, imageRotation: Float, centerX: Float, centerY: Float, width: Float, height: Float): List<PointF> {
        val matrix = Matrix()
        // On a fresh identity matrix this is a plain rotation about basePoint, the inverse of the
        // rotation applied to the corners later.
        matrix.postRotate(-imageRotation - 90f, basePoint.x, basePoint.y)
        val center = FloatArray(2)
        center[0] = centerX
        center[1] = centerY
        matrix.mapPoints(center, 0, center, 0, 1)
        // Rectangle corners around the rotated center
        val mappedX = center[0]
        val halfWidth = width / 2f
        val mappedY = center[1]
        val points: FloatArray
        // The mapped center is the middle of the top edge: the rect spans width across it and
        // extends height downward. Corners run top-left, top-right, bottom-right, bottom-left.
        // Example: imageRotation -90 makes both rotations zero, so center (10,20), width 4 and
        // height 6 give (8,20), (12,20), (12,26), (8,26).
        points = floatArrayOf(mappedX - halfWidth, mappedY, mappedX + halfWidth, mappedY, mappedX + halfWidth, mappedY + height, mappedX - halfWidth, mappedY + height)
        matrix.reset()
        // setRotate replaces the whole matrix, undoing the first rotation about the same pivot.
        matrix.setRotate(imageRotation + 90f, basePoint.x, basePoint.y)
        val map = FloatArray(8)
        matrix.mapPoints(map, 0, points, 0, 4)
        val result: MutableList<PointF> = ArrayList(4)
        // Each pair of floats in map becomes one point, keeping the corner order.
        for (i in 0..3) {
            val pointF = PointF(map[i * 2], map[i * 2 + 1])
            result.add(pointF)
        }
        return result
    }
}
