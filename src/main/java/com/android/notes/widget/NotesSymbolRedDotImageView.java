/*
 * Draws symbols the same way as NotesSymbolImageView, but on top of ConvertRedDotImageView. The
 * constructor reads the NotesSymbol attributes into fields, and refreshSymbol turns them into one
 * drawable via ResourceUtils2 and sets it as the image. Unlike that view, refreshSymbol has no
 * branch for disabled symbol icons, there is no square sizing, and setSymbolColor is the only
 * setter.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

/**
 * Both constructors take an AttributeSet, so the view can only be built with attributes, as when
 * it is inflated from XML.
 */
public class NotesSymbolRedDotImageView extends ConvertRedDotImageView {
    private int defaultSrcResId;
    private String symbolText;
    private int fontSizeResId;
    private int maxFontLevel;
    /**
     * -1 marks the color as unset and is the default when the attribute is missing.
     */
    private int drawableColor;
    private ColorStateList drawableColors;
    private String multicolorToken;
    private int symbolWeight;
    private boolean autoMirror = false;

    public NotesSymbolRedDotImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NotesSymbolRedDotImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes = context
                .obtainStyledAttributes(attributeSet, R.styleable.NotesSymbol, defStyleAttr, 0);
        defaultSrcResId = obtainStyledAttributes.getResourceId(R.styleable.NotesSymbol_symbol_default_src, 0);
        String iconLevel = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_icon_level);
        String unicode = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_unicode);
        // symbolText is set only when both the icon level and unicode attributes exist.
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
        autoMirror = obtainStyledAttributes.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.NotesSymbol_symbol_background);
        // Recycled only after every attribute, including the background drawable, has been read.
        obtainStyledAttributes.recycle();
        // A view declared without both symbol attributes keeps the superclass image.
        if (symbolText != null) {
            refreshSymbol();
        }
        if (ResourceUtils2.isSymbolIconEnabled() && drawable != null) {
            setBackground(drawable);
        }
    }

    /**
     * Priority is the multicolor token, then the color list, then the single color; whichever
     * builder runs gets the same weight, text, fallback resource, size and mirror flag.
     */
    private void refreshSymbol() {
        int symbolSize = ResourceUtils2.getSymbolSize(fontSizeResId, maxFontLevel);
        Drawable symbolDrawable;
        if (multicolorToken != null) {
            symbolDrawable = ResourceUtils2.getMulticolorSymbolDrawable(symbolWeight, multicolorToken, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else if (drawableColors != null) {
            symbolDrawable = ResourceUtils2.getColorListSymbolDrawable(symbolWeight, drawableColors, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else {
            symbolDrawable = ResourceUtils2.getColorSymbolDrawable(symbolWeight, drawableColor, symbolText, defaultSrcResId, symbolSize, autoMirror);
        }
        setImageDrawable(symbolDrawable);
    }

    /**
     * The new color shows only if no multicolor token or color list came from XML, since those
     * take priority and have no setters here.
     */
    public void setSymbolColor(int color) {
        drawableColor = color;
        refreshSymbol();
    }
}
