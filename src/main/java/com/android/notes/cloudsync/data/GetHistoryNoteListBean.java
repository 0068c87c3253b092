/*
 * Holds a three-level result. At the top are a status (int code, msg, ok) and a DataDTO. The
 * DataDTO carries a list of HistoryRecordListDTO records plus an untyped resource list, and each
 * record carries its own list of ResourcesDTO entries. Every class is a plain mutable holder with
 * a no-argument constructor and a getter and setter per field, and none of them validates, copies
 * or derives anything. Because the nested classes are static, each level can be built on its own
 * and then attached with setData, setHistoryRecordList or setResources.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class GetHistoryNoteListBean {

    /**
     * Reads 0 when never set, so a stored 0 can't be told apart from an absent value here.
     */
    private int code;
    /**
     * Stays null until setData runs, so a chain such as getData().getHistoryRecordList() needs a
     * null check at each level.
     */
    private DataDTO data;
    private String msg;
    /**
     * Kept separately from code; nothing in this class makes ok agree with code or msg.
     */
    private boolean ok;

    public int getCode() {
        return code;
    }

    /**
     * Returns the held DataDTO itself, so changes made through it are seen by every holder of this
     * bean.
     */
    public DataDTO getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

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

    /**
     * Static nested, so it needs no GetHistoryNoteListBean instance to exist and can be passed
     * around alone.
     */
    public static class DataDTO {
        private List<HistoryRecordListDTO> historyRecordList;
        /**
         * Declared with a wildcard, so elements come back as Object and must be cast by the
         * caller, and nothing but null can be added through this reference.
         */
        private List<?> resourceList;

        /**
         * Returns the stored list object, not a copy, or null if none was set.
         */
        public List<HistoryRecordListDTO> getHistoryRecordList() {
            return historyRecordList;
        }

        public List<?> getResourceList() {
            return resourceList;
        }

        /**
         * Stores the caller's list reference, so later edits to that list show up here too.
         */
        public void setHistoryRecordList(List<HistoryRecordListDTO> historyRecordList) {
            this.historyRecordList = historyRecordList;
        }

        public void setResourceList(List<?> resourceList) {
            this.resourceList = resourceList;
        }

        /**
         * One entry of the history list. Strings default to null, the int and long fields to 0.
         */
        public static class HistoryRecordListDTO {

            private String auid;
            private String content;
            private String contentDigest;
            private String contentKey;
            private String contentMd5;
            private String deviceInfo;
            /**
             * Plain int with no range check; unset it reads 0.
             */
            private int deviceSource;
            private String guid;
            /**
             * restoreTime and versionTime are raw long values with no unit conversion or ordering
             * check here. Unset, they read 0.
             */
            private long restoreTime;
            private String title;
            private long versionTime;
            /**
             * resourceGuids and resources are independent lists. Nothing here keeps them the same
             * length or in matching order, and either may be null while the other is filled.
             */
            private List<String> resourceGuids;
            private List<ResourcesDTO> resources;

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

            /**
             * Hands back the held list, which may be null when no GUIDs were set.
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

            public void setResourceGuids(List<String> resourceGuids) {
                this.resourceGuids = resourceGuids;
            }

            /**
             * Replaces the whole list by reference; passing null clears it.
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

            public void setVersionTime(long versionTime) {
                this.versionTime = versionTime;
            }

            /**
             * One resource attached to a history record. Strings start null, the int and long
             * fields start at 0.
             */
            public static class ResourcesDTO {

                private String auid;
                private String domainAddr;
                /**
                 * Kept as one opaque string; no parsing or splitting happens in this class.
                 */
                private String expandFields;
                private String guid;
                /**
                 * Stored as given. No check here ties historyGuid or noteGuid to the guid of the
                 * record whose resources list holds this entry.
                 */
                private String historyGuid;
                private String mime;
                private String name;
                private String noteGuid;
                private String resourceGuid;
                private String resourceKey;
                private String resourceTextContent;
                private String resourceTextDigest;
                private String resourceTextSummary;
                /**
                 * A free string rather than a fixed set of values, so any text is accepted.
                 */
                private String taskStatus;
                private String userId;
                private int category;
                /**
                 * An int rather than a boolean, so any integer can be stored and 0 is the unset
                 * value.
                 */
                private int deleted;
                private int resType;
                /**
                 * As an int it holds at most 2147483647; no wider value fits in this field.
                 */
                private int resourceSize;
                private int sort;
                /**
                 * Defaults to 0 when absent, the same as an explicit 0.
                 */
                private int syncProtocolVersion;
                /**
                 * The four time fields are raw longs stored without conversion. Create and update
                 * times are not checked against each other.
                 */
                private long createTime;
                private long resourceTextCreateTime;
                private long resourceTextUpdateTime;
                private long updateTime;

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

                public String getTaskStatus() {
                    return taskStatus;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getUserId() {
                    return userId;
                }

                /**
                 * Each setter here assigns directly with no validation, so null and empty strings
                 * are kept as given.
                 */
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

                public void setTaskStatus(String taskStatus) {
                    this.taskStatus = taskStatus;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                /**
                 * Last setter of the resource entry; like the others it only overwrites the field.
                 */
                public void setUserId(String userId) {
                    this.userId = userId;
                }
            }
        }
    }
}
