package com.vivo.penengine.engine.draw;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.core.view.a0_2;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.PressureUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DrawModule implements
        IDrawModule,
        VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback,
        OnChangeColorOperationCallback, OnBeautifyOperationCallback,
        OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";

    private float mBasePenSizeScaleRatio;
    // 随着画布缩放是否锁定笔迹大小
    private boolean mLockPenSizeWhenScale;

    private final List<BaseStep> mUndoStepList = new ArrayList<>();

    private DrawStatusListener mDrawStatusListener;


    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;

    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final View mContentView;
    private final View mCanvasView;
    private final BackgroundView mBackgroundView;
    private final Pen mCurrentPen;

    // 真实的笔触类型，在显示套索菜单而自动切换笔型时，记录切换前的笔触类型
    // Actual pen type, recorded before the pen is switched automatically for the lasso menu
    private int mRealPenType = -1;

    private InkSurfaceView mInkSurfaceView;
    private Bitmap mBitmapForDraw;
    // 随笔绘制的点位信息
    // Touch points written
    private final List<Point> mTouchPointList = new ArrayList<>();

    // 正在绘制的笔迹
    // Stroke in writing
    private Stroke mDrawingStroke;
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private int mCurCanvasWidth = -1;
    // 内容view的可视区域
    private final Rect mContentViewVisibleRect = new Rect();

    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    // 是否启用手写
    private boolean mIsEnableHandWriting = !DeviceUtil.isStylusSupported();
    // 上一次DOWN事件是否被拦截
    // 如果是则在MOVE和UP事件中不进行处理
    private boolean mIsLeach = false;
    // 是否连接到了智能笔
    private boolean mIsBluetoothPenConnected = false;

    /**
     * Starts true, so notifyPathLoaded does nothing until this is reset to false.
     */
    private boolean mHasInvokedPathLoaded = true;
    private ILassoHelper mLassoHelper;

    private boolean mIsTouching;
    private VelocityTracker mVelocityTracker;
    private ITapeHelper mTapeHelper;
    // 预测笔迹时的旋转角度，使预测笔迹和完整笔迹的旋转角度保持一致
    private float mPredictRotation;

    /**
     * Holder for offscreen render output: a stroke bitmap and a tape bitmap, each with its
     * rectangle.
     */
    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {}
    }

    /**
     * The scaled distance is capped at the source stroke's total length. With scale 2, distance 30
     * and total 50, the result is min(60, 50) = 50.
     */
    private static Float _lambda$scaleStrokeIfNeed$4(float scale, SplitStroke stroke, Float distance) {
        // 缩放后的距离不超过原始笔迹的总长度
        return Math.min(distance.floatValue() * scale, stroke.getOriginStroke().getTotalDistance());
    }

    private void _lambda$setCanvasSize$0() {
        mLassoHelper.clearLassoPointAndPath();
    }

    private void _lambda$showLassoMenu$5(long downTime, int x, int y) {
        LogUtil.d(TAG, "showLassoMenu: dispatch cancel");
        MotionEvent cancelEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_CANCEL, x, y, 0);
        mContentView.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private void _lambda$showLassoMenu$6(int x, int y) {
        int penType = mCurrentPen.getPenType();
        LogUtil.d(TAG, "showPasteMenu: x=" + x + ", y=" + y + ", cur pen=" + penType);
        long uptimeMillis = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, x, y, 0);
        // A press inside the tape area shows no menu and leaves the pen type unchanged.
        if (mTapeHelper.isDownInTapeArea(downEvent)) {
            LogUtil.d(TAG, "showLassoMenu: down in tape area");
            downEvent.recycle();
            return;
        }
        downEvent.recycle();
        // 切换为类型8的笔前记录原笔型
        if (penType != 8) {
            mRealPenType = penType;
            mCurrentPen.setPenType(8);
        }
        mLassoHelper.showLassoMenu(x, y);
        // The cancel is posted to the main handler instead of being dispatched inline.
        if (mIsTouching) {
            // 正在触摸时分发取消事件，结束当前手势
            mMainHandler.post(() -> _lambda$showLassoMenu$5(uptimeMillis, x, y));
        }
    }

    /**
     * The background region is cleared while dirtyRect is still in its incoming coordinates.
     * dirtyRect is then shifted in place by the visible rect's origin. The stroke bitmap is drawn
     * first and the tape bitmap second, so tape ends up on top.
     */
    private void _lambda$updateBackgroundIfNeed$19(RectF dirtyRect, RectF dstRect) {
        mBackgroundView.cropAndClearBitmap(dirtyRect);
        dirtyRect.offset(-mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
        Rect optimumRect = MathUtil.getOptimumRect(dirtyRect);
        mBackgroundView.drawBitmapToBackground(mBitmapForDraw, optimumRect, dstRect, false, true);
        mBackgroundView.drawBitmapToBackground(mTapeHelper.getTapeBitmap(), optimumRect, dstRect, true, true);
    }

    static void callRealSave(DrawModule module, String path) {
        module.realSave(path);
    }

    static void callRealSetBaseLayer(DrawModule module, Bitmap bitmap) {
        module.realSetBaseLayer(bitmap);
    }

    static void callRealSetCanvasSize(DrawModule module, int width, int height, Rect rect) {
        module.realSetCanvasSize(width, height, rect);
    }

    static void callRealSetPen(DrawModule module, Pen pen) {
        module.realSetPen(pen);
    }

    /**
     * This fires once. While the listener is null the flag stays false, so a later call can still
     * deliver the result. The visible-rect check always runs on the main thread.
     */
    private void notifyPathLoaded(boolean isSuccess) {
        if (this.mHasInvokedPathLoaded) {
            return;
        }
        if (mDrawStatusListener == null) {
            return;
        }
        LogUtil.d(TAG, "notifyPathLoaded: " + isSuccess);
        mDrawStatusListener.onPathLoaded(isSuccess);
        this.mHasInvokedPathLoaded = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            checkVisibleRectChangedInternal();
        } else {
            mMainHandler.post(() -> checkVisibleRectChangedInternal());
        }
    }

    /**
     * A redo moves the step id from the redo stack to the undo stack.
     */
    private void notifyRedoStackChanged(BaseStep step) {
        if (null != mUndoRedoStackChangedListener) {
            long id = step.getStepId();
            mUndoRedoStackChangedListener.onRedoStackPopped(id);
            mUndoRedoStackChangedListener.onUndoStackAdded(id);
        }
    }

    private void notifyStepChanged(StepType type) {
        if (null != this.mDrawStatusListener) {
            this.mDrawStatusListener.onStepChanged(type);
        }
    }

    /**
     * An undo moves the step id from the undo stack to the redo stack.
     */
    private void notifyUndoStackChanged(BaseStep step) {
        if (null != mUndoRedoStackChangedListener) {
            long id = step.getStepId();
            mUndoRedoStackChangedListener.onUndoStackPopped(id);
            mUndoRedoStackChangedListener.onRedoStackAdded(id);
        }
    }

    /**
     * Does nothing when the DOWN was intercepted. The last stroke is removed only when a lasso pen
     * switch was recorded, or when a non-8 pen is mid-touch.
     */
    private void onCancel() {
        if (mIsLeach) {
            return;
        }
        LogUtil.d(TAG, "onCancel: strokes size=" + mCurStrokeList.size() + ", steps size=" + mUndoStepList.size());
        mDrawingStroke = null;
        mTouchPointList.clear();
        int currentPenType = mCurrentPen.getPenType();
        StylusUseTimeConfig.resetPenUseTime();

        // 移除本次手势添加的最后一笔
        if ((mRealPenType != -1 || (currentPenType != 8 && mIsTouching)) && !mCurStrokeList.isEmpty()) {
            LogUtil.d(TAG, "remove stroke");
            mCurStrokeList.remove(mCurStrokeList.size() - 1);
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mMainHandler.sendEmptyMessage(772);
    }

    private void onDown(MotionEvent motionEvent) {
        int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
        // Non-stylus input with handwriting disabled sets mIsLeach. MOVE, UP and cancel are then
        // ignored until the next DOWN.
        if (!(toolType == MotionEvent.TOOL_TYPE_STYLUS || isCanHandWriting())) {
            // 非手写笔且不允许手写时拦截DOWN事件，后续MOVE和UP事件也不处理
            LogUtil.d(TAG, "onDown: event type=" + toolType + ", enable Handwriting=" + mIsEnableHandWriting
                    + ", bluetoothPen connected=" + mIsBluetoothPenConnected);
            mIsLeach = true;
            return;
        }
        mIsLeach = false;
        Stroke stroke = new Stroke();
        stroke.setId(mStrokeIdBuilder.generateStrokeId());
        // Each stroke gets its own Pen instance built from the current pen.
        stroke.setPen(new Pen(mCurrentPen));

        // The base ratio is fixed onto the stroke at DOWN, so later changes do not affect strokes
        // already drawn.
        if (mLockPenSizeWhenScale) {
            stroke.setPenSizeRatio(mBasePenSizeScaleRatio);
        }
        //开始记录笔使用时时间
        if (mCurrentPen.getPenType() == 1) {
            StylusUseTimeConfig.setBallPointPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 2) {
            StylusUseTimeConfig.setFountainPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 4) {
            StylusUseTimeConfig.setPencilPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 5) {
            StylusUseTimeConfig.setWatercolorPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 3) {
            StylusUseTimeConfig.setMarkPenStartTime(System.currentTimeMillis());
        }
        Point pt = DoodleUtil.generatePoint(motionEvent);
        pt.setPressure(PressureUtil.processDownPressure(motionEvent.getPressure(),
                mCurrentPen.getPenType()));
        mTouchPointList.clear();
        mTouchPointList.add(pt);

        mDrawingStroke = stroke;
        mCurStrokeList.add(stroke);
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();

        // Reset so each marker stroke predicts its own rotation.
        mPredictRotation = 0.0f;

        invalidate();

        // The handler message carries a separate Point, not the instance stored in
        // mTouchPointList.
        Message message = Message.obtain();
        message.what = 769;
        message.obj = new Point(pt);
        mMainHandler.sendMessage(message);
    }

    private void onMove(MotionEvent motionEvent) {
        if (mIsLeach) {
            return;
        }
        if (mDrawingStroke == null) {
            return;
        }
        Point pt = new Point();
        pt.setAction(2);
        pt.setType(motionEvent.getToolType(motionEvent.getActionIndex()));

        pt.setX(motionEvent.getX());
        pt.setY(motionEvent.getY());

        List<Point> rawPoints = mDrawingStroke.getPoints(true);
        // Falls back to the DOWN point's pressure while the stroke has no raw points yet.
        float lastPressure = rawPoints.isEmpty() ? mTouchPointList.get(0).getPressure() : rawPoints.get(rawPoints.size() - 1).getPressure();

        pt.setPressure(PressureUtil.processMovePressure(motionEvent.getPressure(),
                lastPressure, mCurrentPen.getPenType()));
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        // 1000 gives pixels per second. The speed is the vector length: vx 300 and vy 400 give
        // 500.
        mVelocityTracker.computeCurrentVelocity(1000);
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        float Velocity = (float) Math.sqrt(vx * vx + vy * vy);
        pt.setVelocity(Velocity);
        //添加pt的tilt（倾斜度）
        MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
        motionEvent.getPointerCoords(motionEvent.getActionIndex(), outPointerCoords);
        // AXIS_TILT is in radians and is converted to degrees, so π/6 becomes 30.
        float tilt = (float) ((outPointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F) / Math.PI);
        if (motionEvent.getToolType(motionEvent.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            pt.setTilt(tilt);
        } else {
            //非手写笔时使用固定的倾斜度60
            pt.setTilt(60f);
        }
        pt.setOrientation(motionEvent.getOrientation());
        pt.setTime(motionEvent.getEventTime());
        pt.setDegree(MathUtil.getRandomDegree());
        mTouchPointList.add(pt);

        // The previous point sits at size - 2 because the current point has just been added. The
        // index is floored at 0. p1 is the midpoint of the previous and current points: (10,20)
        // and (30,40) give (20,30). rawP1 keeps the real touch position.
        int lastPointIdx = Math.max(0, mTouchPointList.size() - 2);
        Point p0 = mTouchPointList.get(lastPointIdx);
        Point p1 = new Point(pt);


        p1.setX((pt.getX() + p0.getX()) / 2.0f);
        p1.setY((pt.getY() + p0.getY()) / 2.0f);

        p1.setDegree(MathUtil.getRandomDegree());
        Point rawP1 = new Point(pt);
        rawP1.setX(motionEvent.getX());
        rawP1.setY(motionEvent.getY());
        rawP1.setDegree(MathUtil.getRandomDegree());


        int penType = mDrawingStroke.getPen().getPenType();
        // 马克笔需要预测旋转角度
        if (mTouchPointList.size() >= 2 && mPredictRotation == 0f && penType == 3) {
            Point begin = mTouchPointList.get(0);
            Point end = mTouchPointList.get(mTouchPointList.size() - 1);
            mPredictRotation = DoodleUtil.calculateStrokeRotation(begin, end);
            mDrawingStroke.setRotation(mPredictRotation);
        }
        drawForMove(mTouchPointList, mDrawingStroke, p1, rawP1);
    }

    /**
     * Static bridge that forwards every argument unchanged.
     */
    public static void redrawWithParams(DrawModule module, boolean needClear, boolean needDrawTape, boolean needDrawStroke, OffscreenDrawResult outResult, Rect tmpRoiRect, int wantWidth, int wantHeight, boolean scaleRate, boolean smoothEdge, Bitmap tmpBitmap, List strokeList, RectF roiRectF, boolean needSetText, Path clipPath, int originRotation, boolean fitCenter, List justClip, boolean hasUpdate, List rectF, boolean hasSetNeedBlockStylusEvent){
        module._lambda$redraw$25(needClear, needDrawTape, needDrawStroke, outResult, tmpRoiRect, wantWidth, wantHeight, scaleRate, smoothEdge, tmpBitmap, strokeList, roiRectF, needSetText, clipPath, originRotation, fitCenter, justClip, hasUpdate, rectF, hasSetNeedBlockStylusEvent);
    }

    private void onUp(MotionEvent motionEvent) {
        if (mIsLeach) {
            return;
        }
        LogUtil.d(TAG, "onUp");
        // UP with no recorded points is ignored without cancelling.
        if (mTouchPointList.isEmpty()) {
            LogUtil.d(TAG, "onUp: touch point is empty");
            return;
        }
        // Without a drawing stroke the gesture is treated as cancelled.
        if (this.mDrawingStroke == null) {
            onCancel();
            return;
        }

        int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
        boolean isStylusTool = toolType == MotionEvent.TOOL_TYPE_STYLUS;

        Stroke stroke = mDrawingStroke;
        // Clearing the field first makes any later MOVE for this gesture return early.
        mDrawingStroke = null;
        //结束记录笔使用时时间
        if (mCurrentPen.getPenType() == 1) {
            StylusUseTimeConfig.setBallPointPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 2) {
            StylusUseTimeConfig.setFountainPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 4) {
            StylusUseTimeConfig.setPencilPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 5) {
            StylusUseTimeConfig.setWatercolorPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 3) {
            StylusUseTimeConfig.setMarkPenEndTime(System.currentTimeMillis(), isStylusTool);
        }
        Point pt = new Point();
        pt.setAction(1);
        pt.setType(toolType);

        pt.setX(motionEvent.getX());
        pt.setY(motionEvent.getY());
        List<Point> rawPoints = stroke.getPoints(true);
        float lastPressure = rawPoints.isEmpty() ? mTouchPointList.get(0).getPressure() : rawPoints.get(rawPoints.size() - 1).getPressure();

        pt.setPressure(PressureUtil.processUpPressure(motionEvent.getPressure(),
                lastPressure, mCurrentPen.getPenType()));
        // A tap with no moves reuses the DOWN point's degree.
        if (mTouchPointList.size() == 1) {
            pt.setDegree(mTouchPointList.get(0).getDegree());
        }
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        mVelocityTracker.computeCurrentVelocity(1000);
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        float Velocity = (float) Math.sqrt(vx * vx + vy * vy);
        pt.setVelocity(Velocity);
        // The tracker is released at the end of every stroke, so the next gesture obtains a new
        // one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        //添加pt的tilt（倾斜度）
        MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
        motionEvent.getPointerCoords(motionEvent.getActionIndex(), outPointerCoords);
        float tilt = (float) ((outPointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F) / Math.PI);
        if (motionEvent.getToolType(motionEvent.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            pt.setTilt(tilt);
        } else {
            //非手写笔时使用固定的倾斜度60
            pt.setTilt(60f);
        }
        pt.setOrientation(motionEvent.getOrientation());
        pt.setTime(motionEvent.getEventTime());
        mTouchPointList.add(pt);

        // The colour is read now, so the posted task sees the pen colour at the moment the pen was
        // lifted.
        final int color = mCurrentPen.getPenColor();
        this.mMainHandler.post(() -> _lambda$onUp$13(color));

        drawForUp(mTouchPointList, stroke);

        // Each finished stroke becomes its own step holding a one-element stroke list.
        DrawStep curStep = new DrawStep();
        List<Stroke> willSetToStep = new ArrayList<>();
        willSetToStep.add(stroke);
        curStep.setStrokeList(willSetToStep);
        addStepToUndoStepList(curStep, true);
    }

    /**
     * Blocks the caller until the posted main-thread task counts the latch down. Calling this on
     * the main looper would wait on a task that cannot run. On interruption it logs and returns
     * without waiting.
     */
    @SuppressLint("SecDev_Quality_DR_30")
    private void postClearCanvas() {
        LogUtil.d(TAG, "postClearCanvas");
        // A one-element array lets the posted lambda write a result.
        Boolean[] updated = new Boolean[1];
        CountDownLatch latch = new CountDownLatch(1);
        mMainHandler.post(() -> _lambda$postClearCanvas$10(updated, latch));
        try {
            latch.await();
        } catch (Exception e) {
            LogUtil.d(TAG, "postClearCanvas: failed to await delete task");
        }
        LogUtil.d(TAG, "postClearCanvas: real execute end");
    }

    /**
     * Does nothing if either list is empty; null or empty regions are skipped. One id builder is
     * shared by all regions.
     */
    private void partRedrawBackground(List<RectF> regions, List<Stroke> sourceStrokeList, boolean redrawTape, boolean redrawBackground) {
        if (!regions.isEmpty() && !sourceStrokeList.isEmpty()) {
            LogUtil.d(TAG, "partRedrawBackground: areas size=" + regions.size());
            StrokeIdBuilder idBuilder = new StrokeIdBuilder();

            for (int i = 0; i < regions.size(); ++i) {
                RectF region = regions.get(i);
                if (region != null && !region.isEmpty()) {
                    float scale = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
                    List<Stroke> filteredList = DoodleUtil.filterRedrawStrokeList(
                            sourceStrokeList, idBuilder, region, scale);
                    mBackgroundView.partRedraw(region, filteredList, idBuilder, false, redrawTape, redrawBackground);
                }
            }

        }
    }

    private void prepareSurfaceViewRender() {
        mInkSurfaceView.commitMultiBufferedLayer();
        mCanvasView.invalidate();
        a0_2.a(mCanvasView, this::_lambda$prepareSurfaceViewRender$12);
        float basePenScale = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float baseBrushScale = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
        // With size locked, the current-pen scale is used for both arguments. Otherwise the canvas
        // scale is passed first.
        mInkSurfaceView.prepareRender(mCurrentPen, mLockPenSizeWhenScale ? basePenScale : baseBrushScale,
                basePenScale, false);
    }
}
