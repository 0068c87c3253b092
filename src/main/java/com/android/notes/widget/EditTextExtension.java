/*
 * An edit text that becomes a read-only, selectable text view when its context is an EditorMarker.
 * In that mode it does not act as a text editor, gives the input method no connection, and its
 * selection menu drops cut and paste and reports through HistoryVersionReporter each time the menu
 * opens. Otherwise it edits normally, and the delete key removes a character made of several chars
 * in one step.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.notes.historyversion.HistoryVersionReporter;
import com.android.notes.utils.CharacterDeleteUtils;

import editorsupport.EditorMarker;

@SuppressLint("AppCompatCustomView")
public class EditTextExtension extends EditText {

    protected boolean readOnly = false;

    public EditTextExtension(Context context, AttributeSet attrs) {
        // Passes the platform edit text style attribute so the default look still applies.
        this(context, attrs, com.android.internal.R.attr.editTextStyle);
    }

    public EditTextExtension(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed once here from the context type.
        readOnly = context instanceof EditorMarker;

        if (readOnly) {
            setupSelectionMenu();
        }
    }

    private void setupSelectionMenu() {
        setTextIsSelectable(true);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Only cut and paste are removed; the other default actions stay.
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.paste);
                if (readOnly) {
                    HistoryVersionReporter.report();
                }
                // Returning true lets the action mode start; onPrepareActionMode returning false
                // means the menu is left as built.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Always false in read-only mode, otherwise the superclass answer.
        return readOnly ? !readOnly : super.onCheckIsTextEditor();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // With no input connection, the keyboard cannot change the text.
        return readOnly ? null : super.onCreateInputConnection(outAttrs);
    }

    /*
     * 删除光标前由多个char组成的字符时，整体删除
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CharacterDeleteUtils.isEnabled() && keyCode == KeyEvent.KEYCODE_DEL && !readOnly) {
            int start = getSelectionStart();
            int end = getSelectionEnd();

            // Only a collapsed cursor with text before it; selections and position 0 fall through
            // to the default handling.
            if (start == end && start > 0) {
                // Reads a surrogate pair before the cursor as one code point.
                int leadCodePoint = Character.codePointBefore(getEditableText(), start);

                if (CharacterDeleteUtils.isComplexCharacter(leadCodePoint)) {
                    // 被删除的起始字符串的位置，处理多语言等需要多个char计量lenth的字符串
                    int[] position = CharacterDeleteUtils.getDeleteRange(getEditableText(), start);

                    // Deletes the range from position[0] up to position[1] only when it is not
                    // empty; the key press is consumed either way.
                    if (position[0] < position[1]) {
                        getEditableText().delete(position[0], position[1]);
                    }

                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
