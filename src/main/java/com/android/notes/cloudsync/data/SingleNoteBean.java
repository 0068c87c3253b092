/*
 * Wraps the reply for a single note as an envelope holding a numeric code, a message and one Data
 * object describing the note. Data holds the note's text and content key, guids for the note and
 * its notebook, display settings such as background colour, page margins and paper texture, alarm
 * and stick-top fields, and several timestamps. Each member reads or writes only its own field, so
 * no field depends on another in code and setters can be called in any order.
 */
package com.android.notes.cloudsync.data;

public class SingleNoteBean {

    /**
     * A primitive int, so a bean whose code was never set reads 0.
     */
    private int code;
    /**
     * Null until setData is called. getData returns that same Data object, so edits made through
     * it change this bean.
     */
    private Data data;
    private String msg;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Takes a boxed Integer while the field and getCode use int. The value is unboxed on
     * assignment, so passing null throws NullPointerException instead of storing a missing code.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Description of one note. Most times are long values, but lastSyncTime is a String, so it
     * cannot be compared with the others without converting it first.
     */
    public static class Data {
        private long alarmTime;
        private long attrUpdateTime;
        private String auid;
        private String bgColor;
        /**
         * conflictTime, like the other long times, is stored as given; setters never adjust one
         * time when another changes.
         */
        private long conflictTime;
        private String content;
        private String contentDigest;
        private String contentKey;
        private long contentUpdateTime;
        private long createTime;
        /**
         * deleted, encryptType, importantLevel and noticeType are plain ints. This class attaches
         * no meaning to any value, and each defaults to 0.
         */
        private int deleted;
        private int encryptType;
        private String guid;
        private int importantLevel;
        /**
         * An int rather than a boolean, so getIsAiNote returns the raw stored number and callers
         * decide which values count as set.
         */
        private int isAiNote;
        private String lastSyncTime;
        private String noteBookGuid;
        private int noticeType;
        /**
         * Kept next to alarmTime as a separate field; setting one never changes the other.
         */
        private long oldAlarmTime;
        /**
         * pageMargins, paperTexture and symbolCnf are held as raw strings, and nothing in this
         * class parses their format.
         */
        private String pageMargins;
        private String paperTexture;
        private int pictureMode;
        /**
         * stickTop and stickTopTime are independent, so setting one leaves the other as it was.
         */
        private int stickTop;
        private long stickTopTime;
        private String symbolCnf;
        private int syncProtocolVersion;
        private String thumbnail;
        private String title;
        private int type;
        /**
         * A long here, while SingleTodoBean uses an int for its field of the same name. A value
         * above 2,147,483,647 therefore fits in this bean but not in the to-do one.
         */
        private long updateSequenceNum;
        private long updateTime;
        private String userId;

        public long getAlarmTime() {
            return alarmTime;
        }

        public long getAttrUpdateTime() {
            return attrUpdateTime;
        }

        public String getAuid() {
            return auid;
        }

        public String getBgColor() {
            return bgColor;
        }

        public long getConflictTime() {
            return conflictTime;
        }

        public String getContent() {
            return content;
        }

        public String getContentDigest() {
            return contentDigest;
        }

        public String getContentKey() {
            return contentKey;
        }

        public long getContentUpdateTime() {
            return contentUpdateTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getDeleted() {
            return deleted;
        }

        public int getEncryptType() {
            return encryptType;
        }

        public String getGuid() {
            return guid;
        }

        public int getImportantLevel() {
            return importantLevel;
        }

        public int getIsAiNote() {
            return isAiNote;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public String getNoteBookGuid() {
            return noteBookGuid;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public long getOldAlarmTime() {
            return oldAlarmTime;
        }

        public String getPageMargins() {
            return pageMargins;
        }

        public String getPaperTexture() {
            return paperTexture;
        }

        public int getPictureMode() {
            return pictureMode;
        }

        public int getStickTop() {
            return stickTop;
        }

        public long getStickTopTime() {
            return stickTopTime;
        }

        public String getSymbolCnf() {
            return symbolCnf;
        }

        public int getSyncProtocolVersion() {
            return syncProtocolVersion;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public long getUpdateSequenceNum() {
            return updateSequenceNum;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setAlarmTime(long alarmTime) {
            this.alarmTime = alarmTime;
        }

        public void setAttrUpdateTime(long attrUpdateTime) {
            this.attrUpdateTime = attrUpdateTime;
        }

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setConflictTime(long conflictTime) {
            this.conflictTime = conflictTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentDigest(String contentDigest) {
            this.contentDigest = contentDigest;
        }

        public void setContentKey(String contentKey) {
            this.contentKey = contentKey;
        }

        public void setContentUpdateTime(long contentUpdateTime) {
            this.contentUpdateTime = contentUpdateTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setEncryptType(int encryptType) {
            this.encryptType = encryptType;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setImportantLevel(int importantLevel) {
            this.importantLevel = importantLevel;
        }

        public void setIsAiNote(int isAiNote) {
            this.isAiNote = isAiNote;
        }

        public void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public void setNoteBookGuid(String noteBookGuid) {
            this.noteBookGuid = noteBookGuid;
        }

        public void setNoticeType(int noticeType) {
            this.noticeType = noticeType;
        }

        public void setOldAlarmTime(long oldAlarmTime) {
            this.oldAlarmTime = oldAlarmTime;
        }

        public void setPageMargins(String pageMargins) {
            this.pageMargins = pageMargins;
        }

        public void setPaperTexture(String paperTexture) {
            this.paperTexture = paperTexture;
        }

        public void setPictureMode(int pictureMode) {
            this.pictureMode = pictureMode;
        }

        public void setStickTop(int stickTop) {
            this.stickTop = stickTop;
        }

        public void setStickTopTime(long stickTopTime) {
            this.stickTopTime = stickTopTime;
        }

        public void setSymbolCnf(String symbolCnf) {
            this.symbolCnf = symbolCnf;
        }

        public void setSyncProtocolVersion(int syncProtocolVersion) {
            this.syncProtocolVersion = syncProtocolVersion;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdateSequenceNum(long updateSequenceNum) {
            this.updateSequenceNum = updateSequenceNum;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
