/*
 * Carries a history report for a note as a three-level tree. The outer bean holds one note guid, a
 * device string and a list of history entries (CreateListDTO), and each entry holds its own list
 * of attachment records (ResourcesDTO). Every class is a plain holder with one setter and one
 * getter per field and no logic or checks. Object fields therefore start as null and numeric
 * fields as 0 until set. Field names match the keys in the sample shapes in the class comments, so
 * a renamed field no longer matches that sample. The nested classes are static, so each level can
 * be built and filled without an instance of the level above.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

/**
 * Outer level of the report. The code never checks that the noteGuid held here matches the
 * noteGuid carried by each entry in createList.
 */
public class ReportHistoryNoteDataBean {

    /**
     * createList : [{"auid":"","content":"","contentDigest":"","contentMd5":"","guid":"","noteGuid":"","resourceGuids":[""],"resources":[{"auid":"","category":0,"createTime":0,"deleted":0,"domainAddr":"","expandFields":"","guid":"","mime":"","name":"","resType":0,"resourceGuid":"","resourceKey":"","resourceSize":0,"resourceTextContent":"","resourceTextDigest":"","resourceTextSummary":"","resourceTextUpdateTime":0,"sort":0,"syncProtocolVersion":0,"updateTime":0}],"restoreTime":0,"title":"","versionTime":0}]
     * deviceInfo :
     * noteGuid :
     */
    private List<CreateListDTO> createList;
    /**
     * Stored exactly as given; this class parses no format from it, and empty or null are both
     * accepted.
     */
    private String deviceInfo; //设备信息
    private String noteGuid;

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show
     * through getCreateList. Null is accepted and then comes back from the getter unchanged.
     */
    public void setCreateList(List<CreateListDTO> createList) {
        this.createList = createList;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    /**
     * Returns the held list reference. It is null whenever setCreateList was never called or was
     * given null, so callers that iterate must allow for that.
     */
    public List<CreateListDTO> getCreateList() {
        return createList;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    /**
     * One history entry of a note: its text with two check values, its own guid next to the owning
     * noteGuid, and its attachments described twice, once as bare guids in resourceGuids and once
     * as full records in resources.
     */
    public static class CreateListDTO {
        /**
         * auid :
         * content :
         * contentDigest :
         * contentMd5 :
         * guid :
         * noteGuid :
         * resourceGuids : [""]
         * resources : [{"auid":"","category":0,"createTime":0,"deleted":0,"domainAddr":"","expandFields":"","guid":"","mime":"","name":"","resType":0,"resourceGuid":"","resourceKey":"","resourceSize":0,"resourceTextContent":"","resourceTextDigest":"","resourceTextSummary":"","resourceTextUpdateTime":0,"sort":0,"syncProtocolVersion":0,"updateTime":0}]
         * restoreTime : 0
         * title :
         * versionTime : 0
         */
        private String auid;
        /**
         * setContent leaves contentDigest and contentMd5 untouched; the bean neither computes nor
         * verifies them, so they stop matching the text unless they are set as well.
         */
        private String content;
        private String contentDigest;
        private String contentMd5;
        /**
         * guid names this entry and noteGuid the note it belongs to; both are plain strings, and
         * nothing stops them being empty, null or equal.
         */
        private String guid;
        private String noteGuid;
        /**
         * Kept apart from resources, and nothing here compares the two. An entry can carry guids
         * with no matching ResourcesDTO, or records whose guid is absent from this list.
         */
        private List<String> resourceGuids;
        private List<ResourcesDTO> resources;
        /**
         * Both times are long, so they hold values past the int limit of 2,147,483,647; left unset
         * they read 0.
         */
        private long restoreTime;
        private String title;
        private long versionTime;

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentDigest(String contentDigest) {
            this.contentDigest = contentDigest;
        }

        public void setContentMd5(String contentMd5) {
            this.contentMd5 = contentMd5;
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
         * Stores the given list object; adding to it afterwards changes what getResources returns.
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

        public String getAuid() {
            return auid;
        }

        public String getContent() {
            return content;
        }

        public String getContentDigest() {
            return contentDigest;
        }

        public String getContentMd5() {
            return contentMd5;
        }

        public String getGuid() {
            return guid;
        }

        public String getNoteGuid() {
            return noteGuid;
        }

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

        /**
         * One attachment record within an entry: several identifiers, file facts such as name,
         * mime type and size, extracted text with its digest and summary, and timestamps. Every
         * field is an int, a long or a String, so the tree ends at this level.
         */
        public static class ResourcesDTO {
            /**
             * auid :
             * category : 0
             * createTime : 0
             * deleted : 0
             * domainAddr :
             * expandFields :
             * guid :
             * mime :
             * name :
             * resType : 0
             * resourceGuid :
             * resourceKey :
             * resourceSize : 0
             * resourceTextContent :
             * resourceTextDigest :
             * resourceTextSummary :
             * resourceTextUpdateTime : 0
             * sort : 0
             * syncProtocolVersion : 0
             * updateTime : 0
             */
            private String auid;
            /**
             * category and resType are plain ints; this class defines no set of allowed values and
             * accepts any number.
             */
            private int category;
            private long createTime;
            /**
             * An int rather than a boolean, so any number can be stored. This class gives no
             * meaning to particular values.
             */
            private int deleted;
            private String domainAddr;
            private String expandFields;
            private String guid;
            private String mime;
            private String name;
            private int resType;
            /**
             * Held apart from guid and resourceKey; the class stores all three and never derives
             * one from another.
             */
            private String resourceGuid;
            private String resourceKey;
            /**
             * Held as an int, so it tops out at 2,147,483,647. A size of 3,000,000,000 would
             * overflow here, unlike the long time fields around it.
             */
            private int resourceSize;
            /**
             * The text, its digest and its summary are set independently, so changing the text
             * does not refresh the other two or resourceTextUpdateTime.
             */
            private String resourceTextContent;
            private String resourceTextDigest;
            private String resourceTextSummary;
            private long resourceTextUpdateTime;
            private int sort;
            /**
             * Stored per resource. Nothing in this class compares it with any other version value.
             */
            private int syncProtocolVersion;
            private long updateTime;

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

            public void setMime(String mime) {
                this.mime = mime;
            }

            public void setName(String name) {
                this.name = name;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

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

            public String getMime() {
                return mime;
            }

            public String getName() {
                return name;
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

            public long getUpdateTime() {
                return updateTime;
            }
        }
    }
}
