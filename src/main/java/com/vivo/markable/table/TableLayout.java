/*
 * A View that measures and draws a grid of strings itself, using its own copy of the host text
 * paint. The constructor clips the contents to maxRow by maxColumn and may overwrite the last
 * visible cell with replacement text. onMeasure fills columnWidths, rowHeights and rowBaselines,
 * and onDraw reads them, so drawing needs a measure pass first. Both add the TableTheme margins,
 * borders and cell padding around the text in the same way, so the drawn lines fit the measured
 * size.
 */
package com.vivo.markable.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.function.Supplier;

@SuppressLint("ViewConstructor")
public class TableLayout extends View {

    TextPaint textPaint;

    String[][] contents;

    int rowCount;

    int columnCount;

    int[] columnWidths;

    int[] rowHeights;

    int[] rowBaselines;

    TableTheme theme;

    boolean exceedsLimit;

    boolean replaceWhileExceed;

    Supplier replacedText;

    public TableLayout(Context context, Paint paint, String[][] tableContents, int maxRow, int maxColumn, TableTheme tableTheme, boolean replaceWhileExceed, Supplier replacedText) {
        super(context);
        textPaint = new TextPaint();
        // The paint is copied because onDraw keeps changing its colour, which would otherwise
        // change the TextView's paint.
        textPaint.set(paint);
        contents = tableContents;
        // Only the first row decides the column count; with 12 rows and maxRow 10, rowCount is 10
        // and exceedsLimit is true.
        exceedsLimit = (tableContents.length > maxRow) || (tableContents[0].length > maxColumn);
        rowCount = Math.min(tableContents.length, maxRow);
        columnCount = Math.min(tableContents[0].length, maxColumn);
        columnWidths = new int[columnCount];
        rowHeights = new int[rowCount];
        rowBaselines = new int[rowCount];
        theme = tableTheme;
        this.replaceWhileExceed = replaceWhileExceed;
        this.replacedText = replacedText;
        if ( exceedsLimit && replaceWhileExceed && replacedText != null) {
            // Writes into the array that was passed in, at the last visible cell: [9][columnCount
            // - 1] in the example above.
            tableContents[rowCount-1][columnCount-1] = (String) replacedText.get();
        }

    }

