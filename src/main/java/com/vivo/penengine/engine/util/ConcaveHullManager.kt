/*
 * Orders a set of concave hulls, each a point list, into one cyclic traversal and turns that order
 * into a single path of points that walks around them. init must run first: it filters the input,
 * fixes the hull count, builds a count-by-count cache of nearest-point index pairs and computes a
 * bounding box per hull. sortAndFilterConcaveHull builds concaveHullTraversalList from a convex
 * hull of sampled points, inserts hulls that connecting segments cross and moves later crossed
 * hulls forward. tryTraverse reads that list, may rewrite cached pairs, and concatenates hull
 * points.
 */
package com.vivo.penengine.engine.util

import android.graphics.RectF
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.engine.entity.GeometryPoint
import kotlin.math.max

/**
 * 凹包管理器，管理凹包聚类后产生的多个凹包，并进行求交和排序
 */
class ConcaveHullManager {

    // 凹包数量
    private var concaveHullNum: Int = 0

    // 每个凹包边界矩形
    private lateinit var concaveBoundingBox: List<RectF>

    // 每对凹包之间最短的两点id
    private lateinit var nearestPointsIndexList: MutableList<List<Int>>

    // 原始凹包顶点列表
    private lateinit var rawConcaveHullList: List<List<GeometryPoint>>

    // 排序后凹包遍历列表
    var concaveHullTraversalList: List<Int>? = null
        private set

    /**
     * 初始化
     *
     * @param rawConcaveHullList 原始凹包顶点列表
     */
    fun init(rawConcaveHullList: List<List<GeometryPoint>>) {
        // 过滤非法点列表
        this.rawConcaveHullList = rawConcaveHullList
            .filter { it.size > 1 }
            .map { it.filter { point ->
                !point.x.isInfinite() && !point.y.isInfinite() && !point.x.isNaN() && !point.y.isNaN() }
            }
        // Hulls with at most one point are dropped before non-finite points are removed, and every
        // id used elsewhere is a position in this filtered list, not in the input.
        concaveHullNum = this.rawConcaveHullList.size
        // Flat row-major matrix in which pair (id1, id2) sits at id1 * n + id2, and an empty list
        // marks a pair not yet computed; with n = 3, (1, 2) is slot 5 and (2, 1) is slot 7.
        nearestPointsIndexList = MutableList(concaveHullNum * concaveHullNum) { emptyList<Int>() }
        concaveBoundingBox = (0 until concaveHullNum).map { id ->
            MathUtil.getPointsBound(this.rawConcaveHullList[id])
        }
    }

    /**
     * 获取编号为 [id] 的凹包边界矩形
     *
     * @param id 凹包编号
     * @return 对应凹包的边界矩形
     */
    fun getConcaveBoundingBox(id: Int):RectF {
        return concaveBoundingBox[id]
    }
    /**
     * 获取编号为 [id] 的凹包
     *
     * @param id 凹包编号
     * @return 对应凹包的顶点列表
     */
    fun getConcaveHull(id: Int): List<GeometryPoint> {
        return rawConcaveHullList[id]
    }

    /**
     * 获取编号为 [id1] 和 [id2] 的两个凹包使其连线最短的顶点编号
     *
     * @param id1 第一个凹包编号
     * @param id2 第二个凹包编号
     * @return 两个顶点的编号对
     */
    fun getNearestPointIndexById(id1: Int, id2: Int): List<Int> {
        // Computed lazily on first request, and all later reads come from the cache, including
        // pairs rewritten by tryTraverse.
        val idx = id1 * concaveHullNum + id2
        if (nearestPointsIndexList[idx].isEmpty()) {
            setNearestPointsIndexById(id1, id2, WeltLassoUtil.getNearestPointIndex(rawConcaveHullList[id1], rawConcaveHullList[id2]))
        }
        return nearestPointsIndexList[idx]
    }

    /**
     * 设置编号为 [id1] 和 [id2] 的两个凹包使其连线最短的顶点编号为 [pointIndexes]
     * 同时存储对称的结果，减少冗余计算
     *
     * @param id1 第一个凹包编号
     * @param id2 第二个凹包编号
     * @param pointIndexes 最短顶点编号对
     */
    fun setNearestPointsIndexById(id1: Int, id2: Int, pointIndexes: List<Int>) {
        val idx = id1 * concaveHullNum + id2
        val reverseIdx = id2 * concaveHullNum + id1
        nearestPointsIndexList[idx] = pointIndexes
        // The reverse entry swaps the order, so element 0 always indexes the hull passed first;
        // set(0, 1, [4, 7]) also stores [7, 4] for (1, 0).
        nearestPointsIndexList[reverseIdx] = listOf(pointIndexes[1], pointIndexes[0])
    }

