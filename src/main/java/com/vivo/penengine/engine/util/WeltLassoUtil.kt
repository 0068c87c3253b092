/*
 * Builds an Android Path that encloses a group of strokes at a margin scaled to the pen size.
 * getWeltLasso first writes pen-scaled distances into the real* fields; the offset, gap and sparse
 * helpers read those fields, so they depend on that call having run. Strokes are grouped by
 * overlap of their padded bounds. Tiny groups become a circle of points, while larger ones go
 * through stroke offsetting, a time-limited k-nearest-neighbour concave hull with a convex-hull
 * fallback, polygon offsetting, a second hull, collinear-point removal and Chaikin smoothing.
 * getWeltLassoPath then draws one hull directly or hands several to ConcaveHullManager to merge.
 */
package com.vivo.penengine.engine.util

import android.graphics.Path
import android.graphics.RectF
import com.vivo.doodle.engine.entity.Point
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.engine.entity.GeometryPoint
import com.vivo.penengine.engine.util.kdtree.KDTree
import java.time.Duration
import java.time.Instant
import java.util.PriorityQueue
import kotlin.collections.ArrayDeque
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * 计算向量 this 相对于向量 other 的带符号二维叉积（z 分量）。
 * 几何意义：
 * - 结果 > 0 表示 this 方向在 other 的 **逆时针方向（CCW）**
 * - 结果 < 0 表示 this 方向在 other 的 **顺时针方向（CW）**
 * - 结果 ≈ 0 表示 this 与 other 共线（或反向共线）
 * 该值的绝对值等于以这两个向量为邻边的平行四边形的面积（即 ‖this‖ · ‖other‖ · sin(θ)）。
 */
infix fun GeometryPoint.cross(other: GeometryPoint): Float = x * other.y - y * other.x

object WeltLassoUtil {

    private const val TAG = "WeltLassoUtil"

    /**
     * The base distances below are multiples of this value and are multiplied by penSize in
     * getWeltLasso. With penSize 2, the real offset, edge offset, gap and sparse values become 20,
     * 60, 40 and 10.
     */
    private const val OFFSET_DISTANCE = 10

    // 由如下数值 x 密度计算得到：
    private const val EDGE_OFFSET_DISTANCE = OFFSET_DISTANCE * 3f

    // 由如下数值 x 密度计算得到：
    private const val GAP_DISTANCE_BASE = OFFSET_DISTANCE * 2f

    // 由如下数值 x 密度计算得到：
    private const val SPARSE_THRESHOLD_BASE = OFFSET_DISTANCE / 2f

    /**
     * Compared with differences between MathUtil.getRadian results, so it is an angle in radians,
     * about 0.57 degrees.
     */
    private const val COLLINEAR_TOLERANCE = 0.01 // 边近似共线判定阈值

    /**
     * The four real* fields hold the values from the most recent getWeltLasso call and stay 0
     * until it first runs.
     */
    private var realOffsetDistance: Float = 0f

    private var realEdgeOffsetDistance: Float = 0f

    private var realGapDistance: Float = 0f

    private var realSparseThreshold: Float = 0f

    // 总点数超过该值时使用简化的描边方式
    private const val MAX_POINTS_THRESHOLD = 10000

    /**
     * Starting neighbour count for both hull passes; findConcaveHullWithDynamicK raises it to at
     * least one percent of the point count.
     */
    private const val INITIAL_K = 10

    /**
     * One budget covers both hull passes in handleLargeCluster; the second pass gets only what the
     * first leaves over.
     */
    private const val INITIAL_TIME_LIMIT_MS = 300L

    /**
     * findConcaveHullWithDynamicK stops trying once the time left in its budget is at or below
     * this value.
     */
    private const val TIME_RESERVED_FOR_CONVEX_HULL_MS = 5L
    /**
     * k is never raised past this fraction of the point count; 2000 points give a cap of 1600.
     */
    private const val K_UPPER_BOUND_FACTOR = 0.8

    /**
     * A cluster counts as small only when both the width and the height of its bound are below
     * this value.
     */
    private const val SMALL_CLUSTER_THRESHOLD = 100f
    /**
     * A fixed radius, not scaled by penSize, used both for small-cluster circles and for
     * single-point hulls in getWeltLassoPath.
     */
    private const val SINGLE_POINT_HULL_RADIUS = 60f
    private const val CIRCLE_RADIUS = 60.0
    private const val CIRCLE_ANGLE_STEP = 360

    /**
     * The real* fields are set before clustering, because every later offset and fill step reads
     * them. Each cluster becomes its own point list, and all the lists are then combined into one
     * Path.
     */
    @JvmStatic
    fun getWeltLasso(strokeList: List<Stroke>, penSize: Float): Path {
        var traverseTimeStart = System.currentTimeMillis()
        realOffsetDistance = OFFSET_DISTANCE * penSize
        realEdgeOffsetDistance = penSize * EDGE_OFFSET_DISTANCE
        realGapDistance = penSize * GAP_DISTANCE_BASE
        realSparseThreshold = penSize * SPARSE_THRESHOLD_BASE

        // 0 相邻的笔划聚类
        val clusteredStrokeList = clusterStrokeList(strokeList, penSize)
        LogUtil.d(TAG, "clusterStrokeList cost: ${System.currentTimeMillis() - traverseTimeStart}")

        // 1 单个聚类的凹包构造
        traverseTimeStart = System.currentTimeMillis()
        val concaveHullList = clusteredStrokeList.map { cluster ->
            val bound = DoodleUtil.getBoundOfStrokeList(cluster, penSize, true)
            // A small cluster skips the hull pipeline and becomes a circle of radius
            // SINGLE_POINT_HULL_RADIUS around the centre of its bound.
            if (isSmallCluster(bound)) {
                handleSmallCluster(bound)
            } else {
                handleLargeCluster(cluster)
            }
        }
        LogUtil.d(TAG, "handle concaveHulls cost: ${System.currentTimeMillis() - traverseTimeStart}")

        // 2 多个聚类的凹包遍历
        val weltLassoPath = getWeltLassoPath(concaveHullList)

        return weltLassoPath
    }

    private fun isSmallCluster(bound: RectF): Boolean {
        val isSmall = bound.width() < SMALL_CLUSTER_THRESHOLD && bound.height() < SMALL_CLUSTER_THRESHOLD
        return isSmall
    }

    private fun handleSmallCluster(bound: RectF): List<GeometryPoint> {
        LogUtil.d(TAG, "Small cluster detected. Generating a circle.")
        val singlePoint = MathUtil.generateCirclePoints(
            bound.centerX(), bound.centerY(), SINGLE_POINT_HULL_RADIUS.toDouble(), CIRCLE_ANGLE_STEP
        )
        return singlePoint
    }

