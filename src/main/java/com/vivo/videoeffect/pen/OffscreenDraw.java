/*
 * Wraps an offscreen render engine that draws pen strokes into a screen-sized surface and reads
 * its pixels back as bitmaps. Callers set pen properties through the setters, then pass touch
 * points to drawLines, drawBezier or drawLine. PenParamParse turns the points into a PencilParam
 * that the engine blends. Preview strokes copy their padded bounds into a reused result bitmap.
 * Committed strokes grow a cache rectangle and, for pen types 1 and 2, leave a pending local cache
 * that cacheStroke flushes before the next committed stroke or before a readback.
 */
package com.vivo.videoeffect.pen;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.vivo.videoeffect.ImageProcessOffscreenRender;
import com.vivo.videoeffect.ImageProcessRenderEngine;

import java.util.List;

import vivo.util.VLog;

public class OffscreenDraw {
    private static final int RECT_LENGTH = 400;
    private static final int RECT_PADDING = 120;
    private static final String TAG = "Pen_Draw";
    private static final String ENGINE_VERSION_NUMBER = "1.0.4.0";
    private int mScreenWidth;
    private int mScreenHeight;
    private ImageProcessOffscreenRender mOffscreenRender = null;
    private PenParamParse mPenParamParse;
    private Bitmap mTextureBitmap;
    private int mPenAlpha;
    private int mPenColor;
    /**
     * Starts at -1, which matches neither 1 nor 2, so no local cache is marked until a pen type is
     * set.
     */
    private int mPenType = -1;
    private float mPenWidth;
    private Bitmap mResultBitmap = null;
    /**
     * Set by drawLines and consumed by the next drawLine, so only the first segment drawn after a
     * stroke is passed as new.
     */
    private boolean mIsNewStroke = false;
    private boolean mHasLocalCache = false;
    /**
     * In accumulate mode this is the same object as mCachePosition, so later growth of the union
     * also widens the pending flush region.
     */
    private Rect mLocalCacheRect;
    /**
     * Union of the padded bounds of committed strokes drawn with accumulate; it is set to null by
     * any call that reaches the accumulate check without accumulate.
     */
    private Rect mCachePosition;
    private Rect mLocalPosition;
    private float mScale = 1.0f;
    /**
     * One-shot flag that drawBezier sets and the next seven-argument drawLines reads and clears.
     */
    private boolean mIsBezier = false;

    /**
     * Creates the engine and sizes it to the screen; the same width and height bound every clamp
     * below.
     */
    public OffscreenDraw(int screenWidth, int screenHeight) {
        VLog.i(TAG, "Engine version: " + ENGINE_VERSION_NUMBER);
        mOffscreenRender = new ImageProcessOffscreenRender();
        mOffscreenRender.createEngine();
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mOffscreenRender.setSizeAndOffset(mScreenWidth, mScreenHeight);
    }

    public void clearScreen() {
        if (mOffscreenRender != null) {
            mOffscreenRender.cleanScreen();
        }
    }

    public void drawBezier(List<TouchPoint> points, boolean isHighLight, float dx, float dy, boolean accumulate, boolean skipReDraw) {
        mIsBezier = true;
        drawLines(points, isHighLight, dx, dy, accumulate, skipReDraw);
    }

    /**
     * Reads mIsNewStroke and then clears it before the null check, so a skipped segment still uses
     * up the new-stroke mark.
     */
    public void drawLine(TouchPoint lastPoint, TouchPoint point, float dx, float dy) {
        if (mPenParamParse == null) {
            mPenParamParse = new PenParamParse();
        }

        ImageProcessRenderEngine.PencilParam param = mPenParamParse.getLinePencilParam2(lastPoint, point, mPenType, mTextureBitmap,
                mPenWidth, mPenColor, mPenAlpha, dx, dy, mIsNewStroke);
        mIsNewStroke = false;
        if (param == null) {
            return;
        }
        mOffscreenRender.renderBlend(param);
    }

