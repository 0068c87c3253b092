package cd;

import attachcore.AttachOption;

/**
 * The last entries of an attachment's long-press options.
 */
public class NoteEndParser implements AttachOption {
}