    /**
     * Runs the two-pass hull pipeline under one INITIAL_TIME_LIMIT_MS budget. If the first pass
     * takes 220 ms, the second gets 80 ms. If the first pass uses the whole budget or more, the
     * remainder is zero or negative, and loopConcaveHull returns the convex hull at once.
     */
    private fun handleLargeCluster(cluster: List<Stroke>): List<GeometryPoint> {
        LogUtil.d(TAG, "Large cluster detected. Starting full pipeline.")
        val traverseTimeStart = Instant.now()

        // 2.1 First outward and fill operation
        var cachedPoints = outwardAndFillStroke(cluster).distinct()
        LogUtil.d(TAG, "Initial points count: ${cachedPoints.size}")

        // 2.2 First loopConcaveHull operation
        val firstLoopHullPoints = loopConcaveHull(cachedPoints, HullOptions(INITIAL_K, INITIAL_TIME_LIMIT_MS))
        LogUtil.d(TAG, "handleLargeCluster firstHull cost: ${Duration.between(traverseTimeStart, Instant.now()).toMillis()}")

        // Calculate remaining time for the second phase
        val remainingTimeMs =
            INITIAL_TIME_LIMIT_MS - Duration.between(traverseTimeStart, Instant.now()).toMillis()

        // 2.3 & 2.4 Adjust offset polygon, fill, deduplicate, and prepare for the second hull computation
        val adjustedOuterPolygon = outwardOffsetPolygon(firstLoopHullPoints)
        // The first hull's edges are shifted by realEdgeOffsetDistance and merged where
        // neighbouring edges cross. Each edge is then filled with virtual points, and a linked set
        // removes duplicates while keeping ring order.
        cachedPoints = fillVirtualPointsFromGeometryPoint(adjustOffsetPolygon(adjustedOuterPolygon))
            .toCollection(linkedSetOf()).toList()
        LogUtil.d(TAG, "Points count after adjustment: ${cachedPoints.size}")

        // 2.5 Second loopConcaveHull operation
        val secondHullStart = Instant.now()
        val secondLoopHullPoints = loopConcaveHull(
            cachedPoints,
            HullOptions(INITIAL_K, remainingTimeMs)
        )
        LogUtil.d(TAG, "handleLargeCluster secondHull cost: ${Duration.between(secondHullStart, Instant.now()).toMillis()}")

        // 2.6 Remove collinear points and apply smoothing
        val concaveHullWithCollinear = removeCollinearPoints(secondLoopHullPoints, COLLINEAR_TOLERANCE)
        val smoothedHull = chaikinSmooth(concaveHullWithCollinear)

        return smoothedHull
    }

    /**
     * Breadth-first grouping: a seed pulls in every remaining stroke whose padded bound overlaps
     * or contains the padded bound of a stroke already in the group, and each newcomer is queued
     * to search in turn. Grouping is therefore transitive, and every stroke lands in exactly one
     * cluster. Seeds come in input order because toMutableSet keeps insertion order, and strokes
     * that are equal collapse into one. Bounds are recomputed for every pair, so the cost grows
     * with the square of the stroke count.
     */
    private fun clusterStrokeList(list: List<Stroke>, penSize: Float): List<List<Stroke>> {
        val clusteredStrokeList = mutableListOf<MutableList<Stroke>>()
        val allStrokeGroup = list.toMutableSet()
        while (allStrokeGroup.isNotEmpty()) {
            val aClusteredStrokes = mutableListOf<Stroke>()
            val deque = ArrayDeque<Stroke>()
            val firstStroke = allStrokeGroup.first()

            // 1 从剩余笔划中选定一笔成为聚类种子
            allStrokeGroup.remove(firstStroke)
            aClusteredStrokes.add(firstStroke)
            // 2 不断求可能交叉的笔划，判定是否和种子笔划交叉，有则加入种子笔划组中，直到无有交叉
            deque.add(firstStroke)
            while (deque.isNotEmpty()) {
                val currentSeedStroke = deque.removeFirst()
                val refBound = DoodleUtil.getBoundOfStrokeList(listOf(currentSeedStroke), penSize, true)
                //放大 100pt
                MathUtil.offsetRect(refBound, 100f)
                val iterator = allStrokeGroup.iterator()
                while (iterator.hasNext()) {
                    val candidateStroke = iterator.next()
                    val candBound = DoodleUtil.getBoundOfStrokeList(listOf(candidateStroke), penSize, true)
                    //放大 100pt
                    MathUtil.offsetRect(candBound, 100f)
                    if (MathUtil.isRectInsideOrIntersectWithAnother(refBound, candBound)) {
                        // Removing through the iterator allows the set to change while it is
                        // scanned.
                        iterator.remove()
                        aClusteredStrokes.add(candidateStroke)
                        deque.add(candidateStroke)
                    }
                }
            }
            // 3 种子笔划组聚类完成后，前进到剩余笔划中寻找下一个笔划组
            clusteredStrokeList.add(aClusteredStrokes)
        }
        return clusteredStrokeList
    }

    /**
     * Ranking record for one neighbour candidate: its clockwise angle from the current direction
     * and its squared distance from the current hull end.
     */
    private data class RadianPQNode(
        val point: GeometryPoint, val radian: Double, val distanceSquare: Float
    )

    /**
     * Chaikin曲线平滑
     */
    fun chaikinSmooth(concaveHull: List<GeometryPoint>): List<GeometryPoint> {
        /**
         * Treats the list as a closed ring, so the last-to-first edge is smoothed too. Each edge
         * is replaced by its quarter and three-quarter points: (0,0)-(8,0) gives (2,0) and (6,0).
         * An edge shorter than 3 units (squared length under 9) keeps its endpoints instead. Each
         * of the three rounds doubles the count, so 4 points become 32.
         */
        if (concaveHull.size < 4) return concaveHull
        var outList = concaveHull.toMutableList()
        repeat(3) {
            val inList = outList
            val size = inList.size
            outList = MutableList(size * 2) { inList[0] } //预先创建内存，避免扩容
            var outIndex = 0
            for (index in inList.indices) {
                val p0 = inList[index]
                val p1 = inList[(index + 1) % size]
                if (MathUtil.getDistanceSquare(p0, p1) < 9f) {
                    outList[outIndex++] = p0
                    outList[outIndex++] = p1
                } else {
                    outList[outIndex++] =
                        GeometryPoint(p0.x * 0.75f + p1.x * 0.25f, p0.y * 0.75f + p1.y * 0.25f)
                    outList[outIndex++] =
                        GeometryPoint(p0.x * 0.25f + p1.x * 0.75f, p0.y * 0.25f + p1.y * 0.75f)
                }
            }
        }

        return outList
    }

