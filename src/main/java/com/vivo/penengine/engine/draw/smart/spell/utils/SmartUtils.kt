/*
 * Groups nearby handwritten strokes by moving search rectangles step by step from a starting area
 * until the rectangles stop touching strokes. generateSearchConfig makes one SearchConfig for each
 * requested base direction, and estimateSearchStep gives a step size from the average stroke size.
 * searchAroundStroke then advances each config and collects hits through findStrokeInSearchArea.
 * Stroke bounds are cached on the Stroke the first time they are computed. The object also has
 * helpers for point bounding boxes and for the net stroke changes of a point-erase step.
 */
package com.vivo.penengine.engine.draw.smart.spell.utils

import android.graphics.PointF
import android.graphics.RectF
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.engine.draw.smart.spell.entity.Direction
import com.vivo.penengine.engine.draw.smart.spell.entity.SearchConfig
import com.vivo.penengine.engine.draw.smart.spell.entity.DirectionKt
import com.vivo.penengine.engine.entity.step.PointEraseStep
import com.vivo.penengine.engine.util.DoodleUtil

object SmartUtils {
    /**
     * Builds the same configs as the three-argument overload, then gives every returned config the
     * same count limit.
     */
    fun generateSearchConfig(
        originArea: RectF,
        directions: Int,
        step: Float,
        countLimit: Int
    ): List<SearchConfig> {
        return generateSearchConfig(originArea, directions, step).onEach {
            it.setSearchCountLimit(countLimit)
        }
    }

    fun generateSearchConfig(
        originArea: RectF,
        directions: Int,
        step: Float,
    ): List<SearchConfig> {
        //如果步长大于Area范围，对Area进行拉伸，保证第一层移动不空搜
        if (step > originArea.width()) {
            // Widens the area evenly on both sides until its width equals step. For example, width
            // 10 and step 30 give deltaX 10, so left and right each move out by 10. This changes
            // the caller's RectF in place.
            val deltaX = (step - originArea.width()) / 2
            originArea.left -= deltaX
            originArea.right += deltaX
        }
        if (step > originArea.height()) {
            val deltaY = (step - originArea.height()) / 2
            originArea.top -= deltaY
            originArea.bottom += deltaY
        }
        val result = mutableListOf<SearchConfig>()
        Direction.INSTANCE.baseDirection.forEach {
            if (DirectionKt.hasFlag(directions, it)) {
                // Each config gets its own copy of the widened area, so advancing one config does
                // not move the others.
                result.add(SearchConfig(RectF(originArea), it, step))
            }
        }
        return result
    }

    /**
     * Strokes whose bound lies fully inside the area are taken directly. Strokes that only partly
     * overlap are taken only if DoodleUtil finds intersection points with the pen's scaled radius.
     * The output is in reverse input order.
     */
    private fun findStrokeInSearchArea(
        strokes: List<Stroke>,
        searchArea: RectF,
        scale: Float,
    ): List<Stroke> {
        val result = mutableListOf<Stroke>()
        strokes.forEach { item ->
            val strokeBound = getStrokeBound(item, scale)
            if (RectF.intersects(strokeBound, searchArea)) {
                if (searchArea.contains(strokeBound)) {
                    result.add(item)
                } else {
                    // For example, penSize 4 and scale 2 give a radius of 4.
                    val penRadius = item.pen.penSize / 2 * scale
                    val intersectionPoints =
                        DoodleUtil.findIntersections(item, searchArea, penRadius)

                    if (intersectionPoints.isNotEmpty()) {
                        result.add(item)
                    }
                }
            }
        }
        result.reverse()
        return result
    }

    /**
     * 计算图形平均尺寸，单位像素
     *  平均尺寸 = 各笔画(宽 + 高)之和 / 笔画数量 * 1.5
     */
    fun estimateSearchStep(strokeList: List<Stroke>, scale: Float): Float {
        return estimateWordSize(strokeList, false, scale)
    }

