package com.android.notes.db.data;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One saved version of a note (VivoNotesContract.HistoryNote, table history_note) with all its
 * column values: guid is the version's own guid, note_guid the note it belongs to.
 */
public class HistoryNoteEntity extends RowData {

    public static HistoryNoteEntity fromCursor(Cursor cursor) {
        HistoryNoteEntity entity = new HistoryNoteEntity();
        entity.read(cursor);
        return entity;
    }

    public String getHistoryNoteGuid() {
        return getGuid();
    }

    public String getMainNoteGuid() {
        return getString("note_guid");
    }

    public String getNoteGuid() {
        return getMainNoteGuid();
    }

    public long getNoteId() {
        return getLong("note_id", -1);
    }

    public String getTitle() {
        return getString("title");
    }

    public String getXhtmlContent() {
        return getString("xhtml_content");
    }

    public String getDigest() {
        return getString("content_digest");
    }

    /** When this version was saved. */
    public long getTime() {
        return getLong("version_time", 0);
    }

    /** The time of the version this one was restored from; 0 for an ordinary version. */
    public long getRestoreTime() {
        return getLong("restore_time", 0);
    }

    public int getDeviceSource() {
        return getInt("device_source", 0);
    }

    /** The model of the device the version was saved on. */
    public String getDeviceInfo() {
        return getString("device_info");
    }

    public String getDeviceModel() {
        return getDeviceInfo();
    }

    public int getDirty() {
        return getInt("dirty", 0);
    }

    /** The day the version was saved, as yyyyMMdd. */
    public String getTimeKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getTime()));
    }
}
