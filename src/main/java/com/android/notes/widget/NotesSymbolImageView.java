/*
 * Shows a symbol glyph or a fallback image in an image view, configured from NotesSymbol XML
 * attributes or from the public setters. The constructor reads every attribute into fields. Each
 * setter overwrites some fields and then calls refreshSymbol, which builds one drawable through
 * ResourceUtils2 and installs it with setImageDrawable. The builder is chosen by which of the
 * multicolor token, the color list and the single color are set, in that order of priority.
 * onMeasure can force a square size taken from the installed drawable.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

public class NotesSymbolImageView extends NotesImageView {
    private int defaultSrcResId;
    private String symbolText;
    private int fontSizeResId;
    private int maxFontLevel;
    /**
     * Single color for the symbol or tint; -1 marks it unset, so an opaque white color, whose int
     * value is also -1, is treated as unset.
     */
    private int drawableColor;
    private ColorStateList drawableColors;
    private String multicolorToken;
    private int symbolWeight;
    private boolean autoMirror = false;
    /**
     * When true and the width spec is not EXACTLY, onMeasure sizes the view as a square from the
     * current drawable.
     */
    private boolean squareSize;

    public NotesSymbolImageView(Context context) {
        this(context, null);
    }

    public NotesSymbolImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NotesSymbolImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes = context
                .obtainStyledAttributes(attributeSet, R.styleable.NotesSymbol, defStyleAttr, 0);
        defaultSrcResId = obtainStyledAttributes.getResourceId(R.styleable.NotesSymbol_symbol_default_src, 0);
        String iconLevel = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_icon_level);
        String unicode = obtainStyledAttributes.getString(R.styleable.NotesSymbol_symbol_unicode);
        // The symbol text exists only when both attributes are present; for example level "x" and
        // unicode "y" give "xy", while a missing unicode leaves symbolText null.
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
        squareSize = obtainStyledAttributes.getBoolean(R.styleable.NotesSymbol_symbol_size_square, false);
        // Every attribute, including the background drawable, is read into a field or local before
        // recycle, since the TypedArray must not be used after it.
        obtainStyledAttributes.recycle();
        // Without symbol text the constructor leaves whatever image the superclass set up
        // untouched.
        if (symbolText != null) {
            refreshSymbol();
        }
        // The background attribute is applied only when symbol icons are enabled.
        if (ResourceUtils2.isSymbolIconEnabled() && drawable != null) {
            setBackground(drawable);
        }
    }

    /**
     * Rebuilds the displayed drawable from the current fields. setSquare and setSymbolWight do not
     * call it, so a weight change shows only at the next call that does.
     */
    private void refreshSymbol() {
        // Without symbol icons, tint the default image instead
        if (!ResourceUtils2.isSymbolIconEnabled() && drawableColor != -1) {
            // The default resource is loaded through mContext and tinted; symbol text, size and
            // weight are not consulted on this path.
            Drawable drawable = ResourceUtils2.tintDrawable(ContextCompat.getDrawable(mContext, defaultSrcResId), drawableColor);
            setImageDrawable(drawable);
            return;
        }
        // Size comes from the font size resource and the max font level, both -1 when their
        // attributes are absent.
        int symbolSize = ResourceUtils2.getSymbolSize(fontSizeResId, maxFontLevel);
        Drawable symbolDrawable;
        // The multicolor token wins over the color list, which wins over the single color; for
        // example, with a token and a color list both set, the list is ignored.
        if (this.multicolorToken != null) {
            symbolDrawable = ResourceUtils2.getMulticolorSymbolDrawable(symbolWeight, multicolorToken, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else if (drawableColors != null) {
            symbolDrawable = ResourceUtils2.getColorListSymbolDrawable(symbolWeight, drawableColors, symbolText, defaultSrcResId, symbolSize, autoMirror);
        } else {
            symbolDrawable = ResourceUtils2.getColorSymbolDrawable(symbolWeight, drawableColor, symbolText, defaultSrcResId, symbolSize, autoMirror);
        }
        setImageDrawable(symbolDrawable);
    }

    /**
     * Draws a multicolor symbol from the given token and source without storing either, so the
     * next refreshSymbol, such as one from setSymbolColor, goes back to the stored fields.
     */
    public void setSymbolIcon(String token, int srcResId) {
        int symbolSize = ResourceUtils2.getSymbolSize(fontSizeResId, maxFontLevel);
        setImageDrawable(ResourceUtils2.getMulticolorSymbolDrawable(symbolWeight, token, symbolText, srcResId, symbolSize, autoMirror));
    }

    public void setSymbolColorAndSrc(int color, int srcResId) {
        drawableColor = color;
        this.defaultSrcResId = srcResId;
        refreshSymbol();
    }

    public void setSymbolTextAndSrc(String unicodeStr, int defaultSrcResId) {
        this.symbolText = unicodeStr;
        this.defaultSrcResId = defaultSrcResId;
        refreshSymbol();
    }

    public void setSymbolTextAndColor(String unicodeStr, int color, int defaultSrcResId) {
        this.drawableColor = color;
        this.symbolText = unicodeStr;
        this.defaultSrcResId = defaultSrcResId;
        refreshSymbol();
    }

    public void setSymbolTextFontAndColor(String unicodeStr, int fontResId, int color, int defaultSrcResId) {
        this.symbolText = unicodeStr;
        this.fontSizeResId = fontResId;
        // Here color is a color resource id resolved through getResources, unlike the raw color
        // ints taken by the other setters.
        this.drawableColor = getResources().getColor(color);
        this.defaultSrcResId = defaultSrcResId;
        refreshSymbol();
    }

    /**
     * A non-null list here takes precedence over the single color unless a multicolor token was
     * set.
     */
    public void setSymbolTextAndColors(String unicodeStr, ColorStateList colorStateList, int defaultSrcResId) {
        this.drawableColors = colorStateList;
        this.symbolText = unicodeStr;
        this.defaultSrcResId = defaultSrcResId;
        refreshSymbol();
    }

    /**
     * The new color shows only while drawableColors and multicolorToken are null, or on the tint
     * path when symbol icons are disabled.
     */
    public void setSymbolColor(int color) {
        drawableColor = color;
        refreshSymbol();
    }

    public void setSymbolColors(ColorStateList colorStateList) {
        this.drawableColors = colorStateList;
        refreshSymbol();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square sizing needs all three conditions; a 24 by 32 drawable yields 32 by 32, taken
        // from the intrinsic sizes alone, without padding or the height spec.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && squareSize && getDrawable() != null) {
            int size = Math.max(getDrawable().getIntrinsicWidth(),
                    getDrawable().getIntrinsicHeight());
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setSquare(boolean isSquareSize) {
        this.squareSize = isSquareSize;
    }

    /**
     * Stores the weight only; it is used at the next refreshSymbol.
     */
    public void setSymbolWight(int weight) {
        this.symbolWeight = weight;
    }
}
