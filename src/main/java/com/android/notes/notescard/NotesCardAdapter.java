package com.android.notes.notescard;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the lists of note cards (the home's notes list, the alarm list): a list adapter built
 * with the context and the row layout its subclass binds.
 */
public abstract class NotesCardAdapter extends BaseAdapter {
    protected final Context context;
    protected final int layout;

    public NotesCardAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }
}
