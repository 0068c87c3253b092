/*
 * Collects a note card's guid, encryption flag, labels, importance level, pin state and folder
 * into one bean for synergy transfer. The NotesCardBean constructor copies fields from the card
 * and loads every label for the guid through SynergyNoteUtils. It then looks up the folder in the
 * Folder content provider, by guid when one is set, otherwise by a positive folder id. Both lookup
 * helpers hand their cursor to parseNoteBookBean, which builds a bean per row, closes the cursor
 * and returns the first bean or null. The queries run synchronously on the calling thread.
 */
package com.android.notes.synergy.bean;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.cloudsync.data.SendDataToCloud;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.notestask.NotesEntry;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class SynergyNotesCardBean {
    public String notesGuid;
    public boolean isEncrypted;
    public List<NotesEntry.LabelEntity> listLabel;
    public List<LabelEntityExtend> allLabels;
    public int importantLevel;
    public boolean isStickTop;
    public SendDataToCloud.CreateSyncBean.NoteBooksBean noteBooksBean;

    /**
     * Leaves every field at its Java default: null lists, false flags, level 0 and no folder bean.
     */
    public SynergyNotesCardBean() {
    }

    public SynergyNotesCardBean(NotesCardBean notesCardBean) {
        notesGuid = notesCardBean.getNoteGuid();
        isEncrypted = notesCardBean.isEncrypted();
        listLabel = notesCardBean.getLabels();
        // listLabel comes straight from the card, while allLabels is loaded separately by guid and
        // holds the extended label type.
        allLabels = SynergyNoteUtils.getAllLabels(notesGuid);
        importantLevel = notesCardBean.getImportantLevel();
        isStickTop = notesCardBean.isStickTop();
        // The guid lookup wins. The id lookup runs only when the guid is null or empty and the id
        // is above zero, so a card with no guid and id 0 leaves noteBooksBean null.
        if (!TextUtils.isEmpty(notesCardBean.getFolderGuid())) {
            noteBooksBean = getNoteBooksBeanByGUID(notesCardBean.getFolderGuid());
        } else if (notesCardBean.getFolderId() > 0) {
            noteBooksBean = getNoteBooksBeanByFolderId(notesCardBean.getFolderId());
        }
        LogUtils2.info("SynergyNotesCardBean", "folderguid: " + notesCardBean.getFolderGuid()
                + " folderID: " + notesCardBean.getFolderId()
                + " noteBooksBean: " + noteBooksBean);
    }

    private static SendDataToCloud.CreateSyncBean.NoteBooksBean getNoteBooksBeanByFolderId(int folderId) {
        String[] mProjection = new String[]{"guid", "folder_name"
                , "folder_color", "update_time"
                , "create_time"};
        // The int id is inlined as a quoted literal, for example _id='5', so only digits and a
        // sign can reach the selection text.
        String selection = "_id" + "=" + "'" + folderId + "'";
        ContentResolver cr = NotesBaseApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(VivoNotesContract.Folder.CONTENT_URI, mProjection, selection, null, null, null);
        return parseNoteBookBean(cursor);
    }

    private static SendDataToCloud.CreateSyncBean.NoteBooksBean getNoteBooksBeanByGUID(String folderGuid) {
        String[] mProjection = new String[]{"guid", "folder_name"
                , "folder_color", "update_time"
                , "create_time"};
        // The guid is bound as a selection argument instead of being joined into the text.
        String selection = "guid" + "=?";
        ContentResolver cr = NotesBaseApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(VivoNotesContract.Folder.CONTENT_URI, mProjection, selection,
                new String[]{folderGuid}, null, null);
        return parseNoteBookBean(cursor);
    }

    /**
     * Range lint is suppressed because getColumnIndex returns -1 for an absent column. Any
     * exception while reading is logged by the catch below, and rows already read are kept.
     */
    @SuppressLint("Range")
    private static SendDataToCloud.CreateSyncBean.NoteBooksBean parseNoteBookBean(Cursor cursor) {
        ArrayList<SendDataToCloud.CreateSyncBean.NoteBooksBean> notesBooksList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SendDataToCloud.CreateSyncBean.NoteBooksBean notesBooksBean = new SendDataToCloud.CreateSyncBean.NoteBooksBean();
                    notesBooksBean.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    notesBooksBean.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    notesBooksBean.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                    notesBooksBean.setName(cursor.getString(cursor.getColumnIndex("folder_name")));
                    // The folder colour is stored as decimal text, so 7 becomes "7".
                    notesBooksBean.setIconColor("" + cursor.getInt(cursor.getColumnIndex("folder_color")));
                    notesBooksList.add(notesBooksBean);
                }
            }
        } catch (Exception e) {
            LogUtils2.error("parseNoteBookBean", "Exception", e);
        } finally {
            // Closed here on every path, so callers must not use the cursor afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A null or empty cursor gives null. With several matching rows, only the first is used.
        if (notesBooksList.size() == 0) {
            return null;
        }
        return notesBooksList.get(0);
    }

    @Override
    public String toString() {
        // Labels print through LabelEntity.getListString and the folder as its guid only, or the
        // text null.
        return "notesGuid: " + notesGuid
                + " isEncrypted: " + isEncrypted
                + " listLabel: " + NotesEntry.LabelEntity.getListString(listLabel)
                + " allLabels: " + NotesEntry.LabelEntity.getListString(allLabels)
                + " importantLevel: " + importantLevel
                + " isStickTop: " + isStickTop
                + " noteBooksBean: " + (noteBooksBean != null ? noteBooksBean.getGuid() : "null");
    }
}
