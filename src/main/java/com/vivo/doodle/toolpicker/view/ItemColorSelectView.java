/*
 * Draws a color swatch as a rounded rectangle with a radius for each corner and, while selected, a
 * thin band inset along its edge. updatePath builds both paths from the current view size and
 * corner radii, so it runs on each size change and from setCornerRadii. onDraw fills the swatch in
 * itemColor, then paints the band over it when selected. setColor and setItemSelect change only
 * what onDraw reads, so they just invalidate and leave the paths alone.
 */
package com.vivo.doodle.toolpicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.penengine.R;

import java.util.Arrays;

import util.DensityUtils;

public class ItemColorSelectView extends View {
    /**
     * Shared by the swatch fill and the band, with its color set again before each draw. The style
     * stays FILL, so the band's thickness comes from the inset geometry in updatePath.
     */
    private Paint paint;

    /** 颜色值 */
    private int itemColor;
    /** 是否选中 */
    private boolean itemSelected;
    /** 画笔颜色矩形大小 */
    private float selectRectSize;
    /** 画笔颜色矩形圆角半径 */
    private float selectRectRadius;
    /** 画笔颜色选中矩形颜色 */
    private int selectRectColor;
    /** 颜色块左上角圆角半径 */
    private float leftTopRadius;
    /** 颜色块右上角圆角半径 */
    private float rightTopRadius;
    /** 颜色块右下角圆角半径 */
    private float rightBottomRadius;
    /** 颜色块左下角圆角半径 */
    private float leftBottomRadius;
    /** 颜色块选中区域内圆圆角半径  */
    private float selectRectInnerRadius;
    /**
     * Swatch outline; empty until the view has a size.
     */
    private Path fillPath = new Path();
    /**
     * The band left by subtracting an inset shape from the outline; drawn only while selected.
     */
    private Path ringPath = new Path();

    public ItemColorSelectView(Context context) {
        this(context, null);
    }

    public ItemColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemColorSelectView);

        itemColor = a.getColor(R.styleable.ItemColorSelectView_item_color, Color.RED);
        leftTopRadius = a.getDimension(R.styleable.ItemColorSelectView_item_left_top_radius, DensityUtils.dpToPx(context, 0.0f));
        rightTopRadius = a.getDimension(R.styleable.ItemColorSelectView_item_right_top_radius, DensityUtils.dpToPx(context, 0.0f));
        rightBottomRadius = a.getDimension(R.styleable.ItemColorSelectView_item_right_bottom_radius, DensityUtils.dpToPx(context, 0.0f));
        leftBottomRadius = a.getDimension(R.styleable.ItemColorSelectView_item_left_bottom_radius, DensityUtils.dpToPx(context, 0.0f));
        selectRectColor = a.getColor(R.styleable.ItemColorSelectView_item_select_rect_color, Color.WHITE);
        // Band thickness, used in updatePath as the inset on every side.
        selectRectSize = a.getDimension(R.styleable.ItemColorSelectView_item_select_rect_size, DensityUtils.dpToPx(context, 1.5f));
        selectRectRadius = a.getDimension(R.styleable.ItemColorSelectView_item_select_rect_radius, DensityUtils.dpToPx(context, 1.0f));
        selectRectInnerRadius = a.getDimension(R.styleable.ItemColorSelectView_item_select_rect_inner_radius, DensityUtils.dpToPx(context, 6.0f));

        // The TypedArray must be recycled once all attributes are read.
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(selectRectSize);
    }

    /**
     * Both paths use getWidth and getHeight, so a call before layout yields zero-size paths;
     * onSizeChanged calls this again once the size is known.
     */
    private void updatePath() {
        fillPath.reset();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Radii go as x,y pairs clockwise from top-left (top-left, top-right, bottom-right,
        // bottom-left), matching the four fields in that order.
        fillPath.addRoundRect(rectF, new float[] { leftTopRadius, leftTopRadius,
                rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius },
                Path.Direction.CCW);

        float[] outer = new float[8];
        float[] inner = new float[8];
        // A swatch corner with radius 0 keeps selectRectRadius on the band's outer edge and 0 on
        // its inner edge, because the inner array starts as zeros.
        Arrays.fill(outer, selectRectRadius); // 直接填充 8 个值

// 对于每个角，检查是否不为 0 并调整半径
        if (leftTopRadius != 0) {
            // A rounded swatch corner gets an outer band radius 1dp smaller than the swatch
            // radius, so the band sits inside the swatch's curve. If dpToPx gives 2 for 1dp and
            // leftTopRadius is 12, outer[0] and outer[1] become 10. The inner radius switches to
            // selectRectInnerRadius.
            outer[0] = leftTopRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            outer[1] = leftTopRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            inner[0] = selectRectInnerRadius;
            inner[1] = selectRectInnerRadius;
        }

        if (rightTopRadius != 0) {
            outer[2] = rightTopRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            outer[3] = rightTopRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            inner[2] = selectRectInnerRadius;
            inner[3] = selectRectInnerRadius;
        }

        if (rightBottomRadius != 0) {
            outer[4] = rightBottomRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            outer[5] = rightBottomRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            inner[4] = selectRectInnerRadius;
            inner[5] = selectRectInnerRadius;
        }

        if (leftBottomRadius != 0) {
            outer[6] = leftBottomRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            outer[7] = leftBottomRadius - DensityUtils.dpToPx(getContext(), 1.0f);
            inner[6] = selectRectInnerRadius;
            inner[7] = selectRectInnerRadius;
        }

        Path pathA = new Path();
        pathA.addRoundRect(rectF, outer, Path.Direction.CCW); // 逆时针

        // Inset by selectRectSize on each side. For a 40x40 view with selectRectSize 3, this spans
        // 3..37, leaving a 3-pixel band.
        RectF innerRect = new RectF(selectRectSize, selectRectSize,
                getWidth() - selectRectSize,
                getHeight() - selectRectSize);
        Path pathB = new Path();
        pathB.addRoundRect(innerRect, inner, Path.Direction.CW); // 顺时针
        ringPath.reset();
        // DIFFERENCE cuts the inner shape out of the outer one. What stays in pathA is the band
        // that ringPath then holds.
        pathA.op(pathB, Path.Op.DIFFERENCE);
        ringPath.addPath(pathA);
    }

    /**
     * Rebuilds the paths at once using the current size, then redraws. A call made before layout
     * is covered later by onSizeChanged.
     */
    public final void setCornerRadii(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        this.leftTopRadius = leftTop;
        this.rightTopRadius = rightTop;
        this.rightBottomRadius = rightBottom;
        this.leftBottomRadius = leftBottom;
        updatePath();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The swatch is filled first so the band is drawn on top of it.
        paint.setColor(itemColor);
        canvas.drawPath(fillPath, paint);
        if (itemSelected) {
            // Only exact opaque white takes this branch. It gets a grey band, because the default
            // band color is also white and would not show against the swatch.
            if (itemColor == Color.parseColor("#FFFFFF")) { // 纯白色，则特殊处理
                paint.setColor(Color.parseColor("#dedede"));
            } else {
                paint.setColor(selectRectColor); // 其他颜色，则采用常规处理
            }
            canvas.drawPath(ringPath, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both paths are sized to the view, so they are rebuilt for the new width and height.
        updatePath();
    }

    /**
     * The paths do not depend on color, so a redraw is enough.
     */
    public void setColor(int color) {
        this.itemColor = color;
        invalidate();
    }

    public void setItemSelect(boolean isSelect) {
        itemSelected = isSelect;
        invalidate();
    }
}
