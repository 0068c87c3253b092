/*
 * Keeps two offscreen cache bitmaps, one for ordinary strokes and one for tape strokes, and paints
 * them scaled into the view, each pinned to a draw bound given in view coordinates. The ratio of a
 * cache's pixel width to its bound's width is the density that every coordinate transform here
 * derives. partRedraw runs on a worker thread in three steps: it posts a main-thread task that
 * resizes the caches and waits for it on a latch, renders the strokes into new bitmaps in tiles,
 * then posts the results back to the main thread. onDraw prefers temporary snapshot bitmaps while
 * they exist. Most public methods return early unless the CanvasInfo set through setCanvasInfo
 * reports local render mode, so that setter must be called first.
 */
package com.vivo.penengine.engine.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penrender.pen.OffscreenDraw;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BackgroundView extends AppCompatImageView {
    /**
     * Not final because setExTag appends a suffix to it for each instance.
     */
    private String TAG = "BackgroundView";

    /**
     * Tile edge in pixels used by calculateBlockDrawInfo; no offscreen render block is wider or
     * taller than this.
     */
    private static final int OFFSCREEN_DRAW_MAX_WIDTH = 2000;
    private static final int OFFSCREEN_DRAW_MAX_HEIGHT = 2000;
    /**
     * Cap on width times height, in pixels, for a cache bitmap in expandBitmapAndDrawIfNeed;
     * 1440000 is a 1200 by 1200 square and the infinite canvas cap of 2250000 is 1500 by 1500.
     */
    private static final int BACKGROUND_BITMAP_MAX_SIZE_IN_LOCAL_RENDER_MODE = 1440000;
    private static final int BACKGROUND_BITMAP_MAX_SIZE_IN_INFINITE_CANVAS_MODE = 2250000;

    /**
     * Every change to the cache fields made from partRedraw's worker thread goes through this
     * handler, so those fields are only touched on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cache for non-tape strokes; an empty mBitmapDrawBound means no cache has been placed yet.
     */
    private Bitmap mBitmap;
    /**
     * Area of the view, in view coordinates, that mBitmap covers; mBitmap width divided by this
     * width gives pixels per view unit.
     */
    private final RectF mBitmapDrawBound = new RectF();
    /**
     * Wraps mBitmap and is recreated whenever mBitmap is replaced, since a Canvas stays bound to
     * the bitmap it was built on.
     */
    private Canvas mCanvas;
    /**
     * Snapshot of mBitmap taken by partRedraw when prepareTempBitmap is set; onDraw shows it
     * instead of mBitmap until recycleTempData drops it.
     */
    private Bitmap mTempBitmap;
    private final RectF mTempBitmapDrawBound = new RectF();
    /**
     * Tape counterpart of mBitmap, filled only from strokes that partRedraw routes to the tape
     * list and from drawBitmapToBackground with isTapeBitmap set.
     */
    private Bitmap mTapeBitmap;
    private final RectF mTapeBitmapDrawBound = new RectF();
    private Canvas mTapeCanvas;
    private Bitmap mTempTapeBitmap;
    private final RectF mTempTapeBitmapDrawBound = new RectF();

    /**
     * Last rect given to updateVisibleRect, kept so that a repeated identical rect is ignored.
     */
    private final Rect mLastVisibleRect = new Rect();
    /**
     * Visible rect as captured by updateVisibleRect, inset by one unit on each side; getOutline
     * scales it when the view width has changed since the capture.
     */
    private final RectF mVisibleRectFWhenUpdateVisibleRect = new RectF();
    /**
     * View width at the moment the visible rect was captured; -1 until updateVisibleRect first
     * runs.
     */
    private int mViewWidthWhenUpdateVisibleRect = -1;
    /**
     * True only from updateVisibleRect until the next getOutline call, which then uses the
     * captured rect without rescaling.
     */
    private boolean mIsExecuteFromUpdateVisibleRect;
    /**
     * Chooses which pixel cap applies when a cache bitmap is created or grown.
     */
    private boolean mEnableInfiniteCanvasMode;
    /**
     * Copy of the last outline path, set only on API 30 and above.
     */
    private final Path mVisiblePath = new Path();
    /**
     * Shared by every bitmap draw in this class; bitmap filtering smooths the scaled cache draws.
     */
    private final Paint mPaint;
    /**
     * Read by almost every public method and by the stroke renderers without a null check, so it
     * must be set before they run.
     */
    private CanvasInfo mCanvasInfo;

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up the shared paint; nothing else is prepared here, so caches are created lazily on the
     * first draw or redraw.
     */
    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.BLUE);
        mPaint.setFilterBitmap(true);
    }

    /**
     * Cuts the target bitmap row by row into blocks of at most 2000 by 2000 pixels, clipped at the
     * bitmap edges, and keeps only the blocks for which DoodleUtil.filterRedrawStrokeList finds
     * strokes. The result is two parallel lists, block rect i paired with stroke list i, or null
     * when no block has any strokes. For a 4500 by 3000 bitmap this gives 2 rows and 3 columns;
     * the last column spans 4000 to 4500 and the last row spans 2000 to 3000.
     */
    private Pair<List<RectF>, List<List<Stroke>>> calculateBlockDrawInfo(List<Stroke> totalStrokeList,
                                                                         StrokeIdBuilder strokeIdBuilder,
                                                                         int bitmapHeight,
                                                                         int bitmapWidth,
                                                                         float defaultScale) {
        //将要刷新的笔画区域划分为小块并根据各个笔画的绘制区域比较获取各个小块的笔画列表
        RectF tempRect = new RectF();
        // Rounding up adds a partial block for a remainder, for example 3000 / 2000 = 1.5 gives 2
        // rows.
        int row = (int) Math.ceil(1f * bitmapHeight / OFFSCREEN_DRAW_MAX_HEIGHT);
        int col = (int) Math.ceil(1f * bitmapWidth / OFFSCREEN_DRAW_MAX_WIDTH);
        List<RectF> blockList = new ArrayList<>();
        List<List<Stroke>> strokeLists = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                tempRect.left = j * OFFSCREEN_DRAW_MAX_WIDTH;
                tempRect.top = i * OFFSCREEN_DRAW_MAX_HEIGHT;
                tempRect.right = tempRect.left + OFFSCREEN_DRAW_MAX_WIDTH;
                tempRect.bottom = tempRect.top + OFFSCREEN_DRAW_MAX_HEIGHT;
                if (tempRect.right > bitmapWidth) {
                    tempRect.right = bitmapWidth;
                }
                if (tempRect.bottom > bitmapHeight) {
                    tempRect.bottom = bitmapHeight;
                }
                // A clipped block with no area has nothing to draw, so no strokes are looked up
                // for it.
                if (tempRect.isEmpty()) {
                    continue;
                }
                List<Stroke> strokeList = DoodleUtil.filterRedrawStrokeList(totalStrokeList,
                        strokeIdBuilder, tempRect, defaultScale);
                if (strokeList == null || strokeList.isEmpty()) {
                    continue;
                }
                // A copy is stored because tempRect is reused on every iteration.
                blockList.add(new RectF(tempRect));
                strokeLists.add(strokeList);
            }
        }
        // Both lists grow together, so either being empty means no block had strokes.
        if (blockList.isEmpty() || strokeLists.isEmpty()) {
            return null;
        } else {
            return new Pair<>(blockList, strokeLists);
        }
    }

    /**
     * Maps the whole bitmap onto drawBound: scale is pixels per view unit taken from the widths,
     * and the canvas is scaled by its inverse. For example, a 1000 pixel wide bitmap in a 2000
     * wide bound gives scale 0.5 and a 2x canvas scale. The height follows from the same factor,
     * so the bitmap and the bound are expected to share an aspect ratio. save and restore keep the
     * transform from reaching later draws on the view canvas.
     */
    private void drawScaledBitmapToCanvasIfNeed(Bitmap bitmap, Canvas canvas, RectF drawBound) {
        if (bitmap == null || bitmap.isRecycled() || canvas == null
                || drawBound == null || drawBound.isEmpty()) {
            return;
        }
        float scale = bitmap.getWidth() * 1.0f / drawBound.width();
        canvas.save();
        canvas.translate(drawBound.left, drawBound.top);
        canvas.scale(1 / scale, 1 / scale);
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        canvas.restore();
    }

    /**
     * Renders the non-tape strokes that fall inside bound, given in view coordinates, into a new
     * bitmap at mBitmap's pixel density, using an OffscreenDraw per block. It runs on partRedraw's
     * calling thread after the main-thread task has sized mBitmap, so the scale read here matches
     * the cache the result is later drawn into. It returns null when there is no cache, the bound
     * is too small or no block has strokes.
     */
    private Bitmap drawStrokeList(List<Stroke> originalStrokeList, StrokeIdBuilder strokeIdBuilder,
                                  RectF bound) {
        if (mBitmap == null || mBitmap.isRecycled() || mCanvas == null) {
            LogUtil.d(TAG, "drawStrokeList: bitmap is null");
            return null;
        }
        if (bound == null) {
            return null;
        }
        // Pixels per view unit of the cache; for example, a 600 pixel cache over a 1200 wide bound
        // gives 0.5, so a 300 wide bound becomes a 150 pixel wide result.
        float scale = (1f * mBitmap.getWidth()) / mBitmapDrawBound.width();
        int bitmapWidth = (int) (bound.width() * scale);
        int bitmapHeight = (int) (bound.height() * scale);
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }
        // Moves the strokes so the top-left of bound becomes the origin and scales them into
        // result pixels; this changes the stroke objects in the list, which partRedraw passes as
        // copies.
        DoodleUtil.scaleAndOffsetStrokeIfNeed(-bound.left, -bound.top, scale, originalStrokeList);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // Pen scale used for strokes whose pen size ratio is -1, combining the cache density with
        // the canvas width over the pen size reference value.
        float defaultScale = scale * mCanvasInfo.getCanvasWidth() / mCanvasInfo.getReferenceValueForPenSize();
        Pair<List<RectF>, List<List<Stroke>>> blockDrawInfo = calculateBlockDrawInfo(originalStrokeList, strokeIdBuilder,
                bitmapHeight, bitmapWidth, defaultScale);
        if (blockDrawInfo == null) {
            return null;
        }
        List<RectF> blockList = blockDrawInfo.first;
        List<List<Stroke>> strokeLists = blockDrawInfo.second;

        // One offscreen buffer sized to the first block is reused for every later block of the
        // same size and is replaced only when a block differs, as clipped edge blocks do.
        OffscreenDraw offscreenDraw = new OffscreenDraw((int) blockList.get(0).width(),
                (int) blockList.get(0).height());
        for (int i = 0; i < blockList.size(); i++) {
            RectF blockRectF = blockList.get(i);
            List<Stroke> strokeList = strokeLists.get(i);
            if (offscreenDraw.getBufferWidth() != (int) blockRectF.width() ||
                    offscreenDraw.getBufferHeight() != (int) blockRectF.height()) {
                offscreenDraw.release();
                offscreenDraw = new OffscreenDraw((int) blockRectF.width(), (int) blockRectF.height());
            }
            offscreenDraw.setScale(defaultScale);
            // Clears the buffer so the previous block's strokes do not show through in this block.
            offscreenDraw.clearScreen();
            for (int j = 0; j < strokeList.size(); j++) {
                Stroke stroke = strokeList.get(j);
                if (stroke.isCleared()) {
                    continue;
                }
                float currentScale;
                if (stroke.getPenSizeRatio() == -1.0f) {
                    currentScale = defaultScale;
                } else {
                    currentScale = stroke.getPenSizeRatio();
                }
                TextureUtil.setOffscreenDrawPaint(getContext(), offscreenDraw, stroke.getPen(), currentScale);
                // The strokes drawn before this one in the same block; isSrcMode decides the blend
                // mode from them.
                List<Stroke> dstStrokeList = strokeList.subList(0, j);
                int penType = stroke.getPen().getPenType();
                if (penType == 5 || penType == 4) {
                    //这两种笔类型额外乘以笔画自身的缩放系数
                    offscreenDraw.setScale(currentScale * stroke.getScaleFactor());
                    // Points are shifted by the block's origin so they land in block-local buffer
                    // coordinates.
                    offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, -blockRectF.left, -blockRectF.top),
                            false, 0.0f, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, dstStrokeList));
                } else {
                    offscreenDraw.setScale(currentScale);
                    offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, -blockRectF.left, -blockRectF.top),
                            false, 0.0f, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, dstStrokeList));
                }
            }
            // The block's pixels are composited onto the result at the block's offset, and that
            // block bitmap is recycled afterwards.
            Bitmap blockBitmap = offscreenDraw.getFullBitmap();
            if (blockBitmap != null && !blockBitmap.isRecycled()) {
                canvas.drawBitmap(blockBitmap, blockRectF.left, blockRectF.top, mPaint);
                blockBitmap.recycle();
            }
        }
        strokeLists.clear();
        // Empties the caller's stroke list as well, so the list passed in cannot be reused after
        // this call.
        originalStrokeList.clear();
        offscreenDraw.release();
        return bitmap;
    }

    /**
     * Tape counterpart of drawStrokeList: it uses the same tiling and density math against
     * mTapeBitmap, but draws each block onto a plain Canvas through TapeDrawUtil. The block bitmap
     * is reused while blocks keep the same size. Unlike drawStrokeList, it leaves the caller's
     * stroke list in place.
     */
    private Bitmap drawTapeStrokeList(List<Stroke> originalStrokeList, StrokeIdBuilder strokeIdBuilder,
                                      RectF bound) {
        if (mTapeBitmap == null || mTapeBitmap.isRecycled() || mTapeCanvas == null) {
            LogUtil.d(TAG, "drawTapeStrokeList: tape bitmap is null");
            return null;
        }
        if (bound == null) {
            return null;
        }
        float scale = mTapeBitmap.getWidth() * 1.0f / mTapeBitmapDrawBound.width();
        int bitmapWidth = (int) (bound.width() * scale);
        int bitmapHeight = (int) (bound.height() * scale);
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }
        DoodleUtil.scaleAndOffsetStrokeIfNeed(-bound.left, -bound.top, scale, originalStrokeList);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        float defaultScale = scale * mCanvasInfo.getCanvasWidth() / mCanvasInfo.getReferenceValueForPenSize();
        Pair<List<RectF>, List<List<Stroke>>> blockDrawInfo = calculateBlockDrawInfo(originalStrokeList, strokeIdBuilder,
                bitmapHeight, bitmapWidth, defaultScale);
        if (blockDrawInfo == null) {
            return null;
        }
        List<RectF> blockList = blockDrawInfo.first;
        List<List<Stroke>> strokeLists = blockDrawInfo.second;
        Bitmap blockBitmap = null;
        Canvas blockCanvas = null;
        for (int i = 0; i < blockList.size(); i++) {
            RectF blockRectF = blockList.get(i);
            List<Stroke> strokeList = strokeLists.get(i);
            // Passes over any block that has no area or no strokes.
            if (blockRectF == null || blockRectF.isEmpty() || strokeList == null || strokeList.isEmpty()) {
                continue;
            }
            if (blockBitmap == null || (blockBitmap.getWidth() != (int) blockRectF.width()
                    || blockBitmap.getHeight() != (int) blockRectF.height())) {
                if (blockBitmap != null) {
                    blockBitmap.recycle();
                }
                blockBitmap = Bitmap.createBitmap((int) blockRectF.width(), (int) blockRectF.height(),
                        Bitmap.Config.ARGB_8888);
                blockCanvas = new Canvas(blockBitmap);
                VReflectionUtils.setCanvasNightMode(blockCanvas, 0);
            }
            // Clears the reused block bitmap to transparent so content from the previous block is
            // not composited twice.
            blockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (int j = 0; j < strokeList.size(); j++) {
                Stroke stroke = strokeList.get(j);
                if (stroke.isCleared()) {
                    continue;
                }
                // Each stroke is copied before the offset, so moving it into this block's
                // coordinates leaves the listed stroke unchanged for any other block that draws
                // it.
                Stroke offsetStroke = new Stroke(stroke);
                ExtendUtil.offset(offsetStroke, -blockRectF.left, -blockRectF.top);
                float currentScale = (offsetStroke.getPenSizeRatio() == -1.0f) ?
                        defaultScale : offsetStroke.getPenSizeRatio();
                // The block canvas size is passed as the drawing area, so strokes are laid out
                // within the block's own pixels.
                TapeDrawUtil.getInstance().drawStroke(getContext(), blockCanvas, offsetStroke,
                        blockCanvas.getWidth(), blockCanvas.getHeight(), currentScale);
            }
            if (blockBitmap != null && !blockBitmap.isRecycled()) {
                canvas.drawBitmap(blockBitmap, blockRectF.left, blockRectF.top, mPaint);
            }
        }
        if (blockBitmap != null && !blockBitmap.isRecycled()) {
            blockBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Returns a cache bitmap that covers dstRect, given in view coordinates, together with the
     * area already cached, and optionally draws the boundRect part of drawBitmap into dstRect.
     * There are three cases: with no cache, a bitmap is created for dstRect alone; when the cache
     * already holds dstRect, it draws in place and returns a bitmap created from the cache;
     * otherwise the cache grows to the union and the old bitmap is recycled here.
     * originalDrawBound is updated to match, and the caller must install the returned bitmap and
     * rebuild its canvas.
     */
    private Bitmap expandBitmapAndDrawIfNeed(Bitmap originalBitmap, RectF originalDrawBound,
                                             Bitmap drawBitmap, Rect boundRect, RectF dstRect) {
        if (dstRect == null || dstRect.isEmpty()) {
            LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: dst=" + dstRect);
            return null;
        }
        //图片最大尺寸限制
        int maxBitmapSize;
        if (mEnableInfiniteCanvasMode) {
            maxBitmapSize = BACKGROUND_BITMAP_MAX_SIZE_IN_INFINITE_CANVAS_MODE;
        } else {
            maxBitmapSize = BACKGROUND_BITMAP_MAX_SIZE_IN_LOCAL_RENDER_MODE;
        }
        if (originalBitmap == null) {
            //尚无图片缓存，就按矩形框区域来动态创建图片缓存
            RectF contentRectF = new RectF(dstRect);
            float scale;
            float triueWidth, triueHeight;
            // Above the cap, the size keeps the aspect ratio with width times height equal to the
            // cap. For example, a 3000 by 1000 area with the 1440000 cap gives ratio 3, height
            // sqrt(480000) ≈ 692.8 and width ≈ 2078.5, so the bitmap is 2079 by 693 and scale is
            // 2079 / 3000 ≈ 0.693.
            if (contentRectF.width() * contentRectF.height() > maxBitmapSize) {
                //按长宽比算出最大最小边界
                float bitmapRatio = contentRectF.width() / contentRectF.height();
                float maxHeight = (float) Math.sqrt(1f * maxBitmapSize / bitmapRatio);
                float maxWidth = contentRectF.width() * maxHeight / contentRectF.height();
                // Scale comes from the rounded width because the other methods read density as
                // bitmap width over bound width, so the two must agree.
                scale = Math.round(maxWidth) / contentRectF.width();
                triueWidth = maxWidth;
                triueHeight = maxHeight;
            } else {
                scale = 1.0f;
                triueWidth = contentRectF.width();
                triueHeight = contentRectF.height();
            }
            if (Math.round(triueWidth) == 0 || Math.round(triueHeight) == 0) {
                LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: width or height is 0");
                return null;
            }
            Bitmap expandedBitmap = Bitmap.createBitmap(Math.round(triueWidth),
                    Math.round(triueHeight), Bitmap.Config.ARGB_8888);

            LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: init bitmap size=" + expandedBitmap.getWidth() + " " + expandedBitmap.getHeight());
            Canvas newCanvas = new Canvas(expandedBitmap);
            VReflectionUtils.setCanvasNightMode(newCanvas, 0);
            // Moved to the origin and then scaled by the same factor, so drawBitmap fills the
            // whole new bitmap.
            contentRectF.offset(-contentRectF.left, -contentRectF.top);
            if (drawBitmap != null && !drawBitmap.isRecycled()) {
                newCanvas.drawBitmap(drawBitmap, boundRect, MathUtil.scaleRectF(contentRectF,
                        scale, 0, 0), mPaint);
            }
            // The bound is the unscaled dstRect, so bitmap width over bound width reproduces
            // scale.
            originalDrawBound.set(dstRect);
            return expandedBitmap;
        } else {
            //已有图片缓存时的处理
            RectF transformedRectF = transformToBitmapCoordinate(new RectF(dstRect),
                    originalBitmap, originalDrawBound);
            if (transformedRectF == null) {
                LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: content range is null");
                return null;
            }
            RectF originalBitmapRectF = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            if (originalBitmapRectF.contains(transformedRectF)) {
                //原始范围包含新片区矩形框
                LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: content range is contained");
                if (drawBitmap != null && !drawBitmap.isRecycled()) {
                    Canvas newCanvas = new Canvas(originalBitmap);
                    VReflectionUtils.setCanvasNightMode(newCanvas, 0);
                    newCanvas.drawBitmap(drawBitmap, boundRect, transformedRectF, mPaint);
                }
                return Bitmap.createBitmap(originalBitmap);
            }
            // The union in view coordinates becomes the new bound, while the union in pixel
            // coordinates sets the new bitmap size before any cap is applied.
            RectF unionDrawBoundsF = MathUtil.union(originalDrawBound, dstRect);
            RectF unionRectF = MathUtil.union(originalBitmapRectF, transformedRectF);
            float scale;
            float triueWidth, triueHeight;
            if (unionRectF.width() * unionRectF.height() > maxBitmapSize) {
                //按长宽比算出最大最小边界
                float bitmapRatio = unionRectF.width() / unionRectF.height();
                float maxHeight = (float) Math.sqrt(1f * maxBitmapSize / bitmapRatio);
                float maxWidth = unionRectF.width() * maxHeight / unionRectF.height();
                scale = Math.round(maxWidth) / unionRectF.width();
                triueWidth = maxWidth;
                triueHeight = maxHeight;
            } else {
                scale = 1.0f;
                triueWidth = unionRectF.width();
                triueHeight = unionRectF.height();
            }
            if (Math.round(triueWidth) == 0 || Math.round(triueHeight) == 0) {
                LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: width or height is 0");
                return null;
            }
            Bitmap expandedBitmap = Bitmap.createBitmap(Math.round(triueWidth),
                    Math.round(triueHeight), Bitmap.Config.ARGB_8888);

            LogUtil.d(TAG, "expandBitmapAndDrawIfNeed: expand bitmap size=" + expandedBitmap.getWidth() + " " + expandedBitmap.getHeight());
            Canvas newCanvas = new Canvas(expandedBitmap);
            VReflectionUtils.setCanvasNightMode(newCanvas, 0);
            // Everything below is laid out in the old pixel scale, and this canvas scale fits it
            // into the new size, downsampling existing content when the cap applies.
            newCanvas.scale(scale, scale);

            // Shifts everything so the union starts at the origin; for example, a transformed left
            // edge of -200 puts the old bitmap at x = 200.
            float dx = -unionRectF.left;
            float dy = -unionRectF.top;
            unionRectF.offset(dx, dy);
            originalBitmapRectF.offset(dx, dy);
            transformedRectF.offset(dx, dy);

            newCanvas.drawBitmap(originalBitmap, originalBitmapRectF.left, originalBitmapRectF.top, mPaint);
            if (drawBitmap != null && !drawBitmap.isRecycled()) {
                newCanvas.drawBitmap(drawBitmap, boundRect, transformedRectF, mPaint);
            }
            // The old cache is recycled here, so the caller's own isRecycled check passes over it.
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            originalDrawBound.set(unionDrawBoundsF);
            return expandedBitmap;
        }
    }

    /**
     * Crops the part of a cache that lies inside screenshotBound into a new bitmap the size of
     * screenshotBound times scaleFactor, leaving areas outside the cache transparent. Source
     * pixels are found by proportional position inside the cache bound. For example, with bound
     * (0,0,1000,2000), a 500 by 1000 bitmap, screenshot (200,300,600,700) and factor 1, the source
     * is (100,150,300,350) and the destination is (0,0,400,400) in a 400 by 400 bitmap. It returns
     * null if there is no cache or no overlap.
     */
    private Bitmap generateBitmapForScreenshot(Bitmap bitmap, RectF bitmapDrawBound,
                                               RectF screenshotBound, float scaleFactor) {
        if (bitmapDrawBound.isEmpty() || bitmap == null) {
            LogUtil.d(TAG, "generateBitmapForScreenshot: bitmap draw bound=" + bitmapDrawBound + ", bitmap=" + bitmap);
            return null;
        }
        RectF intersect = MathUtil.intersection(screenshotBound, bitmapDrawBound);
        if (intersect == null || intersect.isEmpty()) {
            LogUtil.d(TAG, "generateBitmapForScreenshot: intersect=" + intersect);
            return null;
        }
        Rect srcRect = new Rect();
        srcRect.left = (int) ((intersect.left - bitmapDrawBound.left) / bitmapDrawBound.width() * bitmap.getWidth());
        srcRect.top = (int) ((intersect.top - bitmapDrawBound.top) / bitmapDrawBound.height() * bitmap.getHeight());
        srcRect.right = (int)((intersect.right - bitmapDrawBound.left) / bitmapDrawBound.width() * bitmap.getWidth());
        srcRect.bottom = (int)((intersect.bottom - bitmapDrawBound.top) / bitmapDrawBound.height() * bitmap.getHeight());
        RectF newScreenshotRange = MathUtil.scaleRectF(screenshotBound, scaleFactor, 0, 0);
        RectF newIntersect = MathUtil.intersection(newScreenshotRange, MathUtil.scaleRectF(bitmapDrawBound,
                scaleFactor, 0, 0));
        if (newIntersect == null || newIntersect.isEmpty()) {
            LogUtil.d(TAG, "generateBitmapForScreenshot: scaledIntersect=" + newIntersect);
            return null;
        }
        // The destination is made relative to the screenshot's top-left corner, which is the
        // origin of the output bitmap.
        newIntersect.offset(-newScreenshotRange.left, -newScreenshotRange.top);
        Bitmap newBitmap = Bitmap.createBitmap((int) newScreenshotRange.width(),
                (int) newScreenshotRange.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        canvas.drawBitmap(bitmap, srcRect, newIntersect, mPaint);
        return newBitmap;
    }

    /**
     * Turns the part of rectF, given in view coordinates, that lies inside the bitmap to
     * transparent pixels, without changing the bitmap size or its bound. Clipping to the bitmap
     * first means a rect that reaches past the cache clears only the overlap.
     */
    private void realCropAndClearBitmap(Bitmap bitmap, Canvas canvas, RectF bound, RectF rectF) {
        if (rectF == null) {
            LogUtil.d(TAG, "realCropAndClearBitmap: clipRectF is null");
            return;
        }
        if (bitmap == null || canvas == null) {
            LogUtil.d(TAG, "realCropAndClearBitmap: canvas or bitmap is null");
            return;
        }
        RectF transformClipRectF = transformToBitmapCoordinate(new RectF(rectF), bitmap, bound);
        if (transformClipRectF == null) {
            LogUtil.d(TAG, "realCropAndClearBitmap: transformClipRectF is null");
            return;
        }
        RectF intersectRectF = MathUtil.intersection(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                transformClipRectF);
        if (intersectRectF == null || intersectRectF.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(intersectRectF);
        // CLEAR mode writes transparent pixels inside the clip instead of blending over them.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
        LogUtil.d(TAG, "realCropAndClearBitmap: clear canvas");
    }

    /**
     * Drops both live caches and empties their bounds; the temporary snapshots are kept, so onDraw
     * can go on showing them.
     */
    private void recycleCacheBimap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mCanvas = null;
        mBitmapDrawBound.setEmpty();
        if (mTapeBitmap != null && !mTapeBitmap.isRecycled()) {
            mTapeBitmap.recycle();
        }
        mTapeBitmap = null;
        mTapeCanvas = null;
        mTapeBitmapDrawBound.setEmpty();
    }

    /**
     * Converts a view rect into a cache's pixel coordinates by subtracting the bound's origin and
     * scaling by bitmap width over bound width. For example, with bound left 100 and a 500 pixel
     * bitmap over a 1000 wide bound, a left edge of 300 becomes (300 - 100) × 0.5 = 100. It
     * changes dstRectF in place, so callers pass a copy unless they no longer need the view rect.
     */
    private RectF transformToBitmapCoordinate(RectF dstRectF, Bitmap bitmap, RectF bound) {
        float scale;
        scale = (bitmap.getWidth()) * 1.0f / bound.width();
        dstRectF.offset(-bound.left, -bound.top);
        return MathUtil.scaleRectF(dstRectF, scale, 0, 0);
    }

    /**
     * Selects the stroke or tape cache pair, runs expandBitmapAndDrawIfNeed on it, and installs
     * the result with a new canvas; a null result leaves the current cache in place.
     */
    private void tryToExpandTargetBitmapIfNeed(Bitmap drawBitmap, Rect boundRect, RectF dst, boolean isTapeBitmap) {
        if (!isTapeBitmap) {
            Bitmap newBitmap = expandBitmapAndDrawIfNeed(mBitmap, mBitmapDrawBound, drawBitmap,
                    boundRect, dst);
            if (newBitmap != null) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = newBitmap;
                mCanvas = new Canvas(mBitmap);
                VReflectionUtils.setCanvasNightMode(mCanvas, 0);
            }
        } else {
            Bitmap newBitmap = expandBitmapAndDrawIfNeed(mTapeBitmap, mTapeBitmapDrawBound, drawBitmap,
                    boundRect, dst);
            if (newBitmap != null) {
                if (mTapeBitmap != null && !mTapeBitmap.isRecycled()) {
                    mTapeBitmap.recycle();
                }
                mTapeBitmap = newBitmap;
                mTapeCanvas = new Canvas(mTapeBitmap);
                VReflectionUtils.setCanvasNightMode(mTapeCanvas, 0);
            }
        }
    }

    /**
     * Drops both live caches so the next draw or redraw builds them again from scratch.
     */
    public void clearBackground(boolean invalidate) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        LogUtil.d(TAG, "clearBackground: clear canvas");
        recycleCacheBimap();
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Applies the same view rect to both caches, each through its own bound and density.
     */
    public void cropAndClearBitmap(RectF clipRectF) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        LogUtil.d(TAG, "cropAndClearBitmap: rect=" + clipRectF);
        if (clipRectF == null || clipRectF.isEmpty()) {
            return;
        }
        realCropAndClearBitmap(mBitmap, mCanvas, mBitmapDrawBound, clipRectF);
        realCropAndClearBitmap(mTapeBitmap, mTapeCanvas, mTapeBitmapDrawBound, clipRectF);
    }

    /**
     * Composites the boundRect part of an external bitmap into dst, given in view coordinates, in
     * the chosen cache, growing the cache when dst reaches beyond it. A null boundRect makes
     * Canvas.drawBitmap use the whole source bitmap.
     */
    public void drawBitmapToBackground(Bitmap bitmap, Rect boundRect, RectF dst, boolean isTapeBitmap,
                                       boolean invalidate) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        LogUtil.d(TAG, "drawBitmapToBackground: src=" + boundRect + ", dst=" + dst + ", isTapeBitmap="
                + isTapeBitmap + ", needInvalidate=" + invalidate);
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtil.d(TAG, "drawBitmapToBackground: bitmap=" + bitmap);
            return;
        }
        if (dst == null || dst.isEmpty()) {
            LogUtil.d(TAG, "drawBitmapToBackground: dst=" + dst);
            return;
        }
        tryToExpandTargetBitmapIfNeed(bitmap, boundRect, dst, isTapeBitmap);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Only affects later growth; a cache that already exists keeps its size until it is next
     * created or grown.
     */
    public void enableInfiniteCanvasMode(boolean enable) {
        mEnableInfiniteCanvasMode = enable;
    }

    /**
     * Shifts both cache bounds vertically without touching their pixels, so the cached content
     * moves with the view. An empty bound stays empty so it still means no cache, and the
     * temporary bounds are not shifted.
     */
    public void offsetBitmapDrawBound(int offsetY) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        if (!mBitmapDrawBound.isEmpty()) {
            mBitmapDrawBound.offset(0, offsetY);
        }
        if (!mTapeBitmapDrawBound.isEmpty()) {
            mTapeBitmapDrawBound.offset(0, offsetY);
        }
    }

    /*
     * onDraw优先使用mTempBitmap作为前台显示
     * mTempBitmap为null的情况下才使用mBitmap作为前台显示
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The tape layer is drawn after the stroke layer, so tape always appears on top.
        super.onDraw(canvas);
        if (mTempBitmap != null) {
            drawScaledBitmapToCanvasIfNeed(mTempBitmap, canvas, mTempBitmapDrawBound);
        } else {
            drawScaledBitmapToCanvasIfNeed(mBitmap, canvas, mBitmapDrawBound);
        }
        if (mTempTapeBitmap != null) {
            drawScaledBitmapToCanvasIfNeed(mTempTapeBitmap, canvas, mTempTapeBitmapDrawBound);
        } else {
            drawScaledBitmapToCanvasIfNeed(mTapeBitmap, canvas, mTapeBitmapDrawBound);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rescales every non-empty bound by the ratio of new to old width so cached content keeps
        // its place relative to the view. For example, going from width 1080 to 1440 gives a ratio
        // of about 1.333. The height is scaled by the same width ratio.
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        // An old width of 0 is the first layout; no bound exists yet to rescale, and the ratio
        // would divide by zero.
        if (oldw == 0) {
            return;
        }
        float scale = (1f * w) / oldw;
        if (mTempBitmap != null) {
            if (!mTempBitmapDrawBound.isEmpty()) {
                RectF newRectF = MathUtil.scaleRectF(mTempBitmapDrawBound, scale, 0, 0);
                mTempBitmapDrawBound.set(newRectF);
            }
        }
        if (!mBitmapDrawBound.isEmpty()) {
            RectF newRectF = MathUtil.scaleRectF(mBitmapDrawBound, scale, 0, 0);
            mBitmapDrawBound.set(newRectF);
        }
        if (mTempTapeBitmap != null) {
            if (!mTempTapeBitmapDrawBound.isEmpty()) {
                RectF newRectF = MathUtil.scaleRectF(mTempTapeBitmapDrawBound, scale, 0, 0);
                mTempTapeBitmapDrawBound.set(newRectF);
            }
        }
        if (!mTapeBitmapDrawBound.isEmpty()) {
            RectF newRectF = MathUtil.scaleRectF(mTapeBitmapDrawBound, scale, 0, 0);
            mTapeBitmapDrawBound.set(newRectF);
        }
        LogUtil.d(TAG, "onSizeChanged: scale=" + scale);
        invalidate();
    }

    /**
     * Redraws the given strokes into the caches over totalBoundF, in view coordinates. It must not
     * be called on the main thread, because it waits for a task posted to the main looper.
     * prepareTempBitmap shows snapshots of the current caches and rebuilds the caches from empty;
     * clearTarget wipes the target region before the new pixels go in.
     */
    public void partRedraw(RectF totalBoundF, List<Stroke> originalStrokeList,
                           StrokeIdBuilder strokeIdBuilder, boolean prepareTempBitmap, boolean clearTarget,
                           boolean invalidate) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        if (totalBoundF == null || totalBoundF.isEmpty() || strokeIdBuilder == null) {
            return;
        }
        // Copied so the posted tasks keep this rect even if the caller changes totalBoundF
        // afterwards.
        RectF totalBoundClipRect = new RectF(totalBoundF);
        //视图尺寸为0时不处理
        if (getWidth() == 0 || getHeight() == 0) {
            LogUtil.d(TAG, "partRedraw: view size is 0");
            return;
        }
        LogUtil.d(TAG, "partRedraw: totalStrokeList size=" + originalStrokeList.size());
        // Nothing to draw, so the only possible work is clearing the region, which is done on the
        // main thread.
        if (originalStrokeList.isEmpty()) {
            //列表为空的情况
            if (clearTarget) {
                mMainHandler.post(() -> {
                    cropAndClearBitmap(totalBoundClipRect);
                });
            }
            return;
        }
        List<Stroke> pencilAndEraserStrokeList = new ArrayList<>();
        List<Stroke> tapeBitmapList = new ArrayList<>();
        for (Stroke stroke : originalStrokeList) {
            if (stroke.isCleared()) {
                continue;
            }
            // Each kept stroke is copied with its id carried over and its points' last and next
            // links cleared, so the scaling and offsetting done while rendering work on these
            // copies.
            Stroke newStroke = new Stroke(stroke);
            for (Point point : newStroke.getPoints(true)) {
                if (point == null) {
                    continue;
                }
                point.setLastPoint(null);
                point.setNextPoint(null);
            }
            newStroke.setId(stroke.getId());
            // Strokes of pen type 100 go to the tape cache, and all others go to the stroke cache.
            if (newStroke.getPen().getPenType() == 100) {
                tapeBitmapList.add(newStroke);
            } else {
                pencilAndEraserStrokeList.add(newStroke);
            }
        }
        final Boolean[] recycleEnd = new Boolean[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Main-thread phase: optionally snapshot and drop the caches, then grow them to cover the
        // bound. This must finish before rendering, because the renderers read the caches' size
        // and bound.
        mMainHandler.post(() -> {
            try {
                if (prepareTempBitmap) {
                    if (mTempBitmap == null && mBitmap != null) {
                        mTempBitmap = Bitmap.createBitmap(mBitmap);
                        mTempBitmapDrawBound.set(mBitmapDrawBound);
                    }
                    if (mTempTapeBitmap == null && mTapeBitmap != null) {
                        mTempTapeBitmap = Bitmap.createBitmap(mTapeBitmap);
                        mTempTapeBitmapDrawBound.set(mTapeBitmapDrawBound);
                    }
                    // Called after the snapshot so onDraw shows the temporary bitmaps while the
                    // live caches are recreated sized to the bound alone.
                    clearBackground(false);
                }
                // No bitmap to draw, so this call only creates or grows the cache to cover the
                // bound.
                Bitmap newBitmap = expandBitmapAndDrawIfNeed(mBitmap,
                        mBitmapDrawBound, null, null, totalBoundClipRect);
                if (newBitmap != null) {
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                    mBitmap = newBitmap;
                    mCanvas = new Canvas(mBitmap);
                    VReflectionUtils.setCanvasNightMode(mCanvas, 0);
                }
                // The tape cache is grown only when tape strokes exist; otherwise
                // drawTapeStrokeList finds no tape cache and returns null.
                if (!tapeBitmapList.isEmpty()) {
                    newBitmap = expandBitmapAndDrawIfNeed(mTapeBitmap,
                            mTapeBitmapDrawBound, null, null, totalBoundClipRect);
                    if (newBitmap != null) {
                        if (mTapeBitmap != null && !mTapeBitmap.isRecycled()) {
                            mTapeBitmap.recycle();
                        }
                        mTapeBitmap = newBitmap;
                        mTapeCanvas = new Canvas(mTapeBitmap);
                        VReflectionUtils.setCanvasNightMode(mTapeCanvas, 0);
                    }
                }
                if (invalidate) {
                    invalidate();
                }
                synchronized (recycleEnd) {
                    recycleEnd[0] = true;
                }
            } finally {
                // In finally so the worker is released even if the main-thread task throws.
                countDownLatch.countDown();
            }
        });
        boolean result;
        try {
            // Blocks the worker until the main-thread resize has run, so the cache fields read
            // below are up to date.
            countDownLatch.await();
            result = true;
        } catch (Exception e) {
            result = false;
        }
        if (!result) {
            LogUtil.d(TAG, "partRedraw: failed to await delete task");
            return;
        }
        LogUtil.d(TAG, "partRedraw: bitmap=" + mBitmap + ", tape bitmap=" + mTapeBitmap);
        //将要刷新的笔画区域划分为小块
        RectF strokeListBound = new RectF(totalBoundClipRect);
        // Rendering runs on the calling thread so the main thread only does the cheap resize and
        // blit steps.
        Bitmap strokeBitmap = drawStrokeList(pencilAndEraserStrokeList, strokeIdBuilder, strokeListBound);
        RectF tapeListBound = new RectF(totalBoundClipRect);
        Bitmap tapeBitmap = drawTapeStrokeList(tapeBitmapList, strokeIdBuilder, tapeListBound);
        // Final main-thread phase: optionally clear the target region, then blit the rendered
        // bitmaps into the caches and recycle them.
        mMainHandler.post(() -> {
            if (mCanvas == null) {
                LogUtil.d(TAG, "partRedraw: canvas is null 2");
                return;
            }
            if (clearTarget) {
                // The region is cleared first so the redraw replaces the old pixels there rather
                // than stacking on them.
                realCropAndClearBitmap(mBitmap, mCanvas, mBitmapDrawBound, strokeListBound);
                realCropAndClearBitmap(mTapeBitmap, mTapeCanvas, mTapeBitmapDrawBound, tapeListBound);
            }
            if (strokeBitmap != null && strokeListBound != null) {
                // strokeListBound is turned into cache pixel coordinates in place, and the result
                // is drawn unscaled at its top-left, since it was rendered at the cache's own
                // density.
                RectF strokeDstRectF = transformToBitmapCoordinate(strokeListBound,
                        mBitmap, mBitmapDrawBound);
                mCanvas.drawBitmap(strokeBitmap, strokeDstRectF.left, strokeDstRectF.top, mPaint);
                strokeBitmap.recycle();
            }
            if (tapeBitmap != null && tapeListBound != null) {
                RectF tapeDstRectF = transformToBitmapCoordinate(tapeListBound,
                        mTapeBitmap, mTapeBitmapDrawBound);
                mTapeCanvas.drawBitmap(tapeBitmap, tapeDstRectF.left, tapeDstRectF.top, mPaint);
                tapeBitmap.recycle();
            }
            if (invalidate) {
                invalidate();
            }
        });
    }

    /**
     * Frees the tape cache only when its bound is empty, which happens when it was never placed or
     * has been cleared; a placed cache is kept.
     */
    public void recycleTapeBgBitmapIfNeed() {
        if (!mTapeBitmapDrawBound.isEmpty()) {
            return;
        }
        if (mTapeBitmap != null && !mTapeBitmap.isRecycled()) {
            mTapeBitmap.recycle();
        }
        mTapeBitmap = null;
        mTapeCanvas = null;
    }

    /**
     * Ends the snapshot display: onDraw falls back to the live caches, and both temporary bounds
     * are emptied.
     */
    public void recycleTempData() {
        LogUtil.d(TAG, "recycleTempData");
        if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
        mTempBitmapDrawBound.setEmpty();
        if (mTempTapeBitmap != null && !mTempTapeBitmap.isRecycled()) {
            mTempTapeBitmap.recycle();
            mTempTapeBitmap = null;
        }
        mTempTapeBitmapDrawBound.setEmpty();
    }

    /**
     * Drops both live caches; the temporary snapshots are left for recycleTempData.
     */
    public void releaseFromMainThread() {
        LogUtil.d(TAG, "releaseFromMainThread");
        recycleCacheBimap();
    }

    /**
     * Crops the stroke cache and, if asked, the tape cache to clipRect at scaleFactor, then draws
     * the tape crop over the stroke crop. Both crops share a size because they come from the same
     * clipRect and factor. When only one layer has content, that crop is returned on its own.
     */
    public Bitmap screenshot(RectF clipRect, float scaleFactor, boolean containTapeBitmap) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return null;
        }
        Bitmap bitmap = generateBitmapForScreenshot(mBitmap, mBitmapDrawBound, clipRect, scaleFactor);
        if (!containTapeBitmap) {
            return bitmap;
        }
        Bitmap tapeBitmap = generateBitmapForScreenshot(mTapeBitmap, mTapeBitmapDrawBound, clipRect, scaleFactor);
        if (bitmap == null && tapeBitmap == null) {
            return null;
        } else if (bitmap != null && tapeBitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            canvas.drawBitmap(tapeBitmap, 0, 0, mPaint);
            tapeBitmap.recycle();
            return bitmap;
        } else {
            return (bitmap == null) ? tapeBitmap : bitmap;
        }
    }

    public void setCanvasInfo(CanvasInfo canvasInfo) {
        mCanvasInfo = canvasInfo;
    }

    /**
     * Each call appends another suffix, so repeated calls make the tag longer.
     */
    public void setExTag(String exTag) {
        TAG += "_" + exTag;
    }

    /**
     * Sets an outline that covers the view minus the given visible rect, inset by one unit, and
     * clips the view to it. When getOutline later runs after a width change, it scales the
     * captured rect by the width ratio. An identical rect is ignored.
     */
    public void updateVisibleRect(Rect rect) {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return;
        }
        //检查是否重复设值
        if (mLastVisibleRect.equals(rect)) {
            return;
        }
        mLastVisibleRect.set(rect);
        LogUtil.d(TAG, "updateVisibleRect: view width=" + getWidth() + ", visibleRect=" + rect);
        mVisibleRectFWhenUpdateVisibleRect.set(rect);
        mVisibleRectFWhenUpdateVisibleRect.left += 1;
        mVisibleRectFWhenUpdateVisibleRect.top += 1;
        mVisibleRectFWhenUpdateVisibleRect.right -= 1;
        mVisibleRectFWhenUpdateVisibleRect.bottom -= 1;
        mViewWidthWhenUpdateVisibleRect = getWidth();
        mIsExecuteFromUpdateVisibleRect = true;
        //按可见区域之外的部分裁切轮廓
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Later calls, such as after a relayout, find the flag cleared and rescale the
                // captured rect when the width differs.
                LogUtil.d(TAG, "getOutline: view width=" + getWidth() + ", origin width="
                        + mViewWidthWhenUpdateVisibleRect + ", origin rect=" + mVisibleRectFWhenUpdateVisibleRect);
                Path path = new Path();
                path.addRect(0, 0, BackgroundView.this.getWidth(), BackgroundView.this.getHeight(),
                        Path.Direction.CCW);
                int width = view.getWidth();
                Path path1 = new Path();
                //非updateVisibleRect触发且当前宽度与计算visibleRect时的宽度不一致时，按比例缩放可见区域
                if (!mIsExecuteFromUpdateVisibleRect && width != mViewWidthWhenUpdateVisibleRect) {
                    // For example, a rect captured at width 1080 and shown at width 1440 is scaled
                    // by about 1.333.
                    float scale = width * 1.0f / mViewWidthWhenUpdateVisibleRect;
                    RectF newRectF = MathUtil.scaleRectF(mVisibleRectFWhenUpdateVisibleRect,
                            scale, 0, 0);
                    path1.addRect(newRectF, Path.Direction.CCW);
                } else {
                    path1.addRect(mVisibleRectFWhenUpdateVisibleRect, Path.Direction.CCW);
                }
                // The difference leaves the view rect with a hole where the visible rect is, so
                // only the part outside the visible area stays in the outline.
                path.op(path1, Path.Op.DIFFERENCE);
                // Outline.setPath exists only from API 30, so on older versions no path is set and
                // mVisiblePath is not updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(path);
                    mVisiblePath.set(path);
                }
                // Cleared so that any later outline pass rescales for width changes.
                mIsExecuteFromUpdateVisibleRect = false;
            }
        });
        // Makes drawing follow the outline set above.
        setClipToOutline(true);
    }
}
