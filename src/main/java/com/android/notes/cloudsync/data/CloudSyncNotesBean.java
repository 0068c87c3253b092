/*
 * Holds a nested tree of plain mutable objects. At the top are an int code, a String msg and a
 * DataBean payload. The payload carries three long counters, a String currentTime, an int type,
 * and six lists of full records: documents, notes, resources, note books, tags and to-dos. It also
 * carries two holders, DeleteBean and RemoveBean, whose six lists hold slimmer records for the
 * same groups. Each getter returns its stored field and each setter overwrites it, with no checks
 * and no copies. Apart from NotesBean.content, which starts as an empty string, a fresh object has
 * null references and zero or false primitives, so readers must allow for any part being unset.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

/**
 * The three fields are independent: any code may sit beside a null or a filled data, and nothing
 * here ties them together or checks them.
 */
public class CloudSyncNotesBean {

    /**
     * Primitive int, so a new object reads 0 until setCode is called; a 0 that was set looks the
     * same as one that never was. The same holds for every int, long and double field in the tree.
     */
    private int code;
    /**
     * Null until setMsg is called.
     */
    private String msg;
    /**
     * Null until setData is called, so a chain like getData().getNotes() throws
     * NullPointerException on an object whose data was never filled.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the reference it is given without copying, so two holders given the same DataBean
     * share it, and a change made through one shows in the other.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the tree. Its six full-record lists and the slim lists inside delete and remove
     * use different element classes, even where the field names match. A record from one side
     * cannot be placed in a list on the other without copying its fields by hand.
     */
    public static class DataBean {

        /**
         * Long, while each record's updateSequenceNum is int. Comparing the two widens the int
         * without loss, but casting this value down to int drops its high bits once it passes
         * 2147483647.
         */
        private long chunkHighUsn;
        /**
         * Starts at 0. Nothing here relates it to updateCount; a value larger than updateCount, or
         * equal to it, is stored as given.
         */
        private long lastUpdateCount;
        /**
         * Starts at 0 and accepts any long, negative values included.
         */
        private long updateCount;
        /**
         * A String, unlike the long time fields on the records, so it is kept exactly as set in
         * whatever format it arrives, and this class never turns it into a number.
         */
        private String currentTime;
        /**
         * Null until set. It is a separate holder from remove with a parallel six-list shape, and
         * neither refers to the other.
         */
        private DeleteBean delete;
        /**
         * Null until set; see RemoveBean for how its record classes differ from DeleteBean's.
         */
        private RemoveBean remove;
        /**
         * Any int is accepted and a fresh payload reads 0. No named constants or range checks
         * exist here for its values.
         */
        private int type;
        /**
         * Each of the six lists starts null, not empty. A null list means setDocuments and its
         * siblings were never called, while an empty list means they were called with no items, so
         * loops over any getter must handle both.
         */
        private List<DocumentsBean> documents;
        private List<NotesBean> notes;
        private List<ResourcesBean> resources;
        private List<NoteBooksBean> noteBooks;
        private List<TagsBean> tags;
        private List<ToDosBean> toDos;

        public long getChunkHighUsn() {
            return chunkHighUsn;
        }

        public long getLastUpdateCount() {
            return lastUpdateCount;
        }

