/*
 * Exports a canvas region as a bitmap in two phases. exportAsBitmap posts exportStrokesToList to
 * the draw-thread handler, which copies the strokes overlapping the region and scales them to the
 * export width while the caller blocks on a latch. redrawBound then runs on the calling thread: it
 * fits the region to a pixel budget, splits it into tiles of at most 12000 by 12000, renders
 * ordinary strokes through an OffscreenDraw and tape strokes (pen type 100) on a separate canvas,
 * and composites each tile into one ARGB_8888 bitmap. cancelExport sets a volatile flag that the
 * per-stroke loop polls.
 */
package com.vivo.penengine.engine.draw.export;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penrender.pen.OffscreenDraw;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ExportHelper implements IExportHelper {
    private static final String TAG = "ExportHelper";
    // 离屏绘制单块区域的最大宽度
    private static final int OFFSCREEN_DRAW_MAX_WIDTH = 12000;
    // 离屏绘制单块区域的最大高度
    private static final int OFFSCREEN_DRAW_MAX_HEIGHT = 12000;

    /**
     * Anti-aliased, dithered and bitmap-filtering paint, used only to composite tile and tape
     * bitmaps onto the output canvas.
     */
    private final Paint mPaint;
    private final Context mContext;
    private final CanvasInfo mCanvasInfo;
    /**
     * Only stroke collection is posted to this handler; the rendering in redrawBound stays on the
     * thread that called exportAsBitmap.
     */
    private final Handler mDrawHandler;
    /**
     * Passed to every filterRedrawStrokeList call here, both for the viewport filter and for each
     * tile.
     */
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    private OnExportOperationCallback mExportCallback;
    /**
     * Volatile because cancelExport can run on another thread while redrawBound polls the flag
     * between strokes; the loop resets it to false when it acts on it.
     */
    private volatile boolean mCancelExport;

    /**
     * Keeps the application context instead of the one passed in, so the helper holds no
     * activity-level context.
     */
    public ExportHelper(Context context, CanvasInfo canvasInfo, Handler mDrawHandler) {
        mContext = context.getApplicationContext();
        mCanvasInfo = canvasInfo;
        this.mDrawHandler = mDrawHandler;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    @Override
    public void cancelExport() {
        LogUtil.d(TAG, "cancelExport");
        // Only raises the flag; an export in progress stops at its next per-stroke check in
        // redrawBound.
        mCancelExport = true;
    }

    @Override
    @SuppressLint("SecDev_Quality_DR_48")
    public Bitmap exportAsBitmap(RectF rectF, boolean onlyExportTape, TapeState tapeState,
                                 int canvasWidthForExport, int maxExportBitmapSize) {
        LogUtil.d(TAG, "exportAsBitmap: rectF=" + rectF + ", onlyExportTape=" + onlyExportTape
                + ", tapeState=" + tapeState + ", canvasWidthForExport=" + canvasWidthForExport
                + ", maxExportBitmapSize=" + maxExportBitmapSize + ", canvas width="
                + mCanvasInfo.getCanvasWidth());
        // Without a callback there is no source of strokes, so the export returns null.
        if (mExportCallback == null) {
            return null;
        }
        if (!mCanvasInfo.isLocalRenderMode()) {
            LogUtil.d(TAG, "exportAsBitmap: must be in local render mode");
            return null;
        }

        // Single-element array that exportStrokesToList fills on the draw thread with export width
        // divided by canvas width.
        final float[] drawScale = new float[]{1.0f};
        final List<Stroke> strokeList = new ArrayList<>();
        // Counted down in exportStrokesToList's finally block, so the wait ends even if collection
        // throws.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        mDrawHandler.post(() -> exportStrokesToList(
                drawScale, canvasWidthForExport, onlyExportTape, rectF, strokeList, countDownLatch));

        // 等待绘制线程收集笔画
        try {
            // After the 5-second timeout the method goes on with whatever strokes have been
            // collected rather than failing at once.
            if (!countDownLatch.await(5, TimeUnit.SECONDS)) {
                LogUtil.e(TAG, "exportAsBitmap: await timeout, draw task may have failed");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "exportAsBitmap: failed to await delete task");
        }
        List<Stroke> collectedStrokes;
        // Copied under the same lock the draw thread holds while filling the list, so a late
        // collection cannot change it mid-copy.
        synchronized (strokeList) {
            collectedStrokes = new ArrayList<>(strokeList);
        }
        if (collectedStrokes.isEmpty()) {
            LogUtil.d(TAG, "exportAsBitmap: redraw stroke list is null");
            return null;
        }

        // The pen scale is taken for the export width, not for the current canvas width.
        return redrawBound(collectedStrokes, rectF, tapeState,
                mCanvasInfo.getPenSizeScaleRatioForCanvas(canvasWidthForExport), maxExportBitmapSize);
    }

    @Override
    public void releaseFromDrawThread() {
        // Raises cancel so a running redrawBound stops, then drops the callback so later exports
        // return null.
        cancelExport();
        mExportCallback = null;
    }

    @Override
    public void setOnExportOperationCallback(OnExportOperationCallback callbackForExport) {
        mExportCallback = callbackForExport;
    }

    private void exportStrokesToList(float[] drawScale, int canvasWidthForExport, boolean onlyExportTape,
                                     RectF rectF, List<Stroke> strokeList, CountDownLatch countDownLatch) {
        try {
            LogUtil.d(TAG, "exportAsBitmap: cur canvas width=" + mCanvasInfo.getCanvasWidth());
            // Example: export width 2160 on a 1080-wide canvas gives 2.0, and every collected
            // coordinate is multiplied by it.
            drawScale[0] = canvasWidthForExport * 1.0f / mCanvasInfo.getCanvasWidth();
            List<Stroke> curStrokeList = new ArrayList<>();
            List<Stroke> allDoodleStrokeList = mExportCallback.getCurAndFormulaStrokes();
            // Tape-only mode keeps non-cleared strokes with a pen whose type is 100, the same type
            // redrawBound treats as tape.
            if (onlyExportTape) {
                for (Stroke stroke : allDoodleStrokeList) {
                    if (stroke != null && !stroke.isCleared()
                            && stroke.getPen() != null && stroke.getPen().getPenType() == 100) {
                        curStrokeList.add(stroke);
                    }
                }
            } else {
                curStrokeList.addAll(allDoodleStrokeList);
            }
            // The requested rect is in export coordinates, so it is scaled by 1/drawScale to
            // filter strokes in current canvas coordinates; with scale 2.0 a 2000-wide rect
            // becomes 1000 wide.
            RectF viewPortRectF = MathUtil.scaleRectF(rectF, 1.0f / drawScale[0], 0.0f, 0.0f);
            List<Stroke> redrawStrokeList = DoodleUtil.filterRedrawStrokeList(
                    curStrokeList, mStrokeIdBuilder, viewPortRectF,
                    mCanvasInfo.getPenSizeScaleRatioForCanvas());
            synchronized (strokeList) {
                for (Stroke stroke : redrawStrokeList) {
                    // Each stroke is copied and the copy is given the source id; its points and
                    // tape point are then scaled into export coordinates.
                    Stroke copyStroke = new Stroke(stroke);
                    copyStroke.setId(stroke.getId());
                    for (Point point : copyStroke.getPoints(false)) {
                        point.setX(point.getX() * drawScale[0]);
                        point.setY(point.getY() * drawScale[0]);
                        // Neighbour links are cleared on each scaled point of the copy.
                        point.setLastPoint(null);
                        point.setNextPoint(null);
                    }
                    if (copyStroke.getTapePoint() != null) {
                        PointF tapePoint = copyStroke.getTapePoint();
                        tapePoint.x *= drawScale[0];
                        tapePoint.y *= drawScale[0];
                    }
                    strokeList.add(copyStroke);
                }
            }
        } finally {
            // Runs on success and on failure, so the blocked caller is always released.
            countDownLatch.countDown();
        }
    }

    /**
     * Fits rectF to maxExportBitmapSize pixels, moves strokes to the rect's origin, renders tile
     * by tile and returns the composited bitmap, or null when no tile has strokes or the export is
     * cancelled.
     */
    private Bitmap redrawBound(List<Stroke> strokeList, RectF rectF, TapeState tapeState,
                               float penSizeScaleRatio, int maxExportBitmapSize) {
        float strokeListWidth = rectF.width();
        float strokeListHeight = rectF.height();

        float width;
        float height;
        float ratio;

        // Below the pixel budget the rect is exported at its own size with ratio 1.
        if (strokeListWidth * strokeListHeight < maxExportBitmapSize) {
            width = strokeListWidth;
            height = strokeListHeight;
            ratio = 1.0f;
        } else {
            // Keeps the aspect ratio while width times height equals the budget: a 4000x2000 rect
            // with budget 2,000,000 gives aspect 2, height sqrt(1,000,000) = 1000, width 2000 and
            // ratio 0.5.
            float widthToHeightRatio = strokeListWidth / strokeListHeight;
            height = (float) Math.sqrt(maxExportBitmapSize / widthToHeightRatio);
            width = strokeListWidth * height / strokeListHeight;
            ratio = width / strokeListWidth;
        }

        LogUtil.d(TAG, "targetWidth=" + width + ", targetHeight=" + height + ", scale ratio=" + ratio);
        // Strokes are shifted by the rect's negative origin and scaled by ratio, putting them in
        // output-bitmap coordinates that start at 0,0.
        DoodleUtil.scaleAndOffsetStrokeIfNeed(-rectF.left, -rectF.top, ratio, strokeList);

        // 画笔大小随导出缩放比例调整
        float finalPenSizeRatio = penSizeScaleRatio * ratio;

        // 是否含胶带
        boolean hasTape = false;
        // Tape detection is skipped when all tape is hidden, so no tape bitmap is allocated in
        // that state.
        if (tapeState != TapeState.HIDE_ALL) {
            for (Stroke stroke : strokeList) {
                if (stroke != null && !stroke.isCleared() && stroke.getPen() != null
                        && stroke.getPen().getPenType() == 100) {
                    hasTape = true;
                    break;
                }
            }
        }

        // 按最大宽高将导出区域切分为多个矩形区域分块绘制
        RectF stepRectF = new RectF();
        // Example: a 2000x30000 output gives one column and three rows, the last row clamped to
        // 24000 to 30000.
        int heightStep = (int) Math.ceil(height / OFFSCREEN_DRAW_MAX_HEIGHT);
        int widthStep = (int) Math.ceil(width / OFFSCREEN_DRAW_MAX_WIDTH);
        List<RectF> stepRectList = new ArrayList<>();
        List<List<Stroke>> stepStrokes = new ArrayList<>();
        int strokeTotal = 0;
        for (int height_i = 0; height_i < heightStep; height_i++) {
            for (int width_i = 0; width_i < widthStep; width_i++) {
                stepRectF.left = OFFSCREEN_DRAW_MAX_WIDTH * width_i;
                stepRectF.top = OFFSCREEN_DRAW_MAX_HEIGHT * height_i;
                stepRectF.right = stepRectF.left + OFFSCREEN_DRAW_MAX_WIDTH;
                stepRectF.bottom = stepRectF.top + OFFSCREEN_DRAW_MAX_HEIGHT;
                // Clamping makes edge tiles smaller than 12000, which later forces the offscreen
                // buffer and tape bitmap to be recreated at the new size.
                if (stepRectF.right > width) {
                    stepRectF.right = width;
                }
                if (stepRectF.bottom > height) {
                    stepRectF.bottom = height;
                }
                // Each tile keeps only the strokes the filter selects for its rect, using
                // finalPenSizeRatio.
                List<Stroke> stepStrokeList = DoodleUtil.filterRedrawStrokeList(strokeList,
                        mStrokeIdBuilder, stepRectF, finalPenSizeRatio);
                // Empty tiles are left out of both lists, so stepRectList and stepStrokes stay
                // index-aligned.
                if (stepStrokeList == null || stepStrokeList.isEmpty()) {
                    continue;
                }
                // Copied because stepRectF is reused for every tile.
                stepRectList.add(new RectF(stepRectF));
                stepStrokes.add(stepStrokeList);
                strokeTotal += stepStrokeList.size();
            }
        }

        // When no tile has a stroke, nothing is allocated and null is returned.
        if (strokeTotal == 0) {
            LogUtil.d(TAG, "redraw stroke list is empty");
            return null;
        }

        // Full-size output; each tile is later drawn into it at its own offset.
        Bitmap outputBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        // The same night-mode call is made on the tape canvas below.
        VReflectionUtils.setCanvasNightMode(canvas, 0);

        Bitmap outputBitmapForTape = null;
        Canvas canvasForTape = null;

        OffscreenDraw offscreenDraw = null;
        for (int rectSize_i = 0; rectSize_i < stepRectList.size(); rectSize_i++) {
            RectF bitmapRectF = stepRectList.get(rectSize_i);
            List<Stroke> curStrokeList = stepStrokes.get(rectSize_i);
            if (bitmapRectF == null || bitmapRectF.isEmpty() || curStrokeList == null || curStrokeList.isEmpty()) {
                continue;
            }

            // The offscreen buffer is reused while tiles keep the same size, and released and
            // recreated when an edge tile differs.
            if (offscreenDraw == null) {
                offscreenDraw = new OffscreenDraw((int) bitmapRectF.width(), (int) bitmapRectF.height());
                offscreenDraw.setScale(finalPenSizeRatio);
            } else if (offscreenDraw.getBufferWidth() != (int) bitmapRectF.width() ||
                    offscreenDraw.getBufferHeight() != (int) bitmapRectF.height()) {
                offscreenDraw.release();
                offscreenDraw = new OffscreenDraw((int) bitmapRectF.width(), (int) bitmapRectF.height());
                offscreenDraw.setScale(finalPenSizeRatio);
            }

            // 胶带笔画单独绘制到临时位图上
            if (hasTape) {
                // The tape bitmap follows the same reuse rule as the offscreen buffer.
                if (outputBitmapForTape == null) {
                    outputBitmapForTape = Bitmap.createBitmap((int) bitmapRectF.width(), (int) bitmapRectF.height(), Bitmap.Config.ARGB_8888);
                    canvasForTape = new Canvas(outputBitmapForTape);
                    VReflectionUtils.setCanvasNightMode(canvasForTape, 0);
                } else if (outputBitmapForTape.getWidth() != (int) bitmapRectF.width() || outputBitmapForTape.getHeight() != (int) bitmapRectF.height()) {
                    outputBitmapForTape.recycle();
                    outputBitmapForTape = Bitmap.createBitmap((int) bitmapRectF.width(), (int) bitmapRectF.height(), Bitmap.Config.ARGB_8888);
                    canvasForTape = new Canvas(outputBitmapForTape);
                    VReflectionUtils.setCanvasNightMode(canvasForTape, 0);
                }
                // Cleared for every tile so tape from the previous tile does not carry over.
                outputBitmapForTape.eraseColor(Color.TRANSPARENT);
            }

            // Also cleared per tile before any stroke is drawn.
            offscreenDraw.clearScreen();

            boolean cancelSubStrokeList = false;
            for (int stroke_i = 0; stroke_i < curStrokeList.size(); stroke_i++) {
                // Checked before each stroke; the flag is reset so a cancel affects only this
                // export.
                if (mCancelExport) {
                    LogUtil.d(TAG, "realExport: real cancel export");
                    mCancelExport = false;
                    cancelSubStrokeList = true;
                    break;
                }

                Stroke stroke = curStrokeList.get(stroke_i);
                if (stroke.isCleared()) continue;
                // 笔画自带的笔宽比例只对当前笔画生效
                float strokePenSizeRatio = finalPenSizeRatio;
                // -1 means the stroke has no ratio of its own; otherwise its ratio replaces the
                // export ratio for that stroke only.
                if (stroke.getPenSizeRatio() != -1) {
                    strokePenSizeRatio = stroke.getPenSizeRatio();
                }
                // Strokes that are not pen type 100 go to the offscreen buffer; type 100 goes to
                // the tape canvas.
                if (stroke.getPen().getPenType() != 100) {
                    TextureUtil.setOffscreenDrawPaint(mContext, offscreenDraw, stroke.getPen(), strokePenSizeRatio);
                    // The strokes drawn before this one in the same tile are passed to isSrcMode.
                    List<Stroke> subStrokeList = curStrokeList.subList(0, stroke_i);
                    int penType = stroke.getPen().getPenType();
                    // Pen types 5 and 4 also multiply by the stroke's scale factor; the scale is
                    // set again for every stroke because the previous stroke may have changed it.
                    if (penType == 5 || penType == 4) {
                        offscreenDraw.setScale(strokePenSizeRatio * stroke.getScaleFactor());
                        // Points are offset by the tile origin so they land inside the tile-sized
                        // buffer.
                        offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, -bitmapRectF.left, -bitmapRectF.top),
                                false, 0, 0, stroke.getRotation(),
                                false, DoodleUtil.isSrcMode(stroke, subStrokeList));
                    } else {
                        offscreenDraw.setScale(strokePenSizeRatio);
                        offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, -bitmapRectF.left, -bitmapRectF.top),
                                false, 0, 0, stroke.getRotation(),
                                false, DoodleUtil.isSrcMode(stroke, subStrokeList));
                    }
                } else if (tapeState != TapeState.HIDE_ALL && canvasForTape != null) {
                    // A copy of the tape stroke is shifted into tile coordinates and then given a
                    // texture flag from tapeState.
                    Stroke copiedStroke = new Stroke(stroke);
                    List<Point> copiedPointList = copiedStroke.getPoints(false);
                    for (Point point : copiedPointList) {
                        point.setX(point.getX() - bitmapRectF.left);
                        point.setY(point.getY() - bitmapRectF.top);
                    }
                    if (copiedStroke.getTapePoint() != null) {
                        PointF tapePoint = copiedStroke.getTapePoint();
                        tapePoint.x = tapePoint.x - bitmapRectF.left;
                        tapePoint.y = tapePoint.y - bitmapRectF.top;
                    }

                    // SHOW and HIDE_TEXTURE set the hide-texture flag; any other state leaves the
                    // copy's own value.
                    if (tapeState == TapeState.SHOW) {
                        copiedStroke.setHideTexture(false);
                    } else if (tapeState == TapeState.HIDE_TEXTURE) {
                        copiedStroke.setHideTexture(true);
                    }
                    TapeDrawUtil.getInstance().drawStroke(mContext, canvasForTape, copiedStroke,
                            outputBitmapForTape.getWidth(), outputBitmapForTape.getHeight(), strokePenSizeRatio);
                }

            }

            // On cancel the buffer and output bitmap are released and null is returned;
            // offscreenDraw is set to null so the release after the loop is skipped.
            if (cancelSubStrokeList) {
                offscreenDraw.release();

                if (outputBitmap != null && !outputBitmap.isRecycled()) {
                    outputBitmap.recycle();
                }
                outputBitmap = null;
                offscreenDraw = null;

                break;
            }
            // Each finished tile is drawn at its offset and its bitmap is recycled right away.
            Bitmap stepBitmap = offscreenDraw.getFullBitmap();
            if (stepBitmap != null && !stepBitmap.isRecycled()) {
                canvas.drawBitmap(stepBitmap, bitmapRectF.left, bitmapRectF.top, mPaint);
                stepBitmap.recycle();
            }
            // Tape is composited after the ink layer, so within a tile tape always appears above
            // the other strokes.
            if (outputBitmapForTape != null && !outputBitmapForTape.isRecycled()) {
                canvas.drawBitmap(outputBitmapForTape, bitmapRectF.left, bitmapRectF.top, mPaint);
            }
        }
        // The tape bitmap is recycled once, after the last tile or after a cancel.
        if (outputBitmapForTape != null) {
            outputBitmapForTape.recycle();
        }
        LogUtil.d(TAG, "realExport: bitmap=" + outputBitmap);
        if (offscreenDraw != null) {
            offscreenDraw.release();
        }
        return outputBitmap;
    }
}
