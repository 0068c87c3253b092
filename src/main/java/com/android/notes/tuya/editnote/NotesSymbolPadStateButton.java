/*
 * A pad state button whose icon can be built from a symbol description read from styled
 * attributes. When ResourceUtils2 reports symbol icons enabled, tint changes store a single color
 * or a color list and rebuild the icon drawable. Otherwise they fall back to the parent's tint
 * handling. Dark mode picks one of two tint resources held by the parent and routes it through
 * setTintColorList.
 */
package com.android.notes.tuya.editnote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.ResourceUtils2;

/**
 * 笔记应用中支持使用符号绘制类的pad状态按钮
 */
public class NotesSymbolPadStateButton extends PadStateButton{
    private boolean useTint;
    private int symbolResId;
    private String symbolText;
    private int tintColor;
    private ColorStateList tintColorList;
    private String symbolKey;
    private int sizeResId;
    private int sizeLevel;
    private int symbolSize;

    public NotesSymbolPadStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesSymbolPadStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        useTint = false;

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.NotesSymbol, defStyle, 0);

        this.symbolResId = a.getResourceId(R.styleable.NotesSymbol_symbolId, 0);
        String symbolLetter = a.getString(R.styleable.NotesSymbol_symbolLetter);
        String symbolUnicode = a.getString(R.styleable.NotesSymbol_symbolUnicode);
        // symbolText is set only when both the letter and the unicode attributes are present, and
        // otherwise it stays null.
        if (symbolLetter != null && symbolUnicode != null) {
            this.symbolText = symbolLetter + symbolUnicode;
        }
        // Defaults to opaque white when the attribute is absent.
        this.tintColor = a.getColor(R.styleable.NotesSymbol_symbolTint, 0xffffffff);
        this.tintColorList = a.getColorStateList(R.styleable.NotesSymbol_symbolTint_color_statelist);
        this.symbolKey = a.getString(R.styleable.NotesSymbol_symbolDrawableId);
        // -1 marks an absent size id or level, and both are handed to getSymbolSize.
        this.sizeResId = a.getResourceId(R.styleable.NotesSymbol_symbolSizeId, -1);
        this.sizeLevel = a.getInteger(R.styleable.NotesSymbol_symbolSizeLevel, -1);
        // This attribute field is passed as the first argument in updateDrawable, separate from
        // the size computed there.
        this.symbolSize = a.getInteger(R.styleable.NotesSymbol_pointSizeLevel, 300);
        this.useTint = a.getBoolean(R.styleable.NotesSymbol_is_use_tint, false);

        Drawable bg =
                a.getDrawable(R.styleable.NotesSymbol_background);
        a.recycle();

        // The styled background is applied only when symbol icons are enabled, and otherwise the
        // parent's background remains.
        if (ResourceUtils2.isSymbolIconEnabled() && bg != null) {
            setBackground(bg);
        }

        // Applies the light-mode tint at construction through setTintColorList, which rebuilds the
        // drawable when symbol icons are enabled.
        setIsDarkMode(false);
    }

    private void updateDrawable() {
        // This local value shadows the field: it comes from the size id and level, while
        // this.symbolSize is the attribute value.
        final int symbolSize = ResourceUtils2.getSymbolSize(sizeResId, sizeLevel);
        final Drawable drawable;
        // Precedence is symbolKey first, then the color list, and then the single color.
        if (symbolKey != null) {
            drawable = ResourceUtils2.createSymbolDrawable(
                    this.symbolSize, symbolKey, symbolText, symbolResId, symbolSize, useTint);
        } else if (tintColorList != null) {
            drawable = ResourceUtils2.createSymbolDrawableWithColors(
                    this.symbolSize, tintColorList, symbolText, symbolResId, symbolSize, useTint);
        } else {
            drawable = ResourceUtils2.createSymbolDrawableWithColor(
                    this.symbolSize, tintColor, symbolText, symbolResId, symbolSize, useTint);
        }
        setImageDrawable(drawable);
    }

    public void setSymbolColor(final int color) {
        this.tintColor = color;
        updateDrawable();
    }

    public void setSymbolColorList(final ColorStateList symbolColorList) {
        this.tintColorList = symbolColorList;
        updateDrawable();
    }

    @Override
    public void setIsDarkMode(boolean isDarkMode) {
        if (isDarkMode) {
            // A zero resource means none is configured, and the current tint is then left
            // unchanged.
            if (this.whiteColorTint != 0) {
                setTintColorList(this.whiteColorTint);
            }
        } else {
            if (this.darkColorTint != 0) {
                setTintColorList(this.darkColorTint);
            }
        }
    }

    @Override
    public void setTintColor(int tintColor) {
        if (ResourceUtils2.isSymbolIconEnabled()) {
            // The list is cleared so updateDrawable falls through to the single color, unless a
            // symbolKey overrides both.
            this.tintColorList = null;
            setSymbolColor(tintColor);
        } else {
            super.setTintColor(tintColor);
        }
    }

    @Override
    public void setTintColorList(int colorRes) {
        if (ResourceUtils2.isSymbolIconEnabled()) {
            // The resource is resolved without a theme before the drawable is rebuilt.
            setSymbolColorList(getResources().getColorStateList(colorRes, null));
        } else {
            super.setTintColorList(colorRes);
        }
    }
}
