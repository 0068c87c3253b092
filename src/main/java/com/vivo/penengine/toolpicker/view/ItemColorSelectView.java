/*
 * Draws one color swatch as a rectangle whose four corners each have their own radius and, while
 * selected, a ring along its edge. Colors, radii and ring size come from XML attributes in init,
 * and setRadius can replace the corner radii later. updatePath turns the current size and radii
 * into two cached paths, the swatch shape and the ring. It must run again whenever either input
 * changes, which onSizeChanged and setRadius do. onDraw only fills those cached paths, so setColor
 * and setItemSelect just request a redraw.
 */
package com.vivo.penengine.toolpicker.view;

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
import com.vivo.penengine.common.util.DisplayUtil;

import java.util.Arrays;

/**
 * 颜色选择项
 * 4个角可设置圆角半径的Rect形状，选中时绘制选中边框
 */
public class ItemColorSelectView extends View {

    /**
     * 默认的Item颜色
     */
    private static final int DEFAULT_ITEM_COLOR = 0xFFFF0000;

    /**
     * 默认的Item左上角的圆角半径
     */
    private static final int DEFAULT_ITEM_LEFT_TOP_RADIUS = 0;

    /**
     * 默认的Item右上角的圆角半径
     */
    private static final int DEFAULT_ITEM_RIGHT_TOP_RADIUS = 0;

    /**
     * 默认的Item右下角的圆角半径
     */
    private static final int DEFAULT_ITEM_RIGHT_BOTTOM_RADIUS = 0;

    /**
     * 默认的Item左下角的圆角半径
     */
    private static final int DEFAULT_ITEM_LEFT_BOTTOM_RADIUS = 0;

    /**
     * 默认的Item选中后的矩形颜色
     */
    private static final int DEFAULT_ITEM_SELECT_RECT_COLOR = 0xFFFFFFFF;

    /**
     * 默认的Item选中后的矩形线条大小
     */
    private static final float DEFAULT_ITEM_SELECT_RECT_SIZE = 1.5f;

    /**
     * 默认的Item选中后的矩形每个角的圆角半径
     */
    private static final int DEFAULT_ITEM_SELECT_RECT_RADIUS = 1;

    /**
     * 默认的Item选中后的矩形内边框的圆角半径(针对于设置了圆角的角落)
     */
    private static final int DEFAULT_ITEM_SELECT_RECT_INNER_RADIUS = 6;

    /**
     * 选中态外边框圆角半径相对item圆角半径的缩减量(dp)
     */
    private static final int SELECT_RADII_OFFSET = 1;

    /**
     * 绘制的Paint
     */
    private Paint mPaint;

    /**
     * 用于绘制的Path
     */
    private Path mPath = new Path();

    /**
     * 选中态矩形的Path
     */
    private Path mSelectPath = new Path();

    /**
     * item的颜色
     */
    private int mItemColor;

    /**
     * item的左上角圆角半径
     */
    private float mItemLeftTopRadius;

    /**
     * item的右上角圆角半径
     */
    private float mItemRightTopRadius;

    /**
     * item的右下角圆角半径
     */
    private float mItemRightBottomRadius;

    /**
     * item的左下角圆角半径
     */
    private float mItemLeftBottomRadius;

    /**
     * 选中态矩形的颜色
     */
    private int mItemSelectRectColor;

    /**
     * 选中态矩形的线宽
     */
    private float mItemSelectRectSize;

    /**
     * 选中态矩形的圆角半径
     */
    private float mItemSelectRectRadius;

    /**
     * 选中态矩形的内边框圆角半径
     */
    private float mItemSelectRectInnerRadius;

    /**
     * 是否处于选中状态
     */
    private boolean mIsSelect;

    public ItemColorSelectView(Context context) {
        this(context, null);
    }

