package com.vivo.penengine.engine.draw;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.beautify.IBeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.IChangeColorHelper;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DrawFormulaResultStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.PressureUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawModule implements IDrawModule,
        VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback,
        OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";


    // Redo stack
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    /**
     * Guards mRedoStepList.
     */
    private final Object mLockForRedoStack = new Object();


    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    /**
     * Guards mStrokesRectF.
     */
    private final Object mLockForStrokesRect = new Object();
    /**
     * -1 means no real pen type, which lets cancelOnMainThread dismiss the tool popups.
     */
    private int mRealPenType = -1;


    /********************************** 画笔数据 *********************************************************/

    // Cached touch points used to generate the Bezier curve, in canvas coordinates
    private final List<Point> mTouchPointList = new ArrayList<>();

    private Point mPredictPoint;
    private Point mRealBezierPoint;
    private Point mRealPoint;
    private boolean mHasDrawnRealPoint;

    // Handler of main thread
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private DrawHandler mDrawHandler;

    // Width and height of the current canvas
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;


    // Current display area on the screen
    private final Rect mContentViewVisibleRect = new Rect();


    /********************************** 画布相关 *********************************************************/

    // Union of the bounds of the drawn strokes
    private RectF mStrokesRectF = new RectF();

    private Bitmap mBitmapForTouch;
    private Bitmap mBitmapForTransition;
    private Canvas mCanvasForDraw;
    private Canvas mCanvasForPredict;
    private Canvas mCanvasForTouch;
    private OffscreenDraw mOffscreenForMainThread;


    /**
     * Front-buffered rendering is used only on pad devices.
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;
    private boolean mEnableLocalRenderMode;
    private boolean mHasPreparedSurfaceViewRender;
    private boolean mHasReleased;

    private final Context mContext;
    private final BackgroundView mBackgroundView;
    private InkSurfaceView mInkSurfaceView;

    // Configuration of the current pen
    private final Pen mCurrentPen;

    // Callback listener
    private DrawStatusListener mDrawStatusListener;
    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;
    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private IChangeColorHelper mChangeColorHelper;
    private IBeautifyHelper mBeautifyHelper;
    private IShapeHelper mShapeHelper;
    private ISmartAssistant mSmartAssistant;
    private ITapeHelper mTapeHelper;


    private int mTargetWritingVibrateWaveform;

    private void cancelOnMainThread() {

        LogUtil.d(TAG, "cancelOnMainThread");
        // Popups are dismissed only while no real pen type is recorded (-1).
        if (mRealPenType == -1) {
            mLassoHelper.releaseLassoMenuPopupWindow();
            mChangeColorHelper.dismissPopupWindow();
            mBeautifyHelper.dismissPopupWindow();
        }
        // Clear the last touch point
        mRealPoint = null;
        mRealBezierPoint = null;


        // Clear Offscreen Canvas
        if (mCanvasForTouch != null) {
            mCanvasForTouch.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Recycling the cache bitmap of shape
        mShapeHelper.recycleShapeBitmap();
        mShapeHelper.clearShapeData();

        // Clear prediction layer data
        if (mCanvasForPredict != null) {
            mCanvasForPredict.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (mEnableFrontBuffer) {
            // Discard front buffer drawn frame and swap back front buffer again.
            mInkSurfaceView.cancelMultiBufferedLayer();
        }
        mHasDrawnRealPoint = false;

        // invalidate here, make sure the last frame can be erased
        invalidate();

        releaseFrameRateHandle();

    }

    private boolean checkIsDirectInsertFormula(BaseStep step) {
        if (step instanceof DrawFormulaResultStep) {
            DrawFormulaResultStep formulaResultStep = (DrawFormulaResultStep) step;
            // Only formula result steps can be direct inserts; every other step returns false.
            return formulaResultStep.isDirectoryInsert();
        } else {
            return false;
        }
    }

    private void checkVisibleRectChangedInternal() {
        LogUtil.d(TAG, "checkVisibleRectChangedInternal");
        notifyVisibleRectChanged();
    }

    private void clearAllData() {
        mLassoHelper.resetLasso();
        mLassoHelper.clearCopiedLassoData();
        mEraserHelper.clearEraserData();
        mShapeHelper.clearShapeData();
        if (mSmartAssistant != null) {
            mSmartAssistant.clear();
        }
        clearUndoStepList();
        clearRedoStepList();
        mCurStrokeList.clear();
        postClearCanvas();
        mTouchPointList.clear();
        // The isRecycled check avoids recycling twice, and the field is nulled so the bitmap is
        // not reused.
        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;
    }

    private void clearContentAndLassoInternal() {
        // Release the popup window first
        mLassoHelper.releaseLassoMenuPopupWindow();
        mLassoHelper.releaseAdjustFrameView();
        mBeautifyHelper.dismissPopupWindow();

        // Clear Content Data
        if (mCanvasForDraw != null) {
            mCanvasForDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (mEnableLocalRenderMode) {
            mBackgroundView.clearBackground(true);
        }

        // Clear Lasso Related Data
        mLassoHelper.recycleLassoBitmap();

        // Clear Tape Data
        mTapeHelper.recycleTapeBitmap();

        // Clear bitmap
        recycleBitmapForTransitionData();

        mRealBezierPoint = null;
        mRealPoint = null;
        mPredictPoint = null;

        invalidate();

    }

    private void clearRedoStepList() {
        boolean isRedoStepListEmpty;
        // The empty check and the clear share one lock, so the listener is told about exactly the
        // steps removed. Listeners are called outside the lock.
        synchronized (mLockForRedoStack) {
            isRedoStepListEmpty = mRedoStepList.isEmpty();
            mRedoStepList.clear();
        }

        // Notify the listener that the redo stack was cleared
        if (!isRedoStepListEmpty && mUndoRedoStackChangedListener != null) {
            mUndoRedoStackChangedListener.onRedoStackCleared();
        }

        if (mDrawStatusListener != null) {
            mDrawStatusListener.onStepChanged(StepType.CLEAR_REDO);
        }
    }


    private void correctSurfaceViewSizeAndLocation(boolean realCorrect) {
        LogUtil.d(TAG, "correctSurfaceViewSizeAndLocation: " + realCorrect);
        // 修正后记录当前的内容区域大小
        if (realCorrect) {
            // 更新 ContentView 显示区域
            mContentViewVisibleRect.set(getCurrentVisibleRect());
            realCorrectSurfaceViewSizeAndLocation();
        } else {
            checkVisibleRectChangedInternal();
        }
    }

    private void dispatchPenTouchDownEvent(int toolType, MotionEvent event) {
        // 6 and 7 go to the eraser, 8 to the lasso
        switch (toolType) {
            case 6:
            case 7:
                mEraserHelper.realEraser(event);
                break;
            case 8:
                mLassoHelper.onLassoDown(event);
                break;
            // All other tool types take the normal drawing path.
            default:
                onDown(event);
                break;
        }
    }

    // Draws the offscreen result bitmaps onto the background view, then notifies the draw handler
    private void drawBackgroundIfNeed(OffscreenDrawResult result, Rect visibleRect) {
        // Result rects are offset by the visible rect to get content coordinates, and the size
        // comes from the bitmap. For example, visible left 100, rect left 20 and bitmap width 50
        // give left 120 and right 170.
        if (result != null && result.rect != null && !result.rect.isEmpty()) {
            mBackgroundView.updateVisibleRect(visibleRect);
            RectF drawingRectInContent = new RectF();
            drawingRectInContent.left = visibleRect.left + result.rect.left;
            drawingRectInContent.top = visibleRect.top + result.rect.top;
            drawingRectInContent.right = drawingRectInContent.left + result.bitmap.getWidth();
            drawingRectInContent.bottom = drawingRectInContent.top + result.bitmap.getHeight();
            mBackgroundView.drawBitmapToBackground(result.bitmap, null, drawingRectInContent, false, true);
        }
        if (result != null && result.tapeRect != null && !result.tapeRect.isEmpty()) {
            mBackgroundView.updateVisibleRect(visibleRect);
            RectF drawingRectInContent = new RectF();
            drawingRectInContent.left = visibleRect.left + result.tapeRect.left;
            drawingRectInContent.top = visibleRect.top + result.tapeRect.top;
            drawingRectInContent.right = drawingRectInContent.left + result.tapeBitmap.getWidth();
            drawingRectInContent.bottom = drawingRectInContent.top + result.tapeBitmap.getHeight();
            // The tape bitmap is drawn with the fourth flag true, unlike the stroke bitmap above.
            mBackgroundView.drawBitmapToBackground(result.tapeBitmap, null, drawingRectInContent, true, true);
        }

        // Draw finished, send message
        Message drawFinishedMsg = Message.obtain();
        // The finished message is sent even when result is null or nothing was drawn.
        drawFinishedMsg.what = 276;
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(drawFinishedMsg);
        }
    }

    private void drawForMove(List<Point> points, Stroke stroke, Point bezierPoint, Point realPoint) {
        // Fewer than two points cannot form a segment.
        if (points.size() < 2) {
            return;
        }
        // With exactly two points, the first point's pressure is derived from the second. For
        // example, a second pressure of 0.5 gives 0.35 before the pen-type filter.
        if (points.size() == 2) {
            float pressure = PressureUtil.filterPressureWithFactor(points.get(1).getPressure() * 0.7f,
                    stroke.getPen().getPenType());
            points.get(0).setPressure(pressure);
        }
        // Generate point data of virtual point
        List<Point> virtualPoints = DoodleUtil.generateVirtualPoints(points);

        List<Point> curStrokePoint = stroke.getPoints(false);
        // On the first segment, the first virtual point becomes the stroke's ACTION_DOWN and takes
        // the first touch point's angle. Later segments skip the first virtual point unless it is
        // the only one.
        if (points.size() == 2) {
            Point point = virtualPoints.get(0);
            point.setAction(MotionEvent.ACTION_DOWN);
            point.setDegree(points.get(0).getDegree());
            curStrokePoint.addAll(virtualPoints);
        } else if (virtualPoints.size() == 1) {
            curStrokePoint.addAll(virtualPoints);
        } else {
            curStrokePoint.addAll(virtualPoints.subList(1, virtualPoints.size()));
        }
        ArrayList<Point> virtualPointClone = new ArrayList<>();
        // Below three points, start-segment pressure is rewritten across the whole stroke. The
        // whole stroke list is then sent instead of only the new virtual points, so the rewritten
        // start gets redrawn.
        if (points.size() < 3) {
            PressureUtil.processStartSegmentOfStroke(curStrokePoint, stroke.getPen().getPenType());
            virtualPoints = curStrokePoint;
        }

        // Copies are posted, so later edits to the stroke's list (start-segment rewrite, dedupe,
        // filtering) do not change what the main thread draws.
        for (int i = 0; i < virtualPoints.size(); i++) {
            virtualPointClone.add(new Point(virtualPoints.get(i)));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("points", virtualPointClone);
        bundle.putParcelable("bezier_point", bezierPoint);
        bundle.putParcelable("real_point", realPoint);
        // The flag reads the field mTouchPointList rather than the points parameter, so it
        // reflects the shared touch cache when exactly two touch points are cached.
        bundle.putBoolean("last_is_down", mTouchPointList.size() == 2);
        bundle.putFloat("rotation", stroke.getRotation());
        bundle.putInt("touch_point_size", points.size());

        Message message = Message.obtain();
        message.what = 770;
        message.setData(bundle);
        mMainHandler.sendMessage(message);

    }


    private void drawForMoveOnMainThread(List<Point> touchPoints, Point bezierPoint,
                                         Point realPoint, boolean lastIsDown, float redrawPenRadius,
                                         int touchPointSize) {
        // Without a touch bitmap there is nothing to draw into.
        if (mBitmapForTouch == null) {
            return;
        }

        // The front-buffered surface render is prepared lazily, once, on the first move drawn.
        if (mEnableFrontBuffer && !mHasPreparedSurfaceViewRender) {
            prepareSurfaceViewRender();
            mHasPreparedSurfaceViewRender = true;
        }

        // Clear Offscreen Canvas
        if (mCanvasForTouch != null && lastIsDown) {
            mCanvasForTouch.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // A touchPointSize below 3 means the whole stroke was resent, so the offscreen is cleared
        // first to avoid drawing the start segment twice.
        if (touchPointSize < 3) {
            mOffscreenForMainThread.clearScreen();
        }
        // Copies are kept so the stored points do not share state with the posted ones.
        mRealBezierPoint = new Point(bezierPoint);
        mRealPoint = new Point(realPoint);

        if (mEnableFrontBuffer) {
            List<Point> predictPoints = null;
            if (mPredictPoint != null) {
                predictPoints = DoodleUtil.generateVirtualPredictPoints(mRealBezierPoint, mRealPoint, mPredictPoint);
            }
            renderFrontBufferedLayer(touchPoints, predictPoints, redrawPenRadius);
        } else {
            drawOneLineUseOffscreenDraw(touchPoints, redrawPenRadius);

            invalidate();
        }

        mHasDrawnRealPoint = true;


    }

    /**
     * @param points stroke中原始点，不包含虚拟点
     */
    private void drawForUp(List<Point> points, Stroke stroke) {
        ArrayList<Point> totalPointClone;
        List<Point> virtualPoints;
        List<Point> stokePoint = stroke.getPoints(false);
        // Two raw points are stored and drawn as they are, with no virtual points generated.
        if (points.size() == 2) {
            stokePoint.addAll(points);
            virtualPoints = points;
        } else {
            // Generate point data of virtual point
            virtualPoints = DoodleUtil.generateVirtualPoints(points);
            Point lastVirPoint = virtualPoints.get(virtualPoints.size() - 1);
            Point lastPoint = points.get(points.size() - 1);
            // The stroke always ends at the last raw point. If the last virtual point already sits
            // there, it is marked ACTION_UP; otherwise the raw point is appended.
            if (lastVirPoint.getX() == lastPoint.getX() && lastVirPoint.getY() == lastPoint.getY()) {
                lastVirPoint.setAction(MotionEvent.ACTION_UP);
            } else {
                virtualPoints.add(points.get(points.size() - 1));
            }
            stokePoint.addAll(virtualPoints);
            // A single virtual point cannot form a segment, so it is paired with the stroke point
            // before it. This needs at least one earlier point in the stroke.
            if (virtualPoints.size() == 1) {
                List<Point> tempList = new ArrayList<>();
                tempList.add(stokePoint.get(stokePoint.size() - 2));
                tempList.add(virtualPoints.get(0));
                virtualPoints = tempList;
            }
        }
        // Drop repeated move points at the same position and repeated up points
        boolean isPrevMove = false;
        boolean isPrevUp = false;
        float lastX = -1;
        float lastY = -1;
        Iterator<Point> iterator = stroke.getPoints(false).iterator();
        while (iterator.hasNext()) {
            Point curPoint = iterator.next();
            // The flags and last position are updated even from removed points. A run of
            // same-position moves therefore keeps only its first point, and a run of up points
            // keeps only the first up.
            if (isPrevMove && curPoint.getAction() == MotionEvent.ACTION_MOVE && curPoint.getX() == lastX && curPoint.getY() == lastY) {
                iterator.remove();
            }
            if (isPrevUp && curPoint.getAction() == MotionEvent.ACTION_UP) {
                iterator.remove();
            }
            lastX = curPoint.getX();
            lastY = curPoint.getY();
            isPrevMove = curPoint.getAction() == MotionEvent.ACTION_MOVE;
            isPrevUp = curPoint.getAction() == MotionEvent.ACTION_UP;
        }

        boolean shouldDrawInSubThread = true;
        ShapeData shapeData = mShapeHelper.getShapeData();
        // A recognized shape replaces the freehand points with the shape's origin points and skips
        // the sub-thread redraw.
        if (shapeData != null) {
            stroke.getPoints(false).clear();
            stroke.setPoints(shapeData.getOriginPoints());
            shouldDrawInSubThread = false;
        }

        ArrayList<Point> virtualPointClone = new ArrayList<>();
        for (int i = 0; i < virtualPoints.size(); i++) {
            Point point = virtualPoints.get(i);
            virtualPointClone.add(new Point(point));
        }
        // End-segment pressure is shaped only for freehand strokes, not shape strokes.
        if (shapeData == null) {
            PressureUtil.processEndSegmentOfStroke(stroke.getPoints(true), stroke.getPen().getPenType());
        }

        // Compute the bounds of the stroke
        float lastRedrawPenRadius = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        final RectF strokeBound = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, lastRedrawPenRadius));
        strokeBound.set(MathUtil.getOptimumRect(strokeBound));

        // A two-point stroke gets one shared pressure, the larger of the two with a floor of 0.1.
        // For example, 0.04 and 0.06 become 0.1, and 0.3 and 0.2 become 0.3. Only these two points
        // are then posted.
        if (stroke.getPoints(true).size() == 2) {
            Point start = stroke.getPoints(true).get(0);
            Point end = stroke.getPoints(true).get(1);
            float pressure = Math.max(start.getPressure(), end.getPressure());
            if (pressure < 0.1f) {
                pressure = 0.1f;
            }
            start.setPressure(pressure);
            end.setPressure(pressure);
            virtualPointClone.clear();
            virtualPointClone.add(new Point(start));
            virtualPointClone.add(new Point(end));
        }

        totalPointClone = new ArrayList<>();
        for (Point point : stroke.getPoints(true)) {
            Point totalPoint = new Point(point);
            totalPointClone.add(totalPoint);
        }

        // mStrokesRectF is read and written from more than one thread, so the union is done under
        // its lock.
        synchronized (mLockForStrokesRect) {
            final RectF union = MathUtil.union(mStrokesRectF, strokeBound);
            mStrokesRectF.set(union);
        }

        final Message message = Message.obtain();
        message.what = 771;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("points", virtualPointClone);
        bundle.putBoolean("last_is_down", points.size() == 2);
        bundle.putFloat("rotation", stroke.getRotation());
        bundle.putParcelable("stroke_bound", strokeBound);
        bundle.putParcelableArrayList("total_points", totalPointClone);
        message.setData(bundle);
        mMainHandler.sendMessage(message);

        // Filtering runs after the message is posted; the message holds copies, so the drawn
        // points are unaffected. For example, pen size 4 at ratio 1.5 gives a minimum distance of
        // 6.
        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float minPointDistance = mCurrentPen.getPenSize() * penSizeScaleRatio;
        DoodleUtil.filterPointListIfNeed(
                stroke.getPoints(false),
                penSizeScaleRatio,
                minPointDistance,
                mCurrentPen.getPenType()
        );

        if (shouldDrawInSubThread) {
            drawInVisibleArea(stroke);
        }

    }

    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        /**
         * Instances are created only inside DrawModule.
         */
        private OffscreenDrawResult() {
        }
    }

}
