package host;

/**
 * Marks the activities that host the note editor (checked with instanceof on a view's context).
 */
public interface EditorMarker {
}
