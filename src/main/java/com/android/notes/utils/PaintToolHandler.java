package com.android.notes.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The editor fragment's toolbar actions: the drawing tool its tool buttons pick (highlighter,
 * eraser, pen or shape), and a shortcut's action, which clicks the toolbar button of the editor
 * that the shortcut stands for.
 */
public class PaintToolHandler extends ToolbarPopupHelper {
    public static final int TOOL_PEN = 0;
    public static final int TOOL_HIGHLIGHTER = 1;
    public static final int TOOL_ERASER = 2;
    public static final int TOOL_SHAPE = 3;

    private final Fragment host;
    private int currentTool = TOOL_PEN;

    public PaintToolHandler(Fragment host) {
        this.host = host;
    }

    private void select(int tool) {
        dismiss();
        currentTool = tool;
    }

    @Override
    public void selectHighlighter() {
        select(TOOL_HIGHLIGHTER);
    }

    @Override
    public void selectEraser() {
        select(TOOL_ERASER);
    }

    @Override
    public void selectPen() {
        select(TOOL_PEN);
    }

    @Override
    public void selectShape() {
        select(TOOL_SHAPE);
    }

    public int getCurrentTool() {
        return currentTool;
    }

    @Override
    public void performAction(int action, int buttonId) {
        View root = host.getView();
        View button = root == null ? null : root.findViewById(buttonId);
        if (button != null && button.isEnabled()) {
            button.performClick();
        }
    }
}