        public long getUpdateCount() {
            return updateCount;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        public DeleteBean getDelete() {
            return delete;
        }

        public RemoveBean getRemove() {
            return remove;
        }

        public int getType() {
            return type;
        }

        public List<DocumentsBean> getDocuments() {
            return documents;
        }

        /**
         * Returns the stored list itself, not a copy, so adding to or removing from the result
         * changes this payload too. The other list getters behave the same way.
         */
        public List<NotesBean> getNotes() {
            return notes;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }

        public List<NoteBooksBean> getNoteBooks() {
            return noteBooks;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public List<ToDosBean> getToDos() {
            return toDos;
        }

        public void setChunkHighUsn(long chunkHighUsn) {
            this.chunkHighUsn = chunkHighUsn;
        }

        public void setLastUpdateCount(long lastUpdateCount) {
            this.lastUpdateCount = lastUpdateCount;
        }

        public void setUpdateCount(long updateCount) {
            this.updateCount = updateCount;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public void setDelete(DeleteBean delete) {
            this.delete = delete;
        }

        public void setRemove(RemoveBean remove) {
            this.remove = remove;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Each list setter keeps the caller's list by reference. Later changes the caller makes to
         * that list show up through the matching getter, and passing null clears the field back to
         * its fresh state.
         */
        public void setDocuments(List<DocumentsBean> documents) {
            this.documents = documents;
        }

        public void setNotes(List<NotesBean> notes) {
            this.notes = notes;
        }

        public void setResources(List<ResourcesBean> resources) {
            this.resources = resources;
        }

        public void setNoteBooks(List<NoteBooksBean> noteBooks) {
            this.noteBooks = noteBooks;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public void setToDos(List<ToDosBean> toDos) {
            this.toDos = toDos;
        }

        public static class DeleteBean {
            /**
             * Every list in this holder starts null, as in DataBean, and its setter stores the
             * given list without copying.
             */
            private List<DeleteDocumentsBean> documents;
            private List<DeleteNotesBean> notes;
            private List<DeleteResourcesBean> resources;
            private List<DeleteNoteBooksBean> noteBooks;
            private List<DeleteTagsBean> tags;
            private List<DeleteToDosBean> toDos;


            public List<DeleteDocumentsBean> getDocuments() {
                return documents;
            }

            public List<DeleteNotesBean> getNotes() {
                return notes;
            }

            public List<DeleteResourcesBean> getResources() {
                return resources;
            }

            public List<DeleteNoteBooksBean> getNoteBooks() {
                return noteBooks;
            }

            public List<DeleteTagsBean> getTags() {
                return tags;
            }

            public List<DeleteToDosBean> getToDos() {
                return toDos;
            }

            public void setDocuments(List<DeleteDocumentsBean> documents) {
                this.documents = documents;
            }

            public void setNotes(List<DeleteNotesBean> notes) {
                this.notes = notes;
            }

            public void setResources(List<DeleteResourcesBean> resources) {
                this.resources = resources;
            }

            public void setNoteBooks(List<DeleteNoteBooksBean> noteBooks) {
                this.noteBooks = noteBooks;
            }

            public void setTags(List<DeleteTagsBean> tags) {
                this.tags = tags;
            }

            public void setToDos(List<DeleteToDosBean> toDos) {
                this.toDos = toDos;
            }

            /**
             * Only four fields: updateSequenceNum, createTime, updateTime and guid. It is the only
             * Delete-prefixed class here with neither an auid nor a name.
             */
            public static class DeleteDocumentsBean {

                /**
                 * Int here and in every record class, so it holds values up to 2147483647 and
                 * reads 0 until set.
                 */
                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }
            }

            /**
             * The four common fields plus auid. Unlike RemoveNotesBean, it has no attrUpdateTime
             * or contentUpdateTime, so those two values cannot be carried through this holder.
             */
            public static class DeleteNotesBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String auid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }
            }

            /**
             * The only Delete-prefixed class with a name field, alongside the four common fields
             * and auid. RemoveResourcesBean has no name, so a name read here has no counterpart on
             * the remove side.
             */
            public static class DeleteResourcesBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String name;
                private String auid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getName() {
                    return name;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }
            }

            /**
             * The four common fields plus auid. RemoveNoteBooksBean has no auid, so the two
             * note-book shapes differ.
             */
            public static class DeleteNoteBooksBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String auid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }
            }

