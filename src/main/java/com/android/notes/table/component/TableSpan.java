package com.android.notes.table.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A span that draws a table of text cells inside the text and can be scrolled horizontally
 * when it has more than three columns.
 */
public class TableSpan extends ReplacementSpan
        implements
            View.OnTouchListener, SpanCountProvider {

    private static final String TAG = "NotesTableSpan";
    private static final int cellPadding;
    private static final int lineWidth;
    private static final float cornerRadius;
    private static final int textPaddingLeft;
    private static final int textPaddingTop;
    private double touchLimitX = 0;
    private boolean darkMode = false;
    private boolean enabled = true;
    /**
     * column width.
     */
    private int cellWidth = 300;
    /**
     * Provisional value; measure() recomputes it from the real cell width before any text is laid
     * out.
     */
    private int textWidth = cellWidth - textPaddingLeft;
    private int downX = 0;
    private int downY = 0;
    private boolean pressed = false;
    private long timestamp = 0;
    private int mode = 0;
    private int initialPosition = -1;
    /**
     * Used to draw the cell border.
     */
    private Paint borderPaint;

    static {
        // Pixel sizes are read once, when the class loads, from the application context, so
        // NotesApplication must exist by then. Later resource changes are not picked up.
        final Context context = NotesApplication.getInstance();
        cellPadding = StaticUtils.dipToPx(context, 6);
        lineWidth = (int) context.getResources().getDimension(R.dimen.table_line_size);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.table_corner_radius);
        textPaddingLeft = (int) context.getResources().getDimension(R.dimen.table_edit_text_padding_left);
        textPaddingTop = (int) context.getResources().getDimension(R.dimen.edit_content_top_padding);
    }

    private Context context = NotesApplication.getInstance();
    private TextPaint textPaint;
    private int scrollOffset = 0;
    private int tableWidth = 0;
    private int tableHeight = 0;
    private String[][] cells;
    private int[] rowHeights;
    /**
     * It needs to be measured before being drawn.
     */
    private boolean needsRemeasure = false;
    private WeakReference<ClickListener> clickListener;
    private int rowCount;
    private int columnCount;
    private int touchSlop;
    private boolean moved = false;
    private boolean highlightMode = false;
    private TextPaint highlightPaint;
    private Path highlightPath;
    private Path tempPath;
    private float availableWidth = 0;
    private String mKeyword = "";
    private Point origin = new Point(0, 0);
    private Point touchedCell = new Point(0, 0);
    private int bottom;

    /**
     * Creates a TableSpan whose cells will be filled with the strings specified in the input TableData.
     *
     * @param cells  a matrix of Strings in TableData format
     * @param editable the Editable object carry by span
     */
    public TableSpan(String[][] cells, Editable editable, long timestamp, int mode, int position) {
        this.cells = cells;
        this.editable = editable;
        this.timestamp = timestamp;
        this.mode = mode;
        this.initialPosition = position;
        this.initialize();
    }

    private void initialize() {
        touchSlop = ViewConfiguration.get(NotesApplication.getInstance()).getScaledTouchSlop();
        // Mode 2 lays out for the share preview width and every other mode uses the editor width.
        // getSize reports this width.
        availableWidth = mode == 2 ? TableUtils.getSharePreviewWidth() : TableUtils.getEditWidth();
        // Taps at or right of 90% of the screen width never count as clicks; on a 1080 px wide
        // screen the limit is 972.
        touchLimitX = DisplayHelper.getInstance().getScreenWidth() * 0.9;
        this.textPaint = new TextPaint();
        textPaint.setTextSize(StaticUtils.getFontSizeForTable());
        textPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineWidth);
        borderPaint.setColor(Color.WHITE);
        // Order matters. This step may set darkMode, then applyColors replaces the text and border
        // colors from resources for that darkMode. measure must run before computeRowHeights,
        // because rows are laid out with the textWidth it sets.
        scrollToInitialPosition();
        applyColors();
        measure();
        computeRowHeights();
        setupHighlight();
    }

    private void scrollToInitialPosition() {
        // Only a non-negative position selects skin colors.
        if (initialPosition >= 0) {
            setTheme(SkinUtils.isSpecialSkin(initialPosition),
                    SkinUtils.getTextColor(initialPosition));

        }
    }

    /**
     * disable the span.
     */
    public void disable() {
        this.enabled = false;
        refreshSpan();
    }

    private void applyColors() {
        Resources resources = context.getResources();
        if (darkMode) {
            setTextColor(resources.getColor(R.color.table_span_text_dark, null));
            borderPaint.setColor(resources.getColor(R.color.table_span_border_dark, null));
        } else {
            setTextColor(resources.getColor(R.color.table_span_text_light, null));
            borderPaint.setColor(resources.getColor(R.color.table_span_border_light, null));
        }
    }

    /**
     * set {@link #textPaint} Color.
     *
     * @param color which color is set to {@link #textPaint}.
     */
    private void setTextColor(int color) {
        textPaint.setColor(color);
    }

    private void setupHighlight() {
        // The highlight paint and paths are created only when the keyword occurs in the cell text,
        // and they are kept across later calls.
        if (highlightMode && !TextUtils.isEmpty(mKeyword) && Arrays.deepToString(cells).contains(mKeyword)) {
            NoteLog.debug(TAG, "in search mode, highlight the keyword");
            highlightPaint = new TextPaint();
            highlightPaint.setColor(context.getResources().getColor(R.color.button_color, null));
            tempPath = new Path();
            highlightPath = new Path();
        }
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Scroll the table by the delta of horizontal.
     *
     * @param delta the distance from the previous position
     */
    public void scrollBy(int delta) {
        scrollOffset += delta;
    }

    /**
     * Getter for left and top.
     *
     * @return The coordinates of the top left corner of the table
     */
    public Point getOrigin() {
        return origin;
    }

    /**
     * Get the coordinates in the table of the last cell touched. The result is valid as long as the onTouch function
     * returned true and the origin parameter was passed properly.
     *
     * @return The row and column of the touched cell, y=row and x=column
     */
    public Point getTouchedCell() {
        return touchedCell;
    }

    @Override
    public void draw(final Canvas canvas,
                     final CharSequence text, final int start, final int end,
                     final float x, int top, final int y, // y is baseline
                     final int bottom, final Paint paint) {
        // Origin and bottom are recorded even while disabled, so touches still map against the
        // last drawn position.
        origin.x = (int) x;
        origin.y = top + cellPadding;
        this.bottom = bottom + textPaddingTop;

        if (!enabled) {
            return;
        }
        StaticUtils.switchCanvasNightMode(canvas, 0);
        canvas.save();
        // The horizontal scroll is applied here, and the cellPadding shift matches the space
        // getSize reserves above the table.
        canvas.translate(scrollOffset, cellPadding);
        // The stroke is centred on the path, so the outline is inset by half a line to stay inside
        // tableWidth x tableHeight; a 2 px line is inset by 1 px.
        float startX = x + lineWidth / 2f;
        float startY = top + lineWidth / 2f;
        float endX = x + tableWidth - lineWidth / 2f;
        float endY = top + tableHeight - lineWidth / 2f;
        float radius = cornerRadius;
        canvas.drawRoundRect(startX, startY, endX, endY, radius, radius, borderPaint);
        drawCells(canvas, x, top);
        canvas.restore();
    }

    /**
     * Draws the text of all cells and the inner grid lines.
     *
     * @param canvas Canvas to draw
     * @param x      position of the spans, float value
     * @param y      top coordinate of the first line Rect
     */
    private void drawCells(final Canvas canvas, final float x, final float y) {
        // Each save is paired with restoreToCount in a finally block, so a failing cell cannot
        // leave translations on the canvas.
        int saveCount = canvas.save();
        float translateX = x;
        float translateY = y;
        canvas.translate(translateX, translateY);
        for (int i = 0; i < rowCount; i++) {
            int rowSaveCount = canvas.save();
            try {
                for (int j = 0; j < columnCount; j++) {
                    final StaticLayout layout = createLayout(i, j);
                    int cellSaveCount = canvas.save();
                    try {
                        // The top inset reuses textPaddingLeft, matching the 2 * textPaddingLeft
                        // added to each row height.
                        canvas.translate(textPaddingLeft + lineWidth, textPaddingLeft + lineWidth);
                        if (highlightMode && highlightPath != null && cells[i][j].contains(mKeyword)) {
                            drawHighlight(layout, canvas, i, j);
                        } else {
                            layout.draw(canvas);
                        }
                    } finally {
                        canvas.restoreToCount(cellSaveCount);
                    }
                    canvas.translate(cellWidth + lineWidth, 0);
                }
            } finally {
                canvas.restoreToCount(rowSaveCount);
            }
            canvas.translate(0, rowHeights[i] + lineWidth);
        }

        // Grid lines are drawn outside the cell translation but still inside the scroll
        // translation set in draw().
        canvas.restoreToCount(saveCount);

        int verticalLineX = (int) x;
        // Only inner lines are drawn, since the rounded border covers the edges. With cellWidth
        // 300 and lineWidth 2, three columns get lines at x + 302 and x + 604.
        for (int i = 0; i < columnCount - 1; i++) {
            verticalLineX += (lineWidth + cellWidth);
            canvas.drawLine(verticalLineX, y, verticalLineX, y + tableHeight, borderPaint);
        }
        int horizontalLineY = (int) y;
        for (int i = 0; i < rowCount - 1; i++) {
            horizontalLineY += (rowHeights[i] + lineWidth);
            canvas.drawLine(x, horizontalLineY, x + tableWidth, horizontalLineY, borderPaint);

        }
    }

    /**
     * 绘画高亮
     *
     * @param layout StaticLayout
     * @param canvas canvas
     * @param i      行
     * @param j      列
     */
    private void drawHighlight(StaticLayout layout, Canvas canvas, int i, int j) {
        highlightPath.reset();
        try {
            // Quoting makes regex characters in the keyword match literally.
            Pattern pattern = Pattern.compile(Pattern.quote(mKeyword));
            Matcher matcher = pattern.matcher(cells[i][j]);
            while (matcher.find()) {
                // Every occurrence is added to one path that layout.draw paints behind the text.
                // If anything here throws, the cell's text is not drawn this frame.
                layout.getSelectionPath(matcher.start(), matcher.end(), tempPath);
                highlightPath.addPath(tempPath);
            }
            layout.draw(canvas, highlightPath, highlightPaint, 0);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "compile keyword failed! mKeyword: " + mKeyword, e);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Remeasuring happens only when font metrics are requested.
        if (fm != null) {
            if (needsRemeasure) {
                measure();
                computeRowHeights();
                needsRemeasure = false;
            }
            // The whole table sits above the baseline: ascent is the table height plus the top
            // padding and descent is zero, so the line grows to fit it.
            fm.top = fm.ascent = -tableHeight - cellPadding;
            fm.descent = 0;
            fm.bottom = 0;
        }
        // The span always claims the available width, not tableWidth; wider tables are reached by
        // scrolling horizontally inside it.
        return (int) availableWidth;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event is consumed. A drag past touchSlop sets moved, which stays set until UP or
        // CANCEL and suppresses the click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (x == downX && y == downY) {
                    break;
                }

                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                int delta = x - downX;
                // Only tables with more than three columns scroll, only within
                // leftLimit..rightLimit, and only above the table bottom. downX moves to x after
                // each step so the next delta is incremental. downY is kept, so the slop check
                // stays relative to the first touch.
                if (columnCount > 3 && isInRange(scrollOffset + delta) && y <= bottom) {
                    scrollBy(delta);
                    downX = x;
                    refreshSpan();
                    if (scrollListener != null) {
                        scrollListener.onDrag(this, delta);
                    }
                } else {
                    // A rejected step keeps downX, so the next delta is measured from the last
                    // accepted point.
                    break;
                }
                // After a scroll step, the gesture can no longer end in a click.
                pressed = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!moved && pressed && event.getX() < touchLimitX && event.getY() <= bottom) {
                    // touchedCell is updated before the listener runs, so getTouchedCell is valid
                    // inside onClick2. The listener is held weakly; if it has been collected, the
                    // tap does nothing.
                    getCellAt(event);
                    if (clickListener != null) {
                        ClickListener click = clickListener.get();
                        if (click != null) {
                            click.onClick2(this);
                        }
                    }
                }
                moved = false;
                pressed = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                pressed = false;
                break;
        }

        return true;
    }

    /**
     * 判断点击落点
     *
     * @param event MotionEvent
     * @return 焦点
     */
    private Point getCellAt(MotionEvent event) {
        int y = (int) event.getY();
        int x = (int) event.getX();
        // Rows are found by adding row heights from the top until the sum passes y. A touch below
        // the last row maps to the last row, and columns work the same way.
        int top = origin.y + textPaddingTop;
        touchedCell.y = rowHeights.length - 1;
        for (int i = 0; i < rowHeights.length; ++i) {
            top += rowHeights[i];
            if (top > y) {
                touchedCell.y = i;
                break;
            }
        }
        touchedCell.x = columnCount - 1;
        int left = origin.x + scrollOffset;
        for (int i = 0; i < columnCount; ++i) {
            // Example: with origin.x 0 and cellWidth 300, a touch at x = 450 maps to column 1.
            left += cellWidth;
            if (left > x) {
                touchedCell.x = i;
                break;
            }
        }
        return touchedCell;
    }

    /**
     * Checks if the position belongs to the range.
     *
     * @param position value of the position to check
     * @return true if the position was within bounds
     */
    private boolean isInRange(int position) {
        NoteLog.debug(TAG, "isTableSpanInRange: position: " + position);
        NoteLog.debug(TAG, "isTableSpanInRange: leftLimit: " + leftLimit + ": rightLimit: " + rightLimit);
        // Both limits are inclusive.
        return (leftLimit <= position && position <= rightLimit);
    }

    int leftLimit;
    int rightLimit;

    /**
     * Checks whether the table can be scrolled to the offset given by the destination.
     *
     * @param destination value to check
     * @return true if the table has at most three columns or the resulting offset is out of range.
     */
    public boolean canDragTo(int destination) {
        // destination - downX is the pending drag delta. True means this span will not take the
        // drag, because it has three or fewer columns or the offset would leave the limits.
        int offset = scrollOffset + destination - downX;
        boolean canDrag = isInRange(offset);
        return columnCount <= 3 || !canDrag;
    }

    /**
     * Creates a StaticLayout for measuring/drawing given some conditions.
     *
     * @param i row
     * @param j col
     * @return the final StaticLayout
     */
    private StaticLayout createLayout(int i, int j) {
        return new StaticLayout(cells[i][j], textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
    }

    /**
     * Measure the sizes of cells, and the current limits of the scrollable horizontal area, the maximum length and
     * the minimum length calculated by the number of fixed columns.
     */
    private void measure() {
        rowCount = cells.length;
        // Requires at least one row and a non-empty first row; every row is read with the first
        // row's column count.
        columnCount = cells[0].length;
        // Up to three columns share the width: with availableWidth 1000, lineWidth 2 and two
        // columns, cellWidth = (1000 - 6) / 2 = 497. Wider tables keep three columns visible and
        // scroll the rest.
        if (columnCount <= 3) {
            cellWidth = (int) (availableWidth - lineWidth * (columnCount + 1)) / columnCount;
        } else {
            cellWidth = (int) (availableWidth - lineWidth * 4) / 3;
        }
        textWidth = Math.max(cellWidth - textPaddingLeft * 2, 0);
        tableWidth = ((cellWidth + lineWidth) * columnCount + lineWidth);
        // The offset may go 20 px past either edge. Example: availableWidth 1000, lineWidth 2 and
        // five columns give cellWidth 330, tableWidth 332 * 5 + 2 = 1662 and leftLimit -(1662 -
        // 1000) - 20 = -682.
        leftLimit = -(tableWidth - (int) availableWidth) - 20;
        rightLimit = 20;
    }

    /**
     * Calculate the heights of rows.
     */
    private void computeRowHeights() {
        rowHeights = new int[rowCount];
        tableHeight = lineWidth;
        Arrays.fill(rowHeights, 0);

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                StaticLayout sl = createLayout(i, j);
                rowHeights[i] = Math.max(getLayoutHeight(sl), rowHeights[i]);
            }
            rowHeights[i] += textPaddingLeft * 2;
            tableHeight += rowHeights[i] + lineWidth;
        }
        NoteLog.debug(TAG, "mRowHeights: " + Arrays.toString(rowHeights) + "\nmTableHeight: " + tableHeight);
    }

    private int getLayoutHeight(StaticLayout sl) {
        return sl.getHeight();
    }

    private Editable editable;

    private void refreshSpan() {
        int spanStart = editable.getSpanStart(this);
        int spanEnd = editable.getSpanEnd(this);
        // Removing the span and setting it again on the same range makes the text layout measure
        // and draw it anew. A detached span (start and end -1) or an empty range is left alone.
        if (spanStart < spanEnd) {
            editable.removeSpan(this);
            editable.setSpan(this, spanStart, spanEnd, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Set the target click listener.
     *
     * @param listener A listener to handle node collapsing.
     */
    public void setClickListener(ClickListener listener) {
        // Held weakly so the span does not keep the listener alive.
        this.clickListener = new WeakReference<>(listener);
    }

    public interface ClickListener {
        /**
         * Notification of an clicked operation.
         *
         * @param span a TableSpan to click
         */
        void onClick2(ReplacementSpan span);
    }

    private ScrollListener scrollListener;

    public interface ScrollListener {
        /**
         * Notification of an scroll operation.
         *
         * @param tableSpan a TableSpan to scroll
         */
        void onDrag(ReplacementSpan tableSpan, int delta);
    }

    /**
     * Get the table width in `tableSpan`.
     *
     * @return int
     */
    public int getTableWidth() {
        return tableWidth;
    }

    /**
     * get the cell data.
     *
     * @return String[][]
     */
    public String[][] getCells() {
        return cells;
    }

    /**
     * 通过 keyword 打开高亮模式
     *
     * @param keyword 搜索关键字
     */
    public void openHighlightMode(String keyword) {
        NoteLog.debug(TAG, "<openHighlightMode>");
        this.highlightMode = true;
        this.mKeyword = keyword;
        // The paint and paths are created lazily, so this must run before the next draw.
        setupHighlight();
        refreshSpan();
    }

    /**
     * 关闭高亮模式
     */
    public void closeHighlightMode() {
        NoteLog.debug(TAG, "<closeHighlightMode>");
        this.highlightMode = false;
        refreshSpan();
    }

    /**
     * Re-initializes the span and redraws it.
     */
    public void relayout() {
        // Rebuilds paints, width, colors and sizes from current settings; the scroll offset is
        // kept.
        initialize();
        refreshSpan();
    }

    /**
     * Change theme type.
     *
     * @param isDarkTheme TRUE if theme is dark
     * @param textColor   color code to set
     */
    public void setTheme(boolean isDarkTheme, int textColor) {
        darkMode = isDarkTheme;
        applyColors();
        setTextColor(textColor);
        refreshSpan();
    }

    /**
     * Getter for table bottom.
     *
     * @return table bottom
     */
    public int getBottom() {
        return bottom;
    }

    @Override
    public int count() {
        return 12;
    }
}
