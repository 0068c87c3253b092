/*
 * Holds two request values, a long lastUpdateCount defaulting to 0 and a String type defaulting to
 * null, each stored and returned as given.
 */
package com.android.notes.cloudmanager.bean;

public class CloudRequestBaseBean {
    private long lastUpdateCount;
    private String type;

    public long getLastUpdateCount() {
        return this.lastUpdateCount;
    }

    public String getType() {
        return this.type;
    }

    public void setLastUpdateCount(long lastUpdateCount) {
        this.lastUpdateCount = lastUpdateCount;
    }

    public void setType(String type) {
        this.type = type;
    }


}
