package editor;

/**
 * A span drawn in a color of its own while it is active (selected or being edited).
 */
public interface EditorStateManager {

    /** The color the span takes while active. */
    default int getActiveColor() {
        return 0;
    }
}
