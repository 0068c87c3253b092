/*
 * Holds a word with its candidate words and the strokes it covers, plus an outline drawn around
 * those strokes. The constructor groups requestStrokeList by the id groups. setResultOperateArea
 * must then run to fill originStrokeBound, hintLine, operatePath and operateArea, which start
 * empty. updateResultOperateArea rescales those values, and updateOriginStroke swaps the groups
 * and rebuilds the id list.
 */
package com.vivo.penengine.engine.draw.smart.spell.entity

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.engine.draw.smart.spell.utils.SmartUtils
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.extend
import com.vivo.penengine.engine.util.matrix
import com.vivo.penengine.engine.util.toCorner

class BaseSpellCheckResult(
    val type: Int,
    val originWord: String,
    val candidateWordList: List<String>,
    requestStrokeList: List<Stroke>,
    originStrokeIdCollection: List<List<String>>
) {
    //ID必须单独赋值
    var id: String = ""

    var originStroke: MutableList<MutableList<Stroke>> = mutableListOf()
        private set

    /**
     * Every id from every group parsed to Long, including ids whose group matched no stroke; a
     * non-numeric id throws NumberFormatException.
     */
    val originStrokeIdList: MutableList<Long> = originStrokeIdCollection.flatten().map {
        it.toLong()
    }.toMutableList()

    var originStrokeBound: RectF = RectF()
        private set

    var operateArea: Region = Region()
        private set

    var operatePath = Path()
        private set

    /**
     * These two PointF objects are kept for the object's whole life, and the methods below write
     * into them in place.
     */
    val hintLine: Pair<PointF, PointF> = PointF(0F, 0F) to PointF(0F, 0F)

    private var exposed = false

    init {
        originStroke.apply {
            originStrokeIdCollection.forEach { itemIdList ->
                itemIdList.map { item -> item.toLong() }.let { filterIds ->
                    //使用 id来过滤 stroke 容错
                    add(requestStrokeList.filterTo(mutableListOf<Stroke>()) { item -> filterIds.contains(item.id) })
                }
            }
            // Groups that matched no stroke are dropped, so originStroke can have fewer groups
            // than originStrokeIdCollection.
            removeIf { it.isEmpty() }
        }
    }

    /**
     * True only for three or more bounds whose bottoms move strictly one way: bottoms 10, 12, 15
     * give true, while 10, 12, 12 give false at the zero step.
     */
    private fun detectIfSlope(subBoundList: List<RectF>): Boolean {
        if (subBoundList.size < 3)
            return false
        val first = subBoundList.first()
        val mark = (subBoundList[1].bottom - first.bottom)
        for (i in 2 until subBoundList.size) {
            if (mark * (subBoundList[i].bottom - subBoundList[i - 1].bottom) <= 0) {
                return false
            }
        }
        return true
    }

    fun isExposed() = exposed

    fun setExposed() {
        exposed = true
    }

    fun setResultOperateArea(strokeWidth: Float, extendValue: Float) {
        mutableListOf<RectF>().apply {
            originStroke.forEach { stroke ->
                add(DoodleUtil.getBoundOfStrokeList(stroke, strokeWidth, true))
            }
        }.let {
            // With no groups the bound is emptied, and since detectIfSlope then returns false,
            // that empty bound is what gets extended.
            if (it.isEmpty()) {
                originStrokeBound.setEmpty()
            } else {
                originStrokeBound.set(it.first())
                for (i in 1 until it.size) {
                    originStrokeBound.union(it[i])
                }
            }

            detectIfSlope(it).let { isSlope ->
                if (isSlope) {
                    //不一定是水平，但是要沿着整体的 bound 做旋转
                    originStroke.flatten().flatMap { stroke ->
                        stroke.getPoints(true)
                    }.let { points ->
                        val first = it.first()
                        val last = it.last()
                        // Angle of the line from the first group's bottom-left to the last group's
                        // bottom-right; setRotate reads it as degrees.
                        MathUtil.getAngle(
                            PointF(first.left, first.bottom),
                            PointF(last.right, last.bottom)
                        ).let { angle ->
                            //理论上，是沿该点的旋转
                            val anchor = originStrokeBound.left to originStrokeBound.top
                            val matrixRaw = Matrix()
                            // Rotating by -angle about the union's top-left lays the points level,
                            // so an axis-aligned bound fits them.
                            matrixRaw.setRotate(-angle, anchor.first, anchor.second)
                            val localPoints = points.map { point ->
                                PointF(point.x, point.y).matrix(matrixRaw)
                            }
                            //逆向计算
                            val matrixInv = Matrix()
                            matrixInv.setRotate(angle, anchor.first, anchor.second)

                            // The level bound is grown by extendValue alone, unlike the non-slope
                            // case, and its corners are then turned back by matrixInv into a
                            // tilted rectangle.
                            val transLine = SmartUtils.getBoundOfPoint(localPoints)
                                .extend(extendValue).toCorner().map { point ->
                                    //逆向变回去
                                    point.matrix(matrixInv)
                                }
                            transLine
                        }
                    }
                } else {
                    //直接扩大
                    originStrokeBound.extend(extendValue * strokeWidth).toCorner()
                }
            }.let { bounds ->
                val point1 = bounds[0]
                val point2 = bounds[1]
                val point3 = bounds[2]
                val point4 = bounds[3]

                hintLine.first.set(point1)
                hintLine.second.set(point2)
                operatePath.reset()
                operatePath.moveTo(point1.x, point1.y)
                operatePath.lineTo(point2.x, point2.y)
                operatePath.lineTo(point3.x, point3.y)
                operatePath.lineTo(point4.x, point4.y)
                operatePath.close()

                operateArea = DoodleUtil.generateRegionByPath(operatePath)
            }
        }
    }

    fun updateOriginStroke(newStrokeList: MutableList<MutableList<Stroke>>) {
        // Keeps the given list itself, not a copy; the bound and area stay as they were until
        // setResultOperateArea runs again.
        this.originStroke = newStrokeList
        originStrokeIdList.let {
            it.clear()
            it.addAll(originStroke.flatten().map { stroke -> stroke.id })
        }
    }

    /**
     * Scales about the origin, not about the shape: with scale 2 a hint point at (10, 5) moves to
     * (20, 10). The region is then rebuilt from the scaled path.
     */
    fun updateResultOperateArea(scale: Float) {
        hintLine.first.set(hintLine.first.x * scale, hintLine.first.y * scale)
        hintLine.second.set(hintLine.second.x * scale, hintLine.second.y * scale)
        val matrix = Matrix().apply {
            setScale(scale, scale)
        }
        originStrokeBound.apply {
            matrix.mapRect(this)
        }

        operatePath.apply {
            transform(matrix)
        }

        operateArea = DoodleUtil.generateRegionByPath(operatePath)
    }
}
