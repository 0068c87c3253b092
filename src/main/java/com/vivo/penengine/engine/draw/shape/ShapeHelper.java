/*
 * Draws straight lines for a touch gesture and renders a preview bitmap of shape data for a
 * drawing view. onShapeTouchEvent sends down, move, up and cancel events to private handlers. Down
 * records the start point and begins a pressure average. Each move redraws one two-point line into
 * the touch canvas that the callback supplies. Up builds a Stroke, draws the final line, and posts
 * the stroke to the draw handler for the stroke list and the undo steps. Separately, setShapeData
 * renders shape points into an offscreen bitmap with a stored left and top, and
 * drawShapeBitmapIfNeed later paints that bitmap shifted by the current matrix translation.
 */
package com.vivo.penengine.engine.draw.shape;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.DrawModule;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penrender.pen.OffscreenDraw;

import java.util.ArrayList;
import java.util.List;

public class ShapeHelper implements IShapeHelper {

    private static final String TAG = "ShapeHelper";

    /**
     * Lock for every read and write of mShapeData. setShapeData holds it for the whole bitmap
     * rebuild, so getShapeData waits until a rebuild finishes.
     */
    private final Object mLockForShapeData = new Object();

    private final View mCanvasView;
    private final Pen mCurrentPen;
    private final Context mContext;
    private final List<Stroke> mCurStrokeList;
    private final StrokeIdBuilder mStrokeIdBuilder;
    private final DrawModule.DrawHandler mDrawHandler;
    private final Paint mShapePaint;
    private final CanvasInfo mCanvasInfo;

    // 需要确保在同步代码块中进行操作
    private ShapeData mShapeData;

    /**
     * Preview bitmap sized to the bounds of the shape's points. Each setShapeData with a non-empty
     * point list replaces it, and recycleShapeBitmap frees it.
     */
    private Bitmap mShapeBitmap;
    private Canvas mShapeCanvas;
    /**
     * Canvas position of the shape bitmap's top-left corner, taken from the bound rect; -1 means
     * no position is set.
     */
    private float mShapeBitmapLeft = -1;
    private float mShapeBitmapTop = -1;

    /**
     * Running sum and count of pressures since the down event; their ratio is the pressure put on
     * both line ends. For example, 0.4 at down plus 0.6 on a move gives 1.0 / 2 = 0.5.
     */
    private float mSumPressure;
    private float mEventCount;
    /**
     * Start point of the active line; while it is null, drawLine and onUp return at once.
     */
    private Point mDownPoint;
    private boolean mEnabledMarkPenDrawLine;
    /**
     * Set on down when the input is not a stylus and hand writing is not allowed; move, up and
     * cancel then ignore the gesture.
     */
    private boolean mIsLeach;
    private OnShapeOperationCallback mShapeCallback;

    public ShapeHelper(View canvasView, CanvasInfo canvasInfo, List<Stroke> strokeList,
        StrokeIdBuilder strokeIdBuilder, DrawModule.DrawHandler drawHandler) {
        mCanvasView = canvasView;
        mCanvasInfo = canvasInfo;
        mCurrentPen = canvasInfo.getCurrentPen();
        mContext = canvasView.getContext().getApplicationContext();
        mCurStrokeList = strokeList;
        mStrokeIdBuilder = strokeIdBuilder;
        mDrawHandler = drawHandler;
        // This paint is used only with the shape bitmap: to copy the offscreen result into it and
        // to draw it with an alpha.
        mShapePaint = new Paint();
        mShapePaint.setAntiAlias(true);
        mShapePaint.setDither(true);
        mShapePaint.setFilterBitmap(true);
        mShapePaint.setStyle(Paint.Style.STROKE);
        mShapePaint.setStrokeWidth(5);
        mShapePaint.setColor(Color.RED);
    }

