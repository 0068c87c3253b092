/*
 * Draws a rotated picture taken from an EditPictureView as an overlay, with a grey frame, four
 * white corner dots and a rotate icon joined to the frame by a short line, and it claims touches
 * that land on it. setBitmapData is the entry point. It first resizes the radii, margin, stroke
 * widths and icon bitmaps to the editor's current zoom, then copies the source rect, destination
 * rect and angle, and finally rebuilds the dot and touch rects. Touch rects are placed unrotated
 * and then turned about the picture centre, so hit tests match the rotated drawing, and onMeasure
 * sizes the view from their centres. An ACTION_DOWN on a handle or inside the rotated picture
 * marks the editor selected and consumes the gesture.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.GeometryUtils;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.DensityUtils;

import java.util.Objects;

import com.android.notes.utils.AppContextHolder;

public class LockPictureView extends View {

    /**
     * Angle in degrees, the unit Canvas.rotate takes. It is applied about the centre of bitmapRect
     * in drawing, in handle placement and in hit testing.
     */
    public float rotation;
    /**
     * These dp-based defaults are replaced by zoom-divided values the first time updateScale runs.
     */
    private float smallRadius = DensityUtils.dp2px(9);
    private float midRadius = DensityUtils.dp2px(12);
    private float margin = DensityUtils.dp2px(10);
    private EditPictureView editView;
    private Bitmap rotateBitmap = BitmapUtils.decodeResource(R.drawable.handwritten_ic_rotate_lock);
    private Drawable rotateDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.handwritten_ic_rotate_lock);
    /**
     * Region of the editor's bitmap that onDraw copies into bitmapRect.
     */
    private Rect srcRect = new Rect();
    /**
     * Unrotated destination of the picture in view coordinates. Every dot, icon and touch rect is
     * derived from it.
     */
    private RectF bitmapRect = new RectF();
    private Rect midRect = new Rect();
    private RectF rotateHandleRect = new RectF();
    /**
     * Touch area for the rotate icon. It shares the icon's left edge but is handleRadius wide on
     * each side instead of midRadius, so it is easier to hit.
     */
    private RectF rightHandleRect = new RectF();
    private Rect smallRect = new Rect();
    private RectF topLeftDot = new RectF();
    private RectF topLeftHandle = new RectF();
    private RectF topRightDot = new RectF();
    private Bitmap scaleBitmap;
    private Paint strokePaint;
    private Paint fillPaint;
    private float strokeWidth = DensityUtils.dp2px(2f);
    private RectF topRightHandle = new RectF();
    private RectF bottomLeftDot = new RectF();
    private RectF bottomLeftHandle = new RectF();
    private RectF bottomRightDot = new RectF();
    private RectF bottomRightHandle = new RectF();
    /**
     * Half the side of each square touch area. Unlike the dot and icon sizes it is not divided by
     * the zoom.
     */
    private static final int handleRadius = DensityUtils.dp2px(23);

    /**
     * updateScale reads the zoom from editView, so setBitmapData needs a non-null editor.
     */
    public LockPictureView(EditPictureView editView, Context context) {
        super(context);
        this.editView = editView;
        strokePaint = new Paint();
        fillPaint = new Paint();
        scaleBitmap = BitmapUtils.decodeResource(R.drawable.handwritten_ic_scale_lock);
        init();
    }

    // Rotates the touch point back into the unrotated frame before testing it against the bitmap bounds.
    private boolean containsPoint(float x, float y) {
        // Truncating to int drops sub-pixel precision from the hit test.
        Point point = new Point((int) x, (int) y);
        GeometryUtils.rotatePoint(point, bitmapRect.centerX(), bitmapRect.centerY(), -rotation);
        return bitmapRect.contains(point.x, point.y);
    }

    private void init() {
        initPaint();
    }

    private void initPaint() {
        strokePaint.setColor(Color.parseColor("#D0D0D0"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    // 1-4: corner handles, 5: rotate handle, -1: none.
    private int getHitHandle(float x, float y) {
        // Corners are tested before the rotate handle, so where their areas overlap on a small
        // picture the corner wins. onTouchEvent only checks whether the result is positive.
        if (topLeftHandle.contains(x, y)) {
            return 1;
        } else if (topRightHandle.contains(x, y)) {
            return 2;
        } else if (bottomLeftHandle.contains(x, y)) {
            return 3;
        } else if (bottomRightHandle.contains(x, y)) {
            return 4;
        } else if (rightHandleRect.contains(x, y)) {
            return 5;
        }
        return -1;
    }

    private void updateHandles() {
        // Each touch rect is first moved to its unrotated spot beside bitmapRect, keeping its
        // size, and only then turned about the picture centre.
        rightHandleRect.offsetTo(bitmapRect.right + margin, bitmapRect.top + bitmapRect.height() / 2 - handleRadius);
        bottomRightHandle.offsetTo(bitmapRect.right - handleRadius, bitmapRect.bottom - handleRadius);
        bottomLeftHandle.offsetTo(bitmapRect.left - handleRadius, bitmapRect.bottom - handleRadius);
        topRightHandle.offsetTo(bitmapRect.right - handleRadius, bitmapRect.top - handleRadius);
        topLeftHandle.offsetTo(bitmapRect.left - handleRadius, bitmapRect.top - handleRadius);

        // Only the touch rects are rotated here. The dots are drawn under canvas.rotate in onDraw,
        // but touch coordinates arrive unrotated.
        GeometryUtils.rotateRect(bottomRightHandle, bitmapRect.centerX(), bitmapRect.centerY(), rotation);
        GeometryUtils.rotateRect(bottomLeftHandle, bitmapRect.centerX(), bitmapRect.centerY(), rotation);
        GeometryUtils.rotateRect(topRightHandle, bitmapRect.centerX(), bitmapRect.centerY(), rotation);
        GeometryUtils.rotateRect(topLeftHandle, bitmapRect.centerX(), bitmapRect.centerY(), rotation);
        GeometryUtils.rotateRect(rightHandleRect, bitmapRect.centerX(), bitmapRect.centerY(), rotation);
    }

    public void updateRects() {
        // Origin-anchored squares with the dot and icon diameters.
        smallRect.set(0, 0, (int) (smallRadius * 2), (int) (smallRadius * 2));
        midRect.set(0, 0, (int) (midRadius * 2), (int) (midRadius * 2));

        // Example: with bitmapRect left 50, top 40 and smallRadius 9, topLeftDot becomes (41, 31,
        // 59, 49), centred on the corner.
        topLeftDot.set(bitmapRect.left - smallRadius, bitmapRect.top - smallRadius, bitmapRect.left + smallRadius,
                bitmapRect.top + smallRadius);
        // A new RectF replaces the field, so any reference taken earlier no longer tracks the
        // handle.
        topLeftHandle = new RectF(bitmapRect.left - handleRadius, bitmapRect.top - handleRadius,
                bitmapRect.left + handleRadius, bitmapRect.top + handleRadius);

        topRightDot.set(bitmapRect.right - smallRadius, bitmapRect.top - smallRadius, bitmapRect.right + smallRadius,
                bitmapRect.top + smallRadius);
        topRightHandle = new RectF(bitmapRect.right - handleRadius, bitmapRect.top - handleRadius,
                bitmapRect.right + handleRadius, bitmapRect.top + handleRadius);

        bottomLeftDot.set(bitmapRect.left - smallRadius, bitmapRect.bottom - smallRadius,
                bitmapRect.left + smallRadius, bitmapRect.bottom + smallRadius);
        bottomLeftHandle = new RectF(bitmapRect.left - handleRadius, bitmapRect.bottom - handleRadius,
                bitmapRect.left + handleRadius, bitmapRect.bottom + handleRadius);

        bottomRightDot.set(bitmapRect.right - smallRadius, bitmapRect.bottom - smallRadius,
                bitmapRect.right + smallRadius, bitmapRect.bottom + smallRadius);
        bottomRightHandle = new RectF(bitmapRect.right - handleRadius, bitmapRect.bottom - handleRadius,
                bitmapRect.right + handleRadius, bitmapRect.bottom + handleRadius);

        // Example: bitmapRect (0, 0, 200, 100), margin 10 and midRadius 12 give (210, 38, 234,
        // 62), vertically centred beside the right edge.
        rotateHandleRect = new RectF(bitmapRect.right + margin,
                bitmapRect.top + bitmapRect.height() / 2 - midRadius, bitmapRect.right + margin + midRadius * 2,
                bitmapRect.top + bitmapRect.height() / 2 + midRadius);

        rightHandleRect = new RectF(bitmapRect.right + margin,
                bitmapRect.top + bitmapRect.height() / 2 - handleRadius, bitmapRect.right + margin + handleRadius * 2,
                bitmapRect.top + bitmapRect.height() / 2 + handleRadius);

        // Must run after the rects above are rebuilt, or the handles would be rotated from stale
        // positions.
        updateHandles();
        // Only a redraw is requested, so the measured size is not recomputed here.
        invalidate();
    }

    /**
     * The fields are nulled; the next updateScale builds new scaled bitmaps.
     */
    public void recycleBitmaps() {
        if (Objects.nonNull(scaleBitmap) && !scaleBitmap.isRecycled()) {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        if (Objects.nonNull(rotateBitmap) && !rotateBitmap.isRecycled()) {
            rotateBitmap.recycle();
            rotateBitmap = null;
        }
    }

    public void setBitmapData(Rect srcRect, RectF bitmapRect, float rotation) {
        // Runs before updateRects so that the radii and margin it uses match the current zoom.
        updateScale();
        this.srcRect.set(srcRect);
        this.bitmapRect.set(bitmapRect);
        this.rotation = rotation;
        updateRects();
    }

    /**
     * Each corner touch rect is built centred on its corner, so the largest centre y marks the
     * lowest rotated corner.
     */
    public float getBitmapBottom() {
        return Math.max(Math.max(topLeftHandle.centerY(), topRightHandle.centerY()),
                Math.max(bottomLeftHandle.centerY(), bottomRightHandle.centerY()));
    }

    public RectF getBitmapRectF() {
        return bitmapRect;
    }

    /**
     * Also counts the rotate handle, which sits beyond the right edge.
     */
    public float getBitmapRight() {
        return Math.max(
                Math.max(
                        Math.max(topLeftHandle.centerX(), topRightHandle.centerX()),
                        Math.max(bottomLeftHandle.centerX(), bottomRightHandle.centerX())
                ), rightHandleRect.centerX()
        );
    }

    public float getBitmapTop() {
        return Math.min(Math.min(topLeftHandle.centerY(), topRightHandle.centerY()),
                Math.min(bottomLeftHandle.centerY(), bottomRightHandle.centerY()));
    }

    public void updateScale() {
        // Each size is divided by the editor's combined zoom, so it keeps roughly its dp size on
        // screen under that zoom. Example: 27 px at density 3 with scales 1.5 and 2 gives 9.
        smallRadius = DensityUtils.dp2px(9) / (editView.getScale() * editView.getScaleByRecyclerView());
        midRadius = DensityUtils.dp2px(12) / (editView.getScale() * editView.getScaleByRecyclerView());
        margin = DensityUtils.dp2px(10) / (editView.getScale() * editView.getScaleByRecyclerView());
        // If the zoom makes a radius smaller than half a pixel, the cast gives a width of 0, which
        // createScaledBitmap rejects.
        scaleBitmap = Bitmap.createScaledBitmap(BitmapUtils.decodeResource(R.drawable.handwritten_ic_scale_lock), (int) (smallRadius * 2), (int) (smallRadius * 2 ), true);
        rotateBitmap = Bitmap.createScaledBitmap(BitmapUtils.decodeResource(R.drawable.handwritten_ic_rotate_lock), (int) (midRadius * 2), (int) (midRadius * 2), true);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(1) / (editView.getScale() * editView.getScaleByRecyclerView()));
        // A 2 dp width for the dot rings and the connector line, kept apart from strokePaint's own
        // 1 dp frame width.
        strokeWidth = 2 * Resources.getSystem().getDisplayMetrics().density / (editView.getScale() * editView.getScaleByRecyclerView());
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (Objects.isNull(editView)) {
            return;
        }


        if (editView.getBitmap() != null) {

            canvas.save();
            // Everything up to restore is drawn in bitmapRect's unrotated frame and turned as a
            // whole, which is why the dot rects are not rotated themselves.
            canvas.rotate(rotation, bitmapRect.centerX(), bitmapRect.centerY());

            strokePaint.setStyle(Paint.Style.STROKE);
            // A recycled editor bitmap is skipped, but the frame and handles are still drawn.
            if (!editView.getBitmap().isRecycled()) {
                canvas.drawBitmap(editView.getBitmap(), srcRect, bitmapRect, strokePaint);
            }
            canvas.drawRect(bitmapRect, strokePaint);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);

            canvas.drawOval(topLeftDot, fillPaint);
            canvas.drawOval(topRightDot, fillPaint);
            canvas.drawOval(bottomLeftDot, fillPaint);
            canvas.drawOval(bottomRightDot, fillPaint);

            // The frame width is saved so the rings and line can use strokeWidth, then restored
            // for the next frame.
            float frameWidth = strokePaint.getStrokeWidth();
            strokePaint.setStrokeWidth(strokeWidth);
            // A 360-degree arc without the centre draws a ring outline around each white dot.
            canvas.drawArc(topLeftDot, -90, 360, false, strokePaint);
            canvas.drawArc(topRightDot, -90, 360, false, strokePaint);
            canvas.drawArc(bottomLeftDot, -90, 360, false, strokePaint);
            canvas.drawArc(bottomRightDot, -90, 360, false, strokePaint);

            canvas.drawLine(bitmapRect.right, bitmapRect.top + bitmapRect.height() / 2,
                    bitmapRect.right + margin, bitmapRect.top + bitmapRect.height() / 2, strokePaint);
            strokePaint.setStrokeWidth(frameWidth);

            strokePaint.setStyle(Paint.Style.FILL);
            // Adding 0.5 before truncating rounds the non-negative bounds to the nearest pixel.
            rotateDrawable.setBounds((int) (rotateHandleRect.left + 0.5f),
                    (int) (rotateHandleRect.top + 0.5f),
                    (int) (rotateHandleRect.right + 0.5f),
                    (int) (rotateHandleRect.bottom + 0.5f));
            rotateDrawable.draw(canvas);

            canvas.restore();

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are ignored. The size reaches handleRadius past the furthest handle centre
        // from the last updateRects, so those touch areas fit.
        setMeasuredDimension((int) (getBitmapRight() + handleRadius), (int) (getBitmapBottom() + handleRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps the parent from taking over the gesture while this view is handling it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float x = event.getX();
        float y = event.getY();

        // Only ACTION_DOWN is examined. Once it is consumed, the rest of the gesture still comes
        // here and returns false.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int hitTag = getHitHandle(x, y);
                // Handles are hit-tested with their already rotated rects, while the body test
                // goes through containsPoint.
                if (hitTag > 0) {
                    editView.setSelect(true);
                    return true;
                } else {
                    if (containsPoint(x, y)) {
                        editView.setSelect(true);
                        return true;
                    }
                }
                break;
        }
        // Returning false on a missed ACTION_DOWN lets the touch pass to views below, and no
        // further events of that gesture arrive here.
        return false;
    }
}
