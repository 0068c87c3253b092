/*
 * Holds style rules collected by StyleVisitorBuilderImpl and applies them to an Editable. The
 * builder stores, per source span class, a target array and a visitor in insertion-ordered maps,
 * and build() passes those maps to the private constructor, so visitors run in registration order.
 * The built visitor shares the builder's maps rather than copying them, so registrations made on
 * the builder after build() also reach it. toggle swaps spans in place wherever a visitor returns
 * a new span; replace hands the whole editable to each replace visitor.
 */
package com.vivo.markable;

import android.text.Editable;
import android.text.Spannable;

import com.vivo.markable.spanvisitor.ReplaceStyleVisitor;
import com.vivo.markable.spanvisitor.ToggleStyleVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The style visitor MarkableStyleVisitor.builder() builds: toggle(index) has each registered
 * visitor replace the spans of its source style (and of the styles it toggles to) with the span of
 * style index; replace() runs every replaceAlways visitor over its source style.
 */
class MarkableStyleVisitorImpl implements MarkableStyleVisitor {
    /**
     * Set by the builder's count(); stays 0 when count() is never called.
     */
    private final int count;
    /**
     * Keyed by the source span class; the value lists the classes whose spans the same source's
     * visitor also rewrites. The keys always match toggleVisitors, since Builder.toggle writes
     * both maps together.
     */
    private final Map<Class, Class[]> toggleTargets;
    private final Map<Class, ToggleStyleVisitor> toggleVisitors;
    private final Map<Class, ReplaceStyleVisitor> replaceVisitors;

    private MarkableStyleVisitorImpl(StyleVisitorBuilderImpl builder) {
        count = builder.count;
        toggleTargets = builder.toggleTargets;
        toggleVisitors = builder.toggleVisitors;
        replaceVisitors = builder.replaceVisitors;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<Class> getToggleSources() {
        // Lists sources first, then each target array, in registration order, keeping duplicates.
        // For example, A->[B,C] then D->[B] gives [A, D, B, C, B].
        List<Class> sources = new ArrayList<>(toggleTargets.keySet());
        for (Class[] targets : toggleTargets.values()) {
            sources.addAll(Arrays.asList(targets));
        }
        return sources;
    }

    @Override
    public List<Class> getToggleTargets() {
        // Returns the same combined list as getToggleSources, built fresh on each call.
        return getToggleSources();
    }

    @Override
    public void toggle(int index, Editable editable) {
        for (Map.Entry<Class, ToggleStyleVisitor> entry : toggleVisitors.entrySet()) {
            List<Class> types = new ArrayList<>();
            types.add(entry.getKey());
            // For each source, scans its own class and then each of its targets, in array order.
            types.addAll(Arrays.asList(toggleTargets.get(entry.getKey())));
            for (Class type : types) {
                // getSpans returns an array, so removing and adding spans inside this loop does
                // not disturb the iteration.
                for (Object span : editable.getSpans(0, editable.length(), type)) {
                    Object newSpan = entry.getValue().replace(span, index);
                    // A null or identical span means the visitor keeps this span as it is.
                    if (newSpan == null || newSpan == span) {
                        continue;
                    }
                    // Start and end must be read before removeSpan, because a removed span no
                    // longer has a position.
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    editable.removeSpan(span);
                    // The new span always gets SPAN_EXCLUSIVE_EXCLUSIVE, whatever the old span's
                    // flags were, so text typed at either edge stays outside it.
                    editable.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    public void replace(Editable editable) {
        // Each replace visitor receives its own source class along with the editable.
        for (Map.Entry<Class, ReplaceStyleVisitor> entry : replaceVisitors.entrySet()) {
            entry.getValue().visit(entry.getKey(), editable);
        }
    }

    static class StyleVisitorBuilderImpl implements MarkableStyleVisitor.Builder {
        private int count;
        private final Map<Class, Class[]> toggleTargets = new LinkedHashMap<>();
        private final Map<Class, ToggleStyleVisitor> toggleVisitors = new LinkedHashMap<>();
        private final Map<Class, ReplaceStyleVisitor> replaceVisitors = new LinkedHashMap<>();

        @Override
        public Builder toggle(Class toggleFrom, Class[] toggleTargets, ToggleStyleVisitor visitor) {
            // Registering the same source class again replaces both its targets and its visitor,
            // and the LinkedHashMap keeps the first insertion position.
            this.toggleTargets.put(toggleFrom, toggleTargets);
            toggleVisitors.put(toggleFrom, visitor);
            return this;
        }

        @Override
        public Builder replaceAlways(Class source, ReplaceStyleVisitor visitor) {
            // A second visitor for the same source replaces the first.
            replaceVisitors.put(source, visitor);
            return this;
        }

        @Override
        public Builder count(int count) {
            this.count = count;
            return this;
        }

        @Override
        public MarkableStyleVisitor build() {
            return new MarkableStyleVisitorImpl(this);
        }
    }
}
