package editorsupport;

/**
 * Marks an activity that shows a note read-only (such as an older version of it): views inside it
 * open no editor and take no edits.
 */
public interface EditorMarker {
}
