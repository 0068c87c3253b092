/*
 * Adds task-list support to a Markwon renderer through three hooks. The parser gets a post
 * processor built from the prefix and suffix functions, and the span factory for TaskListItem
 * nodes gets the context, the margin flag and the drawable settings. The visitor renders each
 * TaskListItem and records its done state in the render props before spans are set. All settings
 * are fixed at build time through the Builder, which needs a Context up front.
 */
package com.vivo.markable.tasklist;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;

import java.util.function.Function;

import org.commonmark.parser.Parser;

public class TaskListPlugin extends AbstractMarkwonPlugin {
    private boolean leadingMarginEnabled;
    private Drawable drawable;
    private Function<Boolean, Drawable> drawableSupplier;
    private Context context;
    private Function<Boolean, String> prefixProcessor;
    private Function<Boolean, String> suffixProcessor;

    private TaskListPlugin(Context context, Function<Boolean, String> prefixProcessor, Function<Boolean, String> suffixProcessor, boolean leadingMarginEnabled, Function<Boolean, Drawable> drawableSupplier, Drawable drawable) {
        this.context = context;
        this.prefixProcessor = prefixProcessor;
        this.suffixProcessor = suffixProcessor;
        this.leadingMarginEnabled = leadingMarginEnabled;
        this.drawableSupplier = drawableSupplier;
        this.drawable = drawable;
    }

    /**
     * Remembers where the item's text starts, appends the children, then spans the range from that
     * start to the new end. For an item starting at offset 10 whose text adds 6 characters, the
     * spans cover 10 to 16. DONE is set before setSpansForNode so that the value is already in
     * renderProps when the factory for this node is invoked. A newline is added only when another
     * sibling follows, so the last item leaves no trailing line break.
     */
    private static void visitTaskListItem(MarkwonVisitor visitor, TaskListItem taskListItem) {
        int length = visitor.length();
        visitor.visitChildren(taskListItem);
        TaskListRenderer.DONE.set(visitor.renderProps(), taskListItem.isDone());
        visitor.setSpansForNode(taskListItem, length);
        if (visitor.hasNext(taskListItem)) {
            visitor.ensureNewLine();
        }

    }

    public static TaskListPlugin.Builder builder(Context context) {
        return new TaskListPlugin.Builder(context);
    }

    @Override
    public void configureParser(Parser.Builder builder) {
        builder.postProcessor(new TaskListPostProcessor(this.prefixProcessor, this.suffixProcessor));
    }

    @Override
    public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
        builder.setFactory(TaskListItem.class, new TaskListSpanFactory(this.context, this.leadingMarginEnabled, this.drawableSupplier, this.drawable));
    }

    @Override
    public void configureVisitor(MarkwonVisitor.Builder builder) {
        builder.on(TaskListItem.class, (visitor, taskListItem) -> visitTaskListItem(visitor, taskListItem));
    }

    public static class Builder {
        /**
         * The leading margin is on unless it is turned off.
         */
        boolean leadingMarginEnabled = true;
        Drawable drawable;
        Function<Boolean, Drawable> drawableSupplier;
        Function<Boolean, String> prefixProcessor;
        Function<Boolean, String> suffixProcessor;
        private Context context;

        public TaskListPlugin.Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * Stored separately from the fixed drawable; both are passed to the span factory, which
         * decides how they combine.
         */
        public TaskListPlugin.Builder drawable(Function<Boolean, Drawable> drawableSupplier) {
            this.drawableSupplier = drawableSupplier;
            return this;
        }

        /**
         * Replaces any drawable set by the one-argument overload with a new TaskListDrawable of
         * the given pixel size and gap to the text.
         */
        public TaskListPlugin.Builder drawable(int iconWPx, int iconHPx, int iconMarginTextPx) {
            this.drawable = new TaskListDrawable(iconWPx, iconHPx, iconMarginTextPx);
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public TaskListPlugin build() {
            return new TaskListPlugin(this.context, this.prefixProcessor, this.suffixProcessor, this.leadingMarginEnabled, this.drawableSupplier, this.drawable);
        }

        public TaskListPlugin.Builder leadingMarginEnabled(boolean leadingMarginEnabled) {
            this.leadingMarginEnabled = leadingMarginEnabled;
            return this;
        }

        public TaskListPlugin.Builder prefix(Function<Boolean, String> prefixProcessor) {
            this.prefixProcessor = prefixProcessor;
            return this;
        }

        public TaskListPlugin.Builder suffix(Function<Boolean, String> suffixProcessor) {
            this.suffixProcessor = suffixProcessor;
            return this;
        }

    }
}
