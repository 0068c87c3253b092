/*
 * Implements erasing for a doodle canvas: realEraser takes each touch event, hit-tests the segment
 * from the previous to the current eraser point against the shared stroke list, and either marks
 * whole strokes deleted (pen type 7) or splits them into surviving pieces (any other pen type). It
 * then asks OnEraserOperationCallback to redraw, and at gesture end it records an undo step. When
 * base-layer bytes are set, point erasing also wipes pixels from a base-layer image. Events for
 * that are posted to the main handler, which appends EraserPoints to the current EraserStroke and
 * paints transparent lines into a touch-time bitmap; that bitmap is copied into
 * mBaseLayerBitmapForDraw. Base-layer undo and redo move EraserStrokes between two lists and
 * re-render from the bytes, and two exposed locks guard the draw bitmap and the current eraser
 * stroke list.
 */
package com.vivo.penengine.engine.draw.eraser;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.BaseOperationCallback;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.entity.EraserPoint;
import com.vivo.penengine.engine.entity.EraserStroke;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 橡皮擦处理类
 */
public class EraserHelper implements IEraserHelper {

    private static final String TAG = "EraserHelper";

    /**
     * Application context, so the helper holds no reference to the view's own context.
     */
    private final Context mContext;
    private final CanvasInfo mCanvasInfo;
    /**
     * 当前配置的画笔
     */
    private final Pen mCurrentPen;
    /**
     * Shared with the caller and edited in place: point erasing inserts split pieces and removes
     * originals directly in this list.
     */
    private final List<Stroke> mCurStrokeList;
    private final StrokeIdBuilder mStrokeIdBuilder;
    private final Handler mMainHandler;

    /**
     * 仅画 bitmap 用
     */
    private final Paint mCanvasPaint;
    /**
     * 绘制橡皮擦位置指示圈用
     */
    private final Paint mPointErasePaint;
    /**
     * 在基础层 bitmap 上擦除用（SRC 模式写入透明像素）
     */
    private final Paint mPaintForBaseLayerEraser;

    /**
     * 线橡皮步骤使用，记录的是被擦除的线的 id
     */
    private final List<Long> mEraserLineStepStrokeIdList = new ArrayList<>();
    /**
     * 点橡皮步骤使用，记录的是被擦除的线的信息
     */
    private final List<SplitStroke> mEraserPointStepSplitStrokeList = new ArrayList<>();
    /**
     * 本地渲染模式下记录点橡皮擦除经过的点，用于计算背景更新区域
     */
    private final List<Point> mEraserPointList = new ArrayList<>();
    /**
     * 记录最近的几个 move 点，用于过滤橡皮事件
     */
    private final List<Point> mTempList = new ArrayList<>();
    /**
     * 记录上一个橡皮点
     */
    private Point mLastEraserPoint;
    /**
     * 记录本次擦除中被擦笔迹的最大重绘半径
     */
    private float mMaxPenRadiusInErasing;
    /**
     * 橡皮擦操作回调
     */
    private OnEraserOperationCallback mEraserCallback;
    /**
     * 是否仅擦除 tape 类型笔迹
     */
    private boolean mOnlyEraseTape;
    /**
     * 若允许仅擦除 tape 类型笔迹的情况下，标记在擦除中是否碰到以外的笔迹
     */
    private boolean mHasMeetNoneTapeStrokeInErasing;
    /**
     * 记录连续 move 事件的数量，用于过滤事件
     */
    private int mCountForEvent;

    /**
     * When true, every base-layer path returns early, the layer is not drawn and
     * getRectOfBaseLayer reports null; realSetBaseLayer with non-null bytes sets it back to false.
     */
    private boolean mHasClearBaseLayer;
    /**
     * 基础层图片数据
     */
    private byte[] mBaseLayerBytes;
    /**
     * 点橡皮擦除后用于绘制的基础层 bitmap
     */
    private Bitmap mBaseLayerBitmapForDraw;
    /**
     * Guards mBaseLayerBitmapForDraw, which is swapped or recycled here while callers may be
     * drawing it; getLockForBaseLayer hands it out for that purpose.
     */
    private final Object mLockForBaseLayer = new Object();
    /**
     * 触摸过程中擦除用的基础层 bitmap，在主线程中创建
     */
    private Bitmap mBitmapForBaseLayer;
    /**
     * Canvas over mBitmapForBaseLayer; both are created together in createBaseLayerBitmap and
     * dropped together when the touch ends.
     */
    private Canvas mCanvasForBaseLayer;
    /**
     * 尺寸变化过渡时使用的缩放后的基础层 bitmap
     */
    private Bitmap mLayerBitmapForTransition;
    /**
     * Guards mCurEraserStrokeList, which main-handler touch code appends to while undo, redo and
     * rescaling replay it.
     */
    private final Object mLockForCurEraseStrokeList = new Object();
    /**
     * Base-layer erase strokes currently applied, in order; drawBaseLayerEraser replays every one
     * of them onto a freshly decoded layer.
     */
    private final List<EraserStroke> mCurEraserStrokeList = new ArrayList<>();
    /**
     * Strokes taken off by undoForBaseLayer, waiting for redoForBaseLayer; a new base-layer erase
     * gesture empties it.
     */
    private final List<EraserStroke> mUndoEraserStrokeList = new ArrayList<>();
    /**
     * Vertical position of the base layer on the canvas; eraser points are in canvas coordinates,
     * so this is subtracted from y before drawing into the layer bitmap.
     */
    private float mTopOfBaseLayer;

    private static final int DEFAULT_ERASER_BORDER_COLOR =
            Color.parseColor("#4D979797");
    private static final int DEFAULT_ERASER_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_ERASER_BORDER_WIDTH = 1;

    /**
     * dropEraserEventIfNeed checks the angle only when its move counter reaches this value.
     */
    private static final int DROP_NUM_FOR_ERASER_EVENT = 2;

