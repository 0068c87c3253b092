/*
 * Draws a note-list row background. By default it fills a rounded shape with fillPaint, can tint
 * it with a stick-top color, and can add a small colored bar at the start edge. onMeasure rebuilds
 * every path from the measured size, and draw chooses among them using the selected, stickTop and
 * showIndicator flags. Setting a background drawable switches to a second mode that clips the
 * normal image-view drawing to the same shape, and setIndicator switches back to the painted mode.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.notes.R;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;

public class NotesListItemBgView extends AppCompatImageView {

    private Context mContext;
    private Path roundRectPath;
    private Path selectedPath;
    private Path leftCornerPath;
    private Path rightCornerPath;
    private Paint fillPaint;
    private Paint indicatorPaint;
    private boolean showIndicator = false;
    private int stickTopColor;
    private int bgColor = 0xff000000;
    private float radius;
    private float cornerWidth;
    private float cornerHeight;
    /**
     * When true, draw paints the paths itself and never calls super.draw, so the image and any
     * background drawable are not shown. When false, super.draw runs inside the clip.
     */
    private boolean useDefaultDraw = true;
    private boolean selected = false;
    /**
     * Corner radii in Path order (top-left, top-right, bottom-right, bottom-left, each as an x and
     * y pair). The selected shape keeps square top corners and rounds only the bottom ones.
     */
    private float[] radii;
    private float[] leftRadii;
    private float[] rightRadii;
    private boolean stickTop = false;

    public NotesListItemBgView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NotesListItemBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public NotesListItemBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        StaticUtils.switchViewNightMode(this, 0);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.notes_list_item_border_width));
        fillPaint.setColor(ContextCompat.getColor(mContext, R.color.notes_list_item_default_bg_color));
        stickTopColor = ContextCompat.getColor(mContext, R.color.notes_list_item_stick_top_bg_color);
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        roundRectPath = new Path();
        selectedPath = new Path();
        leftCornerPath = new Path();
        rightCornerPath = new Path();
        radius = ResourceUtils.getDimenPixelSize(R.dimen.notes_list_item_radius);
        // The bar size scales with StaticUtils.fontScaleBig; at a scale of 1 it is 3dp wide and
        // 18dp tall.
        cornerWidth = StaticUtils.dipToPx(mContext, 3) * StaticUtils.fontScaleBig;
        cornerHeight = StaticUtils.dipToPx(mContext, 18) * StaticUtils.fontScaleBig;
        radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        // Truncated to whole pixels; rightRadii below is the same array object, not a copy.
        int leftRadius = (int) (StaticUtils.dipToPxFloat(mContext, 1.5F) * StaticUtils.fontScaleBig);
        leftRadii = new float[]{leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius, leftRadius};
        rightRadii = leftRadii;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        roundRectPath.reset();
        selectedPath.reset();
        roundRectPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radius, radius, Path.Direction.CW);
        selectedPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radii, Path.Direction.CW);
        leftCornerPath.reset();
        // Centers the bar vertically: for a 200px row and a 54px bar, top is 73 and bottom is 127.
        float top = (getMeasuredHeight() - cornerHeight) / 2F;
        float bottom = top + cornerHeight;
        leftCornerPath.addRoundRect(new RectF(0, top, cornerWidth, bottom), leftRadii, Path.Direction.CW);
        rightCornerPath.reset();
        rightCornerPath.addRoundRect(new RectF(getMeasuredWidth() - cornerWidth, top, getMeasuredWidth(), bottom), rightRadii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        StaticUtils.switchCanvasNightMode(canvas, 0);
        if (!useDefaultDraw) {
            // save/restore limits the clip to this branch's drawing.
            canvas.save();
            canvas.clipPath(selected ? selectedPath : roundRectPath);
            if (stickTop) {
                canvas.drawColor(stickTopColor);
            }
            super.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawPath(selected ? selectedPath : roundRectPath, fillPaint);
            // The stick-top color covers the fill, clipped to the same shape so the rounded
            // corners are kept.
            if (stickTop) {
                canvas.clipPath(selected ? selectedPath : roundRectPath);
                canvas.drawColor(stickTopColor);
            }
            if (showIndicator) {
                // The bar goes on the left edge, or on the right edge in right-to-left layouts.
                if (!StaticUtils.isRtlLayout()) {
                    canvas.drawPath(leftCornerPath, indicatorPaint);
                } else {
                    canvas.drawPath(rightCornerPath, indicatorPaint);
                }
            }
        }
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setReserved(boolean reserved) {
        // No-op.
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Any background drawable switches to the clipped super.draw mode.
        super.setBackgroundResource(resid);
        useDefaultDraw = false;
        invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        useDefaultDraw = false;
        invalidate();
    }

    /**
     * The bar color is only updated when the bar is shown, so hiding it keeps the last color. This
     * also returns to the painted mode even if a background drawable was set.
     */
    public void setIndicator(boolean visible, int barColor) {
        showIndicator = visible;
        if (showIndicator) {
            indicatorPaint.setColor(barColor);
        }
        useDefaultDraw = true;
        invalidate();
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable bgDrawable = getBackground();
        if (null != bgDrawable) {
            bgDrawable.setAlpha(alpha);
        }
        invalidate();
    }

    public void setStickTop(boolean stickTop) {
        this.stickTop = stickTop;
        invalidate();
    }

    /**
     * Also turns stick-top on; a later setStickTop(false) turns it off but keeps this color.
     */
    public void setStickTopBgColor(int bgColor) {
        this.stickTopColor = bgColor;
        this.stickTop = true;
        invalidate();
    }

    /** Moves the background with the row's sliding content. */
    public void setOffsetX(float offsetX) {
        setTranslationX(offsetX);
    }
}
