/*
 * A simple holder for one delete result: a guid and its update sequence number, filled through
 * setters and rendered by toString.
 */
package com.android.notes.cloudmanager.bean;

public class CloudDeleteResultBean {

    private String guid;
    private long updateSequenceNum;

    public String getGuid() {
        return guid;
    }

    public long getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The int argument is widened into the long field.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    @Override
    public String toString() {
        return "CloudDeleteResultBean{" +
                "guid='" + guid + '\'' +
                ", updateSequenceNum=" + updateSequenceNum +
                '}';
    }
}
