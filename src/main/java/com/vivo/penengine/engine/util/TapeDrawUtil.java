/*
 * Draws tape strokes: a wide stroke in the pen colour with a narrower band of repeating bitmap
 * texture inside it or, when the stroke hides its texture, a hollow outline. drawStroke and both
 * redrawStrokeList variants turn stroke points into a path and pass it to draw, which picks fill
 * or outline mode. Paints and offscreen bitmaps and canvases live in a per-thread state object.
 * Texture shaders and their bitmaps are cached on the singleton, shared by all threads and used
 * under mTextureLock.
 */
package com.vivo.penengine.engine.util;

import com.torviria.core.utils.VReflectionUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves all threads, so drawing state lives in sThreadState rather than in fields.
 */
public class TapeDrawUtil {
    private static final String TAG = "TapeDrawUtil";
    private static final float DefaultTapeWidth = 100f;
    private static final float DefaultBorderWidth = 1.5f;
    private static final int DefaultBorderColor = Color.parseColor("#F09DA3");
    /**
     * Each thread lazily gets its own TapeThreadState, so paints and buffers are reused without
     * locking; release removes only the calling thread's entry.
     */
    private static final ThreadLocal<TapeThreadState> sThreadState = ThreadLocal.withInitial(TapeThreadState::new);
    /**
     * Filled by getShader in step with mTextureBitmapCache and cleared only by release; each
     * shader's local matrix is set again on every textured draw.
     */
    private final Map<Integer, BitmapShader> mShaderCache = new ConcurrentHashMap<>();
    /**
     * Decoded texture bitmaps, kept so their width can size the texture and so release can recycle
     * them.
     */
    private final Map<Integer, Bitmap> mTextureBitmapCache = new ConcurrentHashMap<>();
    // Guards drawing with the shared texture shaders and recycling their bitmaps.
    private final Object mTextureLock = new Object();
    private static volatile TapeDrawUtil instance;

    private TapeDrawUtil() {
    }

    /**
     * 构建贝塞尔曲线路径
     *
     * @param points 笔触点集合
     * @return 构建好的Path对象
     */
    private Path buildBezierPath(List<Point> points) {
        // Starts at the first point; each interior point is the control of a quadratic segment
        // ending midway between it and the previous point, and a straight line reaches the last
        // point. For (0,0),(10,0),(10,10) this gives quadTo(10,0, 5,0), then lineTo(10,10).
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        Point startPoint = points.get(0);
        path.moveTo(startPoint.getX(), startPoint.getY());
        for (int i = 1; i < points.size() - 1; i++) {
            Point prePoint = points.get(i - 1);
            Point curPoint = points.get(i);
            float midX = (prePoint.getX() + curPoint.getX()) / 2;
            float midY = (prePoint.getY() + curPoint.getY()) / 2;
            path.quadTo(curPoint.getX(), curPoint.getY(), midX, midY);
        }
        if (points.size() > 1) {
            Point lastPoint = points.get(points.size() - 1);
            path.lineTo(lastPoint.getX(), lastPoint.getY());
        }
        return path;
    }

    private Path buildPath(List<Point> points) {
        // Null for fewer than two points, which makes drawStroke skip single-point strokes.
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        for (int i = 1; i < points.size(); i++) {
            Point point = points.get(i);
            path.lineTo(point.getX(), point.getY());
        }
        return path;
    }

    /**
     * 计算复杂的局部变换矩阵，控制纹理的缩放和位置。
     */
    private Matrix calculateMatrix(Context context, List<Point> points,
                                   int textureId, float tapeWidth, PointF position) {
        TapeThreadState state = getTapeThreadState();

        // 检查并创建新矩阵
        // 注意：由于使用 ThreadLocal，不需要 synchronized
        Matrix result = new Matrix();
        // 纹理实际大小并缩放
        float getTextureWidth = getTextureWidth(context, textureId);
        // Uniform scale that maps the texture's bitmap width onto the band width, later multiplied
        // by textureScale: a 200 px texture on a 17 px band gives 0.085. If the width is 0 because
        // the texture cannot be loaded, the factor stays 1.
        float scaleX = 1.0f;
        if (getTextureWidth > 0) {
            scaleX = tapeWidth / getTextureWidth;
        }

        float scaleY = scaleX;
        result.postScale(scaleX * state.textureScale, scaleY * state.textureScale);
        if (position != null) {
            // Applied after scaling, so the tile origin lands on the tape point in canvas units;
            // without a position the tiles start at the canvas origin.
            result.postTranslate(position.x, position.y); // 平移到 position 指示处
        }
        return result;
    }

