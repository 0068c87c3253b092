package com.android.notes.tuya.editnote;

/**
 * Whether the tablet editor's page is in doodle mode (drawing over the note) rather than in its
 * view or edit mode.
 */
public class DoodleEditController {
    private boolean doodleMode;

    public boolean isDoodleMode() {
        return doodleMode;
    }
}
