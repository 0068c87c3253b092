/*
 * Draws one colour swatch as a rounded rectangle with its own radius per corner and, while
 * selected, a filled ring just inside its edge. Radii, colours and ring sizes come from XML
 * attributes with dp defaults. updatePath rebuilds both outlines from the current width and
 * height, and it runs after every size change and after setRadius. setColor and setItemSelect only
 * repaint. onDraw fills the swatch first and then the ring on top, using one shared paint whose
 * colour it switches between the two.
 */
package com.vivo.penengine.common.view;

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
import com.vivo.penengine.common.util.PathUtil;

import java.util.Arrays;

/**
 * <pre>
 *     desc   : 色彩颜色控件
 * </pre>
 */
public class ItemColorSelectView extends View {

    private static final int DEFAULT_ITEM_COLOR = Color.RED;
    private static final int DEFAULT_ITEM_LEFT_TOP_RADIUS = 0;
    private static final int DEFAULT_ITEM_RIGHT_TOP_RADIUS = 0;
    private static final int DEFAULT_ITEM_RIGHT_BOTTOM_RADIUS = 0;
    private static final int DEFAULT_ITEM_LEFT_BOTTOM_RADIUS = 0;
    private static final int DEFAULT_ITEM_SELECT_RECT_COLOR = Color.WHITE;
    private static final float DEFAULT_ITEM_SELECT_RECT_SIZE = 1.5f;
    private static final int DEFAULT_ITEM_SELECT_RECT_RADIUS = 1;
    private static final int DEFAULT_ITEM_SELECT_RECT_INNER_RADIUS = 6;

    /**
     * Fill colour of the swatch. onDraw also compares it with opaque white to pick the ring
     * colour.
     */
    private int mItemColor;
    private float mItemLeftTopRadius;
    private float mItemRightTopRadius;
    private float mItemRightBottomRadius;
    private float mItemLeftBottomRadius;

    /**
     * Ring colour for every swatch except opaque white. The default is white, which would match a
     * white swatch, so white swatches get a fixed grey instead.
     */
    private int mItemSelectRectColor;
    /**
     * Ring thickness. The inner cut-out rectangle is inset by this much on every side.
     */
    private float mItemSelectRectSize;
    /**
     * Outer radius for ring corners whose swatch corner is square (radius 0).
     */
    private float mItemSelectRectRadius;
    /**
     * Inner radius for ring corners whose swatch corner is rounded. Square corners keep an inner
     * radius of 0.
     */
    private float mItemSelectRectInnerRadius;
    private boolean mIsSelect;
    private Paint mPaint;
    /**
     * Swatch outline, rebuilt in place by updatePath and never reallocated.
     */
    private final Path mPath = new Path();
    /**
     * Ring outline: the outer round rect minus the inset inner one. It is drawn only while
     * selected.
     */
    private final Path mSelectPath = new Path();

    /**
     * Same value as Color.WHITE. onDraw matches it exactly, so a white with any other alpha does
     * not count.
     */
    private static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    private static final int COLOR_NEAR_WHITE = Color.parseColor("#dedede");
    /**
     * Amount in dp by which a rounded ring corner is made tighter than the matching swatch corner.
     */
    private static final int SELECT_RADII_OFFSET = 1;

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

