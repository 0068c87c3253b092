/*
 * Background highlight span for note text that stores its colour as a ColorTable key in bgColor
 * and resolves it at draw time. When CloudSyncDisplayUtils reports font styling enabled,
 * updateDrawState suppresses the platform fill and drawSpan paints a rounded rectangle instead.
 * When styling is disabled, the platform fill runs and drawSpan returns at once. The static
 * helpers resolve colour names and theme defaults, with mode 1 mapping to the yellow tag colour.
 */
package com.android.notes.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import cb.SpanColorable;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.fontstyle.ColorTable;
import com.android.notes.span.fontstyle.FontStyleSpanInfo;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.CloudSyncDisplayUtils;

import df.RoundRectHelper;

import color.ColorHelper;

import spanapi.DividerStyleable;

/**
 * Provide an implementation class of BackgroundColorSpan
 */
public abstract class NotesBackgroundColorSpan extends BackgroundColorSpan implements DividerStyleable, FontStyleSpanInfo, SpanColorable {
    /**
     * A ColorTable key rather than an ARGB value. setBgColor changes the colour drawSpan uses, but
     * not the colour handed to the superclass at construction.
     */
    protected int bgColor;
    protected int mode = 1;
    protected Object tag;
    /**
     * baselineOffset is negative and lifts the rectangle, cornerType 2 picks the radius for style
     * 5, and extraPadding is 1dp.
     */
    protected int baselineOffset, cornerType = 2, extraPadding;

    public NotesBackgroundColorSpan(int bgColor) {
        // The platform span receives the resolved colour, while bgColor keeps the raw key.
        super(ColorTable.getColor(bgColor));
        this.bgColor = bgColor;
        LogUtils2.i("FontStyleTag", "isInWidget = " + NotesBaseApplication.getInstance().isPrivacyAgreed());
        // The offset is -0.6dp once privacy is agreed and -2dp before that.
        if (NotesBaseApplication.getInstance().isPrivacyAgreed()) {
            baselineOffset = DisplayUtils.dpToPx(-0.6f);
        } else {
            baselineOffset = DisplayUtils.dpToPx(-2f);
        }
        extraPadding = DisplayUtils.dpToPx(1.0f);
    }

    public static int getThemeColor(int mode) {
        // Mode 1 uses the yellow tag resource; any other mode uses ColorTable's night or day
        // default.
        if (mode == 1) {
            return NotesBaseApplication.getInstance().getApplicationContext().getColor(R.color.color_tag_background_color_yellow);
        } else {
            return DisplayUtils.sIsNightMode ? ColorTable.nightDefaultColor : ColorTable.defaultColor;
        }
    }

    public static String getDefaultColorName() {
        return "yellow";
    }

    public static int getColorFor(String colorName, int mode) {
        // Lookup order: the yellow default in mode 1, then the ColorTable entry, then ColorHelper
        // with the theme colour as fallback.
        if (mode == 1 && getDefaultColorName().equals(colorName)) {
            return NotesBaseApplication.getInstance().getApplicationContext().getColor(R.color.color_tag_background_color_yellow);
        }

        Integer fontStyleColor = ColorTable.getColorValue(colorName);
        if (fontStyleColor != null) {
            return fontStyleColor;
        }
        return ColorHelper.getColorOrDefault(colorName, getThemeColor(mode));
    }

    @Override
    public boolean isBackgroundStyle() {
        return true;
    }

    @Override
    public void drawSpan(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right,
                         float y, float lineHeight, float baseline, int step, int lineCount,
                         int marginLeft, int marginRight, boolean isLtrContext, boolean drawSecondLine) {
        if (!isFontStyleEnabled()) {
            return;
        }
        paint.setColor(ColorTable.getColor(bgColor));
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // For example, an offset of -2 and padding of 3 put the top at y - 1. A line before the
        // last ends at baseline - 9 + 3, which is baseline - 6, while the last line ends at the
        // baseline.
        RectF outerRect = step != lineCount ?
                new RectF(left, y + baselineOffset * 0.5f, right, baseline + baselineOffset * 4.5f + extraPadding) :
                new RectF(left, y + baselineOffset * 0.5f, right, baseline);
        RoundRectHelper roundRectHelper = new RoundRectHelper(outerRect);
        float scale = 0f;
        // Style 30 draws with corner scale 0.25 and radius arguments of 0. Style 5 uses the
        // cornerType radius. Any other style type draws nothing.
        if (getStyleType() == 30) {
            roundRectHelper.setCornerScale(0.25f);
            roundRectHelper.draw(canvas, paint, scale, scale);
        } else if (getStyleType() == 5) {
            roundRectHelper.draw(canvas, paint,
                    DensityUtils.getCornerRadius(AppContextHolder.get().getApplicationContext(), cornerType),
                    DensityUtils.getCornerRadius(AppContextHolder.get().getApplicationContext(), cornerType));
        }
    }

    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public int getStyleType() {
        return 5;
    }

    @Override
    public Class getSupportedStyle() {
        return NotesBackgroundColorSpan.class;
    }

    public String getColorName() {
        // Prefers ColorTable's name and falls back to ColorHelper for colours not in the table.
        String name = ColorTable.getColorName(bgColor);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return ColorHelper.getColorName(bgColor);

    }

    @Override
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public int getMode() {
        return mode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isFontStyleEnabled() {
        return CloudSyncDisplayUtils.isEnabled();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The platform fill runs only when custom drawing is off, so the background is not painted
        // twice.
        if (!isFontStyleEnabled()) {
            super.updateDrawState(tp);
        }
    }

    @Override
    public boolean useInclusiveFlag() {
        return false;
    }

    @Override
    public void applyTo(TextView textView, int start, int end, int flag) {
        // Attaches this instance to the view's editable text over the given range with the given
        // flags.
        Editable editable = textView.getEditableText();
        editable.setSpan(this, start, end, flag);
    }
}
