/*
 * Supplies brush texture bitmaps for textured pen types and copies a pen's settings into an
 * OffscreenDraw. Textures are decoded lazily into static fields, one per pen type, and reused
 * until recycleTexture frees them. getTexture decodes again whenever its cached bitmap is missing
 * or recycled.
 */
package com.vivo.penengine.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penrender.pen.OffscreenDraw;

public class TextureUtil {
    /**
     * Shared across calls and threads; getTexture is synchronized on the class while it fills
     * these.
     */
    private static Bitmap mPencilTexture;
    private static Bitmap mWatercolorTexture;
    private static Bitmap mMarkTexture;

    /**
     * 获取纹理
     * @param context Context
     * @param penType penType
     * @return Bitmap
     */
    public static synchronized Bitmap getTexture(Context context, int penType) {
        Bitmap result = null;
        // Only pen types 3, 4 and 5 have a texture; any other type returns null.
        if (penType == 4) {
            if (null == mPencilTexture || mPencilTexture.isRecycled()) {
                mPencilTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_pencil);
            }
            result = mPencilTexture;
        } else if (penType == 5) {
            if (null == mWatercolorTexture || mWatercolorTexture.isRecycled()) {
                mWatercolorTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_water_color);
            }
            result = mWatercolorTexture;
        } else if (penType == 3) {
            if (null == mMarkTexture || mMarkTexture.isRecycled()) {
                mMarkTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_mark);
            }
            result = mMarkTexture;
        }
        return result;
    }

    /**
     * 回收纹理资源
     */
    public static void recycleTexture() {
        // Each bitmap is recycled and dropped, so the next getTexture call for that type decodes a
        // fresh copy.
        if (mPencilTexture != null && !mPencilTexture.isRecycled()) {
            mPencilTexture.recycle();
        }
        mPencilTexture = null;
        if (mWatercolorTexture != null && !mWatercolorTexture.isRecycled()) {
            mWatercolorTexture.recycle();
        }
        mWatercolorTexture = null;
        if (mMarkTexture != null && !mMarkTexture.isRecycled()) {
            mMarkTexture.recycle();
        }
        mMarkTexture = null;
    }

    /**
     * setOffscreenDrawPaint
     * @param context Context
     * @param offscreenDraw OffscreenDraw
     * @param pen Pen
     * @param scale scale
     */
    public static void setOffscreenDrawPaint(Context context, OffscreenDraw offscreenDraw, Pen pen, float scale) {
        // A missing OffscreenDraw or pen leaves everything unchanged.
        if (offscreenDraw == null || pen == null) {
            return;
        }
        offscreenDraw.setScale(scale);
        offscreenDraw.setPenType(pen.getPenType());
        offscreenDraw.setPenAlpha(pen.getPenAlpha());
        offscreenDraw.setPenColor(pen.getPenColor());
        // The width is scaled by the same factor given to setScale, so pen size 10 at scale 1.5
        // gives 15; untextured pen types pass a null texture.
        offscreenDraw.setPenWidth(pen.getPenSize() * scale);
        offscreenDraw.setTextureBitmap(getTexture(context, pen.getPenType()));
    }
}
