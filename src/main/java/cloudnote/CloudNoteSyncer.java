package cloudnote;

import android.content.Context;

import com.android.notes.cloudsync.SyncUtils;

/**
 * The sync of one cloud note: opening the note in the editor stops a sync that is running, so the
 * cloud copy does not overwrite what the user is about to edit.
 */
public class CloudNoteSyncer {
    private final Context context;

    public CloudNoteSyncer(Context context) {
        this.context = context;
    }

    public void stopSync(String noteGuid) {
        SyncUtils.stopCurrentSync();
    }
}
