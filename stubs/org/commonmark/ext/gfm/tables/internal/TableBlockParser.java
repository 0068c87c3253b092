package org.commonmark.ext.gfm.tables.internal;

import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableBody;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableRow;
import org.commonmark.node.Block;
import org.commonmark.node.Node;
import org.commonmark.parser.InlineParser;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the markdown library fork's table block parser, whose factory takes the most body
 * rows to keep (the served table extension's factory takes none). A paragraph line of cells followed
 * by a separator line such as "|---|:-:|" starts a table; each further line holding "|" is a row.
 */
public class TableBlockParser extends AbstractBlockParser {
    private final TableBlock block = new TableBlock();
    private final List<CharSequence> rowLines = new ArrayList<>();
    private final List<TableCell.Alignment> alignments;
    private final int maxRow;

    private TableBlockParser(CharSequence headerLine, List<TableCell.Alignment> alignments, int maxRow) {
        this.alignments = alignments;
        this.maxRow = maxRow;
        rowLines.add(headerLine);
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public BlockContinue tryContinue(ParserState state) {
        return state.getLine().toString().contains("|") ? BlockContinue.atIndex(state.getIndex()) : BlockContinue.none();
    }

    @Override
    public void addLine(CharSequence line) {
        if (line.toString().trim().length() > 0) {
            rowLines.add(line);
        }
    }

    @Override
    public void parseInlines(InlineParser inlineParser) {
        TableHead head = new TableHead();
        block.appendChild(head);
        head.appendChild(row(rowLines.get(0), true, inlineParser));
        TableBody body = new TableBody();
        int rows = Math.min(rowLines.size() - 1, maxRow);
        for (int i = 1; i <= rows; i++) {
            body.appendChild(row(rowLines.get(i), false, inlineParser));
        }
        if (body.getFirstChild() != null) {
            block.appendChild(body);
        }
    }

    private TableRow row(CharSequence line, boolean header, InlineParser inlineParser) {
        TableRow row = new TableRow();
        List<String> cells = split(line);
        for (int i = 0; i < alignments.size(); i++) {
            TableCell cell = new TableCell();
            cell.setHeader(header);
            cell.setAlignment(alignments.get(i));
            inlineParser.parse(i < cells.size() ? cells.get(i) : "", cell);
            row.appendChild(cell);
        }
        return row;
    }

    static List<String> split(CharSequence input) {
        String line = input.toString().trim();
        if (line.startsWith("|")) {
            line = line.substring(1);
        }
        if (line.endsWith("|") && !line.endsWith("\\|")) {
            line = line.substring(0, line.length() - 1);
        }
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '|') {
                cell.append('|');
                i++;
            } else if (c == '|') {
                cells.add(cell.toString().trim());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString().trim());
        return cells;
    }

    /** The alignments of a separator line, or null when the line is no separator. */
    static List<TableCell.Alignment> parseSeparator(CharSequence line) {
        if (!line.toString().contains("-")) {
            return null;
        }
        List<TableCell.Alignment> result = new ArrayList<>();
        for (String cell : split(line)) {
            if (!cell.matches(":?-+:?")) {
                return null;
            }
            boolean left = cell.startsWith(":");
            boolean right = cell.endsWith(":");
            result.add(left && right ? TableCell.Alignment.CENTER
                    : left ? TableCell.Alignment.LEFT : right ? TableCell.Alignment.RIGHT : null);
        }
        return result;
    }

    public static class Factory extends AbstractBlockParserFactory {
        private final int maxRow;

        public Factory() {
            this(Integer.MAX_VALUE);
        }

        public Factory(int maxRow) {
            this.maxRow = maxRow;
        }

        @Override
        public BlockStart tryStart(ParserState state, MatchedBlockParser matchedBlockParser) {
            CharSequence paragraph = matchedBlockParser.getParagraphContent();
            if (paragraph == null || !paragraph.toString().contains("|") || paragraph.toString().contains("\n")) {
                return BlockStart.none();
            }
            CharSequence line = state.getLine().subSequence(state.getIndex(), state.getLine().length());
            List<TableCell.Alignment> alignments = parseSeparator(line);
            if (alignments == null || alignments.size() != split(paragraph).size()) {
                return BlockStart.none();
            }
            return BlockStart.of(new TableBlockParser(paragraph, alignments, maxRow))
                    .atIndex(state.getLine().length()).replaceActiveBlockParser();
        }
    }
}
