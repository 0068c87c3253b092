package operator;

import attachcore.AttachOption;

/**
 * The entries of an attachment's long-press options that act on its media file.
 */
public class MediaOperator implements AttachOption {

    /** The kind of file the option acts on ("media", "file"). */
    private final String type;

    public MediaOperator(String type) {
        this.type = type;
    }
}