    /**
     * 对凹包遍历列表排序并进行求交运算
     */
    fun sortAndFilterConcaveHull() {
        // 1. 生成凸包表示点
        val representativeConvexHull = mutableListOf<GeometryPoint>()
        rawConcaveHullList.forEach { concavePoints ->
            if (concavePoints.isNotEmpty()) {
                // Each non-empty hull yields exactly 16 samples: with 40 points the stride is 2,
                // giving indices 0, 2, ..., 30; with 10 points the stride is 1 and the modulo
                // repeats indices 0..9 and then 0..5.
                val sampleNum = max(1, concavePoints.size / NUM_OF_REPRESENTATIVE_POINTS)
                repeat(NUM_OF_REPRESENTATIVE_POINTS) { i ->
                    representativeConvexHull.add(concavePoints[i * sampleNum % concavePoints.size])
                }
            }
        }
        representativeConvexHull.sortWith(compareBy({ it.y }, { it.x }))

        // 2. 计算代表点的凸包
        val convexHull = WeltLassoUtil.getConvexHull(representativeConvexHull)

        // 3. 寻找包裹凸包顶点的凹包
        val traversalList = mutableListOf<Int>()
        // Each convex hull vertex claims the first unused hull whose box contains it, so ids
        // follow vertex order and appear at most once; hulls whose box holds no vertex are added
        // only by the later steps.
        convexHull.forEach { point ->
            for (id in 0 until concaveHullNum) {
                if (id !in traversalList && getConcaveBoundingBox(id).contains(point.x, point.y)) {
                    traversalList.add(id)
                    break
                }
            }
        }
        // The property holds this same mutable list, so the insertions and moves in steps 4 and 5
        // show through it.
        concaveHullTraversalList = traversalList

        // 4. 检查是否有凹包被遗漏
        LogUtil.d(TAG, "Initial traversalList is ${traversalList}")
        var idx = 0
        // Treats the list as a cycle, including the last-to-first pair, and joins each
        // neighbouring pair by their nearest points; an unlisted hull whose box that segment
        // touches is inserted between them, and the same position is checked again against its new
        // neighbour. Each insertion adds a new id, so at most concaveHullNum ids end up in the
        // list.
        outer@ while (idx < traversalList.size) {
            val currConcaveId = traversalList[idx]
            val nextConcaveId = traversalList[(idx + 1) % traversalList.size]
            val currNearestPointIndex = getNearestPointIndexById(currConcaveId, nextConcaveId)
            val currNearestPoint = rawConcaveHullList[currConcaveId][currNearestPointIndex[0]]
            val nextNearestPoint = rawConcaveHullList[nextConcaveId][currNearestPointIndex[1]]
            for (currentPathId in 0 until concaveHullNum) {
                if (currentPathId in traversalList) continue
                val isAddedConcave = MathUtil.isPointsAndRectIntersect(currNearestPoint, nextNearestPoint, getConcaveBoundingBox(currentPathId))
                if (isAddedConcave) {
                    LogUtil.d(TAG, "curr:$currConcaveId, next:$nextConcaveId, adding:$currentPathId")
                    traversalList.add(idx + 1, currentPathId)
                    // 插入后重新检查当前凹包与新的下一个凹包
                    continue@outer
                }
            }
            idx ++
        }
        LogUtil.d(TAG, "TraversalList after adding is ${traversalList}")

        // 5. 将被相邻凹包连线穿过的凹包前移
        var outerIdx = 0
        // The bound excludes the last element, so the wrap-around pair is not examined in this
        // step; only hulls at least two places ahead are candidates to move.
        while (outerIdx < traversalList.size - 1) {
            val currConcaveId = traversalList[outerIdx]
            val nextConcaveId = traversalList[(outerIdx + 1) % traversalList.size]
            val currNearestPointIndex = getNearestPointIndexById(currConcaveId, nextConcaveId)
            val currNearestPoint = rawConcaveHullList[currConcaveId][currNearestPointIndex[0]]
            val nextNearestPoint = rawConcaveHullList[nextConcaveId][currNearestPointIndex[1]]

            var shouldAdvance = false
            for (innerIdx in (outerIdx + 2) until traversalList.size) {
                val advancedConcaveId = traversalList[innerIdx]
                val isAdvancedConcave = MathUtil.isPointsAndRectIntersect(currNearestPoint, nextNearestPoint, getConcaveBoundingBox(advancedConcaveId))
                // 前进
                if (isAdvancedConcave) {
                    LogUtil.d(TAG, "curr:$currConcaveId, next:$nextConcaveId, advancing:$advancedConcaveId")
                    traversalList.removeAt(innerIdx)
                    traversalList.add(outerIdx + 1, advancedConcaveId)
                    // Steps back one place, never below 0, because the previous pair now has a
                    // different next hull and must be checked again.
                    outerIdx = max(outerIdx - 1, 0)
                    shouldAdvance = true
                    break
                }
            }
            if (!shouldAdvance) {
                outerIdx ++
            }
        }
        LogUtil.d(TAG, "Final traversalList is ${traversalList}")
    }