    /**
     * Redraws the preview line from the down point to endPoint. On the final line it passes the
     * line's bounds to the callback, which commits the touch bitmap; otherwise it only invalidates
     * the view.
     */
    private void drawLine(Point endPoint, boolean isFinalLine) {
        if (!isInDrawLineMode() || mShapeCallback == null || mDownPoint == null) {
            return;
        }
        // Each call adds endPoint's pressure, so the average covers the down event, every move and
        // the up event.
        mSumPressure += endPoint.getPressure();
        mEventCount += 1;
        float averagePressure = mSumPressure / mEventCount;
        // The down point takes the latest velocity, tilt and orientation plus the averaged
        // pressure, so both ends of the line render with the same values.
        mDownPoint.setVelocity(endPoint.getVelocity());
        mDownPoint.setTilt(endPoint.getTilt());
        mDownPoint.setOrientation(endPoint.getOrientation());
        mDownPoint.setPressure(averagePressure);
        endPoint.setPressure(averagePressure);
        Point realDownPoint = new Point(mDownPoint);
        OffscreenDraw offscreenDraw = mShapeCallback.getOffscreenDrawForMainThread();
        Canvas canvas = mShapeCallback.getCanvasForTouch();
        Rect contentViewVisibleRect = mShapeCallback.getContentViewVisibleRect();
        Paint paint = mShapeCallback.getCanvasPaint();
        if (offscreenDraw == null || canvas == null || contentViewVisibleRect == null || paint == null) {
            return;
        }
        List<Point> list = new ArrayList<>();
        list.add(realDownPoint);
        list.add(endPoint);
        float rotation = DoodleUtil.calculateStrokeRotation(realDownPoint, endPoint);
        // The touch canvas and the offscreen cache are both cleared before each redraw, so only
        // the newest line shows and no trail of earlier lines is left.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        offscreenDraw.clearScreen();
        // In local render mode the points are shifted by minus the visible rect's left and top,
        // and the cache bitmap is drawn at its cache position as is. In the other mode the points
        // stay in canvas coordinates and the offset is subtracted when the bitmap is drawn. For
        // example, visible left 100 and cache left 250 put the bitmap at x = 150.
        if (mCanvasInfo.isLocalRenderMode()) {
            offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(list, -contentViewVisibleRect.left,
                -contentViewVisibleRect.top), false, 0, 0, rotation, true);
        } else {
            offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(list), false, 0, 0, rotation,
                true);
        }
        Rect cachePosition = offscreenDraw.getCachePosition();
        Bitmap bitmap = offscreenDraw.getCacheBitmap();
        // Nothing is copied when the cache rect is empty or the cache bitmap is missing or
        // recycled.
        if (cachePosition != null && !cachePosition.isEmpty() && bitmap != null
            && !bitmap.isRecycled()) {
            if (mCanvasInfo.isLocalRenderMode()) {
                canvas.drawBitmap(bitmap, cachePosition.left, cachePosition.top, paint);
            } else {
                canvas.drawBitmap(bitmap, cachePosition.left - contentViewVisibleRect.left,
                    cachePosition.top - contentViewVisibleRect.top, paint);
            }
        }
        if (isFinalLine) {
            Stroke touchStroke = new Stroke();
            touchStroke.setPen(mCurrentPen);
            if (mCanvasInfo.isLockPenSizeWhenScale()) {
                touchStroke.setPenSizeRatio(mCanvasInfo.getBasePenSizeScaleRatio());
            }
            // The two points' bounds are widened by the real pen radius at the current scale
            // ratio. The first argument passed with them is whether the pen type is 100.
            RectF rectF = DoodleUtil.getBoundOfPointList(list,
                DoodleUtil.getRealPenRadius(touchStroke, mCanvasInfo.getPenSizeScaleRatioForCurrentPen()));
            mShapeCallback.drawTouchBitmapToCanvas(mCurrentPen.getPenType() == 100, rectF);
        } else {
            mCanvasView.invalidate();
        }
    }

    private boolean isInDrawLineMode() {
        // Line mode needs both the enable flag and a current pen of type 3.
        return mEnabledMarkPenDrawLine && mCurrentPen.getPenType() == 3;
    }

    /**
     * Clears any preview line and drops the down point; a later up for the same gesture then finds
     * mDownPoint null and does nothing.
     */
    private void onCancel() {
        if (mIsLeach) {
            return;
        }
        if (isInDrawLineMode()) {
            OffscreenDraw offscreenDraw = mShapeCallback.getOffscreenDrawForMainThread();
            Canvas canvas = mShapeCallback.getCanvasForTouch();
            if (offscreenDraw == null || canvas == null) {
                return;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            offscreenDraw.clearScreen();
            mCanvasView.invalidate();
        }
        resetMarkPenDrawLineData();
    }

    private void onDown(MotionEvent event) {
        if (mShapeCallback == null) {
            return;
        }
        // The tool type is read for the pointer at the action index.
        int toolType = event.getToolType(event.getActionIndex());
        if (toolType != MotionEvent.TOOL_TYPE_STYLUS && !mShapeCallback.isCanHandWriting()) {
            // 不允许手写，同时输入点不是手写笔，则 leach
            mIsLeach = true;
            return;
        }
        mIsLeach = false;
        if (!isInDrawLineMode()) {
            return;
        }
        // The pressure average restarts from the down event's pressure with a count of 1.
        mSumPressure = event.getPressure();
        mEventCount = 1;
        mDownPoint = DoodleUtil.generatePoint(event);
    }

    private void onMove(MotionEvent event) {
        if (mIsLeach) {
            return;
        }
        drawLine(DoodleUtil.generatePoint(event), false);
    }

    private void onUp(MotionEvent event) {
        if (mIsLeach || mDownPoint == null) {
            return;
        }
        // upPoint itself goes into the stroke's point list, so the averaged pressure that drawLine
        // later sets on it also ends up in the stroke.
        Point upPoint = DoodleUtil.generatePoint(event);
        Stroke stroke = new Stroke();
        stroke.setId(mStrokeIdBuilder.generateStrokeId());
        stroke.setPen(new Pen(mCurrentPen));
        stroke.setRotation(DoodleUtil.calculateStrokeRotation(mDownPoint, upPoint));
        if (mCanvasInfo.isLockPenSizeWhenScale()) {
            stroke.setPenSizeRatio(mCanvasInfo.getBasePenSizeScaleRatio());
        }
        List<Point> list = new ArrayList<>();
        list.add(new Point(mDownPoint));
        list.add(upPoint);
        stroke.setPoints(list);
        // This must run before the reset, because drawLine returns early once mDownPoint is null.
        drawLine(upPoint, true);
        resetMarkPenDrawLineData();
        // The stroke list update, content range update, visible-area drawing and undo step all run
        // on the draw handler, in that order. The undo step holds a list with just this one
        // stroke.
        mDrawHandler.post(() -> {
            mCurStrokeList.add(stroke);
            List<Stroke> strokeList = new ArrayList<>();
            strokeList.add(stroke);
            DrawStep step = new DrawStep();
            step.setStrokeList(strokeList);
            mShapeCallback.updateContentRangeByStroke(stroke);
            mShapeCallback.drawInVisibleArea(stroke);
            mShapeCallback.addStepToUndoStepList(step, true);
        });
    }

    private void resetMarkPenDrawLineData() {
        mDownPoint = null;
        mSumPressure = 0f;
        mEventCount = 0;
    }

    /**
     * 清除形状数据
     */
    @Override
    public void clearShapeData() {
        // Only the data is cleared under the lock. The position resets to -1 outside it, and the
        // bitmap stays until recycleShapeBitmap is called.
        synchronized (mLockForShapeData) {
            mShapeData = null;
        }
        mShapeBitmapLeft = -1;
        mShapeBitmapTop = -1;
    }

    @Override
    public void drawShapeBitmapIfNeed(Canvas canvas, boolean translucent, float curMatrixDx, float curMatrixDy) {
        if (mShapeBitmap != null && !mShapeBitmap.isRecycled()) {
            // Translucent drawing uses alpha 0x66 (102 of 255, about 40%). Alpha is set back to
            // 0xFF afterwards because setShapeData copies bitmaps with this same paint.
            mShapePaint.setAlpha(translucent ? 0x66 : 0xFF);
            canvas.drawBitmap(mShapeBitmap, mShapeBitmapLeft + curMatrixDx, mShapeBitmapTop + curMatrixDy,
                mShapePaint);
            mShapePaint.setAlpha(0xFF);
        }
    }

    @Override
    public void enableMarkPenDrawLine(boolean enable) {
        mEnabledMarkPenDrawLine = enable;
    }

    @Override
    public Bitmap getShapeBitmap() {
        return mShapeBitmap;
    }

    @Override
    public float getShapeBitmapLeft() {
        return mShapeBitmapLeft;
    }

    @Override
    public float getShapeBitmapTop() {
        return mShapeBitmapTop;
    }

    @Override
    public ShapeData getShapeData() {
        synchronized (mLockForShapeData) {
            // Callers get a new ShapeData built from the stored one, not the stored object itself.
            return mShapeData == null ? null : new ShapeData(mShapeData);
        }
    }

    @Override
    public boolean isEnableMarkPenDrawLine() {
        return mEnabledMarkPenDrawLine;
    }

    @Override
    public void onShapeTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void recycleShapeBitmap() {
        // A second call only nulls the fields again.
        if (mShapeBitmap != null && !mShapeBitmap.isRecycled()) {
            mShapeBitmap.recycle();
        }
        mShapeBitmap = null;
        mShapeCanvas = null;
    }

    @Override
    public void releaseFromDrawThread() {
        // Drops only the callback. Bitmap and data cleanup happens in releaseFromMainThread, so
        // each thread releases only its own part.
        mShapeCallback = null;
    }

    @Override
    public void releaseFromMainThread() {
        recycleShapeBitmap();
        clearShapeData();
    }

    @Override
    public void setOnShapeOperationCallback(OnShapeOperationCallback callback) {
        mShapeCallback = callback;
    }

    @Override
    public void setShapeData(ShapeData data, float penSizeScaleRatio, float curScale, float curRotation) {
        synchronized (mLockForShapeData) {
            // Compares by reference, so passing the same object again skips logging and redrawing.
            if (mShapeData == data) {
                return;
            }
            LogUtil.d(TAG, "setShapeData: type=" + (data == null ? null : data.getType()));
            mShapeData = data;
            // With null data or no points, the new data is still stored. An existing shape canvas
            // is cleared, but the old bitmap object and its position are kept.
            if (data == null || data.getOriginPoints() == null || data.getOriginPoints().isEmpty()) {
                if (mShapeCanvas != null) {
                    mShapeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mCanvasView.invalidate();
                }
                return;
            }
            recycleShapeBitmap();
            Stroke stroke = new Stroke();
            stroke.setPen(mCurrentPen);
            if (mCanvasInfo.isLockPenSizeWhenScale()) {
                stroke.setPenSizeRatio(mCanvasInfo.getBasePenSizeScaleRatio());
            }
            // The points' bounds are widened by the redraw pen radius. Left and top become the
            // bitmap's position, and width and height are truncated to int (99.7 becomes 99). At
            // zero size the position is still updated, but no bitmap is made.
            RectF rectF = DoodleUtil.getBoundOfPointList(mShapeData.getOriginPoints(),
                DoodleUtil.getRedrawPenRadius(stroke, penSizeScaleRatio));
            mShapeBitmapLeft = rectF.left;
            mShapeBitmapTop = rectF.top;
            int width = (int) rectF.width();
            int height = (int) rectF.height();
            if (width <= 0 || height <= 0) {
                LogUtil.d(TAG, "setShapeData: invalid bitmap size, width=" + width + ", height=" + height);
                mCanvasView.invalidate();
                return;
            }

            try {
                mShapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                LogUtil.e(TAG, "setShapeData: OOM when createBitmap, msg=" + e.getMessage() + ", width=" + width
                    + ", height=" + height);
                mCanvasView.invalidate();
                return;
            }
            mShapeCanvas = new Canvas(mShapeBitmap);
            VReflectionUtils.setCanvasNightMode(mShapeCanvas, 0);
            OffscreenDraw offscreenDraw = new OffscreenDraw(mShapeBitmap.getWidth(), mShapeBitmap.getHeight());
            List<Point> pixelPoints = mShapeData.getOriginPoints();
            TextureUtil.setOffscreenDrawPaint(mContext, offscreenDraw, mCurrentPen, penSizeScaleRatio);
            // The current scale applies only when pen size is not locked during scaling; locked
            // strokes use the base ratio set above instead.
            if (!mCanvasInfo.isLockPenSizeWhenScale()) {
                offscreenDraw.setScale(curScale);
            }
            // The bitmap's left and top are passed as the drawing offset, along with the current
            // rotation.
            offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(pixelPoints), false, mShapeBitmapLeft,
                mShapeBitmapTop,
                curRotation, false);
            // The OffscreenDraw lives only for this call. Its full bitmap is copied into the shape
            // canvas and recycled, then the offscreen renderer is released.
            Bitmap fullBitmap = offscreenDraw.getFullBitmap();
            if (fullBitmap != null && !fullBitmap.isRecycled()) {
                mShapeCanvas.drawBitmap(fullBitmap, 0, 0, mShapePaint);
                fullBitmap.recycle();
            }
            offscreenDraw.release();
            mCanvasView.invalidate();
        }
    }

}
