package com.android.notes;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.utils.ListenerUtils;

/**
 * Dresses the tablet editor's picture buttons in the note's skin when the editor opens: the
 * background takes the skin's background colour, the preview, edit and check icons its content
 * colour.
 */
public class ThemeManager {

    public ThemeManager(NotesSaveLoadHelper editor, ImageView background, ImageView preview, ImageView edit,
                        ImageView check) {
        if (editor == null) {
            return;
        }
        int skin = editor.getNoteInfo().getSkin();
        if (background != null) {
            background.setBackgroundColor(ListenerUtils.getBackgroundColor(skin));
        }
        ColorStateList tint = ColorStateList.valueOf(ListenerUtils.getContentColor(skin));
        for (ImageView icon : new ImageView[]{preview, edit, check}) {
            if (icon != null) {
                icon.setImageTintList(tint);
            }
        }
    }
}
