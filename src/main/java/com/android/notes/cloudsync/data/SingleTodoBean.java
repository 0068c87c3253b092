/*
 * Wraps the reply for one to-do item as an int code, a message and a DataBean. The DataBean holds
 * the item's content, reminder fields, an ordering value and timestamps. Each member only stores
 * or returns its own field, so there is no shared state and no required call order. Several field
 * types differ from the note beans, so some values cannot be copied across without conversion.
 */
package com.android.notes.cloudsync.data;

public class SingleTodoBean {

    private int code;
    private String msg;
    /**
     * Null until setData is called; the getter returns that same object.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int alarmRepeatRule;
        /**
         * attrUpdateTime and contentUpdateTime are Strings here, while createTime, reminderTime
         * and updateTime are long. SingleNoteBean.Data keeps its attrUpdateTime and
         * contentUpdateTime as long.
         */
        private String attrUpdateTime;
        private String auid;
        private String bgColor;
        private String content;
        private String contentUpdateTime;
        private long createTime;
        private int deleted;
        private String guid;
        private String lastSyncTime;
        private int noticeType;
        /**
         * reminderTime and alarmRepeatRule are stored separately, and neither setter touches the
         * other.
         */
        private long reminderTime;
        /**
         * Stored as a String with no check on its value.
         */
        private String removeOrDelete;
        /**
         * A double, so an item can take a value between two others, for example 1.5 between 1 and
         * 2, without renumbering them.
         */
        private double sort;
        private int symbolInfo;
        private int type;
        /**
         * An int, unlike the long used under this name in SingleNoteBean.Data and
         * SingleNoteTags.TagsData, so it holds at most 2,147,483,647.
         */
        private int updateSequenceNum;
        private long updateTime;
        private String userId;

        public int getAlarmRepeatRule() {
            return alarmRepeatRule;
        }

        public String getAttrUpdateTime() {
            return attrUpdateTime;
        }

        public String getAuid() {
            return auid;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getContent() {
            return content;
        }

        public String getContentUpdateTime() {
            return contentUpdateTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getDeleted() {
            return deleted;
        }

        public String getGuid() {
            return guid;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public long getReminderTime() {
            return reminderTime;
        }

        public String getRemoveOrDelete() {
            return removeOrDelete;
        }

        public double getSort() {
            return sort;
        }

        public int getSymbolInfo() {
            return symbolInfo;
        }

        public int getType() {
            return type;
        }

        public int getUpdateSequenceNum() {
            return updateSequenceNum;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setAlarmRepeatRule(int alarmRepeatRule) {
            this.alarmRepeatRule = alarmRepeatRule;
        }

        public void setAttrUpdateTime(String attrUpdateTime) {
            this.attrUpdateTime = attrUpdateTime;
        }

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentUpdateTime(String contentUpdateTime) {
            this.contentUpdateTime = contentUpdateTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public void setNoticeType(int noticeType) {
            this.noticeType = noticeType;
        }

        public void setReminderTime(long reminderTime) {
            this.reminderTime = reminderTime;
        }

        public void setRemoveOrDelete(String removeOrDelete) {
            this.removeOrDelete = removeOrDelete;
        }

        public void setSort(double sort) {
            this.sort = sort;
        }

        public void setSymbolInfo(int symbolInfo) {
            this.symbolInfo = symbolInfo;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdateSequenceNum(int updateSequenceNum) {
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
