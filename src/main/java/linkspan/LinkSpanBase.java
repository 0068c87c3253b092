package linkspan;

import android.text.TextUtils;

/**
 * The base of the spans that link a note's text to something else (a recording's time stamps):
 * each such span sits on placeholder characters that take no room on screen.
 */
public class LinkSpanBase {

    /** a zero-width space, set before a span so the cursor can stand in front of it */
    private static final char ZERO_WIDTH_SPACE = '\u200B';

    /** the object-replacement character that an image or card span covers */
    private static final char OBJECT_REPLACEMENT = '\uFFFC';

    /** The text without the placeholders of link spans; null stays null. */
    public static String filterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ZERO_WIDTH_SPACE && c != OBJECT_REPLACEMENT) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