    /**
     * 通过交换相干点减少或消除连线中的多余部分
     * @return 遍历后的路径点列表
     */
    fun tryTraverse(): List<GeometryPoint> {
        val list = mutableListOf<GeometryPoint>()
        // Works on a copy, so the stored order is untouched; returns an empty path when sorting
        // has not run or produced no hulls.
        val traversalList = concaveHullTraversalList?.toMutableList() ?: return emptyList()
        if (traversalList.isEmpty()) return emptyList()
        val size = traversalList.size

        // 遍历每对相邻凹包
        var i = 0
        // If the incoming segment (prev to curr) crosses the outgoing one (curr to next), the two
        // indices on the current hull are exchanged: pairs [a, b] and [c, d] become [a, c] and [b,
        // d]. This rewrites the shared cache, so the sampling pass and later calls use the swapped
        // pairs.
        while (i < size) {
            val currConcaveId = traversalList[i]
            val prevConcaveId = traversalList[(i - 1 + size) % size]
            val nextConcaveId = traversalList[(i + 1) % size]
            val prevNearestPointIndex = getNearestPointIndexById(prevConcaveId, currConcaveId)
            val nextNearestPointIndex = getNearestPointIndexById(currConcaveId, nextConcaveId)
            // 判断是否需要交换
            if (MathUtil.isSegmentIntersect(
                    getConcaveHull(prevConcaveId)[prevNearestPointIndex[0]],
                    getConcaveHull(currConcaveId)[prevNearestPointIndex[1]],
                    getConcaveHull(currConcaveId)[nextNearestPointIndex[0]],
                    getConcaveHull(nextConcaveId)[nextNearestPointIndex[1]],
                )) {
                LogUtil.d(TAG, "prev:$prevConcaveId, curr:$currConcaveId, next:$nextConcaveId --- Swapping points")
                setNearestPointsIndexById(prevConcaveId, currConcaveId, listOf(prevNearestPointIndex[0], nextNearestPointIndex[0]))
                setNearestPointsIndexById(currConcaveId, nextConcaveId, listOf(prevNearestPointIndex[1], nextNearestPointIndex[1]))
            }
            i += 1
        }

        // 遍历每对相邻凹包并进行采样
        i = 0
        while (i < size) {
            val currConcaveId = traversalList[i]
            val prevConcaveId = traversalList[(i - 1 + size) % size]
            val nextConcaveId = traversalList[(i + 1) % size]
            val prevNearestPointIndex = getNearestPointIndexById(prevConcaveId, currConcaveId)
            val nextNearestPointIndex = getNearestPointIndexById(currConcaveId, nextConcaveId)
            val prevIndexOnCurrent = prevNearestPointIndex[1]
            val nextIndexOnCurrent = nextNearestPointIndex[0]
            LogUtil.d(TAG, "[i=$i] ConcaveId: prev:$prevConcaveId, curr:$currConcaveId, next:$nextConcaveId")
            // 沿当前凹包添加路径点
            getConcaveHull(currConcaveId).let {
                val size = it.size
                // Walks forward cyclically from just after the incoming point up to and including
                // the outgoing point; with 8 points, incoming 6 and outgoing 2 add 7, 0, 1, 2.
                // When both are equal, the whole hull is added, ending at that point.
                var start = (prevIndexOnCurrent + 1) % size
                LogUtil.d(TAG, "prevIndexOnCurrent:$prevIndexOnCurrent, nextIndexOnCurrent:$nextIndexOnCurrent, start:$start->end:$nextIndexOnCurrent")
                while (start != nextIndexOnCurrent) {
                    list.add(it[start])
                    start = (start + 1) % size
                }
                list.add(it[nextIndexOnCurrent])
            }
            i ++
        }

        return list
    }

    companion object {
        private const val TAG = "ConcaveHullManager"
        private const val NUM_OF_REPRESENTATIVE_POINTS = 16 // 每个凹包提取的代表性点数量
    }
}
