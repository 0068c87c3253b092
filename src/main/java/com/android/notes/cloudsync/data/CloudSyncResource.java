/*
 * Holds the attributes of one resource tied to a note: string ids, key, MIME type, name and a
 * storage value, plus an int size and an int state. Setters and getters pass values through
 * unchanged, so unset strings read as null and unset ints as 0.
 */
package com.android.notes.cloudsync.data;

import java.util.ArrayList;

public class CloudSyncResource {

    private ArrayList<CloudSyncResource> mCloudSyncResourceList;
    private String mNoteID;
    private String mResourceId;
    private String mResourceKey;
    private String mResourceMime;
    private String mResourceName;
    /**
     * Held as an int, so sizes above 2147483647 cannot be stored here, unlike the long sizes in
     * GetAllResourcesBean.Data.
     */
    private int mResourceSize;
    private int mState;
    private String mScopedStorage;

    public String getNoteID() {
        return mNoteID;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getResourceKey() {
        return mResourceKey;
    }

    public String getResourceMime() {
        return mResourceMime;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public int getResourceSize() {
        return mResourceSize;
    }

    public int getState() {
        return mState;
    }

    public String getmScopedStorage() {
        return mScopedStorage;
    }

    public void setNoteID(String noteID) {
        this.mNoteID = noteID;
    }

    public void setResourceKey(String resourceKey) {
        this.mResourceKey = resourceKey;
    }

    public void setResourceMime(String resourceMime) {
        this.mResourceMime = resourceMime;
    }

    public void setResourceName(String resourceName) {
        this.mResourceName = resourceName;
    }

    public void setResourceSize(int resourceSize) {
        this.mResourceSize = resourceSize;
    }

    /**
     * setResouseId is the only writer of mResourceId, which getResourceId reads back.
     */
    public void setResouseId(String resourceID) {
        this.mResourceId = resourceID;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public void setmScopedStorage(String scopedStorage) {
        this.mScopedStorage = scopedStorage;
    }
}
