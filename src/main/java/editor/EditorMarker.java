package editor;

/**
 * Marks the screen that shows a record's transcript read-only: text views inside it can be
 * selected and copied, not edited.
 */
public interface EditorMarker {
}
