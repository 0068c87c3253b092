package com.vivo.penengine.engine.draw;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.beautify.IBeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.view.AdjustFrameView;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback,
        OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {

    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private final View mCanvasView;
    private InkSurfaceView mInkSurfaceView;
    private final AdjustFrameView mAdjustFrameView;
    private SmartFrameView mSmartFrameView;
    private final Pen mCurrentPen;
    private final Paint mCanvasPaint;

    private String TAG = "DrawModule";

    private DrawStatusListener mDrawStatusListener;

    private ILassoHelper mLassoHelper;

    private IBeautifyHelper mBeautifyHelper;

    private ISmartAssistant mSmartAssistant;

    /**
     * This holds the stroke bitmap and its rect, with the tape bitmap and its rect kept
     * separately. The private constructor limits creation to DrawModule.
     */
    static class OffscreenDrawResult {
        Bitmap bitmap;
        Rect rect;
        Bitmap tapeBitmap;
        Rect tapeRect;

        private OffscreenDrawResult() {}
    }

    private final MainHandler mMainHandler;

    /**
     * These stay at -1 until a canvas size is known.
     */
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;

    private final Rect mContentViewVisibleRect = new Rect();

    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    //线笔宽度的参考值
    private float mReferenceValueForPenSize = 1968f;

    private final CanvasInfo mCanvasInfo = new CanvasInfo();

    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private Integer mLastUsedColor;

    private final PorterDuffXfermode mSrcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private final Paint mPaintForOffscreenDraw;

    private final Context mContext;

    private boolean mIsNightModeForOnConfigurationChanged;

    public DrawModule(View contentView) {
        // Tasks posted through this handler run on the UI thread whatever thread calls redraw.
        mMainHandler = new MainHandler(Looper.getMainLooper());
        mContentView = contentView;
        mContext = mContentView.getContext();
        // The child order of the FrameLayout is fixed: 0 background, 1 canvas view, 2 ink surface,
        // 3 adjust frame, and an optional 4 smart frame. A different order fails these casts.
        mBackgroundView = (BackgroundView) ((FrameLayout) mContentView).getChildAt(0);
        mCanvasView = ((FrameLayout) mContentView).getChildAt(1);
        mInkSurfaceView = (InkSurfaceView) ((FrameLayout) mContentView).getChildAt(2);
        mAdjustFrameView = (AdjustFrameView) ((FrameLayout) mContentView).getChildAt(3);
        // With four or fewer children, mSmartFrameView stays null.
        if (((FrameLayout) mContentView).getChildCount() > 4) {
            mSmartFrameView = (SmartFrameView) ((FrameLayout) mContentView).getChildAt(4);
        }

        mCurrentPen = DoodleUtil.createDefaultPen(2);
        mLastUsedColor = null; //如果有默认颜色，可以在这里指定
        mCanvasPaint = new Paint();
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setDither(true);
        mCanvasPaint.setFilterBitmap(true);
        mCanvasPaint.setStyle(Paint.Style.STROKE);
        mCanvasPaint.setStrokeWidth(5);
        mCanvasPaint.setColor(Color.RED);

        mPaintForOffscreenDraw = new Paint();
        mPaintForOffscreenDraw.setAntiAlias(true);
        mPaintForOffscreenDraw.setDither(true);
        mPaintForOffscreenDraw.setFilterBitmap(true);
        // SRC replaces destination pixels, alpha included, instead of blending over them.
        mPaintForOffscreenDraw.setXfermode(mSrcMode);

        // The hashCode suffix lets log lines from several instances be told apart.
        TAG += "_" + hashCode();
        //多个实例时，标记各自的身份
        mBackgroundView.setExTag(hashCode() + "");

        mBackgroundView.setCanvasInfo(mCanvasInfo);
        mCanvasInfo.setCurrentPen(mCurrentPen);
        mCanvasInfo.setReferenceValueForPenSize(mReferenceValueForPenSize);
        // mEnableLocalRenderMode has not been assigned yet at this point, so false is passed. A
        // boolean is passed by value, so later changes to the field do not reach CanvasInfo
        // through this call.
        mCanvasInfo.setLocalRenderMode(mEnableLocalRenderMode);
        mCanvasInfo.setContentViewVisibleRect(mContentViewVisibleRect);

        LogUtil.d(TAG, "init: current pen=" + mCurrentPen.getPenType());

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getComponentName() != null) {
                String className = activity.getComponentName().getClassName();
                // The gesture callback is registered only for this activity.
                if ("com.vivo.penwrite.ui.HapticFeedbackActivity".equals(className)) {
                    //当mContext是 屏幕唤醒触控设置界面(HapticFeedbackActivity) 时，需要注册 GestureCallback
                    VivoStylusGestureManager.getInstance(mContext).registerGestureCallback(this);
                }
            }
        }

        mIsNightModeForOnConfigurationChanged = VThemeIconUtils.isNightMode(mContext);

        // 注册服务连接状态回调
        VivoStylusGestureManager.getInstance(mContext).registerServiceConnectionCallback(mServiceConnectionCallback);

        // 注册笔连接状态回调
        VivoStylusGestureManager.getInstance(mContext).registerPenConnectionCallback(mPenConnectionCallback);
    }

    public RectF getRedrawBoundOfStrokeList(List<Stroke> strokes, boolean addDefaultPadding) {
        return getRedrawBoundOfStrokeList(strokes, mCurCanvasWidth, addDefaultPadding);
    }

    public RectF getRedrawBoundOfStrokeList(List<Stroke> strokes, int canvasWidth, boolean addDefaultPadding) {
        return DoodleUtil.getBoundOfStrokeList(strokes, getPenSizeScaleRatioForCanvas(canvasWidth), addDefaultPadding);
    }

    @Override
    public void partRedraw(Point startPoint, Point endPoint, float eraserSize, boolean needRedrawBackground, boolean redrawOnlyTape) {
        Path eraserPath = DoodleUtil.getEraserPath(startPoint, endPoint, eraserSize);

        RectF rectF = new RectF();
        eraserPath.computeBounds(rectF, true);
        //精准部分绘制，获取直线笔迹之间的焦点数量，进行后续的笔迹分割

        float penSizeScaleRatio = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);

        List<Stroke> attributeStrokes = DoodleUtil.getFilterStrokeList(rectF, getCurAndFormulaStrokes(), null, penSizeScaleRatio, redrawOnlyTape);

        List<Stroke> drawCompleteStrokes = new ArrayList<>();
        for (Stroke stroke : attributeStrokes) {
            // A single-point stroke has no segments to intersect, so it gets a separate distance
            // test against the eraser line.
            if (stroke.getTotalDistance() == 0f) {//单点笔迹
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, startPoint, endPoint, false, penSizeScaleRatio, eraserSize)) {
                    drawCompleteStrokes.add(stroke);
                }
                continue;
            }

            List<Float> intersections = DoodleUtil.findIntersections(stroke, startPoint, endPoint, false,
                    DoodleUtil.getRealPenRadius(stroke, penSizeScaleRatio), eraserSize, true);
            // Only the split pieces from getRemoveStrokeList are redrawn; a stroke the eraser line
            // does not cross is left out.
            if (!intersections.isEmpty()) {
                drawCompleteStrokes.addAll(DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder).getRemoveStrokeList());
            }
        }

        // The visible rect is copied so the posted redraw keeps this snapshot even if
        // mContentViewVisibleRect changes before the task runs.
        redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), drawCompleteStrokes, eraserPath, false, 0,
                true, false, false, false, false, false, redrawOnlyTape);
    }

    @Override
    public void redrawBound(RectF rectF) {
        redrawBound(rectF, false, false, TapeRedrawReason.IGNORE);
    }

    @Override
    public void redrawStrokeList(List<Stroke> strokeList) {
        redrawStrokeList(strokeList, false, false);
    }

    @Override
    public void redrawBound(RectF rectF, boolean isFromFormulaResultChange, boolean redrawOnlyTape, TapeRedrawReason reason) {
        // The visible rect is copied so the redraw keeps this snapshot.
        partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), rectF, true, true,
                false, false, false, isFromFormulaResultChange, redrawOnlyTape);
        // The tape listener is told even when the rect was empty and nothing was redrawn.
        if (redrawOnlyTape && mDrawStatusListener != null) {
            mDrawStatusListener.onTapeShowStateChanged(reason);
        }
    }

    @Override
    public void redrawStrokeList(List<Stroke> strokeList, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {
        RectF boundOfStrokeList = DoodleUtil.getBoundOfStrokeList(strokeList, getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
        partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), boundOfStrokeList, true, true,
                false, false, false, isFromFormulaResultChange, redrawOnlyTape);
    }

    /**
     * The translation is applied at once, but the size change is posted to the view's queue.
     */
    private void realCorrectSurfaceViewSizeAndLocation(Rect newVisibleRect) {
        if (mInkSurfaceView.getTranslationX() != newVisibleRect.left) {
            mInkSurfaceView.setTranslationX(newVisibleRect.left);
            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: real translationX");
        }
        if (mInkSurfaceView.getTranslationY() != newVisibleRect.top) {
            mInkSurfaceView.setTranslationY(newVisibleRect.top);
            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: real translationY");
        }

        int oldWidth = mInkSurfaceView.getWidth();
        int oldHeight = mInkSurfaceView.getHeight();
        // The layout params change only when the size differs, which avoids a needless relayout.
        if (oldWidth != newVisibleRect.width() || oldHeight != newVisibleRect.height()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInkSurfaceView.getLayoutParams();
            layoutParams.width = newVisibleRect.width();
            layoutParams.height = newVisibleRect.height();

            mInkSurfaceView.post(() -> applySurfaceViewLayout(layoutParams));

            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: correct surface view size=" + layoutParams.width + " " + layoutParams.height);
        }
    }

    /**
     * Only the last rect asks for a background redraw. The done notification is posted once, after
     * the last rect, and only in local render mode. A null or empty list does nothing.
     */
    private void partRedraw(int width, int height, Rect visibleRect, List<RectF> rectFList) {
        if (rectFList != null && !rectFList.isEmpty()) {
            for (int i = 0; i < rectFList.size(); i++) {
                partRedraw(width, height, visibleRect, rectFList.get(i), i == rectFList.size() - 1, false, false, false, true, false, false);
                if (i == rectFList.size() - 1) {
                    if (mEnableLocalRenderMode) {
                        //本地渲染所有局部重绘结束后通知
                        mMainHandler.post(this::notifyPartRedrawDone);
                    }
                }
            }
        }
    }

    @Override
    public void partRedraw(int width, int height, Rect visibleRect, RectF rectF, boolean needRedrawBackground, boolean resetBackground, boolean isFromCanvasSizeChange,
                           boolean isFromLoad, boolean isFromNotifyVisibleRectChange, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {
        // A null or empty rect skips the redraw entirely.
        if (rectF == null || rectF.isEmpty()) {
            return;
        }

        Path path = new Path();
        path.addRect(rectF, Path.Direction.CCW);

        if (visibleRect == null) {
            visibleRect = new Rect(mContentViewVisibleRect);
        }

        // mLassoHelper is used without a null check, so it must be set before any redraw.
        List<Long> lassoStrokeIds = mLassoHelper.getLassoStrokeIdList();

        if (mEnableLocalRenderMode && !lassoStrokeIds.isEmpty()
                && DoodleUtil.isLassoAllStrokes(mCurStrokeList, lassoStrokeIds)) {
            LogUtil.d(TAG, "lasso all strokes");
            mMainHandler.post(this::notifyLassoAllStrokes);
        }

        float penSizeScaleRatio = getPenSizeScaleRatioForCanvas(width);

        List<Stroke> filterStrokes = DoodleUtil.getFilterStrokeList(rectF, getCurAndFormulaStrokes(), lassoStrokeIds, penSizeScaleRatio, redrawOnlyTape);

        LogUtil.d(TAG, "partRedraw filter size=" + filterStrokes.size());

        List<Stroke> strokesInRect = new ArrayList<>();
        for (Stroke stroke : filterStrokes) {
            // A single-point stroke has no segments to intersect, so it is tested directly against
            // the rect.
            if (stroke.getTotalDistance() == 0f) {//单点笔迹
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, rectF, penSizeScaleRatio)) {
                    strokesInRect.add(stroke);
                }
                continue;
            }
            RectF strokeRectF = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, penSizeScaleRatio));
            // A stroke wholly inside the rect is redrawn as it is. Otherwise it is split at its
            // crossings with the rect, and only the pieces from getRemoveStrokeList are redrawn. A
            // stroke with no crossings is dropped.
            if (MathUtil.isRectInsideAnother(strokeRectF, rectF)) {
                strokesInRect.add(stroke);
            } else {
                List<Float> intersections = DoodleUtil.findIntersections(stroke, rectF, DoodleUtil.getRealPenRadius(stroke, penSizeScaleRatio));

                if (!intersections.isEmpty()) {//说明有交点
                    strokesInRect.addAll(DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder).getRemoveStrokeList());
                }
            }
        }

        redraw(width, height, visibleRect, strokesInRect, path, false, 0, needRedrawBackground, resetBackground, isFromCanvasSizeChange, isFromLoad, isFromNotifyVisibleRectChange, isFromFormulaResultChange, redrawOnlyTape);
    }

    private boolean mEnableLocalRenderMode;
    private RectF mTempLassoRectF;

    private void redraw(int width, int height, Rect visibleRect, List<Stroke> strokes, Path path,
                        boolean needCheckHeight, int originHeight, boolean needRedrawBackground, boolean resetBackground, boolean isFromCanvasSizeChange,
                        boolean isFromLoad, boolean isFromNotifyVisibleRectChange, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {

        LogUtil.d(TAG, "redraw: strokes size=" + strokes.size() + ", needCheckHeight=" + needCheckHeight + ", originHeight=" + originHeight
                + ", isFromCanvasSizeChange=" + isFromCanvasSizeChange + ", isFromLoad=" + isFromLoad + ", isFromNotifyVisibleRectChange=" + isFromNotifyVisibleRectChange +
                ",isFromFormulaResultChange=" + isFromFormulaResultChange + ", redrawOnlyTape=" + redrawOnlyTape);

        List<Long> lassoStrokeIds = mLassoHelper.getLassoStrokeIdList();

        Bitmap lassoBitmap = null;

        // A lasso bitmap is built only when a selection exists. For canvas size, formula result
        // and visible rect redraws, lassoBitmap stays null.
        if (!lassoStrokeIds.isEmpty() && !isFromCanvasSizeChange && !isFromFormulaResultChange && !isFromNotifyVisibleRectChange) {
            List<Stroke> lassoStrokes = DoodleUtil.findStrokeListById(mCurStrokeList, lassoStrokeIds);
            RectF rectF = getRedrawBoundOfStrokeList(lassoStrokes, width, true);
            // A zero-size bound is skipped because Bitmap.createBitmap rejects a zero width or
            // height.
            if (rectF.width() > 0 && rectF.height() > 0) {

                float factor = 1.0f;
                // The longest side of the lasso bitmap is capped at 1000 px and the other side is
                // scaled by the same factor. For example, a 2500 x 1000 bound gives factor 0.4 and
                // a 1000 x 400 bitmap; the int casts drop any fraction.
                if (Math.max(rectF.width(), rectF.height()) > 1000) {
                    factor = 1000f / Math.max(rectF.width(), rectF.height());
                    lassoBitmap = Bitmap.createBitmap((int) (rectF.width() * factor), (int) (rectF.height() * factor), Bitmap.Config.ARGB_8888);
                } else {
                    lassoBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
                }

                LogUtil.d(TAG, "redraw: lasso bitmap size=" + lassoBitmap.getWidth() + " " + lassoBitmap.getHeight() + ", lasso scale ratio=" + factor);

                Canvas lassoOffscreenCanvas = new Canvas(lassoBitmap);
                lassoOffscreenCanvas.setNightMode(0);
                // The lasso helper receives the bound's origin and the scale so it can map the
                // lasso bitmap back onto canvas coordinates.
                mLassoHelper.setLassoMoveX(rectF.left);
                mLassoHelper.setLassoMoveY(rectF.top);
                mLassoHelper.setLassoScaleParams(factor, rectF);
                LogUtil.d(TAG, "redraw: lassoMoveX=" + rectF.left + ", lassoMoveY=" + rectF.top);
                List<Stroke> lassoVivoStrokes = new ArrayList<>();
                List<Stroke> lassoThirdPartyStrokes = new ArrayList<>();
                for (Stroke lassoStroke : lassoStrokes) {
                    if (lassoStroke != null && !lassoStroke.isCleared() && lassoStroke.getPen() != null) {
                        // Type 100 strokes are offset and scaled in place by
                        // scaleAndOffsetStrokeIfNeed. They therefore go through copies that keep
                        // the original id, and the strokes in mCurStrokeList are not moved.
                        if (lassoStroke.getPen().getPenType() == 100) {
                            Stroke copy = new Stroke(lassoStroke);
                            copy.setId(lassoStroke.getId());
                            lassoThirdPartyStrokes.add(copy);
                        } else {
                            lassoVivoStrokes.add(lassoStroke);
                        }
                    }
                }
                // Shifting by -left/-top puts the top-left of the lasso bound at the bitmap
                // origin, and factor shrinks it to fit the capped bitmap.
                drawLassoStrokeUseOffscreenDraw(lassoVivoStrokes, width, factor, -rectF.left, -rectF.top, lassoOffscreenCanvas);

                DoodleUtil.scaleAndOffsetStrokeIfNeed(-rectF.left, -rectF.top, factor, lassoThirdPartyStrokes);
                // The pen size ratio is multiplied by factor so that tape stroke widths shrink
                // together with the lasso bitmap.
                TapeDrawUtil.getInstance().redrawStrokeList(mContext, lassoOffscreenCanvas, lassoThirdPartyStrokes, getPenSizeScaleRatioForCanvas(width) * factor);
                LogUtil.d(TAG, "redraw: draw lasso rectF=" + rectF);
            }
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, false);

        List<Stroke> curAndFormulaStrokes = getCurAndFormulaStrokes();
        boolean hasThirdPartnerPenStroke = false;
        // All current and formula strokes are scanned, not just the redraw set, stopping at the
        // first uncleared type 100 stroke.
        for (int i = 0; i < curAndFormulaStrokes.size(); i++) {
            Stroke stroke = curAndFormulaStrokes.get(i);
            if (!stroke.isCleared() && stroke.getPen().getPenType() == 100) {
                hasThirdPartnerPenStroke = true;
                break;
            }
        }

        List<Stroke> offscreenStrokes = new ArrayList<>();
        List<Stroke> vivoStrokes = new ArrayList<>();
        List<Stroke> tapeStrokes = new ArrayList<>();
        // Cleared and lasso-selected strokes are skipped. Type 100 strokes go to tapeStrokes and
        // the rest to vivoStrokes, while both go to offscreenStrokes.
        for (int i = 0; i < strokes.size(); i++) {
            Stroke stroke = strokes.get(i);
            if (stroke.isCleared()) {
                continue;
            }

            if (lassoStrokeIds.contains(stroke.getId())) {//套索框选中的笔迹，直接跳过
                continue;
            }

            if (stroke.getPen().getPenType() == 100) {
                tapeStrokes.add(stroke);
            } else {
                vivoStrokes.add(stroke);
            }
            offscreenStrokes.add(stroke);
        }

        boolean isLassoEmpty = lassoStrokeIds.isEmpty();

        if (mEnableLocalRenderMode) {
            // In local render mode, the background is repainted only when a lasso bitmap was made
            // or a reset was requested.
            if (lassoBitmap != null || resetBackground) {
                List<RectF> rectFList = new ArrayList<>();
                rectFList.add(rectF);

                // This collects every uncleared, unselected stroke of any pen type, plus the
                // uncleared equation result strokes.
                List<Stroke> allVivoStorkes = new ArrayList<>();
                for (int i = 0; i < mCurStrokeList.size(); i++) {
                    Stroke stroke = mCurStrokeList.get(i);
                    if (stroke.isCleared()) {
                        continue;
                    }
                    if (lassoStrokeIds.contains(stroke.getId())) {
                        continue;
                    }

                    allVivoStorkes.add(stroke);
                }

                if (mSmartAssistant != null) {
                    List<Stroke> equationResultStrokeList = mSmartAssistant.getAllEquationResultStrokeList();
                    for (int j = 0; j < equationResultStrokeList.size(); j++) {
                        Stroke stroke = equationResultStrokeList.get(j);
                        if (!stroke.isCleared()) {
                            allVivoStorkes.add(stroke);
                        }
                    }
                }

                // Once the selection is gone, the rect left by the previous lasso is merged in so
                // that its area is repainted. It is then cleared, so it is used only once.
                if (lassoStrokeIds.isEmpty()) {
                    if (mTempLassoRectF != null) {
                        LogUtil.d(TAG, "redraw: tempRect=" + rectF + ", cur lasso rect=" + mTempLassoRectF);
                        rectFList.clear();
                        rectFList.add(MathUtil.union(rectF, mTempLassoRectF));
                        mTempLassoRectF = null;
                    }
                    mMainHandler.post(this::notifyRedrawLassoDone);
                }

                // On a canvas size change the background is not repainted here.
                if (!isFromCanvasSizeChange) {
                    partRedrawBackground(rectFList, allVivoStorkes, true, false);
                }
            }
        }

        LogUtil.d(TAG, "redraw: strokes except lasso size=" + offscreenStrokes.size());

        // The rect is rounded outward so that partly covered pixels are included. For example,
        // 10.4..20.6 becomes 10..21.
        Rect rect = new Rect((int) Math.floor(rectF.left), (int) Math.floor(rectF.top), (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
        OffscreenDrawResult offscreenDrawResult = null;

        // With nothing to draw, the offscreen pass is skipped and RedrawTask receives null.
        if (!offscreenStrokes.isEmpty()) {
            offscreenDrawResult = drawStrokeListUseOffscreen(width, height, visibleRect, offscreenStrokes, rect, isFromCanvasSizeChange, isFromNotifyVisibleRectChange, redrawOnlyTape);
        }

        // Results are always handed to the main thread, even when no stroke was drawn.
        mMainHandler.post(new RedrawTask(this, isFromCanvasSizeChange, isFromLoad,
                isFromNotifyVisibleRectChange, offscreenDrawResult, visibleRect,
                width, height, hasThirdPartnerPenStroke, isFromFormulaResultChange,
                lassoBitmap, offscreenStrokes, rectF, needCheckHeight, path, originHeight, redrawOnlyTape,
                vivoStrokes, isLassoEmpty, tapeStrokes, needRedrawBackground));

    }
}
