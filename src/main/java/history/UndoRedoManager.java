package history;

import com.android.notes.common.TuyaHistory;

/**
 * The undo and redo state of the doodle being drawn: the history of the canvas made last.
 */
public class UndoRedoManager {
    private static final UndoRedoManager INSTANCE = new UndoRedoManager();

    private TuyaHistory history;

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    public void setHistory(TuyaHistory history) {
        this.history = history;
    }

    public boolean canUndo() {
        return history != null && !history.isUndoEmpty();
    }

    public boolean canRedo() {
        return history != null && !history.isRedoEmpty();
    }
}
