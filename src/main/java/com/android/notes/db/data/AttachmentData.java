package com.android.notes.db.data;

import android.database.Cursor;

/**
 * One row of an attachment table (VivoNotesContract.Resources, Label) with all its column values.
 */
public class AttachmentData extends RowData {

    public static AttachmentData fromCursor(Cursor cursor) {
        AttachmentData attachment = new AttachmentData();
        attachment.read(cursor);
        return attachment;
    }

    public String getOriginOpenid() {
        return getString("origin_openid");
    }
}
