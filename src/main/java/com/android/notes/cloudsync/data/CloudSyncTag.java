/*
 * Plain mutable holder of six tag fields, each with a getter and a setter. Setters store values as
 * given with no checks, so unset strings stay null and unset ints stay 0, and callers must tell an
 * unset deleted state or type from a real 0 themselves.
 */
package com.android.notes.cloudsync.data;

public class CloudSyncTag {
    /**
     * Background colour kept as a string; its format is not checked here.
     */
    private String mBgColor;
    private int mDeletedState;
    private String mNoteID;
    private String mTagId;
    private String mTagName;
    private int mTagType;

    public String getBgColor() {
        return this.mBgColor;
    }

    public int getDeletedState() {
        return this.mDeletedState;
    }

    public String getNoteID() {
        return this.mNoteID;
    }

    public String getTagId() {
        return this.mTagId;
    }

    public String getTagName() {
        return this.mTagName;
    }

    public int getTagType() {
        return this.mTagType;
    }

    public void setBgColor(String bgColor) {
        this.mBgColor = bgColor;
    }

    public void setDeletedState(int deletedState) {
        this.mDeletedState = deletedState;
    }

    public void setNoteID(String noteId) {
        this.mNoteID = noteId;
    }

    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }

    public void setTagName(String tagName) {
        this.mTagName = tagName;
    }

    public void setTagType(int tagType) {
        this.mTagType = tagType;
    }
}
