package navigation;

import editcore.EditState;

/**
 * The split home's way into its editor: the state the editor opens in next.
 */
public class NoteNavigator {
    private final EditState editState = new EditState();

    public EditState getEditState() {
        return editState;
    }
}
