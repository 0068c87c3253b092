/*
 * Stores one saved version of a note as a new history_note row. A caller fills a HistoryNoteInfo
 * through its setters and passes it to createHistoryNote, which adds a fresh guid, the current
 * time and the device model, and inserts the row through the content resolver.
 */
package com.android.notes.historyversion;

import android.content.ContentValues;
import android.content.Context;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.GuidUtils;

import deviceinfo.DeviceModelUtils;

/**
 * Saves versions of notes in history_note. A new version waits for upload (dirty 1).
 */
public class HistoryNoteUtils {

    /** What one version holds. comeType keeps "0" unless set. */
    public static class HistoryNoteInfo {
        private String noteGuid;
        /**
         * Stays -1 when setNoteId is never called, and is stored as given.
         */
        private long noteId = -1;
        private String noteTitle;
        private String xhtmlContent;
        private String digest;
        /**
         * Stays 0 when setRestoreTime is never called.
         */
        private long restoreTime;
        private String comeType = "0";

        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
        }

        public void setNoteId(long noteId) {
            this.noteId = noteId;
        }

        public void setNoteTitle(String noteTitle) {
            this.noteTitle = noteTitle;
        }

        public void setXhtmlContent(String xhtmlContent) {
            this.xhtmlContent = xhtmlContent;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setRestoreTime(long restoreTime) {
            this.restoreTime = restoreTime;
        }

        public void setComeType(String comeType) {
            this.comeType = comeType;
        }
    }

    /**
     * Each call inserts a new row under a new guid, so saving the same info twice gives two
     * versions. version_time is the moment of the insert, not any time held in the info. Throws
     * IllegalStateException when the provider returns no uri for the row.
     */
    public static void createHistoryNote(HistoryNoteInfo info, Context context) {
        ContentValues values = new ContentValues();
        values.put("guid", GuidUtils.newGuid());
        values.put("note_guid", info.noteGuid);
        values.put("note_id", info.noteId);
        values.put("title", info.noteTitle);
        values.put("xhtml_content", info.xhtmlContent);
        values.put("content_digest", info.digest);
        values.put("version_time", System.currentTimeMillis());
        values.put("restore_time", info.restoreTime);
        values.put("device_info", DeviceModelUtils.getDeviceModel());
        values.put("come_type", info.comeType);
        // The new row is marked dirty so that it waits for upload.
        values.put("dirty", 1);
        if (context.getContentResolver().insert(VivoNotesContract.HistoryNote.CONTENT_URI, values) == null) {
            throw new IllegalStateException("history note not saved: " + info.noteGuid);
        }
    }
}
