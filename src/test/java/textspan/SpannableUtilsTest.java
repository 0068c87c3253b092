/*
 * Checks SpannableUtils on a span-carrying builder and on a plain String. Removing a style over a
 * range trims the span to the part left untouched, and paragraph start and end are found at the
 * surrounding line breaks.
 */
package textspan;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clearing a style from part of the text keeps it on the rest; paragraph bounds follow line breaks. */
@RunWith(RobolectricTestRunner.class)
public class SpannableUtilsTest {

    @Test
    public void removingAStyleFromTheEndKeepsItsStart() {
        SpannableStringBuilder text = new SpannableStringBuilder("bold text");
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        text.setSpan(bold, 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Clearing 4..9 from a span over 0..9 leaves it on 0..4, the word bold; clearing 0..4 next
        // leaves no span.
        SpannableUtils.removeStyleSpans(text, 4, 9, StyleSpan.class);
        assertEquals(0, text.getSpanStart(bold));
        assertEquals(4, text.getSpanEnd(bold));
        SpannableUtils.removeStyleSpans(text, 0, 4, StyleSpan.class);
        assertEquals(0, text.getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void paragraphBoundsStopAtLineBreaks() {
        String text = "ab\ncd\nef";
        // Position 4 lies in cd, which follows the break at index 2 and stops at the break at
        // index 5, hence 3 and 5.
        assertEquals(3, SpannableUtils.getParagraphStart(text, 4));
        assertEquals(5, SpannableUtils.getParagraphEnd(text, 4));
        assertEquals(0, SpannableUtils.getParagraphStart(text, 1));
        // The end excludes the break, and the last paragraph ends at the text length, 8.
        assertEquals(8, SpannableUtils.getParagraphEnd(text, 7));
    }
}
