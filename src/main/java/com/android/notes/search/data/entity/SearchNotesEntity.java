/*
 * Wraps a note row as a selectable search item of type 0. It is built either from a cursor or by
 * loading one note by id through the content resolver. Alongside the inherited note fields, it
 * keeps a selection flag that starts false and a converted-text string, and it uses the note id as
 * its select id.
 */
package com.android.notes.search.data.entity;

import android.database.Cursor;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.span.attachment.AttachmentFileChecker;

import dc.SelectableSourceEntity;

public class SearchNotesEntity extends NotesCardBean implements SelectableSourceEntity {
    // 是否被选中
    private boolean isSelect = false;
    // 将正文内容转换后的string
    private String convertText;

    /**
     * Of the three constructors, only this one also parses searchable attachments out of the
     * note's XHTML content.
     */
    public SearchNotesEntity(Cursor cursor) {
        super(cursor);
        setAllSearchableAttachInfo(AttachmentFileChecker.parseSearchableAttachments(getNotesXhtmlContent()));

    }

    public SearchNotesEntity(Cursor cursor, boolean isSyncCursor) {
        super(cursor, isSyncCursor);
    }

    /**
     * The first matching row is read after moveToNext moves the fresh cursor onto it. A null
     * cursor or zero rows throws NullPointerException, and the finally block closes the cursor on
     * both paths.
     */
    public SearchNotesEntity(int id) {
        Cursor cursor = null;
        try {

            // The id is an int, so the quoted literal holds only a number.
            String selection = "( _id = '" + id +"')";
            cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    NOTES_PROJECTION, selection, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();
                initByCursor(cursor);
            } else {
                throw new NullPointerException("cursor == null or not find file ");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getConvertText() {
        return convertText;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public long getSelectId() {
        return getId();
    }

    @Override
    public Boolean isSelect() {
        return isSelect;
    }

    public void setConvertText(String convertText) {
        this.convertText = convertText;
    }

    @Override
    public void setSelect(boolean select) {
        isSelect = select;
    }
}
