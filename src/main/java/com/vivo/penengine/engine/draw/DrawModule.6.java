package com.vivo.penengine.engine.draw;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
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
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {

    private IBeautifyHelper mBeautifyHelper;
    private Bitmap mBitmapForDraw;
    private boolean mBitmapRecreateByNotifyVisibleRectChange;
    private Canvas mCanvasForDraw;
    private IChangeColorHelper mChangeColorHelper;
    private boolean mEnableLocalRenderMode;
    private IEraserHelper mEraserHelper;
    private ILassoHelper mLassoHelper;
    private boolean mLockPenSizeWhenScale;
    private OffscreenDraw mOffscreenForChildThread;
    private ITapeHelper mTapeHelper;
    private boolean mWaitingToNotifyVisibleRectChange;
    private String TAG = "DrawModule";
    private final PorterDuffXfermode mSrcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private ViewSizeInternal mViewSizeWaitingToSet;
    
    /**
     * Number of canvas-size redraws still pending. Each one decrements it, and only the one that
     * reaches zero draws.
     */
    private int mCountOfSetCanvasSize;
    
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    
    private final Rect mContentViewVisibleRect = new Rect();
    
    /**
     * Offscreen render output with the top-left position of each bitmap. Whoever draws it recycles
     * the bitmaps.
     */
    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {}
    }

    private boolean mNotifyVisibleRectChangeFinished = true;
    private boolean mIsSurfaceViewVisible = true;
    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private InkSurfaceView mInkSurfaceView;
    private final Pen mCurrentPen;
    private final Paint mCanvasPaint;

    /**
     * The finished flag is set before any queued notify runs, so that check can start a new one.
     * The background's visible rect is updated only when nothing is queued.
     */
    private void finishPartRedrawNotify() {
        realCorrectSurfaceViewSizeAndLocation();
        LogUtil.d(TAG, "partRedraw: notifyVisibleRectChanged finished, check next notify=" + mWaitingToNotifyVisibleRectChange);
        mNotifyVisibleRectChangeFinished = true;
        if (mWaitingToNotifyVisibleRectChange) {
            mWaitingToNotifyVisibleRectChange = false;
            checkVisibleRectChangedInternal();
        } else {
            mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
            invalidate();
        }
    }

    private void clearBackgroundForPartRedraw() {
        mBackgroundView.clearBackground(true);
    }

    /**
     * The latch is counted down in finally, so a waiting thread is released even if the clear
     * throws. results[0] becomes TRUE only when the clear succeeds.
     */
    private void clearCanvasForPost(Boolean[] results, CountDownLatch latch) {
        try {
            LogUtil.d(TAG, "postClearCanvas: real execute");
            clearContentAndLassoInternal();
            synchronized (results) {
                results[0] = Boolean.TRUE;
            }
        } finally {
            latch.countDown();
        }
    }

    /**
     * Alpha is reset to 1 even when the view is already visible.
     */
    private void showSurfaceViewForRender() {
        if (mInkSurfaceView.getVisibility() != View.VISIBLE) {
            mInkSurfaceView.setVisibility(View.VISIBLE);
            LogUtil.d(TAG, "prepareSurfaceViewRender: change surface view to visible");
        }
        mInkSurfaceView.setAlpha(1f);
    }

    private void applySurfaceViewLayoutParams(FrameLayout.LayoutParams lp) {
        mInkSurfaceView.setLayoutParams(lp);
    }

    private void clearBackgroundForDoodleRecorder() {
        mBackgroundView.clearBackground(true);
    }

    /**
     * This paint is not set to SRC, so the result is blended onto the existing canvas content.
     */
    private void drawOffscreenResultInVisibleRect(OffscreenDrawResult drawResult) {
        if (drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                && drawResult.rect != null && !drawResult.rect.isEmpty()) {
            if (mCanvasForDraw != null) {
                mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, mCanvasPaint);
                drawResult.bitmap.recycle();
            }
        }
        if (drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
            mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap, drawResult.tapeRect.left, drawResult.tapeRect.top, mCanvasPaint);
            drawResult.tapeBitmap.recycle();
        }
        invalidate();
    }

    private void clearBackgroundForLoad() {
        mBackgroundView.clearBackground(true);
    }

    private void dismissPopupWindowsForLoad() {
        mLassoHelper.releaseLassoMenuPopupWindow();
        mLassoHelper.releaseAdjustFrameView();
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();
    }

    /**
     * The field is set to null after release, so repeated calls do nothing.
     */
    private void releaseOffscreenForChildThread() {
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
        }
        mOffscreenForChildThread = null;
    }

    /**
     * Position and scale are restored only when a previous selection rect exists.
     */
    private void restoreLassoAfterRedraw(Bitmap lastLassoBitmap, RectF lastSelectRectF, float lastSelectRectScale) {
        mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
        if (lastSelectRectF != null) {
            mLassoHelper.setLassoMoveX(lastSelectRectF.left);
            mLassoHelper.setLassoMoveY(lastSelectRectF.top);
            mLassoHelper.setLassoScaleParams(lastSelectRectScale, lastSelectRectF);
        }
        invalidate();
    }

    private void redrawToScreen(boolean canvasSizeChange, boolean isInLoading, int canvasWidth,
                                int canvasHeight, boolean needTapeBitmap, Bitmap lastLassoBitmap,
                                List<Stroke> waitingStrokeList, OffscreenDrawResult drawResult) {
        if (canvasSizeChange) {
            // Same pending-count rule as in redrawPart: earlier canvas-size redraws return here
            // and only the last one draws.
            mCountOfSetCanvasSize--;
            LogUtil.d(TAG, "redraw: count of setCanvasSize=" + mCountOfSetCanvasSize);
            if (mCountOfSetCanvasSize > 0) {
                return;
            }
        }
        if (isInLoading && mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "redraw: is in loading, can't draw to screen");
            return;
        }
        // The draw bitmap is rebuilt whenever it is missing, recycled, or not exactly the canvas
        // size. The old one is recycled first.
        if (mBitmapForDraw == null || mBitmapForDraw.isRecycled() ||
                mBitmapForDraw.getWidth() != canvasWidth || mBitmapForDraw.getHeight() != canvasHeight) {
            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            LogUtil.d(TAG, "redraw: bitmap size=" + canvasWidth + " " + canvasHeight);
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            mCanvasForDraw.setNightMode(0);
            mBitmapRecreateByNotifyVisibleRectChange = false;
        }
        Bitmap curTapeBitmap = mTapeHelper.getTapeBitmap();
        if (needTapeBitmap && (curTapeBitmap == null || curTapeBitmap.isRecycled() ||
                curTapeBitmap.getWidth() != canvasWidth || curTapeBitmap.getHeight() != canvasHeight)) {
            mTapeHelper.recreateTapeBitmap(canvasWidth, canvasHeight);
            LogUtil.d(TAG, "redraw: tape bitmap size=" + canvasWidth + " " + canvasHeight);
        }
        // The lasso bitmap is restored only when the canvas size is unchanged.
        if (!canvasSizeChange) {
            mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
        }
        // With no waiting strokes, the whole canvas and the tape bitmap are cleared instead of
        // drawn.
        if (waitingStrokeList.isEmpty()) {
            if (mCanvasForDraw != null) {
                mCanvasForDraw.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            mTapeHelper.clearTapeBitmap();
            recycleBitmapForTransitionData();
        } else {
            if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                    && drawResult.rect != null && !drawResult.rect.isEmpty() && mCanvasForDraw != null) {
                Paint paint = new Paint(mCanvasPaint);
                // The paint is copied so mCanvasPaint keeps its own mode. SRC makes the offscreen
                // pixels, transparent ones included, replace what is on the canvas instead of
                // blending over it.
                paint.setXfermode(mSrcMode);
                mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, paint);
                LogUtil.d(TAG, "redraw: draw to canvas");
            }
            if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                    && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
                Paint paint = new Paint(mCanvasPaint);
                paint.setXfermode(mSrcMode);
                mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap,
                        drawResult.tapeRect.left, drawResult.tapeRect.top, paint);
                LogUtil.d(TAG, "redraw: draw tape to canvas");
            }
            recycleBitmapForTransitionData();
        }
        mEraserHelper.recycleLayerBitmapForTransition();

        if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()) {
            drawResult.bitmap.recycle();
        }
        if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()) {
            drawResult.tapeBitmap.recycle();
        }
        invalidate();
        // Pending strokes are drawn after the redrawn content is in place.
        drawPendingStrokeIfNeed(canvasWidth, canvasSizeChange);
    }

    private void releaseAdjustFrameForRedraw() {
        mLassoHelper.releaseAdjustFrameView();
    }

    private void redrawPart(boolean canvasSizeChange, boolean isInLoading, boolean finishNotify,
                            OffscreenDrawResult drawResult, Rect visibleRect, int canvasWidth,
                            int canvasHeight, boolean needTapeBitmap, boolean onlyDrawContent,
                            Bitmap lastLassoBitmap, List<Stroke> waitingStrokeList, RectF clearRect,
                            boolean curMoveCanvasAndNot, Path clipPath, int oldCanvasHeight,
                            boolean ignoreCanvas, List<Stroke> canvasStrokeList,
                            boolean needRecycleLassoBitmap, List<Stroke> tapeStrokeList,
                            boolean needUpdateVisibleRect) {
        // Each canvas-size redraw decrements the pending count, and only the one that brings it to
        // zero or below goes on, so a quick run of resizes draws once. Background temp data is
        // released only at that point.
        if (canvasSizeChange) {
            mCountOfSetCanvasSize--;
            LogUtil.d(TAG, "redraw: count of setCanvasSize=" + mCountOfSetCanvasSize);
            if (mCountOfSetCanvasSize > 0) {
                return;
            }
            mBackgroundView.recycleTempData();
        }
        if (isInLoading && mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "redraw: is in loading, can't draw to screen");
            return;
        }
        // In local render mode, a finished notify that brings no result leaves nothing to draw.
        if (mEnableLocalRenderMode && finishNotify && drawResult == null) {
            LogUtil.d(TAG, "redraw: notify visible rect has finished, so return");
            return;
        }
        // Only a missing or recycled bitmap is recreated here, and its size is not compared with
        // the visible rect or the canvas.
        if (mBitmapForDraw == null || mBitmapForDraw.isRecycled()) {
            if (mEnableLocalRenderMode) {
                mBitmapForDraw = Bitmap.createBitmap(visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_8888);
            } else {
                mBitmapForDraw = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }
            LogUtil.d(TAG, "redraw: part redraw, bitmap size=" + mBitmapForDraw.getWidth() + " " + mBitmapForDraw.getHeight());
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            mCanvasForDraw.setNightMode(0);
            mBitmapRecreateByNotifyVisibleRectChange = false;
        }
        Bitmap curTapeBitmap = mTapeHelper.getTapeBitmap();
        if (needTapeBitmap && (curTapeBitmap == null || curTapeBitmap.isRecycled())) {
            if (mEnableLocalRenderMode) {
                mTapeHelper.recreateTapeBitmap(visibleRect.width(), visibleRect.height());
            } else {
                mTapeHelper.recreateTapeBitmap(canvasWidth, canvasHeight);
            }
            LogUtil.d(TAG, "redraw: part redraw, create tape bitmap");
        }
        boolean lassoBitmapRecreate = false;
        // The flag records that the lasso bitmap was just rebuilt, so the recycle calls below
        // leave it alone.
        if (!canvasSizeChange && !onlyDrawContent && !finishNotify) {
            mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
            lassoBitmapRecreate = true;
        }
        if (waitingStrokeList.isEmpty()) {
            mBackgroundView.cropAndClearBitmap(clearRect);
        }
        // The clip path is shifted in place by the change in canvas height, so the same shifted
        // path is then used for the tape canvas. Example: current height 3000 and old height 2400
        // move it down by 600.
        if (curMoveCanvasAndNot) {
            clipPath.offset(0, mCurCanvasHeight - oldCanvasHeight);
        }
        // In local render mode the bitmap only covers the visible rect
        if (mEnableLocalRenderMode) {
            // Example: with the visible rect's top at 1200, a clip edge at canvas y 1500 lands at
            // bitmap y 300.
            clipPath.offset(-visibleRect.left, -visibleRect.top);
        }
        // The save, clip and restore confine the clear or the draw to the clip path. Pixels
        // outside it stay untouched.
        if (!ignoreCanvas && mCanvasForDraw != null) {
            mCanvasForDraw.save();
            mCanvasForDraw.clipPath(clipPath);
            if (canvasStrokeList.isEmpty()) {
                mCanvasForDraw.drawColor(0, PorterDuff.Mode.CLEAR);
                LogUtil.d(TAG, "redraw: clear rect area");
            } else {
                if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                        && drawResult.rect != null && !drawResult.rect.isEmpty()) {
                    LogUtil.d(TAG, "redraw: cur canvas height=" + canvasHeight);
                    Paint paint = new Paint(mCanvasPaint);
                    paint.setXfermode(mSrcMode);
                    if (curMoveCanvasAndNot) {
                        // The result rect is shifted by the same height change as the clip path,
                        // so content and clip stay aligned. This changes the caller's rect.
                        drawResult.rect.top += (mCurCanvasHeight - oldCanvasHeight);
                    }
                    mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, paint);
                } else {
                    LogUtil.d(TAG, "redraw: draw result is null=" + (drawResult == null));
                }
            }
            if (needRecycleLassoBitmap && !lassoBitmapRecreate) {
                mLassoHelper.recycleLassoBitmap();
            }
            mCanvasForDraw.restore();
        }

        Canvas tapeCanvas = mTapeHelper.getTapeCanvas();
        if (tapeCanvas != null) {
            tapeCanvas.save();
            tapeCanvas.clipPath(clipPath);
            if (tapeStrokeList.isEmpty()) {
                mTapeHelper.clearTapeBitmap();
                LogUtil.d(TAG, "redraw: clear tape rect area");
            } else {
                if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                        && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
                    LogUtil.d(TAG, "redraw: tape cur canvas height=" + canvasHeight);
                    Paint paint = new Paint(mCanvasPaint);
                    paint.setXfermode(mSrcMode);
                    if (curMoveCanvasAndNot) {
                        drawResult.tapeRect.top += (mCurCanvasHeight - oldCanvasHeight);
                    }
                    mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap, drawResult.tapeRect.left, drawResult.tapeRect.top, paint);
                } else {
                    LogUtil.d(TAG, "redraw: draw tape result is null=" + (drawResult == null));
                }
            }
            if (needRecycleLassoBitmap && !lassoBitmapRecreate) {
                mLassoHelper.recycleLassoBitmap();
            }
            tapeCanvas.restore();
        }

        recycleBitmapForTransitionData();
        mEraserHelper.recycleLayerBitmapForTransition();

        // In local render mode the views are invalidated only when the visible rect is updated as
        // well, and the background view is invalidated too.
        if (!mEnableLocalRenderMode || needUpdateVisibleRect) {
            invalidate();
            if (mEnableLocalRenderMode) {
                mBackgroundView.invalidate();
            }
        }

        if (mEnableLocalRenderMode) {
            Rect tempVisibleRect = new Rect();
            // The visible rect is in canvas units. When the canvas width differs from the content
            // view width, it is scaled by their ratio. Example: view width 1080 and canvas width
            // 2160 give 0.5.
            if (canvasWidth != mContentView.getWidth()) {
                float scale = mContentView.getWidth() * 1.0F / canvasWidth;
                tempVisibleRect.set(MathUtil.getOptimumRect(MathUtil.scaleRectF(new RectF(visibleRect), scale, 0, 0)));
                LogUtil.d(TAG, "redraw: canvas size changed, so scale visible rect");
            } else {
                tempVisibleRect.set(visibleRect);
            }
            if (needUpdateVisibleRect) {
                mBackgroundView.updateVisibleRect(tempVisibleRect);
            }
        }

        // The result bitmaps are always recycled once consumed, whether or not they were drawn.
        // The isRecycled check skips ones already recycled.
        if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()) {
            drawResult.bitmap.recycle();
        }
        if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()) {
            drawResult.tapeBitmap.recycle();
        }
        drawPendingStrokeIfNeed(canvasWidth, canvasSizeChange);
    }

    private void removeAndRecreateInkSurfaceViewInternal() {
        LogUtil.d(TAG, "real removeAndRecreateInkSurfaceView");
        correctSurfaceViewSizeAndLocation(false);
        // When the pen size is locked during scaling, the current pen's ratio is used for both
        // arguments. Otherwise the canvas ratio is passed first.
        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float canvasPenSizeScaleRatio = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
        mInkSurfaceView.prepareRender(mCurrentPen, mLockPenSizeWhenScale ? penSizeScaleRatio : canvasPenSizeScaleRatio, penSizeScaleRatio, true);
        // A surface view that was hidden before stays hidden after it is recreated.
        if (!mIsSurfaceViewVisible) {
            LogUtil.d(TAG, "removeAndRecreateInkSurfaceView: change surface view to invisible");
            mInkSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void resetOffscreenDrawInternal() {
        View parentView = (View) mContentView.getParent();
        if (parentView != null) {
            ViewGroup.LayoutParams lp = parentView.getLayoutParams();
            LogUtil.d(TAG, "resetOffscreenDraw: view size=" + mContentView.getWidth() + " " + mContentView.getHeight() +
                    ", parent size=" + lp.width + " " + lp.height);
        } else {
            LogUtil.d(TAG, "resetOffscreenDraw: parent is null");
        }
        // In local render mode a reset goes through the visible rect check instead of a full-size
        // offscreen reset.
        if (mEnableLocalRenderMode) {
            checkVisibleRectChangedInternal();
        } else {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
        }
    }

    private void recycleTapeForScale() {
        mTapeHelper.recycleTapeBitmap();
        mBackgroundView.recycleTapeBgBitmapIfNeed();
    }

    /**
     * The scaled distance never exceeds the stroke's total length. Example: distance 40 at scale
     * 1.5 gives 60, which is clamped to 50 for a 50-long stroke. A null distance throws when
     * unboxed.
     */
    private static Float computeScaledDistance(float scale, Stroke stroke, Float distance) {
        return Math.min(distance * scale, stroke.getTotalDistance());
    }
    
}
