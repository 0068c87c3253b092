/*
 * Holds the colors, sizes and an optional color function used to draw a table, collected through
 * the nested Builder and copied into final fields by the constructor. defaultBuilder starts with
 * 4dp cell padding and a 1dp border, converted to pixels for the given Context, and defaultTheme
 * builds that directly. The apply methods load a fill color into a Paint the caller owns. For the
 * border and odd rows a stored color of 0 means the color is derived from the paint's current
 * color, so the caller must set the paint's color before calling them.
 */
package com.vivo.markable.table;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.function.Function;

import io.noties.markwon.utils.Dip;
import io.noties.markwon.utils.ColorUtils;

public class TableTheme {
    protected final int cellPadding;
    protected final int cellPaddingStart;
    protected final int cellPaddingEnd;
    protected final int cellPaddingTop;
    protected final int cellPaddingBottom;
    protected final int borderColor;
    protected final int borderWidth;
    protected final int oddRowBackgroundColor;
    protected final int evenRowBackgroundColor;
    protected final int headerRowBackgroundColor;
    protected final int textColor;
    protected final int marginStart;
    protected final int marginEnd;
    protected final int marginTop;
    protected final int marginBottom;
    /**
     * Maps a Point to a color and is kept for subclasses; nothing in this class calls it.
     */
    protected final Function<Point, Integer> backgroundColorSupplier;

    protected TableTheme(TableTheme.Builder builder) {
        this.cellPadding = builder.tableCellPadding;
        this.cellPaddingStart = builder.tableCellPaddingStart;
        this.cellPaddingEnd = builder.tableCellPaddingEnd;
        this.cellPaddingTop = builder.tableCellPaddingTop;
        this.cellPaddingBottom = builder.tableCellPaddingBottom;
        this.borderColor = builder.tableBorderColor;
        this.borderWidth = builder.tableBorderWidth;
        this.oddRowBackgroundColor = builder.tableOddRowBackgroundColor;
        this.evenRowBackgroundColor = builder.tableEvenRowBackgroundColor;
        this.headerRowBackgroundColor = builder.tableHeaderRowBackgroundColor;
        this.textColor = builder.tableTextColor;
        this.marginStart = builder.tableMarginStart;
        this.marginEnd = builder.tableMarginEnd;
        this.marginTop = builder.tableMarginTop;
        this.marginBottom = builder.tableMarginBottom;
        this.backgroundColorSupplier = builder.tableBgColorResSupplier;
    }

    /**
     * Dip converts dp to pixels for the context's display density, so at a density of 2.0 the
     * padding becomes 8px and the border 2px.
     */
    public static TableTheme.Builder defaultBuilder(Context context) {
        Dip dip = Dip.create(context);
        return builder()
                .tableCellPadding(
                        dip.toPx(4)
                )
                .tableBorderWidth(
                        dip.toPx(1)
                );
    }

    public static TableTheme.Builder builder() {
        return new TableTheme.Builder();
    }

    public static TableTheme defaultTheme(Context context) {
        return defaultBuilder(context).build();
    }

    public void applyBorderPaint(Paint paint) {
        int i = this.borderColor;
        // A border color of 0, the default, takes the paint's current color with its alpha set to
        // 75 of 255. An explicit 0 cannot be told apart from unset, so it is treated the same way.
        paint.setColor(i == 0 ? ColorUtils.applyAlpha(paint.getColor(), 75) : i);
        paint.setStyle(Paint.Style.FILL);
    }

