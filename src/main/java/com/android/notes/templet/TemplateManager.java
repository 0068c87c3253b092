package com.android.notes.templet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The editor whose templates are being edited: registered when it is created, attached again when
 * it resumes and cleared when it is destroyed.
 */
public final class TemplateManager {
    private static WeakReference<Fragment> sEditor = new WeakReference<>(null);

    private TemplateManager() {
    }

    public static void register(Fragment editor) {
        sEditor = new WeakReference<>(editor);
    }

    public static void attach(Fragment editor) {
        register(editor);
    }

    public static void clear() {
        sEditor = new WeakReference<>(null);
        TempletUtils.resetTemplateState();
    }

    /** True when a field inside a template of the container (not the note's own text) has focus. */
    public static boolean isTemplateEditing(ViewGroup container) {
        View focused = container == null ? null : container.findFocus();
        return focused instanceof EditText && focused.getParent() != container;
    }
}
