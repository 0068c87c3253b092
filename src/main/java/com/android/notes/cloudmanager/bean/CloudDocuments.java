/*
 * A Serializable data holder for one cloud document's metadata. It carries identity (guid, user
 * id, document key), sync state (deleted flag, update sequence number, last sync time), create and
 * update timestamps, storage details (domain, mime, local path, name) and size. Accessors store
 * and return values as given, with no validation. toString prints only guid, sequence number,
 * times, deleted, last sync time, name and mime; it leaves out the user id, document key, domain
 * address, local path and size.
 */
package com.android.notes.cloudmanager.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping a field changes that value, and previously serialized instances will then fail to
 * deserialize.
 */
public class CloudDocuments implements Serializable {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * The sequence number is an int here, while CloudDeleteResultBean stores it as a long.
     */
    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public void setDocumentKey(String documentKey) {
        this.documentKey = documentKey;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getDomainAddr() {
        return domainAddr;
    }

    public void setDomainAddr(String domainAddr) {
        this.domainAddr = domainAddr;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getDocumentSize() {
        return documentSize;
    }

    public void setDocumentSize(int documentSize) {
        this.documentSize = documentSize;
    }

    private String guid;
    private String userId;
    private int deleted;
    private int updateSequenceNum;
    private long createTime;
    private long updateTime;
    private String documentKey;
    /**
     * Unlike createTime and updateTime, which are long, lastSyncTime is held as a String and is
     * stored and printed exactly as given.
     */
    private String lastSyncTime;
    private String domainAddr;
    private String name;
    private String mime;
    private String localFilePath;
    private int documentSize;

    @Override
    public String toString() {
        return "CloudDocuments{" +
                "guid='" + guid + '\'' +
                ", updateSequenceNum=" + updateSequenceNum +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", deleted=" + deleted +
                ", lastSyncTime='" + lastSyncTime + '\'' +
                ", name='" + name + '\'' +
                ", mime='" + mime + '\'' +
                '}';
    }
}
