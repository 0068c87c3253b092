/*
 * Custom button that reads symbol-drawing settings from the NotesSymbol styleable into fields,
 * once, at construction. It can also replace its background with one taken from the same
 * attributes. The three-argument constructor does all the work, and the two-argument one passes a
 * zero default style attribute to it.
 */
package com.android.notes.widget.bottomtool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

public class NotesSymbolStateButton extends StateButton {
    private int defaultSrc;
    private String symbolText;
    private int drawableColor;
    private ColorStateList drawableColors;
    private String multicolorToken;
    private int fontSize;
    private int maxFontLevel;
    private int weight;
    private boolean autoMirror = false;

    public NotesSymbolStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesSymbolStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotesSymbol, defStyleAttr, 0);
        defaultSrc = typedArray.getResourceId(R.styleable.NotesSymbol_symbol_default_src, 0);
        String iconLevel = typedArray.getString(R.styleable.NotesSymbol_symbol_icon_level);
        String unicode = typedArray.getString(R.styleable.NotesSymbol_symbol_unicode);
        // The symbol text is the level prefix followed by the code string. It is set only when
        // both attributes are present and otherwise stays null.
        if(iconLevel != null && unicode != null) {
            symbolText = iconLevel + unicode;
        }
        drawableColor = typedArray.getColor(R.styleable.NotesSymbol_symbol_drawable_color, Color.WHITE);
        drawableColors = typedArray.getColorStateList(R.styleable.NotesSymbol_symbol_drawable_colors);
        multicolorToken = typedArray.getString(R.styleable.NotesSymbol_symbol_multicolor_token);
        // This stores the resource id of the size, not a pixel value. A value of -1 marks it as
        // unset, and -1 means the same for the max font level below.
        fontSize = typedArray.getResourceId(R.styleable.NotesSymbol_symbol_font_size, -1);
        maxFontLevel = typedArray.getInteger(R.styleable.NotesSymbol_symbol_max_font_level, -1);
        weight = typedArray.getInteger(R.styleable.NotesSymbol_symbol_wight, 300);
        autoMirror = typedArray.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        Drawable bg = typedArray.getDrawable(R.styleable.NotesSymbol_symbol_background);
        // The background drawable was already pulled out, so recycling here loses nothing, but the
        // array must not be read after this call.
        typedArray.recycle();
        if (ResourceUtils2.shouldApplyCustomBackground() && bg != null) {
            setBackground(bg);
        }
    }
}
