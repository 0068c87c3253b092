/*
 * Holds two longs, currentTime and updateCount, both 0 until set; handleNetUpdateUsn reads
 * updateCount as a new USN.
 */
package com.android.notes.cloudmanager.bean;

public class CloudUsnInfo {
    private long currentTime;
    private long updateCount;

    public long getCurrentTime() {
        return this.currentTime;
    }

    public long getUpdateCount() {
        return this.updateCount;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Labels updateCount as maxUsn in the printed text.
     */
    public String toString() {
        return "CloudUsnInfo{currentTime=" + this.currentTime + ", maxUsn=" + this.updateCount + '}';
    }
}