    /**
     * All fields are set here; erasing needs setOnEraserOperationCallback to be called as well,
     * otherwise redraws, steps and base-layer background updates are skipped.
     */
    public EraserHelper(
            View view,
            CanvasInfo canvasInfo,
            List<Stroke> curStrokeList,
            StrokeIdBuilder strokeIdBuilder,
            Handler mainHandler) {
        mContext = view.getContext().getApplicationContext();
        mCanvasInfo = canvasInfo;
        mCurrentPen = canvasInfo.getCurrentPen();
        mCurStrokeList = curStrokeList;
        mStrokeIdBuilder = strokeIdBuilder;
        mMainHandler = mainHandler;

        mCanvasPaint = new Paint();
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setDither(true);
        mCanvasPaint.setFilterBitmap(true);

        // Only used for the on-screen eraser indicator circles.
        mPointErasePaint = generateEraserPaint();

        mPaintForBaseLayerEraser = new Paint();
        // Alpha 0 together with SRC mode below makes every line drawn with this paint replace
        // pixels with transparent ones, instead of blending over them.
        mPaintForBaseLayerEraser.setAlpha(0);
        mPaintForBaseLayerEraser.setAntiAlias(true);
        mPaintForBaseLayerEraser.setDither(true);
        // Round caps and joins keep consecutive segments of a wiped path free of gaps at the
        // joints.
        mPaintForBaseLayerEraser.setStrokeCap(Paint.Cap.ROUND);
        mPaintForBaseLayerEraser.setStrokeJoin(Paint.Join.ROUND);
        mPaintForBaseLayerEraser.setStyle(Paint.Style.STROKE);
        mPaintForBaseLayerEraser.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }


    /**
     * Called after each step is recorded so the next gesture starts with empty per-gesture lists;
     * mLastEraserPoint is left untouched here.
     */
    private void clearTemporaryData() {
        mEraserLineStepStrokeIdList.clear();
        mEraserPointStepSplitStrokeList.clear();
        mEraserPointList.clear();
        mMaxPenRadiusInErasing = 0;
    }

