/*
 * A LinearLayout that paints a rounded rectangle inside its padding, drawn with a blurred shadow
 * layer. The constructor sets literal defaults and then replaces them with values from the
 * ShadowLayout styled attributes. onLayout puts the shadow on the paint from those fields. onDraw
 * draws the padded rounded rectangle with that paint after the children's background is drawn.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;

public class ShadowLayout extends LinearLayout {
    private Paint shadowPaint;
    private RectF  shadowRect;
    private float  shadowRadius;
    private float  cornerRadius;
    private int   shadowColor ;

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These literal defaults are overwritten below; the attribute fallbacks are 10 dp
        // converted to pixels instead.
        shadowRadius = 10f; // 设置默认阴影半径
        shadowColor = getContext().getColor(2131101661);
        cornerRadius = 10f; // 默认圆角半径
        initPaint();
        // A layout without a background skips onDraw unless drawing is turned on.
        setWillNotDraw(false);
        // Values are read by index within the ShadowLayout styleable array, and recycle releases
        // the TypedArray after the last read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        shadowRadius = a.getDimension(15, DisplayUtils.dpToPx(10f));
        cornerRadius = a.getDimension(2, DisplayUtils.dpToPx(10f));
        shadowColor = a.getInt(3, getContext().getColor(2131101661));
        a.recycle();
    }

    private void initPaint() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowRect = new RectF();
        // Hardware acceleration does not render setShadowLayer on shapes before API 28, so this
        // whole view draws through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取内边距
        int left = getPaddingStart();
        int right = getPaddingEnd();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // 设置背景矩形
        shadowRect.set(left, top, getWidth() - right, getHeight() - bottom);

        // 绘制带阴影效果的矩形
        canvas.drawRoundRect(shadowRect,cornerRadius,cornerRadius, shadowPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shadow is reapplied from the current fields on every layout pass, so changes to
        // radius or color show only after the next layout.
        shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);
    }
}
