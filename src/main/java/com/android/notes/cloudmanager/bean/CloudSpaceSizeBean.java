/*
 * Holds two long sizes, totalSize and usedSize, both 0 until set; nothing checks that usedSize
 * stays at or below totalSize.
 */
package com.android.notes.cloudmanager.bean;

public class CloudSpaceSizeBean {
    private long totalSize;
    private long usedSize;

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getUsedSize() {
        return this.usedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    /**
     * Prints usedSize first, then totalSize.
     */
    public String toString() {
        return "CloudDeleteResultBean{usedSize='" + this.usedSize + "', totalSize=" + this.totalSize + '}';
    }



}
