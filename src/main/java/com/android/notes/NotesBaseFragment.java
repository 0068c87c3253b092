package com.android.notes;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.RecordSpanHost;
import com.android.notes.table.component.TableSpan;

/**
 * Base of the editor pages (EditWidgetFragment): what the editor host, the record and picture
 * helpers and the component managers ask of the page they work on.
 */
public abstract class NotesBaseFragment extends Fragment implements RecordSpanHost {

    public abstract NotesSaveLoadHelper getEditorHelper();

    public abstract EditText getEditText();

    /**
     * Position of this page in the host's pager.
     */
    public abstract int getPosition();

    /**
     * Skin type of the note, handed to the spans the component managers create.
     */
    public abstract int getEditorType();

    /**
     * Height in dp of a record span in this editor.
     */
    public abstract int getDefaultRequestCode();

    public abstract void insertImage(EmptyNotesImageSpan span);

    public abstract void removeImage(EmptyNotesImageSpan span);

    /**
     * Makes the page's text read-only while a table span is edited in its own view.
     */
    public abstract void setEditable(boolean editable);

    /**
     * Puts a table the table component made into this page's body.
     */
    public abstract void insertTable(TableSpan span);
}
