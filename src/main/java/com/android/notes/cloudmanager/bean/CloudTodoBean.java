package com.android.notes.cloudmanager.bean;

import java.io.Serializable;

public class CloudTodoBean implements Serializable {
    public static final int TODO_TYPE = 0;
    public static final int TODO_TYPE_DONE = 1;
    public static final int TODO_TYPE_LINE = 2;
    private int alarmRepeatRule;
    private String bgColor;
    private String content;
    private long createTime;
    private int deleted;
    private String guid;
    /**
     * lastSyncTime is a String while createTime, updateTime and reminderTime are long, so it is
     * kept as text.
     */
    private String lastSyncTime;
    private int noticeType;
    private long reminderTime;
    /**
     * sort is a double, so a value between two neighbours, such as 1.5 between 1.0 and 2.0, can be
     * stored.
     */
    private double sort;
    /**
     * symbolInfo, noticeType and alarmRepeatRule are plain ints with no constants or range checks
     * here.
     */
    private int symbolInfo;
    private int type;
    private int updateSequenceNum;
    private long updateTime;
    private String userId;

    public int getAlarmRepeatRule() {
        return this.alarmRepeatRule;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getDeleted() {
        return this.deleted;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getLastSyncTime() {
        return this.lastSyncTime;
    }

    public int getNoticeType() {
        return this.noticeType;
    }

    public long getReminderTime() {
        return this.reminderTime;
    }

    public double getSort() {
        return this.sort;
    }

    public int getSymbolInfo() {
        return this.symbolInfo;
    }

    public int getType() {
        return this.type;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAlarmRepeatRule(int alarmRepeatRule) {
        this.alarmRepeatRule = alarmRepeatRule;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setContent(String content) {
        this.content = content;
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

    /**
     * Prints only updateSequenceNum, e.g. CloudTodoBean{updateSequenceNum=42}; content and the
     * other fields never appear.
     */
    public String toString() {
        return "CloudTodoBean{updateSequenceNum=" + this.updateSequenceNum + '}';
    }
}
