/*
 * Draws ruled guide lines for a doodle area behind its child views. Widths, colors and line count
 * come from styled attributes and are turned into two paints once. dispatchDraw picks by style
 * between side borders, horizontal rules with borders, or a grid. Horizontal rules are shifted by
 * the drag distance so they move with it, and both setters request a redraw.
 */
package com.android.notes.tuya.editnote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.StaticUtils;

public class EditGraffitiGuideline extends View {
    /**
     * 1 gives horizontal rules plus borders, 2 gives a grid, and any other value, including the
     * default 0, gives borders only.
     */
    private int guidelineStyle; //标尺类型

    /**
     * Besides the number of vertical lines, this sets the spacing of all lines through the gap
     * formula in dispatchDraw. The default is 16.
     */
    private int lineCount;

    private float lineWidth;

    private int lineColor;

    private float borderWidth;

    private int borderColor;

    private int dragTopDistance; //拖动顶部的距离

    private Paint linePaint;

    private Paint borderPaint;

    public EditGraffitiGuideline(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditGraffitiGuideline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes every field keeps its Java default of zero, including width, count
        // and color, instead of the XML defaults.
        if (attrs != null) {
            readAttributes(attrs);
        }
        // The paints are built after the attributes are read, so they take the resolved widths and
        // colors.
        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().
                obtainStyledAttributes(attrs, R.styleable.EditGraffitiGuideline);
        guidelineStyle = typedArray.getInt(R.styleable.EditGraffitiGuideline_guidelineStyle, 0);
        lineCount = typedArray.getInt(R.styleable.EditGraffitiGuideline_lineCount,16);
        lineWidth = typedArray.getDimension(R.styleable.EditGraffitiGuideline_lineWidth,
                DisplayUtils.dpToPx(1));
        lineColor = typedArray.getColor(R.styleable.EditGraffitiGuideline_lineColor,
                getContext().getColor(R.color.tuya_guideline_line_color));
        borderWidth = typedArray.getDimension(R.styleable.EditGraffitiGuideline_borderWidth,
                DisplayUtils.dpToPx(1));
        borderColor = typedArray.getColor(R.styleable.EditGraffitiGuideline_borderColor,
                getContext().getColor(R.color.notes_divider_color));
        typedArray.recycle();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        StaticUtils.switchCanvasNightMode(canvas, 0);
        // The gap divides the width minus one stroke into lineCount-1 equal steps. For example,
        // width 1000, lineWidth 2 and 16 lines give 998 / 15 ≈ 66.53, and the same gap is used for
        // horizontal rules.
        float lineGap = (getWidth() - lineWidth) / (lineCount - 1);
        switch (guidelineStyle) {
            case 1:
                drawHorizontalLines(canvas, lineGap);
                drawBorders(canvas);
                break;
            case 2:
                drawHorizontalLines(canvas, lineGap);
                drawVerticalLines(canvas, lineGap);
                break;
            default:
                drawBorders(canvas);
                break;
        }

        // Children are drawn after the lines, so they appear on top of them.
        super.dispatchDraw(canvas);

    }

    private void drawHorizontalLines(Canvas canvas, float lineGap) {
        // The offset keeps the rules aligned with the dragged content. With gap 50, a drag of 120
        // leaves 20 and gives offset 30, a drag of -120 gives offset 20, and an exact multiple
        // gives 0.
        float dItem = dragTopDistance % lineGap;
        if (dItem < 0) {
            dItem = Math.abs(dItem);
        } else if (dItem > 0) {
            dItem = lineGap - dItem; //取反
        }
        // The loop is inclusive, so one extra line is drawn and the shifted rules still reach the
        // bottom. For example, height 500 with gap 66.53 gives count 7 and lines i = 0..7.
        int count = (int) (getHeight() / lineGap);
        for (int i = 0; i <= count; i++) {
            float top = i * lineGap + dItem;
            // Adding half the stroke width centres the stroke below y = top, so the first rule is
            // not half clipped at the edge.
            canvas.drawLine(0, top + lineWidth / 2, getMeasuredWidth(), top + lineWidth / 2, linePaint);
        }
    }

    /**
     * Each border is inset by half its stroke width, so the whole stroke lies inside the view.
     */
    private void drawBorders(Canvas canvas) {
        //左边的边线
        canvas.drawLine(borderWidth / 2, 0, borderWidth / 2, getMeasuredHeight(), borderPaint);
        //右边的边线
        canvas.drawLine(getMeasuredWidth() - borderWidth / 2, 0,
                getMeasuredWidth() - borderWidth / 2, getMeasuredHeight(), borderPaint);
    }

    private void drawVerticalLines(Canvas canvas, float lineGap) {
        for (int i = 0; i < lineCount; i++) {
            // The last line sits at (lineCount-1)·gap, which equals width minus lineWidth, so with
            // the half-stroke offset it ends exactly at the right edge.
            float left = i * lineGap;
            canvas.drawLine(left + lineWidth / 2, 0, left + lineWidth / 2, getMeasuredHeight(), linePaint);
        }
    }

    /**
     * Pixel distance the content has been dragged, used only to offset horizontal rules.
     */
    public void setDragTopDistance(int dragTopDistance) {
        this.dragTopDistance = dragTopDistance;
        invalidate();
    }

    public void setGuidelineStyle(int guidelineStyle) {
        this.guidelineStyle = guidelineStyle;
        invalidate();
    }

}
