/*
 * Pairs a noteGuid string with a list of DeleteList entries, each holding one guid string; members
 * store and return values unchanged, and the list is shared with callers, not copied.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class DeleteHistoryNoteDataBean {
    private List<DeleteList> deleteList;
    private String noteGuid;

    public List<DeleteList> getDeleteList() {
        return deleteList;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setDeleteList(List<DeleteList> deleteList) {
        this.deleteList = deleteList;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }
    public static class DeleteList {
        private String guid;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }
    }
}
