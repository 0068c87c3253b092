package com.vivo.markable.list;

import org.commonmark.internal.ListBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

/**
 * The list plugin's block parser. A list marker starts a list when a space or tab follows it; with
 * ensureSpaceOrTab off, a marker at the end of its line ("1." alone) starts one too.
 */
public class MListBlockParser {

    public static class Factory extends AbstractBlockParserFactory {
        private final boolean ensureSpaceOrTab;
        private final ListBlockParser.Factory listFactory = new ListBlockParser.Factory();

        public Factory(boolean ensureSpaceOrTab) {
            this.ensureSpaceOrTab = ensureSpaceOrTab;
        }

        @Override
        public BlockStart tryStart(ParserState state, MatchedBlockParser matchedBlockParser) {
            if (ensureSpaceOrTab) {
                CharSequence line = state.getLine();
                int index = state.getNextNonSpaceIndex();
                int end = index;
                while (end < line.length() && Character.isDigit(line.charAt(end))) {
                    end++;
                }
                if (end == index && end < line.length() && "-+*".indexOf(line.charAt(end)) >= 0) {
                    end++;
                } else if (end > index && end < line.length() && ".)".indexOf(line.charAt(end)) >= 0) {
                    end++;
                }
                if (end >= line.length() || (line.charAt(end) != ' ' && line.charAt(end) != '\t')) {
                    return BlockStart.none();
                }
            }
            return listFactory.tryStart(state, matchedBlockParser);
        }
    }
}
