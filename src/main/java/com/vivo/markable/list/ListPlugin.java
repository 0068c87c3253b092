/*
 * A Markwon plugin that takes over list rendering. The builder's three render flags decide which
 * of ordered list, bullet list and list item get both a span factory and a node visitor. The
 * parser always gets a custom list block parser factory and a post-processor, fed the
 * ensureSpaceOrTab and flatten flags. At render time the list item visitor sets the item's type
 * and its number or nesting depth in the render props just before its span is built. The paragraph
 * visitor is always installed and leaves out block breaks for paragraphs inside tight lists.
 */
package com.vivo.markable.list;

import io.noties.markwon.core.factory.ListItemSpanFactory;

import listsupport.AnimViewBean;
import listsupport.BaseResponse;
import listsupport.BulletListSpanFactory;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.SimpleBlockNodeVisitor;

import java.util.HashMap;
import java.util.Map;

import org.commonmark.node.Block;
import org.commonmark.node.BulletList;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.parser.Parser;

public class ListPlugin extends AbstractMarkwonPlugin {

    private boolean orderedListEnabled;
    private boolean bulletListEnabled;
    private boolean listItemEnabled;
    private boolean flatten;
    private boolean ensureSpaceOrTab;
    /**
     * Raw map from node class to span factory object, filled only in the constructor. Each class
     * is put at most once, so there is one factory per node type.
     */
    private Map spanFactories = new HashMap();

    /**
     * Private, so instances come only from Builder.build(). The same flags gate both the factory
     * map here and the visitors in configureVisitor, so a disabled node type gets neither.
     */
    private ListPlugin(boolean orderedListEnabled, boolean bulletListEnabled, boolean listItemEnabled, boolean flatten, boolean ensureSpaceOrTab) {
        this.orderedListEnabled = orderedListEnabled;
        this.bulletListEnabled = bulletListEnabled;
        this.listItemEnabled = listItemEnabled;
        this.flatten = flatten;
        this.ensureSpaceOrTab = ensureSpaceOrTab;
        if (orderedListEnabled)
            spanFactories.put ( OrderedList.class, new BaseResponse () );
        if (bulletListEnabled)
            spanFactories.put ( BulletList.class, new BulletListSpanFactory () );
        if (listItemEnabled)
            spanFactories.put ( ListItem.class, new ListItemSpanFactory () );
    }

    public static Builder builder() {
        return new Builder ();
    }

    /**
     * Defaults: ordered lists, bullet lists and list items enabled; flatten and ensureSpaceOrTab
     * off.
     */
    public static class Builder {
        private boolean mOrderedList = true;
        private boolean mBulletList = true;
        private boolean mListItem = true;
        private boolean mFlatten;
        private boolean mEnsureSpaceOrTab;

        public ListPlugin build(){
            return new ListPlugin(mOrderedList,mBulletList,mListItem,mFlatten,mEnsureSpaceOrTab);
        }

        /**
         * @param flatten flag handed to the list post-processor (default <code>false</code>)
         */
        public Builder flatten(boolean flatten) {
            mFlatten = flatten;
            return this;
        }

        /**
         * @param ensureSpaceOrTab flag handed to the list block parser factory (default <code>false</code>)
         */
        public Builder ensureSpaceOrTab(boolean ensureSpaceOrTab) {
            mEnsureSpaceOrTab = ensureSpaceOrTab;
            return this;
        }

        /**
         * @param orderedList if true, ordered lists will be rendered
         */
        @SuppressWarnings("WeakerAccess")
        public Builder orderedList(boolean orderedList) {
            this.mOrderedList = orderedList;
            return this;
        }

        /**
         * @param bulletList if true, bullet lists will be rendered
         */
        @SuppressWarnings("WeakerAccess")
        public Builder bulletList(boolean bulletList) {
            this.mBulletList = bulletList;
            return this;
        }

        /**
         * @param listItem if true, list item lines will be rendered
         */
        @SuppressWarnings("WeakerAccess")
        public Builder listItem(boolean listItem) {
            this.mListItem = listItem;
            return this;
        }
    }

    @Override
    public void configureParser(Parser.Builder builder) {
        // The list block parser factory receives ensureSpaceOrTab and the post-processor receives
        // flatten, both taken from the builder.
        builder.customBlockParserFactory (
                new MListBlockParser.Factory (ensureSpaceOrTab)
        ).postProcessor (
                new AnimViewBean (flatten)
        );
    }

