package com.android.notes.todo.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import focus.TextFocusListener;

/**
 * Watches a to-do's text field: a typed line break is taken out and reported as Enter, and the
 * listener hears onFocusChanged(empty) on every change, so the row's text is copied as it is typed.
 */
public class TodoTextWatcher implements TextWatcher {
    private TextFocusListener listener;
    private boolean empty;

    public TodoTextWatcher(EditText editText) {
        this(editText, null);
    }

    /** displayContent is the text the field shows when editing starts. */
    public TodoTextWatcher(EditText editText, String displayContent) {
        this.empty = TextUtils.isEmpty(displayContent != null ? displayContent : editText.getText());
    }

    public void setFocusListener(TextFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int lineBreak = TextUtils.indexOf(s, '\n');
        if (lineBreak >= 0) {
            s.delete(lineBreak, lineBreak + 1);
            if (listener != null) {
                listener.onEnterPressed();
            }
            return;
        }
        empty = s.length() == 0;
        if (listener != null) {
            listener.onFocusChanged(empty);
        }
    }
}
