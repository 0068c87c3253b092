/*
 * A Button that draws a symbol-font glyph as one of its compound drawables. The constructor reads
 * NotesSymbol attributes and builds a glyph only when both icon level and unicode are present,
 * joining them into symbolText. applySymbol builds the drawable from a multicolor token, a colour
 * list or a single colour, and setDrawableBySymbol places it on the side named by drawableSide.
 * Each setter updates fields and rebuilds at once.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.ColorInt;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

public class NotesSymbolButton extends Button {
    private String symbolText = null;
    private int defaultSrcId = 0;
    private int drawableColor;
    private ColorStateList drawableColors;
    private int fontSizeRes;
    private int maxFontLevel;
    private String multicolorToken;
    private int weight;

    /**
     * Empty by default, which matches none of the four side strings, so no icon is attached unless
     * the side attribute is set.
     */
    private String drawableSide = "";
    private Drawable background;
    /**
     * White means no tint; any other value is applied only when symbol style is disabled.
     */
    private int tintColor = Color.WHITE;
    private boolean autoMirror = false;

    public NotesSymbolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesSymbolButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
        String side = a.getString(R.styleable.NotesSymbol_symbol_drawable_side);
        if (side != null) {
            drawableSide = side;
        }
        autoMirror = a.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        background = a.getDrawable(R.styleable.NotesSymbol_symbol_background);
        // Every value is already copied into fields, so recycling before applySymbol is allowed.
        a.recycle();
        if (symbolText != null) {
            applySymbol();
        }
    }

    private void applySymbol() {
        int fontSize = ResourceUtils2.getSymbolFontSize(fontSizeRes, maxFontLevel);
        Drawable drawable = null;

        // Precedence is multicolor token, then colour list, then single colour, so drawableColor
        // matters only when the other two are null.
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
        setDrawableBySymbol(drawable);
    }

    private void setDrawableBySymbol(Drawable iconDrawable) {
        // The tint and background branches exclude each other: a tinted icon never gets the
        // background layer. When layered, the background is drawn first, under the icon.
        if (!ResourceUtils2.isSymbolStyleEnabled() && tintColor != Color.WHITE) {
            iconDrawable = ResourceUtils2.tintDrawable(iconDrawable, tintColor);
        } else {
            if (background != null) {
                iconDrawable = new LayerDrawable(new Drawable[]{background, iconDrawable});
            }
        }

        // Reads the existing relative drawables (start, top, end, bottom) so only the chosen slot
        // is replaced and the other three are kept.
        Drawable[] drawables = getCompoundDrawablesRelative();
        if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_start))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable,
                    drawables[1], drawables[2], drawables[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_top))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], iconDrawable,
                    drawables[2], drawables[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_end))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], iconDrawable,
                    drawables[3]);
        } else if (drawableSide.equals(getResources().getString(R.string.symbol_text_drawable_side_bottom))) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    iconDrawable);
        }
    }

    /**
     * The new drawableColor shows only when no multicolor token or colour list is set; tintColor
     * affects the icon only when symbol style is disabled.
     */
    public void setSymbolColor(@ColorInt int drawableColor, @ColorInt int tintColor) {
        this.drawableColor = drawableColor;
        this.tintColor = tintColor;
        applySymbol();
    }

    /**
     * The background resource is loaded without a theme, then everything is rebuilt through
     * applySymbol.
     */
    public void setSymbolBackground(int fontSizeRes, int resId, int backgroundRes) {
        this.fontSizeRes = fontSizeRes;
        this.defaultSrcId = resId;
        background = getResources().getDrawable(backgroundRes, null);
        applySymbol();
    }

    public void setSymbolColors(ColorStateList colorList) {
        this.drawableColors = colorList;
        applySymbol();
    }

    /**
     * Replaces the glyph, size, default source and background together, then rebuilds; the
     * drawable side stays the one read from XML.
     */
    public void setSymbolText(String symbolText, int fontSizeRes,
                              int defaultSrcId, int background){
        this.symbolText = symbolText;
        this.fontSizeRes = fontSizeRes;
        this.defaultSrcId = defaultSrcId;
        this.background = getResources().getDrawable(background,null);

        applySymbol();
    }

}
