/*
 * Markwon plugin that narrows commonmark's parsing and inline code rendering. configureParser
 * turns on headings, HTML blocks, thematic breaks and lists in every case. It adds block quotes,
 * indented code and fenced code only when their switches are on. configureVisitor replaces inline
 * code rendering with plain backtick text when code is off. Every Builder switch starts true, so
 * builder().build() keeps all seven block types.
 */
package com.vivo.markable;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;

import java.util.HashSet;
import java.util.Set;

import org.commonmark.node.Block;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.Code;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;

/**
 * Markable's core switches over Markwon's own core: each kind of block switched off is not parsed
 * (its lines stay paragraph text), and with inline code off a `code` run shows as written.
 */
public class CorePlugin extends AbstractMarkwonPlugin {
    /**
     * When false, Code nodes are still parsed but render as plain text between backticks, with no
     * code styling.
     */
    private final boolean code;
    private final boolean blockQuote;
    private final boolean indentedCodeBlock;
    private final boolean fencedCodeBlock;

    private CorePlugin(Builder builder) {
        code = builder.code;
        blockQuote = builder.blockQuote;
        indentedCodeBlock = builder.indentedCodeBlock;
        fencedCodeBlock = builder.fencedCodeBlock;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void configureParser(Parser.Builder builder) {
        // enabledBlockTypes takes this set as the whole list, so a block type not added here is
        // not parsed as a block.
        Set<Class<? extends Block>> types = new HashSet<>();
        types.add(Heading.class);
        types.add(HtmlBlock.class);
        types.add(ThematicBreak.class);
        types.add(ListBlock.class);
        if (blockQuote) {
            types.add(BlockQuote.class);
        }
        if (indentedCodeBlock) {
            types.add(IndentedCodeBlock.class);
        }
        if (fencedCodeBlock) {
            types.add(FencedCodeBlock.class);
        }
        // For example, with blockQuote(false) a line "> note" stays paragraph text, ">" included.
        builder.enabledBlockTypes(types);
    }

    @Override
    public void configureVisitor(MarkwonVisitor.Builder builder) {
        if (!code) {
            // Writes the node's literal between single backticks with no span. For example, `a+b`
            // shows as `a+b` in the text's normal style.
            builder.on(Code.class, (visitor, node) -> visitor.builder().append('`').append(node.getLiteral()).append('`'));
        }
    }

    /**
     * Each switch starts true; a setter is needed only to turn a kind off.
     */
    public static class Builder {
        private boolean code = true;
        private boolean blockQuote = true;
        private boolean indentedCodeBlock = true;
        private boolean fencedCodeBlock = true;

        public Builder code(boolean code) {
            this.code = code;
            return this;
        }

        public Builder blockQuote(boolean blockQuote) {
            this.blockQuote = blockQuote;
            return this;
        }

        public Builder indentedCodeBlock(boolean indentedCodeBlock) {
            this.indentedCodeBlock = indentedCodeBlock;
            return this;
        }

        public Builder fencedCodeBlock(boolean fencedCodeBlock) {
            this.fencedCodeBlock = fencedCodeBlock;
            return this;
        }

        public CorePlugin build() {
            return new CorePlugin(this);
        }
    }
}
