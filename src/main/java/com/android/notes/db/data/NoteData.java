package com.android.notes.db.data;

import android.database.Cursor;

/**
 * One row of the note table (VivoNotesContract.Note) with all its column values.
 */
public class NoteData extends RowData {

    public static NoteData fromCursor(Cursor cursor) {
        NoteData note = new NoteData();
        note.read(cursor);
        return note;
    }

    public void setGuid(String guid) {
        set("guid", guid);
    }

    public long getUpdateSequenceNum() {
        return getLong("update_sequence_num", -1);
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

    public int getDirty() {
        return getInt("dirty", 0);
    }

    public void setDirty(int dirty) {
        set("dirty", dirty);
    }

    public int getPasswdState() {
        return getInt("has_passwd", 0);
    }

    public int getEncryptState() {
        return getInt("isEncrypted", 0);
    }

    public void setEncryptState(int encryptState) {
        set("isEncrypted", encryptState);
    }

    public long getContentUpdateTime() {
        return getLong("content_update_time", 0);
    }

    /** The note's content with its attachment tags. */
    public String getContentData() {
        return getString("new_content");
    }

    public void setContent(String content) {
        set("new_content", content);
    }

    public void setPreviewContent(String previewContent) {
        set("content", previewContent);
    }

    public String getXhtmlContent() {
        return getString("xhtml_content");
    }

    public void setXhtmlContent(String xhtmlContent) {
        set("xhtml_content", xhtmlContent);
    }

    public void setSyncFlag(int syncFlag) {
        set("sync_flag", syncFlag);
    }

    public void setMergeState(int mergeState) {
        set("merge_state", mergeState);
    }

    public String getOriginGuid() {
        return getString("origin_guid");
    }

    public void setOriginGuid(String originGuid) {
        set("origin_guid", originGuid);
    }

    public String getOriginOpenid() {
        return getString("origin_openid");
    }

    public void setOriginOpenid(String originOpenid) {
        set("origin_openid", originOpenid);
    }

    public int getNoteType() {
        return getInt("note_type", 0);
    }
}