            /**
             * Carries auid, whereas RemoveTagsBean carries userId in that place. Code that reads
             * both must use a different getter for each.
             */
            public static class DeleteTagsBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String auid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }
            }

            /**
             * The four common fields plus auid. RemoveToDosBean has no auid, so only this side
             * exposes it for to-dos.
             */
            public static class DeleteToDosBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String auid;


                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }

            }
        }

        /**
         * Parallel to DeleteBean, with the same six list names, but every element class is its own
         * Remove-prefixed type. The two holders share no element classes, so code covering both
         * needs two paths or a field-by-field conversion.
         */
        public static class RemoveBean {
            /**
             * Starts null like the other five lists here, and the setters keep the given list by
             * reference.
             */
            private List<RemoveDocumentsBean> documents;
            private List<RemoveNotesBean> notes;
            private List<RemoveResourcesBean> resources;
            private List<RemoveNoteBooksBean> noteBooks;
            private List<RemoveTagsBean> tags;
            private List<RemoveToDosBean> toDos;


            public List<RemoveDocumentsBean> getDocuments() {
                return documents;
            }

            public List<RemoveNotesBean> getNotes() {
                return notes;
            }

            public List<RemoveResourcesBean> getResources() {
                return resources;
            }

            public List<RemoveNoteBooksBean> getNoteBooks() {
                return noteBooks;
            }

            public List<RemoveTagsBean> getTags() {
                return tags;
            }

            public List<RemoveToDosBean> getToDos() {
                return toDos;
            }

            public void setDocuments(List<RemoveDocumentsBean> documents) {
                this.documents = documents;
            }

            public void setNotes(List<RemoveNotesBean> notes) {
                this.notes = notes;
            }

            public void setResources(List<RemoveResourcesBean> resources) {
                this.resources = resources;
            }

            public void setNoteBooks(List<RemoveNoteBooksBean> noteBooks) {
                this.noteBooks = noteBooks;
            }

            public void setTags(List<RemoveTagsBean> tags) {
                this.tags = tags;
            }

            public void setToDos(List<RemoveToDosBean> toDos) {
                this.toDos = toDos;
            }

            /**
             * Same four fields and types as DeleteDocumentsBean, but a distinct class. A List of
             * one cannot be assigned to a field typed for the other, even though every value would
             * fit.
             */
            public static class RemoveDocumentsBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }
            }

            /**
             * Seven fields. It is the only slim class with attrUpdateTime and contentUpdateTime,
             * names that also appear as long fields on NotesBean, so those values can be copied
             * across one to one.
             */
            public static class RemoveNotesBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                /**
                 * Independent of updateTime and contentUpdateTime. No setter changes more than one
                 * of the three, and nothing checks their order.
                 */
                private long attrUpdateTime;
                private long contentUpdateTime;
                private String guid;
                private String auid;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public long getAttrUpdateTime() {
                    return attrUpdateTime;
                }

                public long getContentUpdateTime() {
                    return contentUpdateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setAttrUpdateTime(long attrUpdateTime) {
                    this.attrUpdateTime = attrUpdateTime;
                }

                public void setContentUpdateTime(long contentUpdateTime) {
                    this.contentUpdateTime = contentUpdateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }
            }

            /**
             * The four common fields plus auid, without the name that DeleteResourcesBean has.
             */
            public static class RemoveResourcesBean {

                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String auid;


                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getAuid() {
                    return auid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setAuid(String auid) {
                    this.auid = auid;
                }

            }

            /**
             * Only the four common fields, without the auid that DeleteNoteBooksBean carries.
             */
            public static class RemoveNoteBooksBean {
                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;


                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

            }

            /**
             * Has userId where the other tag shape has auid. NotesBean also has a userId field,
             * and no code here checks that the two agree.
             */
            public static class RemoveTagsBean {
                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;
                private String userId;

                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }
            }

            /**
             * Only the four common fields, the same set as RemoveDocumentsBean and
             * RemoveNoteBooksBean, yet a separate class.
             */
            public static class RemoveToDosBean {
                private int updateSequenceNum;
                private long createTime;
                private long updateTime;
                private String guid;


                public int getUpdateSequenceNum() {
                    return updateSequenceNum;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public long getUpdateTime() {
                    return updateTime;
                }

                public String getGuid() {
                    return guid;
                }

                public void setUpdateSequenceNum(int updateSequenceNum) {
                    this.updateSequenceNum = updateSequenceNum;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setUpdateTime(long updateTime) {
                    this.updateTime = updateTime;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

            }
        }

        /**
         * Full document record. Unlike most full records here it has no auid, and it adds
         * file-related strings (documentKey, domainAddr, localFilePath, mime, name) that this
         * class stores without checking.
         */
        public static class DocumentsBean {
            private long createTime;
            /**
             * An int, not a boolean, so any int can be stored and a fresh record reads 0. No
             * constants here name its values.
             */
            private int deleted;
            private String documentKey;
            /**
             * Int, so sizes are limited to 2147483647 and negative values are accepted as given;
             * the unit is not fixed by this class.
             */
            private int documentSize;
            private String domainAddr;
            /**
             * A free-form String that this class never parses, so any structure inside it is
             * invisible here and is kept exactly as set.
             */
            private String expandFields;
            private String guid;
            /**
             * Stored as an unchecked String; nothing here verifies that the path exists or relates
             * it to documentKey or domainAddr.
             */
            private String localFilePath;
            private String mime;
            private String name;
            private int updateSequenceNum;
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

            public String getExpandFields() {
                return expandFields;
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

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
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

            public void setExpandFields(String expandFields) {
                this.expandFields = expandFields;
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

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }
        }

        /**
         * Full note record and the widest class in the tree. It holds long time fields, int fields
         * for flags and modes, style strings, and the text fields title, content and
         * contentDigest. None of the fields is derived from another, so each setter changes
         * exactly one value and leaves related ones as they were.
         */
        public static class NotesBean {

            /**
             * Int, while the payload-level counters are long; values above 2147483647 cannot be
             * stored here.
             */
            private int updateSequenceNum;
            private long createTime;
            private long contentUpdateTime;
            private long updateTime;
            /**
             * A long that starts at 0 and is set only through setConflictTime; no other setter
             * touches it.
             */
            private long conflictTime;
            private long alarmTime;
            /**
             * Kept apart from alarmTime. Setting either leaves the other unchanged, so keeping
             * them in step is up to the caller.
             */
            private long oldAlarmTime;
            private int noticeType;
            private String userId;
            private String title;
            private int deleted;
            private int encryptType;
            private String extPhone;
            private String guid;
            /**
             * A String with no link enforced to any NoteBooksBean guid in the same payload; it may
             * name a book that is absent or be null.
             */
            private String noteBookGuid;
            /**
             * An int beside the long stickTopTime. Setting one does not update the other, so a
             * record can hold any combination of the two.
             */
            private int stickTop;
            private int importantLevel;
            private long stickTopTime;
            private long syncProtocolVersion;
            private long attrUpdateTime;
            /**
             * Named with an is prefix but typed int, and its accessors are getIsAiNote and
             * setIsAiNote. Under JavaBeans naming the property is therefore isAiNote, not aiNote.
             */
            private int isAiNote;
            private String paperStyle;
            private String thumbnail;
            private String paperTexture;
            private String pageMargins;
            private String bgColor;
            private String symbolCnf;
            private int pictureMode;
            private int type;
            private String auid;
            private String content = "";
            /**
             * Not computed from content anywhere here. setContent leaves it untouched, so the two
             * can disagree until both are set.
             */
            private String contentDigest;

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getContentUpdateTime() {
                return contentUpdateTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public long getConflictTime() {
                return conflictTime;
            }

            public long getAlarmTime() {
                return alarmTime;
            }

            public long getOldAlarmTime() {
                return oldAlarmTime;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public String getUserId() {
                return userId;
            }

            public String getTitle() {
                return title;
            }

            public int getDeleted() {
                return deleted;
            }

            public int getEncryptType() {
                return encryptType;
            }

            public String getExtPhone() {
                return extPhone;
            }

            public String getGuid() {
                return guid;
            }

            public String getNoteBookGuid() {
                return noteBookGuid;
            }

            public int getStickTop() {
                return stickTop;
            }

            public int getImportantLevel() {
                return importantLevel;
            }

            public long getStickTopTime() {
                return stickTopTime;
            }

            public long getSyncProtocolVersion() {
                return syncProtocolVersion;
            }

            public long getAttrUpdateTime() {
                return attrUpdateTime;
            }

            public int getIsAiNote() {
                return isAiNote;
            }

            public String getPaperStyle() {
                return paperStyle;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getPaperTexture() {
                return paperTexture;
            }

            public String getPageMargins() {
                return pageMargins;
            }

            public String getBgColor() {
                return bgColor;
            }

            public String getSymbolCnf() {
                return symbolCnf;
            }

            public int getPictureMode() {
                return pictureMode;
            }

            public int getType() {
                return type;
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

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setContentUpdateTime(long contentUpdateTime) {
                this.contentUpdateTime = contentUpdateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public void setConflictTime(long conflictTime) {
                this.conflictTime = conflictTime;
            }

            public void setAlarmTime(long alarmTime) {
                this.alarmTime = alarmTime;
            }

            public void setOldAlarmTime(long oldAlarmTime) {
                this.oldAlarmTime = oldAlarmTime;
            }

            public void setNoticeType(int noticeType) {
                this.noticeType = noticeType;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setEncryptType(int encryptType) {
                this.encryptType = encryptType;
            }

            public void setExtPhone(String extPhone) {
                this.extPhone = extPhone;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setNoteBookGuid(String noteBookGuid) {
                this.noteBookGuid = noteBookGuid;
            }

            public void setStickTop(int stickTop) {
                this.stickTop = stickTop;
            }

            public void setImportantLevel(int importantLevel) {
                this.importantLevel = importantLevel;
            }

            public void setStickTopTime(long stickTopTime) {
                this.stickTopTime = stickTopTime;
            }

            public void setSyncProtocolVersion(long syncProtocolVersion) {
                this.syncProtocolVersion = syncProtocolVersion;
            }

            public void setAttrUpdateTime(long attrUpdateTime) {
                this.attrUpdateTime = attrUpdateTime;
            }

            public void setIsAiNote(int isAiNote) {
                this.isAiNote = isAiNote;
            }

            public void setPaperStyle(String paperStyle) {
                this.paperStyle = paperStyle;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public void setPaperTexture(String paperTexture) {
                this.paperTexture = paperTexture;
            }

            public void setPageMargins(String pageMargins) {
                this.pageMargins = pageMargins;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }

            public void setSymbolCnf(String symbolCnf) {
                this.symbolCnf = symbolCnf;
            }

            public void setPictureMode(int pictureMode) {
                this.pictureMode = pictureMode;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            /**
             * Accepts null and replaces the empty-string start value, so after setContent(null)
             * getContent returns null.
             */
            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Stores the digest as given without comparing it to content.
             */
            public void setContentDigest(String contentDigest) {
                this.contentDigest = contentDigest;
            }
        }

        /**
         * Full resource record. It stores text content, digest and summary as three independent
         * strings, plus a noteGuid that this class never checks against any NotesBean.
         */
        public static class ResourcesBean {

            private int updateSequenceNum;
            private long createTime;
            private long updateTime;
            private String guid;
            private String name;
            private String noteGuid;
            private String mime;
            /**
             * Int, so values above 2147483647 cannot be held; no unit or lower bound is enforced.
             */
            private int resourceSize;
            private String resourceKey;
            private long sort;
            /**
             * Independent of resourceTextDigest, resourceTextSummary and resourceTextUpdateTime;
             * changing it updates none of them.
             */
            private String resourceTextContent;
            private long resourceTextUpdateTime;
            private int deleted;
            private String expandFields;
            private long syncProtocolVersion;
            private String resourceTextDigest;
            private String auid;
            private String resourceTextSummary;
            private int resType;
            /**
             * An int that starts at 0 and is separate from resType; nothing ties the two together.
             */
            private int category;

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getUpdateTime() {
                return updateTime;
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

            public String getMime() {
                return mime;
            }

            public int getResourceSize() {
                return resourceSize;
            }

            public String getResourceKey() {
                return resourceKey;
            }

            public long getSort() {
                return sort;
            }

            public String getResourceTextContent() {
                return resourceTextContent;
            }

            public long getResourceTextUpdateTime() {
                return resourceTextUpdateTime;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getExpandFields() {
                return expandFields;
            }

            public long getSyncProtocolVersion() {
                return syncProtocolVersion;
            }

            public String getResourceTextDigest() {
                return resourceTextDigest;
            }

            public String getAuid() {
                return auid;
            }

            public String getResourceTextSummary() {
                return resourceTextSummary;
            }

            public int getResType() {
                return resType;
            }

            public int getCategory() {
                return category;
            }

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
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

            public void setMime(String mime) {
                this.mime = mime;
            }

            public void setResourceSize(int resourceSize) {
                this.resourceSize = resourceSize;
            }

            public void setResourceKey(String resourceKey) {
                this.resourceKey = resourceKey;
            }

            public void setSort(long sort) {
                this.sort = sort;
            }

            public void setResourceTextContent(String resourceTextContent) {
                this.resourceTextContent = resourceTextContent;
            }

            public void setResourceTextUpdateTime(long resourceTextUpdateTime) {
                this.resourceTextUpdateTime = resourceTextUpdateTime;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setExpandFields(String expandFields) {
                this.expandFields = expandFields;
            }

            public void setSyncProtocolVersion(long syncProtocolVersion) {
                this.syncProtocolVersion = syncProtocolVersion;
            }

            public void setResourceTextDigest(String resourceTextDigest) {
                this.resourceTextDigest = resourceTextDigest;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setResourceTextSummary(String resourceTextSummary) {
                this.resourceTextSummary = resourceTextSummary;
            }

            public void setResType(int resType) {
                this.resType = resType;
            }

            public void setCategory(int category) {
                this.category = category;
            }
        }

        /**
         * Full note-book record. It has two name strings, a parentGuid, a boolean defaultNoteBook
         * and a double sort; each field is set independently.
         */
        public static class NoteBooksBean {

            private int updateSequenceNum;
            private long createTime;
            private long updateTime;
            private String guid;
            private String name;
            /**
             * Kept beside name; setting one never changes the other, so the two can differ or
             * either can be null.
             */
            private String nameNew;
            private int deleted;
            private String iconColor;
            /**
             * Nothing stops it from naming this book's own guid or forming a cycle. Code that
             * walks parentGuid links across a list of books must guard against loops and against
             * parents that are missing.
             */
            private String parentGuid;
            /**
             * A real boolean, unlike the int deleted flags, so a fresh record reads false. Its
             * getter follows the JavaBeans is-prefix form, isDefaultNoteBook.
             */
            private boolean defaultNoteBook;
            /**
             * A double, so exact == comparisons can fail after arithmetic. For ordering,
             * Double.compare gives a total order, NaN included.
             */
            private double sort;
            private String auid;

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getName() {
                return name;
            }

            public String getNameNew() {
                return nameNew;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getIconColor() {
                return iconColor;
            }

            public String getParentGuid() {
                return parentGuid;
            }

            public boolean isDefaultNoteBook() {
                return defaultNoteBook;
            }

            public double getSort() {
                return sort;
            }

            public String getAuid() {
                return auid;
            }

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNameNew(String nameNew) {
                this.nameNew = nameNew;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setIconColor(String iconColor) {
                this.iconColor = iconColor;
            }

            public void setParentGuid(String parentGuid) {
                this.parentGuid = parentGuid;
            }

            public void setDefaultNoteBook(boolean defaultNoteBook) {
                this.defaultNoteBook = defaultNoteBook;
            }

            public void setSort(double sort) {
                this.sort = sort;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }
        }

        /**
         * Tag record with its own noteGuid, type, bgColor and an int deleted. No check ties
         * noteGuid to a NotesBean or keeps guid unique within a list.
         */
        public static class TagsBean {

            private int updateSequenceNum;
            private long createTime;
            private long updateTime;
            private String guid;
            private String name;
            /**
             * Any int is accepted and a fresh tag reads 0; no constants for it exist here.
             */
            private int type;
            private String auid;
            /**
             * An unchecked String that may be null or may name a note absent from the payload.
             */
            private String noteGuid;
            private int deleted;
            private String bgColor;

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public String getGuid() {
                return guid;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public String getAuid() {
                return auid;
            }

            public String getNoteGuid() {
                return noteGuid;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getBgColor() {
                return bgColor;
            }

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setNoteGuid(String noteGuid) {
                this.noteGuid = noteGuid;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }
        }

        /**
         * To-do record. It mixes long createTime and updateTime with a String reminderTime, and
         * holds its order in a double sort, like NoteBooksBean.
         */
        public static class ToDosBean {

            /**
             * An int that starts at 0; this class attaches no meaning or range to its values.
             */
            private int symbolInfo;
            private int updateSequenceNum;
            private long createTime;
            private long updateTime;
            /**
             * An int rule value stored as given; nothing here checks it against noticeType or
             * reminderTime.
             */
            private int alarmRepeatRule;
            private String guid;
            private int noticeType;
            private String auid;
            /**
             * Has no initializer, unlike NotesBean.content, so getContent returns null until
             * setContent is called.
             */
            private String content;
            /**
             * A double, as in NoteBooksBean. Equal-looking values may differ in low bits, so
             * Double.compare is the safe way to order records.
             */
            private double sort;
            /**
             * A String, not a long like the other time fields, so it keeps whatever text it is
             * given and is never parsed here.
             */
            private String reminderTime;
            private int type;
            private int deleted;
            private String bgColor;

            public int getSymbolInfo() {
                return symbolInfo;
            }

            public int getUpdateSequenceNum() {
                return updateSequenceNum;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public int getAlarmRepeatRule() {
                return alarmRepeatRule;
            }

            public String getGuid() {
                return guid;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public String getAuid() {
                return auid;
            }

            public String getContent() {
                return content;
            }

            public double getSort() {
                return sort;
            }

            public String getReminderTime() {
                return reminderTime;
            }

            public int getType() {
                return type;
            }

            public int getDeleted() {
                return deleted;
            }

            public String getBgColor() {
                return bgColor;
            }

            public void setSymbolInfo(int symbolInfo) {
                this.symbolInfo = symbolInfo;
            }

            public void setUpdateSequenceNum(int updateSequenceNum) {
                this.updateSequenceNum = updateSequenceNum;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public void setAlarmRepeatRule(int alarmRepeatRule) {
                this.alarmRepeatRule = alarmRepeatRule;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public void setNoticeType(int noticeType) {
                this.noticeType = noticeType;
            }

            public void setAuid(String auid) {
                this.auid = auid;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setSort(double sort) {
                this.sort = sort;
            }

            public void setReminderTime(String reminderTime) {
                this.reminderTime = reminderTime;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public void setBgColor(String bgColor) {
                this.bgColor = bgColor;
            }
        }
    }
}
