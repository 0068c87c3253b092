/*
 * Draws a block of text as a full-width rounded box, first removing configured substrings and then
 * wrapping the rest over as many lines as needed. When getSize is given font metrics, it rebuilds
 * the display string and its line breaks whenever the text or range changes, then sizes the line
 * to fit. draw then paints the background and each line. Text is white in night mode with
 * displayMode 5, or whenever displayMode is 9, and black otherwise. rawText is kept apart and
 * returned unchanged by getText.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class NotesNormalSpan extends ReplacementSpan implements SpanCountProvider {
    private Context context;
    private Paint textPaint;
    private Paint backgroundPaint;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingEnd = 0;
    /**
     * Reads the same dimension as paddingEnd. Text starts paddingEnd in from the box's left edge,
     * and the wrap width subtracts both values: e.g. 978 - 36 - 36 = 906 with 36 px paddings.
     */
    private int extraPaddingEnd = 0;
    private int startPadding;
    private int startOffset = 0;

    private int spanWidth;
    private String text = null;
    private int[] lineBreaks; // starts with room for 10 lines and grows as needed

    private int lineCount = 0;
    private int lineHeight = 0;
    private int lastEnd = 0;
    private int lastStart = 0;
    private int cornerRadius;
    /**
     * Substrings to remove before display. They are joined with '|' into one regular expression,
     * so each entry is read as a pattern, not as literal text.
     */
    private List<String> lines = new LinkedList<>();
    private String rawText;
    /**
     * Display string after removal and trimming. lineBreaks and textLength index into this string,
     * not into the span's full text.
     */
    private String lineText = null;
    private int textLength;
    private int displayMode = 5;

    public NotesNormalSpan(String rawText) {
        this.rawText = rawText;
        initResources();
    }

    private void initResources() {
        context = NotesApplication.getInstance();
        startPadding = (int) NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.lined_edit_text_start_padding);
        textPaint = new Paint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.notes_location_span_text_size));
        textPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(R.color.record_span_background));
        paddingTop = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_top);
        paddingBottom = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_bottom);
        paddingEnd = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_end);
        extraPaddingEnd = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_end);

        spanWidth = (int) (DisplayHelper.getInstance().getScreenWidth() - 2 * startPadding + 0.5f)
                - StaticUtils.dipToPx(context, 2);
        cornerRadius = StaticUtils.dipToPx(NotesApplication.getInstance(), 12);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        if ((StaticUtils.isNightMode && 5 == displayMode)
                || 9 == displayMode) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        StaticUtils.switchCanvasNightMode(canvas, 0);
        canvas.drawRoundRect(x, top + 3, spanWidth, bottom - 3, cornerRadius, cornerRadius, backgroundPaint);
        drawTextLines(canvas, x, top, spanWidth, bottom);
    }

    private void drawTextLines(Canvas canvas, float x, int top, int right, int bottom) {
        int textY = top + paddingTop - textPaint.getFontMetricsInt().top;
        float textX = x + paddingEnd;
        for (int i = 0; i < lineCount; i++) {
            if (i == lineCount - 1) {
                canvas.drawText(lineText, lineBreaks[i], textLength, textX, textY, textPaint);
            } else {
                canvas.drawText(lineText, lineBreaks[i], lineBreaks[i + 1], textX, textY, textPaint);
            }
            textY += lineHeight;
        }
    }

    private void splitLines(CharSequence text, int start, int end) {
        lineBreaks = new int[10];
        this.text = text.toString();
        lastStart = start;
        lastEnd = end;

        // Example: lines ["foo", "bar"] give the pattern foo|bar, so "foo note bar" becomes " note
        // " and, after trim, "note".
        lineText = text.subSequence(lastStart, lastEnd).toString();
        StringBuilder replaceRegx = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            replaceRegx.append(lines.get(i));
            if (i < lines.size() - 1) {
                replaceRegx.append("|");
            }
        }
        // With an empty list no replacement runs and the text is only trimmed.
        if (replaceRegx.length() > 0) {
            lineText = lineText.replaceAll(replaceRegx.toString(), " ");
        }
        lineText = lineText.trim();
        textLength = lineText.length();

        lineBreaks[0] = 0;
        lineCount = 1;
        float contentWidth = spanWidth - paddingEnd - extraPaddingEnd;
        // Same greedy wrap as in the location span, but measured from lineStart within lineText. A
        // line breaks at the character whose addition made the width exceed contentWidth.
        for (int pos = 1, lineStart = 0; pos < textLength; pos++) {
            float textWidth = textPaint.measureText(lineText, lineStart, pos);
            if (textWidth > contentWidth) {
                if (lineCount == lineBreaks.length) {
                    lineBreaks = Arrays.copyOf(lineBreaks, lineCount * 2);
                }
                lineBreaks[lineCount++] = pos - 1;
                lineStart = pos - 1;
            }
        }
        NoteLog.debug("NotesNormalSpan", "getTextLines:" + lineCount);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The cache key is only the text and range, so calling setLines after a split has no
            // effect until the text or range changes.
            if (!TextUtils.equals(this.text, text) || lastStart != start || lastEnd != end) {
                splitLines(text, start, end);
            }
            Paint.FontMetricsInt pfm = textPaint.getFontMetricsInt();
            lineHeight = (pfm.bottom - pfm.top);
            int canvasHeight = lineHeight * lineCount + paddingBottom + paddingTop;

            // The height covers every line plus the vertical padding, centred on the baseline.
            // With no fm the cached split is left as it is.
            fm.ascent = -canvasHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = canvasHeight / 2;
            fm.descent = fm.bottom;
        }
        return spanWidth;
    }

    /**
     * Returns the live internal list, so changes made to it affect the next split.
     */
    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        // Copies the entries into this span's own list rather than keeping the caller's list.
        this.lines.clear();
        this.lines.addAll(lines);
    }

    public String getText() {
        return rawText;
    }

    @Override
    public int count() {
        return 100;
    }
}