    /**
     * 将线段 A->B 沿外侧法向平移 realEdgeOffsetDistance。
     */
    private fun outwardOffsetEdge(point1: GeometryPoint, point2: GeometryPoint): List<GeometryPoint> {
        // Identical endpoints have no direction, so an empty list is returned and
        // outwardOffsetPolygon drops that edge.
        if (point1 == point2) return emptyList()

        // 线段方向向量并逆时针旋转 90°
        val segmentVector = point2 - point1
        var offsetVector = GeometryPoint(-segmentVector.y, segmentVector.x)

        val p2 = point2 + offsetVector
        val crossProduct = MathUtil.getOrientationOfVectors(point1, point2, p2)
        // The rotated vector always lies on the same side of its segment, so this test gives the
        // same answer for every non-degenerate edge. All edges therefore shift to one side of
        // their own direction, and whether that side is outside depends on the hull's winding. The
        // vector is then scaled to realEdgeOffsetDistance.
        if (crossProduct == 2) offsetVector = offsetVector * -1f

        offsetVector = offsetVector.normalized() * realEdgeOffsetDistance

        val mutablePoint1 = point1 + offsetVector
        val mutablePoint2 = point2 + offsetVector

        return listOf(mutablePoint1, mutablePoint2)
    }

    /**
     * Returns the segment shifted by offsetDistance along both unit normals, in the order left
     * start, left end, right start, right end, which outwardAndFillStroke relies on. Example:
     * (0,0) to (10,0) with offset 20 gives (0,-20), (10,-20), (0,20), (10,20).
     */
    private fun outwardOffsetEdgeInBothDirection(
        fromX: Float, fromY: Float, toX: Float, toY: Float, offsetDistance: Float
    ): List<GeometryPoint> {
        val result = mutableListOf<GeometryPoint>()
        if (fromX == toX && fromY == toY) return result

        // 计算线段方向向量
        val dx = toX - fromX
        val dy = toY - fromY

        // 计算线段长度
        val length = kotlin.math.sqrt(dx * dx + dy * dy)
        if (length == 0f) return result

        // 计算单位法向量
        val nx = dy / length
        val ny = -dx / length

        // 计算法向移动的偏移量
        val offsetX = nx * offsetDistance
        val offsetY = ny * offsetDistance

        // 在线段的左右两侧分别偏移一定距离
        // 偏移后的 4 个点需要进一步裁剪
        result.add(GeometryPoint(fromX + offsetX, fromY + offsetY)) // 左侧起点
        result.add(GeometryPoint(toX + offsetX, toY + offsetY))     // 左侧终点
        result.add(GeometryPoint(fromX - offsetX, fromY - offsetY)) // 右侧起点
        result.add(GeometryPoint(toX - offsetX, toY - offsetY))     // 右侧终点

        return result
    }

    /**
     * 将多边形的每条边向外侧平移 realEdgeOffsetDistance。
     */
    private fun outwardOffsetPolygon(points: List<GeometryPoint>): List<Pair<GeometryPoint, GeometryPoint>> {
        // Appending the first vertex closes the ring, so n vertices give up to n offset edges,
        // fewer where consecutive vertices coincide.
        if (points.size < 2) return emptyList()

        // 首尾相连，构成闭合多边形
        val closedPolygon = points + points.first()

        val result = mutableListOf<Pair<GeometryPoint, GeometryPoint>>()

        // 对每条边进行外扩
        closedPolygon.windowed(2).forEach { (p1, p2) ->
            val offsetEdge = outwardOffsetEdge(p1, p2)
            if (offsetEdge.size >= 2) {
                result.add(offsetEdge[0] to offsetEdge[1])
            }
        }

        return result
    }

    /**
     * 为多边形每条边补充虚点
     *
     * @param pointList 多边形顶点
     * @return 补充虚点后的点集合
     */
    private fun fillVirtualPointsFromGeometryPoint(pointList: List<GeometryPoint>): List<GeometryPoint> {
        // The ring is closed back to its first point, and each vertex is followed by evenly spaced
        // virtual points up to the next vertex, so no gap exceeds realGapDistance.
        if (pointList.size <= 1) return pointList.toList()

        return (pointList + pointList.first()).windowed(2).flatMap { (point1, point2) ->
            listOf(point1) + generateVirtualPoints(point1, point2)
        }
    }

    /**
     * 根据配置连续尝试求解凹包，支持动态计算 k 密度
     */
    private fun findConcaveHullWithDynamicK(
        pointList: List<GeometryPoint>, kdTree: KDTree, options: HullOptions
    ): List<GeometryPoint>? {
        // Retries getConcaveHull with a growing k on the same KD-tree, passing each attempt only
        // the time still left. Returns null when the budget runs low or k reaches its cap; with 10
        // points the cap is 8 while k starts at 10, so only one attempt is made.
        val size = pointList.size

        val kUpperBound = (size * K_UPPER_BOUND_FACTOR).toInt()

        val kLowerBound = max(1, size / 100)
        var currentK = max(kLowerBound, options.initialK)

        val startTime = System.currentTimeMillis()
        var elapsedTime = 0L
        var iteration = 0

        while (elapsedTime < options.timeLimitMs) {
            val remainingTime = options.timeLimitMs - elapsedTime
            if (remainingTime <= TIME_RESERVED_FOR_CONVEX_HULL_MS) {
                LogUtil.d(TAG, "Time limit reached, stopping search.")
                break
            }

            val hull = getConcaveHull(
                pointList, currentK, kdTree, remainingTime
            )

            elapsedTime = System.currentTimeMillis() - startTime
            iteration++

            if (hull != null) {
                LogUtil.d(TAG, "Found concave hull with k=$currentK after $iteration iterations.")
                return hull
            }

            if (currentK >= kUpperBound) {
                LogUtil.d(TAG, "Reached k upper bound ($kUpperBound), stopping search.")
                break
            }

            // --- 动态计算步长 ---
            val avgTimePerIteration = elapsedTime.toDouble() / iteration
            // Example: 2000 points give an upper bound of 1600 and a lower bound of 20, so k
            // starts at 20. If that attempt fails after 50 ms of a 300 ms budget, about 5 more
            // attempts fit, and k grows by (1600 - 20) / 5 = 316, to 336.
            val dynamicStep = if (iteration > 0 && avgTimePerIteration > 0) {
                val remainingTime = options.timeLimitMs - elapsedTime
                val estimatedRemainingIterations = remainingTime / avgTimePerIteration
                if (estimatedRemainingIterations > 1) {
                    // 将 k 从当前值增长到上限所需的空间，除以预估的剩余迭代次数，得到一个合理的步长
                    val stepToFill = (kUpperBound - currentK).toDouble()
                    max(kLowerBound, (stepToFill / estimatedRemainingIterations).toInt())
                } else {
                    // 如果预估剩余时间很少，可以给一个最小步长
                    kLowerBound
                }
            } else {
                kLowerBound
            }

            currentK += dynamicStep
        }

        return null
    }

