package textspan;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Span work on the editor's text: paragraph bounds, removing and re-applying style spans over a
 * range, refreshing span flags, and collecting spans in text order.
 */
public class SpannableUtils {

    /**
     * A range a style is about to cover (start..end) within the bounds it may take (lower..upper,
     * the whole text), on the text.
     */
    public static class Range {
        public final Spanned text;
        public final int start;
        public final int end;
        public final int lower;
        public final int upper;

        public Range(Spanned text, int start, int end, int lower, int upper) {
            this.text = text;
            this.start = start;
            this.end = end;
            this.lower = lower;
            this.upper = upper;
        }
    }

    /** A span with where it stands in the text. */
    public static class SpanPosition {
        private final Object span;
        private final int start;
        private final int end;

        public SpanPosition(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }

        public Object getSpan() {
            return span;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /** Characters a tap or a cursor passes over: line breaks and the object replacement char. */
    public static boolean isSkippableChar(char c) {
        return c == '\n' || c == '\uFFFC';
    }

    /** The index of the line break before pos (-1 when pos is in the first paragraph). */
    public static int findParagraphStart(CharSequence text, int pos) {
        int p = Math.min(Math.max(pos, 0), text.length());
        for (int i = p - 1; i >= 0; i--) {
            if (text.charAt(i) == '\n') {
                return i;
            }
        }
        return -1;
    }

    /** The index of the line break at or after pos (the text's length when there is none). */
    public static int findParagraphEnd(CharSequence text, int pos) {
        int p = Math.min(Math.max(pos, 0), text.length());
        for (int i = p; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                return i;
            }
        }
        return text.length();
    }

    /** The first index of the paragraph holding pos. */
    public static int getParagraphStart(CharSequence text, int pos) {
        return findParagraphStart(text, pos) + 1;
    }

    /** The end (exclusive, before its line break) of the paragraph holding pos. */
    public static int getParagraphEnd(CharSequence text, int pos) {
        return findParagraphEnd(text, pos);
    }

    /** Appends the text with its spans, or only its characters when plainOnly. */
    public static void appendText(SpannableStringBuilder builder, CharSequence text, boolean plainOnly) {
        if (builder == null || text == null) {
            return;
        }
        builder.append(plainOnly ? text.toString() : text);
    }

    /** Removes the spans of the class that lie in start..end (touching spans included). */
    public static void removeSpansOfClass(Spannable text, int start, int end, Class<?> type) {
        if (text == null) {
            return;
        }
        for (Object span : text.getSpans(start, end, type)) {
            text.removeSpan(span);
        }
    }

    public static void removeSpansOfClasses(Spannable text, int start, int end, Class<?>... types) {
        for (Class<?> type : types) {
            removeSpansOfClass(text, start, end, type);
        }
    }

    /** Removes the span objects of these classes everywhere in the text. */
    public static void removeCheckboxSpans(Spannable text, Class<?>... types) {
        if (text == null) {
            return;
        }
        for (Class<?> type : types) {
            for (Object span : text.getSpans(0, text.length(), type)) {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Takes the style spans of these classes off start..end: a span inside the range goes, a span
     * reaching out of it keeps its part before start (or, starting inside, its part after end).
     */
    public static void removeStyleSpans(Spannable text, int start, int end, Class<?>... types) {
        if (text == null || start >= end) {
            return;
        }
        for (Class<?> type : types) {
            for (Object span : text.getSpans(start, end, type)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                if (spanEnd <= start || spanStart >= end) {
                    continue;
                }
                if (spanStart < start) {
                    text.setSpan(span, spanStart, start, flags);
                } else if (spanEnd > end) {
                    text.setSpan(span, end, spanEnd, flags);
                } else {
                    text.removeSpan(span);
                }
            }
        }
    }

    /**
     * Sets a span from the supplier over start..end when the test passes for the range; with
     * replace, spans of the class wholly inside the range are taken off first.
     */
    public static <T> void applyStyleIfNeeded(Spannable text, Class<T> type, int start, int end, int flags,
            Supplier<? extends T> supplier, boolean replace, Predicate<Range> test) {
        if (text == null || start > end || supplier == null) {
            return;
        }
        Range range = new Range(text, start, end, 0, text.length());
        if (test != null && !test.test(range)) {
            return;
        }
        if (replace) {
            for (T span : text.getSpans(start, end, type)) {
                if (text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end) {
                    text.removeSpan(span);
                }
            }
        }
        T span = supplier.get();
        if (span != null) {
            text.setSpan(span, start, end, flags);
        }
    }

    /** Sets the flags of every span of these classes, keeping where they stand. */
    public static void refreshSpanFlags(Spannable text, int flags, Class<?>... types) {
        if (text == null) {
            return;
        }
        for (Class<?> type : types) {
            for (Object span : text.getSpans(0, text.length(), type)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                if (text.getSpanFlags(span) != flags) {
                    text.setSpan(span, spanStart, spanEnd, flags);
                }
            }
        }
    }

    /**
     * The spans of the class in start..end with their positions, in text order when sorted (by
     * start, then end).
     */
    public static <T> List<SpanPosition> collectSpanPositions(Spanned text, int start, int end, Class<T> type,
            boolean sorted) {
        List<SpanPosition> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        for (T span : text.getSpans(start, end, type)) {
            result.add(new SpanPosition(span, text.getSpanStart(span), text.getSpanEnd(span)));
        }
        if (sorted) {
            result.sort(Comparator.comparingInt(SpanPosition::getStart).thenComparingInt(SpanPosition::getEnd));
        }
        return result;
    }

    /** Replaces every occurrence of sources[i] with destinations[i], keeping the other text's spans. */
    public static SpannableStringBuilder replaceText(SpannableStringBuilder text, String[] sources, String[] destinations) {
        for (int i = 0; i < sources.length; i++) {
            if (sources[i].isEmpty()) {
                continue;
            }
            int index = text.toString().indexOf(sources[i]);
            while (index >= 0) {
                text.replace(index, index + sources[i].length(), destinations[i]);
                index = text.toString().indexOf(sources[i], index + destinations[i].length());
            }
        }
        return text;
    }

    /** The spans of the class that lie in start..end. */
    public static <T> T[] getSpans(Spanned text, int start, int end, Class<T> type) {
        return text.getSpans(start, end, type);
    }
}