    public ItemColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every styled attribute is read once and falls back to the class defaults; default sizes go
     * through DisplayUtil.dp2px, while colors are used as given. The TypedArray is recycled before
     * the paint is built, so no attribute can be read after that point.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemColorSelectView);
        mItemColor = array.getColor(R.styleable.ItemColorSelectView_item_color, DEFAULT_ITEM_COLOR);
        mItemLeftTopRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_left_top_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_LEFT_TOP_RADIUS));
        mItemRightTopRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_right_top_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_RIGHT_TOP_RADIUS));
        mItemRightBottomRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_right_bottom_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_RIGHT_BOTTOM_RADIUS));
        mItemLeftBottomRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_left_bottom_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_LEFT_BOTTOM_RADIUS));
        mItemSelectRectColor = array.getColor(
                R.styleable.ItemColorSelectView_item_select_rect_color,
                DEFAULT_ITEM_SELECT_RECT_COLOR);
        mItemSelectRectSize = array.getDimension(
                R.styleable.ItemColorSelectView_item_select_rect_size,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_SIZE));
        mItemSelectRectRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_select_rect_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_RADIUS));
        mItemSelectRectInnerRadius = array.getDimension(
                R.styleable.ItemColorSelectView_item_select_rect_inner_radius,
                DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_INNER_RADIUS));
        array.recycle();

        // One paint fills both shapes in onDraw, and its color is set right before each fill, so
        // no color is fixed here.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mItemSelectRectSize);
    }

    /**
     * Rebuilds mPath and mSelectPath from the current view size. Before the first layout, getWidth
     * and getHeight are 0, so both paths stay empty until onSizeChanged calls this with real
     * sizes.
     */
    private void updatePath() {
        mPath.reset();

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Path.addRoundRect takes eight values: an x and a y radius for each corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Each corner repeats one value, so every
        // corner is a circular arc.
        float[] radii = new float[]{
                mItemLeftTopRadius, mItemLeftTopRadius,
                mItemRightTopRadius, mItemRightTopRadius,
                mItemRightBottomRadius, mItemRightBottomRadius,
                mItemLeftBottomRadius, mItemLeftBottomRadius
        };

        mPath.addRoundRect(rectF, radii, Path.Direction.CCW);

        // Ring corners follow the swatch. A square swatch corner (radius exactly 0) keeps
        // mItemSelectRectRadius outside and 0 inside, because new float arrays start at 0. A
        // rounded swatch corner gets its own radius minus SELECT_RADII_OFFSET outside and
        // mItemSelectRectInnerRadius inside.
        float[] selectOuterRadius = new float[8];
        float[] selectInnerRadius = new float[8];
        Arrays.fill(selectOuterRadius, mItemSelectRectRadius);
        if (mItemLeftTopRadius != 0) {
            // Example: with a left-top radius of 12 px, and dp2px turning the 1 dp offset into 3
            // px, the ring's outer corner radius is 12 - 3 = 9 px.
            selectOuterRadius[0] = mItemLeftTopRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectOuterRadius[1] = mItemLeftTopRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectInnerRadius[0] = mItemSelectRectInnerRadius;
            selectInnerRadius[1] = mItemSelectRectInnerRadius;
        }
        if (mItemRightTopRadius != 0) {
            selectOuterRadius[2] = mItemRightTopRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectOuterRadius[3] = mItemRightTopRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectInnerRadius[2] = mItemSelectRectInnerRadius;
            selectInnerRadius[3] = mItemSelectRectInnerRadius;
        }
        if (mItemRightBottomRadius != 0) {
            selectOuterRadius[4] = mItemRightBottomRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectOuterRadius[5] = mItemRightBottomRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectInnerRadius[4] = mItemSelectRectInnerRadius;
            selectInnerRadius[5] = mItemSelectRectInnerRadius;
        }
        if (mItemLeftBottomRadius != 0) {
            selectOuterRadius[6] = mItemLeftBottomRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectOuterRadius[7] = mItemLeftBottomRadius -
                    DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectInnerRadius[6] = mItemSelectRectInnerRadius;
            selectInnerRadius[7] = mItemSelectRectInnerRadius;
        }

        Path selectOuterPath = new Path();
        RectF selectOuterRectF = new RectF(0, 0, getWidth(), getHeight());
        selectOuterPath.addRoundRect(selectOuterRectF, selectOuterRadius, Path.Direction.CCW);

        // Insetting the inner box by mItemSelectRectSize on every side sets the ring width. For a
        // 100 x 60 view and a 4 px size, the inner box spans 4..96 by 4..56, which leaves a 4 px
        // band.
        RectF selectInnerRectF = new RectF(mItemSelectRectSize, mItemSelectRectSize,
                getWidth() - mItemSelectRectSize, getHeight() - mItemSelectRectSize);
        Path selectInnerPath = new Path();
        selectInnerPath.addRoundRect(selectInnerRectF, selectInnerRadius, Path.Direction.CW);

        mSelectPath.reset();
        // DIFFERENCE cuts the inner box out of the outer path in place, leaving only the band. The
        // band is then copied into the freshly reset mSelectPath, so no ring from an earlier size
        // or radius remains.
        selectOuterPath.op(selectInnerPath, Path.Op.DIFFERENCE);
        mSelectPath.addPath(selectOuterPath);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The color is set on every draw because the selected branch below leaves the paint
        // holding the ring color.
        mPaint.setColor(mItemColor);
        canvas.drawPath(mPath, mPaint);

        // The ring is filled on top of the swatch only while selected. The white check below
        // matches only opaque pure white (0xFFFFFFFF), so near-white or translucent colors still
        // get mItemSelectRectColor.
        if (mIsSelect) {
            // 白色item的选中边框改用浅灰色（#dedede），以免与item颜色混在一起
            if (mItemColor == Color.parseColor("#FFFFFF")) {
                mPaint.setColor(Color.parseColor("#dedede"));
            } else {
                mPaint.setColor(mItemSelectRectColor);
            }
            canvas.drawPath(mSelectPath, mPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The paths are built from getWidth and getHeight, which already hold the new size when
        // this callback runs, so they are rebuilt here.
        updatePath();
    }

    /**
     * Only the paint color depends on mItemColor, so the cached paths stay valid and a redraw is
     * enough.
     */
    public void setColor(int color) {
        mItemColor = color;
        invalidate();
    }

    /**
     * 设置item的选中状态
     *
     * @param select 是否选中
     */
    public void setItemSelect(boolean select) {
        // The ring path is kept built whether or not the item is selected, so toggling selection
        // only needs a redraw.
        mIsSelect = select;
        invalidate();
    }

    /**
     * 设置Item的圆角半径
     *
     * @param leftTopRadius     左上角圆角半径
     * @param rightTopRadius    右上角圆角半径
     * @param rightBottomRadius 右下角圆角半径
     * @param leftBottomRadius  左下角圆角半径
     */
    public void setRadius(float leftTopRadius, float rightTopRadius,
                          float rightBottomRadius, float leftBottomRadius) {
        // These values are used directly as path radii, so they are in pixels, unlike the XML
        // defaults, which pass through dp2px. A value of exactly 0 marks a square corner for the
        // ring rules in updatePath.
        mItemLeftTopRadius = leftTopRadius;
        mItemRightTopRadius = rightTopRadius;
        mItemRightBottomRadius = rightBottomRadius;
        mItemLeftBottomRadius = leftBottomRadius;
        // updatePath must run before invalidate so that the next onDraw fills paths built from the
        // new radii.
        updatePath();
        invalidate();
    }
}