    /**
     * 根据当前端点与基准方向选择下一个凹包点。
     *
     * 通过 KDTree 找到最近的 k 个点，优先选择相对于基准方向顺时针角度偏移最大且与已有边不相交的点；
     * 若没有，则按角度排序后查找第一个不与已有边相交的点。
     *
     * @param startPoint 当前凹包末端点。
     * @param pointList 已构造的凹包点序列。
     * @param kdTree 存放未被选中点的 KDTree，用于查询最近邻。
     * @param k 最近邻点数量。
     * @param initialDirectionRadian 基准方向角度，单位为弧度。
     * @param loopCount 当前循环计数。
     * @return 找到的下一点，否则返回 `null`。
     */
    private fun findNextHullPoint(
        startPoint: GeometryPoint,
        pointList: List<GeometryPoint>,
        kdTree: KDTree,
        k: Int,
        initialDirectionRadian: Double,
        loopCount: Int
    ): GeometryPoint? {
        // 步骤1: 最接近起始点的k个点
        val nearestPoints = kdTree.kNearestNeighborsSearch(startPoint, k)

        // 步骤2: 取顺时针角度偏移最大的三个点中第一个与已有边不相交的点
        val nextPoint = getMaxRadianPointFromKNearest(
            3, initialDirectionRadian, pointList.first(), startPoint, nearestPoints, pointList
        )
        if (nextPoint != null) return nextPoint

        // 步骤3: 按角度排序后判断是否相交
        val sortedNearestPoints = getSortedByRadian(nearestPoints, startPoint, initialDirectionRadian)

        return findNonIntersectingPoint(sortedNearestPoints, pointList, startPoint)
    }

    /**
     * 初始化凹包扩展流程所需的基础结构。
     *
     * 该方法选取 y 值最小的点作为初始凹包顶点，创建结果列表与剩余候选列表，
     * 并同步从 KDTree 中移除该点，确保后续查询不会重复选取。
     *
     * @param pointList 原始点集，用于确定起点并构建候选列表。
     * @param kdTree KDTree 实例，用于移除已使用的起点。
     * @return 返回一个二元组，其中第一个元素是已选凹包点集合，
     * 第二个元素是尚未添加的剩余点集合。
     */
    private fun initializeHullConstruction(
        pointList: List<GeometryPoint>, kdTree: KDTree
    ): Pair<MutableList<GeometryPoint>, MutableList<GeometryPoint>> {
        val concaveHullPoints = mutableListOf<GeometryPoint>()
        val remainingPoints = pointList.toMutableList()

        // The first point with the lowest y wins a tie. It leaves the KD-tree here, and
        // buildHullLoop puts it back once the hull has four points, so that it can be picked again
        // to close the loop.
        val startPoint = pointList.minByOrNull { it.y }

        if (startPoint == null) return concaveHullPoints to remainingPoints

        // 选取y坐标最小点记为起点
        concaveHullPoints.add(startPoint)
        remainingPoints.remove(startPoint)
        kdTree.delete(startPoint)

        return concaveHullPoints to remainingPoints
    }

    /**
     * The new edge from the hull's last point is tested against every hull edge except the last
     * one, which already shares that endpoint. j = 2 tests points size-3 and size-2, and the
     * largest j tests points 0 and 1. When the candidate is the first hull point, edge 0-1 is
     * skipped too, since the closing edge meets it at the start.
     */
    private fun findNonIntersectingPoint(
        sortedNearestPoints: List<GeometryPoint>,
        pointList: List<GeometryPoint>,
        startPoint: GeometryPoint
    ): GeometryPoint? {
        for (i in sortedNearestPoints.indices) {
            val currentPoint = sortedNearestPoints[i]

            // 候选点为起点时不检查首条边
            val skip = if (currentPoint == pointList.first()) 1 else 0
            val snLastIndex = pointList.size - skip
            var intersected = false
            for (j in 2 until snLastIndex) {
                if (MathUtil.isSegmentIntersect(
                        pointList.last(),
                        currentPoint,
                        pointList[pointList.size - 1 - j],
                        pointList[pointList.size - j]
                    )
                ) {
                    // 若有交点，则认为不可取，重新找
                    intersected = true
                    break
                }
            }
            if (!intersected) return currentPoint
        }

        return null
    }

    /**
     * 从最近邻点中选取相对于基准方向顺时针角度偏移最大的若干点，
     * 按偏移从大到小依次检查，返回第一个与已有凹包边不相交的点。
     *
     * @param maxPoints 参与检查的候选点数量上限。
     * @param initialDirectionRadian 基准方向角度，单位为弧度。
     * @param firstPoint 凹包起点，候选点为起点时不检查首条边。
     * @param startPoint 当前凹包末端点。
     * @param nearestPoints 候选近邻点列表。
     * @param pointList 已构造的凹包点序列。
     * @return 返回计算得到的下一个候选点，若无可用点返回 `null`。
     */
    private fun getMaxRadianPointFromKNearest(
        maxPoints: Int,
        initialDirectionRadian: Double,
        firstPoint: GeometryPoint,
        startPoint: GeometryPoint,
        nearestPoints: List<GeometryPoint>,
        pointList: List<GeometryPoint>
    ): GeometryPoint? {
        // 比较器：按 radian 升序，radian 相同时按 distanceSquare 降序
        val comparator = compareBy<RadianPQNode> { it.radian }.thenByDescending { it.distanceSquare }

        // 优先队列仅保留比较结果最大的 maxPoints 个元素
        val pq: PriorityQueue<RadianPQNode> = PriorityQueue(maxPoints, comparator)

        // The heap keeps the maxPoints greatest nodes. Its head is the smallest node kept and is
        // replaced only by a node that compares greater, meaning a larger clockwise offset or, at
        // an equal offset, a shorter distance.
        for (point in nearestPoints) {
            // 计算候选点相对于 startPoint 的顺时针角度偏移
            val targetDirectionRadian = MathUtil.getRadian(startPoint, point)
            val radianDiff =
                MathUtil.getRadianClockwiseDiff(initialDirectionRadian, targetDirectionRadian)
            val distanceSquare = MathUtil.getDistanceSquare(startPoint, point)

            val node = RadianPQNode(point, radianDiff, distanceSquare)

            if (pq.size < maxPoints) {
                pq.offer(node)
            } else if (comparator.compare(node, pq.peek()) > 0) {
                pq.poll()
                pq.offer(node)
            }
        }

        val results = pq.toMutableList()

        // PriorityQueue 的 iterator 不是按序的，按比较器逆序排序
        val sortedResults = results.sortedWith(comparator.reversed())
        val sortedNearestPoints = sortedResults.map { it.point }

        for (point in sortedNearestPoints) {
            val lastPoint = pointList.last()
            val lowerIndex = if (point == firstPoint) 1 else 0
            var intersected = false
            // Same crossing test as findNonIntersectingPoint, run from the newest edge downward.
            // With fewer than three hull points there is no edge to test, so the first candidate
            // is accepted.
            for (j in pointList.size - 3 downTo lowerIndex) {
                if (MathUtil.isSegmentIntersect(
                        lastPoint,
                        point,
                        pointList[j],
                        pointList[j + 1]
                    )
                ) {
                    // 若有交点，则认为不可取，重新找
                    intersected = true
                    break
                }
            }

            if (!intersected) {
                return point
            }
        }

        return null
    }

