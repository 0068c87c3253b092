/*
 * Shrinks a point list with an iterative Douglas-Peucker pass that weighs both position and pen
 * pressure. Sharp pressure peaks and valleys can be pinned first. Each span between kept points is
 * then split at the interior point with the highest normalized score, until no interior point
 * exceeds its tolerance. A closed stroke drops its repeated end point while simplifying and is
 * closed again at the end. The two private helpers supply the distance and pressure deviations
 * that make up the score.
 */
package com.vivo.penengine.engine.util

import com.vivo.doodle.engine.entity.Point
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

private typealias Line = Pair<Int, Int>

object DouglasPeuckerSimplifier {
    // Same as the four-argument form with pressureThreshold 0, which turns off the pressure-jump
    // pinning.
    fun simplifyIterative(
        points: List<Point>,
        tolerance: Float,
        pressureTolerance: Float,
    ) = simplifyIterative(points, tolerance, pressureTolerance, 0F)

    fun simplifyIterative(
        points: List<Point>,
        tolerance: Float,
        pressureTolerance: Float,
        pressureThreshold: Float, // 压感跳变阈值
    ): MutableList<Point> {
        // Zero or one point cannot be simplified, so a mutable copy of the input is returned.
        if (points.size < 2) return points.toMutableList()

        // 检查是否是闭合形状（首尾点相同）
        val isClosed = points.first().x == points.last().x && points.first().y == points.last().y
        // A closed stroke with more than two points is simplified without its repeated end point,
        // so spans run only up to the last distinct point.
        val workingPoints = if (isClosed && points.size > 2) {
            // 对于闭合形状，我们需要特殊处理首尾点
            points.subList(0, points.lastIndex)
        } else {
            points
        }
        val keepFlags = BooleanArray(workingPoints.size).apply {
            // 首尾点始终保留
            this[0] = true
            this[lastIndex] = true
        }

        // 根据相邻两点的压力差值检测是否将中间点纳入保留
        // 扫描线保留压力差值大于阈值的中间点
        if(pressureThreshold > 0 && workingPoints.size >=3){
            // Example with threshold 0.2: pressures 0.2, 0.6, 0.3 give deltaPrev 0.4 and deltaNext
            // 0.3, both above 0.2, so the middle point is pinned. A steady ramp such as 0.2, 0.5,
            // 0.8 pins nothing, because deltaNext is negative.
            for (i in 1 until workingPoints.lastIndex){
                val prev = workingPoints[i-1]
                val curr = workingPoints[i]
                val next = workingPoints[i+1]

                val deltaPrev = curr.pressure - prev.pressure
                val deltaNext = curr.pressure - next.pressure

                // 正跳变：当前点压力 - 前点压力 > 阈值，且后点也 < 当前点
                if (deltaPrev > pressureThreshold && deltaNext > pressureThreshold) {
                    keepFlags[i] = true
                }
                // 负跳变：前点压力 - 当前点压力 > 阈值，且后点也 > 当前点
                else if (-deltaPrev > pressureThreshold && -deltaNext > pressureThreshold) {
                    keepFlags[i] = true
                }
            }
        }

        // 使用索引来标记要保留的点
        val keepIndices = mutableListOf<Int>()
        for (i in keepFlags.indices) {
            if (keepFlags[i]) keepIndices.add(i)
        }

        // Each pair of consecutive kept indices becomes a span. The deque works as a stack through
        // addFirst and removeFirst, so spans are handled depth-first without recursion, and pinned
        // points act as fixed split points.
        val stack = ArrayDeque<Line>()
        for (i in 0 until keepIndices.size - 1) {
            stack.addFirst(Line(keepIndices[i], keepIndices[i + 1]))
        }

        while (stack.isNotEmpty()) {
            val (startIdx, endIdx) = stack.removeFirst()

            // A span with no interior point has nothing to test.
            if (endIdx - startIdx < 2) continue

            val start = workingPoints[startIdx]
            val end = workingPoints[endIdx]
            var maxNormalizedScore = 0f
            var maxIndex = startIdx

            for (i in startIdx + 1 until endIdx) {
                val point = workingPoints[i]

                // Dividing by each tolerance puts both measures on one scale, so a score above 1
                // means the point strays beyond at least one tolerance. For example, tolerance 2
                // and a distance of 3 give 1.5. Because the comparison below is strict, the first
                // index wins a tie.
                val distanceScore = perpendicularDistance(point, start, end) / tolerance
                val pressureScore = pressureDifference(point, start, end) / pressureTolerance

                val finalScore = max(distanceScore, pressureScore)

                if (finalScore > maxNormalizedScore) {
                    maxNormalizedScore = finalScore
                    maxIndex = i
                }
            }

            // Only a score above 1 keeps the point and splits the span there; each sub-span is
            // pushed only if it still has an interior point.
            if (maxNormalizedScore > 1.0f) {
                // 在 keepFlags 上标记要保留的点索引
                keepFlags[maxIndex] = true
                if (maxIndex - startIdx > 1) {
                    stack.addFirst(Line(startIdx, maxIndex))
                }
                if (endIdx - maxIndex > 1) {
                    stack.addFirst(Line(maxIndex, endIdx))
                }
            }
        }

        val result = workingPoints.filterIndexed { index, _ -> keepFlags[index] }

        // The result starts with the first input point, which equals the closing point. When the
        // last kept point differs from it, a new Point built from the first is appended to close
        // the shape.
        if (isClosed) {
            // 对于闭合形状，确保首尾点相同，但只添加一个点
            return if (result.isEmpty()) {
                // 如果结果为空，至少保留起点
                mutableListOf(points.first(), points.first())
            } else {
                val resultList = result.toMutableList()
                // 检查结果是否已经是闭合的，如果不是，添加结束点
                val first = resultList.first()
                val last = resultList.last()
                if (first.x != last.x || first.y != last.y) {
                    resultList.add(Point(resultList.first()))
                }
                resultList
            }
        }

        return result.toMutableList()
    }

