/*
 * Keeps the note's editor and its two text fields. apply sets each field's text colour from the
 * note's skin, and release drops all three references, after which apply does nothing.
 */
package noteedit;

import android.widget.EditText;

import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.utils.ListenerUtils;

/**
 * Colours the editor's title and text in the note's skin; it lets the views go when released.
 */
public class ThemeHelper {
    private NotesSaveLoadHelper editor;
    private EditText title;
    private EditText content;

    public ThemeHelper(NotesSaveLoadHelper editor, EditText title, EditText content, Object editConfig) {
        this.editor = editor;
        this.title = title;
        this.content = content;
    }

    public void apply() {
        // Nothing is coloured before the note is loaded or after release.
        if (editor == null || editor.getNoteInfo() == null) {
            return;
        }
        int skin = editor.getNoteInfo().getSkin();
        if (title != null) {
            title.setTextColor(ListenerUtils.getTitleColor(skin));
        }
        if (content != null) {
            content.setTextColor(ListenerUtils.getContentColor(skin));
        }
    }

    public void release() {
        editor = null;
        title = null;
        content = null;
    }
}