    /**
     * Unlike the three-node shortlist, this orders every neighbour by clockwise offset, largest
     * first, puts the nearer one first on a tie, and recomputes angles inside the comparator.
     */
    private fun getSortedByRadian(
        nearestPoints: List<GeometryPoint>, point: GeometryPoint, directionRadian: Double
    ): List<GeometryPoint> {
        return nearestPoints.sortedWith(
            compareByDescending<GeometryPoint> {
                MathUtil.getRadianClockwiseDiff(
                    directionRadian, MathUtil.getRadian(point, it)
                )
            }.thenBy { MathUtil.getDistanceSquare(point, it) }
        )
    }

    /**
     * 构造凹包
     *
     * @param pointList 原始点集
     * @param k          算法参数：相邻的点的数量
     * @return   凹包点集，不满足条件时返回 null
     */
    fun getConcaveHull(
        pointList: List<GeometryPoint>,
        k: Int,
        kdTree: KDTree,
        timeLimit: Long
    ): List<GeometryPoint>? {
        // With three or fewer points, the input itself is returned as the hull.
        if (pointList.size <= 3) return pointList.toList()

        val startTime = Instant.now()

        val ref = k.coerceAtMost(pointList.size)
        // One KD-tree is shared by all attempts of findConcaveHullWithDynamicK, and each attempt
        // deletes the points it picks, so the tree is rebuilt in place before starting.
        kdTree.rebuildInplace()

        val (concaveHullPoints, remainingPoints) = initializeHullConstruction(pointList, kdTree)

        // Whether buildHullLoop finishes or stops early, acceptance is decided by
        // processFinalHull, which checks that every point left over lies inside the hull.
        buildHullLoop(concaveHullPoints, remainingPoints, kdTree, ref, startTime, timeLimit)

        return processFinalHull(concaveHullPoints, remainingPoints)
    }

    private fun buildHullLoop(
        concaveHullPoints: MutableList<GeometryPoint>,
        remainingPoints: MutableList<GeometryPoint>,
        kdTree: KDTree,
        ref: Int,
        startTime: Instant,
        timeLimit: Long
    ): Boolean {
        // Gift-wrapping walk: from the current end, the next point is chosen among its k nearest
        // remaining neighbours by clockwise turn from the previous edge, then removed from the
        // tree and from the remaining list. count is always one more than the number of hull
        // points, so the count == 2 test lets the first pass run while nextPoint still equals the
        // start. Returns false on timeout or when every candidate would cross the hull.
        var nextPoint = concaveHullPoints.first()
        var direction = -Math.PI //选点的初始方向
        var count = 2
        while ((nextPoint != concaveHullPoints.first() || count == 2) && remainingPoints.isNotEmpty()) {
            if (Duration.between(
                    startTime, Instant.now()
                ).toMillis() > timeLimit
            ) {
                return false
            }
            // 起点重新加入候选，使凹包可以闭合
            if (count == 5) {
                // At count 5 the hull has four points; only from then on can the start be chosen
                // again and close the walk.
                kdTree.insert(concaveHullPoints.first())
                remainingPoints.add(concaveHullPoints.first())
            }
            val point = findNextHullPoint(
                startPoint = nextPoint,
                pointList = concaveHullPoints,
                kdTree = kdTree,
                k = ref,
                initialDirectionRadian = direction,
                loopCount = count
            )
            if (point == null) return false
            nextPoint = point
            concaveHullPoints.add(nextPoint)
            remainingPoints.remove(nextPoint)
            kdTree.delete(nextPoint)
            // direction points from the newest hull point back to the one before it, and the next
            // candidate's clockwise offset is measured from this direction.
            direction =
                MathUtil.getRadian(concaveHullPoints[count - 1], concaveHullPoints[count - 2])
            count += 1
        }
        return true
    }

    /**
     * Drops the repeated start point that closed the walk. The hull is rejected if any of the
     * points never taken into it lies outside.
     */
    private fun processFinalHull(
        concaveHullPoints: MutableList<GeometryPoint>, pointList: List<GeometryPoint>
    ): List<GeometryPoint>? {
        // 删除重复闭合点
        if (concaveHullPoints.size > 1 && concaveHullPoints.first() == concaveHullPoints.last()) {
            concaveHullPoints.removeAt(concaveHullPoints.lastIndex)
        }

        if (!MathUtil.isPointsAllInPolygon(pointList, concaveHullPoints)) {
            // 存在未被凹包包含的点
            return null
        }

        return concaveHullPoints
    }

