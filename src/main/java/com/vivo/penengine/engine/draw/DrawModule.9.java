package com.vivo.penengine.engine.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.VelocityTracker;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.common.entity.TapeState;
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
import com.vivo.penengine.engine.draw.export.IExportHelper;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.StrokesContainerUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates drawing for the pen engine and receives callbacks from the gesture manager and from
 * each helper. Work runs on the draw thread through mDrawHandler, and results reach the UI through
 * mMainHandler.
 */
public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback,
        OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {
    /**
     * Holds the bitmap and its rect from one offscreen draw, plus the tape bitmap and rect. The
     * private constructor means only DrawModule can create one.
     */
    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {
        }
    }

    private DrawHandler mDrawHandler;
    private HandlerThread mDrawThread;
    private String TAG = "DrawModule";
    private final Context mContext;
    /**
     * The undo and redo stacks each have their own lock. realRedo never holds both locks at the
     * same time.
     */
    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final List<Point> mTouchPointList = new ArrayList<>();
    private Bitmap mBitmapForDraw;
    private Bitmap mBitmapForTouch;
    private Bitmap mBitmapForPredict;
    private Bitmap mBitmapForTransition;
    private Canvas mCanvasForDraw;
    private Canvas mCanvasForTouch;
    private Canvas mCanvasForPredict;
    private OffscreenDraw mOffscreenForMainThread;
    private OffscreenDraw mOffscreenForPredict;
    private OffscreenDraw mOffscreenForChildThread;
    private boolean mShowPredict = false;
    private int mPredictColor = 0xFFFF0000;
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private final BackgroundView mBackgroundView;
    /**
     * -1 means no redraw is pending. realLoad sets it to the saved canvas width when the canvas
     * size is not yet known.
     */
    private int mCanvasWidthWaitingForRedraw = -1;
    private int mCanvasWidthForSave;
    /**
     * Stays -1 until the canvas size is known, and realLoad checks this before scaling and
     * redrawing.
     */
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private final Rect mContentViewVisibleRect = new Rect();
    private RectF mStrokesRectF = new RectF();
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();
    private final Pen mCurrentPen;
    /**
     * The prediction offscreen buffer is only created when this is false, which means on devices
     * that are not pads.
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;
    private IEraserHelper mEraserHelper;
    private ILassoHelper mLassoHelper;
    private IShapeHelper mShapeHelper;
    private IChangeColorHelper mChangeColorHelper;
    private IBeautifyHelper mBeautifyHelper;
    private IExportHelper mExportHelper;
    private ITapeHelper mTapeHelper;
    private boolean mLockPenSizeWhenScale;
    private boolean mHasInvokedPathLoaded = true;
    private String mCanvasTargetPath = null;
    private boolean mEnableLocalRenderMode;
    private DrawModuleCallback mDrawModuleCallback;
    private VelocityTracker mVelocityTracker;
    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;
    private int mTargetWritingVibrateWaveform;
    private ISmartAssistant mSmartAssistant;

    // Draws the parts of the stroke that cross each of the given rects offscreen and hands the result to the main thread.
    private void realDrawInVisibleRect(Stroke stroke, List<RectF> rectList, float tolerance) {
        if (rectList == null || rectList.isEmpty()) {
            return;
        }
        for (int i = 0; i < rectList.size(); i++) {
            RectF rectF = rectList.get(i);
            // Null or empty rects are skipped without ending the loop.
            if (rectF == null || rectF.isEmpty()) {
                continue;
            }
            List<Float> intersections = DoodleUtil.findIntersections(stroke, rectF, tolerance);
            // A rect that the stroke does not cross has nothing to draw.
            if (intersections.isEmpty()) {
                continue;
            }
            SplitStroke splitStroke = DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder);
            // Rounds outward so pixels that are only partly covered still get drawn. For example,
            // left 10.4 and right 20.2 become 10 and 21.
            Rect rect = new Rect((int) Math.floor(rectF.left), (int) Math.floor(rectF.top),
                    (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
            OffscreenDrawResult result = drawStrokeListUseOffscreen(mCurCanvasWidth, mCurCanvasHeight,
                    new Rect(mContentViewVisibleRect), splitStroke.getRemoveStrokeList(), rect, false, false, false);
            if (result != null) {
                // A null result posts nothing. Each rect that draws something posts its own
                // result.
                mMainHandler.post(() -> showVisibleRectDrawResult(result));
            }
        }
    }

    private void realLoad(String path, TapeState state) {
        // Reset at the start of every load, including loads that fail early.
        mHasInvokedPathLoaded = false;
        LogUtil.d(TAG, "realLoad: path=" + path + ", tapeState=" + state);
        mCanvasTargetPath = path;
        // An empty path, or a container that fails to load, clears the canvas and reports the load
        // as failed.
        if (path == null || path.isEmpty()) {
            LogUtil.d(TAG, "realLoad: path loaded error");
            realClearCanvas(true);
            finishToLoad(false);
            return;
        }

        StrokesContainer container = StrokesContainerUtil.loadData(path);
        if (container == null) {
            LogUtil.d(TAG, "realLoad: path loaded error, container is null");
            realClearCanvas(true);
            finishToLoad(false);
            return;
        }
        if (mEnableLocalRenderMode) {
            mMainHandler.post(() -> onLoadStartedInLocalRenderMode());
        }
        List<Stroke> strokeList = container.getStrokeList();
        // A null stroke list is only logged. The load continues with an empty stroke list.
        if (strokeList == null) {
            LogUtil.d(TAG, "realLoad: path loaded error, stroke is null");
        } else {
            LogUtil.d(TAG, "realLoad: path loaded success, stroke size=" + strokeList.size());
        }
        DoodleUtil.correctStrokeIdIfNeed(strokeList);
        // The canvas is cleared before the stroke list is replaced, so strokes from the previous
        // document are not redrawn.
        realClearCanvas(true);
        mCurStrokeList.clear();
        if (strokeList != null) {
            mCurStrokeList.addAll(strokeList);
        }
        DoodleUtil.modifyTapeStateIfNeed(mCurStrokeList, state);
        // Undo and redo steps from the previous document are discarded.
        clearUndoStepList();
        clearRedoStepList();
        // Resets all eraser base layer state. The values for the new document are applied
        // afterwards, so this reset must come first.
        mEraserHelper.clearEraserCurDataForBaseLayer();
        mEraserHelper.clearEraserUndoDataForBaseLayer();
        mEraserHelper.setHasClearBaseLayer(false);
        mEraserHelper.recycleBaseLayerBitmap();
        mEraserHelper.clearBaseLayerBytes();
        mEraserHelper.setTopOfBaseLayer(0.0F);
        mLassoHelper.resetLasso();
        mLassoHelper.clearCopiedLassoData();
        mMainHandler.post(() -> onLoadDataReset());
        if (mSmartAssistant != null) {
            mSmartAssistant.load(path);
        }

        int canvasWidth = container.getCanvasWidth();
        byte[] baseLayer = container.getBaseLayer();
        // New stroke ids continue from the saved value, so they do not collide with the ids of the
        // loaded strokes.
        mStrokeIdBuilder.setStrokeIdInitialValue(container.getStrokeId());
        LogUtil.d(TAG, "realLoad: path=" + path + ", canvas width=" + canvasWidth + ", stroke size="
                + mCurStrokeList.size() + ", baseLayer bytes=" + (baseLayer != null ? baseLayer.length : 0));
        mEraserHelper.setTopOfBaseLayer(container.getTopOfBaseLayer());
        mCanvasWidthForSave = canvasWidth;
        // The canvas size is known, so the base layer and strokes can be scaled and drawn right
        // away.
        if (mCurCanvasWidth != -1) {
            mEraserHelper.realSetBaseLayer(baseLayer);
            Bitmap bitmap = BitmapUtil.bytes2Bitmap(baseLayer);
            if (bitmap != null) {
                LogUtil.d(TAG, "load stroke container 1 : " + bitmap.getWidth() + ", " + bitmap.getHeight());
                // Scales from the saved width to the current width. For example, a canvas saved at
                // 1440 and shown at 1080 gives a scale of 0.75.
                float scale = mCurCanvasWidth * 1.0F / canvasWidth;
                Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, scale, scale);
                // The original bitmap is recycled only when scaling produced a different bitmap.
                if (!bitmap.equals(scaledBitmap)) {
                    bitmap.recycle();
                }
                mEraserHelper.recreateBaseLayerBitmap(scaledBitmap);
            } else {
                LogUtil.d(TAG, "realLoad: base layer bitmap is null");
            }
            scaleStrokeIfNeed(canvasWidth, mCurCanvasWidth);
            if (mEnableLocalRenderMode) {
                mBackgroundView.partRedraw(mStrokesRectF, getCurAndFormulaStrokes(), mStrokeIdBuilder, true, false,
                        true);
                // The background view redraws the whole stroke area, but the foreground redraws
                // only the part that is visible.
                RectF visibleStrokesRect = MathUtil.intersection(mStrokesRectF, new RectF(mContentViewVisibleRect));
                partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), visibleStrokesRect,
                        true, false, false, true, false, false, false);
            } else {
                redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), false, false, true, null);
            }
            LogUtil.d(TAG, "realLoad: path loaded=true");
        } else {
            // The base layer is decoded at its saved size because the scale cannot be computed
            // yet.
            mEraserHelper.realSetBaseLayer(container.getBaseLayer());
            Bitmap bitmap = BitmapUtil.bytes2Bitmap(container.getBaseLayer());
            if (bitmap != null) {
                LogUtil.d(TAG, "load stroke container 2 : " + bitmap.getWidth() + ", " + bitmap.getHeight());
                mEraserHelper.recreateBaseLayerBitmap(bitmap);
            }
            // The canvas size is not known yet, so the redraw waits for it.
            LogUtil.d(TAG, "realLoad: waiting for redraw, canvas width=" + canvasWidth);
            mCanvasWidthWaitingForRedraw = canvasWidth;
        }
        if (mSmartAssistant != null) {
            mSmartAssistant.loadSpellCheckResult(path);
        }
        finishToLoad(true);
    }

    private void realRedo() {
        LogUtil.d(TAG, "realRedo: redo steps size=" + mRedoStepList.size());
        // Any lasso selection is cleared before the step is applied.
        mLassoHelper.clearLassoMode();
        BaseStep step;
        synchronized (mLockForRedoStack) {
            // With an empty redo stack, nothing is notified and no listener is called.
            if (mRedoStepList.isEmpty()) {
                return;
            }
            step = mRedoStepList.remove(mRedoStepList.size() - 1);
        }
        notifyRedoStackChanged(step);
        synchronized (mLockForUndoStack) {
            // The redone step moves onto the undo stack, so it can be undone again.
            mUndoStepList.add(step);
        }
        processRedoStepByType(step);
        updateStrokesRect();
        notifyStepChanged(StepType.REDO);
        boolean empty;
        // The listener fires only when this redo used up the last redo step.
        synchronized (mLockForRedoStack) {
            empty = mRedoStepList.isEmpty();
        }
        if (empty && mUndoRedoStackChangedListener != null) {
            mUndoRedoStackChangedListener.onRedoStackCleared();
        }
    }

    private void realReleaseFromDrawThread() {
        LogUtil.d(TAG, "realReleaseFromDrawThread");
        mLassoHelper.releaseFromDrawThread();
        mEraserHelper.releaseFromDrawThread();
        mShapeHelper.releaseFromDrawThread();
        mChangeColorHelper.releaseFromDrawThread();
        mBeautifyHelper.releaseFromDrawThread();
        mExportHelper.releaseFromDrawThread();
        mTapeHelper.releaseFromDrawThread();

        clearUndoStepList();
        clearRedoStepList();
        mCurStrokeList.clear();
        mTouchPointList.clear();
        // Only the child-thread offscreen is released here. The main-thread and prediction
        // offscreens are released in realReleaseFromMainThread.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        if (mDrawThread != null) {
            mDrawThread.quit();
            mDrawThread = null;
        }

        if (mDrawHandler != null) {
            // A null token removes every pending callback and message.
            mDrawHandler.removeCallbacksAndMessages(null);
            mDrawHandler = null;
        }
    }

    @SuppressLint("WrongConstant")
    private void realReleaseFromMainThread() {
        LogUtil.d(TAG, "realReleaseFromMainThread");
        mLassoHelper.releaseFromMainThread();
        mEraserHelper.releaseFromMainThread();
        mShapeHelper.releaseFromMainThread();
        mChangeColorHelper.releaseFromMainThread();
        mBeautifyHelper.releaseFromMainThread();
        mTapeHelper.releaseFromMainThread();
        mDrawModuleCallback = null;
        mUndoRedoStackChangedListener = null;

        // The isRecycled check avoids recycling the same bitmap twice.
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            mBitmapForDraw.recycle();
        }
        mBitmapForDraw = null;
        mCanvasForDraw = null;

        if (mBitmapForTouch != null && !mBitmapForTouch.isRecycled()) {
            mBitmapForTouch.recycle();
        }
        mBitmapForTouch = null;
        mCanvasForTouch = null;

        if (mBitmapForPredict != null && !mBitmapForPredict.isRecycled()) {
            mBitmapForPredict.recycle();
        }
        mBitmapForPredict = null;
        mCanvasForPredict = null;

        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;

        if (mOffscreenForMainThread != null) {
            mOffscreenForMainThread.release();
            mOffscreenForMainThread = null;
        }

        if (mOffscreenForPredict != null) {
            mOffscreenForPredict.release();
            mOffscreenForPredict = null;
        }

        mBackgroundView.releaseFromMainThread();
        // Drops pending main-thread posts, such as draw results from the draw thread, so they do
        // not run after release.
        mMainHandler.removeCallbacksAndMessages(null);

        // The gesture callback is unregistered only when the context is that specific activity.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getComponentName() != null && "com.vivo.penwrite.ui.HapticFeedbackActivity".equals(
                    activity.getComponentName().getClassName())) {
                VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(this);
            }
        }

        // -1 means no writing vibration waveform was set. Otherwise the setting is written back to
        // -1 and its observers are notified.
        if (mTargetWritingVibrateWaveform != -1) {
            ContentResolver contentResolver = mContext.getContentResolver();
            Settings.Secure.putInt(contentResolver, "writing_vibrate_pen_type", -1);
            contentResolver.notifyChange(Settings.Secure.getUriFor("writing_vibrate_pen_type"), null, 32768);
        }

        VivoStylusGestureManager.getInstance(mContext).unregisterServiceConnectionCallback(mServiceConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterPenConnectionCallback(mPenConnectionCallback);
        if (mSmartAssistant != null) {
            mSmartAssistant.release();
            mSmartAssistant = null;
        }
    }

    private void realResetOffscreenDraw(int width, int height) {
        // Negative sizes are ignored. A size of zero still goes through.
        if (width < 0 || height < 0) {
            return;
        }

        // The main-thread buffer is recreated only when its size changes. The paint and scale are
        // reapplied on every call.
        if (mOffscreenForMainThread == null || mOffscreenForMainThread.getBufferWidth() != width || mOffscreenForMainThread.getBufferHeight() != height) {
            LogUtil.d(TAG, "realResetOffscreenDraw: width=" + width + ", height=" + height);
            if (mOffscreenForMainThread != null) {
                mOffscreenForMainThread.release();
            }
            mOffscreenForMainThread = new OffscreenDraw(width, height);
        }
        TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForMainThread, mCurrentPen, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth));
        // When pen size is locked during scaling, the canvas scale ratio is not applied.
        if (!mLockPenSizeWhenScale) {
            mOffscreenForMainThread.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        }
        if (!mEnableFrontBuffer) {
            if (mOffscreenForPredict == null || mOffscreenForPredict.getBufferWidth() != width || mOffscreenForPredict.getBufferHeight() != height) {
                if (mOffscreenForPredict != null) {
                    mOffscreenForPredict.release();
                }
                // The prediction buffer always has a fixed 600 by 600 size, whatever the canvas
                // size is.
                mOffscreenForPredict = new OffscreenDraw(600, 600);
            }
            // Uses a copy, so the prediction color does not change the current pen.
            Pen pen = new Pen(mCurrentPen);
            if (mShowPredict) {
                pen.setPenColor(mPredictColor);
            }
            TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForPredict, pen, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth));
            if (!mLockPenSizeWhenScale) {
                mOffscreenForPredict.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            }
        }
    }
}
