/*
 * Groups one cloud list response: a current-time string, a chunk low-time value, and the note and
 * document lists. Setters keep the passed references without copying, and any list stays null
 * until it is set.
 */
package com.android.notes.cloudmanager.bean;

import java.util.List;

public class CloudListData {
    private String currentTime;
    private long chunkLowTime;
    private List<CloudNote> notes;
    private List<CloudDocuments> documents;

    public long getChunkLowTime() {
        return chunkLowTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public List<CloudDocuments> getDocuments() {
        return documents;
    }

    public List<CloudNote> getNotes() {
        return notes;
    }

    public void setChunkLowTime(long chunkLowTime) {
        this.chunkLowTime = chunkLowTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setDocuments(List<CloudDocuments> documents) {
        this.documents = documents;
    }

    public void setNotes(List<CloudNote> notes) {
        this.notes = notes;
    }

    /**
     * Each list is printed through its own toString, so CloudDocuments entries appear in that
     * class's field format. The documents list is printed under the key "document".
     */
    @Override
    public String toString() {
        return "CloudListData{" +
                "currentTime='" + currentTime + '\'' +
                ", chunkLowTime=" + chunkLowTime +
                ", notes=" + notes +
                ", document=" + documents +
                '}';
    }
}
