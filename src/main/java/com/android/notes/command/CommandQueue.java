package com.android.notes.command;

import android.util.Pair;

import com.android.notes.command.undo.UndoableCommand;
import com.android.notes.utils.Logger;

import java.util.LinkedList;
import java.util.Stack;

/**
 * Process-wide undo/redo history of up to 10 commands. pointer is the index of the last applied
 * command, and entries after it can be redone. A pointer of -1 means nothing is left to undo.
 */
public class CommandQueue {

    private static final String TAG = "CommandQueue";
    private static volatile CommandQueue instance = null;
    /**
     * Because these are the only two boolean values, every updateFlagStack call either pushes or
     * pops.
     */
    public static boolean flagSuspend = false;
    public static boolean flagResume = true;
    
    /**
     * Use the flag stack, when dealing with an undo operation to determine whether the add command operation is startup or abort.
     * Ensure that undo is complete and the original state is restored.
     */
    private Stack<Boolean> flagStack;

    private LinkedList<UndoableCommand> commands;
    private UndoableCommand currentCommand;        //the command currently being executed.
    private int pointer;                           //pointer to save the position of the current execution command.

    public CommandQueue() {
        commands = new LinkedList<UndoableCommand>();
        flagStack = new Stack<Boolean>();
        pointer = -1;
    }

    /**
     * Double-checked locking. The volatile field ensures that a thread skipping the lock sees a
     * fully constructed instance.
     */
    public static CommandQueue getInstance() {
        if (instance == null) {
            synchronized (CommandQueue.class) {
                if (instance == null) {
                    instance = new CommandQueue();
                }
            }
        }
        return instance;
    }

    /**
     * After the Undo operation is performed, the pointer points to the position where the command will be re-executed.
     * @return If the call succeeds, return true, otherwise return false.
     */
    public boolean undo() {
        Logger.debug(TAG, "unDoCommand : pointer=" + pointer);
        if (pointer >= 0 && pointer < commands.size()) {
            UndoableCommand unDoCommand = commands.get(pointer);
            if (unDoCommand instanceof UndoableCommand) {
                // Marks undo as in progress, so isEmpty() returns false while unExecute changes
                // the text. A stack is used because replaceEditableText pushes and pops again
                // inside; that inner pop leaves this outer mark in place.
                updateFlagStack(flagSuspend);
                currentCommand = unDoCommand;
                currentCommand.unExecute();
                // After undoing index 2, pointer is 1, so the next redo re-applies index 2.
                pointer--;
                updateFlagStack(flagResume);
                return true;
            }
            return false;
        }
        Logger.error(TAG, "unDoCommand :IndexOutOfBoundsException");
        return false;
    }

    /**
     * After the redo operation is performed, the pointer points to the position to perform the undo command.
     * @return If the call succeeds, return true, otherwise return false.
     */
    public boolean redo() {
        Logger.debug(TAG, "reDoCommand : pointer=" + pointer);
        // Valid pointers run from -1 to size - 2, and the command redone is the one just after
        // pointer. With 3 commands and pointer 0, index 1 is redone.
        if (pointer >= -1 && pointer < commands.size() - 1) {
            UndoableCommand reDoCommand = commands.get(pointer + 1);
            if (reDoCommand instanceof UndoableCommand) {
                updateFlagStack(flagSuspend);
                currentCommand = reDoCommand;
                currentCommand.reExecute();
                pointer++;
                updateFlagStack(flagResume);
                return true;
            }
            return false;
        }
        Logger.error(TAG, "reDoCommand :IndexOutOfBoundsException");
        return false;
    }

