/*
 * Takes a subsequence after clamping both bounds; null text gives null.
 */
package textrange;

/**
 * Ranges of a text, clamped to its length.
 */
public final class TextRangeUtils {
    private TextRangeUtils() {
    }

    public static CharSequence subSequence(CharSequence text, int start, int end) {
        if (text == null) {
            return null;
        }
        int s = Math.max(0, Math.min(start, text.length()));
        // For example, length 5, start 3 and end 9 give 3..5, and a reversed pair gives an empty
        // sequence.
        int e = Math.max(s, Math.min(end, text.length()));
        return text.subSequence(s, e);
    }
}
