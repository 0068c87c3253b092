/*
 * Helpers for handwritten equations on a canvas: they place generated answer strokes after an
 * equation's equal sign, hit-test taps against equal signs and shown results, and find which
 * strokes touch an equation or the space around it. Most stroke tests first compare bounding
 * rectangles from getStrokeBound and only then call DoodleUtil.findIntersections, with half the
 * pen size times scale as the radius. getStrokeBound caches its rectangle on the stroke itself, so
 * every caller shares that state. getSwipeAreaVertices yields the four corners that
 * updateSwipeArea then reads in the order top-left, top-right, bottom-right, bottom-left.
 */
package com.vivo.penengine.engine.draw.smart.formula.utils

import android.content.Context
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import com.vivo.doodle.engine.entity.Pen
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.DisplayUtil
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.engine.entity.formula.FormulaResult
import com.vivo.penengine.engine.entity.step.BaseStep
import com.vivo.penengine.engine.entity.step.MoveStep
import com.vivo.penengine.engine.entity.step.PointEraseStep
import com.vivo.penengine.engine.entity.step.RotateStep
import com.vivo.penengine.engine.entity.step.ScaleStep
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.engine.util.extend

object FormulaUtils {

    fun generateEquationResult(
        equation: Equation,
        strokeIdBuilder: StrokeIdBuilder,
        builder: FormulaResultStrokeBuilder?,
        scale: Float
    ) : FormulaResult? {
        if (builder == null) {
            return null
        }

        // The answer starts at the right edge of the equal sign, 20 units above the equation's
        // top. Its font size equals the equation's height, so a 60-high equation gets 60-high
        // answer glyphs.
        val startX = equation.equalSignBound.right
        val startY = equation.bound.top - 20f
        val fontSize = equation.bound.height()
        // The pen is copied from the last stroke of the equation, so the answer matches the most
        // recent ink. An equation without strokes falls back to a default pen.
        val pen = if (!equation.strokes.isNullOrEmpty()) {
            Pen(equation.strokes.last().pen)
        } else {
            DoodleUtil.createDefaultPen(2)
        }

        val resultStrokeList: List<Stroke>? = builder.generateFormulaResultStroke(
                equation.result,
                strokeIdBuilder,
                startX,
                startY,
                fontSize,
                pen
        )
        var formulaResult: FormulaResult? = null
        // The result stays null when the builder is null or produces no strokes, so callers must
        // handle both cases.
        if (!resultStrokeList.isNullOrEmpty()) {
            val bound: RectF = DoodleUtil.getBoundOfStrokeList(resultStrokeList, scale, true)
            formulaResult = FormulaResult(
                    equation.id,
                    equation.result,
                    resultStrokeList,
                    bound.left,
                    bound.top,
                    bound.width(),
                    bound.height()
            )
        }
        return formulaResult
    }

    fun checkIfDownEquation(
        context: Context,
        equationMap: HashMap<Long, Equation>,
        equationResultMap: HashMap<Long, FormulaResult>,
        x: Float,
        y: Float,
        scale: Float
    ): Long {
        // Equal signs are checked before results, so a tap where an extended equal sign overlaps a
        // result returns the equation's id. Without a hit the method returns -1.
        for (equationInfo in equationMap.values) {
            val equalSignBound = getEqualSignBound(context, equationInfo, scale)
            if (equalSignBound.contains(x, y)) {
                return equationInfo.id
            }
        }

        for (formulaResult in equationResultMap.values) {
            // Cleared results are not visible and must not catch taps.
            if (formulaResult.isClear) {
                continue
            }
            val bound = RectF(
                    formulaResult.x,
                    formulaResult.y,
                    formulaResult.x + formulaResult.width,
                    formulaResult.y + formulaResult.height
            )
            if (bound.contains(x, y)) {
                return formulaResult.id;
            }
        }

        return -1
    }

    fun checkIfStrokeAffectEquation(
        stroke: Stroke,
        equationMap: HashMap<Long, Equation>,
        scale: Float
    ) : HashMap<Long, Int> {
        val strokeBound = getStrokeBound(stroke, scale)
        val affectedEquationIdList = HashMap<Long, Int>()
        for (equationInfo in equationMap.values) {
            val equationBound = RectF(equationInfo.bound)
            // The equation box is widened on each side by 2.5 times the equal sign's width. For a
            // sign 40 wide that adds 100 on the left and 100 on the right, which leaves room for a
            // longer answer.
            equationBound.left -= equationInfo.equalSignBound.width() * 2.5f
            equationBound.right += equationInfo.equalSignBound.width() * 2.5f

            if (RectF.intersects(strokeBound, equationBound)) {
                val radius = stroke.pen.penSize / 2 * scale
                val testBound = RectF(equationBound)
                // The test box runs from the equal sign's left edge to the widened right edge.
                // Only the else branch checks the full widened box.
                testBound.left = equationInfo.equalSignBound.left
                // 2: the stroke reaches the area from the equal sign on, 1: it only reaches the equation area
                var intersections: List<Float> = DoodleUtil.findIntersections(stroke, testBound, radius)
                if (intersections.isNotEmpty()) {
                    affectedEquationIdList[equationInfo.id] = 2
                } else {
                    intersections = DoodleUtil.findIntersections(stroke, equationBound, radius)
                    if (intersections.isNotEmpty()) {
                        affectedEquationIdList[equationInfo.id] = 1
                    }
                }
            }
        }

        return affectedEquationIdList
    }

