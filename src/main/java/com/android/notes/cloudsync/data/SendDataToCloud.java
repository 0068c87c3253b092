/*
 * Plain mutable data holders for one batch of outgoing sync data, split into a create part, an
 * update part and a delete part, with the outer object keeping at most one of each. A caller
 * builds a part by calling its outer getter with isNew true, which creates the part on the first
 * such call and returns that same instance afterwards. The caller then attaches collections of
 * item beans, or of strings on the delete side, through the part's setters. The create and update
 * parts mirror each other kind for kind with separate nested types, while the delete part holds
 * only strings in two groups. The outer object and every part carry their own lastUpdateCount and
 * type, and no code here copies one into another.
 */
package com.android.notes.cloudsync.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each part field starts null and stays null until a flagged getter or a setter fills it. No
 * method checks its arguments or copies collections, so every object handed in is shared with the
 * caller.
 */
public class SendDataToCloud {

    private static volatile SendDataToCloud sInstance;

    /**
     * Null until getCreateSync(true) or setCreateSync runs. If setCreateSync(null) clears it
     * later, the next getCreateSync(true) builds a fresh, empty bean rather than bringing back the
     * old one.
     */
    private CreateSyncBean createSync;
    /**
     * Same lifecycle as createSync. getUpdateSync(false) exposes the null state, so a reader can
     * tell that no update part was ever prepared.
     */
    private UpdateSyncBean updateSync;
    /**
     * Same lifecycle as the other two parts. Once the bean exists, its own getDelete and getRemove
     * never return null, which differs from the flag-driven getters in this class.
     */
    private DeleteSyncBean deleteSync;

    /**
     * Batch-level counter, separate from the lastUpdateCount inside each part. Writing this one
     * leaves the part counters at whatever they hold, which is 0 unless set.
     */
    private long lastUpdateCount;
    /**
     * An int code that is stored with no range check. Each part also has a type field, and nothing
     * here keeps it equal to this one.
     */
    private int type;

    /**
     * With isNew false this only reads and may return null. With isNew true it constructs the part
     * only when the field is null, so two calls of getCreateSync(true) return the same object,
     * together with any lists already set on it.
     */
    public CreateSyncBean getCreateSync(boolean isNew) {
        if (isNew && createSync == null) {
            createSync = new CreateSyncBean();
        }
        return createSync;
    }

    /**
     * Same rule as getCreateSync. For example, getDeleteSync(false) before any setup returns null,
     * while getDeleteSync(true) followed by getDeleteSync(false) returns the bean built by the
     * first call.
     */
    public DeleteSyncBean getDeleteSync(boolean isNew) {
        if (isNew && deleteSync == null) {
            deleteSync = new DeleteSyncBean();
        }
        return deleteSync;
    }

