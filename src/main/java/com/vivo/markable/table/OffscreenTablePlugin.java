/*
 * Parses GFM tables and turns each one into a horizontally scrollable table view inside the text.
 * While Markwon renders, TableCollector's node visitors gather each table's cell text into rows
 * and mark the table's text with an MOffscreenTableSpan holding a String[][]. Later, intoView
 * swaps every such span for an MReplacementSpan that wraps a measured TableLayout in a
 * MarkableHorizontalScrollView, and keeps the TextView weakly. handleScrollChange and release find
 * those replacement spans through the view's current text, so they have effect only after intoView
 * has run. beforeRender clears the collector's state before each render.
 */
package com.vivo.markable.table;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vivo.markable.span.MOffscreenTableSpan;
import com.vivo.markable.span.MReplacementSpan;
import com.vivo.markable.widget.MarkableHorizontalScrollView;

import io.noties.markwon.MarkwonVisitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import logging.LogUtils;

import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableBody;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableRow;
import org.commonmark.ext.gfm.tables.internal.TableBlockParser;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public class OffscreenTablePlugin extends TablePlugin {
    public static final String TAG = "NotesMarkdownTablePlugin";
    private final TableCollector collector;
    /**
     * Passed on to TableCollector, which stores it.
     */
    boolean asTable;
    TableTheme tableTheme;
    /**
     * Row and column limits given to each TableLayout; the row limit is also handed to the table
     * parser factory.
     */
    int maxRow;
    int maxColumn;
    /**
     * When a table is over a limit and this is true, the supplier's text overwrites the last
     * visible cell of that table.
     */
    private boolean replaceWhileExceed;
    private Supplier replacedTextWhileExceed;

    /**
     * Weak reference to the TextView from the last intoView call, read by release; a weak
     * reference does not keep the view from being collected.
     */
    WeakReference viewRef;

    public OffscreenTablePlugin(int maxRow, int maxColumn, boolean asTable, TableTheme tableTheme, boolean replaceWhileExceed, Supplier<String> replacedTextWhileExceed) {
        this.maxRow = maxRow;
        this.maxColumn = maxColumn;
        collector = new TableCollector(asTable, tableTheme);
        this.asTable = asTable;
        this.tableTheme = tableTheme;
        this.replaceWhileExceed = replaceWhileExceed;
        this.replacedTextWhileExceed = replacedTextWhileExceed;
    }

    @NonNull
    private TableLayout createTableLayout(@NonNull TextView view, MOffscreenTableSpan span) {
        Context context = view.getContext();
        String[][] contents = span.getTableContents();
        final TableLayout tableLayout = new TableLayout(context, view.getPaint(), contents, maxRow, maxColumn, tableTheme, replaceWhileExceed, replacedTextWhileExceed);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        tableLayout.measure(widthSpec, heightSpec);
        tableLayout.layout(0, 0, tableLayout.getMeasuredWidth(), tableLayout.getMeasuredHeight());
        return tableLayout;
    }


    @Override
    public void intoView(@NonNull TextView view, @NonNull Editable markdown) {
        MOffscreenTableSpan[] tableSpans = markdown.getSpans(0, markdown.length(), MOffscreenTableSpan.class);
        LogUtils.log(TAG, "intoView: table=" + tableSpans.length);

        // Only the latest view is remembered, so release acts on that view's text alone.
        viewRef = new WeakReference(view);
        for (MOffscreenTableSpan tableSpan : tableSpans) {

            TableLayout tableLayout = createTableLayout(view, tableSpan);

            MarkableHorizontalScrollView scrollView = new MarkableHorizontalScrollView(view.getContext());

            MReplacementSpan replacement = new MReplacementSpan(view, scrollView, tableLayout);
            // The range must be read before removeSpan, since a removed span no longer has a start
            // or end in the text.
            int start = markdown.getSpanStart(tableSpan);
            int end = markdown.getSpanEnd(tableSpan);
            // The replacement covers exactly the characters the table span covered, which are the
            // no-break spaces appended by TableCollector.
            markdown.setSpan(replacement, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.removeSpan(tableSpan);
        }
    }

    @Override
    public void configureParser(@NonNull Parser.Builder builder) {
        // The parser factory gets the row limit as well as the view.
        builder.customBlockParserFactory(new TableBlockParser.Factory(maxRow));
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        collector.registerVisitors(builder);
    }

    @Override
    public boolean onTouch(TextView view, Editable editable, MotionEvent event) {
        // Tables in this plugin never claim touches, so the event goes on to other handlers.
        return false;
    }

    @Override
    public void handleScrollChange(TextView widget, Supplier<Rect> rectSupplier) {
        // forward the visible rect to every replaced table
        if (widget != null && widget.getText() instanceof Spanned && rectSupplier != null && rectSupplier.get() != null) {
            Rect rect = rectSupplier.get();
            Spanned spanned = (Spanned) widget.getText();
            MReplacementSpan[] replacementSpans = spanned.getSpans(0, spanned.length(), MReplacementSpan.class);
            for (MReplacementSpan replacementSpan : replacementSpans) {
                replacementSpan.handleScrollChange(rect);
            }
        }
    }

    @Override
    public void beforeRender(@NonNull Node node) {
        collector.reset();
    }

    @Override
    public void release() {
        // Without a stored view, or once that view has been collected, release only logs and
        // returns.
        TextView target = viewRef == null ? null : (TextView) viewRef.get();
        if (target == null) {
            LogUtils.log(TAG, "release: target is null");
            return;
        }

        CharSequence text = target.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            MReplacementSpan[] replacementSpans = spanned.getSpans(0, spanned.length(), MReplacementSpan.class);
            for (MReplacementSpan replacementSpan : replacementSpans) {
                replacementSpan.release();
            }
        }
    }


    /**
     * Holds the state the table node visitors share while one table is visited: each cell adds its
     * text to currentRow, each finished row is copied into rows, and the TableBlock visitor turns
     * rows into a padded String[][]. The state is per table: rows is cleared when a table starts
     * and all fields are reset before each render.
     */
    private static class TableCollector {

        private List<List<String>> rows;
        private List<String> currentRow;
        private boolean inHeaderRow;
        private int columnIndex;
        private final boolean asTable;
        private final TableTheme tableTheme;

        public TableCollector(boolean asTable, TableTheme tableTheme) {
            this.asTable = asTable;
            this.tableTheme = tableTheme;

        }


        /**
         * Follows the chain of first children until a node whose first child is Text, and adds
         * only that literal; for a cell holding "**a** b" the walk goes through the emphasis node
         * and adds "a". A cell with no children adds nothing, and the shortfall is padded with
         * empty strings when the table is built.
         */
        private void collectCellText(Node node) {
            if (node == null) {
                return;
            }
            if (node.getFirstChild() != null && node.getFirstChild() instanceof Text) {
                currentRow.add(((Text) node.getFirstChild()).getLiteral());
            } else {
                collectCellText(node.getFirstChild());
            }
        }

        /**
         * Children are visited first so the cells fill currentRow. A row then adds one no-break
         * space to the rendered text and a copy of its cells to rows, and currentRow is cleared
         * for the next row. For a TableHead the nested TableRow has already added and cleared its
         * row, so the outer call adds nothing.
         */
        private void finishRow(@NonNull MarkwonVisitor visitor, Node tableNode) {
            visitor.visitChildren(tableNode);
            if (currentRow != null) {
                visitor.builder().append('\u00A0');
                if (inHeaderRow) {
                    columnIndex = 0;
                } else {
                    columnIndex++;
                }
                rows.add(new ArrayList<>(currentRow));
                currentRow = null;
            }
        }

        /**
         * Called from beforeRender so that state left by a previous render does not carry over.
         */
        void reset() {
            rows = null;
            currentRow = null;
            inHeaderRow = false;
            columnIndex = 0;
        }

        void registerVisitors(@NonNull MarkwonVisitor.Builder builder) {
            builder.on(TableBlock.class, new MarkwonVisitor.NodeVisitor<TableBlock>() {

                @Override
                public void visit(MarkwonVisitor visitor, TableBlock node) {
                    visitor.blockStart(node);
                    // Start offset of the table's text; the span set below runs from here to the
                    // end of what the children appended.
                    final int length = visitor.length();
                    if (rows == null) {
                        rows = new ArrayList<>();
                    }
                    // Rows from an earlier table in the same document are dropped before this
                    // table's rows are collected.
                    rows.clear();
                    visitor.visitChildren(node);

                    // The first row, normally the header, sets the column count. With 3 header
                    // cells, a body row of 2 gets one "" appended; a row with more cells than the
                    // header is kept as it is.
                    int columnCount = 1;
                    String[][] table = new String[rows.size()][];

                    for (int i = 0; i < rows.size(); i++) {
                        List<String> list = rows.get(i);
                        if (i == 0) {
                            columnCount = list.size();
                        }

                        int size = list.size();
                        if (size < columnCount) {
                            // pad short rows with empty cells to keep the table aligned.
                            for (int j = 0; j < columnCount - size; j++) {
                                list.add("");
                            }
                        }
                        table[i] = list.toArray(new String[0]);
                    }
                    MOffscreenTableSpan mTableSpan = new MOffscreenTableSpan(table);
                    // Table text in the string array and the span are the only output; the cell
                    // text itself is not appended, only the no-break spaces.
                    visitor.setSpans(length, mTableSpan);
                    visitor.blockEnd(node);
                }
            }).on(TableBody.class, new MarkwonVisitor.NodeVisitor<TableBody>() {
                @Override
                public void visit(MarkwonVisitor visitor, TableBody tableBody) {
                    visitor.visitChildren(tableBody);
                    columnIndex = 0;
                }
            }).on(TableRow.class, new MarkwonVisitor.NodeVisitor<TableRow>() {
                @Override
                public void visit(MarkwonVisitor visitor, TableRow tableRow) {
                    finishRow(visitor, tableRow);
                }
            }).on(TableHead.class, new MarkwonVisitor.NodeVisitor<TableHead>() {
                @Override
                public void visit(MarkwonVisitor visitor, TableHead tableRow) {
                    finishRow(visitor, tableRow);
                }
            }).on(TableCell.class, new MarkwonVisitor.NodeVisitor<TableCell>() {
                @Override
                public void visit(MarkwonVisitor visitor, TableCell tableCell) {
                    visitor.visitChildren(tableCell);
                    if (currentRow == null) {
                        currentRow = new ArrayList<>();
                    }
                    collectCellText(tableCell);
                    // Set from the last cell visited, and read by finishRow after the row's cells
                    // are done.
                    inHeaderRow = tableCell.isHeader();
                }
            });
        }

    }
}
