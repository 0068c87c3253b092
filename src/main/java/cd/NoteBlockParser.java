package cd;

import attachcore.AttachOption;

/**
 * The block entry of an attachment's long-press options.
 */
public class NoteBlockParser implements AttachOption {
}
