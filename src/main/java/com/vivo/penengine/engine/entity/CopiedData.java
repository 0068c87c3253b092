/*
 * Process-wide clipboard for a lasso selection. Static fields hold the strokes, the lasso outline,
 * the canvas scale and width at copy time, and a rich-text flag. setCacheData or
 * updateCacheDataWithRichText fill it, and getConvertedStrokeList and getConvertedLassoPath later
 * rebuild strokes and a closed Path for the pasting canvas. Every access to these fields holds
 * mLock.
 */
package com.vivo.penengine.engine.entity;

import android.graphics.Path;
import android.graphics.PointF;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;

import java.util.ArrayList;
import java.util.List;

public class CopiedData {

    private static final String TAG = "CopiedData";
    /**
     * Single lock guarding all the static fields below.
     */
    private static final Object mLock = new Object();
    private static float canvasScaleRatio;
    private static int canvasWidth;
    private static List<PointF> lassoPointList;
    private static List<Stroke> strokeList;
    private static boolean hasRichText;

    public static float getCanvasScaleRatio() {
        synchronized (mLock) {
            return canvasScaleRatio;
        }
    }

    public static int getCanvasWidth() {
        synchronized (mLock) {
            return canvasWidth;
        }
    }

    /**
     * Builds a closed polygon with moveTo for the first point, lineTo for the rest, then close; an
     * absent or empty lasso gives an empty Path. Example: copied at scale 2 and pasted at scale 3
     * gives a ratio of 1.5; if either scale is -1, a copy at width 1000 pasted at width 500 gives
     * 0.5.
     */
    public static Path getConvertedLassoPath(float scaleRatio, int canvasWidth) {
        Path lassoPath = new Path();
        synchronized (mLock) {
            if (lassoPointList == null || lassoPointList.isEmpty()) {
                return lassoPath;
            }
            // 按粘贴时与复制时的画布缩放比例换算；任一缩放比例为-1时按画布宽度之比换算
            float ratio = (scaleRatio == -1 || canvasScaleRatio == -1) ? (canvasWidth * 1.0f / CopiedData.canvasWidth)
                    : (scaleRatio / CopiedData.canvasScaleRatio);
            LogUtil.d(TAG, "getConvertedLassoPath: scaleRatio=" + ratio + ", canvasScaleRatio=" + canvasScaleRatio);
            for (int i = 0; i < lassoPointList.size(); i++) {
                PointF point = lassoPointList.get(i);
                float finalX = point.x * ratio;
                float finalY = point.y * ratio;
                if (i == 0) {
                    lassoPath.moveTo(finalX, finalY);
                } else {
                    lassoPath.lineTo(finalX, finalY);
                }
            }
            lassoPath.close();
            return lassoPath;
        }
    }

    /**
     * Returns new strokes, never the cached ones. Each non-null cached stroke is copied, scaled by
     * the same ratio as getConvertedLassoPath, then shifted by offsetX and offsetY; null entries
     * are skipped.
     */
    public static List<Stroke> getConvertedStrokeList(float scaleRatio, int canvasWidth, float offsetX, float offsetY, StrokeIdBuilder builder) {
        List<Stroke> copiedStrokeList = new ArrayList<>();
        synchronized (mLock) {
            if (strokeList == null || strokeList.isEmpty()) {
                return copiedStrokeList;
            }
            // 按粘贴时与复制时的画布缩放比例换算；任一缩放比例为-1时按画布宽度之比换算
            float ratio = (scaleRatio == -1 || canvasScaleRatio == -1) ? (canvasWidth * 1.0f / CopiedData.canvasWidth)
                    : (scaleRatio / CopiedData.canvasScaleRatio);
            LogUtil.d(TAG, "getConvertedStrokeList: scaleRatio=" + ratio + ", canvasScaleRatio=" + canvasScaleRatio);
            for (Stroke stroke : strokeList) {
                if (stroke == null) {
                    continue;
                }
                Stroke copiedStroke = new Stroke(stroke);
                // Each copy gets a new id from builder instead of keeping the copied stroke's id,
                // so two pastes give two distinct id sets.
                copiedStroke.setId(builder.generateStrokeId());
                ExtendUtil.scalePoint(copiedStroke, ratio);
                ExtendUtil.offset(copiedStroke, offsetX, offsetY);
                copiedStrokeList.add(copiedStroke);
            }
            return copiedStrokeList;
        }
    }

