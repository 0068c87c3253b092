package com.vivo.penengine.engine.draw;

import android.annotation.Nullable;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.View;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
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
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback,
        OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {
    private String TAG = "DrawModule";

    private final Context mContext;
    private final View mContentView;
    private DrawModuleCallback mDrawModuleCallback;
    private DrawStatusListener mDrawStatusListener;

    private boolean mEnableLocalRenderMode;
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private final Rect mContentViewVisibleRect = new Rect();

    private final BackgroundView mBackgroundView;
    private InkSurfaceView mInkSurfaceView;
    private boolean mLockPenSizeWhenScale;

    private boolean mIsLoading;
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;
    private boolean mIsFirstInvokeCanvasSize = true;
    private float mBasePenSizeScaleRatio;
    private final Rect mLastVisibleRectForSetCanvasSize = new Rect();
    private final Rect mVisibleRectForTransition = new Rect();
    private float mScaleForTransition;
    private int mCanvasWidthForTransition;
    private Canvas mCanvasForDraw;
    private Canvas mCanvasForPredict;
    private Bitmap mBitmapForDraw;
    private Bitmap mBitmapForPredict;
    private Bitmap mBitmapForTransition;
    private final Paint mCanvasPaint;
    private ViewSizeInternal mViewSizeWaitingToSet;
    private static class ViewSizeInternal {
        int curWidth;
        int curHeight;
        int oldWidth;
        int oldHeight;
    }
    private boolean mCanvasSizeChangeFromStretch;
    private int mCountOfSetCanvasSize;

    private DrawHandler mDrawHandler;
    private final CanvasInfo mCanvasInfo = new CanvasInfo();

    private boolean mWaitingToNotifyVisibleRectChange;
    private boolean mNotifyVisibleRectChangeFinished = true;
    private boolean mBitmapRecreateByNotifyVisibleRectChange;

    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private IBeautifyHelper mBeautifyHelper;
    private IChangeColorHelper mChangeColorHelper;
    private ITapeHelper mTapeHelper;
    private ISmartAssistant mSmartAssistant;

    private final Pen mCurrentPen;

    /**
     * Returns a copy of the given region of the canvas, or null if the rect is null, has zero
     * width or height, or is empty after clamping. The rect passed in is changed in place: its
     * edges are clamped to the canvas bounds.
     */
    @Nullable
    @Override
    public Bitmap screenshot(RectF rectF) {
        LogUtil.d(TAG, "screenshot: rectF=" + rectF);

        if (rectF == null || rectF.width() == 0 || rectF.height() == 0) {
            return null;
        }
        if (rectF.left < 0) {
            rectF.left = 0;
        }
        int canvasWidth;
        int canvasHeight;
        // In local render mode the bounds are the content view size. Otherwise they come from the
        // drawing bitmap, falling back to the tape bitmap, and with neither bitmap there is
        // nothing to capture.
        if (mEnableLocalRenderMode) {
            canvasWidth = mContentView.getWidth();
            canvasHeight = mContentView.getHeight();
        } else {
            final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
            if (mBitmapForDraw == null && tapeBitmap == null) {
                return null;
            }
            if (mBitmapForDraw != null) {
                canvasWidth = mBitmapForDraw.getWidth();
                canvasHeight = mBitmapForDraw.getHeight();
            } else if (tapeBitmap != null) {
                canvasWidth = tapeBitmap.getWidth();
                canvasHeight = tapeBitmap.getHeight();
            } else {
                return null;
            }
        }
        if (rectF.right > canvasWidth) {
            rectF.right = canvasWidth;
        }
        if (rectF.top < 0) {
            rectF.top = 0;
        }
        if (rectF.bottom > canvasHeight) {
            rectF.bottom = canvasHeight;
        }
        // Clamping can empty the rect, for example when left lies beyond the canvas width.
        if (rectF.isEmpty()) {
            return null;
        }
        if (mEnableLocalRenderMode) {
            final RectF visibleRectF = new RectF(mContentViewVisibleRect);
            // A region not wholly inside the visible rect, or with no drawing bitmap yet, is
            // captured by the local render path.
            if (!visibleRectF.contains(rectF) || mBitmapForDraw == null) {
                return screenshotForLocalRenderMode(rectF);
            }
        }
        LogUtil.d(TAG, "screenshot: real rectF=" + rectF);
        if (mCurCanvasWidth <= 0 || mCurCanvasHeight <= 0) {
            LogUtil.d(TAG, "screenshot: width or height <= 0");
            return null;
        }
        // The base bitmap is the full canvas size, not the rect size, so the crops below can use
        // canvas coordinates directly. Layers are painted in order: drawing bitmap, then lasso
        // bitmap, then smart assistant background.
        final Bitmap baseBitmap = Bitmap.createBitmap(mCurCanvasWidth, mCurCanvasHeight, Bitmap.Config.ARGB_8888);
        LogUtil.d(TAG, "screenshot: base bitmap size=" + baseBitmap.getWidth() + ", " + baseBitmap.getHeight());
        if (rectF.right > baseBitmap.getWidth() || rectF.bottom > baseBitmap.getHeight()) {
            LogUtil.d(TAG, "screenshot: rect area must be inner bitmap");
            return null;
        }

        final Canvas curCanvas = new Canvas(baseBitmap);
        curCanvas.setNightMode(0);
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            curCanvas.drawBitmap(mBitmapForDraw, 0, 0, mCanvasPaint);
        }
        mLassoHelper.drawLassoBitmapIfNeed(curCanvas, false);
        if (mSmartAssistant != null) {
            mSmartAssistant.drawBitmapForBackground(curCanvas);
        }

        final float finalTopOfBaseLayer = mEraserHelper.getTopOfBaseLayer();
        final Bitmap baseLayerBitmap = mEraserHelper.getBaseLayerBitmap();
        synchronized (mEraserHelper.getLockForBaseLayer()) {
            // With no usable base layer, a plain crop of the composed canvas is enough.
            if (mEraserHelper.hasClearBaseLayer() || baseLayerBitmap == null || baseLayerBitmap.isRecycled()) {
                return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                        (int) rectF.width(), (int) rectF.height());
            }

            // 4种截图区域，进行区分：
            // start：底板bitmap范围（纵向）
            Rect baseLayerRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            // The base layer occupies rows top through top + height in canvas coordinates. A rect
            // entirely above it, or entirely below it, is a plain crop. Otherwise baseLayerRect is
            // clipped to the overlap, e.g. layer top 100, height 500, rect rows 50 to 300 gives
            // overlap 100 to 300.
            if (rectF.top < finalTopOfBaseLayer) {
                // 非黑板区域，直接利用原bitmap截图，无需拼接底板bitmap
                if (rectF.bottom < finalTopOfBaseLayer) {
                    return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                            (int) rectF.width(), (int) rectF.height());
                }
                if (rectF.bottom > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    baseLayerRect.top = (int) finalTopOfBaseLayer;
                    baseLayerRect.bottom = (int) (finalTopOfBaseLayer + baseLayerBitmap.getHeight());
                } else {
                    baseLayerRect.top = (int) finalTopOfBaseLayer;
                }
            } else {
                if (rectF.top > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                            (int) rectF.width(), (int) rectF.height());
                }
                if (rectF.bottom > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    baseLayerRect.bottom = (int) (finalTopOfBaseLayer + baseLayerBitmap.getHeight());
                }
            }
            // Shift the overlap into the base layer bitmap's own coordinates, so the example above
            // becomes rows 0 to 200.
            baseLayerRect.top -= (int) finalTopOfBaseLayer;
            baseLayerRect.bottom -= (int) finalTopOfBaseLayer;
            // end

            final Bitmap resultBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            final Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.setNightMode(0);
            // The base layer is drawn first so that the ink and lasso content drawn next covers
            // it.
            resultCanvas.drawBitmap(baseLayerBitmap, baseLayerRect, new Rect(0, (int) finalTopOfBaseLayer,
                    resultBitmap.getWidth(), baseLayerRect.height() + (int) finalTopOfBaseLayer), mCanvasPaint);
            resultCanvas.drawBitmap(baseBitmap, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom),
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), mCanvasPaint);
            return resultBitmap;
        }
    }

    @Override
    public void setAllTapesVisible(boolean visible) {
        mTapeHelper.setAllTapesVisible(visible);
    }

    @Override
    public void setBaseLayer(Bitmap bitmap) {
        LogUtil.d(TAG, "setBaseLayer: bitmap=" + bitmap);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Message 265 hands the bitmap to the draw handler. It is dropped without notice if the
        // handler does not exist yet.
        final Message message = Message.obtain();
        message.what = 265;
        message.obj = bitmap;
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(message);
        }
    }

    @Override
    public void setCanvasScaleRatio(float ratio) {
        mCanvasInfo.setCanvasScaleRatio(ratio);
        LogUtil.d(TAG, "setCanvasScaleRatio: ratio=" + ratio);
    }

    /**
     * Applies a new canvas size. A transition bitmap is kept so the old content can be shown while
     * the bitmaps are rebuilt, and the rebuild itself is queued as message 256 on the draw
     * handler.
     */
    @Override
    public void setCanvasSize(int curWidth, int curHeight, int oldWidth, int oldHeight) {
        LogUtil.d(TAG, "setCanvasSize: origin size=" + mCurCanvasWidth + " " + mCurCanvasHeight
                + ", current size=" + curWidth + " " + curHeight);

        // A resize supersedes any pending visible rect notification in local render mode.
        if (mEnableLocalRenderMode) {
            mNotifyVisibleRectChangeFinished = true;
            mWaitingToNotifyVisibleRectChange = false;
            LogUtil.d(TAG, "setCanvasSize: ignore notifyVisibleRectChange");
        }

        // Once a size is known, resizes during loading are deferred. Only the first deferred call
        // records the old size; later calls update the current size only, so the stored pair spans
        // from before the first deferred change to the latest size.
        if (mCurCanvasWidth != -1 && mIsLoading) {
            LogUtil.d(TAG, "setCanvasSize: is loading, so forbid to set canvas size");
            if (mViewSizeWaitingToSet == null) {
                mViewSizeWaitingToSet = new ViewSizeInternal();
                mViewSizeWaitingToSet.curWidth = curWidth;
                mViewSizeWaitingToSet.curHeight = curHeight;
                mViewSizeWaitingToSet.oldWidth = oldWidth;
                mViewSizeWaitingToSet.oldHeight = oldHeight;
            } else {
                mViewSizeWaitingToSet.curWidth = curWidth;
                mViewSizeWaitingToSet.curHeight = curHeight;
            }
            return;
        }

        // Snapshot the visible rect before the surface is corrected, because the transition bitmap
        // must match what was on screen.
        mLastVisibleRectForSetCanvasSize.set(mContentViewVisibleRect);
        correctSurfaceViewSizeAndLocation(true);
        float baseLineSize = getPenSizeScaleRatioForCanvas(curWidth);
        // The base pen scale ratio is fixed by the first call only.
        if (mIsFirstInvokeCanvasSize) {
            mBasePenSizeScaleRatio = baseLineSize;
            mCanvasInfo.setBasePenSizeScaleRatio(mBasePenSizeScaleRatio);
            mIsFirstInvokeCanvasSize = false;
        }

        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(curWidth);
        float penSizeScaleRatio2 = getPenSizeScaleRatioForCanvas(curWidth);
        mInkSurfaceView.prepareRender(mCurrentPen,
                mLockPenSizeWhenScale ? penSizeScaleRatio : penSizeScaleRatio2, penSizeScaleRatio, true);

        // 三种不得正常处理setCanvasSize的情况
        if (mCurCanvasWidth == curWidth && mCurCanvasHeight == curHeight) {
            if (mCanvasSizeChangeFromStretch) {
                mCanvasSizeChangeFromStretch = false;
            }
            return;
        }
        // Width unchanged outside local mode means only the height grew or shrank, e.g. 2000 to
        // 2400 stretches the bottom by 400.
        if (!mEnableLocalRenderMode && mCurCanvasWidth != -1 && mCurCanvasHeight != -1
                && mCurCanvasWidth == curWidth) {
            LogUtil.d(TAG, "setCanvasSize: change only canvas height");
            stretchCanvasBottom(curHeight - mCurCanvasHeight);
            return;
        }
        // A size change caused by a stretch must not trigger a full rebuild.
        if (mCanvasSizeChangeFromStretch) {
            LogUtil.d(TAG, "setCanvasSize: size change from stretch");
            mCanvasSizeChangeFromStretch = false;
            return;
        }

        // 为切换状态方向，准备一张笔记或胶带/贴纸bitmap
        if (mBitmapForTransition == null || mBitmapForTransition.isRecycled()) {
            if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
                if (mEnableLocalRenderMode) {
                    LogUtil.d(TAG, "setCanvasSize: bitmap recreate by notify " +
                            "visible rect changed=" + mBitmapRecreateByNotifyVisibleRectChange);
                    if (mBitmapRecreateByNotifyVisibleRectChange) {
                        mBitmapForTransition = mBackgroundView.screenshot(
                                new RectF(mLastVisibleRectForSetCanvasSize), 1, true);
                        if (mBitmapForTransition == null) {
                            mBitmapForTransition = Bitmap.createBitmap(mBitmapForDraw);
                        }
                    } else {
                        mBitmapForTransition = Bitmap.createBitmap(mBitmapForDraw);
                    }
                } else {
                    float max = DisplayUtil.getContextHeight(mContext);
                    // Scaled down only when the new height exceeds the context height. For
                    // example, context height 2400 with a bitmap height of 4800 gives a ratio of
                    // 0.5.
                    float tempScaleRatio = curHeight > max ? (max / mBitmapForDraw.getHeight()) : 1.0f;
                    mBitmapForTransition = BitmapUtil.scaleBitmap(mBitmapForDraw, tempScaleRatio, tempScaleRatio);
                    LogUtil.d(TAG, "setCanvasSize: tempScaleRatio=" + tempScaleRatio
                            + ", transition bitmap size=" + mBitmapForTransition.getWidth() + " " + mBitmapForTransition.getHeight());
                }
                // 记录当前参数
                mVisibleRectForTransition.set(mLastVisibleRectForSetCanvasSize);
                // The old width is the reference for the transition scale.
                mCanvasWidthForTransition = oldWidth;
            }

            // Tape content is painted on top of the note snapshot. Outside local mode it is
            // stretched to the transition bitmap's size.
            final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
            if (tapeBitmap != null && !tapeBitmap.isRecycled()) {
                if (mEnableLocalRenderMode) {
                    if (mBitmapForTransition == null) {
                        mBitmapForTransition = Bitmap.createBitmap(tapeBitmap);
                    } else {
                        final Canvas tempCanvas = new Canvas(mBitmapForTransition);
                        tempCanvas.setNightMode(0);
                        tempCanvas.drawBitmap(tapeBitmap, 0, 0, mCanvasPaint);
                    }
                } else {
                    if (mBitmapForTransition == null) {
                        float max = DisplayUtil.getContextHeight(mContext);
                        float tempScaleRatio = curHeight > max ? (max / tapeBitmap.getHeight()) : 1.0f;
                        mBitmapForTransition = BitmapUtil.scaleBitmap(tapeBitmap, tempScaleRatio, tempScaleRatio);
                        LogUtil.d(TAG, "setCanvasSize: tape tempScaleRatio=" + tempScaleRatio
                                + ", transition bitmap size=" + mBitmapForTransition.getWidth() + " " + mBitmapForTransition.getHeight());
                    } else {
                        final Canvas tempCanvas = new Canvas(mBitmapForTransition);
                        tempCanvas.setNightMode(0);
                        tempCanvas.drawBitmap(tapeBitmap, null,
                                new Rect(0, 0, mBitmapForTransition.getWidth(), mBitmapForTransition.getHeight()),
                                mCanvasPaint);
                    }
                }
                // 如果mBitmapForDraw相关参数未设置，则设置与tape相关的参数
                if (mBitmapForDraw == null || mBitmapForDraw.isRecycled()) {
                    mVisibleRectForTransition.set(mLastVisibleRectForSetCanvasSize);
                    mCanvasWidthForTransition = oldWidth;
                }
            }
        }

        // For example, an old width of 1200 and a new width of 1600 give a scale of 1.333.
        if (!mVisibleRectForTransition.isEmpty()) {
            mScaleForTransition = 1.0f * curWidth / mCanvasWidthForTransition;
        } else if (oldWidth != 0) {
            mScaleForTransition = 1.0f * curWidth / oldWidth;
        } else {
            mScaleForTransition = 1.0f;
        }

        // 缩放相关bitmap的数据
        mEraserHelper.scaleAllBitmapForTransition(curWidth);

        final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
        if ((mBitmapForDraw != null && !mBitmapForDraw.isRecycled())
                || (tapeBitmap != null && !tapeBitmap.isRecycled())) {
            // Outside local mode, lasso content is flattened into the tape canvas if a tape
            // exists, else into the drawing canvas, before those bitmaps are freed. Message 256
            // creates new ones.
            final Canvas canvasForLasso = tapeBitmap != null && !tapeBitmap.isRecycled() ? mTapeHelper.getTapeCanvas() : mCanvasForDraw;

            if (!mEnableLocalRenderMode) {
                mLassoHelper.drawLassoBitmapIfNeed(canvasForLasso, false);
            }

            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = null;
            mTapeHelper.recycleTapeBitmap();
        }

        mBitmapRecreateByNotifyVisibleRectChange = false;
        if (mEnableLocalRenderMode) {
            // 本地绘制，保存尺寸变化前的套索数据
            mLassoHelper.saveLastLassoData();
        } else {
            mLassoHelper.recycleLassoBitmap();
            // Runs on the draw handler, after the lasso bitmap is released. In lasso mode it
            // undoes; otherwise it resets.
            mDrawHandler.post(() -> {
                if (penModeIsLasso()) {
                    undo();
                } else {
                    reset();
                }
            });
            mLassoHelper.releaseAdjustFrameView();
        }

        // The prediction bitmap exists only without a front buffer, at a fixed size of 600 by 600,
        // and is recreated on every resize.
        if (!mEnableFrontBuffer) {
            if (mBitmapForPredict != null && !mBitmapForPredict.isRecycled()) {
                mBitmapForPredict.recycle();
            }
            mBitmapForPredict = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            mCanvasForPredict = new Canvas(mBitmapForPredict);
            mCanvasForPredict.setNightMode(0);
        }

        mLassoHelper.releaseLassoMenuPopupWindow();

        // An old width of 0 has no ratio to scale by, so lasso data and the smart assistant's
        // responsive area are left as they are.
        if (oldWidth != 0) {
            mLassoHelper.scaleLassoData(1.0f * curWidth / oldWidth);
            if (mSmartAssistant != null) {
                mSmartAssistant.scaleResponsiveArea(1.0f * curWidth / oldWidth);
            }
        }

        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();

        final Message message = Message.obtain();
        message.what = 256;
        message.arg1 = curWidth;
        message.arg2 = curHeight;
        // A copy is sent so that later changes to the visible rect do not affect the queued
        // rebuild.
        message.obj = new Rect(mContentViewVisibleRect);
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(message);
        }
        mCountOfSetCanvasSize++;
        LogUtil.d(TAG, "setCanvasSize: count of setCanvasSize=" + mCountOfSetCanvasSize);
    }

    @Override
    public void setCurrentNoteId(String id) {
        LogUtil.d(TAG, "setCurrentNoteId id = " + id);

        // Without a smart assistant, the note id is not kept.
        if (mSmartAssistant == null) {
            return;
        }

        mSmartAssistant.setCurrentNoteId(id);
    }

    @Override
    public void setDrawModuleCallback(DrawModuleCallback callback) {
        mDrawModuleCallback = callback;
    }

    @Override
    public void setDrawStatusListener(DrawStatusListener listener) {
        mDrawStatusListener = listener;
    }
}
