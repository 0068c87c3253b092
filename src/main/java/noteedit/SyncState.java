package noteedit;

import com.android.notes.NotesBaseApplication;

/**
 * Whether the notes are syncing with the cloud while the editor shows a note.
 */
public class SyncState {
    public boolean isSyncing() {
        return NotesBaseApplication.isSyncing();
    }
}
