package com.android.notes.db.data;

import android.database.Cursor;

/**
 * One row of the folder table (VivoNotesContract.Folder) with all its column values.
 */
public class FolderData extends RowData {

    public static FolderData fromCursor(Cursor cursor) {
        FolderData folder = new FolderData();
        folder.read(cursor);
        return folder;
    }

    public void setGuid(String guid) {
        set("guid", guid);
    }

    public void setDirty(int dirty) {
        set("folder_dirty", dirty);
    }

    public void setUpdateSequenceNum(long updateSequenceNum) {
        set("update_sequence_num", updateSequenceNum);
    }

    public String getSyncVersion() {
        return getString("sync_version");
    }

    public void setSyncVersion(String syncVersion) {
        set("sync_version", syncVersion);
    }

    public long getUpdateTime() {
        return getLong("update_time", 0);
    }
}
