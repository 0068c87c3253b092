/*
 * An image button that shows a symbol-font glyph as its image drawable. It reads the same
 * NotesSymbol attributes as the text-button variant, joins icon level and unicode into symbolText,
 * and picks a multicolor token, colour list or single colour in that order. The XML background
 * becomes the view background only when symbol style is enabled. Each setter updates a field and
 * rebuilds the image at once.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

public class NotesSymbolImageButton extends NotesImageButton {
    private String symbolText = null;
    private int defaultSrcId = 0;
    private int drawableColor;
    private ColorStateList drawableColors;
    private int fontSizeRes;
    private int maxFontLevel;
    private String multicolorToken;
    private int weight;

    private boolean autoMirror = false;

    public NotesSymbolImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesSymbolImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotesSymbol, defStyleAttr, 0);
        defaultSrcId = a.getResourceId(R.styleable.NotesSymbol_symbol_default_src, 0);
        String iconLevel = a.getString(R.styleable.NotesSymbol_symbol_icon_level);
        String iconUnicode = a.getString(R.styleable.NotesSymbol_symbol_unicode);
        if (iconLevel != null && iconUnicode != null) {
            symbolText = iconLevel + iconUnicode;
        }
        drawableColor = a.getColor(R.styleable.NotesSymbol_symbol_drawable_color, Color.WHITE);
        drawableColors = a.getColorStateList(R.styleable.NotesSymbol_symbol_drawable_colors);
        multicolorToken = a.getString(R.styleable.NotesSymbol_symbol_multicolor_token);
        fontSizeRes = a.getResourceId(R.styleable.NotesSymbol_symbol_font_size, -1);
        maxFontLevel = a.getInteger(R.styleable.NotesSymbol_symbol_max_font_level, -1);
        weight = a.getInteger(R.styleable.NotesSymbol_symbol_wight, 300);
        autoMirror = a.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        Drawable background = a.getDrawable(R.styleable.NotesSymbol_symbol_background);
        // Values are read into fields and locals first, so the array can be recycled before they
        // are used.
        a.recycle();
        if (symbolText != null) {
            applySymbol();
        }
        // Applied after the glyph; with symbol style disabled the background attribute is ignored
        // and the layout's own background remains.
        if (ResourceUtils2.isSymbolStyleEnabled() && background != null) {
            setBackground(background);
        }
    }

    private void applySymbol() {
        int fontSize = ResourceUtils2.getSymbolFontSize(fontSizeRes, maxFontLevel);
        Drawable drawable = null;
        // A colour list overrides drawableColor, and a multicolor token overrides both.
        if (multicolorToken != null) {
            drawable = ResourceUtils2.createMulticolorSymbolDrawable(weight, multicolorToken, symbolText, defaultSrcId,
                    fontSize, autoMirror);
        } else {
            if (drawableColors != null) {
                drawable = ResourceUtils2.createColorListSymbolDrawable(weight, drawableColors, symbolText, defaultSrcId,
                        fontSize, autoMirror);
            } else {
                drawable = ResourceUtils2.createColorSymbolDrawable(weight, drawableColor, symbolText, defaultSrcId,
                        fontSize, autoMirror);
            }
        }
        setImageDrawable(drawable);
    }

    /**
     * Despite its name, this changes only the default source resource, then rebuilds.
     */
    public void setSymbolColor(int resId) {
        this.defaultSrcId = resId;
        applySymbol();
    }

    public void setSymbolColors(ColorStateList colorList) {
        this.drawableColors = colorList;
        applySymbol();
    }

    /**
     * Sets both values before a single rebuild, avoiding two separate drawable creations.
     */
    public void setSymbolColorsAndRes(ColorStateList colorList, int resId) {
        this.drawableColors = colorList;
        this.defaultSrcId = resId;
        applySymbol();
    }

    /**
     * Replaces the glyph itself as well; the multicolor token, if set, still takes precedence over
     * the new colour list.
     */
    public void setSymbolTextAndColors(String symbolText, ColorStateList colorList, int resId) {
        this.drawableColors = colorList;
        this.symbolText = symbolText;
        this.defaultSrcId = resId;
        applySymbol();
    }

    /**
     * The new colour is visible only when neither a multicolor token nor a colour list is set.
     */
    public void setSymbolDrawableColor(int color) {
        this.drawableColor = color;
        applySymbol();
    }
}
