package cd;

import attachcore.AttachOption;

/**
 * The entries of an attachment's long-press options that act on its file.
 */
public class NoteFileParser implements AttachOption {

    /** The kind of file the option acts on ("media", "file"). */
    private final String type;

    public NoteFileParser(String type) {
        this.type = type;
    }
}
