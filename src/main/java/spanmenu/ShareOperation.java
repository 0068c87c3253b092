package spanmenu;

import spanaction.SpanOperation;

/** Shares the span's content of the given kind ("file": the attachment's file). */
public class ShareOperation implements SpanOperation {

    private final String type;

    /** whether the span's content is on error (a failed transcript) */
    private final boolean onError;

    public ShareOperation(String type, boolean onError) {
        this.type = type;
        this.onError = onError;
    }
}
