package spanmenu;

import spanaction.SpanOperation;

/** Copies the span (its range of the note) to the clipboard. */
public class CopyOperation implements SpanOperation {
}