    fun getEquationReferenceStroke(
        equation: Equation,
        idleStrokeSet: LinkedHashSet<Stroke>,
        scale: Float
    ) : Set<Stroke> {
        val referenceStrokeList = LinkedHashSet<Stroke>()
        // The search bands have the equation's width and height and sit directly above and below
        // it. Strokes are kept when their bounding rectangles overlap a band, with no finer
        // intersection test, and set iteration order is preserved.
        val topEquationBound = RectF(equation.bound)
        topEquationBound.offset(0f, -topEquationBound.height())
        val bottomEquationBound = RectF(equation.bound)
        bottomEquationBound.offset(0f, bottomEquationBound.height())
        for (stroke in idleStrokeSet) {
            val strokeBound = getStrokeBound(stroke, scale)
            if (RectF.intersects(topEquationBound, strokeBound)
                || RectF.intersects(bottomEquationBound, strokeBound)) {
                referenceStrokeList.add(stroke)
            }
        }
        return referenceStrokeList
    }

    fun getEqualSignBound(context: Context, equation: Equation, scale: Float): RectF {
        // The margin is 3 dp times the canvas scale, converted to pixels before extend receives
        // it.
        val extendLength = 3 * scale
        val extendLengthPx: Int = DisplayUtil.dp2px(context, extendLength)
        val equalSignBound = RectF(equation.equalSignBound)
        equalSignBound.extend(extendLengthPx)
        return equalSignBound
    }

    fun checkIfEqualSignValid(equalSign: List<Stroke>, idleStroke: LinkedHashSet<Stroke>, scale: Float): Boolean {
        val equalSignBound: RectF = DoodleUtil.getBoundOfStrokeList(equalSign, scale, true)
        // The zone grows by half its height upward and downward and by 2.5 times its width to the
        // right. A sign 40 wide and 10 high yields a zone 15 units taller above and below and 100
        // units longer, because width() is read before right changes.
        val zoomSize = equalSignBound.height() / 2f
        equalSignBound.top = equalSignBound.top - zoomSize
        equalSignBound.bottom = equalSignBound.bottom + zoomSize
        equalSignBound.right = equalSignBound.right + equalSignBound.width() * 2.5f

        val aroundStrokeList = idleStroke.toMutableList()
        // The equal sign's own strokes are removed so that they cannot invalidate themselves. Any
        // other idle stroke that crosses the zone makes the sign invalid.
        aroundStrokeList.removeAll(equalSign)
        for (aroundStroke in aroundStrokeList) {
            val strokeBound = getStrokeBound(aroundStroke, scale)
            if (RectF.intersects(strokeBound, equalSignBound)) {
                val intersections = DoodleUtil.findIntersections(
                        aroundStroke, equalSignBound, aroundStroke.pen.penSize / 2f * scale)
                if (intersections.isNotEmpty()) {
                    return false
                }
            }
        }

        return true
    }

    fun getSwipeAreaVertices(strokeList: List<Stroke>, scale: Float): List<PointF> {
        val swipePointList = mutableListOf<PointF>()
        // Float.MIN_VALUE is the smallest positive float, not the most negative. With an empty
        // list the box height reduces to 50.
        var maxPenSize = Float.MIN_VALUE
        for (stroke in strokeList) {
            if (stroke.pen.penSize > maxPenSize) {
                maxPenSize = stroke.pen.penSize
            }

            val pointList = stroke.getPoints(true)
            for (point in pointList) {
                swipePointList.add(PointF(point.x, point.y))
            }
        }

        // The box uses a fixed width of 30 and a height of half the widest pen times scale plus
        // 50. A pen of 4 at scale 2 gives a height of 54.
        val width = 30f
        val height = maxPenSize / 2f * scale + 50f
        return MathUtil.getOrientedBoundingBox(swipePointList, width, height)
    }

