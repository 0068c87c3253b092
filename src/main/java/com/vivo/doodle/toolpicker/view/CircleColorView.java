/*
 * Draws a colour swatch as a filled disc, painted either with a day or night colour or with a
 * bitmap texture. When selected, it adds an outer ring separated from the disc by a gap. Colours,
 * gap, ring width, texture and initial selection come from styled attributes. The texture shader
 * is rebuilt in onSizeChanged to fit the view height, and onDraw reads the shared paint, shader
 * and selected flag. The colour setters and setIsNightMode recolour the paint and redraw.
 */
package com.vivo.doodle.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.penengine.R;

import com.vivo.penengine.common.util.BitmapUtil;
import util.DensityUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;

public class CircleColorView extends View {
    private int drawColor;
    private int drawNightColor;
    private float offset;
    private float outerWidth;
    private Paint paint;
    private DownCallback downCallback;
    private boolean selected;
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CircleColorView);
        drawColor = t.getColor(R.styleable.CircleColorView_draw_color, Color.WHITE);
        // The night colour falls back to the day colour when the attribute is absent.
        drawNightColor = t.getColor(R.styleable.CircleColorView_draw_night_color, drawColor);
        // Gap between ring and disc; defaults to 2dp, as does the ring width below.
        offset = t.getDimension(R.styleable.CircleColorView_draw_offset, DensityUtils.dpToPx(context, 2f));
        outerWidth = t.getDimension(R.styleable.CircleColorView_draw_outer_width, DensityUtils.dpToPx(context, 2f));
        // -1 means no texture resource, leaving bitmap, and so shader, null.
        int resId = t.getResourceId(R.styleable.CircleColorView_bitmap_resId, -1);
        if (resId != -1) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        }
        selected = t.getBoolean(R.styleable.CircleColorView_draw_selected, false);
        t.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        int uiMode = VivoNightModeUtils.getCurrentMode(getContext());
        // Only mode value 1 is treated as night here.
        boolean isNightMode = (uiMode == 1);
        paint.setColor(isNightMode ? drawNightColor : drawColor);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(outerWidth);
    }

    public int getDrawColor() {
        return drawColor;
    }

    public int getDrawNightColor() {
        return drawNightColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring is drawn only when selected, and the disc radius shrinks to leave room for it.
        float outerOffset = cx;
        if (selected) {
            // The shader is null without a bitmap, so the paint's plain colour is used.
            paint.setShader(shader);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outerWidth);
            // Half the stroke width is subtracted so the ring stays inside the view. For a 40×40
            // view with outerWidth 4, the ring radius is 18 and covers 16 to 20.
            float outerRaduis = Math.min(cx, cy) - outerWidth / 2;
            canvas.drawCircle(cx, cy, outerRaduis, paint);
            // Style goes back to FILL so the inner disc is solid.
            paint.setStyle(Paint.Style.FILL);
            // With offset 4 in that example, the disc radius is 20 - 4 - 4 = 12, leaving a 4-pixel
            // gap inside the ring.
            outerOffset = Math.min(cx, cy) - outerWidth - offset;
        } else {
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            outerOffset = Math.min(cx, cy);
        }
        canvas.drawCircle(cx, cy, outerOffset, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            // Scales the texture so its height equals the view height. The shader then repeats it
            // horizontally and mirrors it vertically.
            float scaleRatio = 1f * h / bitmap.getHeight();
            shader = new BitmapShader(BitmapUtil.scaleBitmap(bitmap, scaleRatio, scaleRatio), Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reapplies the colour for the current night-mode state and redraws.
     */
    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        setIsNightMode(VivoNightModeUtils.isNightMode(getContext()));
    }

    public void setDrawNightColor(int drawNightColor) {
        this.drawNightColor = drawNightColor;
        setIsNightMode(VivoNightModeUtils.isNightMode(getContext()));
    }

    public void setIsNightMode(boolean isNightMode) {
        paint.setColor(isNightMode ? drawNightColor : drawColor);
        invalidate();
    }

    public void setOnDownCallback(DownCallback callback) {
        downCallback = callback;
    }

    @Override
    public void setSelected(boolean selected) {
        // The local flag is kept as well because onDraw reads it to choose between the ring and
        // disc layouts.
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }

    public interface DownCallback {
    }
}
