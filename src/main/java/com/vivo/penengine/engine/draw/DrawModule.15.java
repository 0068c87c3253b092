package com.vivo.penengine.engine.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.BitmapUtil;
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
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawing module that owns the stroke list, the undo and redo stacks and the bitmaps composed onto
 * the content view, and serves as callback for every drawing helper.
 */
public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {

    private final Pen mCurrentPen;

    private final Paint mCanvasPaint;
    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());

    private boolean mEnableLocalRenderMode;

    private DrawStatusListener mDrawStatusListener;
    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;
    private OffscreenDraw mOffscreenForPredict;

    private DrawHandler mDrawHandler;
    private IBeautifyHelper mBeautifyHelper;

    private IShapeHelper mShapeHelper;

    private IEraserHelper mEraserHelper;
    private IChangeColorHelper mChangeColorHelper;
    private ITapeHelper mTapeHelper;
    private ILassoHelper mLassoHelper;
    private ISmartAssistant mSmartAssistant;
    private OffscreenDraw mOffscreenForMainThread;

    private Bitmap mBitmapForPredict;

    private Bitmap mBitmapForTouch;
    private Canvas mCanvasForTouch;

    private Bitmap mBitmapForDraw;
    private Bitmap mBitmapForTransition;
    private int mCanvasWidthForSave;
    private float mScaleForTransition;
    private InkSurfaceView mInkSurfaceView;
    private String TAG = "DrawModule";
    /**
     * Undo and redo lists are guarded by their own lock objects; mCurStrokeList has no lock.
     */
    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    /**
     * -1 means no redraw is pending; otherwise it is the recorder width that was loaded before the
     * canvas size was known.
     */
    private int mCanvasWidthWaitingForRedraw = -1;
    /**
     * -1 until a canvas size is known; realDrawByDoodleRecorder branches on it.
     */
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private final Rect mContentViewVisibleRect = new Rect();
    private RectF mStrokesRectF = new RectF();
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();
    /**
     * Front buffer is enabled only on pad devices, which changes whether rendToCanvas draws the
     * touch bitmap.
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;
    private final Rect mLastVisibleRectForSetCanvasSize = new Rect();
    private final Rect mVisibleRectForTransition = new Rect();
    private float mLastXForPointErase = -1.0F;
    private float mLastYForPointErase = -1.0F;

    /**
     * Loads a recorded doodle. In local render mode, a main-thread task is posted first, and the
     * rest of this method still runs on the calling thread.
     */
    public void realDrawByDoodleRecorder(DoodleRecorder recorder) {
        if (this.mEnableLocalRenderMode) {
            this.mMainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DrawModule.this.runRealDrawByDoodleRecorderOnMainThread();
                }
            });
        }
        List<Stroke> strokeList = recorder.getCurStrokeList();
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: stroke size=" + strokeList.size());
        DoodleUtil.correctStrokeIdIfNeed(strokeList);
        this.mCurStrokeList.addAll(strokeList);
        // Recorded steps are appended, not swapped in, so steps already on the stacks stay below
        // them.
        synchronized (this.mLockForUndoStack) {
            this.mUndoStepList.addAll(recorder.getUndoStepList());
        }
        synchronized (this.mLockForRedoStack) {
            this.mRedoStepList.addAll(recorder.getRedoStepList());
        }
        int baseLayerWidth = recorder.getCanvasWidth();
        byte[] baseLayerBytes = recorder.getBaseLayer();
        this.mStrokeIdBuilder.setStrokeIdInitialValue(recorder.getStrokeId());
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: canvas width=" + baseLayerWidth + ", stroke size=" + this.mCurStrokeList.size() + ", baseLayer bytes=" + (baseLayerBytes == null ? 0 : baseLayerBytes.length));
        this.mEraserHelper.setTopOfBaseLayer(recorder.getTopOfBaseLayer());
        this.mCanvasWidthForSave = baseLayerWidth;
        // With a known canvas size, the base layer is scaled to it now. Otherwise it is kept at
        // recorder width and the redraw waits for mCanvasWidthWaitingForRedraw.
        if (this.mCurCanvasWidth != -1) {
            this.mEraserHelper.realSetBaseLayer(baseLayerBytes);
            Bitmap baseLayerBitmap = BitmapUtil.bytes2Bitmap(baseLayerBytes);
            if (baseLayerBitmap != null) {
                // Example: canvas 1080 wide, recording 2160 wide, scale 0.5.
                float scale2 = (this.mCurCanvasWidth * 1.0f) / baseLayerWidth;
                Bitmap scaleBitmap = BitmapUtil.scaleBitmap(baseLayerBitmap, scale2, scale2);
                // The scaler may return the same instance; recycling it then would free the bitmap
                // just handed to the eraser helper.
                if (!baseLayerBitmap.equals(scaleBitmap)) {
                    baseLayerBitmap.recycle();
                }
                this.mEraserHelper.recreateBaseLayerBitmap(scaleBitmap);
            } else {
                LogUtil.d(this.TAG, "realDrawByDoodleRecorder: base layer bitmap is null");
            }
            // Strokes are scaled from the recorded width to the current one, matching the base
            // layer above.
            scaleStrokeIfNeed(this.mCanvasWidthForSave, this.mCurCanvasWidth);
            if (this.mEnableLocalRenderMode) {
                this.mBackgroundView.partRedraw(this.mStrokesRectF, getCurAndFormulaStrokes(), this.mStrokeIdBuilder, true, false, true);
                // Only the part of the strokes rect inside the visible rect is redrawn.
                partRedraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), MathUtil.intersection(this.mStrokesRectF, new RectF(this.mContentViewVisibleRect)), true, false, false, true, false, false, false);
                return;
            }
            redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), false, false, true, null);
            return;
        }
        this.mEraserHelper.realSetBaseLayer(recorder.getBaseLayer());
        Bitmap baseLayerBitmap2 = BitmapUtil.bytes2Bitmap(recorder.getBaseLayer());
        if (baseLayerBitmap2 != null) {
            this.mEraserHelper.recreateBaseLayerBitmap(baseLayerBitmap2);
        }
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: waiting for redraw, canvas width=" + baseLayerWidth);
        this.mCanvasWidthWaitingForRedraw = baseLayerWidth;
    }

    @Override
    public void realUndo(boolean saveToRedoStack) {
        BaseStep baseStep;
        LogUtil.d(this.TAG, "realUndo: undo steps size=" + this.mUndoStepList.size());
        this.mLassoHelper.clearLassoMode();
        synchronized (this.mLockForUndoStack) {
            if (this.mUndoStepList.isEmpty()) {
                return;
            }
            List<BaseStep> baseStepList = this.mUndoStepList;
            // The step is popped under the lock; processing happens outside it.
            baseStep = baseStepList.remove(baseStepList.size() - 1);
        }
        boolean isInsertedFormulaStep = checkIsDirectInsertFormula(baseStep);
        LogUtil.d(this.TAG, "realUndo: isDirectInsertFormula=" + isInsertedFormulaStep);
        // A directly inserted formula step never reaches the redo stack. The listener is told, the
        // step is undone and the next step is undone by recursion, so the formula and the step
        // below it go together. Recursion ends at a non-formula step or an empty stack.
        if (isInsertedFormulaStep) {
            UndoRedoStackChangedListener undoRedoStackChangedListener = this.mUndoRedoStackChangedListener;
            if (undoRedoStackChangedListener != null) {
                long stepId = baseStep.getStepId();
                undoRedoStackChangedListener.onUndoStackPopped(stepId);
            }
            processUndoStepByType(baseStep);
            updateStrokesRect();
            realUndo(saveToRedoStack);
            return;
        }
        notifyUndoStackChanged(baseStep);
        // With saveToRedoStack false, the undone step is dropped for good.
        if (saveToRedoStack) {
            synchronized (this.mLockForRedoStack) {
                this.mRedoStepList.add(baseStep);
            }
        }
        processUndoStepByType(baseStep);
        updateStrokesRect();
        notifyStepChanged(StepType.UNDO);
    }

    @Override
    public void recycleUnnecessaryData() {
        LogUtil.d(this.TAG, "recycleUnnecessaryData");
        // The tape bitmap is kept while a tape is still present.
        if (!this.mTapeHelper.hasTape()) {
            this.mTapeHelper.recycleTapeBitmap();
        }
        this.mBackgroundView.recycleTapeBgBitmapIfNeed();
        this.mInkSurfaceView.releaseOnScreenDraw();
        TapeDrawUtil.getInstance().release();
        Bitmap bitmap = this.mBitmapForTouch;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.mBitmapForTouch.recycle();
        }
        // Fields are nulled so rendToCanvas and other null checks skip them afterwards.
        this.mBitmapForTouch = null;
        this.mCanvasForTouch = null;
        Bitmap bitmap2 = this.mBitmapForPredict;
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            this.mBitmapForPredict.recycle();
        }
        this.mBitmapForPredict = null;
        OffscreenDraw offscreenDraw = this.mOffscreenForMainThread;
        if (offscreenDraw != null) {
            offscreenDraw.release();
            this.mOffscreenForMainThread = null;
        }
        OffscreenDraw offscreenDraw2 = this.mOffscreenForPredict;
        if (offscreenDraw2 != null) {
            offscreenDraw2.release();
            this.mOffscreenForPredict = null;
        }
        DrawHandler drawHandler = this.mDrawHandler;
        if (drawHandler != null) {
            // Resources owned by the draw thread are released there, not on the caller's thread.
            drawHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DrawModule.this.runRecycleUnnecessaryDataOnDrawThread();
                }
            });
        }
    }

    @Override
    public void redo() {
        LogUtil.d(this.TAG, "redo");
        DrawHandler drawHandler = this.mDrawHandler;
        if (drawHandler != null) {
            // redo request, handled on the draw thread
            drawHandler.sendEmptyMessage(258);
        }
        // Popups are dismissed even when no draw handler exists and the redo is not sent.
        this.mChangeColorHelper.dismissPopupWindow();
        this.mBeautifyHelper.dismissPopupWindow();
    }

    @Override
    public void onEraseNoneTape() {
        DrawStatusListener drawStatusListener = this.mDrawStatusListener;
        if (drawStatusListener != null) {
            drawStatusListener.onEraseNoneTape();
        }
    }

    @Override
    public void redrawOnlyLasso() {
        redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), true, false, false, null);
    }

    @Override
    public void redrawWithLassoBound(RectF lassoBound) {
        redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), true, false, false, new RectF(lassoBound));
    }

    @Override
    public boolean onGesture(int gestureType) {
        return false;
    }

    @Override
    public void removeBeautifyStepIfNeed(long beautifyId) {
        BeautifyStep beautifyStep;
        // Only the top undo step is checked. A matching beautify step lower in the stack is left
        // alone.
        synchronized (this.mLockForUndoStack) {
            if (this.mUndoStepList.isEmpty()) {
                return;
            }
            List<BaseStep> baseStepList = this.mUndoStepList;
            BaseStep baseStep = baseStepList.get(baseStepList.size() - 1);
            if (!(baseStep instanceof BeautifyStep)) {
                return;
            }
            beautifyStep = (BeautifyStep) baseStep;
            LogUtil.d(this.TAG, "removeBeautifyStepIfNeed: beautifyId=" + beautifyId + ", origin id=" + beautifyStep.getBeautifyId());
            if (beautifyStep.getBeautifyId() != beautifyId) {
                return;
            }
            this.mUndoStepList.remove(beautifyStep);
        }
        // Strokes are removed outside the lock, by equality against the current stroke list.
        List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
        for (int i = 0; i < beautifyStrokeList.size(); i++) {
            Stroke stroke = beautifyStrokeList.get(i);
            this.mCurStrokeList.remove(stroke);
        }
        long stepId = beautifyStep.getStepId();
        UndoRedoStackChangedListener undoRedoStackChangedListener = this.mUndoRedoStackChangedListener;
        if (undoRedoStackChangedListener != null) {
            undoRedoStackChangedListener.onUndoStackPopped(stepId);
        }
    }

    @Override
    public void rendToCanvas(Canvas canvas) {
        this.mEraserHelper.drawBaseLayerBitmapIfNeed(canvas);
        // During a transition the transition bitmap replaces the draw, tape, touch, shape and
        // smart layers.
        if (this.mBitmapForTransition != null && !this.mBitmapForTransition.isRecycled()) {
            if (this.mEnableLocalRenderMode) {
                // Falls back to the visible rect recorded at the last canvas size change when no
                // transition rect was set.
                RectF rectF = new RectF(this.mVisibleRectForTransition.isEmpty() ? this.mLastVisibleRectForSetCanvasSize : this.mVisibleRectForTransition);
                RectF scaledVisibleRectF = MathUtil.scaleRectF(rectF, this.mScaleForTransition, 0.0f, 0.0f);
                this.mBackgroundView.updateVisibleRect(new Rect((int) scaledVisibleRectF.left, (int) scaledVisibleRectF.top, (int) scaledVisibleRectF.right, (int) scaledVisibleRectF.bottom));
                canvas.drawBitmap(this.mBitmapForTransition, new Rect(0, 0, this.mBitmapForTransition.getWidth(), this.mBitmapForTransition.getHeight()), scaledVisibleRectF, this.mCanvasPaint);
                this.mLassoHelper.drawLassoBitmapIfNeed(canvas, true);
            } else {
                canvas.drawBitmap(this.mBitmapForTransition, (Rect) null, new Rect(0, 0, this.mContentView.getWidth(), this.mContentView.getHeight()), this.mCanvasPaint);
            }
        } else {
            // In local render mode the draw bitmap covers only the visible rect, so it is placed
            // at that rect's top-left; otherwise it spans the whole canvas from the origin.
            if (this.mBitmapForDraw != null && !this.mBitmapForDraw.isRecycled()) {
                if (this.mEnableLocalRenderMode) {
                    canvas.drawBitmap(this.mBitmapForDraw, this.mContentViewVisibleRect.left, this.mContentViewVisibleRect.top, this.mCanvasPaint);
                } else {
                    canvas.drawBitmap(this.mBitmapForDraw, 0.0f, 0.0f, this.mCanvasPaint);
                }
            }
            this.mTapeHelper.drawTapeBitmapIfNeed(canvas, this.mCanvasPaint);
            this.mLassoHelper.drawLassoBitmapIfNeed(canvas, false);
            // The touch bitmap is composed here only when front buffer is off, or for the pen
            // types checked here.
            if (!this.mEnableFrontBuffer || (this.mShapeHelper.isEnableMarkPenDrawLine() && this.mCurrentPen.getPenType() == 3) || this.mCurrentPen.getPenType() == 100) {
                if (this.mBitmapForTouch != null && !this.mBitmapForTouch.isRecycled()) {
                    canvas.drawBitmap(this.mBitmapForTouch, this.mContentViewVisibleRect.left, this.mContentViewVisibleRect.top, this.mCanvasPaint);
                }
            }
            this.mShapeHelper.drawShapeBitmapIfNeed(canvas, true, 0.0f, 0.0f);
            if (this.mSmartAssistant != null) {
                this.mSmartAssistant.drawBitmap(canvas);
            }
        }
        if (this.mCurrentPen != null && this.mCurrentPen.getPenType() == 8) {
            this.mLassoHelper.drawLassoPathIfNeed(canvas);
        }
        drawPredictIfNeed(canvas);
        this.mEraserHelper.drawPointEraseIfNeed(canvas, this.mLastXForPointErase, this.mLastYForPointErase);
    }

    @Override
    public void resetOffscreenDraw() {
        // Offscreen reset touches views, so it must run on the main looper; other threads repost
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewGroup.LayoutParams parentLp = null;
            View parentView = (View) this.mContentView.getParent();
            if (parentView != null) {
                parentLp = parentView.getLayoutParams();
                LogUtil.d(this.TAG, "resetOffscreenDraw: view size=" + this.mContentView.getWidth() + " " + this.mContentView.getHeight() + ", parent size=" + parentLp.width + " " + parentLp.height);
            } else {
                LogUtil.d(this.TAG, "resetOffscreenDraw: parent is null");
            }
            if (this.mEnableLocalRenderMode) {
                checkVisibleRectChangedInternal();
                return;
            } else {
                realResetOffscreenDraw(this.mCurCanvasWidth, this.mCurCanvasHeight);
                return;
            }
        }
        this.mMainHandler.post(new Runnable() {
            @Override
            public final void run() {
                DrawModule.this.runResetOffscreenDrawOnMainThread();
            }
        });
    }

    @Override
    public void save(String path) {
        // Without a draw handler the save request is dropped without notice.
        if (this.mDrawHandler != null) {
            LogUtil.d(this.TAG, "save: path=" + path);
            // save request, handled on the draw thread; only the latest one is kept
            this.mDrawHandler.removeMessages(262);
            Message msg = Message.obtain();
            msg.what = 262;
            msg.obj = path;
            this.mDrawHandler.sendMessage(msg);
        }
    }

    @Override
    public void saveLassoStrokeIdListForBeautify() {
        this.mLassoHelper.saveLassoStrokeIdListForBeautify();
    }
}
