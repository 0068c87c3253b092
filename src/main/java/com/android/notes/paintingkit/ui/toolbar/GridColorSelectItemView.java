/*
 * Draws one colour cell of the colour grid as a rounded rectangle whose four corner radii are set
 * separately. When selected, it adds a band just inside the edge. The fill and selection paths
 * depend only on size and radii, so they are rebuilt on onSizeChanged and setRadius, while
 * setColor and setItemSelect only redraw. Initial colour, radii and selection styling come from
 * XML attributes.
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

import java.util.Arrays;

public class GridColorSelectItemView extends View {

    private final Path fillPath = new Path();
    private final Path selectPath = new Path();
    private Paint itemPaint;
    private int color;
    private float leftTopRadius;
    private float rightTopRadius;
    private float rightBottomRadius;
    private float leftBottomRadius;
    private boolean itemSelected;
    private int selectRectColor;
    private float selectRectSize;
    private float selectRectRadius;
    private float selectRectInnerRadius;

    public GridColorSelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridColorSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * If reading an attribute throws, the error is logged and the fields not yet read keep Java's
     * zero defaults rather than the fallbacks given here. The paint is still created after the
     * finally block.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitGridColorSelectItemView);
            this.color = typedArray.getColor(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_color, Color.RED);
            this.leftTopRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_left_top_radius, DensityUtils2.dpToPx(0));
            this.rightTopRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_right_top_radius, DensityUtils2.dpToPx(0));
            this.rightBottomRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_right_bottom_radius, DensityUtils2.dpToPx(0));
            this.leftBottomRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_left_bottom_radius, DensityUtils2.dpToPx(0));
            this.selectRectColor = typedArray.getColor(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_select_rect_color, Color.WHITE);
            this.selectRectSize = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_select_rect_size, DensityUtils2.dpToPxFloat(1.5f));
            this.selectRectRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_select_rect_radius,DensityUtils2.dpToPx(1));
            this.selectRectInnerRadius = typedArray.getDimension(R.styleable.PaintingkitGridColorSelectItemView_paintingkit_item_select_rect_inner_radius, DensityUtils2.dpToPx(6));
        } catch (Exception e) {
            LogUtils2.logError("GridColorSelectItemView", e.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        this.itemPaint = new Paint();
        this.itemPaint.setAntiAlias(true);
        this.itemPaint.setDither(true);
        this.itemPaint.setStyle(Paint.Style.FILL);
        this.itemPaint.setStrokeWidth(this.selectRectSize);
    }

    /**
     * Builds the selection band as the outer rounded rectangle minus a rectangle inset by
     * selectRectSize on every side. Each rounded corner of the cell gets an outer band radius 1dp
     * smaller than the cell's own and the configured inner radius. Each square corner gets
     * selectRectRadius outside and a sharp corner inside.
     */
    private void updatePaths() {
        fillPath.reset();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        fillPath.addRoundRect(rect, new float[]{
                leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius}, Path.Direction.CW);
        float[] ringRadius = new float[8];
        float[] selectInnerRadius = new float[8];
        Arrays.fill(ringRadius, selectRectRadius);
        if (leftTopRadius != 0) {
            // For a left-top radius of 8dp, the band's outer corner is 7dp and its inner corner
            // uses selectRectInnerRadius, which is 6dp by default.
            ringRadius[0] = leftTopRadius - DensityUtils2.dpToPx(1);
            ringRadius[1] = leftTopRadius - DensityUtils2.dpToPx(1);
            selectInnerRadius[0] = selectRectInnerRadius;
            selectInnerRadius[1] = selectRectInnerRadius;
        }
        if (rightTopRadius != 0) {
            ringRadius[2] = rightTopRadius - DensityUtils2.dpToPx(1);
            ringRadius[3] = rightTopRadius - DensityUtils2.dpToPx(1);
            selectInnerRadius[2] = selectRectInnerRadius;
            selectInnerRadius[3] = selectRectInnerRadius;
        }
        if (rightBottomRadius != 0) {
            ringRadius[4] = rightBottomRadius - DensityUtils2.dpToPx(1);
            ringRadius[5] = rightBottomRadius - DensityUtils2.dpToPx(1);
            selectInnerRadius[4] = selectRectInnerRadius;
            selectInnerRadius[5] = selectRectInnerRadius;
        }
        if (leftBottomRadius != 0) {
            ringRadius[6] = leftBottomRadius - DensityUtils2.dpToPx(1);
            ringRadius[7] = leftBottomRadius - DensityUtils2.dpToPx(1);
            selectInnerRadius[6] = selectRectInnerRadius;
            selectInnerRadius[7] = selectRectInnerRadius;
        }
        Path outerSelectPath = new Path();
        outerSelectPath.addRoundRect(rect, ringRadius, Path.Direction.CW);
        // With the default selectRectSize of 1.5dp, the band is 1.5dp thick along straight edges.
        RectF innerRect = new RectF(selectRectSize, selectRectSize, getWidth() - selectRectSize, getHeight() - selectRectSize);
        Path innerSelectPath = new Path();
        innerSelectPath.addRoundRect(innerRect, selectInnerRadius, Path.Direction.CCW);
        // DIFFERENCE keeps only the area between the two outlines, so filling the result paints a
        // band instead of a solid rectangle.
        outerSelectPath.op(innerSelectPath, Path.Op.DIFFERENCE);
        selectPath.reset();
        selectPath.addPath(outerSelectPath);
    }

    /**
     * Before layout, getWidth and getHeight are 0, so the paths are empty until onSizeChanged
     * rebuilds them with the new radii.
     */
    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        this.leftTopRadius = leftTop;
        this.rightTopRadius = rightTop;
        this.rightBottomRadius = rightBottom;
        this.leftBottomRadius = leftBottom;
        updatePaths();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemPaint.setColor(color);
        canvas.drawPath(fillPath, itemPaint);
        if (itemSelected) {
            // The exact ARGB value of opaque white is matched. A white cell takes a separate band
            // colour so the band stays visible against it.
            if (this.color == Color.WHITE) {
                itemPaint.setColor(mContext.getColor(R.color.paintingkit_select_color_of_white_bg));
            } else {
                itemPaint.setColor(selectRectColor);
            }
            canvas.drawPath(selectPath, itemPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePaths();
    }

    /**
     * Redrawing is enough, because the paths do not depend on the colour.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setItemSelect(boolean itemSelected) {
        this.itemSelected = itemSelected;
        invalidate();
    }

}
