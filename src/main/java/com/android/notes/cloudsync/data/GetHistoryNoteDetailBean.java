/*
 * Holds an int code, a msg string, a boolean ok and a single DataDTO rather than a list. DataDTO
 * carries a noteGuid, a title, content with digest, key and MD5 strings, device fields, restore
 * and version times, and resources given two ways: a list of guid strings and a list of nested
 * ResourcesDTO records. Every accessor at each of the three levels stores or returns its field
 * directly, so nothing keeps resourceGuids and resources in step or validates any value.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class GetHistoryNoteDetailBean {
    private int code;
    /**
     * data is a single object, not a list as in GetAllResourcesBean, and stays null until setData
     * is called, so chaining getData() into a getter throws NullPointerException when unset.
     */
    private DataDTO data;
    private String msg;
    private boolean ok;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The boolean getter uses the is prefix here, whereas GetAllResourcesBean exposes its ok flag
     * as getOk.
     */
    public boolean isOk() {
        return ok;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public static class DataDTO {
        /**
         * auid and userId appear both here and in each ResourcesDTO; nothing copies the outer
         * values into the nested records.
         */
        private String auid;
        private String content;
        private String contentDigest;
        private String contentKey;
        /**
         * contentMd5 is stored as a plain String; nothing here computes it or compares it against
         * content.
         */
        private String contentMd5;
        private String deviceInfo;
        /**
         * deviceSource is an int while deviceInfo is a String; both are kept as set with no
         * mapping between them.
         */
        private int deviceSource;
        private String guid;
        private String noteGuid;
        /**
         * resourceGuids and resources are independent lists; their sizes or entries need not
         * match, since no member here builds one from the other.
         */
        private List<String> resourceGuids;
        private List<ResourcesDTO> resources;
        /**
         * restoreTime and versionTime are long values stored unchanged; no unit or conversion is
         * applied in this class.
         */
        private long restoreTime;
        private String title;
        private String userId;
        private long versionTime;

        public String getAuid() {
            return auid;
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

        public String getContentMd5() {
            return contentMd5;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public int getDeviceSource() {
            return deviceSource;
        }

        public String getGuid() {
            return guid;
        }

        public String getNoteGuid() {
            return noteGuid;
        }

        /**
         * Returns the stored list reference, so a caller adding or removing ids alters this
         * DataDTO.
         */
        public List<String> getResourceGuids() {
            return resourceGuids;
        }

        public List<ResourcesDTO> getResources() {
            return resources;
        }

        public long getRestoreTime() {
            return restoreTime;
        }

        public String getTitle() {
            return title;
        }

        public String getUserId() {
            return userId;
        }

        public long getVersionTime() {
            return versionTime;
        }

        public void setAuid(String auid) {
            this.auid = auid;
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

        public void setContentMd5(String contentMd5) {
            this.contentMd5 = contentMd5;
        }

        public void setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public void setDeviceSource(int deviceSource) {
            this.deviceSource = deviceSource;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
        }

        public void setResourceGuids(List<String> resourceGuids) {
            this.resourceGuids = resourceGuids;
        }

        /**
         * Stores the given list as is; entries the caller adds later appear here, and a null
         * argument leaves getResources returning null.
         */
        public void setResources(List<ResourcesDTO> resources) {
            this.resources = resources;
        }

        public void setRestoreTime(long restoreTime) {
            this.restoreTime = restoreTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setVersionTime(long versionTime) {
            this.versionTime = versionTime;
        }

        /**
         * One nested resource record; compared with GetAllResourcesBean.Data it adds historyGuid,
         * noteDeleted and resourceGuid, lacks resourceTextKey, lastSyncTime and updateSequenceNum,
         * and uses int for most numeric fields.
         */
        public static class ResourcesDTO {
            private String auid;
            private int category;
            private long createTime;
            /**
             * deleted and noteDeleted are separate int fields, both defaulting to 0; nothing here
             * ties one to the other.
             */
            private int deleted;
            private String domainAddr;
            /**
             * expandFields and domainAddr are opaque strings to this class; it never parses them.
             */
            private String expandFields;
            private String guid;
            /**
             * historyGuid, guid, resourceGuid and noteGuid are four independent strings; no member
             * checks or derives one from another.
             */
            private String historyGuid;
            private String mime;
            private String name;
            private int noteDeleted;
            private String noteGuid;
            private int resType;
            private String resourceGuid;
            private String resourceKey;
            /**
             * resourceSize is an int, so it tops out at 2147483647, whereas
             * GetAllResourcesBean.Data keeps size as a long; moving a larger value here would need
             * a narrowing cast that drops the high bits.
             */
            private int resourceSize;
            private String resourceTextContent;
            /**
             * resourceTextCreateTime is a long here but a String in GetAllResourcesBean.Data, so
             * copying between them needs conversion.
             */
            private long resourceTextCreateTime;
            private String resourceTextDigest;
            private String resourceTextSummary;
            private long resourceTextUpdateTime;
            /**
             * sort, syncProtocolVersion and taskStatus are int here and long in
             * GetAllResourcesBean.Data; a long value above 2147483647 would not fit when copied
             * across without a cast.
             */
            private int sort;
            private int syncProtocolVersion;
            private int taskStatus;
            /**
             * updateTime and createTime are long in both record types, so they copy across without
             * narrowing.
             */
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

            public int getDeleted() {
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

            public String getHistoryGuid() {
                return historyGuid;
            }

            public String getMime() {
                return mime;
            }

            public String getName() {
                return name;
            }

            /**
             * Returns 0 when setNoteDeleted was never called, the Java default for int.
             */
            public int getNoteDeleted() {
                return noteDeleted;
            }

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getResType() {
                return resType;
            }

            public String getResourceGuid() {
                return resourceGuid;
            }

            public String getResourceKey() {
                return resourceKey;
            }

            public int getResourceSize() {
                return resourceSize;
            }

            /**
             * Returns the stored text as set, or null if it was never assigned.
             */
            public String getResourceTextContent() {
                return resourceTextContent;
            }

            public long getResourceTextCreateTime() {
                return resourceTextCreateTime;
            }

            public String getResourceTextDigest() {
                return resourceTextDigest;
            }

            public String getResourceTextSummary() {
                return resourceTextSummary;
            }

            public long getResourceTextUpdateTime() {
                return resourceTextUpdateTime;
            }

            public int getSort() {
                return sort;
            }

            public int getSyncProtocolVersion() {
                return syncProtocolVersion;
            }

            public int getTaskStatus() {
                return taskStatus;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            /**
             * This nested userId is independent of DataDTO.userId and may differ from it.
             */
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

            public void setDeleted(int deleted) {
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

            public void setHistoryGuid(String historyGuid) {
                this.historyGuid = historyGuid;
            }

            public void setMime(String mime) {
                this.mime = mime;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNoteDeleted(int noteDeleted) {
                this.noteDeleted = noteDeleted;
            }

            public void setNoteGuid(String noteGuid) {
                this.noteGuid = noteGuid;
            }

            public void setResType(int resType) {
                this.resType = resType;
            }

            public void setResourceGuid(String resourceGuid) {
                this.resourceGuid = resourceGuid;
            }

            public void setResourceKey(String resourceKey) {
                this.resourceKey = resourceKey;
            }

            public void setResourceSize(int resourceSize) {
                this.resourceSize = resourceSize;
            }

            /**
             * Stores content exactly as passed, with no trimming or length limit.
             */
            public void setResourceTextContent(String resourceTextContent) {
                this.resourceTextContent = resourceTextContent;
            }

            public void setResourceTextCreateTime(long resourceTextCreateTime) {
                this.resourceTextCreateTime = resourceTextCreateTime;
            }

            public void setResourceTextDigest(String resourceTextDigest) {
                this.resourceTextDigest = resourceTextDigest;
            }

            public void setResourceTextSummary(String resourceTextSummary) {
                this.resourceTextSummary = resourceTextSummary;
            }

            public void setResourceTextUpdateTime(long resourceTextUpdateTime) {
                this.resourceTextUpdateTime = resourceTextUpdateTime;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
