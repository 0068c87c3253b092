/*
 * Draws a round swatch that fills the view's shorter side with either a solid color or, when a
 * bitmap resource is configured, that bitmap tiled through a shader scaled to the view height.
 * Attributes are read once at construction. The shader is built only in onSizeChanged, so a bitmap
 * swatch paints as a plain color until its first size is known. A plain white swatch gets a thin
 * fixed-color outline. A selected swatch adds a ring around a smaller inner circle, and bitmap
 * swatches also fill that inner circle with the draw color.
 */
package com.vivo.penengine.common.view;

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
import android.view.View;
import android.widget.Button;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DisplayUtil;

/**
 * @description 自定义颜色视图
 */
public class CircleColorView extends View {
    /**
     * Both defaults are in dp and go through dp2px only when the ring_width or inner_radius
     * attribute is absent.
     */
    private static final float DEFAULT_RING_WIDTH = 1.5f;
    private static final float DEFAULT_INNER_RADIUS = 8;
    private int drawColor;
    private boolean selected;
    private Paint paint;

    private BitmapShader bitmapShader;
    private Bitmap drawBitmap;
    public float ringWidth, innerRadius;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleColorView);
        drawColor = typedArray.getColor(R.styleable.CircleColorView_draw_color, Color.BLACK);
        innerRadius = typedArray.getDimension(R.styleable.CircleColorView_inner_radius,
                DisplayUtil.dp2px(context, DEFAULT_INNER_RADIUS));
        ringWidth = typedArray.getDimension(R.styleable.CircleColorView_ring_width,
                DisplayUtil.dp2px(context, DEFAULT_RING_WIDTH));

        // -1 marks that no bitmap is set; the decoded bitmap is kept unscaled as the source from
        // which each size change builds a fresh shader.
        int bitmapResId = typedArray.getResourceId(R.styleable.CircleColorView_bitmap_resId, -1);
        if (bitmapResId != -1) {
            drawBitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        }
        selected = typedArray.getBoolean(R.styleable.CircleColorView_draw_selected, false);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setFilterBitmap(true);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reported as a Button so accessibility services announce the swatch as something to
        // press.
        return Button.class.getName();
    }

    public int getDrawColor() {
        return drawColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;

        // The single Paint is left in STROKE style and without a shader by the outline and ring
        // passes, so every frame first restores fill style and clears the shader.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        if (bitmapShader != null) {
            paint.setShader(bitmapShader);
        } else {
            paint.setColor(drawColor);
        }
        // Radius min(cx, cy) fits the shorter side; a 40x30 view gives center (20, 15) and radius
        // 15.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);

        // Radius minus 1 with a 2-pixel stroke puts the outline's outer edge exactly on the fill's
        // edge.
        if (bitmapShader == null && drawColor == Color.WHITE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xffd1d1d1);
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - 1, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(drawColor);
        }

        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setShader(null);
            // The ring is white except on a white swatch, where it takes the outline color so it
            // stays distinct from the fill.
            paint.setColor(drawColor != Color.WHITE ? Color.WHITE : 0xffd1d1d1);
            // The stroke is centered on its path, so radius innerRadius + ringWidth / 2 makes the
            // ring span innerRadius to innerRadius + ringWidth; with the defaults that is 8dp to
            // 9.5dp.
            canvas.drawCircle(cx, cy, innerRadius + ringWidth / 2, paint);

            if (bitmapShader != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawColor);
                canvas.drawCircle(cx, cy, innerRadius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawBitmap != null) {
            // s scales the bitmap to the view height, e.g. h 60 and a 120-pixel-high bitmap give s
            // 0.5; tiles repeat horizontally and mirror vertically.
            float s = h * 1.0f / drawBitmap.getHeight();
            bitmapShader = new BitmapShader(BitmapUtil.scaleBitmap(drawBitmap, s, s), Shader.TileMode.REPEAT,
                    Shader.TileMode.MIRROR);
        }
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // The local flag is what onDraw reads, so it is updated alongside View's own selected
        // state and followed by a redraw.
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }
}