    /**
     * 利用 Graham 扫描计算包含所有点的凸包
     *
     * @param pointList 原始点集
     * @return 凸包
     */
    fun getConvexHull(pointList: List<GeometryPoint>): List<GeometryPoint> {
        // Graham scan around the point with the largest y. Points are sorted by the sign of their
        // cross product around that pivot, with collinear ones ordered by distance. The stack pops
        // while the turn is not strictly positive, so collinear hull points are dropped. Copies of
        // the pivot are filtered out, and two or fewer points are returned unchanged.
        if (pointList.size <= 2) return pointList.toList()

        val firstPoint =
            pointList.maxByOrNull { it.y } ?: return emptyList()

        fun angleComparator(a: GeometryPoint, b: GeometryPoint): Int {
            // 计算向量的叉积：(a - firstPoint) 和 (b - firstPoint)
            val vectorA = a - firstPoint
            val vectorB = b - firstPoint
            val crossProduct = vectorA.cross(vectorB)

            // 叉积大于0的排在前面
            return when {
                crossProduct > 0 -> -1
                crossProduct < 0 -> 1
                else -> vectorA.length().compareTo(vectorB.length()) // 如果共线，按距离排序
            }
        }

        // 按极角排序，忽略firstPoint
        val sortedPoints =
            pointList.filter { it != firstPoint }.sortedWith { a, b -> angleComparator(a, b) }

        if (sortedPoints.isEmpty()) return listOf(firstPoint)

        // 单调栈构造凸包
        val hull = mutableListOf(firstPoint, sortedPoints.first())
        for (i in 1 until sortedPoints.size) {
            val point = sortedPoints[i]
            while (hull.size > 1) {
                val last = hull[hull.size - 1]
                val secondLast = hull[hull.size - 2]
                val crossProduct = (last - secondLast).cross(point - secondLast)
                if (crossProduct > 0) break // 叉积不大于0时移除末尾点
                hull.removeAt(hull.lastIndex)
            }
            hull.add(point)
        }
        return hull
    }

    /**
     * 求两个点集之间相互靠近的两个点的下标
     *
     * @param c1 第一个点集
     * @param c2 第二个点集
     * @return [c1 中的下标, c2 中的下标]，任一点集为空时返回空列表
     */
    fun getNearestPointIndex(c1: List<GeometryPoint>, c2: List<GeometryPoint>): List<Int> {
        // Places an anchor on the side of each bound that faces the other, or at corners when the
        // bounds are diagonally apart. It then returns the index of each set's point nearest its
        // own anchor, which is not a true closest-pair search. Overlapping bounds fall through to
        // the last case: the middle of bound1's right edge and of bound2's left edge.
        if (!c1.isEmpty() && !c2.isEmpty()) {
            val bound1 = MathUtil.getPointsBound(c1)
            val bound2 = MathUtil.getPointsBound(c2)
            val isAbove = bound2.bottom < bound1.top
            val isBelow = bound2.top > bound1.bottom
            val isLeft = bound2.right < bound1.left
            val isRight = bound2.left > bound1.right

            // 根据两个包围盒的相对位置确定参考点
            val (anchor1, anchor2) = if (isAbove) {
                if (isLeft) {
                    GeometryPoint(bound1.left, bound1.top) to GeometryPoint(bound2.right, bound2.bottom)
                } else if (isRight) {
                    GeometryPoint(bound1.right, bound1.top) to GeometryPoint(bound2.left, bound2.bottom)
                } else {
                    GeometryPoint(bound1.centerX(), bound1.top) to GeometryPoint(bound2.centerX(), bound2.bottom)
                }
            } else if (isBelow) {
                if (isLeft) {
                    GeometryPoint(bound1.left, bound1.bottom) to GeometryPoint(bound2.right, bound2.top)
                } else if (isRight) {
                    GeometryPoint(bound1.right, bound1.bottom) to GeometryPoint(bound2.left, bound2.top)
                } else {
                    GeometryPoint(bound1.centerX(), bound1.bottom) to GeometryPoint(bound2.centerX(), bound2.top)
                }
            } else if (isLeft) {
                GeometryPoint(bound1.left, bound1.centerY()) to GeometryPoint(bound2.right, bound2.centerY())
            } else {
                GeometryPoint(bound1.right, bound1.centerY()) to GeometryPoint(bound2.left, bound2.centerY())
            }

            val index1 = c1.withIndex().minByOrNull { (_, point) -> MathUtil.getDistance(anchor1, point) }?.index ?: 0
            val index2 = c2.withIndex().minByOrNull { (_, point) -> MathUtil.getDistance(anchor2, point) }?.index ?: 0
            return listOf(index1, index2)
        }
        return emptyList()
    }

    /**
     * 将凹包列表转换为套索路径
     *
     * @param concaveHullList 凹包列表
     * @return 套索路径
     */
    fun getWeltLassoPath(concaveHullList: List<List<GeometryPoint>>): Path {
        // Hulls with exactly one point are drawn as circles. A single hull becomes a polyline only
        // when no circle was added. Several hulls go through ConcaveHullManager's init,
        // sortAndFilterConcaveHull and tryTraverse, in that order, to give one merged ring. The
        // ring is closed with lineTo back to its first point.
        val path = Path()
        // 单点凹包以圆表示
        for (concaveHull in concaveHullList) {
            if (concaveHull.size == 1) {
                val point = concaveHull.first()
                path.addCircle(point.x, point.y, SINGLE_POINT_HULL_RADIUS, Path.Direction.CCW)
            }
        }

        val hullPoints: List<GeometryPoint> = if (concaveHullList.size == 1) {
            if (path.isEmpty) concaveHullList.first() else emptyList()
        } else if (concaveHullList.size > 1) {
            val manager = ConcaveHullManager()
            manager.init(concaveHullList)
            manager.sortAndFilterConcaveHull()
            manager.tryTraverse()
        } else {
            emptyList()
        }

        if (hullPoints.isNotEmpty()) {
            val firstPoint = hullPoints.first()
            path.moveTo(firstPoint.x, firstPoint.y)
            for (i in 1 until hullPoints.size) {
                val point = hullPoints[i]
                path.lineTo(point.x, point.y)
            }
            path.lineTo(firstPoint.x, firstPoint.y)
        }
        return path
    }

    /**
     * 将多边形相邻的外扩边中相交的边，取交点作为新边点
     *
     * @param edgeList 外扩后的边列表
     * @return 调整后的多边形顶点
     */
    private fun adjustOffsetPolygon(edgeList: List<Pair<GeometryPoint, GeometryPoint>>): List<GeometryPoint> {
        // 判空与封闭处理
        if (edgeList.size < 2) return emptyList()

        // The first edge is appended so that the last edge is compared with it. Each edge gives
        // one vertex: its start point, or the crossing point when it intersects the next edge.
        // distinct() then removes repeated vertices.
        val allEdge = edgeList + edgeList.first()
        val endList = mutableListOf<GeometryPoint>()

        // 遍历与相交剪枝
        allEdge.windowed(2).forEach { (p1, p2) ->
            val intersect = MathUtil.isSegmentIntersect(
                p1.first, p1.second, p2.first, p2.second
            )
            endList.add(p1.first)
            if (intersect) {
                endList.removeAt(endList.lastIndex)
                endList.add(
                    MathUtil.getIntersectionOfSegment(
                        p1.first, p1.second, p2.first, p2.second
                    )
                )
            }
        }

        return endList.distinct()
    }

