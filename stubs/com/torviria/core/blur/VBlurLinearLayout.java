package com.torviria.core.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the widget SDK's blurred bar: a linear layout that keeps the views drawn over its
 * blurred material and draws a hairline divider along its bottom edge while the divider is on.
 */
public class VBlurLinearLayout extends LinearLayout {

    private final List<View> blurChildViews = new ArrayList<>();
    private final Paint dividerPaint = new Paint();
    private boolean dividerVisible = true;

    public VBlurLinearLayout(Context context) {
        this(context, null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerPaint.setColor(0x1f000000);
        setWillNotDraw(false);
    }

    /** The bar's blur settings; the blur alpha (0-255) is the alpha of its background. */
    public class BlurParams {
        public void setBlurAlpha(int alpha) {
            if (getBackground() != null) {
                getBackground().mutate().setAlpha(alpha);
            }
        }
    }

    private final BlurParams blurParams = new BlurParams();

    public BlurParams getBlurParams() {
        return blurParams;
    }

    /** A view that lies over this bar's material and is blurred with it. */
    public void addBlurChildView(View view) {
        if (view != null && !blurChildViews.contains(view)) {
            blurChildViews.add(view);
        }
    }

    public void setDividerVisibility(boolean visible) {
        if (dividerVisible != visible) {
            dividerVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerVisible) {
            float h = Math.max(1f, getResources().getDisplayMetrics().density * 0.5f);
            canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), dividerPaint);
        }
    }
}
