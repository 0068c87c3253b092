/*
 * Extends the base request bean with four lists of strings, delete, documents, notes and remove,
 * each null until its setter runs.
 */
package com.android.notes.cloudmanager.bean;

import java.util.List;

public class CloudRequestOperateBean extends CloudRequestBaseBean 
    {
    private List<String> delete;
    private List<String> documents;
    private List<String> notes;
    private List<String> remove;

    public List<String> getDelete() {
        return this.delete;
    }

    public List<String> getDocuments() {
        return this.documents;
    }

    public List<String> getNotes() {
        return this.notes;
    }

    public List<String> getRemove() {
        return this.remove;
    }

    /**
     * Each setter stores the list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setDelete(List<String> delete) {
        this.delete = delete;
    }

    public void setDocuments(List<String> documents) {
        this.documents = documents;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public void setRemove(List<String> remove) {
        this.remove = remove;
    }
}
