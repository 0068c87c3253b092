/*
 * Geometry helpers for lists of PointF in screen coordinates, where a smaller y means higher on
 * screen. The extreme-point helpers return an element of the list itself and give null for an
 * empty list. The center helpers build a new PointF, returning null for an empty list or, in the
 * two-highest case, for fewer than two points.
 */
package com.vivo.penengine.common.util

import android.graphics.PointF

object PointUtil {

    /**
     * 传入一个坐标集合，返回所有坐标的中心点
     *
     * @param pointList 坐标集合
     * @return 所有坐标的中心点
     */
    fun getCenterPoint(pointList: List<PointF>): PointF? {
        if (pointList.isEmpty()) {
            return null
        }
        var sumX = 0f
        var sumY = 0f
        pointList.forEach {
            sumX += it.x
            sumY += it.y
        }
        // Arithmetic mean of all points, e.g. (0,0) and (4,2) give (2,1).
        val centerX = sumX / pointList.size
        val centerY = sumY / pointList.size
        return PointF(centerX, centerY)
    }

    /**
     * 获取位于左边的点
     *
     * @param pointList 坐标集合
     * @return 最左边的点
     */
    fun getLeftPoint(pointList: List<PointF>): PointF? {
        // minByOrNull keeps the first point among equal x values.
        return pointList.minByOrNull { it.x }
    }

    /**
     * 获取位于右边的点
     *
     * @param pointList 坐标集合
     * @return 最右边的点
     */
    fun getRightPoint(pointList: List<PointF>): PointF? {
        return pointList.maxByOrNull { it.x }
    }

    /**
     * 获取位于上边的点
     *
     * @param pointList 坐标集合
     * @return 最上边的点
     */
    fun getTopPoint(pointList: List<PointF>): PointF? {
        return pointList.minByOrNull { it.y }
    }

    /**
     * 获取位于下边的点
     *
     * @param pointList 坐标集合
     * @return 最下边的点
     */
    fun getBottomPoint(pointList: List<PointF>): PointF? {
        return pointList.maxByOrNull { it.y }
    }

    /**
     * 获取y值最小的两个点的中心点
     *
     * @param pointList 坐标集合
     * @return y值最小的两个点的中心点，如果不足两个点则返回null
     */
    fun getCenterOfTwoHighestPoints(pointList: List<PointF>): PointF? {
        // Fewer than two points gives null, which also keeps the pointList[1] access below in
        // range.
        if (pointList.size < 2) {
            return null
        }

        // 初始化y值最小和次小的点
        var highestPoint = pointList[0]
        var secondHighestPoint = pointList[1]

        // 确保highestPoint总是y值更小的那个（y值越小表示越高）
        if (secondHighestPoint.y < highestPoint.y) {
            val temp = highestPoint
            highestPoint = secondHighestPoint
            secondHighestPoint = temp
        }

        // 遍历剩余的点，找到真正的y值最小和次小的点
        for (i in 2 until pointList.size) {
            val currentPoint = pointList[i]

            // Equal y does not replace the highest point and falls through to the second check.
            // For y values 5, 3, 3 the result pairs the two points with y 3, because the third
            // point beats the 5.
            if (currentPoint.y < highestPoint.y) {
                // 如果当前点的y值比最高点更小，更新最高点
                secondHighestPoint = highestPoint
                highestPoint = currentPoint
            } else if (currentPoint.y < secondHighestPoint.y) {
                // 如果当前点的y值比次高点更小，更新次高点
                secondHighestPoint = currentPoint
            }
        }


        // 计算两个点的中心点
        return PointF(
            (highestPoint.x + secondHighestPoint.x) / 2,
            (highestPoint.y + secondHighestPoint.y) / 2
        )
    }
}
