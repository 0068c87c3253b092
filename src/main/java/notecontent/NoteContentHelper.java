package notecontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesCheckboxImageSpan;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.utils.CheckBoxSpanHelper;
import com.android.notes.utils.LogUtils2;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a note's stored content (xhtml from the cloud and the editor, or the note's tagged text) into
 * its texts, and keeps the spans of the edit text in step with the text.
 */
public class NoteContentHelper {
    private static final String TAG = "NoteContentHelper";

    /** elements of the xhtml that end a line of the note */
    private static final Set<String> LINE_TAGS = new HashSet<>(Arrays.asList(
            "p", "div", "li", "br", "tr", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote"));

    /** the check marks and part markers that the plain text leaves out */
    private static final Pattern MARKUP_PATTERN = Pattern.compile(
            NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|_TAG_OF_NORMAL_|__RECORD__|__END_OF_CONTENT__");

    private static final Pattern CHECK_PATTERN = Pattern.compile(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR);

    /**
     * Parses the content into a pair: first the plain text (no check marks, no image parts, no
     * tags), then the note's text as the editor shows it (lines kept, check marks kept). Xhtml
     * content (it starts with an element) is reduced to its text, a line per block element; any
     * other content is taken as the note's tagged text. Null or empty content gives two empty
     * strings; markup that does not parse as xml is read as html.
     */
    public static Pair<String, String> parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return new Pair<>("", "");
        }
        String text = content;
        if (content.trim().startsWith("<")) {
            try {
                text = xhtmlToText(content);
            } catch (Exception e) {
                // markup that is not well-formed xml (html entities, open tags) is read as html
                LogUtils2.e(TAG, "parseContent: not xhtml, " + e.getMessage());
                text = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT).toString();
            }
        }
        text = PartMarkers.stripParts(text);
        String plainText = NoteInfo.IMG_PATTERN.matcher(text).replaceAll("");
        plainText = MARKUP_PATTERN.matcher(plainText).replaceAll("");
        return new Pair<>(plainText, text);
    }

    private static String xhtmlToText(String xhtml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // the content is a fragment: a wrapper gives it one root
        parser.setInput(new StringReader("<root>" + xhtml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</root>"));
        StringBuilder sb = new StringBuilder();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.TEXT) {
                sb.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG && "br".equalsIgnoreCase(parser.getName())) {
                sb.append('\n');
            } else if (event == XmlPullParser.END_TAG && !"br".equalsIgnoreCase(parser.getName())
                    && LINE_TAGS.contains(parser.getName().toLowerCase())) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                    sb.append('\n');
                }
            }
            event = parser.next();
        }
        // the last line has no line break of its own
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Puts newSpan where oldSpan stands, with oldSpan's flags; the text then measures and draws
     * it anew. Passing the same span twice redraws that span. A span that is not in the text is
     * left alone.
     */
    public static void refreshSpan(Object oldSpan, Object newSpan, Editable editable) {
        if (editable == null || oldSpan == null || newSpan == null) {
            return;
        }
        int start = editable.getSpanStart(oldSpan);
        int end = editable.getSpanEnd(oldSpan);
        if (start < 0 || end < 0) {
            return;
        }
        int flags = editable.getSpanFlags(oldSpan);
        editable.removeSpan(oldSpan);
        editable.setSpan(newSpan, start, end, flags);
    }

    /**
     * Sets a checkbox image on each check mark of the text (checked for BULLET_CHAR, unchecked for
     * CIRCLE_CHAR), indents its line and strikes a checked line through, as the editor shows a
     * checklist. Marks that already carry a checkbox are skipped. A null context uses the
     * application.
     */
    public static void rebuildCheckSpans(Editable text, Context context) {
        if (text == null) {
            return;
        }
        if (context == null) {
            context = NotesApplication.getInstance();
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.leadingspan_padding_start);
        Bitmap checked = null;
        Bitmap unchecked = null;
        String str = text.toString();
        Matcher matcher = CHECK_PATTERN.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            if (text.getSpans(start, matcher.end(), NotesCheckboxImageSpan.class).length > 0) {
                continue;
            }
            boolean isChecked = NoteInfo.BULLET_CHAR.equals(matcher.group());
            if (isChecked && checked == null) {
                checked = CheckBoxSpanHelper.getCheckBoxBitmap(true);
            } else if (!isChecked && unchecked == null) {
                unchecked = CheckBoxSpanHelper.getCheckBoxBitmap(false);
            }
            Bitmap bitmap = isChecked ? checked : unchecked;
            text.setSpan(new NotesCheckboxImageSpan(context, bitmap, 1), start, matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (text.getSpans(start, matcher.end(), NotesCheckLeadingSpan.class).length > 0) {
                continue;
            }
            // the indent runs from the mark to the end of its line
            int lineEnd = str.indexOf('\n', start);
            if (lineEnd < 0) {
                lineEnd = str.length();
            }
            text.setSpan(new NotesCheckLeadingSpan(padding, padding + bitmap.getWidth()), start, lineEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // a checked item's text is struck through, as the editor shows it
            if (isChecked) {
                text.setSpan(new CheckedStrikeSpan(), start, lineEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** The xhtml of a note's text as the operator writes it, a paragraph per line. */
    public static String generateXhtml(bb.NoteOperator operator, CharSequence text) {
        return operator.toXhtml(text, true);
    }
}
