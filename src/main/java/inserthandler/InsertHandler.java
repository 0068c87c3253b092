package inserthandler;

import android.os.Bundle;

import insertapi.InsertCallback;

/**
 * Inserts the notes of one calling app (known by its app id to NotesInsertService).
 */
public interface InsertHandler {
    /** The limits of what the caller of this version may insert, as JSON. */
    String getNotesLimit(int callerVersion);

    void convertToNote(int version, Bundle bundle, InsertCallback callback);
}
