/*
 * Base Markwon plugin for tables, with a builder that configures limits, theme and overflow text.
 * The base hooks for view insertion, touch, scrolling and release do nothing or return false, and
 * build always returns an OffscreenTablePlugin. When no theme was set, build makes one from fixed
 * dp sizes and colour resources.
 */
package com.vivo.markable.table;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.MotionEvent;
import android.widget.TextView;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.vivo.markable.R;

import io.noties.markwon.AbstractMarkwonPlugin;

import java.util.function.Supplier;

public class TablePlugin extends AbstractMarkwonPlugin {
    /**
     * Rounds dp times screen density: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, stored as 14.
     */
    private static int toPx(Context context, float dp) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + .5F);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        Context context;
        boolean asTable = true;
        /**
         * Integer.MAX_VALUE for both limits means no clipping, since TableLayout takes the smaller
         * of the limit and the table's size.
         */
        int maxRow = Integer.MAX_VALUE;
        int maxColumn = Integer.MAX_VALUE;
        TableTheme tableTheme;
        boolean replaceWhileExceed;
        Supplier<String> replacedTextWhileExceed;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder tableTheme(@NonNull TableTheme theme) {
            tableTheme = theme;
            return this;
        }

        /**
         * Uses the context passed here, not the builder's own context.
         */
        public Builder tableTheme(Context context) {
            tableTheme = TableTheme.defaultTheme(context);
            return this;
        }

        public TablePlugin build() {
            // Without a set theme, every cell gets the same background colour resource whatever
            // its position, with a 1dp border, 10dp side margins, 5dp top and bottom margins, and
            // padding of 5, 5, 2 and 2dp in the order tableCellPadding takes them.
            if (tableTheme == null) {
                tableTheme = TableTheme
                        .builder()
                        .tableBackgroundColor(point -> R.color.table_cell_bg_color)
                        .tableBorderWidth(toPx(context, 1.0f))
                        .tableMarginStart(toPx(context, 10.0f))
                        .tableMarginEnd(toPx(context, 10.0f))
                        .tableMarginTop(toPx(context, 5.0f))
                        .tableMarginBottom(toPx(context, 5.0f))
                        .tableCellPadding(toPx(context, 5.0f),
                                toPx(context, 5.0f),
                                toPx(context, 2.0f),
                                toPx(context, 2.0f))
                        .tableBorderColor(R.color.table_border_color)
                        .tableTextColor(R.color.table_text_color)
                        .build();
            }
            // asTable and the row and column limits are passed on, whatever their values.
            return new OffscreenTablePlugin(maxRow, maxColumn, asTable, tableTheme, replaceWhileExceed, replacedTextWhileExceed);

        }


        /**
         * The supplier is only asked for text when a table goes over the row or column limit and
         * the flag is true.
         */
        public Builder replaceWhileExceed(boolean replaceWhileExceed, Supplier<String> replacedTextWhileExceed) {
            this.replaceWhileExceed = replaceWhileExceed;
            this.replacedTextWhileExceed = replacedTextWhileExceed;
            return this;
        }

        public Builder setMaxColumn(int maxColumn) {
            this.maxColumn = maxColumn;
            return this;
        }

        public Builder setMaxRow(int maxRow) {
            this.maxRow = maxRow;
            return this;
        }

        public Builder showAsTable(boolean showAsTable) {
            this.asTable = showAsTable;
            return this;
        }
    }

    /** Markable.into(): swaps the rendered table spans of the text for their views. */
    public void intoView(TextView view, Editable markdown) {
    }

    /** A touch on the rendered text; true when a table took it. */
    public boolean onTouch(TextView view, Editable editable, MotionEvent event) {
        return false;
    }

    /** Markable.handleScrollChange(): the text view scrolled to the given visible bounds. */
    public void handleScrollChange(TextView widget, Supplier<Rect> rectSupplier) {
    }

    /** Markable.release(): frees what intoView() made. */
    public void release() {
    }
}
