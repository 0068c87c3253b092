package spanmenu;

import spanaction.SpanOperation;

/** Deletes the span (its range of the note) together with its content of the given kind. */
public class DeleteOperation implements SpanOperation {

    private final String type;

    /** whether the span's content is on error (a failed transcript) */
    private final boolean onError;

    public DeleteOperation(String type, boolean onError) {
        this.type = type;
        this.onError = onError;
    }
}
