package com.vivo.penengine.engine.draw;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.common.util.BitmapUtil;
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
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.DouglasPeuckerSimplifier;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.StrokesContainerUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule,
        VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback,
        OnEraserOperationCallback,
        OnChangeColorOperationCallback,
        OnBeautifyOperationCallback,
        OnShapeOperationCallback,
        OnExportOperationCallback,
        OnTapeOperationCallback,
        OnSmartOperateCallback {
    private String TAG = "DrawModule";

    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private final Context mContext;

    private boolean mEnableLocalRenderMode;

    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private int mRealPenType = -1;

    private final Pen mCurrentPen;
    private final PorterDuffXfermode mSrcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final Paint mPaintForOffscreenDraw;
    private OffscreenDraw mOffscreenForChildThread;
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private DrawHandler mDrawHandler;

    private boolean mIsTouching;
    private Pen mPenWaitingToSet;

    private IEraserHelper mEraserHelper;
    private ILassoHelper mLassoHelper;

    private ISmartAssistant mSmartAssistant;

    private int mCanvasWidthWaitingForRedraw = -1;
    private int mCanvasWidthForSave;

    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private int mCountOfSetCanvasSize;
    private final Rect mContentViewVisibleRect = new Rect();
    private RectF mStrokesRectF = new RectF();
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    private DrawStatusListener mDrawStatusListener;

    private int mSettingPenType = -1;

    private boolean mHasInvokedPathLoaded = true;

    private String mCanvasTargetPath = null;

    private final CanvasInfo mCanvasInfo = new CanvasInfo();

    /**
     * Answers onSave(false) for a null or empty path. Outside the "com.vivo.penkit" package, once
     * a target path is recorded, any other path is refused. The first path that passes these
     * checks becomes the target.
     */
    private void realSave(String path) {
        LogUtil.d(TAG, "realSave: path=" + path);
        if (null == path || "".equals(path)) {
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(false, path);
            }
            return;
        }
        if (!"com.vivo.penkit".equals(mContext.getPackageName()) && mCanvasTargetPath != null && !path.equals(mCanvasTargetPath)) {
            LogUtil.d(TAG, "realSave: not target save path");
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(false, path);
            }
            return;
        }
        mCanvasTargetPath = path;
        List<Stroke> strokeList = new ArrayList<>();
        //跳过已清除的笔画，其余笔画简化绘制点并更新边界
        for (Stroke stroke : mCurStrokeList) {
            if (stroke.isClearByFormulaAnim()) {
                stroke.setClearByFormulaAnim(false);
            }
            if (stroke.isCleared()) {
                continue;
            }
            List<Point> list = stroke.getPoints(false);

            boolean isETypePen = stroke.getPen().getPenType() == 2;
            //将储存时绘制点间距更改为0.1，并简化绘制点
            float pointInterval = 0.1f;
            float pointDistance = isETypePen ? 0.003f : 0.01f;
            float pointAngle = isETypePen ? 0.05f : 0f;
            list = DouglasPeuckerSimplifier.INSTANCE.simplifyIterative(list, pointInterval, pointDistance, pointAngle);
            stroke.setPoints(list);

            // The bound is recomputed from the simplified points with the pen radius scaled for
            // the current canvas width, so the saved bound matches the saved points.
            float scaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
            RectF rectF = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, scaleRatio));
            stroke.setBound(rectF);
            strokeList.add(stroke);
        }
        // Holding the base layer lock keeps the bitmap bytes and getTopOfBaseLayer() from one
        // consistent state while the eraser may be changing them.
        synchronized (mEraserHelper.getLockForBaseLayer()) {
            // 保存的画布宽度：优先使用保存宽度，其次为等待重绘的宽度，最后为当前画布宽度
            int canvasWidth = mCanvasWidthForSave == 0 ? (mCanvasWidthWaitingForRedraw == -1 ? mCurCanvasWidth : mCanvasWidthWaitingForRedraw) : mCanvasWidthForSave;
            final StrokesContainer outStrokesContainer = new StrokesContainer(strokeList, canvasWidth, mStrokeIdBuilder.generateStrokeId(), BitmapUtil.bitmap2Bytes(mEraserHelper.getBaseLayerBitmap()), mEraserHelper.getTopOfBaseLayer());
            boolean success = false;
            try {
                File file = new File(path);
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // 先保存到临时文件
                String tempFilePath = file.getAbsolutePath() + "_temp.doodle";
                LogUtil.d(TAG, "realSave: temp path=" + tempFilePath);
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (tempFile.createNewFile()) {
                    boolean saveResult = StrokesContainerUtil.saveData(tempFilePath, outStrokesContainer);
                    LogUtil.d(TAG, "realSave: save temp file result=" + saveResult);
                    if (saveResult && tempFile.exists()) {
                        boolean renameResult = tempFile.renameTo(file);
                        LogUtil.d(TAG, "realSave: rename temp file result=" + renameResult);
                        // A failed rename leaves the old file at path untouched and removes the
                        // side file; success stays false.
                        if (!renameResult) {
                            tempFile.delete();
                        } else {
                            success = true;
                        }
                    } else {
                        LogUtil.e(TAG, "realSave: temp file is not exists");
                    }
                } else {
                    LogUtil.e(TAG, "realSave: error to create new file");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "realSave: error to save, msg=" + e.getMessage());
            }
            LogUtil.d(TAG, "realSave: path=" + path + ", result=" + success + ", canvas width=" + mCurCanvasWidth + ", canvas width for save=" + mCanvasWidthForSave + ", canvas width waiting for redraw=" + mCanvasWidthWaitingForRedraw + ", stroke size=" + strokeList.size());
            if (mSmartAssistant != null) {
                mSmartAssistant.save(path);
            }
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(success, path);
            }
        }
    }

    /**
     * The base layer replaces all current data. The passed bitmap is recycled after being turned
     * into bytes, so the caller must not use it afterwards.
     */
    private void realSetBaseLayer(final Bitmap baseLayerBitmap) {
        clearAllData();
        byte[] baseLayerBytes = BitmapUtil.bitmap2Bytes(baseLayerBitmap);
        baseLayerBitmap.recycle();
        mEraserHelper.realSetBaseLayer(baseLayerBytes);
        LogUtil.d(TAG, "realSetBaseLayer: cur canvas width=" + mContentView.getWidth());
        // With a width of 0 the bytes are kept, but nothing is drawn, invalidated or reported as a
        // new step.
        if (mContentView.getWidth() != 0) {
            mEraserHelper.drawBaseLayerEraser(mContentView.getWidth());
            mMainHandler.post(this::invalidate);
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onStepChanged(StepType.NEW);
            }
        }
    }

    private void realSetCanvasSize(int w, int h, Rect visibleRect) {
        LogUtil.d(TAG, "realSetCanvasSize: canvas width for redraw=" + mCanvasWidthWaitingForRedraw);
        mCanvasInfo.setCanvasWidth(w);
        mCanvasInfo.setCanvasHeight(h);
        // Strokes are scaled from the width they were last laid out for, either the pending redraw
        // width or the current width. This must run before mCurCanvasWidth is overwritten below.
        if (mCanvasWidthWaitingForRedraw != -1) {
            scaleStrokeIfNeed(mCanvasWidthWaitingForRedraw, w);
        } else {
            scaleStrokeIfNeed(mCurCanvasWidth, w);
        }
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(w, h);
        }
        int oldCanvasWidth = mCurCanvasWidth;
        mCurCanvasWidth = w;
        mCurCanvasHeight = h;
        // The offscreen surface was sized for the old canvas, so it is dropped and rebuilt later.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        LogUtil.d(TAG, "realSetCanvasSize: mEnableLocalRenderMode=" + mEnableLocalRenderMode + ", originCanvasWidth=" + oldCanvasWidth + ", has setCanvasSize msg=" + mDrawHandler.hasMessages(256) + ", mCountOfSetCanvasSize=" + mCountOfSetCanvasSize);
        // 256：设置画布尺寸的消息
        if (mDrawHandler.hasMessages(256)) {
            mCountOfSetCanvasSize--;
        } else if (mEnableLocalRenderMode) {
            mBackgroundView.partRedraw(mStrokesRectF, getCurAndFormulaStrokes(), mStrokeIdBuilder, true, false, false);
            RectF redrawRectF = new RectF(visibleRect);
            partRedraw(w, h, visibleRect, redrawRectF, true, true, true, false, false, false, false);
        } else {
            redraw(w, h, visibleRect, false, true, false, null);
        }
        // Cleared only after the redraw, so the scaling above and the save width in realSave use
        // it until then.
        if (mCanvasWidthWaitingForRedraw != -1) {
            mCanvasWidthWaitingForRedraw = -1;
            LogUtil.d(TAG, "realSetCanvasSize: waiting for redraw finished");
        }
        // The first size change after a load reports the path as loaded.
        if (!mHasInvokedPathLoaded) {
            LogUtil.d(TAG, "realSetCanvasSize: path loaded: " + true);
            notifyPathLoaded(true);
        }
        LogUtil.d(TAG, "realSetCanvasSize: set canvas size finished");
    }

    private void realSetPen(Pen pen) {
        // A pen change during a touch is kept in mPenWaitingToSet instead of switching pens
        // mid-stroke.
        if (mIsTouching) {
            LogUtil.d(TAG, "realSetPen: is touching, so return");
            mPenWaitingToSet = pen;
            return;
        }
        LogUtil.d(TAG, "realSetPen: pen=" + pen);
        mRealPenType = -1;
        // Fields are copied into the existing mCurrentPen rather than replacing the reference, so
        // holders of mCurrentPen see the new values.
        mPaintForOffscreenDraw.setXfermode(mSrcMode);
        mCurrentPen.setPenType(pen.getPenType());
        mCurrentPen.setTextureId(pen.getTextureId());
        mCurrentPen.setPenSize(pen.getPenSize());
        mCurrentPen.setPenColor(pen.getPenColor());
        mCurrentPen.setPenAlpha(pen.getPenAlpha());
        mDrawStatusListener.onPenChange(pen.getPenType());
        // 8：套索笔类型
        if (pen.getPenType() != 8) {
            mLassoHelper.clearLassoMode();
        }
        // Clears the pending pen type once the pen has been applied.
        mSettingPenType = -1;
        updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
    }

    private void realStretchCanvasBottom(int fromY, int expandHeight) {
        LogUtil.d(TAG, "realStretchCanvasBottom: originHeight=" + fromY + ", bottomOffset=" + expandHeight);
        RectF redrawRectF;
        // A negative expandHeight shrinks the canvas; the rect is ordered so top stays below
        // bottom. For example, fromY 2000 and expandHeight -300 give 1700 to 2000.
        if (expandHeight < 0) {
            redrawRectF = new RectF(0, fromY + expandHeight, mCurCanvasWidth, fromY);
        } else {
            redrawRectF = new RectF(0, fromY, mCurCanvasWidth, fromY + expandHeight);
        }
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        mCanvasInfo.setCanvasHeight(fromY + expandHeight);
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(mCurCanvasWidth, fromY + expandHeight);
        }
        // 拉伸画布底部，如果处于选区调整模式，则更新选区范围
        if (mLassoHelper.isAdjustSizeMode()) {
            mLassoHelper.updateFrameView(-1, -1);
        }
        // With a negative expandHeight this rect is empty, so the background part redraw is
        // skipped.
        RectF baseLayerRectF = new RectF(0, mContentViewVisibleRect.bottom, mCurCanvasWidth, mContentViewVisibleRect.bottom + expandHeight);
        if (mEnableLocalRenderMode) {
            if (!baseLayerRectF.isEmpty()) {
                RectF redrawRenderRect = MathUtil.intersection(baseLayerRectF, mStrokesRectF);
                List<Stroke> redrawStrokeList = DoodleUtil.filterRedrawStrokeList(getCurAndFormulaStrokes(), mStrokeIdBuilder, redrawRenderRect, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
                mBackgroundView.partRedraw(redrawRenderRect, redrawStrokeList, mStrokeIdBuilder, false, false, true);
            }
        }
        // Before the path has been reported as loaded, a full redraw of the visible area is done
        // instead of a part redraw, then loading is reported.
        if (!mHasInvokedPathLoaded) {
            LogUtil.d(TAG, "realStretchCanvasBottom: redraw and load path success");
            redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), false, false, true, null);
            notifyPathLoaded(true);
            return;
        }
        // Lasso-selected strokes are passed separately so they are handled apart from the other
        // strokes in the stretched band.
        List<Stroke> resultList = DoodleUtil.getRedrawStrokeList(redrawRectF, mCurStrokeList, mLassoHelper.getLassoStrokeIdList(), mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        //把公式笔画一起绘制
        if (mSmartAssistant != null) {
            List<Stroke> formulaStrokeList = mSmartAssistant.getAllEquationResultStrokeList();
            resultList.addAll(DoodleUtil.getRedrawStrokeList(redrawRectF, formulaStrokeList, null, mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth)));
        }
        LogUtil.d(TAG, "realStretchCanvasBottom: redraw stroke list size=" + resultList.size());
        // Nothing drawn in the stretched band means nothing to redraw.
        if (resultList.isEmpty()) {
            return;
        }

        LogUtil.d(TAG, "realStretchCanvasBottom: need part redraw, rectF=" + redrawRectF);

        // The redraw covers the visible area but is clipped to the stretched band only.
        Path clipPath = new Path();
        clipPath.addRect(redrawRectF, Path.Direction.CCW);

        boolean lassoIsInRedrawRect = false;
        Rect redrawRect = new Rect(mContentViewVisibleRect);
        redraw(mCurCanvasWidth, mCurCanvasHeight, redrawRect, resultList, clipPath, false, 0, true, true, false, false, lassoIsInRedrawRect, false, false);
    }
}