    /**
     * Returns 0 until setLastUpdateCount is called, because the field is a primitive long with no
     * initializer.
     */
    public long getLastUpdateCount() {
        return lastUpdateCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Same create-on-demand rule. A bean installed through setUpdateSync is returned unchanged
     * even when isNew is true, because construction happens only when the field is null.
     */
    public UpdateSyncBean getUpdateSync(boolean isNew) {
        if (isNew && updateSync == null) {
            updateSync = new UpdateSyncBean();
        }
        return updateSync;
    }

    /**
     * Replaces the held part by reference, with no copy. Passing null drops the current part, so
     * the next getCreateSync(true) starts from an empty bean.
     */
    public void setCreateSync(CreateSyncBean createSync) {
        this.createSync = createSync;
    }

    /**
     * Stores the given bean directly. Any lazily created delete or remove groups inside it come
     * along unchanged, and a null argument makes the next getDeleteSync(true) build a new bean.
     */
    public void setDeleteSync(DeleteSyncBean deleteSync) {
        this.deleteSync = deleteSync;
    }

    public void setLastUpdateCount(long lastUpdateCount) {
        this.lastUpdateCount = lastUpdateCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the reference as given. A bean built elsewhere and passed in here is the same object
     * a later getUpdateSync call returns, so edits through either reference are seen by both.
     */
    public void setUpdateSync(UpdateSyncBean updateSync) {
        this.updateSync = updateSync;
    }



    /**
     * Payload for items being created: six collections of item beans plus this part's own counter
     * and type. Every collection field starts null and no getter here creates an empty one, so a
     * reader must null-check each result before iterating.
     */
    public static class CreateSyncBean {

        /**
         * A List, so order and repeats are kept exactly as the caller built them. The same
         * DocumentsBean instance added twice appears twice.
         */
        private List<DocumentsBean> documents;
        /**
         * Independent of the outer lastUpdateCount and of the counters in the update and delete
         * parts. It is 0 unless setLastUpdateCount is called on this bean itself.
         */
        private long lastUpdateCount;
        private List<NoteBooksBean> noteBooks;
        private List<NotesBean> notes;
        /**
         * A HashSet rather than a List. ResourcesBean does not override equals or hashCode, so
         * membership uses object identity: two separate beans with equal fields both stay, while
         * adding one instance twice keeps only one. Iteration order is not insertion order.
         */
        private HashSet<ResourcesBean> resources;
        private List<TagsBean> tags;
        private List<ToDosBean> toDos;
        private int type;

        /**
         * Returns the stored list itself, or null if setDocuments was never called. Changes made
         * through the returned list change this bean.
         */
        public List<DocumentsBean> getDocuments() {
            return documents;
        }

        public long getLastUpdateCount() {
            return lastUpdateCount;
        }

        public List<NoteBooksBean> getNoteBooks() {
            return noteBooks;
        }

        public List<NotesBean> getNotes() {
            return notes;
        }

        /**
         * Returns the concrete HashSet the caller set, not a copy. Adding to or removing from the
         * result changes this bean directly, and the result is null until setResources runs.
         */
        public HashSet<ResourcesBean> getResources() {
            return resources;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public List<ToDosBean> getToDos() {
            return toDos;
        }

        public int getType() {
            return type;
        }

        /**
         * Keeps the caller's list reference. Items added to that list after this call are still
         * part of the payload, because nothing is snapshotted.
         */
        public void setDocuments(List<DocumentsBean> documents) {
            this.documents = documents;
        }

        public void setLastUpdateCount(long lastUpdateCount) {
            this.lastUpdateCount = lastUpdateCount;
        }

        public void setNoteBooks(List<NoteBooksBean> noteBooks) {
            this.noteBooks = noteBooks;
        }

        public void setNotes(List<NotesBean> notes) {
            this.notes = notes;
        }

        /**
         * Takes a HashSet rather than any Set, so a caller holding a TreeSet or another Set type
         * must copy it into a HashSet first. The delete side uses the plain Set interface instead.
         */
        public void setResources(HashSet<ResourcesBean> resources) {
            this.resources = resources;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public void setToDos(List<ToDosBean> toDos) {
            this.toDos = toDos;
        }

        public void setType(int type) {
            this.type = type;
        }



        /**
         * One document entry for the create part. Its fields match DocumentsBeanUpdate one for
         * one, but the two are unrelated types, so an instance of one cannot go into the other's
         * list without copying its fields.
         */
        public static class DocumentsBean {

            private long createTime;
            /**
             * Held as an int that defaults to 0, whereas ResourcesBean starts its own deleted
             * field at 1. Any int value is accepted.
             */
            private int deleted;
            private String documentKey;
            /**
             * An int, so it tops out at 2147483647, while the two time fields around it are long.
             * Sizes are stored without any check that they are non-negative.
             */
            private int documentSize;
            private String domainAddr;
            private String guid;
            private String localFilePath;
            private String mime;
            private String name;
            /**
             * A long with no unit or range enforced here. It is 0 until setUpdateTime is called,
             * the same as createTime.
             */
            private long updateTime;

            public long getCreateTime() {
                return createTime;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getDocumentKey() {
                return documentKey;
            }

            public int getDocumentSize() {
                return documentSize;
            }

            public String getDomainAddr() {
                return domainAddr;
            }

            public String getGuid() {
                return guid;
            }

            public String getLocalFilePath() {
                return localFilePath;
            }

            public String getMime() {
                return mime;
            }

            public String getName() {
                return name;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setDocumentKey(String documentKey) {
                this.documentKey = documentKey;
            }

            public void setDocumentSize(int documentSize) {
                this.documentSize = documentSize;
            }

            public void setDomainAddr(String domainAddr) {
                this.domainAddr = domainAddr;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setLocalFilePath(String localFilePath) {
                this.localFilePath = localFilePath;
            }

            public void setMime(String mime) {
                this.mime = mime;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }


        public static class ToDosBean {

            private int alarmRepeatRule;
            private String auid;
            private String bgColor;
            private String content;
            private long createTime;
            private String guid;
            private int noticeType;
            private long reminderTime;
            /**
             * A double, as in NoteBooksBean, while ResourcesBean uses a long for its sort. A value
             * such as 2.5 is stored and returned unchanged, with no rounding.
             */
            private double sort;
            private int symbolInfo;
            /**
             * Stored as a raw int and never compared with the outer or part-level type fields,
             * which hold their own values.
             */
            private int type;
            private long updateTime;

            public int getAlarmRepeatRule() {
                return alarmRepeatRule;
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

            public long getCreateTime() {
                return createTime;
            }

            public String getGuid() {
                return guid;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public long getReminderTime() {
                return reminderTime;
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

            public long getUpdateTime() {
                return updateTime;
            }

            public void setAlarmRepeatRule(int alarmRepeatRule) {
                this.alarmRepeatRule = alarmRepeatRule;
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

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setGuid(String guid) {
                this.guid = guid;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Resource entry for the create part, held in CreateSyncBean's HashSet. Its field list
         * matches ResourcesBeanUpdate exactly, including the non-zero starting value of deleted.
         */
        public static class ResourcesBean {

            private String auid;
            private int category;
            private long createTime;
            /**
             * Starts at 1 rather than the int default of 0. A bean that is built and sent without
             * calling setDeleted therefore carries 1, and any other value needs an explicit
             * setDeleted.
             */
            private int deleted = 1;
            private String domainAddr;
            private String expandFields;
            private String guid;
            private String mime;
            private String name;
            private String noteGuid;
            private int resType;
            private String resourceKey;
            /**
             * An int like documentSize, so it has the same 2147483647 ceiling, even though the
             * time fields beside it are long.
             */
            private int resourceSize;
            private String resourceTextContent;
            private String resourceTextDigest;
            private String resourceTextSummary;
            private long resourceTextUpdateTime;
            private long sort;
            private long syncProtocolVersion;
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

            /**
             * Returns 1 for a freshly constructed bean because of the field initializer. It
             * returns something else only after setDeleted.
             */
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

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getResType() {
                return resType;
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

            public long getSort() {
                return sort;
            }

            public long getSyncProtocolVersion() {
                return syncProtocolVersion;
            }

            public long getUpdateTime() {
                return updateTime;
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

            /**
             * The only way to replace the starting value of 1. Negative and large ints are
             * accepted unchecked.
             */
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

            public void setSort(long sort) {
                this.sort = sort;
            }

            public void setSyncProtocolVersion(long syncProtocolVersion) {
                this.syncProtocolVersion = syncProtocolVersion;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Tag entry for the create part. Like ResourcesBean it carries a noteGuid string, and its
         * eight fields match TagsBeanUpdate exactly. Neither tag form has a deleted field.
         */
        public static class TagsBean {

            private String auid;
            private String bgColor;
            private long createTime;
            private String guid;
            private String name;
            /**
             * A String that starts null. No code here ties it to any NotesBean, so nothing rejects
             * a value that matches no note in the same payload.
             */
            private String noteGuid;
            private int type;
            private long updateTime;

            public String getAuid() {
                return auid;
            }

            public String getBgColor() {
                return bgColor;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getName() {
                return name;
            }

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getType() {
                return type;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setGuid(String guid) {
                this.guid = guid;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Note entry for the create part. It has every field of NotesBeanUpdate except contentKey,
         * so a value set on contentKey in the update form has no place to go when creating.
         */
        public static class NotesBean {

            private long alarmTime;
            private long attrUpdateTime;
            private String auid;
            private String bgColor;
            private long conflictTime;
            private String content;
            private String contentDigest;
            private long contentUpdateTime;
            private long createTime;
            /**
             * An int that defaults to 0, unlike the resource forms, which start at 1.
             */
            private int deleted;
            private int encryptType;
            private String guid;
            private int importantLevel;
            /**
             * An int rather than a boolean. Because the accessor is named getIsAiNote, JavaBeans
             * introspection reports the property as isAiNote, not aiNote.
             */
            private int isAiNote;
            private String noteBookGuid;
            private int noticeType;
            private long oldAlarmTime;
            private String pageMargins;
            private String paperTexture;
            private int pictureMode;
            /**
             * Stored as an int with no range check, so any value set is kept as it is. Its
             * companion stickTopTime is an independent long that nothing keeps in step with it.
             */
            private int stickTop;
            private long stickTopTime;
            private String symbolCnf;
            /**
             * Also present on ResourcesBean. Each bean keeps its own value, and nothing here
             * copies a note's value to its resources or the other way round.
             */
            private long syncProtocolVersion;
            private String thumbnail;
            private String title;
            private int type;
            private long updateTime;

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

            /**
             * Returns the raw int as stored, 0 until set. Callers that test it must compare
             * numbers, since there is no boolean view of it.
             */
            public int getIsAiNote() {
                return isAiNote;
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

            public long getSyncProtocolVersion() {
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

            public long getUpdateTime() {
                return updateTime;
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

            public void setSyncProtocolVersion(long syncProtocolVersion) {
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Notebook entry for the create part, and the only item bean here that overrides toString.
         * NoteBooksBeanUpdate has the same fields but keeps Object's default toString.
         */
        public static class NoteBooksBean {

            private String auid;
            private long createTime;
            /**
             * The only boolean field among the item beans. It is read through isDefaultNoteBook
             * rather than a get-prefixed accessor, which JavaBeans accepts for a primitive
             * boolean, and it is false until set.
             */
            private boolean defaultNoteBook;
            private String guid;
            private String iconColor;
            private String name;
            private String nameNew;
            private String parentGuid;
            /**
             * A double, like the to-do sort. toString leaves it out, along with auid, nameNew and
             * parentGuid.
             */
            private double sort;
            private long updateTime;

            public String getAuid() {
                return auid;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getIconColor() {
                return iconColor;
            }

            public String getName() {
                return name;
            }

            public String getNameNew() {
                return nameNew;
            }

            public String getParentGuid() {
                return parentGuid;
            }

            public double getSort() {
                return sort;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            /**
             * Returns false for a new bean, because a primitive boolean field defaults to false.
             */
            public boolean isDefaultNoteBook() {
                return defaultNoteBook;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDefaultNoteBook(boolean defaultNoteBook) {
                this.defaultNoteBook = defaultNoteBook;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setIconColor(String iconColor) {
                this.iconColor = iconColor;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNameNew(String nameNew) {
                this.nameNew = nameNew;
            }

            public void setParentGuid(String parentGuid) {
                this.parentGuid = parentGuid;
            }

            public void setSort(double sort) {
                this.sort = sort;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            /**
             * Builds one line from six fields in a fixed order. For example, name Work, guid g1,
             * an unset iconColor, times 5 and 9 and defaultNoteBook false give "name: Work guid:
             * g1 iconColor: null createTime: 5 updateTime: 9 defaultNoteBook: false". Unset
             * strings print as the word null, because StringBuilder.append writes a null String
             * that way, so the method does not throw on empty beans.
             */
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("name: ").append(name).append(" guid: ").append(guid).append(" iconColor: ")
                        .append(iconColor).append(" createTime: ").append(createTime).append(" updateTime: ")
                        .append(updateTime).append(" defaultNoteBook: ").append(defaultNoteBook);
                return sb.toString();
            }
        }
    }

    /**
     * Payload for items going away, holding two groups of strings, delete and remove, each split
     * by kind of item. Unlike the outer SendDataToCloud getters, these group getters take no flag
     * and always create a missing group.
     */
    public static class DeleteSyncBean {


        /**
         * Null until the first getDelete or setDelete call. Reading the group through getDelete is
         * enough to create it.
         */
        private DeleteBean delete;
        private long lastUpdateCount;
        private RemoveBean remove;
        private int type;

        /**
         * Creates an empty DeleteBean on the first call and returns that same one afterwards. Even
         * after setDelete(null), the next call builds a new one, so callers never get null here.
         * The collections inside the group still start null.
         */
        public DeleteBean getDelete() {
            if (null == delete) {
                delete = new DeleteBean();
            }
            return delete;
        }

        public long getLastUpdateCount() {
            return lastUpdateCount;
        }

        /**
         * Same lazy rule as getDelete. Merely reading the group creates it, so a payload that was
         * only inspected afterwards holds an empty remove group instead of null.
         */
        public RemoveBean getRemove() {
            if (null == remove) {
                remove = new RemoveBean();
            }
            return remove;
        }

        public int getType() {
            return type;
        }

        /**
         * Swaps the group by reference. If a caller still holds the old group, its contents are no
         * longer part of this payload.
         */
        public void setDelete(DeleteBean delete) {
            this.delete = delete;
        }

        public void setLastUpdateCount(long lastUpdateCount) {
            this.lastUpdateCount = lastUpdateCount;
        }

        /**
         * A null argument is allowed, but the next getRemove replaces it with a new empty
         * RemoveBean, so null never survives a read.
         */
        public void setRemove(RemoveBean remove) {
            this.remove = remove;
        }

        public void setType(int type) {
            this.type = type;
        }



        /**
         * Strings for the delete group, with one collection per kind of item. All six start null,
         * and unlike their parent, this bean creates none of them lazily.
         */
        public static class DeleteBean {

            private List<String> documents;
            private List<String> noteBooks;
            private List<String> notes;
            /**
             * A Set, so repeated strings collapse into one by String equality: adding r1 twice
             * leaves a size of 1. The other five collections are lists and keep repeats.
             */
            private Set<String> resources;

            private List<String> tags;
            private List<String> toDos;

            public List<String> getDocuments() {
                return documents;
            }

            public List<String> getNoteBooks() {
                return noteBooks;
            }

            public List<String> getNotes() {
                return notes;
            }

            /**
             * Returns the stored Set reference, or null if setResources was never called. Adding
             * to the result changes this group.
             */
            public Set<String> getResources() {
                return resources;
            }

            public List<String> getTags() {
                return tags;
            }

            public List<String> getToDos() {
                return toDos;
            }

            public void setDocuments(List<String> documents) {
                this.documents = documents;
            }

            public void setNoteBooks(List<String> noteBooks) {
                this.noteBooks = noteBooks;
            }

            public void setNotes(List<String> notes) {
                this.notes = notes;
            }

            /**
             * Accepts any Set implementation, so iteration order and whether null elements are
             * allowed follow the implementation the caller passes.
             */
            public void setResources(Set<String> resources) {
                this.resources = resources;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public void setToDos(List<String> toDos) {
                this.toDos = toDos;
            }
        }

        /**
         * Strings for the remove group, covering the same six kinds as DeleteBean. Here resources
         * is a List, so a resource string listed twice stays twice.
         */
        public static class RemoveBean {

            private List<String> documents;
            private List<String> noteBooks;
            private List<String> notes;
            /**
             * A List, unlike DeleteBean's resources. Code that moves strings between the two
             * groups must convert between List and Set and will lose repeats when going into the
             * Set.
             */
            private List<String> resources;
            private List<String> tags;
            private List<String> toDos;

            public List<String> getDocuments() {
                return documents;
            }

            public List<String> getNoteBooks() {
                return noteBooks;
            }

            public List<String> getNotes() {
                return notes;
            }

            /**
             * Returns null until setResources runs, like every collection getter in this group. No
             * empty list is made on read.
             */
            public List<String> getResources() {
                return resources;
            }

            public List<String> getTags() {
                return tags;
            }

            public List<String> getToDos() {
                return toDos;
            }

            public void setDocuments(List<String> documents) {
                this.documents = documents;
            }

            public void setNoteBooks(List<String> noteBooks) {
                this.noteBooks = noteBooks;
            }

            public void setNotes(List<String> notes) {
                this.notes = notes;
            }

            public void setResources(List<String> resources) {
                this.resources = resources;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public void setToDos(List<String> toDos) {
                this.toDos = toDos;
            }
        }
    }

    /**
     * Payload for changed items, shaped like CreateSyncBean but with its own nested types. Item
     * beans from the create part cannot be placed in these collections without copying their
     * fields into the Update forms.
     */
    public static class UpdateSyncBean {

        private List<DocumentsBeanUpdate> documents;
        private long lastUpdateCount;
        private List<NoteBooksBeanUpdate> noteBooks;
        private List<NotesBeanUpdate> notes;
        /**
         * A HashSet of ResourcesBeanUpdate, which also uses Object's identity equality. Only
         * adding the very same instance twice collapses to one entry.
         */
        private HashSet<ResourcesBeanUpdate> resources;
        private List<TagsBeanUpdate> tags;
        private List<ToDosBeanUpdate> toDos;
        private int type;

        /**
         * Returns the list reference or null. This part has its own counter and type, separate
         * from the outer and create-side ones.
         */
        public List<DocumentsBeanUpdate> getDocuments() {
            return documents;
        }

        public long getLastUpdateCount() {
            return lastUpdateCount;
        }

        public List<NoteBooksBeanUpdate> getNoteBooks() {
            return noteBooks;
        }

        public List<NotesBeanUpdate> getNotes() {
            return notes;
        }

        public HashSet<ResourcesBeanUpdate> getResources() {
            return resources;
        }

        public List<TagsBeanUpdate> getTags() {
            return tags;
        }

        public List<ToDosBeanUpdate> getToDos() {
            return toDos;
        }

        public int getType() {
            return type;
        }

        public void setDocuments(List<DocumentsBeanUpdate> documents) {
            this.documents = documents;
        }

        public void setLastUpdateCount(long lastUpdateCount) {
            this.lastUpdateCount = lastUpdateCount;
        }

        public void setNoteBooks(List<NoteBooksBeanUpdate> noteBooks) {
            this.noteBooks = noteBooks;
        }

        public void setNotes(List<NotesBeanUpdate> notes) {
            this.notes = notes;
        }

        /**
         * Requires a HashSet, as the create side does. The stored set is the caller's own object,
         * so later changes to it show up in the payload.
         */
        public void setResources(HashSet<ResourcesBeanUpdate> resources) {
            this.resources = resources;
        }

        public void setTags(List<TagsBeanUpdate> tags) {
            this.tags = tags;
        }

        public void setToDos(List<ToDosBeanUpdate> toDos) {
            this.toDos = toDos;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Same ten fields as DocumentsBean, with the same defaults: deleted and the two times
         * start at 0, and the strings start null.
         */
        public static class DocumentsBeanUpdate {
            private long createTime;
            /**
             * An int that starts at 0, matching the create-side document. No check limits it to
             * particular values.
             */
            private int deleted;
            private String documentKey;
            private int documentSize;
            private String domainAddr;
            private String guid;
            private String localFilePath;
            private String mime;
            private String name;
            private long updateTime;

            public long getCreateTime() {
                return createTime;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getDocumentKey() {
                return documentKey;
            }

            public int getDocumentSize() {
                return documentSize;
            }

            public String getDomainAddr() {
                return domainAddr;
            }

            public String getGuid() {
                return guid;
            }

            public String getLocalFilePath() {
                return localFilePath;
            }

            public String getMime() {
                return mime;
            }

            public String getName() {
                return name;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setDocumentKey(String documentKey) {
                this.documentKey = documentKey;
            }

            public void setDocumentSize(int documentSize) {
                this.documentSize = documentSize;
            }

            public void setDomainAddr(String domainAddr) {
                this.domainAddr = domainAddr;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setLocalFilePath(String localFilePath) {
                this.localFilePath = localFilePath;
            }

            public void setMime(String mime) {
                this.mime = mime;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Field-for-field twin of NoteBooksBean without the toString override. Logging an instance
         * therefore prints the class name and a hash code instead of its fields.
         */
        public static class NoteBooksBeanUpdate {


            private String auid;
            private long createTime;
            private boolean defaultNoteBook;
            private String guid;
            private String iconColor;
            private String name;
            private String nameNew;
            private String parentGuid;
            private double sort;
            private long updateTime;

            public String getAuid() {
                return auid;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getIconColor() {
                return iconColor;
            }

            public String getName() {
                return name;
            }

            public String getNameNew() {
                return nameNew;
            }

            public String getParentGuid() {
                return parentGuid;
            }

            public double getSort() {
                return sort;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            /**
             * Returns false until setDefaultNoteBook(true) is called. The accessor has the same
             * is-prefix form as the create-side notebook.
             */
            public boolean isDefaultNoteBook() {
                return defaultNoteBook;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDefaultNoteBook(boolean defaultNoteBook) {
                this.defaultNoteBook = defaultNoteBook;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setIconColor(String iconColor) {
                this.iconColor = iconColor;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNameNew(String nameNew) {
                this.nameNew = nameNew;
            }

            public void setParentGuid(String parentGuid) {
                this.parentGuid = parentGuid;
            }

            public void setSort(double sort) {
                this.sort = sort;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Update form of a note. Its only field beyond NotesBean is contentKey, and every other
         * field shares its name and type with the create form.
         */
        public static class NotesBeanUpdate {
            private long alarmTime;
            private long attrUpdateTime;
            private String auid;
            private String bgColor;
            private long conflictTime;
            private String content;
            private String contentDigest;
            /**
             * Has no counterpart in NotesBean. It starts null and stays null unless setContentKey
             * runs.
             */
            private String contentKey;
            private long contentUpdateTime;
            private long createTime;
            private int deleted;
            private int encryptType;
            private String guid;
            private int importantLevel;
            private int isAiNote;
            private String noteBookGuid;
            private int noticeType;
            private long oldAlarmTime;
            private String pageMargins;
            private String paperTexture;
            private int pictureMode;
            private int stickTop;
            private long stickTopTime;
            private String symbolCnf;
            private long syncProtocolVersion;
            private String thumbnail;

            private String title;
            private int type;
            private long updateTime;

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

            /**
             * Returns the stored string or null. When copying a note from the create form, this
             * field has no source and must be filled separately.
             */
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

            public long getSyncProtocolVersion() {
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

            public long getUpdateTime() {
                return updateTime;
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

            public void setSyncProtocolVersion(long syncProtocolVersion) {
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Update form of a resource, with the same twenty fields as ResourcesBean. Like that
         * class, it does not override equals or hashCode, which governs how the HashSet in this
         * part treats it.
         */
        public static class ResourcesBeanUpdate {
            private String auid;
            private int category;
            private long createTime;
            /**
             * Also starts at 1, so an update built without setDeleted sends 1, just as a newly
             * created resource would.
             */
            private int deleted = 1;
            private String domainAddr;
            private String expandFields;
            private String guid;
            private String mime;
            private String name;
            private String noteGuid;
            private int resType;
            private String resourceKey;
            private int resourceSize;
            private String resourceTextContent;
            private String resourceTextDigest;
            private String resourceTextSummary;
            private long resourceTextUpdateTime;
            private long sort;
            private long syncProtocolVersion;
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

            /**
             * Returns 1 for a fresh instance and any int after setDeleted. The value is never
             * checked against the delete group in DeleteSyncBean.
             */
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

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getResType() {
                return resType;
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

            public long getSort() {
                return sort;
            }

            public long getSyncProtocolVersion() {
                return syncProtocolVersion;
            }

            public long getUpdateTime() {
                return updateTime;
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

            public void setSort(long sort) {
                this.sort = sort;
            }

            public void setSyncProtocolVersion(long syncProtocolVersion) {
                this.syncProtocolVersion = syncProtocolVersion;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Same eight fields as TagsBean. Neither tag form has a deleted field, so tag removal can
         * only be expressed through the string lists in DeleteSyncBean.
         */
        public static class TagsBeanUpdate {
            private String auid;
            private String bgColor;
            private long createTime;
            private String guid;
            private String name;
            private String noteGuid;
            private int type;
            private long updateTime;

            public String getAuid() {
                return auid;
            }

            public String getBgColor() {
                return bgColor;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getName() {
                return name;
            }

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getType() {
                return type;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setGuid(String guid) {
                this.guid = guid;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        public static class ToDosBeanUpdate {
            private int alarmRepeatRule;
            private String auid;
            private String bgColor;
            private String content;
            private long createTime;
            /**
             * 0 until setDeleted is called. This is the only to-do field with no counterpart in
             * the create form.
             */
            private int deleted;
            private String guid;
            private int noticeType;
            private long reminderTime;
            private double sort;
            private int symbolInfo;
            private int type;
            private long updateTime;

            public int getAlarmRepeatRule() {
                return alarmRepeatRule;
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

            public long getCreateTime() {
                return createTime;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getGuid() {
                return guid;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public long getReminderTime() {
                return reminderTime;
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

            public long getUpdateTime() {
                return updateTime;
            }

            public void setAlarmRepeatRule(int alarmRepeatRule) {
                this.alarmRepeatRule = alarmRepeatRule;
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

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            /**
             * Any int is stored unchecked. Unlike the resource forms, the starting value this
             * replaces is 0, not 1.
             */
            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setGuid(String guid) {
                this.guid = guid;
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

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }


    }
}
