/*
 * Shows an image under a dimmed overlay with an axis-aligned crop frame that the user draws or
 * adjusts by touch. In free crop mode one drag spans a rectangle from the down point to the
 * finger, and the release enforces a minimum size and leaves free mode. After that, a down picks a
 * corner, an edge or the interior, and each move shifts that part by the delta since the previous
 * event. All geometry lives in cornerPoints, and every change must be followed by
 * updateEdgeMidpoints because drawGridLines reads the midpoints. onDraw paints the image, then
 * either the hint label or the frame.
 */
package com.android.notes.ocrfeatures.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.android.notes.R
import com.android.notes.utils.DisplayUtils
import com.android.notes.utils.NoteLogger
import com.android.notes.utils.StaticUtils
import com.vivo.camerascan.utils.CommonUtils
import kotlin.math.abs
import kotlin.math.sqrt
import reporting.CropStatsReporter

class RectCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * When true, the next gesture draws a new rectangle anchored at the down point. ACTION_UP
     * clears it, so each setFreeCropMode(true) allows only one drawn rectangle.
     */
    private var freeCropMode = false

    /**
     * onCropStarted fires on a free-mode down, on an adjust-mode down that hits the frame, and on
     * any second-pointer down. onCropFinished fires on every ACTION_UP and, outside free mode, on
     * ACTION_CANCEL, so a finish can arrive without a matching start.
     */
    interface CropListener {
        fun onCropStarted()

        fun onCropFinished()
    }

    private var touchActive = false //触摸重绘
    /**
     * Chosen on each adjust-mode ACTION_DOWN. It selects the drag routine on ACTION_MOVE and makes
     * onTouchEvent consume the gesture whenever it is not SELECT_MODE_NONE. Nothing resets it on
     * ACTION_UP, so it keeps its value until the next down.
     */
    private var touchMode = SELECT_MODE_NONE //触摸模式

    /**
     * Which entry of cornerPoints dragCorner moves; isTouchingCorner writes it when a down lands
     * on a corner.
     */
    private var cornerIndex = 0

    /**
     * Which EDGE_ constant dragEdge moves; isNearEdge writes it, and it is only read while
     * touchMode is SELECT_MODE_EDGE_DRAG.
     */
    private var activeEdge = EDGE_NONE

    private var listener: CropListener? = null

    /**
     * Position of the previous adjust-mode event. Each ACTION_MOVE measures its delta from here
     * and then overwrites it, so drags apply increments rather than offsets from the down point.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Fixed anchor of the free-mode rectangle: the corner at this point stays put while the
     * diagonally opposite corner follows the finger.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * Scratch rectangle reused for the full view bounds when the overlay path is built; it never
     * holds the crop area itself.
     */
    private var cropRect = RectF()

    /**
     * Frame corners in view pixels, ordered top-left, top-right, bottom-right, bottom-left. Every
     * editing routine moves shared coordinates in pairs, so the frame stays an axis-aligned
     * rectangle, which drawing and hit testing rely on.
     */
    private val cornerPoints = Array(4) { PointF() }

    /**
     * Midpoints of the top, right, bottom and left edges, in that order. They go stale until
     * updateEdgeMidpoints runs after a corner change.
     */
    private val edgeMidpoints = Array(4) { PointF() }

    /**
     * True until the first free-mode ACTION_MOVE. While it is set, onDraw shows the centred label
     * and does not draw the frame.
     */
    private var showHint = true

    /**
     * Outer layer of every handle. innerBorderPaint draws a thinner, slightly shorter stroke on
     * top of it, which leaves a rim of this colour around the inner stroke.
     */
    private var borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var innerBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Transparent, so the outline stroked with it is invisible; outlinePath matters only as the
     * hole in the overlay.
     */
    private var outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Centre alignment makes the x passed to drawText the horizontal centre of the label.
     */
    private var labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Rebuilt from cornerPoints by each drawCropFrame; drawCropLabel reuses whatever it last held.
     */
    private var outlinePath = Path()

    /**
     * Dims the area outside the frame. overlayPath combines the full view rectangle, added
     * counter-clockwise, with the outline, which runs clockwise on screen. Their windings cancel
     * under the default winding fill, so the frame interior stays undimmed.
     */
    private var overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var overlayPath = Path()

    /**
     * Makes CropStatsReporter.reportFirstCrop run only on the first adjust-mode ACTION_UP of this
     * view.
     */
    private var firstRelease = true

    /**
     * Stroke widths are converted from dp. innerBorderPaint is half a dp thinner than borderPaint,
     * so the outer colour shows along both sides of each inner stroke.
     */
    init {
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = DisplayUtils.dpToPx(2f).toFloat()
        gridPaint.color = Color.WHITE

        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = DisplayUtils.dpToPx(1f).toFloat()
        outlinePaint.color = Color.TRANSPARENT

        borderPaint.style = Paint.Style.FILL_AND_STROKE
        borderPaint.color = context.getColor(R.color.crop_border_color)
        borderPaint.strokeWidth = DisplayUtils.dpToPx(4f).toFloat()

        innerBorderPaint.style = Paint.Style.FILL_AND_STROKE
        innerBorderPaint.color = context.getColor(R.color.crop_border_inner_color)
        innerBorderPaint.strokeWidth = DisplayUtils.dpToPx(3.5f).toFloat()

        labelPaint.style = Paint.Style.FILL
        labelPaint.color = Color.WHITE
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.textSize = DisplayUtils.dpToPx(24f).toFloat()
        labelPaint.typeface = Typeface.DEFAULT_BOLD

        overlayPaint.style = Paint.Style.FILL
        overlayPaint.color = context.getColor(R.color.bg_compose_reduction)
    }

    /**
     * 是否靠近边,返回true并且标记四个边变量,左边EDGE_LEFT = 1上边EDGE_TOP = 2
     * 右边EDGE_RIGHT = 3底边EDGE_BOTTOM = 4
     */
    private fun isNearEdge(x: Float, y: Float): Boolean {
        // Tests the four edges clockwise from the top, stops at the first one within TOUCH_RADIUS
        // and records it in activeEdge; a touch near two edges therefore goes to the earlier one.
        // Distances are measured to the edge segments, so a point beyond an edge's end is measured
        // to the nearer corner.
        val touch = PointF(x, y)

        var dist = pointToSegmentDistance(
            cornerPoints[0],
            cornerPoints[1],
            touch
        )
        if (dist <= TOUCH_RADIUS) {
            NoteLogger.debug(TAG, "touch line 0")
            activeEdge = EDGE_TOP
            return true
        }

        dist = pointToSegmentDistance(
            cornerPoints[1],
            cornerPoints[2],
            touch
        )
        if (dist <= TOUCH_RADIUS) {
            NoteLogger.debug(TAG, "touch line 1")
            activeEdge = EDGE_RIGHT
            return true
        }

        dist = pointToSegmentDistance(
            cornerPoints[2],
            cornerPoints[3],
            touch
        )
        if (dist <= TOUCH_RADIUS) {
            NoteLogger.debug(TAG, "touch line 2")
            activeEdge = EDGE_BOTTOM
            return true
        }

        dist = pointToSegmentDistance(
            cornerPoints[3],
            cornerPoints[0],
            touch
        )
        if (dist <= TOUCH_RADIUS) {
            NoteLogger.debug(TAG, "touch line 3")
            activeEdge = EDGE_LEFT
            return true
        }

        return false
    }

    /**
     * 限制不能超过边界线
     * @param a 边的一个端点
     * @param b 边的另一个端点
     * @param dx x轴位移
     * @param dy y轴位移
     */
    private fun clampMove(
        a: PointF,
        b: PointF,
        dx: Float,
        dy: Float
    ) {
        // Works on copies of the deltas. Each axis is all-or-nothing: if either endpoint would
        // leave [0, width] or [0, height], that delta is dropped instead of shortened. For
        // example, a.x = 10 with dx = -15 leaves the edge at 10 rather than snapping it to 0. The
        // endpoints are changed in place, which is why dragEdge passes copies.
        var dxCopy = dx
        var dyCopy = dy
        if (a.x + dxCopy < 0) dxCopy = 0f

        if (a.x + dxCopy > this.width) dxCopy = 0f

        if (a.y + dyCopy < 0) dyCopy = 0f

        if (a.y + dyCopy > this.height) dyCopy = 0f

        if (b.x + dxCopy < 0) dxCopy = 0f

        if (b.x + dxCopy > this.width) dxCopy = 0f

        if (b.y + dyCopy < 0) dyCopy = 0f

        if (b.y + dyCopy > this.height) dyCopy = 0f

        a.x += dxCopy
        a.y += dyCopy
        b.x += dxCopy
        b.y += dyCopy
    }

    /**
     * Runs when a free-mode drag ends. Width is measured across the top edge, and height from
     * corner 0 to corner 2. A short side grows away from corner 0; where that would pass the view
     * border, the side is pinned to the border and the opposite side pulled back. Example with
     * MIN_CROP_SIZE 180 in a 1080-wide view: x0 = 950 gives 1130 ≥ 1080, so x1 = x2 = 1080 and x0
     * = x3 = 900.
     */
    private fun enforceMinSize() {
        if (!isHorizontalSpanValid(
                cornerPoints[0],
                cornerPoints[1]
            )
        ) {
            if (cornerPoints[0].x + MIN_CROP_SIZE < this.width) {
                cornerPoints[1].x = cornerPoints[0].x + MIN_CROP_SIZE
                cornerPoints[2].x = cornerPoints[1].x
            }
            // This check runs after the branch above, which leaves corner 0 unchanged, so at most
            // one of the two branches runs.
            if (cornerPoints[0].x + MIN_CROP_SIZE >= this.width) {
                cornerPoints[1].x = this.width.toFloat()
                cornerPoints[2].x = cornerPoints[1].x
                cornerPoints[0].x = (this.width - MIN_CROP_SIZE).toFloat()
                cornerPoints[3].x = cornerPoints[0].x
            }
        }

        if (!isVerticalSpanValid(
                cornerPoints[0],
                cornerPoints[2]
            )
        ) {
            if (cornerPoints[0].y + MIN_CROP_SIZE < this.height) {
                cornerPoints[2].y = cornerPoints[0].y + MIN_CROP_SIZE
                cornerPoints[3].y = cornerPoints[2].y
            }
            if (cornerPoints[0].y + MIN_CROP_SIZE >= this.height) {
                cornerPoints[2].y = this.height.toFloat()
                cornerPoints[3].y = cornerPoints[2].y
                cornerPoints[0].y = (this.height - MIN_CROP_SIZE).toFloat()
                cornerPoints[1].y = cornerPoints[0].y
            }
        }
    }

    /**
     * 设置四个顶点
     */
    private fun updateCornerPoints(x: Float, y: Float) {
        // Clamps the finger to the view, then picks the quadrant from the unclamped delta to the
        // down point. It places the anchor corner at touchDown and the opposite corner at the
        // clamped finger, filling cornerPoints in top-left, top-right, bottom-right, bottom-left
        // order. Example: down (500, 800) and finger (300, 600) take the first branch and yield
        // (300,600), (500,600), (500,800), (300,800). A zero delta on an axis gives zero size
        // there, which enforceMinSize repairs on release.
        var curX = x
        var curY = y
        if (curX < 0) curX = 0f

        if (curX > this.width) curX = this.width.toFloat()

        if (curY < 0) curY = 0f

        if (curY > this.height) curY = this.height.toFloat()

        // 方向按未限制的触摸位置判断
        if (x - touchDownX <= 0) {
            if (y - touchDownY <= 0) {
                cornerPoints[0].x = curX
                cornerPoints[0].y = curY
                cornerPoints[1].x = touchDownX
                cornerPoints[1].y = curY
                cornerPoints[2].x = touchDownX
                cornerPoints[2].y = touchDownY
                cornerPoints[3].x = curX
                cornerPoints[3].y = touchDownY
            } else {
                cornerPoints[0].x = curX
                cornerPoints[0].y = touchDownY
                cornerPoints[1].x = touchDownX
                cornerPoints[1].y = touchDownY
                cornerPoints[2].x = touchDownX
                cornerPoints[2].y = curY
                cornerPoints[3].x = curX
                cornerPoints[3].y = curY
            }
        } else {
            if (y - touchDownY >= 0) {
                cornerPoints[0].x = touchDownX
                cornerPoints[0].y = touchDownY
                cornerPoints[1].x = curX
                cornerPoints[1].y = touchDownY
                cornerPoints[2].x = curX
                cornerPoints[2].y = curY
                cornerPoints[3].x = touchDownX
                cornerPoints[3].y = curY
            } else {
                cornerPoints[0].x = touchDownX
                cornerPoints[0].y = curY
                cornerPoints[1].x = curX
                cornerPoints[1].y = curY
                cornerPoints[2].x = curX
                cornerPoints[2].y = touchDownY
                cornerPoints[3].x = touchDownX
                cornerPoints[3].y = touchDownY
            }
        }
    }

    /**
     * Draws three handles per edge, each CORNER_LENGTH long: a bar centred on the edge and an arm
     * running inward from each corner. Every handle is an outer borderPaint stroke with an
     * innerBorderPaint stroke over it, shortened by CORNER_GAP_WIDTH at both ends. Lines are
     * offset by half CORNER_STROKE_WIDTH toward the inside so the stroke lies within the frame.
     * Only y0, y2, x0 and x1 place the edges, which holds because the frame stays axis-aligned.
     */
    private fun drawCornerHandles(canvas: Canvas) {
        //  x0,y0    x1,y1
        //  x3,y3    x2,y2
        //四个顶点
        val x0 = cornerPoints[0].x
        val y0 = cornerPoints[0].y
        val x1 = cornerPoints[1].x
        val y1 = cornerPoints[1].y
        val x2 = cornerPoints[2].x
        val y2 = cornerPoints[2].y
        val x3 = cornerPoints[3].x
        val y3 = cornerPoints[3].y

        //上边界线中间突出框
        val halfWidth = (x0 + x1) / 2
        canvas.drawLine(
            halfWidth - CORNER_LENGTH / 2,
            y0 + CORNER_STROKE_WIDTH / 2,
            halfWidth + CORNER_LENGTH / 2,
            y0 + CORNER_STROKE_WIDTH / 2,
            borderPaint
        )
        canvas.drawLine(
            halfWidth - CORNER_LENGTH / 2 + CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            halfWidth + CORNER_LENGTH / 2 - CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        canvas.drawLine(
            x0,
            y0 + CORNER_STROKE_WIDTH / 2,
            x0 + CORNER_LENGTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            borderPaint
        )
        canvas.drawLine(
            x1 - CORNER_LENGTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            x1,
            y0 + CORNER_STROKE_WIDTH / 2,
            borderPaint
        )

        //底部
        val halfWidthBottom = (x2 + x3) / 2
        canvas.drawLine(
            halfWidthBottom - CORNER_LENGTH / 2,
            y2 - CORNER_STROKE_WIDTH / 2,
            halfWidthBottom + CORNER_LENGTH / 2,
            y2 - CORNER_STROKE_WIDTH / 2,
            borderPaint
        )
        canvas.drawLine(
            halfWidthBottom - CORNER_LENGTH / 2 + CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            halfWidthBottom + CORNER_LENGTH / 2 - CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        canvas.drawLine(
            x3,
            y2 - CORNER_STROKE_WIDTH / 2,
            x3 + CORNER_LENGTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            borderPaint
        )
        canvas.drawLine(
            x2 - CORNER_LENGTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            x2,
            y2 - CORNER_STROKE_WIDTH / 2,
            borderPaint
        )

        //左边
        val halfHeight = (y0 + y3) / 2
        canvas.drawLine(
            x0 + CORNER_STROKE_WIDTH / 2,
            halfHeight - CORNER_LENGTH / 2,
            x0 + CORNER_STROKE_WIDTH / 2,
            halfHeight + CORNER_LENGTH / 2,
            borderPaint
        )
        canvas.drawLine(
            x0 + CORNER_STROKE_WIDTH / 2,
            halfHeight - CORNER_LENGTH / 2 + CORNER_GAP_WIDTH,
            x0 + CORNER_STROKE_WIDTH / 2,
            halfHeight + CORNER_LENGTH / 2 - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
        canvas.drawLine(
            CORNER_STROKE_WIDTH / 2 + x0,
            y0,
            x0 + CORNER_STROKE_WIDTH / 2,
            y0 + CORNER_LENGTH,
            borderPaint
        )
        canvas.drawLine(
            x0 + CORNER_STROKE_WIDTH / 2,
            y3 - CORNER_LENGTH,
            x0 + CORNER_STROKE_WIDTH / 2,
            y3,
            borderPaint
        )

        //右边
        val halfHeightRight = (y1 + y2) / 2
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            halfHeightRight - CORNER_LENGTH / 2,
            x1 - CORNER_STROKE_WIDTH / 2,
            halfHeightRight + CORNER_LENGTH / 2,
            borderPaint
        )
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            halfHeightRight - CORNER_LENGTH / 2 + CORNER_GAP_WIDTH,
            x1 - CORNER_STROKE_WIDTH / 2,
            halfHeightRight + CORNER_LENGTH / 2 - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            y1,
            x1 - CORNER_STROKE_WIDTH / 2,
            y1 + CORNER_LENGTH,
            borderPaint
        )
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            y2 - CORNER_LENGTH,
            x1 - CORNER_STROKE_WIDTH / 2,
            y2,
            borderPaint
        )

        //画内框
        // 上
        canvas.drawLine(
            x0 + CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            x0 + CORNER_LENGTH - CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        canvas.drawLine(
            x1 - CORNER_LENGTH + CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            x1 - CORNER_GAP_WIDTH,
            y0 + CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        //下
        canvas.drawLine(
            x3 + CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            x3 + CORNER_LENGTH - CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        canvas.drawLine(
            x2 - CORNER_LENGTH + CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            x2 - CORNER_GAP_WIDTH,
            y2 - CORNER_STROKE_WIDTH / 2,
            innerBorderPaint
        )
        //右
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            y2 - CORNER_LENGTH + CORNER_GAP_WIDTH,
            x1 - CORNER_STROKE_WIDTH / 2,
            y2 - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
        canvas.drawLine(
            x1 - CORNER_STROKE_WIDTH / 2,
            y1 + CORNER_GAP_WIDTH,
            x1 - CORNER_STROKE_WIDTH / 2,
            y1 + CORNER_LENGTH - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
        //左
        canvas.drawLine(
            x0 + CORNER_STROKE_WIDTH / 2,
            y0 + CORNER_GAP_WIDTH,
            x0 + CORNER_STROKE_WIDTH / 2,
            y0 + CORNER_LENGTH - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
        canvas.drawLine(
            x0 + CORNER_STROKE_WIDTH / 2,
            y3 - CORNER_LENGTH + CORNER_GAP_WIDTH,
            x0 + CORNER_STROKE_WIDTH / 2,
            y3 - CORNER_GAP_WIDTH,
            innerBorderPaint
        )
    }

    /**
     * Builds the outline from the corners, then draws dashes and handles before the overlay. Both
     * sit inside the frame, so the overlay's hole leaves them undimmed while the outside is
     * darkened last.
     */
    private fun drawCropFrame(canvas: Canvas) {
        CommonUtils.setNightMode(canvas, 0)
        outlinePath.reset()
        outlinePath.moveTo(cornerPoints[0].x, cornerPoints[0].y)
        for (i in 1..3) {
            outlinePath.lineTo(cornerPoints[i].x, cornerPoints[i].y)
        }
        outlinePath.close()

        canvas.drawPath(outlinePath, outlinePaint)
        drawGridLines(canvas)
        drawCornerHandles(canvas)
        overlayPath.reset()
        // The overlay covers the measured view bounds; the outline added next becomes the hole.
        cropRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        overlayPath.addRect(cropRect, Path.Direction.CCW)
        overlayPath.addPath(outlinePath)
        overlayPath.close()
        canvas.drawPath(overlayPath, overlayPaint)
    }

    /**
     * Draws dashes on all four edges, mirrored outward from each edge midpoint. Dash i is centred
     * i * step from the midpoint on both sides, so i = 0 draws the centre dash twice. step is one
     * dash plus an equal gap, and the loop bound keeps the outermost dash inside the edge.
     * Example: width 600 and GRID_DASH_SIZE 12 give step 24 and loopWidth (300 - 6) / 24 = 12.25
     * truncated to 12. The last dash then ends 294 from the midpoint, within the 300 half-width.
     */
    private fun drawGridLines(canvas: Canvas) {
        val width = abs(cornerPoints[0].x - cornerPoints[1].x)
        val height = abs(cornerPoints[0].y - cornerPoints[3].y)
        // 虚线间距按整数像素计算
        val step = 2 * GRID_DASH_SIZE
        val loopWidth = (((width / 2) - (GRID_DASH_SIZE / 2)) / step).toInt()
        // An edge shorter than one dash makes the quotient negative but above -1, toInt truncates
        // it to 0, and only the centre dash is drawn.
        val loopHeight = (((height / 2) - (GRID_DASH_SIZE / 2)) / step).toInt()

        val x0 = cornerPoints[0].x
        val y0 = cornerPoints[0].y

        val x1 = cornerPoints[1].x
        val y3 = cornerPoints[2].y

        for (i in 0..loopWidth) {
            //左边
            canvas.drawLine(
                edgeMidpoints[0].x - GRID_DASH_SIZE / 2 - i * step,
                y0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[0].x + GRID_DASH_SIZE / 2 - i * step,
                y0 + GRID_STROKE_WIDTH / 2,
                gridPaint
            )
            //右边
            canvas.drawLine(
                edgeMidpoints[0].x - GRID_DASH_SIZE / 2 + i * step,
                y0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[0].x + GRID_DASH_SIZE / 2 + i * step,
                y0 + GRID_STROKE_WIDTH / 2,
                gridPaint
            )

            //左边
            canvas.drawLine(
                edgeMidpoints[2].x - GRID_DASH_SIZE / 2 - i * step,
                y3 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[2].x + GRID_DASH_SIZE / 2 - i * step,
                y3 - GRID_STROKE_WIDTH / 2,
                gridPaint
            )
            //右边
            canvas.drawLine(
                edgeMidpoints[2].x - GRID_DASH_SIZE / 2 + i * step,
                y3 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[2].x + GRID_DASH_SIZE / 2 + i * step,
                y3 - GRID_STROKE_WIDTH / 2,
                gridPaint
            )
        }

        for (i in 0..loopHeight) {
            //左边上
            canvas.drawLine(
                x0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[3].y - GRID_DASH_SIZE / 2 - i * step,
                x0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[3].y + GRID_DASH_SIZE / 2 - i * step,
                gridPaint
            )
            //左边下
            canvas.drawLine(
                x0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[3].y - GRID_DASH_SIZE / 2 + i * step,
                x0 + GRID_STROKE_WIDTH / 2,
                edgeMidpoints[3].y + GRID_DASH_SIZE / 2 + i * step,
                gridPaint
            )

            //右边上
            canvas.drawLine(
                x1 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[1].y - GRID_DASH_SIZE / 2 - i * step,
                x1 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[1].y + GRID_DASH_SIZE / 2 - i * step,
                gridPaint
            )
            //右边下
            canvas.drawLine(
                x1 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[1].y - GRID_DASH_SIZE / 2 + i * step,
                x1 - GRID_STROKE_WIDTH / 2,
                edgeMidpoints[1].y + GRID_DASH_SIZE / 2 + i * step,
                gridPaint
            )
        }
    }

    /**
     * True when the points are at least MIN_CROP_SIZE apart vertically. Callers pass points from
     * the top and bottom edges to test the frame height.
     */
    private fun isVerticalSpanValid(
        point1: PointF,
        point2: PointF
    ): Boolean {
        val spanHeight = abs(point1.y - point2.y)
        return spanHeight >= MIN_CROP_SIZE
    }

    /**
     * True when the points are at least MIN_CROP_SIZE apart horizontally. Callers pass points from
     * the left and right edges to test the frame width.
     */
    private fun isHorizontalSpanValid(
        point1: PointF,
        point2: PointF
    ): Boolean {
        val spanWidth = abs(point1.x - point2.x)
        return spanWidth >= MIN_CROP_SIZE
    }

    /**
     * Takes the moved edge (a, b) and the opposite edge (c, d) and requires all four cross
     * distances to reach MIN_CROP_SIZE. With the corner order dragEdge passes, a–d and b–c are the
     * sides joining the two edges and a–c, b–d are the diagonals, so the smallest distance is the
     * frame's extent across the moved edge. Example: top at 100 and bottom at 340, dragged down by
     * 80, leaves sides of 160 < 180, so the move is rejected.
     */
    private fun isQuadValid(
        a: PointF,
        b: PointF,
        c: PointF,
        d: PointF
    ): Boolean {
        val edgeA = pointDistance(a, c)
        val edgeB = pointDistance(a, d)
        val edgeC = pointDistance(b, c)
        val edgeD = pointDistance(b, d)
        val minEdge = edgeA.coerceAtMost(edgeB).coerceAtMost(edgeC).coerceAtMost(edgeD)
        return minEdge >= MIN_CROP_SIZE
    }

    /**
     * Inclusive on both ends, so a corner may sit exactly on the view border.
     */
    private fun isInsideView(point: PointF): Boolean {
        return point.x in 0f..this.width.toFloat() && point.y in 0f..this.height.toFloat()
    }

    /**
     * Takes truncated touch coordinates. Each sign is the cross product of an edge direction and
     * the vector to the point. All four agree in sign exactly when the point lies strictly inside
     * the convex quadrilateral, whichever way it winds; a point on an edge gives zero and counts
     * as outside.
     */
    private fun isInsideCrop(x: Int, y: Int): Boolean {
        // 四个顶点
        val p1 = cornerPoints[0]
        val p2 = cornerPoints[1]
        val p3 = cornerPoints[2]
        val p4 = cornerPoints[3]

        // 使用叉积符号判断点是否在四边形内
        val sign1 = (p2.x - p1.x) * (y - p1.y) - (p2.y - p1.y) * (x - p1.x)
        val sign2 = (p3.x - p2.x) * (y - p2.y) - (p3.y - p2.y) * (x - p2.x)
        val sign3 = (p4.x - p3.x) * (y - p3.y) - (p4.y - p3.y) * (x - p3.x)
        val sign4 = (p1.x - p4.x) * (y - p4.y) - (p1.y - p4.y) * (x - p4.x)

        // 如果 sign1, sign2, sign3, sign4 都为正或都为负，则点在图形内
        return (sign1 > 0 && sign2 > 0 && sign3 > 0 && sign4 > 0) ||
            (sign1 < 0 && sign2 < 0 && sign3 < 0 && sign4 < 0)
    }

    /**
     * Priority is corner, then edge, then interior. The corner box reaches CORNER_LENGTH on each
     * side of a corner, and the edge radius equals CORNER_LENGTH, so touches slightly outside the
     * frame still grab it. The earlier checks also set cornerIndex or activeEdge as a side effect.
     */
    private fun setTouchMoveMode(event: MotionEvent) {
        val x = event.x
        val y = event.y
        touchMode = when {
            isTouchingCorner(x, y) -> SELECT_MODE_RESIZE
            isNearEdge(x, y) -> SELECT_MODE_EDGE_DRAG
            isInsideCrop(event.x.toInt(), event.y.toInt()) -> SELECT_MODE_MOVE
            else -> SELECT_MODE_NONE
        }
    }

    /**
     * Moves all corners by the delta since the previous event. As in clampMove, an axis whose
     * delta would carry any corner outside the view is dropped for this event rather than
     * shortened, so a fast drag toward a border can stop the frame before it reaches the border.
     */
    private fun moveWholeCrop(event: MotionEvent) {
        var dx = event.x - lastTouchX
        var dy = event.y - lastTouchY
        for (i in 0 until 4) {
            if (cornerPoints[i].x + dx < 0) dx = 0f
            if (cornerPoints[i].x + dx > this.width) dx = 0f
            if (cornerPoints[i].y + dy < 0) dy = 0f
            if (cornerPoints[i].y + dy > this.height) dy = 0f
        }
        for (i in 0 until 4) {
            cornerPoints[i].x += dx
            cornerPoints[i].y += dy
        }
        updateEdgeMidpoints()
    }

    /**
     * Each corner shares its x with one vertical neighbour and its y with one horizontal
     * neighbour, and moves them together so the frame stays rectangular. A step is ignored when
     * the dragged corner would leave the view. Otherwise the x and y parts are applied separately,
     * each only if the resulting width or height still reaches MIN_CROP_SIZE, so a diagonal drag
     * can keep sliding along one axis while the other is blocked.
     */
    private fun dragCorner(event: MotionEvent) {
        val dx = event.x - lastTouchX
        val dy = event.y - lastTouchY
        // Top-left: x moves with corner 3 and y with corner 1. Example: x0 = 100, x1 = 400 and dx
        // = +150 give width 150 < 180, so x stays while dy still applies.
        if (cornerIndex == 0) {
            val nextPoint = PointF(
                cornerPoints[0].x + dx,
                cornerPoints[0].y + dy
            )
            val nextPointRightRight = PointF(
                cornerPoints[1].x,
                cornerPoints[1].y + dy
            )
            val lastPointRightRight = PointF(
                cornerPoints[2].x,
                cornerPoints[2].y
            )
            val nextPointRightLeft = PointF(
                cornerPoints[3].x + dx,
                cornerPoints[3].y
            )

            if (isInsideView(nextPoint)) {
                if (isHorizontalSpanValid(
                        nextPoint,
                        nextPointRightRight
                    )
                ) {
                    cornerPoints[cornerIndex].x += dx
                    cornerPoints[3].x += dx
                }

                if (isVerticalSpanValid(
                        nextPoint,
                        lastPointRightRight
                    )
                ) {
                    cornerPoints[1].y += dy
                    cornerPoints[cornerIndex].y += dy
                }
            }
        }

        // Top-right: x moves with corner 2 and y with corner 0. Width is checked against corner
        // 0's x and height against corner 2's y.
        if (cornerIndex == 1) {
            val nextPointleftLeft = PointF(
                cornerPoints[0].x,
                cornerPoints[0].y + dy
            )

            val nextPointRight = PointF(
                cornerPoints[1].x + dx,
                cornerPoints[1].y + dy
            )

            val lastPointleftRight = PointF(
                cornerPoints[2].x + dx,
                cornerPoints[2].y
            )

            val nextPointRightLeft = PointF(
                cornerPoints[3].x,
                cornerPoints[3].y
            )

            if (isInsideView(nextPointRight)) {
                if (isHorizontalSpanValid(
                        nextPointleftLeft,
                        nextPointRight
                    )
                ) {
                    cornerPoints[cornerIndex].x += dx
                    cornerPoints[2].x += dx
                }

                if (isVerticalSpanValid(
                        nextPointleftLeft,
                        lastPointleftRight
                    )
                ) {
                    cornerPoints[0].y += dy
                    cornerPoints[cornerIndex].y += dy
                }
            }
        }

        // Bottom-right: x moves with corner 1 and y with corner 3, and both width and height are
        // checked against corner 0.
        if (cornerIndex == 2) {
            val nextPointleftLeft = PointF(
                cornerPoints[0].x,
                cornerPoints[0].y
            )
            val nextPointRightLeft = PointF(
                cornerPoints[1].x + dx,
                cornerPoints[1].y
            )

            val lastPointLeftRight = PointF(
                cornerPoints[2].x + dx,
                cornerPoints[2].y + dy
            )

            val nextPointRightRight = PointF(
                cornerPoints[3].x,
                cornerPoints[3].y + dy
            )

            if (isInsideView(lastPointLeftRight)) {
                if (isHorizontalSpanValid(
                        nextPointleftLeft,
                        nextPointRightLeft
                    )
                ) {
                    cornerPoints[cornerIndex].x += dx
                    cornerPoints[1].x += dx
                }

                if (isVerticalSpanValid(
                        nextPointleftLeft,
                        lastPointLeftRight
                    )
                ) {
                    cornerPoints[cornerIndex].y += dy
                    cornerPoints[3].y += dy
                }
            }
        }
        // Bottom-left: x moves with corner 0 and y with corner 2. Width is checked against corner
        // 1 and height against corner 0.
        if (cornerIndex == 3) {
            val nextPointleftRight = PointF(
                cornerPoints[0].x + dx,
                cornerPoints[0].y
            )

            val nextPointRightRight = PointF(
                cornerPoints[1].x,
                cornerPoints[1].y
            )
            val lastPointRightLeft = PointF(
                cornerPoints[2].x,
                cornerPoints[2].y + dy
            )
            val nextPointLeftLeft = PointF(
                cornerPoints[3].x + dx,
                cornerPoints[3].y + dy
            )

            if (isInsideView(nextPointLeftLeft)) {
                if (isHorizontalSpanValid(
                        nextPointleftRight,
                        nextPointRightRight
                    )
                ) {
                    cornerPoints[cornerIndex].x += dx
                    cornerPoints[0].x += dx
                }

                if (isVerticalSpanValid(
                        nextPointleftRight,
                        lastPointRightLeft
                    )
                ) {
                    cornerPoints[2].y += dy
                    cornerPoints[cornerIndex].y += dy
                }
            }
        }
        updateEdgeMidpoints()
    }

    /**
     * Only the axis across the edge is used: top and bottom take dy, left and right take dx. The
     * two endpoints are copied, shifted by clampMove, and committed only if isQuadValid accepts
     * them against the opposite edge. A rejected step leaves the frame unchanged while lastTouch
     * still advances.
     */
    private fun dragEdge(event: MotionEvent) {
        val dx = event.x - lastTouchX
        val dy = event.y - lastTouchY
        if (activeEdge == EDGE_TOP) {
            val a = PointF(cornerPoints[0].x, cornerPoints[0].y)
            val b = PointF(cornerPoints[1].x, cornerPoints[1].y)
            clampMove(a, b, 0f, dy)
            if (isQuadValid(a, b, cornerPoints[2], cornerPoints[3])) {
                cornerPoints[0].set(a.x, a.y)
                cornerPoints[1].set(b.x, b.y)
            }
        } else if (activeEdge == EDGE_RIGHT) {
            val a = PointF(cornerPoints[1].x, cornerPoints[1].y)
            val b = PointF(cornerPoints[2].x, cornerPoints[2].y)
            clampMove(a, b, dx, 0f)
            if (isQuadValid(a, b, cornerPoints[3], cornerPoints[0])) {
                cornerPoints[1].set(a.x, a.y)
                cornerPoints[2].set(b.x, b.y)
            }
        } else if (activeEdge == EDGE_BOTTOM) {
            val a = PointF(cornerPoints[2].x, cornerPoints[2].y)
            val b = PointF(cornerPoints[3].x, cornerPoints[3].y)
            clampMove(a, b, 0f, dy)
            if (isQuadValid(a, b, cornerPoints[0], cornerPoints[1])) {
                cornerPoints[2].set(a.x, a.y)
                cornerPoints[3].set(b.x, b.y)
            }
        } else if (activeEdge == EDGE_LEFT) {
            val a = PointF(cornerPoints[3].x, cornerPoints[3].y)
            val b = PointF(cornerPoints[0].x, cornerPoints[0].y)
            clampMove(a, b, dx, 0f)
            if (isQuadValid(a, b, cornerPoints[1], cornerPoints[2])) {
                cornerPoints[3].set(a.x, a.y)
                cornerPoints[0].set(b.x, b.y)
            }
        }
        updateEdgeMidpoints()
    }
    /**
     * 求点到线段距离
     */
    private fun pointToSegmentDistance(
        p1: PointF,
        p2: PointF,
        point: PointF
    ): Double {
        // Uses the triangle formed by the segment and the point: a is the segment length, and b
        // and c are the distances to p2 and p1. A point on an endpoint gives 0, and a zero-length
        // segment gives b. If the angle at p2 or at p1 is right or obtuse, the nearest point is
        // that endpoint. Otherwise Heron's formula gives the area s, and the height is 2s / a.
        // Example: p1 (0,0), p2 (4,0), point (2,3) give a = 4, b = c ≈ 3.606, s ≈ 6, distance 3.
        val a = pointDistance(p1, p2)
        val b = pointDistance(p2, point)
        val c = pointDistance(point, p1)
        if (c <= 0.000001 || b <= 0.000001) return 0.0
        if (a <= 0.000001) return b
        if (c * c >= a * a + b * b) return b
        if (b * b >= a * a + c * c) return c

        val p = (a + b + c) / 2
        val s = sqrt(p * (p - a) * (p - b) * (p - c))
        return 2 * s / a
    }

    /**
     * Euclidean distance; the sum is computed as Double.
     */
    private fun pointDistance(
        point1: PointF,
        point2: PointF
    ): Double {
        return sqrt(
            (point1.x - point2.x) * (point1.x - point2.x) +
                (point1.y - point2.y) * (point1.y - point2.y).toDouble()
        )
    }

    /**
     * The hit box is an open square reaching CORNER_LENGTH on each side of the corner. Corners are
     * tested in index order, so when boxes overlap the lower index wins.
     */
    private fun isTouchingCorner(touchX: Float, touchY: Float): Boolean {
        for (i in 0 until 4) {
            val corner = cornerPoints[i]
            if (touchX > corner.x - CORNER_LENGTH &&
                touchX < corner.x + CORNER_LENGTH &&
                touchY > corner.y - CORNER_LENGTH &&
                touchY < corner.y + CORNER_LENGTH
            ) {
                cornerIndex = i
                NoteLogger.debug(TAG, "touch corner$i")
                return true
            }
        }
        return false
    }

    /**
     * Returns a new PointF at the bottom-right corner, in view pixels, so callers can change it
     * without moving the frame.
     */
    fun getAnchorPosition(): PointF {
        return PointF(cornerPoints[2].x, cornerPoints[2].y)
    }

    /**
     * Non-null only when the drawable is a BitmapDrawable; any other drawable type yields null.
     */
    fun getBitmap(): Bitmap? {
        return if (this.drawable != null && this.drawable is BitmapDrawable) {
            (this.drawable as BitmapDrawable).bitmap
        } else {
            null
        }
    }

    /**
     * Takes the left x from corner 0 and the top y from corner 1. Right and bottom are the largest
     * corner coordinates, with the running maxima starting at 0. The corner coordinates go into
     * Bitmap.createBitmap unchanged, which throws if the region reaches past the bitmap. Example:
     * corners (100,200), (500,200), (500,700), (100,700) give createBitmap(bitmap, 100, 200, 400,
     * 500). Returns null when there is no bitmap or the width or height is zero.
     */
    fun getBitmapFromCropImage(): Bitmap? {
        var findBitmap: Bitmap? = null
        val bitmap = getBitmap()
        if (null == bitmap) {
            return null
        }
        val points = getCropRegionPoints()
        val startX = points[0].x
        val startY = points[1].y
        var endX = 0
        var endY = 0
        for (point in points) {
            if (point.x > endX) {
                endX = point.x
            }
            if (point.y > endY) {
                endY = point.y
            }
        }
        val cropWidth = endX - startX
        val cropHeight = endY - startY
        if (abs(cropWidth) > 0 && abs(cropHeight) > 0) {
            findBitmap =
                Bitmap.createBitmap(
                    bitmap,
                    startX,
                    startY,
                    abs(
                        cropWidth
                    ),
                    abs(
                        cropHeight
                    )
                )
        }

        return findBitmap
    }

    /**
     * Builds a fresh array on each call. Coordinates are truncated toward zero, so 99.9 becomes
     * 99.
     */
    fun getCropRegionPoints(): Array<Point> {
        return Array(4) {
            val pointF = cornerPoints[it]
            Point(pointF.x.toInt(), pointF.y.toInt())
        }
    }

    /**
     * Animates a fraction from 0 to 1 (show) or from 1 to 0 (hide) over 350 ms. Each frame sets
     * the drawable's alpha to fraction × 255 and the overlay's alpha to 30% of that; fraction 0.5
     * gives image alpha 127 and overlay alpha 38. On hide, the border, inner border and grid
     * paints follow the overlay value. Setting paint alpha overrides the alpha of the colour set
     * in init.
     */
    fun animateOverlay(show: Boolean) {
        val animator = ValueAnimator.ofFloat(
            if (show) 0f else 1f,
            if (show) 1f else 0f
        ).apply {
            duration = 350
            addUpdateListener {
                val alpha = it.animatedValue as Float * 255
                val dark = (alpha * 0.3).toInt()
                overlayPaint.alpha = dark
                if (!show) {
                    // 消失阶段
                    borderPaint.alpha = dark
                    innerBorderPaint.alpha = dark
                    gridPaint.alpha = dark
                    drawable?.let { it.alpha = alpha.toInt() }
                } else {
                    // 出现阶段
                    drawable?.let { it.alpha = alpha.toInt() }
                }
                // Invalidates on every frame so onDraw picks up the new alphas.
                invalidate()
            }
        }
        animator.start()
    }

    /**
     * Builds the overlay from the current outlinePath. Only drawCropFrame fills outlinePath, and
     * it never runs while showHint is true, so the path is still empty whenever onDraw calls this
     * and the whole view is dimmed. labelPaint's alignment centres the text horizontally; its y is
     * the baseline, so the text sits just above the vertical centre.
     */
    fun drawCropLabel(canvas: Canvas) {
        overlayPath.reset()
        cropRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        overlayPath.addRect(cropRect, Path.Direction.CCW)
        overlayPath.addPath(outlinePath)
        overlayPath.close()
        canvas.drawPath(overlayPath, overlayPaint)
        canvas.drawText(
            context.getString(R.string.hold_move_image_frame),
            width / 2f,
            height / 2f,
            labelPaint
        )
    }

    /**
     * A recycled bitmap is not drawn, since drawing one throws. The overlay and the label or frame
     * are still drawn over whatever lies beneath.
     */
    override fun onDraw(canvas: Canvas) {
        val bitmap = getBitmap()
        if (bitmap != null) {
            if (!bitmap.isRecycled) {
                super.onDraw(canvas)
            }
        } else {
            super.onDraw(canvas)
        }
        canvas?.let {
            if (showHint) {
                drawCropLabel(it)
            } else {
                drawCropFrame(it)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val action = event.actionMasked
            // Free mode: down collapses the frame to the touch point, move stretches it from
            // there, and up finalizes it and returns to adjust mode.
            if (freeCropMode) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {

                        // All corners start at the touch point, so the frame has zero size until
                        // the first move.
                        for (i in 0 until 4) {
                            cornerPoints[i].set(event.x, event.y)
                        }
                        touchDownX = event.x
                        touchDownY = event.y
                        touchActive = true
                        // Any value other than SELECT_MODE_NONE makes this method consume the
                        // gesture; 5 matches none of the adjust-mode routines.
                        touchMode = 5

                        listener?.onCropStarted()
                        invalidate()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        //跟随手指当前移动位置重绘矩形
                        showHint = false
                        updateCornerPoints(event.x, event.y)
                        // Must follow the corner update so the dashes match the new corners on the
                        // next draw.
                        updateEdgeMidpoints()
                        invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        CropStatsReporter.finishAdjust()
                        // Grows a too-small rectangle to MIN_CROP_SIZE before any adjust-mode
                        // gesture can act on it.
                        enforceMinSize()
                        updateEdgeMidpoints()
                        showHint = false
                        // From here on, touches adjust the frame until setFreeCropMode(true) is
                        // called again.
                        freeCropMode = false
                        listener?.onCropFinished()
                        invalidate()
                    }
                }
            } else {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Decides corner, edge, interior or nothing from the down position, and
                        // stores the baseline for the first move's delta.
                        setTouchMoveMode(event)
                        lastTouchX = event.x
                        lastTouchY = event.y
                        if (touchMode != SELECT_MODE_NONE) {
                            listener?.onCropStarted()
                        }
                    }

                    // A second finger signals a start but changes no geometry.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        listener?.onCropStarted()
                        invalidate()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        when (touchMode) {
                            SELECT_MODE_EDGE_DRAG -> dragEdge(event)
                            SELECT_MODE_MOVE -> moveWholeCrop(event)
                            SELECT_MODE_RESIZE -> dragCorner(event)
                        }
                        // Updated even when the step was rejected, so the rejected movement is
                        // discarded rather than applied later.
                        lastTouchX = event.x
                        lastTouchY = event.y

                        invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        // ACTION_UP arrives even when the down missed the frame, so the first
                        // release counts whatever was touched.
                        if (firstRelease) {
                            CropStatsReporter.reportFirstCrop()
                            firstRelease = false
                        }
                        listener?.onCropFinished()
                        invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        listener?.onCropFinished()
                        invalidate()
                    }
                }
            }
        }
        // Consumes the gesture when the down hit the frame or free mode set a mode; otherwise the
        // default ImageView handling applies.
        return if (touchMode == SELECT_MODE_NONE) {
            super.onTouchEvent(event)
        } else {
            true
        }
    }

    /**
     * Only switches the touch behaviour; the current corners stay until the next free-mode down
     * replaces them.
     */
    fun setFreeCropMode(isFreeMode: Boolean) {
        freeCropMode = isFreeMode
        invalidate()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        if (bm != null) {
            // setColor also resets the paint's alpha from the colour, replacing any alpha left by
            // animateOverlay.
            overlayPaint.color = context.getColor(
                R.color.bg_compose_reduction
            )
        }
    }

    /**
     * Passing null removes the listener.
     */
    fun setUpActionListener(listener: CropListener?) {
        this.listener = listener
    }

    /**
     * Top and bottom midpoints average the x of their two corners and take one corner's y; left
     * and right midpoints average y and take one corner's x. This is exact because the frame stays
     * axis-aligned.
     */
    fun updateEdgeMidpoints() {
        val a = cornerPoints[0]
        val b = cornerPoints[1]
        val c = cornerPoints[2]
        val d = cornerPoints[3]
        edgeMidpoints[0].x = (a.x + b.x) / 2
        edgeMidpoints[0].y = a.y

        edgeMidpoints[1].x = b.x
        edgeMidpoints[1].y = (b.y + c.y) / 2

        edgeMidpoints[2].x = (c.x + d.x) / 2
        edgeMidpoints[2].y = c.y

        edgeMidpoints[3].x = a.x
        edgeMidpoints[3].y = (a.y + d.y) / 2
    }

    companion object {
        private const val TAG = "ScaleImageView"
        /**
         * Pixel sizes derived from dp once, when the companion object is initialized.
         */
        private var GRID_STROKE_WIDTH = DisplayUtils.dpToPx(2f)
        private var GRID_DASH_SIZE = DisplayUtils.dpToPx(4f)
        private var CORNER_STROKE_WIDTH = DisplayUtils.dpToPx(4f)
        private var CORNER_LENGTH = DisplayUtils.dpToPx(20f)
        private var CORNER_GAP_WIDTH = DisplayUtils.dpToPx(0.5f) //内外框间隔区域

        /**
         * Values for activeEdge, set by isNearEdge and read by dragEdge.
         */
        private const val EDGE_NONE = 0
        private const val EDGE_LEFT = 1
        private const val EDGE_TOP = 2
        private const val EDGE_RIGHT = 3
        private const val EDGE_BOTTOM = 4

        //当前触摸为无效操作
        private const val SELECT_MODE_NONE = 0
        //手指触摸为编辑框边
        private const val SELECT_MODE_EDGE_DRAG = 1
        //选中编辑框移动
        private const val SELECT_MODE_MOVE = 3
        //手指触摸在顶点控制点
        private const val SELECT_MODE_RESIZE = 4

        /**
         * Minimum width and height kept by corner drags, edge drags and the free-mode release.
         * With CORNER_LENGTH at 60 px it is 180 px, which, once enforced, also keeps the corner
         * hit boxes from overlapping.
         */
        private val MIN_CROP_SIZE = CORNER_LENGTH * 3

        //触摸半径 距离不超过此值说明已经触摸中了边框
        private val TOUCH_RADIUS = CORNER_LENGTH
    }
}
