/*
 * Records one text edit as whole-text snapshots of a LinedEditText, taken before and after the
 * edit, and plays them back for undo and redo. Either the six-argument constructor or initCommand
 * fills in the snapshots, the inserted slice and the two cursor targets. unExecute and reExecute
 * then swap in a whole snapshot through replaceEditableText, which wraps the change in
 * CommandQueue's flag stack and stores a cursor target. applyPendingSelection, called after that,
 * posts the cursor move to the view's message queue. getSpanFlags looks only at record spans
 * inside the inserted slice.
 */
package com.android.notes.command;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.command.undo.UndoableCommand;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.utils.CheckBoxSpanHelper;
import com.android.notes.utils.Logger;
import com.android.notes.widget.LinedEditText;

import java.util.ArrayList;

public class TextCommand implements UndoableCommand {

    /**
     * Whole text before the edit; unExecute replaces this field with a spanned copy of itself.
     */
    protected CharSequence mUndoString;
    /**
     * Whole text after the edit; reExecute replaces this field with a spanned copy in the same
     * way.
     */
    protected CharSequence mRedoString;
    /**
     * The part of the redo text that was inserted by this command.
     */
    private CharSequence mInsertedText;
    protected int mStart;
    protected int mBeforeEnd;
    protected int mAfterEnd;
    protected LinedEditText mAttachedEditText;
    protected boolean mIsValid = true;
    protected ArrayList<Object> mExtras = new ArrayList<Object>();
    protected int mExtraCount = 0;
    /**
     * Restore the appropriate cursor position of the text after the operation.
     */
    private int mUndoCursor;
    private int mRedoCursor;

    private boolean mInit = false;
    
    /**
     * Cursor offset waiting to be applied, where -1 means none; applyPendingSelection resets it to
     * -1 once it has posted the move.
     */
    private int mPendingSelection = -1;

    public TextCommand(LinedEditText editText) {
        Logger.debug("SuperTextCommand", "--SuperTextCommand()--");
        mAttachedEditText = editText;
    }

    public TextCommand(final CharSequence textStart, final CharSequence textEnd, final int start,
            final int delete, final int insert, LinedEditText attachedEditText) {
        mInit = true;
        mUndoString = textStart;
        mRedoString = textEnd;
        int end = start + insert;
        // The inserted run is start to start + insert within textEnd, so textEnd must be at least
        // that long or subSequence throws.
        mInsertedText = textEnd.subSequence(start, end);
        mStart = start;
        this.mAttachedEditText = attachedEditText;
        // Cursor targets by case, for start 5: replacing 3 chars with 2 gives undo 8 and redo 7;
        // deleting 3 gives undo 8 and redo 5; inserting 2 gives undo 5 and redo 7.
        if (delete > 0 && insert > 0) {
            // replace
            mUndoCursor = start + delete;
            mRedoCursor = end;
        } else if (delete > 0) {
            // delete
            mUndoCursor = delete + start;
            mRedoCursor = start;
        } else if (end <= attachedEditText.length()) {
            // input
            mUndoCursor = start;
            mRedoCursor = end;
        }
        Logger.debugDetail("SuperTextCommand", "mUndoString=" + mUndoString + ", \nmRedoString=" + mRedoString);
    }

    /**
     * Does the same work as the six-argument constructor, for an instance built with only an edit
     * text; the length argument is used instead of the view's length in the input check.
     */
    public void initCommand(final CharSequence textStart, final CharSequence textEnd, final int start,
            final int deleteCount, final int countTemp, int length) {
        Logger.debug("SuperTextCommand", "--initCommand()--");
        mInit = true;
        mUndoString = textStart;
        mRedoString = textEnd;
        int end = start + countTemp;
        mInsertedText = textEnd.subSequence(start, end);
        mStart = start;
        if (deleteCount > 0 && countTemp > 0) {
            /// For replace operation.
            mUndoCursor = start + deleteCount;
            mRedoCursor = end;
        } else if (deleteCount > 0) {
            /// For deleting operation.
            mUndoCursor = deleteCount + start;
            mRedoCursor = start;
        } else if (end <= length) {
            mUndoCursor = start;
            mRedoCursor = end;
        }
        Logger.debugDetail("SuperTextCommand", "mUndoString=" + mUndoString + ", \nmRedoString=" + mRedoString);
    }

