package db;

import com.android.notes.BaseNoteFragment;

import newnote.NewNoteParameter;

/**
 * What the home's editor side holds: the note it shows and, where the screen has an editor pane,
 * the editor fragment in it (null when the note opens in its own screen).
 */
public class DataHelper {
    private NewNoteParameter noteParameter;
    private BaseNoteFragment editFragment;

    public NewNoteParameter getNoteParameter() {
        return noteParameter;
    }

    public void setNoteParameter(NewNoteParameter noteParameter) {
        this.noteParameter = noteParameter;
    }

    public BaseNoteFragment getEditFragment() {
        return editFragment;
    }
}
