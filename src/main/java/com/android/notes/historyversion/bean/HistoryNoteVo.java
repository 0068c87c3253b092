/*
 * Serializable value object for one version of a note, with id, guid, title, XHTML body, times,
 * device fields and a dirty flag. It is filled from the current row of a Cursor in one of two
 * ways. historyNoteCursorToVo copies every field from a HistoryNoteEntity built from a
 * history-version row. normalNoteCursorToVo reads five named columns of a regular note row
 * directly and leaves the other fields at their defaults. The rest of the class is plain getters
 * and setters with no checks.
 */
package com.android.notes.historyversion.bean;

import android.database.Cursor;

import com.android.notes.db.data.HistoryNoteEntity;

import java.io.Serializable;

public class HistoryNoteVo implements Serializable {
    private long noteId;
    /**
     * The empty-string defaults hold only until a setter runs; setters store whatever they are
     * given, including null.
     */
    private String noteGuid = "";
    private String title ="";
    private String xhtmlContent ="";
    private long time;
    private long restoreTime;
    private int deviceSource;
    private String deviceInfo = "";
    private int dirty;

    /**
     * Reads the row the cursor is positioned on, so the caller must move the cursor first. It
     * returns null only when the cursor is null. If fromCursor yields null, an object with default
     * values (0 and "") is still returned.
     */
    public static HistoryNoteVo historyNoteCursorToVo(Cursor cursor) {
        HistoryNoteVo item = null;
        if (cursor != null) {
            HistoryNoteEntity entity = HistoryNoteEntity.fromCursor(cursor);
            item = new HistoryNoteVo();

            if (entity != null) {
                item.setNoteId(entity.getNoteId());
                item.setNoteGuid(entity.getNoteGuid());
                item.setTitle(entity.getTitle());
                item.setXhtmlContent(entity.getXhtmlContent());
                item.setTime(entity.getTime());
                item.setRestoreTime(entity.getRestoreTime());
                item.setDeviceSource(entity.getDeviceSource());
                item.setDeviceInfo(entity.getDeviceInfo());
                item.setDirty(entity.getDirty());
            }
        }
        return item;
    }
    
    /**
     * Only the _id, guid, note_title, xhtml_content and curtimemillis columns are read, so
     * restoreTime, deviceSource and dirty stay 0 and deviceInfo stays "". getColumnIndexOrThrow
     * throws IllegalArgumentException if any of these columns is absent from the cursor.
     */
    public static HistoryNoteVo normalNoteCursorToVo(Cursor cursor) {
        HistoryNoteVo item = null;
        if (cursor != null) {
            item = new HistoryNoteVo();
            item.setNoteId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            item.setNoteGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
            item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("note_title")));
            item.setXhtmlContent(cursor.getString(cursor.getColumnIndexOrThrow("xhtml_content")));
            item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("curtimemillis")));
        }
        return item;
    }


    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getXhtmlContent() {
        return xhtmlContent;
    }

    public void setXhtmlContent(String xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRestoreTime() {
        return restoreTime;
    }

    public void setRestoreTime(long restoreTime) {
        this.restoreTime = restoreTime;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }
}
