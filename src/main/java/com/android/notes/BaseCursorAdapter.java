package com.android.notes;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters that show provider rows of one folder (the folder lists). It keeps
 * the folder the list is opened from and whether the list is in edit mode; subclasses hold the
 * cursor and reload or close it in refresh and release.
 */
public abstract class BaseCursorAdapter extends BaseAdapter {
    protected Context context;
    protected long currentFolderId;
    protected boolean editMode;

    public BaseCursorAdapter(Context context, long currentFolderId) {
        this.context = context;
        this.currentFolderId = currentFolderId;
    }

    /** The text of the row at position (its title or name). */
    public abstract String getItemText(int position);

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setCurrentFolderId(long currentFolderId) {
        this.currentFolderId = currentFolderId;
        notifyDataSetChanged();
    }

    /** Reloads the rows. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Frees the rows (closes the cursor). */
    public void release() {
    }
}
