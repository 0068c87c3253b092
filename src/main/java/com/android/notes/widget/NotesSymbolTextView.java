/*
 * Places a symbol drawable as one compound drawable of a text view, on the side named by the
 * symbol_drawable_side attribute. The constructor reads the NotesSymbol attributes, and each
 * setter updates fields and then calls refreshSymbol. refreshSymbol picks a ResourceUtils2 builder
 * by the multicolor token, the color list and the single color, in that order, and hands the
 * result to setDrawableBySymbol. That method may tint the drawable, then swaps it into one of the
 * four relative slots and keeps the other three.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

public class NotesSymbolTextView extends NotesTextView {
    private int defaultSrcResId;
    private String symbolText;
    private int fontSizeResId;
    private int maxFontLevel;
    private int drawableColor;
    private ColorStateList drawableColors;
    private String multicolorToken;
    private int symbolWeight;
    /**
     * Compared against resource strings for start, top, end and bottom; a value that matches none
     * of them means no compound drawable is set.
     */
    private String drawableSide = "";
    /**
     * Applied only when symbol icons are disabled; -1 means no tint.
     */
    private int tintColor = -1;
    private boolean autoMirror = false;

    public NotesSymbolTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NotesSymbolTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes = context
                .obtainStyledAttributes(attributeSet, R.styleable.NotesSymbol, defStyleAttr, 0);
        defaultSrcResId = obtainStyledAttributes.getResourceId(R.styleable.NotesSymbol_symbol_default_src, 0);
        String iconLevel = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_icon_level);
        String unicode = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_unicode);
        if (!(iconLevel == null || unicode == null)) {
            symbolText = iconLevel + unicode;
        }
        drawableColor = obtainStyledAttributes
                .getColor(R.styleable.NotesSymbol_symbol_drawable_color, -1);
        drawableColors = obtainStyledAttributes
                .getColorStateList(R.styleable.NotesSymbol_symbol_drawable_colors);
        multicolorToken = obtainStyledAttributes
                .getString(R.styleable.NotesSymbol_symbol_multicolor_token);
        fontSizeResId = obtainStyledAttributes.getResourceId(R.styleable.NotesSymbol_symbol_font_size, -1);
        maxFontLevel = obtainStyledAttributes.getInteger(R.styleable.NotesSymbol_symbol_max_font_level, -1);
        symbolWeight = obtainStyledAttributes.getInteger(R.styleable.NotesSymbol_symbol_wight, 300);
        drawableSide = obtainStyledAttributes
                .getString(R.styleable.NotesSymbol_symbol_drawable_side);
        // Null is replaced so the equals calls in setDrawableBySymbol can run on it.
        if (drawableSide == null) {
            drawableSide = "";
        }
        autoMirror = obtainStyledAttributes.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.NotesSymbol_symbol_background);
        obtainStyledAttributes.recycle();
        // Nothing is placed until symbol text exists.
        if (symbolText != null) {
            refreshSymbol();
        }
        if (ResourceUtils2.isSymbolIconEnabled() && drawable != null) {
            setBackground(drawable);
        }
    }

    /**
     * Disabled symbol icons do not skip the builders here; that case is handled afterwards by the
     * tint in setDrawableBySymbol.
     */
    private void refreshSymbol() {
        int symbolSize = ResourceUtils2.getSymbolSize(fontSizeResId, maxFontLevel);
        Drawable symbolDrawable;
        if (this.multicolorToken != null) {
            symbolDrawable = ResourceUtils2.getMulticolorSymbolDrawable(symbolWeight, multicolorToken, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else if (drawableColors != null) {
            symbolDrawable = ResourceUtils2.getColorListSymbolDrawable(symbolWeight, drawableColors, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else {
            symbolDrawable = ResourceUtils2.getColorSymbolDrawable(symbolWeight, drawableColor, symbolText, defaultSrcResId, symbolSize, autoMirror);
        }
        setDrawableBySymbol(symbolDrawable);
    }

    /**
     * The slots from getCompoundDrawablesRelative are start, top, end and bottom; for example,
     * side "top" replaces index 1 and passes 0, 2 and 3 back unchanged, with intrinsic bounds.
     */
    private void setDrawableBySymbol(Drawable drawable) {
        // Tints only when symbol icons are disabled and a tint was given through setColorAndTint.
        if (!ResourceUtils2.isSymbolIconEnabled() && tintColor != -1) {
            drawable = ResourceUtils2.tintDrawable(drawable, tintColor);
        }
        Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
        // Side names are read from resources on each call, so the attribute value must match those
        // strings exactly.
        if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_start))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, compoundDrawablesRelative[1],
                    compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_top))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], drawable,
                    compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_end))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], compoundDrawablesRelative[1],
                    drawable, compoundDrawablesRelative[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_bottom))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], compoundDrawablesRelative[1],
                    compoundDrawablesRelative[2], drawable);
        }
    }

    /**
     * Changes the fallback resource and redraws with all other fields unchanged.
     */
    public void setDefaultSrc(int srcResId) {
        this.defaultSrcResId = srcResId;
        refreshSymbol();
    }

    /**
     * color feeds the single-color symbol builder, while tint is used only when symbol icons are
     * disabled.
     */
    public void setColorAndTint(int color, int tint) {
        this.drawableColor = color;
        this.tintColor = tint;
        refreshSymbol();
    }

    public void setSymbolTextAndSrc(String unicodeStr, int defaultSrcResId) {
        this.symbolText = unicodeStr;
        this.defaultSrcResId = defaultSrcResId;
        refreshSymbol();
    }
}