    /**
     * Add a command. The undo and redo commands work as follows:
     * After the frequent execution of the undo command, when adding a new command,
     * clear all the commands after the point and insert the new command in the end.
     * When the list already holds 10 commands, the oldest one is dropped first.
     * the flag stack is emptied after the operation is executed.
     * @param command Newly added commands.
     */
    public boolean addCommand(UndoableCommand command) {
        Logger.debug(TAG, "addCommand : pointer=" + pointer);
        // With every command undone, the whole history is redo-only and is discarded before the
        // new command goes in.
        if (pointer == -1) {
            clearDeque();
        } else if (pointer >= 0) {
            // Drops the redo tail, so 5 commands with pointer 2 leave indices 0 to 2.
            while (pointer < commands.size() - 1) {
                dropNewest();
            }
        }
        // Caps history at 10. With 10 entries the oldest is dropped and the new command takes
        // index 9.
        if (commands.size() == 10) {
            dropOldest();
        }
        return offerCommand(command);
    }


    /**
     * empty the command list.
     */
    public void clear() {
        Logger.debug(TAG, "clear deque, mPointer = -1");
        commands.clear();
        flagStack.clear();
        pointer = -1;
        currentCommand = null;
    }

    /**
     * return if the flag stack is empty, i.e. no undo/redo operation is in progress
     */
    public boolean isEmpty() {
        return flagStack.size() == 0;
    }

    /**
     * update the stack flag.
     */
    public void updateFlagStack(boolean flag) {
        if (flag == flagSuspend) {
            flagStack.push(true);
        } else if (flag == flagResume) {
            flagStack.pop();
        }
        Logger.debug(TAG, "flag size:" + flagStack.size());
    }

    /**
     * add command to command list, and update the pointer.
     */
    private boolean offerCommand(UndoableCommand command) {
        // Adding a command resets the undo/redo-in-progress marks, including any pushed by an undo
        // or redo still running.
        flagStack.clear();
        Logger.debug(TAG, "---offerQueue---");
        // LinkedList.offer appends at the tail and always returns true, so pointer moves to the
        // new command.
        boolean isOfferSuccess = commands.offer(command);
        if (isOfferSuccess) {
            resetPointer();
            return true;
        } else {
            Logger.debug(TAG, "offerQueue return false");
            return false;
        }
    }

    private boolean dropOldest() {
        return commands.pollFirst() != null;
    }
    //drop newest/tail command
    private boolean dropNewest() {
        return commands.pollLast() != null;
    }
    //clean the command stack
    private void clearDeque() {
        commands.clear();
    }

    /**
     * after offer the command to stack, must reset the pointer.
     */
    private void resetPointer() {
        pointer = commands.size() - 1;
        Logger.debug(TAG, "resetPointer : pointer=" + pointer);
    }

    public boolean isCanUndo() {
        Logger.debug(TAG, "isCanUndo deque size:" + commands.size() + ", pointer:" + pointer);
        // False after clear(), since pointer is then -1.
        return commands.size() > 0 && pointer > -1;
    }

    public boolean isCanRedo() {
        Logger.debug(TAG, "isCanRedo deque size:" + commands.size() + ", pointer:" + pointer);
        // True while pointer is left of the last entry, including -1 when every command has been
        // undone.
        return commands.size() > 0 && pointer < commands.size() - 1;
    }

    /**
     * Span flags of the last applied command. Returns (false, false) when nothing is applied or
     * that command is not a TextCommand.
     */
    public Pair<Boolean, Boolean> getCurrentSpanFlags() {
        if (pointer >= 0 && pointer < commands.size()) {
            UndoableCommand textCommand = commands.get(pointer);
            if (textCommand instanceof TextCommand) {
                return ((TextCommand) textCommand).getSpanFlags();
            } else {
                return new Pair<Boolean, Boolean>(false, false);
            }
        }
        return new Pair<Boolean, Boolean>(false, false);
    }

    public void restoreSelection() {
        // Acts on the command most recently undone or redone, not the one at pointer. Does nothing
        // after clear().
        if (currentCommand instanceof TextCommand) {
            ((TextCommand) currentCommand).applyPendingSelection();
        }
    }
}
