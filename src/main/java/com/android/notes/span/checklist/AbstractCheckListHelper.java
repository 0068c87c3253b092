/*
 * Static helpers for the checklist move helpers: one finds the CHECK range that contains a
 * position in a style-position string, and one tests for an item marker at a position.
 */
package com.android.notes.span.checklist;

import android.text.TextUtils;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.NoteLog;

abstract class AbstractCheckListHelper {

    /**
     * 提供paragraph的范围
     *
     * @param pos
     * @return int array. 0: paragraphStart; 1: paragraphEnd
     */
    static int[] parseParagraphRange(String stylePositionList, int pos) {
        // Entries are separated by '/', each a name followed by groups of four comma-separated
        // values whose first two are start and end; CHECK,10,40,… with pos 25 yields [10, 40], and
        // no match yields [-1, -1].
        String[] styleArr = stylePositionList.split("/");
        int paragraphStart = -1;
        int paragraphEnd = -1;

        for (int i = 0; i < styleArr.length; i++) {
            if (styleArr[i].contains("CHECK")) {
                String[] positionArr = styleArr[i].split(",");

                for (int j = 1; j < positionArr.length; j = j + 4) {
                    if (pos >= Integer.parseInt(positionArr[j]) && pos <= Integer.parseInt(positionArr[j + 1])) {
                        paragraphStart = Integer.parseInt(positionArr[j]);
                        paragraphEnd = Integer.parseInt(positionArr[j + 1]);
                        // The break leaves only the inner loop, so a later CHECK entry that also
                        // contains pos overrides the result.
                        break;
                    }
                }
            }
        }
        NoteLog.debug("AbstractCheckListMoveHe", "<getParagraphSection>paragraphStart: " + paragraphStart + " ;paragraphEnd: " + paragraphEnd);
        return new int[]{paragraphStart, paragraphEnd};
    }

    /**
     * <p>Determine the specified position is check list item or not.</p>
     *
     * @param raw
     * @param pos
     * @return
     */
    static boolean isCheckItemAt(String raw, int pos) {
        // The text must continue past a marker of CIRCLE_CHAR's length, so a marker that ends the
        // text is not treated as an item.
        if (pos + NoteInfo.CIRCLE_CHAR.length() >= raw.length()) return false;

        return TextUtils.equals(raw.substring(pos, pos + NoteInfo.CIRCLE_CHAR.length()), NoteInfo.CIRCLE_CHAR) ||
                TextUtils.equals(raw.substring(pos, pos + NoteInfo.BULLET_CHAR.length()), NoteInfo.BULLET_CHAR);
    }
}