    private void init(Context context, AttributeSet attrs) {
        // No default style is passed, so any attribute missing from XML falls back to its dp
        // default converted to pixels.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ItemColorSelectView);
        mItemColor = t.getColor(R.styleable.ItemColorSelectView_item_color, DEFAULT_ITEM_COLOR);
        mItemLeftTopRadius = t.getDimension(R.styleable.ItemColorSelectView_item_left_top_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_LEFT_TOP_RADIUS));
        mItemRightTopRadius = t.getDimension(R.styleable.ItemColorSelectView_item_right_top_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_RIGHT_TOP_RADIUS));
        mItemRightBottomRadius = t.getDimension(R.styleable.ItemColorSelectView_item_right_bottom_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_RIGHT_BOTTOM_RADIUS));
        mItemLeftBottomRadius = t.getDimension(R.styleable.ItemColorSelectView_item_left_bottom_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_LEFT_BOTTOM_RADIUS));

        mItemSelectRectColor = t.getColor(R.styleable.ItemColorSelectView_item_select_rect_color, DEFAULT_ITEM_SELECT_RECT_COLOR);
        mItemSelectRectSize = t.getDimension(R.styleable.ItemColorSelectView_item_select_rect_size, DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_SIZE));
        mItemSelectRectRadius = t.getDimension(R.styleable.ItemColorSelectView_item_select_rect_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_RADIUS));
        mItemSelectRectInnerRadius = t.getDimension(R.styleable.ItemColorSelectView_item_select_rect_inner_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_SELECT_RECT_INNER_RADIUS));
        // Returned once all values are read; the array must not be used after this.
        t.recycle();
        // One paint is shared by swatch and ring and stays in FILL style, so the ring is painted
        // as the filled area between two outlines.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mItemSelectRectSize);
    }

    /**
     * 更新路径
     */
    private void updatePath() {
        // Both paths use the view's current size, so a call before layout gives zero-size shapes
        // until onSizeChanged runs this again.
        mPath.reset();

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // Radii go as x,y pairs for top-left, top-right, bottom-right and bottom-left, the same
        // order the ring arrays use below.
        float[] outerRadii = new float[]{
                mItemLeftTopRadius, mItemLeftTopRadius,
                mItemRightTopRadius, mItemRightTopRadius,
                mItemRightBottomRadius, mItemRightBottomRadius,
                mItemLeftBottomRadius, mItemLeftBottomRadius
        };
        PathUtil.addRoundRect(mPath, rect, outerRadii, Path.Direction.CCW);

        // Ring radii start with the outer radius at mItemSelectRectRadius on every corner and the
        // inner radius at 0. The four blocks below change only corners whose swatch radius is
        // non-zero.
        float[] selectRectOuterRadii = new float[8];
        float[] selectRectInnerRadii = new float[8];
        Arrays.fill(selectRectOuterRadii, mItemSelectRectRadius);

        // 构建用作选择框的外圆角
        if (mItemLeftTopRadius != 0) {
            // Example at density 2: a 12px swatch corner gives a ring outer corner of 12 - 2 =
            // 10px and an inner corner of mItemSelectRectInnerRadius (6dp = 12px by default).
            selectRectOuterRadii[0] = mItemLeftTopRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectRectOuterRadii[1] = mItemLeftTopRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);

            selectRectInnerRadii[0] = mItemSelectRectInnerRadius;
            selectRectInnerRadii[1] = mItemSelectRectInnerRadius;
        }

        if (mItemRightTopRadius != 0) {
            selectRectOuterRadii[2] = mItemRightTopRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectRectOuterRadii[3] = mItemRightTopRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);

            selectRectInnerRadii[2] = mItemSelectRectInnerRadius;
            selectRectInnerRadii[3] = mItemSelectRectInnerRadius;
        }

        if (mItemRightBottomRadius != 0) {
            selectRectOuterRadii[4] = mItemRightBottomRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectRectOuterRadii[5] = mItemRightBottomRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);

            selectRectInnerRadii[4] = mItemSelectRectInnerRadius;
            selectRectInnerRadii[5] = mItemSelectRectInnerRadius;
        }

        if (mItemLeftBottomRadius != 0) {
            selectRectOuterRadii[6] = mItemLeftBottomRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);
            selectRectOuterRadii[7] = mItemLeftBottomRadius - DisplayUtil.dp2px(getContext(), SELECT_RADII_OFFSET);

            selectRectInnerRadii[6] = mItemSelectRectInnerRadius;
            selectRectInnerRadii[7] = mItemSelectRectInnerRadius;
        }

        Path selectRectOuterPath = new Path();
        PathUtil.addRoundRect(selectRectOuterPath, rect, selectRectOuterRadii, Path.Direction.CCW);

        // 用作选择框的内矩形
        RectF innerRect = new RectF(mItemSelectRectSize, mItemSelectRectSize, getWidth() - mItemSelectRectSize, getHeight() - mItemSelectRectSize);
        // The inner rect is inset by the ring thickness, so subtracting it leaves a band that
        // thick along each side.
        Path selectRectInnerPath = new Path();
        PathUtil.addRoundRect(selectRectInnerPath, innerRect, selectRectInnerRadii, Path.Direction.CW);

        // Reset first because addPath appends; without it, old rings would pile up on every resize
        // or setRadius call.
        mSelectPath.reset();
        // DIFFERENCE changes selectRectOuterPath in place, keeping only the area outside the inner
        // rect.
        selectRectOuterPath.op(selectRectInnerPath, Path.Op.DIFFERENCE);
        mSelectPath.addPath(selectRectOuterPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set on every draw because the paint is shared with the ring, which changes its colour
        // below.
        mPaint.setColor(mItemColor);
        canvas.drawPath(mPath, mPaint);

        if (mIsSelect) {
            // Example: with default attributes the ring colour is white, so a white swatch gets
            // the #dedede ring instead.
            if (mItemColor == COLOR_WHITE) {
                // 如果是白色的话
                mPaint.setColor(COLOR_NEAR_WHITE);
            } else {
                // 选择框的颜色
                mPaint.setColor(mItemSelectRectColor);
            }

            canvas.drawPath(mSelectPath, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both paths depend on width and height, so they are rebuilt here rather than on every
        // draw.
        updatePath();
    }

    /**
     * 设置item颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        // Only the fill colour changes, so the paths stay as they are and a repaint is enough.
        mItemColor = color;
        invalidate();
    }

    /**
     * 设置是否选择该颜色项
     *
     * @param select 是否选择
     */
    public void setItemSelect(boolean select) {
        // Selection only decides whether onDraw paints mSelectPath; no path rebuild is needed.
        mIsSelect = select;
        invalidate();
    }

    /**
     * 设置圆角和半径
     *
     * @param leftTop     左上角
     * @param rightTop    右上角
     * @param rightBottom 右下角
     * @param leftBottom  左下角
     */
    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Values are in pixels, unlike the dp defaults. The paths are rebuilt at once, at zero
        // size if the view has not been laid out yet.
        mItemLeftTopRadius = leftTop;
        mItemRightTopRadius = rightTop;
        mItemRightBottomRadius = rightBottom;
        mItemLeftBottomRadius = leftBottom;
        updatePath();
        invalidate();
    }
}
