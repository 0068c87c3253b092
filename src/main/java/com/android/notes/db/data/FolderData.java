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

    /** The guid, folder name, times and order are columns every folder row has: they are always written. */
    public void setGuid(String guid) {
        values.put("guid", guid);
    }

    public String getFolderName() {
        return getString("folder_name");
    }

    public void setFolderName(String folderName) {
        values.put("folder_name", folderName);
    }

    public void setCreateTime(long createTime) {
        values.put("create_time", createTime);
    }

    /** The folder's last change, kept in update_time. */
    public long getModifyTime() {
        return getLong("update_time", 0);
    }

    public void setModifyTime(long modifyTime) {
        values.put("update_time", modifyTime);
    }

    public void setSequence(double sequence) {
        values.put("item_order", sequence);
    }

    /*
     * The parent link, type, level, version, display name and sync state are columns of another
     * version of the folder table: they are written only to a row read with them.
     */
    public void setParentId(String parentId) {
        set("parent_id", parentId);
    }

    public void setFolderType(int folderType) {
        set("folder_type", folderType);
    }

    public void setLevel(double level) {
        if (values.containsKey("level")) {
            values.put("level", level);
        }
    }

    public void setVersion(int version) {
        set("version", version);
    }

    public void setDisplayName(String displayName) {
        set("display_name", displayName);
    }

    public void setSyncStatus(int syncStatus) {
        set("sync_status", syncStatus);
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
