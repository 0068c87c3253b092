/*
 * Wraps a reply that lists tag records as an int code, a message and a list of TagsData. Each
 * record carries its own guid, the noteGuid it is linked to, a name, a colour, a type and
 * timestamps. All members are plain getters and setters, so the list and every field are kept
 * exactly as given, with object fields null and numbers 0 until set.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class SingleNoteTags {

    private int code;
    private String msg;
    /**
     * The List object passed to setData is the one getData returns. A null list stays null and is
     * not replaced by an empty one.
     */
    private List<TagsData> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<TagsData> getData() {
        return data;
    }

    public void setData(List<TagsData> data) {
        this.data = data;
    }

    /**
     * One tag record, linked to a note through noteGuid. Nothing here checks for duplicates, so a
     * list may hold several records with the same guid or noteGuid.
     */
    public static class TagsData {

        private String userId;
        private String guid;
        private String auid;
        private String name;
        private String bgColor;
        private String noteGuid;
        private int type;
        private long createTime;
        private long updateTime;
        /**
         * lastSyncTime is a String while createTime and updateTime are long, the same split used
         * in SingleNoteBean.Data.
         */
        private String lastSyncTime;
        private int deleted;
        /**
         * A long, matching SingleNoteBean.Data and wider than the int used in SingleTodoBean.
         */
        private long updateSequenceNum;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getAuid() {
            return auid;
        }

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public String getNoteGuid() {
            return noteGuid;
        }

        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public int getDeleted() {
            return deleted;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public long getUpdateSequenceNum() {
            return updateSequenceNum;
        }

        public void setUpdateSequenceNum(long updateSequenceNum) {
            this.updateSequenceNum = updateSequenceNum;
        }
    }
}