    @Override
    public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
        // Casts the raw entries back to their types; values put in the constructor are expected to
        // be SpanFactory instances.
        for (Object key : spanFactories.keySet ()) {
            builder.setFactory ( (Class) key, (SpanFactory) spanFactories.get ( key ) );
        }
    }

    @Override
    public void configureVisitor(MarkwonVisitor.Builder builder) {
        if (orderedListEnabled)
            addOrderedListVisitor ( builder );
        if (bulletListEnabled)
            addBulletListVisitor ( builder );
        if (listItemEnabled)
            addListItemVisitor ( builder );
        // Added whatever the flags, so paragraph handling applies even when all list rendering is
        // disabled.
        addParagraphVisitor ( builder );
    }

    private static void addOrderedListVisitor(MarkwonVisitor.Builder builder) {
        builder.on ( OrderedList.class, new SimpleBlockNodeVisitor () );
    }

    private static void addBulletListVisitor(MarkwonVisitor.Builder builder) {
        builder.on ( BulletList.class, new SimpleBlockNodeVisitor () );
    }

    private static void addListItemVisitor(MarkwonVisitor.Builder builder) {
        builder.on ( ListItem.class, new MarkwonVisitor.NodeVisitor<ListItem> () {
            @Override
            public void visit(
                    MarkwonVisitor visitor,
                    ListItem listItem) {
                // Length before the children marks where this item's text starts, so the span
                // covers from here to the end of everything the children appended.
                final int length = visitor.length ();

                visitor.visitChildren ( listItem );

                final Block parent = listItem.getParent ();
                if (parent instanceof OrderedList) {

                    final OrderedList list = (OrderedList) parent;
                    // The start number is read and then written back one higher on the list node
                    // itself. Items of a list starting at 3 get 3, 4, 5, and the node's start
                    // number is left at 6 afterwards.
                    final int start = list.getStartNumber ();

                    // Set after visitChildren because nested items write the same shared render
                    // props while their children are visited. Setting them here makes sure the
                    // values read by setSpansForNodeOptional are this item's own.
                    CoreProps.LIST_ITEM_TYPE.set ( visitor.renderProps (), CoreProps.ListItemType.ORDERED );
                    CoreProps.ORDERED_LIST_ITEM_NUMBER.set ( visitor.renderProps (), start );

                    list.setStartNumber ( list.getStartNumber () + 1 );

                } else {
                    CoreProps.LIST_ITEM_TYPE.set ( visitor.renderProps (), CoreProps.ListItemType.BULLET );
                    // Depth counts ListItem ancestors: a top-level item is 0 and an item nested in
                    // one other item is 1.
                    CoreProps.BULLET_LIST_ITEM_LEVEL.set ( visitor.renderProps (), countListItemDepth ( listItem ) );
                }

                // Optional: no span is added if no factory is registered for ListItem.
                visitor.setSpansForNodeOptional ( listItem, length );

                // in case if nested list will be the last block of this list-item
                if (visitor.hasNext ( listItem )) {
                    visitor.ensureNewLine ();
                }
            }
        } );
    }

    private static void addParagraphVisitor(MarkwonVisitor.Builder builder) {
        builder.on ( Paragraph.class, new MarkwonVisitor.NodeVisitor<Paragraph> () {
            @Override
            public void visit(
                    MarkwonVisitor visitor,
                    Paragraph paragraph) {

                // Tight only when the paragraph's grandparent is a ListBlock (paragraph, then list
                // item, then list) and that list is tight.
                final boolean inTightList = isInTightList ( paragraph );

                // blockStart and blockEnd handle the line breaks around a block. They are skipped
                // in tight lists so items stay packed without blank lines.
                if (!inTightList) {
                    visitor.blockStart ( paragraph );
                }

                final int length = visitor.length ();

                visitor.visitChildren ( paragraph );

                // Set before the spans are built so the paragraph factory can read whether it is
                // in a tight list.
                CoreProps.PARAGRAPH_IS_IN_TIGHT_LIST.set ( visitor.renderProps (), inTightList );

                visitor.setSpansForNodeOptional (
                        paragraph,
                        length
                );

                if (!inTightList) {
                    visitor.blockEnd ( paragraph );
                }
            }
        } );
    }

    /**
     * Returns false when there is no parent or the grandparent is not a list, e.g. a top-level
     * paragraph or one inside a block quote.
     */
    private static boolean isInTightList(Paragraph paragraph) {
        final Node parent = paragraph.getParent ();
        if (parent != null) {
            final Node grandParent = parent.getParent ();
            if (grandParent instanceof ListBlock) {
                return ((ListBlock) grandParent).isTight ();
            }
        }
        return false;
    }

    /**
     * Walks every ancestor up to the root. An item inside an item inside an item returns 2.
     */
    private static int countListItemDepth(Node node) {
        int depth = 0;
        Node parent = node.getParent ();
        while (parent != null) {
            if (parent instanceof ListItem) {
                depth += 1;
            }
            parent = parent.getParent ();
        }
        return depth;
    }

}
