package com.android.notes.utils;

import android.widget.PopupWindow;

/**
 * The actions of the editor's toolbar that a tool button or a keyboard shortcut starts: picking a
 * drawing tool (which closes the tool popup that is open) and the action of a toolbar button.
 */
public abstract class ToolbarPopupHelper {
    protected PopupWindow popup;

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public abstract void selectHighlighter();

    public abstract void selectEraser();

    public abstract void selectPen();

    public abstract void selectShape();

    /** Runs the toolbar button's action (for a shortcut: 0 left, 1 centre, 2 right alignment). */
    public abstract void performAction(int action, int buttonId);
}
