/*
 * Renders markdown through Markwon in fixed steps: parse, markwon.render, a copy into a
 * SpannableStringBuilder, each PostProcessor in order, then the style visitor's replace. into lets
 * every TablePlugin among Markwon's plugins see the view and the text before the text is set.
 * getAllStyles renders once per style index and toggles that style in. The table plugins are found
 * anew on each call by scanning Markwon's plugins.
 */
package com.vivo.markable;

import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.vivo.markable.table.TablePlugin;

import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.commonmark.node.Node;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * The Markable that MarkableBuilderImpl builds: Markwon parses and renders; the rendered text then
 * goes through the after-render processors and the style visitor's replacements, and the table
 * plugins put their views in when the text is set into a view.
 */
class MarkableImpl extends Markable {
    private final Markwon markwon;
    private final List<PostProcessor> postProcessors;
    private final MarkableStyleVisitor styleVisitor;

    MarkableImpl(Markwon markwon, List<PostProcessor> postProcessors, MarkableStyleVisitor styleVisitor) {
        this.markwon = markwon;
        this.postProcessors = postProcessors;
        this.styleVisitor = styleVisitor;
    }

    @Override
    public Node parse(String markdown) {
        return markwon.parse(markdown);
    }

    @Override
    public String toHtml(String markdown) {
        return toHtml(parse(markdown));
    }

    @Override
    public String toHtml(Node node) {
        // Uses a new default HtmlRenderer rather than Markwon, so Markwon plugins, post processors
        // and the style visitor do not shape the HTML.
        return HtmlRenderer.builder().build().render(node);
    }

    @Override
    public Spanned toSpanned(String markdown) {
        return renderSpanned(parse(markdown));
    }

    @Override
    public void setSpanned(TextView textView, String markdown) {
        into(textView, renderSpanned(parse(markdown)));
    }

    @Override
    public Editable renderSpanned(Node node) {
        // Copied into a mutable builder so the processors and the visitor can change text and
        // spans in place.
        Editable editable = new SpannableStringBuilder(markwon.render(node));
        for (PostProcessor postProcessor : postProcessors) {
            postProcessor.process(editable);
        }
        // Runs after all post processors, so it sees their changes.
        if (styleVisitor != null) {
            styleVisitor.replace(editable);
        }
        return editable;
    }

    @Override
    public Editable renderSpanned(Node node, int width) {
        // width is not used; the result is the same as renderSpanned(node).
        return renderSpanned(node);
    }

    @Override
    public void into(TextView textView, Editable markdownEditable) {
        // The table plugins get the view and text before the text is set.
        for (TablePlugin plugin : tablePlugins()) {
            plugin.intoView(textView, markdownEditable);
        }
        markwon.setParsedMarkdown(textView, markdownEditable);
    }

    @Override
    public Editable toggleStyle(Editable spanned, int start) {
        if (styleVisitor != null) {
            // The visitor changes spanned in place; the same object is returned.
            styleVisitor.toggle(start, spanned);
        }
        return spanned;
    }

    @Override
    public List<? extends MarkwonPlugin> getPlugins() {
        return markwon.getPlugins();
    }

    @Override
    public List<Editable> getAllStyles(String markdown) {
        return getAllStyles(parse(markdown));
    }

    @Override
    public List<Editable> getAllStyles(Node node) {
        List<Editable> styles = new ArrayList<>();
        // With no visitor the list is empty. With a count of 3 it holds three separate renders,
        // toggled at 0, 1 and 2.
        int count = styleVisitor == null ? 0 : styleVisitor.getCount();
        for (int i = 0; i < count; i++) {
            // A fresh render each time, so each style is applied to untouched text rather than on
            // top of the one before.
            styles.add(toggleStyle(renderSpanned(node), i));
        }
        return styles;
    }

    @Override
    public MarkwonConfiguration configuration() {
        return markwon.configuration();
    }

    @Override
    public void release() {
        // Only table plugins are released; the other plugins are not called.
        for (TablePlugin plugin : tablePlugins()) {
            plugin.release();
        }
    }

    @Override
    public boolean hasPlugin(Class<? extends MarkwonPlugin> plugin) {
        return markwon.hasPlugin(plugin);
    }

    @Override
    public <P extends MarkwonPlugin> P getPlugin(Class<P> plugin) {
        return markwon.getPlugin(plugin);
    }

    @Override
    public <P extends MarkwonPlugin> P requirePlugin(Class<P> plugin) {
        return markwon.requirePlugin(plugin);
    }

    @Override
    public void handleScrollChange(TextView textView, Supplier<Rect> textViewVisibleBoundsRectSupplier) {
        for (TablePlugin plugin : tablePlugins()) {
            plugin.handleScrollChange(textView, textViewVisibleBoundsRectSupplier);
        }
    }

    @Override
    public void setParsedMarkdown(TextView textView, Spanned parsed) {
        // Unlike into, this skips the table plugins' intoView.
        markwon.setParsedMarkdown(textView, parsed);
    }

    /**
     * Keeps the order of markwon.getPlugins(); the list is rebuilt on every call.
     */
    private List<TablePlugin> tablePlugins() {
        List<TablePlugin> tables = new ArrayList<>();
        for (MarkwonPlugin plugin : markwon.getPlugins()) {
            if (plugin instanceof TablePlugin) {
                tables.add((TablePlugin) plugin);
            }
        }
        return tables;
    }
}
