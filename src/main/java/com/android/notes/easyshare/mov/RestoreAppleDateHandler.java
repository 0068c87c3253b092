/*
 * Implements RestoreDateInterface with no behavior: neatenFile returns a new empty list and every
 * other method returns without doing anything.
 */
package com.android.notes.easyshare.mov;

import com.android.notes.easyshare.mov.interfaces.RestoreDateInterface;

import java.util.ArrayList;
import java.util.List;

/**
 *  Description : 从ios恢复笔记数据
 */
public class RestoreAppleDateHandler implements RestoreDateInterface {
    /**
     * A fresh ArrayList on each call, so a caller may add to it without affecting later results.
     */
    @Override
    public List<String> neatenFile(String zipPath) {
        return new ArrayList<>();
    }

    @Override
    public void handleResource() {

    }

    @Override
    public void deleteFile() {

    }

    @Override
    public void restoreTodo(String rootFilePath) {

    }

    @Override
    public void restoreFolder(String rootFilePath) {

    }

    @Override
    public void restoreNotes(String filePath) {

    }

}
