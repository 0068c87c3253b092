package com.android.notes.easyshare.mov.applebean;

/**
 * One note of the iPhone notes list: the path of its own file.
 */
public class NotePathBean {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
