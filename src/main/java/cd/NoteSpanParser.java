package cd;

import attachcore.AttachOption;

/**
 * The span entry of an attachment's long-press options.
 */
public class NoteSpanParser implements AttachOption {
}
