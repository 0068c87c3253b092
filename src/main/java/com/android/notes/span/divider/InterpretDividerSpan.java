/*
 * Draws the simultaneous interpretation divider as a dashed horizontal stroke, with an optional
 * text label centered in a break in the middle. The paint ignores the span's color key: it uses a
 * fixed color resource and sHeight as the stroke width. When there is a label, the line becomes
 * two segments that each stop 10dp short of the text.
 */
package com.android.notes.span.divider;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DisplayUtils;

/**
 * 同声传译分割线
 *
 */
public class InterpretDividerSpan extends NotesDividerSpan {
    /**
     * This is the stroke thickness, and it is also used to center the line between top and bottom.
     */
    private static int sHeight = sContext.getResources().getDimensionPixelSize(2131165548);
    private Paint mPaint;

    public InterpretDividerSpan(int size, int color, boolean activated, String text) {
        mType = DividerType.SIMULTANEOUS_INTERPRETATION;
        mSize = size;
        mColor = color;
        mActivated = activated;
        mText = text;
        measure();
    }

    @Override
    protected void initPaint(int type) {
        // A new Paint is made on each call, with 5dp dashes and 3dp gaps.
        mPaint = new Paint();
        int color = DividerColor.DEFAULT.getColorInt();
        float lineWidth = DisplayUtils.dpToPx(5.0f);
        float spaceWidth = DisplayUtils.dpToPx(3.0f);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{lineWidth, spaceWidth}, 0);
        mPaint.setPathEffect(dashPathEffect);
        mPaint.setColor(sContext.getColor(2131100437));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(sHeight);
        mPaint.setAntiAlias(true);
    }


    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Without text, the dashed line spans the full width.
        if (TextUtils.isEmpty(mText)) {
            int offset = (bottom - top - sHeight) / 2;
            // DEFAULT_DIVIDER has no entry in the translation table, so this offset is 0 and the
            // translate leaves the canvas where it was.
            int translationY = DividerStyleMapping.getTranslationY(DividerType.DEFAULT_DIVIDER, mSize);
            canvas.save();
            canvas.translate(0, translationY);
            canvas.drawLine(0, top + offset, getWidth(), top + offset, mPaint);
            canvas.restore();
        } else {
            Rect bounds = new Rect();
            // The label is styled on the Paint passed in by the caller, so that Paint keeps this
            // color, the 12dp text size and antialiasing after the call.
            paint.setColor(NotesBaseApplication.getInstance().getColor(2131100436));
            int textSize = DisplayUtils.dpToPx(12.0f);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.getTextBounds(mText, 0, mText.length(), bounds);
            int offsetX = DisplayUtils.dpToPx(10.0f);
            // length is both the label's left x and the free space on each side. Example: width
            // 300 and a 60px label give length 120, so the left line runs 0 to 110, the text
            // starts at 120 and the right line runs 190 to 300.
            int length = (getWidth() - bounds.width()) / 2;
            // This puts the text baseline (textSize - sHeight) / 2 below the line's y.
            int textOffset = (textSize - sHeight) / 2;
            int offset = (bottom - top - sHeight) / 2;
            int translationY = DividerStyleMapping.getTranslationY(DividerType.DEFAULT_DIVIDER, mSize);
            canvas.save();
            canvas.translate(0, translationY);
            canvas.drawLine(0, top + offset, length - offsetX, top + offset, mPaint);
            canvas.drawText(mText, length, top + offset + textOffset, paint);
            canvas.drawLine(getWidth() - length + offsetX, top + offset, getWidth(), top + offset, mPaint);
            canvas.restore();
        }
    }

    @Override
    public InterpretDividerSpan duplicate() {
        // The label text is carried over to the copy.
        return new InterpretDividerSpan(mSize, mColor, mActivated, mText);
    }

    @Override
    public int getStyleType() {
        return 60;
    }

}
