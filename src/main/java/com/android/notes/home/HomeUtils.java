package com.android.notes.home;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;

/**
 * Asks the home lists to read the notes again: they follow changes of the notes table.
 */
public class HomeUtils {

    public static void refresh() {
        NotesApplication.getInstance().getContentResolver().notifyChange(VivoNotesContract.Note.CONTENT_URI, null);
    }
}
