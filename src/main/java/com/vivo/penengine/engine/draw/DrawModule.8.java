package com.vivo.penengine.engine.draw;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.Constants;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {
    private String TAG = "DrawModule";
    /**
     * The front buffer path is used only on pad devices. Elsewhere touch drawing goes through the
     * offscreen bitmap and invalidate().
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;

    private final Context mContext;
    private InkSurfaceView mInkSurfaceView;

    private final Pen mCurrentPen;
    private Pen mPenWaitingToSet;
    private final Paint mCanvasPaint;

    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    private int mRealPenType = -1;
    private int mSettingPenType = -1;

    private Canvas mCanvasForTouch;

    private boolean mEnableLocalRenderMode;

    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private final Rect mContentViewVisibleRect = new Rect();

    private DrawStatusListener mDrawStatusListener;

    private boolean mHasPreparedSurfaceViewRender;
    private long mLastOnScreenTimeStamp;
    private OffscreenDraw mOffscreenForMainThread;

    private IEraserHelper mEraserHelper;
    private ILassoHelper mLassoHelper;
    private ITapeHelper mTapeHelper;
    private ISmartAssistant mSmartAssistant;
    /**
     * This holds a copy of the down event, kept while the smart assistant owns the gesture.
     */
    private MotionEvent mDownEvent = null;

    // 记录所有笔画的总体外接矩形
    private final Object mLockForStrokesRect = new Object();
    private RectF mStrokesRectF = new RectF();
    private boolean mHasDrawnRealPoint;

    // 是否正在绘制
    private boolean mIsTouching;

    /**
     * Step处理器接口
     */
    private interface StepProcessor {
        void processUndo(BaseStep step);
        void processRedo(BaseStep step);
    }

    private void prepareTouchBitmap(Point touchPoint) {
        if (!mEnableLocalRenderMode) {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
            correctSurfaceViewSizeAndLocation(false);
        } else {
            realResetOffscreenDraw(mContentViewVisibleRect.width(), mContentViewVisibleRect.height());
        }
        mHasDrawnRealPoint = false;
        LogUtil.d(TAG, "prepareTouchBitmap: surface view size=" + mInkSurfaceView.getWidth() + " " + mInkSurfaceView.getHeight());
        // With an empty visible rect, the touch canvas and the frame-rate request are skipped,
        // though the offscreen has been reset.
        if (mContentViewVisibleRect.isEmpty()) {
            return;
        }
        // 重新生成mCanvasForTouch
        recreateBitmapForTouchIfNeed();
        if (mOffscreenForMainThread == null) {
            LogUtil.d(TAG, "prepareTouchBitmap: offscreen draw is null");
            return;
        }

        // This runs even when touchPoint is null, which only prepares the buffers.
        requestFrameRateHandle();
        if (touchPoint == null) {
            return;
        }
        // Pen type 3 gets no dot at touch down. Only the render target is prepared.
        if (mCurrentPen.getPenType() == 3) {
            if (mEnableFrontBuffer) {
                // The surface view is prepared only if more than 30 ms have passed since the last
                // on-screen timestamp. The flag records whether preparation happened for this
                // touch.
                if (System.currentTimeMillis() - mLastOnScreenTimeStamp > 30) {
                    prepareSurfaceViewRender();
                    mHasPreparedSurfaceViewRender = true;
                } else {
                    mHasPreparedSurfaceViewRender = false;
                }
            } else {
                mOffscreenForMainThread.clearScreen();
            }
            return;
        }

        List<Point> pointList = new ArrayList<>();
        pointList.add(touchPoint);
        // Two identical points make a zero-length segment, so a dot appears at touch down.
        pointList.add(new Point(touchPoint));

        if (mEnableFrontBuffer) {
            if (System.currentTimeMillis() - mLastOnScreenTimeStamp > 30) {
                prepareSurfaceViewRender();
                mHasPreparedSurfaceViewRender = true;
                renderFrontBufferedLayer(pointList, pointList, 0.0f);
            } else {
                mHasPreparedSurfaceViewRender = false;
            }
        } else {
            mOffscreenForMainThread.clearScreen();
            if (mEnableLocalRenderMode) {
                // In local render mode the offscreen is only visible-rect sized, so points are
                // shifted by the rect origin. Example: left=100, top=200 moves touch (150,260) to
                // (50,60).
                mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(pointList,
                        -mContentViewVisibleRect.left, -mContentViewVisibleRect.top), false,
                        -touchPoint.getX(), -touchPoint.getY(), true);
            } else {
                mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(pointList), false,
                        -touchPoint.getX(), -touchPoint.getY(), true);
            }
            Rect bitmapPos = mOffscreenForMainThread.getCachePosition();
            if (bitmapPos != null && !bitmapPos.isEmpty()) {
                Bitmap bm = mOffscreenForMainThread.getCacheBitmap();
                mCanvasForTouch.drawBitmap(bm, 0, 0, mCanvasPaint);
            }

            // The offscreen is cleared both before and after drawing, so only the copy in
            // mCanvasForTouch keeps the dot.
            mOffscreenForMainThread.clearScreen();
            invalidate();
        }
    }

    private void processRedoStepByType(BaseStep step) {
        // Lookup uses the exact runtime class, so a subclass without its own entry falls to the
        // warning. The assistant is still notified either way.
        StepProcessor processor = stepProcessors.get(step.getClass());
        if (processor != null) {
            processor.processRedo(step);
        } else {
            LogUtil.w(TAG, "processUndoStepByType Unhandled step type: " + step.getClass().getSimpleName());
        }
        // Reading the field once into a local keeps the null check and the call on the same
        // object.
        ISmartAssistant smartAssistant = mSmartAssistant;
        if (smartAssistant != null) {
            smartAssistant.processRedoStep(step);
        }
    }

    private void processTouchEvent(MotionEvent event) {
        // -1 means no override, so the current pen's type is used.
        int penType = mRealPenType;
        if (penType == -1) {
            penType = mCurrentPen.getPenType();
        }
        switch (event.getAction()) {
            case 0:
                mIsTouching = true;
                mDownEvent = null;
                if (mSettingPenType != -1) {
                    penType = mSettingPenType;
                }
                // A pending pen type applies to this one down only and is then reset to -1
                // (unset).
                mSettingPenType = -1;
                // Writing vibration applies only to a stylus (tool type 2) and only to these pen
                // types.
                if ((penType == 7 || penType == 6 || penType == 4 || penType == 2
                        || penType == 1) && mContext != null && event.getToolType(event.getActionIndex()) == 2) {
                    updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(true, Constants.STYLUS_WRITING_VIBRATE_TYPE.TYPE_2.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: true");
                }
                if (mSmartAssistant != null && mSmartAssistant.processDownEvent(event.getX(), event.getY())) {
                    // A non-null mDownEvent means the assistant claims this gesture. It stays set
                    // only while processMoveEvent keeps returning true.
                    mDownEvent = MotionEvent.obtain(event);
                }
                dispatchPenTouchDownEvent(penType, event);
                return;
            case 1:
            case 6:
                if (mSmartAssistant != null && mDownEvent != null) {
                    mDownEvent = null;
                    // 当智能助手表示处理完该事件时，抬起事件转为一个取消事件继续后续逻辑
                    mSmartAssistant.processUpOrCancelEvent(event.getX(), event.getY(), false);
                    // The smart assistant has already taken this gesture, so the up is turned into
                    // a cancel and dispatched again. mDownEvent is cleared first, so the cancel
                    // pass skips this branch and the assistant is not told twice. This changes the
                    // caller's event object.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    processTouchEvent(event);
                    return;
                }
                if (mContext != null && event.getToolType(event.getActionIndex()) == 2) {
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(false, Constants.STYLUS_WRITING_VIBRATE_TYPE.OFF.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: false");
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    invalidate();
                } else if (penType == 8) {
                    mLassoHelper.onLassoUp(event);
                } else {
                    onUp(event);
                }
                mIsTouching = false;
                // A pen set during a stroke waits in mPenWaitingToSet and is applied here, after
                // up or cancel, so the stroke in progress keeps its pen.
                if (mPenWaitingToSet != null) {
                    realSetPen(mPenWaitingToSet);
                    mPenWaitingToSet = null;
                    return;
                }
                return;
            case 2:
                if (mSmartAssistant != null && mDownEvent != null) {
                    if (!mSmartAssistant.processMoveEvent(event.getX(), event.getY())) {
                        // Once the assistant stops accepting moves, the later up goes through the
                        // normal pen path and is not turned into a cancel.
                        mDownEvent = null;
                    }
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    return;
                } else if (penType == 8) {
                    mLassoHelper.onLassoMove(event);
                    return;
                } else {
                    onMove(event);
                    return;
                }
            case 3:
                LogUtil.d(TAG, "processTouchEvent: receive cancel");
                if (mSmartAssistant != null && mDownEvent != null) {
                    mDownEvent = null;
                    mSmartAssistant.processUpOrCancelEvent(event.getX(), event.getY(), true);
                }
                if (mContext != null && event.getToolType(event.getActionIndex()) == 2) {
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(false, Constants.STYLUS_WRITING_VIBRATE_TYPE.OFF.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: false");
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    invalidate();
                } else {
                    onCancel();
                    if (mRealPenType == -1) {
                        mLassoHelper.onLassoCancel(event);
                    }
                }
                mIsTouching = false;
                if (mPenWaitingToSet != null) {
                    realSetPen(mPenWaitingToSet);
                    mPenWaitingToSet = null;
                    return;
                }
                return;
            case 4:
            default:
                return;
            // A second pointer going down (ACTION_POINTER_DOWN) gets the same handling as the
            // first down.
            case 5:
                mIsTouching = true;
                mDownEvent = null;
                if (mSettingPenType != -1) {
                    penType = mSettingPenType;
                }
                mSettingPenType = -1;
                if ((penType == 7 || penType == 6 || penType == 4 || penType == 2
                        || penType == 1) && mContext != null && event.getToolType(event.getActionIndex()) == 2) {
                    updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(true, Constants.STYLUS_WRITING_VIBRATE_TYPE.TYPE_2.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: true");
                }
                if (mSmartAssistant != null && mSmartAssistant.processDownEvent(event.getX(), event.getY())) {
                    mDownEvent = MotionEvent.obtain(event);
                }
                dispatchPenTouchDownEvent(penType, event);
                return;
        }
    }

    private void processUndoStepByType(BaseStep step) {
        StepProcessor processor = stepProcessors.get(step.getClass());
        if (processor != null) {
            processor.processUndo(step);
        } else {
            LogUtil.w(TAG, "processUndoStepByType Unhandled step type: " + step.getClass().getSimpleName());
        }
        ISmartAssistant smartAssistant = mSmartAssistant;
        if (smartAssistant != null) {
            smartAssistant.processUndoStep(step);
        }
    }

    static void stretchCanvasBottom(DrawModule module, int i, int i1) {
        module.realStretchCanvasBottom(i, i1);
    }

    static void stretchCanvasTop(DrawModule module, int i, int i1) {
        module.realStretchCanvasTop(i, i1);
    }

    private void realClearCanvas(boolean z) {
        LogUtil.d(TAG, "realClearCanvas: strokes size=" + this.mCurStrokeList.size() + ", isFromLoad=" + z);
        // mStrokesRectF is reset only while holding mLockForStrokesRect.
        synchronized (this.mLockForStrokesRect) {
            mStrokesRectF.setEmpty();
        }
        mTapeHelper.resetTapePath();
        mLassoHelper.clearLassoPointAndPath();
        if (mSmartAssistant != null) {
            mSmartAssistant.clear();
        }
        byte[] baseLayerData = mEraserHelper.getBaseLayer();
        boolean hasClearBaseLayer = mEraserHelper.hasClearBaseLayer();
        // The empty-list case is handled first. Otherwise the later check "all strokes cleared"
        // would hold trivially, with 0 == 0.
        if (mCurStrokeList.isEmpty()) {
            if (baseLayerData == null || hasClearBaseLayer) {
                postClearCanvas();
                return;
            } else {
                mEraserHelper.clearEraserUndoDataForBaseLayer();
                // Clearing during a load records no undo step. A delete step that holds only the
                // base-layer flag lets undo bring the base layer back.
                if (!z) {
                    // 添加标记后的空撤销步骤
                    DeleteStep deleteStep = new DeleteStep();
                    deleteStep.setClearCanvas(true);
                    deleteStep.setHasBaseLayer(true);
                    addStepToUndoStepList(deleteStep, true);
                    LogUtil.d(TAG, "realClearCanvas: add empty delete step");
                }
                mEraserHelper.setHasClearBaseLayer(true);
                mEraserHelper.recycleBaseLayerBitmap();
                invalidate();
                // onStepChanged fires only when a step was added above.
                if (!z) {
                    // 此时撤销一定存在
                    if (mDrawStatusListener != null) {
                        mDrawStatusListener.onStepChanged(StepType.NEW);
                    }
                }
                postClearCanvas();
                return;
            }
        }
        List<Long> ids = new ArrayList<>();
        int clearStroke = 0;
        // Strokes already cleared are counted, not re-recorded. Only live strokes go into the
        // delete step.
        for (int i = 0; i < mCurStrokeList.size(); i++) {
            Stroke stroke = mCurStrokeList.get(i);
            if (stroke.isCleared()) {
                clearStroke++;
            } else {
                stroke.setClearByDelete(true);
                ids.add(stroke.getId());
            }
        }
        // When every stroke is already cleared, nothing is recorded, so a repeated clear adds no
        // empty undo step.
        if (clearStroke == mCurStrokeList.size()) {
            LogUtil.d(TAG, "realClearCanvas: filter repeat clear canvas");
            postClearCanvas();
            return;
        }
        LogUtil.d(TAG, "realClearCanvas: delete strokes size=" + ids.size());
        if (!z) {
            DeleteStep deleteStep2 = new DeleteStep();
            deleteStep2.setStrokeIdList(ids);
            deleteStep2.setClearCanvas(true);
            if (baseLayerData != null && !hasClearBaseLayer) {
                mEraserHelper.setHasClearBaseLayer(true);
            }
            addStepToUndoStepList(deleteStep2, true);
            LogUtil.d(TAG, "realClearCanvas: add delete step");
        }

        // This repeats the flag for the load path, where the block above was skipped.
        if (baseLayerData != null && !hasClearBaseLayer) {
            mEraserHelper.setHasClearBaseLayer(true);
        }

        mEraserHelper.clearEraserUndoDataForBaseLayer();
        mEraserHelper.recycleBaseLayerBitmap();
        mLassoHelper.getLassoStrokeIdList().clear();
        postClearCanvas();
    }

    private void realClearStep() {
        LogUtil.d(TAG, "realClearStep");
        mLassoHelper.clearLassoMode();
        clearUndoStepList();
        clearRedoStepList();
        mEraserHelper.clearEraserCurDataForBaseLayer();
        mEraserHelper.clearEraserUndoDataForBaseLayer();
        // History and eraser data are already dropped, so the current base-layer bitmap is
        // re-encoded as the new base layer.
        Bitmap newBitmap = mEraserHelper.getBaseLayerBitmap();
        if (mEraserHelper.getBaseLayer() != null && newBitmap != null) {
            mEraserHelper.realSetBaseLayer(BitmapUtil.bitmap2Bytes(newBitmap));
        }
        invalidate();
    }

    private void realDrawInVisibleAreaOnChildThread() {
        // When the visible rect has the canvas size, nothing lies outside it.
        if (mContentViewVisibleRect.width() == mCurCanvasWidth && mContentViewVisibleRect.height() == mCurCanvasHeight) {
            LogUtil.d(TAG, "realDrawInVisibleAreaOnChildThread: not need to draw");
            return;
        }
        // Only the newest stroke is checked.
        int size = mCurStrokeList.size() - 1;
        if (size < 0) {
            return;
        }
        Stroke stroke = mCurStrokeList.get(size);
        RectF originRect = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadiusDirectly(stroke, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth)));
        // The float bound is truncated to int before the check, so edges are compared at
        // whole-pixel precision.
        if (mContentViewVisibleRect.contains((int) originRect.left, (int) originRect.top, (int) originRect.right, (int) originRect.bottom)) {
            LogUtil.d(TAG, "realDrawInVisibleAreaOnChildThread: contains rect");
            return;
        }
        List<RectF> rectList = new ArrayList<>();
        // The strips overlap at the corners. Example: canvas 1000x3000 with visible rect
        // (0,500,1000,2000) gives a zero-width left strip, top (0,0,1000,500), a zero-width right
        // strip and bottom (0,2000,1000,3000).
        rectList.add(new RectF(0.0f, 0.0f, mContentViewVisibleRect.left, mCurCanvasHeight));
        rectList.add(new RectF(0.0f, 0.0f, mCurCanvasWidth, mContentViewVisibleRect.top));
        rectList.add(new RectF(mContentViewVisibleRect.right, 0.0f, mCurCanvasWidth, mCurCanvasHeight));
        rectList.add(new RectF(0.0f, mContentViewVisibleRect.bottom, mCurCanvasWidth, mCurCanvasHeight));
        realDrawInVisibleRect(stroke, rectList, DoodleUtil.getRealPenRadius(stroke, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth)));
    }

    private void realDrawInVisibleBackground(List<Stroke> strokeList, boolean isForceRecycle) {
        LogUtil.d(TAG, "realDrawInVisibleBackground");
        RectF bound = DoodleUtil.getBoundOfStrokeList(strokeList, getPenSizeScaleRatioForCanvas(mCurCanvasWidth), true);
        ArrayList<RectF> rectList = new ArrayList<>();
        RectF leftBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(bound.left, bound.top, mContentViewVisibleRect.left, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (leftBound != null) {
            // The filter may widen the result past the visible edge, so that edge is snapped back
            // to keep the redraw off the visible area.
            leftBound.right = mContentViewVisibleRect.left;
        }
        // A null bound is still added, so the list keeps the order left, top, right, bottom.
        rectList.add(leftBound);
        // The four regions tile the bound minus the visible rect without overlap. Left spans the
        // full bound height. Top runs from the visible left edge to the bound's right edge. Right
        // runs from the visible top down. Bottom lies between the visible left and right edges.
        RectF topBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.left, bound.top, bound.right, mContentViewVisibleRect.top), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (topBound != null) {
            topBound.bottom = mContentViewVisibleRect.top;
        }
        rectList.add(topBound);
        RectF rightBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.right, mContentViewVisibleRect.top, bound.right, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (rightBound != null) {
            rightBound.left = mContentViewVisibleRect.right;
        }
        rectList.add(rightBound);
        RectF bottomBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.left, mContentViewVisibleRect.bottom, mContentViewVisibleRect.right, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (bottomBound != null) {
            bottomBound.top = mContentViewVisibleRect.bottom;
        }
        rectList.add(bottomBound);
        partRedrawBackground(rectList, strokeList, isForceRecycle, true);
    }
}
