package manager;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.android.notes.db.VivoNotesContract;

/**
 * Opens a note by its id in the notes app's viewer (a new task when the context is no activity).
 */
public class NoteActionManager {
    private final Context context;

    public NoteActionManager(Context context) {
        this.context = context;
    }

    public void perform(long noteId) {
        if (noteId <= 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, noteId));
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
