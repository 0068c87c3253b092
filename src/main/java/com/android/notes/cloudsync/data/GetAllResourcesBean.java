/*
 * Holds an int code, a msg string, a boolean ok and a list of Data records, each record carrying
 * 26 attributes of one resource: guids, name, MIME type, key, size, text fields and several long
 * counters and timestamps. Every accessor stores or returns its field directly with no checks or
 * conversion, so a field never set reads as null, 0 or false. Unlike CloudDeviceInfoBean and
 * DeviceStatusBean, setCode takes a primitive int, so it never unboxes a null.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class GetAllResourcesBean {

    private int code;
    private List<Data> data;
    private String msg;
    /**
     * Read through getOk rather than an is-prefixed getter; false until setOk is called.
     */
    private boolean ok;

    public int getCode() {
        return code;
    }

    /**
     * getData returns the stored list itself, not a copy, and is null until setData is called.
     */
    public List<Data> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getOk() {
        return ok;
    }

    /**
     * A caller holding a null Integer fails at its own call site when unboxing to pass it here.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * One resource record; every numeric attribute except category is a long, so sizes and
     * counters keep the full 64-bit range.
     */
    public static class Data {

        private String auid;
        private int category;
        private long createTime;
        /**
         * deleted is a long, not a boolean; this class gives its values no meaning and returns
         * whatever number was set.
         */
        private long deleted;
        private String domainAddr;
        private String expandFields;
        private String guid;
        /**
         * lastSyncTime is a String while createTime and updateTime are long, so a caller comparing
         * them has to parse it first.
         */
        private String lastSyncTime;
        private String mime;
        private String name;
        /**
         * noteGuid and guid are separate strings; nothing here links or checks them against each
         * other.
         */
        private String noteGuid;
        private long resType;
        private String resourceKey;
        /**
         * resourceSize is a long here, while CloudSyncResource stores its size as an int, so
         * copying a value above 2147483647 there would need a narrowing cast that loses the high
         * bits.
         */
        private long resourceSize;
        private String resourceTextContent;
        /**
         * resourceTextCreateTime is a String but resourceTextUpdateTime is a long, so the two text
         * timestamps use different types.
         */
        private String resourceTextCreateTime;
        private String resourceTextDigest;
        /**
         * resourceTextKey has no counterpart in GetHistoryNoteDetailBean.ResourcesDTO, which
         * otherwise shares most of these text fields.
         */
        private String resourceTextKey;
        private String resourceTextSummary;
        private long resourceTextUpdateTime;
        private long sort;
        private long syncProtocolVersion;
        private long taskStatus;
        /**
         * updateSequenceNum appears only in this record type among these beans; it is stored as a
         * long with no ordering check.
         */
        private long updateSequenceNum;
        private long updateTime;
        private String userId;

        public String getAuid() {
            return auid;
        }

        public int getCategory() {
            return category;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getDeleted() {
            return deleted;
        }

        public String getDomainAddr() {
            return domainAddr;
        }

        public String getExpandFields() {
            return expandFields;
        }

        public String getGuid() {
            return guid;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public String getMime() {
            return mime;
        }

        public String getName() {
            return name;
        }

        public String getNoteGuid() {
            return noteGuid;
        }

        public long getResType() {
            return resType;
        }

        public String getResourceKey() {
            return resourceKey;
        }

        public long getResourceSize() {
            return resourceSize;
        }

        public String getResourceTextContent() {
            return resourceTextContent;
        }

        public String getResourceTextCreateTime() {
            return resourceTextCreateTime;
        }

        public String getResourceTextDigest() {
            return resourceTextDigest;
        }

        public String getResourceTextKey() {
            return resourceTextKey;
        }

        public String getResourceTextSummary() {
            return resourceTextSummary;
        }

        public long getResourceTextUpdateTime() {
            return resourceTextUpdateTime;
        }

        public long getSort() {
            return sort;
        }

        public long getSyncProtocolVersion() {
            return syncProtocolVersion;
        }

        public long getTaskStatus() {
            return taskStatus;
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

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(long deleted) {
            this.deleted = deleted;
        }

        public void setDomainAddr(String domainAddr) {
            this.domainAddr = domainAddr;
        }

        public void setExpandFields(String expandFields) {
            this.expandFields = expandFields;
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

        public void setResType(long resType) {
            this.resType = resType;
        }

        public void setResourceKey(String resourceKey) {
            this.resourceKey = resourceKey;
        }

        public void setResourceSize(long resourceSize) {
            this.resourceSize = resourceSize;
        }

        /**
         * Text content is stored as given, with no length limit or trimming.
         */
        public void setResourceTextContent(String resourceTextContent) {
            this.resourceTextContent = resourceTextContent;
        }

        public void setResourceTextCreateTime(String resourceTextCreateTime) {
            this.resourceTextCreateTime = resourceTextCreateTime;
        }

        public void setResourceTextDigest(String resourceTextDigest) {
            this.resourceTextDigest = resourceTextDigest;
        }

        public void setResourceTextKey(String resourceTextKey) {
            this.resourceTextKey = resourceTextKey;
        }

        public void setResourceTextSummary(String resourceTextSummary) {
            this.resourceTextSummary = resourceTextSummary;
        }

        public void setResourceTextUpdateTime(long resourceTextUpdateTime) {
            this.resourceTextUpdateTime = resourceTextUpdateTime;
        }

        public void setSort(long sort) {
            this.sort = sort;
        }

        public void setSyncProtocolVersion(long syncProtocolVersion) {
            this.syncProtocolVersion = syncProtocolVersion;
        }

        public void setTaskStatus(long taskStatus) {
            this.taskStatus = taskStatus;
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
