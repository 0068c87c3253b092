/*
 * Draws a round device badge: a filled background circle, with either a remote icon bitmap or a
 * built-in drawable centered on it. setDeviceInfo stores the type and key, resets the measured
 * content size and starts a Glide load. The Glide load copies its result into the shared
 * DeviceInfoHandle cache and invalidates the view. onDraw looks the bitmap up by the current key
 * and measures its opaque area once via getOpaqueBounds. It then either scales the bitmap so that
 * area is dotSize wide or draws it unscaled, and without a usable bitmap it falls back to a
 * drawable chosen by the type.
 */
package com.android.notes.clouddevice;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.notes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torviria.core.utils.VPixelUtils;

public class DeviceIconView extends View {

    /**
     * Both sizes are converted from dp to pixels once, when the class loads. iconSize is the
     * square that bitmaps are requested at and that fallback drawables fill.
     */
    private static final int iconSize = VPixelUtils.dp2Px(28);
    private static final int dotSize = VPixelUtils.dp2Px(18);

    /**
     * Key into the DeviceInfoHandle bitmap cache and also the source that Glide loads; null or
     * empty means no remote icon.
     */
    private String bitmapKey;
    private int deviceType;
    private final Paint paint;
    private final Matrix matrix;
    private final Context context;
    /**
     * Width and height of the bitmap's opaque area, cached so the pixel scan runs once per
     * setDeviceInfo; zero means not yet measured.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Every getOpaqueBounds call reuses this Rect, so a returned Rect is overwritten by the next
     * call.
     */
    private final Rect contentBounds = new Rect();

    public DeviceIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private void loadIcon() {
        // Captured so the bitmap is cached under the key that was requested, even if setDeviceInfo
        // changes bitmapKey before the load finishes. onDraw reads by the current key, so such a
        // late result is stored but not shown.
        final String key = bitmapKey;
        Glide.with(context).asBitmap().load(key).override(iconSize, iconSize).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The cache gets a separate copy, so recycling it in DeviceInfoHandle does not
                // touch the bitmap Glide handed over; invalidate then redraws from the cache.
                Bitmap copyBitmap = resource.copy(resource.getConfig(), false);
                DeviceInfoHandle.putBitmap(key, copyBitmap);
                invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Bounds of the non-transparent pixels of the bitmap.
     */
    public Rect getOpaqueBounds(Bitmap bitmap) {
        // A null or recycled bitmap yields an empty rect, which onDraw reads as zero width.
        if (!isBitmapValid(bitmap)) {
            contentBounds.set(0, 0, 0, 0);
            return contentBounds;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Minimums start past the far edge and maximums at zero, so any opaque pixel pulls them
        // in; if no pixel is opaque the rect stays (width, height, 0, 0).
        int minX = width, minY = height, maxX = 0, maxY = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The top byte of the ARGB value is alpha, and any non-zero alpha counts as
                // content. Every pixel is read, so the cost grows with width times height.
                int alpha = bitmap.getPixel(x, y) >>> 24;
                if (alpha != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // Right and bottom are inclusive pixel indices, e.g. opaque columns 4 through 23 give
        // right - left = 19.
        contentBounds.set(minX, minY, maxX, maxY);
        return contentBounds;
    }

    public void setDeviceInfo(int deviceType, String bitmapKey) {
        this.deviceType = deviceType;
        this.bitmapKey = bitmapKey;
        // Reset so onDraw measures the new bitmap instead of reusing the old bitmap's content
        // size.
        contentWidth = 0;
        contentHeight = 0;
        // Without a key there is nothing to fetch, and the redraw uses the type's drawable.
        if (!TextUtils.isEmpty(bitmapKey)) {
            loadIcon();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX, centerY, left, top, right, bottom;
        Drawable drawable = null;
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;
        // Radius is half the shorter side, so the circle fits inside the view whatever its aspect
        // ratio.
        float radius = Math.min(centerX, centerY);
        paint.setColor(ContextCompat.getColor(context, R.color.device_icon_bg_color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(Color.WHITE);
        left = centerX - iconSize / 2;
        top = centerY - iconSize / 2;
        right = centerX + iconSize / 2;
        bottom = centerY + iconSize / 2;
        Bitmap bitmap = null;
        // Types -1 and 3 never use a cached bitmap and go straight to their drawables.
        if (deviceType != -1 && deviceType != 3) {
            bitmap = DeviceInfoHandle.getBitmap(bitmapKey);
        }
        if (isBitmapValid(bitmap)) {
            if (contentWidth == 0 || contentHeight == 0) {
                Rect opaqueBounds = getOpaqueBounds(bitmap);
                // abs also covers the case with no opaque pixel, where the rect is inverted: a
                // fully transparent 28x28 bitmap measures 28 by 28.
                contentWidth = Math.abs(opaqueBounds.right - opaqueBounds.left);
                contentHeight = Math.abs(opaqueBounds.bottom - opaqueBounds.top);
            }
            // Wide icons are drawn as they are; others are scaled so their content is dotSize wide
            boolean isDot = contentWidth > contentHeight * 1.2f;
            if (contentWidth > 0 && !isDot) {
                // E.g. with dotSize 54 px and content 27 px wide, the bitmap is doubled. The three
                // matrix steps move the bitmap's centre to the origin, scale around it, then move
                // it to the view's centre.
                float scale = (float) dotSize / contentWidth;
                float dx = -bitmap.getWidth() / 2f;
                float dy = -bitmap.getHeight() / 2f;
                matrix.reset();
                matrix.postTranslate(dx, dy);
                matrix.postScale(scale, scale);
                matrix.postTranslate((float) centerX, (float) centerY);
                canvas.drawBitmap(bitmap, matrix, paint);
            } else {
                // Drawn at the bitmap's own pixel size, with its top-left corner at the top-left
                // of the centered iconSize square.
                canvas.drawBitmap(bitmap, left, top, paint);
            }
        } else {
            // Types 1, -1 and 3 have their own drawables; every other value gets the phone
            // drawable.
            switch (deviceType) {
                case 1:
                    drawable = ContextCompat.getDrawable(context, R.drawable.device_pad_icon);
                    break;
                case -1:
                    drawable = ContextCompat.getDrawable(context, R.drawable.device_default_icon);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(context, R.drawable.device_fold_icon);
                    break;
                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.device_phone_icon);
                    break;
            }
        }
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Passes a null key, so no load starts and getBitmap returns null; only the type's drawable is
     * drawn.
     */
    public void setType(int deviceType) {
        setDeviceInfo(deviceType, null);
    }

}
