package com.android.notes.widget.ai;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Puts the caret in the panel's instruction box and brings up the keyboard for it. */
public class AIInputHelper {
    private final Context context;
    private final AICreatePanelConstants panel;

    public AIInputHelper(Context context, AICreatePanelConstants panel) {
        this.context = context;
        this.panel = panel;
    }

    public void start() {
        EditText box = panel.getInstructionEditText();
        box.requestFocus();
        context.getSystemService(InputMethodManager.class).showSoftInput(box, InputMethodManager.SHOW_IMPLICIT);
    }
}
