/*
 * Gson wrapper pairing one note's info with the list of files attached to it.
 */
package com.android.notes.synergy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SynergyNoteData {
    /**
     * 笔记内容
     */
    @SerializedName("content")
    public SynergyNoteInfo content;

    /**
     * 关联文件
     */
    @SerializedName("files")
    public ArrayList<SynergyFile> files;
}
