/*
 * Draws a recent-colour swatch: a filled rounded rectangle covering the view, with a thin
 * translucent outline on top. Radius and outline width come from XML attributes with dp defaults,
 * and nothing changes them after construction. Both paths are built from the current size in
 * onSizeChanged. setColor and updateStrokeColor only change paint colours and repaint.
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

/**
 * <pre>
 *     desc   : 最近色彩颜色控件
 * </pre>
 */
public class ItemRecentColorSelectView extends View {

    private static final float DEFAULT_ITEM_BORDER_WIDTH = 0.5f;

    private static final int DEFAULT_ITEM_COLOR = Color.WHITE;
    private static final float DEFAULT_ITEM_RADIUS = 2.0f;
    // 白色主题下的描边颜色(alpha=0.1，dp=0.5)
    private static final int BORDER_COLOR_LIGHT = Color.argb(0.1f, 0, 0, 0);
    // 深色主题下的描边颜色(alpha=0.1，dp=0.5)
    private static final int BORDER_COLOR_DARK = Color.argb(0.1f, 1, 1, 1);

    /**
     * Swatch fill. It is applied to the fill paint on each draw, so setColor needs no path work.
     */
    private int mItemColor;
    private float mItemRadius;
    /**
     * Outline stroke width in pixels. It also sets how far the outline path is inset.
     */
    private float mBorderWidth;

    private Paint mColorPaint;
    private Paint mBorderPaint;
    private final Path mColorPath = new Path();
    private final Path mBorderPath = new Path();

    public ItemRecentColorSelectView(Context context) {
        this(context, null);
    }

    public ItemRecentColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRecentColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ItemRecentColorSelectView, 0, 0);
        mItemColor = t.getColor(R.styleable.ItemRecentColorSelectView_item_color, DEFAULT_ITEM_COLOR);
        mItemRadius = t.getDimension(R.styleable.ItemRecentColorSelectView_item_radius, DisplayUtil.dp2px(context, DEFAULT_ITEM_RADIUS));
        mBorderWidth = t.getDimension(R.styleable.ItemRecentColorSelectView_item_border_width, DisplayUtil.dp2px(context, DEFAULT_ITEM_BORDER_WIDTH));
        t.recycle();

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // Starts with the light-theme outline, black at 10% alpha. Color.argb with float arguments
        // reads each channel from 0 to 1, so the dark variant is white at 10% alpha.
        mBorderPaint.setColor(BORDER_COLOR_LIGHT);
    }

    /**
     * 更新路径
     */
    private void updatePath() {
        // Both paths are reused across size changes, so they are cleared before being rebuilt.
        mColorPath.reset();
        mBorderPath.reset();

        // 绘制边框的矩形
        RectF borderRect = new RectF(
                mBorderWidth / 2,
                mBorderWidth / 2,
                getWidth() - mBorderWidth / 2,
                getHeight() - mBorderWidth / 2
        );
        // A stroke is centred on its path, so the rect is inset by half the width and the radius
        // reduced by the same amount. The outline then stays inside the bounds, and its outer edge
        // follows the fill's corner. Example: 0.5dp at density 2 is 1px, so the inset is 0.5px and
        // a 4px radius becomes 3.5px.
        PathUtil.addRoundRect(
                mBorderPath,
                borderRect,
                mItemRadius - mBorderWidth / 2,
                mItemRadius - mBorderWidth / 2,
                Path.Direction.CW
        );

        // 绘制颜色圆角矩形
        RectF colorRect = new RectF(0, 0, getWidth(), getHeight());
        // The fill covers the whole view with the full, unreduced radius.
        PathUtil.addRoundRect(mColorPath, colorRect, mItemRadius, mItemRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mColorPaint.setColor(mItemColor);
        canvas.drawPath(mColorPath, mColorPaint);

        // Drawn after the fill so the outline overlays the swatch edge.
        canvas.drawPath(mBorderPath, mBorderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change both paths are empty and nothing is drawn.
        updatePath();
    }

    /**
     * 设置item颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        mItemColor = color;
        invalidate();
    }

    public void updateStrokeColor(boolean isDarkMode) {
        // Only the outline paint colour changes; the geometry stays as built.
        mBorderPaint.setColor(isDarkMode ? BORDER_COLOR_DARK : BORDER_COLOR_LIGHT);
        invalidate();
    }
}
