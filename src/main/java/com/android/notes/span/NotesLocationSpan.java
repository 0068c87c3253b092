/*
 * Draws a location entry as a full-width rounded box holding a location icon and its text, wrapped
 * over as many lines as needed. getSize must run with font metrics before draw. It splits the text
 * into lines, caching the split by text and range, and sets the line height to fit them. draw then
 * paints the background, each stored line and the icon. Text and icon are white on themes that
 * SkinUtils.isSpecialSkin accepts and black otherwise, and the surrounding " ▶" and "◀ " markers
 * are left out of the drawn text.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;

import java.util.Arrays;

public class NotesLocationSpan extends ReplacementSpan implements SpanCountProvider {
    private Paint textPaint;
    private Paint backgroundPaint;
    private Context context;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingStart = 0;
    private int paddingEnd = 0;
    private int iconMarginStart;
    private int iconMarginTop;
    private int iconHeight;
    private int iconWidth;
    private int horizontalPadding;
    private int startOffset = 0;

    /**
     * Box width in pixels: the screen width minus the horizontal padding on both sides, rounded,
     * minus 2 dp. draw uses it as the box's right edge, and getSize reports it as the span's
     * width.
     */
    private int spanWidth;
    private String text = null;
    /**
     * Offsets into the full text where each wrapped line starts. Only the first lineCount entries
     * are valid, and the last line ends at endOffset rather than at a following entry.
     */
    private int[] lineBreaks;
    private int lineCount = 0;
    private int endOffset;
    private int lineHeight = 0;
    /**
     * lastStart, lastEnd and text together form the cache key for the current line split; getSize
     * re-splits only when one of them changes.
     */
    private int lastEnd = 0;
    private int lastStart = 0;
    private Drawable whiteIcon;
    private Drawable blackIcon;
    private Drawable currentIcon;
    private int iconTheme = 5;
    private int cornerRadius;

    public NotesLocationSpan(int start, int conentPading) {
        startOffset = start;
        horizontalPadding = conentPading;
        initResources();
    }

    public NotesLocationSpan(int start, int conentPading, int currentNoteTheme) {
        startOffset = start;
        horizontalPadding = conentPading;
        iconTheme = currentNoteTheme;
        initResources();
    }

    public NotesLocationSpan(int conentPading) {
        this(0, conentPading);
    }

    /**
     * change the icon theme
     * 
     * @param currentTheme
     */
    public void setIconTheme(int currentTheme) {
        iconTheme = currentTheme;
    }

    private void initResources() {
        // Resources come from the application instance, not from a caller's context. They are read
        // once here, so later changes to dimensions or screen width do not reach this span.
        context = NotesApplication.getInstance();
        textPaint = new Paint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.notes_location_span_text_size));
        textPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(R.color.record_span_background));
        paddingTop = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_top);
        paddingBottom = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_bottom);
        paddingStart = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_start);
        paddingEnd = (int) context.getResources().getDimension(R.dimen.notes_location_span_text_padding_end);
        iconMarginStart = (int) context.getResources().getDimension(R.dimen.notes_location_span_icon_margin_start);
        iconMarginTop = (int) context.getResources().getDimension(R.dimen.notes_location_span_icon_margin_top);
        iconWidth = (int) context.getResources().getDimension(R.dimen.notes_location_span_icon_width);
        iconHeight = (int) context.getResources().getDimension(R.dimen.notes_location_span_icon_height);

        // Example: a 1080 px screen with padding 48 gives 1080 - 96 + 0.5 = 984.5, cast to 984,
        // then minus 2 dp (6 px at density 3), giving 978.
        spanWidth = (int) (DisplayHelper.getInstance().getScreenWidth() - 2 * horizontalPadding + 0.5f)
                - StaticUtils.dipToPx(context, 2);
        cornerRadius = StaticUtils.dipToPx(NotesApplication.getInstance(), 12);

        whiteIcon = context.getDrawable(R.drawable.vd_location_icon_white);
        blackIcon = context.getDrawable(R.drawable.vd_location_icon_black);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        if (SkinUtils.isSpecialSkin(iconTheme)) {
            textPaint.setColor(Color.WHITE);
            currentIcon = whiteIcon;
        } else {
            textPaint.setColor(Color.BLACK);
            currentIcon = blackIcon;
        }
        StaticUtils.switchCanvasNightMode(canvas, 0);
        // The box is inset 3 px from the line's top and bottom. Its right edge is the absolute
        // coordinate spanWidth, not x plus spanWidth.
        canvas.drawRoundRect(x, top + 3, spanWidth, bottom - 3, cornerRadius, cornerRadius, backgroundPaint);
        drawTextLines(canvas, x, top, spanWidth, bottom);
        // Drawn after the text so the icon sits on top. currentIcon is only assigned in the branch
        // above, so drawIcon has no icon until draw has run.
        drawIcon(canvas, x, top);
    }

    private void drawIcon(Canvas canvas, float x, int top) {
        currentIcon.setBounds((int) x + iconMarginStart, top + iconMarginTop, (int) x + iconMarginStart + iconWidth,
                top + iconMarginTop + iconHeight);
        currentIcon.draw(canvas);

    }

    private void drawTextLines(Canvas canvas, float x, int top, int right, int bottom) {
        // First baseline: fm.top is negative, so subtracting it puts the tallest glyph paddingTop
        // below the box top. Each later line is drawn lineHeight further down.
        int textY = top + paddingTop - textPaint.getFontMetricsInt().top;
        float textX = x + paddingStart;
        for (int i = 0; i < lineCount; i++) {
            if (i == lineCount - 1) {
                canvas.drawText(text, lineBreaks[i], endOffset, textX, textY, textPaint);
            } else {
                canvas.drawText(text, lineBreaks[i], lineBreaks[i + 1], textX, textY, textPaint);
            }
            textY += lineHeight;
        }
    }

    /**
     * Greedy character wrap. It widens the current line one character at a time and, once the
     * measured width exceeds the box's inner width, starts a new line at the character that
     * overflowed. Example: inner width 100 and characters 30 px wide; start..start+4 measures 120,
     * so a break is stored at start+3.
     */
    private void splitLines(CharSequence text, int start, int end) {
        lineBreaks = new int[10];
        this.text = text.toString();
        endOffset = end;
        lastStart = start;
        lastEnd = end;

        // skip the surrounding markers
        if (text.subSequence(start, end).toString().startsWith(" ▶")) {
            start = start + 2;
        }
        if (text.subSequence(start, end).toString().endsWith("◀ ")) {
            endOffset = endOffset - 2;
        }
        lineBreaks[0] = start;
        lineCount = 1;
        float canvasWidth = spanWidth - paddingEnd - paddingStart;
        for (int pos = start + 1; pos < endOffset; pos++) {
            float textWidth = textPaint.measureText(text, start, pos);
            if (textWidth > canvasWidth) {
                if (lineCount == lineBreaks.length) {
                    lineBreaks = Arrays.copyOf(lineBreaks, lineCount * 2);
                }
                lineBreaks[lineCount++] = pos - 1;
                start = pos - 1;
            }
        }
        NoteLog.debug("NotesLocationSpan", "getTextLines:" + lineCount);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Without metrics the cached split is neither checked nor rebuilt, so draw relies on an
        // earlier call that passed fm.
        if (fm != null) {
            if (!TextUtils.equals(this.text, text) || lastStart != start || lastEnd != end) {
                splitLines(text, start, end);
            }
            Paint.FontMetricsInt pfm = textPaint.getFontMetricsInt();
            lineHeight = (pfm.bottom - pfm.top);
            // The box height covers every line plus the vertical padding and is split evenly
            // around the baseline. Example: lineHeight 40, 2 lines and paddings of 12 and 12 give
            // 104, so ascent -52 and descent 52.
            int canvasHeight = lineHeight * lineCount + paddingBottom + paddingTop;

            fm.ascent = 0 - canvasHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = canvasHeight / 2;
            fm.descent = fm.bottom;
        }
        return spanWidth;
    }

    @Override
    public int count() {
        return 11;
    }

}