    public void applyEvenRowPaint(Paint paint) {
        // Even and header rows use the stored color as is, so leaving them at 0 paints them fully
        // transparent.
        paint.setColor(this.evenRowBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void applyHeaderRowPaint(Paint paint) {
        paint.setColor(this.headerRowBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void applyOddRowPaint(Paint paint) {
        int i = this.oddRowBackgroundColor;
        // Uses the same fallback as the border but with alpha 22, which gives odd rows a faint
        // tint of the paint's color (22/255, about 9%).
        paint.setColor(i == 0 ? ColorUtils.applyAlpha(paint.getColor(), 22) : i);
        paint.setStyle(Paint.Style.FILL);
    }

    public int getBorderWidth(Paint paint) {
        int i = this.borderWidth;
        // -1 is the Builder default and means the paint's stroke width is used, rounded to the
        // nearest pixel: a stroke of 1.6 gives (int)(2.1) = 2. defaultBuilder sets a real width,
        // so this path is taken only for themes started from builder().
        return i == -1 ? (int) (paint.getStrokeWidth() + 0.5F) : i;
    }

    /**
     * Returns only the single uniform padding; the four per-side paddings are kept separately in
     * protected fields.
     */
    public int getCellPadding() {
        return this.cellPadding;
    }

    /**
     * Mutable collector of theme values whose setters all return the same Builder for chaining.
     * build can be called more than once, and each call makes a new theme from the current values.
     */
    public static class Builder {
        private int tableCellPadding;
        private int tableCellPaddingStart;
        private int tableCellPaddingEnd;
        private int tableCellPaddingTop;
        private int tableCellPaddingBottom;
        private int tableBorderColor;
        /**
         * -1 is the sentinel that getBorderWidth checks for; every other field starts at 0.
         */
        private int tableBorderWidth = -1;
        private Function<Point, Integer> tableBgColorResSupplier;
        private int tableOddRowBackgroundColor;
        private int tableEvenRowBackgroundColor;
        private int tableHeaderRowBackgroundColor;
        private int tableTextColor;
        private int tableMarginStart;
        private int tableMarginEnd;
        private int tableMarginTop;
        private int tableMarginBottom;

        public TableTheme.Builder tableCellPadding(int padding) {
            this.tableCellPadding = padding;
            return this;
        }

        /**
         * Sets only the per-side values and leaves the uniform padding from the one-argument
         * overload unchanged, so neither overload overrides the other.
         */
        public TableTheme.Builder tableCellPadding(int start, int end, int top, int bottom) {
            this.tableCellPaddingStart = start;
            this.tableCellPaddingEnd = end;
            this.tableCellPaddingTop = top;
            this.tableCellPaddingBottom = bottom;
            return this;
        }

        public TableTheme build() {
            return new TableTheme(this);
        }

        public TableTheme.Builder tableBackgroundColor(Function<Point, Integer> bgColor) {
            this.tableBgColorResSupplier = bgColor;
            return this;
        }

        public TableTheme.Builder tableBorderColor(int borderColor) {
            this.tableBorderColor = borderColor;
            return this;
        }

        public TableTheme.Builder tableBorderWidth(int borderWidth) {
            this.tableBorderWidth = borderWidth;
            return this;
        }

        public TableTheme.Builder tableEvenRowBackgroundColor(int rowBackgroundColor) {
            this.tableEvenRowBackgroundColor = rowBackgroundColor;
            return this;
        }

        public TableTheme.Builder tableHeaderRowBackgroundColor(int rowBackgroundColor) {
            this.tableHeaderRowBackgroundColor = rowBackgroundColor;
            return this;
        }

        public TableTheme.Builder tableMarginBottom(int marginBottom) {
            this.tableMarginBottom = marginBottom;
            return this;
        }

        public TableTheme.Builder tableMarginEnd(int marginEnd) {
            this.tableMarginEnd = marginEnd;
            return this;
        }

        public TableTheme.Builder tableMarginStart(int marginStart) {
            this.tableMarginStart = marginStart;
            return this;
        }

        public TableTheme.Builder tableMarginTop(int marginTop) {
            this.tableMarginTop = marginTop;
            return this;
        }

        public TableTheme.Builder tableOddRowBackgroundColor(int rowBackgroundColor) {
            this.tableOddRowBackgroundColor = rowBackgroundColor;
            return this;
        }

        public TableTheme.Builder tableTextColor(int textColor) {
            this.tableTextColor = textColor;
            return this;
        }
    }
}
