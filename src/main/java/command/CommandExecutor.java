package command;

import com.android.notes.command.CommandQueue;

/**
 * Whether an undo or redo of the editor's command queue is running (its text changes are the
 * command's, not the user's).
 */
public final class CommandExecutor {
    private CommandExecutor() {
    }

    public static boolean isExecuting() {
        return !CommandQueue.getInstance().isEmpty();
    }
}
