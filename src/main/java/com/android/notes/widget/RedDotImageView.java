/*
 * An ImageView that paints a filled red circle over its image. onSizeChanged places the circle
 * from the view size, and onDraw draws it while dotVisible is true. initDot sets the radius from
 * screen density, and a styled boolean picks between two placement formulas.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class RedDotImageView extends ImageView {
    private int dotRadius = 8;

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.RedDotImageView);
            if (null != arr) {
                // Index 0 is the first attribute of the RedDotImageView styleable and defaults to
                // true when absent. Field initializers run before this constructor body, so the
                // anchorToEdge = true declaration does not overwrite this value.
                anchorToEdge = arr.getBoolean(0, true);
                arr.recycle();
            }
        }
        initDot();
    }

    private Paint dotPaint;
    private boolean dotVisible = true;
    private int viewWidth;
    private int viewHeight;
    private int dotCenterX;
    private int dotCenterY;
    private boolean anchorToEdge = true;

    private void initDot() {
        float density = getResources().getDisplayMetrics().density;
        // Densities up to 2 get a 3dp radius and denser screens get 2.5dp. Either result replaces
        // the 8 set at declaration.
        if (density <= 2f) {
            dotRadius = StaticUtils.dipToPxFloat(getContext(), 3f);
        } else {
            dotRadius = StaticUtils.dipToPxFloat(getContext(), 2.5f);
        }

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setFilterBitmap(true);
        int color = getResources().getColor(R.color.red_dot_color);
        dotPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        NoteLog.debug("RedDotImageView", "radius : " + dotRadius);

        // Example with anchorToEdge, a 100x60 view and radius 8: x = |100 - 32| = 68 and y = 30 -
        // 24 = 6.
        if (anchorToEdge) {
            dotCenterX = Math.abs(viewWidth - (dotRadius * 4));
            dotCenterY = viewHeight / 2 - (dotRadius * 3);
        } else {
            dotCenterX = viewWidth - StaticUtils.dipToPx(getContext(), 5);
            dotCenterY = StaticUtils.dipToPx(getContext(), 15);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dotVisible) {
            canvas.save();
            canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, dotPaint);
            canvas.restore();
        }
    }

    public void setDotVisibility(boolean visible) {
        dotVisible = visible;
        invalidate();
    }
}
