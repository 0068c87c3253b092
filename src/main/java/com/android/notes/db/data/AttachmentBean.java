/*
 * Holds one attachment row of a note in five plain fields with getters and setters. It has no
 * links to other objects. The copy constructor duplicates all five fields. toString prints every
 * field except resourceKey.
 */
package com.android.notes.db.data;

/**
 * An attachment of a note as the resources table stores it (VivoNotesContract.Resources): its
 * file name, guid, cloud resource key, last update time and download status (the
 * download_status column).
 */
public class AttachmentBean {

    private String name;

    private String guid;

    private String resourceKey;

    private long updateTime;

    private int downloadStatus;

    public AttachmentBean() {
    }

    /**
     * Copies all five fields one by one; the String fields are shared, which is harmless since
     * Java strings cannot change. A null other throws NullPointerException.
     */
    public AttachmentBean(AttachmentBean other) {
        this.name = other.name;
        this.guid = other.guid;
        this.resourceKey = other.resourceKey;
        this.updateTime = other.updateTime;
        this.downloadStatus = other.downloadStatus;
    }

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

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public String toString() {
        // resourceKey is left out of this text, so log lines built from it do not show it.
        return "AttachmentBean{name=" + name + ", guid=" + guid + ", downloadStatus=" + downloadStatus
                + ", updateTime=" + updateTime + "}";
    }
}
