/*
 * TextView that sizes and draws its text to the tight glyph bounds of the first line, dropping
 * font padding. Text that overflows that line is cut to a prefix followed by "...". ellipsizeText
 * picks the string to show and fills textBounds. onMeasure sizes the view from those bounds, and
 * onDraw recomputes them for the canvas width before drawing, in place of the superclass drawing.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 去除字体内边距的TextView
 * 支持：超出的文本添加省略号 此处功能较简洁，仅实现最常用场景功能
 */
public class NoPaddingTextView extends AppCompatTextView {
    private Paint paint;
    private Rect textBounds;
    private String ellipsizedText;
    private Boolean autoMeasure = false;

    public NoPaddingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = this.getPaint();
        textBounds = new Rect();
        autoMeasure = true;
        enableMeasure(context, attributeSet);
    }

    public NoPaddingTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        paint = this.getPaint();
        textBounds = new Rect();
        autoMeasure = true;
        enableMeasure(context, attributeSet);
    }

    /**
     * @param width 最大可用空间
     * @return 实际显示的文本
     */
    private String ellipsizeText(int width) {
        String rawText = getText().toString();
        if (rawText.length() == 0) {
            textBounds.right = textBounds.left;
        }

        //假设原始文本在显示该viewwidth的可用宽度之内
        String result = rawText;
        //获取文本控件的layout信息，如果layout信息已经生成的话
        Layout layout = getLayout();
        // Until the TextView has a layout, the full text is kept unchanged.
        if (layout != null) {
            //计算文本的可用宽度，方便查询文本的段落信息
            int availWidth = width - getPaddingLeft() - getPaddingRight();

            //根据文本长度和可用宽度首次计算文本部分可显示部分
            int start = layout.getLineStart(0);
            int end = layout.getLineEnd(0);
            float lineWidth = layout.getLineWidth(0);

            //如果第一行的宽度超出可用宽度
            //就根据可显示宽度截取文本，并为文本加后缀
            if (lineWidth > availWidth) {
                float ellipsisWidth = 0.0f;
                int ch_count = 0;
                // Adds up character widths until they exceed the available width, then drops one
                // more character to make room for the suffix. Example: 100 px available at 15 px
                // per character; six characters fit (90 px), the seventh reaches 105 px, so
                // ch_count is 6 and the result is the first five characters plus "...".
                for (int i = start; i < end; i++) {
                    String charText = String.valueOf(getText().charAt(i));
                    ellipsisWidth += getPaint().measureText(charText);
                    if (ellipsisWidth > availWidth) {
                        break;
                    }
                    ch_count++;
                }
                result = getText().subSequence(0, Math.max(ch_count - 1, 0)) + "...";
            }
        }
        paint.getTextBounds(result, 0, result.length(), textBounds);
        return result;
    }

    private void drawEllipsizedText(Canvas canvas) {
        String new_text = ellipsizeText(canvas.getWidth());
        //将文本边界平移到原点，去除字体内边距
        int top = textBounds.top;
        int left = textBounds.left;
        int bottom = textBounds.bottom;
        // Shifting by the bounds' top puts the baseline at -top, so the tallest glyph touches y =
        // 0. For example, bounds with top -30 and bottom 8 draw the baseline at y = 30 in a view
        // 38 high.
        textBounds.offset(-left, -top);
        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());
        canvas.drawText(new_text, -left, textBounds.bottom - bottom, paint);

    }

    private void enableMeasure(Context context, AttributeSet attributeSet) {
        autoMeasure = true;
    }

    protected void onDraw(Canvas canvas) {
        drawEllipsizedText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first so that getLayout has a layout to read. Its size is then
        // replaced by the glyph bounds, with no padding added.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoMeasure) {
            ellipsizedText = ellipsizeText(MeasureSpec.getSize(widthMeasureSpec));
            int width = textBounds.right - textBounds.left;
            int height = -textBounds.top + textBounds.bottom;
            setMeasuredDimension(width, height);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
