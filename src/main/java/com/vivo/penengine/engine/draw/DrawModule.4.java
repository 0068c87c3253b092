package com.vivo.penengine.engine.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.a0_2;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
    OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback,
    OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {
    private String TAG = "DrawModule";
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private final Context mContext;
    private final View mCanvasView;
    private final Paint mCanvasPaint;
    private final Paint mPaintForOffscreenDraw;
    private final BackgroundView mBackgroundView;

    private OffscreenDraw mOffscreenForMainThread;
    private OffscreenDraw mOffscreenForPredict;

    private Canvas mCanvasForPredict;
    private Canvas mCanvasForTouch;
    private Canvas mCanvasForDraw;

    private Bitmap mBitmapForTouch;
    private Bitmap mBitmapForPredict;

    private boolean mNeedPendingEvents;
    private boolean mBitmapForTouchIsRecreatedWhenDown;
    private boolean mWaitingToNotifyVisibleRectChange;
    private boolean mNotifyVisibleRectChangeFinished = true;

    private boolean mLockPenSizeWhenScale;
    private float mPredictRotation;
    private final Pen mCurrentPen;
    private boolean mHasDrawnRealPoint;
    private boolean mHasPreparedSurfaceViewRender;
    private Point mRealPoint;
    private Point mRealBezierPoint;
    private Point mPredictPoint;
    private long mLastOnScreenTimeStamp;

    private IShapeHelper mShapeHelper;

    /**
     * -1 means the canvas size has not been set yet.
     */
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private int mCountOfSetCanvasSize;
    private boolean mEnablePredict = true;
    private boolean mEnableLocalRenderMode;

    private final Rect mContentViewVisibleRect = new Rect();
    /**
     * The front-buffer path is enabled only on pad devices.
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;

    /**
     * Each entry pairs the canvas width at recording time with the events recorded at that width.
     */
    private final List<Pair<Integer, List<MotionEvent>>> mPendingTouchDataList = new ArrayList<>();
    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;

        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {}
    }

    private void drawForUpOnMainThread(List<Point> points,
                                       boolean isFromTouchUpEvent,
                                       float actualRotation,
                                       RectF bitmapRect,
                                       List<Point> virtualPoints) {

        if (mBitmapForTouch == null) {
            return;
        }

        // The touch layer is cleared up front only for a real touch-up.
        if (mCanvasForTouch != null && isFromTouchUpEvent) {
            mCanvasForTouch.drawColor(0, PorterDuff.Mode.CLEAR);
        }


        float left = bitmapRect.left;
        float top = bitmapRect.top;
        float height = bitmapRect.height();
        float width = bitmapRect.width();

        // The temporary offscreen is sized to bitmapRect, and points are shifted by -left and -top
        // so its origin is the rect corner.
        OffscreenDraw tmpCurOffscreen = new OffscreenDraw((int) width, (int) height);

        tmpCurOffscreen.setPenType(mOffscreenForMainThread.getPenType());
        tmpCurOffscreen.setPenAlpha(mOffscreenForMainThread.getPenAlpha());
        tmpCurOffscreen.setPenColor(mOffscreenForMainThread.getPenColor());
        tmpCurOffscreen.setPenWidth(mOffscreenForMainThread.getPenWidth());
        tmpCurOffscreen.setScale(mOffscreenForMainThread.getScale());
        tmpCurOffscreen.setTextureBitmap(mOffscreenForMainThread.getTextureBitmap());

        // Unless pen size is locked, the scale copied above is replaced by one derived from the
        // current canvas width.
        if (!mLockPenSizeWhenScale) {
            tmpCurOffscreen.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        }

        tmpCurOffscreen.drawLines(ConvertUtil.convertToTouchPoint(virtualPoints, -left, -top),
                true, 0, 0,
                actualRotation, false);

        Rect tmpRect = tmpCurOffscreen.getLocalPosition();
        Bitmap tmpBitmap = null;

        if (tmpRect != null && !tmpRect.isEmpty()) {
            // If the touch bitmap was recreated at down, the visible rect and bitmap are refreshed
            // before drawing into it.
            if (mBitmapForTouchIsRecreatedWhenDown) {
                LogUtil.d(TAG, "drawForUpOnMainThread: bitmap is recreated, so check visible rect again");

                correctSurfaceViewSizeAndLocation(false);
                recreateBitmapForTouchIfNeed();
            }
            Bitmap resultBitmap = tmpCurOffscreen.getResultBitmap();
            // The result is placed in touch-bitmap coordinates, which start at the visible rect's
            // corner.
            mCanvasForTouch.drawBitmap(resultBitmap,
                    (left - mContentViewVisibleRect.left),
                    (top - mContentViewVisibleRect.top),
                    mPaintForOffscreenDraw);

            // keep a copy for the background, the offscreen result itself is recycled
            tmpBitmap = Bitmap.createBitmap(resultBitmap);
            // Only the copy survives, for the background draw below, and it is recycled
            // afterwards.
            resultBitmap.recycle();
        }

        tmpCurOffscreen.release();

        if (mEnableFrontBuffer) {
            if (!mHasPreparedSurfaceViewRender) {
                prepareSurfaceViewRender();
                mHasPreparedSurfaceViewRender = true;
            }

            renderFrontBufferedLayer(points, null, actualRotation);
        }

        mHasDrawnRealPoint = false;

        // A recognised shape is committed instead of the freehand ink; otherwise the touch bitmap
        // is composited.
        if (mShapeHelper.getShapeData() != null) {
            Bitmap shapeBitmap = mShapeHelper.getShapeBitmap();
            // 获取shape形状合成的bitmap
            if (shapeBitmap != null && !shapeBitmap.isRecycled() && mCanvasForDraw != null) {
                // 绘制shape到目标bitmap(绑定的canvas)上
                if (mEnableLocalRenderMode) {
                    // In local render mode the draw canvas uses visible-rect coordinates, while
                    // the background receives the shape at canvas coordinates.
                    mShapeHelper.drawShapeBitmapIfNeed(mCanvasForDraw, false,
                            -mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
                    float shapeLeft = mShapeHelper.getShapeBitmapLeft();
                    float shapeTop = mShapeHelper.getShapeBitmapTop();

                    RectF shapeBitmapRect = new RectF(
                            shapeLeft,
                            shapeTop,
                            shapeLeft +  shapeBitmap.getWidth(),
                            shapeTop + shapeBitmap.getHeight());
                    mBackgroundView.drawBitmapToBackground(shapeBitmap, null, shapeBitmapRect, false, true);
                } else {
                    mShapeHelper.drawShapeBitmapIfNeed(mCanvasForDraw, false, 0, 0);
                }
            }
        } else {
            // 未识别出shape，将笔迹bitmap合成到目标bitmap上
            if (mCanvasForDraw != null && mBitmapForTouch != null && !mBitmapForTouch.isRecycled()) {

                if (mEnableLocalRenderMode) {
                    mCanvasForDraw.drawBitmap(mBitmapForTouch, 0, 0, mCanvasPaint);
                    if (tmpBitmap != null) {
                        mBackgroundView.drawBitmapToBackground(tmpBitmap, null, bitmapRect, false, true);
                    }
                } else {
                    // Outside local render mode the touch bitmap covers only the visible rect, so
                    // it is placed at that rect's offset.
                    mCanvasForDraw.drawBitmap(mBitmapForTouch,
                            mContentViewVisibleRect.left,
                            mContentViewVisibleRect.top, mCanvasPaint);
                }
            }
        }

        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
            tmpBitmap.recycle();
        }

        // The touch layer is cleared once its content has been committed.
        mCanvasForTouch.drawColor(0, PorterDuff.Mode.CLEAR);

        mShapeHelper.recycleShapeBitmap();
        mShapeHelper.clearShapeData();
        // Clearing these points makes drawPredictIfNeed return early until a new stroke supplies
        // them.
        mRealBezierPoint = null;
        mRealPoint = null;

        if (mEnableLocalRenderMode) {
            mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
        }

        if (mEnableFrontBuffer) {
            mCanvasView.invalidate();

            a0_2.a(mCanvasView, () -> {
                if (mEnableFrontBuffer) {
                    releaseFrameRateHandle();
                }
            });

            mLastOnScreenTimeStamp = System.currentTimeMillis();
        } else {
            invalidate();
        }

        releaseFrameRateHandle();
    }

    private void drawLassoStrokeUseOffscreenDraw(List<Stroke> allSelectedList, int curCanvasWidth,
                                                 float paintOffset, float strokeXOffset, float strokeYOffset, Canvas canvas) {
        OffscreenDraw tempOffScreenDraw = new OffscreenDraw(canvas.getWidth(), canvas.getHeight());

        for (int i = 0; i < allSelectedList.size(); i++) {
            Stroke stroke = allSelectedList.get(i);
            if (stroke.isCleared()) {
                continue;
            }
            // A ratio of -1 means the stroke stored none, so the ratio derived from the canvas
            // width is used.
            float ratio = stroke.getPenSizeRatio() != -1 ? stroke.getPenSizeRatio() : getPenSizeScaleRatioForCanvas(curCanvasWidth);
            TextureUtil.setOffscreenDrawPaint(mContext, tempOffScreenDraw, stroke.getPen(), ratio * paintOffset);

            // Strokes before index i are passed to decide the source mode for this stroke.
            List<Stroke> notEraseStrokes = allSelectedList.subList(0, i);
            // Pen types 5 and 4 also apply the stroke's own scale factor.
            if (stroke.getPen().getPenType() == 5 || stroke.getPen().getPenType() == 4) {
                tempOffScreenDraw.setScale(ratio * paintOffset * stroke.getScaleFactor());
                tempOffScreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, strokeXOffset, strokeYOffset, paintOffset),
                        false, 0, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, notEraseStrokes));
            } else {
                tempOffScreenDraw.setScale(ratio * paintOffset);
                tempOffScreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, strokeXOffset, strokeYOffset, paintOffset),
                        false, 0, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, notEraseStrokes));
            }
        }

        // Everything is drawn into one full-size bitmap, composited at the origin, then recycled.
        Bitmap newBitmap = tempOffScreenDraw.getFullBitmap();
        if (newBitmap != null && !newBitmap.isRecycled()) {
            canvas.drawBitmap(newBitmap, 0, 0, mCanvasPaint);
            newBitmap.recycle();
        }

        tempOffScreenDraw.release();
    }

    private void drawOneLineUseOffscreenDraw(List<Point> points, float scale) {

        if (mOffscreenForMainThread == null || mCanvasForTouch == null) {
            return;
        }

        // A line needs at least two points.
        if (points.size() < 2) {
            LogUtil.d(TAG, "drawOneLineUseOffscreenDraw: less than 2 points, so return");
            return;
        }

        if (mEnableLocalRenderMode) {
            mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(points,
                    -mContentViewVisibleRect.left, -mContentViewVisibleRect.top),
                    true, 0, 0, scale, false);
        } else {
            mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(points),
                    true, 0, 0,
                    scale, false);
        }


        Rect localPosition = mOffscreenForMainThread.getLocalPosition();
        if (localPosition != null && !localPosition.isEmpty()) {
            mCanvasForTouch.save();

            // The touch bitmap covers only the visible rect here, so canvas coordinates are
            // shifted; save and restore keep the translation local.
            if (!mEnableLocalRenderMode) {
                mCanvasForTouch.translate(-mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
            }
            mCanvasForTouch.drawBitmap(mOffscreenForMainThread.getResultBitmap(), localPosition.left, localPosition.top, mPaintForOffscreenDraw);

            mCanvasForTouch.restore();
        }

    }

    private void drawPendingStrokeIfNeed(int setCanvasWith, boolean isSetFinished) {
        // Replay only once the last outstanding canvas-size change has finished, that is, when the
        // counter is back to zero.
        if (isSetFinished && mCountOfSetCanvasSize == 0) {
            if (mEnableLocalRenderMode && mWaitingToNotifyVisibleRectChange) {
                LogUtil.d(TAG, "drawPendingStrokeIfNeed: canvas size changed, so execute notifyVisibleRectChange");
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = false;
                checkVisibleRectChangedInternal();
            }

            if (mPendingTouchDataList.isEmpty()) {
                mNeedPendingEvents = false;
                return;
            }

            float scale;
            Matrix matrix = new Matrix();

            // Iterating a snapshot lets the field be cleared before replay, so anything touchEvent
            // adds to mPendingTouchDataList lands in the emptied list and cannot disturb this
            // loop.
            List<Pair<Integer, List<MotionEvent>>> pendingTouchDataList = new ArrayList<>(mPendingTouchDataList);
            mPendingTouchDataList.clear();

            for (Pair<Integer, List<MotionEvent>> pendingTouchData : pendingTouchDataList) {
                int width = pendingTouchData.first;
                List<MotionEvent> motionEventList = pendingTouchData.second;
                // 计算 origin 与 new 画布的缩放比例
                scale = (float) setCanvasWith / width;
                matrix.reset();
                matrix.setScale(scale, scale);
                for (MotionEvent event : motionEventList) {
                    // 将 event 缩放到与 new 画布等比例的值
                    event.transform(matrix);
                    touchEvent(event);
                }
            }
            LogUtil.d(TAG, "drawPendingStrokeIfNeed: clear pending list");
        }
    }

    private void drawPredictIfNeed(Canvas canvas) {
        // Prediction is skipped when it is disabled, when the front buffer draws instead, for pen
        // types 8, 6 and 7, or while any of the three curve points is unset.
        if (!mEnablePredict || mEnableFrontBuffer || mCurrentPen == null || mCurrentPen.getPenType() == 8 || mCurrentPen.getPenType() == 6 || mCurrentPen.getPenType() == 7 ||
                mBitmapForPredict == null || mOffscreenForPredict == null || mRealPoint == null || mRealBezierPoint == null || mPredictPoint == null) {
            return;
        }

        // The prediction layer is drawn only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.d(TAG, "drawPredictIfNeed: is not main thread");
            return;
        }

        Path path = new Path();
        path.moveTo(mRealBezierPoint.getX(), mRealBezierPoint.getY());
        path.quadTo(mRealPoint.getX(), mRealPoint.getY(), mPredictPoint.getX(), mPredictPoint.getY());

        RectF rectF = new RectF();
        path.computeBounds(rectF, false);
        // A zero-area curve has nothing to predict.
        if (rectF.isEmpty()) {
            return;
        }

        List<Point> virtualPoints = DoodleUtil.generateVirtualPredictPoints(mRealBezierPoint, mRealPoint, mPredictPoint);
        if (virtualPoints.isEmpty()) {
            return;
        }

        mOffscreenForPredict.clearScreen();
        mCanvasForPredict.drawColor(0, PorterDuff.Mode.CLEAR);

        // The offset is half the diagonal of a square as wide as the scaled pen. For example, a
        // size of 10 at ratio 1 gives about 7.07 px, so the stroke edge is not cut at the bounds
        // corner.
        float left = rectF.left - (float) (mCurrentPen.getPenSize() * getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth) / 2 * Math.sqrt(2));
        float top = rectF.top - (float) (mCurrentPen.getPenSize() * getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth) / 2 * Math.sqrt(2));
        mOffscreenForPredict.drawLines(ConvertUtil.convertToTouchPoint(virtualPoints),
                false, left, top, mPredictRotation, false);
        Bitmap predictBitmap = mOffscreenForPredict.getFullBitmap();
        if (predictBitmap != null && !predictBitmap.isRecycled()) {
            mCanvasForPredict.drawBitmap(predictBitmap, 0, 0, mPaintForOffscreenDraw);
            predictBitmap.recycle();

            canvas.drawBitmap(mBitmapForPredict, left, top, mCanvasPaint);
        }

    }

    private void drawStrokeList(List<Stroke> list) {
        boolean shouldScroll = false;
        if (list == null || list.isEmpty()) {
            return;
        }
        // A copy of the visible rect is passed so later changes to the field do not affect this
        // draw.
        OffscreenDrawResult result = drawStrokeListUseOffscreen(mCurCanvasWidth, mCurCanvasHeight,
                new Rect(mContentViewVisibleRect),
                list, null, shouldScroll, false, false);
        if (result == null) {
            return;
        }
        // Compositing into the draw canvas and recycling happen on the main looper.
        mMainHandler.post(() -> {

            Bitmap bitmap = result.bitmap;
            Rect bitmapRect = result.rect;

            if (bitmap == null || bitmap.isRecycled() || bitmapRect == null) {
                return;
            }

            if (mCanvasForDraw != null) {
                // An empty rect means the bitmap spans the whole canvas and goes at the origin.
                if (bitmapRect.isEmpty()) {
                    mCanvasForDraw.drawBitmap(bitmap, 0, 0, mCanvasPaint);
                } else {
                    mCanvasForDraw.drawBitmap(bitmap, bitmapRect.left, bitmapRect.top, mCanvasPaint);
                }
            }

            bitmap.recycle();
            invalidate();
        });
    }

}
