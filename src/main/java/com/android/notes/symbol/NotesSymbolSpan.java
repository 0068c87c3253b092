/*
 * Draws an inline symbol inside note text as a span: a tinted icon drawable, optionally with short
 * text drawn one character at a time over it, sized from per-type and per-size tables in
 * SymbolResources. The constructor and relayout run one fixed pipeline: colors, base size, text
 * size, paints, then text measuring and background placement. That pipeline fills a shared
 * SymbolMetrics with sizes and translations that getSize, draw and the bounds getters read.
 * getSize reshapes the line's font metrics around the symbol and reports its width, and draw
 * records touch, real, visible and active rectangles each frame before painting. Subclasses supply
 * drawable ids, default layout params and per-type adjustments, and the Builder picks the subclass
 * from a type number.
 */
package com.android.notes.symbol;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.core.graphics.drawable.DrawableCompat;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.AdjustableSpanBuilder;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.utils.ConfigChangeUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.FontUtils.FontWeight;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.LogUtils2;

import ai.AIStateAware;

import color.ColorHelper;

import theme.ThemeColorManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import spanapi.DividerStyleable;
import spanapi.HolderProvider;
import com.android.notes.span.adjust.LineFeedAware;
import spanapi.SpanGeometry;

public abstract class NotesSymbolSpan
        extends AdjustableSpan<NotesSymbolSpan, NotesSymbolSpan.Builder>
        implements HolderProvider, DividerStyleable, LineFeedAware, AIStateAware, SpanGeometry {

    /**
     * Arrow size in pixels, passed to drawArrows around the visible bounds while the span is
     * activated.
     */
    protected static int arrowHeight;
    protected static Context appContext;
    protected static int arrowWidth;
    private static int[] symbolSizes;
    protected static SpanLayoutParams defaultParams;
    /**
     * Extra pixels added to the icon's height when it sets the base height; extraWidth does the
     * same for width.
     */
    private static int extraHeight;
    private static int extraWidth;

    static {
        // The application context and every dp size are fixed once, when the class first loads.
        appContext = NotesBaseApplication.getInstance().getApplicationContext();
        arrowWidth = DisplayUtils.dpToPx(10.0f);
        arrowHeight = DisplayUtils.dpToPx(6.0f);
        extraWidth = DisplayUtils.dpToPx(1.0f);
        extraHeight = DisplayUtils.dpToPx(8.0f);
        symbolSizes = new int[5];
        defaultParams = new SpanLayoutParams(0, 0, 0, false, false, 0, 0);
        symbolSizes[0] = appContext.getResources().getDimensionPixelSize(R.dimen.symbol_size_s);
        symbolSizes[1] = appContext.getResources().getDimensionPixelSize(R.dimen.symbol_size_m);
        symbolSizes[2] = appContext.getResources().getDimensionPixelSize(R.dimen.symbol_size_l);
        symbolSizes[3] = appContext.getResources().getDimensionPixelSize(R.dimen.symbol_size_xl);
        symbolSizes[4] = appContext.getResources().getDimensionPixelSize(R.dimen.symbol_size_xxl);
    }

    /**
     * Weak cache of the tinted icon; getDrawable rebuilds it once it is cleared, so the span never
     * relies on it staying alive.
     */
    protected WeakReference cachedDrawable;
    /**
     * While true, getCursorLocation reports a fixed width of 10 instead of the base width; measure
     * resets it to false.
     */
    protected boolean cursorMode;
    protected int stateColor;
    protected Paint strokePaint;
    protected Integer strokeColor;
    protected String text;
    protected int textSize;
    protected Paint textPaint;
    /**
     * Set only on display copies, which skip the clamp to the content width in measure.
     */
    private boolean duplicated;
    /**
     * True until the first getSize call, so that call keeps the layout made in the constructor.
     */
    private boolean needsMeasure;
    /**
     * Extra pixel offsets added on top of the subclass params during layout; setting it takes
     * effect only at the next layout.
     */
    protected SpanLayoutParams overrideParams;
    private boolean selected;
    /**
     * Debug switches: showGuides draws line guides, and debugMode outlines the text block and each
     * character.
     */
    private boolean showGuides;
    private boolean debugMode;

    /**
     * When true, draw and drawSymbolIcon outline the bounds and icon in debug colors.
     */
    private boolean highlighted;
    /**
     * While true, drawContent draws the icon and text at alpha 64 instead of 255.
     */
    private boolean aiExecuting;
    /**
     * All measured sizes and translations live here, so saveMetrics and restoreMetrics can
     * snapshot them in one piece.
     */
    private SymbolMetrics metrics;

    /**
     * The abstract getText, getDefaultParams, applyParams and getDrawableIds run from here, before
     * any subclass field is set, so implementations must not read their own instance fields.
     */
    protected NotesSymbolSpan(int type, int size, int color, boolean activated, int index) {
        this.needsMeasure = true;
        this.showGuides = false;
        this.debugMode = false;
        this.highlighted = false;
        this.aiExecuting = false;
        this.metrics = new SymbolMetrics();
        mSize = size;
        mColor = color;
        mIndex = index;
        mActivated = activated;
        mType = type;
        text = getText();
        // selected is still false here, so the first colors are the unselected ones.
        updateColorState(selected);
        measure(false);
        updateTextSize();
        // Paints must exist before layoutAll, because measureText measures with textPaint when the
        // params have text.
        initPaints();
        layoutAll();
    }

    private void setDuplicate(boolean duplicate) {
        duplicated = duplicate;
    }

    /**
     * Turns a vertical-align anchor into a share of the background's vertical shift: 3 gives 0, 4
     * the full offset, 5 half of it, and any other value 0; for example 5 with -13 gives -6, since
     * integer division truncates toward zero.
     */
    private static int getAnchorOffset(int anchor, int locationOffset) {
        switch (anchor) {
            case 3:
                return 0;
            case 4:
                return locationOffset;
            case 5:
                return locationOffset / 2;
            default:
                return 0;
        }
    }

    /**
     * Places an item of size focus inside a box of size height: 0 is the start, 1 the end and 2
     * the center; for example height 40 and focus 24 give 16 for align 1 and 8 for align 2.
     */
    private static int getAlignOffset(int align, int height, int focus) {
        int delta = height - focus;
        switch (align) {
            case 0:
                return 0;
            case 1:
                return delta;
            case 2:
                return delta / 2;
            default:
                return 0;
        }
    }

    /**
     * Draws the icon with its top-left corner at the span's left plus bgTransX, and vertically at
     * the line bottom or top plus bgTransY, then stores that drawn rectangle as the visible
     * bounds.
     */
    private void drawSymbolIcon(Canvas canvas,
                                float x,
                                int top,
                                int bottom,
                                int baseline,
                                Drawable drawable) {
        Rect bounds;
        int offset;
        int yPosition;
        bounds = drawable.getBounds();

        canvas.save();

        offset = metrics.bgTransX;
        x += (float) offset;

        // Aligns 3 to 5 hang the icon from the bottom; layoutBackground makes bgTransY negative
        // for them, which lifts the icon above the bottom edge.
        if (getParams().verticalAlign >= 3) {
            yPosition = bottom;
        } else {
            yPosition = top;
        }
        yPosition = yPosition + metrics.bgTransY;

        canvas.translate(x, yPosition);
        drawable.draw(canvas);

        // This overwrites the visible bounds that draw set just before, so the arrows drawn later
        // in draw follow the icon's real place.
        metrics.visibleBounds.set((int) x, yPosition, (int) (x + bounds.width()),
                yPosition + bounds.height());

        // The debug outline is drawn in the translated frame, so the rectangle starts at 0,0 and
        // the line runs from the top center to the middle.
        if (highlighted) {
            RectF rectF = new RectF(0, 0, bounds.width(), bounds.height());
            Paint paint = strokePaint;
            paint.setStrokeWidth(5);
            int currentColor = paint.getColor();
            strokePaint.setColor(FeatureConfig.DEBUG_LINE.getColorInt());
            canvas.drawRect(rectF, strokePaint);
            canvas.drawLine(bounds.width() / 2, 0, bounds.width() / 2, bounds.height() / 2, strokePaint);
            // The stroke color is put back so normal drawing keeps the theme color; the stroke
            // width stays at 5.
            strokePaint.setColor(currentColor);
        }

        canvas.restore();
    }

    /**
     * Prefers a named color from SymbolResources; otherwise parses the hex string and falls back
     * to the default entry's color when parsing fails.
     */
    public static int getIntegerColor(String colorHex, int defaultColor) {
        Integer integer = SymbolResources.findColor(colorHex);
        return integer != null ? integer
                : ColorHelper.parseColor(colorHex, SymbolResources.getColorEntry(defaultColor).getColorInt());
    }

    /**
     * Debug lines at top, bottom and baseline, drawn 100 pixels past the base width so they show
     * beyond the symbol.
     */
    private void drawGuideLines(Canvas canvas, float left, int top, int bottom, int baseline) {
        strokePaint.setStrokeWidth(2);
        int currentColor = strokePaint.getColor();
        strokePaint.setColor(FeatureConfig.DEBUG_LINE.getColorInt());
        canvas.drawLine(left + 2, top, left + metrics.baseWidth - 2 + 100, top,
                strokePaint);
        canvas.drawLine(left + 2, bottom, left + metrics.baseWidth - 2 + 100, bottom,
                strokePaint);
        canvas.drawLine(left + 2, baseline, left + metrics.baseWidth - 2 + 100, baseline,
                strokePaint);
        strokePaint.setColor(currentColor);
    }

    /**
     * Draws the text with its baseline at bottom plus textTransY, one character at a time, each at
     * the start offset that measureText stored for its index.
     */
    private void drawCharacterBounds(Canvas canvas,
                                     float x,
                                     int top,
                                     int bottom,
                                     int baseline,
                                     Rect bounds) {
        canvas.save();
        canvas.translate(x + metrics.textTransX, bottom + metrics.textTransY);
        if (debugMode) {
            // The standard text block sits above the baseline, so its rectangle runs from minus
            // its height up to 0, padded by 3 pixels.
            RectF rectF = new RectF(-3, -metrics.stdTextBounds.height() - 3,
                    metrics.stdTextBounds.width() + 3, 3);
            strokePaint.setStrokeWidth(2);
            strokePaint.getColor();
            strokePaint.setColor(Color.BLUE);
            canvas.drawRect(rectF, strokePaint);
            canvas.drawLine(metrics.stdTextBounds.centerX(), -metrics.stdTextBounds.height(),
                    metrics.stdTextBounds.centerX(), -metrics.stdTextBounds.height() / 2,
                    strokePaint);
        }
        for (int i = 0; i < text.length(); i++) {
            if (debugMode) {
                RectF rectF;
                rectF = new RectF(((Integer) metrics.charStartX.get(i)),
                        -metrics.textBounds.height(),
                        ((Integer) metrics.charStartX.get(i)) + ((Integer) metrics.charWidths.get(i)), 0);
                int currentColor = strokePaint.getColor();
                strokePaint.setColor(FeatureConfig.DEBUG_CHAR.getColorInt());
                strokePaint.setStrokeWidth(2);
                canvas.drawRect(rectF, strokePaint);
                strokePaint.setColor(currentColor);
            }
            // If measureText stored no start for an index, as when the text is wider than the
            // standard bounds, the unboxing throws and the catch logs the map instead of drawing
            // that character.
            try {
                canvas.drawText(this.text.substring(i, i + 1), (Integer) metrics.charStartX.get(i), 0.0f, textPaint);
            } catch (Exception e) {
                metrics.charStartX.forEach((BiConsumer<Integer, Integer>) (k, v) -> logCharPosition(k, v));
                LogUtils2.d("NotesSymbolSpan", "i = " + i + ", mText = " + this.text + ", list size = " + metrics.charStartX.size(), e);
            }

        }
        canvas.restore();
    }

    /**
     * Returns the cached icon, or creates it tinted with the current stroke color for the current
     * size and caches it weakly.
     */
    private Drawable getDrawable() {
        Drawable drawable;
        WeakReference ref = this.cachedDrawable;
        if (ref != null) {
            drawable = (Drawable) ref.get();
        } else {
            drawable = null;
        }

        if (drawable == null) {
            drawable = createDrawable(strokeColor, mSize);
            this.cachedDrawable = new WeakReference(drawable);
        }

        return drawable;
    }

    // The map is rebuilt on every call, so the parameters are fetched anew each time.
    private SpanLayoutParams loadParams(boolean update) {
        HashMap data = new HashMap();
        SpanLayoutParams params = (SpanLayoutParams) data.get(mType);
        if (params == null) {
            params = getDefaultParams();
            data.put(mType, params);
        }
        // With update true the subclass's applyParams sets the scales and offsets on the params;
        // getParams passes false, so plain reads never run it.
        if (update) {
            applyParams(params);
        }
        return params;
    }

    /**
     * stateColor, the text color, depends only on selection, while strokeColor, the icon tint,
     * depends only on the span's color.
     */
    private void updateColorState(boolean select) {
        stateColor = SymbolResources.getTextColor(select);
        strokeColor = SymbolResources.getStrokeColor(mColor);
    }

    /**
     * Logs an index with the start offset stored for it; used from the catch in
     * drawCharacterBounds.
     */
    private void logCharPosition(Integer k, Integer v) {
        LogUtils2.info("NotesSymbolSpan", "k = " + k + ", v = " + metrics.charStartX.get(k));
    }

    /**
     * measureText must run first: layoutBackground reads the base width, base height and standard
     * text bounds that it sets.
     */
    private void layoutAll() {
        measureText();
        layoutBackground();
    }

    /**
     * Works out where the icon sits in the span's box and stores it in bgTransX and bgTransY.
     */
    private void layoutBackground() {
        Rect rect = getDrawable().getBounds();
        SpanLayoutParams params = loadParams(true);

        // bgTransX is assigned here, but bgTransY is adjusted with -= for aligns 3 to 5, so
        // callers reset it to 0 before a new layout.
        metrics.bgTransX = getAlignOffset(params.horizontalAlign, metrics.baseWidth, rect.width());

        if (params.verticalAlign == 3) {
            // Align 3 lifts the icon by the standard text height, 4 by the icon's own height, and
            // 5 by their average; for example text 30 and icon 20 with align 5 subtract 25.
            metrics.bgTransY -= metrics.stdTextBounds.height();
        } else if (params.verticalAlign == 4) {
            metrics.bgTransY -= rect.height();
        } else if (params.verticalAlign == 5) {
            metrics.bgTransY -= (metrics.stdTextBounds.height() + rect.height())
                    / 2;
        } else {
            metrics.bgTransY = getAlignOffset(params.verticalAlign, metrics.baseHeight,
                    rect.height());
        }

        // Adds a scale of the icon's size plus pixel offsets; compound assignment truncates the
        // float to int, so icon width 40, scale -0.25 and offset 2 add -8.
        metrics.bgTransX += (float) rect.width() * params.widthScale
                + (float) params.widthOffset + (overrideParams != null
                ? overrideParams.widthOffset : 0);
        metrics.bgTransY += (float) rect.height() * params.heightScale + (float) params.heightOffset
                + (overrideParams != null
                ? overrideParams.heightOffset : 0);
    }

    /**
     * Sets the base size and the text translation, and fills the per-character widths and start
     * offsets when the text fits the standard width.
     */
    private void measureText() {
        SpanLayoutParams params;
        params = loadParams(true);

        if (getDefaultParams().hasText) {
            metrics.stdTextBounds = SymbolResources.getStdTextBounds(mType, mSize, params.boldFont, textPaint);
            textPaint.getTextBounds(text, 0, this.text.length(), metrics.textBounds);

            // Text that fits is spread over equal slots, one per character, each character
            // centered in its slot; wider text gets no positions.
            if (metrics.textBounds.width() <= metrics.stdTextBounds.width()) {
                Rect textBounds = new Rect();

                // The text must not be empty here, since its length divides the width; for example
                // width 60 and "12" give slots of 30, and a '1' 10 pixels wide starts at 10.
                int avgWidth = metrics.stdTextBounds.width() / this.text.length();

                for (int i = 0; i < this.text.length(); i = i + 1) {
                    textPaint.getTextBounds(this.text.substring(i, i + 1), 0, 1, textBounds);
                    metrics.charWidths.put(i, textBounds.width());
                    int space = avgWidth - textBounds.width();
                    metrics.charStartX.put(i, i * avgWidth + space / 2);
                }
            }

            // The base size only grows here, from whatever measure set, to fit the standard text
            // and the icon plus the extra margin.
            metrics.baseWidth = Math.max(metrics.baseWidth, Math.max(
                    metrics.stdTextBounds.width(), getDrawable().getBounds().width() + extraWidth));
            metrics.baseHeight = Math.max(metrics.baseHeight, Math.max(
                    metrics.stdTextBounds.height(), getDrawable().getBounds().height() + extraHeight));
        } else {
            metrics.baseWidth = Math.max(metrics.baseWidth,
                    getDrawable().getBounds().width() + extraWidth);
            metrics.baseHeight = Math.max(metrics.baseHeight,
                    getDrawable().getBounds().height() + extraHeight);
        }

        // Places the standard text block across the base width by textAlign, added to the current
        // textTransX.
        metrics.textTransX += getAlignOffset(params.textAlign, metrics.baseWidth,
                metrics.stdTextBounds.width());

        // With the icon at the left and the text centered, the text is shifted back by half of the
        // spare width around the icon, so it centers over the icon: base 50, icon 30, text 20
        // gives 15 - 10 = 5.
        if (getDefaultParams().horizontalAlign == 0
                && getDefaultParams().textAlign == 2) {
            int rightPos = getAlignOffset(2, metrics.baseWidth,
                    getDrawable().getBounds().width());
            int leftPos = getAlignOffset(2, metrics.baseWidth,
                    getDrawable().getBounds().width());

            metrics.textTransX -= leftPos;
        }

        // Like the background, the text gets a scale of its standard size plus pixel offsets,
        // truncated into the int fields.
        metrics.textTransX += (float) metrics.stdTextBounds.width() * params.textWidthScale
                + params.textWidthOffset + (overrideParams != null
                ? overrideParams.textWidthOffset : 0);
        metrics.textTransY += (float) metrics.stdTextBounds.height() * params.textHeightScale
                + (float) params.textHeightOffset
                + (overrideParams != null ? overrideParams.textHeightOffset : 0);
    }

    /**
     * The paints are checked for null because textPaint exists only when the params have text.
     */
    private void applyColors(boolean select) {
        updateColorState(select);
        if (strokePaint != null) {
            strokePaint.setColor(strokeColor);
        }
        if (textPaint != null) {
            textPaint.setColor(stateColor);
        }
    }

    public void setSelected(boolean select) {
        selected = select;
        applyColors(select);
    }

    /**
     * Called at each layout with the params from getDefaultParams, to set their scales and offsets
     * for this subclass.
     */
    protected abstract void applyParams(SpanLayoutParams spanparams);

    @Override
    public void draw(Canvas canvas,
                     CharSequence charsequence,
                     int start,
                     int end,
                     float left,
                     int top,
                     int bottom,
                     int baseline,
                     Paint paint) {
        float ratio;
        // Colors are applied again at every draw, so a change of selection or theme shows even
        // without a relayout.
        applyColors(selected);
        // Line height over the distance from top to baseline; the 0.1 keeps the divisor from being
        // zero, so top 0, baseline 40 and bottom 50 give about 1.249.
        ratio = (bottom - top + 0.1f) / (baseline - top + 0.1f);
        this.metrics.baselineRatio = ratio;
        if (showGuides) {
            drawGuideLines(canvas, left, top, bottom, baseline);
        }
        // Touch and real bounds end at the baseline, while visible and active bounds span the full
        // base height from the top.
        this.metrics.touchBounds.set(
                (int) left,
                top,
                (int) (left + this.metrics.baseWidth),
                baseline);
        this.metrics.visibleBounds.set(
                (int) left,
                top,
                (int) (left + this.metrics.baseWidth),
                top + this.metrics.baseHeight);
        this.metrics.realBounds.set(
                (int) left,
                top,
                (int) (left + this.metrics.baseWidth),
                baseline);
        this.metrics.activeBounds.set(
                (int) left,
                top,
                (int) (left + this.metrics.baseWidth),
                top + this.metrics.baseHeight);
        // Small sizes get an active area as wide as size 3: a width of 40 against 60 gives an
        // inset of -10, which widens the rectangle by 10 on each side.
        if (mSize < 3 && this.metrics.baseWidth < SymbolResources.getBaseWidth(mType, 3)) {
            int widthInset = (this.metrics.baseWidth - SymbolResources.getBaseWidth(mType, 3)) / 2;
            int heightInset = (this.metrics.baseHeight - SymbolResources.getBaseHeights()[3]) / 2;
            this.metrics.activeBounds.inset(widthInset, heightInset);
        }
        if (highlighted) {
            Paint debugPaint = strokePaint;
            debugPaint.setStrokeWidth(5);

            int currentColor = debugPaint.getColor();
            debugPaint.setColor(FeatureConfig.DEBUG_BOUNDS.getColorInt());

            canvas.drawRect(metrics.realBounds, debugPaint);

            canvas.drawLine(
                    metrics.realBounds.centerX(),
                    metrics.realBounds.top,
                    metrics.realBounds.centerX(),
                    metrics.realBounds.bottom,
                    debugPaint
            );

            debugPaint.setColor(currentColor);
        }

        // drawContent replaces the visible bounds with the icon's drawn rectangle, which the
        // arrows below then use.
        drawContent(canvas, charsequence, start, end, left, top, bottom, baseline, paint);
        if (mActivated) {
            // This sets the color on the caller's paint, and it stays set after draw returns.
            paint.setColor(SymbolResources.getActiveColor());
            RectF rectF = new RectF(
                    left + this.metrics.baseWidth / 10,
                    top,
                    left + this.metrics.baseWidth * 9 / 10,
                    top + this.metrics.baseHeight
            );
            drawArrows(canvas, paint, this.metrics.visibleBounds, arrowWidth, arrowHeight);
        }
    }

    /**
     * Draws the icon, then the characters when the params have text; the alpha set here lasts
     * until the next draw.
     */
    @Override
    public void drawContent(Canvas canvas,
                            CharSequence charsequence,
                            int start,
                            int end,
                            float left,
                            int top,
                            int bottom,
                            int baseline,
                            Paint paint) {
        Drawable drawable;
        drawable = getDrawable();
        if (strokePaint != null) {
            strokePaint.setAlpha(aiExecuting ? 64 : 255);
        }
        if (textPaint != null) {
            textPaint.setAlpha(aiExecuting ? 64 : 255);
        }
        drawSymbolIcon(canvas, left, top, bottom, baseline, drawable);
        if (getParams().hasText) {
            drawCharacterBounds(canvas, left, top, bottom, baseline, drawable.getBounds());
        }
    }

    @Override
    public boolean endWithLineFeed() {
        // Level 3, the top level the Builder allows, makes the symbol both end and start with a
        // line feed.
        return getLevel() == 3;
    }

    @Override
    public Rect getActiveBounds() {
        // Returns a copy, so callers cannot change the span's stored rectangle.
        return new Rect(metrics.activeBounds);
    }

    @Override
    public float getBaselineRatio() {
        return metrics.baselineRatio;
    }

    public int getCursorLocation() {
        // This is also the width that getSize reports to the text layout.
        return cursorMode ? 10 : metrics.baseWidth;
    }

    /**
     * Uses the named HTML color for the span's color when one exists, otherwise the hex form of
     * the color value.
     */
    public String getHTMLColor() {
        String htmlColor = SymbolResources.getHtmlColor(mColor);
        if (!TextUtils.isEmpty(htmlColor)) {
            return htmlColor;
        }
        return ColorHelper.toHexColor(mColor);
    }

    @Override
    public int getHeight() {
        return metrics.baseHeight;
    }

    @Override
    protected AdjustableSpanManager getManager() {
        return SymbolManagers.getInstance();
    }

    /**
     * Refreshes the layout helper first, so the width cap in measure follows the current content
     * width.
     */
    protected int getMaxWidth() {
        LayoutUtils.getInstance().refresh();
        return LayoutUtils.getInstance().getContentWidth();
    }

    @Override
    public Rect getRealBounds() {
        return new Rect(metrics.realBounds);
    }

    @Override
    public int getSize(Paint paint,
                       CharSequence charsequence,
                       int start,
                       int end,
                       Paint.FontMetricsInt fontmetricsint) {
        // The first call keeps the layout made in the constructor; later calls lay out again.
        if (!needsMeasure) {
            // Each later call resets all translations and the drawable before laying out again.
            relayout();
        }
        needsMeasure = false;
        if (fontmetricsint != null) {
            // Spare height of the line beyond the symbol's base height; it is negative when the
            // symbol is taller.
            int currentHeight = fontmetricsint.bottom - fontmetricsint.top - metrics.baseHeight;
            Rect bounds = getDrawable().getBounds();

            // Hanging icons raise the ascent enough to fit the standard text and the lifted icon,
            // keeping the old gap between top and ascent.
            if (getParams().verticalAlign >= 3) {
                int topToAscent = fontmetricsint.ascent - fontmetricsint.top;
                // Picks the highest of the current ascent, the top of the standard text and the
                // icon's top; ascent -40, descent 10, text height 60 and bgTransY -45 give -50.
                int raisedAscent = Math.min(fontmetricsint.ascent, Math.min(fontmetricsint.descent - metrics.stdTextBounds.height(), fontmetricsint.descent + metrics.bgTransY));

                // 20 more pixels of headroom, so the example ascent becomes -70.
                fontmetricsint.ascent = raisedAscent - 20;
                fontmetricsint.top = fontmetricsint.ascent - topToAscent;

                if (this instanceof FrameSymbolSpan && mSize == 3) {
                    fontmetricsint.descent += FontUtils.isVariableFontSupported() ? 40 : 20;
                }

                // The bottom grows to hold the icon's full height below its raised top, and the
                // base height grows to the new line height.
                fontmetricsint.bottom = Math.max(fontmetricsint.bottom, fontmetricsint.descent + bounds.height() + metrics.bgTransY);
                metrics.baseHeight = Math.max(metrics.baseHeight, fontmetricsint.bottom - fontmetricsint.top);
            } else {
                // Otherwise the line is shifted by the base-height alignment; the anchor adds 0
                // here, since aligns below 3 fall to its default.
                int bottom = fontmetricsint.bottom - fontmetricsint.top;
                int alignOffset = getAlignOffset(getParams().baseAlign, bottom, metrics.baseHeight);
                int anchorOffset = getAnchorOffset(getParams().verticalAlign, metrics.bgTransY);

                int offset = alignOffset + anchorOffset;
                int offsetDelta = currentHeight - offset;

                // Trace: top -40, bottom 10, base height 70 and baseAlign 2 give spare -20, offset
                // -10 and delta -10, so ascent and top become -30 and descent and bottom 20.
                fontmetricsint.ascent = fontmetricsint.top - offsetDelta;
                fontmetricsint.top = fontmetricsint.ascent;

                fontmetricsint.descent = fontmetricsint.bottom - offset;
                fontmetricsint.bottom = fontmetricsint.descent;
            }

        }
        return getCursorLocation();
    }

    @Override
    public String getSpanJsonString() {
        // Short keys t, c and l hold type, color and level; if put fails, the string holds only
        // the keys added before it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("t", getType());
            jsonObj.put("c", getColor());
            jsonObj.put("l", getLevel());
        } catch (JSONException e) {
            LogUtils2.d("NotesSymbolSpan", "getSpanContentString", e);
        }
        return jsonObj.toString();
    }

    @Override
    public Class getSupportedStyle() {
        return NotesSymbolSpan.class;
    }

    @Override
    public String getText() {
        // The symbol's text comes from the resource table for the bold flag and the current index.
        return SymbolResources.getSymbolText(getParams().isBoldFont(), mIndex);
    }

    @Override
    public Rect getTouchBounds(int margin) {
        // The inset comes from the activation state, size and margin, and is applied to a copy of
        // the stored touch rectangle.
        Rect rect = new Rect(metrics.touchBounds);
        int inset = TouchInsetUtils.getTouchInset(isActivited(), mSize, margin);
        rect.inset(inset, inset);
        return rect;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    /**
     * Reads the params without running applyParams.
     */
    public SpanLayoutParams getParams() {
        return loadParams(false);
    }

    /**
     * getDrawableIds must hold an id for every size used, or the unboxing fails; the bounds are
     * set to the intrinsic size so layout can measure the icon.
     */
    protected Drawable createDrawable(int color, int size) {
        Drawable drawable = appContext.getDrawable((Integer) getDrawableIds().get(size));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Sets the base size from the tables by size; mSize must index
     * SymbolResources.getBaseHeights().
     */
    @Override
    public void measure(boolean overlap) {
        cursorMode = false;
        metrics.baseHeight = SymbolResources.getBaseHeights()[mSize];

        int width = SymbolResources.getBaseWidth(mType, mSize);

        // A width of -1 in the table leaves the current base width in place.
        if (width != -1) {
            metrics.baseWidth = width;
        }
        // Spans in text are capped at the content width; display copies keep their full width.
        if (!duplicated) {
            metrics.baseWidth = Math.min(getMaxWidth(), metrics.baseWidth);
        }
    }

    protected abstract ArrayMap getDrawableIds();

    /**
     * The flag must be set before relayout, so measure skips the width cap for the copy.
     */
    public NotesSymbolSpan createDisplayCopy() {
        NotesSymbolSpan span = duplicate();
        span.setDuplicate(true);
        span.relayout();
        return span;
    }

    /**
     * A theme change only refreshes colors and paints; sizes and positions stay as laid out.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (ConfigChangeUtils.isThemeChanged(configuration)) {
            updateColorState(selected);
            initPaints();
        }
    }

    protected abstract SpanLayoutParams getDefaultParams();

    /** A new symbol of the same type, size, color and index. */
    public abstract NotesSymbolSpan duplicate();

    /** The symbol as plain text, at its place in the text. */
    public abstract String getRepresentation(Spannable text, int start);

    protected void updateTextSize() {
        textSize = SymbolResources.getTextSize(mType, mSize);
    }

    /**
     * Layout adds into its fields with += and -=, so every translation, map and size is reset
     * first.
     */
    @Override
    public void relayout() {
        metrics.bgTransX = 0;
        metrics.bgTransY = 0;
        metrics.textTransX = 0;
        metrics.textTransY = 0;

        metrics.charWidths.clear();
        metrics.charStartX.clear();

        metrics.baseWidth = 0;
        metrics.baseHeight = 0;
        // Clearing the weak reference makes the next getDrawable build the icon again with the
        // current color and size.
        Reference ref = cachedDrawable;
        if (ref != null) {
            ref.clear();
        }
        updateColorState(selected);
        measure(false);
        updateTextSize();
        initPaints();
        layoutAll();
    }

    /**
     * Does nothing when no snapshot is given.
     */
    @Override
    protected void restoreMetrics(MetricsSnapshot metricsSnapshot) {
        if (metricsSnapshot != null) {
            metrics.copyFrom(metricsSnapshot);
        }
    }

    /**
     * The stroke paint is always made; the text paint only when the params have text, with a bold
     * or regular font by the params.
     */
    protected void initPaints() {
        if (strokePaint == null) {
            strokePaint = new Paint();
        }

        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(5);

        if (getParams().hasText) {
            if (textPaint == null) {
                textPaint = new TextPaint();
            }

            textPaint.setColor(stateColor);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            if (getParams().isBoldFont()) {
                FontUtils.applyFontVariantToPaint(
                        textPaint,
                        FontWeight.OOS4_W700,
                        0,
                        false,
                        false,
                        ThemeColorManager.getInstance().useDefaultFont()
                                ? FontUtils.getDefaultFontPath()
                                : "/system/fonts/BarlowSemiCondensed-Bold.ttf");
            } else {
                FontUtils.applyFontVariantToPaint(
                        textPaint,
                        FontWeight.LEGACY_W800,
                        0,
                        false,
                        false,
                        FontUtils.getDefaultFontPath());
            }
        }

    }

    @Override
    protected MetricsSnapshot saveMetrics() {
        // A deep copy, so later layouts do not change the snapshot.
        return metrics.copy();
    }

    @Override
    public void setAIExecuteState(boolean mark) {
        aiExecuting = mark;
    }

    @Override
    public boolean startWithLineFeed() {
        return getLevel() == 3;
    }

    /**
     * Switches to the text at another index and lays out again; start offsets for the new indexes
     * replace old ones, since the maps are not cleared.
     */
    public void updateText(int index) {
        mIndex = index;
        text = getText();

        metrics.bgTransX = 0;
        metrics.bgTransY = 0;
        metrics.textTransX = 0;
        metrics.textTransY = 0;
        metrics.charSpace = 0;

        measure(false);
        updateTextSize();
        initPaints();
        layoutAll();
    }

    public void setOverrideParams(SpanLayoutParams spanLayoutParams) {
        overrideParams = spanLayoutParams;
    }

    /**
     * Per-type layout settings: scales multiply the icon or standard text size, offsets are
     * pixels, and the align fields use the codes read by getAlignOffset and getAnchorOffset.
     */
    public static class SpanLayoutParams {
        float widthScale;
        int widthOffset;
        float heightScale;
        int heightOffset;

        float textWidthScale;
        int textWidthOffset;
        float textHeightScale;
        int textHeightOffset;

        boolean boldFont;
        int baseAlign;
        int horizontalAlign;
        int verticalAlign;
        boolean hasText;
        int textAlign;
        int fontSize;

        public SpanLayoutParams(
                int baseAlign,
                int horizontalAlign,
                int verticalAlign,
                boolean hasText,
                boolean boldFont,
                int textAlign,
                int fontSize) {
            this.baseAlign = baseAlign;
            this.horizontalAlign = horizontalAlign;
            this.verticalAlign = verticalAlign;
            this.hasText = hasText;
            this.boldFont = boldFont;
            this.textAlign = textAlign;
            this.fontSize = fontSize;
        }

        protected boolean isBoldFont() {
            return boldFont;
        }

        /**
         * Sets the four scales and four pixel offsets in one call; applyParams implementations are
         * the callers meant for it.
         */
        public void setMetrics(
                float width,
                float height,
                float textWidth,
                float textHeight,
                int widthOffset,
                int heightOffset,
                int textWidthOffset,
                int textHeightOffset) {
            this.widthScale = width;
            this.heightScale = height;
            this.textWidthScale = textWidth;
            this.textHeightScale = textHeight;
            this.widthOffset = widthOffset;
            this.heightOffset = heightOffset;
            this.textWidthOffset = textWidthOffset;
            this.textHeightOffset = textHeightOffset;
        }
    }

    /**
     * Builds a symbol span from the builder's type, size, color, activation and index.
     */
    public static class Builder extends AdjustableSpanBuilder {
        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public NotesSymbolSpan build() {
            // Types 0 to 7 each map to one subclass; any other type returns null.
            switch (type) {
                case 0:
                    return new SlashSymbolSpan(size, color, activated, mIndex);
                case 1:
                    return new AngleBracketSymbolSpan(size, color, activated, mIndex);
                case 2:
                    return new FrameSymbolSpan(size, color, activated, mIndex);
                case 3:
                    return new PeriodSymbolSpan(size, color, activated, mIndex);
                case 4:
                    return new UnDotSymbolSpan(size, color, activated, mIndex);
                case 5:
                    return new UnCommaSymbolSpan(size, color, activated, mIndex);
                case 6:
                    return new UnArrowSymbolSpan(size, color, activated, mIndex);
                case 7:
                    return new UnDotSolidSymbolSpan(size, color, activated, mIndex);
                default:
                    return null;

            }
        }

        /**
         * Defaults: type 0, size 1, the default color, not activated and index 0.
         */
        public Builder() {
            type = 0;
            size = 1;
            color = FeatureConfig.DEFAULT.getKeyInt();
            activated = false;
            mIndex = 0;
        }

        @Override
        protected ArrayList<Integer> getColorOrder() {
            return SymbolResources.getColorOrder(color);
        }

        @Override
        protected int getMaxLevel() {
            return 3;
        }
    }

    /**
     * Holds every measured size, translation and bounds rectangle of one span, and serves as its
     * own snapshot type.
     */
    private class SymbolMetrics extends MetricsSnapshot {
        private Rect activeBounds;
        /**
         * Maps from character index to start offset and to width, filled by measureText and read
         * by drawCharacterBounds.
         */
        Map charStartX;
        Map charWidths;
        private Rect realBounds;
        private Rect stdTextBounds;
        protected Rect textBounds;
        protected int charSpace;
        private Rect touchBounds;
        private Rect visibleBounds;

        private int textTransX = 0;
        private int textTransY = 0;
        private int bgTransX = 0;
        private int bgTransY = 0;
        private float baselineRatio = 0.0f;
        protected int baseHeight;
        protected int baseWidth;

        SymbolMetrics() {
            touchBounds = new Rect();
            visibleBounds = new Rect();
            realBounds = new Rect();
            activeBounds = new Rect();
            textBounds = new Rect();
            stdTextBounds = new Rect();
            charWidths = new HashMap(4);
            charStartX = new HashMap(4);
        }

        private void putCharWidth(Integer key, Integer value) {
            this.charWidths.put(key, value);
        }

        private void putCharStart(Integer key, Integer value) {
            this.charStartX.put(key, value);
        }

        /**
         * Copies rectangles and maps into new objects, so the two metrics share no mutable state;
         * any other snapshot type is ignored.
         */
        public void copyFrom(MetricsSnapshot src) {
            if (!(src instanceof SymbolMetrics)) {
                return;
            }
            SymbolMetrics symbolMetrics = (SymbolMetrics) src;
            this.touchBounds = new Rect(symbolMetrics.touchBounds);
            this.visibleBounds = new Rect(symbolMetrics.visibleBounds);
            this.realBounds = new Rect(symbolMetrics.realBounds);
            this.activeBounds = new Rect(symbolMetrics.activeBounds);
            this.textBounds = new Rect(symbolMetrics.textBounds);
            this.stdTextBounds = new Rect(symbolMetrics.stdTextBounds);
            this.charSpace = symbolMetrics.charSpace;
            this.charWidths = new HashMap(symbolMetrics.charWidths.size());
            this.charStartX = new HashMap(symbolMetrics.charStartX.size());

            symbolMetrics.charWidths.forEach((BiConsumer<Integer, Integer>) this::putCharWidth);
            symbolMetrics.charStartX.forEach((BiConsumer<Integer, Integer>) this::putCharStart);
            this.textTransX = symbolMetrics.textTransX;
            this.textTransY = symbolMetrics.textTransY;
            this.bgTransX = symbolMetrics.bgTransX;
            this.bgTransY = symbolMetrics.bgTransY;
            this.baselineRatio = symbolMetrics.baselineRatio;
            this.baseHeight = symbolMetrics.baseHeight;
            this.baseWidth = symbolMetrics.baseWidth;
        }

        @Override
        public String toString() {
            return "SymbolMetricsInfo{mTouchBounds=" + this.touchBounds + ", mVisibleBounds=" + this.visibleBounds + ", mRealBounds=" + this.realBounds + ", mActiveBounds=" + this.activeBounds + ", mTextBounds=" + this.textBounds + ", mStdTextBounds=" + this.stdTextBounds + ", mCharSpace=" + this.charSpace + ", mCharWidths=" + this.charWidths + ", mCharStartX=" + this.charStartX + ", mTextTransX=" + this.textTransX + ", mTextTransY=" + this.textTransY + ", mBgTransX=" + this.bgTransX + ", mBgTransY=" + this.bgTransY + ", mBaselineRatio=" + this.baselineRatio + ", mBaseHeight=" + this.baseHeight + ", mBaseWidth=" + this.baseWidth + '}';
        }

        /**
         * A new metrics object filled by copyFrom from this one.
         */
        public MetricsSnapshot copy() {
            SymbolMetrics snapshot = new SymbolMetrics();
            snapshot.copyFrom(this);
            return snapshot;
        }
    }
}