    /**
     * Shorter overloads default dz to 0 and skipReDraw to false.
     */
    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, boolean accumulate) {
        drawLines(points, isHighLight, dx, dy, accumulate, false);
    }

    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, boolean accumulate, boolean skipReDraw) {
        drawLines(points, isHighLight, dx, dy, 0, accumulate, skipReDraw);
    }

    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, float dz, boolean accumulate) {
        drawLines(points, isHighLight, dx, dy, dz, accumulate, false);
    }

    public void drawBezier(List<TouchPoint> points, boolean isHighLight, float dx, float dy, float dz, boolean accumulate,
                           boolean skipReDraw) {
        mIsBezier = true;
        drawLines(points, isHighLight, dx, dy, dz, accumulate, skipReDraw);
    }

    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, float dz, boolean accumulate, boolean skipReDraw) {
        long start = System.currentTimeMillis();
        // The flag is cleared before the size check, so a call with too few points still uses up a
        // pending Bezier request.
        boolean isBezier = mIsBezier;
        mIsBezier = false;
        // A single point or an empty list draws nothing and leaves the cache state as it was.
        if (points.size() < 2) {
            return;
        }

        // Without accumulate the union is dropped, so the next accumulating stroke starts a fresh
        // cache rectangle.
        if (!accumulate) {
            mCachePosition = null;
        }

        // Preview strokes never flush. A committed stroke first commits the pending region unless
        // skipReDraw keeps it pending for a later call.
        if (!isHighLight) {
            if (mHasLocalCache && !skipReDraw) {
                mOffscreenRender.cacheStroke(mLocalCacheRect.left, mLocalCacheRect.top, mLocalCacheRect.right,
                        mLocalCacheRect.bottom);
                mHasLocalCache = false;
            }
        }

        mIsNewStroke = true;
        // Bounds start inverted, at screen size for the minima and 0 for the maxima, so the points
        // narrow them.
        int minX = mScreenWidth;
        int minY = mScreenHeight;
        int maxX = 0;
        int maxY = 0;
        int X;
        int Y;
        int count = points.size();

        if (mPenParamParse == null) {
            mPenParamParse = new PenParamParse();
        }

        ImageProcessRenderEngine.PencilParam param = mPenParamParse.getStrokeParam(points, mPenType, mTextureBitmap, mPenWidth, mPenColor,
                mPenAlpha, dx, dy, dz);

        // A null param returns after the flush and after mIsNewStroke is set, but before any
        // bounds or cache update.
        if (param == null) {
            return;
        }
        // The engine takes these flags as ints, 1 or 0.
        param.bIsPreview = isHighLight ? 1 : 0;
        param.fScale = mScale;
        param.bIsBezier = isBezier ? 1 : 0;

        mOffscreenRender.renderBlend(param);

        // Bounds are taken in surface coordinates, with dx and dy removed from each point.
        if (isHighLight) {
            for (int i = 0; i < count; ++i) {
                X = (int) (points.get(i).x - dx);
                Y = (int) (points.get(i).y - dy);

                if (X < minX) {
                    minX = X;
                }

                if (X > maxX) {
                    maxX = X;
                }

                if (Y < minY) {
                    minY = Y;
                }

                if (Y > maxY) {
                    maxY = Y;
                }

            }

            // Padding is half the pen width plus 4; for a width of 10 that is 5 + 4 = 9 pixels on
            // each side.
            int halfPenWidth = (int) (mPenWidth / 2f) + 4;
            minX -= halfPenWidth;
            maxX += halfPenWidth;
            minY -= halfPenWidth;
            maxY += halfPenWidth;

            // round width and height up to a multiple of 4 around the center
            int tmpValue;
            tmpValue = maxX - minX;
            int tmpCenter = (maxX + minX) / 2;
            // Example: minX 10 and maxX 33 give a span of 23 and a center of 43 / 2 = 21. The span
            // rounds up to 24, half is 12, so minX becomes 9 and maxX becomes 33.
            if (tmpValue % 4 != 0) {
                tmpValue = (tmpValue / 4 + 1) * 4;
                tmpValue /= 2;
                minX = tmpCenter - tmpValue;
                maxX = tmpCenter + tmpValue;
            }

            tmpValue = maxY - minY;
            tmpCenter = (maxY + minY) / 2;
            if (tmpValue % 4 != 0) {
                tmpValue = (tmpValue / 4 + 1) * 4;
                tmpValue /= 2;
                minY = tmpCenter - tmpValue;
                maxY = tmpCenter + tmpValue;
            }
            // Clamping runs after rounding, so at the screen edges the span can end up not a
            // multiple of 4.
            minX = Math.max(minX, 0);
            maxX = Math.min(maxX, mScreenWidth);
            minY = Math.max(minY, 0);
            maxY = Math.min(maxY, mScreenHeight);
            if (mLocalPosition == null) {
                mLocalPosition = new Rect();
            }

            mLocalPosition.left = minX;
            mLocalPosition.right = maxX;
            mLocalPosition.top = minY;
            mLocalPosition.bottom = maxY;

            // The result bitmap is reused while the region size stays the same. Otherwise it is
            // recycled and replaced, so a bitmap taken earlier from getResultBitmap may already be
            // recycled.
            if (mResultBitmap == null) {
                int width = mLocalPosition.width();
                int height = mLocalPosition.height();
                mResultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else if (mResultBitmap.getWidth() != mLocalPosition.width() || mResultBitmap.getHeight() != mLocalPosition.height()) {
                mResultBitmap.recycle();
                int width = mLocalPosition.width();
                int height = mLocalPosition.height();
                mResultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            // Reads the preview region back with the flag pair true, false, unlike the false, true
            // used by the cache readbacks.
            mOffscreenRender.notifySaveImageToBitmap(mResultBitmap, mLocalPosition.left, mLocalPosition.top, mLocalPosition.right,
                    mLocalPosition.bottom, true, false);
        } else {
            if (accumulate) {
                for (int i = 0; i < count; ++i) {
                    X = (int) (points.get(i).x - dx);
                    Y = (int) (points.get(i).y - dy);

                    if (X < minX) {
                        minX = X;
                    }

                    if (X > maxX) {
                        maxX = X;
                    }

                    if (Y < minY) {
                        minY = Y;
                    }

                    if (Y > maxY) {
                        maxY = Y;
                    }

                }

                // The cast runs after adding 5; a pen width of 9 gives 4.5 + 5 = 9.5, which
                // becomes 9.
                int halfPenWidth = (int) (mPenWidth / 2f + 5);
                minX = Math.max(minX - halfPenWidth, 0);
                maxX = Math.min(maxX + halfPenWidth, mScreenWidth);
                minY = Math.max(minY - halfPenWidth, 0);
                maxY = Math.min(maxY + halfPenWidth, mScreenHeight);
                Rect rect = new Rect(minX, minY, maxX, maxY);

                // The first accumulated stroke copies its rectangle, and later ones only widen the
                // union. For example, 10..50 followed by 30..80 gives 10..80 horizontally.
                if (mCachePosition == null) {
                    mCachePosition = new Rect();
                    mCachePosition.left = rect.left;
                    mCachePosition.right = rect.right;
                    mCachePosition.top = rect.top;
                    mCachePosition.bottom = rect.bottom;
                } else {
                    if (rect.left < mCachePosition.left) {
                        mCachePosition.left = rect.left;
                    }

                    if (rect.right > mCachePosition.right) {
                        mCachePosition.right = rect.right;
                    }

                    if (rect.top < mCachePosition.top) {
                        mCachePosition.top = rect.top;
                    }

                    if (rect.bottom > mCachePosition.bottom) {
                        mCachePosition.bottom = rect.bottom;
                    }
                }

                // pen types 1 and 2 keep their strokes in a local cache until flushed
                if (mPenType == 1 || mPenType == 2) {
                    // The shared reference means the flush later covers the whole accumulated
                    // union.
                    mHasLocalCache = true;
                    mLocalCacheRect = mCachePosition;
                }
            } else {
                // Without accumulate there is no bounds tracking, so the whole screen is marked
                // for the next flush.
                if (mPenType == 1 || mPenType == 2) {
                    mHasLocalCache = true;
                    mLocalCacheRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
                }
            }
        }
        VLog.d(TAG, "_V_Image: drawLines count: " + count + " cost time: " + (System.currentTimeMillis() - start));
    }

    public void reDraw() {

    }

    /**
     * After release, getCacheBitmap and getFullBitmap return null because the engine reference is
     * gone.
     */
    public void release() {
        if (mOffscreenRender != null) {
            mOffscreenRender.release();
            mOffscreenRender = null;
        }
    }

    /**
     * Returns the live rectangle, so changes made by the caller alter the union that later strokes
     * extend.
     */
    public Rect getCachePosition() {
        return mCachePosition;
    }

    /**
     * Clamps the given rect to the screen, makes it the cache position and reads that region back.
     */
    public Bitmap getCacheBitmap(Rect rect) {
        // The caller's rect is clamped in place and kept as the cache position, so that object
        // becomes shared state; a null rect keeps the current position.
        if (rect != null) {
            if (rect.left < 0) {
                rect.left = 0;
            }

            if (rect.top < 0) {
                rect.top = 0;
            }

            if (rect.right > mScreenWidth) {
                rect.right = mScreenWidth;
            }

            if (rect.bottom > mScreenHeight) {
                rect.bottom = mScreenHeight;
            }

            mCachePosition = rect;
        }

        return getCacheBitmap();
    }

    /**
     * Reads the cached region back from the offscreen render.
     */
    public Bitmap getCacheBitmap() {
        Bitmap result = null;
        // Returns null when there is no cache position, when it has zero width or height, or after
        // release.
        if (mCachePosition != null && mCachePosition.width() > 0 && mCachePosition.height() > 0 && mOffscreenRender != null) {
            if (mPenParamParse == null) {
                mPenParamParse = new PenParamParse();
            }

            int width = mCachePosition.width();
            int height = mCachePosition.height();
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pending strokes are flushed over the region being read, not over mLocalCacheRect,
            // and the flag is then cleared.
            if (mHasLocalCache) {
                mOffscreenRender.cacheStroke(mCachePosition.left, mCachePosition.top, mCachePosition.left + width,
                        mCachePosition.top + height);
                mHasLocalCache = false;
            }
            mOffscreenRender.notifySaveImageToBitmap(result, mCachePosition.left, mCachePosition.top, mCachePosition.left + width,
                    mCachePosition.top + height, false, true);
        }
        return result;
    }

    /**
     * Same readback as getCacheBitmap but over the whole screen, with any pending local cache
     * flushed over the full surface first.
     */
    public Bitmap getFullBitmap() {
        Bitmap result = null;
        if (mOffscreenRender != null) {
            if (mPenParamParse == null) {
                mPenParamParse = new PenParamParse();
            }

            result = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            if (mHasLocalCache) {
                mOffscreenRender.cacheStroke(0, 0, mScreenWidth, mScreenHeight);
                mHasLocalCache = false;
            }
            mOffscreenRender.notifySaveImageToBitmap(result, 0, 0, mScreenWidth, mScreenHeight, false, true);
        }
        return result;
    }

    /**
     * Bounds of the last preview after padding, rounding and clamping; this is the live object
     * that the next preview overwrites.
     */
    public Rect getLocalPosition() {
        return mLocalPosition;
    }

    public int getPenAlpha() {
        return mPenAlpha;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getPenType() {
        return mPenType;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    public float getScale() {
        return mScale;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

    public void setPenAlpha(int penAlpha) {
        mPenAlpha = penAlpha;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    /**
     * Types 1 and 2 make committed strokes leave a pending local cache instead of finishing
     * without one.
     */
    public void setPenType(int penType) {
        mPenType = penType;
    }

    public void setPenWidth(float penWidth) {
        mPenWidth = penWidth;
    }

    /**
     * Passed as fScale on each stroke drawn by drawLines.
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Passed as is to PenParamParse on each stroke and segment.
     */
    public void setTextureBitmap(Bitmap textureBitmap) {
        mTextureBitmap = textureBitmap;
    }
}
