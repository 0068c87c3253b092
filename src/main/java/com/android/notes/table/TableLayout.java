/*
 * Lays out a grid of cell views in row-major child order, so cell (row, column) is kept at child
 * index row × columnCount + column, and draws the rounded border and grid lines around them.
 * Editing operations insert or remove cell views at those indices, renumber the shifted cells,
 * snapshot the grid before and after into one shared TableTextChange, and pass it to every
 * registered listener. Typed text in editable cells goes through WordLimitFilter, which keeps a
 * table-wide count of remaining non-blank characters and a 200-character cap per cell. Focus moves
 * are tracked through onFocusChange, and the focused cell also supplies the coordinates for
 * text-edit records.
 */
package com.android.notes.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.command.table.TableTextChange;
import com.android.notes.table.item.EditableTableItem;
import com.android.notes.table.item.TableCell;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;

import java.util.HashSet;
import java.util.Set;

public class TableLayout extends RelativeLayout implements View.OnFocusChangeListener, TableEditor {
    /**
     * Resolved once at class load from the application singleton; it only seeds spanBorderColor,
     * which setTableSkin later replaces.
     */
    private static final int tableBorderColor = NotesApplication.getInstance().getColor(R.color.table_border_color);
    /**
     * Border and grid stroke width, also used as the gap around and between cells in measure and
     * layout.
     */
    private static final int lineSize = (int) NotesApplication.getInstance().getResources().getDimension(
            R.dimen.table_line_size);
    private static final float cornerRadius = (float) NotesApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.table_corner_radius);
    /**
     * Height from the previous onMeasure; it starts at 0, so the first measure with a non-zero
     * height notifies onCleared.
     */
    private int lastHeight;
    private Paint borderPaint;

    public interface TableChangeListener {
        void onTableTextChanged(TableTextChange editRecord);
        void onFocusItemChanged(TableCell item);
        void onCleared();
        void onAvailableWordsChanged(int words);
    }

    private int columnCount = 0;
    private int rowCount = 0;
    /**
     * curColumn and curRow start at -1 and change only in onFocusChange, so getFocusPosition
     * reports -1 until a cell gains focus.
     */
    private int curColumn = -1;
    private int curRow = -1;
    private TableCell focusItem = null;
    /**
     * Filled from TableUtils.getEditWidth() and used by onMeasure as the width budget that up to
     * three columns share.
     */
    private int maxWords;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the notification order
     * is not defined.
     */
    private Set<TableChangeListener> listeners = new HashSet<>();

    private Context context;
    /**
     * Remaining non-blank characters the whole table may still accept. Accepted input lowers it,
     * deleted or removed text raises it, and fillTable sets it when given a positive text length;
     * all of these go through updateAvailableWords.
     */
    private int availableWords = 0;
    private int textColor = Color.BLACK;
    private int spanBorderColor = tableBorderColor;

    public TableLayout(Context context) {
        super(context);
        this.context = context;
        // Starts as an empty 3 × 2 table with focus requested on cell (0, 0). editRecord and
        // textWatcher are field initializers, so they already exist here when addItem attaches the
        // watcher.
        initTable(3,2, null);
    }

    private void initTable(int row,int column, String[][] data) {
        int realScreenWidth = DisplayHelper.getInstance().getScreenWidth();

        WindowManager wm = (WindowManager) NotesApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            realScreenWidth = metrics.widthPixels;
        }
        maxWords = TableUtils.getEditWidth();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineSize);
        borderPaint.setColor(spanBorderColor);
        // StaticUtils.displayWidth is passed as the text length, so fillTable sets availableWords
        // to that value when it is positive.
        fillTable(row, column, data, StaticUtils.displayWidth, 0, 0);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Picks the text and border colours for the skin. The text colour reaches only cells that
     * addItem creates afterwards, while the border paint is updated now and used on the next draw.
     */
    public void setTableSkin(int skin) {
        boolean special = SkinUtils.isSpecialSkin(skin);
        textColor = SkinUtils.getTextColor(skin);
        if (special) {
            spanBorderColor = context.getResources().getColor(R.color.table_span_border_dark, null);
        } else {
            spanBorderColor = context.getResources().getColor(R.color.table_span_border_light, null);
        }
        borderPaint.setColor(spanBorderColor);
    }

    /**
     * Rebuilds the table from data, or as a single empty cell when data is null or has no rows or
     * columns. It then requests focus on (row, column); negative coordinates skip that request.
     */
    public void loadTableDataWithFocus(String[][] data, int textLength, int row, int column) {
        if (data == null || data.length <= 0 || data[0].length <= 0) {
            fillTable(1, 1, null, textLength, row, column);
        } else {
            fillTable(data.length, data[0].length, data, textLength, row, column);
        }
    }

    /**
     * Same as loadTableDataWithFocus, with focus requested on cell (0, 0).
     */
    public void loadTableData(String[][] data, int textLength) {
        if (data == null||(data != null && (data.length <= 0 || data[0].length <= 0))) {
            fillTable(1, 1, null, textLength, 0, 0);
        } else {
            fillTable(data.length, data[0].length, data, textLength, 0, 0);
        }
    }

    /**
     * Discards all cell views and rebuilds the grid. When data is given, the row and column
     * arguments are ignored and the size comes from data and data[0]. Every cell is created
     * editable (type 1).
     */
    private void fillTable(int row,int column, String[][] data, int textLength, int focusRow, int focusColumn) {
        removeAllViews();
        if (data == null || data.length == 0||data[0].length == 0) {
            columnCount = column;
            rowCount = row;
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    addItem(1, i, j, "");
                }
            }
        } else {
            columnCount = data[0].length;
            rowCount = data.length;
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    addItem(1, i, j, data[i][j]);
                }
            }
        }

        // Adding textLength - availableWords sets the counter to exactly textLength; e.g. 12 + (50
        // - 12) = 50. A zero or negative textLength leaves the counter unchanged, which is how the
        // delete paths rebuild without touching it.
        if (textLength > 0) {
            updateAvailableWords(textLength - availableWords);
        }
        // Focus is requested after all cells exist, because setFocusItem looks the cell up by its
        // child index.
        setFocusItem(focusRow, focusColumn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height starts with the top border; each row then adds its own height plus one line below
        // it.
        int maxHeight = lineSize;
        int maxWidth = maxWords;
        int count = getChildCount();
        if (count > 0) {
            // The width budget is split as if there were at most three columns, so with more
            // columns the table grows wider than the budget. Example with maxWords 1000 and
            // lineSize 2: two columns give (1000 - 6) / 2 = 497 per cell and a total of 2 + 2 ×
            // 499 = 1000; five columns give (1000 - 8) / 3 = 330 per cell and 2 + 5 × 332 = 1662.
            int childWidth = (maxWidth - lineSize * (Math.min(columnCount, 3) + 1)) / Math.min(columnCount, 3);
            maxWidth = lineSize + columnCount * (childWidth + lineSize);
            int rowHeight = 0;

            int i = 0;
            // first is the child index of the current row's first cell; needMeasure is 0 on the
            // height-finding pass and 1 on the exact-height pass.
            int first = 0;
            int needMeasure = 0;
            // Each row is measured twice: first to find the tallest cell, then with that height for all cells
            while (i < count) {
                View child = getChildAt(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int childHeightSpec;
                if (needMeasure != 0) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(childWidthSpec, childHeightSpec);
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                }

                // At the last cell of a row, the first pass rewinds to the row's first cell. The
                // second pass adds the row to the total and moves on to the next row.
                if (i % columnCount == columnCount - 1) {
                    if (needMeasure == 0) {
                        i=first;
                        needMeasure = 1;
                    } else {
                        // Example with lineSize 2 and rows of height 40 and 60: 2 + 42 + 62 = 106.
                        maxHeight += rowHeight + lineSize;
                        first = i + 1;
                        rowHeight = 0;
                        i=first;
                        needMeasure = 0;
                    }
                }else {
                    i++;
                }
            }
        }

        // Listeners get onCleared only when the measured height differs from the previous measure.
        if (lastHeight != maxHeight) {
            lastHeight = maxHeight;
            for (TableChangeListener listener : listeners) {
                listener.onCleared();
            }
        }
        // The incoming measure specs are not consulted; the size comes only from the cells and
        // lineSize.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children left to right in child order, wrapping after every columnCount cells,
        // with a lineSize gap before each cell and each row. The step down uses the last cell's
        // height, which matches the whole row because onMeasure gave every cell of a row the same
        // exact height.
        int curLeft = lineSize;
        int curTop = lineSize;

        int count = getChildCount();
        int curWidth, curHeight;
        if (count > 0 && columnCount > 0) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                curWidth = child.getMeasuredWidth();
                curHeight = child.getMeasuredHeight();
                child.layout(curLeft, curTop, curLeft + curWidth, curTop + curHeight);

                curLeft += curWidth + lineSize;
                if (i % columnCount == columnCount - 1) {
                    curTop += curHeight + lineSize;
                    curLeft = lineSize;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        StaticUtils.switchCanvasNightMode(canvas, 0);

        // The border rectangle is inset by half the stroke width, so the whole stroke falls inside
        // the measured bounds.
        float left = (float) lineSize / 2;
        float top = (float) lineSize / 2;
        float right = (float) getMeasuredWidth() - (float) lineSize / 2;
        float bottom = (float) getMeasuredHeight() - (float) lineSize / 2;
        float rx = cornerRadius;
        float ry = cornerRadius;
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, borderPaint);
        // Border and grid lines are drawn before super.dispatchDraw, so the cells are painted over
        // them.
        drawGridLines(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Draws columnCount - 1 vertical lines and rowCount - 1 horizontal lines. Widths come from the
     * first row's cells and heights from the first column's cells, each followed by one lineSize.
     */
    private void drawGridLines(Canvas canvas) {
        int startX = 0;
        for (int i = 0; i < columnCount - 1; i++) {
            startX += getChildAt(i).getMeasuredWidth() + lineSize;
            canvas.drawLine(startX, 0, startX, getMeasuredHeight(), borderPaint);
        }

        int startY = 0;
        for (int i = 0; i < rowCount - 1; i++) {
            startY += getChildAt(i * columnCount).getMeasuredHeight() + lineSize;
            canvas.drawLine(0, startY, getMeasuredWidth(), startY, borderPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public int getColumnNum() {
        return columnCount;
    }

    @Override
    public int getRowNum() {
        return rowCount;
    }

    public int getCurColumn() {
        return curColumn;
    }

    public int getCurRow() {
        return curRow;
    }

    /**
     * Collects cell contents in child order, which is row-major, and passes them with the grid
     * size to TableUtils.serializeRows.
     */
    public String getTableDataText() {
        int count = getChildCount();
        String[] data = new String[count];
        for (int i = 0; i < count; i++) {
            TableCell item = (TableCell) getChildAt(i);
            if (item != null) {
                data[i] = item.getContent();
            } else {
                data[i] = "";
            }
        }
        return TableUtils.serializeRows(rowCount, columnCount, data);
    }

    /**
     * Builds a new rowCount × columnCount copy of the cell contents, storing a missing child as an
     * empty string. The insert and delete methods use it for the before and after snapshots.
     */
    public String[][] getTableData() {
        String[][] text = new String[rowCount][columnCount];
        int count = 0;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                TableCell item = (TableCell) getChildAt(count++);
                if (item != null) {
                    text[i][j] = item.getContent();
                } else {
                    text[i][j] = "";
                }
            }
        }
        return text;
    }

    /**
     * Replaces an editable cell's whole text and ignores other cells and invalid positions. The
     * replace goes through the cell's input filters and its TextWatcher like typed text, so it can
     * be clipped and it is reported to listeners.
     */
    public void setItemText(int row, int column, CharSequence content) {
        TableCell item = getItem(row, column);
        if (item instanceof EditableTableItem) {
            Editable editable = ((EditableTableItem) item).getText();
            // focusItem points at the target only during the replace, because beforeTextChanged
            // takes the record's row and column from focusItem. The previous focus is restored
            // afterwards.
            TableCell previousFocus = focusItem;
            focusItem = item;
            editable.replace(0, editable.length(), content);
            focusItem = previousFocus;
            ((EditableTableItem) item).setSelection(content.length());
        }
    }

    public void addListener(TableChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns a new {row, column} array taken from the last focus event.
     */
    public int[] getFocusPosition() {
        int[] position = {curRow, curColumn};
        return position;
    }

    public TableCell getFocusItem() {
        return focusItem;
    }

    /**
     * Negative coordinates are ignored, and a position outside the grid sets focusItem to null.
     * When requestFocus moves focus, onFocusChange updates curRow and curColumn and notifies
     * listeners.
     */
    private void setFocusItem(int row, int column) {
        if (row < 0 || column < 0) {
            return;
        }
        focusItem = getItem(row, column);

        NoteLog.d("TableLayout", "setFocusItem row:" + row + " column:" + column + " mFocusItem:" + focusItem);
        if (focusItem != null && focusItem.getItemView()!=null) {
            focusItem.getItemView().requestFocus();
        }
    }

    @Override
    public void addRow(int startRow) {
        insertRows(1, startRow);
    }

    /**
     * Inserts a row of itemType cells at row startRow + 1, so a startRow of -1 inserts at the top
     * and rowCount - 1 appends. Example: in a 3 × 2 table, insertRows(1, 0) renumbers the old rows
     * 1 and 2 to 2 and 3, then adds the new cells at child indices 2 and 3.
     */
    public void insertRows(int itemType, int startRow) {
        NoteLog.d("TableLayout", "addRow startRow :" + startRow + " mTotalColumn:" + columnCount);
        if (columnCount <= 0) {
            return;
        }
        // Row and column -1 mark the record as a structural change carrying whole-table snapshots
        // rather than one cell's text.
        editRecord.setRowNo(-1);
        editRecord.setColumnNo(-1);
        editRecord.setBeforeTable(getTableData());
        //update other item's row
        for (int i = startRow + 1; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                TableCell item = (TableCell) getChildAt(i * columnCount + j);
                if (item != null) {
                    item.setRowNo(item.getRowNo() + 1);
                }
            }
        }

        // rowCount must grow before addItem, otherwise isValidPosition rejects the new row, as
        // when appending after the last row.
        rowCount++;
        for (int i = 0; i < columnCount; i++) {
            addItem(itemType, startRow + 1, i, null);
        }

        // Focus goes to the first cell of the new row.
        setFocusItem(startRow + 1, 0);

        // The same editRecord object is passed to every listener and is overwritten by the next
        // change.
        editRecord.setAfterTable(getTableData());
        for (TableChangeListener listener : listeners) {
            listener.onTableTextChanged(editRecord);
        }
    }

    @Override
    public void addColumn(int startColumn) {
        insertColumns(1, startColumn);
    }

    /**
     * Inserts one itemType cell per row at column startColumn + 1. Example: in a 2 × 2 table [a, b
     * / c, d], insertColumns(1, 0) raises columnCount to 3 and inserts at child index 1 and then
     * 4, giving [a, new, b, c, new, d].
     */
    public void insertColumns(int itemType, int startColumn) {
        NoteLog.d("TableLayout", "addColumn startColumn :" + startColumn + " mTotalRow:" + rowCount);
        if (rowCount <= 0) {
            return;
        }
        editRecord.setRowNo(-1);
        editRecord.setColumnNo(-1);
        editRecord.setBeforeTable(getTableData());

        // Cells right of the insertion point are renumbered while columnCount still has its old
        // value, because their child indices are computed with it.
        for (int i = startColumn + 1; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                TableCell item = (TableCell) getChildAt(i + j * columnCount);
                if (item != null) {
                    item.setColumnNo(item.getColumnNo() + 1);
                }
            }
        }

        // columnCount grows before the adds, so each insert index row × columnCount + startColumn
        // + 1 already counts the cells inserted in earlier rows.
        columnCount++;

        for (int i = 0; i < rowCount; i++) {
            addItem(itemType, i, startColumn + 1, null);
        }

        setFocusItem(0, startColumn + 1);
        editRecord.setAfterTable(getTableData());
        for (TableChangeListener listener : listeners) {
            listener.onTableTextChanged(editRecord);
        }
    }

    @Override
    public void deleteRows(int startRow, int endRow) {
        if (startRow < 0 || endRow >= rowCount) {
            return;
        }
        editRecord.setRowNo(-1);
        editRecord.setColumnNo(-1);
        editRecord.setBeforeTable(getTableData());
        int delta = endRow - startRow + 1;
        //update other item's row
        for (int i = endRow + 1; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                TableCell item = (TableCell) getChildAt(i * columnCount + j);
                if (item != null) {
                    item.setRowNo(item.getRowNo() - delta);
                }
            }
        }

        // Cells are removed from the highest child index down, so the index of each cell still to
        // be removed does not shift. rowCount is lowered only afterwards, so isValidPosition still
        // accepts them.
        for (int i = endRow; i >= startRow; i--) {
            for (int j = columnCount - 1; j >= 0; j--) {
                removeItem(i, j);
            }
        }

        rowCount -= delta;
        // Removing every row leaves one empty row with the same column count. fillTable gets a
        // text length of 0, so the character counter stays as removeItem left it.
        if (rowCount == 0) {
            fillTable(1, columnCount, null, 0, 0, 0);
            setFocusItem(0, 0);
        } else {
            // Focus goes to the row that now sits at startRow, or to the last row when the deleted
            // block was at the end; e.g. deleting rows 2 to 3 of 4 leaves 2 rows and focuses row
            // 1.
            if (startRow < rowCount) {
                setFocusItem(startRow, 0);
            } else {
                setFocusItem(rowCount - 1, 0);
            }
        }
        editRecord.setAfterTable(getTableData());
        for (TableChangeListener listener : listeners) {
            listener.onTableTextChanged(editRecord);
        }
    }

    @Override
    public void deleteColumns(int startColumn, int endColumn) {
        if (startColumn < 0 || endColumn >= columnCount) {
            return;
        }
        editRecord.setRowNo(-1);
        editRecord.setColumnNo(-1);
        editRecord.setBeforeTable(getTableData());
        int delta = endColumn - startColumn + 1;

        for (int i = endColumn + 1; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                TableCell item = (TableCell) getChildAt(i + j * columnCount);
                if (item != null) {
                    item.setColumnNo(item.getColumnNo() - delta);
                }
            }
        }

        for (int i = rowCount - 1; i >= 0; i--) {
            for (int j = endColumn; j >= startColumn; j--) {
                removeItem(i, j);
            }
        }

        columnCount -= delta;
        // Removing every column leaves one empty column for each remaining row.
        if (columnCount == 0) {
            fillTable(rowCount, 1, null, 0, 0, 0);
            setFocusItem(0, 0);
        } else {
            if (startColumn < columnCount) {
                setFocusItem(0, startColumn);
            } else {
                setFocusItem(0, columnCount - 1);
            }
        }

        editRecord.setAfterTable(getTableData());
        for (TableChangeListener listener : listeners) {
            listener.onTableTextChanged(editRecord);
        }
    }

    @Override
    public TableCell getItem(int row, int column) {
        if(isValidPosition(row, column)) {
            int index = row * columnCount + column;
            NoteLog.d("TableLayout", "findItem index:" + index);
            return (TableCell)getChildAt(index);
        }
        return null;
    }

    /**
     * Gives the removed cell's non-blank characters back to availableWords. It detaches the shared
     * watcher before the view is removed, so the removed view no longer reports edits.
     */
    private void removeItem(int row, int column) {
        if(isValidPosition(row, column)) {
            int index = row * columnCount + column;
            NoteLog.d("TableLayout", "removeItem index:" + index);
            View child = getChildAt(index);
            if (child instanceof EditableTableItem) {
                updateAvailableWords(countNonBlankChars(((TextView) child).getText().toString()));
                ((EditableTableItem) child).removeTextChangedListener(textWatcher);
            }
            removeViewAt(index);
        }
    }

    /**
     * Creates a cell, sets its position and content, and inserts its view at its row-major index;
     * rowCount and columnCount must already include that position. The filter and watcher are
     * attached after setContent, so whatever setContent writes does not pass through them. Returns
     * null for a position outside the grid.
     */
    private TableCell addItem(int itemType, int row, int column, String text) {
        if(isValidPosition(row, column)) {
            TableCell item = TableItemFactory.createItem(itemType,context);
            item.setColumnNo(column);
            item.setRowNo(row);
            item.setContent(text);
            // type 1 is the editable cell
            if (itemType == 1 && item instanceof EditableTableItem) {
                TextView child = (TextView)item.getItemView();
                child.setTextColor(textColor);
                child.setFilters(new InputFilter[]{new WordLimitFilter()});
                child.addTextChangedListener(textWatcher);
            }
            int index = row * columnCount + column;
            NoteLog.d("TableLayout", "addItem index:" + index);
            // Every cell view reports its focus changes to this layout.
            item.getItemView().setOnFocusChangeListener(this);
            addView(item.getItemView(),index);
            return item;
        }
        return null;
    }

    private boolean isValidPosition(int row, int column) {
        return row >= 0 && column >= 0 && row < rowCount && column < columnCount;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gains on views that are themselves TableCell instances are handled; focus
        // losses are ignored.
        if (hasFocus && v instanceof TableCell) {
            TableCell item = (TableCell) v;
            curColumn = item.getColumnNo();
            curRow = item.getRowNo();
            NoteLog.d("TableLayout", "onFocusChange mCurColumn:" + curColumn + " mCurRow:" + curRow);
            focusItem = (TableCell)v;
            for (TableChangeListener listener : listeners) {
                listener.onFocusItemChanged(focusItem);
            }
        }
    }

    /**
     * One record is shared by all changes. Text edits set the focused cell's coordinates and the
     * before and after text with null snapshots, while structural changes set -1 coordinates and
     * both snapshots.
     */
    private TableTextChange editRecord = new TableTextChange();
    /**
     * Shared by every editable cell; each callback writes into editRecord.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Coordinates come from focusItem, not from the cell whose text is changing, which is
            // why setItemText temporarily repoints focusItem.
            editRecord.setRowNo(focusItem.getRowNo());
            editRecord.setColumnNo(focusItem.getColumnNo());
            // s is the cell's full text before the change; onTextChanged records the full text
            // after it.
            editRecord.setBeforeText(String.valueOf(s));
            editRecord.setBeforeTable(null);
            editRecord.setAfterTable(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editRecord != null) {
                editRecord.setAfterText(String.valueOf(s));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editRecord != null) {
                // Listeners are notified once per change, after the text has been updated.
                for (TableChangeListener listener : listeners) {
                    listener.onTableTextChanged(editRecord);
                }
            }
        }
    };

    /**
     * Caps input by the table-wide availableWords count and, through clipText, by 200 characters
     * per cell. The non-blank characters of the replaced range go back to the counter first, so a
     * replacement is charged only for its net change.
     */
    class WordLimitFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //允许删除，不输入字符
            if (!TextUtils.isEmpty(source) && start != end) {
                NoteLog.trace("TableLayout_temp", "max length filter source:" + source + " start:" + start + " end:" + end + " dest:" + dest + " dstart:" + dstart + " dend:" + dend);
                // Example: replacing "xy" with "abcde" when 1 character remains first raises the
                // counter to 3.
                updateAvailableWords(countNonBlankChars(dest.subSequence(dstart, dend).toString()));
                // With nothing left, the input is dropped. The replaced range is still removed,
                // which matches the characters just given back.
                if (availableWords == 0) {
                    Toast.makeText(NotesApplication.getInstance(), NotesApplication.getInstance().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                    return "";
                }
                // Walks the source until it has counted availableWords printable characters or
                // reached the end; index then marks where the kept text stops.
                int length = 0;
                int index = start;
                while (length < availableWords && index < end) {
                    if (StaticUtils.isPrintableChar(source.charAt(index))) {
                        length++;
                    }
                    index++;
                }
                // Example: with 3 available and source "abcde", the walk stops at index 3. If 'd'
                // counts as printable, the toast is shown and "abc" is passed on to clipText.
                if (length == availableWords) {
                    if (index < end) {
                        // Non-printable characters right after the limit are kept; the toast is
                        // shown only when a printable character would be cut.
                        while (index < end && !StaticUtils.isPrintableChar(source.charAt(index))) {
                            index++;
                        }
                        if (index < end) {
                            Toast.makeText(NotesApplication.getInstance(), NotesApplication.getInstance().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The per-cell cap may clip further; showToast is false because the word-limit
                    // toast has already been handled here.
                    return clipText(source, start, index, dest, dstart, dend, false);
                } else {
                    // The whole source fits the table-wide count, so only the per-cell cap
                    // applies, and it shows its own toast.
                    return clipText(source, start, end, dest, dstart, dend, true);
                }
            }
            // Deletions, where the source is empty, give back the removed characters and return
            // null, which accepts the change as it is.
            updateAvailableWords(countNonBlankChars(dest.subSequence(dstart, dend).toString()));
            return null;
        }
    }

    /**
     * Returns the part of source from start to end that fits in the cell and charges its non-blank
     * characters to availableWords.
     */
    private CharSequence clipText(CharSequence source, int start, int end, Spanned dest, int dstart, int dend, boolean showToast) {
        // Room left in the cell once the replaced range is gone. Example: with a dest length of
        // 195 and 2 characters being replaced, 193 remain, so keep is 7 and a 10-character input
        // is cut to its first 7.
        int keep = 200 - (dest.length() - (dend - dstart));
        int inputLength = end - start;
        if (keep < inputLength && showToast) {
            Toast.makeText(NotesApplication.getInstance(), NotesApplication.getInstance().getString(R.string.reach_max_table_words), Toast.LENGTH_SHORT).show();
        }
        // No room: nothing is inserted and the counter is not charged.
        if (keep <= 0) {
            return "";
        } else if (keep >= inputLength) {
            updateAvailableWords(-countNonBlankChars(source.subSequence(start, end).toString()));
            return source.subSequence(start, end);
        } else {
            updateAvailableWords(-countNonBlankChars(source.subSequence(start, start + keep).toString()));
            return source.subSequence(start, start + keep);
        }
    }

    /**
     * Every change to availableWords goes through here, so listeners always receive the new total.
     */
    private void updateAvailableWords(int delta) {
        availableWords += delta;
        NoteLog.trace("TableLayout_temp", "updateAvailable mAvailableWords:" + availableWords);
        for (TableChangeListener listener : listeners) {
            listener.onAvailableWordsChanged(availableWords);
        }
    }

    /**
     * Counts characters other than newline, space and tab; e.g. "a b" followed by a newline gives
     * 2.
     */
    private int countNonBlankChars(String s) {
        return s.replaceAll("[\n \t]", "").length();
    }
}
