package com.vivo.penengine.engine.draw;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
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
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.util.RefreshRateRequester;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";

    private final Context mContext;
    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private InkSurfaceView mInkSurfaceView;

    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();

    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();

    private final List<Stroke> mCurStrokeList = new ArrayList<>();

    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private ISmartAssistant mSmartAssistant;

    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());

    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;

    private int mRefreshRate;
    private long mRefreshRateRequesterHandle = -1;

    private final Rect mContentViewVisibleRect = new Rect();

    private RectF mStrokesRectF = new RectF();

    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    private final Rect mVisibleRectForTransition = new Rect();
    private Bitmap mBitmapForTransition;
    private int mCanvasWidthForTransition;

    private OffscreenDraw mOffscreenForChildThread;

    private final CanvasInfo mCanvasInfo = new CanvasInfo();

    private final Rect mVisibleRectForSurfaceViewInGlobalExcerpt = new Rect();

    private Canvas mCanvasForTouch;
    private Bitmap mBitmapForTouch;
    private boolean mBitmapForTouchIsRecreatedWhenDown;

    private boolean mEnableLocalRenderMode;

    /**
     * Shifts everything down by stretchOffset when the canvas grows at the top, so content keeps
     * its place relative to the new top edge. For example, a height of 2000 stretched by 300
     * becomes 2300.
     */
    private void realStretchCanvasTop(int curCanvasHeight, int stretchOffset) {
        LogUtil.d(TAG, "realStretchCanvasTop: origin height=" + curCanvasHeight + ", top offset=" + stretchOffset);
        for (Stroke stroke : getCurAndFormulaStrokes()) {
            ExtendUtil.offset(stroke, 0, stretchOffset);
        }
        // Only the y parts of recorded steps change. The undo and redo stacks are each walked
        // under their own lock, one after the other, never both locks held at once.
        synchronized (mLockForUndoStack) {
            for (BaseStep baseStep : mUndoStepList) {
                if (baseStep instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) baseStep;
                    moveStep.setOffsetY(moveStep.getOffsetY() + stretchOffset);
                } else if (baseStep instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) baseStep;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : splitStrokeList) {
                            ExtendUtil.offset(splitStroke.getOriginStroke(), 0, stretchOffset);
                        }
                    }
                } else if (baseStep instanceof ScaleStep) {
                    ScaleStep scaleStep = (ScaleStep) baseStep;
                    scaleStep.setCenterPointY(scaleStep.getCenterPointY() + stretchOffset);
                } else if (baseStep instanceof RotateStep) {
                    RotateStep rotateStep = (RotateStep) baseStep;
                    rotateStep.setCenterPointY(rotateStep.getCenterPointY() + stretchOffset);
                }
            }
        }
        synchronized (mLockForRedoStack) {
            for (BaseStep baseStep : mRedoStepList) {
                if (baseStep instanceof DrawStep) {
                    List<Stroke> strokeList = ((DrawStep) baseStep).getStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.offset(stroke, 0, stretchOffset);
                    }
                } else if (baseStep instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) baseStep;
                    moveStep.setOffsetY(moveStep.getOffsetY() + stretchOffset);
                } else if (baseStep instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) baseStep;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : pointEraseStep.getSplitStrokeList()) {
                            for (Stroke stroke : splitStroke.getStrokeElementList()) {
                                ExtendUtil.offset(stroke, 0, stretchOffset);
                            }
                        }
                    }
                } else if (baseStep instanceof BeautifyStep) {
                    BeautifyStep beautifyStep = (BeautifyStep) baseStep;
                    List<Stroke> strokeList = beautifyStep.getBeautifyStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.offset(stroke, 0, stretchOffset);
                    }
                }
            }
        }
        // The canvas info and the smart assistant both get the grown height, curCanvasHeight +
        // stretchOffset, not mCurCanvasHeight.
        mCanvasInfo.setCanvasHeight(curCanvasHeight + stretchOffset);
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(mCurCanvasWidth, curCanvasHeight + stretchOffset);
        }
        // This is the new band at the top. It is empty when stretchOffset is 0 or negative, which
        // skips the partial redraw below.
        RectF newCanvasRectF = new RectF(0, 0, mCurCanvasWidth, stretchOffset);
        if (mEnableLocalRenderMode && !newCanvasRectF.isEmpty()) {
            RectF redrawRectF = MathUtil.intersection(newCanvasRectF, mStrokesRectF);
            List<Stroke> redrawStrokeList = DoodleUtil.filterRedrawStrokeList(getCurAndFormulaStrokes(), mStrokeIdBuilder, redrawRectF, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            mBackgroundView.partRedraw(redrawRectF, redrawStrokeList, mStrokeIdBuilder, false, false, true);
        }
        // Neither helper is null-checked, so both must be set before any stretch. Their stored
        // coordinates move by the same offset as the strokes.
        mEraserHelper.offsetEraserStrokeListForBaseLayer(0, stretchOffset);
        mLassoHelper.offsetLassoData(0, stretchOffset);
        // The child-thread offscreen drawer is released and cleared on every stretch, so later
        // users must handle null.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        if (stretchOffset > 0) {
            // Band of height stretchOffset ending at mCurCanvasHeight - curCanvasHeight. For
            // example, mCurCanvasHeight 2300, curCanvasHeight 2000 and stretchOffset 300 give (0,
            // 0, w, 300).
            RectF invalidateRectF = new RectF(0, mCurCanvasHeight - curCanvasHeight - stretchOffset, mCurCanvasWidth, mCurCanvasHeight - curCanvasHeight);
            List<Stroke> redrawStrokeList = DoodleUtil.getRedrawStrokeList(invalidateRectF, mCurStrokeList, mLassoHelper.getLassoStrokeIdList(), mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            if (mSmartAssistant != null) {
                // Equation result strokes are added to the same redraw list, but with no lasso id
                // list.
                redrawStrokeList.addAll(DoodleUtil.getRedrawStrokeList(invalidateRectF, mSmartAssistant.getAllEquationResultStrokeList(), null, mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth)));
            }
            LogUtil.d(TAG, "realStretchCanvasTop: redraw stroke list size=" + redrawStrokeList.size());
            if (!redrawStrokeList.isEmpty()) {
                LogUtil.d(TAG, "realStretchCanvasTop: need part redraw, rectF=" + invalidateRectF);
                Path invalidatePath = new Path();
                invalidatePath.addRect(invalidateRectF, Path.Direction.CCW);
                // Passes the grown height, so the redraw uses the stretched canvas size.
                redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), redrawStrokeList, invalidatePath, true, curCanvasHeight + stretchOffset, true, true, false, false, false, false, false);
            }
        }
    }

    /**
     * Keeps the touch bitmap the same size as mContentViewVisibleRect. Bitmap.createBitmap throws
     * if either size is 0 or less, so the rect must be non-empty here.
     */
    private void recreateBitmapForTouchIfNeed() {
        boolean needRecreate = false;
        if (mBitmapForTouch == null || mBitmapForTouch.isRecycled()) {
            needRecreate = true;
        } else {
            if (mBitmapForTouch.getWidth() != mContentViewVisibleRect.width()
                    || mBitmapForTouch.getHeight() != mContentViewVisibleRect.height()) {
                // The old bitmap is recycled before it is replaced, so any earlier reference to it
                // must not be drawn again.
                mBitmapForTouch.recycle();
                needRecreate = true;
            }
        }
        if (needRecreate) {
            mBitmapForTouch = Bitmap.createBitmap(mContentViewVisibleRect.width(), mContentViewVisibleRect.height(), Bitmap.Config.ARGB_8888);
            mCanvasForTouch = new Canvas(mBitmapForTouch);
            // 屏蔽系统夜间模式
            mCanvasForTouch.setNightMode(0);
        }
        // Set on every call, so it only reports whether this latest call rebuilt the bitmap.
        mBitmapForTouchIsRecreatedWhenDown = needRecreate;
        if (needRecreate) {
            LogUtil.d(TAG, "recreateBitmapForTouchIfNeed: recreate");
        }
    }

    /**
     * Can be called repeatedly. It resets the rect and width even when no bitmap exists.
     */
    private void recycleBitmapForTransitionData() {
        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;
        mVisibleRectForTransition.setEmpty();
        mCanvasWidthForTransition = 0;
    }

    private boolean mHasRegisterReceiver;

    private void registerReceiverIfNeed() {
        // With an Activity context no receiver is registered, and mHasRegisterReceiver stays
        // false.
        if (mContext instanceof Activity) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= 33) {
                // receiver export flags are only accepted from API 33 on
                mContext.registerReceiver(mScreenStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mScreenStatusReceiver, intentFilter);
            }
            // Set only after a successful registration. On an exception the error is logged and
            // the flag stays false.
            mHasRegisterReceiver = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "registerReceiverIfNeed error");
        }
    }

    private void releaseFrameRateHandle() {
        // -1 means no handle is held. Only positive handles are released, and the field is then
        // reset to -1.
        if (mRefreshRateRequesterHandle > 0) {
            LogUtil.d(TAG, "release frame rate handle");
            RefreshRateRequester.release(mRefreshRateRequesterHandle);
            mRefreshRateRequesterHandle = -1;
        }
    }

    private void removeAndRecreateInkSurfaceView() {
        LogUtil.d(TAG, "removeAndRecreateInkSurfaceView");
        // mContentView must be a FrameLayout, or these casts throw ClassCastException.
        if (mInkSurfaceView != null) {
            ((FrameLayout) mContentView).removeView(mInkSurfaceView);
        }
        mInkSurfaceView = new InkSurfaceView(mContext);
        FrameLayout.LayoutParams inkSurfaceViewParams = new FrameLayout.LayoutParams(10, 10);
        ((FrameLayout) mContentView).addView(mInkSurfaceView, inkSurfaceViewParams);
        // The follow-up is posted instead of called directly, so it runs on a later main-loop pass
        // after the new view has been added.
        mMainHandler.post(this::afterInkSurfaceViewRecreated);
    }

    /**
     * Points are shifted by the negated left and top of the visible rect, moving them into the
     * surface's own coordinates. For example, a rect left of 40 moves x by -40.
     */
    private void renderFrontBufferedLayer(List<Point> curRenderPointList, List<Point> lastRenderPointList, float strokeWidth) {
        // This package uses the global excerpt rect for the shift instead of the content view's
        // visible rect.
        if ("com.vivo.extractannotate".equals(mContext.getPackageName())) {
            mInkSurfaceView.renderFrontBufferedLayer(curRenderPointList, lastRenderPointList,
                    -mVisibleRectForSurfaceViewInGlobalExcerpt.left, -mVisibleRectForSurfaceViewInGlobalExcerpt.top, strokeWidth);
        } else {
            // ? the left & top of mContentViewVisibleRect may be > 0
            mInkSurfaceView.renderFrontBufferedLayer(curRenderPointList, lastRenderPointList,
                    -mContentViewVisibleRect.left, -mContentViewVisibleRect.top, strokeWidth);
        }
    }

    private void requestFrameRateHandle() {
        // Any pending 773 message is dropped on every request, even when no new handle is
        // acquired.
        mMainHandler.removeMessages(773);
        // A new handle is acquired only when none is held and mRefreshRate is not 60.
        if (mRefreshRateRequesterHandle == -1 && mRefreshRate != 60) {
            releaseFrameRateHandle();
            mRefreshRateRequesterHandle = RefreshRateRequester.acquire("AppRequest", "PenEngineDraw",
                    120, 20, 0, android.os.Process.myPid(),
                    8, false, 0);
            LogUtil.d(TAG, "request frame rate handle=" + mRefreshRateRequesterHandle);
        }
    }
}
