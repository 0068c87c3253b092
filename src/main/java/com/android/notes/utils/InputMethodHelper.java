package com.android.notes.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * The editor's text field that the soft keyboard serves, and the activity it shows in; held weakly
 * and cleared when the editor goes.
 */
public final class InputMethodHelper {
    private static final InputMethodHelper INSTANCE = new InputMethodHelper();
    private WeakReference<EditText> editText = new WeakReference<>(null);
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private InputMethodHelper() {
    }

    public static InputMethodHelper getInstance() {
        return INSTANCE;
    }

    public static void attach(EditText editText) {
        INSTANCE.editText = new WeakReference<>(editText);
    }

    public void bindActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Hides the keyboard from the attached field and forgets it and the activity. */
    public void clear() {
        EditText view = editText.get();
        if (view != null) {
            InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        editText = new WeakReference<>(null);
        activity = new WeakReference<>(null);
    }
}