    public static boolean hasLassoPointList() {
        synchronized (mLock) {
            return lassoPointList != null && !lassoPointList.isEmpty();
        }
    }

    public static boolean hasRichText() {
        synchronized (mLock) {
            return hasRichText;
        }
    }

    public static boolean hasStrokeList() {
        synchronized (mLock) {
            return strokeList != null && !strokeList.isEmpty();
        }
    }

    /**
     * 设置缓存数据
     * @param mCanvasScaleRatio 缩放
     * @param mCanvasWidth 当前画布宽度
     * @param mStrokeList 选中笔记的笔迹
     * @param pointList 套索串
     * @param mHasRichText 选中笔记是否含有富文本
     */
    public static void setCacheData(float mCanvasScaleRatio, int mCanvasWidth, List<Stroke> mStrokeList, List<Point> pointList, boolean mHasRichText) {

        // A positive width is required because the converters divide by the stored width when a
        // scale is -1.
        if (mCanvasWidth <= 0) {
            LogUtil.d(TAG, "setCacheData: canvas width is invalid");
            return;
        }

        // 笔迹 或 富文本当中存在一个即可
        if (mStrokeList == null || mStrokeList.isEmpty()) {
            LogUtil.d(TAG, "setCacheData: stroke list is null");
            // Without strokes, rich text alone is enough to continue; otherwise the previous cache
            // stays untouched.
            if (!mHasRichText) {
                return;
            }
        }

        // A lasso outline is required in every case; when it is missing, the old cached data is
        // kept.
        if (pointList == null || pointList.isEmpty()) {
            LogUtil.d(TAG, "setCacheData: lasso point list is null");
            return;
        }

        synchronized (mLock) {
            LogUtil.d(TAG, "setCacheData: canvasScaleRatio=" + mCanvasScaleRatio + ", canvasWidth=" + mCanvasWidth);
            // 画布的缩放
            canvasScaleRatio = mCanvasScaleRatio;
            // 当前画布的宽度
            canvasWidth = mCanvasWidth;
            // 笔迹
            if (strokeList == null) {
                strokeList = new ArrayList<>();
            }
            // The list object is reused but its contents are replaced, so only the latest copy
            // remains.
            strokeList.clear();
            if (mStrokeList != null) {
                // Stores references to the caller's strokes; the copies are made later, in
                // getConvertedStrokeList.
                strokeList.addAll(mStrokeList);
            }
            for (Stroke stroke : strokeList) {
                // Called under the lock for each cached stroke; its return value is not used.
                stroke.getPoints(false);
            }
            // 套索串
            if (lassoPointList == null) {
                lassoPointList = new ArrayList<>();
            }
            lassoPointList.clear();
            for (Point point : pointList) {
                // Each Point becomes a new PointF with the same x and y, so later changes to the
                // caller's points do not reach the cache.
                lassoPointList.add(new PointF(point.getX(), point.getY()));
            }
            hasRichText = mHasRichText;
        }
    }

    /**
     * Sets up a rich-text-only copy: stores scale and width, empties the stroke cache, copies the
     * lasso points and sets the rich-text flag. Unlike setCacheData, a null or empty point list is
     * accepted and leaves the lasso empty, so hasLassoPointList then returns false.
     */
    public static void updateCacheDataWithRichText(float mCanvasScaleRatio, int mCanvasWidth, List<PointF> pointFList) {
        if (mCanvasWidth <= 0) {
            LogUtil.d(TAG, "updateCacheData: canvas width is invalid");
            return;
        }

        synchronized (mLock) {
            canvasScaleRatio = mCanvasScaleRatio;
            canvasWidth = mCanvasWidth;

            if (strokeList == null) {
                strokeList = new ArrayList<>();
            }
            strokeList.clear();

            if (lassoPointList == null) {
                lassoPointList = new ArrayList<>();
            }
            lassoPointList.clear();
            if (pointFList != null && !pointFList.isEmpty()) {
                for (PointF point : pointFList) {
                    lassoPointList.add(new PointF(point.x, point.y));
                }
            }

            hasRichText = true;
        }
    }
}
