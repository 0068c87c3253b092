/*
 * Table plugin whose setText hooks cancel BarAnchorHelper work on the TextView before new text is
 * set and schedule it again afterwards. It installs the GFM table block parser factory with no row
 * limit.
 */
package com.vivo.markable.table;

import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;

import org.commonmark.ext.gfm.tables.internal.TableBlockParser;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

public class OnscreenTablePlugin extends TablePlugin {


    private TableTheme tableTheme;


    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // Work scheduled for the old text is cancelled before that text is replaced.
        BarAnchorHelper.unschedule(textView);
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {
        BarAnchorHelper.schedule(textView);
    }

    @Override
    public void beforeRender(@NonNull Node node) {
        throw null;
    }

    @Override
    public void configureParser(@NonNull Parser.Builder builder) {
        builder.customBlockParserFactory(new TableBlockParser.Factory());
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        throw null;
    }

    /**
     * Returns the tableTheme field as it stands.
     */
    public TableTheme theme() {
        return tableTheme;
    }
}