    @Override
    public void unExecute() {// undo
        Logger.debugDetail("SuperTextCommand", "==unExecute mStart=" + mStart
                + ", mAfterEnd=" + mAfterEnd + ", undoString=" + mUndoString + "=");
        // The snapshot is copied into a new SpannableStringBuilder, given checkbox spans and
        // stored back, so later undos reuse the spanned copy.
        mUndoString = CheckBoxSpanHelper.addCheckBoxSpans(
                new SpannableStringBuilder(mUndoString));
        replaceEditableText(mStart, mAfterEnd, mUndoString, mUndoCursor);
    }

    @Override
    public void reExecute() {
        Logger.debugDetail("SuperTextCommand", "==reExecute mStart=" + mStart
                + ", mBeforeEnd=" + mBeforeEnd + ", redoString=" + mRedoString + "=");
        mRedoString = CheckBoxSpanHelper.addCheckBoxSpans(
                new SpannableStringBuilder(mRedoString));
        replaceEditableText(mStart, mBeforeEnd, mRedoString, mRedoCursor);
    }

    public void applyPendingSelection() {
        Logger.debug("SuperTextCommand", "setSelection " + mPendingSelection);
        // Copied into a final local because the field is reset below, before the posted runnable
        // runs.
        final int position = mPendingSelection;
        if (position >= 0) {
            // post defers the cursor move so that it runs later on the view's message queue.
            mAttachedEditText.post(new Runnable() {
                @Override
                public void run() {
                    // cursor index may be larger than text length
                    if (position <= mAttachedEditText.length()) {
                        mAttachedEditText.setSelection(position);
                    }
                    // The cursor is shown again even when the offset is out of range, which
                    // reverses the hide done in replaceEditableText.
                    mAttachedEditText.setCursorVisible(true);
                }
            });
            mPendingSelection = -1;
        }
    }

    /**
     * Set the content of the undo or redo operation.
     */
    public void replaceEditableText(int st, int en, final CharSequence item, int sorcePostition) {
        // st and en are only logged; setTextKeepState swaps in the whole of item, so item must be
        // a full-text snapshot.
        Logger.debug("SuperTextCommand", "editableTextReplace st:" + st + ", en:" + en + ", length:" + item.length());
        final CharSequence source = item;
        // The push makes CommandQueue.isEmpty return false while the text is being set; when this
        // is called from CommandQueue.undo or redo, it is a second level on the stack.
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
        if (sorcePostition >= 0) {
            mAttachedEditText.setCursorVisible(false);
            // Only stored here; applyPendingSelection moves the cursor later.
            mPendingSelection = sorcePostition;
        }
        try {
            mAttachedEditText.setTextKeepState(source);
        } catch (Exception e) {
            Logger.errorWithTrace("SuperTextCommand", "editableTextReplace", e);
        }
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
    }

    /**
     * Checks the record spans of the inserted text: the first flag is set for states 2 and 4,
     * the second one for states 18 and 19.
     */
    public Pair<Boolean, Boolean> getSpanFlags() {
        boolean isChecked = false;
        boolean isScale = false;
        // Null or empty inserted text yields (false, false).
        if (!TextUtils.isEmpty(mInsertedText)) {
            SpannableStringBuilder newStr = new SpannableStringBuilder(mInsertedText);
            Object[] spans =
                    newStr.getSpans(0, String.valueOf(newStr).length(), RecordSpan.class);
            if (spans == null) {
                return new Pair<Boolean, Boolean>(isChecked, isScale);
            }

            for (Object span : spans) {
                if (span instanceof RecordSpan) {
                    RecordSpan recordSpan = (RecordSpan) span;
                    int state = recordSpan.getRecordState();
                    // The flags are combined with OR, so a single matching span among many is
                    // enough to set each one.
                    isChecked = isChecked | ((state == 2) || (state == 4));
                    isScale = isScale | ((state == 18) || (state == 19));
                }
            }
        }
        return new Pair<Boolean, Boolean>(isChecked, isScale);
    }
}
