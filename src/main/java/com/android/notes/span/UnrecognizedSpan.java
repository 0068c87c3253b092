/*
 * Renders a placeholder card for content the editor cannot show: a rounded background, an icon and
 * two wrapped text blocks, as wide as the screen. It also keeps the source markup as a start tag,
 * end tag, XHTML content and text, so duplicate can reproduce it. measure must run before draw or
 * getSize, because it builds the two StaticLayouts that draw paints and computes the height that
 * getSize reports. Text and background colors are applied only through setStyleType, and setText
 * can swap the primary message for a formatted one.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;

import marker.SpanMarker;

import color.ColorHelper;

import com.android.notes.NotesBaseApplication;
import com.android.notes.span.base.BaseReplacementSpan;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.torviria.core.utils.G2CornerUtil;

import java.util.Locale;

import screen.ScreenUtils;

import drawable.DrawableSpanSource;
import spanbase.ExportableSpan;
import spanapi.HolderProvider;
import spanapi.XhtmlSpan;

/**
 * This class handles the unrecognized spans.
 * */
public class UnrecognizedSpan extends BaseReplacementSpan implements HolderProvider, ParagraphStyle,
        DrawableSpanSource, ExportableSpan, SpanMarker, XhtmlSpan {

    /**
     * Dimensions read once, when the class loads, from the application resources; they set the
     * text sizes, the card corner radius and every padding and offset used by createLayout,
     * measure and draw.
     */
    private static final float cornerRadius = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168846);
    private static final float primaryTextSize = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168847);
    private static final float secondaryTextSize = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168841);
    private static final float innerMargin = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168845);
    private static final float blockSpacing = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168844);
    private static final float iconGap = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168840);
    private static final float iconTopOffset = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168843);
    private static final float horizontalPadding = NotesBaseApplication.getInstance().getResources()
            .getDimension(2131168842);

    /**
     * Day-mode text colors; in night mode or for style type 9, setStyleType uses white instead.
     */
    private static final int primaryTextColor = ColorHelper.parseColor("rgba(0,0,0,0.8)");
    private static final int secondaryTextColor = ColorHelper.parseColor("rgba(0,0,0,0.4)");

    private TextPaint primaryPaint;
    private TextPaint secondaryPaint;
    private Paint backgroundPaint;
    private Layout primaryLayout;
    private Layout secondaryLayout;
    private int width;
    private int height;

    private int styleType = 101;

    private boolean isChineseLocale;

    private String primaryText;
    private String secondaryText;

    private Bitmap iconBitmap;
    private boolean hasCursor;
    private String text;
    private String startTag;
    private String endTag;
    private String xhtmlContent;

    public UnrecognizedSpan() {
        initialize();
    }

    /**
     * measure has to stay last: createLayout reads both width and iconBitmap, so the icon must be
     * loaded and the width set first.
     */
    private void initialize() {
        Context context = NotesBaseApplication.getInstance();
        // A default locale such as "zh_CN" starts with "zh_"; only then does setText replace the
        // primary message.
        isChineseLocale = Locale.getDefault().toString().startsWith("zh_");
        primaryText = context.getString(2131757900);
        secondaryText = context.getString(2131757898);

        primaryPaint = new TextPaint();
        primaryPaint.setTextSize(primaryTextSize);
        primaryPaint.setAntiAlias(true);

        secondaryPaint = new TextPaint();
        secondaryPaint.setTextSize(secondaryTextSize);
        secondaryPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);

        iconBitmap = StaticUtils.getBitmapFromSVGID(context, 2131234231);

        measure(false);
    }

    private StaticLayout createLayout(String text, TextPaint textPaint) {
        // Text wraps to the card width minus the padding, icon gap and icon; for example width
        // 1080, padding 48, gap 24 and icon 72 give 936. The (int) casts truncate each dimension
        // before subtracting.
        int maxWidth = width - (int) horizontalPadding - (int) iconGap- iconBitmap.getWidth();
        return new StaticLayout(text,
                textPaint,
                maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    @Override
    public void updateStyle(int styleType) {
        setStyleType(styleType);
    }

    /**
     * Removes the characters the span covers and puts the caret where the span started; nothing
     * happens if the span is not attached (start -1) or its range is outside the text.
     */
    public void deleteSpan(Editable mText) {
        LogUtils2.log("UnrecognizedSpan", "<deleteSpan> ");
        if (mText == null) {
            return;
        }
        int start = mText.getSpanStart(this);
        int end = mText.getSpanEnd(this);
        if (start < 0 || end > mText.length() || start > end) {
            return;
        }
        mText.delete(start, end);
        Selection.setSelection(mText, start);
    }

    @Override
    public UnrecognizedSpan duplicate() {
        // The new instance measures itself in its constructor; setStyleType then applies the
        // colors, and setText changes the primary text only under the Chinese-locale rule.
        UnrecognizedSpan unrecognizedSpan = new UnrecognizedSpan();
        unrecognizedSpan.setStyleType(this.styleType);
        unrecognizedSpan.setText(this.text);
        unrecognizedSpan.setXhtmlContent(this.xhtmlContent);
        unrecognizedSpan.setStartTag(this.startTag);
        unrecognizedSpan.setEndTag(this.endTag);
        return unrecognizedSpan;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int bottom, int baseline, Paint paint) {
        StaticUtils.switchCanvasNightmode(canvas, 0);
        // restoreToCount in finally undoes every translate below even if drawing throws, so later
        // spans draw from the original origin.
        int saveCount = canvas.save();
        int tempTop = top;
        try {
            // Origin moves to the line top; the card fills width by height, the icon sits past
            // horizontalPadding, and the text starts past the icon and gap and innerMargin down.
            // The vertical steps mirror the height sum in measure.
            canvas.translate(x, tempTop);
            G2CornerUtil.canvasDrawG2RoundRect(canvas, 0.0F, 0.0F, width, height, cornerRadius, cornerRadius,
                    backgroundPaint);

            canvas.translate(horizontalPadding, 0);
            StaticUtils.drawBitmap(canvas, iconBitmap, 0, iconTopOffset, paint);
            canvas.translate(iconGap + iconBitmap.getWidth(), innerMargin);
            primaryLayout.draw(canvas);
            // The secondary block starts blockSpacing below the bottom of the primary block.
            canvas.translate(0, blockSpacing + primaryLayout.getHeight());

            secondaryLayout.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * This getter and the two after it return "" instead of null, so callers that concatenate the
     * markup never get the word "null".
     */
    public String getEndTag() {
        String tag;
        if (endTag == null) {
            LogUtils2.log("UnrecognizedSpan", "<getEndTag> mEndTag == null");
            tag = "";
        } else {
            tag = endTag;
        }

        return tag;
    }

    public String getStartTag() {
        String tag;
        if (startTag == null) {
            LogUtils2.log("UnrecognizedSpan", "<getStartTag> mStartTag == null");
            tag = "";
        } else {
            tag = startTag;
        }

        return tag;
    }

    public String getXhtmlContent() {
        String content;
        if (xhtmlContent == null) {
            LogUtils2.log("UnrecognizedSpan", "<getXhtmlContent> mXhtmlContent == null");
            content = "";
        } else {
            content = xhtmlContent;
        }

        return content;
    }

    /**
     * measure resets hasCursor to false, so after measuring this returns the card width; getSize
     * uses the value as the span's horizontal advance.
     */
    public int getCursorLocation() {
        if (hasCursor) {
            return 10;
        } else {
            return width;
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getHolder() {
        return "#_UNDEFINE_#";
    }

    /**
     * A negative ascent equal to the card height, with zero descent and bottom, makes the whole
     * card sit above the baseline; the line grows to fit it.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -getHeight();
            fm.top = fm.ascent;
            fm.bottom = 0;
            fm.descent = 0;
        }
        return getCursorLocation();
    }

    @Override
    public String getTypeName() {
        return "UnrecognizedSpan";
    }

    public void setText(String text) {
        // For other locales, or for null or empty text, nothing changes, so the text field stays
        // null and duplicate passes null along. The new primary layout does not update height
        // until measure runs again.
        if (isChineseLocale && !TextUtils.isEmpty(text)) {
            this.text = text;
            this.primaryText = NotesBaseApplication.getInstance().getString(2131757901,
                    text);
            this.primaryLayout = createLayout(primaryText, primaryPaint);
        }
    }

    public void setEndTag(String end) {
        LogUtils2.log("UnrecognizedSpan", "<setEndTag> " + end);
        this.endTag = end;
    }

    /**
     * Style type 9 forces the night palette even in day mode: white text and the second background
     * color.
     */
    public void setStyleType(int styleType) {
        this.styleType = styleType;

        Context context = NotesBaseApplication.getInstance();
        if (!DisplayUtils.sIsNightMode && this.styleType != 9) {
            primaryPaint.setColor(primaryTextColor);
            secondaryPaint.setColor(secondaryTextColor);
            backgroundPaint.setColor(context.getResources().getColor(2131102028));
        } else {
            primaryPaint.setColor(Color.WHITE);
            secondaryPaint.setColor(Color.WHITE);
            backgroundPaint.setColor(context.getResources().getColor(2131102029));
        }
    }

    public void setStartTag(String start) {
        LogUtils2.log("UnrecognizedSpan", "<setStartTag> " + start);
        this.startTag = start;
    }

    /**
     * The width comes from the current screen width and both layouts are rebuilt from it. For
     * example, innerMargin 16, blockSpacing 8 and block heights 40 and 30 give a height of 32 + 8
     * + 70 = 110.
     */
    @Override
    public void measure(boolean isFakedSpan) {
        this.hasCursor = false;
        width = ScreenUtils.getScreenWidth();
        primaryLayout = createLayout(primaryText, primaryPaint);
        secondaryLayout = createLayout(secondaryText, secondaryPaint);
        height = (int) (innerMargin * 2 + blockSpacing + primaryLayout.getHeight() + secondaryLayout.getHeight());
    }

    public void setXhtmlContent(String xhtmlContent) {
        LogUtils2.log("UnrecognizedSpan", "<setXhtmlContent> " + xhtmlContent);
        this.xhtmlContent = xhtmlContent;
    }
}
