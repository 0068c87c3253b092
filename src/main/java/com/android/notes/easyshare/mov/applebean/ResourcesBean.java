/*
 * Carries one note attachment's metadata through import: the conversion handlers read the source
 * path from fileName, overwrite name (and for audio, video and record, guid) with generated
 * values, copy the file, and then write these fields into the notes database. The bean has no
 * logic, so whatever a caller sets here reaches the span and the database row as it is.
 */
package com.android.notes.easyshare.mov.applebean;

public class ResourcesBean {

	/**
	 * Holds a plain value with no validation; a setter accepts null or any string.
	 */
	private String auid;
	/**
	 * Nothing in the bean checks this code against the type numbers that the handler factory
	 * switches on.
	 */
	private int category;
	/**
	 * The record handler passes this value into the generated record file name; a negative value
	 * is only logged there, and the name is still built from it.
	 */
	private long createTime;
	/**
	 * The handlers read this through isDelete and write dirty 2 when it is true and 1 when it is
	 * false, in resource, picture and record rows alike.
	 */
	private boolean delete;
	private int deleted;
	private String domainAddr;
	private String extension;
	/**
	 * Holds the source file path; every handler copies from it, and the image handler first
	 * replaces it with the path that the HEIC-to-JPG conversion returns.
	 */
	private String fileName;
	
    /**
     * The audio, video and record handlers replace this with a fresh guid when they rename the
     * file; only the record handler writes it to the database.
     */
    private String guid;

	/**
	 * The record handler turns this number into a string and stores it as the span's record index.
	 */
	private int index;
	private String lastSyncTime;
	private String mime;
	/**
	 * Overwritten with the generated attachment name before the copy. For records it has no
	 * extension, so the handler appends "." plus extension; audio, video and image use it as
	 * given.
	 */
	private String name;
	/**
	 * The noteGuid and noteId values are copied into each inserted row and tie the attachment to
	 * its note.
	 */
	private String noteGuid;
	private long noteId;
	private int resType;
	private String resourceKey;
	private int resourceSize;
	/**
	 * Becomes the display name on audio spans and on record spans.
	 */
	private String showName;
	/**
	 * Not read by any of the conversion handlers.
	 */
	private long sort;
	private long syncProtocolVersion;
	private long updateSequenceNum;
	private long updateTime;
	private String userId;
	
	/**
	 * @describe auid
	 */
	public String getAuid() {
		return auid;
	}
	/**
	 * @describe category
	 */
	public int getCategory() {
		return category;
	}
	/**
	 * @describe createTime
	 */
	public long getCreateTime() {
		return createTime;
	}
	/**
	 * @describe deleted
	 */
	public int getDeleted() {
		return deleted;
	}
	/**
	 * @describe domainAddr
	 */
	public String getDomainAddr() {
		return domainAddr;
	}
	/**
	 * @describe extension
	 */
	public String getExtension() {
		return extension;
	}
	/**
	 * @describe fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @describe guid
	 */
	public String getGuid() {
		return guid;
	}
	/**
	 * @describe index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @describe lastSyncTime
	 */
	public String getLastSyncTime() {
		return lastSyncTime;
	}
	/**
	 * @describe mime
	 */
	public String getMime() {
		return mime;
	}
	/**
	 * @describe name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @describe noteGuid
	 */
	public String getNoteGuid() {
		return noteGuid;
	}
	/**
	 * @describe noteId
	 */
	public long getNoteId() {
		return noteId;
	}
	/**
	 * @describe resType
	 */
	public int getResType() {
		return resType;
	}
	/**
	 * @describe resourceKey
	 */
	public String getResourceKey() {
		return resourceKey;
	}
	/**
	 * @describe resourceSize
	 */
	public int getResourceSize() {
		return resourceSize;
	}
	/**
	 * @describe showName
	 */
	public String getShowName() {
		return showName;
	}
	/**
	 * @describe sort
	 */
	public long getSort() {
		return sort;
	}
	/**
	 * @describe syncProtocolVersion
	 */
	public long getSyncProtocolVersion() {
		return syncProtocolVersion;
	}
	/**
	 * @describe updateSequenceNum
	 */
	public long getUpdateSequenceNum() {
		return updateSequenceNum;
	}
	/**
	 * @describe updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}
	/**
	 * @describe userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @describe delete
	 */
	public boolean isDelete() {
		return delete;
	}
	/**
	 * @describe auid
	 */
	public void setAuid(String auid) {
		this.auid = auid;
	}
	/**
	 * @describe category
	 */
	public void setCategory(int category) {
		this.category = category;
	}
	/**
	 * @describe createTime
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	/**
	 * @describe delete
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	/**
	 * @describe deleted
	 */
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	/**
	 * @describe domainAddr
	 */
	public void setDomainAddr(String domainAddr) {
		this.domainAddr = domainAddr;
	}
	/**
	 * @describe extension
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * @describe fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @describe guid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}
	/**
	 * @describe index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @describe lastSyncTime
	 */
	public void setLastSyncTime(String lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	/**
	 * @describe mime
	 */
	public void setMime(String mime) {
		this.mime = mime;
	}
	/**
	 * @describe name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @describe noteGuid
	 */
	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}
	/**
	 * @describe noteId
	 */
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	/**
	 * @describe resType
	 */
	public void setResType(int resType) {
		this.resType = resType;
	}
	/**
	 * @describe resourceKey
	 */
	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}
	/**
	 * @describe resourceSize
	 */
	public void setResourceSize(int resourceSize) {
		this.resourceSize = resourceSize;
	}
	/**
	 * @describe showName
	 */
	public void setShowName(String showName) {
		this.showName = showName;
	}
	/**
	 * @describe sort
	 */
	public void setSort(long sort) {
		this.sort = sort;
	}
	/**
	 * @describe syncProtocolVersion
	 */
	public void setSyncProtocolVersion(long syncProtocolVersion) {
		this.syncProtocolVersion = syncProtocolVersion;
	}
	/**
	 * @describe updateSequenceNum
	 */
	public void setUpdateSequenceNum(long updateSequenceNum) {
		this.updateSequenceNum = updateSequenceNum;
	}
	/**
	 * @describe updateTime
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * @describe userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

}
