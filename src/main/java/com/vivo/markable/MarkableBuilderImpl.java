/*
 * Collects settings for one Markwon.Builder, most of which pass straight through to it. The
 * after-render processors and the style visitor are kept here and handed to MarkableImpl in build,
 * together with the Markwon built from the collected plugins.
 */
package com.vivo.markable;

import android.content.Context;
import android.widget.TextView;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Markable over a Markwon built from the same plugins and settings.
 */
class MarkableBuilderImpl implements Markable.Builder {
    private final Markwon.Builder markwonBuilder;
    /**
     * Run in the order added. The list itself goes to MarkableImpl, so a processor added after
     * build also runs for that Markable.
     */
    private final List<PostProcessor> postProcessors = new ArrayList<>();
    /**
     * Only one visitor is kept; a later visitStyle call replaces the earlier one.
     */
    private MarkableStyleVisitor styleVisitor;

    MarkableBuilderImpl(Context context) {
        markwonBuilder = Markwon.builder(context);
    }

    @Override
    public Markable.Builder usePlugins(Iterable<? extends MarkwonPlugin> plugins) {
        markwonBuilder.usePlugins(plugins);
        return this;
    }

    @Override
    public Markable.Builder usePlugin(MarkwonPlugin plugin) {
        markwonBuilder.usePlugin(plugin);
        return this;
    }

    @Override
    public Markable.Builder textSetter(Markwon.TextSetter textSetter) {
        markwonBuilder.textSetter(textSetter);
        return this;
    }

    @Override
    public Markable.Builder bufferType(TextView.BufferType bufferType) {
        markwonBuilder.bufferType(bufferType);
        return this;
    }

    @Override
    public Markable.Builder blockHandler(MarkwonVisitor.BlockHandler blockHandler) {
        // The handler is set through an extra plugin's configureVisitor, so it goes in with the
        // plugins in the order of this call.
        markwonBuilder.usePlugin(new AbstractMarkwonPlugin() {
            @Override
            public void configureVisitor(MarkwonVisitor.Builder builder) {
                builder.blockHandler(blockHandler);
            }
        });
        return this;
    }

    @Override
    public Markable.Builder fallbackToRawInputWhenEmpty(boolean fallback) {
        markwonBuilder.fallbackToRawInputWhenEmpty(fallback);
        return this;
    }

    @Override
    public Markable.Builder afterRender(PostProcessor postProcessor) {
        postProcessors.add(postProcessor);
        return this;
    }

    @Override
    public Markable.Builder visitStyle(MarkableStyleVisitor visitor) {
        styleVisitor = visitor;
        return this;
    }

    @Override
    public Markable build() {
        // Markwon is built here, and all of the Markable's parsing and span rendering goes through
        // it.
        return new MarkableImpl(markwonBuilder.build(), postProcessors, styleVisitor);
    }
}
