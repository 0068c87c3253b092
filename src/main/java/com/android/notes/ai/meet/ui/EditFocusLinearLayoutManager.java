/*
 * A LinearLayoutManager that narrows the area a RecyclerView scrolls into view. When the focused
 * view inside the child is an EditText that already has a text Layout, it uses the text line
 * holding the cursor. Otherwise it passes the request rectangle on unchanged.
 */
package com.android.notes.ai.meet.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写LinearLayoutManager类，重写requestChildRectangleOnScreen函数，
 * 当前显示区域矩形取edittext内容对应layout区域高度值。
 */
public class EditFocusLinearLayoutManager extends LinearLayoutManager {

    /**
     * These objects are reused on every call so that none are allocated while scrolling.
     */
    private final Rect lineRect = new Rect();
    private final int[] editLocation = new int[2];
    private final int[] childLocation = new int[2];

    public EditFocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        View focusedView = child.findFocus();
        if (focusedView instanceof EditText) {
            EditText editText = (EditText) focusedView;
            int curPos = editText.getSelectionStart();
            if (editText.getLayout() != null) {
                int line = editText.getLayout().getLineForOffset(curPos);
                int ty = editText.getLayout().getLineBottom(line);
                int ny = editText.getLayout().getLineTop(line);
                editText.getLocationInWindow(editLocation);
                child.getLocationInWindow(childLocation);
                // Vertical distance from the child's top to the EditText's top. It moves the line
                // bounds into child coordinates: with the EditText at y 300, the child at 200 and
                // a line from 40 to 80, the rectangle becomes 140 to 180.
                int offset = editLocation[1] - childLocation[1];
                lineRect.set(rect.left, ny + offset, rect.right, ty + offset);
                return super.requestChildRectangleOnScreen(parent, child, lineRect, immediate);
            }
        }

        // Used when focus is not in an EditText or its Layout has not been built yet.
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate);
    }

}
