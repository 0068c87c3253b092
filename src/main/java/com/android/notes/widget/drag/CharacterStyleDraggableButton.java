/*
 * Renders one character style as a draggable image button and builds the span for it through
 * buildSpan. The style code in styleType, read once from XML attributes, picks the span. For the
 * font-size style, when FontUtils enables size text, the button draws the size number instead of
 * its image. onDraw builds that StaticLayout on demand and keeps it in textLayout until
 * setFontSize or clearLayout drops it. The font-color style resolves its color only when a span is
 * built, by looking up fontColor in a resource color array.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesFontColorSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesMarkableSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.fontstyle.FontStyleable;
import com.android.notes.symbol.SymbolResources;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.FontUtils;

import release.Releasable;

import theme.ThemeColorManager;

public class CharacterStyleDraggableButton extends DraggableStyleButton<FontStyleable> implements Releasable {

    /**
     * Style code from attribute index 0, default 1. buildSpan maps 1 bold, 2 italic, 3 underline,
     * 4 strikethrough, 5 markable, 6 font size and 22 font color; any other code yields null.
     */
    private int styleType;
    /**
     * Size carried by the size style. The value -1 means "no size": createFontSizeLayout shows 14
     * for it and setFontSize ignores it.
     */
    private int fontSize;
    /**
     * An index into a resource color array, not a color value; buildSpan resolves it.
     */
    private int fontColor;
    private TextPaint textPaint;
    /**
     * Cached number layout; null means onDraw rebuilds it on the next frame.
     */
    private Layout textLayout;
    /**
     * Decided once in initFromAttributes and true only for style 6 with size text enabled; it
     * switches onDraw between the number and the normal image.
     */
    private boolean useCustomLayout;

    public CharacterStyleDraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    public CharacterStyleDraggableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    /**
     * Produces a one-line, centered layout of the size number. A size of 15 is shown as 14 and -1
     * falls back to 14, so 15 draws "14" and 18 draws "18". The width is the larger of the text
     * width and the view's measured width. Before measurement that width is 0, so the layout is
     * only as wide as the text.
     */
    private Layout createFontSizeLayout() {
        int fontSize = this.fontSize;
        if (fontSize == 15) {
            fontSize = 14;
        }
        int textSize = fontSize == -1 ? 14 : fontSize;
        String content = String.valueOf(textSize);

        boolean isChecked = false;
        // Sets weight W600 on the paint. The font file is the system default when the theme uses
        // the system font, and a fixed font file otherwise.
        FontUtils.applyFontVariantToPaint(textPaint, FontUtils.FontWeight.OOS4_W600, 0, false, isChecked, ThemeColorManager.getInstance().useSystemFont() ? FontUtils.getDefaultFontPath() : "/system/fonts/BarlowSemiCondensed-Bold.ttf");
        float textSizePx = DensityUtils.toPx(NotesBaseApplication.getInstance().getApplicationContext(), ThemeColorManager.getInstance().useSystemFont() ? 20f : 21f, true);
        textPaint.setTextSize(textSizePx);
        // The text color is applied only when the layout is built, so a color change shows only
        // after the cached layout is dropped.
        textPaint.setColor(SymbolResources.getTextColor());

        float textWidth = textPaint.measureText(content);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, Math.max((int) textWidth, getMeasuredWidth()));
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER).setIncludePad(false);
        return builder.build();
    }

    @Override
    public void clearLayout() {
        textLayout = null;
    }

    @Override
    public int getType() {
        return styleType;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public FontStyleable buildSpan() {
        switch (styleType) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 5:
                return new NotesMarkableSpan();
            case 6:
                return new NotesFontSizeSpan(fontSize);
            case 22: {
                Resources res = NotesBaseApplication.getInstance().getResources();
                // The array is obtained and recycled within this case. Recycling must follow the
                // getColor read, and black is returned when the entry at fontColor holds no value.
                TypedArray typedArray = res.obtainTypedArray(2130903064);
                int color = typedArray.getColor(fontColor, Color.BLACK);
                typedArray.recycle();
                return new NotesFontColorSpan(color);
            }
            default:
                return null;
        }
    }

    /**
     * Attribute indices: 0 is the style code, 4 the size (defaulting to FontUtils' default size)
     * and 3 the color index. The array is recycled right after reading and must not be touched
     * again. textPaint is created here so it exists before the first onDraw.
     */
    protected void initFromAttributes(TypedArray a) {
        styleType = a.getInt(0, 1);
        fontSize = a.getInt(4, FontUtils.getDefaultFontSize(getContext()));
        fontColor = a.getInt(3, 0);

        a.recycle();
        if (FontUtils.isFontSizeTextEnabled() && styleType == 6) {
            useCustomLayout = true;
        }
        textPaint = new TextPaint();
    }

    /**
     * In custom mode super.onDraw is skipped, so the image drawable is not painted. The layout is
     * centered with integer division. For example, a 120x120 view with a 40x30 layout translates
     * by (40, 45), and then to (40, 41) because of the extra 4-pixel lift when the bundled font is
     * used.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (useCustomLayout) {
            if (textLayout == null) {
                textLayout = createFontSizeLayout();
            }
            if (textLayout != null) {
                canvas.save();
                canvas.translate((getMeasuredWidth() - textLayout.getWidth()) / 2,
                        (getMeasuredHeight() - textLayout.getHeight()) / 2);
                if (!ThemeColorManager.getInstance().useSystemFont()) {
                    canvas.translate(0, -4);
                }
                textLayout.draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only stores the index and does not redraw; the value takes effect at the next buildSpan.
     */
    public void setFontColor(int color) {
        fontColor = color;
    }

    /**
     * -1 is ignored, so the last shown size remains. An unchanged value is a no-op. Otherwise the
     * cache is dropped and a redraw is requested so the new number appears.
     */
    public void setFontSize(int fontSize) {
        if (fontSize == -1) {
            return;
        }
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            textLayout = null;

            invalidate();
        }
    }
}
