package richtext;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

/** Turns stored XHTML (a text box's text) back into styled text. */
public class NoteSpanParser {
    private final AppSettingsUtils settings;

    public NoteSpanParser(AppSettingsUtils settings) {
        this.settings = settings;
    }

    /** The styled text of the XHTML; empty for none. */
    public Spannable parse(String xhtml) {
        if (xhtml == null || xhtml.isEmpty()) {
            return new SpannableString("");
        }
        return new SpannableString(Html.fromHtml(xhtml, Html.FROM_HTML_MODE_COMPACT));
    }
}