    /**
     * 为稀疏点之间补充虚点
     *
     * @param point1  线段起始点
     * @param point2  线段结束点
     * @param gapDistance  虚点间距
     * @return 虚点列表
     */
    private fun generateVirtualPoints(
        point1: GeometryPoint, point2: GeometryPoint, gapDistance: Double = realGapDistance.toDouble()
    ): List<GeometryPoint> {
        // Inserts steps - 1 evenly spaced interior points, with steps = ceil(dist / gapDistance),
        // so spacing never exceeds gapDistance and the endpoints are left out. Example: dist 100
        // and gap 40 give steps 3, with points at one and two thirds, about 33.3 apart.
        val dist = MathUtil.getDistance(point1, point2)
        if (dist <= gapDistance) return emptyList()

        val steps = ceil(dist / gapDistance).toInt()
        if (steps <= 1) return emptyList()

        val virtualPoints = mutableListOf<GeometryPoint>()
        for (step in 1 until steps) {
            val ratio = step.toDouble() / steps
            val insertX = point1.x * (1 - ratio) + point2.x * ratio
            val insertY = point1.y * (1 - ratio) + point2.y * ratio
            virtualPoints.add(GeometryPoint(insertX.toFloat(), insertY.toFloat()))
        }
        return virtualPoints
    }

    private fun generateVirtualPoints(
        point1: Point, point2: Point, gapDistance: Double = realGapDistance.toDouble()
    ): List<GeometryPoint> {
        val dist = MathUtil.getDistance(point1, point2)
        if (dist <= gapDistance) return emptyList()

        val steps = ceil(dist / gapDistance).toInt()
        if (steps <= 1) return emptyList()

        val virtualPoints = mutableListOf<GeometryPoint>()
        for (step in 1 until steps) {
            val ratio = step.toDouble() / steps
            val insertX = point1.x * (1 - ratio) + point2.x * ratio
            val insertY = point1.y * (1 - ratio) + point2.y * ratio
            virtualPoints.add(GeometryPoint(insertX.toFloat(), insertY.toFloat()))
        }
        return virtualPoints
    }

    private fun cutAndFillVirtualPoints(
        pointList: MutableList<GeometryPoint>, filledPoints: MutableList<GeometryPoint>
    ) {
        // toSet keeps first-occurrence order, so the side stays in path order after duplicates are
        // removed; pointList is rewritten in place.
        val noRepeatPoints = pointList.toSet().toList()

        pointList.clear()
        pointList.addAll(noRepeatPoints)

        var sparseListFinal =
            getSparsePoints(pointList, realSparseThreshold.toDouble())

        if (sparseListFinal.isEmpty()) return

        filledPoints.add(sparseListFinal.first())

        var lastIntersection: GeometryPoint? = null
        // Each window of four sparse points tests whether segment 0-1 crosses segment 2-3. A
        // finite crossing replaces corner point 1 as the emitted point, and the next window fills
        // from that crossing, so start always equals the point emitted last. Fewer than four
        // sparse points skip this loop.
        for (i in 3..sparseListFinal.lastIndex) {
            val point1 = sparseListFinal[i - 3]
            val centerPoint1 = sparseListFinal[i - 2]
            val centerPoint2 = sparseListFinal[i - 1]
            val point2 = sparseListFinal[i]
            val intersect = MathUtil.isSegmentIntersect(
                point1, centerPoint1, centerPoint2, point2
            )

            val intersection = if (intersect) {
                MathUtil.getIntersectionOfSegment(
                    point1, centerPoint1, centerPoint2, point2
                )
            } else null

            val validIntersection =
                if (intersection != null && !MathUtil.isNanOrInfinite(intersection.x) &&
                    !MathUtil.isNanOrInfinite(intersection.y)
                ) intersection else null

            // 有交点时以交点代替拐点
            val start = lastIntersection ?: point1
            val end = validIntersection ?: centerPoint1
            filledPoints.addAll(generateVirtualPoints(start, end))
            filledPoints.add(end)
            lastIntersection = validIntersection
        }
        // The tail fills from the last crossing, or else from the second-last sparse point, up to
        // the final sparse point, and then emits that point.
        if (sparseListFinal.size > 1) {
            filledPoints.addAll(
                generateVirtualPoints(
                    lastIntersection ?: sparseListFinal[sparseListFinal.size - 2],
                    sparseListFinal.last()
                )
            )
            filledPoints.add(sparseListFinal.last())
        }
    }

    /**
     * 提取稀疏点
     *
     * @param pointList 路径点集合（要求按路径顺序）
     * @param threshold 稀疏判定距离阈值
     * @return 稀疏聚类点集合
     */
    private fun getSparsePoints(
        pointList: List<GeometryPoint>, threshold: Double
    ): List<GeometryPoint> {
        // Greedy runs: points are absorbed while they stay closer than threshold to the run's
        // first point, not to its mean, and each run becomes its running mean. Example with
        // threshold 5 on x = 0, 2, 4, 7: 0, 2 and 4 average to 2, and 7 starts a new run, giving 2
        // and 7.
        val thresholdSquare = threshold * threshold
        val sparseList = mutableListOf<GeometryPoint>()
        var currentIndex = 0

        while (currentIndex < pointList.size) {
            var endIndex = currentIndex + 1
            var meanX = pointList[currentIndex].x.toDouble()
            var meanY = pointList[currentIndex].y.toDouble()

            while (endIndex < pointList.size) {
                if (MathUtil.getDistanceSquare(
                        pointList[currentIndex],
                        pointList[endIndex]
                    ) >= thresholdSquare
                ) break

                val countSum = (endIndex - currentIndex + 1).toDouble()
                meanX = (meanX * (countSum - 1) + pointList[endIndex].x) / countSum
                meanY = (meanY * (countSum - 1) + pointList[endIndex].y) / countSum
                endIndex++
            }

            sparseList.add(GeometryPoint(meanX.toFloat(), meanY.toFloat()))
            currentIndex = endIndex
        }
        return sparseList
    }

