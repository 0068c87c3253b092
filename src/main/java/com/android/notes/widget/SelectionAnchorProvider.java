package com.android.notes.widget;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Finds the view that anchors a text view's selection: the end handle the platform's editor shows
 * while text is selected. Null while no selection handle is shown.
 */
public class SelectionAnchorProvider {
    private final TextView textView;

    public SelectionAnchorProvider(TextView textView) {
        this.textView = textView;
    }

    public View getAnchorView() {
        if (!textView.hasSelection()) {
            return null;
        }
        Object editor = field(textView, TextView.class, "mEditor");
        Object controller = editor != null ? field(editor, editor.getClass(), "mSelectionModifierCursorController") : null;
        Object handle = controller != null ? field(controller, controller.getClass(), "mEndHandle") : null;
        return handle instanceof View && ((View) handle).isShown() ? (View) handle : null;
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
