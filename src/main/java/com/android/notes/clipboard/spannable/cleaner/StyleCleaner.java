/*
 * Builds an ordered set of span-handling steps and applies them to text. Builder.addStrategy turns
 * a strategy code and a span class into one handler, and build copies the collected handlers into
 * a StyleCleaner. clean runs each handler over one Editable in the order they were added, then
 * logs the tag.
 */
package com.android.notes.clipboard.spannable.cleaner;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.android.notes.utils.LogUtils2;

import stylehandlers.ClassStyleHandler;
import stylehandlers.ClassSpanHandler;
import stylehandlers.SimpleStyleHandler;
import stylehandlers.LevelStyleHandler;
import stylehandlers.ValueStyleHandler;
import stylehandlers.StyleHandler;

import java.util.ArrayList;
import java.util.List;

public final class StyleCleaner {
    private String tag;
    private boolean escapeText;
    private List<StyleHandler> handlers = new ArrayList<>();

    /**
     * The handler list is copied, so later addStrategy calls on the same Builder do not change a
     * cleaner that is already built.
     */
    private StyleCleaner(String tag, List<StyleHandler> handlers, boolean escapeText) {
        this.tag = tag;
        this.handlers.addAll(handlers);
        this.escapeText = escapeText;
    }

    private static void applyHandler(Editable newEditable, StyleHandler handler) {
        handler.handle(newEditable);
    }

    public Editable clean(Spannable spannable) {
        // A Spannable that is not Editable is copied into a SpannableStringBuilder; an Editable is
        // changed in place and returned as the same object.
        Editable newEditable;
        if (!(spannable instanceof Editable)) {
            newEditable = new SpannableStringBuilder(spannable);
        } else {
            newEditable = (Editable) spannable;
        }

        Editable finalNewEditable = newEditable;
        handlers.forEach(handler -> applyHandler(finalNewEditable, handler));

        LogUtils2.debug("SpannableCleaner", tag + " clean.");
        return newEditable;
    }

    public static class Builder {
        private String tag;
        private List<StyleHandler> handlers = new ArrayList<>();
        private boolean escapeText;

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder addStrategy(int strategy, Class stype) {
            return addStrategy(strategy, 0, stype);
        }

        /**
         * Codes 0 to 4 each pick a handler type, and only codes 1 and 3 use level; any other code
         * adds nothing. A handler the list already contains by equals is skipped, so a repeated
         * strategy is applied once.
         */
        public Builder addStrategy(int strategy, int level, Class stype) {
            StyleHandler handler = null;
            if (strategy == 0) {
                handler = new ClassStyleHandler(stype);
            } else if (strategy == 1) {
                handler = new ClassSpanHandler(stype, level);
            } else if (strategy == 2) {
                handler = new SimpleStyleHandler(stype);
            } else if (strategy == 3) {
                handler = new LevelStyleHandler(stype, level);
            } else if (strategy == 4) {
                handler = new ValueStyleHandler(stype);
            }
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }

            return this;
        }

        public StyleCleaner build() {
            return new StyleCleaner(tag, handlers, escapeText);
        }

        public Builder setEscapeText(boolean escapeText) {
            this.escapeText = escapeText;
            return this;
        }
    }
}
