package operator;

import attachcore.AttachOption;

/**
 * The further entries of an attachment's long-press options.
 */
public class ExtraOperator implements AttachOption {
}
