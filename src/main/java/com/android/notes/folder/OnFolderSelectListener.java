/*
 * Receives a folder pick, or a close without a pick, from the folder list.
 */
package com.android.notes.folder;

public interface OnFolderSelectListener {
    void onFolderSelected(FolderItem folder);
    void onClosed();
}
