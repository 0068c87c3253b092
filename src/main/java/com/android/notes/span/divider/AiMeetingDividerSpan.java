/*
 * Draws the AI meeting divider as a horizontal dashed line, vertically centred in the line box and
 * shifted by a size-dependent offset. The paint is built in initPaint and reused by every
 * drawContent call, and duplicate copies the type, size, color and activation into a new span.
 */
package com.android.notes.span.divider;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.android.notes.utils.DisplayUtils;

/**
 * AI会议分割线的样式，绘制为虚线
 */
public class AiMeetingDividerSpan extends NotesDividerSpan {

    private static final String TAG = "AiMeetingDividerSpan";

    private Paint mPaint;
    /**
     * Read once when the class loads, from the inherited static context, so that context must
     * exist before first use; it serves both as the stroke width and as the height removed when
     * centring.
     */
    private static int sHeight = sContext.getResources().getDimensionPixelSize(2131165548);

    @Override
    public AiMeetingDividerSpan duplicate() {
        return new AiMeetingDividerSpan(mSize, mColor, mActivated);
    }

    /**
     * The fields are assigned before measure() so that measurement runs with this span's size,
     * color and activation.
     */
    public AiMeetingDividerSpan(int size, int color, boolean activated) {
        mType = 3;
        mSize = size;
        mColor = color;
        mActivated = activated;
        measure();
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                            Paint paint) {
        //绘制虚线
        int space = (bottom - top - sHeight) / 2;
        int heightStyle = DividerStyleMapping.getTranslationY(-1, mSize);
        // Saving and restoring keeps the translation from shifting anything the canvas draws after
        // this span.
        canvas.save();
        canvas.translate(0, heightStyle);
        canvas.drawLine(0, top + space, getWidth(), top + space, mPaint);
        canvas.restore();
    }

    @Override
    public int getStyleType() {
        return 56;
    }

    @Override
    protected void initPaint(int color) {
        mPaint = new Paint();
        // The stroke color comes from DividerColor.DEFAULT, not from the color argument, so every
        // AI meeting divider uses the same color.
        int keyInt = DividerColor.DEFAULT.getColorInt();
        // Dash pattern of 5dp drawn, then 3dp gap, converted to pixels, starting at phase 0.
        DashPathEffect effect = new DashPathEffect(new float[]{DisplayUtils.dpToPx(5.0F),
                DisplayUtils.dpToPx(3.0F)}, 0);
        mPaint.setPathEffect(effect);
        mPaint.setColor(keyInt);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(sHeight);
        mPaint.setAntiAlias(true);
    }
}