    /**
     * 计算一个点 P 到通过 P1 和 P2 定义的“线”的垂直距离。
     * 此公式计算的是点 P 到直线 P1P2 的距离，而不仅仅是到线段 P1P2 的距离。
     */
    private fun perpendicularDistance(p: Point, p1: Point, p2: Point): Float {
        // The cross product magnitude divided by the base length is the height above the infinite
        // line. Example: p1 (0,0), p2 (4,0), p (2,3) give numerator 12 and denominator 4, so the
        // distance is 3.
        val numerator = abs(
            (p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)
        )
        val denominator =
            sqrt((p2.x - p1.x).toDouble().pow(2).toFloat() + (p2.y - p1.y).toDouble().pow(2).toFloat())

        // 避免除以零
        return if (denominator < 1e-7) {
            // p1 和 p2 重合时距离记为 0
            0F
        } else {
            numerator / denominator
        }
    }

    /**
     * 计算点 p 的压力与其在线段 p1-p2 上投影点的理论插值压力之差。
     */
    private fun pressureDifference(p: Point, p1: Point, p2: Point): Float {
        // The pressure of p is compared with the pressure interpolated at p's projection onto the
        // segment. t is clamped to [0, 1], so a point beyond an end is compared with that end's
        // pressure. Example: p1 (0,0) at 0.2, p2 (10,0) at 0.6 and p (5,3) at 0.7 give t 0.5, an
        // interpolated pressure of 0.4 and a difference of 0.3.
        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        val lengthSq = dx * dx + dy * dy

        // 如果线段是一个点，压力插值没有意义，直接返回与起点的压力差
        if (lengthSq < 1e-7) {
            return abs(p.pressure - p1.pressure)
        }

        // 计算 p 在线段 p1p2 上的投影比例 t
        // t 表示投影点在线段上的位置 (0 = p1, 1 = p2)
        val t = ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / lengthSq

        // 线性插值（LERP）在 t 比例下的理论压力值
        val interpolatedPressure = p1.pressure + t.coerceIn(0f, 1f) * (p2.pressure - p1.pressure)

        // 返回实际压力与插值压力的绝对差值
        return abs(p.pressure - interpolatedPressure)
    }
}