    /**
     * 内部绘制核心方法。
     *
     * @param context           用于加载资源
     * @param canvas            原始画布
     * @param path              要绘制的路径
     * @param canvasWidth       原始画布宽度 (用于 drawBorder)
     * @param canvasHeight      原始画布高度 (用于 drawBorder)
     * @param pen               笔触样式
     * @param alpha             缩放比例
     * @param isFill            是否是填充 (true) 还是描边 (false)
     * @param points            笔触点集合 (用于纹理对齐)
     * @param texturePosition   纹理锚点位置 (用于纹理对齐)
     *
     */
    private void draw(Context context, Canvas canvas, Path path, int canvasWidth, int canvasHeight,
                      Pen pen, float alpha, boolean isFill, List<Point> points,
                      PointF texturePosition, boolean useAntiAlias) {
        // A missing pen, point list or anchor draws nothing; path is not checked here because
        // drawStroke already returns when it is null.
        if (pen == null || points == null || points.isEmpty() || texturePosition == null) return;

        TapeThreadState state = getTapeThreadState();
        float penSize = pen.getPenSize() * alpha;
        float scaledBorderWidth = DefaultBorderWidth * alpha * 2;

        // 计算纹理（中心）的宽度和描边（边框）的宽度
        float textureWidth = Math.max(0, penSize - scaledBorderWidth);
        // The border allowance is 1.5 px per side times alpha. Pen size 20 at alpha 1 gives
        // penSize 20, border 3, band 17 and total 20. With pen size 2 the band clamps to 0 and the
        // total is 3, so the width never falls below the allowance.
        float totalWidth = textureWidth + scaledBorderWidth;

        // The colour stroke is drawn first at full width and the texture band on top, leaving a
        // rim of 1.5 × alpha on each side.
        if (isFill) {
            // --- 填充模式 ---

            // 1. 绘制边框/背景描边
            setupStrokePaint(state.fillPaint, totalWidth, pen.getPenColor(), pen.getPenAlpha(), null);
            canvas.drawPath(path, state.fillPaint);

            // 2. 绘制内部纹理
            if (textureWidth > 0) {
                // setLocalMatrix changes a shader shared by all threads, so setting the matrix and
                // drawing with it must sit under one lock, the same one release takes before
                // recycling the bitmaps.
                synchronized (mTextureLock) {
                    BitmapShader bitmapShader = getShader(context, pen.getTextureId());
                    // For an unknown index or a failed decode, the band is drawn in the solid pen
                    // colour instead.
                    if (bitmapShader == null) {
                        // 纹理加载失败，使用纯色填充
                        fillPath(canvas, path, textureWidth, pen.getPenColor(), pen.getPenAlpha());
                    } else {
                        // 计算局部矩阵，精确控制纹理大小和位置
                        Matrix matrix = calculateMatrix(context, points, pen.getTextureId(), textureWidth, texturePosition);
                        bitmapShader.setLocalMatrix(matrix);

                        // With the paint opaque, the texture shows at its own opacity; the reset
                        // inside setupStrokePaint also drops the previous shader before this one
                        // is bound.
                        setupStrokePaint(state.tilePaint, textureWidth, -1, -1, null);
                        state.tilePaint.setShader(bitmapShader);
                        canvas.drawPath(path, state.tilePaint);
                    }
                }
            }
        } else {
            // --- 描边模式 (outline) ---

            // 使用 CLEAR 策略在局部缓冲区中绘制空心轮廓
            drawBorder(canvas, path, canvasWidth, canvasHeight, totalWidth, textureWidth, pen);
        }

        // 确保下一次 FILL 绘制有效
        state.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The ring is rendered into a private buffer and its centre is cleared there, so only the ring
     * is composited back; clearing on the target canvas would also erase earlier strokes beneath
     * it.
     */
    private void drawBorder(
            Canvas resultCanvas, Path path, int screenWidth, int screenHeight,
            float totalWidth, float textureWidth, Pen pen) {

        TapeThreadState state = getTapeThreadState();
        RectF finalBounds = new RectF();
        // 1. 计算包围盒并裁剪
        path.computeBounds(finalBounds, false);

        float outset = -totalWidth / 2f;
        // A negative inset grows the box by half the total width on each side: bounds
        // (100,100,200,150) with total 20 become (90,90,210,160), and a 180-wide canvas then clips
        // right to 180.
        finalBounds.inset(outset, outset);
        finalBounds.intersect(0, 0, screenWidth, screenHeight);

        // 2. 创建局部Canvas进行离屏绘制
        int localWidth = (int) Math.ceil(finalBounds.width());
        int localHeight = (int) Math.ceil(finalBounds.height());

        // A box with no area is logged and nothing is drawn.
        if (localWidth <= 0 || localHeight <= 0) {
            LogUtil.e(TAG, "Bounding box size is invalid for local render.");
            return;
        }

        // The thread's buffer only grows, so it may be larger than the box; all work below uses
        // its top-left localWidth × localHeight corner, which is cleared first because it still
        // holds the last stroke.
        try {
            // 创建局部Bitmap
            state.localBufferBitmap = ensureBitmap(state.localBufferBitmap, localWidth, localHeight);

            // 在局部Canvas上绘制轮廓
            if (state.localBufferCanvas == null) {
                state.localBufferCanvas = new Canvas();
                VReflectionUtils.setCanvasNightMode(state.localBufferCanvas, 0);
            }
            state.localBufferCanvas.setBitmap(state.localBufferBitmap);
            state.localBufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空

            Path localPath = new Path();
            Matrix matrix = new Matrix();
            matrix.setTranslate(-finalBounds.left, -finalBounds.top);
            path.transform(matrix, localPath);

            // 3. 绘制实心轮廓
            setupStrokePaint(state.fillPaint, totalWidth, pen.getPenColor(), pen.getPenAlpha(), null);
            state.localBufferCanvas.drawPath(localPath, state.fillPaint);

            // 4. 在局部Canvas上使用 CLEAR 打洞
            if (textureWidth > 0) {
                // clearPaint never goes through setupStrokePaint, so it keeps its CLEAR mode from
                // construction and only its width is set here; clearing the band leaves rims of
                // (total − band)/2 = 1.5 × alpha.
                state.clearPaint.setStrokeWidth(textureWidth);
                state.localBufferCanvas.drawPath(localPath, state.clearPaint);
            }

            // 5. 将局部Bitmap绘制回原画布
            Rect src = new Rect();
            RectF dst = new RectF();
            // The source is just the used corner of the larger buffer; the destination is the
            // unrounded box, which places the ring back where the path lies.
            src.set(0, 0, localWidth, localHeight);
            dst.set(finalBounds.left, finalBounds.top, finalBounds.right, finalBounds.bottom);

            resultCanvas.drawBitmap(state.localBufferBitmap, src, dst, null);

        } catch (Exception e) {
            LogUtil.e(TAG, "Error drawing hollow outline: " +
                    e.getMessage());
        } finally {
            // 确保Canvas释放
            if (state.localBufferCanvas != null) {
                // Runs after success or failure; the bitmap stays in the thread state for the next
                // outline.
                state.localBufferCanvas.setBitmap(null);
            }
        }
    }

    /**
     * Keeps a live bitmap that is at least the requested size in both dimensions, so buffers only
     * grow. Otherwise the old one is recycled, leaving any reference callers still hold unusable.
     * A new ARGB_8888 bitmap is then made with each side rounded up to a multiple of 128: 300 ×
     * 130 becomes 384 × 256. A size of 0 rounds to 0, which Bitmap.createBitmap rejects.
     */
    private Bitmap ensureBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() ||
                bitmap.getWidth() < width || bitmap.getHeight() < height) {

            if (bitmap != null) {
                bitmap.recycle();
            }

            // 对宽和高进行对齐 (例如：向上取整到最近的 128 的倍数)
            int alignedWidth = (width + 127) & ~127;
            int alignedHeight = (height + 127) & ~127;

            return Bitmap.createBitmap(alignedWidth, alignedHeight, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    /**
     * Restores FILL afterwards like draw does, since fillPaint is shared with this thread's other
     * drawing.
     */
    private void fillPath(Canvas canvas, Path path, float curWidth, int color, int alpha) {
        TapeThreadState state = getTapeThreadState();
        setupStrokePaint(state.fillPaint, curWidth, color, alpha, null);
        canvas.drawPath(path, state.fillPaint);
        state.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 获取所有纹理ID与其对应的资源ID的映射
     *
     * @return 纹理ID与资源ID的映射Map
     */
    public static Map<Integer, Integer> getAllTextureIds() {
        return TapeResourceConfig.getTapeTextureIds();
    }

    /**
     * 获取TapeDrawUtil单例实例
     *
     * @return TapeDrawUtil单例实例
     */
    public static TapeDrawUtil getInstance() {
        // The first check keeps later calls lock-free; the second, inside the lock, stops two
        // first callers from each creating an instance.
        if (instance == null) {
            synchronized (TapeDrawUtil.class) {
                if (instance == null) {
                    instance = new TapeDrawUtil();
                }
            }
        }
        return instance;
    }

    /**
     * An unknown index or a null decode returns null and caches nothing, so the load is retried on
     * the next call; a success caches the shader and its bitmap together.
     */
    private BitmapShader getShader(Context context, int textureId) {
        // 缓存 BitmapShader
        if (mShaderCache.containsKey(textureId)) {
            return mShaderCache.get(textureId);
        }

        // 从资源加载 Bitmap
        Integer bitmapResource = TapeResourceConfig.getTapeTextureIds().get(textureId);
        if (bitmapResource == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mShaderCache.put(textureId, shader);
            mTextureBitmapCache.put(textureId, bitmap);
            return shader;
        }
        return null;
    }

    /**
     * 获取当前线程的TapeThreadState实例。
     * 
     * @return 当前线程的TapeThreadState实例
     */
    private static TapeThreadState getTapeThreadState() {
        return sThreadState.get();
    }

    private float getTextureHeight(Context context, int textureId) {
        Bitmap bitmap = mTextureBitmapCache.get(textureId);
        if (bitmap == null) {
            getShader(context, textureId);
            bitmap = mTextureBitmapCache.get(textureId);
        }
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /**
     * On a cache miss the texture is loaded through getShader; returns 0 when it cannot be loaded.
     */
    private float getTextureWidth(Context context, int textureId) {
        Bitmap bitmap = mTextureBitmapCache.get(textureId);
        if (bitmap == null) {
            getShader(context, textureId);
            bitmap = mTextureBitmapCache.get(textureId);
        }
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    private void recycleBitmapSafely(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 释放Canvas中的Bitmap对象，避免内存泄漏
     *
     * @param canvas 要释放的Canvas对象
     */
    private void releaseCanvasSafely(Canvas canvas) {
        if (canvas != null) {
            canvas.setBitmap(null);
        }
    }

    /**
     * 完整的状态重置方法，确保画笔处于干净状态。
     *
     * @param paint    画笔
     * @param curWidth 笔宽
     * @param color    笔刷颜色
     * @param alpha    笔刷透明度，-1表示不修改
     */
    private void setupStrokePaint(Paint paint, float curWidth, int color, int alpha, PorterDuffXfermode xfermode) {
        // A full reset on each call means shaders, xfermodes and widths from earlier use never
        // carry over; a null paint is ignored.
        if (paint == null) {
            return;
        }

        // 1. 重置所有状态，确保从一个干净的画笔开始
        paint.reset();

        // 2. 设置抗锯齿
        paint.setAntiAlias(true);

        paint.setXfermode(xfermode);

        // 3. 设置绘制样式
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(curWidth);
        // 统一笔刷样式，确保绘制的线条圆滑
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // 4. 设置过滤位图，提高纹理的绘制质量
        paint.setFilterBitmap(true);

        // reset() leaves the colour black, so the colour is always applied; -1 is opaque white.
        paint.setColor(color);

        if (alpha != -1) {
            paint.setAlpha(alpha);
        }
    }

    /**
     * 绘制贴纸线条
     *
     * @param context      Context
     * @param canvas       Canvas
     * @param points       点集合
     * @param pen          笔
     * @param tapePosition 纹理位置
     * @param alpha        缩放比例
     */
    public void drawLine(Context context, Canvas canvas, List<Point> points,
                         Pen pen, PointF tapePosition, float alpha) {
        // Draws only a straight segment from the first to the last point, ignoring the points
        // between; pen must be non-null. A texture that cannot load leaves the colour stroke
        // without a band.
        if (points == null || points.size() < 2) {
            return;
        }

        TapeThreadState state = getTapeThreadState();

        // 1. 直接获取起点和终点
        Point startPoint = points.get(0);
        Point endPoint = points.get(points.size() - 1);

        float penSize = pen.getPenSize() * alpha;

        // 2. 计算笔宽
        float scaledBorderWidth = DefaultBorderWidth * alpha * 2;
        // Pen size 20 at alpha 0.5 gives penSize 10, border 1.5, band 8.5 and total 10.
        float textureWidth = Math.max(0, penSize - scaledBorderWidth);
        float totalWidth = textureWidth + scaledBorderWidth;

        // 3. 绘制描边
        setupStrokePaint(state.fillPaint, totalWidth, pen.getPenColor(), pen.getPenAlpha(), null);
        canvas.drawLine(
                startPoint.getX(), startPoint.getY(),
                endPoint.getX(), endPoint.getY(),
                state.fillPaint
        );

        // 4. 在描边之间填充纹理
        if (textureWidth > 0) {
            // Same lock as in draw, since the shared shader's matrix changes just before the line
            // is drawn.
            synchronized (mTextureLock) {
                BitmapShader bitmapShader = getShader(context, pen.getTextureId());
                if (bitmapShader != null) {
                    // 5. 计算局部矩阵，精确控制纹理大小和位置
                    Matrix matrix = calculateMatrix(context, points,
                            pen.getTextureId(), textureWidth, tapePosition);

                    // 6. 设置局部矩阵
                    bitmapShader.setLocalMatrix(matrix);

                    // 7. 配置绘制画笔
                    setupStrokePaint(state.tilePaint, textureWidth, -1, -1, null);

                    // 8. 绑定着色器
                    state.tilePaint.setShader(bitmapShader);

                    // 9. 绘制纹理
                    canvas.drawLine(startPoint.getX(), startPoint.getY(),
                            endPoint.getX(), endPoint.getY(), state.tilePaint);
                }
            }
        }
    }

    /**
     * 设置特定线条样式图层笔触
     *
     * @param context    Context
     * @param canvas     Canvas
     * @param stroke     笔触的完整数据对象
     * @param canvasWidth 画布的实际宽度
     * @param canvasHeight 画布的实际高度
     * @param alpha      缩放比例
     */
    public void drawStroke(Context context, Canvas canvas, Stroke stroke, int canvasWidth,
                           int canvasHeight, float alpha) {
        // 从 Stroke 对象中提取所需信息
        Path path = buildPath(stroke.getPoints(true));
        if (path == null) {
            return;
        }

        // Hiding the texture selects outline mode; the canvas size bounds the outline's offscreen
        // box.
        draw(context, canvas, path, canvasWidth, canvasHeight, stroke.getPen(),
                alpha, !stroke.isHideTexture(), stroke.getPoints(true), stroke.getTapePoint(), true);
    }

    /**
     * Returns this thread's reusable result bitmap, rounded up to multiples of 128 and so possibly
     * larger than editWidth × editHeight; only its top-left region holds the edit area. It is
     * overwritten by the next call on this thread and recycled by release or when it must grow.
     * Both sizes must be positive.
     */
    public Bitmap redrawStrokeList(Context context, List<Stroke> penStrokes,
                                                 int editWidth, int editHeight, float alpha) {
        // --- 获取 State ---
        TapeThreadState state = getTapeThreadState();

        // --- 管理 State 中的 Bitmap 和 Canvas ---
        // 重用 resultBitmap
        state.resultBitmap = ensureBitmap(state.resultBitmap, editWidth, editHeight);

        // 重用 resultCanvas
        if (state.resultCanvas == null) {
            state.resultCanvas = new Canvas(state.resultBitmap);
            VReflectionUtils.setCanvasNightMode(state.resultCanvas, 0);
        } else {
            // ensureBitmap may have replaced the bitmap, so the canvas is pointed at the current
            // one every time.
            state.resultCanvas.setBitmap(state.resultBitmap);
        }

        // --- 清除上一次的内容 ---
        state.resultBitmap.eraseColor(Color.TRANSPARENT);

        // List order sets the stacking: later strokes paint over earlier ones, and outlines clear
        // only inside their own buffer.
        penStrokes.forEach(penStroke -> {
            // --- drawStroke 内部会使用 getTapeThreadState() ---
            // 它会复用 state.fillPaint, state.tilePaint,
            // state.localBufferBitmap, state.localBufferCanvas
            drawStroke(context, state.resultCanvas, penStroke, editWidth, editHeight, alpha);
        });

        return state.resultBitmap;
    }

    /**
     * The caller's canvas size serves as the clipping box for outline buffers.
     */
    public void redrawStrokeList(Context context, Canvas canvas,
                                 List<Stroke> penStrokes, float alpha) {
        penStrokes.forEach(penStroke -> {
            // 直接在原始 Canvas 上绘制，不创建中间图层。
            drawStroke(context, canvas, penStroke,
                    canvas.getWidth(), canvas.getHeight(),alpha);
        });
    }

    /**
     * Frees only the calling thread's buffers but every cached texture. Textures then reload
     * through getShader, and the thread gets a fresh TapeThreadState on its next use.
     */
    public void release() {
        TapeThreadState state = getTapeThreadState();

        // 1. 清理 BitmapShader 引用
        state.tilePaint.setShader(null);

        // 2. 清理和回收 Canvas 对象
        releaseCanvasSafely(state.resultCanvas);
        releaseCanvasSafely(state.localBufferCanvas);

        // 3. 清理和回收 Bitmap
        recycleBitmapSafely(state.resultBitmap);
        state.resultBitmap = null;
        recycleBitmapSafely(state.localBufferBitmap);
        state.localBufferBitmap = null;

        // Taken so that recycling cannot overlap another thread drawing with one of these shaders.
        synchronized (mTextureLock) {
            // 4. 回收纹理资源
            for (Bitmap bitmap : mTextureBitmapCache.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // 5. 清空缓存
            mShaderCache.clear();
            mTextureBitmapCache.clear();
        }

        // 6. 移除当前线程的 ThreadLocal 实例以防止内存泄漏
        sThreadState.remove();
    }

    /**
     * 一个线程的状态容器。
     * 实例将存储在 ThreadLocal 中。
     */
    private static class TapeThreadState {

        int fillColor = Color.TRANSPARENT;
        /**
         * Extra factor on the texture scale in calculateMatrix; at 1.0 the texture width fits the
         * band exactly.
         */
        float textureScale = 1.0f;
        // --- Paints ---
        // 用于描边边框
        final Paint fillPaint;
        // 用于在路径内填充纹理
        final Paint tilePaint;
        // 用于在 drawBorder 中打洞的 CLEAR 画笔
        final Paint clearPaint;

        // --- Canvas & Bitmap ---
        // 用于 redrawStrokeList 的最终合成
        Bitmap resultBitmap;
        Canvas resultCanvas;
        // 用于 drawBorder 的离屏缓冲区
        Bitmap localBufferBitmap;
        /**
         * Created on the first outline; its bitmap is detached after each outline.
         */
        Canvas localBufferCanvas;

        /**
         * The fillPaint and tilePaint settings here are replaced by setupStrokePaint before each
         * use, while clearPaint is used as built apart from its width.
         */
        TapeThreadState() {
            // --- 初始化 tilePaint (纹理画笔) ---
            tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tilePaint.setStyle(Paint.Style.STROKE);
            tilePaint.setColor(DefaultBorderColor);
            tilePaint.setFilterBitmap(true); // 确保纹理缩放质量

            // --- 初始化 fillPaint (描边画笔) ---
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeJoin(Paint.Join.ROUND);
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
            fillPaint.setColor(fillColor);

            // --- 初始化 clearPaint (用于打洞的画笔) ---
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.reset();
            clearPaint.setAntiAlias(true);
            // CLEAR zeroes every pixel the stroke covers, which punches the hollow centre in
            // drawBorder.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setStrokeJoin(Paint.Join.ROUND);
            clearPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * 内部静态类，用于管理贴纸相关的资源配置信息
     * 包含从贴纸编号到贴纸资源ID的映射关系
     */
    private static class TapeResourceConfig {

        /**
         * 贴纸资源映射：将贴纸编号映射到对应的资源ID
         */
        private static final Map<Integer, Integer> TAPE_TEXTURE_IDS;

        // 静态代码块，初始化贴纸资源映射关系
        static {
            // Keys are the pattern index values 1 to 5; a pen's texture id must match one of them
            // to get a texture.
            Map<Integer, Integer> map = new HashMap<>();
            map.put(TapeDrawUtil.TapePattern.getIndexValue(TapePattern.TAPE_PATTERN_01), R.drawable.bg_tape_01);
            map.put(TapeDrawUtil.TapePattern.getIndexValue(TapePattern.TAPE_PATTERN_02), R.drawable.bg_tape_02);
            map.put(TapeDrawUtil.TapePattern.getIndexValue(TapePattern.TAPE_PATTERN_03), R.drawable.bg_tape_03);
            map.put(TapeDrawUtil.TapePattern.getIndexValue(TapePattern.TAPE_PATTERN_04), R.drawable.bg_tape_04);
            map.put(TapeDrawUtil.TapePattern.getIndexValue(TapePattern.TAPE_PATTERN_05), R.drawable.bg_tape_05);
            TAPE_TEXTURE_IDS = Collections.unmodifiableMap(map);
        }

        /**
         * 获取贴纸资源映射关系
         *
         * @return 贴纸资源映射Map
         */
        static Map<Integer, Integer> getTapeTextureIds() {
            return TAPE_TEXTURE_IDS;
        }
    }

    /**
     * 贴纸枚举定义
     * <p>
     * 定义所有可用的贴纸样式
     * </p>
     */
    public enum TapePattern {
        TAPE_PATTERN_01(1),
        TAPE_PATTERN_02(2),
        TAPE_PATTERN_03(3),
        TAPE_PATTERN_04(4),
        TAPE_PATTERN_05(5);

        private final int indexValue;

        TapePattern(int indexValue) {
            this.indexValue = indexValue;
        }

        /**
         * 获取枚举值对应的索引值
         *
         * @param tapePattern 贴纸枚举
         * @return 对应的索引值
         */
        static int getIndexValue(TapePattern tapePattern) {
            return tapePattern.indexValue;
        }

        public int getValue() {
            return indexValue;
        }
    }
}
