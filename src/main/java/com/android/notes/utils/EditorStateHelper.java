package com.android.notes.utils;

import android.widget.EditText;

import com.android.notes.templet.TempletUtils;

/**
 * Brings the template state in line with the editor a span was pressed in: its mode (view or
 * edit), which the templates are shown in.
 */
public class EditorStateHelper {
    private static final EditorStateHelper INSTANCE = new EditorStateHelper();

    private EditorStateHelper() {
    }

    public static EditorStateHelper getInstance() {
        return INSTANCE;
    }

    public void update(EditText editText, EditText focusedText, int mode) {
        TempletUtils.setCurrentMode(mode);
    }
}