    /**
     * 移除近似共线的点
     *
     * @param pointList 多边形顶点
     * @param tolerance 共线判定阈值
     * @return 移除共线点后的顶点
     */
    private fun removeCollinearPoints(pointList: List<GeometryPoint>, tolerance: Double): List<GeometryPoint> {
        // Collinearity is judged by angle: a point is skipped when its direction from the edge
        // start differs from the edge direction by less than tolerance radians. The size check
        // applies to the input before duplicates are removed.
        if (pointList.size < 4) return pointList

        val distinctPoints = pointList.toMutableList().distinct()
        val result = ArrayList<GeometryPoint>(distinctPoints.size)
        val size = distinctPoints.size
        // Trailing points in line with the first edge are trimmed, so the walk starts at a real
        // corner. If all points lie on that line, only the first two are returned.
        var endIndex = size - 1
        val firstPoint = distinctPoints[0]
        val secondPoint = distinctPoints[1]

        // 从末尾向前跳过与首边共线的点
        while (endIndex != 1 && abs(
                MathUtil.getRadian(firstPoint, secondPoint) -
                        MathUtil.getRadian(firstPoint, distinctPoints[endIndex])
            ) < tolerance
        ) {
            endIndex--
        }
        if (endIndex == 1) return listOf(firstPoint, secondPoint)

        val startIndex = (endIndex + 1) % size
        var currentIndex = startIndex
        // Each pass emits the edge start, then jumps to the last point still on that edge's line,
        // wrapping modulo size until it gets back to startIndex.
        do {
            val edgeStart = distinctPoints[currentIndex]
            val edgeEnd = distinctPoints[(currentIndex + 1) % size]
            var nextIndex = (currentIndex + 2) % size
            // 跳过与当前边共线的点
            while (abs(
                    MathUtil.getRadian(edgeStart, edgeEnd) -
                            MathUtil.getRadian(edgeStart, distinctPoints[nextIndex])
                ) < tolerance && nextIndex != (startIndex + 1) % size
            ) {
                nextIndex = (nextIndex + 1) % size
            }
            result.add(edgeStart)
            currentIndex = (nextIndex + size - 1) % size
        } while (currentIndex != startIndex)

        return result
    }

    /**
     * Starting k and time budget in milliseconds for one loopConcaveHull call.
     */
    data class HullOptions(
        val initialK: Int, val timeLimitMs: Long
    )

    /**
     * 循环构造凹包（带时间预算与动态 k 调节），失败时回退为凸包
     */
    fun loopConcaveHull(
        pointList: List<GeometryPoint>,
        options: HullOptions
    ): List<GeometryPoint> {

        /* ========= 基础保护 ========= */
        if (pointList.size < 3 || options.timeLimitMs <= 0) {
            // Fewer than three points or no time left go straight to the convex hull.
            return getConvexHull(pointList)
        }

        /**
         * Each point's index field is overwritten with its position in this list, so the points
         * passed in are modified; the KD-tree is built from a copy of the list.
         */
        pointList.forEachIndexed { index, point ->
            point.index = index
        }

        val kdTree = KDTree(pointList.toMutableList())

        val result = findConcaveHullWithDynamicK(pointList, kdTree, options)

        // --- 3. Fallback or return result ---
        if (result.isNullOrEmpty()) {
            LogUtil.w(TAG, "Fallback to convex hull after dynamic search.")
            return getConvexHull(pointList)
        } else {
            return result
        }
    }

    /**
     * 将笔划向两侧外扩并补充虚点，得到描边点集合
     *
     * @param strokeList 笔划列表
     * @return 描边点集合
     */
    fun outwardAndFillStroke(strokeList: List<Stroke>): List<GeometryPoint> {
        // Above MAX_POINTS_THRESHOLD total points, only virtual points along each stroke are
        // added. Otherwise each stroke gets both offset sides and round end caps.
        var totalPointCount = 0
        for (stroke in strokeList) {
            totalPointCount += stroke.getPoints(true).size
        }

        // 点数过多时仅沿笔划补充虚点
        if (totalPointCount > MAX_POINTS_THRESHOLD) {
            return buildList {
                for (stroke in strokeList) {
                    // Appending the first point closes each stroke; filterNotNull removes the null
                    // added for an empty stroke, leaving nothing to window.
                    val points = stroke.getPoints(true)
                    (points + points.firstOrNull()).filterNotNull().windowed(2) { (point1, point2) ->
                        addAll(generateVirtualPoints(point1, point2))
                        add(GeometryPoint(point2.x, point2.y))
                    }
                }
            }
        }

        return buildList {
            for (stroke in strokeList) {
                val points = stroke.getPoints(true)
                if (!points.isEmpty()) {
                    val leftPoints = mutableListOf<GeometryPoint>()
                    val rightPoints = mutableListOf<GeometryPoint>()
                    // Each segment adds two left and two right offset points; a zero-length
                    // segment returns an empty list and fails the size check.
                    for ((point1, point2) in points.windowed(2)) {
                        val offsetPoints = outwardOffsetEdgeInBothDirection(
                            point1.x, point1.y, point2.x, point2.y, realOffsetDistance
                        )
                        if (offsetPoints.size > 3) {
                            leftPoints.add(offsetPoints[0])
                            leftPoints.add(offsetPoints[1])
                            rightPoints.add(offsetPoints[2])
                            rightPoints.add(offsetPoints[3])
                        }
                    }

                    // A single-point stroke becomes a circle of radius realOffsetDistance. Longer
                    // strokes get caps at both ends, each starting at the end segment's direction
                    // plus a quarter turn.
                    if (points.size == 1) {
                        // 单点笔划以圆代替
                        val point = points.first()
                        addAll(
                            MathUtil.generateCirclePoints(
                                point.x, point.y, realOffsetDistance.toDouble(), 180
                            )
                        )
                    } else {
                        // 笔划两端补充半圆
                        val stepRadian = 2 * Math.PI / 20
                        val firstPoint = points.first()
                        val secondPoint = points[1]
                        val startRadian = MathUtil.getRadian(
                            firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y
                        ) + Math.PI / 2
                        addAll(
                            MathUtil.generateCirclePoints(
                                firstPoint.x, firstPoint.y, realOffsetDistance.toDouble(), 21,
                                startRadian, stepRadian
                            )
                        )
                        val lastPoint = points.last()
                        val secondLastPoint = points[points.size - 2]
                        val endRadian = MathUtil.getRadian(
                            lastPoint.x, lastPoint.y, secondLastPoint.x, secondLastPoint.y
                        ) + Math.PI / 2
                        addAll(
                            MathUtil.generateCirclePoints(
                                lastPoint.x, lastPoint.y, realOffsetDistance.toDouble(), 21,
                                endRadian, stepRadian
                            )
                        )
                    }
                    // Each side is thinned and filled on its own, then appended to the same result
                    // as the caps. The hull search later uses these points as one combined set.
                    cutAndFillVirtualPoints(leftPoints, this)
                    cutAndFillVirtualPoints(rightPoints, this)
                }
            }
        }
    }

}
