/*
 * An image view that also works as a four-corner crop editor and as the subject of scale-and-move
 * animations. setupScaleImage and the animate methods lay the view out as the original image size
 * plus cropPadding on every side, offset by equal negative margins, and then scale and translate
 * it toward a target size. Crop corners are kept in view coordinates that include the padding;
 * setCropRegionPoints and getCropRegionPoints convert to and from image-content coordinates, and
 * setting them turns the overlay on. A touch picks a corner, an edge or the whole region on
 * ACTION_DOWN, and each ACTION_MOVE reshapes that part. Every change is clamped to the padded
 * content and dropped when the shape would lose convexity or become too small; edgePoints is
 * rebuilt after each change, and onDraw paints the border, the dimming mask and the handles from
 * it.
 */
package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.android.notes.utils.NoteLog
import com.vivo.camerascan.utils.CommonUtils
import com.vivo.camerascan.utils.ScreenUtils
import kotlin.math.min
import kotlin.math.sqrt

class ScaleCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Turns the overlay drawing in onDraw on and off; only setCropRegionPoints changes it.
     */
    private var hasCropRegion = false
    /**
     * Corners in view coordinates, padding included, in cyclic order: edge n runs from point n to
     * point n+1, and point 3 wraps back to point 0.
     */
    private val cropPoints = Array(4) { PointF() }

    // Corner points interleaved with edge midpoints, in drawing order
    private val edgePoints = Array(8) { PointF() }

    /**
     * Fills the eight circular handles drawn at the corners and edge midpoints.
     */
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cropPath = Path()

    /**
     * Fills the dimmed area outside the crop shape.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPath = Path()

    // 0 = none, 1 = edge, 2 = corner, 3 = whole region
    private var touchMode = 0
    /**
     * Corner picked by hitTestCorner (0 to 3) and read by moveCorner.
     */
    private var activePointIndex = 0
    /**
     * Edge code set by hitTestEdge: 2 for edge 0-1, 3 for edge 1-2, 4 for edge 2-3, 1 for edge
     * 3-0; moveEdge reads the same codes.
     */
    private var activeLineIndex = 0
    /**
     * Position of the previous touch event; edge drags and region moves use the change from it,
     * not from ACTION_DOWN.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Reused by every draw so that no rectangle is allocated in onDraw.
     */
    private var clipRect = RectF()



    init {
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = CommonUtils.dp2px(3).toFloat()
        borderPaint.color = Color.WHITE

        handlePaint.style = Paint.Style.FILL
        handlePaint.color = Color.WHITE

        maskPaint.style = Paint.Style.FILL
        // An alpha of 77 out of 255 dims the area outside the crop to about 30% black.
        maskPaint.color = Color.argb(77, 0, 0, 0)
    }

    companion object {
        /**
         * This value lives in the companion object, so every instance shares it; setupScaleImage
         * overwrites it, and all later layout, clamping, hit tests and drawing read the new value.
         */
        private var cropPadding = CommonUtils.dp2px(10)
        private val minCropSize = CommonUtils.dp2px(100)
        private val cornerHandleSize = CommonUtils.dp2px(20)
        private val handleSize = CommonUtils.dp2px(20)
        private val touchSlop = CommonUtils.dp2px(20)
        private val strokeWidth = CommonUtils.dp2px(3)
        /**
         * Both values are raw view pixels, not converted from dp: the touch distance for grabbing
         * an edge, and the smallest distance a dragged corner or edge end may keep from the
         * corners it is checked against.
         */
        private var lineTolerance = 60
        private var minCornerDistance = 200
    }

    /**
     * Corners of the whole image content in content coordinates, ordered top-left, top-right,
     * bottom-right, bottom-left; for example, measuredWidth 1100 with cropPadding 50 puts the
     * right corners at x = 1000.
     */
    fun getUnCropRegionPoints(): Array<Point> {
        val topLeft = Point(0, 0)
        val topRight = Point(measuredWidth - cropPadding * 2, 0)
        val bottomLeft = Point(0, measuredHeight - cropPadding * 2)
        return arrayOf(topLeft, topRight, Point(measuredWidth - cropPadding * 2, measuredHeight - cropPadding * 2), bottomLeft)
    }

    /**
     * Converts the stored corners back to image-content coordinates by removing the padding, so
     * the result is the inverse of setCropRegionPoints for any point that was not clamped.
     */
    fun getCropRegionPoints(): Array<Point?> {
        val result = arrayOfNulls<Point>(4)
        for (i in 0 until 4) {
            result[i] = Point(
                cropPoints[i].x.toInt() - cropPadding,
                cropPoints[i].y.toInt() - cropPadding
            )
        }
        return result
    }

    /**
     * Null hides the overlay. Otherwise each corner is shifted by the padding and clamped into the
     * content area; for example, with cropPadding 30, the point (100, 50) is stored as (130, 80).
     */
    fun setCropRegionPoints(points: Array<Point?>?) {
        if (points == null) {
            hasCropRegion = false
        } else {
            for (i in 0..3) {
                // A null entry leaves that corner at its previous position.
                points[i]?.let { point ->
                    cropPoints[i].x = clampX(point.x + cropPadding, 0).toFloat()
                    cropPoints[i].y = clampY(point.y + cropPadding, 0).toFloat()
                }
            }
            // Must run before the next draw, because the overlay and the handles are drawn from
            // edgePoints and not from cropPoints.
            updateEdgePoints()
            hasCropRegion = true
        }
        invalidate()
    }

    /**
     * Writes each corner to an even slot and the midpoint of the edge toward the next corner to
     * the odd slot that follows, so the eight points trace the outline in order.
     */
    private fun updateEdgePoints() {
        for (i in 0..3) {
            val edgePointIndex1 = i * 2
            val edgePointIndex2 = i * 2 + 1
            cropPoints[i].x = cropPoints[i].x
            cropPoints[i].y = cropPoints[i].y
            edgePoints[edgePointIndex1].x = cropPoints[i].x
            edgePoints[edgePointIndex1].y = cropPoints[i].y
            // Corner 3 pairs with corner 0, which closes the loop.
            edgePoints[edgePointIndex2].x =
                (cropPoints[i].x + if (i < 3) cropPoints[i + 1].x else cropPoints[0].x) / 2f
            edgePoints[edgePointIndex2].y =
                (cropPoints[i].y + if (i < 3) cropPoints[i + 1].y else cropPoints[0].y) / 2f
        }
    }

    interface CropCallback {
        fun onComplete()
        fun onCancel()
    }

    /**
     * Sizes and places the view right away, with no animation: the layout is the original size
     * plus padding, and the scale takes it to scaleSize plus padding.
     */
    fun setupScaleImage(orgSize: Size, scaleSize: Size, translations: Array<Float>) {
        val screenHeight = ScreenUtils.getHeight().toFloat()
        val screenWidth = ScreenUtils.getWidth().toFloat()
        // The factor that fits the original image onto the screen; for example, a 4000x3000 image
        // on a 1080x2340 screen gives min(0.27, 0.78) = 0.27.
        val scaleFactor = minOf(screenWidth / orgSize.width, screenHeight / orgSize.height)
        // Dividing by the fit factor enlarges the stroke and the padding in the unscaled layout in
        // step with how far the image must shrink; if dp2px(10) returns 30, the padding becomes 30
        // / 0.27, about 111.
        borderPaint.strokeWidth = CommonUtils.dp2px(3) / scaleFactor
        cropPadding = (CommonUtils.dp2px(10) / scaleFactor).toInt()
        val layoutWidth = orgSize.width + cropPadding * 2
        val layoutHeight = orgSize.height + cropPadding * 2
        // The padding is added to both sides of the ratio; for example, an original width of 1000,
        // a scaled width of 500 and padding 20 give 540 / 1040, about 0.52.
        val targetScaleX = (scaleSize.width + cropPadding * 2) * 1.0f / layoutWidth
        val targetScaleY = (scaleSize.height + cropPadding * 2) * 1.0f / layoutHeight
        scaleX = targetScaleX
        scaleY = targetScaleY
        // Needs MarginLayoutParams, because setLayoutSize casts to that type.
        setLayoutSize(layoutWidth, layoutHeight)
        setPadding(cropPadding, cropPadding, cropPadding, cropPadding)
        translationX = translations[0]
        translationY = translations[1]
        requestLayout()
    }

    /**
     * Starts the view exactly over targetRect and animates it to the scaled size and translations
     * over 300 ms. A null targetRect falls back to the centered scale animation.
     */
    fun animateToRect(orgSize: Size, scaleSize: Size, translations: Array<Float>, targetRect: RectF?, callback: CropCallback?) {
        if (targetRect == null) {
            animateScaleCenter(orgSize, scaleSize, translations, callback)
            return
        }
        // Uses the current cropPadding without recomputing it, so setupScaleImage's value, if it
        // has run, carries over.
        val layoutWidth = orgSize.width + cropPadding * 2
        val layoutHeight = orgSize.height + cropPadding * 2
        setLayoutSize(layoutWidth, layoutHeight)
        setPadding(cropPadding, cropPadding, cropPadding, cropPadding)
        scaleX = 1.0f
        scaleY = 1.0f
        // With the pivot at the top-left, translation equals the target origin and scale equals
        // the target size divided by the layout size, which makes the first frame cover
        // targetRect.
        pivotX = 0.0f
        pivotY = 0.0f
        // The scale is reset to 1 above, so the new layout size and pivot are set from an unscaled
        // state before the start scale is applied.
        translationX = targetRect.left
        translationY = targetRect.top
        this.scaleX = targetRect.width() / layoutWidth
        this.scaleY = targetRect.height() / layoutHeight
        val targetScaleX = (scaleSize.width + cropPadding * 2) * 1.0f / layoutWidth
        val targetScaleY = (scaleSize.height + cropPadding * 2) * 1.0f / layoutHeight
        // Cancelling first stops any running property animation, so its end listener fires before
        // the new listener is attached.
        this.animate().cancel()
        this.animate().scaleX(targetScaleX).scaleY(targetScaleY)
            .setInterpolator(PathInterpolator(0.15f, 0.25f, 0.15f, 1.0f))
            .translationY(translations[1]).translationX(translations[0])
            .setDuration(300L)
            .setListener(CropAnimEndListener(callback))
            .start()
    }

    /**
     * Same layout as animateToRect, but the view grows or shrinks about its center from scale 1
     * over 350 ms.
     */
    fun animateScaleCenter(orgSize: Size, scaleSize: Size, translations: Array<Float>, callback: CropCallback?) {
        val layoutWidth = orgSize.width + cropPadding * 2
        val layoutHeight = orgSize.height + cropPadding * 2
        setLayoutSize(layoutWidth, layoutHeight)
        setPadding(cropPadding, cropPadding, cropPadding, cropPadding)
        scaleX = 1.0f
        scaleY = 1.0f
        // A centered pivot keeps the middle of the view fixed while the scale changes, and the
        // translation animates separately.
        pivotX = layoutWidth / 2.0f
        pivotY = layoutHeight / 2.0f
        val targetScaleX = (scaleSize.width + cropPadding * 2) * 1.0f / layoutWidth
        val targetScaleY = (scaleSize.height + cropPadding * 2) * 1.0f / layoutHeight
        this.animate().cancel()
        this.animate().scaleX(targetScaleX).scaleY(targetScaleY)
            .setInterpolator(PathInterpolator(0.15f, 0.25f, 0.15f, 1.0f))
            .translationY(translations[1]).translationX(translations[0])
            .setDuration(350L)
            .setListener(ScaleAnimEndListener(callback))
            .start()
    }

    /**
     * Shrinks the view so that its current size and position match croppedBitmapRect, then reports
     * onCancel. A null rect reports onCancel at once, with no animation.
     */
    fun animateToRegion(croppedBitmapRect: RectF?, listener: CropCallback) {
        if (croppedBitmapRect != null) {
            // The scale is measured against the current laid-out size, so a rect half the view's
            // width gives scaleX 0.5.
            val targetScaleX = croppedBitmapRect.width() / width
            val targetScaleY = croppedBitmapRect.height() / height
            // Translation is relative to the layout position, so subtracting left and top with a
            // top-left pivot puts the view's corner on the rect's corner.
            val offsetX = croppedBitmapRect.left - left
            val offsetY = croppedBitmapRect.top - top
            pivotX = 0f
            pivotY = 0f
            this.animate().cancel()
            this.animate().scaleX(targetScaleX).scaleY(targetScaleY)
                .setInterpolator(PathInterpolator(0.15f, 0.25f, 0.15f, 1.0f))
                .translationX(offsetX).translationY(offsetY)
                .setDuration(300L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        super.onAnimationEnd(animator)
                        listener?.onCancel()
                    }
                })
                .start()
        } else {
            // The caller is told the same way whether or not an animation ran.
            listener.onCancel()
        }
    }

    /**
     * Hides the crop overlay and animates the view to scaleSize at the given translations, ending
     * with onCancel through AnimEndOnlyListener.
     */
    fun animateBackToOrigin(scaleSize: Size, translations: IntArray, callback: CropCallback?) {
        pivotX = 0f
        pivotY = 0f
        // Clears the overlay before the animation, so the crop outline is not drawn while the view
        // moves.
        setCropRegionPoints(null)
        // Moving the pivot from the center, the default when it was never set, to the top-left
        // would make the drawn view jump; adding width times (1 - scale) / 2 cancels that. For
        // example, width 1000 and scaleX 0.5 add 250.
        translationX += width * (1f - scaleX) / 2f
        translationY += height * (1f - scaleY) / 2f
        this.animate().cancel()
        // The target scale compares scaleSize with the current laid-out size.
        this.animate().scaleX(scaleSize.width * 1.0f / width)
            .scaleY(scaleSize.height * 1.0f / height)
            .setInterpolator(PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f))
            .translationY(translations[1].toFloat())
            .translationX(translations[0].toFloat())
            .setListener(AnimEndOnlyListener(callback))
            .setDuration(300L)
            .start()
    }

    /**
     * Sets the view to the padded size and pulls it out by cropPadding on every side, so the image
     * content lands where an unpadded view of the original size would sit.
     */
    private fun setLayoutSize(width: Int, height: Int) {
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
        // Throws ClassCastException if the parent's layout params are not MarginLayoutParams.
        layoutParams.topMargin = -cropPadding
        layoutParams.leftMargin = -cropPadding
        layoutParams.rightMargin = -cropPadding
        layoutParams.bottomMargin = -cropPadding
        layoutParams.width = width
        layoutParams.height = height
        // Passing the params back is what asks the parent for a new layout.
        setLayoutParams(layoutParams)
    }

    /**
     * Null when the drawable is missing or is not a BitmapDrawable.
     */
    fun getBitmap(): Bitmap? = (drawable as? BitmapDrawable)?.bitmap
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null && hasCropRegion) drawCropOverlay(canvas)
    }

    /**
     * Draws the border path, then a mask made of the content rectangle plus the crop outline, then
     * a handle at each of the eight outline points.
     */
    private fun drawCropOverlay(canvas: Canvas) {
        CommonUtils.setNightMode(canvas, 0)
        val points = cropPoints
        cropPath.reset()
        cropPath.moveTo(edgePoints[0].x, edgePoints[0].y)
        for (i in 1..7) cropPath.lineTo(edgePoints[i].x, edgePoints[i].y)
        cropPath.close()
        canvas.drawPath(cropPath, borderPaint)
        maskPath.reset()
        // The mask covers only the image content, that is, the view inset by the padding.
        clipRect.set(cropPadding.toFloat(), cropPadding.toFloat(), measuredWidth.toFloat() - cropPadding, measuredHeight.toFloat() - cropPadding)
        maskPath.addRect(clipRect, Path.Direction.CCW)
        // With the default winding fill, the inside of the crop is left unshaded when its outline
        // runs against the counter-clockwise rectangle, as the top-left, top-right, bottom-right,
        // bottom-left order does.
        maskPath.addPath(cropPath)
        maskPath.close()
        canvas.drawPath(maskPath, maskPaint)
        // The handle radius is cropPadding, so the padding leaves room for handles at the edges of
        // the content.
        for (i in 0..7) canvas.drawCircle(edgePoints[i].x, edgePoints[i].y, cropPadding.toFloat(), handlePaint)
    }

    /**
     * Claims the gesture whenever a crop part was hit, so later moves come here; otherwise it
     * defers to the image view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The mode is chosen once per gesture and stays in place after ACTION_UP until
                    // the next ACTION_DOWN.
                    setTouchMoveMode(it)
                    lastTouchX = it.x
                    lastTouchY = it.y
                }
                // Each move handler reads the change from lastTouchX and lastTouchY before they
                // are updated below, so the order here matters.
                MotionEvent.ACTION_MOVE -> {
                    when (touchMode) {
                        1 -> {
                            moveEdge(it)

                        }
                        2 -> {
                            moveCorner(it)
                        }
                        3 -> {
                            translateRegion(it)
                        }
                    }
                    lastTouchX = it.x
                    lastTouchY = it.y
                    invalidate()
                }
            }
        }
        // Returning true on ACTION_DOWN is what delivers the following ACTION_MOVE events.
        return if (touchMode != 0) true else super.onTouchEvent(event)
    }

    /**
     * Checks in priority order: a corner wins over an edge, and an edge wins over the inside of
     * the region.
     */
    private fun setTouchMoveMode(event: MotionEvent) {
        val touchX = event.x
        val touchY = event.y
        // Each hit test also records which corner or edge was hit, as a side effect that the move
        // handlers rely on.
        touchMode = when {
            hitTestCorner(touchX, touchY) -> 2
            hitTestEdge(touchX, touchY) -> 1
            isInsideCropRegion(event.x.toInt(), event.y.toInt()) -> 3
            else -> 0
        }
    }

    /**
     * Picks the first corner within twice cropPadding of the touch; for example, with padding 30,
     * any corner within 60 px qualifies.
     */
    private fun hitTestCorner(touchX: Float, touchY: Float): Boolean {
        for (i in 0..3) {
            // The radius follows cropPadding, so it changes whenever setupScaleImage recomputes
            // the padding.
            if (Math.sqrt(Math.pow(cropPoints[i].x - touchX.toDouble(), 2.0) + Math.pow(cropPoints[i].y - touchY.toDouble(), 2.0)) <= (cropPadding * 2).toDouble()) {
                NoteLog.debug("point", "touch point$i")
                activePointIndex = i
                return true
            }
        }
        return false
    }

    /**
     * Tests the edges in order 0-1, 1-2, 2-3, 3-0 and picks the first one within lineTolerance of
     * the touch, measured to the segment and not to the infinite line.
     */
    private fun hitTestEdge(touchX: Float, touchY: Float): Boolean {
        if (pointLineDistance(cropPoints[0], cropPoints[1], PointF(touchX, touchY)) <= lineTolerance) {
            activeLineIndex = 2
            return true
        } else if (pointLineDistance(cropPoints[1], cropPoints[2], PointF(touchX, touchY)) <= lineTolerance) {
            activeLineIndex = 3
            return true
        } else if (pointLineDistance(cropPoints[2], cropPoints[3], PointF(touchX, touchY)) <= lineTolerance) {
            activeLineIndex = 4
            return true
        } else if (pointLineDistance(cropPoints[3], cropPoints[0], PointF(touchX, touchY)) <= lineTolerance) {
            NoteLog.debug("ScaleImageView", "touch line 3")
            activeLineIndex = 1
            return true
        }
        return false
    }

    // The point is inside when it lies on the same side of all four edges
    private fun isInsideCropRegion(touchX: Int, touchY: Int): Boolean {
        // A point exactly on an edge gives a zero cross product and counts as outside; both
        // winding orders are accepted.
        val point0 = cropPoints[0]
        val point1 = cropPoints[1]
        val point2 = cropPoints[2]
        val point3 = cropPoints[3]
        val cross01 = (point1.x - point0.x) * (touchY - point0.y) - (point1.y - point0.y) * (touchX - point0.x)
        val cross12 = (point2.x - point1.x) * (touchY - point1.y) - (point2.y - point1.y) * (touchX - point1.x)
        val cross23 = (point3.x - point2.x) * (touchY - point2.y) - (point3.y - point2.y) * (touchX - point2.x)
        val cross30 = (point0.x - point3.x) * (touchY - point3.y) - (point0.y - point3.y) * (touchX - point3.x)
        return (cross01 > 0.0f && cross12 > 0.0f && cross23 > 0.0f && cross30 > 0.0f) || (cross01 < 0.0f && cross12 < 0.0f && cross23 < 0.0f && cross30 < 0.0f)
    }

    /**
     * Moves the active corner to the touch position only if three checks pass with the raw touch:
     * the shape stays convex, the corner stays more than 80 px from the diagonal joining its two
     * neighbors, and it keeps minCornerDistance from both neighbors. Otherwise the corner stays
     * where it was for this event.
     */
    private fun moveCorner(event: MotionEvent) {
        val pointStartLeft = PointF(event.x, event.y)


        // The three neighbors are passed in cyclic order, followed by the candidate point, which
        // is the order that isConvexQuad expects.
        if (activePointIndex == 0) {


            if (isConvexQuad(cropPoints[1],
                    cropPoints[2], cropPoints[3], pointStartLeft)) {


                // Keeps the corner from flattening onto the line through its two neighbors, which
                // would collapse that side of the shape.
                if (pointLineDistance(cropPoints[1], cropPoints[3], pointStartLeft) > 80) {



                    // The stored position is clamped to the content area, even though the checks
                    // above used the unclamped touch.
                    if (isValidCornerDistance(pointStartLeft, cropPoints[1], cropPoints[3])) { cropPoints[activePointIndex].x =
                        clampX(event.x.toInt(), 0).toFloat()


                        cropPoints[activePointIndex].y =
                            clampY(event.y.toInt(), 0).toFloat()




                    }






                }

            }

        } else if (activePointIndex == 1) {
            if (isConvexQuad(cropPoints[2],
                    cropPoints[3], cropPoints[0], pointStartLeft)) {
                if (pointLineDistance(cropPoints[0], cropPoints[2], pointStartLeft) > 80) {
                    if (isValidCornerDistance(pointStartLeft, cropPoints[0], cropPoints[2])) { cropPoints[activePointIndex].x =
                        clampX(event.x.toInt(), 0).toFloat()

                        cropPoints[activePointIndex].y = clampY(event.y.toInt(), 0).toFloat()


                    }


                }
            }
        } else if (activePointIndex == 2) {
            if (isConvexQuad(cropPoints[3],
                    cropPoints[0], cropPoints[1], pointStartLeft)) {
                if (pointLineDistance(cropPoints[3], cropPoints[1], pointStartLeft) > 80) {
                    if (isValidCornerDistance(pointStartLeft, cropPoints[1], cropPoints[3])) { cropPoints[activePointIndex].x =
                        clampX(event.x.toInt(), 0).toFloat()


                        cropPoints[activePointIndex].y =
                            clampY(event.y.toInt(), 0).toFloat()


                    }
                }
            }
        } else if (activePointIndex == 3) {
            if (isConvexQuad(cropPoints[0],
                    cropPoints[1], cropPoints[2], pointStartLeft)) {
                if (pointLineDistance(cropPoints[2], cropPoints[0], pointStartLeft) > 80) {
                    if (isValidCornerDistance(pointStartLeft, cropPoints[0], cropPoints[2])) { cropPoints[activePointIndex].x =
                        clampX(event.x.toInt(), 0).toFloat()


                        cropPoints[activePointIndex].y =
                            clampY(event.y.toInt(), 0).toFloat()


                    }






                }
            }
        }
        // Runs even when the move was rejected, which only rewrites the same outline.
        updateEdgePoints()
    }

    /**
     * Shifts both ends of the active edge by the touch change, along y only for edges 0-1 and 2-3
     * and along x only for edges 1-2 and 3-0, and commits only when the shifted edge stays far
     * enough from the two opposite corners.
     */
    private fun moveEdge(event: MotionEvent) {
        val deltaX = event.x - lastTouchX
        val deltaY = event.y - lastTouchY
        if (activeLineIndex == 2) {
            val newLinePointA = PointF(cropPoints[0].x, cropPoints[0].y)
            val newLinePointB = PointF(cropPoints[1].x, cropPoints[1].y)
            // Works on copies, so a rejected move leaves cropPoints untouched.
            clampMove(newLinePointA, newLinePointB, 0f, deltaY)
            // For example, dragging the top edge down until an end comes within 200 px of a bottom
            // corner makes this check fail, so the edge stops there.
            if (isEdgeLengthValid(newLinePointA, newLinePointB, cropPoints[2], cropPoints[3])) {
                cropPoints[0].set(newLinePointA.x, newLinePointA.y)
                cropPoints[1].set(newLinePointB.x, newLinePointB.y)
            }
        } else if (activeLineIndex == 3) {
            val newLinePointA = PointF(cropPoints[1].x, cropPoints[1].y)
            val newLinePointB = PointF(cropPoints[2].x, cropPoints[2].y)
            clampMove(newLinePointA, newLinePointB, deltaX, 0f)
            if (isEdgeLengthValid(newLinePointA, newLinePointB, cropPoints[3], cropPoints[0])) {
                cropPoints[1].set(newLinePointA.x, newLinePointA.y)
                cropPoints[2].set(newLinePointB.x, newLinePointB.y)
            }
        } else if (activeLineIndex == 4) {
            val newLinePointA = PointF(cropPoints[2].x, cropPoints[2].y)
            val newLinePointB = PointF(cropPoints[3].x, cropPoints[3].y)
            clampMove(newLinePointA, newLinePointB, 0f, deltaY)
            if (isEdgeLengthValid(newLinePointA, newLinePointB, cropPoints[0], cropPoints[1])) {
                cropPoints[2].set(newLinePointA.x, newLinePointA.y)
                cropPoints[3].set(newLinePointB.x, newLinePointB.y)
            }
        } else if (activeLineIndex == 1) {
            val newLinePointA = PointF(cropPoints[3].x, cropPoints[3].y)
            val newLinePointB = PointF(cropPoints[0].x, cropPoints[0].y)
            clampMove(newLinePointA, newLinePointB, deltaX, 0f)
            if (isEdgeLengthValid(newLinePointA, newLinePointB, cropPoints[1], cropPoints[2])) {
                cropPoints[3].set(newLinePointA.x, newLinePointA.y)
                cropPoints[0].set(newLinePointB.x, newLinePointB.y)
            }
        }
        updateEdgePoints()
    }

    /**
     * Moves all four corners by the touch change. Each axis is blocked separately, so the region
     * can still slide along a border it touches.
     */
    private fun translateRegion(event: MotionEvent) {
        var dx = event.x - lastTouchX
        var dy = event.y - lastTouchY
        // If any corner would leave the padded area on an axis, that axis moves by zero; for
        // example, a corner at x = 35 with padding 30 and dx = -10 stops all horizontal motion.
        for (i in 0..3) {
            if (cropPoints[i].x + dx < cropPadding) dx = 0f
            if (cropPoints[i].x + dx > width - cropPadding) dx = 0f
            if (cropPoints[i].y + dy < cropPadding) dy = 0f
            if (cropPoints[i].y + dy > height - cropPadding) dy = 0f
        }
        // Applied only after all four corners are checked, so the shape moves rigidly and never
        // shears.
        for (i in 0..3) {
            cropPoints[i].x += dx
            cropPoints[i].y += dy
        }
        updateEdgePoints()
    }

    /**
     * Requires the candidate corner to be at least minCornerDistance from both neighbors; the
     * limit is inclusive.
     */
    private fun isValidCornerDistance(currentPoint: PointF, pointA: PointF, pointB: PointF) =
        distance(currentPoint, pointA) >= minCornerDistance && distance(currentPoint, pointB) >= minCornerDistance

    /**
     * Adds the offset and clamps the result to [cropPadding, measuredWidth - cropPadding]; for
     * example, with width 1060 and padding 30, 1050 becomes 1030 and 10 becomes 30.
     */
    private fun clampX(position: Int, offset: Int) =
        (position + offset).let { if (it < cropPadding) cropPadding else if (it > measuredWidth - cropPadding) measuredWidth - cropPadding else it }

    /**
     * Same as clampX, but on the vertical axis against measuredHeight.
     */
    private fun clampY(position: Int, offset: Int) =
        (position + offset).let { if (it < cropPadding) cropPadding else if (it > measuredHeight - cropPadding) measuredHeight - cropPadding else it }

    // Convex when p2 and p4 lie on opposite sides of p1-p3, and p1 and p3 on opposite sides of p2-p4
    private fun isConvexQuad(p1: PointF, p2: PointF, p3: PointF, p4: PointF): Boolean {
        val x1 = p1.x; val y1 = p1.y
        val x2 = p2.x; val y2 = p2.y
        val x3 = p3.x; val y3 = p3.y
        val x4 = p4.x; val y4 = p4.y
        // Each product of two cross values is positive only when both points lie strictly on
        // opposite sides; a collinear point makes it zero, so the test fails.
        val cross1 = (y1-y3)*(x2-x1) - (y2-y1)*(x1-x3)
        val cross2 = (y1-y4)*(x3-x1) - (y3-y1)*(x1-x4)
        val cross3 = (y2-y4)*(x3-x2) - (y3-y2)*(x2-x4)
        val cross4 = (y2-y1)*(x4-x2) - (y4-y2)*(x2-x1)
        return (cross1 * cross2 > 0) && (cross3 * cross4 > 0)
    }

    // Distance from point to the segment lineStart-lineEnd; the triangle height comes from Heron's formula
    private fun pointLineDistance(lineStart: PointF, lineEnd: PointF, point: PointF): Double {
        // length1 is the segment, length2 runs from its end to the point, and length3 runs from
        // the point to its start.
        val length1 = distance(lineStart, lineEnd)
        val length2 = distance(lineEnd, point)
        val length3 = distance(point, lineStart)
        return when {
            // A point on either end, or a zero-length segment, returns early, which also avoids
            // dividing by length1.
            length3 <= 1.0E-6 || length2 <= 1.0E-6 -> 0.0
            length1 <= 1.0E-6 -> length2
            // When the angle at one end is right or obtuse, the nearest point on the segment is
            // that end. For example, the segment (0,0)-(100,0) and the point (150,0) give 22500 >=
            // 12500, so the result is 50.
            length3 * length3 >= length1 * length1 + length2 * length2 -> length2
            length2 * length2 >= length1 * length1 + length3 * length3 -> length3
            else -> {
                val p = (length1 + length2 + length3) / 2.0
                // Twice the triangle's area divided by its base gives the height. For example, the
                // point (50,30) against the segment (0,0)-(100,0) gives 30.
                2.0 * sqrt((p - length1) * p * (p - length2) * (p - length3)) / length1
            }
        }
    }

    /**
     * The straight-line distance in view pixels, returned as a Double.
     */
    private fun distance(pointA: PointF, pointB: PointF) =
        sqrt((((pointA.x - pointB.x) * (pointA.x - pointB.x)) + ((pointA.y - pointB.y).toDouble() * (pointA.y - pointB.y))))

    /**
     * Shifts both points in place by (dx, dy), zeroing any axis on which either point would leave
     * the padded area, so the two points always move together.
     */
    private fun clampMove(pointA: PointF, pointB: PointF, dx: Float, dy: Float) {
        var deltaX = dx
        var deltaY = dy
        // The bounds use the laid-out width and height, with cropPadding kept clear on each side.
        if (pointA.x + deltaX < cropPadding) deltaX = 0f
        if (pointA.x + deltaX > width - cropPadding) deltaX = 0f
        if (pointA.y + deltaY < cropPadding) deltaY = 0f
        if (pointA.y + deltaY > height - cropPadding) deltaY = 0f
        if (pointB.x + deltaX < cropPadding) deltaX = 0f
        if (pointB.x + deltaX > width - cropPadding) deltaX = 0f
        if (pointB.y + deltaY < cropPadding) deltaY = 0f
        if (pointB.y + deltaY > height - cropPadding) deltaY = 0f
        pointA.x += deltaX
        pointA.y += deltaY
        pointB.x += deltaX
        pointB.y += deltaY
    }

    /**
     * The moved edge is kept only when the smallest of the four distances from its ends to the opposite
     * corners reaches minCornerDistance.
     */
    private fun isEdgeLengthValid(pointA: PointF, pointB: PointF, pointC: PointF, pointD: PointF) =
        min(min(distance(pointA, pointC), distance(pointA, pointD)), min(distance(pointB, pointC), distance(pointB, pointD))) >= minCornerDistance
}
