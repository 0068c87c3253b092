package operator;

import attachcore.AttachOption;

/**
 * The basic entries (such as copy) of an attachment's long-press options.
 */
public class BasicOperator implements AttachOption {
}
