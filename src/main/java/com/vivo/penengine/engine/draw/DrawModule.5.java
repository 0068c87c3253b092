package com.vivo.penengine.engine.draw;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制模块
 */
public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback, OnShapeOperationCallback,
        OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {
    private static class ViewSizeInternal {
        int curWidth;
        int curHeight;
        int oldWidth;
        int oldHeight;
    }
    private String TAG = "DrawModule";
    private final Context mContext;
    private final View mContentView;
    private final View mCanvasView;
    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private final Paint mCanvasPaint;
    private InkSurfaceView mInkSurfaceView;
    private OffscreenDraw mOffscreenForChildThread;
    private Bitmap mBitmapForDraw;
    private Canvas mCanvasForDraw;
    private ISmartAssistant mSmartAssistant;
    private ITapeHelper mTapeHelper;
    private Integer mLastUsedColor;
    private int mCurCanvasWidth = -1;
    private final Rect mContentViewVisibleRect = new Rect();
    private boolean mIsLoading;
    private ContentObserver mContentObserver;
    private HandlerThread mDrawThread;
    private DrawHandler mDrawHandler;
    private int mCountOfSetCanvasSize;
    private float mBasePenSizeScaleRatio;
    private boolean mBitmapRecreateByNotifyVisibleRectChange;
    private DrawModuleCallback mDrawModuleCallback;
    private boolean mEnableLocalRenderMode;
    private boolean mLockPenSizeWhenScale;
    private int mTargetWritingVibrateWaveform;
    private ViewSizeInternal mViewSizeWaitingToSet;

    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {}
    }

    /**
     * Renders the strokes off the main canvas and returns copies of what was drawn; null when the
     * list is null or empty, when a newer size or visible-rect change makes this pass stale, or
     * when nothing at all was produced. clipRect may be offset and clamped in place.
     */
    private OffscreenDrawResult drawStrokeListUseOffscreen(int canvasNewWidth, int canvasOldWidth,
                                               Rect visibleRectForLocalRenderMode, List<Stroke> drawStrokeList,
                                               Rect clipRect,
                                               boolean isRecreateBitmapForSetCanvasSizeWaiting,
                                               boolean isRecreateBitmapForVisibleRectNotifyWaiting,
                                               boolean isSrcMode) {
        if (drawStrokeList == null || drawStrokeList.isEmpty()) {
            return null;
        }
        LogUtil.d(TAG, "drawStrokeListUseOffscreen: strokes size=" + drawStrokeList.size() + ", clip rect=" +
              clipRect);
        int x = 0;
        int y = 0;
        // In local render mode the buffer covers only the visible rect, so every stroke is shifted
        // by (-x, -y) into buffer coordinates.
        if (mEnableLocalRenderMode) {
            x = visibleRectForLocalRenderMode.left;
            y = visibleRectForLocalRenderMode.top;
            if (mOffscreenForChildThread == null) {
                mOffscreenForChildThread = new OffscreenDraw(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height());
            } else if (mOffscreenForChildThread.getBufferWidth() != visibleRectForLocalRenderMode.width()
                    || mOffscreenForChildThread.getBufferHeight() != visibleRectForLocalRenderMode.height()) {
                mOffscreenForChildThread.release();
                mOffscreenForChildThread = new OffscreenDraw(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height());
            }
        } else if (mOffscreenForChildThread == null) {
            mOffscreenForChildThread = new OffscreenDraw(canvasNewWidth, canvasOldWidth);
        }
        // 胶带笔画单独绘制到临时位图上
        List<Stroke> tapeStrokeList = new ArrayList<>();
        for (Stroke stroke: drawStrokeList) {
            if (stroke == null || stroke.isCleared() || stroke.getPen() == null) {
                continue;
            }
            if (stroke.getPen().getPenType() == 100) {
                tapeStrokeList.add(stroke);
            }
        }
        Bitmap tapeBitmapForTempDraw = null;
        Canvas tapeCanvasForTempDraw = null;
        if (!tapeStrokeList.isEmpty()) {
            if (mEnableLocalRenderMode) {
                tapeBitmapForTempDraw = Bitmap.createBitmap(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height(), Bitmap.Config.ARGB_8888);
            } else {
                tapeBitmapForTempDraw = Bitmap.createBitmap(canvasNewWidth, canvasOldWidth, Bitmap.Config.ARGB_8888);
            }
            tapeCanvasForTempDraw = new Canvas(tapeBitmapForTempDraw);
            tapeCanvasForTempDraw.setNightMode(0);
        }
        // Starts from an empty buffer so strokes left over from an earlier pass are not copied
        // into this result.
        mOffscreenForChildThread.clearScreen();
        final int size = drawStrokeList.size();
        for (int i = 0; i < size; i++) {
            // A second setCanvasSize arrived while this pass was running, so its output would
            // already be out of date.
            if (mEnableLocalRenderMode && isRecreateBitmapForSetCanvasSizeWaiting && mCountOfSetCanvasSize > 1) {
                LogUtil.d(TAG, "drawStrokeListUseOffscreen: count of setCanvasSize > 1, return");
                return null;
            }
            // The visible rect change this pass was rebuilding for has already finished, so the
            // result is dropped.
            if (mEnableLocalRenderMode && isRecreateBitmapForVisibleRectNotifyWaiting &&
                    mNotifyVisibleRectChangeFinished) {
                LogUtil.d(TAG, "drawStrokeListUseOffscreen: notify visible rect has finished, so return");
                return null;
            }
            Stroke stroke = drawStrokeList.get(i);
            if (stroke.isCleared() || stroke.getPen() == null) {
                continue;
            }
            final float penSizeScaleRatio;
            // -1 means the stroke stored no ratio of its own, so the ratio is derived from the
            // canvas width.
            if (stroke.getPenSizeRatio() != -1) {
                penSizeScaleRatio = stroke.getPenSizeRatio();
            } else {
                penSizeScaleRatio = getPenSizeScaleRatioForCanvas(canvasNewWidth);
            }
            if (stroke.getPen().getPenType() != 100) {
                // In src mode non-tape strokes are not drawn at all, and result.bitmap stays null
                // below.
                if (!isSrcMode) {
                    TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForChildThread, stroke.getPen(),
                            penSizeScaleRatio);
                    // View of the strokes before this one, used to decide src mode for this
                    // stroke.
                    List<Stroke> strokeListBeforeAddTheStroke = drawStrokeList.subList(0, i);
                    // For pen types 5 and 4 the stroke's own scale factor is applied on top of the
                    // pen-size ratio.
                    if (stroke.getPen().getPenType() == 5 ||
                            stroke.getPen().getPenType() == 4) {
                        mOffscreenForChildThread.setScale(penSizeScaleRatio * stroke.getScaleFactor());
                        mOffscreenForChildThread.drawLines(ConvertUtil.convertToTouchPoint(stroke, -x, -y), false,
                                0.0F, 0.0F, stroke.getRotation(), true,
                                DoodleUtil.isSrcMode(stroke, strokeListBeforeAddTheStroke));
                    } else {
                        mOffscreenForChildThread.setScale(penSizeScaleRatio);
                        mOffscreenForChildThread.drawLines(ConvertUtil.convertToTouchPoint(stroke, -x, -y), false,
                                0.0F, 0.0F, stroke.getRotation(), true,
                                DoodleUtil.isSrcMode(stroke, strokeListBeforeAddTheStroke));
                    }
                }
                continue;
            }
            if (tapeCanvasForTempDraw != null) {
                // A copy is offset so the stroke held in the list keeps its canvas coordinates.
                Stroke strokeForTapeBitmap = new Stroke(stroke);
                ExtendUtil.offset(strokeForTapeBitmap, -x, -y);
                TapeDrawUtil.getInstance().drawStroke(mContext, tapeCanvasForTempDraw, strokeForTapeBitmap,
                        tapeBitmapForTempDraw.getWidth(), tapeBitmapForTempDraw.getHeight(), penSizeScaleRatio);
            }
        }
        OffscreenDrawResult result = new OffscreenDrawResult();
        if (clipRect != null && !clipRect.isEmpty()) {
            if (mEnableLocalRenderMode) {
                // Moves the caller's rect into buffer coordinates; the rect is changed in place.
                clipRect.offset(-x, -y);
            }
            Bitmap bitmap = mOffscreenForChildThread.getCacheBitmap(clipRect);
            if (bitmap != null && !bitmap.isRecycled() && !isSrcMode) {
                result.bitmap = Bitmap.createBitmap(bitmap);
                bitmap.recycle();
                result.rect = new Rect(clipRect);
            }
            // The clip rect is clamped to the tape bitmap, because Bitmap.createBitmap with a
            // sub-rect requires the area to lie inside the source.
            if (tapeBitmapForTempDraw != null) {
                if (clipRect.left < 0) {
                    clipRect.left = 0;
                }
                if (clipRect.right > tapeBitmapForTempDraw.getWidth()) {
                    clipRect.right = tapeBitmapForTempDraw.getWidth();
                }
                if (clipRect.top < 0) {
                    clipRect.top = 0;
                }
                if (clipRect.bottom > tapeBitmapForTempDraw.getHeight()) {
                    clipRect.bottom = tapeBitmapForTempDraw.getHeight();
                }
                if (!clipRect.isEmpty()) {
                    result.tapeBitmap = Bitmap.createBitmap(tapeBitmapForTempDraw, clipRect.left, clipRect.top,
                            clipRect.width(), clipRect.height());
                    // A separate Rect, so later changes to clipRect do not reach the result.
                    result.tapeRect = new Rect(clipRect);
                }
            }
        } else {
            // Without a clip rect, the offscreen cache's own bounds decide which area is copied.
            Rect position = mOffscreenForChildThread.getCachePosition();
            if (position != null && !position.isEmpty() && !isSrcMode) {
                Bitmap bitmap = mOffscreenForChildThread.getCacheBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    result.bitmap = Bitmap.createBitmap(bitmap);
                    bitmap.recycle();
                    result.rect = new Rect(position);
                }
            }
            RectF strokesRectF = DoodleUtil.getBoundOfStrokeList(tapeStrokeList,
                    getPenSizeScaleRatioForCanvas(canvasNewWidth), true);
            // Tape bounds are shifted into the same buffer coordinates as the tape bitmap.
            strokesRectF.offset(-x, -y);
            if (tapeBitmapForTempDraw != null && !strokesRectF.isEmpty()) {
                Rect rectForTapeBitmap = new Rect((int) strokesRectF.left, (int) strokesRectF.top, (int) strokesRectF.right,
                        (int) strokesRectF.bottom);
                if (rectForTapeBitmap.left < 0) {
                    rectForTapeBitmap.left = 0;
                }
                if (rectForTapeBitmap.right > tapeBitmapForTempDraw.getWidth()) {
                    rectForTapeBitmap.right = tapeBitmapForTempDraw.getWidth();
                }
                if (rectForTapeBitmap.top < 0) {
                    rectForTapeBitmap.top = 0;
                }
                if (rectForTapeBitmap.bottom > tapeBitmapForTempDraw.getHeight()) {
                    rectForTapeBitmap.bottom = tapeBitmapForTempDraw.getHeight();
                }
                if (!rectForTapeBitmap.isEmpty()) {
                    result.tapeBitmap = Bitmap.createBitmap(tapeBitmapForTempDraw, rectForTapeBitmap.left, rectForTapeBitmap.top,
                            rectForTapeBitmap.width(), rectForTapeBitmap.height());
                    result.tapeRect = rectForTapeBitmap;
                }
            }
        }
        // Only the cropped copies leave this method; the full-size tape bitmap is released here.
        if (tapeBitmapForTempDraw != null) {
            tapeBitmapForTempDraw.recycle();
        }
        // Leaves the buffer empty for the next caller.
        mOffscreenForChildThread.clearScreen();
        if (result.bitmap == null && result.tapeBitmap == null) {
            return null;
        }
        return result;
    }

    /**
     * 供内部类调用的访问方法
     */
    static void accessPrepareTouchBitmap(DrawModule module, Point point) {
        module.prepareTouchBitmap(point);
    }

    static void accessProcessTouchEvent(DrawModule module, MotionEvent event) {
        module.processTouchEvent(event);
    }

    private void finishToLoad(boolean hasStrokes) {
        LogUtil.d(TAG, "finishToLoad");
        mIsLoading = false;
        // -1 means no canvas size has been set yet, so there is nothing to redraw on the main
        // thread.
        if (mCurCanvasWidth == -1) {
            return;
        }
        // The rest runs on the main thread because it touches views and the draw bitmap.
        mMainHandler.post(() -> realFinishToLoad(hasStrokes));
    }

    public static void accessApplyRedrawResult(DrawModule module, boolean z, boolean z1, int i, int i1, boolean z2,
            Bitmap bitmap, List list, OffscreenDrawResult result) {
        module.applyRedrawResult(z, z1, i, i1, z2, bitmap, list, result);
    }

    static void accessRealClearCanvas(DrawModule module, boolean z) {
        module.realClearCanvas(z);
    }

    /**
     * 按id查找对应的笔画
     */
    private List<Stroke> getAffectedStrokes(List<Long> strokeIds) {
        return DoodleUtil.findStrokeListById(mCurStrokeList, strokeIds);
    }

    private boolean mWaitingToNotifyVisibleRectChange;

    /**
     * Returns the content view's visible area in its own coordinates. For example, a global rect
     * of (0, 300, 1080, 1500) with the view at (0, 100) becomes (0, 200, 1080, 1400).
     */
    private Rect getCurrentVisibleRect() {
        int[] hostLocation = new int[2];
        mContentView.getLocationInWindow(hostLocation);
        LogUtil.d(TAG, "getCurrentVisibleRect: location=" + hostLocation[0] + " " + hostLocation[1]);
        Rect thisVisibleRect = new Rect();
        LogUtil.d(TAG, "getCurrentVisibleRect: last rect=" + mContentViewVisibleRect);
        boolean visible = mContentView.getGlobalVisibleRect(thisVisibleRect);
        LogUtil.d(TAG, "getCurrentVisibleRect: global rect=" + thisVisibleRect);
        // When the view itself reports no visible area, the first visible ancestor's window
        // location is used to offset the rect instead.
        if (!visible) {
            View parent = (View) mContentView.getParent();
            while (parent != null) {
                Rect parentRect = new Rect();
                if (parent.getGlobalVisibleRect(parentRect)) {
                    int[] parentLocation = new int[2];
                    parent.getLocationInWindow(parentLocation);
                    LogUtil.d(TAG, "getCurrentVisibleRect: parent location=" + parentLocation[0] + " " + parentLocation[1]);
                    thisVisibleRect.offset(parentLocation[0], parentLocation[1]);
                    break;
                }
                if (parent.getParent() instanceof View) {
                    parent = (View) parent.getParent();
                } else {
                    parent = null;
                }
            }
        }
        LogUtil.d(TAG, "getCurrentVisibleRect: correct global visible rect=" + thisVisibleRect);
        thisVisibleRect.offset(-hostLocation[0], -hostLocation[1]);
        LogUtil.d(TAG, "getCurrentVisibleRect: cur rect=" + thisVisibleRect);
        return thisVisibleRect;
    }

    /**
     * Starts true, so realFinishToLoad calls notifyPathLoaded only after this has been set to
     * false.
     */
    private boolean mHasInvokedPathLoaded = true;

    /**
     * 按画布宽度，获取笔宽的缩放比例
     */
    private float getPenSizeScaleRatioForCanvas(int canvasWidth) {
        // -1 means the canvas size is unknown, so strokes keep their pen size unscaled.
        if (canvasWidth == -1) {
            return 1.0f;
        }
        // Ratio is relative to mReferenceValueForPenSize: a 1968-wide canvas gives 1.0, and a
        // 984-wide canvas gives 0.5.
        return (canvasWidth * 1.0f) / mReferenceValueForPenSize;
    }

    /**
     * 按当前画布宽度，获取当前笔的宽度缩放比例；锁定笔宽时返回基准比例
     */
    private float getPenSizeScaleRatioForCurrentPen(int canvasWidth) {
        // While pen size is locked during scaling, the ratio stays at the base value instead of
        // following the canvas width.
        if (mLockPenSizeWhenScale) {
            return mBasePenSizeScaleRatio;
        }
        return getPenSizeScaleRatioForCanvas(canvasWidth);
    }

    static void accessRealClearStep(DrawModule module) {
        module.realClearStep();
    }

    static void accessRealDrawInVisibleBackground(DrawModule module, List list, boolean z) {
        module.realDrawInVisibleBackground(list, z);
    }

    private float mReferenceValueForPenSize = 1968;

    private boolean mNotifyVisibleRectChangeFinished = true;

    /**
     * 初始化监听器
     */
    private void initContentObserver() {
        updateFilterNumForEraser();
        // -1 when the setting is absent.
        mTargetWritingVibrateWaveform = Settings.Secure.getInt(mContext.getContentResolver(),
                "writing_vibrate_pen_type", -1);
        // Callbacks run on the main handler, so field updates happen on the main thread.
        mContentObserver = new ContentObserver(mMainHandler) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (Settings.Global.getUriFor("vivo_screen_refresh_rate_mode").equals(uri)) {
                    DrawModule.accessUpdateForRefreshRateMode(DrawModule.this);
                } else if (Settings.Secure.getUriFor("writing_vibrate_pen_type").equals(uri)) {
                    DrawModule module = DrawModule.this;
                    DrawModule.accessSetTargetWritingVibrateWaveform(module,
                            Settings.Secure.getInt(DrawModule.accessContext(module).getContentResolver(),
                            "writing_vibrate_pen_type", -1));
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("vivo_screen_refresh_rate_mode"),
                true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("writing_vibrate_pen_type"), true, mContentObserver);
    }

    private void initHandler() {
        mDrawThread = new HandlerThread("draw-thread");
        mDrawThread.start();
        mDrawHandler = new DrawHandler(mDrawThread.getLooper());
    }

    /**
     * 刷新
     */
    private void invalidate() {
        // View.invalidate may only be called from the UI thread; other threads must use
        // postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mCanvasView.invalidate();
        } else {
            mCanvasView.postInvalidate();
        }
    }

    static void accessRealLoad(DrawModule module, String s, TapeState state) {
        module.realLoad(s, state);
    }

    static void accessRealRedo(DrawModule module) {
        module.realRedo();
    }

    static void accessRealResetOffscreenDraw(DrawModule module, int i, int i1) {
        module.realResetOffscreenDraw(i, i1);
    }

    /**
     * 若最后一个步骤为美化步骤，交给智能助手处理
     */
    private void processLastBeautifyStep() {
        BaseStep step = null;
        // Only the read is done under the lock; the step is processed after the lock is released.
        synchronized (mLockForUndoStack) {
            if (!mUndoStepList.isEmpty()) {
                step = mUndoStepList.get(mUndoStepList.size() - 1);
            }
        }
        if (step instanceof BeautifyStep && mSmartAssistant != null) {
            mSmartAssistant.processStep(step);
        }
    }

    private void clearInkSurfaceAlpha() {
        mInkSurfaceView.setAlpha(0.0f);
    }

    /**
     * Draws the offscreen result into the draw canvas and tape bitmap, then recycles the result's
     * bitmaps, so the result must not be used afterwards.
     */
    private void applyOffscreenResult(OffscreenDrawResult result) {
        if (result.bitmap != null && !result.bitmap.isRecycled()) {
            // Skipped while the draw bitmap has not been created yet.
            if (result.rect != null && !result.rect.isEmpty() && mCanvasForDraw != null) {
                mCanvasForDraw.drawBitmap(result.bitmap, result.rect.left, result.rect.top, mCanvasPaint);
            }
        }
        if (result.tapeRect != null && !result.tapeRect.isEmpty()) {
            mTapeHelper.drawBitmapToTapeBitmapIfNeed(result.tapeBitmap, result.tapeRect.left, result.tapeRect.top,
                    mCanvasPaint);
        }
        if (mEnableLocalRenderMode) {
            drawBackgroundIfNeed(result, mContentViewVisibleRect);
        }
        if (result.bitmap != null && !result.bitmap.isRecycled()) {
            result.bitmap.recycle();
        }
        if (result.tapeBitmap != null && !result.tapeBitmap.isRecycled()) {
            result.tapeBitmap.recycle();
        }
        invalidate();
    }

    private void realFinishToLoad(boolean hasStrokes) {
        // A canvas size that arrived during loading is applied now; the old bitmaps are dropped
        // first so setCanvasSize builds new ones.
        if (mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "real finishToLoad: execute setCanvasSize");
            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = null;
            mCanvasForDraw = null;
            mBitmapRecreateByNotifyVisibleRectChange = false;
            mTapeHelper.recycleTapeBitmap();
            int curWidth = mViewSizeWaitingToSet.curWidth;
            int curHeight = mViewSizeWaitingToSet.curHeight;
            int oldWidth = mViewSizeWaitingToSet.oldWidth;
            int oldHeight = mViewSizeWaitingToSet.oldHeight;
            // Cleared before the call so the pending size is used only once.
            mViewSizeWaitingToSet = null;
            setCanvasSize(curWidth, curHeight, oldWidth, oldHeight);
        } else {
            // A visible rect change that arrived during loading is checked now, but only in local
            // render mode.
            if (mEnableLocalRenderMode && mWaitingToNotifyVisibleRectChange) {
                LogUtil.d(TAG, "real finishToLoadForLocalRenderMode: execute notifyVisibleRectChanged");
                mWaitingToNotifyVisibleRectChange = false;
                checkVisibleRectChangedInternal();
            }
            if (!mHasInvokedPathLoaded) {
                LogUtil.d(TAG, "onPathLoaded by finishToLoad");
                notifyPathLoaded(hasStrokes);
            }
        }
    }

    /**
     * 更新最近使用的颜色，并通知回调
     */
    private void updateLastUsedColor(int color) {
        // The callback fires on the first color and on real changes, never for a repeated color.
        if (mLastUsedColor == null || color != mLastUsedColor) {
            mLastUsedColor = color;
            if (mDrawModuleCallback != null) {
                mDrawModuleCallback.recentColorChanged(mLastUsedColor);
            }
        }
    }

}