    fun updateSwipeArea(swipeArea: Path, vertices: List<PointF>, scale: Float) {
        val tl = vertices[0]
        val tr = vertices[1]
        val br = vertices[2]
        val bl = vertices[3]

        val leftAdjustVec = PointF(bl.x - tl.x, bl.y - tl.y)
        val rightAdjustVec = PointF(br.x - tr.x, br.y - tr.y)
        swipeArea.reset()
        // adjustPercent reduces to scale / 2. At scale 1 the path covers the top half of the box,
        // from the top edge down half of each side.
        if (scale < 2f) {
            swipeArea.moveTo(tl.x, tl.y)
            swipeArea.lineTo(tr.x, tr.y)
            val adjustPercent = (scale / 2f - 1f) + 1
            swipeArea.lineTo(tr.x + rightAdjustVec.x * adjustPercent, tr.y + rightAdjustVec.y * adjustPercent)
            swipeArea.lineTo(tl.x + leftAdjustVec.x * adjustPercent, tl.y + leftAdjustVec.y * adjustPercent)
        } else {
            // Between 2 and 3 the full box is used. Above 3 the path keeps the bottom part
            // instead: at scale 4 adjustPercent is 0.5, so the path spans from halfway up the
            // sides to the bottom edge, and at scale 5 it becomes zero height.
            if (scale > 3f) {
                val adjustPercent = 1 - (scale - 3) / 2
                swipeArea.moveTo(bl.x - leftAdjustVec.x * adjustPercent, bl.y - leftAdjustVec.y * adjustPercent)
                swipeArea.lineTo(br.x - rightAdjustVec.x * adjustPercent, br.y - rightAdjustVec.y * adjustPercent)
                swipeArea.lineTo(br.x, br.y)
                swipeArea.lineTo(bl.x, bl.y)
            } else {
                swipeArea.moveTo(tl.x, tl.y)
                swipeArea.lineTo(tr.x, tr.y)
                swipeArea.lineTo(br.x, br.y)
                swipeArea.lineTo(bl.x, bl.y)
            }
        }
        swipeArea.close()
    }

    fun searchAroundStrokes(searchArea: RectF, idleStroke: LinkedHashSet<Stroke>, scale: Float): List<Stroke> {
        val aroundStrokes = mutableListOf<Stroke>()
        for (stroke in idleStroke) {
            val strokeBound = getStrokeBound(stroke, scale)
            if (RectF.intersects(strokeBound, searchArea)) {
                val intersections = DoodleUtil.findIntersections(
                        stroke, searchArea, stroke.pen.penSize / 2 * scale)
                if (intersections.isNotEmpty()) {
                    aroundStrokes.add(stroke)
                }
            }
        }

        // Reversing the list puts the latest strokes of the insertion-ordered set first.
        aroundStrokes.reverse()
        return aroundStrokes
    }

    fun getStrokeBound(stroke: Stroke, scale: Float): RectF {
        // The cached bound is computed once with the scale passed on the first call. Later calls
        // reuse it whatever scale they pass.
        var strokeBound = stroke.bound
        if (strokeBound == null) {
            strokeBound = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRealPenRadius(stroke, scale))
            stroke.bound = strokeBound
        }
        return strokeBound
    }

    fun getRealChangedStrokeListWhenPointerErase(step: PointEraseStep): Pair<List<Stroke>, List<Stroke>>? {
        // A null or empty split list yields null, not a pair of empty lists.
        if (!step.splitStrokeList.isNullOrEmpty()) {
            val splitStrokeListIds = mutableListOf<Stroke>()
            val originStrokeListIds = mutableListOf<Stroke>()
            for (splitStroke in step.splitStrokeList) {
                val originStroke = splitStroke.originStroke
                originStrokeListIds.add(originStroke)
                splitStrokeListIds.addAll(splitStroke.strokeElementList)
            }

            // The first list holds original strokes that are not among the split pieces. The
            // second holds pieces that are not among the originals, so strokes on both sides
            // cancel out.
            val excessStrokeList = mutableListOf<Stroke>()
            excessStrokeList.addAll(originStrokeListIds)
            excessStrokeList.removeAll(splitStrokeListIds)

            val lostStrokeList = mutableListOf<Stroke>()
            lostStrokeList.addAll(splitStrokeListIds)
            lostStrokeList.removeAll(originStrokeListIds)
            return Pair(excessStrokeList, lostStrokeList)
        }
        return null
    }

    fun convertStrokeToPointList(strokeSet: Set<Stroke>): List<List<Point>> {
        return mutableListOf<List<Point>>().apply {
            for (stroke in strokeSet) {
                add(mutableListOf<Point>().apply {
                    for (point in stroke.getPoints(true)) {
                        // toInt truncates toward zero, so 3.9 becomes 3 and -1.5 becomes -1.
                        add(Point(point.x.toInt(), point.y.toInt()))
                    }
                })
            }
        }
    }

    fun getStrokeIdByStep(step: BaseStep): List<Long> {
        // Steps other than move, rotate and scale return an empty list.
        var strokeIdList = emptyList<Long>()
        if (step is MoveStep) {
            strokeIdList = step.strokeIdList
        } else if (step is RotateStep) {
            strokeIdList = step.strokeIdList
        } else if (step is ScaleStep) {
            strokeIdList = step.strokeIdList
        }
        return strokeIdList
    }
}
