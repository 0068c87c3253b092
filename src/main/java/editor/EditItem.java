package editor;

/**
 * The item of the note that the editor has open (a table cell, a template field): whether its
 * text is being edited.
 */
public class EditItem {
    private boolean editing;

    public boolean isEditing() {
        return editing;
    }
}