    /**
     * With useMax, each stroke adds max(width, height) and the mean is multiplied by 1.2.
     * Otherwise each stroke adds width plus height and the mean is multiplied by 1.5. For example,
     * bounds 10x20 and 30x40 give 60/2*1.2 = 36, or 100/2*1.5 = 75. An empty list gives 0f/0,
     * which is NaN.
     */
    fun estimateWordSize(
        strokeList: List<Stroke>,
        useMax: Boolean,
        scale: Float
    ): Float {
        var perimeter = 0f
        strokeList.forEach {
            val bound = getStrokeBound(it, scale)
            if (useMax) {
                perimeter += Math.max(bound.width(), bound.height())
            } else {
                perimeter += bound.width() + bound.height()
            }
        }
        return perimeter / strokeList.size * (if (useMax) 1.2f else 1.5f)
    }

    fun getBoundOfPoint(pointList: List<PointF>): RectF {
        // An empty list returns an all-zero RectF, not the inverted extremes.
        if (pointList.isEmpty()) return RectF()
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        // Negative MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not
        // the most negative one.
        var maxX = -Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        pointList.forEach { point ->
            minX = Math.min(minX, point.x)
            minY = Math.min(minY, point.y)
            maxX = Math.max(maxX, point.x)
            maxY = Math.max(maxY, point.y)
        }
        return RectF(minX, minY, maxX, maxY)
    }


    /**
     *  返回该笔要删除的笔画和新增的笔画
     *  first 返回被删除的笔画
     *  second 返回新笔画集合
     */
    fun getRealChangedStrokeListWhenPointerErase(step: PointEraseStep): Pair<List<Stroke>, List<Stroke>>? {
        // Returns null when the step split no strokes.
        val splitStrokeList = step.splitStrokeList
        if (!splitStrokeList.isNullOrEmpty()) {
            val newStrokes = mutableListOf<Stroke>()
            val deletedOriginStrokes = mutableListOf<Stroke>()

            step.splitStrokeList.forEach {
                val originStroke = it.originStroke
                deletedOriginStrokes.add(originStroke)
                newStrokes.addAll(it.strokeElementList)
            }

            // A stroke that appears both as an origin and as a new piece is dropped from both
            // lists, by Stroke equality, so it counts as neither deleted nor added.
            val last = mutableListOf<Stroke>().apply {
                addAll(deletedOriginStrokes)
                removeAll(newStrokes)
            }
            val elementStrokes = mutableListOf<Stroke>().apply {
                addAll(newStrokes)
                removeAll(deletedOriginStrokes)
            }
            return Pair(last, elementStrokes)
        }
        return null
    }


    fun getStrokeBound(stroke: Stroke, scale: Float): RectF {
        // The cached bound is returned as the same object whatever scale is passed, so a caller
        // that changes it also changes the cache.
        if (stroke.bound != null) {
            return stroke.bound!!
        }
        val bound = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRealPenRadius(stroke, scale))
        stroke.bound = bound
        return bound
    }

    fun isValidStroke(stroke: Stroke): Boolean {
        return stroke.pen.penType != 100
    }

    fun searchAroundStroke(
        strokeList: List<Stroke>,
        searchArea: RectF,
        searchConfigs: List<SearchConfig>,
        scale: Float,
    ): List<Stroke> {
        if (strokeList.isEmpty()) return emptyList()
        val result = mutableListOf<Stroke>()
        val resultStrokeList = strokeList.toList()
        // The result starts with the strokes already in the starting area. Hits are not
        // deduplicated, so one stroke can appear more than once.
        result.addAll(findStrokeInSearchArea(resultStrokeList, searchArea, scale))
        // Counts configs that become inactive during a round. Configs already inactive are skipped
        // without counting, so the loop ends once every config has stopped. With no configs, it
        // ends after one empty round.
        var finishConfigCount = 0
        do {
            searchConfigs.forEach {
                if (!it.needSearch()) return@forEach
                it.detectNextSearchArea()
                val idList = findStrokeInSearchArea(resultStrokeList, it.searchArea, scale)
                // A round with no hits in a config's new area stops that config.
                if (idList.isEmpty()) {
                    it.stopSearch()
                } else {
                    result.addAll(idList)
                }
                if (!it.needSearch()) {
                    finishConfigCount++
                }
            }
        } while (finishConfigCount != searchConfigs.size)
        return result
    }
}
