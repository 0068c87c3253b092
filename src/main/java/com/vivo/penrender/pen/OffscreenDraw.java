package com.vivo.penrender.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for the native GL offscreen pen renderer (its engine library does not run on this
 * host). It keeps the renderer's contract: strokes are drawn into a buffer of the given size,
 * committed strokes stay until clearScreen(), a preview (isHighLight) goes to a separate result
 * bitmap at getLocalPosition(), accumulating calls grow getCachePosition(), and the read-back
 * methods return new bitmaps that the caller owns. A stroke is drawn as a round-capped path of the
 * pen width times the scale, in the pen colour and alpha; textures and brush shapes are not
 * reproduced.
 */
public class OffscreenDraw {
    private final int mBufferWidth;
    private final int mBufferHeight;
    private Bitmap mBuffer;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mTextureBitmap;
    private int mPenAlpha = 255;
    private int mPenColor = Color.BLACK;
    private int mPenType = -1;
    private float mPenWidth;
    private float mScale = 1.0f;
    private Bitmap mResultBitmap;
    private Rect mCachePosition;
    private Rect mLocalPosition;

    public OffscreenDraw(int bufferWidth, int bufferHeight) {
        mBufferWidth = Math.max(bufferWidth, 0);
        mBufferHeight = Math.max(bufferHeight, 0);
        if (mBufferWidth > 0 && mBufferHeight > 0) {
            mBuffer = Bitmap.createBitmap(mBufferWidth, mBufferHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBuffer);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getBufferWidth() {
        return mBufferWidth;
    }

    public int getBufferHeight() {
        return mBufferHeight;
    }

    public void clearScreen() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, boolean accumulate) {
        drawLines(points, isHighLight, dx, dy, 0, accumulate, false);
    }

    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, float rotation,
                          boolean accumulate) {
        drawLines(points, isHighLight, dx, dy, rotation, accumulate, false);
    }

    /**
     * @param points      stroke points, shifted by (-dx, -dy) into buffer coordinates
     * @param isHighLight draw a preview into the result bitmap instead of the buffer
     * @param rotation    texture rotation of the stroke (no texture is drawn here)
     * @param accumulate  grow the cache position by this stroke instead of starting it anew
     * @param srcMode     replace the pixels under the stroke instead of blending over them
     */
    public void drawLines(List<TouchPoint> points, boolean isHighLight, float dx, float dy, float rotation,
                          boolean accumulate, boolean srcMode) {
        if (points == null || points.size() < 2 || mCanvas == null) {
            return;
        }
        if (!accumulate) {
            mCachePosition = null;
        }
        Path path = new Path();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < points.size(); i++) {
            TouchPoint point = points.get(i);
            float x = point.x - dx;
            float y = point.y - dy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            minX = Math.min(minX, (int) x);
            minY = Math.min(minY, (int) y);
            maxX = Math.max(maxX, (int) Math.ceil(x));
            maxY = Math.max(maxY, (int) Math.ceil(y));
        }
        float width = mPenWidth * mScale;
        mPaint.setStrokeWidth(width);
        mPaint.setColor(mPenColor);
        mPaint.setAlpha(mPenAlpha);
        mPaint.setXfermode(srcMode ? new PorterDuffXfermode(PorterDuff.Mode.SRC) : null);
        int pad = (int) (width / 2f) + 4;
        Rect bound = new Rect(Math.max(minX - pad, 0), Math.max(minY - pad, 0),
                Math.min(maxX + pad, mBufferWidth), Math.min(maxY + pad, mBufferHeight));
        if (isHighLight) {
            mLocalPosition = bound;
            if (bound.width() <= 0 || bound.height() <= 0) {
                return;
            }
            if (mResultBitmap == null || mResultBitmap.getWidth() != bound.width()
                    || mResultBitmap.getHeight() != bound.height()) {
                mResultBitmap = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
            } else {
                mResultBitmap.eraseColor(Color.TRANSPARENT);
            }
            Canvas canvas = new Canvas(mResultBitmap);
            canvas.translate(-bound.left, -bound.top);
            canvas.drawPath(path, mPaint);
            return;
        }
        mCanvas.drawPath(path, mPaint);
        if (accumulate) {
            if (mCachePosition == null) {
                mCachePosition = new Rect(bound);
            } else {
                mCachePosition.union(bound);
            }
        }
    }

    public void release() {
        if (mBuffer != null) {
            mBuffer.recycle();
            mBuffer = null;
            mCanvas = null;
        }
    }

    public Rect getCachePosition() {
        return mCachePosition;
    }

    /**
     * Clamps the given rect to the buffer, makes it the cache position and reads that region back.
     */
    public Bitmap getCacheBitmap(Rect rect) {
        if (rect != null) {
            rect.left = Math.max(rect.left, 0);
            rect.top = Math.max(rect.top, 0);
            rect.right = Math.min(rect.right, mBufferWidth);
            rect.bottom = Math.min(rect.bottom, mBufferHeight);
            mCachePosition = rect;
        }
        return getCacheBitmap();
    }

    public Bitmap getCacheBitmap() {
        if (mBuffer == null || mCachePosition == null || mCachePosition.width() <= 0
                || mCachePosition.height() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(mBuffer, mCachePosition.left, mCachePosition.top,
                mCachePosition.width(), mCachePosition.height());
    }

    public Bitmap getFullBitmap() {
        if (mBuffer == null) {
            return null;
        }
        return mBuffer.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Rect getLocalPosition() {
        return mLocalPosition;
    }

    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    public int getPenAlpha() {
        return mPenAlpha;
    }

    public void setPenAlpha(int penAlpha) {
        mPenAlpha = penAlpha;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenType() {
        return mPenType;
    }

    public void setPenType(int penType) {
        mPenType = penType;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public void setPenWidth(float penWidth) {
        mPenWidth = penWidth;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

    public void setTextureBitmap(Bitmap textureBitmap) {
        mTextureBitmap = textureBitmap;
    }
}
