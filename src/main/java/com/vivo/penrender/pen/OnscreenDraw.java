package com.vivo.penrender.pen;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the native GL front-buffer pen renderer (its engine library does not run on this
 * host). Strokes drawn on the front buffer land in a bitmap buffer of the buffer size (the
 * projection that maps them to the GL surface is not needed there); predicted segments are drawn
 * as a preview and do not stay.
 */
public class OnscreenDraw {
    private OffscreenDraw mDraw;

    public OnscreenDraw(int bufferWidth, int bufferHeight) {
        mDraw = new OffscreenDraw(bufferWidth, bufferHeight);
    }

    public int getBufferWidth() {
        return mDraw.getBufferWidth();
    }

    public int getBufferHeight() {
        return mDraw.getBufferHeight();
    }

    /**
     * A new size starts an empty buffer with the same pen.
     */
    public void setBufferSize(int bufferWidth, int bufferHeight) {
        if (bufferWidth == mDraw.getBufferWidth() && bufferHeight == mDraw.getBufferHeight()) {
            return;
        }
        OffscreenDraw draw = new OffscreenDraw(bufferWidth, bufferHeight);
        draw.setPenType(mDraw.getPenType());
        draw.setPenColor(mDraw.getPenColor());
        draw.setPenAlpha(mDraw.getPenAlpha());
        draw.setPenWidth(mDraw.getPenWidth());
        draw.setScale(mDraw.getScale());
        draw.setTextureBitmap(mDraw.getTextureBitmap());
        mDraw.release();
        mDraw = draw;
    }

    /**
     * @param projection maps buffer pixels to the GL surface
     * @param keep       true for real points, false for predicted ones that last one frame
     */
    public void drawOnFrontBuffer(List<TouchPoint> points, float[] projection, float dx, float dy, float rotation,
                                  boolean keep) {
        mDraw.drawLines(points, !keep, dx, dy, rotation, false);
    }

    public void clearScreen() {
        mDraw.clearScreen();
    }

    public void release() {
        mDraw.release();
    }

    public Bitmap getFullBitmap() {
        return mDraw.getFullBitmap();
    }

    public int getPenColor() {
        return mDraw.getPenColor();
    }

    public void setPenColor(int penColor) {
        mDraw.setPenColor(penColor);
    }

    public void setPenAlpha(int penAlpha) {
        mDraw.setPenAlpha(penAlpha);
    }

    public void setPenType(int penType) {
        mDraw.setPenType(penType);
    }

    public void setPenWidth(float penWidth) {
        mDraw.setPenWidth(penWidth);
    }

    public void setScale(float scale) {
        mDraw.setScale(scale);
    }

    public void setTextureBitmap(Bitmap textureBitmap) {
        mDraw.setTextureBitmap(textureBitmap);
    }
}
