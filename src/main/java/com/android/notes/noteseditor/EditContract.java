package com.android.notes.noteseditor;

/**
 * The editor's modes under the names the picture drawing code compares: the same strings as
 * EditorActions.
 */
public final class EditContract {

    public static final String ADD = "add";

    public static final String VIEW = "view";

    public static final String EDIT = "edit";

    private EditContract() {
    }
}
