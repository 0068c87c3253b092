package com.vivo.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vendor framework's blurred-background view. It draws its source bitmap,
 * scaled down by the source's scale and box-blurred at the set radius, stretched over the view,
 * with the set brightness. The listener hears when the view is ready, when the radius changed
 * and when the first frame is drawn.
 */
public class BlurRenderView extends View {

    public interface OnRenderListener {
        void onRenderReady();

        void onBlurRadiusChanged(int radius);

        void onFirstFrameFinished();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private OnRenderListener listener;
    private Bitmap source;
    private Bitmap blurred;
    private int blurRadius;
    private boolean resumed;
    private boolean firstFrameDrawn;

    public BlurRenderView(Context context) {
        super(context);
    }

    public BlurRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderListener(OnRenderListener listener) {
        this.listener = listener;
    }

    /** Kept for the callers' form: the blur is done in Java. */
    public void setRenderScript(RenderScript renderScript, ScriptIntrinsicBlur blur) {
    }

    public void create() {
        post(() -> {
            if (listener != null) {
                listener.onRenderReady();
            }
        });
    }

    /** Brightness of the blurred picture (1 unchanged) and a white lift added to it (0..1). */
    public void setBright(float brightness, float lift) {
        float add = 255f * lift;
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                brightness, 0, 0, 0, add,
                0, brightness, 0, 0, add,
                0, 0, brightness, 0, add,
                0, 0, 0, 1, 0})));
        invalidate();
    }

    public void setRenderSource(Bitmap bitmap, int width, int height, float scale) {
        if (bitmap == null || width <= 0 || height <= 0) {
            source = null;
        } else {
            int w = Math.max(1, Math.round(width * scale));
            int h = Math.max(1, Math.round(height * scale));
            source = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        rebuild();
    }

    public void setBlurRadius(int radius) {
        blurRadius = Math.max(0, radius);
        rebuild();
        if (listener != null) {
            listener.onBlurRadiusChanged(blurRadius);
        }
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void release() {
        listener = null;
        source = null;
        blurred = null;
    }

    private void rebuild() {
        if (source == null) {
            blurred = null;
        } else {
            blurred = source.copy(Bitmap.Config.ARGB_8888, true);
            com.vivo.common.blur.BlurRenderView.a(blurred, blurred.getWidth(), blurred.getHeight(), blurRadius, 1f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!resumed || blurred == null) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(blurred, null, dst, paint);
        if (!firstFrameDrawn) {
            firstFrameDrawn = true;
            if (listener != null) {
                post(() -> {
                    if (listener != null) {
                        listener.onFirstFrameFinished();
                    }
                });
            }
        }
    }
}
