/*
 * Calls the checklist helper's static parsers on fixed input. In STYLES, the BOLD entry spans 0 to
 * 30, and the CHECK entry holds the pairs 2 to 6 and 10 to 14. Positions 12 and 6 fall inside a
 * CHECK pair, with 6 as an end that counts, so they give {10,14} and {2,6}. Position 8 lies only
 * in the BOLD range and gives {-1,-1}.
 */
package com.android.notes.span.checklist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.notes.noteseditor.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4 checklist: the checked/unchecked paragraphs read back from the saved style positions. */
@RunWith(RobolectricTestRunner.class)
public class AbstractCheckListHelperTest {

    private static final String STYLES = "BOLD,0,30,0,0/CHECK,2,6,0,0,10,14,0,0";

    @Test
    public void paragraphRangeComesFromTheCheckEntriesOnly() {
        assertArrayEquals(new int[]{10, 14}, AbstractCheckListHelper.parseParagraphRange(STYLES, 12));
        assertArrayEquals(new int[]{2, 6}, AbstractCheckListHelper.parseParagraphRange(STYLES, 6));
        assertArrayEquals(new int[]{-1, -1}, AbstractCheckListHelper.parseParagraphRange(STYLES, 8));
    }

    @Test
    public void checkItemNeedsAMarkFollowedByText() {
        // Index 0 is a circle mark followed by "milk", index 5 is the line break, and index 6 is a
        // bullet mark followed by "eggs". Index 1 is plain text, and the final trailing circle has
        // no text after it.
        String raw = NoteInfo.CIRCLE_CHAR + "milk\n" + NoteInfo.BULLET_CHAR + "eggs\n" + NoteInfo.CIRCLE_CHAR;
        assertTrue(AbstractCheckListHelper.isCheckItemAt(raw, 0));
        assertTrue(AbstractCheckListHelper.isCheckItemAt(raw, 6));
        assertFalse(AbstractCheckListHelper.isCheckItemAt(raw, 1));
        assertFalse(AbstractCheckListHelper.isCheckItemAt(raw, raw.length() - 1));
    }
}
