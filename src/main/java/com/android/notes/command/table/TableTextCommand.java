/*
 * Undoes and redoes a table edit described by a TableTextChange directly on a TableWrapperLayout.
 * When the layout is gone or no longer carries the tag this command expects, it falls back to
 * TextCommand's whole-text replay. The layout and the edit text are held through weak references,
 * so the command does not keep them alive. The expected tag stays -1 until setExpectedTag is
 * called.
 */
package com.android.notes.command.table;

import android.view.View;

import com.android.notes.command.CommandQueue;
import com.android.notes.command.TextCommand;
import com.android.notes.table.TableUtils;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;

import java.lang.ref.WeakReference;

public class TableTextCommand extends TextCommand {

    private TableTextChange change;
    private WeakReference<TableWrapperLayout> layoutRef;
    private WeakReference<LinedEditText> editTextRef;
    private int expectedTag = -1;

    public TableTextCommand(TableTextChange change, TableWrapperLayout layout, LinedEditText attachedEditText) {
        super(attachedEditText);
        this.change = change;
        layoutRef = new WeakReference<>(layout);
        editTextRef = new WeakReference<>(attachedEditText);
    }

    public void setExpectedTag(int tag) {
        expectedTag = tag;
    }

    // true when the layout's tag still matches the tag this command was created for
    private boolean matchesLayout() {
        if (change == null) return false;
        TableWrapperLayout layout = layoutRef.get();
        boolean result = false;
        // A cleared layout, or a tag under this key that is not an Integer, counts as a mismatch;
        // the cast below is reached only for Integer tags.
        if (layout == null || !(layout.getTag(50331648) instanceof Integer)) return false;
        result = (int)(layout.getTag(50331648)) == expectedTag;
        return result;
    }

    @Override
    public void unExecute() {
        TableWrapperLayout layout = layoutRef.get();
        boolean isLayoutMatch = matchesLayout();
        if (layout == null || !isLayoutMatch) {
            // When changeType is 1 and the layout still exists, the layout is hidden before the
            // text snapshot is restored.
            if (change != null && change.changeType == 1 && layout != null) {
                layout.setVisibility(View.GONE);
            }
            super.unExecute();
            return;
        }
        // Like replaceEditableText, this push and the pop below bracket the table update, so
        // CommandQueue.isEmpty reads false while it runs.
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
        // Both indexes at 0 or above mean a single-cell edit; otherwise the whole beforeTable is
        // restored, and a null table leaves the layout untouched.
        if (change.rowNo >= 0 && change.columnNo >= 0) {
            layout.setCellText(change.rowNo, change.columnNo, change.beforeText);
        } else {
            if (change.beforeTable != null) {
                // displayWidth minus the character count of the table is passed to setTableData,
                // and postInvalidate then asks for a redraw.
                int charactersCount = StaticUtils.displayWidth - TableUtils.countTableCharacters(change.beforeTable);
                layout.setTableData(change.beforeTable, charactersCount, 0, 0);
                layout.postInvalidate();
            }
        }
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
    }


    @Override
    public void reExecute() {
        TableWrapperLayout layout = layoutRef.get();
        boolean isLayoutMatch = matchesLayout();
        if (layout == null || !isLayoutMatch) {
            super.reExecute();
            return;
        }
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
        if (change.rowNo >= 0 && change.columnNo >= 0) {
            layout.setCellText(change.rowNo, change.columnNo, change.afterText);
        } else {
            if (change.afterTable != null) {
                int characterCount = StaticUtils.displayWidth - TableUtils.countTableCharacters(change.afterTable);
                layout.setTableData(change.afterTable, characterCount, 0, 0);
                layout.postInvalidate();
            }
        }
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
    }

    @Override
    public void applyPendingSelection() {
        // A matching layout makes this a no-op; otherwise the edit text is refocused with its
        // cursor shown, and because super is not called, no pending offset is applied.
        if (matchesLayout()) return;
        if (editTextRef.get() == null) return;
        editTextRef.get().setCursorVisible(true);
        editTextRef.get().requestFocus();
    }
}
