/*
 * Carries one note's data as plain fields, each read and written unchanged by a getter and setter,
 * together with lists of nested Resource and Tag records. When Gson maps JSON to or from this
 * class, it uses each field's own name as the key, except for the four fields annotated with
 * @SerializedName. Fields missing from the JSON keep Java defaults: 0 for numbers and null for
 * strings and lists. The outer class and both nested classes implement Serializable, so Java
 * serialization can write a note with its resource and tag lists when the list objects themselves
 * are serializable.
 */
package com.android.notes.cloudmanager.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CloudNote implements Serializable {
    /**
     * Time values are held as long with no unit conversion or range check in this class; alarmTime
     * and oldAlarmTime are separate fields, and nothing here copies one into the other.
     */
    private long alarmTime;
    private long attrUpdateTime;
    private String bgColor;
    private long conflictTime;
    private String contentKey;
    private long contentUpdateTime;
    private long createTime;
    /**
     * deleted is an int rather than a boolean, so any integer value is kept as received; it reads
     * 0 when the JSON has no deleted key.
     */
    private int deleted;

    /**
     * The JSON key is title while Java code uses editTitle; renaming the field leaves the key
     * unchanged, but changing the annotation value changes what Gson reads and writes.
     */
    @SerializedName("title")
    private String editTitle;
    private int encryptType;
    private String guid;
    private int importantLevel;
    /**
     * lastSyncTime is a String, unlike the long time fields above, so it is carried as text and
     * never compared numerically here.
     */
    private String lastSyncTime;

    /**
     * JSON key contentDigest; the accessors keep the field's m prefix, getmContentDigest and
     * setmContentDigest, so callers must use those exact names.
     */
    @SerializedName("contentDigest")
    private String mContentDigest;

    /**
     * JSON key syncProtocolVersion; here the accessors drop the m prefix, so
     * getSyncProtocolVersion reads mSyncProtocolVersion.
     */
    @SerializedName("syncProtocolVersion")
    private int mSyncProtocolVersion;

    private String noteBookGuid;

    /**
     * The string under the content key is held as notesNewContent, with no length limit or parsing
     * in this class.
     */
    @SerializedName("content")
    private String notesNewContent;
    /**
     * noticeType, pictureMode, stickTop and type are plain ints with no constants or range checks
     * defined in this class, so any int is stored.
     */
    private int noticeType;
    private long oldAlarmTime;
    private String pageMargins;
    private String paperTexture;
    private int pictureMode;
    /**
     * Gson fills this list with Resource objects because the element type is declared; when the
     * JSON lacks resources, the field stays null rather than empty, so callers must check for
     * null.
     */
    private List<Resource> resources;
    private int stickTop;
    private long stickTopTime;
    private String symbolCnf;
    /**
     * Works like resources: Tag elements come from the declared element type, and the field is
     * null, not an empty list, when absent.
     */
    private List<Tag> tags;
    private String thumbnail;
    private int type;
    /**
     * Held as int, while CloudUpdateUsnHelper keeps its USN counters as long; comparing the two
     * widens the int without loss.
     */
    private int updateSequenceNum;
    private long updateTime;
    private String userId;

    /**
     * Each Resource carries its own guid, userId, deleted flag and sync counters apart from the
     * note's; nothing in this class keeps noteGuid equal to the enclosing note's guid or orders
     * the list by sort.
     */
    public static class Resource implements Serializable {
        private int category;
        private long createTime;
        private int deleted;
        private String domainAddr;
        private String guid;
        private String lastSyncTime;
        private String mime;
        private String name;
        private String noteGuid;
        private int resType;
        private String resourceKey;
        /**
         * resourceSize is an int, so it holds at most 2147483647.
         */
        private int resourceSize;
        private int sort;
        private int syncProtocolVersion;
        private int taskStatus;
        private int updateSequenceNum;
        private long updateTime;
        private String userId;

        public int getCategory() {
            return this.category;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public int getDeleted() {
            return this.deleted;
        }

        public String getDomainAddr() {
            return this.domainAddr;
        }

        public String getGuid() {
            return this.guid;
        }

        public String getLastSyncTime() {
            return this.lastSyncTime;
        }

        public String getMime() {
            return this.mime;
        }

        public String getName() {
            return this.name;
        }

        public String getNoteGuid() {
            return this.noteGuid;
        }

        public int getResType() {
            return this.resType;
        }

        public String getResourceKey() {
            return this.resourceKey;
        }

        public int getResourceSize() {
            return this.resourceSize;
        }

        public int getSort() {
            return this.sort;
        }

        public int getSyncProtocolVersion() {
            return this.syncProtocolVersion;
        }

        public int getTaskStatus() {
            return this.taskStatus;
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

        public void setCategory(int category) {
            this.category = category;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setDomainAddr(String domainAddr) {
            this.domainAddr = domainAddr;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
        }

        public void setResType(int resType) {
            this.resType = resType;
        }

        public void setResourceKey(String resourceKey) {
            this.resourceKey = resourceKey;
        }

        public void setResourceSize(int resourceSize) {
            this.resourceSize = resourceSize;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setSyncProtocolVersion(int syncProtocolVersion) {
            this.syncProtocolVersion = syncProtocolVersion;
        }

        public void setTaskStatus(int taskStatus) {
            this.taskStatus = taskStatus;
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
         * Shows only createTime, updateTime, resourceKey and sort; a null resourceKey prints as
         * 'null' inside the quotes, e.g. Resource{createTime=1, updateTime=2, resourceKey='null',
         * sort=0}.
         */
        public String toString() {
            return "Resource{createTime=" + this.createTime + ", updateTime=" + this.updateTime + ", resourceKey='" + this.resourceKey + "', sort=" + this.sort + '}';
        }
    }

    /**
     * Tag holds its own guid, noteGuid and sync fields as Resource does, and has no toString, so
     * printing one falls back to Object's class name and hash.
     */
    public static class Tag implements Serializable {
        private String bgColor;
        private long createTime;
        private int deleted;
        private String guid;
        private String lastSyncTime;
        private String name;
        private String noteGuid;
        private int type;
        private int updateSequenceNum;
        private long updateTime;
        private String userId;

        public String getBgColor() {
            return this.bgColor;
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

        public String getName() {
            return this.name;
        }

        public String getNoteGuid() {
            return this.noteGuid;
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

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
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

    /**
     * Getters return fields directly with no copying or defaults, so a field Gson never filled
     * returns 0 or null.
     */
    public long getAlarmTime() {
        return this.alarmTime;
    }

    public long getAttrUpdateTime() {
        return this.attrUpdateTime;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public long getConflictTime() {
        return this.conflictTime;
    }

    public String getContentKey() {
        return this.contentKey;
    }

    public long getContentUpdateTime() {
        return this.contentUpdateTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getDeleted() {
        return this.deleted;
    }

    public String getEditTitle() {
        return this.editTitle;
    }

    public int getEncryptType() {
        return this.encryptType;
    }

    public String getGuid() {
        return this.guid;
    }

    public int getImportantLevel() {
        return this.importantLevel;
    }

    public String getLastSyncTime() {
        return this.lastSyncTime;
    }

    public String getNoteBookGuid() {
        return this.noteBookGuid;
    }

    public String getNotesNewContent() {
        return this.notesNewContent;
    }

    public int getNoticeType() {
        return this.noticeType;
    }

    public long getOldAlarmTime() {
        return this.oldAlarmTime;
    }

    public String getPageMargins() {
        return this.pageMargins;
    }

    public String getPaperTexture() {
        return this.paperTexture;
    }

    public int getPictureMode() {
        return this.pictureMode;
    }

    /**
     * Returns the stored list itself, possibly null; adding or removing elements through it
     * changes this note's list.
     */
    public List<Resource> getResources() {
        return this.resources;
    }

    public int getStickTop() {
        return this.stickTop;
    }

    public long getStickTopTime() {
        return this.stickTopTime;
    }

    public String getSymbolCnf() {
        return this.symbolCnf;
    }

    public int getSyncProtocolVersion() {
        return this.mSyncProtocolVersion;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public String getThumbnail() {
        return this.thumbnail;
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

    public String getmContentDigest() {
        return this.mContentDigest;
    }

    /**
     * Setters store values as given with no validation, so negative times or out-of-range flags
     * are accepted.
     */
    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAttrUpdateTime(long attrUpdateTime) {
        this.attrUpdateTime = attrUpdateTime;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setConflictTime(long conflictTime) {
        this.conflictTime = conflictTime;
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

    public void setEditTitle(String editTitle) {
        this.editTitle = editTitle;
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

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setNoteBookGuid(String noteBookGuid) {
        this.noteBookGuid = noteBookGuid;
    }

    public void setNotesNewContent(String notesNewContent) {
        this.notesNewContent = notesNewContent;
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

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list are
     * visible through getResources.
     */
    public void setResources(List<Resource> resources) {
        this.resources = resources;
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

    /**
     * The parameter keeps the field name mSyncProtocolVersion, so this. is needed to write the
     * field rather than the parameter itself.
     */
    public void setSyncProtocolVersion(int mSyncProtocolVersion) {
        this.mSyncProtocolVersion = mSyncProtocolVersion;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public void setmContentDigest(String mContentDigest) {
        this.mContentDigest = mContentDigest;
    }

    /**
     * Only editTitle and mContentDigest appear; a note titled Plan with no digest prints
     * CloudNote{editTitle='Plan', mContentDigest='null'}.
     */
    public String toString() {
        return "CloudNote{editTitle='" + this.editTitle + "', mContentDigest='" + this.mContentDigest + "'}";
    }
}
