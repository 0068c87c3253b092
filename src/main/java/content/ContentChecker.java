package content;

import android.text.TextUtils;

/**
 * Whether a note's text holds nothing but blanks.
 */
public final class ContentChecker {
    private ContentChecker() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }
}
