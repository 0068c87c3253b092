package textclean;

/**
 * Text without the object-replacement characters that stand for pictures and other spans.
 */
public final class TextCleaner {
    private TextCleaner() {
    }

    public static CharSequence clean(CharSequence text) {
        return text == null ? null : text.toString().replace("\uFFFC", "");
    }
}
