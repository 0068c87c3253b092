/*
 * Applies a note skin to the editor's background, top, middle and bottom views, and keeps the
 * bottom view's margin aligned with the bottom toolbar. applySkin records the level as the note
 * color through the NotesSaveLoadHelper and swaps background drawables. setMarginBottomBaseLine
 * derives bottomMargin from the note's stored level and checked state, then applies it.
 * applyBottomMargin and applyBottomMarginOffset reuse that stored value, so until
 * setMarginBottomBaseLine runs they work from 0.
 */
package com.android.notes.noteseditor;

import android.view.View;
import android.view.ViewGroup;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class NoteSkinHelper {
    private NotesSaveLoadHelper editor;
    private ViewGroup backgroundView;
    private View topView, middleView, bottomView;
    /**
     * Last margin computed by setMarginBottomBaseLine; it is 0 before the first call.
     */
    private int bottomMargin;

    public NoteSkinHelper(NotesSaveLoadHelper editor, ViewGroup backgroundView, View topView, View middleView, View bottomView) {
        this.editor = editor;
        this.backgroundView = backgroundView;
        this.topView = topView;
        this.middleView = middleView;
        this.bottomView = bottomView;
    }

    /**
     * Most levels set the note color to the level and replace only backgroundView's drawable.
     * Levels 7, 8 and 9 also set the top, middle or bottom views, and level 9 leaves
     * backgroundView as it was. A view a case does not touch keeps its earlier drawable, so
     * switching skins without clearBackgrounds can leave parts of the previous skin. Level 2 and
     * any unlisted level fall back to color 5 with the white background.
     */
    public void applySkin(int level) {
        switch (level) {
            case 1:
                editor.setNoteColor(1);
                backgroundView.setBackgroundResource(R.drawable.skin_background_letter);
                break;
            case 3:
                editor.setNoteColor(3);
                backgroundView.setBackgroundResource(R.drawable.skin_background_leaf);
                break;
            case 4:
                editor.setNoteColor(4);
                backgroundView.setBackgroundResource(R.drawable.edit_view_content_bg_green);
                break;
            case 5:
                editor.setNoteColor(5);
                backgroundView.setBackgroundResource(R.drawable.skin_background_white);
                break;
            case 6:
                editor.setNoteColor(6);
                backgroundView.setBackgroundResource(R.drawable.skin_new_flower);
                break;
            case 7:
                editor.setNoteColor(7);
                backgroundView.setBackgroundResource(R.drawable.skin_background_new_leaf);
                bottomView.setBackgroundResource(R.drawable.skin_new_leaf_bottom);
                break;
            case 8:
                editor.setNoteColor(8);
                backgroundView.setBackgroundResource(R.drawable.skin_background_letter);
                topView.setBackgroundResource(R.drawable.skin_new_letter_top);
                middleView.setBackgroundResource(R.drawable.skin_new_letter_middle_new);
                bottomView.setBackgroundResource(R.drawable.skin_new_letter_bottom);
                break;
            case 9:
                editor.setNoteColor(9);
                topView.setBackgroundResource(R.drawable.skin_new_boat_top);
                bottomView.setBackgroundResource(R.drawable.skin_new_boat_bottom);
                break;
            case 10:
                editor.setNoteColor(10);
                backgroundView.setBackgroundResource(R.drawable.skin_new_soda);
                break;
            case 11:
                editor.setNoteColor(11);
                backgroundView.setBackgroundResource(R.drawable.skin_background_new_white);
                break;
            case 12:
                editor.setNoteColor(12);
                backgroundView.setBackgroundResource(R.drawable.skin_background_grad_purple);
                break;
            case 13:
                editor.setNoteColor(13);
                backgroundView.setBackgroundResource(R.drawable.skin_background_grad_green);
                break;
            case 14:
                editor.setNoteColor(14);
                backgroundView.setBackgroundResource(R.drawable.skin_background_grad_red);
                break;
            case 15:
                editor.setNoteColor(15);
                backgroundView.setBackgroundResource(R.drawable.skin_background_grad_blue);
                break;
            case 16:
            case 17:
                // these skins keep their current background
                break;
            default:
                editor.setNoteColor(5);
                backgroundView.setBackgroundResource(R.drawable.skin_background_white);
                break;
        }
    }

    /**
     * Resource id 0 removes the background drawable of each of the four views.
     */
    public void clearBackgrounds() {
        backgroundView.setBackgroundResource(0);
        topView.setBackgroundResource(0);
        middleView.setBackgroundResource(0);
        bottomView.setBackgroundResource(0);
    }

    /**
     * Levels 8, 9 and 16 get no base margin; all others use bottomFunHeight. When the note is not
     * checked, the toolbar shadow height is subtracted and the float result is truncated into the
     * int field. Example: bottomFunHeight 120, shadow 4.5, level 5, unchecked gives 115.5, stored
     * as 115. Level 8 unchecked gives -4.
     */
    public void setMarginBottomBaseLine(int bottomFunHeight) {
        NoteLog.debug("NoteSkinHelper", "<setMarginBottomBaseLine>"
                    + " bottomFunHeight: " + bottomFunHeight);
        int skin = editor.getNoteInfo().getLevel();
        boolean isCategoryNote = editor.getNoteInfo().isChecked();
        float shadowHeight = NotesApplication.getInstance().getResources().getDimension(R.dimen.bottom_toolbar_elevation);
        switch (skin) {
            case 9:
            case 8:
                bottomMargin = 0;
                break;
            case 16:
                bottomMargin = 0;
                break;
            default:
                bottomMargin = bottomFunHeight;
                break;
        }
        if (!isCategoryNote) {
            bottomMargin -= shadowHeight;
        }
        applyBottomMargin();
    }

    public void applyBottomMargin() {
        StaticUtils.setViewMargins(bottomView, 0, 0, 0, bottomMargin);
    }

    /**
     * Adds the offset for this call only and leaves bottomMargin unchanged, so a later
     * applyBottomMargin restores the base value.
     */
    public void applyBottomMarginOffset(int offset) {
        int realOffset = bottomMargin + offset;
        StaticUtils.setViewMargins(bottomView, 0, 0, 0, realOffset);
    }
}
