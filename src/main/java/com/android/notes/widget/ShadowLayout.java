/*
 * A LinearLayout that paints a white rounded rectangle with a soft shadow beneath its children in
 * day mode. The rectangle is recomputed on each measure pass, inset 4dp inside the padding on
 * every side. dispatchDraw draws it before the children, and in night mode nothing extra is drawn.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class ShadowLayout extends LinearLayout {
    private RectF contentBounds = new RectF();


    private Paint shadowPaint;
    private Context hostContext;
    private int cornerRadius;

    public ShadowLayout(Context context) {
        super(context);
        initShadow(context);
    }

    public ShadowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initShadow(context);
    }

    public ShadowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow(context);
    }


    private void initShadow(Context context) {
        this.hostContext = context;
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        //设置阴影
        shadowPaint.setShadowLayer(80f, 0, 0, context.getColor(R.color.shadow_color));
        // A shadow radius of 80 with zero offset spreads the shadow evenly on all sides of the
        // rectangle.
        setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.notes_list_item_radius);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //设置阴影大小
        int shadow2content = StaticUtils.dipToPx(hostContext, 4);
        // Example: a 200x100 measurement with no padding and 8px for 4dp gives bounds from (8,8)
        // to (192,92).
        Rect rect = new Rect(shadow2content + getPaddingStart(), shadow2content + getPaddingTop(),
                getMeasuredWidth() - getPaddingEnd() - shadow2content, getMeasuredHeight() - getPaddingBottom() - shadow2content);
        contentBounds = new RectF(rect);
    }

    /**
     * Exposes the corner radius read from notes_list_item_radius to subclasses.
     */
    protected int getRoundRadius() {
        return cornerRadius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // StaticUtils.isNightMode is checked on every draw, unlike the shadow color, which is set
        // once in initShadow.
        if (!StaticUtils.isNightMode) {
            canvas.drawRoundRect(contentBounds, cornerRadius, cornerRadius, shadowPaint);
        }
        super.dispatchDraw(canvas);
    }


}
