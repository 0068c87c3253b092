package notetext;

import android.text.Html;
import android.text.TextUtils;

import com.android.notes.NoteConstants;

/** Plain-text views of a note's rich content. */
public final class NoteTextUtils {
    private NoteTextUtils() {
    }

    /** The first line of the content's text, without markup, cut to MAX_TITLE_LENGTH; "" for none. */
    public static String extractTitle(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        for (String line : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString().split("\n")) {
            String text = line.trim();
            if (!text.isEmpty()) {
                return text.length() > NoteConstants.MAX_TITLE_LENGTH
                        ? text.substring(0, NoteConstants.MAX_TITLE_LENGTH) : text;
            }
        }
        return "";
    }
}
