package recordui;

import android.text.TextUtils;

import linkspan.LinkSpanBase;

/**
 * Writes a recording's transcript or summary as plain text (for copying and sharing a record
 * card): without the placeholders of its link spans, ending with a line feed so that what follows
 * starts on a line of its own.
 */
public final class RecordTextFormatter {

    private RecordTextFormatter() {
    }

    public static String format(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = LinkSpanBase.filterText(text).trim();
        return result.isEmpty() ? "" : result + "\n";
    }
}
