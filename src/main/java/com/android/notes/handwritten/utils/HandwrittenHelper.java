package com.android.notes.handwritten.utils;

import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

/**
 * Hands a notebook the user picked to the home screen that opens it (one listener at a time).
 */
public class HandwrittenHelper {
    private static final HandwrittenHelper INSTANCE = new HandwrittenHelper();

    public interface OnNoteSelectedListener {
        void onNoteSelected(NoteHandwrittenBean bean);
    }

    private OnNoteSelectedListener onNoteSelectedListener;

    public static HandwrittenHelper getInstance() {
        return INSTANCE;
    }

    public void setOnNoteSelectedListener(OnNoteSelectedListener listener) {
        onNoteSelectedListener = listener;
    }
}