    /**
     * 根据 baseLayerBytes 创建触摸擦除用的 bitmap
     */
    private void createBaseLayerBitmap() {
        // Canvas width -1 means the canvas size is not known yet, so no scale can be computed.
        if (mBaseLayerBytes == null || mHasClearBaseLayer
                || mCanvasInfo.getCanvasWidth() == -1) {
            return;
        }

        // Any leftover touch bitmap from a previous gesture is released before a new one is made.
        if (mBitmapForBaseLayer != null && !mBitmapForBaseLayer.isRecycled()) {
            mBitmapForBaseLayer.recycle();
        }
        mBitmapForBaseLayer = null;
        mCanvasForBaseLayer = null;

        Bitmap bitmapForLayer = BitmapUtil.bytes2Bitmap(mBaseLayerBytes);
        if (bitmapForLayer == null) {
            return;
        }
        LogUtil.d(TAG, "createBaseLayerBitmap: layer bitmap : "
                + bitmapForLayer.getWidth() + ", " + bitmapForLayer.getHeight());
        // The touch bitmap takes the decoded layer's size scaled to the canvas width. For example,
        // a 1000 px wide layer on a 1500 px wide canvas gives a scale of 1.5.
        float canvasScale =
                mCanvasInfo.getCanvasWidth() * 1.0f / bitmapForLayer.getWidth();
        // Only the decoded size is used: the new bitmap is blank at the scaled size, and the
        // decoded image is recycled at once. Continuing with the 1000 px example, an 800 px tall
        // layer gives a 1500 x 1200 bitmap.
        mBitmapForBaseLayer = Bitmap.createBitmap(Math.round(bitmapForLayer.getWidth() * canvasScale),
                Math.round(bitmapForLayer.getHeight() * canvasScale), Bitmap.Config.ARGB_8888);
        bitmapForLayer.recycle();
        mCanvasForBaseLayer = new Canvas(mBitmapForBaseLayer);
        // Night mode is set to 0 through VReflectionUtils so the canvas renders the layer's own
        // colours.
        VReflectionUtils.setCanvasNightMode(mCanvasForBaseLayer, 0);
        // Starts the touch bitmap from the already-erased draw bitmap, not from the raw bytes, so
        // earlier erasing in this session stays wiped.
        synchronized (mLockForBaseLayer) {
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()) {
                mCanvasForBaseLayer.drawBitmap(mBaseLayerBitmapForDraw,
                        0, 0, mCanvasPaint);
            }
        }
    }

    /**
     * 触摸过程中在基础层 bitmap 上绘制最新一段擦除线
     */
    private void drawBaseLayerEraserInTouching() {
        // Runs with mLockForCurEraseStrokeList already held by touchEventMoveInBaseLayer or
        // touchEventUpOrCancelInBaseLayer; re-taking it below is allowed because Java monitors are
        // reentrant.
        if (mBaseLayerBytes == null) {
            return;
        }
        if (mBitmapForBaseLayer == null || mBitmapForBaseLayer.isRecycled()
                || mCanvasForBaseLayer == null) {
            return;
        }

        synchronized (mLockForCurEraseStrokeList) {
            if (mCurEraserStrokeList.isEmpty()) {
                return;
            }


            // Only the newest segment of the newest stroke is drawn, because each earlier segment
            // was already painted into the touch bitmap by a previous call.
            List<EraserPoint> eraserPointList =
                    mCurEraserStrokeList.get(mCurEraserStrokeList.size() - 1)
                            .getEraserPointList();
            if (eraserPointList.size() < 2) {
                // 两个点才画线
                return;
            }
            EraserPoint lastEraserPoint =
                    eraserPointList.get(eraserPointList.size() - 2);
            EraserPoint thisEraserPoint =
                    eraserPointList.get(eraserPointList.size() - 1);
            // The width comes from the segment's start point, matching how drawBaseLayerEraser
            // replays the same segment later.
            mPaintForBaseLayerEraser.setStrokeWidth(lastEraserPoint.getSize());
            mCanvasForBaseLayer.drawLine(
                    lastEraserPoint.getX(),
                    lastEraserPoint.getY() - mTopOfBaseLayer,
                    thisEraserPoint.getX(),
                    thisEraserPoint.getY() - mTopOfBaseLayer,
                    mPaintForBaseLayerEraser);

            // A fresh copy replaces the draw bitmap under the lock so drawBaseLayerBitmapIfNeed
            // never reads the bitmap that is still being painted into.
            synchronized (mLockForBaseLayer) {
                if (mBaseLayerBitmapForDraw != null
                        && !mBaseLayerBitmapForDraw.isRecycled()) {
                    mBaseLayerBitmapForDraw.recycle();
                }
                mBaseLayerBitmapForDraw = Bitmap.createBitmap(mBitmapForBaseLayer);
            }
        }
    }

    /**
     * 绘制点橡皮
     *
     * @param canvas          画布
     * @param pen             画笔
     * @param x               x 坐标
     * @param y               y 坐标
     * @param alpha           透明度
     */
    public static void drawPointEraser(Context context, Canvas canvas, Pen pen, float x,
                                       float y, Paint paint, int alpha) {
        // Only pen types 7 and 6, the two types recordEraserStep turns into erase steps, get an
        // indicator; any other pen draws nothing.
        if (pen == null || (pen.getPenType() != 7 &&
                pen.getPenType() != 6)) {
            return;
        }
        // 绘制一个圈以标出橡皮擦的位置
        float radius = pen.getPenSize() / 2f;
        // 先绘制外圈
        paint.setColor(DEFAULT_ERASER_BORDER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        // One dp ring, so the outline keeps its visual thickness across screen densities.
        paint.setStrokeWidth(DisplayUtil.dp2px(context, 1.0f));
        // setColor has just reset alpha to the colour's own value, which is then scaled by
        // alpha/255; alpha 255 leaves it as is.
        paint.setAlpha((int) (paint.getAlpha() * alpha / 255f));
        canvas.drawCircle(x, y, radius, paint);

        // 再绘制内圈
        paint.setStyle(Paint.Style.FILL);
        // The fill is drawn after the ring and 1 px smaller in radius. For a pen size of 30 the
        // ring has radius 15 and the disc radius 14, so the disc leaves the ring's outer part
        // visible.
        paint.setColor(DEFAULT_ERASER_COLOR);
        // With this opaque fill colour, alpha 128 gives 255 * 128 / 255 = 128.
        paint.setAlpha((int) (paint.getAlpha() * alpha / 255f));
        canvas.drawCircle(x, y, radius - 1.0f, paint);
    }

    /**
     * 对 eraser 事件的点进行过滤
     */
    private boolean dropEraserEventIfNeed(MotionEvent event) {
        // getAction() is compared without masking, so pointer down and up events match their
        // constants only when the pointer index bits are zero.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Down, up and cancel events always pass and restart the filter; down also seeds the
        // window with its point so the first check has three points.
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            mCountForEvent = 0;
            mTempList.clear();

            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                mTempList.add(new Point(x, y));
            }
            return false;
        }

        // Keeps a sliding window of at most three recent points; the counter counts moves since
        // the last reset.
        if (action == MotionEvent.ACTION_MOVE) {
            if (mTempList.size() == 3) {
                mTempList.remove(0);
            }

            mTempList.add(new Point(x, y));
            mCountForEvent++;
        }

        // Trace after a down: the first move makes the count 1 and passes, and the second makes it
        // 2 and is checked. If kept, the count drops to 1, so every later move is checked; if
        // dropped, the count resets to 0 and the next move passes unchecked.
        if (mCountForEvent != DROP_NUM_FOR_ERASER_EVENT) {
            return false;
        }

        boolean shouldDrop;
        // The angle between segment p0-p1 and segment p1-p2 is compared with 5, so a move that
        // barely changes direction is dropped. It reaches three points only when a down or pointer
        // down seeded the window.
        if (mTempList.size() == 3) {
            double angle = MathUtil.getAngle(
                    mTempList.get(0),
                    mTempList.get(1),
                    mTempList.get(1),
                    mTempList.get(2));
            shouldDrop = angle < 5;
            if (shouldDrop) {
                mCountForEvent = 0;
            } else {
                mCountForEvent--;
            }
        } else {
            // Reaching the check with fewer than three points, such as moves arriving after an up
            // without a new down, drops the event.
            mCountForEvent = 0;
            shouldDrop = true;
        }
        return shouldDrop;
    }

    /**
     * 隐藏与橡皮轨迹相交的公式结果笔迹
     *
     * @param bounds   橡皮轨迹区域
     * @param radius   橡皮半径
     * @param curPoint 当前橡皮点
     */
    private void eraserFormulaStroke(RectF bounds,
                                     float radius,
                                     Point curPoint) {
        // Does nothing without a callback, with the smart assistant off, or when there are no
        // equation result strokes.
        if (mEraserCallback == null) {
            return;
        }

        if (!mEraserCallback.isSmartAssistantEnable()) {
            return;
        }
        List<Stroke> strokeList = mEraserCallback.getAllEquationResultStrokeList();
        if (strokeList == null || strokeList.isEmpty()) {
            return;
        }

        float penSizeScaleRatioForCanvas =
                mCanvasInfo.getPenSizeScaleRatioForCanvas();
        // A bounds filter cuts down the candidates before the exact segment test below, which is
        // the same test realEraser uses for ordinary strokes.
        List<Stroke> filterList = DoodleUtil.getFilterStrokeList(
                bounds, strokeList, null, penSizeScaleRatioForCanvas, false);
        HashSet<Long> resultAllStrokeIdSet = new HashSet<>();
        List<Long> equationIdList = new ArrayList<>();
        for (Stroke stroke : filterList) {
            float penSize =
                    DoodleUtil.getRealPenRadius(stroke, penSizeScaleRatioForCanvas);
            // A zero-length stroke has no path to intersect, so its single point is measured
            // against the eraser segment instead.
            if (stroke.getTotalDistance() == 0) {
                Point point = stroke.getPoints(true).get(0);
                float distance;
                if (stroke.getPen().getPenType() == 3) {
                    distance = DoodleUtil.getDistanceOfMarkPenScene(point, penSize,
                            stroke.getRotation(),
                            mLastEraserPoint,
                            curPoint);
                    if (distance > radius) {
                        continue;
                    }
                } else {
                    distance = MathUtil.getDistanceBetweenPointAndSegment(point,
                            mLastEraserPoint, curPoint);
                    // Both sizes are radii, so the point is hit when the gaps add up. With an
                    // eraser radius of 10 and a stroke radius of 3, a distance of 12 is within 13
                    // and counts as hit.
                    if (distance > (penSize + radius)) {
                        continue;
                    }
                }
            } else {
                List<Float> intersections = DoodleUtil.findIntersections(stroke,
                        mLastEraserPoint, curPoint, false, penSize, radius, false);
                if (intersections.isEmpty()) {
                    continue;
                }
            }
            // A set, so each hit stroke id is looked up only once below.
            resultAllStrokeIdSet.add(stroke.getId());
        }
        for (long id : resultAllStrokeIdSet) {
            long equationId = mEraserCallback.getEquationIdByResultStroke(id);
            // -1 from the callback means the stroke belongs to no equation.
            if (equationId == -1) {
                continue;
            }
            // Several result strokes of one equation collapse to a single entry, so each equation
            // gets only one visibility update.
            if (equationIdList.contains(equationId)) {
                continue;
            }
            equationIdList.add(equationId);
        }
        for (long id : equationIdList) {
            mEraserCallback.updateEquationResultVisibility(id, 3,
                    false);
        }
    }

    /**
     * 按当前笔宽向外扩大区域
     */
    private void expandBoundsByPenSize(RectF bounds) {
        // Inset with a negative amount grows every side by the full pen size. A rect from 100 to
        // 200 with pen size 20 becomes 80 to 220.
        float expandValue = -mCurrentPen.getPenSize();
        bounds.inset(expandValue, expandValue);
    }

    /**
     * 初始化橡皮擦的画笔
     */
    public static Paint generateEraserPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        return paint;
    }

    /**
     * 生成线橡皮擦步骤
     */
    private BaseStep generateLineEraseStep() {
        // A null result means nothing was hit this gesture, so no undo step is recorded.
        if (mEraserLineStepStrokeIdList.isEmpty()) {
            return null;
        }
        DeleteStep eraseLineStep = new DeleteStep();
        if (!mEraserLineStepStrokeIdList.isEmpty()) {
            // Copied because clearTemporaryData empties the source list right after the step is
            // handed over.
            eraseLineStep.setStrokeIdList(new ArrayList<>(mEraserLineStepStrokeIdList));
        }
        return eraseLineStep;
    }

    /**
     * 生成点橡皮擦步骤
     */
    private BaseStep generatePointEraseStep() {
        // A step is still produced with no split strokes whenever an active base layer exists, so
        // a gesture that only wiped base-layer pixels also gets an undo entry.
        if (mEraserPointStepSplitStrokeList.isEmpty()
                && (mBaseLayerBytes == null || mHasClearBaseLayer)) {
            return null;
        }
        PointEraseStep pointEraseStep = new PointEraseStep();
        if (!mEraserPointStepSplitStrokeList.isEmpty()) {
            // 复制一份，临时列表之后会被清空
            pointEraseStep.setSplitStrokeList(
                    new ArrayList<>(mEraserPointStepSplitStrokeList));
        }
        return pointEraseStep;
    }

    /**
     * 被擦除笔迹列表 重绘区域
     *
     * @param strokeList 笔迹列表
     * @return 笔迹重绘区域矩形
     */
    private RectF getRedrawBoundOfStrokeList(List<Stroke> strokeList) {
        RectF rectF = DoodleUtil.getBoundOfStrokeList(strokeList,
                mCanvasInfo.getPenSizeScaleRatioForCanvas(), false);
        return rectF;
    }

    /**
     * 记录橡皮步
     *
     * @param forceClear 添加到撤销栈时传入的标志
     * @param isCancel   是否是取消操作
     */
    private void recordEraserStep(boolean forceClear, boolean isCancel) {
        // Only pen types 7 and 6 produce a step; with any other type nothing is recorded, but
        // temporary data is still cleared.
        BaseStep eraseStep = null;
        if (mCurrentPen.getPenType() == 7) {
            eraseStep = generateLineEraseStep();
        } else if (mCurrentPen.getPenType() == 6) {
            eraseStep = generatePointEraseStep();
        }
        // A cancelled gesture is still recorded, but marked, because realEraser undoes it straight
        // away.
        if (eraseStep != null && isCancel) {
            if (eraseStep instanceof DeleteStep) {
                ((DeleteStep) eraseStep).setIsCancel();
            } else if (eraseStep instanceof PointEraseStep) {
                ((PointEraseStep) eraseStep).setIsCancel();
            }
        }
        if (eraseStep != null && mEraserCallback != null) {
            mEraserCallback.addStepToUndoStepList(eraseStep, forceClear);
            if (mCanvasInfo.isLocalRenderMode()) {
                // Must run before clearTemporaryData below, because updateBackground reads the id
                // list, the erased-point list and the max radius that it clears.
                updateBackground();
            }
        }

        clearTemporaryData();

        // The non-tape notice is sent once per finished gesture, not per hit, and never for a
        // cancel.
        if (mOnlyEraseTape && !isCancel && mHasMeetNoneTapeStrokeInErasing
                && mEraserCallback != null) {
            mEraserCallback.onEraseNoneTape();
        }
    }

    /**
     * Runs on the main handler. It opens a new EraserStroke for the base layer and prepares the
     * touch bitmap; only pen type 6 erases the base layer.
     */
    private void touchEventDownInBaseLayer(MotionEvent event) {
        if (mCurrentPen.getPenType() != 6) {
            return;
        }

        if (mBaseLayerBytes != null && !mHasClearBaseLayer) {
            // 新的擦除开始时清空可重做的擦除记录
            mUndoEraserStrokeList.clear();

            EraserStroke eraserStroke = new EraserStroke();
            eraserStroke.getEraserPointList().add(
                    new EraserPoint(
                            event.getX(),
                            event.getY(),
                            mCurrentPen.getPenSize()));
            synchronized (mLockForCurEraseStrokeList) {
                mCurEraserStrokeList.add(eraserStroke);
            }
        }

        // Called outside the guard above, but it checks the same bytes and cleared conditions
        // itself and returns early when they fail.
        createBaseLayerBitmap();
    }

    /**
     * Appends the move point to the newest EraserStroke and paints the new segment; without a
     * stroke opened by a down event, the move is ignored.
     */
    private void touchEventMoveInBaseLayer(MotionEvent event) {
        synchronized (mLockForCurEraseStrokeList) {
            if (mCurrentPen.getPenType() != 6
                    || mBaseLayerBytes == null || mHasClearBaseLayer
                    || mCurEraserStrokeList.isEmpty()) {
                return;
            }

            mCurEraserStrokeList.get(mCurEraserStrokeList.size() - 1)
                    .getEraserPointList().add(new EraserPoint(
                                    event.getX(),
                                    event.getY(),
                                    mCurrentPen.getPenSize()));
            drawBaseLayerEraserInTouching();
        }
    }

    /**
     * Ends the base-layer stroke. An up adds its final point and paints the last segment; a cancel
     * paints with the points it already has.
     */
    private void touchEventUpOrCancelInBaseLayer(MotionEvent event) {
        if (mCurrentPen.getPenType() != 6) {
            return;
        }

        synchronized (mLockForCurEraseStrokeList) {
            int listSize = mCurEraserStrokeList.size();
            if (mBaseLayerBytes != null && !mHasClearBaseLayer
                    && listSize > 0) {
                if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                    mCurEraserStrokeList.get(listSize - 1)
                            .getEraserPointList().add(new EraserPoint(
                                    event.getX(),
                                    event.getY(),
                                    mCurrentPen.getPenSize()));
                }
                drawBaseLayerEraserInTouching();
            }
        }

        // The touch bitmap is released because its content has already been copied into
        // mBaseLayerBitmapForDraw after each painted segment.
        if (mBitmapForBaseLayer != null && !mBitmapForBaseLayer.isRecycled()) {
            mBitmapForBaseLayer.recycle();
        }
        mBitmapForBaseLayer = null;
        mCanvasForBaseLayer = null;
    }

    /**
     * Only called from recordEraserStep after it has checked that the callback is set, so
     * mEraserCallback is non-null here.
     */
    private void updateBackground() {
        List<Stroke> lineEraseStrokeList = new ArrayList<>();
        boolean isLineErase =
                mCurrentPen.getPenType() == 7;
        if (isLineErase) {
            for (long id : mEraserLineStepStrokeIdList) {
                // 根据 id 找 stroke
                Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, id);
                if (stroke != null) {
                    lineEraseStrokeList.add(stroke);
                }
            }
        }
        if (!lineEraseStrokeList.isEmpty()) {
            RectF bounds = getRedrawBoundOfStrokeList(lineEraseStrokeList);
            expandBoundsByPenSize(bounds);
            mEraserCallback.updateBackgroundIfNeed(bounds);
        }
        if (!isLineErase) {
            // The area is every erased point padded by the largest redraw radius of any erased
            // stroke, then grown by the eraser pen size.
            RectF bounds = DoodleUtil.getBoundOfPointList(mEraserPointList,
                    mMaxPenRadiusInErasing);
            expandBoundsByPenSize(bounds);
            mEraserCallback.updateBackgroundIfNeed(bounds);
        }
    }

    @Override
    public void clearBaseLayerBytes() {
        // Only the bytes are dropped; bitmaps already built from them stay until they are
        // recycled.
        mBaseLayerBytes = null;
    }

    @Override
    public void clearEraserCurDataForBaseLayer() {
        synchronized (mLockForCurEraseStrokeList) {
            mCurEraserStrokeList.clear();
        }
    }

    @Override
    public void clearEraserData() {
        // Full reset: layer position, cleared flag, both bitmaps, pending step data and both
        // base-layer stroke lists.
        mTopOfBaseLayer = 0;
        mHasClearBaseLayer = false;

        recycleBaseLayerBitmap();
        recycleLayerBitmapForTransition();

        clearEraserStepStrokeIdList();
        clearEraserUndoDataForBaseLayer();
        clearEraserCurDataForBaseLayer();
    }

    @Override
    public void clearEraserStepStrokeIdList() {
        mEraserLineStepStrokeIdList.clear();
        mEraserPointStepSplitStrokeList.clear();
        mLastEraserPoint = null;
    }

    @Override
    public void clearEraserUndoDataForBaseLayer() {
        mUndoEraserStrokeList.clear();
    }


    @Override
    public void drawBaseLayerBitmapIfNeed(Canvas canvas) {
        if (mHasClearBaseLayer) {
            return;
        }
        // During a size change, the scaled transition bitmap is drawn instead of the normal one,
        // at the same top offset.
        if (mLayerBitmapForTransition != null
                && !mLayerBitmapForTransition.isRecycled()) {
            canvas.drawBitmap(
                    mLayerBitmapForTransition,
                    0,
                    mTopOfBaseLayer,
                    mCanvasPaint);
            return;
        }

        synchronized (mLockForBaseLayer) {
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()) {
                canvas.drawBitmap(
                        mBaseLayerBitmapForDraw,
                        0,
                        mTopOfBaseLayer,
                        mCanvasPaint);
            }
        }
    }

    /**
     * Rebuilds the base-layer image from scratch: decode the bytes, scale to canvasWidth, replay
     * every current eraser stroke, then swap the result in as the draw bitmap.
     */
    @Override
    public void drawBaseLayerEraser(float canvasWidth) {
        if (mBaseLayerBytes == null) {
            return;
        }
        if (mHasClearBaseLayer) {
            return;
        }
        if (canvasWidth == -1.0f) {
            LogUtil.d(TAG, "drawBaseLayerEraser: canvas width=-1");
            return;
        }
        Bitmap bitmapForLayer = BitmapUtil.bytes2Bitmap(mBaseLayerBytes);
        if (bitmapForLayer == null) {
            LogUtil.d(TAG, "drawBaseLayerEraser: layer bitmap is null");
            return;
        }
        LogUtil.d(TAG, "drawBaseLayerEraser: layer bitmap : "
                + bitmapForLayer.getWidth() + ", " + bitmapForLayer.getHeight());
        // The scale matches the layer width to the canvas width; a 540 px layer at canvasWidth
        // 1080 is scaled by 2.
        float canvasScale = canvasWidth * 1.0f / bitmapForLayer.getWidth();
        Bitmap scaledBitmapForLayer = BitmapUtil.scaleBitmap(
                bitmapForLayer, canvasScale, canvasScale);
        // scaleBitmap may hand back the same object, in which case the decoded bitmap is still
        // needed and is not recycled.
        if (!bitmapForLayer.equals(scaledBitmapForLayer)) {
            bitmapForLayer.recycle();
        }

        // The scaled image is drawn into a new ARGB_8888 bitmap, so the eraser lines below draw
        // onto a bitmap with an alpha channel to hold the transparent pixels.
        Bitmap resultBitmap =
                Bitmap.createBitmap(scaledBitmapForLayer.getWidth(),
                        scaledBitmapForLayer.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        canvas.drawBitmap(scaledBitmapForLayer, 0, 0, mCanvasPaint);
        scaledBitmapForLayer.recycle();

        synchronized (mLockForCurEraseStrokeList) {
            for (int i = 0; i < mCurEraserStrokeList.size(); i++) {
                EraserStroke eraserStroke = mCurEraserStrokeList.get(i);
                // Each consecutive pair of points is one segment: a stroke of 3 points gives 2
                // lines, and a stroke of 1 point gives none.
                for (int j = 0; j < eraserStroke.getEraserPointList().size() - 1; j++) {
                    EraserPoint lastEraserPoint =
                            eraserStroke.getEraserPointList().get(j);
                    mPaintForBaseLayerEraser.setStrokeWidth(lastEraserPoint.getSize());
                    EraserPoint thisEraserPoint =
                            eraserStroke.getEraserPointList().get(j + 1);
                    canvas.drawLine(
                            lastEraserPoint.getX(),
                            lastEraserPoint.getY() - mTopOfBaseLayer,
                            thisEraserPoint.getX(),
                            thisEraserPoint.getY() - mTopOfBaseLayer,
                            mPaintForBaseLayerEraser);
                }
            }
        }


        synchronized (mLockForBaseLayer) {
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()) {
                mBaseLayerBitmapForDraw.recycle();
            }
            // The draw bitmap gets a copy, and the working bitmap is recycled right after.
            mBaseLayerBitmapForDraw = Bitmap.createBitmap(resultBitmap);
        }
        resultBitmap.recycle();
    }

    @Override
    public void drawPointEraseIfNeed(Canvas canvas, float x, float y) {
        // -1 on either axis is treated as having no eraser position to show.
        if (x != -1 && y != -1) {
            drawPointEraser(
                    mContext,
                    canvas,
                    mCurrentPen,
                    x,
                    y,
                    mPointErasePaint,
                    255);
        }
    }

    @Override
    public void enableOnlyEraseTape(boolean enable) {
        mOnlyEraseTape = enable;
    }

    @Override
    public byte[] getBaseLayer() {
        return mBaseLayerBytes;
    }

    @Override
    public Bitmap getBaseLayerBitmap() {
        return mBaseLayerBitmapForDraw;
    }

    @Override
    public Object getLockForBaseLayer() {
        return mLockForBaseLayer;
    }

    @Override
    public Object getLockForCurEraseStrokeList() {
        return mLockForCurEraseStrokeList;
    }

    @Override
    public RectF getRectOfBaseLayer() {
        synchronized (mLockForBaseLayer) {
            if (mHasClearBaseLayer) {
                return null;
            }
            if (mBaseLayerBitmapForDraw == null
                    || mBaseLayerBitmapForDraw.isRecycled()) {
                return null;
            }
            // Width comes from the canvas and height from the bitmap, starting at the layer's top
            // offset.
            return new RectF(0,
                    mTopOfBaseLayer,
                    mCanvasInfo.getCanvasWidth(),
                    mTopOfBaseLayer + mBaseLayerBitmapForDraw.getHeight());
        }
    }

    @Override
    public float getTopOfBaseLayer() {
        return mTopOfBaseLayer;
    }

    @Override
    public boolean hasClearBaseLayer() {
        return mHasClearBaseLayer;
    }

    /**
     * Shifts every stored eraser point, redo list included, so a later replay lines up with the
     * moved layer. With divSize 10 and divTop -20, a point at (50, 120) moves to (60, 100).
     */
    @Override
    public void offsetEraserStrokeListForBaseLayer(float divSize, float divTop) {
        for (EraserStroke eraserStroke : mUndoEraserStrokeList) {
            for (EraserPoint eraserPoint :
                    eraserStroke.getEraserPointList()) {
                eraserPoint.setX(eraserPoint.getX() + divSize);
                eraserPoint.setY(eraserPoint.getY() + divTop);
            }
        }
        synchronized (mLockForCurEraseStrokeList) {
            for (EraserStroke eraserStroke : mCurEraserStrokeList) {
                for (EraserPoint eraserPoint : eraserStroke.getEraserPointList()) {
                    eraserPoint.setX(eraserPoint.getX() + divSize);
                    eraserPoint.setY(eraserPoint.getY() + divTop);
                }
            }
        }
    }

    /**
     * 根据 MotionEvent 实现橡皮擦功能
     *
     * @param event 点击事件
     */
    @Override
    public void realEraser(MotionEvent event) {
        // The base-layer work is posted to the main handler before the angle filter below runs, so
        // base-layer erasing sees every event while stroke hit-testing sees only the kept ones.
        // Tape-only mode skips the base layer.
        if (mBaseLayerBytes != null && !mHasClearBaseLayer
                && !mOnlyEraseTape) {
            // push 到主线程异步处理
            mMainHandler.post(() -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchEventDownInBaseLayer(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchEventMoveInBaseLayer(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchEventUpOrCancelInBaseLayer(event);
                        break;
                    default:break;
                }
            });
        }
        // Dropped moves leave mLastEraserPoint unchanged, so the next kept move's segment spans
        // the dropped ones.
        boolean shouldDrop = dropEraserEventIfNeed(event);
        if (shouldDrop) {
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_POINTER_DOWN
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The non-tape flag is per gesture, so it is reset at every start.
            mHasMeetNoneTapeStrokeInErasing = false;
        }

        // A cancel during a gesture records what was erased as a cancelled step and undoes it at
        // once, reverting the whole gesture. It then returns, so the timing and hit-test code
        // below do not run.
        if (event.getAction() == MotionEvent.ACTION_CANCEL && mLastEraserPoint != null) {
            LogUtil.d(TAG, "cancel from realEraser");
            if (!mEraserLineStepStrokeIdList.isEmpty()
                    || !mEraserPointStepSplitStrokeList.isEmpty()
                    || (mBaseLayerBytes != null
                        && !mHasClearBaseLayer
                        && mCurrentPen.getPenType() == 6)) {
                LogUtil.d(TAG, "need undo eraser");
                recordEraserStep(false, true);
                if (mEraserCallback != null) {
                    mEraserCallback.realUndo(false);
                }
            }
            mLastEraserPoint = null;
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            StylusUseTimeConfig.setEraserStartTime(System.currentTimeMillis());
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_POINTER_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                StylusUseTimeConfig.resetEraserUseTime();
            } else {
                // The up event's tool type at the action index tells the timing config whether a
                // stylus ended the erase.
                boolean fromStylus =
                        event.getToolType(event.getActionIndex())
                                == MotionEvent.TOOL_TYPE_STYLUS;
                StylusUseTimeConfig.setEraserEndTime(System.currentTimeMillis(),
                        fromStylus);
            }
        }

        Point curPoint = new Point(event.getX(), event.getY());
        int penType = mCurrentPen.getPenType();
        // A down only sets the start point, and a segment needs a previous point, so hit-testing
        // begins with the first kept move.
        if (event.getAction() != MotionEvent.ACTION_DOWN
                && event.getAction() != MotionEvent.ACTION_POINTER_DOWN
                && mLastEraserPoint != null) {
            boolean pointHighParticipate = false;
            // 记录橡皮滑动的范围
            List<Point> list = new ArrayList<>();
            list.add(mLastEraserPoint);
            list.add(curPoint);
            // 记录被擦除的笔迹列表
            List<Stroke> eraseStrokeList = new ArrayList<>();
            float curLastPointSize = mCurrentPen.getPenSize();
            // Pen size is treated as a diameter: a size of 20 gives an eraser radius of 10, which
            // also pads the search bounds.
            float radius = curLastPointSize / 2;

            float maxStrokeSize = 0;
            RectF penBounds = DoodleUtil.getBoundOfPointList(list, radius);

            float canvasScale = mCanvasInfo.getPenSizeScaleRatioForCanvas();
            List<Stroke> filterList = DoodleUtil.getFilterStrokeList(
                    penBounds, mCurStrokeList, null, canvasScale, false);
            for (Stroke stroke : filterList) {
                float penSize = DoodleUtil.getRealPenRadius(stroke, canvasScale);
                List<Float> intersections = new ArrayList<>();
                boolean participate = false;
                // Zero-length strokes are hit by distance; longer strokes are hit only when
                // findIntersections returns crossings, which are also the split positions used
                // below.
                if (stroke.getTotalDistance() == 0) {
                    Point point = stroke.getPoints(true).get(0);
                    float distance;
                    if (stroke.getPen().getPenType() == 3) {
                        distance = DoodleUtil.getDistanceOfMarkPenScene(point, penSize,
                                stroke.getRotation(), mLastEraserPoint, curPoint);
                        if (distance <= radius) {
                            participate = true;
                        }
                    } else {
                        distance = MathUtil.getDistanceBetweenPointAndSegment(point,
                                mLastEraserPoint, curPoint);
                        if (distance <= (penSize + radius)) {
                            participate = true;
                        }
                    }
                } else {
                    intersections = DoodleUtil.findIntersections(stroke, mLastEraserPoint,
                            curPoint, false, penSize, radius, false);
                    if (!intersections.isEmpty()) {
                        participate = true;
                    }
                }
                // 与橡皮轨迹相交的笔迹
                if (participate) {
                    // In tape-only mode only pen type 100 is erased; any other hit stroke is
                    // skipped but flagged so recordEraserStep can report it.
                    if (mOnlyEraseTape) {
                        if (stroke.getPen().getPenType() != 100) {
                            mHasMeetNoneTapeStrokeInErasing = true;
                            continue;
                        }
                    }
                    float redrawPenSize =
                            DoodleUtil.getRedrawPenRadius(stroke, canvasScale);
                    if (redrawPenSize > maxStrokeSize) {
                        // 记录本次擦除部分笔迹的最大笔粗细，用于重绘
                        maxStrokeSize = redrawPenSize;
                    }
                    if (penType == 7) {
                        eraseStrokeList.add(stroke);
                        // Line erase leaves the stroke in the list and only marks it; the recorded
                        // id is what the DeleteStep and updateBackground use.
                        stroke.setClearByDelete(true);
                        // 线橡皮只需记录被擦除笔迹的 id
                        mEraserLineStepStrokeIdList.add(stroke.getId());
                    } else {
                        if (mMaxPenRadiusInErasing < redrawPenSize) {
                            mMaxPenRadiusInErasing = redrawPenSize;
                        }
                        // 点橡皮：拆分被擦除的笔迹，用拆分后的笔迹替换原笔迹
                        SplitStroke splitStroke;
                        // Intersections are empty here only for zero-length strokes, because
                        // longer strokes reach this point only with crossings, so the whole dot
                        // goes.
                        if (intersections.isEmpty()) {
                            // 无交点（单点笔迹）时整笔擦除，不产生拆分后的笔迹
                            splitStroke = new SplitStroke();
                            splitStroke.setStrokeIdBuilder(mStrokeIdBuilder);
                            splitStroke.setOriginStroke(stroke);
                            splitStroke.setStrokeElementList(new ArrayList<>());
                        } else {
                            // 正常点橡皮擦拆分笔迹
                            splitStroke = DoodleUtil.getSplitStroke(stroke,
                                    intersections, mStrokeIdBuilder);
                        }
                        List<Stroke> strokeElementList =
                                splitStroke.getStrokeElementList();
                        // No surviving pieces means the stroke is only marked cleared and stays in
                        // the list, the same as a line-erased stroke.
                        if (strokeElementList.isEmpty()) {
                            stroke.setClearByPointErase(true);
                        } else {
                            // Pieces go right after the original, and then the original is
                            // removed, so they take its place in drawing order. A stroke at index
                            // 4 split in two leaves its pieces at 4 and 5.
                            int index = mCurStrokeList.indexOf(stroke);

                            for (int i = 0; i < strokeElementList.size(); i++) {
                                Stroke element = strokeElementList.get(i);
                                mCurStrokeList.add(index + i + 1, element);
                            }
                            mCurStrokeList.remove(stroke);
                        }
                        // The SplitStroke, holding the original and its pieces, is what
                        // PointEraseStep needs to undo the split.
                        mEraserPointStepSplitStrokeList.add(splitStroke);
                    }
                    pointHighParticipate = true;
                }
            }
            if (mEraserCallback != null
                    && mEraserCallback.isSmartAssistantEnable()
                    && !mOnlyEraseTape) {
                // Equation results are hidden using the same bounds and radius as this segment.
                eraserFormulaStroke(penBounds, radius, curPoint);
            }

            // True only for up and pointer up here, since a cancel with a previous point has
            // already returned and one without a previous point skips this block.
            boolean isNeedIunsertView = event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_POINTER_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL;
            // 范围内有笔迹擦除不管哪种橡皮，都需要绘制 view
            if (pointHighParticipate) {
                // A redraw is requested only when this segment hit something; line erase redraws
                // the bounds of the strokes just removed.
                if (penType == 7) {
                    if (mEraserCallback != null) {
                        mEraserCallback.partRedraw(mCanvasInfo.getCanvasWidth(),
                                mCanvasInfo.getCanvasHeight(), null,
                                getRedrawBoundOfStrokeList(eraseStrokeList),
                                isNeedIunsertView, false, false, false, false,
                                false, mOnlyEraseTape);
                    }
                } else {
                    // 本地渲染模式下记录擦除点，用于更新背景区域
                    if (mCanvasInfo.isLocalRenderMode()) {
                        mEraserPointList.add(curPoint);
                    }
                    if (mEraserCallback != null) {
                        // The redraw band is the eraser radius plus twice the largest stroke
                        // redraw radius. A radius of 10 with a largest stroke of 4 gives 18.
                        mEraserCallback.partRedraw(mLastEraserPoint, curPoint,
                                radius + 2 * maxStrokeSize,
                                isNeedIunsertView, mOnlyEraseTape);
                    }
                }
            }

            if (isNeedIunsertView) {
                // 手势结束时记录橡皮步骤
                recordEraserStep(true, event.getAction() == MotionEvent.ACTION_CANCEL);
                // 擦除结束后通知更新笔迹区域
                if (mEraserCallback != null) {
                    mEraserCallback.updateStrokesRect();
                }
            }
        }
        // Set for every kept event, including up; the next down overwrites it before any segment
        // uses it.
        mLastEraserPoint = curPoint;
    }

    @Override
    public void realSetBaseLayer(byte[] bytes) {
        // Null is ignored; new bytes also undo an earlier clear of the layer.
        if (bytes != null) {
            mHasClearBaseLayer = false;
            mBaseLayerBytes = bytes;
        }
    }

    @Override
    public void recreateBaseLayerBitmap(Bitmap bitmap) {
        synchronized (mLockForBaseLayer) {
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()) {
                mBaseLayerBitmapForDraw.recycle();
            }
            // The helper owns the passed bitmap from here on and recycles it the next time it is
            // replaced.
            mBaseLayerBitmapForDraw = bitmap;
        }
    }

    @Override
    public void recycleBaseLayerBitmap() {
        synchronized (mLockForBaseLayer) {
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()) {
                mBaseLayerBitmapForDraw.recycle();
            }
            mBaseLayerBitmapForDraw = null;
        }
    }

    @Override
    public void recycleLayerBitmapForTransition() {
        if (mLayerBitmapForTransition != null
                && !mLayerBitmapForTransition.isRecycled()) {
            mLayerBitmapForTransition.recycle();
        }
        mLayerBitmapForTransition = null;
    }

    @Override
    public void redoForBaseLayer() {
        // Moves the last undone stroke back and re-renders, even when there was nothing to move.
        synchronized (mLockForCurEraseStrokeList) {
            if (mBaseLayerBytes != null && !mHasClearBaseLayer) {
                if (!mUndoEraserStrokeList.isEmpty()) {
                    EraserStroke element = mUndoEraserStrokeList.remove(
                            mUndoEraserStrokeList.size() - 1);
                    mCurEraserStrokeList.add(element);
                }
            }
            drawBaseLayerEraser(mCanvasInfo.getCanvasWidth());
        }
    }

    @Override
    public void releaseFromDrawThread() {
        // Clears all eraser state and detaches the callback, so a later realEraser call makes no
        // redraws and records no steps.
        clearEraserData();
        mEraserCallback = null;
    }

    @Override
    public void releaseFromMainThread() {
        // Releases the bitmaps the main-handler code uses and the draw bitmap.
        if (mBitmapForBaseLayer != null && !mBitmapForBaseLayer.isRecycled()) {
            mBitmapForBaseLayer.recycle();
            mBitmapForBaseLayer = null;
        }
        mCanvasForBaseLayer = null;
        recycleBaseLayerBitmap();
        if (mLayerBitmapForTransition != null
                && !mLayerBitmapForTransition.isRecycled()) {
            mLayerBitmapForTransition.recycle();
            mLayerBitmapForTransition = null;
        }
    }

    @Override
    public void scaleAllBitmapForTransition(int width) {
        synchronized (mLockForBaseLayer) {
            LogUtil.d(TAG, "scaleAllBitmapForTransition: baseLayerBytes size="
                    + (mBaseLayerBytes == null ? null : mBaseLayerBytes.length)
                    + ", hasClearBaseLayer=" + mHasClearBaseLayer
                    + ", baseLayerBitmapForDraw=" + mBaseLayerBitmapForDraw);
            // With bytes but no draw bitmap yet, the layer is rendered straight at the new width
            // rather than scaled.
            if (mBaseLayerBytes != null && !mHasClearBaseLayer
                    && mBaseLayerBitmapForDraw == null) {
                drawBaseLayerEraser(width);
                return;
            }
            if (mBaseLayerBitmapForDraw != null
                    && !mBaseLayerBitmapForDraw.isRecycled()
                    && mCanvasInfo.getCanvasWidth() != -1) {
                // Scales relative to the current canvas width: going from 1080 to 720 gives a
                // scale of 720 / 1080, about 0.67.
                float scale = width * 1.0f / mCanvasInfo.getCanvasWidth();
                Bitmap scaledBitmap = BitmapUtil.scaleBitmap(
                        mBaseLayerBitmapForDraw, scale, scale);
                mLayerBitmapForTransition = scaledBitmap;
                // The original draw bitmap is recycled unless scaleBitmap returned it unchanged.
                if (!mBaseLayerBitmapForDraw.equals(scaledBitmap)) {
                    mBaseLayerBitmapForDraw.recycle();
                }
            }
        }
    }

    /**
     * Multiplies positions and widths by the same factor so the replay below matches the rescaled
     * layer. With factor 1.5, a point at (100, 200) of size 20 becomes (150, 300) of size 30.
     */
    @Override
    public void scaleEraserStrokeListForBaseLayer(float divSize, int divWidth) {
        for (EraserStroke eraserStroke : mUndoEraserStrokeList) {
            for (EraserPoint eraserPoint : eraserStroke.getEraserPointList()) {
                eraserPoint.setX(eraserPoint.getX() * divSize);
                eraserPoint.setY(eraserPoint.getY() * divSize);
                eraserPoint.setSize(eraserPoint.getSize() * divSize);
            }
        }
        synchronized (mLockForCurEraseStrokeList) {
            for (EraserStroke eraserStroke : mCurEraserStrokeList) {
                for (EraserPoint eraserPoint : eraserStroke.getEraserPointList()) {
                    eraserPoint.setX(eraserPoint.getX() * divSize);
                    eraserPoint.setY(eraserPoint.getY() * divSize);
                    eraserPoint.setSize(eraserPoint.getSize() * divSize);
                }
            }
            drawBaseLayerEraser(divWidth);
        }
    }

    @Override
    public void scaleLayerBitmapForTransition(int width) {
        LogUtil.d(TAG, "layer bitmap for transition=" + mLayerBitmapForTransition);
        if (mLayerBitmapForTransition != null
                && !mLayerBitmapForTransition.isRecycled()
                && mCanvasInfo.getCanvasWidth() != -1) {
            // The scale is taken from the transition bitmap's own width, so repeated calls each
            // fit it to the newly given width.
            float scale = width * 1.0f / mLayerBitmapForTransition.getWidth();
            Bitmap scaledBitmap = BitmapUtil.scaleBitmap(
                    mLayerBitmapForTransition, scale, scale);
            if (!mLayerBitmapForTransition.equals(scaledBitmap)) {
                mLayerBitmapForTransition.recycle();
            }
            mLayerBitmapForTransition = scaledBitmap;
        }
    }

    @Override
    public void setHasClearBaseLayer(boolean hasClear) {
        mHasClearBaseLayer = hasClear;
    }

    @Override
    public void setOnEraserOperationCallback(OnEraserOperationCallback callback) {
        mEraserCallback = callback;
    }

    @Override
    public void setTopOfBaseLayer(float topOfBaseLayer) {
        // With no base layer, the top offset is held at 0 whatever is passed.
        if (mBaseLayerBytes == null) {
            mTopOfBaseLayer = 0;
        } else {
            mTopOfBaseLayer = topOfBaseLayer;
        }
    }

    @Override
    public void undoForBaseLayer() {
        // Moves the newest applied stroke onto the redo list and re-renders the layer from the
        // bytes without it.
        synchronized (mLockForCurEraseStrokeList) {
            if (mBaseLayerBytes != null && !mHasClearBaseLayer) {
                if (!mCurEraserStrokeList.isEmpty()) {
                    EraserStroke eraserStroke = mCurEraserStrokeList.remove(
                            mCurEraserStrokeList.size() - 1);
                    mUndoEraserStrokeList.add(eraserStroke);
                }
            }
            drawBaseLayerEraser(mCanvasInfo.getCanvasWidth());
        }
    }
}
