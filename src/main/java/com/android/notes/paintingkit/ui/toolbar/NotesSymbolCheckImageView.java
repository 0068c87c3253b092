/*
 * Builds the checked and unchecked images of a CheckImageView from font symbols instead of image
 * resources. Construction reads shared style values from the NotesSymbol attributes: color, color
 * state list, multicolor token, font size resource, maximum font level, weight, mirroring and
 * background. Callers then supply each state's symbol through the two public setters. Each setter
 * stores its state's symbol, color and level and calls updateSymbols. updateSymbols builds
 * drawables only once both symbols are present, then passes them to setCheckedImage and
 * setUnCheckedImage.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

/**
 * 使用字库符号作为选中/未选中图片的 CheckImageView
 **/
public class NotesSymbolCheckImageView extends CheckImageView {

    /**
     * Symbol stroke weight passed to every drawable factory call; it defaults to 300 when the
     * attribute is absent.
     */
    private int weight;

    /**
     * Plain colors are used only when there is no multicolor token and the two color state lists
     * are not both set. Both colors start from the same attribute, and the setters later overwrite
     * them per state.
     */
    private int checkedColor;
    private int uncheckedColor;
    private String checkedSymbol;
    private String uncheckedSymbol;
    private int checkedSymbolLevel;
    private int uncheckedSymbolLevel;

    /**
     * Both lists are read from the same attribute, so at construction they are either both set or
     * both null.
     */
    private ColorStateList checkedColorStates;
    private ColorStateList uncheckedColorStates;

    /**
     * When non-null, this takes priority over every color setting in updateSymbols.
     */
    private String multicolorToken;
    private int fontSizeResId;
    private int maxFontLevel;

    private boolean autoMirror = false;


    public NotesSymbolCheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesSymbolCheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotesSymbol, defStyleAttr, 0);

        // White is the fallback when the color attribute is not given.
        checkedColor = typedArray.getColor(R.styleable.NotesSymbol_symbol_drawable_color, Color.WHITE);
        uncheckedColor = typedArray.getColor(R.styleable.NotesSymbol_symbol_drawable_color, Color.WHITE);

        checkedColorStates = typedArray.getColorStateList(R.styleable.NotesSymbol_symbol_drawable_colors);
        uncheckedColorStates = typedArray.getColorStateList(R.styleable.NotesSymbol_symbol_drawable_colors);

        multicolorToken = typedArray.getString(R.styleable.NotesSymbol_symbol_multicolor_token);
        fontSizeResId = typedArray.getResourceId(R.styleable.NotesSymbol_symbol_font_size, -1);
        maxFontLevel = typedArray.getInteger(R.styleable.NotesSymbol_symbol_max_font_level, -1);
        weight = typedArray.getInteger(R.styleable.NotesSymbol_symbol_wight, 300);
        autoMirror = typedArray.getBoolean(R.styleable.NotesSymbol_symbol_auto_mirror, false);
        Drawable background = typedArray.getDrawable(R.styleable.NotesSymbol_symbol_background);
        typedArray.recycle();
        if (checkedSymbol != null && uncheckedSymbol != null) {
            updateSymbols();
        }
        // The styled background is applied only when ResourceUtils2 allows symbol backgrounds and
        // the attribute resolved to a drawable; otherwise the inherited background stays.
        if (ResourceUtils2.shouldUseSymbolBackground() && null != background) {
            setBackground(background);
        }
    }

    /**
     * 更新两个选中状态的字体
     */
    private void updateSymbols() {
        // Both symbols must be set. For example, after only setCheckedSymbol the images stay
        // unchanged until setUncheckedSymbol is also called.
        if (this.checkedSymbol == null || this.uncheckedSymbol == null) {
            return;
        }
        // One font size level is computed and shared by both states, so the two images are built
        // at the same level.
        int fontSizeLevel = ResourceUtils2.getFontSizeLevel(fontSizeResId, maxFontLevel);
        Drawable checkedDrawable;
        Drawable unCheckedDrawable;

        // Source order is the multicolor token first, then both color state lists when both exist,
        // else the per-state plain colors. In the first two cases the color passed to the setters
        // has no effect.
        if (multicolorToken != null) {
            checkedDrawable = ResourceUtils2.createMulticolorSymbolDrawable(weight, multicolorToken, checkedSymbol, checkedSymbolLevel, fontSizeLevel, autoMirror);
            unCheckedDrawable = ResourceUtils2.createMulticolorSymbolDrawable(weight, multicolorToken, uncheckedSymbol, uncheckedSymbolLevel, fontSizeLevel, autoMirror);
        } else if (checkedColorStates != null && uncheckedColorStates != null) {
            checkedDrawable = ResourceUtils2.createColorStateSymbolDrawable(weight, checkedColorStates, checkedSymbol, checkedSymbolLevel, fontSizeLevel, autoMirror);
            unCheckedDrawable = ResourceUtils2.createColorStateSymbolDrawable(weight, uncheckedColorStates, uncheckedSymbol, uncheckedSymbolLevel, fontSizeLevel, autoMirror);
        } else {
            checkedDrawable = ResourceUtils2.createColorSymbolDrawable(weight, checkedColor, checkedSymbol, checkedSymbolLevel, fontSizeLevel, autoMirror);
            unCheckedDrawable = ResourceUtils2.createColorSymbolDrawable(weight, uncheckedColor, uncheckedSymbol, uncheckedSymbolLevel, fontSizeLevel, autoMirror);
        }
        setCheckedImage(checkedDrawable);
        setUnCheckedImage(unCheckedDrawable);
    }

    /**
     * 设置选中状态的字符
     */
    public void setCheckedSymbol(String checkedSymbol, int color, int symbolLevel) {
        // The fields are stored before updateSymbols so the rebuild uses the new values.
        this.checkedColor = color;
        this.checkedSymbol = checkedSymbol;
        this.checkedSymbolLevel = symbolLevel;
        updateSymbols();
    }


    /**
     * 设置非选中状态的字符
     */
    public void setUncheckedSymbol(String uncheckedSymbol, int color, int symbolLevel) {
        this.uncheckedColor = color;
        this.uncheckedSymbol = uncheckedSymbol;
        this.uncheckedSymbolLevel = symbolLevel;
        updateSymbols();
    }
}
