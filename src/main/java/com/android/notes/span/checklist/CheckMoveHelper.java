/*
 * Moves one checklist line inside a SpannableStringBuilder and returns the same builder. With
 * siftUp false, the line's marker becomes BULLET_CHAR and the line moves below the run of check
 * items that follows it. With siftUp true, the marker becomes CIRCLE_CHAR and the line moves to
 * the start of its CHECK paragraph taken from styles. Either way, the line's style positions are
 * read from AppWidgetSpanRender and passed with a plain copy of its text to parseStylePositions,
 * and that copy is reinserted after the original is deleted.
 */
package com.android.notes.span.checklist;

import android.text.SpannableStringBuilder;

import com.android.notes.NotesApplication;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.render.AppWidgetSpanRender;
import com.android.notes.utils.NoteLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckMoveHelper extends AbstractCheckListHelper {

    public static SpannableStringBuilder moveCheckItem(
            SpannableStringBuilder sb, String styles, boolean siftUp, int selectionStart) {
        final AppWidgetSpanRender styleManager = new AppWidgetSpanRender(NotesApplication.getInstance());
        if (!siftUp) {
            // Replaces the one character at selectionStart, so selectionStart must point at the
            // line's marker.
            sb.replace(selectionStart, selectionStart + 1, NoteInfo.BULLET_CHAR);
            int spanEnd = sb.toString().indexOf('\n', selectionStart);
            NoteLog.verboseIfEnabled("CheckMoveHelper", "<moveCheckItem> -2- spanEnd 1: " + spanEnd);
            // No newline, or a newline that ends the text, means the line is last and stays where
            // it is.
            if (spanEnd == -1 || spanEnd == sb.length() - 1) {
                return sb;
            }

            if (!isCheckItemAt(sb.toString(), spanEnd + 1)) {
                return sb;
            }
            // Ensures a trailing newline so the last item line ends with one and can be matched
            // and moved as a whole line.
            if (!sb.toString().substring(sb.length() - 1, sb.length()).equals("\n")) {
                sb.insert(sb.length(), "\n");
            }

            String currentItemStylePosList = styleManager.getStyleSpanPosition(selectionStart, spanEnd + 1, sb);
            NoteLog.debug("CheckMoveHelper", "<moveCheckItem> -2- currentItem style: " + currentItemStylePosList);
            SpannableStringBuilder currentItemContent = new SpannableStringBuilder(
                    sb.toString().substring(selectionStart, spanEnd + 1));
            styleManager.parseStylePositions(0, currentItemContent, currentItemStylePosList, null);
            sb.delete(selectionStart, spanEnd + 1);

            int endBeforeNextTask = 0;
            int endAfterLastTask = 0;
            // Matching runs on the text after selectionStart, so m.end() is relative. The loop
            // stops at the first item not followed by another item; items ending at 3 and 6
            // followed by plain text give an insertion at selectionStart + 6.
            Pattern pattern = Pattern.compile(NoteInfo.BULLET_CHAR + ".*?\n" + "|" +
                    NoteInfo.CIRCLE_CHAR + ".*?\n" + "|" +
                    NoteInfo.BULLET_CHAR + "[^\n]*?" + "$" + "|" +
                    NoteInfo.CIRCLE_CHAR + "[^\n]*?" + "$", Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(sb.toString().substring(selectionStart));
            while (m.find()) {
                endBeforeNextTask = m.end();
                if (m.end() + selectionStart + 1 < sb.length() &&
                        isCheckItemAt(sb.toString(), m.end() + selectionStart)) {
                    continue;
                } else {
                    break;
                }
            }

            endAfterLastTask = endBeforeNextTask + selectionStart;
            NoteLog.verboseIfEnabled("CheckMoveHelper", "<moveCheckItem> -2- spanEnd 2: " + endAfterLastTask);
            sb.insert(endAfterLastTask, currentItemContent);
        } else {
            sb.replace(selectionStart, selectionStart + 1, NoteInfo.CIRCLE_CHAR);
            int paragraphStart = parseParagraphRange(styles, selectionStart)[0];
            // Nothing moves when selectionStart lies in no CHECK range or already starts it.
            if (paragraphStart == -1 || paragraphStart == selectionStart) {
                return sb;
            }

            int spanEnd;
            spanEnd = sb.toString().indexOf('\n', selectionStart);
            if (spanEnd == -1) {
                sb.insert(sb.length(), "\n");
                spanEnd = sb.length() - 1;
            }

            String currentItemStylePosList = styleManager.getStyleSpanPosition(selectionStart, spanEnd + 1, sb);
            NoteLog.debug("CheckMoveHelper", "<moveCheckItem> -1- currentItem style: " + currentItemStylePosList);
            SpannableStringBuilder currentItemContent = new SpannableStringBuilder(
                    sb.toString().substring(selectionStart, spanEnd + 1));
            styleManager.parseStylePositions(0, currentItemContent, currentItemStylePosList, null);
            sb.delete(selectionStart, spanEnd + 1);
            // paragraphStart lies before selectionStart, so the deletion does not shift the
            // insertion point.
            sb.insert(paragraphStart, currentItemContent);
        }
        return sb;
    }
}