    //row->cal column width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // widestString keeps, for each column, the widest cell text seen so far; it is measured
        // again for each comparison.
        String[] widestString = new String[columnCount];

        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (contents[r][c] == null) {
                    continue;
                }
                // current widest cell
                float currentWidth = widestString[c] != null ? textPaint.measureText(widestString[c]) : 0;
                // compute width
                float contentWidth = contents[r][c] != null ? textPaint.measureText(contents[r][c]) : 0;
                if (contentWidth > currentWidth) {
                    // This width is provisional; the loop below replaces every column width.
                    this.columnWidths[c] = (int) (contentWidth + 0.5f);
                    widestString[c] = contents[r][c];
                }
            }

            // Row height and baseline come from the first cell of the row only, with "A" used when
            // it is null. The layout is 10000px wide with no extra spacing and with font padding
            // included.
            String content = contents[r][0];
            content = (content == null) ? "A" : content;

            StaticLayout staticLayout = new StaticLayout(
                    content,
                    0,
                    content.length(),
                    textPaint,
                    10000,
                    Layout.Alignment.ALIGN_NORMAL,
                    0,
                    0,
                    true);
            // cell height
            rowHeights[r] = staticLayout.getLineBottom(0) - staticLayout.getLineTop(0);
            // The baseline is relative to the top of the row's text, and onDraw adds it to the
            // row's top.
            rowBaselines[r] = staticLayout.getLineBaseline(0);

        }

        int totalTableWidth = 0;
        for (int c = 0; c < columnWidths.length; c++) {
            // A column whose cells are all null or "" never measures wider than 0, so it takes the
            // width of "A".
            String widestText = (widestString[c] == null) ? "A" : widestString[c];
            String text = widestText;

            // Final column width is the StaticLayout line width of the widest text, cut down to an
            // int.
            int columnWidth = (int) new StaticLayout(
                    text,
                    0,
                    text.length(),
                    this.textPaint,
                    10000,
                    Layout.Alignment.ALIGN_NORMAL,
                    0,
                    0,
                    true).getLineWidth(0);
            this.columnWidths[c] = columnWidth;
            totalTableWidth += columnWidth;
        }


        int totalTableHeight = 0;

        for (int i : rowHeights) {
            totalTableHeight += i;
        }
        // Margins, border lines and padding are added: with 3 columns, border 1, padding 5 + 5 and
        // margins 10 + 10 the width grows by 20 + 4 + 30 = 54.
        totalTableWidth += theme.marginStart + theme.marginEnd
                + (columnCount + 1) * theme.borderWidth
                + columnCount * (theme.cellPaddingStart + theme.cellPaddingEnd);
        totalTableHeight += theme.marginTop + theme.marginBottom
                + (rowCount + 1) * theme.borderWidth
                + rowCount * (theme.cellPaddingTop + theme.cellPaddingBottom);

        // The incoming specs are not read; the size is always the content size computed above.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(totalTableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalTableHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // All drawing below is relative to the table's top-left corner, inside the margins.
        canvas.translate(theme.marginStart, theme.marginTop);

        // background
        if (theme.backgroundColorSupplier != null) {
            int top = theme.borderWidth;
            Point point = new Point();
            for (int row = 0; row < rowCount; row++) {
                int left = theme.borderWidth;
                for (int col = 0; col < columnCount; col++) {
                    // The supplier gets the row in x and the column in y, and returns a colour
                    // resource id that getColor resolves.
                    point.set(row, col);
                    textPaint.setColor(getContext().getColor(theme.backgroundColorSupplier.apply(point)));
                    // Each fill covers the cell text and its padding, starting after the border
                    // line to its left and above it.
                    canvas.drawRect(left,
                            top,
                            left + columnWidths[col] + (theme.cellPaddingStart + theme.cellPaddingEnd),
                            top + rowHeights[row] + (theme.cellPaddingTop + theme.cellPaddingBottom),
                            textPaint);
                    left += columnWidths[col] + theme.borderWidth + (theme.cellPaddingStart + theme.cellPaddingEnd);
                }
                top += rowHeights[row] + theme.borderWidth + (theme.cellPaddingTop + theme.cellPaddingBottom);
            }
        }

        // Border lines span the table size without the margins, which equals the border, padding
        // and content sizes measured in onMeasure.
        int tableHeight = getMeasuredHeight() - theme.marginTop - theme.marginBottom;
        int tableWidth = getMeasuredWidth() - theme.marginStart - theme.marginEnd;

        // horizontal
        textPaint.setColor(getContext().getColor(theme.borderColor));
        float startY = 0;
        // One line goes on top of each row and one more at the bottom, rowCount + 1 lines in all,
        // matching (rowCount + 1) * borderWidth in onMeasure; the columns below do the same.
        for (int r = 0; r < rowCount; r++) {
            canvas.drawRect(0, startY,
                    tableWidth, startY + theme.borderWidth,
                    textPaint);
            startY += rowHeights[r] + theme.borderWidth + (theme.cellPaddingTop + theme.cellPaddingBottom);

        }
        // bottom
        canvas.drawRect(0, startY, tableWidth, startY + theme.borderWidth, textPaint);


        // vertical
        float startX = 0;
        for (int c = 0; c < columnCount; c++) {
            canvas.drawRect(startX, 0, startX + theme.borderWidth, tableHeight, textPaint);
            startX += columnWidths[c] + theme.borderWidth + (theme.cellPaddingStart + theme.cellPaddingEnd);
        }
        // right
        canvas.drawRect(startX, 0, startX + theme.borderWidth, tableHeight, textPaint);


        // Text begins inside the top border and top padding; each row's baseline is added to this
        // top.
        int top = theme.borderWidth + theme.cellPaddingTop;

        textPaint.setColor(getContext().getColor(theme.textColor));
        for (int r = 0; r < rowCount; r++) {
            int left = theme.borderWidth + theme.cellPaddingStart;
            for (int c = 0; c < columnCount; c++) {

                // Null cells are skipped; text is drawn at the cell's left edge and is not clipped
                // to the column width.
                if (contents[r][c] != null) {
                    canvas.drawText(contents[r][c],
                            left,
                            top + rowBaselines[r],
                            textPaint);
                }
                left += columnWidths[c] + theme.borderWidth + (theme.cellPaddingStart + theme.cellPaddingEnd);
            }


            top += rowHeights[r] + theme.borderWidth + (theme.cellPaddingTop + theme.cellPaddingBottom);
        }

        canvas.restore();
    }


}
