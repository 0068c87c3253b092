/*
 * Keys and type codes for fragment results passed between the note editor and the notes list, plus
 * a helper that finds the part of a scroll view left uncovered by keyboard toolbar views.
 */
package com.android.notes.utils;

import android.graphics.Rect;
import android.view.View;

import annotations.KeepClass;

import com.android.notes.widget.CustomScrollView;

import java.util.HashSet;

@KeepClass
public class NotesEditUtils {

    /**
     * Request key the edit fragment's results are delivered under;
     * FRAGMENT_RESULT_REQUEST_UPDATE_IDS names the entry inside that result.
     */
    public static final String FRAGMENT_RESULT_REQUEST_KEY = "edit_note_fragment";
    public static final String FRAGMENT_RESULT_REQUEST_UPDATE_IDS = "update_ids";

    public static final String NOTES_FRAGMENT_RESULT_REQUEST_KEY = "notes_fragment";
    public static final String NOTES_FRAGMENT_RESULT_TYPE = "result_type";
    /**
     * Values for NOTES_FRAGMENT_RESULT_TYPE that tell the receiver which of the extra keys below
     * to read.
     */
    public static final int NOTES_FRAGMENT_TYPE_CURRENT_NOTE_ID = 101;
    public static final int NOTES_FRAGMENT_TYPE_JUMP_NOTE_PARA = 102;
    public static final String NOTES_FRAGMENT_JUMP_FOLDER_ID = "jump_folder_id";
    public static final String NOTES_FRAGMENT_JUMP_NOTE_IS_ENCRYPTED = "jump_note_is_encrypted";
    public static final String NOTES_FRAGMENT_CURRENT_NOTE_ID = "current_note_id";
    public static final String NOTES_FRAGMENT_JUMP_NOTE_ID = "jump_note_id";
    public static final String NOTES_FRAGMENT_JUMP_PARA_GUID = "jump_para_guid";
    public static final String NOTES_FRAGMENT_RETURN_NOTE_ID = "return_note_id";
    public static final String NOTES_FRAGMENT_RETURN_FOLDER_ID = "return_folder_id";

    private static final String TAG = "NotesEidtUtils";

    /**
     * Returns the visible bounds of the ScrollView in the window, with the bottom
     * cut off at the top of the highest visible view of the given set.
     *
     * @param scrollView            The containing ScrollView.
     * @param keyboardToolbarViewSet bottomView
     * @return scroll view visible bounds
     */
    public static Rect getScrollViewVisibleBoundsInWindow(CustomScrollView scrollView,
                                                          HashSet<View> keyboardToolbarViewSet) {
        Rect visibleRect = new Rect();
        Rect rect = new Rect();
        // Window coordinates of the on-screen part of the scroll view; its bottom is the starting
        // limit the loop can only lower.
        scrollView.getGlobalVisibleRect(visibleRect);
        int bottom = visibleRect.bottom;
        for (View view : keyboardToolbarViewSet) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // A visible view that has no on-screen area yields false here and is skipped, so
                // it cannot cut the bounds.
                if (!view.getGlobalVisibleRect(rect)) {
                    continue;
                }
                int top = rect.top;
                // Keeps the highest top among the views. For example, a scroll bottom of 2000 with
                // toolbar tops at 1900 and 1800 ends at 1800.
                if (bottom > top) {
                    bottom = top;
                }
            }
        }
        // Left, top and right come from the scroll view unchanged; only the bottom is clipped. A
        // view whose top lies below the scroll view leaves it as is.
        return new Rect(visibleRect.left, visibleRect.top, visibleRect.right, bottom);
    }
}
