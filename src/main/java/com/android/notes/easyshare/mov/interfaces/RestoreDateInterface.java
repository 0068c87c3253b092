/*
 * Declares the restore steps for migrated app data: restoring folders, notes and to-dos from a
 * file path, deleting files, handling resources and sorting a data path into a list of files.
 */
package com.android.notes.easyshare.mov.interfaces;

import java.util.List;

public interface RestoreDateInterface {
    /**
     * 恢复文件夹
     */
    public void restoreFolder(String filePath);

    /**
     * 恢复便签
     */
    public void restoreNotes(String filePath);

    /**
     * 恢复代办
     */
    public void restoreTodo(String filePath);

    public void deleteFile();


    public void handleResource();


    /**
     * 整理app数据的文件
     */
    public List<String> neatenFile(String filePath);
}
