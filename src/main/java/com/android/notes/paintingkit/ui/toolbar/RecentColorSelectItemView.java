/*
 * Draws a recent-color swatch as a rounded rectangle filled with one color and outlined by a thin
 * translucent black border. Both outlines are built as Paths when the size changes, and onDraw
 * only paints them, so setColor just stores the color and requests a redraw.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.LogUtils2;

/**
 * 最近使用颜色的圆角色块，颜色、圆角和边框线宽可在xml中设置
 */
public class RecentColorSelectItemView extends View {

    /**
     * Black at 10% opacity, used for the border stroke.
     */
    private static final int BORDER_COLOR = Color.argb(0.1f, 0f, 0f, 0f);
    // 白色高光，透明度0.1
    private static final int HIGHLIGHT_COLOR = Color.argb(0.1f, 1f, 1f, 1f);

    /**
     * Both paths stay empty until onSizeChanged runs, so nothing is drawn before the first layout.
     */
    private final Path fillPath = new Path();
    private final Path borderPath = new Path();

    private Paint fillPaint;
    private Paint borderPaint;

    private int color;

    /**
     * Corner radius of the fill in pixels; XML may override the 2 dp default.
     */
    private float cornerRadius;

    /**
     * Stroke width of the border in pixels, 0.5 dp by default; it also sets how far the border
     * path is inset.
     */
    private float borderWidth;

    public RecentColorSelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentColorSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // 初始化参数
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitRecentColorSelectItemView);
            color = typedArray.getColor(R.styleable.PaintingkitRecentColorSelectItemView_paintingkit_item_color, Color.WHITE);
            cornerRadius = typedArray.getDimension(R.styleable.PaintingkitRecentColorSelectItemView_paintingkit_item_radius, DensityUtils2.dpToPx(2f));
            borderWidth = typedArray.getDimension(R.styleable.PaintingkitRecentColorSelectItemView_paintingkit_item_border_width, DensityUtils2.dpToPx(0.5f));
        } catch (Exception ex) {
            LogUtils2.error("RecentColorSelectItemView", ex.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(BORDER_COLOR);
    }

    // 更新绘制的Path
    private void updatePaths() {
        this.fillPath.reset();
        this.borderPath.reset();
        // A stroke is centered on its path, so the rectangle is inset by half the width to keep
        // the whole border inside the view. With 1.5 px width, a 60 px view gets a border
        // rectangle from 0.75 to 59.25.
        RectF borderRect = new RectF(borderWidth / 2, borderWidth / 2,
                getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
        // The radius shrinks by the same half width so the border curve stays concentric with the
        // fill; with a 6 px corner and 1.5 px width the border radius is 5.25.
        borderPath.addRoundRect(borderRect, cornerRadius - borderWidth / 2, cornerRadius - borderWidth / 2, Path.Direction.CW);
        RectF fillRect = new RectF(0, 0, getWidth(), getHeight());
        fillPath.addRoundRect(fillRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制选中的画笔颜色圆角背景
        fillPaint.setColor(color);
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The paths depend on width and height, so they are rebuilt here rather than in onDraw.
        updatePaths();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

}
