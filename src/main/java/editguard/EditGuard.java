package editguard;

import android.widget.EditText;

import com.android.notes.command.CommandQueue;
import com.android.notes.undo.UiCommand;

import java.util.EnumSet;

/**
 * Keeps edits of the note text from running into each other: a window of edits in progress
 * (entered and exited around span inserts and animations), the editor state (an operation doing
 * or done), and the UI commands and animations running. Actions are run when nothing is in
 * progress, or posted to the edit text until then.
 */
public class EditGuard {

    public static final int STATE_DONE = 0;
    public static final int STATE_DOING = 1;

    /** window events: an edit starts / ends */
    public static final int GUARD_ENTER = 1;
    public static final int GUARD_EXIT = 2;
    /** window events of animations: one starts / its height animation ends */
    public static final int animStart = 3;
    public static final int heightAnimator = 4;

    private static final EditGuard INSTANCE = new EditGuard();

    private int state = STATE_DONE;
    private int window;
    private final EnumSet<UiCommand> commands = EnumSet.noneOf(UiCommand.class);
    private final EnumSet<UiCommand> animators = EnumSet.noneOf(UiCommand.class);

    public static EditGuard getInstance() {
        return INSTANCE;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void addToWindow(int event) {
        if (event == GUARD_ENTER || event == animStart) {
            window++;
        } else if (window > 0) {
            window--;
        }
    }

    public synchronized void begin(UiCommand command) {
        commands.add(command);
    }

    public synchronized void end(UiCommand command) {
        commands.remove(command);
    }

    public void beginCommand(UiCommand command) {
        begin(command);
    }

    public void endCommand(UiCommand command) {
        end(command);
    }

    public synchronized void setAnimator(UiCommand command) {
        animators.add(command);
    }

    public synchronized void clearAnimator(UiCommand command) {
        animators.remove(command);
    }

    public synchronized boolean isCommandRunning(UiCommand command) {
        return commands.contains(command) || animators.contains(command);
    }

    /** Nothing in progress: no operation doing, no edit window open, no command or animation running. */
    public synchronized boolean isReady() {
        return state == STATE_DONE && window == 0 && commands.isEmpty() && animators.isEmpty();
    }

    /** Runs the action as one guarded edit now if nothing is in progress, else once it is. */
    public void runGuarded(EditText editText, Runnable action) {
        if (isReady()) {
            addToWindow(GUARD_ENTER);
            try {
                action.run();
            } finally {
                addToWindow(GUARD_EXIT);
            }
        } else {
            editText.post(() -> runGuarded(editText, action));
        }
    }

    /** Runs the action now if nothing is in progress, else once it is. */
    public void runWhenReady(EditText editText, Runnable action) {
        if (isReady()) {
            action.run();
        } else {
            editText.post(() -> runWhenReady(editText, action));
        }
    }

    /** The undo button is enabled when there is something to undo and nothing in progress. */
    public boolean isRightButtonEnabled() {
        return isReady() && CommandQueue.getInstance().isCanUndo();
    }

    /** The redo button is enabled when there is something to redo and nothing in progress. */
    public boolean isFirstActionEnabled() {
        return isReady() && CommandQueue.getInstance().isCanRedo();
    }
}
