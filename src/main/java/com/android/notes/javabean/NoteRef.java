/*
 * Carries the data used to open a note or to update the list. Each constructor fills one
 * combination: a type with a single note id, that plus content and a timestamp, or a type with a
 * list of note ids. Values can then only be read through getters.
 */
package com.android.notes.javabean;

import java.util.ArrayList;

/**
 * 用来传递打开便签的条件数据
 */
public class NoteRef {
    private int type = -1; //0打开便签 1更新列表
    private long noteId; //便签id
    private String content; // 便签内容
    private long timestamp; // 时间戳
    private ArrayList<Long> noteIds;

    public NoteRef(int type, long noteId) {
        this.type = type;
        this.noteId = noteId;
    }

    /**
     * 参数为type 跳转到指定的note对应编辑页面 对应的noteid content
     */
    public NoteRef(int type, long noteId, String content, long timestamp) {
        this.type = type;
        this.noteId = noteId;
        this.content = content;
        this.timestamp = timestamp;
    }

    /**
     * This form leaves noteId at 0 and content null, and it stores the given list reference as it
     * is.
     */
    public NoteRef(int type, ArrayList<Long> noteIds) {
        this.type = type;
        this.noteIds = noteIds;
    }

    public int getType() {
        return type;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<Long> getNoteIds() {
        return noteIds;
    }
}
