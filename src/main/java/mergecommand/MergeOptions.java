package mergecommand;

/**
 * How a text command of the toolkit's editing is undone: its mode (1 undoes the text change
 * together with the toolkit view's state).
 */
public class MergeOptions {
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
