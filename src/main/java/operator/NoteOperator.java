package operator;

import attachcore.AttachOption;

/**
 * The entries of an attachment's long-press options that act on the note holding it.
 */
public class NoteOperator implements AttachOption {

    /** The kind of file the option acts on ("media", "file"). */
    private final String type;

    public NoteOperator(String type) {
        this.type = type;
    }
}
