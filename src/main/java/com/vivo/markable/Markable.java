/*
 * Declares the public Markdown API. The static factories return a builder already loaded with
 * plugins. The abstract methods parse text into a commonmark Node, render it as HTML, Spanned or
 * Editable, place results in a TextView, switch styles and look up plugins. Instances come from a
 * MarkableBuilderImpl. Callers set plugins, a text setter, a buffer type, a block handler, an
 * after-render processor and a style visitor on the Builder, then call build().
 */
package com.vivo.markable;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.widget.TextView;

import com.vivo.markable.list.ListPlugin;
import com.vivo.markable.table.TablePlugin;
import com.vivo.markable.tasklist.TaskListPlugin;

import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;

import java.util.List;
import java.util.function.Supplier;

import org.commonmark.node.Node;

public abstract class Markable {

    /**
     * Registers a core plugin with inline code, block quote, indented code block and fenced code
     * block handling switched off. Use builderNoCore to supply a core set up differently.
     */
    public static Markable.Builder builder(Context context) {
        return new MarkableBuilderImpl(context)
                .usePlugin(CorePlugin.builder()
                        .code(false)
                        .blockQuote(false)
                        .indentedCodeBlock(false)
                        .fencedCodeBlock(false)
                        .build());
    }

    /**
     * Starts with no plugins at all, so every plugin, including any core one, is up to the caller.
     */
    public static Markable.Builder builderNoCore(Context context) {
        return new MarkableBuilderImpl(context);
    }

    /**
     * One-shot setup. It starts from builder(), so the core settings above already apply, then
     * adds the table, list and task-list plugins and builds at once.
     */
    public static Markable create(Context context) {
        return builder(context)
                .usePlugin(CorePlugin.builder()
                        .code(false)
                        .blockQuote(false)
                        .indentedCodeBlock(false)
                        .fencedCodeBlock(false)
                        .build())
                .usePlugin(TablePlugin.builder(context).build())
                .usePlugin(ListPlugin.builder().build())
                .usePlugin(TaskListPlugin.builder(context).build())
                .build();
    }

    public abstract Node parse(String markdown);

    public abstract String toHtml(String markdown);

    public abstract Spanned toSpanned(String markdown);

    public abstract void setSpanned(TextView textView, String markdown);

    public abstract Editable renderSpanned(Node node);

    public abstract Editable renderSpanned(Node node, int width);

    public abstract void into(TextView textView, Editable markdownEditable);

    public abstract Editable toggleStyle(Editable spanned, int start);

    public abstract List<? extends MarkwonPlugin> getPlugins();

    public abstract String toHtml(Node node);

    public abstract List<Editable> getAllStyles(String markdown);

    public abstract List<Editable> getAllStyles(Node node);

    public abstract MarkwonConfiguration configuration();

    public abstract void release();

    public abstract boolean hasPlugin(Class<? extends MarkwonPlugin> plugin);

    public abstract <P extends MarkwonPlugin> P getPlugin(Class<P> plugin);

    public abstract <P extends MarkwonPlugin> P requirePlugin(Class<P> plugin);

    /**
     * The visible bounds come through a Supplier, so the rectangle is computed only when the
     * implementation asks for it.
     */
    public abstract void handleScrollChange(
            TextView textView,
            Supplier<Rect> textViewVisibleBoundsRectSupplier);

    public abstract void setParsedMarkdown(TextView textView, Spanned parsed);

    /**
     * Each configuration method returns a Builder for chaining, and build() yields the configured
     * Markable.
     */
    public interface Builder {

        Markable.Builder usePlugins(Iterable<? extends MarkwonPlugin> plugins);

        Markable.Builder usePlugin(MarkwonPlugin plugin);

        Markable.Builder textSetter(Markwon.TextSetter textSetter);

        Markable.Builder bufferType(TextView.BufferType bufferType);

        Markable.Builder blockHandler(MarkwonVisitor.BlockHandler blockHandler);

        Markable.Builder fallbackToRawInputWhenEmpty(boolean fallback);

        Markable.Builder afterRender(PostProcessor postProcessor);

        Markable.Builder visitStyle(MarkableStyleVisitor visitor);

        Markable build();
    }
}
