/*
 * Shows a glyph from a symbol font as the image when `enabled` is true and SymbolHelper reports
 * the named glyph, and otherwise shows a plain fallback drawable. The constructor reads the XML
 * attributes and passes the name, token, size, weight and `src` drawable to setSymbol, which
 * chooses between the two modes. In symbol mode, updateSymbol builds a FontSizeTarget, applies
 * size, token and colors, and stores the measured glyph size in symbolRect. onMeasure sizes the
 * view from symbolRect whenever a dimension is not EXACTLY, and defers to the image view's own
 * measuring when symbolRect is null.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SizeF;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.common.R;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FontUtils;

import symbol.FontSizeTarget;
import symbol.SymbolHelper;

public class SymbolImageView extends AppCompatImageView {
    /**
     * Computed once when the class loads, so a false value sends every setSymbol call to the
     * fallback branch for the life of the process.
     */
    public static final boolean enabled = !DeviceUtils3.isLimitedDevice() && SymbolHelper.isSymbolFontSupported();

    private String symbolName;
    private FontSizeTarget symbolDrawable;
    private String symbolToken;
    /**
     * Only updated when setSymbol takes the symbol branch, so after a fallback these keep the last
     * symbol's values for setSymbolName to reuse.
     */
    private int symbolSize;
    private int symbolWeight;
    private Drawable fallbackDrawable;
    private boolean square = false;
    /**
     * Glyph width and height in whole pixels, as {width, height}; null while the fallback drawable
     * is shown.
     */
    private int[] symbolRect;
    /**
     * A value of -1 means the attribute was absent, and onMeasure then uses the real top and
     * bottom padding.
     */
    private int paddingVertical;
    /**
     * Holds at most three colors, applied by index to the drawable's color slots; null means no
     * color is set.
     */
    private int[] colors;

    public SymbolImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SymbolImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SymbolImageView, defStyleAttr, 0);
        String colors = arr.getString(R.styleable.SymbolImageView_symbol_colors);
        if (TextUtils.isEmpty(colors)) {
            // colors stays null when symbol_color is absent from the layout.
            int color = arr.getColor(R.styleable.SymbolImageView_symbol_color, -1);
            if (arr.hasValue(R.styleable.SymbolImageView_symbol_color)) {
                this.colors = new int[]{color};
            }
        }else {
            // When symbol_colors has text, it wins and symbol_color is not read into colors at
            // all.
            parseColors(colors);
        }
        this.square = arr.getBoolean(R.styleable.SymbolImageView_symbol_square, false);
        paddingVertical = arr.getDimensionPixelSize(R.styleable.SymbolImageView_paddingVertical, -1);
        // Runs after colors, square and paddingVertical are read, because updateSymbol applies
        // colors at once and requests a layout that uses those fields. The size defaults to 100 px
        // and the weight to 650.
        setSymbol(arr.getString(R.styleable.SymbolImageView_symbol_name), arr.getString(R.styleable.SymbolImageView_symbol_token), arr.getDimensionPixelSize(R.styleable.SymbolImageView_symbol_size, 100), arr.getInt(R.styleable.SymbolImageView_symbol_wght, 650), arr.getDrawable(R.styleable.SymbolImageView_src));
        arr.recycle();
    }

    /**
     * Splits on commas and keeps only the first three entries, so
     * "#FF0000,#00FF00,#0000FF,#000000" gives three colors and drops the fourth. Color.parseColor
     * throws IllegalArgumentException for any entry it cannot read.
     */
    private void parseColors(String symbol_colors) {
        if (TextUtils.isEmpty(symbol_colors)) {
            this.colors = null;
            return;
        }
        String[] split = symbol_colors.split(",");
        int count = Math.min(split.length, 3);
        this.colors = new int[count];
        for (int i = 0; i < count; i++) {
            this.colors[i] = Color.parseColor(split[i]);
        }
    }

    /**
     * Builds a fresh drawable on each call, so colors or token from an earlier drawable carry over
     * only through the fields. It reads symbolName, symbolSize, symbolWeight, symbolToken and
     * colors, which callers must set first.
     */
    private void updateSymbol() {
        symbolDrawable = new FontSizeTarget(symbolName);
        setImageDrawable(symbolDrawable.createDrawable());
        symbolDrawable.setSize(symbolSize);
        FontUtils.applyScaledFontSize(symbolDrawable, symbolWeight);
        if (symbolToken != null) {
            symbolDrawable.setToken(symbolToken);
        }
        if (colors != null) {
            for (int i = 0; i < colors.length; i++) {
                symbolDrawable.setColor(i, colors[i]);
            }
        }

        int[] result = new int[2];
        // Rounds up so the glyph is never clipped, for example a measured 23.2 by 17.0 gives {24,
        // 17}.
        SizeF sizeF = SymbolHelper.measureSymbol(symbolName, symbolSize, symbolWeight);
        result[0] = (int) Math.ceil(sizeF.getWidth());
        result[1] = (int) Math.ceil(sizeF.getHeight());
        symbolRect = result;
        // Needed so onMeasure runs again with the new symbolRect.
        requestLayout();
    }

    public int[] getSymbolRect() {
        return symbolRect;
    }

    /**
     * The fallback is stored on every call, but token, size and weight are stored only when the
     * symbol branch runs. An empty name or a glyph unknown to SymbolHelper selects the fallback.
     */
    public void setSymbol(String symbolName, String token, int size, int weight, Drawable fallback) {
        this.symbolName = symbolName;
        this.fallbackDrawable = fallback;
        if (enabled && !TextUtils.isEmpty(this.symbolName) && SymbolHelper.hasSymbol(this.symbolName)) {
            this.symbolToken = token;
            symbolSize = size;
            symbolWeight = weight;
            updateSymbol();
        } else {
            symbolDrawable = null;
            // Clearing this makes onMeasure hand measuring back to the image view's default.
            symbolRect = null;
            setImageDrawable(fallbackDrawable);
            requestLayout();
        }
    }

    /**
     * A non-EXACTLY spec is sized from the glyph plus padding, and the spec's own size is used
     * only in EXACTLY mode. Example: symbolRect {24, 17}, start and end padding 8 each,
     * paddingVertical 6 and AT_MOST specs give 40 by 29, or 40 by 40 when square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (symbolRect == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            width = symbolRect[0] + getPaddingStart() + getPaddingEnd();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height;
        int mode1 = MeasureSpec.getMode(heightMeasureSpec);
        if (mode1 != MeasureSpec.EXACTLY) {
            // When set, paddingVertical is counted twice in place of the top and bottom padding,
            // for height only.
            if (paddingVertical != -1) {
                height = symbolRect[1] + paddingVertical * 2;
            } else {
                height = symbolRect[1] + getPaddingTop() + getPaddingBottom();
            }
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (square) {
            // Takes the larger side, so a square view can measure wider or taller than an EXACTLY
            // spec.
            int size = Math.max(width, height);
            setMeasuredDimension(size, size);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Does nothing in fallback mode, and then colors is left unchanged too. Otherwise it replaces
     * the list with a single color and updates only slot 0 of the current drawable.
     */
    public void setSymbolColor(int color) {
        if (symbolDrawable != null) {
            colors = new int[]{color};
            symbolDrawable.setColor(0, color);
            invalidate();
        }
    }

    /**
     * Rebuilds the drawable instead of recoloring it, so only the newly parsed colors are applied.
     * An empty string leaves the glyph with no set colors.
     */
    public void setSymbolColors(String colors) {
        if (symbolDrawable != null) {
            parseColors(colors);
            updateSymbol();
            invalidate();
        }
    }

    /**
     * Skips the enabled and hasSymbol checks in setSymbol and rebuilds from the current size,
     * weight, token and colors.
     */
    public void setSymbolName(String symbol) {
        this.symbolName = symbol;
        updateSymbol();
        invalidate();
    }
}
